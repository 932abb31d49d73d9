package com.cymelia.parc.pda.structureLocator.priors;

import java.util.ArrayList;

public class MonotonicRewardPrior extends FeatureWeightPrior{
	
	/**
	 * class MonotonicRewardPrior encodes the prior that
	 *   - increasing the feature value implies increasing reward
	 *   i.e. higher value of data is correlated with higher class value
	 */
	
	public MonotonicRewardPrior( )
	{
		super();
	}
	public MonotonicRewardPrior(double eps)
	{
		super(eps);
	}
	
	/**
	 * With iBin 3, bins 0 to 3 each get 1/4.
	 */
	public void addNegExToBin( ArrayList<Double> nNegGivenValue, int iBin )
	{
		double val = 1.0/(double)(iBin+1);
		for(int jBin = iBin; jBin >= 0; jBin--)
			nNegGivenValue.set(jBin,nNegGivenValue.get(jBin).doubleValue()+val);
	}
	
	/**
	 * With 10 bins and iBin 7, bins 7, 8 and 9 each get 1/3.
	 */
	public void addPosExToBin( ArrayList<Double> nPosGivenValue, int iBin )
	{
		double val = 1.0/(double)(nPosGivenValue.size()-iBin);
		for(int jBin = iBin; jBin < nPosGivenValue.size(); jBin++)
			nPosGivenValue.set(jBin,nPosGivenValue.get(jBin).doubleValue()+val);
	}
	
	/**
	 * Reward and penalty are mirror images, so each is the other's opposite.
	 */
	public FeatureWeightPrior opposite()
	{
		return new MonotonicPenaltyPrior();
	}

}
