/*
 * Scores a candidate block by its bounding-box width divided by the context's average text height,
 * taken as an absolute value, under a MonotonicPenaltyPrior. Empty placeholders get the inherited
 * default of 0.
 */
package com.cymelia.parc.pda.structureLocator.fieldAppearanceFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/** normalized width of text (comparing to font height)*/
public class WidthFeaturePenalized extends Feature{

	public WidthFeaturePenalized(double eps){
		super(WidthFeaturePenalized.class.getName(), new MonotonicPenaltyPrior(eps));
	}

	public WidthFeaturePenalized() {
		super(WidthFeaturePenalized.class.getName(), new MonotonicPenaltyPrior());
	}

	@Override
	public double computeForNonempty(ITextField candBlock, Context CandidateContext) {
		
		// Example: a width of 60 with text height 12 gives 5.
		return Math.abs(
				candBlock.getBoundingBox().getWidth()/
				CandidateContext.m_averageTextHeight
				);
		
	}
}
