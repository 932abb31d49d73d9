package com.cymelia.parc.pda.tokens;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Bridge between possible image-junction sets and a model-junction's expectations.  Essentially, maintains a cost
 * function and various machinery for assessing the costs involved in hypothesis making.
 * 
 */
public class MatchableJunctionObject extends JunctionObject implements IRelationCosts {

  public int m_i_degree;
  /**
   * When set, the assignment cost steps are printed through DebugOutput.
   */
  public static boolean m_tell_assign;
  public static float CONSTRAINT_DISSATISFACTION_COST_FACTOR;
  /**
   * Indexed by junction degree; gives the number of entries in a pair table of that degree.
   */
  public static int[] n_pairs_per_degree_table;

  /**
   * Null until filled. Holds per-end-pair quality values, read by
   * lookupRelationVectorStartingIndex offsets.
   */
  public float[] m_f_relation_vector = null;

  /**
   * Determine a representative line for an I ModelJunction grouping a pair of {@link SimpleEndToken}s.
   */
  public static OrientedPoint determineLineForEnds(EndToken end1, EndToken end2) {
    // Both ends must be SimpleEndToken; any other EndToken throws ClassCastException.
    SimpleEndToken s_end1 = (SimpleEndToken) end1;
    SimpleEndToken s_end2 = (SimpleEndToken) end2;
    OrientedPoint op = new OrientedPoint();
    // The location is the midpoint of the two end positions.
    op.setX((s_end1.getXLoc() + s_end2.getXLoc()) / 2.0F);
    op.setY((s_end1.getYLoc() + s_end2.getYLoc()) / 2.0F);
    // The second end is turned by PI so both orientations point along the same line. It is
    // straightened relative to the first so the average does not straddle the angle wraparound.
    op.setOr((s_end1.getEndpointOrientation() + Geometry.straightenOutOrientation(s_end2.getEndpointOrientation()
        + (float) Math.PI, s_end1.getEndpointOrientation())) / 2.0F);
    return op;
  }

  /**
   * Calculate the number of shared ends between two given {@link ModelJunction}'s.
   */
  public static int numberOfEndsShared(ModelJunction mj1, ModelJunction mj2) {
    int mj1_index, mj2_index;
    int shared_end_count = 0;
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {
      for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {
        // Repeated end indexes are counted for every matching pair, so the count can exceed the
        // smaller degree.
        if (mj1.m_i_end_mapping[mj1_index] == mj2.m_i_end_mapping[mj2_index]) {
          shared_end_count++;
        }
      }
    }
    return shared_end_count;
  }

  /**
   * Calculate which ends of each of two given {@link ModelJunction}'s are the same.
   */
  public static void whichEndsShared(ModelJunction mj1, ModelJunction mj2, int[] which_ends_shared_passer) {
    int mj1_index, mj2_index;
    // Both slots stay -1 when no end is shared. Only the first match in mj1-then-mj2 order is
    // reported; the array needs length 2 or more.
    which_ends_shared_passer[0] = -1;
    which_ends_shared_passer[1] = -1;
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {
      for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {
        if (mj1.m_i_end_mapping[mj1_index] == mj2.m_i_end_mapping[mj2_index]) {
          which_ends_shared_passer[0] = mj1_index;
          which_ends_shared_passer[1] = mj2_index;
          return;
        }
      }
    }
  }

  public static boolean I_InCommonOnSharedEnd(ModelJunction mj1, ModelJunction mj2,
      ArrayList<ModelJunction>[] mj_mappings_to_ends) {
    int mj1_index, mj2_index;
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {
      for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {
        if (mj1.m_i_end_mapping[mj1_index] == mj2.m_i_end_mapping[mj2_index]) {
          // A shared end counts only if some type-2 (I) ModelJunction maps to it. Otherwise the
          // search goes on with the next pair of ends.
          if (endIndexMappedByModelJuctionOfType(mj1.m_i_end_mapping[mj1_index], 2, mj_mappings_to_ends)) {
            return true;
          }
          else {
            continue;
          }
        }
      }
    }
    return false;

  }

  public static boolean endIndexMappedByModelJuctionOfType(final int mj_end_index, final int target_type,
      ArrayList<ModelJunction>[] mj_mappings_to_ends) {

    // A null list means no ModelJunction maps to that end, so the answer is false.
    ArrayList<ModelJunction> mj_list = mj_mappings_to_ends[mj_end_index];
    if (mj_list == null) {
      return false;
    }
    for (ModelJunction mj : mj_list) {
      if (mj.getType() == target_type) {
        return true;
      }
    }
    return false;
  }

  /**
   * Detect whether the first {@link ModelJunction} has a mapping-to-image-contour of a type that conflicts with the 
   * second ModelJunction.   
   */
  public static boolean I_InCommonNotOnSharedEnd_dl(ModelJunction mj1, ModelJunction mj2, DList[] mj_mappings_to_ends) {
    int mj1_index, mj2_index;

    // Loop for mj1 ends.
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {

      // Loop over ModelJunctions mapped to by current mj1 end.
      DList mjs_mapped_to_by_mj_end_index = mj_mappings_to_ends[mj1.m_i_end_mapping[mj1_index]];
      // Each DList entry reached here must be non-null. Same test as I_InCommonNotOnSharedEnd,
      // over a DList of ModelJunctions.
      Enumeration iterator = mjs_mapped_to_by_mj_end_index.elements();
      while (iterator.hasMoreElements()) {
        ModelJunction possible_i_mj = (ModelJunction) iterator.nextElement();

        // Restrict to I ModelJunction's.
        if (possible_i_mj.getType() == 2) {

          // View first end of I ModelJunction.  
          if (possible_i_mj.m_i_end_mapping[0] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's second end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[1]) {
                return true;
              }
            }
          }

          // View second end of I ModelJunction.
          if (possible_i_mj.m_i_end_mapping[1] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's first end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[0]) {
                return true;
              }
            }
          }
        }

        // Continue within end over all mapped-to image contours.
      }

      // Continue over mj1's ends.
    }

    // Otherwise, return false.
    return false;
  }

  public static boolean I_InCommonNotOnSharedEnd(ModelJunction mj1, ModelJunction mj2,
      ArrayList<ModelJunction>[] mj_mappings_to_ends) {

    int mj1_index, mj2_index;

    // Loop for mj1 ends.
    for (mj1_index = 0; mj1_index < mj1.getDegree(); mj1_index++) {

      // Loop over ModelJunctions mapped to by current mj1 end.
      ArrayList<ModelJunction> mjs_mapped_to_by_mj_end_index = mj_mappings_to_ends[mj1.m_i_end_mapping[mj1_index]];

      // Every end of mj1 must have a non-null list here; a null entry throws NullPointerException.
      Iterator<ModelJunction> mj_iterator = mjs_mapped_to_by_mj_end_index.iterator();
      while (mj_iterator.hasNext()) {
        ModelJunction possible_i_mj = mj_iterator.next();

        // Restrict to I ModelJunction's.
        if (possible_i_mj.getType() == 2) {

          // View first end of I ModelJunction.  
          if (possible_i_mj.m_i_end_mapping[0] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's second end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[1]) {
                return true;
              }
            }
          }

          // View second end of I ModelJunction.
          if (possible_i_mj.m_i_end_mapping[1] == mj1.m_i_end_mapping[mj1_index]) {

            // Loop for mj2 ends.
            for (mj2_index = 0; mj2_index < mj2.getDegree(); mj2_index++) {

              // If mj2 end maps to the I ModelJunction's first end, return.
              if (mj2.m_i_end_mapping[mj2_index] == possible_i_mj.m_i_end_mapping[0]) {
                return true;
              }
            }
          }
        }

        // Continue within end over all mapped-to image contours.
      }

      // Continue over mj1's ends.
    }

    // Otherwise, return false.
    return false;

  }

  public void determinePairwiseEndProximityAndAlignmentExpectationsUnderCurrentModelJunctionMapping(
      DList mapped_model_junctions, boolean[] ends_related_by_proximity_table, boolean[] ends_related_by_alignment_table) {

    int temp;
    int cai, cbi;

    // Reset result tables.
    int n_end_pairs = n_pairs_per_degree_table[m_i_degree];
    // Only the first n_end_pairs entries are cleared and later set; both tables must be at least
    // that long.
    for (int i = 0; i < n_end_pairs; i++) {
      ends_related_by_proximity_table[i] = false;
      ends_related_by_alignment_table[i] = false;
    }

    // Loop over mapped_model_junctions.
    Enumeration iterator = mapped_model_junctions.elements();
    while (iterator.hasMoreElements()) {
      ModelJunction mj = (ModelJunction) iterator.nextElement();

      // Set results based on mj's type.
      switch (mj.getType()) {
      case 0:
        // Nothing to do.
        break;
      case 1: // L-mslink
        // Set proximity.
        {
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          // upperRightTableIndex is only called with cai < cbi, which is why each pair is ordered
          // first. Both ends are image-junction end indexes, below m_i_degree.
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      case 2: // I-mslink
        {
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
          ends_related_by_alignment_table[pair_index] = true;
        }
        break;
      case 3: // T-mslink
        // Set proximity and alignment for mj endpoint 1 and endpoint2;
        // Set proximity for mj endpoint1 and endpoint3
        // Set proximity for mj endpoint2 and endpoint3.
        {
          // 1 to 2 proximity and alignment.
          cai = mj.m_i_end_mapping[0];
          // T: proximity for all three pairs, alignment only between mapped ends 0 and 1.
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
          ends_related_by_alignment_table[pair_index] = true;

          // 1 to 3 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 3 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      case 4:
        // Set proximity only for mj endpoint 1 and 2;
        // Set proximity only for mj endpoint1 and endpoint3;
        // Set proximity only for mj endpoint2 and endpoint3.

        {
          // 1 to 2 proximity.
          cai = mj.m_i_end_mapping[0];
          // Type 4: proximity for all three pairs and no alignment.
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 1 to 3 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 3 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      case 5: // X-mslink
        // Set proximity for mj endpoint 1-2, 1-3, 1-4, 2-3, 2-4, 3-4;
        // Set alignment for mj endpoint1 and endpoint3.
        {
          // 1 to 2 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[1];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          int pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 1 to 3 proximity and alignment.
          cai = mj.m_i_end_mapping[0];
          // X: alignment only between opposite mapped ends 0 and 2; all six pairs get proximity.
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
          ends_related_by_alignment_table[pair_index] = true;

          // 1 to 4 proximity.
          cai = mj.m_i_end_mapping[0];
          cbi = mj.m_i_end_mapping[3];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 3 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[2];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 2 to 4 proximity.
          cai = mj.m_i_end_mapping[1];
          cbi = mj.m_i_end_mapping[3];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;

          // 3 to 4 proximity.
          cai = mj.m_i_end_mapping[2];
          cbi = mj.m_i_end_mapping[3];
          if (cai > cbi) {
            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          pair_index = upperRightTableIndex(cai, cbi, m_i_degree);
          ends_related_by_proximity_table[pair_index] = true;
        }
        break;
      // Any other type leaves the tables unchanged.
      default:
        ;
      }

      // Continue loop over mapped-to ModelJunctions.
    }
  }

  // METHODS RELATING TO ASSIGMNENT

  public static void setConstraintDissatisfactionCostFactor(final float val) {
    CONSTRAINT_DISSATISFACTION_COST_FACTOR = val;
  }

  /**
   * Check and report whether the feature's current representative model junction satisfies the relation expectations of 
   * all corners...and possibly lines...that exist in this model junction.   
   */
  public float assessModelJunctionConstraintDissatisfaction(ModelJunction mj) {

    float corner_cost = 0, alignment_cost = 0;
    float cost_sum = 0;
    int temp;

    // Calculate where to store pairwise costs at each step. 
    int mj_degree = mj.getDegree();
    // n_pairs_per_degree_table must hold an entry for mj's degree, sized for the triangular pair
    // table.
    int n_pairs = n_pairs_per_degree_table[mj_degree];
    float[] cost_accumulation_array = new float[n_pairs];

    if (m_tell_assign)
      DebugOutput.println("assess " + mj.toString() + " ConstraintDissatisfaction");

    // If it's an unconstrained ModelJunction, noting to do.
    if (mj.getType() == 0) { // U modeljunction.
      // Type 0 has no constraints; the cost array above is allocated but not used.
      return (float) 0.0;
    }

    // Compute constraint dissatisfaction based on corner angles.
    for (int mj_enda_index = 0; mj_enda_index < mj_degree; mj_enda_index++) {
      // To compute costs for individual corners, 
      // we isolate all corner relations tied to each end, A,
      // choose a worst-quality one (relating A to some arbitrary end, B in the modeljunction),
      // and use it to judge the quality of this corner. 
      int junction_enda_index = mj.m_i_end_mapping[mj_enda_index];

      int jai, jbi, relation_vector_starting_index;

      // Initialize for find-worst-quality loop.
      float corner_quality, worst_quality_for_a = 100.0f; // Uninitialized value
      // When end A has no other end to compare with, this fallback index and the 100.0f sentinel
      // stay as they are. The sentinel fails the "< 1.0f" test, so no cost is written for A.
      int worst_quality_pair_index = mj_enda_index * mj_degree; // Ditto.

      for (int mj_endb_index = 0; mj_endb_index < mj_degree; mj_endb_index++) {
        int junction_endb_index = mj.m_i_end_mapping[mj_endb_index];

        // Skip relationship with self
        if (mj_enda_index == mj_endb_index) {
          continue;
        }

        // Find quality measure for given corner relation.
        // The relation quality is used to judge if this is the worst corner seen so far, for end A,
        // and both quality and corner-relation pair_index are stored (for later use to get corner's cost).
        jai = junction_enda_index;
        jbi = junction_endb_index;
        if (jai > jbi) {

          // swap
          temp = jai;
          jai = jbi;
          jbi = temp;
        }
        // Quality is looked up by the image-junction end pair (jai, jbi). The cost slot is indexed
        // by the model-junction end pair (cai, cbi), sized by mj's degree. m_f_relation_vector
        // must already be filled; at the start index the corner quality sits at offset 0 and the
        // alignment quality at offset 1.
        relation_vector_starting_index = lookupRelationVectorStartingIndex(jai, jbi);
        // Arbitrarily choose corner idx 0 when there are many.
        corner_quality = m_f_relation_vector[relation_vector_starting_index];

        // Strict comparison: on equal quality the first end B found is kept as the worst corner.
        if (corner_quality < worst_quality_for_a) {

          // We found a new worst-quality corner relation for End A...
          // Store current pair_index and quality.
          worst_quality_for_a = corner_quality;
          int cai = mj_enda_index;
          int cbi = mj_endb_index;
          if (cai > cbi) {

            // swap
            temp = cai;
            cai = cbi;
            cbi = temp;
          }
          worst_quality_pair_index = upperRightTableIndex(cai, cbi, mj_degree);
        }

        // Continue loop over each end test against End A.
      }

      // If a corner in the image contour isn't predicted, indicate the associated cost in the cost accumulation array.
      if (cost_accumulation_array[worst_quality_pair_index] == (float) 0.0 && worst_quality_for_a < 1.0f) {
        // A pair's cost is written only while its slot is still zero, so a pair picked as worst by
        // both of its ends counts once. Both ends read the same quality, because the image ends
        // are ordered before the lookup. Quality 1.0 or more adds nothing; a worst quality of 0.7
        // stores 0.3.
        corner_cost = 1.0f - worst_quality_for_a;
        cost_accumulation_array[worst_quality_pair_index] = corner_cost;
      }

      // Continue loop over each end designation for isolating a unique corner relation set.
    }

    // Tally up the costs based on pairwise costs found above.
    if (m_tell_assign) {
      DebugOutput.print(" cost_accumulation_array: ");
      ArrayUtils.print1dArray(cost_accumulation_array);
    }

    for (int i = 0; i < n_pairs; i++) {
      cost_sum += cost_accumulation_array[i];
    }
    // Only one ordered pair per unordered pair is stored, so the corner sum is doubled. Stored
    // costs of 0.3 and 0.1 give 0.8. Alignment costs added below are not doubled.
    cost_sum = (float) 2.0 * cost_sum; // Assuming triangular table. 

    if (m_tell_assign)
      DebugOutput.println(" proximity factor: " + cost_sum);

    // Compute constraint dissatisfaction based on end-to-end lines.
    // Note: Nothing to do for L, U, X, in current version.
    if (mj.getType() == 3) { // T-mslink

      // Obtain the quality/cost factors indexing mj_endpoint1 to mj_endpoint2 alignment.
      // (Must ensure mj_endpoint1 < mj_endpoint2, to index into the table.)
      int junction_enda_index = mj.m_i_end_mapping[0];
      int junction_endb_index = mj.m_i_end_mapping[1];
      if (junction_enda_index > junction_endb_index) {
        // swap
        temp = junction_enda_index;
        junction_enda_index = junction_endb_index;
        junction_endb_index = temp;
      }
      int relation_vector_starting_index = lookupRelationVectorStartingIndex(junction_enda_index, junction_endb_index);
      // T junctions charge alignment only between their first two mapped ends, matching the
      // alignment table set for type 3.
      float alignment_quality = m_f_relation_vector[relation_vector_starting_index + 1];

      // Explicitly define lower-is-better costs.
      alignment_cost = 1.0f - alignment_quality;

      if (m_tell_assign)
        DebugOutput.println("Type T alignment_cost: " + alignment_cost);

      cost_sum += alignment_cost;
    }
    else if (mj.getType() == 2) { // I-mslink where lines must align
      // Obtain the quality/cost factors indexing mj endpoint1 to endpoint2 alignment.
      // (Must ensure mj_endpoint1 < mj_endpoint2, to index into the table.)
      int junction_enda_index = mj.m_i_end_mapping[0];
      int junction_endb_index = mj.m_i_end_mapping[1];
      if (junction_enda_index > junction_endb_index) {

        // swap
        temp = junction_enda_index;
        junction_enda_index = junction_endb_index;
        junction_endb_index = temp;
      }
      // Arbitrarily choose line idx 0 when there are many.
      int relation_vector_starting_index = lookupRelationVectorStartingIndex(junction_enda_index, junction_endb_index);
      float alignment_quality = m_f_relation_vector[relation_vector_starting_index + 1];

      // Explicitly define lower-is-better costs.
      alignment_cost = 1.0f - alignment_quality;

      if (m_tell_assign)
        DebugOutput.println("Type I alignment_cost: " + alignment_cost);

      cost_sum += alignment_cost;
    }

    // Return sum of the corner cost sum and the alignment costs weighted by a global factor. 
    if (m_tell_assign)
      DebugOutput.println("cd cost = cost_sum: " + cost_sum + " * FACTOR "
          + CONSTRAINT_DISSATISFACTION_COST_FACTOR + " = "
          + (cost_sum * CONSTRAINT_DISSATISFACTION_COST_FACTOR));

    // CONSTRAINT_DISSATISFACTION_COST_FACTOR is a static float that stays 0.0f until
    // setConstraintDissatisfactionCostFactor is called, and until then every result here is 0.
    return cost_sum * CONSTRAINT_DISSATISFACTION_COST_FACTOR;
  }

}
