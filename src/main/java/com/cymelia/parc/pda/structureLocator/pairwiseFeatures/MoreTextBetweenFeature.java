/*
 * Penalises a candidate block pair for text lying between the two blocks when the matching
 * reference pair has none. The candidate is checked only when the reference blocks overlap in X or
 * Y and no other reference text box sits in their joint region. In that case it sums the area of
 * candidate text boxes lying in the candidate's joint region but outside both blocks, then scales
 * the sum by the squared candidate text height. Every other case scores 0.
 */
package com.cymelia.parc.pda.structureLocator.pairwiseFeatures;

import LorroNo.math;

import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.priors.MonotonicPenaltyPrior;
import com.cymelia.parc.pda.tokens.ITextField;

import java.awt.Rectangle;

public class MoreTextBetweenFeature extends Feature
{
    public MoreTextBetweenFeature(double eps)
    {
        super(MoreTextBetweenFeature.class.getName(), new MonotonicPenaltyPrior(eps));
    }

    public MoreTextBetweenFeature()
    {
        super(MoreTextBetweenFeature.class.getName(), new MonotonicPenaltyPrior());
    }

    @Override
    public double computeForNonempty(ITextField refBlock1, ITextField refBlock2,
                                     ITextField candBlock1, ITextField candBlock2, Context ReferenceContext, Context CandidateContext)
    {
        // This stays 0 unless the overlap test passes and the reference region holds no extra
        // text.
        float ExtraTextAreaInCandidate = 0;

        // Extra text is only looked for when the reference blocks overlap (either in X or Y); otherwise it is taken to be 0.
        if (math.IntervalsIntersectionSize(refBlock1.getBoundingBox().getBoundingBoxUpperLeftX(), refBlock1.getBoundingBox().getBoundingBoxLowerRightX(),
                                           refBlock2.getBoundingBox().getBoundingBoxUpperLeftX(), refBlock2.getBoundingBox().getBoundingBoxLowerRightX()) > 0.01 ||
            math.IntervalsIntersectionSize(refBlock1.getBoundingBox().getBoundingBoxUpperLeftY(), refBlock1.getBoundingBox().getBoundingBoxLowerRightY(),
                                           refBlock2.getBoundingBox().getBoundingBoxUpperLeftY(), refBlock2.getBoundingBox().getBoundingBoxLowerRightY()) > 0.01)
        {
            // Copies are merged and grown, so the rectangles the blocks return are left unchanged.
            // The add call yields the smallest box holding both blocks.
            Rectangle RefBbox = new Rectangle(refBlock1.getBoundingBox().rectangle());
            RefBbox.add(refBlock2.getBoundingBox().rectangle());
            // Boxes are grown by a third of the average text height.
            RefBbox.grow(Math.round(ReferenceContext.m_averageTextHeight / 3.0f), Math.round(ReferenceContext.m_averageTextHeight / 3.0f));

            // Each block gets the same margin. For example, height 12 adds round(4.0) = 4 to every
            // side. A text box wholly inside one of these counts as that block, so the blocks' own
            // boxes are never treated as extra text.
            Rectangle refRect1 = new Rectangle(refBlock1.getBoundingBox().rectangle());
            refRect1.grow(Math.round(ReferenceContext.m_averageTextHeight /3.0f), Math.round(ReferenceContext.m_averageTextHeight /3.0f));
            Rectangle refRect2 = new Rectangle(refBlock2.getBoundingBox().rectangle());
            refRect2.grow(Math.round(ReferenceContext.m_averageTextHeight /3.0f), Math.round(ReferenceContext.m_averageTextHeight /3.0f));

            boolean bExtraTextInReferenceBbox = false;
            // The scan stops at the first box wholly inside the joint box yet not wholly inside
            // either block box. Because contains needs full enclosure, a box crossing the joint
            // border is ignored.
            for (int i = 0; i < ReferenceContext.m_textBoxes.size(); i++)
            {
                Rectangle currRect = ReferenceContext.m_textBoxes.get(i).getBoundingBox().rectangle();
                if (RefBbox.contains(currRect) && (refRect1.contains(currRect) == false) && (refRect2.contains(currRect) == false))
                {
                    bExtraTextInReferenceBbox = true;
                    break;
                }
            }

            // If the reference region already holds extra text, the candidate is not examined and
            // the feature is 0.
            if (bExtraTextInReferenceBbox == false)
            { // No extra text in the reference bounding box: sum the area of extra text in the candidate's bounding box.
                // The candidate region is built the same way, using the candidate's text height
                // for every margin.
                Rectangle CandMatchBbox = new Rectangle(candBlock1.getBoundingBox().rectangle());
                CandMatchBbox.add(candBlock2.getBoundingBox().rectangle());
                CandMatchBbox.grow(Math.round(CandidateContext.m_averageTextHeight/3.0f), Math.round(CandidateContext.m_averageTextHeight /3.0f));

                Rectangle candRect1 = new Rectangle(candBlock1.getBoundingBox().rectangle());
                candRect1.grow(Math.round(CandidateContext.m_averageTextHeight/3.0f), Math.round(CandidateContext.m_averageTextHeight /3.0f));
                Rectangle candRect2 = new Rectangle(candBlock2.getBoundingBox().rectangle());
                candRect2.grow(Math.round(CandidateContext.m_averageTextHeight/3.0f), Math.round(CandidateContext.m_averageTextHeight /3.0f));
                
                // Unlike the reference scan, this loop never stops early, so every qualifying box
                // adds its width times its height.
                for (int i = 0; i < CandidateContext.m_textBoxes.size(); i++)
                {
                    Rectangle curr = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();
                    if (CandMatchBbox.contains(curr) && (candRect1.contains(curr) == false) && (candRect2.contains(curr) == false))
                    {
                        // For example, one 30x10 box at candidate height 10 yields 2*300/(10*10) =
                        // 6 on return.
                        ExtraTextAreaInCandidate += curr.height * curr.width;
                    }
                }
            }
        }
        
        // We will calculate the extra AREA occupied by unimportant text scaled by the (square of) the candidate's estimated text height.
        return (2.0f * Math.abs(ExtraTextAreaInCandidate) / (CandidateContext.m_averageTextHeight * CandidateContext.m_averageTextHeight));
    }
}
