package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.FeatureWeightPrior;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * Base for per-token features. Each one pairs a value computation with the weight prior that
 * scores it, and subclasses pass their class name as the description.
 */
public abstract class Feature{

	private FeatureWeightPrior m_prior;
	private String m_description;
	
	public Feature(String description, FeatureWeightPrior prior){
		m_description=description;
		m_prior=prior;
	}
	
	public FeatureWeightPrior prior(){return m_prior;}
	
	public String description(){return m_description;}
	
	/** return value for an empty token - default value */
	public double defaultValue() { return 0; }
	
	/** returns the value of the feature for a token that is not an EmptyPlaceholderToken */ 
	public abstract double computeForNonempty(ITextField candBlock, Context CandidateContext);

	/** return the value of feature on a given token. In case it is EmptyPlaceholderToken, return defaultValue. */
	public double compute(ITextField candBlock, Context CandidateContext){
		double value = 0.0;
		// Empty placeholders never reach computeForNonempty, so subclasses may assume real text
		// and a bounding box.
		if(candBlock instanceof EmptyPlaceholderToken){
			value = defaultValue();
		}else{
			value = computeForNonempty(candBlock, CandidateContext);
		}
		return value;
	}
}
