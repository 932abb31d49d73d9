/*
 * One node of the record-match dynamic program, holding the match chosen for a block, the
 * cumulative cost of the best path ending there and a link to the previous node on that path. Only
 * these three values are stored; the other IDPNode methods return null or 0 or do nothing.
 */
package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.structureLocator.RecordMatch;

import java.util.ArrayList;

public class RecordMatchDPNode implements IDPNode {
  public static final String MIN="minimum";
  public static final String MAX="maximum";

  private RecordMatch m_match;
  private double m_cost;
  private IDPNode m_prev;

  public RecordMatchDPNode(RecordMatch _match, double _cost, IDPNode _prev) {
    m_match = _match;
    m_cost = _cost;
    m_prev = _prev;
  }
  public RecordMatchDPNode(RecordMatch _match, double _cost) {
    this(_match,_cost,null);
  }

  /**
   * MIN starts the cost at positive infinity and MAX at negative infinity, so the first real cost
   * compared under that optimum replaces it; any other string leaves the cost at 0.0. The strings
   * are compared with compareTo, so a null optimumType throws NullPointerException.
   */
  public RecordMatchDPNode(RecordMatch _match, String optimumType) {
    this(_match, 0.0, null);
    if (optimumType.compareTo(MIN) == 0) {
      m_cost = Double.POSITIVE_INFINITY;
    } else if (optimumType.compareTo(MAX) == 0) {
      m_cost = Double.NEGATIVE_INFINITY;
    }
  }

  public RecordMatchDPNode(String optimumType) {
    this(null, optimumType);
  }

  @Override
  public ArrayList<IDPNode> getPrevCandidates() {
    return null;
  }
  
  @Override
  public PPDRoot getContent() {
    return null;
  }

  public RecordMatch getMatch() {
    return m_match;
  }

  @Override
  public double getBestCost() {
    return m_cost;
  }

  
  @Override
  public IDPNode getBestPrev() {
    return m_prev;
  }

  public void setMatch(RecordMatch _match) {
    m_match = _match;
  }
  
  @Override
  public void setBestCost(double _cost) {
    m_cost = _cost;
  }
  
  @Override
  public void setBestPrev(IDPNode _prev) {
    m_prev = _prev;
  }
  
  @Override
  public double getLocalCost() {
    return 0;
  }

  @Override
  public void setLocalCost(double cost) {
    //do nothing
  }

  @Override
  public void addLinkingCost(IDPNode candidate, double cost) {
    //do nothing
  }
  @Override
  public double getLinkingCost(IDPNode prevNode) {
    return 0;
  }

  @Override
  public int getIndexInSequence() {
    return 0;
  }

}
