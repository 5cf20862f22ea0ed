package dorvanor;

/**
 Quaternion representing a 3D rotation.
 q[0,1,2] hold the rotation axis times sin(angle/2), q[3] holds cos(angle/2).
**/
public class Quaternion {
	/**
	 * Slot 3 holds the scalar part cos(angle/2), unlike the w-first order some libraries use.
	 */
	private double[] q = new double[4];
	//--------------------------------------------------------------------
	public Quaternion (double[] q) { for (int i = 0; i < 4; i++) this.q[i] = q[i]; }
	/**
	Creates a Quaternion based on a rotation anti-clockwise about
	an axis: <gt> <a href="http://mathworld.wolfram.com/Quaternion.html">http://mathworld.wolfram.com/Quaternion.html.</a>
	*/
	public Quaternion (Vector vector, double angle) throws IllegalArgumentException {
		this(vector.value(), angle);
	}// END costructor
	/**
	Creates a Quaternion based on a rotation anti-clockwise about
	an axis: <gt> <a href="http://mathworld.wolfram.com/Quaternion.html">http://mathworld.wolfram.com/Quaternion.html.</a>
	*/
	public Quaternion (double[] axis, double angle) throws IllegalArgumentException {
		if (axis.length < 3) throw new IllegalArgumentException("Incompatible dimension");
		// Only the first three entries set the direction; the length is divided out so any nonzero
		// scale works.
		double length = Math.sqrt(dot(axis,axis)); if (length == 0.0) throw new IllegalArgumentException("Zero length vector");
		// Example: angle pi about (0,0,2) gives q = (0,0,1,0).
		for (int i = 0; i < 3; i++) q[i] = axis[i] * Math.sin(angle/2.) / length;
		q[3] = Math.cos(angle/2.0);
		normalise();
	}   
	/** Construct Quaternion from a matrix */
	public Quaternion (Matrix m) throws IllegalArgumentException { 
		if (m.r!=3 || m.c!=3) throw new IllegalArgumentException("Incompatible dimensions");

		// The trace plus one equals 4*q[3]^2 for a rotation matrix, so the identity gives 4, s =
		// 0.25 and q[3] = 1.
		double trace = m.m[0][0] +m.m[1][1] + m.m[2][2] + 1.0;
		if( trace > 0 ) {
			double s = 0.5 / Math.sqrt(trace);
			q[0] = ( m.m[2][1] - m.m[1][2] ) * s;
			q[1] = ( m.m[0][2] - m.m[2][0] ) * s;
			q[2] = ( m.m[1][0] - m.m[0][1] ) * s;
			q[3] = 0.25 / s;
		} else {
			// The largest diagonal entry is picked so the square root argument stays well above
			// zero.
			if ( m.m[0][0] >= m.m[1][1] && m.m[0][0] >= m.m[2][2] ) {
				double s = 2.0 * Math.sqrt( 1.0 + m.m[0][0] - m.m[1][1] - m.m[2][2] );	
				q[0] = 0.25 * s;
				q[1] = ( m.m[0][1] + m.m[1][0] ) / s;
				q[2] = ( m.m[0][2] + m.m[2][0] ) / s;
				q[3] = ( m.m[2][1] - m.m[1][2] ) / s;
			} else {
				if ( m.m[1][1] >= m.m[2][2] ) {
					double s = 2.0 * Math.sqrt( 1.0 + m.m[1][1] - m.m[0][0] - m.m[2][2] );
					q[0] = ( m.m[0][1] + m.m[1][0] ) / s;
					q[1] = 0.25 * s;
					q[2] = ( m.m[1][2] + m.m[2][1] ) / s;
					q[3] = ( m.m[0][2] - m.m[2][0] ) / s;
				} else { 
					double s = 2.0 * Math.sqrt( 1.0 + m.m[2][2] - m.m[0][0] - m.m[1][1] );
					q[0] = ( m.m[0][2] + m.m[2][0] ) / s;
					q[1] = ( m.m[1][2] + m.m[2][1] ) / s;
					q[2] = 0.25 * s;
					q[3] = ( m.m[1][0] - m.m[0][1] ) / s;
				}
			}
		}
		normalise();
	}
	/** Dot product function for two arrays, normally length 3 */
	public static double dot (double[] v1, double[] v2) {
		// The loop runs over v1.length, so v2 must be at least as long.
		double dot = 0.0; for (int i = 0; i < v1.length; i++) dot += v1[i] * v2[i];
		return dot;
	}
	/** Cross product for two arrays, normally length 3 */
	public static double[] cross (double[] v1, double[] v2) {
		double[] v = new double[3];
		v[0] = v1[1] * v2[2] - v1[2] * v2[1];
		v[1] = v1[2] * v2[0] - v1[0] * v2[2];
		v[2] = v1[0] * v2[1] - v1[1] * v2[0];
		return v;
	}
	/** Normalise to length 1 */  private Quaternion normalise () {
		// A zero quaternion divides by zero here and gives NaN entries.
		double length = Math.sqrt(Quaternion.dot(q,q)); for (int i = 0; i < 4; i++) q[i] /= length;
		return this;
	}
	/**
	 * For a unit quaternion this is the inverse rotation.
	 */
	public Quaternion conjugate () {
		double[] conj = new double[4];
		for (int i = 0; i < 3; i++) conj[i] = -q[i];
		conj[3] = q[3];
		return new Quaternion(conj);
	}
	/**
	Does not overwrite the existing Quaternion.
	Returns this Quaternion multiplied by another Quaternion.
	*/
	public Quaternion multiply (Quaternion qIn) {
		double[] q2 = qIn.getQ();
		double[] newq = new double[4];
		// Hamilton product: the scalar part is w1*w2 minus the dot product of the vector parts.
		newq[3] = q[3] * q2[3]; for (int q_i = 0; q_i < 3; q_i++) newq[3] -= q[q_i] * q2[q_i];
		double[] vector = cross (q, q2);
		for (int q_i = 0; q_i < 3; q_i++) newq[q_i] = q[3] * q2[q_i] + q2[3] * q[q_i] + vector[q_i];
		return new Quaternion(newq).normalise();
	}
	/**
	 * This returns the internal array itself, so writes to it change this quaternion.
	 */
	public double[] getQ () { return q; }
	/** Extract the axis of the Quaternion */
	public Vector getAxis () {
		// Near zero angle the axis is undefined, so the vector part is returned unscaled.
		normalise(); double sinHalfAngle = Math.sqrt(1.0 - q[3]*q[3]); if (Math.abs(sinHalfAngle) < 0.0005) sinHalfAngle = 1.0;
		double[] axis = new double[3]; for (int i = 0; i < 3; i++) axis[i] = q[i]/sinHalfAngle;
		return new Vector(axis);
	}
	/** Extract the angle of the Quaternion */
	public double getAngle () { normalise(); return 2.0 * Math.acos(q[3]); }
	/**
	Get the corresponding rotation matrix [3][3].
	The result transforms a position vector by Mg x V.
	*/
	public Matrix getMatrix () { return new Matrix(getArray()); }
	public double[][] getArray () {
		// The identity quaternion (0,0,0,1) yields the identity matrix.
		normalise(); double[][] g = new double[3][3];
		g[0][0] = 1.0 - 2.0*(q[1] * q[1] + q[2] * q[2]);
		g[0][1] = 2.0 *(q[0] * q[1] - q[2] * q[3]);
		g[0][2] = 2.0 *(q[0] * q[2] + q[1] * q[3]);
		g[1][0] = 2.0 *(q[0] * q[1] + q[2] * q[3]);
		g[1][1] = 1.0 - 2.0*(q[0] * q[0] + q[2] * q[2]);
		g[1][2] = 2.0 *(q[1] * q[2] - q[0] * q[3]);
		g[2][0] = 2.0 *(q[0] * q[2] - q[1] * q[3]);
		g[2][1] = 2.0 *(q[1] * q[2] + q[0] * q[3]);
		g[2][2] = 1.0 - 2.0*(q[0] * q[0] + q[1] * q[1]);
		return g;
	}
}
