/*
 * Base for a scored comparison between reference and candidate blocks, each carrying a description
 * and the prior used to bin its values. Callers go through compute, which returns defaultValue
 * when either array holds only EmptyPlaceholderToken entries, including a zero-length array, and
 * otherwise delegates to computeForNonempty.
 */
package com.cymelia.parc.pda.structureLocator.recordFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

public abstract class Feature {
	
	private String m_description;
	private FeatureWeightPrior m_prior;
	
	public Feature(String description, FeatureWeightPrior prior)
	{
		m_description = description;
		m_prior = prior;
	}
	
	public FeatureWeightPrior prior()
	{
		return(m_prior);
	}
	
	public String description()
	{
		return(m_description);
	}
	
	/**
	 * Called only when both arrays hold at least one block that is not an EmptyPlaceholderToken.
	 */
	public abstract double computeForNonempty( ITextField[] refBlocks, ITextField[] candBlocks, 
			Context ReferenceContext, Context CandidateContext );
	
	/**
	 * Overridable result for the all-placeholder case.
	 */
	public double defaultValue()
	{
	   return(0.0);
	}
	
	public double compute( ITextField[] refBlocks, ITextField[] candBlocks, Context ReferenceContext,
			Context CandidateContext )
	{
		// if an empty block is passed we return a default value
		boolean bAllBlocksEmpty = true;
		for(int i=0; i<refBlocks.length; i++)
			if( ! (refBlocks[i] instanceof EmptyPlaceholderToken) )
			{
				bAllBlocksEmpty = false;
				break;
			}
		if(bAllBlocksEmpty)
			return(defaultValue());
		bAllBlocksEmpty = true;
		for(int i=0; i<candBlocks.length; i++)
			if( ! (candBlocks[i] instanceof EmptyPlaceholderToken) )
			{
				bAllBlocksEmpty = false;
				break;
			}
		if(bAllBlocksEmpty)
			return(defaultValue());
		
		return( computeForNonempty( refBlocks, candBlocks, ReferenceContext, CandidateContext ) );
		
	}
}
