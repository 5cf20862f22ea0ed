/*
 * Scores a point by finding the nearest of the m locations in l by Euclidean distance, then
 * combining that location's d entry with the distance in the way type selects. The constructor
 * checks that d and l align row for row and that every row of l has length n, which length()
 * reports and value() requires of its input.
 */
package dorvanor;

public class WellFunction extends Function{
    
    private int type = 0;
    private int n, m;  // m is number of well locations and n is the length
    private double[] d;
    private double[][] l;

    public WellFunction(int type, double[] d, double[][] l) {
        this.type = type;
        this.d = d;
        this.l = l;
        this.m = this.d.length;
        if (m != this.l.length) {
            throw new IllegalArgumentException("WellFunction: incompatible lengths");
        }
        // With no locations, l[0] fails here, so at least one row is needed.
        this.n = this.l[0].length;
        for (int i = 0; i < m; i++) {
            if (n != this.l[i].length) {
                throw new IllegalArgumentException("Some illegal wellLocation lengths");
            }
        }
    }
    
    @Override
    protected int length() {
        return this.n;
    }

    @Override
    protected double value(double[] point) {
        if (n != point.length) {
            throw new IllegalArgumentException("Illegal length vector");
        }
        
        double minDist = Double.MAX_VALUE;
        // The strict comparison below keeps the lowest index on ties, so equal distances to
        // locations 0 and 2 pick 0.
        int nearest = 0;
        for (int loc = 0; loc < m; loc++) {
            double sumSq = 0;
            for (int k = 0; k < n; k++) {
                sumSq += (point[k] - l[loc][k]) * (point[k] - l[loc][k]);
            }
            double dist = Math.sqrt(sumSq);
            if ( dist < minDist ) {
                minDist = dist;
                nearest = loc;
            }
        }
        // type selects how the distance to the nearest well adds to its depth
        switch (type) {
            // Example: d[nearest]=5 and minDist=2 give 7 here, 9 for type 1, and about 5.69 for
            // type 2.
            case 0: return this.d[nearest] + minDist;
            case 1: return this.d[nearest] + minDist * minDist;
            // A point exactly on a location gives log(0), which is negative infinity.
            case 2: return this.d[nearest] + Math.log(minDist);
            default: return 0;
        }
    }
}
