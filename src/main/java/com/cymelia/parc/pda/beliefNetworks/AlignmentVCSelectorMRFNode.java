package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.BoundingBox;

/**
 * In theory, a node's state vector can be of any dimension
 */

public class AlignmentVCSelectorMRFNode extends BasicMRFNode{
	/**
	 * A pointer to the corresponding segment node, which
	 * corresponds to this selector's state neighbor nodes
	 */
	public EndContourMRFNode m_ecmrfn;
	
	public static final int IRREL=0;
	public static final int NULL_VC=1;

	public AlignmentVCSelectorMRFNode(EndContourMRFNode ecmrfn) {
		m_ecmrfn = ecmrfn;
		//	the state dimension corresponds to the number of neighbors
		m_st_dim	= ecmrfn.getNeighborNodes().size();
		m_obs_dim	= 1;
		m_belief_vector	= new double[m_st_dim];
		m_obs_vector = new double[m_obs_dim];
		initializeBeliefVector(1./m_st_dim);
		initializeObsVector(1./m_obs_dim);
		
		// This box is fixed and does not come from the contour.
		m_bbox = new BoundingBox(10,10,20,20);
		
		m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
		m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];
		initializeLocalObservationEnergyAndPotentialFunctions(0.,1.);
	}
	
	public EndContourMRFNode getEndContourMRFNode(){
		return m_ecmrfn;
	}
	

}
