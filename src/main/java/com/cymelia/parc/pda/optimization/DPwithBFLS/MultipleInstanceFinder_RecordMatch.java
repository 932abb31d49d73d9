package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;

public class MultipleInstanceFinder_RecordMatch {
   



  /** The candidate record matches to choose from
   * 
   */
  private ArrayList<RecordMatch> m_candidateMatches;
  /**
   * Document text objects that are grouped into lines; when this is null the constructor builds no
   * tables.
   */
  private ArrayList<ITextField> m_docTOS;
  /**
   * Fields of the reference record; their vertical span sets the unassigned cost per line.
   */
  private ArrayList<ITextField> m_referenceFields;

  /* The array of textlines */
  private ITextField[] m_lineIndex;

  /**
   * Upper y of each sorted line, aligned by index with m_lineIndex, searched by
   * Proximity.findClosest to snap a field's top to a line.
   */
  private float[]  textLineU_Y;
  /**
   * Lower y of each sorted line, used the same way for a field's bottom.
   */
  private float[] textLineL_Y;

  private HashMap<TextObject,Integer> m_tos2Lines;
  
  final Double OPTIMAL_DEFAULT = Double.NEGATIVE_INFINITY;



  /**
   * Flat n-by-n table of block unassigned costs; cell i*n+j is the summed cost of lines i..j and
   * is filled only for j >= i.
   */
  private double[] m_unassignedCosts;
  /**
   * Cell i*n+j holds the better of the best candidate spanning lines i..j and the unassigned cost
   * of that block; cells with j < i stay null.
   */
  private RecordMatchDPNode[] m_bestLocalMatchMatrix;
  private RecordMatchDPNode[] m_dpMatrix;
  
  /** Constructors
   * 
   */
  public MultipleInstanceFinder_RecordMatch() {
    super();
    m_candidateMatches = null;
    m_lineIndex = null;
    m_docTOS = null;
    m_tos2Lines = null;
    m_bestLocalMatchMatrix = null;
    m_dpMatrix = null;
  }

  /** Constructors
   * 
   */
  public MultipleInstanceFinder_RecordMatch(ArrayList<RecordMatch> candidateMatches, ArrayList<ITextField> referenceFields, ArrayList<ITextField> docTOS) {
    // Lines must be discretized before the local matrix is built, because getBeginEnd reads the
    // line index and the y arrays that discretization fills.
    this();
    m_candidateMatches = candidateMatches;
    m_referenceFields = referenceFields;
    m_docTOS = docTOS;
    if (m_docTOS != null) {
      discretize2Lines(); 
      if (m_referenceFields != null && candidateMatches != null) {
        constructLocalBestMatchMatrix();
      }
    }
  }

  /** Constructors
   * 
   */
  public MultipleInstanceFinder_RecordMatch(ArrayList<RecordMatch> candidateMatches, DList referenceFields, DList docTOS) {
    this (candidateMatches,
          Convert.dList2ArrayList(referenceFields),
          Convert.dList2ArrayList(docTOS));
  }

  /** Represent text objects by full-width text lines 
   * and build a hashmap from text objects to text line indices.
   */
  private void discretize2Lines() {
    ArrayList<ITextField> allLines = TextColumn.formFullWidthTextLinesFromITextFields(m_docTOS);
    
    Comparator<IBoundingBox> byLRY = new BoundingBoxComparator_LRY();

    m_lineIndex = new ITextField[allLines.size()];
    ListIterator<ITextField> linesIter = allLines.listIterator();
    int lineIndex = 0;
    while (linesIter.hasNext()) {
      m_lineIndex[lineIndex++] = linesIter.next();
    }

    // This sort fixes the line order that every index in the cost tables and the DP refers to.
    Arrays.sort(m_lineIndex, 0, m_lineIndex.length, byLRY);

    // Construct separate arrays of the upper/lower y coordinates
    textLineU_Y = new float[m_lineIndex.length];
    textLineL_Y = new float[m_lineIndex.length];
    for (int i = 0; i < m_lineIndex.length; i++) {
      BoundingBox bBox = m_lineIndex[i].getBoundingBox();
      textLineU_Y[i] = bBox.getUL_Y();
      textLineL_Y[i] = bBox.getLR_Y();
    }
    
    // Construct the hashmap from text objects to text lines
    m_tos2Lines = new HashMap<TextObject,Integer>();
    for (int i = 0; i < m_lineIndex.length; i++) {
      ArrayList<ITextObject> lineTos = m_lineIndex[i].getTextObjects();
      ListIterator<ITextObject> tosIter = lineTos.listIterator();
      while (tosIter.hasNext()) {
        // The cast assumes every object of a line is a TextObject; any other kind throws
        // ClassCastException.
        TextObject to = (TextObject) tosIter.next();
        // A text object found in more than one line keeps the index of the last line that holds
        // it.
        m_tos2Lines.put(to, new Integer(i));
      }
    }
  }

  
  public RecordMatch getLocalBestMatch(int startLine, int endLine) {
    int maxLines = m_lineIndex.length;
    return m_bestLocalMatchMatrix[startLine*maxLines+endLine].getMatch();
  }

  public double getLocalBestCost(int startLine, int endLine) {
    int maxLines = m_lineIndex.length;
    return m_bestLocalMatchMatrix[startLine*maxLines+endLine].getBestCost();
  }

  /** Compute the cost of leaving each contiguous block of lines unassigned
   * 
   */
  private void computeUnassignedCosts() {
    // Unassigned costs
    MatchBeginEnd begEnd = getBeginEnd(m_referenceFields);
    double unassignedCost = -1000.0/((double)(begEnd.m_endLine-begEnd.m_beginLine+1));
    Unassigned.setUnassignedCost(unassignedCost);

    // Single line unassigned costs
    int maxLines = m_lineIndex.length;
    double[] singleLineUnassigned =  new double[maxLines]; 
    for (int i=0; i<maxLines; i++) {
      // A line that is neither a TextLine nor a TextObject keeps a cost of 0.
      ITextField token = m_lineIndex[i];
      if (token instanceof TextLine) {
        singleLineUnassigned[i] = Unassigned.computeCost((TextLine)m_lineIndex[i]);
      } else if (token instanceof TextObject) {
        singleLineUnassigned[i] = Unassigned.computeCost((TextObject)m_lineIndex[i]);
      }
    }
    // Line block unassigned costs
    m_unassignedCosts = new double[maxLines * maxLines];
    for (int i=0; i<maxLines; i++) {
      m_unassignedCosts[i*maxLines+i] = singleLineUnassigned[i];
      for (int j=i+1; j<maxLines; j++) {
        m_unassignedCosts[i*maxLines+j] = m_unassignedCosts[i*maxLines+j-1] + singleLineUnassigned[j];
      }
    }
  }


  private void constructLocalBestMatchMatrix() {
    computeUnassignedCosts();
  
    int maxLines = m_lineIndex.length;
    m_bestLocalMatchMatrix = new RecordMatchDPNode[maxLines*maxLines];

    for (int i=0; i<maxLines; i++) {
      for (int j=i; j<maxLines; j++) {
        // Each block starts at its unassigned cost, so a candidate is kept only if its normalized
        // score beats leaving those lines unassigned; a block no candidate beats keeps a null
        // match.
        m_bestLocalMatchMatrix[i*maxLines+j] = new RecordMatchDPNode(RecordMatchDPNode.MAX);
        m_bestLocalMatchMatrix[i*maxLines+j].setBestCost(m_unassignedCosts[i*maxLines+j]);
      }
    }

    ListIterator<RecordMatch> iter = m_candidateMatches.listIterator();
    while (iter.hasNext()) {
      RecordMatch match = iter.next();
      MatchBeginEnd matchBegEnd = getBeginEnd(match.matchingRecord().fields());
      // Keep the best-scoring match for each block of lines
      if (matchBegEnd != null) {
        int startLine = matchBegEnd.m_beginLine;
        int endLine = matchBegEnd.m_endLine;
        
        // The strict comparison keeps the earlier candidate when two candidates spanning the same
        // block score equally; a candidate whose fields give a null range is ignored.
        if (match.m_NormalizedFinalScore > m_bestLocalMatchMatrix[startLine*maxLines+endLine].getBestCost()) {
          m_bestLocalMatchMatrix[startLine*maxLines+endLine].setMatch(match);
          m_bestLocalMatchMatrix[startLine*maxLines+endLine].setBestCost(match.m_NormalizedFinalScore);
        }
      }
    }
  }

  private MatchBeginEnd getBeginEnd(ArrayList<ITextField> fields) {
    return getBeginEnd(Convert.arrayList2Array(fields));
  }

  /**
   * Snaps each field that is not a placeholder to lines: its top to the line with the nearest
   * upper y, its bottom to the line with the nearest lower y. The range runs from the smallest
   * start to the largest end.
   */
  private MatchBeginEnd getBeginEnd(ITextField[] matchedFields) {
    int minStartLine = m_lineIndex.length + 1;
    int maxEndLine = -1;

    for (int i = 0; i < matchedFields.length; i++) {
      ITextField field = matchedFields[i];

      if (! (field instanceof EmptyPlaceholderToken)) {
        BoundingBox bBox = field.getBoundingBox();
        int startLine = Proximity.findClosest(textLineU_Y, bBox.getUL_Y());
        int endLine = Proximity.findClosest(textLineL_Y, bBox.getLR_Y());
        if (startLine < minStartLine) minStartLine = startLine;
        if (endLine > maxEndLine) maxEndLine = endLine;
      }
    }

    // When every field is an EmptyPlaceholderToken, maxEndLine stays -1 and null is returned.
    if (minStartLine != m_lineIndex.length && maxEndLine != -1) {
      return new MatchBeginEnd (minStartLine, maxEndLine); 
    } else {
      return null;
    }
  }
    




  /**
   * Needs the tables built by the three-argument constructor from non-null lists; the elapsed
   * milliseconds are written to DebugOutput.
   */
  public ArrayList<RecordMatch> findBestMultipleMatches() {
    long start = System.currentTimeMillis();
    computeDPMatrix();
    ArrayList<RecordMatch> allMatches = findOptimalSolution();
    long end = System.currentTimeMillis();
    DebugOutput.println("EXECUTION TIME WAS "+(end-start)+" MS.");
    return allMatches;
  }

  /** Traverse the matrix to compute the best solution that accounts for all the lines
   * 
   */
  private void computeDPMatrix() {

    int maxLines = m_lineIndex.length;
    m_dpMatrix = new RecordMatchDPNode[maxLines*maxLines];
    for (int i=0; i<m_dpMatrix.length; i++) {
      m_dpMatrix[i] = new RecordMatchDPNode(RecordMatchDPNode.MAX);
    }

    // First row: a single block starting at line 0
    for (int j=0; j<maxLines; j++) {
      RecordMatch firstMatch = getLocalBestMatch(0,j);
      m_dpMatrix[j].setBestCost(getLocalBestCost(0,j));
      m_dpMatrix[j].setMatch(firstMatch);
    }
    
    // Remaining rows: extend the previous row's solutions by one block
    for (int i=1; i<maxLines; i++) {
      // Cell (i,j) covers lines up to j, with a last block k+1..j appended to row i-1's solution
      // ending at k. Cells with no valid k keep OPTIMAL_DEFAULT and a null match, and cells with j
      // < i are never written.
      for (int j=i; j<maxLines; j++) {
        double optCost = OPTIMAL_DEFAULT;
        IDPNode bestPrev = null;  
        RecordMatch bestCurr = null;
        for (int k=i-1; k<j; k++) {
          IDPNode prev = m_dpMatrix[(i-1)*maxLines+k];
          RecordMatch curr = getLocalBestMatch(k+1,j);
          // Block scores simply add up; a previous cell still at negative infinity makes the sum
          // negative infinity, which never passes the strict test.
          double currCost = prev.getBestCost() + getLocalBestCost(k+1,j);
          if (currCost > optCost) {
            optCost = currCost;
            bestCurr = curr;
            bestPrev = prev;
          }
        }
        m_dpMatrix[i*maxLines+j].setBestCost(optCost);
        m_dpMatrix[i*maxLines+j].setMatch(bestCurr);
        m_dpMatrix[i*maxLines+j].setBestPrev(bestPrev);
      }
    }

  }


  private ArrayList<RecordMatch> findOptimalSolution() {
    if (m_dpMatrix==null) return null;
    
    int maxLines = m_lineIndex.length;
    double optCost = OPTIMAL_DEFAULT;
    int optI=-1;
    int optJ=maxLines-1;
    // The best split may use any number of blocks, so every row's cell for the last line is
    // compared; the strict test keeps the row with fewer blocks on ties.
    for (int i=0; i<maxLines; i++) {
      double currCost = m_dpMatrix[i*maxLines+optJ].getBestCost();
      if (currCost > optCost) {
        optCost = currCost;
        optI = i;
      }
    }
    // With no lines, optJ is -1 and no row is checked, so null is returned.
    if (optI<0 || optJ<0) { // no solution is possible
      return null;
    }
    
    ArrayList<RecordMatch> allMatches = new ArrayList<RecordMatch>();
    IDPNode current = m_dpMatrix[optI*maxLines+optJ];
    while (current != null) {
      // Only add non-null to the result.
      RecordMatch match = ((RecordMatchDPNode)current).getMatch();
      if (match != null) {
        allMatches.add(match); 
      }
      current = current.getBestPrev();
    }

    return allMatches;
  }

}
