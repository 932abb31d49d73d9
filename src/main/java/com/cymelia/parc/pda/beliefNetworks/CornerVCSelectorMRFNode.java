/*
 * Sets up a node with one state per neighbor of the given end-contour node, a single observation,
 * uniform beliefs and a fixed bounding box, and keeps the end-contour node for
 * getEndContourMRFNode.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.BoundingBox;

/**
 * The class describes a vertex classification selector mrf node.
 */
public class CornerVCSelectorMRFNode extends BasicMRFNode {

    public EndContourMRFNode m_ecmrfn;
    static public final int IRREL = 0;
    static public final int NULL_VC = 1;

    public CornerVCSelectorMRFNode (EndContourMRFNode ecmrfn) {
        m_ecmrfn = ecmrfn;
        // With no neighbors the dimension is 0, so the uniform value 1.0/0 is infinite and the
        // arrays are empty.
        m_st_dim = ecmrfn.getNeighborNodes().size();
        m_obs_dim = 1;
        m_belief_vector = new double[m_st_dim];
        m_obs_vector = new double[m_obs_dim];
        initializeBeliefVector (1.0/m_st_dim);
        initializeObsVector (1.0/m_obs_dim);
        m_bbox = new BoundingBox(10, 10, 20, 20);
        m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
        m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];
        initializeLocalObservationEnergyAndPotentialFunctions(0.0, 1.0);
    }
    public EndContourMRFNode getEndContourMRFNode () {
        return m_ecmrfn;
    }
}
