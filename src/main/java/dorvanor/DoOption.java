/*
 * Serves as the abstract base for a set of orthogonal-view displays, holding the list of ImageSets
 * and running each shared operation over all of them: locking, closing, redrawing, adding a stack,
 * scaling, rotating, mirroring and printing transforms. Subclasses supply showAbout, setup and
 * doCommand. Operations that change the shared orientation or the list call setup() afterwards to
 * rebuild or revalidate the sets.
 */
package dorvanor;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.plugin.frame.PlugInFrame;

public abstract class DoOption {
    
    /**
     * These view codes also index VIEW_NAME, so the two must stay in the same order.
     */
    static final int AXIAL = 0;
    static final int CORONAL = 1;
    static final int SAGITAL = 2;
    static final int STACK = 3;
    static final int ALL_VIEWS = 4;
    static final int NONE = 5;
    static final String[] VIEW_NAME =
        {"Axial", "Coronal", "Sagital", "Axial stack", "All views", "None"};

    /**
     * Holds ImageSet objects; since the Vector is untyped, each read casts its element.
     */
    protected java.util.Vector isv = new java.util.Vector();
    protected boolean rightHanded;
    protected PlugInFrame myPlugInFrame;

    public abstract void showAbout();
    public abstract boolean setup();
    public abstract void doCommand(int cmd) throws InterruptedException;

    /**
     * Locking is all-or-nothing. If set i fails, sets 0 to i−1 are unlocked again and false is
     * returned; set i itself is not unlocked.
     */
    public boolean lock() {
        for (int i = 0; i < isv.size(); i++) {
            if (!((ImageSet)isv.elementAt(i)).lock()) {
                // backout
                for (int j = 0; j < i; j++) {
                    ((ImageSet)isv.elementAt(j)).unlock();
                }
                return false;
            }
        }
        return true;
    }

    public void unlock() {
        for (int i = 0; i < isv.size(); i++) {
            ((ImageSet)isv.elementAt(i)).unlock();
        }
    }

    public void closeAllWindows() {
        closeWindows(ALL_VIEWS);
    }

    void closeWindows(int windows) {
        for (int i = 0; i < isv.size(); i++) {
            ((ImageSet)isv.elementAt(i)).closeWindow(windows);
        }
    }

    void updateWindows(int windows) {
        for (int i = 0; i < isv.size(); i++) {
            ((ImageSet)isv.elementAt(i)).updateWindow(windows);
        }
    }

    /**
     * Windows are closed before the list is cleared, because once the sets are gone no reference
     * is left to close them. setup() then runs on an empty list.
     */
    void startOver() {
        closeAllWindows();
        isv.removeAllElements();
        ImageSet.startOver();
        setup();
    }

    void additionalStack() {
        // Refuses the current image if any existing set already contains it, meaning inImageSet
        // returns something other than NONE.
        ImagePlus imp = WindowManager.getCurrentImage();
        for (int i = 0; i < isv.size(); i++) {
            if (((ImageSet)isv.elementAt(i)).inImageSet(imp)!= NONE) {
                IJ.error("First, select a new stack by clicking on it.\n" +
                    "File/Open... or File/Import if necessary.");
                return;
            }
        }
        isv.addElement(new ImageSet(rightHanded,this,true));
        setup();
    }

    void scaleStacks() {
        // Only the slice direction is scaled. For example, a factor of 2 gives diag(1,1,2); a
        // factor of 1 changes nothing, so the method returns early.
        double[] scale = new double[] { 1, 1, 2 };
        GenericDialog gd = new GenericDialog("Interpolate Stack");
        gd.addMessage("Scale factor in slice direction.\n" +
          "Facilitates visualization when the slice-to-slice\n" +
          "resolution is less than the in-plane resolution");
        gd.addNumericField("Stack scale factor:", scale[2], 1);
        gd.showDialog();
        if (gd.wasCanceled()) {
            return;
        }
        scale[2] = gd.getNextNumber();
        if (scale[2] == 1) { return; }
        Affine scaleMatrix = new Affine(new Matrix.ScaleMatrix(scale));
        // After scaling, only the scaled windows are closed, whereas rotation closes all windows.
        ImageSet.addToOrientation(scaleMatrix,false);
        for (int i = 0; i < isv.size(); i++) {
            ((ImageSet)isv.elementAt(i)).closeScaledWindows();
        }
        setup();
    }

    void rotate(String view) {
        // The angle is entered in degrees and converted to radians. Axial uses roll, coronal uses
        // yaw, and sagital uses pitch with the angle negated.
        double angle = 90;
        GenericDialog gd = new GenericDialog("Rotate");
        gd.addNumericField("Angle:", angle, 0);
        gd.addCheckbox("Interpolate", ImageSet.getInterpolate());
        gd.showDialog();
        if (gd.wasCanceled()) {
            return;
        }
        angle = gd.getNextNumber();
        ImageSet.setInterpolate(gd.getNextBoolean());
        // The interpolate choice is already stored by this point, even when an angle of zero skips
        // the rotation.
        if (angle == 0) { return; }
        Affine rotateMatrix = null;
        if (view == "axial")
            rotateMatrix = new Affine(new Matrix.RollMatrix(
                angle*Math.PI/180));
        else if (view == "coronal")
            rotateMatrix = new Affine(new Matrix.YawMatrix(
                angle*Math.PI/180));
        else if (view == "sagital")
            rotateMatrix = new Affine(new Matrix.PitchMatrix(
                -angle*Math.PI/180));
        ImageSet.addToOrientation(rotateMatrix,true);
        closeAllWindows();
        setup();
    }
    
    void mirror(String axis) {
        ImageSet.mirror(axis);
        // Only the two views containing the mirrored axis are redrawn; x, for example, appears in
        // the axial and coronal views. Any axis other than x or y is treated as z.
        if (axis == "x") {
            updateWindows(AXIAL);
            updateWindows(CORONAL);
        } else if (axis == "y") {
            updateWindows(AXIAL);
            updateWindows(SAGITAL);
        } else {
            updateWindows(CORONAL);
            updateWindows(SAGITAL);
        }
    }
    
    void printViewReg() {
        ImagePlusPlus impp;
        // For each set, prints the View and Reg transforms of its ImagePlusPlus, labelled with the
        // title of its stack image.
        for (int i = 0; i < isv.size(); i++) {
            impp = ((ImageSet)isv.elementAt(i)).getImpp();
            String title = ((ImageSet)isv.elementAt(i)).getImp(DoOption.STACK).getTitle();
            IJ.write(title+": View\n"+impp.getView().toString()+title+": Reg\n"+
                impp.getReg().toString() + "\n");
        }
        // Clears the status line after printing.
        IJ.showStatus("");
    }
    
    void greetings() {
        IJ.showMessage("Greetings from " + getClass().getName() );
    }
    
}
