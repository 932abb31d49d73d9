/*
 * Models a junction slot in a shape model, where a few model ends meet at fixed relative angles,
 * and matches it against junction objects found in data. Each junction type indexes static tables
 * that give the angle from the pose to the first end and the turn between each pair of consecutive
 * ends. getAngleOfEnd, the view-point code and both scoring methods walk those tables
 * cumulatively. Static factories build candidate junctions already mapped onto a
 * MatchableJunctionObject, and initializePoseFromMappedEnds then derives their pose from the
 * mapped ends. mapOntoNearestData instead finds the nearest junction object, keeps the lowest-cost
 * ordering of its ends as m_i_end_mapping and then registers with that object.
 */
package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TokenGeometry;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class ModelJunction extends ModelSlot {

	/**
	 * Index into type_string_array and both default angle tables, so it must lie in 0..5.
	 */
	public int m_i_type;  // From static ints below
	public int m_i_degree;

	/**
	 * Model end tokens in junction end order; the linkage search methods replace this array with a
	 * newly built one rather than filling it in place.
	 */
	public ModelEndToken[] m_met_array;
	public int[]    m_i_end_mapping;   // Maps MJ ends onto end indices of the
	// mapped MatchableJunctionObject.
	public float    m_f_jo_mapping_confidence;
	/**
	 * Each constructor that sets it assigns a row of the static table by reference, so writing
	 * into this array would change the defaults for every junction of that type. Every non-F row
	 * sums to minus two pi, one full clockwise turn back to the first end.
	 */
	public float[]  m_f_internal_angle_sequence;  // Ex: for an F, it's {0},
	//       for an L it's -PI_OVER_TWO and -PI_THREE_HALVES
	public float    m_f_pose_angle_to_first_end;

	public boolean m_b_default_type_f = false;
	public int     m_i_temp_index;

	public int     getType() {return m_i_type;}
	public int     getDegree() {return m_i_degree;}

	public boolean  getDefaultTypeF() {
		return m_b_default_type_f;
	}
	public void     setDefaultTypeF(boolean val) {
		m_b_default_type_f = val;
	}
	public void     setTempIndex(int val) {
		m_i_temp_index = val;
	}
	public int      getTempIndex() {
		return m_i_temp_index;
	}

	public final static int MJ_TYPE_F = 0;
	public final static int MJ_TYPE_L = 1;
	public final static int MJ_TYPE_I = 2;
	public final static int MJ_TYPE_T = 3;
	public final static int MJ_TYPE_Y = 4;
	public final static int MJ_TYPE_Q = 5;

	/**
	 * Order must match the MJ_TYPE_* values, because describe indexes this array with m_i_type.
	 */
	static public final String[] type_string_array = {"MJ_TYPE_F", "MJ_TYPE_L", "MJ_TYPE_I",
		"MJ_TYPE_T", "MJ_TYPE_Y", "MJ_TYPE_Q"};

	/**
	 * Per type, the angle from the junction's pose orientation to end 0, in radians and indexed by
	 * the MJ_TYPE_* values.
	 */
	static public float[] default_pose_angle_to_first_end_table =
	{0.0f, 0.7853982f, 0.0f, -1.5707964f, 0.0f, 0.0f};

	/**
	 * Row lengths are 1, 2, 2, 3, 3 and 4, one turn per end. Entry i is added to end i's angle to
	 * get end i+1, and the last entry closes the loop back to end 0.
	 */
	static public float[][] default_internal_angle_sequence_table =
	{{0.0f},  // F
	{-1.5707964f, -4.712389f},       // L
	{-3.1415927f, -3.1415927f},              // I
	{-3.1415927f, -1.5707964f, -1.5707964f},     // T
	{-2.0943952f, -2.0943952f, -2.0943952f},  // Y
	{-1.5707964f, -1.5707964f, -1.5707964f, -1.5707964f}}; // Q

	/**
	 * About 0.1745 rad above pi. It is the cut-off on the negated clockwise gap between two ends
	 * when listing plausible L mappings.
	 */
	static public final float PI_PLUS_TOLERANCE = 3.3161228f;
	static public final float ms_model_junction_default_pose_size = 10.0f;

	/**
	 * Returns the model end index whose mapped object end is this exact instance, compared by
	 * reference. Example: with mapping {2,0}, object end 0 gives 1. It returns -1 when the
	 * junction is unmapped or no end matches.
	 */
	public int whatIsTheIndexOfThisEnd(EndToken end) {
		if (m_mapped_rco == null)
			return -1;
		MatchableJunctionObject mapped_jo = (MatchableJunctionObject)m_mapped_rco;
		for (int end_index = 0; end_index < m_i_degree; end_index++) {
			if (end == mapped_jo.m_end_array[m_i_end_mapping[end_index]])
				return end_index;
		}
		return -1;
	}

	/**
	 * Adds the internal turns before the target end to the first-end angle. Example: a T starts at
	 * -pi/2, so end 1 is -3pi/2 and end 2 is -2pi. For an L, end 1 is pi/4 - pi/2 = -pi/4. The
	 * result is in the junction's own frame, without the pose orientation.
	 */
	public float getAngleOfEnd(int target_end_index) {
		float angle = m_f_pose_angle_to_first_end;
		for (int end_index = 0; end_index < target_end_index; end_index++) {
			angle += m_f_internal_angle_sequence[end_index];
		}
		return angle;
	}

	/**
	 * Degree comes from the supplied end tokens, and the end mapping starts as zeros of that
	 * length.
	 */
	public ModelJunction(ModelDef parent_model, int type, ModelEndToken[] met_array) {
		super(parent_model);
		m_i_type = type;
		m_i_degree = met_array.length;
		m_f_internal_angle_sequence = default_internal_angle_sequence_table[m_i_type];
		m_f_pose_angle_to_first_end = default_pose_angle_to_first_end_table[m_i_type];
		m_met_array = met_array;
		m_i_end_mapping = new int[m_i_degree];
	} 
	/**
	 * Only type, degree and end mapping are set here; the angle fields and the end-token array
	 * keep their default values.
	 */
	public ModelJunction(ModelDef parent_model, int type, int[] end_mapping) {
		super(parent_model);
		m_i_type = type;
		m_i_degree = MatchableJunctionObject.junction_type_to_degree_array[type];
		m_i_end_mapping = end_mapping;
	} 
	public ModelJunction(int type, int[] end_mapping) {
		super(null);
		m_i_type = type;
		m_i_degree = MatchableJunctionObject.junction_type_to_degree_array[type];
		m_i_end_mapping = end_mapping;
	} 
	/**
	 * The end-token array is allocated empty, and linkShapeModelEnd fills it slot by slot.
	 */
	public ModelJunction(ModelDef parent_model, int type) {
		super(parent_model);
		m_i_type = type;
		m_i_degree = MatchableJunctionObject.junction_type_to_degree_array[type];
		m_f_internal_angle_sequence = default_internal_angle_sequence_table[m_i_type];
		m_f_pose_angle_to_first_end = default_pose_angle_to_first_end_table[m_i_type];
		m_met_array = new ModelEndToken[m_i_degree];
	} 
	public ModelJunction(int type) {
		super(null);
		m_i_type = type;
		m_i_degree = MatchableJunctionObject.junction_type_to_degree_array[type];
		m_f_internal_angle_sequence = default_internal_angle_sequence_table[m_i_type];
		m_f_pose_angle_to_first_end = default_pose_angle_to_first_end_table[m_i_type];
		m_met_array = new ModelEndToken[m_i_degree];
	} 
	/**
	 * Copies the reference junction's pose and bounding box. It takes the reference's angle at
	 * end_rotation_offset as its own first-end angle, so this junction's end 0 points where that
	 * reference end points. Example: a reference T with offset 1 gives -3pi/2.
	 */
	public ModelJunction(int type, ModelJunction ref_mj, int end_rotation_offset) {
		super(null);
		m_i_type = type;
		m_i_degree = MatchableJunctionObject.junction_type_to_degree_array[type];
		m_f_internal_angle_sequence = default_internal_angle_sequence_table[m_i_type];
		m_pose_delegate = new Pose(ref_mj.getPose());
		m_bbox = new BoundingBox(m_pose_delegate);
		m_f_pose_angle_to_first_end = ref_mj.getAngleOfEnd(end_rotation_offset);
		m_met_array = new ModelEndToken[m_i_degree];
	}

	/**
	 * The index must be below the degree; the array is sized to the degree by the constructor.
	 */
	public void linkShapeModelEnd(ModelEndToken met, int index) {
		m_met_array[index] = met;
	}

	/**
	 * The mapped object and end mapping must be stored before initializePoseFromMappedEnds runs,
	 * because that method reads both to place the pose.
	 */
	static public ModelJunction returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
	(int model_junction_type, MatchableJunctionObject jo, int[] jo_end_mapping) {
		ModelJunction mj = new ModelJunction(model_junction_type);
		mj.m_mapped_rco = jo;
		mj.m_i_end_mapping = jo_end_mapping;
		mj.initializePoseFromMappedEnds();
		return mj;
	}

	static public ModelJunction returnNewModel_L_JunctionMappedToMatchableJunctionObject
	(MatchableJunctionObject jo, int[] jo_end_mapping) {
		ModelJunction mj = new ModelJunction(MJ_TYPE_L);
		mj.m_mapped_rco = jo;
		mj.m_i_end_mapping = jo_end_mapping;
		mj.initializePoseFromMappedEnds();
		return mj;
	}   

	/**
	 * Dispatches on the type constant; any other value returns null.
	 */
	static public DList returnModelJunctionsPlausiblyMappedToMatchableJunctionObject
	(int model_junction_type, MatchableJunctionObject jo) {

		switch (model_junction_type) {
		case MJ_TYPE_F:
			return returnModel_F_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		case MJ_TYPE_L:
			return returnModel_L_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		case MJ_TYPE_I:
			return returnModel_I_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		case MJ_TYPE_T:
			return returnModel_T_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		case MJ_TYPE_Y:
			return returnModel_Y_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		case MJ_TYPE_Q:
			return returnModel_Q_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		default: return null;
		}
	}

	/**
	 * An F has one end, so only a degree-1 object is accepted and its single end 0 is mapped.
	 */
	static public ModelJunction returnModel_F_JunctionPlausiblyMappedToDegree1MatchableJunctionObject
	(MatchableJunctionObject jo) {
		if (jo.getDegree() != 1) {
			DebugOutput.println("returnModel_F_JunctionPlausiblyMappedToDegree1MatchableJunctionObject called on "
					+ jo.toString() + " which has degree " + jo.getDegree());
			return null;
		}

		int[] end_mapping = new int[1];
		end_mapping[0] = 0;

		ModelJunction mj = returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
		(MJ_TYPE_F, jo, end_mapping);

		return mj;
	}

	/**
	 * Builds one F candidate per object end, each mapping that single end. A degree-0 object
	 * yields an empty list.
	 */
	static public DList returnModel_F_JunctionsPlausiblyMappedToMatchableJunctionObject
	(MatchableJunctionObject jo) {
		DList mj_list = new DList();
		for (int jo_end_index = 0; jo_end_index < jo.m_i_degree; jo_end_index++) {
			int[] end_mapping = new int[1];
			end_mapping[0] = jo_end_index;
			ModelJunction mj = returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
			(MJ_TYPE_F, jo, end_mapping);
			mj_list.add(mj);
		}
		return mj_list;
	}    

	/**
	 * Returns a candidate only when exactly one plausible L mapping exists. An empty list returns
	 * null, and so does a list with several candidates, for example when both end orders of a
	 * degree-2 object pass the gap test.
	 */
	static public ModelJunction returnModel_L_JunctionPlausiblyMappedToDegree2MatchableJunctionObject
	(MatchableJunctionObject jo) {

		DList mj_list = returnModel_L_JunctionsPlausiblyMappedToMatchableJunctionObject(jo);
		if (mj_list.size() != 1) {
			DebugOutput.println("Didn't expect a size " + mj_list.size() + " DList returned from returnModel_L_JunctionPlausiblyMappedToMatchableJunctionObject() for "
					+ jo.toString());
			return null;
		}
		return (ModelJunction)mj_list.at(0);
	}

	/**
	 * Tries every ordered pair of distinct ends, so a degree-n object gives up to n(n-1)
	 * candidates. A pair is kept when its negated clockwise gap is under PI_PLUS_TOLERANCE. Every
	 * end is cast to SimpleEndToken, so other end types throw.
	 */
	static public DList returnModel_L_JunctionsPlausiblyMappedToMatchableJunctionObject
	(MatchableJunctionObject jo) {
		DList mj_list = new DList();
		for (int jo_end1_index = 0; jo_end1_index < jo.m_i_degree; jo_end1_index++) {

			SimpleEndToken end1 = (SimpleEndToken)(jo.m_end_array[jo_end1_index]);
			for (int jo_end2_index = 0; jo_end2_index < jo.m_i_degree; jo_end2_index++) {
				if (jo_end1_index != jo_end2_index) {
					SimpleEndToken end2 = (SimpleEndToken)(jo.m_end_array[jo_end2_index]);
					float or_diff = Geometry.clockwiseMeasuredDirection(end2.getEndpointOrientation() - 
							end1.getEndpointOrientation());

					if (-or_diff < PI_PLUS_TOLERANCE) {

						int[] end_mapping = new int[2];
						end_mapping[0] = jo_end1_index;
						end_mapping[1] = jo_end2_index;
						ModelJunction mj = returnNewModel_L_JunctionMappedToMatchableJunctionObject
						(jo, end_mapping);             
						mj_list.add(mj);
					}
				}
			}
		}

		return mj_list;
	}

	/**
	 * Accepts only a degree-2 object and maps its ends in their stored order.
	 */
	static public ModelJunction returnModel_I_JunctionPlausiblyMappedToDegree2MatchableJunctionObject
	(MatchableJunctionObject jo) {
		if (jo.getDegree() != 2) {
			DebugOutput.println("returnModel_I_JunctionPlausiblyMappedToDegree2MatchableJunctionObject called on "
					+ jo.toString() + " which has degree " + jo.getDegree());
			return null;
		}

		int[] end_mapping = new int[2];
		end_mapping[0] = 0;
		end_mapping[1] = 1;

		ModelJunction mj = returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
		(MJ_TYPE_I, jo, end_mapping);

		return mj;
	}

	static public DList returnModel_I_JunctionsPlausiblyMappedToMatchableJunctionObject
	(MatchableJunctionObject jo) {
		DebugOutput.println("returnModel_I_JunctionsPlausiblyMappedToMatchableJunctionObject not written yet");
		return null;
	}

	// Picks the cyclic end ordering whose first two ends have the largest
	// angular gap between them.
	static public ModelJunction returnModel_T_JunctionBestMappedToDegree3MatchableJunctionObject
	(MatchableJunctionObject jo) {
		// Guards the degree because the three end reads below assume exactly three ends.
		if (jo.getDegree() != 3) {
			DebugOutput.println("returnModel_T_JunctionPlausiblyMappedToDegree3MatchableJunctionObject called on "
					+ jo.toString() + " which has degree " + jo.getDegree());
			return null;
		}

		int[] end_mapping = new int[3];

		SimpleEndToken end1 = (SimpleEndToken)(jo.m_end_array[0]);
		SimpleEndToken end2 = (SimpleEndToken)(jo.m_end_array[1]);
		SimpleEndToken end3 = (SimpleEndToken)(jo.m_end_array[2]);

		// Each gap is the negated clockwise-measured direction from one end to the next in cyclic
		// order 1→2, 2→3, 3→1.
		float or_diff_12 =
			-Geometry.clockwiseMeasuredDirection(end2.getEndpointOrientation() - 
					end1.getEndpointOrientation());
		float or_diff_23 =
			-Geometry.clockwiseMeasuredDirection(end3.getEndpointOrientation() - 
					end2.getEndpointOrientation());
		float or_diff_31 =
			-Geometry.clockwiseMeasuredDirection(end1.getEndpointOrientation() - 
					end3.getEndpointOrientation());
		float or_diff_max = Fmath.max(or_diff_12, 
				Fmath.max(or_diff_23, or_diff_31));

		// Float equality is tested in the order 12, 23, 31, so a tie goes to the earlier pair.
		// Example: if gap 23 is largest, the mapping becomes {1,2,0}, putting ends 1 and 2 first.
		if (or_diff_max == or_diff_12) {
			end_mapping[0] = 0; end_mapping[1] = 1; end_mapping[2] = 2;
		}
		else
			if (or_diff_max == or_diff_23) {
				end_mapping[0] = 1; end_mapping[1] = 2; end_mapping[2] = 0;
			}
			else {
				end_mapping[0] = 2; end_mapping[1] = 0; end_mapping[2] = 1;
			}

		ModelJunction mj = returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
		(MJ_TYPE_T, jo, end_mapping);

		return mj;
	}

	static public DList returnModel_T_JunctionsPlausiblyMappedToMatchableJunctionObject
	(MatchableJunctionObject jo) {
		DebugOutput.println("returnModel_T_JunctionsPlausiblyMappedToMatchableJunctionObject not written yet");
		return null;
	}


	//************************ Y-Junction *********************//

	static public ModelJunction returnModel_Y_JunctionPlausiblyMappedToDegree3MatchableJunctionObject
	(MatchableJunctionObject jo) {
		// Accepts only a degree-3 object and maps its ends in their stored order, with no rotation
		// search.
		if (jo.getDegree() != 3) {
			DebugOutput.println("returnModel_Y_JunctionPlausiblyMappedToDegree3MatchableJunctionObject called on "
					+ jo.toString() + " which has degree " + jo.getDegree());
			return null;
		}

		int[] end_mapping = new int[3];
		end_mapping[0] = 0;
		end_mapping[1] = 1;
		end_mapping[2] = 2;

		ModelJunction mj = returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
		(MJ_TYPE_Y, jo, end_mapping);

		return mj;
	}

	static public DList returnModel_Y_JunctionsPlausiblyMappedToMatchableJunctionObject
	(MatchableJunctionObject jo) {
		DebugOutput.println("returnModel_Y_JunctionsPlausiblyMappedToMatchableJunctionObject not written yet");
		return null;
	}

	//************************ Q-Junction *********************//

	static public ModelJunction returnModel_Q_JunctionPlausiblyMappedToDegree4MatchableJunctionObject
	(MatchableJunctionObject jo) {
		// Accepts only a degree-4 object and maps its ends in their stored order.
		if (jo.getDegree() != 4) {
			DebugOutput.println("returnModel_Q_JunctionPlausiblyMappedToDegree4MatchableJunctionObject called on "
					+ jo.toString() + " which has degree " + jo.getDegree());
			return null;
		}

		int[] end_mapping = new int[4];
		end_mapping[0] = 0;
		end_mapping[1] = 1;
		end_mapping[2] = 2;
		end_mapping[3] = 3;

		ModelJunction mj = returnNewModelJunctionOfTypeMappedToMatchableJunctionObject
		(MJ_TYPE_Q, jo, end_mapping);
		return mj;
	}

	static public DList returnModel_Q_JunctionsPlausiblyMappedToMatchableJunctionObject
	(MatchableJunctionObject jo) {
		DebugOutput.println("returnModel_Q_JunctionsPlausiblyMappedToMatchableJunctionObject not written yet");
		return null;
	}

	/**
	 * Shared result buffer: each call to modelEndTerminationViewPoint overwrites and returns this
	 * same Point, so callers that keep a result must copy it.
	 */
	public Point model_end_termination_view_point = new Point();

	/**
	 * Steps ext_dist back from the junction location against the absolute direction of the chosen
	 * end, which is the first-end angle plus the pose orientation plus the turns before that end.
	 * Example: with angle 0, distance 5 and a location of (10,20), the point is (5,20). The y term
	 * is added, not subtracted.
	 */
	public Point modelEndTerminationViewPoint(int end_number, float ext_dist) {
		// Angle toward end0 in the junction's frame
		float view_point_angle = m_f_pose_angle_to_first_end;

		// Add in the orientation
		view_point_angle += getPoseOr();

		// Add in the angle to the end of interest
		if (end_number > 0)
			for (int i=0; i<end_number; i++)
				view_point_angle += m_f_internal_angle_sequence[i];

		model_end_termination_view_point.setX(getXLoc() - ext_dist * 
				Fmath.cos(view_point_angle));
		model_end_termination_view_point.setY(getYLoc() + ext_dist * 
				Fmath.sin(view_point_angle));

		return model_end_termination_view_point;
	}

	/**
	 * Uses the mapped object's ends, taken in model order through m_i_end_mapping. Position is the
	 * plain average of the end locations. Orientation averages each end's deviation from its
	 * nominal model direction, which starts at the first-end angle and advances by the internal
	 * turns. Example: an L with ends at pi/4+0.1 and -pi/4+0.1 gives deviations of 0.1 and 0.1, so
	 * the pose orientation is 0.1.
	 */
	public void initializePoseFromMappedEnds() {

		float x_sum = 0.0f;
		float y_sum = 0.0f;

		float or_sum = 0.0f;

		int n_ends = m_i_end_mapping.length;

		SimpleEndToken set = (SimpleEndToken)
		(((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[0]]);

		float nominal_end_or = m_f_pose_angle_to_first_end;
		// The first end's wrapped deviation is the reference that every deviation is straightened
		// toward, so the values averaged lie on one branch and do not straddle a wrap point.
		float or0 = Fmath.within_180_Bounds(set.getPoseOr() - nominal_end_or);

		for (int i=0; i<n_ends; i++) {

			set = (SimpleEndToken)
			(((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[i]]);

			// Average the absolute pose locations
			x_sum += set.getXLoc();
			y_sum += set.getYLoc();
			// Orientation of each end relative to its nominal direction
			float this_dor = Geometry.straightenOutOrientation(set.getPoseOr() - nominal_end_or, or0);
			or_sum += this_dor;

			// The guard stops the nominal direction from advancing past the last mapped end.
			if (i < n_ends - 1)
				nominal_end_or+= m_f_internal_angle_sequence[i];
		}

		x_sum /= (float)n_ends;
		y_sum /= (float)n_ends;
		or_sum /= (float)n_ends;

		if (m_i_type == MJ_TYPE_I)
			or_sum -= 1.5707964f;

		// Scale of 1.0
		m_pose_delegate = new Pose(x_sum, y_sum, or_sum, ms_model_junction_default_pose_size, 1.0f);
		// The bounding box is rebuilt from the new pose so it stays consistent with it.
		m_bbox = new BoundingBox(m_pose_delegate);
	}

	public int[] getModelEndMapping() {
		return m_i_end_mapping;
	}

	public MatchableJunctionObject getMatchableJunctionObjectMappedOnto() {
		return (MatchableJunctionObject)m_mapped_rco;
	}

	public ModelEndToken getModelEndTokenSlotForEnd(int end_index) {
		return m_met_array[end_index];
	}

	/**
	 * Unlike the mapped-end version, this averages the raw end orientations without subtracting
	 * nominal directions. Every slot of m_met_array must already be linked, because each entry is
	 * read.
	 */
	public void initializePoseFromLinkedModelSlotEnds(boolean b_reassign_met_linkage) {

		float x_sum = 0.0f;
		float y_sum = 0.0f;

		float or_sum = 0.0f;

		int n_ends = m_met_array.length;

		ModelEndToken met = m_met_array[0];

		float or0 = met.getPoseOr();

		for (int i=0; i<n_ends; i++) {

			met = m_met_array[i];

			// Average the absolute pose locations
			x_sum += met.getXLoc();
			y_sum += met.getYLoc();
			or_sum += Geometry.straightenOutOrientation(met.getPoseOr(), or0);
		}

		x_sum /= (float)n_ends;
		y_sum /= (float)n_ends;
		or_sum /= (float)n_ends;

		if (m_i_type == MJ_TYPE_I)
			if (or_sum > 0.0f)
				or_sum -= 1.5707964f;
			else
				or_sum += 1.5707964f;  

		// Scale of 1.0
		m_pose_delegate = new Pose(x_sum, y_sum, or_sum, ms_model_junction_default_pose_size, 1.0f);
		m_bbox = new BoundingBox(m_pose_delegate);

		// The pose is set before relinking because the linkage scorer measures ideal directions
		// from getPoseOr.
		if (b_reassign_met_linkage)
			reassignModelEndLinkagesForCurrentConfiguration();
	}

	// Tied linkages are resolved in favor of the first one found.
	public void reassignModelEndLinkagesForCurrentConfiguration() {
		chooseAndApplyBestEndLinkage();
	}

	/**
	 * F has a single end, so there is no order to choose; degree-4 Q linkage goes to its own
	 * method.
	 */
	public void chooseAndApplyBestEndLinkage() {

		switch(m_i_type) {
		// F
		// Nothing to be done if there is a single ModelEndToken
		case MJ_TYPE_F:
			return;
		// L and I
		case MJ_TYPE_L:
		case MJ_TYPE_I:
			chooseAndApplyBestEnd_LI_METLinkage();
			return;
			// T and Y ...
		case MJ_TYPE_T:
		case MJ_TYPE_Y:
			chooseAndApplyBestEnd_TY_METLinkage();
			return;
			// Q
		case MJ_TYPE_Q:
			chooseAndApplyBestEnd_Q_METLinkage();
			return;
		default:
			return;
		}
	}

	// Iterate over the MET combinations and check the fit score
	public void chooseAndApplyBestEnd_LI_METLinkage() {
		// Tries every ordered pair of distinct end tokens; a degree-2 junction has two orders.
		// Only a strictly lower cost replaces the best, and the starting bound of 10000 must be
		// beaten for anything to be kept.
		ModelEndToken[] best_linkage = new ModelEndToken[2];	
		ModelEndToken[] test_linkage = new ModelEndToken[2];

		float best_cost = 10000.0f;
		float this_cost;

		for (int met_end1_index=0, met_end2_index;
		met_end1_index<m_i_degree;
		met_end1_index++) {
			test_linkage[0] = m_met_array[met_end1_index];
			for (met_end2_index=0;
			met_end2_index<m_i_degree;
			met_end2_index++) {

				if (met_end1_index == met_end2_index) continue;  // No self-association

				test_linkage[1] = m_met_array[met_end2_index];
				this_cost = scorePossibleModelEndTokenLinkage(test_linkage);
				if (this_cost < best_cost) {
					best_cost = this_cost;
					copyMETArray(test_linkage, best_linkage);
				}
			}
		}

		m_met_array = best_linkage;
	}

	public void chooseAndApplyBestEnd_TY_METLinkage() {
		// Scores all ordered triples of distinct end tokens, which is six for degree 3, keeping
		// the first lowest-cost one in loop order.
		ModelEndToken[] best_linkage = new ModelEndToken[3];	
		ModelEndToken[] test_linkage = new ModelEndToken[3];

		float best_cost = 10000.0f;  
		float this_cost;

		int met_end3_index;
		for (int met_end1_index=0, met_end2_index;
		met_end1_index<m_i_degree;
		met_end1_index++) {
			test_linkage[0] = m_met_array[met_end1_index];
			for (met_end2_index=0;
			met_end2_index<m_i_degree;
			met_end2_index++) {

				if (met_end1_index == met_end2_index) continue;  // No self-association

				test_linkage[1] = m_met_array[met_end2_index];
				for (met_end3_index=0;
				met_end3_index<m_i_degree;
				met_end3_index++) {

					if ((met_end1_index == met_end3_index) ||
							(met_end2_index == met_end3_index)) continue;  
					// No self-association

					test_linkage[2] = m_met_array[met_end3_index];
					this_cost = scorePossibleModelEndTokenLinkage(test_linkage);             

					if (this_cost < best_cost) {
						best_cost = this_cost;
						copyMETArray(test_linkage, best_linkage);
					}
				}
			}
		}

		m_met_array = best_linkage;
	}

	public void chooseAndApplyBestEnd_Q_METLinkage() {
		DebugOutput.println("chooseAndApplyBestEnd_Q_METLinkage not written");
	}


	/**
	 * Copies from_met_array.length entries, so the target must be at least that long. The entries
	 * are shared references, not cloned tokens.
	 */
	static public void copyMETArray(ModelEndToken[] from_met_array, ModelEndToken[] to_met_array) {
		int length = from_met_array.length;
		for (int i=0; i<length; i++) {
			to_met_array[i] = from_met_array[i];
		}
	}

	/**
	 * Sums squared orientation errors between each linked token and its ideal direction. The ideal
	 * starts at pose orientation plus first-end angle and advances by the internal turns. Each
	 * actual value is straightened toward the ideal and the difference wrapped before squaring.
	 * Example: an ideal of 0 with an actual of 0.2 adds 0.04.
	 */
	public float scorePossibleModelEndTokenLinkage(ModelEndToken[] end_linkage) {
		float total_score = 0.0f;

		float ideal_mj_end_or;

		ideal_mj_end_or = m_f_pose_angle_to_first_end + getPoseOr();
		float actual_mj_end_or = end_linkage[0].getPoseOr();
		float this_linkage_end_diff_score =
			Fmath.within_180_Bounds(ideal_mj_end_or - 
					Geometry.straightenOutOrientation(actual_mj_end_or, ideal_mj_end_or));
		this_linkage_end_diff_score *= this_linkage_end_diff_score;
		total_score += this_linkage_end_diff_score;

		for (int end_index=1; 
		end_index<m_i_degree; 
		end_index++) {

			ideal_mj_end_or += m_f_internal_angle_sequence[end_index-1];
			actual_mj_end_or = end_linkage[end_index].getPoseOr();

			this_linkage_end_diff_score =
				Fmath.within_180_Bounds(ideal_mj_end_or - 
						Geometry.straightenOutOrientation(actual_mj_end_or, ideal_mj_end_or));

			this_linkage_end_diff_score *= this_linkage_end_diff_score;
			total_score += this_linkage_end_diff_score;
		}

		return total_score;
	}

	/**
	 * Unmapped junctions in the list are skipped; each mapped one hands itself to its object.
	 */
	static public void tellMappedMatchableJunctionObjectsToAcceptMappings(DList mj_list) {
		Enumeration iterator = mj_list.elements();
		while (iterator.hasMoreElements()) {
			ModelJunction mj = (ModelJunction)iterator.nextElement();
			if (mj.m_mapped_rco != null)
				((MatchableJunctionObject)mj.m_mapped_rco).acceptModelJunctionMapping(mj);
		}
	}

	static public void tellMappedMatchableJunctionObjectsToWithdrawMappings(DList mj_list) {
		Enumeration iterator = mj_list.elements();
		while (iterator.hasMoreElements()) {
			ModelJunction mj = (ModelJunction)iterator.nextElement();
			if (mj.m_mapped_rco != null)
				((MatchableJunctionObject)mj.m_mapped_rco).withdrawModelJunctionMapping(mj);
		}
	}

	@Override
	public void withdrawMappingOntoData() {
		if (m_mapped_rco != null)
			((MatchableJunctionObject)m_mapped_rco).withdrawModelJunctionMapping(this);
		m_mapped_rco = null;
		m_i_end_mapping = null;
	}

	/**
	 * Static and public, so changing it affects every junction's next mapOntoNearestData call.
	 */
	public static float m_mapping_ndistance_threshold = 4.0f;

	@Override
	public void mapOntoNearestData(DList rco_list) {
		Class jo_class;
		try {
			jo_class = ClassLoader.getSystemClassLoader().loadClass("com.cymelia.parc.pda.tokens.MatchableJunctionObject");
		}
		catch (ClassNotFoundException e) {
			DebugOutput.println("ClassNotFoundException: + com.cymelia.parc.pda.tokens.MatchableJunctionObject");
			return;
		}

		MatchableJunctionObject best_matching_jo = 
			(MatchableJunctionObject)returnNearestPoseRCOOfType(jo_class, rco_list);

		if (best_matching_jo == null) {
			DebugOutput.println("best_matching_jo = null so not trying to match to it");
			return;
		}

		float ndist = TokenGeometry.tokenNDistanceToToken(this, best_matching_jo);
		if (ndist > m_mapping_ndistance_threshold)  {
			DebugOutput.println(toString() + " ndistance to nearest " + best_matching_jo.toString() + " = " +
					ndist + " > " + m_mapping_ndistance_threshold + " so not mapping");
			return;
		}

		if (m_mapped_rco == best_matching_jo) {
			DebugOutput.println(toString() + " already mapped to " + best_matching_jo.toString());
			return;
		}

		if (m_mapped_rco != null) {
			DebugOutput.println(toString() + " already mapped to " + m_mapped_rco.toString() + " but now withdrawing and mapping to " + best_matching_jo);
			withdrawMappingOntoData();
		}

		m_mapped_rco = best_matching_jo;

		chooseAndApplyBestEndMappingOntoMatchableJunctionObject(best_matching_jo);

		best_matching_jo.acceptModelJunctionMapping(this);
	}

	/**
	 * Each branch picks the end mapping by brute force over orderings of the object's ends, scored
	 * by scorePossibleEndMapping.
	 */
	public void chooseAndApplyBestEndMappingOntoMatchableJunctionObject(MatchableJunctionObject jo) {
		switch(m_i_type) {
		case MJ_TYPE_F:   // F
			chooseAndApplyBestEnd_F_JunctionMappingOntoMatchableJunctionObject(jo);
			return;
		case MJ_TYPE_L:
		case MJ_TYPE_I:
			chooseAndApplyBestEnd_LI_JunctionMappingOntoMatchableJunctionObject(jo);
			return;
		case MJ_TYPE_T:
		case MJ_TYPE_Y:
			chooseAndApplyBestEnd_TY_JunctionMappingOntoMatchableJunctionObject(jo);
			return;
		case MJ_TYPE_Q:
			chooseAndApplyBestEnd_Q_JunctionMappingOntoMatchableJunctionObject(jo);
			return;
		default:
			return;
		}
	}

	/**
	 * Tries each object end as the lone model end. Scoring reads getPoseOr, so the pose must
	 * already be set.
	 */
	public void chooseAndApplyBestEnd_F_JunctionMappingOntoMatchableJunctionObject(MatchableJunctionObject jo) {
		int[] best_mapping = new int[1];
		int[] end_mapping = new int[1];


		float best_cost = 10000.0f;  // Arbitrary!
		float this_cost;
		for (int jo_end_index=0; 
		jo_end_index<jo.m_i_degree; 
		jo_end_index++) {

			end_mapping[0] = jo_end_index;

			this_cost = scorePossibleEndMapping(end_mapping, jo);

			if (this_cost < best_cost) {
				best_cost = this_cost;
				ArrayUtils.copy1dArray(end_mapping, best_mapping);
			}
		}

		m_i_end_mapping = best_mapping;
	}


	/**
	 * Scores every ordered pair of distinct object ends; ties keep the first pair in loop order,
	 * because only a strictly lower cost is accepted.
	 */
	public void chooseAndApplyBestEnd_LI_JunctionMappingOntoMatchableJunctionObject(MatchableJunctionObject jo) {
		int[] best_mapping = new int[2];
		int[] end_mapping = new int[2];


		float best_cost = 10000.0f;  // Arbitrary!
		float this_cost;

		for (int jo_end1_index=0, jo_end2_index; 
		jo_end1_index<jo.m_i_degree; 
		jo_end1_index++) {
			end_mapping[0] = jo_end1_index;
			for (jo_end2_index=0; 
			jo_end2_index<jo.m_i_degree; 
			jo_end2_index++) {
				if (jo_end1_index==jo_end2_index) continue;  // No end mapped twice

				end_mapping[1] = jo_end2_index;

				this_cost = scorePossibleEndMapping(end_mapping, jo);

				if (this_cost < best_cost) {
					best_cost = this_cost;
					ArrayUtils.copy1dArray(end_mapping, best_mapping);
				}
			}
		}

		m_i_end_mapping = best_mapping;
	}

	/**
	 * Scores every ordered triple of distinct object ends, n(n-1)(n-2) in all, which is 6 for a
	 * degree-3 object.
	 */
	public void chooseAndApplyBestEnd_TY_JunctionMappingOntoMatchableJunctionObject(MatchableJunctionObject jo) {
		int[] best_mapping = new int[3];
		int[] end_mapping = new int[3];


		float best_cost = 10000.0f;  // Arbitrary!
		float this_cost;

		int jo_end3_index;
		for (int jo_end1_index=0, jo_end2_index; 
		jo_end1_index<jo.m_i_degree; 
		jo_end1_index++) {
			end_mapping[0] = jo_end1_index;
			for (jo_end2_index=0; 
			jo_end2_index<jo.m_i_degree; 
			jo_end2_index++) {
				if (jo_end1_index==jo_end2_index) continue;  // No end mapped twice

				end_mapping[1] = jo_end2_index;
				for (jo_end3_index=0;
				jo_end3_index<jo.m_i_degree;
				jo_end3_index++) {
					if ((jo_end1_index==jo_end3_index) ||
							(jo_end2_index==jo_end3_index)) 
						continue;  // No end mapped twice

					end_mapping[2] = jo_end3_index;
					this_cost = scorePossibleEndMapping(end_mapping, jo);

					if (this_cost < best_cost) {
						best_cost = this_cost;
						ArrayUtils.copy1dArray(end_mapping, best_mapping);
					}
				}
			}
		}

		m_i_end_mapping = best_mapping;
	}

	public void chooseAndApplyBestEnd_Q_JunctionMappingOntoMatchableJunctionObject(MatchableJunctionObject jo) {
		DebugOutput.println("chooseAndApplyBestEnd_Q_JunctionMappingOntoMatchableJunctionObject not written");
		return;
	}


	// Sum of squared orientation differences between each model end and its mapped jo end
	public float scorePossibleEndMapping(int[] end_mapping, MatchableJunctionObject jo) {
		float total_score = 0.0f;

		float mj_end_or = m_f_pose_angle_to_first_end + getPoseOr();
		SimpleEndToken jo_end = (SimpleEndToken)(jo.m_end_array[end_mapping[0]]);

		float this_mapped_end_diff_score =
			Fmath.within_180_Bounds(mj_end_or - 
					Geometry.straightenOutOrientation(jo_end.getPoseOr(), mj_end_or));

		this_mapped_end_diff_score *= this_mapped_end_diff_score;
		total_score += this_mapped_end_diff_score;

		for (int end_index=1; 
		end_index<m_i_degree; 
		end_index++) {

			mj_end_or += m_f_internal_angle_sequence[end_index-1];
			jo_end = (SimpleEndToken)(jo.m_end_array[end_mapping[end_index]]);
			this_mapped_end_diff_score =
				Fmath.within_180_Bounds(mj_end_or - 
						Geometry.straightenOutOrientation(jo_end.getPoseOr(), mj_end_or));

			this_mapped_end_diff_score *= this_mapped_end_diff_score;
			total_score += this_mapped_end_diff_score;
		}

		return total_score;
	}


	@Override
	public void describe() {

		if (m_i_type == MJ_TYPE_F) {
			if (m_mapped_rco != null) {
				DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + 
						" mapped onto: " + m_mapped_rco.toString() + 
						" end: " + m_i_end_mapping[0] + " " + 
						((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[0]].toString());
			}
			else {
				DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + " JO: unmapped");
			}
		}    
		else
			if (m_i_type == MJ_TYPE_L || m_i_type == MJ_TYPE_I) {
				if (m_mapped_rco != null) {
					DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + 
							" mapped onto: " + m_mapped_rco.toString() + 
							" end1: " + m_i_end_mapping[0] + " " + 
							((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[0]].toString() +
							" end2: " + m_i_end_mapping[1] + " " +
							((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[1]].toString());
				}
				else {
					DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + " JO: unmapped");
				}
			}
			else
				if (m_i_type == MJ_TYPE_T || m_i_type == MJ_TYPE_Y) {
					if (m_mapped_rco != null) {
						DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + 
								" mapped onto: " + m_mapped_rco.toString() + 
								" end1: " + m_i_end_mapping[0] + " " + 
								((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[0]].toString() + 
								" end2: " + m_i_end_mapping[1] + " " +
								((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[1]].toString() +
								" end3: " + m_i_end_mapping[2] + " " +
								((MatchableJunctionObject)m_mapped_rco).m_end_array[m_i_end_mapping[2]].toString());
					}
					else {
						DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + " JO: unmapped");
					}
				} 
				else {
					DebugOutput.println(this.toString() + " " + type_string_array[m_i_type] + " more to describe ");
				}
	}  

	// Degree-2 mappings match in either end order; higher degrees must match in order
	static public boolean mjsMappingsMatch(ModelJunction mj1, ModelJunction mj2) {
		if (mj1.getDegree() != mj2.getDegree())
			return false;
		int degree = mj1.getDegree();
		if (degree == 1) {
			if (mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[0])
				return true;
			return false;
		}
		if (degree == 2) {
			if ((mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[0] && mj1.m_i_end_mapping[1] == mj2.m_i_end_mapping[1])
					|| (mj1.m_i_end_mapping[0] == mj2.m_i_end_mapping[1]
					&& mj1.m_i_end_mapping[1] == mj2.m_i_end_mapping[0]))
				return true;
			return false;
		}
		for (int i=0; i<degree; i++) {
			if (mj1.m_i_end_mapping[i] != mj2.m_i_end_mapping[i])
				return false;
		}
		return true;
	}
}
