package dorvanor;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Line;
import ij.gui.Roi;
import ij.io.FileSaver;
import ij.measure.ResultsTable;
import ij.plugin.MeasurementsWriter;
import ij.plugin.frame.PlugInFrame;
import ij.process.ImageProcessor;
import ij.text.TextPanel;

/** PlugIn to support orthogonal views of image stack for reorientation. 
 * New stacks can be added and used to determine the new orientation.
 */

public class Reorient extends DoOption {
	private final static String aboutMessage="Reorient3_TP provides an orthogonal view stack display,\n"
	+"which may be used to reorient the stacks.\n"
	+"At startup or for the \"New stack\" or \"Additional stack\"\n"
	+"options, the currently selected stack is used.\n"
	+"Coronal and sagital views are define with respect to the axial\n"
	+"view using the usual Radiology standard.\n"
	+"A right handed stack goes from inferior to superior.\n"
	+"Install with arguement \"LefttHanded\" for a superior to inferior stack\n"
	+"http://plugins.example/ij/plugins/Display3TP.html\n"
	+"maintainer@plugins.example\n";

	ImageSet is;		// Access to any stack

	public Reorient(boolean isRightHanded, PlugInFrame myPlugInFrame) {
		rightHanded=isRightHanded;
		this.myPlugInFrame=myPlugInFrame;
		ImageSet.startOver();
	}
	
	/** Show about message. */
	public void showAbout() { IJ.showMessage("About Reorient3_TP",aboutMessage); }

	/** Perform GUI and setup display windows. */
	public boolean setup() {

		// Setup if none displayed
		if (isv.size() <= 0) {
			// Setup the initial ImageSet
			isv.addElement(new ImageSet(rightHanded,this,false));
		}

		// Setup all ImageSet objects
		for (int i = 0; i < isv.size();) {
			// The index advances only when setup succeeds, because removing a failed ImageSet
			// shifts the next one into slot i.
			if (((ImageSet) isv.elementAt(i)).setup()) i++;
			else isv.removeElementAt(i);
		}
		// return false if nothing to display
		if (isv.size() > 0) return true;
		else return false;
	}
	
	/** Perform each command by user. */
	public void doCommand(int commandNumber) throws InterruptedException {
		switch (commandNumber) {
			case 0: startOver(); break;
			case 1: additionalStack(); break;
			case 2: scaleStacks(); break;
			case 3: showAbout(); break;
			case 4: resampleLine(); break;
			case 5: mirror("x"); break;
			case 6: mirror("y"); break;
			case 7: mirror("z"); break;
			case 8: rotate("axial"); ImageSet.setCurrentView(AXIAL); break;
			case 9: rotate("coronal"); ImageSet.setCurrentView(CORONAL); break;
			case 10: rotate("sagital"); ImageSet.setCurrentView(SAGITAL); break;
			case 11: viewFromPicks(); break;
			case 12: ImageSet.setPickPoint(false); ImageSet.setListen(true); break;
			case 13: ImageSet.setPickPoint(true); ImageSet.setListen(true); break;
			case 14: ImageSet.setListen(false); break;
			case 15: ImageSet.toggleCrossHairsColor(); updateWindows(ALL_VIEWS); setup(); break;
			case 16: new MeasurementsWriter().run(""); break;
			case 17: picks("delete all"); break;
			case 18: picks("delete last"); break;
			case 19: picks("refresh"); break;
			case 20: incrementSlice(1.0); break;
			case 21: incrementSlice(-1.0); break;
			case 22: nextView(); break;
			case 23: greetings(); break;
			case 24: rotateLine("vertical"); break;
			case 25: rotateLine("horizontal"); break;
			case 26: output(); break;
			case 27: printViewReg(); break;
		}
		// This runs after every command number, including ones with no case.
		unlock();
		myPlugInFrame.toFront();
		myPlugInFrame.requestFocus();		// Go back to GUI plugInFrame
		return;
	}
	
	/** Resample orientation along a line at current view. */
	void resampleLine() {
		Line line=getLine();
		if (line==null) return;
		Handedness hand=ImageSet.getHand();
		Matrix axView=null;
		switch (ImageSet.getCurrentView()) {
			case 0:
			case 3: axView=hand.axial(); break;
			case 1: axView=hand.coronal(); break;
			case 2: axView=hand.sagital(); break;
			default: IJ.error("resample: invalid view = "+ImageSet.getCurrentView());
		}	
		Affine axial=new Affine(axView);
		// image side to axial
		Affine imSide=axial.inverse();
		// Offset of the line from the origin, perpendicular to the line
		double x1=line.x1;
		double y1=line.y1;
		double x2=line.x2;
		double theta=Math.atan2(line.y2-y1,x2-x1);
		double phi=Math.atan2(y1,x1);
		double[] temp=new double[3];
		temp[0]=x1;
		temp[1]=y1;
		Vector t1=new Vector(temp);
		double w=t1.vectorLength();
		double D=w*Math.cos(theta-Math.PI/2-phi);
		double[] t=new double[3];
		t[0]=-D*Math.cos(theta-Math.PI/2);
		t[1]=-D*Math.sin(theta-Math.PI/2);
		Affine translateSide=new Affine(t);
		// Get flip matrix
		Affine flip=new Affine(hand.flip(axView,theta));
		// Get resample matrix
		Affine res=imSide.transform(flip.transform(translateSide.transform(axial)));
		// Set axial matrix
		ImageSet.addToOrientation(res,true);
		// Close windows
		closeAllWindows();
		// regenerate all images and open windows
		setup();
	}

	/** Set view from last pick points. */
	void viewFromPicks() {
		final String[] VIEW_NAME = {"Axial","Coronal","Sagital"};
		ResultsTable rt=ImageSet.getRt();
		if (rt==null) {
			IJ.error("First pick at least 3 points");
			return;
		}
		int iLast=rt.getCounter();
		int nVals=iLast;
		if (nVals<3) {
			IJ.error("At least 3 point are needed to define a plane.");
			return;
		}
		GenericDialog gd = new GenericDialog("View from Picks");
		gd.addMessage("Define new view from last points picked.");
		gd.addNumericField("Number of points",nVals,0);
		gd.addChoice("View",VIEW_NAME,VIEW_NAME[0]);
		gd.showDialog();
		if (gd.wasCanceled()) return;
		nVals=(int)gd.getNextNumber();
		// The count is clamped to the rows that exist, and the last nVals rows are used.
		if (nVals>iLast) nVals=iLast;
		if (nVals<3) {
			IJ.error("At least 3 point are needed to define a plane.");
			return;
		}
		Vector normal=null;
		// The chosen view's plane normal is z for axial, y for coronal and x for sagital.
		switch (gd.getNextChoiceIndex()) {
			case 0: 
				double[] vTemp=new double[3];
				vTemp[2]=1;
				normal=new Vector(vTemp);
				break;
			case 1:
				vTemp = new double[3];
				vTemp[1]=1;
				normal=new Vector(vTemp);
				break;
			case 2:
				vTemp = new double[3];
				vTemp[0]=1;
				normal=new Vector(vTemp);
				break;
		}
		float[][] pts = new float[3][];
		double[] mean = new double[3];
		for (int axis=0;axis<3;axis++) {
			// Columns X_COL to Z_COL are read as the x, y and z coordinates of each pick.
			pts[axis]=rt.getColumn(ImageSet.X_COL+axis);
			// Compute mean
			for (int ptNum=iLast-nVals;ptNum<iLast;ptNum++) mean[axis]+=pts[axis][ptNum];
			mean[axis]/=nVals;
		}
		// The sums are not divided by nVals, which scales all eigenvalues alike and leaves the
		// smallest one in the same place.
		double[][] dVar = new double[3][3];	// Covariance sums
		for (int axis=0;axis<3;axis++) {
			for (int axis2=0;axis2<3;axis2++) {
				for (int ptNum=iLast-nVals;ptNum<iLast;ptNum++) {
					dVar[axis][axis2]+=(pts[axis][ptNum]-mean[axis])*(pts[axis2][ptNum]-mean[axis2]);
				}
			}
		}
		Eigen ei = new Eigen(dVar);
		double[] val=ei.getValues();
		double[][] vec=ei.getVectors();
		// Plane normal is the eigenvector with the smallest eigenvalue
		int imin;
		// On ties the lower index wins.
		if (val[0]<=val[1] && val[0]<=val[2]) imin=0;
		else if (val[1]<=val[2]) imin=1;
		else imin=2;
		Vector axis= new Vector(vec[imin]);
		double alpha=normal.innerAngle(axis);
		if (Double.isNaN(alpha)) {
			IJ.error("Angle is NaN");
			return;
		} else if (alpha != 0) {
			// The rotation turns axis onto normal. An eigenvector's sign is arbitrary, so angles
			// above π/2 are folded to alpha-π, which turns -axis onto normal.
			if (alpha > Math.PI/2) alpha=alpha-Math.PI;		// Want smaller angle between normals!
			Vector about=axis.cross(normal);
			Quaternion q = new Quaternion(about,alpha);
			ImageSet.setOrientation(new Affine(q.getMatrix()));
		}
		// The new views pass through the centroid of the picks used.
		ImageSet.setIntersection(new Vector(mean));
		closeAllWindows();
		setup();
	}

	/** Rotate orientation so that the line becomes vertical or horizontal in the current view. */
	void rotateLine(String direction) {
		Line line=getLine();
		if (line==null) return;
		double x1=line.x1;
		double y1=line.y1;
		double x2=line.x2;
		double theta=Math.atan2(line.y2-y1,x2-x1);
		// For "vertical", a line at π/2 gives theta=0, so no rotation; a horizontal line gives
		// -π/2.
		if (direction.equals("vertical")) theta=-(Math.PI/2-theta);
		Affine rot=null;
		switch (ImageSet.getCurrentView()) {
			case 0:
			case 3: rot=new Affine(new Matrix.RollMatrix(theta)); break;
			case 1: rot=new Affine(new Matrix.YawMatrix(theta)); break;
			// The sagital view rotates with the opposite sign.
			case 2: rot=new Affine(new Matrix.PitchMatrix(-theta)); break;
			default: IJ.error("resample: invalid view = "+ImageSet.getCurrentView());
		}
		ImageSet.addToOrientation(rot,true);
		closeAllWindows();
		setup();
	}

	/** Get a line for resample and rotate commands. */
	private Line getLine() {
		int view = 0;
		Roi roi=null;
		// A line may be drawn on any view of any ImageSet.
		// Try the one with the current ImageJ selection first.
		ImagePlus imp;
		ImagePlus currentImage=WindowManager.getCurrentImage();
		for (int i=0;i<isv.size();i++) {
			is=(ImageSet) isv.elementAt(i);
			view=is.inImageSet(currentImage);
			if (view!=NONE) {
				imp=is.getImp(view);
				roi=imp.getRoi();
				break;
			}
		}
		// Else check all views
		if (roi==null || roi.getType()!=Roi.LINE) {
			// The labelled break leaves both loops with view and is still pointing at the match.
			// The field is is left set here and reused by incrementSlice.
			search: for (int i=0;i<isv.size();i++) {
				for (view=0;view<4;view++) {
					is=(ImageSet) isv.elementAt(i);
					imp=is.getImp(view);
					roi=imp.getRoi();
					if (roi!=null && roi.getType()==Roi.LINE) break search;
				}
			}
		}
			
		if (roi!=null && roi.getType()==Roi.LINE) {		// Check if line ROI on any view.
			// The current view is made the one the line was found on, so callers switch on that
			// view.
			ImageSet.setCurrentView(view);
			return (Line) roi;
		} else IJ.error("Draw a line first.");
		return null;
	}
	private void incrementSlice(double inc) {
		// Until getLine or output has set is, the first ImageSet is used.
		if (is==null) is=(ImageSet) isv.elementAt(0);
		is.incrementSlice(inc);
	}
	private void nextView() {
		int view=ImageSet.getCurrentView();
		view++;
		// The cycle runs 0, 1, 2; view 3 also goes to 0.
		if (view>2) view=0;
		ImageSet.setCurrentView(view);
	}
	
	/** Resample a chosen stack in a chosen view and save it as a TIFF. */
	void output() {
		if (isv.size()<=0) return;
		String[] stackName = new String[isv.size()];
		final String[] viewName = new String[3];
		int initialStack=0;
		int initialView=0;
		for (int i=0; i<3; i++) viewName[i]=VIEW_NAME[i];
		for (int i=0;i<isv.size();i++) {
		 	stackName[i]=((ImageSet)isv.elementAt(i)).getImp(STACK).getTitle();
		}
		GenericDialog gd = new GenericDialog("Output");
		gd.addChoice("Stack:",stackName,stackName[initialStack]);
		gd.addChoice("View:",viewName,viewName[initialView]);
		gd.showDialog();
		if (gd.wasCanceled()) return;
		int stackNum = gd.getNextChoiceIndex();
		int viewNum = gd.getNextChoiceIndex();
		is = (ImageSet) isv.elementAt(stackNum);
		ImagePlusPlus imp3 = is.getImpp();
		ImagePlus axImp = is.getImp(STACK);
		ImageProcessor axIp = axImp.getProcessor();
		// Set rotation view
		is.setView(viewNum);
		// Create a new ImagePlusPlus by copying axial version
		ImagePlusPlus impp=new ImagePlusPlus(axImp);
		// Replace matrix with orthogonal view
		Affine newOrient=imp3.getView().transform(imp3.getReg());
		impp.setReg(newOrient);
		int[] outD = impp.getOutD(true);	// Output dimensions
		ImageStack newStack= new ImageStack(outD[0],outD[1],axIp.getColorModel());
		double[] minD = impp.getMinD(false);
		// Because max starts at 0, the display range always includes 0.
		double min=Double.MAX_VALUE, max=0.0;
		for (int i=0;i<outD[2];i++) {
			IJ.showStatus(i+1+"/"+outD[2]);
			IJ.showProgress((double)i/outD[2]);
			// Each pass shifts by -minD and a further -i along z to sample output slice i.
			double[] dp = {-minD[0], -minD[1], -minD[2]-i};
			impp.setView(new Affine(dp));	//  Step through slices
			ImageProcessor destIp = axIp.createProcessor(outD[0],outD[1]);
			ImageProcessor destProcessor=impp.getSliceData(destIp);
			destProcessor.resetMinAndMax();
			min=Math.min(min,destProcessor.getMin());
			max=Math.max(max,destProcessor.getMax());
			newStack.addSlice(null,destProcessor);
		}
		IJ.showProgress(1.0);
		ImagePlus newImp = new ImagePlus(viewName[viewNum]+"-"+stackName[stackNum],newStack);
		newImp.setCalibration(axImp.getCalibration().copy());
		ImageProcessor ip = newImp.getProcessor();
		// The range covers all slices, not just the last one processed.
		ip.setMinAndMax(min,max);
		new FileSaver(newImp).saveAsTiff();
	}
	
	/** Implement picks menu.
	 */
	void picks(String command) {
		ResultsTable rt=ImageSet.getRt();
		if (rt==null) return;
		TextPanel textPanel=IJ.getTextPanel();
		if (command.equals("delete all")) {
			rt.reset();
			if (textPanel!=null) {
				textPanel.selectAll();	// highlight all points
				textPanel.clearSelection();	// removed the highlighted points
			}
		} else if (command.equals("delete last")) {
			int n=rt.getCounter();
			if (n<=0) return;
			else if (n==1) {
				// A single row is simply removed with everything else.
				picks("delete all");
				return;
			}
			// All 7 columns are read before the reset, then the first n-1 rows are written back.
			float[][] points=new float[7][];
			for (int c=0; c<7; c++) points[c]=rt.getColumn(c);
			picks("delete all");
			for (int row=0; row<n-1; row++) {
				rt.incrementCounter();
				for (int col=0; col<7; col++) rt.addValue(col,points[col][row]);
				// Headings are set once, after the first row exists.
				if (row==0) ImageSet.rtHeadings();
				IJ.write(rt.getRowAsString(row));
			}
		
		} else if (command.equals("refresh")) {
			int n=rt.getCounter();
			if (n<=0) return;
			if (textPanel!=null) {
				textPanel.selectAll();
				textPanel.clearSelection();
			}
			IJ.setColumnHeadings(rt.getColumnHeadings());
			for (int row=0; row<n; row++) {
				IJ.write(rt.getRowAsString(row));
			}
  		}
 		return;
 	}
}
