/*
 * Base for priors that decide how one training example's count is distributed over a list of
 * histogram bins; each also keeps an epsilon, 0.000001 unless a constructor sets it.
 */
package com.cymelia.parc.pda.structureLocator.priors;

import java.util.ArrayList;

public abstract class FeatureWeightPrior {
	
	private double m_epsilon;

	public FeatureWeightPrior( )
	{
		m_epsilon = 0.000001;
	}
	
	public FeatureWeightPrior(double eps)
	{
		m_epsilon = eps;
	}
	
	public abstract void addPosExToBin( ArrayList<Double> nPosGivenValue, int iBin );
	public abstract void addNegExToBin( ArrayList<Double> nNegGivenValue, int iBin );
	public abstract FeatureWeightPrior opposite();
	
	public double epsilon()
	{
		return m_epsilon;
	}
	public void setEpsilon( double eps)
	{
		m_epsilon = eps;
	}
	
}
