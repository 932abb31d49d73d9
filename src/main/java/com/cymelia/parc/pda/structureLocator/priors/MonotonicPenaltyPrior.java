package com.cymelia.parc.pda.structureLocator.priors;

import java.util.ArrayList;

public class MonotonicPenaltyPrior extends FeatureWeightPrior {
	
	/**
	 * class MonotonicPenaltyPrior encodes the prior that
	 *   - increasing the feature value implies increasing penalty
	 *   i.e. higher value of data is correlated with lower class value
	 */
	
	public MonotonicPenaltyPrior( )
	{
		super();
	}
	public MonotonicPenaltyPrior(double eps)
	{
		super(eps);
	}
	
	/**
	 * Spreads the example evenly from iBin to the last bin. With 10 bins and iBin 7, bins 7, 8 and
	 * 9 each get 1/3.
	 */
	public void addNegExToBin( ArrayList<Double> nNegGivenValue, int iBin )
	{
		double val = 1.0/((double)(nNegGivenValue.size()-iBin));
		for(int jBin=iBin; jBin< nNegGivenValue.size(); jBin++)
			nNegGivenValue.set(jBin,nNegGivenValue.get(jBin).doubleValue()+val);
	}
	
	/**
	 * Spreads the example evenly from bin 0 to iBin. With iBin 3, bins 0 to 3 each get 1/4.
	 */
	public void addPosExToBin( ArrayList<Double> nPosGivenValue, int iBin )
	{
		double val = 1.0/((double)(iBin+1));
		for(int jBin=iBin; jBin >= 0; jBin--)
			nPosGivenValue.set(jBin,nPosGivenValue.get(jBin).doubleValue()+val);
	}
	
	public FeatureWeightPrior opposite()
	{
		return new MonotonicRewardPrior();
	}
	
}
