package dorvanor;

/**
 * Downhill simplex minimization with simulated annealing.
 */
public class SimulatedAnnealing {
	private Function funk;
	private double[][] p;
	private double ftol;
	private double[] y;
	private double[] pb;
	private double yb;
	private int mpts;
	private int ndim;
	private double[] psum;
	private double yhi;
	private double tt;

	/**
	 * funk is a function
	 * p is the initial matrix of points
	 * ftol is relative tolerance for convergence (0 selects a default)
	 * Allows multiple restarts, if desired.
	 */
	public SimulatedAnnealing(Function funk,double[][] p, double ftol)
	  throws IllegalArgumentException, ArithmeticException{
		this.funk=funk;
		this.p=p;
		mpts=p.length;
		ndim=p[0].length;
		if (ndim !=funk.length()) throw new IllegalArgumentException("Incompatible dimensions");
		for (int i=1; i<mpts; i++) {
			if (ndim!=p[i].length) throw new IllegalArgumentException("Incompatible dimensions");
		}
		// A tolerance of 0 selects 3.0e-14.
		this.ftol=(ftol==0.0?3.0e-14:ftol);
		yb=Double.MAX_VALUE;
		y=new double[mpts];
		for (int i=0; i<mpts; i++) {
			y[i]=funk.value(new Vector(p[i]));
		}
		pb=new double[ndim];
		psum=new double[ndim];
	}	

	/** Extrapolates the highest point by a factor through the face of the simplex
	 * and accepts the trial point if its fluctuated value beats yhi.
	 */
	private double amotsa(int ihi,double fac) {
		double[] ptry = new double[ndim];
		double fac1,fac2,ytry;

		// With fac=-1 and ndim=2, fac1=1 and fac2=2, so ptry = psum - 2·p[ihi] = p[a]+p[b]-p[ihi],
		// a reflection through the opposite face.
		fac1=(1.0-fac)/ndim;
		fac2=fac1-fac;
		for (int j=0; j<ndim; j++) {
			ptry[j]=psum[j]*fac1-p[ihi][j]*fac2;
		}
		ytry=funk.value(new Vector(ptry));
		// The best point ever seen is kept whether or not the trial is accepted.
		if (ytry <= yb) {
			for (int j=0; j<ndim; j++) pb[j]=ptry[j];
			yb=ytry;
		}
		// Since tt=-T and log(u)≤0, the trial's value is lowered by T·|log u|, which favours
		// acceptance.
		double ytrya=ytry-tt*Math.log(ran1());
		if (ytrya < yhi) {
			y[ihi]=ytry;
			yhi=ytrya;
			for (int j=0; j<ndim; j++) {
				// psum is updated incrementally rather than recomputed.
				psum[j] += ptry[j]-p[ihi][j];
				p[ihi][j]=ptry[j];
			}
		}
		return ytrya;
	}

	/**
	 * This returns the live simplex array.
	 */
	public double[][] getP() {
		return p;
	}

	public double[] getPb() {
		return pb;
	}

	public double getYb() {
		return yb;
	}

	
	private void get_psum(double[][] p) {
		for (int j=0; j<ndim; j++) {
			double sum=0.0;
			for (int i=0; i<mpts; i++) sum+=p[i][j];
			psum[j]=sum;
		}
	}
	
	
	/** Make a starting matrix (mn x nn)
	 * with diagonal elements equal delta and
	 * all others zero.
	 */
	public static double[][] makeP(int mn, int nn, double delta) {
		// For mn=nn+1, the last row stays all zeros.
		double[][] p=new double[mn][nn];
		for (int i=0; i<mn; i++) {
			for (int j=0; j<nn; j++) {
				if (i==j) p[i][j]=delta;
				else p[i][j]=0.0;
			}
		}
		return p;
	}

	/** Continue the minimization at temperature T using up to nfunk evaluations.
	 * Returns the remaining count; the best vertex is moved to p[0].
	 */
	public int more(int nfunk,double T) {
		tt=-T;
		int ilo,ihi;
		double rtol,ysave,ytry,x;

		get_psum(p);
		while (true) {
			ilo=0;
			ihi=1;
			// Thermally fluctuated values of the lowest and next-highest vertices
			double ylo=y[0]+tt*Math.log(ran1());
			double ynhi=ylo;
			yhi=y[1]+tt*Math.log(ran1());
			if (ylo > yhi) {
				ihi=0;
				ilo=1;
				ynhi=yhi;
				yhi=ylo;
				ylo=ynhi;
			}
			// Index i-1 covers vertices 2 to mpts-1; mpts must be at least 2.
			for (int i=3; i<=mpts; i++) {
				ytry=y[i-1]+tt*Math.log(ran1());
				if (ytry <= ylo) {
					ilo=i-1;
					ylo=ytry;
				}
				if (ytry > yhi) {
					ynhi=yhi;
					ihi=i-1;
					yhi=ytry;
				}
				else if (ytry > ynhi) {
					ynhi=ytry;
				}
			}
			// If yhi and ylo are both 0, rtol is NaN and only the nfunk budget ends the loop.
			rtol=2.0*Math.abs(yhi-ylo)/(Math.abs(yhi)+Math.abs(ylo));
			// The lowest vertex is swapped into p[0]; the returned count can be negative.
			if (rtol < ftol || nfunk < 0) {
				ysave=y[0];
				y[0]=y[ilo];
				y[ilo]=ysave;
				for (int j=0; j<ndim; j++) {
					x=p[0][j];
					p[0][j]=p[ilo][j];
					p[ilo][j]=x;
				}
				return nfunk;
			}
			// Two evaluations are charged up front, and one is refunded below when only the
			// reflection ran.
			nfunk -= 2;
			ytry=amotsa(ihi,-1.0);
			if (ytry <= ylo) {
				amotsa(ihi,2.0);
			}
			else if (ytry >= ynhi) {
				// yhi may already have been lowered by an accepted reflection.
				ysave=yhi;
				ytry=amotsa(ihi,0.5);
				if (ytry >= ysave) {
					// Contract all points toward the lowest one
					for (int i=0; i<mpts; i++) {
						if (i != ilo) {
							for (int j=0; j<ndim; j++) {
								psum[j]=0.5*(p[i][j]+p[ilo][j]);
								p[i][j]=psum[j];
							}
							y[i]=funk.value(new Vector(psum));
						}
					}
					// A shrink costs mpts-1 evaluations, charged here as ndim.
					nfunk -= ndim;
					get_psum(p);
				}
			}
			else ++nfunk;
		}
	}

	private static double ran1() {
		double x=0.0;
		while (x==0.0) x=Math.random();
		return x;
	}
}
