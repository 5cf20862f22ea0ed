/*
 * Checks the numerical tools on small functions with known answers: annealing on two wells and on
 * a separable polynomial, refusal of a start of the wrong length, Brent's minimum of one
 * parameter, QuickSort against Arrays.sort, the round trip between quaternion and matrix, and
 * Vector.innerAngle.
 */
package dorvanor;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class NumericsTest {

    // Runs the annealing to a cold finish and returns the best point.
    private static double[] anneal(Function f, double[][] p) {
        SimulatedAnnealing sa = new SimulatedAnnealing(f, p, 1e-10);
        // The temperature halves from 1 while it stays above 1e-6, giving twenty stages of 200
        // steps; 2^-20, about 9.5e-7, ends the loop.
        for (double t = 1; t > 1e-6; t /= 2) sa.more(200, t);
        return sa.getPb();
    }

    @Test
    public void annealingFindsTheDeepestWell() {
        WellFunction wells = new WellFunction(1, new double[] {0, -3},
            new double[][] {{4, 4}, {-2, 1}});
        // The search must settle in the well at (-2, 1), not in the one at (4, 4).
        double[] best = anneal(wells, SimulatedAnnealing.makeP(3, 2, 1));
        assertArrayEquals(new double[] {-2, 1}, best, 1e-3);
    }

    @Test
    public void annealingMinimisesEveryTermOfAPolynomial() {
        // t0^2 - 2 t0 + t1^2 - 4 t1 is least at (1, 2)
        Polynomial poly = new Polynomial(0, new double[][] {{0, -2, 1}, {0, -4, 1}});
        // Each parameter's coefficients run constant, linear, square, so at 2 the value is 0 + 2 +
        // 4 = 6.
        assertEquals(6, new Polynomial(0, new double[][] {{0, 1, 1}}).value(new double[] {2}), 0);
        assertArrayEquals(new double[] {1, 2}, anneal(poly, SimulatedAnnealing.makeP(3, 2, 1)), 1e-3);
    }

    @Test
    public void annealingRefusesAStartOfTheWrongLength() {
        Polynomial poly = new Polynomial(0, new double[][] {{0, 0, 1}});
        try {
            // The polynomial has one parameter, while this start served the two-parameter
            // functions above, so construction must throw.
            new SimulatedAnnealing(poly, SimulatedAnnealing.makeP(3, 2, 1), 0);
            fail();
        } catch (IllegalArgumentException e) { }
    }

    @Test
    public void brentFindsTheMinimumOfOneParameter() {
        // x^2 - 3x, bracketed by -5, 0 and 7, is least at 3/2, where 2.25 - 4.5 = -2.25.
        Brent b = new Brent(new Polynomial(0, new double[][] {{0, -3, 1}}), -5, 0, 7, 0);
        assertEquals(1.5, b.getXmin(), 1e-6);
        assertEquals(-2.25, b.getFmin(), 1e-9);
    }

    @Test
    public void quickSortLeavesEveryArrayAscending() {
        // The fixed seed gives the same random arrays on every run.
        Random r = new Random(7);
        float[] same = new float[1000];
        Arrays.fill(same, 0.1f);
        float[][] arrays = new float[203][];
        // Besides the random arrays: a pair out of order, three equal values, and a thousand
        // copies of one value.
        arrays[0] = new float[] {3, 1};
        arrays[1] = new float[] {2, 2, 2};
        arrays[2] = same;
        for (int n = 3; n < arrays.length; n++) {
            arrays[n] = new float[1 + r.nextInt(300)];
            // A whole number 0..9 less a fraction in [0, 1) gives values in (-1, 9] with many
            // ties.
            for (int i = 0; i < arrays[n].length; i++) arrays[n][i] = r.nextInt(10) - r.nextFloat();
        }
        for (float[] a : arrays) {
            float[] sorted = a.clone();
            Arrays.sort(sorted);
            new QuickSort(a);
            // QuickSort works in place, so a must now equal the Arrays.sort result exactly.
            assertArrayEquals(sorted, a, 0);
        }
    }

    @Test
    public void quaternionMatrixRoundTrip() {
        double[][] axes = {{1, 2, 3}, {1, 1, 0}, {0, 1, 1}, {1, 1, 1}};
        for (double[] axis : axes)
            for (double angle : new double[] {0.3, 2.5, Math.PI}) {
                Quaternion q = new Quaternion(axis, angle);
                Matrix m = q.getMatrix();
                // the matrix turns vectors about the axis and leaves the axis alone
                assertArrayEquals(axis, m.multiply(new Vector(axis)).value(), 1e-12);
                Quaternion back = new Quaternion(m);
                double dot = Quaternion.dot(q.getQ(), back.getQ());
                // q and -q give the same rotation, so only |dot| = 1 is required; the angle pi
                // covers the half turn.
                assertEquals(1, Math.abs(dot), 1e-9);
            }
        // anticlockwise: a quarter turn about z takes x to y
        Matrix quarter = new Quaternion(new double[] {0, 0, 1}, Math.PI/2).getMatrix();
        assertArrayEquals(new double[] {0, 1, 0},
            quarter.multiply(new Vector(new double[] {1, 0, 0})).value(), 1e-12);
    }

    @Test
    public void innerAngle() {
        Vector v = new Vector(new double[] {1, 1, 0});
        assertEquals(0, v.innerAngle(v), 0);
        // Opposite vectors have a zero cross product and a negative dot, so atan2 returns pi
        // exactly.
        assertEquals(Math.PI, v.innerAngle(v.minus()), 0);
        // The cross product (0, 0, 3) and the dot 3 give atan2(3, 3) = pi/4.
        assertEquals(Math.PI/4, v.innerAngle(new Vector(new double[] {0, 3, 0})), 1e-12);
        assertTrue(Double.isNaN(v.innerAngle(new Vector(new double[3]))));
    }
}
