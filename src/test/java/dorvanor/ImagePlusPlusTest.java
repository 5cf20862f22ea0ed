/*
 * Checks ImagePlusPlus on small 16-bit stacks whose voxel values spell out their own coordinates,
 * so each resampled pixel shows where it came from. It also scores registrations with
 * CrossCorrelationSlice and restores saved state through History.
 */
package dorvanor;

import static org.junit.Assert.*;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.OvalRoi;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

import org.junit.Test;

public class ImagePlusPlusTest {

    // w x h x d 16-bit stack holding base + x + 10 y + 100 z
    static ImagePlus stack(int w, int h, int d, int base) {
        ImageStack s = new ImageStack(w, h);
        for (int z = 0; z < d; z++) {
            ImageProcessor ip = new ShortProcessor(w, h);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) ip.set(x, y, base + x + 10*y + 100*z);
            s.addSlice(ip);
        }
        return new ImagePlus("stack", s);
    }

    // the view that ImageSet.setView makes: the plane at the given depth, moved to start at 0
    private static void view(ImagePlusPlus impp, Matrix m, double depth) {
        // The depth goes in as a negative z offset, so display depth 0 is the stack plane at that
        // depth. The x and y offsets then take the shift from centeringData so the slice starts at
        // 0.
        impp.setView(new Affine(m, new double[] {0, 0, -depth}));
        double[] c = impp.centeringData();
        for (int j = 0; j < 2; j++) impp.getView().getOffset()[j] += c[j];
    }

    @Test
    public void resamplesACoronalSlice() {
        ImagePlusPlus impp = new ImagePlusPlus(stack(5, 4, 3, 1000));
        // With base 1000 the smallest voxel is 1000, at (0, 0, 0), and that is subtracted from
        // every resampled value.
        assertEquals(1000, impp.getMin(), 0);
        view(impp, new Handedness(true).coronal(), 1);
        assertFalse(impp.isAxial());
        ImageProcessor ip = impp.getSlice();
        // Coronal keeps x across, 5 pixels, and puts the 3 slices down the view.
        assertEquals(5, ip.getWidth());
        assertEquals(3, ip.getHeight());
        // x across, the top slice at the top, all at y = 1, less the stack's minimum
        for (int v = 0; v < 3; v++)
            for (int u = 0; u < 5; u++) assertEquals(u + 10 + 100*(2 - v), ip.get(u, v));
        // Display point (4, 0, 0) goes back to x = 4, to y = 1 from the depth, and to z = 2 from
        // the top row.
        assertArrayEquals(new double[] {4, 1, 2},
            impp.inverse(new Vector(new double[] {4, 0, 0})).value(), 1e-12);

        impp.setInterpolate(true);
        view(impp, new Handedness(true).coronal(), 1.5);
        // At depth 1.5, pixel (3, 1) lies halfway between y = 1 and y = 2 at z = 1, so (1113 +
        // 1123) / 2 - 1000 = 118 = 3 + 15 + 100.
        assertEquals(3 + 15 + 100, impp.getSlice().get(3, 1));
    }

    @Test
    public void regSizesTheBox() {
        ImagePlusPlus impp = new ImagePlusPlus(stack(5, 4, 3, 0));
        // With identity reg and view the depth depends on the slice alone.
        assertTrue(impp.isAxial());
        impp.setReg(new Affine(new Matrix.ScaleMatrix(new double[] {1, 1, 2})));
        // Scaling z by 2 takes slices 0..2 to 0..4, so the box is 5 deep.
        assertArrayEquals(new int[] {5, 4, 5}, impp.getOutD(false));
        impp.setReg(new Affine(new Matrix.RollMatrix(Math.PI/2), new double[] {0, 0, 7}));
        // RollMatrix(pi/2) maps (x, y, z) to (y, -x, z), so x' spans 0..3 and y' spans -4..0. That
        // makes the box 4 by 5, and with the z offset 7 its lowest corner is (0, -4, 7).
        assertArrayEquals(new int[] {4, 5, 3}, impp.getOutD(true));
        assertArrayEquals(new double[] {0, -4, 7}, impp.getMinD(false), 1e-12);
        // outside the stack is 0
        impp.setView(new Affine(new double[] {0, 0, -7}));
        assertEquals(0, impp.getSlice().get(0, 0));
    }

    @Test
    public void crossCorrelationScoresTheRegistration() {
        ImagePlus a = stack(20, 20, 1, 0);
        ImagePlus b = stack(20, 20, 1, 0);
        // b differs from a only at the corners of the oval's bounds
        b.getProcessor().set(2, 2, 999);
        b.getProcessor().set(17, 17, 0);
        ImagePlusPlus[] same = {new ImagePlusPlus(a), new ImagePlusPlus(a)};
        CrossCorrelationSlice cc = new CrossCorrelationSlice(same);
        double[] xt = cc.getXt();
        // Two copies of one stack at the starting parameters correlate exactly.
        assertEquals(1, cc.value(xt), 1e-9);
        xt[4] += 3;
        // Moving one parameter by 3 must drop the score below 0.99.
        assertTrue(cc.value(xt) < 0.99);

        ImagePlusPlus[] two = {new ImagePlusPlus(a), new ImagePlusPlus(b)};
        cc = new CrossCorrelationSlice(two);
        // Without a mask, the two changed pixels lower the score.
        assertTrue(cc.value(cc.getXt()) < 0.99);
        ImageProcessor roi = a.getProcessor().duplicate();
        roi.setRoi(new OvalRoi(2, 2, 16, 16));
        cc = new CrossCorrelationSlice(two, roi);
        // The oval drawn in the bounds (2, 2) to (17, 17) leaves out both changed corners, so only
        // equal pixels are compared and the score is 1 again.
        assertEquals(1, cc.value(cc.getXt()), 1e-9);
    }

    @Test
    public void undoRestoresTheSavedState() {
        ImagePlusPlus[] impps = {new ImagePlusPlus(stack(3, 3, 2, 0)), new ImagePlusPlus(stack(3, 3, 2, 0))};
        Handedness hand = new Handedness(true);
        History first = new History("first", null, impps, hand);
        for (ImagePlusPlus impp : impps) {
            impp.setView(new Affine(new double[] {1, 2, 3}));
            impp.setReg(new Affine(new Matrix.RollMatrix(1)));
            impp.setWeight(5);
            impp.setInterpolate(true);
        }
        // The flip is part of what the second History saves, and undo must set it back to 0.
        hand.flip(new Matrix(3, 3), "x");
        History second = new History("second", first, impps, hand);
        // The second History follows first, and its name carries the number 2.
        assertEquals("2: second", second.getName());
        // Undoing through second's prior must restore what first saved: identity view and reg,
        // weight 1, no interpolation and an unflipped hand.
        second.getPrior().undo(impps, hand);
        for (ImagePlusPlus impp : impps) {
            assertTrue(impp.getView().isIdentity());
            assertTrue(impp.getReg().isIdentity());
            assertEquals(1, impp.getWeight(), 0);
            assertFalse(impp.getInterpolate());
        }
        assertEquals(0, hand.getFlipped());
    }
}
