/*
 * Builds a selector node with one state per choice node and links it to each choice node through
 * an energy matrix that ties the selector's state to which choice node is active. The constructors
 * set the dimensions, a uniform belief, one observation entry and flat local energy, then build
 * the links.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class NWaySelectorMRFNode extends BasicMRFNode {
	public int m_n_choices;
	public final static double ZERO_ENERGY = 0;
	
	public NWaySelectorMRFNode(DList choice_node_list) {
		// One state per listed node, in list order, so state k picks the kth node.
		m_st_dim = choice_node_list.size();
		m_obs_dim = 1;
		m_belief_vector = new double[m_st_dim];
		m_obs_vector = new double[m_obs_dim];
		initializeBeliefVector(1.0/m_st_dim);
		initializeObsVector(1.0/m_obs_dim);
		m_bbox = new BoundingBox(10,10,20,20);

		m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
		m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];

		initializeLocalObservationEnergyAndPotentialFunctions(ZERO_ENERGY,1.0);
		initializeSelectorPotentials(choice_node_list);
	}
	
	public NWaySelectorMRFNode(DList choice_node_list,boolean b_let_state_3_have_zero_energy) {
		m_st_dim = choice_node_list.size();
		m_obs_dim = 1;
		m_belief_vector = new double[m_st_dim];
		m_obs_vector = new double[m_obs_dim];
		initializeBeliefVector(1.0/m_st_dim);
		initializeObsVector(1.0/m_obs_dim);
		m_bbox = new BoundingBox(10,10,20,20);

		m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
		m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];

		initializeLocalObservationEnergyAndPotentialFunctions(ZERO_ENERGY,1.0);
		initializeSelectorPotentials(choice_node_list,b_let_state_3_have_zero_energy);
	}
	
	

	public void initializeSelectorPotentials(DList choice_node_list) {
		initializeSelectorPotentials(choice_node_list,false);
	}
	
	/**
	 * Rows are the choice node's states and columns the selector's states, and energy 20 marks a
	 * disallowed pair. For the nth node, column n forbids state 0, and every other column allows
	 * only state 0. With three choices and a two-state node at n = 1, row 0 is [0, 20, 0] and row
	 * 1 is [20, 0, 20].
	 */
	public void initializeSelectorPotentials(DList choice_node_list,boolean b_let_state_3_have_zero_energy) {
		Enumeration iterator = choice_node_list.elements();
		int choice_node_n=0;
		int num_choices = choice_node_list.size();
		while(iterator.hasMoreElements()) {
			IMRFNode choice_imrfn = (IMRFNode) iterator.nextElement();
			int choice_node_st_dim = choice_imrfn.getStDim();
			double sn_energy_matrix[][] = new double[choice_node_st_dim][num_choices];				
			ArrayUtils.setArrayValues(sn_energy_matrix,20.0);
			for(int i=1;i<choice_node_st_dim;i++) {
				sn_energy_matrix[i][choice_node_n] = 0;
			}
			for(int i=0;i<num_choices;i++) {
				sn_energy_matrix[0][i] = 0;
				if(b_let_state_3_have_zero_energy) {
					// The flag makes states 3 to 5 free under every column, so each choice node
					// needs at least six states or indexing throws.
					sn_energy_matrix[3][i] = 0;
					sn_energy_matrix[4][i] = 0;
					sn_energy_matrix[5][i] = 0;					
					
				}
			}
				
			// This line must come after the row-0 loop, which also cleared column n.
			sn_energy_matrix[0][choice_node_n] = 20;
			double sn_potential_matrix[][] = 
				MarkovRandomField.convertEnergyMatrixToCompatibilityPotentialMatrix(sn_energy_matrix);
			MarkovRandomField.createLinkBetweenNodes(this,choice_imrfn,sn_energy_matrix,sn_potential_matrix);	
			DebugOutput.println(" NWay "+this.toString()+" linked to "+choice_imrfn.toString());
			choice_node_n++;
		}
	}
	
	
	
	
}
