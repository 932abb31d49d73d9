/*
 * Computes column-wise statistics of a matrix whose rows are observations and whose columns are
 * variables: the mean vector, the cross-product matrix of the centered rows, and its Cholesky
 * factor. Each comes in a plain form and a weighted form, where row i carries weight.at(i).
 * Results are cached in fields with matching availability flags, and setData and setWeights clear
 * every flag so the next getter recomputes. The getters chain: the variance getter calls the mean
 * getter first, and the stdDev getter calls the variance getter, so the mean cached at that moment
 * feeds the later results. The weighted getters need the weight length to equal the row count;
 * otherwise they return a zero array.
 */
package com.lanbetix.pda.stats;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.impl.SparseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;
import cern.colt.matrix.linalg.CholeskyDecomposition;

import java.util.Arrays;

public class StatsComputerMV {
	public StatsComputerMV(double[][] d)
	{
		setData(d);
	}
	public StatsComputerMV(double[][] d,WeightVector w)
	{
		setData(d);
		setWeights(w);
	}
	public void setData(double[][] d)
	{
		//this will make a copy of the data
		data = new DenseDoubleMatrix2D(d);
		setNoneAvailable();
		// This is recomputed here and in setWeights because either side may be set first. The
		// one-argument constructor leaves the weights null, so the flag stays false and the
		// weighted getters return zeros.
		dataWeightCompatible = data !=null && weight!=null && data.rows() == weight.length();
	}
	public void setWeights(WeightVector w)
	{
		weight = w;
		setNoneAvailable();
		dataWeightCompatible = data !=null && weight!=null && data.rows() == weight.length();
	}
	
	private void setNoneAvailable()
	{
		meanAvailable = false;
		stdDevAvailable = false;
		varianceAvailable = false;
		
		weightedMeanAvailable = false;
		weightedStdDevAvailable = false;
		weightedVarianceAvailable = false;
	}
	public double[] getMean()
	{
	    if(data ==null){
	        return new double[data.rows()];
	    }
	    
		// Sums each column over all rows and divides by the row count. For rows (1,2) and (3,6)
		// the sums are (4,8) and the mean is (2,4).
		if(!meanAvailable)
		{
			mean = new double[data.columns()];
			Arrays.fill(mean, 0);
			
			//sum
			for(int i =  data.rows()-1; i>=0;i--){			   
				for(int j  =data.columns()-1; j >=0;j--)
					mean[j]+=data.get(i, j);
			}
			//divide
			for(int i =0; i < mean.length;i++)
				mean[i]/=data.rows();
			meanAvailable = true;
		}
		return mean;
	}
	public double[][] getVariance()
	{
	    if(data==null){
	      return new double[data.columns()][data.columns()];  
	    }
		// Brings the mean up to date first, because the centering below reads the mean field
		// directly.
		getMean();
		
		if(!varianceAvailable)
		{
			variance = new SparseDoubleMatrix2D(data.columns(),data.columns());
			DoubleMatrix2D temp = new SparseDoubleMatrix2D(data.rows(),data.columns());
			Algebra linAlgebra = new Algebra();
			
			for(int i =data.rows()-1; i >=0;i--){
				for(int j =mean.length-1; j >=0;j--){
					temp.set(i,  j, data.get(i, j) - mean[j]);
				}
			}
			// Forms temp transposed times temp, which is the sum over rows of the outer product of
			// each centered row, with no division by the row count. For rows (1,2) and (3,6) the
			// centered rows are (-1,-2) and (1,2), giving [[2,4],[4,8]].
			variance  =linAlgebra.mult(linAlgebra.transpose(temp), temp);
			varianceAvailable = true;
		}
		return variance.toArray();
	}
	
	public double[][] getStdDev()
	{
	    if(data == null){
	        return new double[data.columns()][data.columns()];  
	    }
	    
		if(!stdDevAvailable)
		{
		    // make sure the variance is up to date
		    getVariance();
		    // The returned L satisfies L times L transposed equals the variance matrix. A singular
		    // matrix such as [[2,4],[4,8]] fails the positive-definite check and throws, which
		    // leaves the cache flag false.
		    CholeskyDecomposition sqrtVar = new CholeskyDecomposition(variance);
		    if(!sqrtVar.isSymmetricPositiveDefinite())
		        throw new IllegalArgumentException("variance matrix is not positive definite");
			stdDev = sqrtVar.getL();
			stdDevAvailable =true;
		}
		return stdDev.toArray();
	}
	public double[] getWeightedMean()
	{
	    if(!dataWeightCompatible){
	        
	        return new  double[data.columns()];	        
	    }
	    if (!weightedMeanAvailable)
	    {
	    	weightedMean = new double[data.columns()];
	    	
	    	Arrays.fill(weightedMean,0);
	    	// Sums the weight-scaled rows and divides by the total weight, so the weights need not
	    	// sum to one. Values 1 and 3 with weights 1 and 3 give (1+9)/4 = 2.5. A zero total
	    	// yields infinite or NaN entries.
	    	for(int i =  data.rows()-1; i>=0;i--){			   
				for(int j  =data.columns()-1; j >=0;j--)
					weightedMean[j]+=data.get(i, j) * weight.at(i);
			}
	    	for(int i =0; i < weightedMean.length;i++)
				weightedMean[i]/=weight.getSumOfWeights();
			
			weightedMeanAvailable = true;
	    }
	    return weightedMean;
	}
	
	 public double[][] getWeightedVariance() {

        if (!dataWeightCompatible) {
            return new double[data.columns()][data.columns()];
        }
        getWeightedMean();
        if (!weightedVarianceAvailable) {
            weightedVariance = new SparseDoubleMatrix2D(data.columns(), data.columns());
            DoubleMatrix2D temp = new SparseDoubleMatrix2D(data.rows(), data.columns());
            Algebra linAlgebra = new Algebra();

            for (int i = data.rows() - 1; i >= 0; i--) {
                for (int j = weightedMean.length - 1; j >= 0; j--) {
                    // Scaling each centered row by the square root of its weight makes the product
                    // below equal the sum of weight.at(i) times the outer product of (x - m) with
                    // itself. A negative weight gives NaN through the square root.
                    temp.set(i, j, (data.get(i, j) - weightedMean[j])* Math.sqrt(weight.at(i)) );
                }
            }
            weightedVariance = linAlgebra.mult(linAlgebra.transpose(temp), temp);
            weightedVarianceAvailable = true;
        }
        return weightedVariance.toArray();
    }
    
	 public double[][] getWeightedStdDev() {
        
        if (!dataWeightCompatible) {
            return new double[data.columns()][data.columns()];
        }
        
        if (!weightedStdDevAvailable) {
            // getWeightedVariance returns a plain array, so the result is wrapped in a matrix
            // again before the decomposition.
            CholeskyDecomposition sqrtVar = new CholeskyDecomposition(new SparseDoubleMatrix2D(getWeightedVariance()));
            if (!sqrtVar.isSymmetricPositiveDefinite())
                throw new IllegalArgumentException("weighted variance matrix is not positive definite");
            weightedStdDev = sqrtVar.getL();
            weightedStdDevAvailable = true;
        }
        return weightedStdDev.toArray();
    }
	private DoubleMatrix2D data = null;
	private WeightVector weight = null;
	private boolean dataWeightCompatible = false;
	
	private double[] mean;
	private boolean meanAvailable = false;
	
	private DoubleMatrix2D stdDev;
	private boolean stdDevAvailable = false;
	
	private DoubleMatrix2D variance;
	private boolean varianceAvailable = false;
	
	
	private double[] weightedMean;
	private boolean weightedMeanAvailable=false;
	
	private DoubleMatrix2D weightedStdDev;
	private boolean weightedStdDevAvailable=false;
	
	private DoubleMatrix2D weightedVariance;
	private boolean weightedVarianceAvailable=false;

	
}
