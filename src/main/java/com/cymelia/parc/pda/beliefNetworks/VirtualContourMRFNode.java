package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

/**
 *  The class VirtualContourMRFNode, nodes representing virtual contours in the boundary MRF...
 *
 *  	Constructor forms the virtual contour connecting the two given end tokens.
 *
**/

public class VirtualContourMRFNode extends ContourMRFNode implements IRigidPoseTransform {

	public SimpleEndToken m_l_set;
	public SimpleEndToken m_r_set;

	public Arc			m_arc;

	public  double			m_Eaa;
	public  double			m_Ecs;
	public  double			m_Emc;
	public  double			m_Edc;
	public  double			m_Eact;

			/*	State Variable Definitions  */


	static public final int NONEXISTENT = 0;

	static public final int MODAL_R = 1;
	static public final int MODAL_L = 2;
	static public final int MODAL_THINLINE = 3;

	static public final int AMODAL_R = 4;
	static public final int AMODAL_L = 5;
	static public final int AMODAL_THINLINE = 6;

	static public final int L_ABOVE_R = 7;
	static public final int R_ABOVE_L = 8;


	/**
	 *	Sets up the particulars for the virtual contour between the two given end tokens
	**/
	public VirtualContourMRFNode(SimpleEndToken l_set, SimpleEndToken r_set ) {
		m_l_set = l_set;
		m_r_set = r_set;

		// There are nine states, matching the constants NONEXISTENT (0) through R_ABOVE_L (8).
		// Adding a state means changing this count, which also sizes the belief and coefficient
		// arrays.
		m_st_dim = 9;
		m_obs_dim = 1;
		m_belief_vector = new double[m_st_dim];
		m_obs_vector = new double[m_obs_dim];

		// The start is uniform: each of the 9 belief entries is 1/9, and the single observation
		// entry is 1.0.
		initializeBeliefVector(1.0/(double)m_st_dim);		
		initializeObsVector(1.0/(double)m_obs_dim);
		
				//compute arc geometry...
		//segment goes from the r end to the l end
		LSegment lsegment = new LSegment(true,r_set.getXLoc(),r_set.getYLoc(),l_set.getXLoc(),l_set.getYLoc());
		m_arc = new Arc(lsegment.getXf(),lsegment.getYf(),lsegment.getOr(),lsegment.getLength(),0.0);
		m_pose = new Pose(lsegment,0.1F);
		m_bbox = new BoundingBox(m_pose);

		// Both arrays are [state][observation] and must exist before the initialization call below
		// fills them.
		m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
		m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];

		initializeLocalObservationEnergyAndPotentialFunctions(0.0,1.0);

		m_l_set = l_set;
		m_r_set = r_set;

		// This runs last because it reads m_l_set and m_r_set and fills the five energy fields.
		figureEndsInterpretationCompatibilityScores(false);

	}

	/****  canonical accessors ****/

	public SimpleEndToken getLEnd() { return m_l_set; }
	public SimpleEndToken getREnd() { return m_r_set; }


	public Arc getArc() { return m_arc; }
	public double getAccidentalAlignmentInterpretationEnergy() { return m_Eaa; }
	public double getEaa() { return m_Eaa; }

	public double getContourSmoothnessInterpretationEnergy() { return m_Ecs; }
	public double getEcs() { return m_Ecs; }

	public double getModalCompletionInterpretationEnergy() { return m_Emc; }
	public double getEmc() { return m_Emc; }

	public double getDistantCornerInterpretationEnergy() { return m_Edc; }
	public double getEdc() { return m_Edc; }

	public double getAccidentalCoTerminationInterpretationEnergy() { return m_Eact; }
	public double getEact() { return m_Eact; }

	public void printEnergies() {
		DebugOutput.println("Eaa: " + Util.truncateDoubleString(m_Eaa,4) +
			" Ecs: " + Util.truncateDoubleString(m_Ecs,4) +
			" Emc: " + Util.truncateDoubleString(m_Emc,4) +
			" Edc: " + Util.truncateDoubleString(m_Edc,4) +
			" Eact: " + Util.truncateDoubleString(m_Eact,4));
	}

	/** 	Figure interpretation compatibility scores
	 * 	for the l and r ends in terms of alignment compatibilities, and store the
	 * 	resulting interpretation energies.
	**/

	public double[] figureEndsInterpretationCompatibilityScores() {
		return figureEndsInterpretationCompatibilityScores(false);
	}
	
	public double[] figureEndsInterpretationCompatibilityScores(boolean tell) {

		// The result must hold at least five entries. Positions 0 to 4 map to Eaa, Ecs, Emc, Edc
		// and Eact, in that order.
		double res[] = ContourMRF2.figureEndsAlignmentInterpretationCompatibilityScores(m_l_set,m_r_set,tell);

		m_Eaa = res[0];
		m_Ecs = res[1];
		m_Emc = res[2];
		m_Edc = res[3];
		m_Eact = res[4];

		// Returns the same array received from ContourMRF2, so changing it does not alter the
		// stored energies.
		return res;
	}


}
