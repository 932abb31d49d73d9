package com.cymelia.parc.pda.applications.conceptsketch;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.IClosedPathObject;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SSBlackboard;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class ConceptSketchRecognizer extends PPDRoot implements IConceptSketchRecognizer, Runnable {


  public SSBlackboard m_end_bb;
  public HashSet m_primary_object_hs;
  public static int m_running_status_counter = 0;
  /**
   * Each newly added list holds only the current pass's additions and is replaced with an empty
   * list at the end of a recognition pass. The matching full lists accumulate across passes.
   */
  public DList m_newly_added_possible_graphics_penstrokes = new DList();
  public DList m_text_object_hypotheses = new DList();
  public DList m_newly_touched_text_object_hypotheses = new DList();
  public DList m_itext_field_hypotheses = new DList();
  public DList m_newly_added_itext_field_hypotheses = new DList();
  public DList m_newly_destroyed_itext_fields = new DList();
  public DList m_closed_path_object_hypotheses = new DList();
  public DList m_newly_added_closed_path_object_hypotheses = new DList();
  public DList m_wedge_hypotheses = new DList();
  public DList m_newly_added_wedge_hypotheses = new DList();
  public DList m_arrowhead_hypotheses = new DList();
  public DList m_newly_added_arrowhead_hypotheses = new DList();
  public DList m_curvilinear_connector_hypotheses = new DList();
  public DList m_newly_added_curvilinear_connector_hypotheses = new DList();
  public DList m_nl_node_hypotheses = new DList();
  public DList m_newly_added_nl_node_hypotheses = new DList();
  public DList m_nl_link_hypotheses = new DList();
  public DList m_newly_added_nl_link_hypotheses = new DList();
  public DList m_all_group_hypotheses;
  public DList m_node_and_link_hypotheses;
  public DList m_accepted_groups;
  public DList m_new_icos;


  /**
   * Runs structure recognition over the newly added pen strokes and the newly
   * touched text objects: forms wedges, arrowheads, curvilinear connectors and
   * closed path objects, promotes suitable pairs to NLNodes and NLLinks, then
   * searches for the accepted hypotheses and resets the "newly added" lists.
   */
  @Override
  public void performStructureRecognitionOnPreprocessedStrokes() {
    // These snapshots are taken before this pass appends its new closed path objects and
    // connectors, so they hold only hypotheses from earlier passes. The pairing steps below rely
    // on that split to tell old from new.
    DList preexisting_closed_path_object_hypotheses = (DList)m_closed_path_object_hypotheses.clone();
    DList preexisting_curvilinear_connector_hypotheses = (DList)m_curvilinear_connector_hypotheses.clone();
    DebugOutput.println("****performStructureRecognition " + m_newly_added_possible_graphics_penstrokes.size() +
      " newly_added_possible_graphics_penstrokes");
    // The counter is static and shared by every recognizer. Above 1 the call is logged and
    // s.pause() runs before recognition continues.
    if (m_running_status_counter > 1) {
      DebugOutput.println(" called perform recognition with running status counter " + m_running_status_counter);
      s.pause();
    }
    // The early return leaves every newly added list untouched, so anything queued stays pending
    // until a later call.
    if ((m_newly_added_possible_graphics_penstrokes.size() == 0) &&
        (m_newly_touched_text_object_hypotheses.size() == 0)) {
      DebugOutput.println(" no newly_added_possible_graphics_penstrokes and no newly_touched_text_object_hypotheses, so no structure recognition to be done");
      return;
    }
    updateEndLinksOfNewlyAddedPenStrokes();
    m_newly_added_wedge_hypotheses =
      formWedgesFromPenStrokes(m_newly_added_possible_graphics_penstrokes);
    m_wedge_hypotheses = Util.append(m_wedge_hypotheses,m_newly_added_wedge_hypotheses);
    Util.printRawList(m_newly_added_wedge_hypotheses, "new wedges");
    m_newly_added_arrowhead_hypotheses =
      Arrowhead.findArrowheadsFromWedgesAndPossibleShaftEnds(m_newly_added_wedge_hypotheses,
                                                             m_end_bb, 0.8);
    m_arrowhead_hypotheses = Util.append(m_arrowhead_hypotheses, m_newly_added_arrowhead_hypotheses);
    m_new_icos =
      CurvilinearConnector.extendedGroupICOs(Util.hashSetToDList(m_primary_object_hs), m_newly_added_possible_graphics_penstrokes);
    m_newly_added_curvilinear_connector_hypotheses =
      CurvilinearConnector.returnPossibleCurvilinearConnectors(m_new_icos, .4);
    m_curvilinear_connector_hypotheses =
      Util.append(m_curvilinear_connector_hypotheses, m_newly_added_curvilinear_connector_hypotheses);
    // The whole connector list is passed, not just the new connectors, so an arrowhead drawn after
    // its shaft can still attach to an older connector.
    CurvilinearConnector.tackNewArrowheadsOntoCurvilinearConnectors(m_curvilinear_connector_hypotheses,
                                m_newly_added_arrowhead_hypotheses);

    m_newly_added_closed_path_object_hypotheses = formClosedPathGroupsSeededPenStrokes(m_newly_added_possible_graphics_penstrokes);
    m_closed_path_object_hypotheses = Util.append(m_closed_path_object_hypotheses,
      m_newly_added_closed_path_object_hypotheses);
    // Closed path objects must exist before handwriting recognition and text field grouping, which
    // work on what they enclose.
    tellCPOsAboutStrokesTheyEnclose(m_newly_added_closed_path_object_hypotheses);

    performHandwritingRecognitionOnCOsPenStrokeTextObjects(m_newly_touched_text_object_hypotheses);

    createITextFieldGroupsForCPOsEnclosedObjects(m_newly_added_closed_path_object_hypotheses);
    // The new text fields for pairing are the newly touched text objects together with the text
    // fields added in this pass.
    DList all_new_itfs = Util.setUnion(m_newly_touched_text_object_hypotheses,
                                       m_newly_added_itext_field_hypotheses);
    DebugOutput.println("I::::: CPOs that enclose ITextFieldObjects ");
    DList new_itf_cpo_pairs =  new DList();
    // Closed path objects are paired with text fields they enclose: new objects with new fields
    // first, then old objects with new fields, then new objects with every known field.
    DList temp_dlist =
      NLNode.find_ICPO_ITF_Pairs(m_newly_added_closed_path_object_hypotheses,
                                 all_new_itfs);
    new_itf_cpo_pairs = Util.append(new_itf_cpo_pairs, temp_dlist);
    temp_dlist =
      NLNode.find_ICPO_ITF_Pairs(preexisting_closed_path_object_hypotheses,
                                 all_new_itfs);
    new_itf_cpo_pairs = Util.append(new_itf_cpo_pairs, temp_dlist);

    temp_dlist =
      NLNode.find_ICPO_ITF_Pairs(m_newly_added_closed_path_object_hypotheses,
                                 m_itext_field_hypotheses);
    new_itf_cpo_pairs = Util.append(new_itf_cpo_pairs, temp_dlist);
    DList this_newly_added_nl_node_hypotheses =
      promote_ICPO_ITF_PairsToNLNodes(new_itf_cpo_pairs);
    m_newly_added_nl_node_hypotheses = Util.append(m_newly_added_nl_node_hypotheses,
                                                   this_newly_added_nl_node_hypotheses);
    // The newly added node list is emptied at the end of every pass, so at this point it holds
    // only this pass's nodes and nothing is appended twice.
    m_nl_node_hypotheses = Util.append(m_nl_node_hypotheses,m_newly_added_nl_node_hypotheses);
    DebugOutput.println("m_newly_added_nl_node_hypotheses1: ");
    Util.printRawList(m_newly_added_nl_node_hypotheses);
    DebugOutput.println("m_nl_node_hypotheses1: ");
    Util.printRawList(m_nl_node_hypotheses);
    DList new_cc_itextfield_pairs = new DList();
    DebugOutput.println("II::::: CurvilinearConnectors with ITextFields ");

    // The clone keeps the set difference working on a copy. Newly touched text objects are removed
    // so that they count only as new fields in the pairings below.
    DList preexisting_itext_field_hypotheses =
      (DList)Util.setUnion(m_itext_field_hypotheses, m_text_object_hypotheses).clone();
    preexisting_itext_field_hypotheses =
      Util.setDifference(preexisting_itext_field_hypotheses,
                         m_newly_touched_text_object_hypotheses);
    DebugOutput.println("preexisting CCs:");
    Util.printRawList(preexisting_curvilinear_connector_hypotheses);
    DebugOutput.println("newly_added CCs:");
    Util.printRawList(m_newly_added_curvilinear_connector_hypotheses);

    DebugOutput.println("all_new_itfs:");
    Util.printRawList(all_new_itfs);
    DebugOutput.println("preexisting_itext_field_hypotheses:");
    Util.printRawList(preexisting_itext_field_hypotheses);
    // Three pairings are made: new connectors with new text fields, old connectors with new text
    // fields, and new connectors with old text fields. Old with old is never paired again because
    // earlier passes already covered those pairs.
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               all_new_itfs);
    new_cc_itextfield_pairs = Util.append(new_cc_itextfield_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(preexisting_curvilinear_connector_hypotheses,
                               all_new_itfs);
    new_cc_itextfield_pairs = Util.append(new_cc_itextfield_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               preexisting_itext_field_hypotheses);
    new_cc_itextfield_pairs = Util.append(new_cc_itextfield_pairs, temp_dlist);
    DebugOutput.println("new_cc_itextfield_pairs: ");
    Util.printRawList(new_cc_itextfield_pairs);
    // Element 0 holds the new NLNodes and element 1 the new NLLinks.
    DList[] new_nlnodes_and_nllinks =
      promote_CC_RCO_PairsToNLGraphObjects(new_cc_itextfield_pairs);
    m_newly_added_nl_node_hypotheses = Util.append(m_newly_added_nl_node_hypotheses,
                                                   new_nlnodes_and_nllinks[0]);
    m_nl_node_hypotheses = Util.append(m_nl_node_hypotheses,new_nlnodes_and_nllinks[0]);
    DebugOutput.println("m_nl_node_hypotheses2: ");
    Util.printRawList(m_nl_node_hypotheses);

    m_newly_added_nl_link_hypotheses = Util.append(m_newly_added_nl_link_hypotheses,
                                                   new_nlnodes_and_nllinks[1]);
    m_nl_link_hypotheses = Util.append(m_nl_link_hypotheses,new_nlnodes_and_nllinks[1]);

    DebugOutput.println("III::::: CurvilinearConnectors with new ClosedPathObjects ");

    DList new_cc_cpo_pairs = new DList();
    DebugOutput.println("preexisting CCs:");
    Util.printRawList(preexisting_curvilinear_connector_hypotheses);
    DebugOutput.println("newly_added CCs:");
    Util.printRawList(m_newly_added_curvilinear_connector_hypotheses);
    DebugOutput.println("preexisting CPOs:");
    Util.printRawList(preexisting_closed_path_object_hypotheses);
    DebugOutput.println("newly_added CPOs:");
    Util.printRawList(m_newly_added_closed_path_object_hypotheses);
    // The same three-way split is used for connectors against closed path objects, so no
    // old-with-old pair is proposed twice across passes.
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               m_newly_added_closed_path_object_hypotheses);
    new_cc_cpo_pairs = Util.append(new_cc_cpo_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(m_newly_added_curvilinear_connector_hypotheses,
                               preexisting_closed_path_object_hypotheses);
    new_cc_cpo_pairs = Util.append(new_cc_cpo_pairs, temp_dlist);
    temp_dlist =
      NLLink.find_CC_RCO_Pairs(preexisting_curvilinear_connector_hypotheses,
                               m_newly_added_closed_path_object_hypotheses);
    new_cc_cpo_pairs = Util.append(new_cc_cpo_pairs, temp_dlist);
    DebugOutput.println("new_cc_cpo_pairs: ");
    Util.printRawList(new_cc_cpo_pairs);

    new_nlnodes_and_nllinks =
      promote_CC_RCO_PairsToNLGraphObjects(new_cc_cpo_pairs);
    m_newly_added_nl_node_hypotheses = Util.append(m_newly_added_nl_node_hypotheses,
                                                   new_nlnodes_and_nllinks[0]);
    m_nl_node_hypotheses = Util.append(m_nl_node_hypotheses,new_nlnodes_and_nllinks[0]);
    DebugOutput.println("m_nl_node_hypotheses3: ");
    Util.printRawList(m_nl_node_hypotheses);

    m_newly_added_nl_link_hypotheses = Util.append(m_newly_added_nl_link_hypotheses,
                                                   new_nlnodes_and_nllinks[1]);
    m_nl_link_hypotheses = Util.append(m_nl_link_hypotheses,new_nlnodes_and_nllinks[1]);

    m_node_and_link_hypotheses = Util.append(m_nl_node_hypotheses, m_nl_link_hypotheses);

    m_all_group_hypotheses = Util.setUnion(m_text_object_hypotheses,
                                           m_itext_field_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_closed_path_object_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_wedge_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_arrowhead_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_curvilinear_connector_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_nl_node_hypotheses);
    m_all_group_hypotheses = Util.append(m_all_group_hypotheses,m_nl_link_hypotheses);
    // Atomic objects are filtered out, so only composite groups have their selectability set.
    m_all_group_hypotheses =
      RufObject.returnNonAtomicRufObjects(m_all_group_hypotheses);

    // Wedges and arrowheads are not proposed, so they can never be accepted groups themselves.
    // They still appear in m_all_group_hypotheses for the selectability step.
    DList groups_to_propose = Util.setUnion(m_text_object_hypotheses,
                                            m_itext_field_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_nl_node_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_nl_link_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_closed_path_object_hypotheses);
    groups_to_propose = Util.append(groups_to_propose,m_curvilinear_connector_hypotheses);

    DebugOutput.println("before search m_text_object_hypotheses:");
    Util.printRawList(m_text_object_hypotheses);
    m_accepted_groups =
      searchForAcceptedHierarchicalHypotheses(groups_to_propose);
    DebugOutput.println("after search m_text_object_hypotheses:");
    Util.printRawList(m_text_object_hypotheses);
    // All composite groups are passed together with the accepted subset, so selectability is
    // decided for every group in one step.
    setAsSelectableOnlyAcceptedObjects(m_all_group_hypotheses,
                                       m_accepted_groups);
    // Reinitialize the structure for tracking new objects
    m_newly_added_possible_graphics_penstrokes = new DList();
    m_newly_added_closed_path_object_hypotheses = new DList();
    m_newly_touched_text_object_hypotheses = new DList();
    m_newly_added_itext_field_hypotheses = new DList();
    m_newly_destroyed_itext_fields = new DList();
    m_newly_added_wedge_hypotheses = new DList();
    m_newly_added_arrowhead_hypotheses = new DList();
    m_newly_added_nl_node_hypotheses = new DList();
    m_newly_added_nl_link_hypotheses = new DList();
  }


  /**
   * Promotes each CC_RCO_TentativeLink to NLNode/NLLink objects.
   * Returns the newly created NLNodes in element 0 and the newly
   * created NLLinks in element 1.
   */
  public DList[] promote_CC_RCO_PairsToNLGraphObjects(DList ccrcotls) {
    // Each tentative link may yield at most one new NLNode and one new NLLink. Reused ones are not
    // returned.
    Enumeration iterator = ccrcotls.elements();
    DList new_nlnodes = new DList();
    DList new_nllinks = new DList();
    // One-element arrays act as out parameters so promote_CC_RCO_Pair can hand back a node and a
    // link.
    NLNode[] new_nlnode_passer = new NLNode[1];
    NLLink[] new_nllink_passer = new NLLink[1];
    while (iterator.hasMoreElements()) {
      NLLink.CC_RCO_TentativeLink ccrcotl =
        (NLLink.CC_RCO_TentativeLink)iterator.nextElement();
      // Both out slots are cleared for every pair. Otherwise a pair that creates nothing would add
      // the previous pair's node or link a second time.
      new_nlnode_passer[0] = null;
      new_nllink_passer[0] = null;
      promote_CC_RCO_Pair(ccrcotl, new_nlnode_passer, new_nllink_passer);
      if (new_nlnode_passer[0] != null) {
        new_nlnodes.add(new_nlnode_passer[0]);
      }
      if (new_nllink_passer[0] != null) {
        new_nllinks.add(new_nllink_passer[0]);
      }
    }
    DList[] res = new DList[2];
    res[0] = new_nlnodes;
    res[1] = new_nllinks;
    return res;
  }

  // last connector and node item passed to promote_CC_RCO_Pair
  public static CurvilinearConnector t_cc;
  public static RufConcreteObject t_node_item;


  public void promote_CC_RCO_Pair(NLLink.CC_RCO_TentativeLink ccrcotl,
                           NLNode[] new_nlnode_passer,
                           NLLink[] new_nllink_passer) {
    NLNode nlnode = null;
    NLLink nllink = null;
    CurvilinearConnector cc =  (CurvilinearConnector)ccrcotl.getCC();
    RufConcreteObject node_item = ccrcotl.getRCO();
    int which_end = ccrcotl.getConnectionEnd(); // tail or head of CurvilinearConnector

    t_cc = cc;
    t_node_item = node_item;

    DebugOutput.println
      ("Promoting cc: " + cc.toString() + " node_item: "
       + node_item.toString());
    HashSet supported_nllinks = cc.getSupportedRufObjectsOfType("NLLink");
    // Zero supported NLLinks creates one, exactly one is reused, and more than one is logged and
    // the pair is dropped with no link or node reported.
    if (supported_nllinks.size() == 0) {
      nllink = new NLLink(cc);
      nllink.addSelfSupportRoleToSupportAtoms();
      DebugOutput.println("Creating new NLLink " + nllink.toString()
                          + " from CC " + cc.toString());
      // The new link is reported at once, so it is still returned when the node step below bails
      // out on more than one supported NLNode.
      new_nllink_passer[0] = nllink;
    } else if (supported_nllinks.size() == 1) {
      nllink = (NLLink)supported_nllinks.iterator().next();
      DebugOutput.println("Found NLLink " + nllink.toString());
    } else {
      DebugOutput.println("problem, CurvilinearConnector " + cc.toString() +
        " supports more than one NLLink ");
      return;
    }
    // Node handling follows the same rule: none creates one, one is reused, and more than one
    // aborts. Creation only happens for closed path objects or text fields, and any other type is
    // just logged.
    HashSet supported_nlnodes = node_item.getSupportedRufObjectsOfType("NLNode");
    if (supported_nlnodes.size() == 0) {
      if (node_item instanceof IClosedPathObject) {
        nlnode = new NLNode((IClosedPathObject)node_item);
        nlnode.addSelfSupportRoleToSupportAtoms();
        DebugOutput.println("Creating new NLNode " + nlnode.toString()
          + " from cpo node_item " +  node_item.toString());
        new_nlnode_passer[0] = nlnode;
      } else if (node_item instanceof ITextField) {
        nlnode = new NLNode((ITextField)node_item);
        nlnode.addSelfSupportRoleToSupportAtoms();
        DebugOutput.println("Creating new NLNode " + nlnode.toString()
          + " from string node_item " +  nlnode.getNodeLabel().toString());
        new_nlnode_passer[0] = nlnode;
      } else {
        DebugOutput.println(" trying to instantiate an NLNode from "
                            + node_item.toString()
                            + " which is of class "
                            + node_item.getClass().getName());
      }
    } else if (supported_nlnodes.size() == 1) {
      nlnode = (NLNode)supported_nlnodes.iterator().next();
      DebugOutput.println("Found nlnode " + nlnode.toString()
                          + " for node_item " +  node_item.toString());
    } else {
      DebugOutput.println("problem, node_item " + node_item.toString() +
        " supports more than one NLNode ");
      return;
    }
    // Only 2 (tail) and 0 (head) attach the node; any other end value leaves the link unchanged.
    if (which_end == 2) { // tail of CurvilinearConnector
        nllink.addPossibleTailAssociatedNode(nlnode);
    } else if (which_end == 0) { // head of CurvilinearConnector
        nllink.addPossibleHeadAssociatedNode(nlnode);
    }

  }

  public DList promote_ICPO_ITF_PairsToNLNodes(DList itf_cpo_pairs) {
    DList new_nlnode_list = new DList();
    Enumeration pair_iterator = itf_cpo_pairs.elements();
    while (pair_iterator.hasMoreElements()) {
      RufObject[] itf_icpo_pair =
        (RufObject[])pair_iterator.nextElement();
      // Element 0 is always cast to the closed path object and element 1 to the text field,
      // whatever the variable name's order.
      IClosedPathObject icpo =
        (IClosedPathObject)itf_icpo_pair[0];
      ITextField itf = (ITextField)itf_icpo_pair[1];

      // See if there is already a supported nlnode for this pair
      boolean b_nln_already_exists_for_this_pair = false;
      HashSet icpo_supported_nlnodes =
        ((RufObject)icpo).getSupportedROsOfType("NLNode");
      Iterator nln_iterator = icpo_supported_nlnodes.iterator();
      while (nln_iterator.hasNext()) {
        NLNode nlnode = (NLNode)nln_iterator.next();
        // Labels are compared by reference, so an equal but distinct text field still gets its own
        // NLNode. Only nodes created in this call are returned, not the ones found here.
        if (nlnode.getNodeLabel() == itf) { // identity comparison
          b_nln_already_exists_for_this_pair = true; // don't need to create it
          DebugOutput.println
            ("NLNode " + nlnode.toString()  +
             " already exists for " + icpo.toString() +
             " enclosing " + itf.toString());
          break;
        }
      }
      if (!b_nln_already_exists_for_this_pair) {
        NLNode new_nlnode = new NLNode(icpo, itf);
        new_nlnode.addSelfSupportRoleToSupportAtoms();
        new_nlnode_list.add(new_nlnode);
        DebugOutput.println
          ("Creating new NLNode " + new_nlnode.toString()  +
           " from cpo " + icpo.toString() +
           " enclosing " + ((RufObject)itf).toString());
      }
    }
    return new_nlnode_list;
  }


  public DList m_junction_objects = new DList(); // JunctionObjects
  /**
   * Defaults to 1.0.
   */
  private static float ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = 1.0f; // distance finding threshold for end join
  public static DList m_last_end_list;
  public static JunctionObject m_last_jo;


  static public void
    setEndsJunctionDistanceThresholdFactor(int val) {
    ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR = (float)val;
  }


  static public float
    getEndsJunctionDistanceThresholdFactor() {
    return ENDS_JUNCTION_DISTANCE_THRESHOLD_FACTOR;
  }




}
