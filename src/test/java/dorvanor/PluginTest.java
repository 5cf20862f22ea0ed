/*
 * Runs the Display and Reorient plug-ins as a user would, against a live ImageJ: each test opens
 * stacks, starts a command frame, presses its buttons with macro answers for any dialog and clicks
 * on the view windows, then reads pixels or the results table. ImageJ starts once for the class.
 * Before each test ImageSet's pick-point flag and current view are reset, and after it every
 * command frame and image is closed. The display helpers combine ImageSet's hand and reg to say
 * how a stack direction appears in a view, which the reorienting tests check.
 */
package dorvanor;

import static org.junit.Assert.*;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.ImageCanvas;
import ij.gui.Line;
import ij.measure.ResultsTable;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The plug-in as ImageJ runs it: a stack, the command from the Plugins menu,
// its buttons, and clicks on the views.  Stacks hold x + 10 y + 100 z.
public class PluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startImageJ() {
        // One ImageJ serves all the tests; it is made only when none exists yet.
        if (IJ.getInstance() == null) new ImageJ();
    }

    @Before
    public void quietStart() {
        // ImageSet keeps these as static state, which would otherwise carry over from the previous
        // test.
        ImageSet.setPickPoint(false);
        ImageSet.setCurrentView(0);
    }

    @After
    public void closeAll() {
        // Only command frames are closed; other non-image windows, such as the log text, stay
        // open.
        for (Frame f : WindowManager.getNonImageWindows())
            if (f instanceof CommandFrame) ((CommandFrame) f).close();
        // getIDList gives null when no image is open.
        int[] ids = WindowManager.getIDList();
        if (ids != null)
            for (int id : ids) {
                ImagePlus imp = WindowManager.getImage(id);
                // Clearing the changes flag lets each image close without asking to save.
                imp.changes = false;
                imp.close();
            }
    }

    static ImagePlus open(String title, int w, int h, int d) {
        // Base 0, so every voxel holds x + 10 y + 100 z.
        ImagePlus imp = ImagePlusPlusTest.stack(w, h, d, 0);
        imp.setTitle(title);
        imp.show();
        // The new stack becomes the current image, the one the next command or button works on.
        WindowManager.setCurrentWindow(imp.getWindow());
        return imp;
    }

    static <F extends CommandFrame> F start(F frame, String arg) {
        // Calls run directly, as the Plugins menu would; "" gives a right-handed option and
        // "LeftHanded" a left-handed one.
        frame.run(arg);
        return frame;
    }

    // presses a button, with a dialog's answers as a macro gives them
    static void press(CommandFrame f, String label, String answers) {
        // ImageJ hands macro answers only to its own command threads
        Thread.currentThread().setName("Run$_" + label);
        // The answers are tied to this thread, so a dialog that the button opens reads them
        // instead of waiting for input.
        Macro.setOptions(Thread.currentThread(), answers);
        for (Component c : f.getComponents()) {
            // CommandFrame adds nothing but buttons, so every component can be cast.
            Button b = (Button) c;
            if (b.getLabel().equals(label)) {
                // dispatchEvent delivers the event on this thread, so actionPerformed, and any
                // dialog it opens, run here with the answers just set.
                b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
                // The answers are cleared so that later dialogs on this thread ask again.
                Macro.setOptions(Thread.currentThread(), null);
                return;
            }
        }
        fail("no button " + label);
    }

    static ImagePlus view(String name, String title) {
        // View windows are titled with the view's name, a colon and the stack's title.
        return WindowManager.getImage(name + ": " + title);
    }

    // a click on the event thread, as the window system gives it
    static void click(final ImagePlus imp, final int x, final int y) throws Exception {
        // invokeAndWait blocks until the canvas's listeners have returned, so code after click
        // sees the result.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                ImageCanvas c = imp.getCanvas();
                // A left-button press at (x, y) with one click and no modifiers.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * The raw value of the displayed slice's pixel.
     */
    static int at(ImagePlus imp, int x, int y) { return imp.getProcessor().get(x, y); }

    static void assertSize(ImagePlus imp, int w, int h) {
        assertEquals(w, imp.getWidth());
        assertEquals(h, imp.getHeight());
    }

    // how a view shows the stack's directions: its orientation times reg
    static Matrix display(int view) {
        Handedness h = ImageSet.getHand();
        // 0 is axial, 1 coronal and anything else sagital. Only reg's matrix is used, not its
        // offset, so the result maps directions rather than points.
        Matrix m = view == 0 ? h.axial() : view == 1 ? h.coronal() : h.sagital();
        return m.multiply(ImageSet.getReg().getMatrix());
    }

    static double[] stackDirection(int view, double[] d) {
        // The inverse takes a direction drawn in the view back to the stack direction it shows.
        return display(view).inverse().multiply(new Vector(d)).value();
    }

    static double[] shown(int view, double[] direction) {
        return display(view).multiply(new Vector(direction)).value();
    }

    static final String[] VIEWS = {"Axial", "Coronal", "Sagital"};

    @Test
    public void displayOpensTheThreeViews() {
        open("s", 8, 6, 5);
        start(new DisplayFrame(), "");
        // Axial shows x by y, coronal x by slices, and sagital y by slices.
        assertSize(view("Axial", "s"), 8, 6);
        assertSize(view("Coronal", "s"), 8, 5);
        assertSize(view("Sagital", "s"), 6, 5);
        // at the middle: slice 2 (axial), row 3 (coronal), column 4 (sagital)
        assertEquals(7 + 10*5 + 200, at(view("Axial", "s"), 7, 5));
        assertEquals(7 + 30 + 400, at(view("Coronal", "s"), 7, 0));
        assertEquals(4 + 10*5 + 400, at(view("Sagital", "s"), 5, 0));
    }

    @Test
    public void aClickMovesTheIntersection() throws Exception {
        open("s", 8, 6, 5);
        start(new DisplayFrame(), "");
        // Clicking axial (1, 2) moves the coronal plane to y = 2 and the sagital plane to x = 1,
        // which their pixels then show.
        click(view("Axial", "s"), 1, 2);
        assertEquals(7 + 20 + 400, at(view("Coronal", "s"), 7, 0));
        assertEquals(1 + 50 + 400, at(view("Sagital", "s"), 5, 0));
        // Coronal row 4 is the bottom row, z = 0, so the axial view drops to slice 0: 7 + 50.
        click(view("Coronal", "s"), 3, 4);
        assertEquals(7 + 50, at(view("Axial", "s"), 7, 5));
    }

    @Test
    public void crossHairsTypeAndColour() {
        open("s", 40, 30, 5);
        DisplayFrame f = start(new DisplayFrame(), "");
        ImagePlus axial = view("Axial", "s");
        // the intersection is at (20, 15)
        int plain = at(axial, 16, 15), edge = at(axial, 5, 15);
        press(f, "Cross hairs", null);
        // The hairs are drawn in the processor's minimum, so both pixels take that value once the
        // hairs are on.
        int line = (int) axial.getProcessor().getMin();
        assertEquals(line, at(axial, 16, 15));
        assertEquals(line, at(axial, 5, 15));
        // The first type change leaves a gap round the intersection: the near pixel is plain again
        // while the far one stays drawn.
        press(f, "Cross hair type", null);
        assertEquals(plain, at(axial, 16, 15));
        assertEquals(line, at(axial, 5, 15));
        // The next type draws only near the intersection, and the far pixel is plain again.
        press(f, "Cross hair type", null);
        assertEquals(line, at(axial, 16, 15));
        assertEquals(edge, at(axial, 5, 15));
        // The colour change draws the hairs in the processor's maximum instead.
        press(f, "Cross hair colour", null);
        assertEquals((int) axial.getProcessor().getMax(), at(axial, 16, 15));
    }

    @Test
    public void newAndAdditionalStacks() {
        open("a", 8, 6, 5);
        DisplayFrame f = start(new DisplayFrame(), "");
        open("b", 6, 4, 3);
        // Stack b is now current, and Additional stack shows it beside a, whose views stay open.
        press(f, "Additional stack", null);
        assertSize(view("Coronal", "a"), 8, 5);
        assertSize(view("Coronal", "b"), 6, 3);
        open("c", 4, 4, 3);
        // New stack replaces every shown stack with c.
        press(f, "New stack", null);
        assertNull(view("Axial", "a"));
        assertNull(view("Axial", "b"));
        assertSize(view("Sagital", "c"), 4, 3);
    }

    @Test
    public void scaleStackStretchesTheDepth() {
        open("s", 8, 6, 5);
        DisplayFrame f = start(new DisplayFrame(), "");
        press(f, "Scale stack", "stack=2");
        assertSize(view("Axial", "s"), 8, 6);
        // With depth scale 2, slices 0..4 span 0..8, which is nine rows; the axial size is
        // unchanged.
        assertSize(view("Coronal", "s"), 8, 9);
        assertSize(view("Sagital", "s"), 6, 9);
    }

    @Test
    public void mirrors() {
        open("s", 8, 6, 5);
        DisplayFrame f = start(new DisplayFrame(), "");
        press(f, "Mirror x", null);
        // Mirror x puts x = 0 where x = 7 was, in the axial and coronal views alike.
        assertEquals(0 + 50 + 200, at(view("Axial", "s"), 7, 5));
        assertEquals(0 + 30 + 400, at(view("Coronal", "s"), 7, 0));
        press(f, "Mirror y", null);
        // After Mirror y the axial corner also shows y = 0.
        assertEquals(0 + 0 + 200, at(view("Axial", "s"), 7, 5));
        press(f, "Mirror z", null);
        // Mirror z brings slice 0 to the coronal top row, with x still mirrored.
        assertEquals(0 + 30 + 0, at(view("Coronal", "s"), 7, 0));
    }

    @Test
    public void rotationsTurnTheirView() {
        open("s", 8, 6, 5);
        DisplayFrame f = start(new DisplayFrame(), "");
        press(f, "Rotate axial", "angle=90");
        // A quarter turn of the axial view swaps its width and height, and the coronal view's
        // width becomes 6.
        assertSize(view("Axial", "s"), 6, 8);
        assertSize(view("Coronal", "s"), 6, 5);
        press(f, "Rotate coronal", "angle=90");
        assertSize(view("Coronal", "s"), 5, 6);
        assertSize(view("Sagital", "s"), 8, 6);
        press(f, "Rotate sagital", "angle=90");
        assertSize(view("Sagital", "s"), 6, 8);
    }

    @Test
    public void printViewRegWritesBothAffines() {
        open("s", 8, 6, 5);
        DisplayFrame f = start(new DisplayFrame(), "");
        press(f, "Print view/reg", null);
        String text = IJ.getTextPanel().getText();
        // Splitting on Transform or Offset must give four matches for the two affines printed.
        assertTrue(text, text.contains("s: View") && text.contains("s: Reg"));
        assertEquals(text, 4, text.split("Transform|Offset").length - 1);
    }

    @Test
    public void leftHandedShowsTheStackMirroredInZ() {
        open("s", 8, 6, 5);
        start(new DisplayFrame(), "LeftHanded");
        // Left-handed, the top rows of coronal and sagital hold slice 0, where right-handed views
        // hold slice 4.
        assertEquals(7 + 30 + 0, at(view("Coronal", "s"), 7, 0));
        assertEquals(4 + 50 + 0, at(view("Sagital", "s"), 5, 0));
    }

    @Test
    public void picksAreRecordedDeletedRefreshedAndSaved() throws Exception {
        open("s", 8, 6, 5);
        ReorientFrame f = start(new ReorientFrame(), "");
        // From now on each click also records a row in ImageSet's results table.
        press(f, "Pick points", null);
        click(view("Axial", "s"), 1, 2);
        click(view("Coronal", "s"), 5, 1);
        ResultsTable rt = ImageSet.getRt();
        assertEquals(2, rt.getCounter());
        // x', y', z', value, x, y, z
        double[][] rows = {{1, 2, 2, 221, 1, 2, 2}, {5, 1, 2, 325, 5, 2, 3}};
        for (int r = 0; r < 2; r++)
            for (int c = 0; c < 7; c++) assertEquals(rows[r][c], rt.getValueAsDouble(c, r), 1e-9);
        press(f, "Delete last pick", null);
        assertEquals(1, rt.getCounter());
        // Deleting the last pick leaves the first, value 221.
        assertEquals(221, rt.getValueAsDouble(3, 0), 0);
        press(f, "Refresh picks", null);
        // Refresh rewrites the log from the table, one line for the one pick left.
        assertEquals(1, IJ.getTextPanel().getLineCount());
        String path = tmp.getRoot() + "/picks.csv";
        // The save dialog takes its path from the macro answer.
        press(f, "Save picks", "save=" + path);
        assertTrue(new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())).contains("221"));
        press(f, "Delete all picks", null);
        assertEquals(0, rt.getCounter());
        // Deleting all picks empties both the table and the log.
        assertEquals(0, IJ.getTextPanel().getLineCount());
    }

    @Test
    public void viewFromPicksShowsTheirPlane() throws Exception {
        // four picks on the plane z = 5 + x/2, then on z = 2 + x, whose fitted normal
        // points away from the axial view's; z[0] at x = 4, z[1] at x = 12, rows 15 - z
        for (int[] z : new int[][] {{7, 11}, {6, 14}}) {
            // A fresh stack and frame for each plane; closeAll at the end of the loop body clears
            // away the first before the second.
            open("s", 24, 24, 16);
            ReorientFrame f = start(new ReorientFrame(), "");
            press(f, "Pick points", null);
            // A coronal click sets x and z, and the sagital click after it keeps that x and sets
            // y, so each pair of picks shares x and z, as the check below relies on.
            click(view("Coronal", "s"), 4, 15 - z[0]);
            click(view("Sagital", "s"), 5, 15 - z[0]);
            click(view("Coronal", "s"), 12, 15 - z[1]);
            click(view("Sagital", "s"), 20, 15 - z[1]);
            // Four picks define the plane, and the axial view is turned to show it.
            press(f, "View from picks", "number=4 view=Axial");
            ResultsTable rt = ImageSet.getRt();
            for (int r = 0; r < 4; r++) {
                double[] p = {rt.getValueAsDouble(4, r), rt.getValueAsDouble(5, r), rt.getValueAsDouble(6, r)};
                // Each recorded pick must lie on the line through the pairs in x and z: z[0] at x
                // = 4 and z[1] at x = 12.
                assertEquals(z[0] + (z[1] - z[0])*(p[0] - 4)/8, p[2], 1e-9);
                // Every pick has the depth of (12, 12, z[1]), a point of the same plane, in the
                // reoriented axial view, so that view lies in their plane.
                assertEquals(shown(0, new double[] {12, 12, z[1]})[2], shown(0, p)[2], 1e-9);
            }
            closeAll();
        }
    }

    @Test
    public void linesComeOutHorizontalAndVertical() {
        open("s", 24, 24, 16);
        ReorientFrame f = start(new ReorientFrame(), "");
        for (int v = 0; v < 3; v++)
            for (int vertical = 0; vertical < 2; vertical++) {
                // A line from (3, 4) to (10, 8), direction (7, 4) in the view.
                view(VIEWS[v], "s").setRoi(new Line(3, 4, 10, 8));
                // Worked out before the press, while reg is still the old one, so it is the line's
                // direction in the stack.
                double[] along = stackDirection(v, new double[] {7, 4, 0});
                press(f, vertical == 1 ? "Line vertical" : "Line horizontal", null);
                // shown reads the new reg, so it gives how that same stack direction appears now.
                double[] d = shown(v, along);
                // Horizontal must leave no y component, vertical no x component, and neither may
                // have any depth.
                assertEquals(0, d[1 - vertical], 1e-9);
                assertEquals(0, d[2], 1e-9);
            }
    }

    @Test
    public void resampleLineCutsAlongTheLine() {
        open("s", 24, 24, 16);
        ReorientFrame f = start(new ReorientFrame(), "");
        for (int v = 0; v < 3; v++) {
            view(VIEWS[v], "s").setRoi(new Line(3, 4, 10, 8));
            double[] along = stackDirection(v, new double[] {7, 4, 0});
            // The stack direction that was the view's depth before the press.
            double[] depth = stackDirection(v, new double[] {0, 0, 1});
            press(f, "Resample line", null);
            // the view now shows the plane through the line and the old depth
            assertEquals(0, shown(v, along)[2], 1e-9);
            assertEquals(0, shown(v, depth)[2], 1e-9);
        }
    }

    @Test
    public void slicesMoveInTheCurrentView() {
        open("s", 8, 6, 5);
        ReorientFrame f = start(new ReorientFrame(), "");
        press(f, "Slice up", null);
        // Slice up moves axial from slice 2 to slice 3.
        assertEquals(7 + 50 + 300, at(view("Axial", "s"), 7, 5));
        press(f, "Slice down", null);
        press(f, "Slice down", null);
        // Two steps down reach slice 1.
        assertEquals(7 + 50 + 100, at(view("Axial", "s"), 7, 5));
        press(f, "Next view", null);
        press(f, "Slice up", null);
        // Next view makes coronal current, and up moves it from y = 3 to y = 4.
        assertEquals(7 + 40 + 400, at(view("Coronal", "s"), 7, 0));
    }

    @Test
    public void outputSavesTheResampledStack() throws Exception {
        open("s", 8, 6, 5);
        final ReorientFrame f = start(new ReorientFrame(), "");
        String path = tmp.getRoot() + "/coronal.tif";
        press(f, "Output", "stack=s view=Coronal save=" + path);
        ImagePlus out = IJ.openImage(path);
        assertSize(out, 8, 5);
        // One output slice for each y, six in all, each 8 by 5 like the coronal view.
        assertEquals(6, out.getStackSize());
        // slice i holds y = i, the top row the last slice
        out.setSlice(4);
        // setSlice counts from 1, so slice 4 holds y = 3, and its top row is z = 4: 7 + 30 + 400.
        assertEquals(7 + 30 + 400, at(out, 7, 0));
        // a cancelled dialog: without a return on cancel, the thread waits in the save dialog
        Thread run = new Thread() {
            // With no answers the Output dialog waits for a user, so it runs on its own thread,
            // where the test can still reach it.
            public void run() { press(f, "Output", null); }
        };
        run.start();
        GenericDialog gd = null;
        // Polls up to 100 times, 50 ms apart, for a GenericDialog that is showing.
        for (int i = 0; gd == null && i < 100; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof GenericDialog && w.isShowing()) gd = (GenericDialog) w;
        // The dialog's second button is taken as Cancel.
        final Button cancel = gd.getButtons()[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Pressed on the event thread, as a user's click would be.
                cancel.dispatchEvent(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED, "Cancel"));
            }
        });
        run.join(5000);
        // The command must have ended within 5 s of the cancel.
        assertFalse(run.isAlive());
    }
}
