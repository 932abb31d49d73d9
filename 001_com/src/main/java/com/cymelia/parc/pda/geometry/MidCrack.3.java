package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.math.Fmath;

/** A mid-crack of a full-resolution image associated with
* a pixel in a half-resolution image.
*/
public class MidCrack extends GeometryDataObject{


	/** A spatial offset vector from a mid-crack along a chain-code curve array
	* of type MCCCCurveArray in eight principal directions. This offset vector
    * is in "exact integer" half-resolution units for convenience, so the units
    * are those of MidCrack pixel units. This differs by a factor of two from
    * the full-resolution general geometry pixel units used throughout most of
    * the GeometryDataObjects system.
    */
	public static final int[] MCCC_DIR_XH_OFFSET_TABLE;

	/**
	 * Y components that pair with MCCC_DIR_XH_OFFSET_TABLE by direction.
	 */
	public static final int[] MCCC_DIR_YH_OFFSET_TABLE;

	public MCCCCurveArray temp_mcccca = null;

	public int[] temp_cc_array = null;

	public int UPPER_YH;

	public int UPPER_LEFT_XH;

	public int UPPER_LEFT_INDEX;

	public int UPPER_RIGHT_XH;

	public int UPPER_RIGHT_INDEX;

	public boolean HOLE_CCCA_P;

	public int CURRENT_OPENING_NUMBER;

	private int this_xh;

	private int this_yh;

	/** A table for the mapping from direction and crack type to the
	* associated pixel offset for one chain-code step, stored as 8 pairs
	* with the second member of each pair selected by the crack type.
	*/
	public int[] CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE = new int[16];

	/** A lookup table for target spot X coordinates for convex 4s
	*/
	public static final int[] CONVEX_4_TARGET_XH_LOOKUP_TABLE;

	/** A lookup table for target spot Y coordinates for convex 4s
	*/
	public static final int[] CONVEX_4_TARGET_YH_LOOKUP_TABLE;

	/** A table of pixel offsets from the associated pixel for checking
	* deletion validity, indexed by this & next direction and crack type,
	* with -10101010 as an end marker for each set.
    */
	public int[] DIR_CHECK_PIXEL_OFFSET_TABLE = new int[512];

	/** A table for looking up deletion cross-check pixel offsets.
	* The table contains 1 datum for each of 16 possibilities,
	* organized as direction & crack type pairs.
	* If the pixel at that offset from the associated pixel is zero,
    * a tip condition may apply.
    */
	public int[] CROSS_CHECK_PIXEL_OFFSET_TABLE = new int[16];

	/** A table for looking up target spot offsets for thinning. The table
	* contains 4 entries for each pair of 'this' and 'next' directions.
	* -10101010 is used as a terminator for each set of target locations.
	* These offsets are in mccc units relative to the 'this' location.
	*/
	public int[] DIR_TARGET_XH_LOOKUP_TABLE = new int[256];

	/* The table of corresponding Y coordinates for x coords for tracking
	*/
	public int[] DIR_TARGET_YH_LOOKUP_TABLE = new int[256];

	/** A lookup table, indexed by opening number, of the index in the old
	* chain-code array at which traversal starts when thinning a non-hole
	* MCCC curve array.
	*/
	public static final int[] NON_HOLE_OPENING_OLD_CA_STARTING_I_TABLE;

	/** Like NON_HOLE_OPENING_OLD_CA_STARTING_I_TABLE, but for
	* the index of the first cc array entry in the new chain-code curve array.
	* The actual value used is one larger.
	*/
	public static final int[] NON_HOLE_OPENING_NEW_CA_STARTING_I_TABLE;

	/** A lookup table with the X offsets of the start point and the
	* following points of the new curve array when thinning non-hole MCCC
	* curve arrays, 8 entries per opening number, with -10 as a terminator.
	*/
	public static final int[] NON_HOLE_OPENING_STARTING_XH_TABLE;

	/** Y offsets for start points corresponding those in
	* NON_HOLE_OPENING_STARTING_XH_TABLE
	*/
	public static final int[] NON_HOLE_OPENING_STARTING_YH_TABLE;

	/** Per opening number, which pixel to erase at the start: 0 for the
	* associated pixel, 1 for the pixel to its right.
	*/
	public static final int[] NON_HOLE_OPENING_PIXEL_TO_ERASE_FIRST_TABLE;

	/** Per opening number, the row offset of the pixel to erase after
	* the pass, or -10 for none.
	*/
	public static final int[] NON_HOLE_OPENING_PIXEL_TO_ERASE_LATER_TABLE;

	/** A table of starting associated pixel index adjustments,
	* indexed by opening number.
	*/
	public int[] NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE = new int[17];


	/**
	 * Maps a step (dx, dy) in half-resolution units to a chain-code direction.
	 */
	public static final byte[] DIR_FROM_DCASH_TABLE;

	/**
	 * One thinning pass around a closed MCCC contour. It clears pixels of image in place and
	 * builds the new contour in temp_mcccca and temp_cc_array. Returns true only when a straight
	 * or tip deletion happened; corner pixels cleared on convex runs do not count. It writes
	 * instance fields, so concurrent passes on one instance would overwrite each other.
	 */
	public boolean thinMCCCCurveArrayOnePass(
		MCCCCurveArray[] mcccca_passer, byte[] image,
		int padded_image_width,
		boolean overwrite_permission_p) {


		//Go to the start point and go around the points, extending the new
		// contour as one goes, and stop after reaching the first point again.

		//Metrics, setting points and scalar indicators
		boolean last_loc_was_convex_p = false;
		boolean last_loc_was_corner_p = false;
		boolean thinning_performed_p = false;
		int target_xh = 0;
		int target_yh = 0;
		int convex_count = 0;
		MCCCCurveArray mcccca = mcccca_passer[0];
		int mcccca_size = mcccca.length;
		int mcccca_size_m1 = mcccca_size - 1;
		// Non-hole contours of 6 or fewer codes are left unchanged and count as not thinned.
		if ((mcccca_size <= 6) && (!(mcccca.isHole()))) {
			return false; //HALT!
		}
		/* Very short non-hole MCCC curve arrays are handled separately.
		 */
		if ((mcccca_size <= 8) && (!(mcccca.isHole()))) {
			return (dealWithVeryShortNonHoleMCCCCurveArray(
				mcccca, image, padded_image_width,
				overwrite_permission_p));
		}

		int[] old_cc_array = mcccca.cc_array;

		/* Get the direction, the upper Y and upper left spot, and for hole
		 * guys as needed, the upper right spot.
		 */

		UPPER_YH = 100000000;
		int[] start_ret = null;
		if (!(mcccca.isHole())) {
			// These large sentinels let the first tracked point always win the comparison.
			UPPER_LEFT_XH = 10000000;
			UPPER_LEFT_INDEX = -1;
			HOLE_CCCA_P = false;
			start_ret = thinNonHoleMCCCCurveArrayStart(mcccca, image,
				padded_image_width);
		} else {
			UPPER_RIGHT_XH = 10000000;
			UPPER_RIGHT_INDEX = -1;
			HOLE_CCCA_P = true;
			start_ret = thinHoleMCCCCurveArrayStart(mcccca, image,
				padded_image_width);
		}
		// Layout: old index, direction, new index, last target X/Y, new start X/Y, later-erase
		// indicator, associated pixel index.
		int old_ca_this_i = start_ret[0];
		int this_dir = start_ret[1];
		int new_ca_i = start_ret[2];
		int last_target_xh = start_ret[3];
		int last_target_yh = start_ret[4];
		int new_x0h = start_ret[5];
		int new_y0h = start_ret[6];
		int pixel_to_delete_later_indicator = start_ret[7];
		int associated_pixel_index = start_ret[8];

		// Step to the starting location to get things going properly.
		nthLocHOnMCCCCurveArray(
			mcccca, old_ca_this_i);

		// The grace segment is the last element of the old curve
		// array that closes its loop back to the start point.

		for (int old_ca_next_i = old_ca_this_i + 1; old_ca_next_i <= mcccca_size; old_ca_next_i++) {
			int next_xh;
			int next_yh;
			int next_dir;
			// The grace segment returns to the old start point, so its end is not derived from the
			// offset tables.
			if (old_ca_next_i == mcccca_size) {
				// Deal with the grace segment case - last point is the start.
				next_xh = mcccca.x0h;
				next_yh = mcccca.y0h;
				next_dir = old_cc_array[0];
			} else {
				// Move on by a first step throughout in standard chain codes
				next_dir = old_cc_array[old_ca_next_i];
				next_xh = this_xh + MCCC_DIR_XH_OFFSET_TABLE[next_dir];
				next_yh = this_yh + MCCC_DIR_YH_OFFSET_TABLE[next_dir];
			}

			// Range 0..63 for two directions in 0..7. For example this_dir 2, next_dir 3 gives 19,
			// and the times-four index below gives 76 in the 256-entry target tables.
			int this_dir_next_dir_table_index
				= (this_dir << 3) + next_dir;

			int this_dir_next_dir_times_four_table_index
				= this_dir_next_dir_table_index << 2;


			// An odd half-resolution X gives 1, which selects the second member of each pair in
			// the crack-typed tables.
			int vert_crack_indicator = this_xh % 2;
			int this_dir_crack_p_table_index
				= (this_dir << 1) + vert_crack_indicator;

			//Move onto the associated pixel
			associated_pixel_index
				+= CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[
				this_dir_crack_p_table_index ];

			// Range 0..127, and shifting left by 2 gives each set 4 slots in the 512-entry table.
			// For example this_dir 2, next_dir 3 on an odd crack gives 39, so its list starts at
			// 156.
			int this_dir_next_dir_crack_p_table_index
				= (this_dir_next_dir_table_index << 1)
				+ vert_crack_indicator;

			// A convex location turns one step, a corner two steps, modulo 8. For example this_dir
			// 7 with next_dir 0 is convex.
			boolean this_loc_is_convex_p = (next_dir == (this_dir + 1) % 8);
			boolean this_loc_is_corner_p = (next_dir == (this_dir + 2) % 8);

			if (this_loc_is_convex_p) {
				// Convex case
				convex_count++;
				if (last_loc_was_convex_p) {
					if ((next_dir & 1) == 0 ) {
						// Kill the corner pixel
						image[associated_pixel_index] = 0;

						// Compute the target location
						int test_target_xh = this_xh
							+ CONVEX_4_TARGET_XH_LOOKUP_TABLE[
							next_dir];
						int test_target_yh = this_yh
							+ CONVEX_4_TARGET_YH_LOOKUP_TABLE[
							next_dir];
						// Extend only when the target lies next to the last target
						if ((convex_count == 4)
							&& (old_ca_next_i < mcccca_size_m1)
							&& (Fmath.abs(
								test_target_xh - last_target_xh) <= 1)
							&& (Fmath.abs(
								test_target_yh - last_target_yh) <= 1) ) {

							target_xh = test_target_xh;
							target_yh = test_target_yh;
							new_ca_i = extendCCContourToTarget(
								last_target_xh, last_target_yh,
								target_xh, target_yh,
								new_ca_i);
							last_target_xh = target_xh;
							last_target_yh = target_yh;
						}


						/* On the sixth convex location in a row,
						* plant a new point, extendingly.
						*/
						if (convex_count == 6) {
							target_xh = this_xh
								+ CONVEX_4_TARGET_XH_LOOKUP_TABLE[
								next_dir];
							target_yh = this_yh
								+ CONVEX_4_TARGET_YH_LOOKUP_TABLE[
								next_dir];
							new_ca_i = extendCCContourToTarget(last_target_xh,
								last_target_yh,
								target_xh, target_yh, new_ca_i);
							last_target_xh = target_xh;
							last_target_yh = target_yh;
						}

					} else {
						// case of convex sharp turn on pixel
						if (convex_count == 4) {

							// Gives this_dir * 18, the check-list set for a straight step
							// (next_dir equal to this_dir) on crack type 0, and only its first
							// entry is tested. For example this_dir 3 gives 54, so the check list
							// offset is 216.
							int condition_h_dir_table_index
								= (this_dir << 4) + (this_dir << 1);

							int check_list_offset
								= condition_h_dir_table_index << 2;


							if (image[associated_pixel_index
								+ DIR_CHECK_PIXEL_OFFSET_TABLE[
								check_list_offset]] == 0) {
								// The check pixel is already cleared, so keep
								// this location as a target.
								target_xh = this_xh;
								target_yh = this_yh;
								new_ca_i = extendCCContourToTarget(
									last_target_xh, last_target_yh,
									target_xh, target_yh,
									new_ca_i);
								last_target_xh = target_xh;
								last_target_yh = target_yh;
							}
						}
					}
				}
			} else {
				// Shape isn't convex, it might be say a ninety or more
				// turn, or it might be a wiggle

				boolean invalid_deletion_p = false;
				boolean tip_condition_p = false;
				// Any non-convex location ends the current convex run.
				convex_count = 0;

				// The deletion is invalid if any listed check pixel is zero
				int check_list_offset
					= this_dir_next_dir_crack_p_table_index << 2;
				// Stops at the first zero check pixel or at the -10101010 marker. Every set must
				// hold that marker within its slots, or the scan runs into the next set.
				while ((!(invalid_deletion_p))
					&& (DIR_CHECK_PIXEL_OFFSET_TABLE[
					check_list_offset]
					!= -10101010)) {
					if (image[associated_pixel_index +
						DIR_CHECK_PIXEL_OFFSET_TABLE[
						check_list_offset]]
					== 0) {
						invalid_deletion_p = true;
					}
					check_list_offset++;
				}
				// Tip checks apply only to a straight step that does not follow a convex location.
				if ((!invalid_deletion_p)
					&& (this_dir == next_dir)
					&& (!(last_loc_was_convex_p)) ) {
					// Check for odd-direction cases which when put together make
					// tips.
					if (((this_dir & 1) != 0)
						&& (image[associated_pixel_index +
						CROSS_CHECK_PIXEL_OFFSET_TABLE[
						this_dir_crack_p_table_index]]
						== 0)) {
						/* Look ahead over the next two chain-code segments,
						* wrapping around the closed contour.
						*/
						int next_p1_i = (old_ca_next_i + 1)
							% mcccca_size;
						// The modulo wraps past the end of the closed contour. In the grace
						// iteration old_ca_next_i equals the size, so next_p1 is 1.
						int next_p1_dir = old_cc_array[next_p1_i];
						int next_p1_xh = next_xh
							+ MCCC_DIR_XH_OFFSET_TABLE[
							next_p1_dir];
						int next_p1_yh = next_yh
							+ MCCC_DIR_YH_OFFSET_TABLE[
							next_p1_dir];
						int next_p2_i = (next_p1_i + 1)
							% mcccca_size;
						int next_p2_dir = old_cc_array[next_p2_i];
						int next_p2_xh = next_p1_xh
							+ MCCC_DIR_XH_OFFSET_TABLE[
							next_p2_dir];
						int next_p2_yh = next_p1_yh
							+ MCCC_DIR_YH_OFFSET_TABLE[
							next_p2_dir];
						// A tip needs a two-step turn right after the straight step, followed by
						// one more segment in that same direction. Anything else keeps the pixel.
						if (next_p1_dir != (next_dir + 2) % 8) {
							invalid_deletion_p = true;
						} else if (next_p2_dir != next_p1_dir) {
							invalid_deletion_p = true;
						} else {
							// The tip condition deletion is valid.
							tip_condition_p = true;
							thinning_performed_p = true;
							// Compute the target location
							target_xh = this_xh
								+ DIR_TARGET_XH_LOOKUP_TABLE[
								this_dir_next_dir_times_four_table_index
								];
							target_yh = this_yh
								+ DIR_TARGET_YH_LOOKUP_TABLE[
								this_dir_next_dir_times_four_table_index
								];
							new_ca_i = extendCCContourToTarget(
								last_target_xh, last_target_yh,
								target_xh, target_yh,
								new_ca_i);
							// Delete pixel:
							image[associated_pixel_index] = 0;
							last_target_xh = target_xh;
							last_target_yh = target_yh;
							// Skip the two looked-ahead segments
							old_ca_next_i += 2;
							// Together with the loop increment, this skips the two segments
							// already consumed, so the walk resumes after next_p2.
							next_xh = next_p2_xh;
							next_yh = next_p2_yh;
							next_dir = next_p2_dir;

						}
					}
				}
				// The pixel is kept, so the current location becomes a point of the new contour.
				if (invalid_deletion_p) {
					// Can't delete pixel, save spot
					target_xh = this_xh;
					target_yh = this_yh;
					new_ca_i = extendCCContourToTarget(
						last_target_xh, last_target_yh,
						target_xh, target_yh,
						new_ca_i);
					last_target_xh = target_xh;
					last_target_yh = target_yh;
				} else if (!(tip_condition_p)) {
					// A second corner in a row adds no targets. Corners never delete their pixel.
					if ((!(this_loc_is_corner_p)) ||
						(!(last_loc_was_corner_p) ) ) {

						// Extend through each listed target until the
						// -10101010 terminator is reached.
						int target_xyh_offset
							= this_dir_next_dir_times_four_table_index;
						while (DIR_TARGET_XH_LOOKUP_TABLE[
							target_xyh_offset]
							!= -10101010) {
							target_xh = this_xh
								+ DIR_TARGET_XH_LOOKUP_TABLE[
								target_xyh_offset];
							target_yh = this_yh
								+ DIR_TARGET_YH_LOOKUP_TABLE[
								target_xyh_offset];
							target_xyh_offset++;
							new_ca_i = extendCCContourToTarget(
								last_target_xh, last_target_yh,
								target_xh, target_yh, new_ca_i);
							last_target_xh = target_xh;
							last_target_yh = target_yh;

						}

						if (!(this_loc_is_corner_p)) {
							thinning_performed_p = true;
							image[associated_pixel_index] = 0;
						}
					} else {
						/* Two corners in a row: no targets, just move the
						* last target to this location.
						*/
						last_target_xh = this_xh;
						last_target_yh = this_yh;
					}
				}
			}

			last_loc_was_convex_p = this_loc_is_convex_p;
			last_loc_was_corner_p = this_loc_is_corner_p;
			this_xh = next_xh;
			this_yh = next_yh;
			this_dir = next_dir;
		}

/* Close the new contour from the last target back to the new start point.
*/
	int d_ca_xh = new_x0h - last_target_xh;
	int d_ca_yh = new_y0h - last_target_yh;
	if ((convex_count < 2)
		&& (!(HOLE_CCCA_P))
		&& ( (Fmath.abs(d_ca_xh) == 3 && Fmath.abs(d_ca_yh) == 1) ||
		(Fmath.abs(d_ca_xh) == 1 && Fmath.abs(d_ca_yh) == 3) ||
		(d_ca_xh == 2 && d_ca_yh == -4)) ) {

		/* Close through an intermediate point one step before the
		* old start point.
		*/
		int interm_dir = old_cc_array[0];
		// Steps back from the old start point by the first chain code, giving the point just
		// before it on the old contour.
		int interm_xh = mcccca.x0h - MCCC_DIR_XH_OFFSET_TABLE[
			interm_dir];
		int interm_yh = mcccca.y0h - MCCC_DIR_YH_OFFSET_TABLE[
			interm_dir];
		new_ca_i = extendCCContourToTarget(
			last_target_xh, last_target_yh,
			interm_xh, interm_yh,
			new_ca_i);
		new_ca_i = extendCCContourToTarget(
			interm_xh,
			interm_yh,
			new_x0h, new_y0h, new_ca_i);


	} else if ((HOLE_CCCA_P) && (d_ca_xh == 1) && (d_ca_yh == -3) ) {
		// Special thing to do for hole contours to fix up the grace
		// segment
		int interm_xh = last_target_xh;
		// For a (1, -3) gap the path goes two half-units straight up and then (1, -1) to the new
		// start.
		int interm_yh = last_target_yh - 2;
		new_ca_i = extendCCContourToTarget(
			last_target_xh, last_target_yh,
			interm_xh, interm_yh,
			new_ca_i);
		new_ca_i = extendCCContourToTarget(
			interm_xh, interm_yh,
			new_x0h, new_y0h, new_ca_i);
	} else {
		if ((!(HOLE_CCCA_P))
			&& (new_x0h - last_target_xh) == 2
			&& (last_target_yh - new_y0h) == 2) {
			// For a (2, -2) gap this moves the closing target to directly above the last target.
			new_x0h -= 2; // Back up to cover the circumstance of a tiny
			// last convexity
		}
		new_ca_i = extendCCContourToTarget(
			last_target_xh, last_target_yh,
			new_x0h, new_y0h, new_ca_i);
	}
	// new_ca_i is one past the last written entry. Slot 0 was left free and now takes the final
	// direction.
	int new_ca_length = new_ca_i - 1; // Final point off scale
	// get rid of reserved caboose position
	temp_cc_array[0] = temp_cc_array[new_ca_length];
	//Delete the marked pixel
	associated_pixel_index = ((mcccca.y0h + 1) / 2) * padded_image_width
		+ mcccca.x0h / 2;
	// -10 means no pixel is scheduled. Otherwise the value is a row offset that is multiplied by
	// the padded width.
	if (pixel_to_delete_later_indicator != -10) {
		image[associated_pixel_index +
			((int) pixel_to_delete_later_indicator * padded_image_width)] = 0; 
	}

	// Make the new components and replaces it, or adjusts the old one
	int upper_index = 0;
	int upper_xh = 0;
	if (HOLE_CCCA_P) {
		upper_index = UPPER_RIGHT_INDEX;
		upper_xh = UPPER_RIGHT_XH;
	} else {
		upper_index = UPPER_LEFT_INDEX;
		upper_xh = UPPER_LEFT_XH;
	}
	MCCCCurveArray new_mcccca = null;
	// The old array is reused only with overwrite permission and enough capacity. New arrays get
	// 10 entries of slack.
	if (!(overwrite_permission_p)) {
		/* Without overwrite permission, create a new curve array
		*/
		new_mcccca = new MCCCCurveArray(new_ca_length + 10);
	} else if (mcccca.cc_array.length < new_ca_length) {
		/* If need be, create a curve array that's a little bigger than
		* the operation just completed needs
		*/
		new_mcccca = new MCCCCurveArray(new_ca_length + 10);
	} else {
		new_mcccca = mcccca;
	}


	// Rotates the result so that it starts at the uppermost point tracked during the pass, and the
	// start coordinates are moved to that point.
	if (upper_index == 0) {
		// Just copy it if the index is zero, no rotation.
		MCCCCurveArray.copyMCCCCurveArray(
			temp_mcccca, new_mcccca, 0, 0, new_ca_length - 1);
		new_mcccca.length = new_ca_length;
	} else {
		// Rotate so the curve array starts at the upper point
		MCCCCurveArray.copyMCCCCurveArray(
			temp_mcccca, new_mcccca, upper_index,
			0, new_ca_length - 1);
		MCCCCurveArray.copyMCCCCurveArray(
			temp_mcccca, new_mcccca, 0,
			new_ca_length - upper_index, upper_index - 1);
		new_mcccca.x0h = upper_xh;
		new_mcccca.y0h = UPPER_YH;
	}
	new_mcccca.length = new_ca_length;

	// The result goes back through the one-element array. With overwrite permission it may be the
	// same object that was passed in.
	mcccca_passer[0] = new_mcccca;

	return thinning_performed_p;
	}


/**
 * Erases the pixels selected for the opening, writes the fixed starting points into the temporary
 * curve array, and returns the nine-element state that the pass loop expects.
 */
public int[] thinNonHoleMCCCCurveArrayStart(
	MCCCCurveArray mcccca, byte[] image,
	int padded_image_width) {
		int opening_number = figureNonHoleMCCCCurveArrayOpeningNumber(mcccca,
		  image,
		  padded_image_width);
	  int old_ca_starting_i = NON_HOLE_OPENING_OLD_CA_STARTING_I_TABLE[
		  opening_number];
	  int new_ca_starting_i = NON_HOLE_OPENING_NEW_CA_STARTING_I_TABLE[
		  opening_number];
	  int start_offset_list_index = opening_number << 3;
	  int pixel_to_erase_first_indicator =
		  NON_HOLE_OPENING_PIXEL_TO_ERASE_FIRST_TABLE[opening_number];
	  int pixel_to_delete_later_indicator =
		  NON_HOLE_OPENING_PIXEL_TO_ERASE_LATER_TABLE[opening_number];

	  CURRENT_OPENING_NUMBER = opening_number;

	  int old_x0h = mcccca.x0h;
	  int old_y0h = mcccca.y0h;
	  // Maps a half-resolution point to its associated pixel. For example x0h 7, y0h 4 gives row
	  // 2, column 3.
	  int associated_pixel_index = ((old_y0h + 1) / 2) * padded_image_width
		  + old_x0h / 2;
	  if (pixel_to_erase_first_indicator == 0) {
		  image[associated_pixel_index] = 0;
	  }
	  if (pixel_to_erase_first_indicator == 1) {
		  image[associated_pixel_index + 1] = 0;
	  }
	  // Adjust the starting associated pixel index for this opening
	  associated_pixel_index +=
		  NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[opening_number];

	  int[] old_cc_array = mcccca.cc_array;

		// Set the new start point and the first table-selected points.
		int new_x0h = old_x0h
			+ NON_HOLE_OPENING_STARTING_XH_TABLE[start_offset_list_index];
		int new_y0h = old_y0h
			+ NON_HOLE_OPENING_STARTING_YH_TABLE[start_offset_list_index];
		start_offset_list_index++;

		temp_mcccca.x0h = new_x0h;
		temp_mcccca.y0h = new_y0h;
		int last_target_xh = new_x0h;
		int last_target_yh = new_y0h;
		int target_xh = last_target_xh;
		int target_yh = last_target_yh;
		int i = 1;
		// Each opening's list ends with -10, and each opening has 8 slots including the start
		// point.
		while (
			NON_HOLE_OPENING_STARTING_XH_TABLE[start_offset_list_index]
			!= -10) {
			target_xh =
				old_x0h + NON_HOLE_OPENING_STARTING_XH_TABLE[
				start_offset_list_index];
			target_yh = old_y0h + NON_HOLE_OPENING_STARTING_YH_TABLE[
				start_offset_list_index];
			start_offset_list_index++;
			// Indexed by (dx + 2) * 8 + (dy + 2), so each table step must lie within -2..2 in both
			// axes. For example dx 1, dy -1 gives index 25.
			int last_dir = DIR_FROM_DCASH_TABLE[
				((target_xh - last_target_xh + 2) << 3)
					+ (target_yh - last_target_yh + 2)];
			last_target_xh = target_xh;
			last_target_yh = target_yh;
			temp_cc_array[i] = last_dir;
			// Track the uppermost, then leftmost point
			if (
				(target_yh < UPPER_YH)
				|| ( (target_yh == UPPER_YH)
				&& (target_xh < UPPER_LEFT_XH) ) ) {
				UPPER_YH = target_yh;
				UPPER_LEFT_XH = target_xh;
				UPPER_LEFT_INDEX = (int) i;
			}
			i++;
	  }
	  int old_ca_this_i = old_ca_starting_i;
	  int this_dir = old_cc_array[old_ca_starting_i];
	  // One past the table value, as the table documentation states.
	  int new_ca_i = new_ca_starting_i + 1;
	  int[] start_ret = new int[9];
	  start_ret[0] = old_ca_this_i;
	  start_ret[1] = this_dir;
	  start_ret[2] = new_ca_i;
	  start_ret[3] = last_target_xh;
	  start_ret[4] = last_target_yh;
	  start_ret[5] = new_x0h;
	  start_ret[6] = new_y0h;
	  start_ret[7] = pixel_to_delete_later_indicator;
	  start_ret[8] = associated_pixel_index;
	  return start_ret;
	}


/**
 * Returns an opening number in 1..16 from the first chain codes, the last chain code and nearby
 * pixels. The branches must be tested in this order because later tests assume the earlier ones
 * failed. It reads cc_array[0..4].
 */
public int figureNonHoleMCCCCurveArrayOpeningNumber(
	MCCCCurveArray mcccca, byte[] image,
	int padded_image_width) {
		int opening_number = 0;
		/* Every one of these cases has to be checked in the order given.
		*/
		int[] cc_array = mcccca.cc_array;
		int dir2 = cc_array[2];
		int dir3 = cc_array[3];
		int dir4 = cc_array[4];
		int dir0 = cc_array[0];
		int dirm1 = cc_array[mcccca.length - 1];

		if (dir2 == 7) {
			if (dir3 == 0) {
				opening_number = 5;
			} else if (dir4 == 7) {
				opening_number = 4;
			} else {
				opening_number = 12;
			}
		} else if (dir0 == 3) {
			if (dir2 == 6) {
				opening_number = 1;
			} else if (dirm1 == 3) {
				if (image[(padded_image_width * (mcccca.y0h + 3) / 2)
					+ mcccca.x0h / 2] == 1) {
					opening_number = 2;
				} else {
					opening_number = 14;
				}
			} else if (dir3 == 4) {
				opening_number = 11;
			} else {
				opening_number = 3;
			}
		} else if (dir2 == 5) {
			// p0 is one row below the associated pixel, p1 is to the right of p0, and p2 is
			// diagonally below-left of p0.
			int y0 = (mcccca.y0h + 3) / 2;
			int x0 = mcccca.x0h / 2;


			byte p0 = image[y0 * padded_image_width + x0];
			byte p1 =
				image[y0 * padded_image_width + x0 + 1];
			byte p2 = image[(y0 + 1) * padded_image_width + x0 - 1];
			if (p0 == 1 && p1 == 1) {
				if (p2 == 1) {
					opening_number = 8;
				} else {
					opening_number = 15;
				}
			} else if (p0 == 0) {
				opening_number = 9;
			} else {
				opening_number = 10;
			}
		} else if (image[(((mcccca.y0h + 3) / 2) * padded_image_width)
			+ mcccca.x0h / 2 + 1] == 1) {
			if (image[(mcccca.y0h + 5) / 2 * padded_image_width + mcccca.x0h / 2]
				== 0
				&& dir3 == 5) {
				opening_number = 16;
			} else {
				opening_number = 6;
			}
		} else {
			opening_number = 7;
		}
		return opening_number;
	}
}
