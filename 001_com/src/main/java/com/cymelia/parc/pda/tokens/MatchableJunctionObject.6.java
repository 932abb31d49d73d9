package com.cymelia.parc.pda.tokens;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the model junctions mapped onto this junction both as one overall list and as one list per
 * end. It scores a set of mappings as constraint dissatisfaction plus the suspicion of pairs of
 * mappings near, aligned with or sharing ends with each other.
 */
public class MatchableJunctionObject extends JunctionObject
    implements IRelationCosts {

// -----------------------------------------------------------------------------------------
    
    public int m_i_degree;
    // cache the degree of the MJO

    public ArrayList<ModelJunction> m_mapped_model_junctions = null;
    // list of model junctions that this JO is mapped to.

    public ArrayList<ModelJunction>[] m_mj_mappings_to_ends;
    // The ith slot is the list of mappings for the ith end

    public float[] m_f_relation_vector = null;
    // a place to store the relation scores for pairs of ends in order
    // to speed things up.

    public static boolean m_tell_assign;

    public static int[] n_pairs_per_degree_table;
    // number of end pairs (n-choose-2) for each degree

//-------------------------------------------------------------------------------------------

    /** accept a new alias ModelJunction. */

    public void acceptModelJunctionMapping(ModelJunction mj) {
	int mj_degree = mj.getDegree();
	// A mismatch is only logged; the mapping is still recorded below.
	if (mj.getMatchableJunctionObjectMappedOnto() != this) {
	    if (mj.getMatchableJunctionObjectMappedOnto() == null) {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to null");
	    } else {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to "+mj.getMatchableJunctionObjectMappedOnto().toString());
	    }
	}
	
	m_mapped_model_junctions.add(mj);

	int[] mj_end_mapping = mj.getModelEndMapping();

	// mj_end_mapping[i] is this object's end index for the MJ's ith end, so it must lie within
	// m_mj_mappings_to_ends.
	for (int mj_end_i = 0; mj_end_i < mj_degree; mj_end_i++) {
	    int this_jo_end_index = mj_end_mapping[mj_end_i];
	    // A lone default type F mapping on an end is a placeholder. It is removed from both lists
	    // before the real mapping goes in, so the end never keeps a placeholder beside a real one.
	    if (m_mj_mappings_to_ends[this_jo_end_index].size() == 1) {
		ModelJunction possible_default_f_mj = 
		    m_mj_mappings_to_ends[this_jo_end_index].get(0);
		if (possible_default_f_mj.getDefaultTypeF()) {
		    m_mj_mappings_to_ends[this_jo_end_index].remove(possible_default_f_mj);
		    m_mapped_model_junctions.remove(possible_default_f_mj);
		}
	    }
	    m_mj_mappings_to_ends[this_jo_end_index].add(mj);
	}
    }

// -------------------------------------------------------------------------------------

    /** withdraw a currently accepted ModelJunction. */

    public void withdrawModelJunctionMapping(ModelJunction mj) {
	int mj_degree = mj.getDegree();
	if (mj.getMatchableJunctionObjectMappedOnto() != this) {
	    if (mj.getMatchableJunctionObjectMappedOnto() == null) {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to null");
	    } else {
		DebugOutput.println("Problem: "+this.toString()+
				    " cannot accept mapping from "+mj.toString()
				    +" because the MJ thinks it's mapped "+
				    "to "+mj.getMatchableJunctionObjectMappedOnto().toString());
	    }
	}
	
	// Removal from the overall list drops only the first occurrence of mj.
	m_mapped_model_junctions.remove(mj);

	int[] mj_end_mapping = mj.getModelEndMapping();

	for (int mj_end_i = 0; mj_end_i < mj_degree; mj_end_i++) {
	    int this_jo_end_index = mj_end_mapping[mj_end_i];

	    // Every end the MJ covered is revisited. Any end left empty gets a fresh default type F
	    // MJ, which is also added to the overall list, one per emptied end.
	    m_mj_mappings_to_ends[this_jo_end_index].remove(mj);

	    // an end left without mappings gets a default type F MJ
	    if (m_mj_mappings_to_ends[this_jo_end_index].size() == 0) {
		ModelJunction default_f_mj = 
		    createDefaultTypeFModelJunctionForEnd(this_jo_end_index);
		m_mj_mappings_to_ends[this_jo_end_index].add(default_f_mj);
		m_mapped_model_junctions.add(default_f_mj);
	    }
	}
    }

// ----------------------------------------------------------------------------------------------

    /** static setter for assign trace. */

    public static void setTellAssign(boolean val) {
	// The flag is static, so it switches tracing for every instance at once.
	m_tell_assign = val;
    }
    
// ----------------------------------------------------------------------------------------------

    /**
     * the total cost of the current model junction mappings: constraint
     * dissatisfaction plus suspicious relation costs.
     */

    public float tally() {
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);

	float total_cost = res[0] + res[1];
	return total_cost;
    }

// ----------------------------------------------------------------------------------------------

    /**
     * You can pass in a "tell" argument which forces the tally to print its assignments
     */

    public float tally(boolean tell) {
	// m_tell_assign is static, so the flag is saved and restored around the tally. Passing false
	// leaves whatever tracing is already on.
	boolean tell_assign_storage = m_tell_assign;
	if (tell) m_tell_assign = true;
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);

	float total_cost = res[0] + res[1];
        
	m_tell_assign = tell_assign_storage;

	return total_cost;
    }

// ----------------------------------------------------------------------------------------------

    public float[] tallyJPI(JunctionPrototypeInterpretation jpi) {
	return tallyInterpretationCostForCurrentModelJunctionMappings
	    (jpi.getMappedModelJunctions(),jpi.getMappingsToEnds());
    }

// ----------------------------------------------------------------------------------------------

    public float[] tallyInterpretationCostForCurrentModelJunctionMappings() {
      return 
	  tallyInterpretationCostForCurrentModelJunctionMappings
	  (m_mapped_model_junctions, m_mj_mappings_to_ends);
    }

// ----------------------------------------------------------------------------------------------

    public float[] reportGeometricCosts() {
	return tallyInterpretationCostForCurrentModelJunctionMappings
	    (m_mapped_model_junctions, m_mj_mappings_to_ends);
    }

// -----------------------------------------------------------------------------------------------

    public float tallySumInterpretationCostForCurrentModelJunctionMappings_dl(DList mapped_model_junctions, DList[] mj_mappings_to_ends) {
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);
	float total_cost = res[0] + res[1];
	return total_cost;
    }

// -----------------------------------------------------------------------------------------------

    public float tallySumInterpretationCostForCurrentModelJunctionMappings(ArrayList<ModelJunction> mapped_model_junctions, ArrayList<ModelJunction>[] mj_mappings_to_ends) {
	float[] res = 
	    tallyInterpretationCostForCurrentModelJunctionMappings(
			    m_mapped_model_junctions, m_mj_mappings_to_ends);
	float total_cost = res[0] + res[1];
	return total_cost;
    }

// ----------------------------------------------------------------------------------------------
 
    public float[] 
	tallyInterpretationCostForCurrentModelJunctionMappings(
			    ArrayList<ModelJunction> mapped_model_junctions,
			    ArrayList<ModelJunction>[] mj_mappings_to_ends) {
	float constraint_dissatisfaction_cost = 0;
	float[] res = new float[2];
		// res[0] holds the constraint dissatisfaction cost, res[1]
		// the suspicious relation costs.

	int n_end_pairs = n_pairs_per_degree_table[m_i_degree];
	boolean[] ends_related_by_proximity_table = new boolean[n_end_pairs];
	boolean[] ends_related_by_alignment_table = new boolean[n_end_pairs];


	// This must run before the assessments below, since they read proximity and alignment from
	// m_f_relation_vector.
	stuffRelationVector();	// we will need to know how the ends relate 
	                        // so load the cache table
	
	Iterator<ModelJunction> mmj_iterator = 
	    mapped_model_junctions.iterator();
	while (mmj_iterator.hasNext()) {
	    ModelJunction mj = mmj_iterator.next();
	    constraint_dissatisfaction_cost += assessModelJunctionConstraintDissatisfaction(mj);
	}

	float within_model_suspicious_aligment_cost = 
	    assessWithinModelSuspiciousAlignmentCost(mapped_model_junctions);
		    
	float suspicious_relation_cost = 
	    assessSuspiciousProximityAndAlignmentCostsForModelJunctionMappings(mapped_model_junctions, mj_mappings_to_ends);

	float final_cost = constraint_dissatisfaction_cost 
	    + suspicious_relation_cost + within_model_suspicious_aligment_cost; 

	if (m_tell_assign) {
	    DebugOutput.println("const_diss: "+constraint_dissatisfaction_cost+" susp_rel: "+suspicious_relation_cost+" within_mj_susp: "+within_model_suspicious_aligment_cost+" final: "+final_cost);
	}

	res[0] = constraint_dissatisfaction_cost;

	// Both within-model alignment and pairwise suspicion go into the second slot, so callers that
	// add the two slots get the same figure as final_cost.
	res[1] = suspicious_relation_cost + within_model_suspicious_aligment_cost;

	return res;
    }

// ----------------------------------------------------------------------------------------

    public float 
	assessSuspiciousProximityAndAlignmentCostsForModelJunctionMappings
	(ArrayList<ModelJunction> mapped_model_junctions, 
	 ArrayList<ModelJunction>[] mj_mappings_to_ends) {

	float suspicious_proximity_cost = 0;
	float suspicious_alignment_cost = 0;

	int n_mjs = 0;

	int[] excluded_shared_end_index_passer = new int[2];
	float[] quality_passer = new float[2];

	if (m_tell_assign) {
	    DebugOutput.print("assess S&A Costs ");
	    Iterator<ModelJunction> mmj_iterator = 
		mapped_model_junctions.iterator();
	    while (mmj_iterator.hasNext()) {
		ModelJunction mj1 = mmj_iterator.next();
		DebugOutput.print(" "+mj1.toString());
	    }
	    DebugOutput.println(" ");
	}
	

	// With fewer than two mappings there is no pair to compare, so the cost is 0.
	if (mapped_model_junctions.size() < 2) {
	    return 0;
	} else {
	    n_mjs = mapped_model_junctions.size();
	    float[][] cost_matrix = new float[n_mjs][n_mjs];

	    for (int mj1_index = 0; mj1_index < n_mjs; mj1_index++) {
		ModelJunction mj1 = mapped_model_junctions.get(mj1_index);
		// Only the upper triangle and the diagonal are visited. Every branch writes both [i][j]
		// and [j][i], so the matrix stays symmetric with 0 on the diagonal.
		for (int mj2_index = mj1_index; mj2_index < n_mjs; mj2_index++) {
		    ModelJunction mj2 = mapped_model_junctions.get(mj2_index);

		    int number_of_ends_shared_between_mj1mj2 = numberOfEndsShared(mj1, mj2);
		    
		    if (mj1_index == mj2_index) {
           // in this case, the matrix just contains 0 on the diagonal
			continue;
		    } else if ((mj1.getType() == 2) && (mj2.getType() == 2)) {
			if ((mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[0])
			    || (mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[1])
			    || (mj1.m_i_end_mapping[1] == mj2.m_i_end_mapping[0])
			    || (mj1.m_i_end_mapping[1] == mj2.m_i_end_mapping[1]) ) {

			    if (m_tell_assign) {
				DebugOutput.println("Case A");
			    }
			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;
			    
			    continue;
			}
		    } else if ((mj1.getType() == 2) || (mj2.getType() == 2)) {
			ModelJunction mj_of_type_I;
			ModelJunction mj_of_type_non_I;

	// swap order if need be for simplicity

			if (mj1.getType() == 2) {
			    mj_of_type_I = mj1;
			    mj_of_type_non_I = mj2;
			} else {
			    mj_of_type_I = mj2;
			    mj_of_type_non_I = mj1;
			}

			// A type 2 MJ that shares exactly one end with the other MJ costs a fixed 2.0. Sharing
			// none or more than one end falls to the line test below.
			if (number_of_ends_shared_between_mj1mj2 == 1) {
			    if (m_tell_assign) {
				DebugOutput.println("Case B");
			    }
			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;

			    continue;
			} else {
			  // assess the ends of the non-type I mj against the line
		      // defined by the ends of the type I mj.
			    OrientedPoint op = determineLineForEnds(m_end_array[mj_of_type_I.m_i_end_mapping[0]],
				m_end_array[mj_of_type_I.m_i_end_mapping[1]]);


			    int non_i_degree = mj_of_type_non_I.getDegree();
			    float max_quality = 0.0f;

				/* take the highest quality over all ends of the
			non_I MJ. */

			    for (int non_i_end_index = 0; 
				 non_i_end_index < non_i_degree; 
				 non_i_end_index++) {
				 
				EndToken end = m_end_array[mj_of_type_non_I.m_i_end_mapping[non_i_end_index]];
				Point loc_point = new Point(end.getXLoc(), end.getYLoc());
                                float dist = Geometry.pointToLineDistance(op, loc_point);
                                float this_suspicious_proximity_quality = 
				    TokenGeometry.pureDistanceProximityQualitySatyagraha(dist);

			 // alignment of this end of the non-Type I mj with
                      // either of the two type I ends
				int index = lookupRelationVectorStartingIndex(mj_of_type_non_I.m_i_end_mapping[non_i_end_index], mj_of_type_I.m_i_end_mapping[0]);
				// Entries of m_f_relation_vector come in pairs: proximity at the starting index
				// and alignment at index + 1.
				float al_q1 = m_f_relation_vector[index + 1];

			    index = lookupRelationVectorStartingIndex(mj_of_type_non_I.m_i_end_mapping[non_i_end_index], mj_of_type_I.m_i_end_mapping[1]);
				float al_q2 = m_f_relation_vector[index + 1];

				float this_suspicious_alignment_quality = 
				    Fmath.max(al_q1, al_q2);

				// Each end scores its proximity to the line plus its better alignment with either
				// type 2 end. The entry is the highest such score over all ends.
				float this_quality = this_suspicious_proximity_quality +
				    this_suspicious_alignment_quality;

				max_quality = Fmath.max(this_quality, max_quality);
			    }

			    if (m_tell_assign) {
				DebugOutput.println("Case C "+max_quality);
			    }

			    cost_matrix[mj1_index][mj2_index] = max_quality;
			    cost_matrix[mj2_index][mj1_index] = max_quality;

			    continue;
			}
		    } else if (number_of_ends_shared_between_mj1mj2 > 1) {

		    // suspicious for two MJs to be mapped if they share more
		    // than one end.

			suspicious_proximity_cost += 2.0f;
			// These two totals are declared outside the loop, so each entry written here holds
			// both running totals. Proximity grows by a fixed 2.0 per pair and alignment by the
			// number of shared ends.
			suspicious_alignment_cost += (float)number_of_ends_shared_between_mj1mj2;

			float suspicious_cost = 
			    suspicious_proximity_cost +
			    suspicious_alignment_cost;
			if (m_tell_assign) {
			    DebugOutput.print("Case D "+suspicious_cost);
			}
			cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			cost_matrix[mj2_index][mj1_index] = suspicious_cost;

			continue;
		    } else if (number_of_ends_shared_between_mj1mj2 > 0) {


	// now we're down to mjs that neither are type I and share only one end.
	// first off, if either MJ is of type 0 the cost is fixed.
			
			if ((mj1.getType() == 0) || 	(mj2.getType() == 0)) {

			    if (m_tell_assign) {
				DebugOutput.println("Case E");
			    }

			    // A type 0 MJ sharing exactly one end with another costs a fixed 2.0.
			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;

			    continue;
			}

			if (I_InCommonNotOnSharedEnd(mj1, mj2, mj_mappings_to_ends)) {

			    if (m_tell_assign) {
				DebugOutput.println("Case F");
			    }

			    cost_matrix[mj1_index][mj2_index] = 2.0f;
			    cost_matrix[mj2_index][mj1_index] = 2.0f;

			    continue;
			} else if (I_InCommonOnSharedEnd(mj1, mj2,
							 mj_mappings_to_ends)) {
			    float suspicious_cost = 0.0f;
			    if (m_tell_assign) {
				DebugOutput.print("Case G");
			    }
			    whichEndsShared(mj1, mj2, 
					    excluded_shared_end_index_passer);
			    twoModelJunctionMappedProximityAndOrientationQuality(mj1, mj2, quality_passer, excluded_shared_end_index_passer);

			    // Both proximity and alignment of the unshared ends are counted here, with no base
			    // cost.
			    suspicious_cost = quality_passer[0] + quality_passer[1];

			    if (m_tell_assign) {
				DebugOutput.println("gg "+suspicious_cost);
			    }


			    cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			    cost_matrix[mj2_index][mj1_index] = suspicious_cost;

			    continue;
			} else {
			    float suspicious_cost = 3.0f;

			    if (m_tell_assign) {
				DebugOutput.print("Case H");
			    }

 // a base cost of 3.0 plus the alignment quality of the unshared ends

			    whichEndsShared(mj1, mj2, excluded_shared_end_index_passer);
			    twoModelJunctionMappedProximityAndOrientationQuality(mj1, mj2, quality_passer, excluded_shared_end_index_passer);

			    suspicious_cost += quality_passer[1];

			    if (m_tell_assign) {
				DebugOutput.println("hh "+suspicious_cost);
			    }

			    cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			    cost_matrix[mj2_index][mj1_index] = suspicious_cost;
			    
			    continue;
			}
		    } else {
		// This is the case where you have two model junctions with
		      // no end in common.
			
			
			if (m_tell_assign) {
			    DebugOutput.print("Case I");
			}

			// -1 matches no end index, so every end pair of the two MJs is considered.
			excluded_shared_end_index_passer[0] = -1;
			excluded_shared_end_index_passer[1] = -1;
			twoModelJunctionMappedProximityAndOrientationQuality(mj1, mj2, quality_passer, excluded_shared_end_index_passer);

		  // proximity quality is weighted double here.

			float suspicious_cost = 
			    2.0f * quality_passer[0] + quality_passer[1];

			if (m_tell_assign) {
			    DebugOutput.println("ii weighting loc2 or1: "+suspicious_cost);
			}

			cost_matrix[mj1_index][mj2_index] = suspicious_cost;
			cost_matrix[mj2_index][mj1_index] = suspicious_cost;

			continue;
			
		    }
		}
	    }

	    // With exactly two MJs the single off-diagonal entry is the whole cost.
	    if (n_mjs == 2) {
			return cost_matrix[0][1];
 	    } else {
		// With three or more MJs the pair costs are combined greedily: the costliest pair is
		// counted first, then each step adds the costliest edge from a gathered MJ to an
		// ungathered one, so n MJs contribute n-1 edges. For costs c01=1, c02=4, c12=2 the pair
		// (0,2) gives 4, then MJ 1 joins by max(1, 2)=2, total 6.
		DList gobbled_list = new DList();

				 float largest_cost = 0.0f;
				int largest_i = 0;
				int largest_j = 0;
		
	/* here we find the largest cost. That pair's cost is counted.
				 After this, we repeatedly add the costliest edge from
				the MJs gathered so far to one not yet gathered, until
				 all MJs are gathered. */			  
	    for (int i = 0; i < n_mjs; i++) {
				for (int j = i + 1; j < n_mjs; j++) {
		    // The comparison is strict, so among equal costs the first pair found in row order is
		    // kept.
		    if (cost_matrix[i][j] > largest_cost) {
						  largest_cost = cost_matrix[i][j];
						  largest_i = i;
						  largest_j = j;
		    }
				}
	    }

			float suspicious_cost = largest_cost;

			gobbled_list.add(new Integer(largest_i));
			gobbled_list.add(new Integer(largest_j));

	    while (gobbled_list.size() < n_mjs)
				{
				    largest_cost = 0.0f;
					for (int i = 0; i < n_mjs; i++) {
				for (int j = 0; j < n_mjs; j++) {
							if(gobbled_list.contains(new Integer(i)) 
							   && (!gobbled_list.contains(new Integer(j)))) {
					    if (cost_matrix[i][j] > largest_cost) {
								  largest_cost = cost_matrix[i][j];
								  largest_j = j;
					    }
							}
				}
	    }
			suspicious_cost += largest_cost;
			gobbled_list.add(new Integer(largest_j));

			}

			return suspicious_cost;
 	} // if n_mjs == 2
	}
    }

////////////////////////////////////////////////////////////////////////////////////////////

    public void twoModelJunctionMappedProximityAndOrientationQuality(ModelJunction mj1,ModelJunction mj2, float[] quality_passer, int[] excluded_shared_end_index_passer) {

	float max_suspicious_proximity_cost = 0.0f;
	float max_suspicious_alignment_cost = 0.0f;

	for(int mj1_end_index = 0; 
	    mj1_end_index < mj1.getDegree(); 
	    mj1_end_index++) {
	    if (mj1_end_index != excluded_shared_end_index_passer[0]) {
		for(int mj2_end_index = 0; 
		    mj2_end_index < mj2.getDegree(); 
		    mj2_end_index++) {
		    if (mj2_end_index != excluded_shared_end_index_passer[1]) {

			int index = lookupRelationVectorStartingIndex(mj1.m_i_end_mapping[mj1_end_index],	mj2.m_i_end_mapping[mj2_end_index]);
			float suspicious_proximity_cost = m_f_relation_vector[index];
			float suspicious_alignment_cost = m_f_relation_vector[index + 1];
			
			max_suspicious_proximity_cost = Fmath.max(suspicious_proximity_cost, max_suspicious_proximity_cost);
			
			max_suspicious_alignment_cost = Fmath.max(suspicious_alignment_cost, 		max_suspicious_alignment_cost);
		    }
		}
	    }
	}

	if (m_tell_assign) {
	    DebugOutput.println("twoMJMPAOQuality "+mj1.toString()+" "+mj2.toString()+" susp_prox: "+max_suspicious_proximity_cost+" susp_align: "+max_suspicious_alignment_cost);
	}

	quality_passer[0] = max_suspicious_proximity_cost;
	quality_passer[1] = max_suspicious_alignment_cost;

	return;
    }
}
