package com.cymelia.parc.pda.structureLocator.itemFeatures;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

/**
 * Compares the width of a reference text block to the width of a candidate block;
 * each width is the bounding box width divided by its context's average text height.
 */
public class WidthSimilarityFeature extends Feature
{
	public WidthSimilarityFeature(double eps) {
		super(WidthSimilarityFeature.class.getName(), new MonotonicPenaltyPrior(eps));
	}

	public WidthSimilarityFeature() {
		super(WidthSimilarityFeature.class.getName(), new MonotonicPenaltyPrior());
	}

	/**
	 * compute the difference between the normalized widths of the two bounding boxes
	 * @param refBlock the text field being used as a reference
	 * @param candBlock the text field currently being evaluated as a candidate
	 * @param ReferenceContext context of the reference field
	 * @param CandidateContext context of the candidate field
	 * @return the computed feature value
*/
	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock, Context ReferenceContext, Context CandidateContext)
	{
		// Widths are divided by text height so that pages at different scales compare. Example:
		// width 50 over height 10 gives 5, and width 30 over height 10 gives 3, so the result is
		// 10 * |5 - 3| = 20. A zero average height gives an infinite or NaN result.
		return 10 * Math.abs((refBlock.getBoundingBox().getWidth() / ReferenceContext.m_averageTextHeight) -
							 (candBlock.getBoundingBox().getWidth()   / CandidateContext.m_averageTextHeight));
	}
}
