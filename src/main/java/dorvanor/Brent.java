/*
 * Finds a minimum of a one-dimensional Function inside a bracket using Brent's method. It fits a
 * parabola through the three best points and falls back to golden-section steps whenever the
 * parabolic step is rejected. The constructor stores the bracket and the tolerance, then runs the
 * search at once; the results are read through getXmin and getFmin. If the search does not
 * converge within ITMAX iterations, it records the best point so far and throws
 * ArithmeticException.
 */
package dorvanor;

// Fast, robust method to find min of a function.
// Uses fractional tolerance.
// This version modified to detect too many iterations and
// throw an exception.

class Brent {

    // maximum iterations before Brent gives up
    private static final int ITMAX = 100;
    /**
     * This is the golden-section fraction (3 − √5)/2 of the larger segment, used when a parabolic
     * step is rejected.
     */
    private static final double CGOLD = .381966; // golden ratio
    /**
     * This absolute floor keeps tol1 positive when x is 0.
     */
    private static final double ZEPS = 1.e-18;
    private Function func;
    private double ax, bx, cx, tol, xmin;
    private double fmin = 0.;

    Brent (Function f, double a, double b, double c, double to)
            throws ArithmeticException {
        func = f;
        ax = a; bx = b; cx = c;
        // A tolerance of zero is replaced by a default fractional tolerance of 1e-8.
        if (to == 0.)
            tol = 1.e-08;
        else
            tol = to;
        doIt();
    }

    void doIt() throws ArithmeticException {
        int iter;
    	double a, b, d=0, etemp, fu, fv, fw, fx, p, q, r, tol1, tol2, u, v, w, x;
    	double xm, eLast=0;

    	// Orders the endpoints so that a < b, whichever of ax and cx is larger.
    	a=(ax < cx ? ax : cx);
    	b=(ax > cx ? ax : cx);
    	// x is the best point so far, w is the second best, and v is the previous value of w.
    	x=w=v=bx;
    	fw=fv=fx=func.value(x);
    	for (iter = 1; iter <= ITMAX; iter++) {
    	    xm = 0.5 * (a + b);
    	    tol1 = tol * Math.abs(x) + ZEPS;
    		tol2 = 2. * tol1;
    		// The search stops once b − a ≤ 4·tol1 and x lies near the midpoint. For example, with
    		// tol1 = 1e-8 the bracket must shrink to 4e-8.
    		if (Math.abs(x - xm) <= (tol2 - 0.5 * (b - a))) {
        		xmin = x;
    			fmin = fx;
                return;
    		}
    		// A parabolic step is tried only if the step before last was larger than tol1.
    		if (Math.abs(eLast) > tol1) {
    			r = (x - w) * (fx - fv);
    			q = (x - v) * (fx - fw);
    			p = (x - v) * q - (x - w) * r;
    			q = 2. * (q - r);
    			if (q > 0.) p = -p;
        		q = Math.abs(q);
    			etemp = eLast;
    			eLast = d;
    			if (Math.abs(p) >= Math.abs(0.5 * q * etemp) || 
    			        p <= q * (a - x) || p >= q * (b - x)) {
    			    	d = CGOLD * (eLast = (x > xm ? a - x : b - x));
    			} else {
    				d = p / q;
    				u = x + d;
    				// Keeps the new point from landing within tol2 of a bracket end by stepping
    				// tol1 toward the midpoint instead.
    				if (u - a < tol2 || b - u < tol2) {
    					d = sign(tol1,xm-x);
    				}
    			}
    		} else {
    			d = CGOLD * (eLast = (x >= xm ? a - x : b - x));
    		}

    		// The step is never smaller than tol1, so each evaluation is at a distinct point.
    		u = (Math.abs(d) >= tol1 ? x + d : x + sign(tol1,d));
    		fu = func.value(u);
    		// u is the new best point: the bracket is trimmed on the far side of the old x, and x,
    		// w and v shift down one place.
    		if (fu < fx) {
    			if (u >= x) a = x; else b = x;
    			v = w;
    			w = x;
    			x = u;
    			fv = fw;
    			fw = fx;
    			fx = fu;
    		} else {
    			// u is worse than x: it becomes a bracket end, and it replaces w or v if it beats
    			// them.
    			if (u < x) a = u; else b = u;
    			if (fu <= fw || w == x) {
    				v = w;
    				w = u;
    				fv = fw;
    				fw = fu;
    			} else if (fu <= fv || v == x || v == w) {
    				v = u;
    				fv = fu;
    			}
    		}
    	}
    	xmin = x;
        fmin = fx;
    	throw new ArithmeticException("Too many iterations in Brent");
    }

    double getFmin() { return fmin; }
    double getXmin() { return xmin; }

    // magnitude of a with the sign of b
    private double sign(double a, double b) {
        if (b >= 0)
            return (Math.abs(a));
        return (-Math.abs(a));
    }

}
