/*
 * Builds a contour node for a Markov random field from a token's curve array. Each constructor
 * fits an arc and a pose to that curve, derives a bounding box from the pose, links the token back
 * to this node, and sets up three states with a one-entry observation vector. It then fills each
 * state's local observation potential and energy from the arc's angular extent. The sign of the
 * extent decides which of INT_R and INT_L gets the convexity term, and the color-edge flag decides
 * the INT_THINLINE value. translate moves the arc, pose and box together so they stay aligned.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ContourObject;
import com.cymelia.parc.pda.tokens.CurvilinearObject;

public class InteriorContourMRFNode extends ContourMRFNode implements IRigidPoseTransform {
    /**
     * The constructors set only one of m_co and m_cto, so the other stays null unless assigned
     * from outside.
     */
    public CurvilinearObject m_co;
    public ContourObject m_cto;
    public Arc m_arc;

    // state indices
    public static final int INT_R = 0;
    /**
     * These constants index the belief vector and the rows of both coefficient arrays, which is
     * why m_st_dim is set to 3 below.
     */
    public static final int INT_L = 1;
    public static final int INT_THINLINE = 2;


    public InteriorContourMRFNode(CurvilinearObject co) {
        m_co = co;
        CurveArray ca = co.getCurveArray();
        m_arc = ca.fitArc();
        // The pose must be fitted before the bounding box is built, because the box is made from
        // m_pose.
        m_pose = ca.fitPose();
        m_bbox = new BoundingBox(m_pose);
        co.setContourMRFNode(this);

        m_st_dim = 3;
        m_obs_dim = 1;
        m_belief_vector = new double[m_st_dim];
        m_obs_vector = new double[m_obs_dim];
        // The belief starts uniform at 1/3 per state; with m_obs_dim 1, the single observation
        // entry is 1.0.
        initializeBeliefVector(1.0/m_st_dim);
        initializeObsVector(1.0/m_obs_dim);

        // The coefficient arrays must exist and m_arc must be set before the initializer runs,
        // since it writes these rows and reads the arc's angular extent.
        m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
        m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];
        initializeLocalObservationEnergyAndPotentialFunctions();
    }

    public InteriorContourMRFNode(ContourObject cto) {
        m_cto = cto;
        CurveArray ca = cto.getCurveArray();
        m_arc = ca.fitArc();
        m_pose = ca.fitPose();
        m_bbox = new BoundingBox(m_pose);
        cto.setContourMRFNode(this);

        m_st_dim = 3;
        m_obs_dim = 1;
        m_belief_vector = new double[m_st_dim];
        m_obs_vector = new double[m_obs_dim];
        initializeBeliefVector(1.0/m_st_dim);
        initializeObsVector(1.0/m_obs_dim);

        m_local_obs_energy_coeff_array = new double[m_st_dim][m_obs_dim];
        m_local_obs_potential_coeff_array = new double[m_st_dim][m_obs_dim];
        // Unlike the other constructor, this one passes the token's color-edge flag, which selects
        // the INT_THINLINE potential.
        initializeLocalObservationEnergyAndPotentialFunctions(cto.getBColorEdge());
    }

    /**
     * Prefers m_cto when it is set; it can be returned as a CurvilinearObject because
     * ContourObject is assignable to that type.
     */
    public CurvilinearObject getCurvilinearObject() {
        if ( m_cto != null ) {
            return m_cto;
        } else {
            return m_co;
        }
    }

    public ContourObject getContourObject() {
        return m_cto;
    }

    public Arc getArc() {
        return m_arc;
    }

    /**
     * Both bias potentials use the absolute angular extent, cast to float, and are turned into
     * energies; each stored potential is converted back from that energy. For an extent of -0.5,
     * INT_R gets the convexity term and INT_L the concavity term. An extent of exactly 0 takes the
     * else branch, so INT_R gets the concavity term. INT_THINLINE gets a fixed potential of 1.01.
     */
    public void initializeLocalObservationEnergyAndPotentialFunctions() {
        double convexity_bias_potential = ContourMRF2.angleConvexityBiasPotential(Fmath.abs( (float) m_arc.getAngularExtent() ) );
        double concavity_bias_potential = ContourMRF2.angleConcavityBiasPotential(Fmath.abs( (float) m_arc.getAngularExtent() ) );
        double convex_interp_energy_term = MarkovRandomField.compatibilityPotentialToEnergy(convexity_bias_potential);
        double concave_interp_energy_term = MarkovRandomField.compatibilityPotentialToEnergy(concavity_bias_potential);

        // the sign of the angular extent decides which side is convex
        if(m_arc.getAngularExtent() < 0) {
            m_local_obs_potential_coeff_array[INT_R][0] = MarkovRandomField.energyToCompatibilityPotential(convex_interp_energy_term);
            m_local_obs_energy_coeff_array[INT_R][0] = convex_interp_energy_term;
            m_local_obs_potential_coeff_array[INT_L][0] = MarkovRandomField.energyToCompatibilityPotential(concave_interp_energy_term);
            m_local_obs_energy_coeff_array[INT_L][0] = concave_interp_energy_term;
            m_local_obs_potential_coeff_array[INT_THINLINE][0] = 1.01;
            m_local_obs_energy_coeff_array[INT_THINLINE][0] = MarkovRandomField.compatibilityPotentialToEnergy(1.01);
        } else {
            m_local_obs_potential_coeff_array[INT_R][0] = MarkovRandomField.energyToCompatibilityPotential(concave_interp_energy_term);
            m_local_obs_energy_coeff_array[INT_R][0] = concave_interp_energy_term;
            m_local_obs_potential_coeff_array[INT_L][0] = MarkovRandomField.energyToCompatibilityPotential(convex_interp_energy_term);
            m_local_obs_energy_coeff_array[INT_L][0] = convex_interp_energy_term;
            m_local_obs_potential_coeff_array[INT_THINLINE][0] = 1.01;
            m_local_obs_energy_coeff_array[INT_THINLINE][0] = MarkovRandomField.compatibilityPotentialToEnergy(1.01);
        }
        }

        /**
         * When the flag is false, this delegates to the no-argument version. When it is true,
         * INT_THINLINE's potential is 0, so its local belief, the dot product of that row with the
         * observation vector, is 0. Because beliefs are built as products, that state then stays
         * at zero.
         */
        public void initializeLocalObservationEnergyAndPotentialFunctions(boolean b_color_edge ) {
            if (!b_color_edge) {
                initializeLocalObservationEnergyAndPotentialFunctions();
            } else {
                double convexity_bias_potential = ContourMRF2.angleConvexityBiasPotential(Fmath.abs( (float) m_arc.getAngularExtent() ) );
                double concavity_bias_potential = ContourMRF2.angleConcavityBiasPotential(Fmath.abs( (float) m_arc.getAngularExtent() ) );
            double convex_interp_energy_term = MarkovRandomField.compatibilityPotentialToEnergy(convexity_bias_potential);
            double concave_interp_energy_term = MarkovRandomField.compatibilityPotentialToEnergy(concavity_bias_potential);

                // color edges give the thin line state zero potential
                if(m_arc.getAngularExtent() < 0) {
                    m_local_obs_potential_coeff_array[INT_R][0] = MarkovRandomField.energyToCompatibilityPotential(convex_interp_energy_term);
                    m_local_obs_energy_coeff_array[INT_R][0] = convex_interp_energy_term;
                    m_local_obs_potential_coeff_array[INT_L][0] = MarkovRandomField.energyToCompatibilityPotential(concave_interp_energy_term);
                    m_local_obs_energy_coeff_array[INT_L][0] = concave_interp_energy_term;
                    m_local_obs_potential_coeff_array[INT_THINLINE][0] = 0;
                    m_local_obs_energy_coeff_array[INT_THINLINE][0] = MarkovRandomField.compatibilityPotentialToEnergy( 0 );
                } else {
                    m_local_obs_potential_coeff_array[INT_R][0] = MarkovRandomField.energyToCompatibilityPotential(concave_interp_energy_term);
                    m_local_obs_energy_coeff_array[INT_R][0] = concave_interp_energy_term;
                    m_local_obs_potential_coeff_array[INT_L][0] = MarkovRandomField.energyToCompatibilityPotential(convex_interp_energy_term);
                    m_local_obs_energy_coeff_array[INT_L][0] = convex_interp_energy_term;
                    m_local_obs_potential_coeff_array[INT_THINLINE][0] = 0;
                    m_local_obs_energy_coeff_array[INT_THINLINE][0] = MarkovRandomField.compatibilityPotentialToEnergy( 0 );
                }
            }
    }

    @Override
    public void translate(float f_x, float f_y) {
        // All three geometry fields shift by the same offset; the token and its curve array are
        // not touched here.
        m_arc.translate(f_x, f_y);
        m_pose.translate(f_x, f_y);
        m_bbox.translate(f_x, f_y);
    }
}
