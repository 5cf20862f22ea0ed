package dorvanor;

// A function of length() free parameters, to be minimised
// (SimulatedAnnealing, Brent).

public abstract class Function {
    
    protected abstract int length();
    
    protected abstract double value(double[] x);
    
    public double value(Vector v) { return value(v.value()); }
    
    // the one-parameter case
    public double value(double x) { return value(new double[] {x}); }
    
}
