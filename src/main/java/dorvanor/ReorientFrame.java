/*
 * Gives ImageJ its Reorient command. CommandFrame lays out these twenty-eight labels two to a row,
 * and once a Reorient for the chosen hand accepts the current stack, each button sends it its
 * label's index.
 */
package dorvanor;

import ij.plugin.frame.PlugInFrame;

// Plugins menu command: orthogonal views of the current stack, to reorient it (Reorient).

public class ReorientFrame extends CommandFrame {

    /**
     * A label's index is its command number, so inserting a label renumbers every command after
     * it.
     */
    private static final String[] LABELS = {
        "New stack", "Additional stack", "Scale stack", "About",
        "Resample line", "Mirror x", "Mirror y", "Mirror z",
        "Rotate axial", "Rotate coronal", "Rotate sagital", "View from picks",
        "Listen", "Pick points", "Stop listening", "Cross hair colour",
        "Save picks", "Delete all picks", "Delete last pick", "Refresh picks",
        "Slice up", "Slice down", "Next view", "Greetings",
        "Line vertical", "Line horizontal", "Output", "Print view/reg"};

    public ReorientFrame () { super("Reorient", LABELS); }

    DoOption makeOption(boolean rightHanded, PlugInFrame frame) {
        return new Reorient(rightHanded, frame);
    }

}
