package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.graphicObjects.RectangleGraphicObject;

/** Questionable null-set representation class.  These may not be needed
 *    for non-generic contour.
 *    
 *    Extended by NullVirtualContourBPMRFNode.
 *    **/
public class NullVirtualContourMRFNode extends ContourMRFNode implements IRigidPoseTransform {

	/** This is the stand-in end object that represents the interface of the collapsed end-node **/
	public SimpleEndToken m_set;

	/** Viewing rectangle placed VIEWING_DIM ahead of the end along its orientation **/
	public RectangleGraphicObject m_rgo;
	
	/**
	 * Offset from the end to the viewing rectangle, also used for its size.
	 */
	public static final float VIEWING_DIM = 10;

	//now the range of possible states for any end node are PRESENT, ABSENT
	public static final int PRESENT = 0;
	/**
	 * PRESENT and ABSENT index the two-entry state vector.
	 */
	public static final int ABSENT = 1;
	//and observations are true (aligned well) and false (aligned very badly)
	public static final int TRUE = 0;
	/**
	 * NONEXISTENT below shares the value 1 with ABSENT and FALSE.
	 */
	public static final int FALSE = 1;
	//a potentially confusing case is NONEXISTENT... and it means
	//that there doesnt exist a neighbor in that direction.
	public static final int NONEXISTENT = 1;

	public NullVirtualContourMRFNode( SimpleEndToken set ) {
		m_set = set;
		
		// Set before the vectors and coefficient arrays below are sized from these.
		m_st_dim = 2;
		m_obs_dim = 1;
		
		m_belief_vector = new double[m_st_dim];
		m_obs_vector = new double[m_obs_dim];

		initializeBeliefVector( 1.0/m_st_dim );
		initializeObsVector( 1.0/m_obs_dim );
		
		//where set.getXLoc() and set.getYLoc() deal with the endpoints
		float x = set.getXLoc() + VIEWING_DIM * Fmath.cos( set.getEndpointOrientation() );
		// The sine term is subtracted: orientation 0 puts the rectangle at x + 10, orientation
		// pi/2 at y - 10.
		float y = set.getYLoc() - VIEWING_DIM * Fmath.sin( set.getEndpointOrientation() );
		m_rgo = new RectangleGraphicObject( x, y, 0.0f, VIEWING_DIM, VIEWING_DIM );
		m_pose = new Pose( set.getXLoc(), set.getYLoc(), 0.0f, VIEWING_DIM, 1.0f );
		m_bbox = new BoundingBox( m_pose );
		
		m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim]; //[st_dim][obs_dim]
		m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim]; //[st_dim][obs_dim]
		initializeLocalObservationEnergyAndPotentialFunctions( 0, 1 );
	}
	
	public SimpleEndToken getEnd() {
		return m_set;
	}

	/** @return the viewing rectangle in front of the associated end. **/
	public RectangleGraphicObject getViewingRGO() {
		return m_rgo;
	}
	

}
