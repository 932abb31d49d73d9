package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

/** MRF node tying an l end and an r end together, with interpretation energies for the pair */
public class CornerTieMRFNode extends ContourMRFNode implements IRigidPoseTransform {
   /** l token */
   public SimpleEndToken m_l_set;
   /** r token */
   public SimpleEndToken m_r_set;

   /** arc between the two endpoints, built from the line segment joining them */
   public Arc m_arc;

   /** Accidental alignment of line seg and arc vs. EITHER curvature or its alternative */
   public double m_Eaa;

   /** Edge curvature smoothness */
   public double m_Ecs;

   /** modal completion */
   public double m_Emc;

   /** distant corner energy score */
   public double m_Edc;

   /** accidental co-termination energy score */
   public double m_Eact;

   /** interpretation state indices */
   public final static int NONEXISTENT=0, CAUSAL_R=1, CAUSAL_L=2, CAUSAL_THINLINE=3, L_ABOVE_R=4, R_ABOVE_L=5;
   
   /** construct this CornerTieMRFNode object as containing l and r ends */
   public CornerTieMRFNode (SimpleEndToken l_set, SimpleEndToken r_set) {
      m_l_set = l_set;
      m_r_set = r_set;
      // Six states, matching the index constants NONEXISTENT (0) through R_ABOVE_L (5).
      m_st_dim = 6;
      m_obs_dim = 1;
      m_belief_vector = new double [m_st_dim];
      m_obs_vector = new double [m_obs_dim];
      // Uniform start, 1/6 per state.
      initializeBeliefVector((1.0)/m_st_dim);
      // One observation, initialized to 1/1 = 1.0.
      initializeObsVector((1.0)/m_obs_dim);
      // The segment runs from the r end to the l end, in that argument order.
      LSegment lseg = new LSegment (true, r_set.getXLoc(), r_set.getYLoc(),
                                    l_set.getXLoc(), l_set.getYLoc()); 
      m_arc = new Arc (lseg.getXf(), lseg.getYf(), lseg.getOr(), lseg.getLength(), 0.0);
      m_pose = new Pose (lseg, 0.1F); // pose width 0.1
      m_bbox = new BoundingBox (m_pose);
      m_local_obs_energy_coeff_array = new double [m_st_dim][m_obs_dim];
      m_local_obs_potential_coeff_array = new double [m_st_dim][m_obs_dim];
      initializeLocalObservationEnergyAndPotentialFunctions (0.0, 1.0);
      
      // set member vars
      m_l_set = l_set;
      m_r_set = r_set;
      // Reads m_l_set and m_r_set, so it must follow their assignment.
      figureEndsInterpretationCompatibilityScores(false);
   }
   /** get my left endpoint */
   public SimpleEndToken getLEnd () { return m_l_set; };
   /** get my right endpoint */
   public SimpleEndToken getREnd () { return m_r_set; };
   /** get my arc */
   public Arc getArc () { return m_arc; };
   /** Accidental alignment of line seg and arc vs. EITHER curvature or its alternative */
   public double getAccidentalAlignmentInterpretationEnergy () { return m_Eaa; }
   /**
    * Short alias of getAccidentalAlignmentInterpretationEnergy; the same applies to getEcs,
    * getEmc, getEdc and getEact.
    */
   public double getEaa () { return m_Eaa; }
   /** Edge curvature smoothness */
   public double getContourSmoothnessInterpretationEnergy () { return m_Ecs; }
   public double getEcs () { return m_Ecs; }
   /** modal completion */
   public double getModalCompletionInterpretationEnergy () { return m_Emc; }
   public double getEmc () { return m_Emc; }
   /** distant corner interpretation energy */
   public double getDistantCornerInterpretationEnergy () { return m_Edc; }
   public double getEdc () { return m_Edc; }
   /** accidental co-termination interpretation energy */
   public double getAccidentalCoTerminationInterpretationEnergy () { return m_Eact; }
   public double getEact () { return m_Eact; }

   public void printEnergies () {
       DebugOutput.println ("Eaa: "+Util.truncateDoubleString(m_Eaa,4)+
                            " Ecs: "+Util.truncateDoubleString(m_Ecs,4)+
                            " Emc: "+Util.truncateDoubleString(m_Emc,4)+
                            " Edc: "+Util.truncateDoubleString(m_Edc,4)+
                            " Eact: "+Util.truncateDoubleString(m_Eact,4)); 
   }

   /** Scores the interpretations of the l and r ends and stores them in the energy fields.
       returns:  double[] where [0]= Eaa, [1]= Ecs, [2]= Emc, [3]= Edc, [4]= Eact */
   public double [] figureEndsInterpretationCompatibilityScores() {
      return figureEndsInterpretationCompatibilityScores(false);
   }
   /** see figureEndsInterpretationCompatibilityScores() above */
   public double[] figureEndsInterpretationCompatibilityScores (boolean tell) {
      // The result order is fixed: [0] Eaa, [1] Ecs, [2] Emc, [3] Edc, [4] Eact. The array must
      // hold at least five entries.
      double[] res = ContourMRF2.figureEndsAlignmentInterpretationCompatibilityScores(m_l_set, m_r_set, tell);
      m_Eaa = res[0];
      m_Ecs = res[1];
      m_Emc = res[2];
      m_Edc = res[3];
      m_Eact = res[4];
      return res;
   }
 
}
