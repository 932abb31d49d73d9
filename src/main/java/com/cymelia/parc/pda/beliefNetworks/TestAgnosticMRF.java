/*
 * Builds a fixed four-node test field of two-state nodes in a diamond. Node a is linked to b and
 * c, and node d is linked to b and c. The d links use all-zero energy tables. The constructor
 * stores the node list, then prints it through DebugOutput and Util. Building also fills the
 * inherited node array in list order, and it sets up belief-propagation messages only after every
 * link exists. describe and tallyBeliefEnergies both walk the stored list.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

/**
 * This class creates a simple Markov Random Field for testing purposes.
 */
public class TestAgnosticMRF extends MarkovRandomField {
  public static final double ZERO_ENERGY = 0;

  /**
   * m_imrfn_node_list is assigned only after initializeTestAgnosticMRF returns, so the debug print
   * shows the finished list.
   */
  public TestAgnosticMRF() {
    m_imrfn_node_list = initializeTestAgnosticMRF();

    DebugOutput.println(toString() + " m_imrfn_node_list: ");
    Util.printRawList(m_imrfn_node_list);
  }

  /**
   * The table is 2 by 2, matching the two states of each node it links. The ca table below has the
   * same shape.
   */
  public static double[][] m_ba_energy_matrix = {
    {0.5, 0.7},
    {0.35, 0.9}
  };

  public static double[][] m_ca_energy_matrix = {
    {0.4, 0.35},
    {0.8, 0.34}
  };

  /**
   * Both d tables are all zeros, so the conversion gets the same value for every state pair on
   * these links.
   */
  public static double[][] m_bd_energy_matrix = {
    {0.0, 0.0},
    {0.0, 0.0}
  };

  public static double[][] m_cd_energy_matrix = {
    {0.0, 0.0},
    {0.0, 0.0}
  };

  /**
   * Returns the list in insertion order a, b, c, d. It also sets m_num_nodes to 4 and copies the
   * nodes into m_imrfn_node_array in that same order.
   */
  public DList initializeTestAgnosticMRF() {
    DList mrfns = new DList();

    BasicBPMRFNode node_a = new BasicBPMRFNode(2, 1);
    BasicBPMRFNode node_b = new BasicBPMRFNode(2, 1);
    BasicBPMRFNode node_c = new BasicBPMRFNode(2, 1);
    BasicBPMRFNode node_d = new BasicBPMRFNode(2, 1);

    mrfns.add(node_a);
    mrfns.add(node_b);
    mrfns.add(node_c);
    mrfns.add(node_d);

    double[][] ba_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_ba_energy_matrix);
    createLinkBetweenNodes(node_a, node_b, m_ba_energy_matrix, ba_potential_matrix);

    double[][] ca_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_ca_energy_matrix);
    createLinkBetweenNodes(node_a, node_c, m_ca_energy_matrix, ca_potential_matrix);

    double[][] bd_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_bd_energy_matrix);
    // Node d is passed first here, while node a is passed first for its links, so the argument
    // order differs between the two halves of the diamond.
    createLinkBetweenNodes(node_d, node_b, m_bd_energy_matrix, bd_potential_matrix);

    double[][] cd_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_cd_energy_matrix);
    createLinkBetweenNodes(node_d, node_c, m_cd_energy_matrix, cd_potential_matrix);

    m_num_nodes = mrfns.size();
    m_imrfn_node_array = new IMRFNode[mrfns.size()];
    int i = 0;

    java.util.Enumeration iterator = mrfns.elements();

    while (iterator.hasMoreElements()) {
      IMRFNode imrfn = (IMRFNode) iterator.nextElement();
      m_imrfn_node_array[i++] = imrfn;

      // Messages are set up only after all four links are created, so each node already has its
      // full neighbour set. When the solution type is BELIEF_PROP, every node in the list must
      // implement IBeliefPropMRFNode, or the cast fails.
      if (m_solution_type == BELIEF_PROP) {
        ((IBeliefPropMRFNode) imrfn).initializeOutgoingMessageArray();
      }
    }

    return mrfns;
  }

  /**
   * Casts each list entry to BasicMRFNode and lets it print its own description.
   */
  public void describe() {
    java.util.Enumeration iterator = m_imrfn_node_list.elements();

    while (iterator.hasMoreElements()) {
      BasicMRFNode bmrfn = (BasicMRFNode) iterator.nextElement();
      bmrfn.describe();
    }
  }

  /**
   * The sum covers every node in m_imrfn_node_list.
   */
  public double tallyBeliefEnergies() {
    return tallySomeNodesBeliefEnergy(m_imrfn_node_list);
  }

}
