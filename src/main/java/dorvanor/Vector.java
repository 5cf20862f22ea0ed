package dorvanor;

// A vector of doubles, most often the three coordinates x, y, z.
// (Not java.util.Vector.)

public class Vector {
    
    private double[] v;
    
    /**
     * Copies x, so the vector shares no array with its caller.
     */
    public Vector (double[] x) { v = x.clone(); }
    
    /**
     * Returns a copy of the values.
     */
    public double[] value() { return v.clone(); }
    
    public double vectorLength() { return Math.sqrt(Quaternion.dot(v, v)); }
    
    public Vector add(Vector a) {
        double[] s = value();
        for (int i=0; i<s.length; i++) s[i] += a.v[i];
        return new Vector(s);
    }
    
    // this - a
    public Vector sub(Vector a) { return add(a.minus()); }
    
    public Vector minus() {
        double[] s = value();
        for (int i=0; i<s.length; i++) s[i] = -s[i];
        return new Vector(s);
    }
    
    public Vector cross(Vector a) { return new Vector(Quaternion.cross(v, a.v)); }
    
    /**
     * The angle between the two vectors in [0, pi], NaN if either has zero length.
     * Taken from the sine and cosine together, so parallel vectors give 0 and never NaN.
     */
    public double innerAngle(Vector a) {
        if (vectorLength() == 0 || a.vectorLength() == 0) return Double.NaN;
        return Math.atan2(cross(a).vectorLength(), Quaternion.dot(v, a.v));
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer();
        for (int i=0; i<v.length; i++) s.append(v[i]).append(i < v.length-1 ? "\t" : "\n");
        return s.toString();
    }
    
}
