/*
 * Builds a contour Markov random field from a list of curvilinear objects. Each object gets an
 * interior node plus tail and head end nodes. Each end gets a null virtual contour (vc) node,
 * related pairs of ends get vc nodes, and each end gets a corner selector and an alignment
 * selector. initializeFromCurvilinearObjects runs these passes in that order, because
 * setupCornerAndAlignmentVirtualContourConstraints reads an end node's neighbors by position.
 * Every link gets an energy matrix, with 20 as the penalty for combinations the model rules
 * against, and a potential matrix converted from it; rows index the second node given to
 * createLinkBetweenNodes and columns the first.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SimpleEndLink;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.SpatialRelationship;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * The node list, count and array are not declared here, so they come from MarkovRandomField; the
 * static builders below fill them, and m_solution_type picks belief-propagation node classes for
 * interior and end nodes.
 */
public class ContourMRF extends MarkovRandomField {

  public static final int MIN_CO_LENGTH = 5;

  // rows: interior assignment (R, L, THINLINE); columns: end assignment (END_* states)
  public static final double [][] m_tailend_interior_energy_matrix =
  {
    {20, 0, 20, 20, 0, 20, 20, 0, 20, 20, 0, 20},
    {0, 20, 20,  0,20, 20,  0,20, 20,  0,20, 20},
    {20, 20, 0, 20,20,  0, 20,20,  0, 20,20,  0}
  };

  /**
   * Head-end counterpart of the tail-end matrix above. Here a row's zeros fall on end states of
   * the same side: the INT_R row is zero at columns 0, 3, 6 and 9, the R states. The tail-end
   * matrix instead pairs R with the L columns and L with the R columns. THINLINE pairs with
   * THINLINE in both, and every other pairing costs 20.
   */
  public static final double [][] m_headend_interior_energy_matrix =
  {
    {0, 20, 20, 0, 20, 20, 0, 20, 20, 0, 20, 20},
    {20, 0, 20, 20, 0, 20, 20, 0, 20, 20, 0, 20},
    {20, 20, 0, 20,20,  0, 20,20,  0, 20,20,  0}
   };

  /**
   * These are computed once at class load, so the energy matrices must stay declared above them;
   * Java runs static initializers in textual order.
   */
  public static final double [][] m_tailend_interior_potential_matrix =
   convertEnergyMatrixToCompatibilityPotentialMatrix(m_tailend_interior_energy_matrix);

  public static final double [][] m_headend_interior_potential_matrix =
  convertEnergyMatrixToCompatibilityPotentialMatrix(m_headend_interior_energy_matrix);

  /**
   * Interior node states, which also serve as the side offset 0, 1 or 2 inside each group of end
   * states.
   */
  public static final int INT_R = 0;
  public static final int INT_L = 1;
  public static final int INT_THINLINE = 2;

  /**
   * An end state is group*3 + side, with the groups corner, modal, amodal and wrinkle/stopped. For
   * example, END_AMODAL_L is 1 + 6 = 7 and END_STOPPED_THINLINE is 2 + 9 = 11, the last of the 12
   * end columns.
   */
  public static final int END_CORNER_R = 0;
  public static final int END_CORNER_L = 1;
  public static final int END_CORNER_THINLINE = 2;

  public static final int END_MODAL_R = INT_R +3;
  public static final int END_MODAL_L = INT_L +3;
  public static final int END_MODAL_THINLINE = INT_THINLINE + 3;

  public static final int END_AMODAL_R = INT_R +6;
  public static final int END_AMODAL_L = INT_L +6;
  public static final int END_AMODAL_THINLINE = INT_THINLINE + 6;

  public static final int END_WRINKLE_R = INT_R +9;
  public static final int END_WRINKLE_L = INT_L +9;
  public static final int END_STOPPED_THINLINE = INT_THINLINE +9;

  /**
   * Virtual contour node states 0 to 8; they give the 9 rows of the vc-to-end matrices and the 9
   * columns of the selector-to-vc matrices.
   */
  public static final int NONEXISTENT = 0;
  public static final int MODAL_R = 1;
  public static final int MODAL_L = 2;
  public static final int MODAL_THINLINE = 3;
  public static final int AMODAL_R = 4;
  public static final int AMODAL_L = 5;
  public static final int AMODAL_THINLINE = 6;
  public static final int L_ABOVE_R = 7;
  public static final int R_ABOVE_L = 8;

  /**
   * Every finite entry starts from ZERO_ENERGY. EMC_MIN and ECS_MIN are what the null vc's state 0
   * charges for modal and amodal end states.
   */
  public static final double ZERO_ENERGY = 0;
  public static final double ZERO_ENERGY_IRR = 0;
  public static final double EMC_MIN = 2;
  public static final double ECS_MIN = 1;

  /**
   * The builder already stores the list, node count and array on this instance; the returned list
   * is the same one, assigned again here and then printed.
   */
  public ContourMRF(DList co_list) {
    m_imrfn_node_list = initializeFromCurvilinearObjects(this, co_list);

    DebugOutput.println(this.toString() + " m_imrfn_node_list: ");
    Util.printRawList(m_imrfn_node_list);

    return;
  }

  /**
   * The passes must run in this order because the selector pass indexes end-node neighbors as
   * interior, null vc, then vcs. No other link may reach an end node between those passes. Nodes
   * enter cmrfns in creation order, which also fixes their slots in m_imrfn_node_array.
   */
  public static DList initializeFromCurvilinearObjects(ContourMRF cmrf, DList co_list) {
    DList cmrfns = new DList();

    int i = 0;

    // The three later passes walk these ends and cast end.getContourMRFNode() to the end node made
    // for it in the first pass, so each gathered end must belong to an object in co_list.
    DList ends = CurvilinearObject.gatherICOsEnds_dl(co_list);
    // Existing links on the gathered ends are cleared before SimpleEndLink.linkCOs runs; the vc
    // pass later reads each end's CornerAssertionLink and AlignmentAssertionLink relations.
    RufObject.clearLinks(ends);
    TokenGeometry.setSmallestFeatureSize(8.0f);
    SimpleEndLink.linkCOs(co_list);


    //create interior_contour_nodes
    java.util.Enumeration ei = co_list.elements();
    while (ei.hasMoreElements()) {
      CurvilinearObject co = (CurvilinearObject)ei.nextElement();
      // Both casts require the curvilinear object's ends to be SimpleEndToken instances.
      SimpleEndToken tail_end = (SimpleEndToken) co.getTailEnd();
      SimpleEndToken head_end = (SimpleEndToken) co.getHeadEnd();
      InteriorContourMRFNode icmrfn;
      EndContourMRFNode tail_ecmrfn, head_ecmrfn;
      // solution type 0 builds belief propagation nodes
      if(m_solution_type == BELIEF_PROP) {
        icmrfn = new InteriorContourBPMRFNode(co);
        tail_ecmrfn = new EndContourBPMRFNode(tail_end);
        head_ecmrfn = new EndContourBPMRFNode(head_end);
      } else {
        icmrfn = new InteriorContourMRFNode(co);
        tail_ecmrfn = new EndContourMRFNode(tail_end);
        head_ecmrfn = new EndContourMRFNode(head_end);    
      }

      // Each object adds three nodes in the order interior, tail, head.
      cmrfns.add(icmrfn);
      cmrfns.add(tail_ecmrfn);
      cmrfns.add(head_ecmrfn);

      //create links and local potentials
      linkInteriorAndEndContourMRFNodes(icmrfn, tail_ecmrfn, head_ecmrfn);
    }

    //create null_vc_nodes
    ei = ends.elements();
    while (ei.hasMoreElements()) {
      SimpleEndToken end = (SimpleEndToken)ei.nextElement();
      NullVirtualContourMRFNode nvcmrfn;

      // This pass starts only after every interior link exists, so each null vc becomes neighbor 1
      // of its end node, after the interior node at index 0.
      nvcmrfn = linkEndToNullVirtualContourBPMRFNode(end);

      cmrfns.add(nvcmrfn);
    }

    //create vc_nodes
    ei = ends.elements();
    while (ei.hasMoreElements()) {
      SimpleEndToken end = (SimpleEndToken)ei.nextElement();

      VirtualContourMRFNode vcmrfn;

      // Partners reached through either relation type are merged below, so both kinds of link lead
      // to the same kind of vc node.
      OrderedSet corner_assertion_links = end.getRelationsOfType("CornerAssertionLink");
      DList related_corner_ends = UnidirectionalLink.gatherLinkPartners(corner_assertion_links);

      OrderedSet alignment_assertion_links = end.getRelationsOfType("AlignmentAssertionLink");
      DList related_alignment_ends = UnidirectionalLink.gatherLinkPartners(alignment_assertion_links);

      DList related_ends = Util.setUnion(related_corner_ends, related_alignment_ends);

    //identify the corner/alignment-linked ends that follow "end" in the PPD ordering
    //create vc_nodes and make links, and initialize energy/potential matrices
      Enumeration related_end_iterator = related_ends.elements();
      while (related_end_iterator.hasMoreElements()) {
        SimpleEndToken partner_end = (SimpleEndToken)related_end_iterator.nextElement();
        // Each end visits its own partners, so a linked pair can be seen from both sides; only
        // visits where the comparator holds for (end, partner_end) create a vc node.
        if (PPDRoot.ms_ppdid_comparator.execute(end, partner_end)) {
          vcmrfn = linkRelatedEndsWithAVirtualContourMRFNode(end, partner_end);

          cmrfns.add(vcmrfn);
         }
      }
    }

    //establish corner/alignment virtual contour constraints
    ei = ends.elements();
    while (ei.hasMoreElements()) {
      SimpleEndToken end = (SimpleEndToken)ei.nextElement();
      // By now every end node has its interior, null vc and vc neighbors, which is what the
      // selector setup requires.
      EndContourMRFNode ecmrfn = (EndContourMRFNode) end.getContourMRFNode();

      //setup corner and alignment virtual contour selector nodes for this endpoint
      DList this_mrfns = setupCornerAndAlignmentVirtualContourConstraints(ecmrfn);
      // Index 0 is the corner selector and index 1 the alignment selector, matching the order
      // setupCornerAndAlignmentVirtualContourConstraints returns them in.
      cmrfns.add(this_mrfns.at(0));
      cmrfns.add(this_mrfns.at(1));

    }

    cmrf.m_imrfn_node_list = cmrfns;
    cmrf.m_num_nodes = cmrfns.size();
    // The array mirrors the list order. Under belief propagation every node must implement
    // IBeliefPropMRFNode, or the cast below throws. Message arrays are set up only here, after all
    // links exist.
    cmrf.m_imrfn_node_array = new IMRFNode[cmrfns.size()];
    ei = cmrfns.elements();
    while(ei.hasMoreElements()){
      IMRFNode imrfn = (IMRFNode) ei.nextElement();
      cmrf.m_imrfn_node_array[i++] = imrfn;
      if(m_solution_type == BELIEF_PROP) {
        IBeliefPropMRFNode bpmrfn = (IBeliefPropMRFNode) imrfn;
        bpmrfn.initializeOutgoingMessageArray();
      }
    }

    return cmrfns;
  }

  /**
   * Each link gets fresh copies of the static matrices rather than the shared arrays. The tail
   * link is made first; because an end node's interior link precedes all its other links, the
   * interior node is neighbor 0 of each end node.
   */
  public static void linkInteriorAndEndContourMRFNodes(InteriorContourMRFNode icmrfn,
                                                        EndContourMRFNode tail_ecmrfn,
                                                        EndContourMRFNode head_ecmrfn) {

    //create links and local potentials for tail endpoint
    double [][] energy_matrix =
    ArrayUtils.copy2dArray(m_tailend_interior_energy_matrix);
    double [][] potential_matrix =
    ArrayUtils.copy2dArray(m_tailend_interior_potential_matrix);

    createLinkBetweenNodes(tail_ecmrfn, icmrfn, energy_matrix, potential_matrix);

    //create links and local potentials for head endpoint
    energy_matrix = ArrayUtils.copy2dArray(m_headend_interior_energy_matrix);
    potential_matrix =
    ArrayUtils.copy2dArray(m_headend_interior_potential_matrix);

    createLinkBetweenNodes(head_ecmrfn, icmrfn, energy_matrix, potential_matrix);
  }

  /**
   * Orders the two ends into left and right, then links the new vc node to both end nodes. The
   * left matrix pairs each vc side with the same end side. The right matrix swaps R and L. The
   * energy terms come from the new vc node's getters, and any entry not set stays at 20.
   */
  public static VirtualContourMRFNode linkRelatedEndsWithAVirtualContourMRFNode(SimpleEndToken end, SimpleEndToken partner_end) {

    Arc arc1 = end.getArc();
    Arc arc2 = partner_end.getArc();

    OrientedPoint op1 = new OrientedPoint();
    OrientedPoint op2 = new OrientedPoint();

    op1.setX(arc1.getArcXLoc());
    op1.setY(arc1.getArcYLoc());
    op1.setOr((float)arc1.getOr());

    op2.setX(arc2.getArcXLoc());
    op2.setY(arc2.getArcYLoc());
    op2.setOr((float)arc2.getOr());

    SpatialRelationship sr = new SpatialRelationship();
    TokenGeometry.computeTwoOPsAlphas(op1, op2, false, sr);

    SimpleEndToken left_end;
    SimpleEndToken right_end;

    //set ordering of left/right ends
    if ((double)(sr.alpha2 - sr.alpha1) > 0) {
      left_end = end;
      right_end = partner_end;
    } else {
      left_end = partner_end;
      right_end = end;
    }

    // create vc nodes
    VirtualContourMRFNode vcmrfn;
    // Both end nodes were created in the first pass, so these lookups hold for any end reached
    // through a relation.
    EndContourMRFNode l_ecmrfn = (EndContourMRFNode)left_end.getContourMRFNode();
    EndContourMRFNode r_ecmrfn = (EndContourMRFNode)right_end.getContourMRFNode();
    vcmrfn = new VirtualContourBPMRFNode(left_end, right_end);

    //define energy terms
    double Eaa = vcmrfn.getEaa();
    double Emc = vcmrfn.getEmc();
    double Ecs = vcmrfn.getEcs();
    double Edc = vcmrfn.getEdc();
    double Eact = vcmrfn.getEact();
    double [][] energy_matrix;
    double [][] potential_matrix;

    //initialize energy/potential_matrices
    //rows: vc assignment; columns: end assignment
    energy_matrix = new double[9][12];
    ArrayUtils.setArrayValues(energy_matrix, 20);

    //vc nonexistent
    energy_matrix[NONEXISTENT][END_CORNER_R] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_CORNER_L] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_CORNER_THINLINE] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_MODAL_R] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_MODAL_L] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_MODAL_THINLINE] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_AMODAL_R] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_AMODAL_L] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_AMODAL_THINLINE] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_WRINKLE_R] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_WRINKLE_L] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_STOPPED_THINLINE] = ZERO_ENERGY + Eaa + Eact;

    //amodal vc at a corner end
    energy_matrix[AMODAL_R][END_CORNER_R] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[AMODAL_L][END_CORNER_L] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[AMODAL_THINLINE][END_CORNER_THINLINE] = ZERO_ENERGY + Edc;

    //modal vc
    energy_matrix[MODAL_R][END_MODAL_R] = ZERO_ENERGY + Emc;
    energy_matrix[MODAL_L][END_MODAL_L] = ZERO_ENERGY + Emc;
    energy_matrix[MODAL_THINLINE][END_MODAL_THINLINE] = ZERO_ENERGY + Emc;

    //amodal vc
    energy_matrix[AMODAL_R][END_AMODAL_R] = ZERO_ENERGY + Ecs;
    energy_matrix[AMODAL_L][END_AMODAL_L] = ZERO_ENERGY + Ecs;
    energy_matrix[AMODAL_THINLINE][END_AMODAL_THINLINE] = ZERO_ENERGY + Ecs;

    //vc with one side above the other
    energy_matrix[L_ABOVE_R][END_MODAL_L] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[R_ABOVE_L][END_AMODAL_R] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[R_ABOVE_L][END_AMODAL_L] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[R_ABOVE_L][END_AMODAL_THINLINE] = ZERO_ENERGY + Edc + Eaa;

    // The potential matrix is derived from this finished left-end matrix, so all edits must come
    // before this call.
    potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);
    createLinkBetweenNodes(l_ecmrfn, vcmrfn, energy_matrix, potential_matrix);

    //repeat for right endpoint of vc node
    energy_matrix = new double[9][12];
    ArrayUtils.setArrayValues(energy_matrix, 20);

    //vc nonexistent
    energy_matrix[NONEXISTENT][END_CORNER_R] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_CORNER_L] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_CORNER_THINLINE] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_MODAL_R] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_MODAL_L] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_MODAL_THINLINE] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_AMODAL_R] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_AMODAL_L] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_AMODAL_THINLINE] = ZERO_ENERGY;
    energy_matrix[NONEXISTENT][END_WRINKLE_R] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_WRINKLE_L] = ZERO_ENERGY + Eaa + Eact;
    energy_matrix[NONEXISTENT][END_STOPPED_THINLINE] = ZERO_ENERGY + Eaa + Eact;

    //amodal vc at a corner end, sides swapped for the right end
    energy_matrix[AMODAL_R][END_CORNER_L] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[AMODAL_L][END_CORNER_R] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[AMODAL_THINLINE][END_CORNER_THINLINE] = ZERO_ENERGY + Edc;

    //modal vc
    energy_matrix[MODAL_L][END_MODAL_R] = ZERO_ENERGY + Emc;
    energy_matrix[MODAL_R][END_MODAL_L] = ZERO_ENERGY + Emc;
    energy_matrix[MODAL_THINLINE][END_MODAL_THINLINE] = ZERO_ENERGY + Emc;

    //amodal vc
    energy_matrix[AMODAL_L][END_AMODAL_R] = ZERO_ENERGY + Ecs;
    energy_matrix[AMODAL_R][END_AMODAL_L] = ZERO_ENERGY + Ecs;
    energy_matrix[AMODAL_THINLINE][END_AMODAL_THINLINE] = ZERO_ENERGY + Ecs;

    //vc with one side above the other
    energy_matrix[R_ABOVE_L][END_MODAL_R] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[L_ABOVE_R][END_AMODAL_R] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[L_ABOVE_R][END_AMODAL_L] = ZERO_ENERGY + Edc + Eaa;
    energy_matrix[L_ABOVE_R][END_AMODAL_THINLINE] = ZERO_ENERGY + Edc + Eaa;

    potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);

    // The vc node links to the left end first and the right end second, so each end node gains it
    // after its interior and null vc neighbors.
    createLinkBetweenNodes(r_ecmrfn, vcmrfn, energy_matrix, potential_matrix);
    return vcmrfn;

  }

  /**
   * State 0 is what the selector links treat as no asserted vc. In it, corner and wrinkle/stopped
   * ends cost 20, modal ends EMC_MIN (2) and amodal ends ECS_MIN (1). State 1 costs zero with
   * every end state.
   */
  public static NullVirtualContourBPMRFNode linkEndToNullVirtualContourBPMRFNode(SimpleEndToken end) {
    EndContourMRFNode ecmrfn = (EndContourMRFNode) end.getContourMRFNode();
    double [][] energy_matrix = new double[2][12];

    //row 0
    energy_matrix[0][END_CORNER_R] = 20;
    energy_matrix[0][END_CORNER_L] = 20;
    energy_matrix[0][END_CORNER_THINLINE] = 20;

    energy_matrix[0][END_MODAL_R] = EMC_MIN;
    energy_matrix[0][END_MODAL_L] = EMC_MIN;
    energy_matrix[0][END_MODAL_THINLINE] = EMC_MIN;

    energy_matrix[0][END_AMODAL_R] = ECS_MIN;
    energy_matrix[0][END_AMODAL_L] = ECS_MIN;
    energy_matrix[0][END_AMODAL_THINLINE] = ECS_MIN;

    energy_matrix[0][END_WRINKLE_R] = 20;
    energy_matrix[0][END_WRINKLE_L] = 20;
    energy_matrix[0][END_STOPPED_THINLINE] = 20;

    //row 1: any endpoint assignment
    energy_matrix[1][END_CORNER_R] = ZERO_ENERGY;
    energy_matrix[1][END_CORNER_L] = ZERO_ENERGY;
    energy_matrix[1][END_CORNER_THINLINE] = ZERO_ENERGY;
    energy_matrix[1][END_MODAL_R] = ZERO_ENERGY;
    energy_matrix[1][END_MODAL_L] = ZERO_ENERGY;
    energy_matrix[1][END_MODAL_THINLINE] = ZERO_ENERGY;
    energy_matrix[1][END_AMODAL_R] = ZERO_ENERGY;
    energy_matrix[1][END_AMODAL_L] = ZERO_ENERGY;
    energy_matrix[1][END_AMODAL_THINLINE] = ZERO_ENERGY;
    energy_matrix[1][END_WRINKLE_R] = ZERO_ENERGY;
    energy_matrix[1][END_WRINKLE_L] = ZERO_ENERGY;
    energy_matrix[1][END_STOPPED_THINLINE] = ZERO_ENERGY;

    NullVirtualContourBPMRFNode nvcbpmrfn = new NullVirtualContourBPMRFNode(end);
    double [][] potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix);
    createLinkBetweenNodes(ecmrfn, nvcbpmrfn, energy_matrix, potential_matrix);

    // Under belief propagation this node's message array is set up here and again in the final
    // loop of initializeFromCurvilinearObjects, after the selector links exist.
    if(m_solution_type == BELIEF_PROP)
      nvcbpmrfn.initializeOutgoingMessageArray();


    return nvcbpmrfn;
  }

  /**
   * Adds a corner and an alignment selector to one end node and returns them in that order. The
   * end node's neighbors must run interior, null vc, then vcs.
   * Selector state j >= 2 selects the vc at neighbor index j; states 0 and 1 select none.
   */
  public static DList setupCornerAndAlignmentVirtualContourConstraints(EndContourMRFNode ecmrfn) {

    // neighbor 0 is the interior node, neighbor 1 the null vc, the rest are vcs
    int num_vcs = ecmrfn.getNeighborNodes().size() -1;
    int selector_dim = num_vcs +1;

    // Both selectors are tied to this one end node; each has selector_dim states.
    CornerVCSelectorBPMRFNode cvcsbpmrfn = new  CornerVCSelectorBPMRFNode(ecmrfn);
    AlignmentVCSelectorBPMRFNode avcsbpmrfn = new AlignmentVCSelectorBPMRFNode(ecmrfn);

    //CornerAssertion constraints
    double [][] corner_selector_to_ecmrfn_energy_matrix =
    new double[selector_dim][12];

    double [][] alignment_selector_to_ecmrfn_energy_matrix =
    new double[selector_dim][12];

    //set corner-selector-to-endcontour-energy-matrix
    ArrayUtils.setArrayValues(corner_selector_to_ecmrfn_energy_matrix, ZERO_ENERGY);

    // Selector states 0 and 1 penalize only END_CORNER_R and END_CORNER_L. Every other entry of
    // every row stays zero, so states 2 and up allow any end state.
    corner_selector_to_ecmrfn_energy_matrix[0][END_CORNER_R] = 20;
    corner_selector_to_ecmrfn_energy_matrix[0][END_CORNER_L] = 20;

    corner_selector_to_ecmrfn_energy_matrix[1][END_CORNER_R] = 20;
    corner_selector_to_ecmrfn_energy_matrix[1][END_CORNER_L] = 20;

    // Columns 2 through 10 of rows 0 and 1 stay at zero, leaving END_CORNER_THINLINE and the
    // modal, amodal and wrinkle states open in those rows.
    for(int i =2; i <11; i++){//allowable assigment configurations
      corner_selector_to_ecmrfn_energy_matrix[0][i] = ZERO_ENERGY;
      corner_selector_to_ecmrfn_energy_matrix[1][i] = ZERO_ENERGY;
    }

    //set alignment selector to ecmrfn energy matrix
    ArrayUtils.setArrayValues(alignment_selector_to_ecmrfn_energy_matrix, ZERO_ENERGY);

    // Alignment state 0 rules out modal and amodal ends with 20 but allows corner and
    // wrinkle/stopped ends; every other row stays zero for all twelve end states.
    alignment_selector_to_ecmrfn_energy_matrix[0][END_CORNER_R] = 0;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_CORNER_L] = 0;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_CORNER_THINLINE] = 0;

    alignment_selector_to_ecmrfn_energy_matrix[0][END_MODAL_R] = 20;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_MODAL_L] = 20;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_MODAL_THINLINE] = 20;

    alignment_selector_to_ecmrfn_energy_matrix[0][END_AMODAL_R] = 20;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_AMODAL_L] = 20;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_AMODAL_THINLINE] = 20;

    alignment_selector_to_ecmrfn_energy_matrix[0][END_WRINKLE_R] = ZERO_ENERGY;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_WRINKLE_L] = ZERO_ENERGY;
    alignment_selector_to_ecmrfn_energy_matrix[0][END_STOPPED_THINLINE] = ZERO_ENERGY;

    //convert to potential matrix and make the links
    double [][] corner_selector_to_ecmrfn_potential_matrix =
    convertEnergyMatrixToCompatibilityPotentialMatrix(corner_selector_to_ecmrfn_energy_matrix);
    // These links reach the end node after num_vcs was taken, so the selectors fall outside the
    // neighbor indices the loop below reads.
    createLinkBetweenNodes(ecmrfn, cvcsbpmrfn, corner_selector_to_ecmrfn_energy_matrix,
                           corner_selector_to_ecmrfn_potential_matrix);

    double [][] alignment_selector_to_ecmrfn_potential_matrix =
    convertEnergyMatrixToCompatibilityPotentialMatrix(alignment_selector_to_ecmrfn_energy_matrix);
    createLinkBetweenNodes(ecmrfn, avcsbpmrfn,
    			   alignment_selector_to_ecmrfn_energy_matrix,
                           alignment_selector_to_ecmrfn_potential_matrix);

    //link the corner and alignment selectors to each vc node
    for(int neighbor_index =2; neighbor_index <= num_vcs; neighbor_index++){

      // The cast relies on every neighbor from index 2 up being a vc node created by
      // linkRelatedEndsWithAVirtualContourMRFNode.
      VirtualContourBPMRFNode vcmrfn = (VirtualContourBPMRFNode)ecmrfn.getNeighborNodeArray()[neighbor_index];
      double [][] corner_selector_to_vcmrfn_energy_matrix = new double [selector_dim][9];
      double [][] alignment_selector_to_vcmrfn_energy_matrix = new double [selector_dim][9];

      // Rows are selector states and columns the 9 vc states; entries start at 20 and are opened
      // below.
      ArrayUtils.setArrayValues(corner_selector_to_vcmrfn_energy_matrix, 20);
      ArrayUtils.setArrayValues(alignment_selector_to_vcmrfn_energy_matrix, 20);

      // Selector state 0 lets this vc take any state.
      for(int i =0; i <9; i++){
        corner_selector_to_vcmrfn_energy_matrix[0][i] = ZERO_ENERGY;
        alignment_selector_to_vcmrfn_energy_matrix[0][i] = ZERO_ENERGY;
      }

      // Every row allows a nonexistent vc, and for the alignment selector the two above states as
      // well. So a selector pointing at another vc still lets this one be absent, or for
      // alignment, layered.
      for(int j=0; j<selector_dim; j++){
        corner_selector_to_vcmrfn_energy_matrix[j][NONEXISTENT] = ZERO_ENERGY;
        alignment_selector_to_vcmrfn_energy_matrix[j][NONEXISTENT] = ZERO_ENERGY;

        alignment_selector_to_vcmrfn_energy_matrix[j][L_ABOVE_R] = ZERO_ENERGY;
        alignment_selector_to_vcmrfn_energy_matrix[j][R_ABOVE_L] = ZERO_ENERGY;
      }

      //a corner selected at this vc allows only its amodal assignments
      corner_selector_to_vcmrfn_energy_matrix[neighbor_index][NONEXISTENT] = 20;
      corner_selector_to_vcmrfn_energy_matrix[neighbor_index][L_ABOVE_R] = 20;
      corner_selector_to_vcmrfn_energy_matrix[neighbor_index][R_ABOVE_L] =
      20;
      corner_selector_to_vcmrfn_energy_matrix[neighbor_index][AMODAL_R] = ZERO_ENERGY;
      corner_selector_to_vcmrfn_energy_matrix[neighbor_index][AMODAL_L] = ZERO_ENERGY;
      corner_selector_to_vcmrfn_energy_matrix[neighbor_index][AMODAL_THINLINE] =
      ZERO_ENERGY;

      //an alignment selected at this vc allows its modal and amodal assignments
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][NONEXISTENT] = 20;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][L_ABOVE_R] = 20;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][R_ABOVE_L] = 20;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][MODAL_R] = ZERO_ENERGY;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][MODAL_L] = ZERO_ENERGY;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][MODAL_THINLINE] = ZERO_ENERGY;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][AMODAL_R] =
      ZERO_ENERGY;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][AMODAL_L] =
      ZERO_ENERGY;
      alignment_selector_to_vcmrfn_energy_matrix[neighbor_index][AMODAL_THINLINE] =
      ZERO_ENERGY;



      //convert to potential matrix and make the links
      double [][] corner_selector_to_vcmrfn_potential_matrix =
      convertEnergyMatrixToCompatibilityPotentialMatrix(corner_selector_to_vcmrfn_energy_matrix);
      // The vc is passed first, so these selector_dim by 9 matrices index selector states by row
      // and vc states by column.
      createLinkBetweenNodes(vcmrfn, cvcsbpmrfn, corner_selector_to_vcmrfn_energy_matrix,
                             corner_selector_to_vcmrfn_potential_matrix);

      double [][] alignment_selector_to_vcmrfn_potential_matrix =
      convertEnergyMatrixToCompatibilityPotentialMatrix(alignment_selector_to_vcmrfn_energy_matrix);
      createLinkBetweenNodes(vcmrfn, avcsbpmrfn, alignment_selector_to_vcmrfn_energy_matrix,
                             alignment_selector_to_vcmrfn_potential_matrix);
    }

    //connect the NullVC to the selector nodes
    double [][] corner_selector_to_nvcmrfn_energy_matrix =
    new double [selector_dim][2];

    double [][] alignment_selector_to_nvcmrfn_energy_matrix =
    new double [selector_dim][2];

    // Rows are selector states and columns the null vc's two states. State 0 allows both. State 1
    // forbids null state 1 with 20. The loop below makes states 2 and up forbid null state 0,
    // tying any asserted vc to null state 1.
    corner_selector_to_nvcmrfn_energy_matrix[0][0] = ZERO_ENERGY;
    corner_selector_to_nvcmrfn_energy_matrix[0][1] = ZERO_ENERGY;

    corner_selector_to_nvcmrfn_energy_matrix[1][0] = ZERO_ENERGY;
    corner_selector_to_nvcmrfn_energy_matrix[1][1] = 20;
    alignment_selector_to_nvcmrfn_energy_matrix[0][0] = ZERO_ENERGY;
    alignment_selector_to_nvcmrfn_energy_matrix[0][1] = ZERO_ENERGY;

    alignment_selector_to_nvcmrfn_energy_matrix[1][0] = ZERO_ENERGY;
    alignment_selector_to_nvcmrfn_energy_matrix[1][1] = 20;

    for(int j = 2; j < selector_dim; j++){
      //if we assert a contour then its not null
      corner_selector_to_nvcmrfn_energy_matrix[j][0] = 20;
      corner_selector_to_nvcmrfn_energy_matrix[j][1] = ZERO_ENERGY;
      alignment_selector_to_nvcmrfn_energy_matrix[j][0] = 20;
      alignment_selector_to_nvcmrfn_energy_matrix[j][1] = ZERO_ENERGY;
    }

    // Neighbor 1 is the null vc because the null vc pass runs right after the interior links and
    // before any vc links.
    NullVirtualContourBPMRFNode nvcmrfn =
    (NullVirtualContourBPMRFNode)ecmrfn.getNeighborNodeArray()[1];
    double [][] corner_selector_to_nvcmrfn_potential_matrix =
    convertEnergyMatrixToCompatibilityPotentialMatrix(corner_selector_to_nvcmrfn_energy_matrix);
    createLinkBetweenNodes(nvcmrfn, cvcsbpmrfn, corner_selector_to_nvcmrfn_energy_matrix,
                           corner_selector_to_nvcmrfn_potential_matrix);

    double [][] alignment_selector_to_nvcmrfn_potential_matrix =
    convertEnergyMatrixToCompatibilityPotentialMatrix(alignment_selector_to_nvcmrfn_energy_matrix);
    createLinkBetweenNodes(nvcmrfn, avcsbpmrfn,
    		           alignment_selector_to_nvcmrfn_energy_matrix,
                           alignment_selector_to_nvcmrfn_potential_matrix);

    // The order here, corner first and alignment second, is what the caller depends on when it
    // reads at(0) and at(1).
    DList ret_list = new DList();
    ret_list.add(cvcsbpmrfn);
    ret_list.add(avcsbpmrfn);
    return ret_list;

  }
}
