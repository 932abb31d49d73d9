/*
 * A two-state node that links itself to two other nodes with fixed energy tables when it is built.
 * The table for node B and the table for node C mirror each other: where one holds 20, the other
 * holds 1. Each table is turned into a compatibility potential matrix by MarkovRandomField, and
 * the link is registered through MarkovRandomField.createLinkBetweenNodes. Both target nodes must
 * be assigned before the links are built, because the table sizes come from their state
 * dimensions.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.BoundingBox;

/**
 * This class allows two other nodes in an MRF to be selected by one of two
 * selector variables.
 */
public class SimpleTwoWaySelectorMRFNode extends BasicMRFNode {
  public BasicMRFNode m_node_b;

  public BasicMRFNode m_node_c;

  public static final int NODE_B = 0;

  public static final int NODE_C = 1;

  public static final double ZERO_ENERGY = 1;

  /**
   * The assignments to m_node_b and m_node_c must come before initializeSelectorPotentials, which
   * reads their state dimensions through getStDim.
   */
  public SimpleTwoWaySelectorMRFNode(BasicMRFNode node_b, BasicMRFNode node_c) {

    m_node_b = node_b;
    m_node_c = node_c;

    m_st_dim = 2;
    m_obs_dim = 1; // Just a strength measure...

    m_belief_vector = new double[m_st_dim];
    m_obs_vector = new double[m_obs_dim];
    // With two states, each belief entry starts at 0.5; the single observation entry starts at
    // 1.0.
    initializeBeliefVector(1.0 / (double) m_st_dim);
    initializeObsVector(1.0 / (double) m_obs_dim);
    m_bbox = new BoundingBox(10, 10, 20, 20);

    m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
    m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];

    initializeLocalObservationEnergyAndPotentialFunctions(0.0, ZERO_ENERGY);
    initializeSelectorPotentials();
  }

  /**
   * Each table has one row per state of the linked node and one column per selector state. For
   * example, a node B with 3 states gives rows {20, 1}, {1, 20}, {1, 20}. A linked node with zero
   * states makes the row-0 writes throw ArrayIndexOutOfBoundsException.
   */
  public void initializeSelectorPotentials() {
    int node_b_dim = m_node_b.getStDim();
    int node_c_dim = m_node_c.getStDim();

    double[][] sb_energy_matrix = new double[node_b_dim][2];
    double[][] sc_energy_matrix = new double[node_c_dim][2];

    // Setup potential links to Node B
    sb_energy_matrix[0][0] = 20;
    sb_energy_matrix[0][1] = 1;

    // Rows after row 0 take the opposite pattern from row 0, so only the linked node's first state
    // pairs differently with the selector.
    for (int index = 1; index < node_b_dim; index++) {
      sb_energy_matrix[index][0] = 1;
      sb_energy_matrix[index][1] = 20;
    }

    // Setup potential links to Node C
    sc_energy_matrix[0][0] = 1;
    sc_energy_matrix[0][1] = 20;

    for (int index = 1; index < node_c_dim; index++) {
      sc_energy_matrix[index][0] = 20;
      sc_energy_matrix[index][1] = 1;
    }

    // The energy table and its converted potential table are both handed to the link for node B.
    double[][] sb_potential_matrix = MarkovRandomField.convertEnergyMatrixToCompatibilityPotentialMatrix(sb_energy_matrix);
    MarkovRandomField.createLinkBetweenNodes(this, m_node_b,
                                             sb_energy_matrix, sb_potential_matrix);

    double[][] sc_potential_matrix = MarkovRandomField.convertEnergyMatrixToCompatibilityPotentialMatrix(sc_energy_matrix);
    MarkovRandomField.createLinkBetweenNodes(this, m_node_c,
                                             sc_energy_matrix, sc_potential_matrix);
  }
}
