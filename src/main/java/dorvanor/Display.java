/*
 * Maps numbered menu commands to the view operations inherited from DoOption and supplies the
 * about text. The constructor records the handedness and the plug-in frame and resets ImageSet's
 * static state. setup() keeps the list of ImageSets valid. doCommand dispatches one command, then
 * releases the locks on the image sets and returns focus to the frame.
 */
package dorvanor;

import ij.IJ;
import ij.plugin.frame.PlugInFrame;

public class Display extends DoOption {

    /**
     * This is the text shown by showAbout. The handedness it describes comes from the rh
     * constructor argument.
     */
    private static final String aboutMessage =
      "Display3_TP provides an orthogonal view stack display.\n" +
      "At startup or for the \"New stack\" or \"Additional stack\"\n" +
      "options, the currently selected stack is used.\n" +
      "Coronal and sagital views are define with respect to the axial\n" +
      "view using the usual Radiology standard.\n" +
      "A right handed stack goes from inferior to superior.\n" +
      "Install with arguement \"LefttHanded\" for a superior to inferior stack\n" +
      "http://www.plugins.example/ij/plugins/Display3TP.html\n" +
      "author@mail.example\n";

    public void showAbout() {
        IJ.showMessage("About Display3_TP", aboutMessage);
    }

    public Display (boolean rh, PlugInFrame plug) {
        rightHanded = rh;
        myPlugInFrame = plug;
        ImageSet.startOver();
    }

    public boolean setup() {
        // With an empty list, a first ImageSet is created before validation.
        if (isv.size() <= 0)
            // create one
            isv.addElement(new ImageSet(rightHanded,this,true));
        // else make sure it is still valid
        for (int i = 0; i < isv.size(); ) {
            if (((ImageSet)isv.elementAt(i)).setup()) {
                i++;
            } else {
                isv.removeElementAt(i);
            }
        }
        if (isv.size() > 0)
            return true;
        else
            return false;
    }

    public void doCommand (int cmd) throws InterruptedException {
        switch (cmd) {
            case 0:  startOver(); break;
            case 1:  additionalStack(); break;
            case 2:  scaleStacks();         break;
            case 3:  showAbout();           break;
            // Commands 4 to 6 change a cross-hair setting through static ImageSet methods, then
            // redraw every view and revalidate the sets.
            case 4:  ImageSet.toggleCrossHairsOn();
                     updateWindows(ALL_VIEWS);
                     setup();
                     break;
            case 5:  ImageSet.incrementCrossHairType();
                     updateWindows(ALL_VIEWS);
                     setup();
                     break;
            case 6:  ImageSet.toggleCrossHairsColor();
                     updateWindows(ALL_VIEWS);
                     setup();
                     break;
            // Commands 7 and 8 both show the same greeting.
            case 7:  greetings();
                     break;
            case 8:  greetings();
                     break;
            // Commands 9 to 11 mirror one axis, and 12 to 14 rotate about one view.
            case 9:  mirror("x");
                     break;
            case 10: mirror("y");
                     break;
            case 11: mirror("z");
                     break;
            case 12: rotate("axial");
                     break;
            case 13: rotate("coronal");
                     break;
            case 14: rotate("sagital");
                     break;
            case 15: printViewReg();
                     break;
            default: break;
        }
        // This runs after every command, including unknown numbers, which fall through to default.
        unlock();
        myPlugInFrame.toFront();
        myPlugInFrame.requestFocus();
    }

}
