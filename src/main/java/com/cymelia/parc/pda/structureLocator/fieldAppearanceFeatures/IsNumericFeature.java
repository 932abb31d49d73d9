/*
 * Scores a candidate block 1.0 when its text passes strings.isOnlyDigitsOrPunctuation and 0.0
 * otherwise, under a TrivialPrior. The inherited compute sends empty placeholder tokens to
 * defaultValue rather than computeForNonempty.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import LorroNo.strings;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class IsNumericFeature extends Feature{

	public IsNumericFeature(double eps){
		super(IsNumericFeature.class.getName(), new TrivialPrior(eps));
	}

	public IsNumericFeature() {
		super(IsNumericFeature.class.getName(), new TrivialPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		if (strings.isOnlyDigitsOrPunctuation(candBlock.getText())) 
			return 1.0;
		else
			return 0.0;	
	}
	
	/**
	 * An empty placeholder scores 1, the same as a block that passes the digit test.
	 */
	@Override
	public double defaultValue() { return 1; }
		
}
