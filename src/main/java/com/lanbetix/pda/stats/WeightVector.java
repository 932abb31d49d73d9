/*
 * Holds per-row weights with a lazily cached sum and an optional in-place scaling that makes the
 * weights sum to one.
 */
package com.lanbetix.pda.stats;

public class WeightVector {
	public WeightVector(double[] weights)
	{
		setWeights(weights);
	}
	public void setWeights(double[] weights)
	{
		if(weights==null)
			throw new IllegalArgumentException("cannot set null weights");
		// Keeps the caller's array rather than a copy, so normalizeSum divides the caller's values
		// too.
		w = weights;
		
		//data was changed so these are definitely not available
		sumAvailable = false;
		normalized = false;
		normalizer = 1;
	}
	public int length()
	{
		return w.length;
	}
	public double at(int i)
	{
		return w[i];
	}
	public void normalizeSum()
	{
		// The prior sum is kept as the normalizer so that getNormalizer can report it. A zero sum
		// makes every weight infinite or NaN.
		normalizer = getSumOfWeights();
		for(int i =w.length-1; i >=0;i--)
			w[i]/=normalizer;
		
		sumOfWeights =1;
		normalized = true;
	}
	public double getNormalizer()
	{
		if(!normalized)
			return 1;
		else return normalizer;
	}
	public double getSumOfWeights()
	{
		if (!sumAvailable)
		{
			sumOfWeights=0;
			for(int i=w.length-1; i >=0;i--)
				sumOfWeights+=w[i];
			sumAvailable = true;
		}
		return sumOfWeights;
	}
	private double[] w = null;
	private double sumOfWeights=Double.NaN;
	private boolean sumAvailable = false;
	
	private double normalizer = Double.NaN;
	private boolean normalized = false;
	
	
}
