package dorvanor;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ImageProcessor;

// An image stack resampled through two Affines: reg takes the stack's
// x, y and slice to the reference space, view takes the reference space
// to the display's x', y' and depth.  The displayed slice is depth 0.
// Serves 8-, 16- and 32-bit stacks.

public class ImagePlusPlus {
    
    private ImagePlus imp;
    private ImageStack stack;
    private Affine reg = new Affine();
    private Affine view = new Affine();
    private boolean interpolate;
    private double weight = 1;
    private double min = Double.MAX_VALUE;   // the smallest pixel value in the stack
    
    public ImagePlusPlus (ImagePlus imp) {
        this.imp = imp;
        stack = imp.getStack();
        for (int z=1; z<=stack.getSize(); z++) {
            ImageProcessor ip = stack.getProcessor(z);
            for (int i=0; i<ip.getPixelCount(); i++) min = Math.min(min, ip.getf(i));
        }
    }
    
    // The Affines are held, not copied: a change to getView() changes the view.
    Affine getReg() { return reg; }
    
    void setReg(Affine reg) { this.reg = reg; }
    
    Affine getView() { return view; }
    
    void setView(Affine view) { this.view = view; }
    
    // stack -> display
    Vector transform(Vector v) { return view.transform(reg.transform(v)); }
    
    // display -> stack
    Vector inverse(Vector v) { return reg.inverse(view.inverse(v)); }
    
    public double getMin() { return min; }
    
    public boolean getInterpolate() { return interpolate; }
    
    public void setInterpolate(boolean interpolate) { this.interpolate = interpolate; }
    
    public double getWeight() { return weight; }
    
    public void setWeight(double weight) { this.weight = weight; }
    
    /**
     * True when the display plane is a plane of the stack: the depth depends on the slice alone.
     */
    public boolean isAxial() {
        double[] depth = view.transform(reg).getMatrix().m[2];
        return depth[0] == 0 && depth[1] == 0;
    }
    
    /**
     * The lowest and the highest corner of the box that holds the stack's corners after reg,
     * and after view too when withView.
     */
    private double[][] box(boolean withView) {
        Affine a = withView ? view.transform(reg) : reg;
        double[][] b = new double[2][3];
        for (int n=0; n<8; n++) {
            double[] corner = {(n & 1) * (stack.getWidth()-1), (n>>1 & 1) * (stack.getHeight()-1),
                (n>>2) * (stack.getSize()-1)};
            double[] p = a.transform(new Vector(corner)).value();
            for (int i=0; i<3; i++) {
                if (n == 0 || p[i] < b[0][i]) b[0][i] = p[i];
                if (n == 0 || p[i] > b[1][i]) b[1][i] = p[i];
            }
        }
        return b;
    }
    
    public double[] getMinD(boolean withView) { return box(withView)[0]; }
    
    // the size of that box in whole pixels
    public int[] getOutD(boolean withView) {
        double[][] b = box(withView);
        int[] out = new int[3];
        for (int i=0; i<3; i++) out[i] = (int) Math.round(b[1][i] - b[0][i]) + 1;
        return out;
    }
    
    // the x and y shifts that bring the box, view included, to start at 0
    public double[] centeringData() {
        double[] minD = getMinD(true);
        return new double[] {-minD[0], -minD[1]};
    }
    
    public ImageProcessor getSlice() {
        int[] outD = getOutD(true);
        return getSliceData(imp.getProcessor().createProcessor(outD[0], outD[1]));
    }
    
    /**
     * Fills dest: the display pixel (u, v) takes the stack's value at inverse((u, v, 0))
     * less getMin(), and 0 outside the stack.
     */
    public ImageProcessor getSliceData(ImageProcessor dest) {
        Affine inv = view.transform(reg).inverse();
        double[][] m = inv.getMatrix().m;
        double[] o = inv.getOffset();
        double[] p = new double[3];
        for (int v=0; v<dest.getHeight(); v++)
            for (int u=0; u<dest.getWidth(); u++) {
                for (int i=0; i<3; i++) p[i] = m[i][0]*u + m[i][1]*v + o[i];
                dest.putPixelValue(u, v, sample(p));
            }
        return dest;
    }
    
    // nearest neighbour, or trilinear between the voxels inside the stack
    private double sample(double[] p) {
        int[] size = {stack.getWidth(), stack.getHeight(), stack.getSize()};
        int[] near = new int[3], low = new int[3];
        for (int i=0; i<3; i++) {
            near[i] = (int) Math.floor(p[i] + 0.5);
            if (near[i] < 0 || near[i] >= size[i]) return 0;
            low[i] = (int) Math.floor(p[i]);
        }
        if (!interpolate) return stack.getVoxel(near[0], near[1], near[2]) - min;
        double s = 0;
        int[] q = new int[3];
        for (int n=0; n<8; n++) {
            double f = 1;
            for (int i=0; i<3; i++) {
                q[i] = low[i] + (n>>i & 1);
                f *= 1 - Math.abs(p[i] - q[i]);
                q[i] = Math.min(Math.max(q[i], 0), size[i]-1);
            }
            if (f != 0) s += f * stack.getVoxel(q[0], q[1], q[2]);
        }
        return s - min;
    }
    
}
