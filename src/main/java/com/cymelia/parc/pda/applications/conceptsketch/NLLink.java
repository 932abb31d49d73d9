package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Ellipse;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.IAlternativeSupport;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.IScore;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.HashMap;

/** NLLink - An alternative formality that groups a curvilinear connector and an optional label.
    It corresponds to a link line in a node-link diagram. 
*/

public class NLLink extends RufConcreteObject 
                         implements IAlternativeSupport, IScore {
  // fields
   public RufConcreteObject m_link_connector;
   public RufConcreteObject m_link_label;

  // Associated nodes, the tail node is the node at "from" the end of 
   // the link.
   // The head node has an arrow pointing to it. This node is the "to" node.

   public DList m_possible_tail_associated_nodes = new DList();
   public DList m_possible_head_associated_nodes = new DList();

   /**
    * Null until a set call picks one node from the possible list.
    */
   public NLNode m_tail_associated_node = null;
   public NLNode m_head_associated_node = null;

   // IScore
   public double m_score;

   // Per-end scores; not set in this class.
   public double m_tail_score;
   public double m_head_score;

   /**
    * Kept apart from m_score and only changed through setTScore.
    */
   public double m_tscore = 0.0;


  public NLLink(CurvilinearConnector cc) {
    this(cc, 1.0);
  }

  public NLLink(CurvilinearConnector cc, double score) {
    // link with no label
    m_link_connector = cc;

    m_score = score;

    setBoundingBox(new BoundingBox(cc.getBoundingBox()));

    new RufObjectSupportRole(cc, this);

    // Non-atomic, so the support queries descend into connector and label rather than returning
    // this link.
    m_b_atomic = false;
  }

  public NLLink(CurvilinearConnector cc, ITextField link_label) {
    this (cc, link_label, 1.0);

  }

  public NLLink(CurvilinearConnector cc, ITextField link_label, double score) {
    // link with a label
    m_link_connector = cc;
    // the label is expected to be a RufConcreteObject
    m_link_label = (RufConcreteObject)link_label;

    m_score = score;

    setBoundingBox(new BoundingBox(cc.getBoundingBox()));

    new RufObjectSupportRole(cc, this);
    // Both connector and label get a support role pointing back to this link.
    new RufObjectSupportRole(
         (RufConcreteObject)link_label, this);

    m_b_atomic = false;
  }

   public RufConcreteObject getLinkLabel() {
      return m_link_label;
   }


   public RufConcreteObject getLinkConnector() {
      return m_link_connector;
   }



   public NLNode getTailAssociatedNode() {
      return m_tail_associated_node;
   }
   public void setTailAssociatedNode(NLNode nl_node) {
      m_tail_associated_node = nl_node;
   }

   public void addPossibleTailAssociatedNode(NLNode nl_node) {
      // Duplicates are ignored by the list's contains check, so each node appears once.
      if (!m_possible_tail_associated_nodes.contains(nl_node)) {
         m_possible_tail_associated_nodes.add(nl_node);
      }
   }


   public NLNode getHeadAssociatedNode() {
      return m_head_associated_node;
   }
   public void setHeadAssociatedNode(NLNode nl_node) {
      m_head_associated_node = nl_node;
   }

   public void addPossibleHeadAssociatedNode(NLNode nl_node) {
      // Duplicates are ignored by the list's contains check, so each node appears once.
      if (!m_possible_head_associated_nodes.contains(nl_node)) {
         m_possible_head_associated_nodes.add(nl_node);
      }
   }



    // IScore interface
    public double getScore() {return m_score;}

    public double getTScore() {return m_tscore;}
    public void setTScore(double val) {m_tscore = val;}

  // RufObject methods
   public DList getSupportAtoms() {
    DList res = new DList();
    // An atomic link is its own sole support atom.
    if (getIsAtomic()) {
      res.add(this);
      return res;
    }

    if (m_link_label != null) {
      // clone to make sure we don't destructively modify list.
       res = Util.nappend(res, (DList)m_link_label.getSupportAtoms().clone());
    }
    if (m_link_connector != null) {
       res = Util.nappend(res, (DList)m_link_connector.getSupportAtoms().clone());
    }

    return res;

  }

  public DList getLexigraphicallySortedSupportAtoms() {
    // getSupportAtoms returns a new list built from clones, so sorting it in place leaves the
    // parts' own lists unordered.
    DList support_atoms = getSupportAtoms();

    // Sort the support atoms by their ids
    Sorting.sort(support_atoms, PPDRoot.ms_ppdid_comparator);

    return support_atoms;
  }



  /**
   * Unlike getSupportAtoms, the connector is listed before the label here.
   */
  public DList getDirectSupportObjects() {
    DList res = new DList();
    if (getIsAtomic()) {
      res.add(this);
      return res;
    }

    if (m_link_connector != null) {
      res.add(m_link_connector);
    }
    if (m_link_label != null) {
      res.add(m_link_label);
    }
    return res;

  }

  // describe
  public void describe() {
    String link_connector_string;
    if (m_link_connector == null) {
      link_connector_string = "null";
    } else {
      link_connector_string = m_link_connector.toString();
    }

    String link_label_string;
    if (m_link_label == null) {
      link_label_string = "null";
    } else {
      link_label_string = m_link_label.toString();
    }

    DebugOutput.println(toString() + " connector: " + link_connector_string +
                        " label: " + link_label_string + " score: " + m_score);

    if (m_possible_tail_associated_nodes != null && 
            m_possible_tail_associated_nodes.size() > 0) {
      DebugOutput.print(" possible_tail_associated_nodes: ");
      java.util.Enumeration iterator = m_possible_tail_associated_nodes.elements();
      while (iterator.hasMoreElements()) {
        RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
        DebugOutput.print(" " + rco.toString());
      }
      DebugOutput.println(" ");
    }
    if (m_possible_head_associated_nodes != null && 
            m_possible_head_associated_nodes.size() > 0) {
      DebugOutput.print(" possible_head_associated_nodes: ");
      java.util.Enumeration iterator = m_possible_head_associated_nodes.elements();
      while (iterator.hasMoreElements()) {
        RufConcreteObject rco = (RufConcreteObject)iterator.nextElement();
        DebugOutput.print(" " + rco.toString());
      }
      DebugOutput.println(" ");
    }
  }

  // IAlternativeSupport
  public void swapRoleSpecificFormalityRelations(RufObject ref_ro, RufObject alt_ro) {
    // Matched by identity. If ref_ro is neither part, nothing changes.
    if (ref_ro == m_link_label) {
      m_link_label = (RufConcreteObject)alt_ro;
    } else if (ref_ro == m_link_connector) {
      m_link_connector = (RufConcreteObject)alt_ro;
    }
  }


  // swapAtomicSupportForAlternativeFormality
  public void swapAtomicSupportForAlternativeFormality
              (DList obsolete_support_atoms, DList new_support_atoms) {
    // update role field
    m_supportl_atoms.removeSupportObjects(obsolete_support_atoms);
    // Removal runs before the append, so an atom in both lists stays in the support list.
    m_supportl_atoms.append(new_support_atoms);

    // Roles and selectability are dropped for obsolete atoms before new ones are registered. An
    // atom in both lists therefore ends up registered.
    java.util.Enumeration iterator = obsolete_support_atoms.elements();
    while (iterator.hasMoreElements()) {
      RufConcreteObject obsolete_support_atom = (RufConcreteObject)iterator.nextElement();
       // First remove the support role.
       obsolete_support_atom.removeSupportRoleForObject("RufObjectSupportRole", this);
       obsolete_support_atom.removeSelectable(this);
    }

    iterator = new_support_atoms.elements();
    while (iterator.hasMoreElements()) {
      // Any existing role toward this link is removed before a new one is made, so an atom never
      // carries two roles for it.
      RufConcreteObject new_support_atom = (RufConcreteObject)iterator.nextElement();
       // First remove the support role.
       new_support_atom.removeSupportRoleForObject("RufObjectSupportRole", this);
       // now associate this object as a support object for this link.
       new RufObjectSupportRole(new_support_atom, this);
       // associate as a mouse selectable object
       new_support_atom.addSelectable(this);
    }
  }


   // utility methods for cc and ellipses.

   // This memoized structure associates each rco with the ellipse
   // derived from its pose.
   public static HashMap m_rco_ellipse_hashmap = new HashMap();


   /**
    * Memoized per rco through the map's key lookup. A null ellipse is not stored, so a pose that
    * yields none is recomputed on every call. Entries are never removed here, so the static map
    * keeps every rco it has seen.
    */
   public static Ellipse getRCOCounterpartEllipse(RufConcreteObject rco) {
      // See if we already have an ellipse for this rco
      Ellipse ellipse = (Ellipse)m_rco_ellipse_hashmap.get(rco);
      if (ellipse != null) {
         return ellipse;
      }

      // If we have no existing ellipse, go and make one
      ellipse = Ellipse.getEllipseFromPose(rco.getPose());
      if (ellipse == null) {
         return null;
      } else {
         m_rco_ellipse_hashmap.put(rco, ellipse);
         return ellipse;
      }
   }
   


  // The following methods create lists of 
  // curvilinear connectors and rcos linked together.
  // They do not yet create the full link CO, but simply
  // identify the key features -- the connector, the 
  // rco (ellipse) and the connecting end.

  public static class CC_RCO_TentativeLink {
    RufConcreteObject m_cc;
    RufConcreteObject m_rco;
    int m_connection_end; // 0=head, 2=tail
    double m_score;

    public CC_RCO_TentativeLink(RufConcreteObject cc, RufConcreteObject rco,
                     int connection_end, double score) {
        m_cc = cc;
        m_rco = rco;
        m_connection_end = connection_end;
        m_score = score;
    }
 
   public String toString() {
      return new String(
           "CC_RCO_TL:[" + m_cc.toString() + "--" + m_rco.toString() + "] ");
   }

    public RufConcreteObject getCC() {
      return m_cc;
    }
    public RufConcreteObject getRCO() {
      return m_rco;
    }
    public int getConnectionEnd() {
      return m_connection_end;
    }
    public double getScore() {
      return m_score;
    }
  }

  // The following method creates tentative links.
  // The score of each end is the product of the connector's internal
  // score and the end's pointing-to score.
  public static DList find_CC_RCO_Pairs(DList cc_list, DList rco_list) {
     return find_CC_RCO_Pairs(cc_list, rco_list, m_default_cc_rco_score_threshold);
  }

   public static double m_default_cc_rco_score_threshold = 0.5;

   /**
    * Keeps one tentative link per (connector, rco, end) whose product score is strictly above the
    * threshold. Both ends may link to the same rco, and one end may link to several rcos. For
    * example, internal 0.8 times pointing 0.7 gives 0.56, which is kept at 0.5; 0.8 times 0.6
    * gives 0.48, which is dropped.
    */
   public static DList find_CC_RCO_Pairs(
                         DList cc_list, DList rco_list, double score_threshold) {
    DList ccrcotl_list = new DList();

    // For now, this one is not really used.   
    DList edge_link_ccrcotl_list = new DList();

    // handle normal connectors
    java.util.Enumeration cc_list_iterator = cc_list.elements();
    while (cc_list_iterator.hasMoreElements()) {
      Object object = cc_list_iterator.nextElement();
      if (object instanceof CurvilinearConnector) {
        CurvilinearConnector cc = (CurvilinearConnector)object;

        // this under-evaluates a cc whose gaps are not closed.
        double cc_internal_score = cc.getScore();

        SimpleEndToken tail_end = (SimpleEndToken)cc.getTailEnd();
        SimpleEndToken head_end = (SimpleEndToken)cc.getHeadEnd();


        java.util.Enumeration rco_iterator = rco_list.elements();
        while (rco_iterator.hasMoreElements()) {
          RufConcreteObject rco = (RufConcreteObject)rco_iterator.nextElement();
           Ellipse ellipse = getRCOCounterpartEllipse(rco);

          double this_pointing_to_score;
          double this_score;

          // rco->tail connection
          this_pointing_to_score =
                      CurvilinearConnector.connectorEndPointingToEllipseScore(tail_end, ellipse);
          this_score = cc_internal_score * this_pointing_to_score;

          if (this_score > score_threshold) {
            CC_RCO_TentativeLink ccrcotl =
                new CC_RCO_TentativeLink(cc, rco, 2, this_score);
            ccrcotl_list.add(ccrcotl);
          }

          // rco-> head connection
          this_pointing_to_score = 
                      CurvilinearConnector.connectorEndPointingToEllipseScore(head_end, ellipse);
          this_score = cc_internal_score * this_pointing_to_score;

          if (this_score > score_threshold) {
            CC_RCO_TentativeLink ccrcotl =
                new CC_RCO_TentativeLink(cc, rco, 0, this_score);
            ccrcotl_list.add(ccrcotl);
          }
        }
      }
    }

    DebugOutput.println("exiting NLLink.find_CC_RCO_Pairs");
    return ccrcotl_list;
  }

  // Scores how well either end of the connector points to the closed path object.
  public static double testCCCPONLLinkScore(CurvilinearConnector cc, 
                                            ClosedPathObject cpo) {
        // This under-evaluates a cc whose gaps are not closed.
        double cc_internal_score = cc.getScore();
        // make sure these calls tell us the score.
        boolean storage = CurvilinearConnector.m_tell_connector_score;
        // The caller's setting was saved above and is put back before returning, so this call
        // leaves the flag as it found it.
        CurvilinearConnector.setTellConnectorScore(true);

        SimpleEndToken tail_end = (SimpleEndToken)cc.getTailEnd();
        SimpleEndToken head_end = (SimpleEndToken)cc.getHeadEnd();

        // This portion of the code should track changes in
        // find_CC_RCO_Pairs above.

        double this_pointing_to_score;
        double tail_score;
        double head_score;

        cc_internal_score = cc.getScore();

        Ellipse ellipse = getRCOCounterpartEllipse(cpo);

        // rco->tail connection
        this_pointing_to_score =
                    CurvilinearConnector.connectorEndPointingToEllipseScore(tail_end, ellipse);
        tail_score = cc_internal_score * this_pointing_to_score;

        // rco-> head connection
        this_pointing_to_score = 
                    CurvilinearConnector.connectorEndPointingToEllipseScore(head_end, ellipse);
        head_score = cc_internal_score * this_pointing_to_score;

        DebugOutput.println("cc internal_score: " + cc_internal_score + 
                            " tail score: " + tail_score + 
                            " head_score: " + head_score);

        CurvilinearConnector.setTellConnectorScore(storage);

        // Only the better end counts. With internal 0.8, tail pointing 0.9 and head pointing 0.4,
        // the result is max(0.72, 0.32) = 0.72.
        return Fmath.max(tail_score, head_score);
  }

  // Creates an NLLink for each connector whose ends point well
  // enough to the rcos in the list.
  static public DList findNLLinkHypotheses(DList cc_list, DList rco_list) {
    DList nllink_list = new DList();

    // threshold for declaring the triplet cc-->rco-->rco to constitute
    // a link hypothesis.
    double score_threshold = 0.5;

    java.util.Enumeration cc_list_iterator = cc_list.elements();
    while (cc_list_iterator.hasMoreElements()) {
      Object object = cc_list_iterator.nextElement();
      if (object instanceof CurvilinearConnector) {
        CurvilinearConnector cc = (CurvilinearConnector)object;
        double cc_internal_score = cc.getScore();

        SimpleEndToken tail_end = (SimpleEndToken)cc.getTailEnd();
        SimpleEndToken head_end = (SimpleEndToken)cc.getHeadEnd();

        // Each end takes its best rco on its own, so both ends may be scored against the same rco.
        double cc_link_to_tail_score =
                   findBestEndPointingToRCOScore(tail_end, rco_list);
        double cc_link_to_head_score =
                   findBestEndPointingToRCOScore(head_end, rco_list);

        // combine the internal score with the best end scores, clamped to [0, 1].
        double score = Fmath.max(0.0, Fmath.min(1.0, cc_internal_score *
                                    Fmath.min(cc_link_to_tail_score, cc_link_to_head_score)));

        // Strictly greater, so a score of exactly 0.5 makes no hypothesis.
        if (score > score_threshold) {
            NLLink nllink = new NLLink(cc, score);
            nllink_list.add(nllink);
        }
      }
    }

    return nllink_list;
  }

  /**
   * Starts from 0.0, so an empty rco list, or only negative scores, gives 0.0.
   */
  public static double findBestEndPointingToRCOScore(SimpleEndToken set, DList rco_list) {

    // go through the rco_list and find best score for specified end;
    double best_score = 0.0;
    double this_score;

    java.util.Enumeration rco_list_iterator = rco_list.elements();
    while (rco_list_iterator.hasMoreElements()) {
      RufConcreteObject rco = (RufConcreteObject)rco_list_iterator.nextElement();
      Ellipse ellipse = getRCOCounterpartEllipse(rco);

      this_score = CurvilinearConnector.connectorEndPointingToEllipseScore(set, ellipse);
      best_score = Fmath.max(this_score, best_score);
    }

    return best_score;
  }

  public static void findICOsEndsPointingToRCO(DList ico_list, RufConcreteObject rco){
    Ellipse ellipse = getRCOCounterpartEllipse(rco);
    findICOsEndsPointingToEllipse(ico_list, rco, ellipse);
  }

  public static void findICOsEndsPointingToEllipse(
                         DList ico_list, RufConcreteObject rco, Ellipse ellipse) {

    java.util.Enumeration ico_list_iterator = ico_list.elements();
    while (ico_list_iterator.hasMoreElements()) {
      Object object = ico_list_iterator.nextElement();
      if (object instanceof ICurvilinearObject) {
          ICurvilinearObject ico = (ICurvilinearObject)object;
          evaluateICOEndsPointingToEllipse(ico, rco, ellipse);
        }
     }
  }

  public static void evaluateICOEndsPointingToRCO(
                         ICurvilinearObject ico, RufConcreteObject rco) {
        Pose pose = rco.getPose();
        // Builds a fresh ellipse from the pose, bypassing the memoized map used by the other
        // helpers.
        Ellipse ellipse = Ellipse.getEllipseFromPose(pose);
        evaluateICOEndsPointingToEllipse(ico, rco, ellipse);
  }

  public static void evaluateICOEndsPointingToEllipse(
                         ICurvilinearObject ico, RufConcreteObject rco, Ellipse ellipse) {

        // filter out ico's that are probably not connectors
        double curve_length_threshold = 20.0;

        // Curves shorter than 20 units are skipped, and neither end is evaluated.
        if (ico.getCurveLength() < curve_length_threshold) return;
        SimpleEndToken tail_end = (SimpleEndToken)ico.getTailEnd();
        SimpleEndToken head_end = (SimpleEndToken)ico.getHeadEnd();

        evaluateICOEndPointingToEllipse(tail_end, rco, ellipse);
        evaluateICOEndPointingToEllipse(head_end, rco, ellipse);
  }

  public static double evaluateICOEndsPointingToRCO(SimpleEndToken set, RufConcreteObject rco) {
    Ellipse ellipse = getRCOCounterpartEllipse(rco);

    return evaluateICOEndPointingToEllipse(set, rco, ellipse);
  }

  public static double evaluateICOEndPointingToEllipse(
                        SimpleEndToken set, RufConcreteObject rco, Ellipse ellipse) {
    double score = CurvilinearConnector.connectorEndPointingToEllipseScore(set, ellipse);

    // Only ends scoring above 0.5 are shown in red and paused on. The score is returned whatever
    // its value.
    if (score > 0.5) {
      set.view(0L, s.red);
      ellipse.view(0L, s.red);
      DebugOutput.println(set.toString() + " " + rco.toString() + " score: " + score);
      s.pause();
      // Views are removed after the pause so nothing stays drawn between calls.
      set.unView();
      ellipse.unView();
    }
    return score;
  }
}
