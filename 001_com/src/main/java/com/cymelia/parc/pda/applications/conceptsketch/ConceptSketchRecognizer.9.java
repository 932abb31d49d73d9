package com.cymelia.parc.pda.applications.conceptsketch;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.relations.RufObjectSupportRole;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.IScore;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.Wedge;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class ConceptSketchRecognizer extends PPDRoot
  implements IConceptSketchRecognizer, Runnable
{

  public HashSet m_primary_object_hs;

  public DList m_accepted_groups;
  public boolean[][] m_support_relation_matrix;

  public void assignGroupScoresUpwardRecursively(HashSet support_groups_hs)
  {
    // Tscores are reset to scores first because the propagation below only takes minima with the
    // current tscore. Without the reset, tscores left from an earlier pass could only ever go
    // down.
    resetTScoresUpwardRecursively(support_groups_hs);
    for (Iterator ro_iterator = support_groups_hs.iterator();
         ro_iterator.hasNext(); ) {
      Object object = ro_iterator.next();
      if (object instanceof IScore) {
      } else {
        DebugOutput.println("object "+object.toString()
                                  +" is not an instance of IScore ");
      }
      IScore iscore_ro = (IScore) object;
      assignGroupScoresUpwardRecursively((RufObject) iscore_ro);
    }
  }

  public static void assignGroupScoresUpwardRecursively(RufObject ro)
  {
    OrderedSet rosrs =
      ro.getRelationsOfType("RufObjectSupportRole");
    if (rosrs == null) {
      return;
    }
    for (Enumeration rosr_iterator = rosrs.elements();
         rosr_iterator.hasMoreElements(); ) {
      RufObjectSupportRole rosr =
        (RufObjectSupportRole) rosr_iterator.nextElement();
      RufObject supported_ro = rosr.getSupportedRO();
      IScore iscore_supported_ro = (IScore) supported_ro;
      // a supported object never scores above what supports it
      double tscore =
        Fmath.min(iscore_supported_ro.getScore(),
                  Fmath.min(iscore_supported_ro.getTScore(),
                            (((IScore) ro).getTScore()-0.001)));
      // Clamped at 0 so a supporter with a tscore under 0.001 cannot drive a supported object
      // negative. For example, a supporter at tscore 0.9 and a supported object with score 0.95
      // and tscore 0.95 gives min(0.95, 0.95, 0.899) = 0.899.
      tscore = Fmath.max(tscore,0.0);
      iscore_supported_ro.setTScore(tscore);
      // An object reachable through several supporters keeps the lowest cap among those paths,
      // since each visit takes the min with its current tscore.
      assignGroupScoresUpwardRecursively(supported_ro);
    }
  }

  public static void resetTScoresUpwardRecursively(HashSet support_groups_hs)
  {
    for (Iterator ro_iterator = support_groups_hs.iterator();
         ro_iterator.hasNext(); ) {
      Object object = ro_iterator.next();
      if (object instanceof IScore) {
      } else {
        DebugOutput.println("object "+object.toString()
                                  +" is not an instance of IScore ");
      }
      IScore iscore_ro = (IScore) object;
      iscore_ro.getScore();
      if (iscore_ro instanceof CurvilinearObject) {
        // The discount changes the score itself before the tscore is copied from it, so the
        // discounted value is what propagates upward.
        maybeDiscountCurvilinearObjectScore((CurvilinearObject) iscore_ro);
      }
      iscore_ro.setTScore(iscore_ro.getScore());
      resetTScoresUpwardRecursively((RufObject) iscore_ro);
    }
  }

  public static void resetTScoresUpwardRecursively(RufObject ro)
  {
    OrderedSet rosrs =
      ro.getRelationsOfType("RufObjectSupportRole");
    if (rosrs == null) {
      return;
    }
    for (Enumeration rosr_iterator = rosrs.elements();
         rosr_iterator.hasMoreElements(); ) {
      RufObjectSupportRole rosr =
        (RufObjectSupportRole) rosr_iterator.nextElement();
      RufObject supported_ro = rosr.getSupportedRO();
      IScore iscore_sro = (IScore) supported_ro;
      iscore_sro.setTScore(iscore_sro.getScore());
      resetTScoresUpwardRecursively(supported_ro);
    }
  }

  // discounts a curvilinear object whose support atoms also support a closed path
  public static void maybeDiscountCurvilinearObjectScore(CurvilinearObject co)
  {
    // The discount is 0.1 more than the connector base score; the result is floored at 0.
    final double score_discount_amount =
      CurvilinearConnector.m_cc_base_score + 0.1;
    DList co_support_atoms = co.getSupportAtoms();
    DList other_supported_ros =
      RufObject.returnAllExistingRufObjectsRepresentingObjects(co_support_atoms);
    // The object itself is removed so that only other objects built on the same atoms are
    // examined.
    other_supported_ros.remove(co);
    if (other_supported_ros.size() == 0) {
      return;
    }
    for (Enumeration other_supported_ros_iterator = other_supported_ros.elements();
         other_supported_ros_iterator.hasMoreElements(); ) {
      RufObject other_supported_ro =
        (RufObject) other_supported_ros_iterator.nextElement();
      if (other_supported_ro instanceof ClosedPathObject) {
        // At most one discount per call: it returns at the first closed path found.
        co.setScore(Fmath.max(0.0,co.getScore()-score_discount_amount));
        return;
      }
    }
  }

  /**
   * For each NLNode or NLLink in list order, vetoes every other object that shares a support
   * object with it but is not part of its own support. The input order decides which of two
   * competing objects survives. An empty input gives an empty result.
   */
  public DList secondStageNonoverlappingSupportResolution(DList tentatively_accepted_ros)
  {
    DList accepted_ros = new DList();
    HashSet vetoed_ros = new HashSet();
    for (Enumeration ta_iterator = tentatively_accepted_ros.elements();
         ta_iterator.hasMoreElements(); ) {
      RufObject tentatively_accepted_ro = (RufObject) ta_iterator.nextElement();
      // A vetoed object never vetoes others, even if it is a node or link.
      if (vetoed_ros.contains(tentatively_accepted_ro)) continue;
      if ((tentatively_accepted_ro instanceof NLNode) ||
          (tentatively_accepted_ro instanceof NLLink)) {
        RufObject accepted_high_level_ro = tentatively_accepted_ro;
        HashSet accepted_support = accepted_high_level_ro.getAllSupportObjectsRecursively();
        for (Iterator accepted_support_iterator = accepted_support.iterator();
             accepted_support_iterator.hasNext(); ) {
          RufObject accepted_support_ro = (RufObject) accepted_support_iterator.next();
          HashSet accepted_support_supported_objects = accepted_support_ro.getDirectlySupportedROs();
          for (Iterator accepted_support_supported_objects_iterator = accepted_support_supported_objects.iterator();
               accepted_support_supported_objects_iterator.hasNext(); ) {
            RufObject supported_object = (RufObject)
              accepted_support_supported_objects_iterator.next();
            if (supported_object == accepted_high_level_ro) continue;
            // Objects inside the accepted object's own support hierarchy are parts of it, not
            // competitors.
            if (accepted_support.contains(supported_object)) continue;
            if (vetoed_ros.contains(supported_object)) continue;
            DebugOutput.println("need to veto "+supported_object.toString()
                                      +" which is supported by "
                                      +accepted_support_ro.toString()
                                      +" which already supports accepted_ro "
                                      +accepted_high_level_ro.toString());
            vetoed_ros.add(supported_object);
          }
        }
      }
    }
    accepted_ros = Util.setDifference(tentatively_accepted_ros,
                                      Util.hashSetToDList(vetoed_ros));
    return accepted_ros;
  }

  /**
   * Resolves overlaps between a text object and a curvilinear or closed path object built on the
   * same atoms, vetoing one of each pair. Anything built on a loser is then dropped as well.
   */
  public DList thirdStageNonoverlappingSupportResolution(DList tentatively_accepted_rcos)
  {
    DList accepted_rcos = new DList();
    HashSet vetoed_rcos = new HashSet();
    for (Enumeration ta_iterator = tentatively_accepted_rcos.elements();
         ta_iterator.hasMoreElements(); ) {
      RufConcreteObject tentatively_accepted_rco =
        (RufConcreteObject) ta_iterator.nextElement();

      if (vetoed_rcos.contains(tentatively_accepted_rco)) continue;
      if (!(tentatively_accepted_rco instanceof TextObject)) continue;
      TextObject to = (TextObject) tentatively_accepted_rco;
      DList to_support = to.getSupportAtoms();
      DList also_supported_rcos =
        Util.hashSetToDList(RufObject.gatherROsSupportedByRufObjectsUpwardRecursively(to_support));
      if (also_supported_rcos.size() == 0) continue;
      for (Enumeration also_supported_rco_iterator = also_supported_rcos.elements();
           also_supported_rco_iterator.hasMoreElements(); ) {
        RufConcreteObject also_supported_rco = (RufConcreteObject)
          also_supported_rco_iterator.nextElement();
        if (also_supported_rco == to) continue;
        // Atomic objects are never vetoed here.
        if (also_supported_rco.getIsAtomic()) continue;
        if (!(also_supported_rco instanceof CurvilinearObject)  &&
            !(also_supported_rco instanceof ClosedPathObject)) {
          DebugOutput.println("in thirdStageNonoverlappingSupportResolution "+
                                    to.toString()+" conflicts with "+
                                    also_supported_rco.toString()+
                                    " which is not a CO or CPO but that's okay");
          continue;
        }
        // Bounding boxes whose greatest difference is under 2.0 count as the same.
        boolean b_bboxes_the_same =
          (BoundingBox.twoBoundingBoxesMaxDifference(to.getBoundingBox(),
                                                     also_supported_rco.getBoundingBox()) < 2.0);
        String text = to.getText();
        boolean short_string = (text.length() <= 2);
        boolean odd_char_string = true;
        if (text.indexOf("-") > 0) {
          odd_char_string = true;
        }
        boolean low_to_confidence = false;
        if (to.getScore() < 0.5) {
          low_to_confidence = true;
        }
        boolean to_supports_accepted_NLL_or_NLN =
          rcoSupportsAcceptedNLLorNLN(to,tentatively_accepted_rcos);
        // When the boxes match, the text object always loses. Otherwise the other object is vetoed
        // if the text is confident (score at least 0.5), or if it supports an accepted node or
        // link. It is also vetoed if the remaining string test holds.
        if (!b_bboxes_the_same &&
            (!low_to_confidence || (!short_string && !odd_char_string) ||
             to_supports_accepted_NLL_or_NLN)) {
          DebugOutput.println(also_supported_rco.toString()+ " vetoed by " +
                              to.toString()+ " bboxes same: "+b_bboxes_the_same+
                              " to_conf: "+to.getScore()+" text: "+ text);
          vetoed_rcos.add(also_supported_rco);
        } else {
          DebugOutput.println(to.toString()+ " vetoed by " +
                              also_supported_rco+ " bboxes same: "+b_bboxes_the_same+
                              " to_conf: "+to.getScore()+" text: "+ text);
          // Processing continues over the other conflicts after the text is vetoed. Adding it
          // again has no effect because the set holds it once.
          vetoed_rcos.add(to);
        }
      }
    }
    // Second pass: everything supported, directly or not, by a vetoed object is vetoed too, so no
    // accepted object rests on a rejected one. These are gathered in a separate set because adding
    // to vetoed_rcos while iterating it would break the HashSet iterator.
    HashSet also_vetoed_rcos = new HashSet();

    for (Iterator vetoed_rcos_iterator = vetoed_rcos.iterator();
         vetoed_rcos_iterator.hasNext(); ) {
      RufConcreteObject vetoed_rco =
        (RufConcreteObject) vetoed_rcos_iterator.next();
      HashSet vetoed_rcos_supported_ros = vetoed_rco.gatherAllSupportedRufObjectsUpwardRecursively();
      also_vetoed_rcos.addAll(vetoed_rcos_supported_ros);
    }
    vetoed_rcos.addAll(also_vetoed_rcos);

    accepted_rcos = Util.setDifference(tentatively_accepted_rcos,
                                       Util.hashSetToDList(vetoed_rcos));
    return accepted_rcos;
  }


  /**
   * Looks only at directly supported objects, and counts only NLNode or NLLink instances that
   * appear in accepted_ros.
   */
  public static boolean rcoSupportsAcceptedNLLorNLN(RufConcreteObject rco, DList accepted_ros)
  {
    HashSet supported_ros = rco.getDirectlySupportedROs();
    for (Iterator supported_ro_iterator = supported_ros.iterator();
         supported_ro_iterator.hasNext(); ) {
      RufObject supported_ro = (RufObject) supported_ro_iterator.next();
      if ((supported_ro instanceof NLNode) ||
          (supported_ro instanceof NLLink)) {
        if (accepted_ros.contains(supported_ro)) return true;
      }
    }
    return false;
  }

  /**
   * Checks every accepted group without stopping at the first failure, so every problem is
   * printed. Returns true only if all groups pass.
   */
  public boolean checkThatAllSupportIsAccepted()
  {
    boolean ok_p = true;
    DebugOutput.println("checking accepted groups");
    Util.printRawList(m_accepted_groups);
    for (Enumeration accepted_groups_iterator = m_accepted_groups.elements();
         accepted_groups_iterator.hasMoreElements(); ) {
      RufObject accepted_group = (RufObject) accepted_groups_iterator.nextElement();
      if (!checkThatAllSupportIsAccepted(accepted_group)) {
        ok_p = false;
      }
    }
    return ok_p;
  }

  /**
   * The matrix is indexed [go_index][so_index]. This prints each row index whose entry in the
   * given column is set.
   */
  public void whoIsSupportedBySOIndex(int so_index_of_interest)
  {
    for (int go_index = 0; go_index < m_support_relation_matrix.length; go_index++) {
      if (m_support_relation_matrix[go_index][so_index_of_interest]) {
        DebugOutput.print(" " + go_index);
      }
    }
    DebugOutput.println(" ");
  }

  /**
   * Prints each column index set in the given row.
   */
  public void whoSupportsGOIndex(int go_index_of_interest)
  {
    for (int so_index = 0; so_index < m_support_relation_matrix[1].length; so_index++) {
      if (m_support_relation_matrix[go_index_of_interest][so_index]) {
        DebugOutput.print(" " + so_index);
      }
    }
    DebugOutput.println(" ");
  }

  /**
   * Atomic support must be in m_primary_object_hs and molecular support must be in
   * m_accepted_groups. Every missing object is reported, not just the first.
   */
  public boolean checkThatAllSupportIsAccepted(RufObject ro)
  {
    boolean ok_p = true;
    HashSet support_objects = ro.getAllSupportObjectsRecursively();
    for (Iterator iterator = support_objects.iterator();
         iterator.hasNext(); ) {
      RufObject support_ro = (RufObject) iterator.next();
      if (support_ro.getIsAtomic()) {
        if (!m_primary_object_hs.contains(support_ro)) {
          DebugOutput.println("problem: ro "+ro.toString()+" supported by "+
                              "atomic "+support_ro.toString()+" not in primary_objects_hs");
          ok_p = false;
        }
      } else /* not atomic */ {
        if (!m_accepted_groups.contains(support_ro)) {
          DebugOutput.println("problem: ro "+ro.toString()+" supported by "+
                              "molecular "+support_ro.toString()+" not in m_accepted_groups");
          ok_p = false;
        }
      }
    }
    return ok_p;
  }

  public static RufObjectScoreComparator m_ruf_object_score_comparator =
  new RufObjectScoreComparator();

  /**
   * Returns true only when o1 scores strictly higher than o2, so ordering by it puts higher scores
   * first. Equal scores return false.
   */
  static public class RufObjectScoreComparator implements BinaryPredicate
  {
    @Override
    public boolean execute(Object o1, Object o2)
    {
      RufObject ro1 = (RufObject) o1;
      RufObject ro2 = (RufObject) o2;
      double score1 = getROScore(ro1);
      double score2 = getROScore(ro2);
      if (score1 > score2) {
        return true;
      } else {
        return false;
      }
    }
  }


  public static RufObjectTScoreComparator m_ruf_object_tscore_comparator = new RufObjectTScoreComparator();

  public static final double WEDGE_HYPOTHESIS_SCORE_THRESHOLD = 0.5;
  public static final double ARROWHEAD_HYPOTHESIS_SCORE_THRESHOLD = 0.8;
  public static final double CURVILINEAR_CONNECTOR_SCORE_THRESHOLD = 0.4;

  /**
   * The same ordering as the score comparator, but on tscores from IScore.
   */
  static public class RufObjectTScoreComparator implements BinaryPredicate
  {
    @Override
    public boolean execute(Object o1, Object o2)
    {
      IScore ro1 = (IScore) o1;
      IScore ro2 = (IScore) o2;
      double score1 = ro1.getTScore();
      double score2 = ro2.getTScore();
      if (score1 > score2) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Only text and closed path objects have a score here; every other kind scores 0.0.
   */
  public static double getROScore(RufObject ro)
  {
    double score = 0.0;

    if (ro instanceof TextObject) {
      score = ((TextObject)ro).getLooksLikeTextScore();
    } else if (ro instanceof ClosedPathObject) {
      score = ((ClosedPathObject)ro).getEnclosureScore();
    }
    return score;
  }

  public void printScores(DList ro_list)
  {
    DebugOutput.println("RufObject scores:");
    for (int i = 0; i < ro_list.size(); i++) {
      DebugOutput.print(String.valueOf(getROScore((RufObject)ro_list.at(i)))+" ");
    }
    DebugOutput.println("");
  }

  /**
   * Proposes wedges at stroke ends that share a junction with another end, pairing each with its
   * corner partners. A pair scoring above WEDGE_HYPOTHESIS_SCORE_THRESHOLD becomes a wedge, and
   * the new wedges are returned.
   */
  public DList formWedgesFromPenStrokes(DList pen_strokes)
  {
    SimpleEndToken possible_wedge_end;
    SimpleEndToken possible_wedge_partner_end = null;
    // Out-parameters filled by twoEndTokensWedgePoseScore: five wedge parameters and the left-side
    // flag. They are reused across calls, so read them only right after the call that filled them.
    double[] wedge_param_passer = new double[5];
    boolean[] left_is_1_passer = new boolean[1];

    DList new_wedges = new DList();

    for (Enumeration ps_iterator = pen_strokes.elements();
         ps_iterator.hasMoreElements(); ) {
      PenStroke ps = (PenStroke) ps_iterator.nextElement();
      SimpleEndToken ps_head_end = (SimpleEndToken) ps.getHeadEnd();
      SimpleEndToken ps_tail_end = (SimpleEndToken) ps.getTailEnd();

      // Only the first junction of the end is examined; an end alone at its junction cannot form a
      // wedge.
      if (((JunctionObject) ps_head_end.getJunctionsParticipatedIn_dl().front()).getEnds_dl().size() > 1) {
        possible_wedge_end = ps_head_end;
        OrderedSet corner_partner_relations =
          possible_wedge_end.getRelationsOfType("CornerAssertionLink");
        if (corner_partner_relations != null) {
          Enumeration corner_partner_relation_iterator = corner_partner_relations.elements();

          // ends that already form a wedge with this end are skipped
          DList already_wedge_partner_ends = new DList();
          OrderedSet ro_support_roles =
            possible_wedge_end.getPrimaryParent().getRelationsOfType("RufObjectSupportRole");
          if (ro_support_roles != null) {
            Enumeration ro_support_role_iterator = ro_support_roles.elements();
            while (ro_support_role_iterator.hasMoreElements()) {
              RufObjectSupportRole rosr =
                (RufObjectSupportRole) ro_support_role_iterator.nextElement();
              RufObject supported_ro = rosr.getSupportedObject();
              if (supported_ro instanceof Wedge) {
                Wedge supported_wedge = (Wedge) supported_ro;
                EndToken other_end = supported_wedge.getOtherEnd(possible_wedge_end);
                if (other_end != null) {
                  already_wedge_partner_ends.add(other_end);
                }
              }
            }
          }

          while (corner_partner_relation_iterator.hasMoreElements()) {
            CornerAssertionLink link =
              (CornerAssertionLink) corner_partner_relation_iterator.nextElement();
            possible_wedge_partner_end = (SimpleEndToken) link.getLinkToToken();
            // Skipping known partners keeps the same pair from being built again, including from
            // the partner's side.
            if (already_wedge_partner_ends.contains(possible_wedge_partner_end)) continue;
            double score =
              Wedge.twoEndTokensWedgePoseScore(possible_wedge_end,
                                               possible_wedge_partner_end,
                                               wedge_param_passer,
                                               left_is_1_passer);
            if (score > WEDGE_HYPOTHESIS_SCORE_THRESHOLD) {
              Wedge wedge;
              // The flag says whether the current end is the left one; the left end is always
              // passed first to the constructor.
              if (left_is_1_passer[0]) {
                wedge =
                  new Wedge(possible_wedge_end,
                            possible_wedge_partner_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4], score);
              } else {
                wedge =
                  new Wedge(possible_wedge_partner_end,
                            possible_wedge_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4],score);
              }
              // Registering the wedge with its atoms makes it visible to the duplicate check when
              // the partner end is processed later.
              new_wedges.add(wedge);
              (wedge).addSelfSupportRoleToSupportAtoms();
            }
          }
        }
      }
      // Same steps as for the head end, applied to the tail end.
      if (((JunctionObject) ps_tail_end.getJunctionsParticipatedIn_dl().front()).getEnds_dl().size() > 1) {
        possible_wedge_end = ps_tail_end;
        OrderedSet corner_partner_relations =
          possible_wedge_end.getRelationsOfType("CornerAssertionLink");
        if (corner_partner_relations != null) {
          Enumeration corner_partner_relation_iterator = corner_partner_relations.elements();

          DList already_wedge_partner_ends = new DList();
          OrderedSet ro_support_roles =
            possible_wedge_end.getPrimaryParent().getRelationsOfType("RufObjectSupportRole");
          if (ro_support_roles != null) {
            Enumeration ro_support_role_iterator = ro_support_roles.elements();
            while (ro_support_role_iterator.hasMoreElements()) {
              RufObjectSupportRole rosr =
                (RufObjectSupportRole) ro_support_role_iterator.nextElement();
              RufObject supported_ro = rosr.getSupportedObject();
              if (supported_ro instanceof Wedge) {
                Wedge supported_wedge = (Wedge) supported_ro;
                EndToken other_end = supported_wedge.getOtherEnd(possible_wedge_end);
                if (other_end != null) {
                  already_wedge_partner_ends.add(other_end);
                }
              }
            }
          }

          while (corner_partner_relation_iterator.hasMoreElements()) {
            CornerAssertionLink link =
              (CornerAssertionLink) corner_partner_relation_iterator.nextElement();
            possible_wedge_partner_end = (SimpleEndToken) link.getLinkToToken();
            if (already_wedge_partner_ends.contains(possible_wedge_partner_end)) continue;
            double score =
              Wedge.twoEndTokensWedgePoseScore(possible_wedge_end,
                                               possible_wedge_partner_end,
                                               wedge_param_passer,
                                               left_is_1_passer);
            if (score > WEDGE_HYPOTHESIS_SCORE_THRESHOLD) {
              Wedge wedge;
              if (left_is_1_passer[0]) {
                wedge =
                  new Wedge(possible_wedge_end,
                            possible_wedge_partner_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4], score);
              } else {
                wedge =
                  new Wedge(possible_wedge_partner_end,
                            possible_wedge_end,
                            wedge_param_passer[0],
                            wedge_param_passer[1],
                            wedge_param_passer[2],
                            wedge_param_passer[3],
                            wedge_param_passer[4],score);
              }
              new_wedges.add(wedge);
              (wedge).addSelfSupportRoleToSupportAtoms();
            }
          }
        }
      }
    }
    return new_wedges;
  }

}
