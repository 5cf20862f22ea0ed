/*
 * Gives ImageJ its Display command. CommandFrame is handed the title and these labels, and
 * makeOption supplies a Display for the chosen hand, which then receives each pressed button's
 * command number.
 */
package dorvanor;

import ij.plugin.frame.PlugInFrame;

// Plugins menu command: orthogonal views of the current stack (Display).

public class DisplayFrame extends CommandFrame {

    /**
     * A label's position is the command number its button sends, so "Greetings" at 7 and 8 makes
     * two buttons with different numbers.
     */
    private static final String[] LABELS = {
        "New stack", "Additional stack", "Scale stack", "About",
        "Cross hairs", "Cross hair type", "Cross hair colour", "Greetings",
        "Greetings", "Mirror x", "Mirror y", "Mirror z",
        "Rotate axial", "Rotate coronal", "Rotate sagital", "Print view/reg"};

    public DisplayFrame () { super("Display", LABELS); }

    DoOption makeOption(boolean rightHanded, PlugInFrame frame) {
        return new Display(rightHanded, frame);
    }

}
