/*
 * A four-state node, indexed by the constants 0 to 3, whose links to two chosen nodes use energy
 * tables supplied by the caller. The constructor sets up a uniform belief and the local
 * observation functions, then links both nodes. Each caller table is turned into a compatibility
 * potential matrix by MarkovRandomField before MarkovRandomField.createLinkBetweenNodes registers
 * it, so the table shapes must suit those calls.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.BoundingBox;

/**
 * This class allows a another nodes in an MRF to be selected by one of two
 * selector variables.
 */
public class TwoWaySelectorMRFNode extends BasicMRFNode {
  public int m_n_choices;

  public static final int NEITHER = 0;

  public static final int ONE = 1;

  public static final int TWO = 2;

  public static final int ONE_TWO = 3;

  /**
   * Both links are created during construction, so both choice nodes must already exist. Each
   * belief entry starts at 0.25.
   */
  public TwoWaySelectorMRFNode(IMRFNode choice_node_1, double[][] energy_matrix_1,
                               IMRFNode choice_node_2, double[][] energy_matrix_2) {

    m_st_dim = 4;
    m_obs_dim = 1; // Just a strength measure...

    m_belief_vector = new double[m_st_dim];
    m_obs_vector = new double[m_obs_dim];
    initializeBeliefVector(1.0 / (double) m_st_dim);
    initializeObsVector(1.0 / (double) m_obs_dim);
    m_bbox = new BoundingBox(10, 10, 20, 20);

    m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
    m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];

    // These are the same 0.0 and 1.0 arguments that SimpleTwoWaySelectorMRFNode passes.
    initializeLocalObservationEnergyAndPotentialFunctions(0.0, 1.0);
    initializeSelectorPotentials(choice_node_1, energy_matrix_1,
                                 choice_node_2, energy_matrix_2);
  }

  /**
   * Each caller table is stored with its converted potential matrix. Choice node 1 is linked
   * before choice node 2, which sets their neighbour order on this node.
   */
  public void initializeSelectorPotentials(IMRFNode choice_node_1,
                                           double[][] energy_matrix_1,
                                           IMRFNode choice_node_2,
                                           double[][] energy_matrix_2) {
    double[][] sn_potential_matrix_1 = MarkovRandomField.convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix_1);
    MarkovRandomField.createLinkBetweenNodes(this, choice_node_1,
                         energy_matrix_1, sn_potential_matrix_1);

    double[][] sn_potential_matrix_2 = MarkovRandomField.convertEnergyMatrixToCompatibilityPotentialMatrix(energy_matrix_2);
    MarkovRandomField.createLinkBetweenNodes(this, choice_node_2,
                         energy_matrix_2, sn_potential_matrix_2);
  }
}
