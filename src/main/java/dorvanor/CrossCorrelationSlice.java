/*
 * Scores how well the current slice of imppIn[1] matches the fixed reference slice imppIn[0],
 * using the normalized cross-correlation (the correlation coefficient) over the pixels selected by
 * the mask. The reference statistics are computed once during construction. Each value() call
 * recomputes the moving slice's mean, its variance and the covariance. When roiBoundry is set,
 * both slices are cropped to it. The result is 0 when the combined power is zero.
 */
package dorvanor;

import ij.IJ;
import ij.process.ImageProcessor;

// 2D Cross Correlation Registration.

public class CrossCorrelationSlice extends ImageFunction {
    
    /**
     * These are the dimensions of the cropped reference. value() reads the moving slice using the
     * same w and h.
     */
    private int h, w;
    /**
     * Counts the included pixels and is the divisor for both means and both variances.
     */
    private int npix = 0;
    /**
     * Holds the reference pixels in row-major order, indexed as y*w+x, the same order the mask
     * uses.
     */
    private int[] pixels0;
    /**
     * Index 0 refers to the reference slice and index 1 to the moving slice.
     */
    private double[] mean = new double[2];
    private double[] power = new double[2];

    public CrossCorrelationSlice(ImagePlusPlus[] imp)
            throws IllegalArgumentException {
        this(imp, null);
    }

    public CrossCorrelationSlice(ImagePlusPlus[] imp, ImageProcessor m)
            throws IllegalArgumentException {
        // The superclass constructor must run first so that imppIn, roiBoundry and mask are
        // available to slice0Calculations.
        super(AFFINE_2D,imp,m);
        slice0Calculations();
    }
    
    // values that only need to be computed once
    // only pixels where the mask is opaque black take part
    private void slice0Calculations() {
        ImageProcessor ip = imppIn[0].getSlice();
        if (roiBoundry != null) {
            ip.setRoi(roiBoundry);
            // Cropping puts pixel (0,0) at the ROI corner, matching the mask indexing.
            ip = ip.crop();
        }
        h = ip.getHeight();
        w = ip.getWidth();
        int[] pix = new int[w];
        pixels0 = new int[h*w];
        for (int y=0; y<h; y++) {
            ip.getRow(0,y,pix,w);
            for (int x=0; x<w; x++) {
                pixels0[y*w+x] = pix[x];
                // In ARGB, 0xff000000 is opaque black; only those mask entries count.
                if ((mask == null) || mask[y*w+x] == 0xff000000) {
                    npix++;
                    mean[0] += pix[x];
                }
            }
        }
        mean[0] /= npix;
        // pixels minus their means
        for (int y=0; y<h; y++)
            for (int x=0; x<w; x++)
                if ((mask == null) || mask[y*w+x] == 0xff000000) {
                    double t = pixels0[y*w+x] - mean[0];
                    power[0] += t*t;
                }
        // power holds the mean squared deviation, which is the variance.
        power[0] /= npix;
        IJ.write("mean[0] = " + mean[0] + ", power[0] = " + power[0]);
    }

    protected double value() {
        ImageProcessor ip = imppIn[1].getSlice();
        if (roiBoundry != null) {
            ip.setRoi(roiBoundry);
            ip = ip.crop();
        }
        int[] pix = new int[w];
        double cross = 0;
        // The sums are reset on each call because they accumulate in fields.
        mean[1] = 0;
        power[1] = 0;
        for (int y=0; y<h; y++) {
            ip.getRow(0, y, pix, w);
            for (int x=0; x<w; x++)
                if ((mask == null) || mask[y*w+x] == 0xff000000)
                    mean[1] += pix[x];
        }
        mean[1] /= npix;
        // The second pass needs mean[1], which the first pass produces.
        for (int y=0; y<h; y++) {
            ip.getRow(0, y, pix, w);
            for (int x=0; x<w; x++)
                if ((mask == null) || mask[y*w+x] == 0xff000000) {
                    double t = pix[x] - mean[1];
                    power[1] += t*t;
                    cross += (pixels0[y*w+x] - mean[0]) * t;
                }
        }
        power[1] /= npix;
        cross /= npix;
        // p is the product of the two standard deviations. For example, if the moving slice is
        // 2·reference + 5, then cross = 2·var0 and p = sqrt(var0·4·var0) = 2·var0, so the score is
        // 1.
        double p = Math.sqrt(power[0]*power[1]);
        IJ.write("cross/p = " + (cross/p) + ", cross = " + cross +
            ", p = " + p + ", mean[1] = " + mean[1] +
            ", power[1] = " + power[1]);
        // A flat slice has zero variance; returning 0 avoids dividing by zero.
        if (p == 0)
            return (0);
        return (cross/p);
    }
    
}
