package dorvanor;

import ij.IJ;
import ij.process.ImageProcessor;

import java.awt.Rectangle;

public abstract class ImageFunction
	extends Function {
	
	/* constants */
	public static final int AFFINE_3D = 0, AFFINE_2D = 1;
	
	public static final String[] transformName =
		{	"3D affine",
			"2D affine"	};
	
	/* optimize is a set of arrays, one array for each value of transform;
	   boolean element of an array true means that corresponding
	   element in the Xt[] returned by getXt() can be adjusted. */
	private static final boolean optimize[][] =
			{	{true, true, true, true, true, true,
				 true, true, true, true, true, true},
				{true, true, false, true, true, false,
				 false, false, false, true, true, false}
			};
	
	private int transform;
	
	private Affine oldView[] = new Affine[2],
				oldReg[] = new Affine[2];
	
	protected ImagePlusPlus[] imppIn;
	private boolean showIndependentVar;
	
	protected int[][] boundry = null;
	private ImageProcessor roiSource = null;
	protected Rectangle roiBoundry = null;
	protected int[] mask = null;
	
	public ImageFunction(int transform, ImagePlusPlus[] impps)
					 throws IllegalArgumentException {
		// The transform index selects both a row of optimize and a name in transformName.
		if (transform >= optimize.length)
			throw new IllegalArgumentException("Illegal transform");
		if (impps.length < 2)
			throw new IllegalArgumentException("Two images required");
		this.transform = transform;
							// init.  impps to be transform image to coregister
							// to reference image
		imppIn = impps;
		
		// The starting view and reg of both images are kept so restoreViewReg() can return to
		// them.
		for (int i = 0; i < 2; i++) {
			oldView[i] = new Affine(imppIn[i].getView());
			oldReg[i] = new Affine(imppIn[i].getReg());
		}
	}
	
	/* limits the comparison to the ROI of roiSource, if it has
	   a non-empty one; the ROI mask is kept as well.	*/
	public ImageFunction(
			int transform,
			ImagePlusPlus[] impps,
			ImageProcessor roiSource) throws IllegalArgumentException {
		
		this(transform, impps);
		this.roiSource = roiSource;
			
		if (roiSource == null) return;
		
		roiBoundry = roiSource.getRoi();
		if (roiBoundry == null) return;
		
		// An ROI with zero width or height counts as none and leaves mask null.
		if (roiBoundry.width <= 0 || roiBoundry.height<= 0)
			roiBoundry = null;
		else if (roiSource.getMask() != null) {
			// The ROI's mask is 255 inside; mask marks those pixels 0xff000000.
			byte[] inside = (byte[]) roiSource.getMask().getPixels();
			mask = new int[inside.length];
			for (int i = 0; i < inside.length; i++)
				if (inside[i] != 0) mask[i] = 0xff000000;
		}
	}
	
	/* limits the comparison to the box between the two corners
	   corners[0] and corners[1]; each coordinate is stored
	   lowest first.	*/
	public ImageFunction(
			int transform,
			ImagePlusPlus[] impps,
			int[][] corners) throws IllegalArgumentException {
		
		this(transform, impps);
		
		if (corners == null) return;
		
		boundry = new int[2][3];
		// Example: corners (5,2,9) and (1,7,9) give a low corner of (1,2,9) and a high corner of
		// (5,7,9).
		for (int i = 0; i < 3; i++)
			if (corners[0][i] <= corners[1][i]) {
				boundry[0][i] = corners[0][i];
				boundry[1][i] = corners[1][i];
			} else {
				boundry[0][i] = corners[1][i];
				boundry[1][i] = corners[0][i];
			}
	}
	
	/* getXt() returns those of the 12 elements of the Affine
	   imppIn[1].getView() transformed by imppIn[1].getReg()
	   that can be adjusted for the transform.	*/
	public double[] getXt() {
		Affine viewReg = imppIn[1].getView().transform(
			imppIn[1].getReg());
		double m[][] = viewReg.getMatrix().m;
		double w[] = viewReg.getOffset();
		/* copy m to a[] for convenience in optimization;
		   copy w to a[] for the same reason.			*/
		double a[] = new double[12];
		int count = 0;
		
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				a[count++] = m[i][j];
		
		for (int i = 0; i < 3; i++)		
				a[count++] = w[i];
				
							// compress
		count = 0;
		// The 12 slots are the 3x3 matrix row by row, then the 3 offsets. The 2D row keeps slots
		// 0, 1, 3 and 4 (the upper-left 2x2) and slots 9 and 10 (the x and y offsets), which is 6
		// values, matching length().
		for (int i = 0; i < 12; i++)
			if (ImageFunction.optimize[transform][i]) count++;
		
		double[] xtp = new double[count];
		count = 0;
		for (int i = 0; i < 12; i++)
			if (ImageFunction.optimize[transform][i]) xtp[count++] = a[i];
		return xtp;
	}
	
								// returns the number of adjustments to
								// be made in transform
	protected int length() throws IllegalArgumentException {
		switch (transform) {
			case AFFINE_3D: return 12;
			case AFFINE_2D: return 6;
			default:
				throw new IllegalArgumentException("Illegal transform");
		}
	}
	
	public void restoreViewReg() {

		for (int i = 0; i < 2; i++) {
			imppIn[i].setView(oldView[i]);	// restore old View
			imppIn[i].setReg(oldReg[i]);	// restore old Reg
		}
	}
	
	public void setShowIndependentVar(boolean show) {
		showIndependentVar = show;
	}
							// converts double[] xp of length()
							// to imppIn[1].getReg()
	public void setXt(double[] xtp) {
	
		int count;
		double[] a = new double[12];
		
		count = 0;	
		// Fixed slots get identity values, so a 2D fit keeps z scale 1, no z coupling and a zero z
		// offset.
		for (int i = 0; i < 12; i++)
			if (ImageFunction.optimize[transform][i])
				a[i] = xtp[count++];
			else
				a[i] = (i == 0 || i == 4 || i == 8) ? 1 : 0;	/*fill diagonal with 1's*/
		
		Affine m = new Affine();
		
		count = 0;
		double[][] w = m.getMatrix().m;
		double[] w4 = m.getOffset();
		
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				w[i][j] = a[count++];
		
		for (int i = 0; i < 3; i++)		
				w4[i] = a[count++];
		
		// The inverse of the view is combined with m, which reverses getXt(), where the view is
		// combined with reg.
		imppIn[1].setReg(imppIn[1].getView().inverse().transform(m));

	}
	
	protected abstract double value();
	
	protected double value(double[] xtp) {
		// setXt() must come first so that the subclass value() measures the new registration.
		setXt(xtp);
					// defined by subclass
		double f = value();
		
		IJ.showStatus(new StringBuffer("Funtion = ").append(f).toString());
	
		if (showIndependentVar)
			IJ.write(	new StringBuffer("Value = ")
							.append(f)
								.append(", xt = ")
								.append(java.util.Arrays.toString(xtp))
							.append("imppIn[1].getReg() =")
								.append(imppIn[1].getReg().toString())
							.toString());
		
		return f;
	}
}
