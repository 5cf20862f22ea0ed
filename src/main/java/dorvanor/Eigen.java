package dorvanor;

import Jama.EigenvalueDecomposition;

// Eigenvalues and unit eigenvectors of a symmetric matrix, from Jama.

class Eigen {
    
    private double[] values;
    private double[][] vectors;
    
    Eigen (double[][] symmetric) {
        EigenvalueDecomposition e = new Jama.Matrix(symmetric).eig();
        values = e.getRealEigenvalues();
        // Jama's eigenvectors are the columns of V; getVectors()[i] belongs to getValues()[i].
        vectors = e.getV().transpose().getArray();
    }
    
    double[] getValues() { return values; }
    
    double[][] getVectors() { return vectors; }
    
}
