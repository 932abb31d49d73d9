/*
 * Decides, for an empty candidate, whether visible text still sits under the model field at
 * m_indexOfFieldInModel. It picks one text line of the candidate context depending on whether the
 * reference field is an upper-row field. It then maps that line's tokens to reference blocks by
 * horizontal overlap or nearness, and returns 1 if any token lands on this field. All work happens
 * in compute, which receives the ModelField itself; the other two overrides only throw.
 */
package com.cymelia.parc.pda.structureLocator.hcfa.itemFeatures;

import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.math;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.ModelField;
import com.cymelia.parc.pda.structureLocator.hcfa.HCFARecordModel;
import com.cymelia.parc.pda.structureLocator.itemFeatures.Feature;
import com.cymelia.parc.pda.structureLocator.priors.TrivialPrior;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

public class TextPresentButFieldAbsentFeature extends Feature
{
	/**
	 * Position of the scored field among the reference block boxes, compared against the
	 * token-to-block indices computed below.
	 */
	private int m_indexOfFieldInModel;

	public TextPresentButFieldAbsentFeature(int indexOfFieldInModel, double eps)
	{
		super(TextPresentButFieldAbsentFeature.class.getName(),
				new TrivialPrior(eps));
		m_indexOfFieldInModel = indexOfFieldInModel;
	}

	public TextPresentButFieldAbsentFeature(int indexOfFieldInModel)
	{
		super(TextPresentButFieldAbsentFeature.class.getName(), new TrivialPrior());
		m_indexOfFieldInModel = indexOfFieldInModel;
	}

	@Override
	public double compute(ModelField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		EbartAssertions.isTrue(	!(refBlock.getTextField() instanceof EmptyPlaceholderToken),"");
		
		// A real candidate was found, so this feature gives 0.
		if(!(candBlock instanceof EmptyPlaceholderToken))
			return 0;
		
		boolean bIsUpperRowBlock = HCFARecordModel.bIsUpperRowField(refBlock.getName());
		// keep only lines whose text area is at least half of a squared text height
		ArrayList<ArrayList<ITextField>> lines = TableParsingUtils
				.tokensToLines(CandidateContext.m_textBoxes);
		ArrayList<Double> textAreaPerLine = TableParsingUtils
				.computeTextAreaPerLine(lines);
		// Walks backwards so removing a line does not shift lines still to be checked; with an
		// average text height of 10 a line needs a text area of at least 50.
		for (int iLine = lines.size() - 1; iLine >= 0; iLine--)
			if (textAreaPerLine.get(iLine) < math.square(CandidateContext.m_averageTextHeight) / 2)
				lines.remove(iLine);

		ArrayList<ITextField> line = new ArrayList<ITextField>();
		// With one surviving line only lower-row fields are checked against it; with two,
		// upper-row fields use the first and the others the second; any other count gives 0.
		if (lines.size() == 1)
		{
			if (bIsUpperRowBlock)
				return 0;
			line = lines.get(0);
		}
		else if (lines.size() == 2)
		{
			if (bIsUpperRowBlock)
				line = lines.get(0);
			else
				line = lines.get(1);
		}
		else
			return 0;

		EbartAssertions.isTrue(	!line.isEmpty(),"");

		// now we have a line to go.
		// 1. assign its tokens to fields
		ArrayList<Integer> iRefBlockIntersectingToken = CollectionUtils.newArray(line.size(), -1);
		// Each slot holds -1 while unassigned, a block index once one block's x interval overlaps
		// the token, and -2 once a second one does, which is never overwritten.
		for (int i = 0; i < line.size(); i++)
		{
			for (int j = 0; j < CandidateContext.m_referenceBlocksBBoxes.size(); j++)
			{
				// Only blocks in the same row group as the reference field can take the token.
				if (HCFARecordModel.bIsUpperRowField(j) != bIsUpperRowBlock)
					continue;
				if (math.IntervalsIntersectionSize(CandidateContext.m_referenceBlocksBBoxes.get(j).x,
						CandidateContext.m_referenceBlocksBBoxes.get(j).x + CandidateContext.m_referenceBlocksBBoxes.get(j).width,
						line.get(i).getBoundingBox().rectangle().x,
						line.get(i).getBoundingBox().rectangle().x + line.get(i).getBoundingBox().rectangle().width) > .01)
				{
					if (iRefBlockIntersectingToken.get(i) >= 0)
						iRefBlockIntersectingToken.set(i,-2);
					else if (iRefBlockIntersectingToken.get(i) == -1)
						iRefBlockIntersectingToken.set(i, j);
				}
			}
			// Falls back to the block at least interval distance; ties keep the lowest index, and
			// with no same-row blocks the slot stays -1.
			if (iRefBlockIntersectingToken.get(i) == -1)
			{
				// token doesn't intersect any x interval -> link with the
				// neighboring HCFA block
				int iNearestField = -1;
				float minDistance = Float.MAX_VALUE;
				for (int j = 0; j < CandidateContext.m_referenceBlocksBBoxes.size(); j++)
				{
					if (HCFARecordModel.bIsUpperRowField(j) != bIsUpperRowBlock)
						continue;
					float currDistance = Geometry.intervalDistance(CandidateContext.m_referenceBlocksBBoxes.get(j).x,
							CandidateContext.m_referenceBlocksBBoxes.get(j).x + CandidateContext.m_referenceBlocksBBoxes.get(j).width,
							line.get(i).getBoundingBox().rectangle().x,
							line.get(i).getBoundingBox().rectangle().x + line.get(i).getBoundingBox().rectangle().width);
					if (currDistance < minDistance)
					{
						minDistance = currDistance;
						iNearestField = j;
					}
				}
				iRefBlockIntersectingToken.set(i, iNearestField);
			}
		}

		// One token assigned to this field is enough.
		for (int i = 0; i < line.size(); i++)
			if (iRefBlockIntersectingToken.get(i) == m_indexOfFieldInModel)
				return 1;

		return 0;
	}

	@Override
	public double computeForNonempty(ITextField refBlock, ITextField candBlock,
			Context ReferenceContext, Context CandidateContext)
	{
		throw new RuntimeException();
	}

	@Override
	public double defaultValue()
	{
		// the value is always computed in compute()
		throw new RuntimeException();
	}
}
