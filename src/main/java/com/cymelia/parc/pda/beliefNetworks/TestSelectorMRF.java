/*
 * Builds a test field with one two-state node, a, linked to two three-state nodes, b and c. A
 * SimpleTwoWaySelectorBPMRFNode is then built from b and c and added as the fourth node. The
 * constructor stores the list and prints it for debugging. The node array follows list order, and
 * belief-propagation messages are set up only after all nodes are created.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

/**
 * This class creates a simple Markov Random Field for testing purposes.
 */
public class TestSelectorMRF extends MarkovRandomField {
  public static final double ZERO_ENERGY = 1;

  public TestSelectorMRF() {
    m_imrfn_node_list = initializeTestSelectorMRF();

    DebugOutput.println(toString() + " m_imrfn_node_list: ");
    Util.printRawList(m_imrfn_node_list);
  }

  /**
   * There are three rows, one per state of node b, and two columns, one per state of node a. Row 0
   * is all ones, unlike the other rows.
   */
  public static double[][] m_ba_energy_matrix = {
    {1, 1},
    {0.5, 0.7},
    {0.35, 0.9}
  };

  public static double[][] m_ca_energy_matrix = {
    {1, 1},
    {0.4, 0.35},
    {0.8, 0.34}
  };

  /**
   * The selector is created after the a-b and a-c links already exist, and it is added last. So
   * m_imrfn_node_array ends as a, b, c, selector, and m_num_nodes is 4.
   */
  public DList initializeTestSelectorMRF() {
    DList mrfns = new DList();

    BasicBPMRFNode node_a = new BasicBPMRFNode(2, 1);
    BasicBPMRFNode node_b = new BasicBPMRFNode(3, 1);
    BasicBPMRFNode node_c = new BasicBPMRFNode(3, 1);

    mrfns.add(node_a);
    mrfns.add(node_b);
    mrfns.add(node_c);

    double[][] ba_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_ba_energy_matrix);
    createLinkBetweenNodes(node_a, node_b, m_ba_energy_matrix, ba_potential_matrix);

    double[][] ca_potential_matrix = convertEnergyMatrixToCompatibilityPotentialMatrix(m_ca_energy_matrix);
    createLinkBetweenNodes(node_a, node_c, m_ca_energy_matrix, ca_potential_matrix);

    SimpleTwoWaySelectorBPMRFNode selector_node = new SimpleTwoWaySelectorBPMRFNode(node_b, node_c);

    mrfns.add(selector_node);

    m_num_nodes = mrfns.size();
    m_imrfn_node_array = new IMRFNode[mrfns.size()];
    int i = 0;

    java.util.Enumeration iterator = mrfns.elements();

    while (iterator.hasMoreElements()) {
      IMRFNode imrfn = (IMRFNode) iterator.nextElement();
      m_imrfn_node_array[i++] = imrfn;

      // Message setup runs only once every node, including the selector, is in the list.
      if (m_solution_type == BELIEF_PROP) {
        ((IBeliefPropMRFNode) imrfn).initializeOutgoingMessageArray();
      }
    }

    return mrfns;
  }

  /**
   * Each entry must be a BasicMRFNode for the cast to succeed.
   */
  public void describe() {
    java.util.Enumeration iterator = m_imrfn_node_list.elements();

    while (iterator.hasMoreElements()) {
      BasicMRFNode bmrfn = (BasicMRFNode) iterator.nextElement();
      bmrfn.describe();
    }
  }

  /**
   * Sums belief energy over all four listed nodes, including the selector.
   */
  public double tallyBeliefEnergies() {
    return tallySomeNodesBeliefEnergy(m_imrfn_node_list);
  }

}
