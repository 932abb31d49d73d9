/*
 * Training prior that spreads each example's unit count over a feature's histogram bins: a
 * negative example is split evenly across every bin, a positive one across bins 6, 8 and its own
 * bin.
 */
package com.cymelia.parc.pda.structureLocator.priors;

import java.util.ArrayList;

public class AlphanumCharactersInDatePrior extends FeatureWeightPrior {
	
	public AlphanumCharactersInDatePrior()
	{
		super();
	}
	
	public AlphanumCharactersInDatePrior(double eps)
	{
		super(eps);
	}
	
	public void addNegExToBin( ArrayList<Double> nNegGivenValue, int iBin )
	{
		// spread a negative example evenly over all bins
		double val = 1.0/nNegGivenValue.size();
		for(int i=0; i< nNegGivenValue.size(); i++)
			nNegGivenValue.set(i,nNegGivenValue.get(i).doubleValue()+val);
	}
	
	/**
	 * Bins 6 and 8 are always credited, so the list needs at least nine bins; if iBin is 6 or 8
	 * those two bins get 0.5 each, otherwise three bins get a third each.
	 */
	public void addPosExToBin( ArrayList<Double> nPosGivenValue, int iBin )
	{
		// spread a positive example evenly over bins 6, 8 and the example's own bin
		ArrayList<Integer> indicesToIncrement = new ArrayList<Integer>();
		indicesToIncrement.add(6);
		indicesToIncrement.add(8);
		if( ! indicesToIncrement.contains(iBin))
			indicesToIncrement.add(iBin);
		double val = 1.0/((double)indicesToIncrement.size());
		for(int i=0; i< indicesToIncrement.size(); i++)
  		{
  			int index = indicesToIncrement.get(i).intValue();
  			nPosGivenValue.set(index, nPosGivenValue.get(index).doubleValue()+val);
  		}
	}
	
	public FeatureWeightPrior opposite()
	{
		return null;
	}
	

}
