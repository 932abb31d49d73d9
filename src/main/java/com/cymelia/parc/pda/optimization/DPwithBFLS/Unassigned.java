/*
 * Static costs for text left outside any record match, either one flat value per line or a value
 * proportional to area.
 */
package com.cymelia.parc.pda.optimization.DPwithBFLS;

import com.cymelia.parc.pda.tokens.ITextObject;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;

import java.util.ArrayList;
import java.util.ListIterator;

public class Unassigned {
  public static final double DEFAULT = -1000.0;

  // Per unit area cost of leaving text unassigned to a record match
  public static final double PER_UNIT_COST = -100.0;
  
  /**
   * Shared mutable state: setUnassignedCost overwrites it for every caller, and computeCost
   * returns whatever value was set last.
   */
  public static double m_unassignedLine = PER_UNIT_COST;

  public static void setUnassignedCost(double lineCost) {
    m_unassignedLine = lineCost;
  }
  /** Cost of leaving a single text line unassigned
   */
  public static double computeCost(TextLine textLine) {
    if (textLine==null) return 0;

    return m_unassignedLine;
  }
  /**
   * Same flat cost as the TextLine overload, whatever the object's size; null gives 0.
   */
  public static double computeCost(TextObject textObject) {
    if (textObject==null) return 0;

    return m_unassignedLine;
  }

  /**
   * Sums PER_UNIT_COST times area over normFactor for each object in the line; an object of area
   * 50 with normFactor 1000 costs -5. A normFactor of 0 gives an infinite or NaN cost, not an
   * exception.
   */
  public static double computeCost_propArea(TextLine textLine, double normFactor) {
    if (textLine==null) return 0;

    double cost = 0;
    ArrayList<ITextObject> tos = textLine.getTextObjects();
    ListIterator<ITextObject> iter = tos.listIterator();
    while (iter.hasNext()) {
      TextObject to = (TextObject) iter.next();
      double area = to.getBoundingBox().getArea();
      cost += (PER_UNIT_COST * area/normFactor); 
    }
    return cost;
  }

  public static double computeCost_propArea(TextObject to, double normFactor) {
    if (to==null) return 0;

    double area = to.getBoundingBox().getArea();
    return (PER_UNIT_COST * area/normFactor);
  }

}
