/*
 * Scores a parsed table against a ground-truth table as the fraction of correct cells.
 * GetTableElementMappings first pairs rows greedily by vertical overlap and fills two maps in
 * which every row index of each table has a key, with -1 for unmatched rows. calculate then
 * compares matched cells by column index and counts every cell of an unmatched parsed row as
 * wrong. mismatchedCoords is filled as a side effect, so it must be non-null.
 */
package com.cymelia.parc.pda.tableUtils;

import LorroNo.EbartAssertions;
import LorroNo.Pair;
import LorroNo.math;

import com.cymelia.parc.pda.util.DebugOutput;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/*
 * this class computes a matching score between 2 2D arrays
 */
public class RepeatedStructureMatchingScore {

  /**
   * Example: a 2x3 ground truth whose rows both match with equal text scores 6 of 6. One extra
   * unmatched parsed row of 3 columns adds 3 to the total, giving 6/9, about 0.67.
   */
  static public float calculate( CTableInPage tblGT, CTableInPage tblParsed, float AvgTextHeight,  HashSet<Pair<Integer,Integer>> mismatchedCoords, boolean bDebug) {
    if ((tblGT==null) || (tblParsed==null)) 
      return 0;

    // first, we must map rows from our parsed-table to the rows of the GT table
    HashMap<Integer,Integer> GTRowToParsedRow=new HashMap<Integer,Integer>();
    HashMap<Integer,Integer> ParsedRowToGTRow=new HashMap<Integer,Integer>();
    GetTableElementMappings(tblGT,tblParsed,GTRowToParsedRow,ParsedRowToGTRow,new RowDimensionGetter(),AvgTextHeight);

    if (bDebug)
      DebugOutput.println("mappings: "+GTRowToParsedRow);
    
    // compute a crude matching score as a proportion of matching _cells_
    int nTotalFields=0, nCorrectFields=0;
    for (int rFrom=0; rFrom<tblGT.m_nRows; ++rFrom ) {
      for (int c=0; c<tblGT.m_nCols; ++c ) {
        String sFrom=tblGT.m_cells.get(rFrom,c).text();
        // Unboxing here relies on the mapping giving each GT row a key, with -1 when it is
        // unmatched.
        int rTo=GTRowToParsedRow.get(rFrom);
        ++nTotalFields;
        if (rTo<0) {
          mismatchedCoords.add(new Pair<Integer,Integer>(rTo,c));
          if (bDebug)
            DebugOutput.println("gt row "+rFrom+", col "+c+" matches nothing.");
        } else {
          // Columns are paired by index; a GT column the parsed table lacks counts as a mismatch.
          String sTo=(c<tblParsed.m_nCols) ? tblParsed.m_cells.get(rTo,c).text() : null;
          if (sFrom.equals(sTo)) { 
            ++nCorrectFields;
          } else {
            mismatchedCoords.add(new Pair<Integer,Integer>(rTo,c));
            if (bDebug)
              DebugOutput.println("gt row "+rFrom+", col "+c+" mismatched: gt is '"+sFrom+"', parsed is '"+sTo+"'.");
          }
        }
      }
    }

    // Only parsed rows with no GT partner add to the total here, because matched ones were already
    // counted in the GT loop.
    for (int rParsed : ParsedRowToGTRow.keySet()) {
      int rGT=ParsedRowToGTRow.get(rParsed);
      if (rGT<0) {
        for (int c=0; c<tblParsed.m_nCols; ++c ) {
          ++nTotalFields;
          mismatchedCoords.add(new Pair<Integer,Integer>(rParsed,c));
          if (bDebug)
            DebugOutput.println("parsed row "+rParsed+", col "+c+" is a false detection.");
        }
      }
    }
    
    float score=(float)nCorrectFields/(float)nTotalFields;
    EbartAssertions.ge(score,0f,"");
    return score;
  }


  static public void GetTableElementMappings( CTableInPage tblGT, CTableInPage tblParsed, 
                                                 HashMap<Integer,Integer> GTEltToParsedElt, HashMap<Integer,Integer> ParsedEltToGTElt,
                                                 DimensionGetter dg, float AvgTextHeight) {
    HashSet<Integer> UnusedGTElts = new HashSet<Integer>();
    HashSet<Integer> UnusedParsedElts = new HashSet<Integer>();

    // dg.get returns one of its two arguments, so with RowDimensionGetter the elements are rows
    // and their count is m_nRows.
    for ( int i=0; i<dg.get(tblGT.m_nRows, tblGT.m_nCols); ++i )
      UnusedGTElts.add(i);

    for ( int i=0; i<dg.get(tblParsed.m_nRows, tblParsed.m_nCols); ++i )
      UnusedParsedElts.add(i);

    // look for mappings...
    int nGTElements = dg.get(tblGT.m_nRows, tblGT.m_nCols);

    // for each GT element, find the parsed element that overlaps with it the most
    for ( int iGTElt=0; iGTElt<nGTElements; ++iGTElt ) {
      float GTCoordFrom = tblGT.GetEltSmallerCoord(iGTElt,dg);
      float GTCoordTo = tblGT.GetEltLargerCoord(iGTElt,dg);
      float MaxIntersection=-1;
      int iBestParsedElt=-1;
      // Only parsed elements that are not yet claimed are candidates, so each parsed element maps
      // to at most one GT element, and the lowest GT index to claim it wins. The strict comparison
      // keeps the first candidate iterated when two overlaps tie.
      for ( Iterator<Integer> UnusedIter=UnusedParsedElts.iterator(); UnusedIter.hasNext(); ) {
        int iParsedElt=UnusedIter.next();
        float ParsedCoordFrom = tblParsed.GetEltSmallerCoord(iParsedElt,dg);
        float ParsedCoordTo = tblParsed.GetEltLargerCoord(iParsedElt,dg);
        float IntersectionSize = math.IntervalsIntersectionSize(GTCoordFrom, GTCoordTo, ParsedCoordFrom, ParsedCoordTo);
        if ( IntersectionSize > MaxIntersection ) {
          MaxIntersection = IntersectionSize;
          iBestParsedElt = iParsedElt;
        }
      }

      // A pair is kept if the overlap exceeds half the average text height or half the GT
      // element's own extent. For example, with AvgTextHeight 10 and a GT row from 100 to 120, any
      // overlap above 5 passes. When no candidate is left, MaxIntersection stays -1 and the test
      // fails for any non-negative height.
      if ( (MaxIntersection > AvgTextHeight/2) || (MaxIntersection>(GTCoordTo-GTCoordFrom)/2) ) {
        GTEltToParsedElt.put(iGTElt, iBestParsedElt);
        ParsedEltToGTElt.put(iBestParsedElt, iGTElt);
        UnusedGTElts.remove(iGTElt);
        UnusedParsedElts.remove(iBestParsedElt);
      } 
    }

    // Leftover elements on both sides get -1 so that callers can look up any index without a null
    // check.
    for ( Iterator<Integer> UnusedIter=UnusedParsedElts.iterator(); UnusedIter.hasNext(); ) {
      int iParsedElt=UnusedIter.next();
      ParsedEltToGTElt.put(iParsedElt, -1);
    }
    for ( Iterator<Integer> GTIter=UnusedGTElts.iterator(); GTIter.hasNext(); ) {
      int iGTElt = GTIter.next();
      GTEltToParsedElt.put(iGTElt, -1);
    }
  }
}
