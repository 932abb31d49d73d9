/*
 * Computes the same absolute width-to-text-height ratio as WidthFeaturePenalized but pairs it with
 * a MonotonicRewardPrior. Empty placeholders get the inherited default of 0.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicRewardPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/** reward. normalized width of text (comparing to font height)*/
public class WidthFeatureRewarded extends Feature{

	public WidthFeatureRewarded(double eps){
		super(WidthFeatureRewarded.class.getName(), new MonotonicRewardPrior(eps));
	}

	public WidthFeatureRewarded() {
		super(WidthFeatureRewarded.class.getName(), new MonotonicRewardPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		
		// Example: a width of 36 with text height 12 gives 3.
		return Math.abs(
				candBlock.getBoundingBox().getWidth()/
				CandidateContext.m_averageTextHeight
				);
		
	}
}
