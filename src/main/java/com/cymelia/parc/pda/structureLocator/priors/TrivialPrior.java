/*
 * Prior that adds exactly one to the example's own bin, for positive and negative examples alike,
 * so no count spreads to neighbouring bins.
 */
package com.cymelia.parc.pda.structureLocator.priors;

import java.util.ArrayList;

public class TrivialPrior extends FeatureWeightPrior {
	
	/**
	 * Class TrivialPrior blindly increments the same bin by one
	 */
	
	public TrivialPrior()
	{
		super();
	}
	
	public TrivialPrior( double d_epsilon )
	{
		super(d_epsilon);
	}

	public void addNegExToBin( ArrayList<Double> nNegGivenValue, int iBin )
	{
	
		nNegGivenValue.set(iBin,nNegGivenValue.get(iBin).doubleValue()+1);
	}
	
	public void addPosExToBin( ArrayList<Double> nPosGivenValue, int iBin )
	{
		nPosGivenValue.set(iBin,nPosGivenValue.get(iBin).doubleValue()+1);
	}
	
	/**
	 * Returns a new instance with the default epsilon, not this one's.
	 */
	public FeatureWeightPrior opposite()
	{
		return new TrivialPrior();
	}
	
}
