package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import java.util.ArrayList;
import java.util.Iterator;

public class TemplateFormParser
    extends PPDRoot
    implements IFormsParser {

  public static Bitmap  ms_lower_src_bitmap;

    // intermediate results of the last findAndMoveBlocks313233Fields call
    public static int[][] ms_proj_profs;
    public static ArrayList<ConnectedFigure2> ms_ok_cf2s;
    public static Bitmap ms_crop2_ccs;

  public static void findAndMoveBlocks313233Fields(
      Bitmap src_copy_bitmap,
      Bitmap res_bitmap,
      float cut_y,
      float x_disp,
      float target_block3x_y,
      float expected_block32_left,
      float expected_block33_left,
      double  global_scaling_factor,
      float  target_block31_left,
      float  target_block32_left,
      float  target_block33_left) {

    double lower_roi_frac = 0.75d;
    int edge_template_width = 101;
    int ave_disp_edge_dist = 25;

    BoundingBox crop_bbox = new BoundingBox(
        0f,
        cut_y,
        src_copy_bitmap.getWidth(),
        src_copy_bitmap.getHeight() );
    Bitmap lower_src_bitmap =
        (Bitmap)src_copy_bitmap.copySimple(crop_bbox).at(0)
        ;

    //
    // get the CC's
    // but make sure only have lower_roi CC's
    //
    double lower_roi_y =
        ((double)crop_bbox.getLR_Y())*lower_roi_frac
        +
        ((double)crop_bbox.getUL_Y())*(1d - lower_roi_frac)
        ;
    // The ROI spans the crop from its top to three quarters of its height. For example, with cut_y
    // = 400 and a bitmap height of 1200, lower_roi_y = 0.75 * 1200 + 0.25 * 400 = 1000.
    BoundingBox roi = new BoundingBox(
        crop_bbox.getUL_X(),
        crop_bbox.getUL_Y(),
        crop_bbox.getLR_X(),
        lower_roi_y);
    roi.view(0L, s.magenta);
    Bitmap crop2 = (Bitmap)lower_src_bitmap.copySimple(roi).at(0);

    src_copy_bitmap.renderIBoundingBoxIntoBitmap(crop_bbox, true, (byte)0);

    // At or above 0.95 the lower part is pasted unsplit and the method returns, so the ms_ fields
    // keep the values from the previous call.
    if (global_scaling_factor >= 0.95d) {
      // scaling close enough: paste the whole lower part as is
      res_bitmap.overlayBitmap(
          lower_src_bitmap,
          (int)x_disp,
          (int)target_block3x_y);
      return;
    }  // if

    ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(crop2);

    // Only components whose size falls within the 5..40 range feed the projection profile.
    ArrayList<ConnectedFigure2> ok_cf2s =
         BoundingBox.filterIBBoxesBySizeRangeAND(cf2s, 5f, 40f);
    ms_ok_cf2s = ok_cf2s;

    Bitmap crop2_ccs =
        new Bitmap(0, crop2.getWidth(), crop2.getHeight(), crop2.getX(), crop2.getY());
    crop2_ccs.renderIBoundingBoxesIntoBitmap(ok_cf2s, (byte)1);
    crop2_ccs.view();
    ms_crop2_ccs = crop2_ccs;

    int[][] proj_profiles = crop2_ccs.computeProjectionProfiles();
      Fplot.setGraphSize((int)crop_bbox.getLR_X(), 50);
      Fplot.setPlotLocation(0,0);
    ms_proj_profs = proj_profiles;

    // Profile 0 is used as the per-column profile that the left edges are searched in.
    int[] x_proj = proj_profiles[0];

    double[] x_projd = ArrayUtils.convertIntArrayToDoubleArray(x_proj);
    double[] x_projd_smoothed = ArrayUtils.gaussSmooth1dArray(x_projd, 5d);

    // step edge template: -1 on the left half, +1 on the right half
    int edge_template_hwidth = edge_template_width/2;
    double[] edge_template = new double[edge_template_width];
    // With width 101 the half width is 50: indices 0..49 get -1, 51..100 get +1, and the centre
    // index 50 stays 0. The correlation therefore peaks where column ink rises from left to right,
    // at a block's left edge.
    for (int ii=0; ii<edge_template_hwidth; ii++) {
      edge_template[ii] = -1d;
      edge_template[edge_template_width-1-ii] = +1;
    }  // for ii

    double[] corr = ArrayUtils.straightCorrelation(
        x_projd_smoothed,
        edge_template);

    double[][] maxes =
        ArrayUtils.findLocalMaximaInArray(corr);
    float y_top = crop_bbox.getUL_Y();
    float y_bottom = crop_bbox.getLR_Y();

        s.viewLineSegment(expected_block32_left, y_top, expected_block32_left, y_bottom, s.orange);
        s.viewLineSegment(expected_block33_left, y_top, expected_block33_left, y_bottom, s.orange);

        int best_block32_left = -1;
        int best_block33_left = -1;
        double threshold_cost = 100d;
        double best_block32_left_cost = 1000000d;
        double best_block33_left_cost = 10000d;
    // Every local maximum is scored against both expected positions independently. Only costs
    // below threshold_cost are kept, and the lowest cost wins.
    for (int ii=0; ii<maxes.length; ii++) {
      double[] pair = maxes[ii];
      double x_loc = pair[0];
      double val = pair[1];

      // cost grows with the distance from the expected position
      // and shrinks with the strength of the edge
      double dist_cost =
          Fmath.pow(Fmath.abs(x_loc - expected_block32_left),1.25d);
      // For example, a peak 16 px from the expected position with strength 64 costs 16^1.25 * 100
      // / 64 = 32 * 100 / 64 = 50, which is under the threshold of 100. Clamping the strength to
      // at least 1 keeps weak or non-positive peaks from dividing by zero or flipping the sign.
      double block32_left_cost = dist_cost* 100d / Fmath.max(1d, val);
      if (block32_left_cost < threshold_cost) {
        DebugOutput.println(
          "32 x_loc: " + x_loc
          + "  dist: " + (x_loc - expected_block32_left)
          + " dcost: " + dist_cost
          + " val: " + Fmath.max(1d, val)
          + " cost: " + (block32_left_cost));
        s.viewLineSegment((float)x_loc, y_top, (float)x_loc, y_bottom, s.cyan);
        if (block32_left_cost < best_block32_left_cost) {
          best_block32_left_cost = block32_left_cost;
          best_block32_left = (int)x_loc;
        } // if block32_left_cost
      }  // if within threshold_cost...

      // block33
        dist_cost =
          Fmath.pow(Fmath.abs(x_loc - expected_block33_left),1.25d);
        double block33_left_cost = dist_cost* 100d / Fmath.max(1d, val);
      if (block33_left_cost < threshold_cost) {
        DebugOutput.println(
            "33 x_loc: " + x_loc
            + " dist: " + (x_loc - expected_block33_left)
            + " dcost: " + dist_cost
            + " val: " + Fmath.max(1d, val)
            + " cost: " + block33_left_cost);
        s.viewLineSegment((float)x_loc, y_top, (float)x_loc, y_bottom, s.cyan);
        if (block33_left_cost < best_block33_left_cost) {
          best_block33_left_cost = block33_left_cost;
          best_block33_left = (int)x_loc;
        }  // if x_loc
      } // if block33_left_cost
    }  // for ii

    // One peak can win both searches, and when neither search accepts a peak both stay at -1. The
    // lower-cost side keeps the position and the other is reset to -1, so it falls back to its
    // expected position below.
    if (best_block32_left == best_block33_left) {
      if (best_block32_left_cost < best_block33_left_cost) {
        best_block33_left = -1;
      } else {
        best_block32_left = -1;
      }
    }
    // A peak found at x = 0 also counts as not found and falls back to the expected position.
    if (best_block32_left > 0) {
      s.viewLineSegment(best_block32_left, y_top, best_block32_left, y_bottom, s.magenta);
    } else {
      best_block32_left = (int)expected_block32_left;
    } // if best_block32_left
    if (best_block33_left > 0) {
      s.viewLineSegment(best_block33_left, y_top, best_block33_left, y_bottom, s.magenta);
    } else {
      best_block33_left = (int)expected_block33_left;
    }  // if best_block33_left

    // crop it
    roi = new BoundingBox(
        0f,
        lower_src_bitmap.getUL_Y(),
        best_block32_left,
        lower_src_bitmap.getLR_Y());
    // The three crops split the lower part at the two chosen edges. Each is pasted 10 px right of
    // and 5 px below its target.
    Bitmap crop_block31 = (Bitmap)(lower_src_bitmap.copySimple(roi).at(0));
    // paste it
    res_bitmap.overlayBitmap(
        crop_block31,
        (int)target_block31_left + 10,
        (int)target_block3x_y + 5);

    roi = new BoundingBox(best_block32_left, lower_src_bitmap.getUL_Y(), best_block33_left, lower_src_bitmap.getLR_Y());
    Bitmap crop_block32 = (Bitmap)(lower_src_bitmap.copySimple(roi).at(0));
    // paste it
    res_bitmap.overlayBitmap(
        crop_block32,
        (int)target_block32_left + 10,
        (int)target_block3x_y + 5);

    roi = new BoundingBox(best_block33_left, lower_src_bitmap.getUL_Y(), lower_src_bitmap.getLR_X(), lower_src_bitmap.getLR_Y());
    Bitmap crop_block33 = (Bitmap)(lower_src_bitmap.copySimple(roi).at(0));
    // paste it
    res_bitmap.overlayBitmap(
        crop_block33,
        (int)target_block33_left + 10,
        (int)target_block3x_y + 5);

    ms_lower_src_bitmap = lower_src_bitmap;
  }  // findAndMoveBlocks313233Fields

  /**
   * Edge score weighted down where the average is high at two positions
   * before the edge.
   */
  public static double[] figureLowAverageDisplacedTimesEdgeScore(
    double[] ave_array,
    double[] edge_array,
    int ave_disp_edge_dist) {
  int dim = edge_array.length;
  double[] res = new double[dim];
  // Starting at ave_disp_edge_dist keeps both look-back indices non-negative. Entries below it
  // stay 0, and ave_array must be at least as long as edge_array.
  for (int ii=ave_disp_edge_dist; ii<dim; ii++) {
    double ave_val1 = ave_array[ii - ave_disp_edge_dist];
    double ave_val2 = ave_array[ii - ave_disp_edge_dist/2];
    double edge_val = edge_array[ii];
    // An average of 10 or less scores 1, and an average of 40 scores 0.25.
    double ave_score1 = 10d / Fmath.max(ave_val1, 10d);
    double ave_score2 = 10d / Fmath.max(ave_val2, 10d);
    double sscore =
        edge_val * ave_score1 * ave_score2;
    res[ii] = sscore;
  }  // for ii
  return res;
}  // figureLowAverageDisplacedTimesEdgeScore

  	static public BoundingBox unionFieldInterpretationsITFBoundingBoxes(
  			ArrayList<IFieldInterpretation> fedid_line_ifield_interpretations) {
  		ArrayList<RufConcreteObject> rco_list = new ArrayList<RufConcreteObject> ();
  		// Only SingleItemFieldInterpretations with a non-null first data object contribute; all
  		// other entries are skipped.
  		for (Iterator<IFieldInterpretation> ifi_iterator = fedid_line_ifield_interpretations.iterator (); ifi_iterator.hasNext () ; ) {
  			IFieldInterpretation ifi = ifi_iterator.next ();
  			if (ifi instanceof SingleItemFieldInterpretation) {
  				SingleItemFieldInterpretation sifi = (SingleItemFieldInterpretation)ifi;
  				RufConcreteObject rco = sifi.getFirstDataObject ();
  				if (rco != null) {
  					rco_list.add (rco);
  				}
  			}
  		}

  		BoundingBox itf_union_bbox = BoundingBox.unionObjectsBoundingBoxes (rco_list);

  		return itf_union_bbox;
  	}

}  // class TemplateFormParser
