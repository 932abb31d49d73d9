/*
 * Generates candidate text regions that could match a reference field by taking runs of one to
 * five consecutive text lines and cutting them at pairs of clean horizontal positions.
 * getCandidateGroups first derives a height range from the reference and a horizontal strip
 * bounded by the nearest other reference blocks on the same rows. It then builds a TextBundle for
 * each sub-box and keeps it only when its FieldModelBaseline feature values pass fixed comparisons
 * against the reference's own. Survivors may be dropped when they touch a reference block, then
 * are sorted and deduplicated, with coordIntersectsTokens supplying the cut-position test.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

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

public class BaselineTokenGrouper implements IGrouper<ITextField> {

	/**
	 * All reference blocks on the page; they bound the horizontal strip and are the blocks a
	 * candidate may be forbidden to intersect.
	 */
	private ITextField[] referenceBlocks;
	/**
	 * Supplies m_averageTextHeight, the unit for every tolerance below, and the context passed to
	 * feature computation.
	 */
	private Context referenceContext;
	/**
	 * When true, a candidate whose rectangle intersects any reference block is discarded at the
	 * end.
	 */
	private boolean m_bIntersectionsAreForbidden;

	public BaselineTokenGrouper(ITextField[] refBlocks,Context refContext,boolean bIntersectionsAreForbidden){
		referenceBlocks=refBlocks;
		referenceContext=refContext;
		m_bIntersectionsAreForbidden = bIntersectionsAreForbidden;
	}

	/**
	 * Returns the deduplicated candidate regions for reference, built from componentBlocks; if
	 * tokensToLines yields no lines, no windows are tried and the result is empty.
	 */
	public ArrayList<ITextField> getCandidateGroups(ITextField reference, ArrayList<ITextField> componentBlocks) {
    float LrgDim = reference.getBoundingBox().getHeight();
    float LargestHeight = 2.2f*LrgDim;
    if (LargestHeight < (LrgDim+2.5f * referenceContext.m_averageTextHeight)) //If very small, make sure to include.
      LargestHeight = (LrgDim+2.5f * referenceContext.m_averageTextHeight);
    
    ArrayList<ITextField> regions = new ArrayList<ITextField>();
    
    // Ten average text heights, used to widen the accepted candidate height range around the
    // reference height.
    float AdditiveVerticalTolerance = 10.0f*referenceContext.m_averageTextHeight;
    
    Rectangle RefBlk = reference.getBoundingBox().rectangle();
    // Example: reference height 20 with average text height 1 gives tolerance 10, so the largest
    // height is max(40, 30) = 40 and the smallest is max(0, min(10, 10)) = 10; with average height
    // 10 the tolerance is 100, giving 120 and 0.
    float CurrLargestHeight = Math.max(2*RefBlk.height,(RefBlk.height + AdditiveVerticalTolerance));
    float CurrSmallestHeight = Math.max(0,Math.min((RefBlk.height * 0.5f),(RefBlk.height - AdditiveVerticalTolerance)));
    
    // A candidate spans at most this many consecutive text lines.
    int nMaxTextLines = 5;
    
    //Find initial horizontal bounds on candidate...
    ArrayList<ArrayList<ITextField>> textLines = TableParsingUtils.tokensToLines(componentBlocks);
    // The start values mean that no bounding block has been found on that side yet.
    int NearestRightBound = Integer.MAX_VALUE;
    int NearestLeftBound = 0;
    for (int iCandBound=0; iCandBound<referenceBlocks.length; iCandBound++) {
      Rectangle CandBound = referenceBlocks[iCandBound].getBoundingBox().rectangle();
      // Blocks whose vertical span overlaps the reference's by less than 0.1 are treated as being
      // on other rows and do not bound the strip.
      if (math.IntervalsIntersectionSize(RefBlk.y,RefBlk.y + RefBlk.height,CandBound.y,CandBound.y + CandBound.height) < 0.1) 
        continue; // threshold for getting rid of blocks
      if (CandBound.x >= RefBlk.x + RefBlk.width) {
        if (CandBound.x < NearestRightBound)
          NearestRightBound = CandBound.x;
      } 
      if ((CandBound.x + CandBound.width) <= RefBlk.x) {
        if ((CandBound.x+CandBound.width) > NearestLeftBound)
          NearestLeftBound = (CandBound.x + CandBound.width);
      }        
    }
    // Each bound is pulled a third of an average text height toward the reference, then pushed out
    // to at least one average height beyond the reference edge. Example: reference x 100, width
    // 50, average height 12 and nearest right block at 160 give 156, below 162, so the bound
    // becomes 162; a left block ending at 90 gives 94, above 88, so it becomes 88.
    NearestRightBound = (int)(NearestRightBound-referenceContext.m_averageTextHeight/3);
    if (NearestRightBound < (RefBlk.x + RefBlk.width + Math.round(referenceContext.m_averageTextHeight))) NearestRightBound = (RefBlk.x + RefBlk.width + Math.round(referenceContext.m_averageTextHeight));
    NearestLeftBound = (int)(NearestLeftBound+referenceContext.m_averageTextHeight/3);
    if (NearestLeftBound > (RefBlk.x- Math.round(referenceContext.m_averageTextHeight))) NearestLeftBound = (RefBlk.x - Math.round(referenceContext.m_averageTextHeight));
      
    // Only ComputeFeatures is called on this model, and it does not use the score calculator, so
    // null is passed.
    FieldModelBaseline osfm = new FieldModelBaseline(reference,referenceContext,null);    
    
    // Reference feature values, computed once and compared with every candidate's below.
    double[] RefBlockFeatures = osfm.ComputeFeatures(reference, referenceContext);
    
    int nTotalHorizPosConsidered = 0, nFeatureComputations = 0;
    // Each start line is paired with window lengths 1 to 5 within the line count; three lines give
    // the windows [0], [0-1], [0-2], [1], [1-2] and [2].
    for (int iLineFrom=0; iLineFrom<textLines.size(); iLineFrom++) { 
      for (int nTextLines = 1; (nTextLines<=nMaxTextLines) && (iLineFrom+nTextLines <= textLines.size()); nTextLines++) {
        ArrayList<ITextField> currTokens = new ArrayList<ITextField>();
        for (int iLine = iLineFrom; iLine<iLineFrom+nTextLines; iLine++) {
          currTokens.addAll(textLines.get(iLine));
        }
        // Vertical extent of the window, from the coordinates RowDimensionGetter selects; windows
        // outside the height range are skipped.
        float currBoxHeight = TableParsingUtils.maxCoord(currTokens, new RowDimensionGetter()) - TableParsingUtils.minCoord(currTokens, new RowDimensionGetter());
        if (currBoxHeight < CurrSmallestHeight) continue;
        if (currBoxHeight > CurrLargestHeight) continue;
        
        // Size of region is OK, but exclude spreading under the fields...
        Rectangle OrigCandBbox = new Rectangle(NearestLeftBound,0,NearestRightBound-NearestLeftBound,Integer.MAX_VALUE);
        // The strip has full height, so only x position decides which of the window's tokens are
        // kept.
        ArrayList<ITextField> tokens = TableParsingUtils.tokensInBbox(new BoundingBox(OrigCandBbox), currTokens, referenceContext.m_averageTextHeight/2);
        // Sorting by x collects cut positions from left to right.
        Collections.sort(tokens, new BboxComparatorByX());
        //Limit candidate region coordinates to start or end on a token
        ArrayList<Integer> horizPositionsToConsider = new ArrayList<Integer>();
        // A token's left and right edges become cut positions unless they fall inside another
        // token, so no region splits a token.
        for (int i=0; i<tokens.size(); i++) {
          int left = (int)Math.floor(tokens.get(i).getBoundingBoxUpperLeftX());
          if (!coordIntersectsTokens(left, tokens)) 
            horizPositionsToConsider.add(left); // Region start before the token.
          int right = (int)Math.ceil(tokens.get(i).getBoundingBoxLowerRightX());
          if (!coordIntersectsTokens(right, tokens)) 
            horizPositionsToConsider.add(right); // Region end after the token.
        }
        nTotalHorizPosConsidered += horizPositionsToConsider.size();

        // Every pair of cut positions defines a full-height column; four positions give six pairs,
        // and pairs catching no token are skipped.
        for (int iPosFrom=0; iPosFrom<horizPositionsToConsider.size(); iPosFrom++) {
          for (int iPosTo=iPosFrom+1; iPosTo<horizPositionsToConsider.size(); iPosTo++) {
            BoundingBox nonTightBbox = new BoundingBox(new Rectangle(horizPositionsToConsider.get(iPosFrom), 0,
                                                      horizPositionsToConsider.get(iPosTo)-horizPositionsToConsider.get(iPosFrom)+1,
                                                      Integer.MAX_VALUE));
            ArrayList<ITextField> currSubboxTokens = TableParsingUtils.tokensInBbox(new BoundingBox(nonTightBbox), tokens, 2.0f);
            if (currSubboxTokens.isEmpty()) continue;
            
            //Shrink candidate region's bbox so that it wouldn't contain any tokens from adjacent columns.
            BoundingBox TightBbox = BoundingBox.unionObjectsBoundingBoxes(currSubboxTokens);
            
            // The sub-box tokens are joined into text and wrapped with their tight union box,
            // which is what the features measure.
            String str = TableParsingUtils.textObjectsToText(currSubboxTokens, referenceContext.m_averageTextHeight);
            TextBundle CandBlock = new TextBundle(str,new BoundingBox(TightBbox));

            double[] CandBlockFeatures = osfm.ComputeFeatures(CandBlock, referenceContext);
            ++nFeatureComputations;
            // Indices follow the feature order in FieldModelBaseline: 3 WhitespaceToRight, 6
            // StackedDigits, 7 MaxHorizGap, 8 MaxVertGap, 9 MaxUnfilledSpace. Each test passes
            // when the candidate value is under a fixed floor or does not exceed the reference's;
            // index 3 is reversed. Example: a reference value 20 at index 7 rejects a candidate
            // value of 35 but accepts 25.
            if (((CandBlockFeatures[7] < 30) || (RefBlockFeatures[7] >= CandBlockFeatures[7])) && 
                (((CandBlockFeatures[8] < 12) || (RefBlockFeatures[8] >= CandBlockFeatures[8]))) && 
                (((CandBlockFeatures[3] > 15) || (RefBlockFeatures[3] <= CandBlockFeatures[3]))) && 
                (((CandBlockFeatures[6] <= 10) || (RefBlockFeatures[6] >= CandBlockFeatures[6]))) &&
                (((CandBlockFeatures[9] < 10) || (RefBlockFeatures[9] >= CandBlockFeatures[9])))){
              regions.add(CandBlock);
            } else CandBlock = null;
          }
        }
      }
    }
    // Reports counts of regions, lines, cut positions and feature computations for debugging.
    DebugOutput.println(regions.size()+" regions created from "+componentBlocks.size()+" blocks on "+textLines.size()+" text lines after considering "+nTotalHorizPosConsidered+" horiz pos using "+nFeatureComputations+" feature computations.");
    
    List<ITextField> blocks = new ArrayList<ITextField>();
    for (int i=0;i<regions.size();i++){

      ITextField region = regions.get(i);
      //test to see if it is permisible to include this block:
      boolean bIntersects = false;
      Rectangle CurrentRect = (region.getBoundingBox().rectangle());
      // A single overlap with any reference block is enough to mark the region.
      for (int j=0;j<referenceBlocks.length;j++){
        if (CurrentRect.intersects(referenceBlocks[j].getBoundingBox().rectangle())){
          bIntersects = true;
          break;
        }
      }

      if (bIntersects && m_bIntersectionsAreForbidden) continue;

      blocks.add(region);
    }
    
    // Sorting with the same comparator given to uniq places blocks that this comparator treats as
    // equal next to each other.
    Collections.sort(blocks,new TextFieldUniquenessComparator());
    List<ITextField> uniqBlocks = CollectionUtils.uniq(blocks,new TextFieldUniquenessComparator());
    blocks = null;
    // The blocks are copied into an ArrayList to match the return type.
    ArrayList<ITextField> ret = new ArrayList<ITextField>();
    ret.addAll(uniqBlocks);
    return ret;
  }

  /**
   * True when coord lies strictly inside some token's x range shrunk by 3 on each side; a token
   * spanning 10 to 40 rejects 14 through 36 but not 13 or 37, so positions within 3 of a token
   * edge still count as cuts.
   */
  private static boolean coordIntersectsTokens(int coord, ArrayList<ITextField> tokens) {
    for (int iTB=0; iTB<tokens.size(); iTB++) {
      BoundingBox currToken = tokens.get(iTB).getBoundingBox();
      if ((coord>(currToken.getBoundingBoxUpperLeftX()+3)) && (coord<(currToken.getBoundingBoxLowerRightX()-3))){
        return true;
      }
    }
    return false;
  }
    

}
