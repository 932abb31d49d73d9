package com.cymelia.parc.pda.beliefNetworks;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.ContourObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;

/** MRF node for an end token, with twelve end states.
*/
public class EndContourMRFNode extends ContourMRFNode implements IRigidPoseTransform {

  // the end token this node refers to
  SimpleEndToken m_set;

  /**
   * m_set must be assigned before the observation functions are built, since they read the token.
   */
  public EndContourMRFNode(SimpleEndToken set) {
    super();
    // refresh our bbox and pose
    Arc arc = set.getArc();
    m_set = set;
    m_pose = new Pose(arc.getArcXLoc(), arc.getArcYLoc(),
		      (float) arc.getOr(),arc.getArcLength(), 0.5f);
    // Square box of side arc length, centered on the arc. Example: center (10,20), length 4 gives
    // (8,18) to (12,22).
    m_bbox = new BoundingBox(arc.getArcXLoc() - arc.getArcLength() / 2f,
			     arc.getArcYLoc() - arc.getArcLength() / 2f,
			     arc.getArcXLoc() + arc.getArcLength() / 2f, 
			     arc.getArcYLoc() + arc.getArcLength() / 2f);
    // link the token back to this node
    set.setContourMRFNode(this);
    // the number of end states
    m_st_dim = 12;
    // a single constant observation
    m_obs_dim = 1;
    m_belief_vector = new double[m_st_dim];
    m_obs_vector = new double[m_obs_dim];
    // initial uniform belief uninformed by observations
    initializeBeliefVector(1.0 / (double)m_st_dim);
    // The single observation is 1.0, so the local belief equals each state's potential.
    initializeObsVector(1.0 / (double)m_obs_dim);
    m_local_obs_energy_coeff_array =
      new double[m_st_dim][m_obs_dim];
    m_local_obs_potential_coeff_array =
      new double[m_st_dim][m_obs_dim];
    initializeEndContourLocalObservationEnergyAndPotentialFunctions();
  }

   // our states
  public static final int END_CORNER_R = 0;
  /**
   * States index the 12-entry belief and potential arrays and must stay within 0 to 11.
   */
  public static final int END_CORNER_L = 1;
  public static final int END_CORNER_THINLINE = 2;
  public static final int END_MODAL_R = 3;
  public static final int END_MODAL_L = 4;
  public static final int END_MODAL_THINLINE = 5;
  public static final int END_AMODAL_R = 6;
  public static final int END_AMODAL_L = 7;
  public static final int END_AMODAL_THINLINE = 8;
  public static final int END_WRINKLE_R = 9;
  public static final int END_WRINKLE_L = 10;
  public static final int END_STOPPED_THINLINE = 11;



  /**
   * Every state starts allowed: energy 0, potential 1.
   */
  public void initializeEndContourLocalObservationEnergyAndPotentialFunctions() {

    // set local observation function (always the same energy a potential)

    double energy_val = 0.0;
    double potential_val = 1.0;
    for(int i_st = 0; i_st < m_st_dim; i_st++) {
      for(int i_obs = 0; i_obs < m_obs_dim; i_obs++) {
        m_local_obs_energy_coeff_array[i_st][i_obs] = energy_val;
        m_local_obs_potential_coeff_array[i_st][i_obs] = potential_val;
      }
    }
    CurvilinearObject parent_co = (CurvilinearObject)m_set.getPrimaryParent();
    // A null parent or a non-contour parent keeps all states allowed.
    if(!(parent_co instanceof ContourObject)) return;
    else {
      ContourObject cto = (ContourObject)parent_co;
    // Potential 0.0 rules a state out, because the local belief multiplies every belief and
    // message. Wrinkle states are always removed here; modal states are removed only when the
    // token has no alignment assertion link.
    if (cto.getBColorEdge() == false){
      for(int i_obs = 0; i_obs < m_obs_dim; i_obs++) {
        // penalize with a very high energy and very low potential.
        OrderedSet os = m_set.getRelationsOfType("AlignmentAssertionLink");
        // without alignment assertions, rule out the modal states
        if(os == null || os.size() < 1) {
          m_local_obs_energy_coeff_array[END_MODAL_R][i_obs] = 20.0;
          m_local_obs_potential_coeff_array[END_MODAL_R][i_obs] = 0.0;

          m_local_obs_energy_coeff_array[END_MODAL_L][i_obs] = 20.0;
          m_local_obs_potential_coeff_array[END_MODAL_L][i_obs] = 0.0;
        }

        m_local_obs_energy_coeff_array[END_WRINKLE_R][i_obs] = 20.0;
        m_local_obs_potential_coeff_array[END_WRINKLE_R][i_obs] = 0.0;

        m_local_obs_energy_coeff_array[END_WRINKLE_L][i_obs] = 20.0;
        m_local_obs_potential_coeff_array[END_WRINKLE_L][i_obs] = 0.0;
      }
    }
    }
  }

  public SimpleEndToken getEndToken() { return m_set; }
}
