package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.math.Fmath;

/**
 * Thins one closed contour by one pass: crack steps are walked in half-pixel units, contour pixels
 * are cleared in the image, and a new contour is rebuilt through target points. Working state
 * lives in instance fields, so one instance must not run two passes at once.
 */
public class MidCrack extends GeometryDataObject {
  /**
   * Static and rewritten on every step of every pass, so the setting is shared by all instances.
   */
  public static boolean debug_p = false;

  public MCCCCurveArray temp_mcccca = null;

  public int[] temp_cc_array = null;
  public int[] temp_edge_pixel_id_array  = null;

  // cc_curve direction tables
  public static final int[] MCCC_DIR_XH_OFFSET_TABLE;
  public static final int[] MCCC_DIR_YH_OFFSET_TABLE;

  public int UPPER_YH;
  public int UPPER_LEFT_XH;
  public int UPPER_LEFT_INDEX;
  public int UPPER_RIGHT_XH;
  public int UPPER_RIGHT_INDEX;
  public boolean HOLE_CCCA_P;

  private int this_xh;
  private int this_yh;

  /**
   * Indexed by (dir << 1) + (xh % 2): 8 directions times 2 crack parities gives 16 entries.
   */
  public int[] CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE = new int[16];
  public static final int[] CONVEX_4_TARGET_XH_LOOKUP_TABLE;
  public static final int[] CONVEX_4_TARGET_YH_LOOKUP_TABLE;

  /**
   * Indexed by ((this_dir << 3) + next_dir) << 1 plus parity, then << 2: 64 pairs times 2 parities
   * times 4 slots gives 512. A list ends at -10101010.
   */
  public int[] DIR_CHECK_PIXEL_OFFSET_TABLE = new int[512];

  public int[] CROSS_CHECK_PIXEL_OFFSET_TABLE = new int[16];

  /**
   * Four slots per (this_dir, next_dir) pair, 64 times 4 gives 256. A list ends at -10101010 in
   * the xh table.
   */
  public int[] DIR_TARGET_XH_LOOKUP_TABLE = new int[256];
  public int[] DIR_TARGET_YH_LOOKUP_TABLE = new int[256];

  public int debug_window_x_min;
  public int debug_window_y_min;
  public int debug_window_x_max;
  public int debug_window_y_max;

  public boolean thinEdgeLinkMCCCCurveArrayOnePass(
      EdgeLinkMCCCCurveArray[] elmcccca_passer, byte[] image,
      int padded_image_width, boolean overwrite_permission_p) {
    // The contour arrives in slot 0 and the result is written back to slot 0. That may be the same
    // object or a new one.
    EdgeLinkMCCCCurveArray elmcccca = elmcccca_passer[0];

    // global inner loop parameter
    int old_ca_this_i, old_ca_next_i,
        new_ca_i,
        associated_pixel_index,
        new_x0h, new_y0h, actual_new_x0h, actual_new_y0h, last_new_ca_i,
        target_xh, target_yh, last_target_xh, last_target_yh, image_width,
        edge_pixel_id_index, edge_pixel_id;
    int this_dir, next_dir;
    int convex_count;

    int[] old_cc_array;
    boolean this_loc_is_convex_p, this_loc_is_corner_p, last_loc_was_convex_p,
        last_loc_was_corner_p;
    boolean invalid_deletion_p;
    int pixel_to_delete_later_indicator;

    int[] start_ret;

    boolean thinning_performed_p = false;

    target_xh = 0;
    target_yh = 0;

    edge_pixel_id = -1;
    edge_pixel_id_index = 1;

    last_new_ca_i = -1;

    image_width = padded_image_width - 2;

    int mcccca_size_m1;
    int the_new_ca_i = 0;

    int mcccca_size = elmcccca.length;
    mcccca_size_m1 = mcccca_size - 1;

    // Non-hole contours of 6 steps or fewer are left untouched and count as not thinned.
    if ((mcccca_size <= 6) && (!elmcccca.isHole())) {
      return (false);
    } else if ((mcccca_size <= 8) && (!elmcccca.isHole())) {
      // Let the special code for very short non-hole cc_array take care of this.
      return (dealWithVeryShortNonHoleMCCCCurveArray(elmcccca, image,
          padded_image_width, overwrite_permission_p));
    }

    old_cc_array = elmcccca.cc_array;
    // Track the upper left corner for non-holes and the upper right corner
    // for holes.
    UPPER_YH = 100000000;

    if (!elmcccca.isHole()) {
      UPPER_LEFT_XH = 10000000;
      UPPER_LEFT_INDEX = -1;
      HOLE_CCCA_P = false;
      // Initialize our loop with the right starting point for the type of
      // contour.
      start_ret = thinNonHoleMCCCCurveArrayStart(elmcccca, image,
          padded_image_width);
    } else {
      UPPER_RIGHT_XH = 10000000;
      UPPER_RIGHT_INDEX = -1;
      HOLE_CCCA_P = true;
      // Initialize our loop with the right starting point for the type of
      // contour.
      start_ret = thinHoleMCCCCurveArrayStart(elmcccca, image,
          padded_image_width);
    }
    // Layout of start_ret: old index, direction, new index, last target xh/yh, new start xh/yh,
    // deferred-delete row offset, start pixel index.
    old_ca_this_i = start_ret[0];
    this_dir = start_ret[1];

    new_ca_i = start_ret[2];
    last_target_xh = start_ret[3];
    last_target_yh = start_ret[4];
    new_x0h = start_ret[5];
    new_y0h = start_ret[6];

    // Pixel to delete after the loop, if any (-10 means none).
    pixel_to_delete_later_indicator = start_ret[7];
    associated_pixel_index = start_ret[8];

    // The first loop step reads this_xh and this_yh, so they must hold the location of
    // old_ca_this_i by this point.
    nthLocHOnMCCCCurveArray(elmcccca, old_ca_this_i);

    int sxh = new_x0h;
    int syh = new_y0h;
    // Finds edge pixel ids for new steps 1 to 3. Each search window is nj to nj+3, and nj starts
    // at new_ca_i - old_ca_this_i - 1.
    int ni = 1, nj = 1 + new_ca_i - old_ca_this_i - 2;
    while (ni <= 3) {
      int ndir = temp_cc_array[ni];
      sxh += MCCC_DIR_XH_OFFSET_TABLE[ndir];
      syh += MCCC_DIR_YH_OFFSET_TABLE[ndir];

      temp_edge_pixel_id_array[ni] = searchForNearestEdgePixel(sxh, syh,
          elmcccca.edge_pixel_id_array, nj, image_width, nj + 3, 127);
      ni++;
      nj++;
    }

    // Keeps the unshifted start point. The closing code may move new_x0h by 2, but the final edge
    // search must use the original.
    actual_new_x0h = new_x0h;
    actual_new_y0h = new_y0h;

    last_loc_was_convex_p = false;
    last_loc_was_corner_p = false;
    convex_count = 0;

    // The bound is inclusive, so the last step wraps back to (x0h, y0h) with direction cc_array[0]
    // and closes the contour.
    for (old_ca_next_i = old_ca_this_i + 1; old_ca_next_i <= mcccca_size; old_ca_next_i++) {
      int next_xh;
      int next_yh;
      if (old_ca_next_i == mcccca_size) { // old_ca_next_i is closed..
        next_xh = elmcccca.x0h;
        next_yh = elmcccca.y0h;
        next_dir = old_cc_array[0];
      } else {
        next_dir = old_cc_array[old_ca_next_i];
        next_xh = this_xh + MCCC_DIR_XH_OFFSET_TABLE[next_dir];
        next_yh = this_yh + MCCC_DIR_YH_OFFSET_TABLE[next_dir];
      }

      // Halving converts half-pixel units to pixel coordinates for the debug window test.
      if (((next_xh / 2) > debug_window_x_min)
          && ((next_xh / 2) < debug_window_x_max)
          && ((next_yh / 2) > debug_window_y_min)
          && ((next_yh / 2) < debug_window_y_max)) {
        debug_p = true;
      } else {
        debug_p = false;
      }

      edge_pixel_id_index = old_ca_next_i - 1;
      final int this_dir_next_dir_table_index = (this_dir << 3) + next_dir;
      final int this_dir_next_dir_times_four_table_index = this_dir_next_dir_table_index << 2;
      // The parity of xh picks one of two table entries for the same direction.
      final int vert_crack_indicator = this_xh % 2;
      final int this_dir_crack_p_table_index = (this_dir << 1)
          + vert_crack_indicator;
      // The pixel index is carried step by step, so it must advance exactly once per iteration,
      // before any image read.
      associated_pixel_index += CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[this_dir_crack_p_table_index];

      final int this_dir_next_dir_crack_p_table_index = (this_dir_next_dir_table_index << 1)
          + vert_crack_indicator;
      // A turn of +1 (mod 8) is convex and a turn of +2 is a corner. For example, dir 7 followed
      // by 0 is convex.
      this_loc_is_convex_p = next_dir == ((this_dir + 1) % 8);
      this_loc_is_corner_p = next_dir == ((this_dir + 2) % 8);

      if (this_loc_is_convex_p) {
        convex_count++;
        if (last_loc_was_convex_p) {
          if ((next_dir % 2) == 0) {
            // delete the center pixel for horizontal and vertical
            // convex quad curvature.
            image[associated_pixel_index] = 0;

            // Now check for target point inclusion.
            int test_target_xh = this_xh + CONVEX_4_TARGET_XH_LOOKUP_TABLE[next_dir];
            int test_target_yh = this_yh + CONVEX_4_TARGET_YH_LOOKUP_TABLE[next_dir];
            // A target is taken only after four convex turns, away from the last two steps, and
            // within one half unit of the last target on each axis.
            if ((convex_count == 4)
                && (old_ca_next_i < mcccca_size_m1)
                && (Fmath.abs(test_target_xh - last_target_xh) <= 1)
                && (Fmath.abs(test_target_yh - last_target_yh) <= 1)) {
              target_xh = test_target_xh;
              target_yh = test_target_yh;
              new_ca_i = extendCCContourToTargetEdgeLink(last_target_xh,
                  last_target_yh,
                  target_xh, target_yh,
                  new_ca_i, temp_edge_pixel_id_array,
                  elmcccca.edge_pixel_id_array, edge_pixel_id_index,
                  image_width, elmcccca.edge_pixel_id_array.length - 1,
                  this_dir_next_dir_crack_p_table_index);

              last_target_xh = target_xh;
              last_target_yh = target_yh;
            }
            if (convex_count == 6) {
              target_xh = this_xh + CONVEX_4_TARGET_XH_LOOKUP_TABLE[next_dir];
              target_yh = this_yh + CONVEX_4_TARGET_YH_LOOKUP_TABLE[next_dir];

              new_ca_i = extendCCContourToTargetEdgeLink(
                  last_target_xh, last_target_yh,
                  target_xh, target_yh,
                  new_ca_i, temp_edge_pixel_id_array,
                  elmcccca.edge_pixel_id_array, edge_pixel_id_index,
                  image_width, elmcccca.edge_pixel_id_array.length - 1,
                  this_dir_next_dir_crack_p_table_index);

              last_target_xh = target_xh;
              last_target_yh = target_yh;
            }

          } else if (convex_count == 4) {
            // Diagonal convex quad: keep this point if the check pixel is off.
            int condition_h_dir_table_index = (this_dir << 4)
                +  (this_dir << 1);
            int check_list_offset = condition_h_dir_table_index << 2;
            if (image[associated_pixel_index
                + DIR_CHECK_PIXEL_OFFSET_TABLE[check_list_offset]] == 0) {
              target_xh = this_xh;
              target_yh = this_yh;

              new_ca_i = extendCCContourToTargetEdgeLink(
                  last_target_xh, last_target_yh,
                  target_xh, target_yh,
                  new_ca_i, temp_edge_pixel_id_array,
                  elmcccca.edge_pixel_id_array, edge_pixel_id_index,
                  image_width, elmcccca.edge_pixel_id_array.length - 1,
                  this_dir_next_dir_crack_p_table_index);
              last_target_xh = target_xh;
              last_target_yh = target_yh;

            }
          }

        } // convex and last cc was convex case

      } else { // non-convex step
        invalid_deletion_p = false;
        boolean tip_condition_p = false;
        // Any non-convex step breaks a run of convex turns.
        convex_count = 0;

        // The deletion is invalid if any of the check pixels for this step
        // is off.
        for (int check_list_offset = this_dir_next_dir_crack_p_table_index << 2;
            (!invalid_deletion_p)
                && (DIR_CHECK_PIXEL_OFFSET_TABLE[check_list_offset] != -10101010); check_list_offset++) {
          if (image[associated_pixel_index
              + DIR_CHECK_PIXEL_OFFSET_TABLE[check_list_offset]] == 0) {
            invalid_deletion_p = true;
          }
        }

        if (!invalid_deletion_p) {
          // Line tip: a straight odd-direction step, not right after a convex turn, with the cross
          // pixel off.
          if ((this_dir == next_dir)
              && (!last_loc_was_convex_p)
              && ((this_dir % 2) != 0)
              && (image[associated_pixel_index
                  + CROSS_CHECK_PIXEL_OFFSET_TABLE[this_dir_crack_p_table_index]] == 0)) {
            // Look two steps ahead for the line tip case.
            int next_p1_i = (old_ca_next_i + 1) % mcccca_size;
            int next_p1_dir = old_cc_array[next_p1_i];
            int next_p1_xh = next_xh
                + MCCC_DIR_XH_OFFSET_TABLE[next_p1_dir];
            int next_p1_yh = next_yh
                + MCCC_DIR_YH_OFFSET_TABLE[next_p1_dir];
            int next_p2_i = (next_p1_i + 1) % mcccca_size;
            int next_p2_dir = old_cc_array[next_p2_i];
            int next_p2_xh = next_p1_xh
                + MCCC_DIR_XH_OFFSET_TABLE[next_p2_dir];
            int next_p2_yh = next_p1_yh
                + MCCC_DIR_YH_OFFSET_TABLE[next_p2_dir];
            // Both following steps must turn +2 and then go straight. Otherwise the point is kept.
            if (next_p1_dir != ((next_dir + 2) % 8)) {
              invalid_deletion_p = true;
            } else if (next_p2_dir != next_p1_dir) {
              invalid_deletion_p = true;
            } else {
              tip_condition_p = true;
              thinning_performed_p = true;
              // Line tip: delete this point and skip the next two steps.
              target_xh = this_xh
                  + DIR_TARGET_XH_LOOKUP_TABLE[this_dir_next_dir_times_four_table_index];
              target_yh = this_yh
                  + DIR_TARGET_YH_LOOKUP_TABLE[this_dir_next_dir_times_four_table_index];

              new_ca_i = extendCCContourToTargetEdgeLink(last_target_xh,
                  last_target_yh,
                  target_xh, target_yh,
                  new_ca_i, temp_edge_pixel_id_array,
                  elmcccca.edge_pixel_id_array, edge_pixel_id_index,
                  image_width, elmcccca.edge_pixel_id_array.length - 1,
                  this_dir_next_dir_crack_p_table_index);
              image[associated_pixel_index] = 0;
              last_target_xh = target_xh;
              last_target_yh = target_yh;
              // Skips the two steps just checked. The loop's own increment adds the third.
              old_ca_next_i += 2;
              next_xh = next_p2_xh;
              next_yh = next_p2_yh;

              next_dir = next_p2_dir;
            }

          }
        }

        if (invalid_deletion_p) {
          target_xh = this_xh;
          target_yh = this_yh;
          new_ca_i = extendCCContourToTargetEdgeLink(
              last_target_xh, last_target_yh,
              target_xh, target_yh,
              new_ca_i, temp_edge_pixel_id_array,
              elmcccca.edge_pixel_id_array, edge_pixel_id_index,
              image_width, elmcccca.edge_pixel_id_array.length - 1,
              this_dir_next_dir_crack_p_table_index);
          last_target_xh = target_xh;
          last_target_yh = target_yh;
        } else if (!tip_condition_p) {
          if ((!this_loc_is_corner_p)
              || (!last_loc_was_corner_p)) {
            // Emits at most the slots up to the sentinel for this direction pair, chaining each
            // target from the previous one.
            int target_xyh_offset = this_dir_next_dir_times_four_table_index;
            int local_count = 0;
            while (true) {
              if (DIR_TARGET_XH_LOOKUP_TABLE[target_xyh_offset] == -10101010) {
                break;
              }
              target_xh = this_xh
                  + DIR_TARGET_XH_LOOKUP_TABLE[target_xyh_offset];
              target_yh = this_yh
                  + DIR_TARGET_YH_LOOKUP_TABLE[target_xyh_offset];
              target_xyh_offset++;

              new_ca_i = extendCCContourToTargetEdgeLink(
                  last_target_xh, last_target_yh,
                  target_xh, target_yh,
                  new_ca_i, temp_edge_pixel_id_array,
                  elmcccca.edge_pixel_id_array, edge_pixel_id_index,
                  image_width, elmcccca.edge_pixel_id_array.length - 1,
                  this_dir_next_dir_crack_p_table_index);

              last_target_xh = target_xh;
              last_target_yh = target_yh;
            }

            // Corner locations get targets but keep their pixel.
            if (!this_loc_is_corner_p) {
              thinning_performed_p = true;

              // Now, finally, delete the point.
              image[associated_pixel_index] = 0;

            }
          } else { // Two corners in a row: keep this point as the last target.
            last_target_xh = this_xh;
            last_target_yh = this_yh;
          }
        } // end of !tip_condition_p case
      }

      last_loc_was_convex_p = this_loc_is_convex_p;
      last_loc_was_corner_p = this_loc_is_corner_p;
      this_xh = next_xh;
      this_yh = next_yh;
      this_dir = next_dir;
    } // end of cc loop

    // Close the contour back to the start point. For some near-diagonal
    // gaps the closing goes through an intermediate point.
    int d_ca_xh = new_x0h - last_target_xh;
    int d_ca_yh = new_y0h - last_target_yh;
    // Gaps of (3,1), (1,3) or (2,-4) half units close through the point one step before the
    // original start, so the contour is extended in two legs.
    if ((convex_count < 2) && (!HOLE_CCCA_P)
        && (((Fmath.abs(d_ca_xh) == 3) && (Fmath.abs(d_ca_yh) == 1))
            || ((Fmath.abs(d_ca_xh) == 1) && (Fmath.abs(d_ca_yh) == 3))
            || ((d_ca_xh == 2) && (d_ca_yh == -4)))) {
      int interm_dir = old_cc_array[0];
      int interm_xh = elmcccca.x0h - MCCC_DIR_XH_OFFSET_TABLE[interm_dir];
      int interm_yh = elmcccca.y0h - MCCC_DIR_YH_OFFSET_TABLE[interm_dir];
      new_ca_i = extendCCContourToTargetEdgeLink(
          last_target_xh, last_target_yh,
          interm_xh, interm_yh,
          new_ca_i, temp_edge_pixel_id_array,
          elmcccca.edge_pixel_id_array, edge_pixel_id_index,
          image_width, edge_pixel_id_index, 127);
      new_ca_i = extendCCContourToTargetEdgeLink(
          interm_xh, interm_yh,
          new_x0h, new_y0h,
          new_ca_i, temp_edge_pixel_id_array,
          elmcccca.edge_pixel_id_array, edge_pixel_id_index + 1,
          image_width, edge_pixel_id_index, 127);
    } else if (HOLE_CCCA_P && (d_ca_xh == 1) && (d_ca_yh == -3)) {
      int interm_xh = last_target_xh;
      int interm_yh = last_target_yh - 2;
      new_ca_i = extendCCContourToTargetEdgeLink(
          last_target_xh, last_target_yh,
          interm_xh, interm_yh,
          new_ca_i, temp_edge_pixel_id_array,
          elmcccca.edge_pixel_id_array, edge_pixel_id_index,
          image_width, edge_pixel_id_index, 127);
      new_ca_i = extendCCContourToTargetEdgeLink(
          interm_xh, interm_yh,
          new_x0h, new_y0h,
          new_ca_i, temp_edge_pixel_id_array,
          elmcccca.edge_pixel_id_array, edge_pixel_id_index + 1,
          image_width, edge_pixel_id_index, 127);
    } else {
      // A non-hole gap of (2,-2) moves the start point two half units left before closing.
      if ((!HOLE_CCCA_P) && (new_x0h - last_target_xh == 2)
          && (last_target_yh - new_y0h == 2)) {
        new_x0h -= 2;
      }
      new_ca_i = extendCCContourToTargetEdgeLink(
          last_target_xh, last_target_yh,
          new_x0h, new_y0h,
          new_ca_i, temp_edge_pixel_id_array,
          elmcccca.edge_pixel_id_array, edge_pixel_id_index,
          image_width, edge_pixel_id_index, 127);
    }

    int new_ca_length = new_ca_i - 1;
    // Copies the closing step into slot 0, so index 0 wraps to the last step.
    temp_cc_array[0] = temp_cc_array[new_ca_length];

    associated_pixel_index = ((elmcccca.y0h + 1) / 2) * padded_image_width
        + (elmcccca.x0h / 2);
    // The deferred pixel is cleared only now, so the loop's check-pixel reads still see it set.
    // -10 means nothing to clear.
    if (pixel_to_delete_later_indicator != -10) {
      image[associated_pixel_index
            + pixel_to_delete_later_indicator * padded_image_width] = 0;
    }

    int upper_index;
    int upper_xh;

    if (HOLE_CCCA_P) {
      upper_index = UPPER_RIGHT_INDEX;
      upper_xh = UPPER_RIGHT_XH;
    } else {
      upper_index = UPPER_LEFT_INDEX;
      upper_xh = UPPER_LEFT_XH;
    }

    EdgeLinkMCCCCurveArray new_elmcccca;

    // Reuses the input only when overwriting is allowed and its cc_array can hold the result.
    // Otherwise a new array is made with 10 spare entries.
    if (!overwrite_permission_p) {
      new_elmcccca = new EdgeLinkMCCCCurveArray(new_ca_length + 10);
    } else if (elmcccca.cc_array.length < new_ca_length) {
      new_elmcccca = new EdgeLinkMCCCCurveArray(new_ca_length + 10);
    } else {
      new_elmcccca = elmcccca;
    }
    // One-element holder for the best distance, carried from the first search into the second.
    float[] bdp = new float[1];
    if (upper_index == 0) {
      int np1_xh;
      int np1_yh;

      bdp[0] = 1000000.F; // big starting min
      // Two-stage search: the first search from the tail finds a candidate (-100 means none yet),
      // and the second, from index 1, competes against it using bdp.
      int best_pixel_index = searchForNearestEdgePixel(actual_new_x0h,
          actual_new_y0h, elmcccca.edge_pixel_id_array, (
              elmcccca.edge_pixel_id_array.length - 2), image_width, (
              mcccca_size - 1), 127, -100, bdp,
              true);
      temp_edge_pixel_id_array[0] = searchForNearestEdgePixel(actual_new_x0h,
          actual_new_y0h, elmcccca.edge_pixel_id_array, 1, image_width, (
              mcccca_size - 1), 127, best_pixel_index, bdp,
              true);

      np1_xh = actual_new_x0h + MCCC_DIR_XH_OFFSET_TABLE[temp_cc_array[1]];
      np1_yh = actual_new_y0h + MCCC_DIR_YH_OFFSET_TABLE[temp_cc_array[1]];

      bdp[0] = 1000000.F; // big starting min
      best_pixel_index = searchForNearestEdgePixel(np1_xh, np1_yh,
          elmcccca.edge_pixel_id_array,
          (elmcccca.edge_pixel_id_array.length - 2), image_width, (
              mcccca_size - 1), 127, -100, bdp, true);
      temp_edge_pixel_id_array[1] = searchForNearestEdgePixel(np1_xh, np1_yh,
          elmcccca.edge_pixel_id_array, 1, image_width, (
              mcccca_size - 1), 127, best_pixel_index, bdp,
              true);

      EdgeLinkMCCCCurveArray.copyEdgeLinkMCCCCurveArray(
          (EdgeLinkMCCCCurveArray) temp_mcccca, new_elmcccca, 0, 0, new_ca_length - 1);

      new_elmcccca.length = new_ca_length;

    } else {
      // Rotate the new array so that it starts at the upper corner.
      int np1_xh;
      int np1_yh;

      bdp[0] = 1000000.F; // big starting min
      int best_pixel_index = searchForNearestEdgePixel(upper_xh, UPPER_YH,
          elmcccca.edge_pixel_id_array, (elmcccca.edge_pixel_id_array.length - 2),
          image_width, (mcccca_size - 1), 127,
          -100, bdp, true);
      temp_edge_pixel_id_array[0] = searchForNearestEdgePixel(upper_xh,
          UPPER_YH, elmcccca.edge_pixel_id_array, 1, image_width, (
              mcccca_size - 1), 127, best_pixel_index, bdp,
              true);

      np1_xh = upper_xh + MCCC_DIR_XH_OFFSET_TABLE[temp_cc_array[1]];
      np1_yh = UPPER_YH + MCCC_DIR_YH_OFFSET_TABLE[temp_cc_array[1]];

      EdgeLinkMCCCCurveArray.copyEdgeLinkMCCCCurveArray(
          (EdgeLinkMCCCCurveArray) temp_mcccca, new_elmcccca, upper_index, 0, new_ca_length - 1);
      EdgeLinkMCCCCurveArray.copyEdgeLinkMCCCCurveArray(
          (EdgeLinkMCCCCurveArray) temp_mcccca, new_elmcccca, 0, (new_ca_length - upper_index), upper_index - 1);

      new_elmcccca.x0h = upper_xh;
      new_elmcccca.y0h = UPPER_YH;
    }
    new_elmcccca.length = new_ca_length;

    elmcccca_passer[0] = new_elmcccca;

    // True only after a tip deletion or a non-corner deletion in the non-convex branch.
    return (thinning_performed_p);
  }

  public int[][][] edge_link_table = new int[3][7][7];

  public int[][] edge_link_dir_table = new int[3][128];

  public static final int[] EDGE_PIXEL_OFFSET_TO_CHECK_TABLE;

}
