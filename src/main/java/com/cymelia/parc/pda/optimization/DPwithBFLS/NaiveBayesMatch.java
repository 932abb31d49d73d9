/*
 * Finds the best matches of a reference record among a page's text objects by delegating to
 * OneShotRecordModel. The constructor builds two Context objects over the same text objects. Each
 * findBestMatch call sets the given references as reference blocks on both contexts before
 * matching against the stored image. The model returns one list of matches per pivot, which
 * Convert.collapseRecordMatch flattens into a single list, and viewResults shows each per-pivot
 * list through View.
 */
package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.oneShot.OneShotRecordModel;
import com.cymelia.parc.pda.structureLocator.oneShot.OneShotRecordModelParams;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.ListIterator;

public class NaiveBayesMatch {
  private BufferedImage m_bufferedImage;
  private ArrayList<ITextField> m_tos;
  private Context m_referenceContext;
  private Context m_candidateContext;
  private OneShotRecordModelParams m_params;

  public NaiveBayesMatch(BufferedImage bufferedImage, ArrayList<ITextField> tos, OneShotRecordModelParams params) {
    m_bufferedImage = bufferedImage;
    m_tos = tos;
    m_referenceContext = new Context(m_tos);
    m_candidateContext = new Context(m_tos);
    m_params = params;
  }
  
  public NaiveBayesMatch(BufferedImage bufferedImage, DList tos, OneShotRecordModelParams params) {
    this (bufferedImage, Convert.dList2ArrayList(tos), params);
  }
  
  public ArrayList<RecordMatch> findBestMatch(DList fieldList) {
    ITextField[] fieldArray = Convert.dList2Array(fieldList);
    return findBestMatch(fieldArray);
  }
  
  /**
   * Each call replaces the reference blocks of both contexts before matching. The time written to
   * DebugOutput includes building the model as well as the search.
   */
  public ArrayList<RecordMatch> findBestMatch(ITextField[] refs) {
    m_referenceContext.SetReferenceBlocks(refs);
    m_candidateContext.SetReferenceBlocks(refs);
    long start = System.currentTimeMillis();
    OneShotRecordModel oneShotMatcher = new OneShotRecordModel(refs, m_referenceContext, m_params);
    ArrayList<ArrayList<RecordMatch>> bestMatchesPerPivot = oneShotMatcher.findBestMatches(m_bufferedImage, m_candidateContext, false, null, false);
    ArrayList<RecordMatch> bestMatches = Convert.collapseRecordMatch(bestMatchesPerPivot);
    long end = System.currentTimeMillis();
    DebugOutput.println("EXECUTION TIME WAS "+(end-start)+" MS.");
    return bestMatches;
  }
  


  /**
   * Accepts the per-pivot lists in the form findBestMatches returns them, before they are
   * collapsed.
   */
  public static void viewResults(ArrayList<ArrayList<RecordMatch>> results) {
    ListIterator<ArrayList<RecordMatch>> iter_outer = results.listIterator();
    while (iter_outer.hasNext()) {
      ArrayList<RecordMatch> matches  = iter_outer.next();
      View.view(matches);
    }
  }



}
