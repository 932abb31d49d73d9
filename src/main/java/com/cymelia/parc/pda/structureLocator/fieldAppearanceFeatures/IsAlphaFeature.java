/*
 * Scores a candidate block 1 when its text passes strings.isOnlyAlphaOrPunctuation and 0
 * otherwise, under a TrivialPrior. The inherited compute sends empty placeholder tokens to
 * defaultValue instead of calling computeForNonempty.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import LorroNo.strings;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tokens.ITextField;

public class IsAlphaFeature extends Feature{

	public IsAlphaFeature(double eps){
		super(IsAlphaFeature.class.getName(), new TrivialPrior(eps));
	}

	public IsAlphaFeature() {
		super(IsAlphaFeature.class.getName(), new TrivialPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		if (strings.isOnlyAlphaOrPunctuation(candBlock.getText()))
			return 1;
		else
			return 0;		
	}
	
	/**
	 * An empty placeholder scores 1, the same as a block that passes the text test.
	 */
	@Override
	public double defaultValue() { return 1; }
}
