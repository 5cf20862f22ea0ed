package dorvanor;

/** Simple order polynomials */
public class Polynomial extends Function {
	/** Polynomial type; only type 0 is evaluated, any other gives 0 */
	private int type = 0;
	private double[][] coef;
	//--------------------------------------------------------------------
	/** Create a new polynomial */
	public Polynomial(int type, double[][] coef) { 
		// A type other than 0 makes value() return 0 for every input.
		this.type = type;
		this.coef = coef;
	}
	/** Number of coefficient rows */
	protected int length() { return coef.length; }
	/** Compute the value for the given free parameters */
	public double value(double[] t) {
		// Row i of coef is paired with t[i], so t needs at least coef.length entries; the j loop
		// never reads coef[i][0].
		double T = 0.0, v = 0.0;
		switch (type) {
		case 0:
			for (int i = 0; i < coef.length; i++) {
				for (int j = 1; j < coef[i].length; j++) {
					T = coef[i][j];
					for (int t2 = 0; t2 < j; t2++) T *= t[i];
					v += T;
				}
			}
			return v;
		}
		return 0.0;
	}

}
