/*
 * Represents a 3-D affine map that sends a vector v to M·v + offset, where M is a 3x3 matrix and
 * the offset is a 3-element array. Setters copy values into this object's own storage.
 * transform(Affine) composes two maps, and inverse() builds the inverse map. The getters return
 * the internal objects themselves, so a caller that edits them also changes this Affine.
 */
package dorvanor;

// Affine transform and offset

class Affine {
    
    private Matrix xform = new Matrix (3,3);
    private double[] offset = new double[3];
    
    Affine () {}
    
    Affine (double[] off) { setOffset(off); }
    
    Affine (Matrix m) { setMatrix(m); }
    
    Affine (Matrix m, double[] off) {
        setMatrix(m);
        setOffset(off);
    }
    
    Affine (Affine a) {
        setMatrix(a.getMatrix());
        setOffset(a.getOffset());
    }
    
    boolean isIdentity() {return xform.isIdentity() && 
        offset[0] == 0. && offset[1] == 0. && offset[2] == 0.;}
    
    // parameters might not be correct size
    void setMatrix(Matrix m1) {
        // Copies only the overlapping top-left part, at most 3x3; any entries the source lacks
        // keep their previous values.
        for (int r=0; r<Math.min(3,m1.r); r++)
            for (int c=0; c<Math.min(3,m1.c); c++)
                xform.m[r][c] = m1.m[r][c];
    }
    
    // parameters might not be correct size
    void setOffset(double[] o1) {
        // A 2-element source, for example, leaves offset[2] unchanged.
        for (int i=0; i<Math.min(3,o1.length); i++)
            offset[i] = o1[i];
    }
    
    /**
     * Changes only the z offset.
     */
    void setSlice(double off) {
        offset[2] = off;
    }
    
    Matrix getMatrix() { return xform; }
    
    double[] getOffset() { return offset; }
    
    // apply transform to vector
    Vector transform(Vector v) {
        return xform.multiply(v).add(new Vector(offset));
    }
    
    Vector inverse(Vector v) {
        // Undoes transform: x = M⁻¹·(v − offset). The inverse is recomputed on every call.
        return xform.inverse().multiply(v.sub(new Vector(offset)));
    }
    
    Affine transform(Affine a) {
        // The composite applies a first, then this map: M·(Ma·v + offa) + off = (M·Ma)·v + (M·offa
        // + off).
        Matrix m = xform.multiply(a.getMatrix());
        Vector off = xform.multiply(new Vector(a.getOffset())).add(
            new Vector(offset));
        return (new Affine(m, off.value()));
    }
    
    Affine inverse() {
        Matrix m = xform.inverse();
        // From y = M·x + off it follows that x = M⁻¹·y − M⁻¹·off.
        Vector off = m.multiply(new Vector(offset)).minus();
        return (new Affine(m,off.value()));
    }
    
    public String toString() {
        return new StringBuffer().append(
        "Transform\n").append(xform.toString()).append(
        "Offset\n").append(new Vector(offset).toString()).toString();
    }
    
}
