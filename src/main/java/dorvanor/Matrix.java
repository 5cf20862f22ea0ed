/*
 * Holds a row-major array of doubles with its row and column counts, and provides products with
 * matrices and vectors, an inverse through Jama and an exact identity test. The nested classes
 * each fill a 3 x 3 array: turns about z, y and x, a diagonal scaling, and a mirror of one axis.
 */
package dorvanor;

// A matrix of doubles, and the 3x3 rotation, scale and mirror matrices.

public class Matrix {
    
    /**
     * m is the very array given to the constructor, not a copy, so writing through m changes every
     * Matrix built on it; r and c are set once and never follow later changes.
     */
    public double[][] m;
    public int r, c;
    
    /**
     * The r x c identity.
     */
    public Matrix (int r, int c) {
        this(new double[r][c]);
        // Only the main diagonal, up to the smaller dimension, gets 1, so a 2 x 3 identity has
        // ones at (0,0) and (1,1).
        for (int i=0; i<Math.min(r,c); i++) m[i][i] = 1;
    }
    
    public Matrix (double[][] a) {
        m = a;
        r = a.length;
        // The column count comes from the first row alone, so an empty outer array throws here and
        // ragged rows go unnoticed.
        c = a[0].length;
    }
    
    public Matrix multiply(Matrix b) {
        // The product starts from zeros and sums over this matrix's c columns; b needs at least c
        // rows, and rows past c are never read.
        Matrix p = new Matrix(new double[r][b.c]);
        for (int i=0; i<r; i++)
            for (int j=0; j<b.c; j++)
                for (int k=0; k<c; k++)
                    p.m[i][j] += m[i][k] * b.m[k][j];
        return p;
    }
    
    // M times v
    public Vector multiply(Vector v) {
        // Each of the r results is a row of m times the vector's first c values.
        double[] x = v.value(), y = new double[r];
        for (int i=0; i<r; i++)
            for (int k=0; k<c; k++)
                y[i] += m[i][k] * x[k];
        return new Vector(y);
    }
    
    /**
     * Jama inverts into a new array; for a singular square matrix it throws.
     */
    public Matrix inverse() { return new Matrix(new Jama.Matrix(m).inverse().getArray()); }
    
    public boolean isIdentity() {
        // The comparison is exact, so a turn by 2 pi, whose sine is not exactly 0 in doubles, does
        // not count as the identity.
        for (int i=0; i<r; i++)
            for (int j=0; j<c; j++)
                if (m[i][j] != (i == j ? 1 : 0)) return false;
        return true;
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer();
        for (int i=0; i<r; i++) s.append(new Vector(m[i]).toString());
        return s.toString();
    }
    
    // rotation by t about z
    public static class RollMatrix extends Matrix {
        public RollMatrix (double t) {
            // Applied as M times v, (1, 0, 0) goes to (cos t, -sin t, 0), so a quarter turn takes
            // x to -y, and RollMatrix(pi/2) maps (x, y, z) to (y, -x, z).
            super(new double[][] {{Math.cos(t), Math.sin(t), 0},
                {-Math.sin(t), Math.cos(t), 0}, {0, 0, 1}});
        }
    }
    
    // rotation by t about y
    public static class YawMatrix extends Matrix {
        public YawMatrix (double t) {
            super(new double[][] {{Math.cos(t), 0, -Math.sin(t)},
                {0, 1, 0}, {Math.sin(t), 0, Math.cos(t)}});
        }
    }
    
    // rotation by t about x
    public static class PitchMatrix extends Matrix {
        public PitchMatrix (double t) {
            super(new double[][] {{1, 0, 0},
                {0, Math.cos(t), Math.sin(t)}, {0, -Math.sin(t), Math.cos(t)}});
        }
    }
    
    // diagonal s
    public static class ScaleMatrix extends Matrix {
        public ScaleMatrix (double[] s) {
            super(3, 3);
            for (int i=0; i<3; i++) m[i][i] = s[i];
        }
    }
    
    // the identity with -1 for the axis "x", "y" or "z"
    public static class MirrorMatrix extends Matrix {
        public MirrorMatrix (String axis) {
            super(3, 3);
            // Any axis other than x, y or z, in either case, gives index -1, and the next line
            // then throws ArrayIndexOutOfBoundsException.
            int i = "xyz".indexOf(axis.toLowerCase());
            m[i][i] = -1;
        }
    }
    
}
