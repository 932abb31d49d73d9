/*
 * Builds candidate text regions on a page that could match a reference field. getCandidateGroups
 * splits the tokens into text lines and takes runs of one to five consecutive lines whose height
 * is close to the reference's. It clips each run to a horizontal window set by the nearest
 * reference blocks and tries every span between token edges that cut through no token. Each span
 * becomes a TextBundle that is kept only if its FieldModelOneShot features pass threshold checks
 * against the reference's features. The kept regions are then filtered for overlap with reference
 * blocks and deduplicated.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

import LorroNo.math;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;
import com.cymelia.parc.pda.geometry.BboxComparatorByX;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.IGrouper;
import com.cymelia.parc.pda.tableUtils.RowDimensionGetter;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tableUtils.TextFieldUniquenessComparator;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenGrouperForInvoices implements IGrouper<ITextField> {
	/**
	 * All reference fields. They set the horizontal window and, when intersections are forbidden,
	 * veto overlapping candidates.
	 */
	private ITextField[] referenceBlocks;
	private Context referenceContext;
	/**
	 * When true, candidates whose rectangle intersects any reference block are dropped. When
	 * false, they are all kept.
	 */
	private boolean m_bIntersectionsAreForbidden;
	
	public TokenGrouperForInvoices(ITextField[] refBlocks, Context refContext, boolean bIntersectionsAreForbidden) {
		this.referenceBlocks = refBlocks;
		this.referenceContext = refContext;
		m_bIntersectionsAreForbidden = bIntersectionsAreForbidden;
	}
	
	public ArrayList<ITextField> getCandidateGroups(ITextField reference, ArrayList<ITextField> componentBlocks) 
	{
		float LrgDim, LargestHeight;
		LrgDim = reference.getBoundingBox().getHeight();
		LargestHeight = 2.2f*LrgDim;
		if(LargestHeight < LrgDim + 2.5f*referenceContext.m_averageTextHeight)
			LargestHeight = LrgDim + 2.5f*referenceContext.m_averageTextHeight;
		
		ArrayList<ITextField> regions = new ArrayList<ITextField>();
		// Allowed height band for a run of lines. For example, with a reference height of 20 and
		// an average text height of 4, the tolerance is 40, the largest height is max(40, 60) = 60
		// and the smallest is max(0, min(10, -20)) = 0.
		float AdditiveVerticalTolerance = 10f*referenceContext.m_averageTextHeight;
		Rectangle RefBlk = reference.getBoundingBox().rectangle();
		float CurrLargestHeight = Math.max(2*RefBlk.height,RefBlk.height + AdditiveVerticalTolerance);
		float CurrSmallestHeight = Math.max(0,Math.min(0.5f*RefBlk.height,RefBlk.height - AdditiveVerticalTolerance));
		int nMaxTextLines = 5;
		ArrayList<ArrayList<ITextField>> textLines;
		textLines = TableParsingUtils.tokensToLines(componentBlocks); 
		
		// horizontal limits given by the nearest reference blocks sharing the reference's rows
		int NearestRightBound = Integer.MAX_VALUE;
		int NearestLeftBound = 0;
		for(int iCandBound=0; iCandBound < referenceBlocks.length; iCandBound++)
		{
			Rectangle CandBound = referenceBlocks[iCandBound].getBoundingBox().rectangle();
			// Reference blocks whose vertical overlap with the reference is under 0.1 do not share
			// its rows, so they cannot bound it.
			if(math.IntervalsIntersectionSize(
					RefBlk.y,
					RefBlk.y + RefBlk.height,
					CandBound.y,
					CandBound.y + CandBound.height) < 0.1) continue;
			if(CandBound.x >= RefBlk.x + RefBlk.width && CandBound.x < NearestRightBound)
				NearestRightBound = CandBound.x;
			if(CandBound.x + CandBound.width <= RefBlk.x && CandBound.x + CandBound.width > NearestLeftBound)
				NearestLeftBound = CandBound.x + CandBound.width;
		}
		// These compound assignments truncate the float result to int. The window shrinks by a
		// third of the average text height but always reaches at least one average text height
		// past the reference's edges. For example, with the reference spanning x 100..150, an
		// average height of 6 and a neighbour at 152: 152 - 2 = 150, which is raised to 156.
		NearestRightBound -= (referenceContext.m_averageTextHeight/3);
		if(NearestRightBound < RefBlk.x + RefBlk.width + Math.round(referenceContext.m_averageTextHeight))
			NearestRightBound = RefBlk.x + RefBlk.width + Math.round(referenceContext.m_averageTextHeight);
		NearestLeftBound += (referenceContext.m_averageTextHeight/3);
		if(NearestLeftBound > RefBlk.x - Math.round(referenceContext.m_averageTextHeight))
			NearestLeftBound = RefBlk.x - Math.round(referenceContext.m_averageTextHeight);
		
		// The reference's features are computed once here and compared with every candidate's
		// below.
		FieldModelOneShot osfm = new FieldModelOneShot(reference, referenceContext, null);
		double[] RefBlockFeatures = osfm.ComputeFeatures(reference, referenceContext);
		int nTotalHorizPosConsidered = 0;
		int nFeatureComputations = 0;
		// Enumerates every run of nTextLines consecutive lines starting at iLineFrom, stopping at
		// five lines or at the last line.
		for(int iLineFrom=0; iLineFrom < textLines.size(); iLineFrom++)
			for(int nTextLines=1; nTextLines<=nMaxTextLines &&
								  iLineFrom+nTextLines <= textLines.size(); 
											 nTextLines++)
			{
				ArrayList<ITextField> currTokens = new ArrayList<ITextField>();
				for(int iLine=iLineFrom; iLine < iLineFrom+nTextLines; iLine++)
				{
					currTokens.addAll(textLines.get(iLine));
				}
				// The run's vertical extent comes from the max and min coordinates supplied by
				// RowDimensionGetter. Runs outside the height band are skipped before any feature
				// work is done.
				float currBoxHeight = TableParsingUtils.maxCoord(currTokens,new RowDimensionGetter()) -
				     TableParsingUtils.minCoord(currTokens,new RowDimensionGetter());
				if(currBoxHeight < CurrSmallestHeight || currBoxHeight > CurrLargestHeight)
					continue;
				
				// A column strip from y = 0 with unbounded height, so only the horizontal window
				// limits which tokens are selected. Half an average text height of tolerance is
				// passed to tokensInBbox.
				Rectangle OrigCandBbox = new Rectangle(
						NearestLeftBound,
						0,
						NearestRightBound - NearestLeftBound,
						Integer.MAX_VALUE); 
				ArrayList<ITextField> tokens = TableParsingUtils.tokensInBbox(new BoundingBox(OrigCandBbox),
						currTokens,referenceContext.m_averageTextHeight/2f);
				Collections.sort(tokens, new BboxComparatorByX()); 
				ArrayList<Integer> horizPositionsToConsider = new ArrayList<Integer>();
				// Each token's floored left edge and ceiled right edge becomes a cut position
				// unless it falls inside some token. This keeps words from being split. Positions
				// can repeat.
				for(int i=0; i < tokens.size(); i++)
				{
					int left = (int) Math.floor( tokens.get(i).getBoundingBoxUpperLeftX());
					if(!coordIntersectsTokens(left, tokens))
						horizPositionsToConsider.add(left);
					int right = (int) Math.ceil(tokens.get(i).getBoundingBoxLowerRightX());
					if(!coordIntersectsTokens(right, tokens))
						horizPositionsToConsider.add(right);
				}
				nTotalHorizPosConsidered += horizPositionsToConsider.size();
				
				// Every ordered pair of cut positions defines a strip. The +1 width makes the
				// right cut inclusive, and tokensInBbox gets a tolerance of 2.
				for(int iPosFrom=0; iPosFrom< horizPositionsToConsider.size(); iPosFrom++)
						for(int iPosTo = iPosFrom + 1; iPosTo < horizPositionsToConsider.size(); iPosTo++)
						{
							BoundingBox nonTightBbox = new BoundingBox(new Rectangle(
									horizPositionsToConsider.get(iPosFrom), 
									0,
									horizPositionsToConsider.get(iPosTo) - horizPositionsToConsider.get(iPosFrom) + 1,
									Integer.MAX_VALUE));
							ArrayList<ITextField> currSubboxTokens = TableParsingUtils
								.tokensInBbox(new BoundingBox(nonTightBbox), tokens,2f);
							if(currSubboxTokens.isEmpty())
								continue;
							
							// The candidate's box is the union of the selected tokens, not the
							// loose strip, so features see its true extent.
							BoundingBox TightBbox = BoundingBox.unionObjectsBoundingBoxes(currSubboxTokens);
							String candText = TableParsingUtils.textObjectsToText(currSubboxTokens,referenceContext.m_averageTextHeight);
							TextBundle CandBlock = new TextBundle(candText,new BoundingBox(TightBbox));
							 
							double[] CandBlockFeatures = osfm.ComputeFeatures(CandBlock, referenceContext);
							nFeatureComputations++;
							// Each of the five checks passes if the candidate's feature is within
							// a fixed threshold or is no worse than the reference's. For index 3
							// the comparison runs the other way. All five checks must pass.
							if(((CandBlockFeatures[7] < 30.0) || (RefBlockFeatures[7] >= CandBlockFeatures[7])) &&
							   ((CandBlockFeatures[8] < 12.0) || (RefBlockFeatures[8] >= CandBlockFeatures[8])) &&
							   ((CandBlockFeatures[3] > 15.0) || (RefBlockFeatures[3] <= CandBlockFeatures[3])) &&
							   ((CandBlockFeatures[6] <= 10.0) || (RefBlockFeatures[6] >= CandBlockFeatures[6])) &&
							   ((CandBlockFeatures[9] < 10.0) || (RefBlockFeatures[9] >= CandBlockFeatures[9])) )
								regions.add(CandBlock);
							else CandBlock = null;
						}
			} //for nTextLines = 1..nMaxTextLines
		DebugOutput.println(new StringBuilder().append(regions.size()).append(" regions created from ").
				  append(componentBlocks.size()).append(" blocks on ").
				  append(textLines.size()).append(" text lines after considering ").
				  append(nTotalHorizPosConsidered).append(" horiz pos using ").
				  append(nFeatureComputations).append(" feature computations.").toString());
		List<ITextField> blocks = new ArrayList<ITextField>();
		for(int i=0; i < regions.size(); i++)
		{
			ITextField region = regions.get(i);
			Rectangle CurrentRect = region.getBoundingBox().rectangle();
			boolean bIntersects = false;
			// A single intersecting reference block is enough to mark the region.
			for(int j=0; j<referenceBlocks.length; j++)
			{
				if(CurrentRect.intersects(referenceBlocks[j].getBoundingBox().rectangle()))
				{
					bIntersects = true;
					break;
				}
			}
			if(!bIntersects || !m_bIntersectionsAreForbidden)
				blocks.add(region);
		}
		// Sorting with the same comparator that uniq receives puts the candidates it treats as
		// equal side by side.
		Collections.sort(blocks, new TextFieldUniquenessComparator());
		List<ITextField> uniqBlocks = CollectionUtils.uniq(blocks, new TextFieldUniquenessComparator());
		blocks = null;
		// Copies the result into an ArrayList to match the declared return type.
		ArrayList<ITextField> ret = new ArrayList<ITextField>();
		ret.addAll(uniqBlocks);
		return ret ;
	}

	/**
	 * Determines if a horizontal coordinate falls strictly inside any of the tokens,
	 * ignoring a margin of 3 at each token edge.
	 * @param coord horizontal coordinate
	 * @param tokens tokens to check against
	 * @return true if the coordinate lies inside at least one token
	 */
	private static boolean coordIntersectsTokens(int coord, ArrayList<ITextField> tokens) 
	{
		for(int iTB=0; iTB < tokens.size(); iTB++)
		{ 
			BoundingBox currToken = tokens.get(iTB).getBoundingBox(); 
			// The 3-unit margin means only points well inside a token count. For a token spanning
			// 100..150, coordinates 104 to 146 return true. A token's own floored left or ceiled
			// right edge therefore never counts as inside that token.
			if(coord > currToken.getBoundingBoxUpperLeftX()+3 &&
			   coord < currToken.getBoundingBoxLowerRightX() -3)
				return true;
		}

		//no intersection found
		return false;
	}
}
