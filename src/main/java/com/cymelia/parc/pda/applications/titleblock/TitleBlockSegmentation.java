package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Separate a title block bitmap into its line and non-line components.
 */
public class TitleBlockSegmentation {

  //////////////////////////////////////////////
  //
  // Constructors
  //
  //////////////////////////////////////////////

  /**
   * Constructor
   */
  public TitleBlockSegmentation() {}


  //////////////////////////////////////////////
  //
  // Public methods
  //
  //////////////////////////////////////////////

  /**
   * Given a bitmap that is a zone defined by some whitespace moats, some
   * segmentation needs to be done.  In particular, we want to unroll any tables
   * (i.e. lines) Or figures from the structured text elements.
   *
   * @param  bmp            A bitmap, i.e. a title block area within drawing.
   * @param  drawing_side   Which side of drawing the title block locates.
   * @return                A sequence of bitmaps representing each one of the
   *                        segmentation filters.
   */
  public static Bitmap[] segment(final Bitmap bmp, final int drawing_side) {
    // Returns null for a null bitmap. Otherwise returns linesNolinesSeparation's four bitmaps,
    // whose last entry is the bitmap after clearNonTitleArea, which may be the input itself.
    DebugOutput.println("Segmentation ");

    // check the arguments, return null if bitmap is empty
    if (bmp == null)
      return null;

    // remove other areas of drawing rather than TB area
    final Bitmap tbbmp = clearNonTitleArea(bmp, drawing_side);

    // segmentation
    //
    // Lines/Notlines separation
    // A quick segmentation filter, it takes any long horiz and vert black run
    // and unrolls this external data from the bitmap.
    final Bitmap[] bmps = linesNolinesSeparation(tbbmp, 200);

    // Black runs of at least 200 pixels count as lines. The title block keeps full resolution
    // here, so this length is in original pixels.
    return bmps;
  } // segment(Bitmap, int)


  /**
   * Finds white runs spanning almost the whole reduced bitmap: vertical for side 2 (right),
   * horizontal for side 3 (bottom). Any other side yields an empty list.
   */
  public static DList findWhiteLongRuns(final Bitmap bitmap, 
                                        final int side_index) {

    DebugOutput.println("find long white runs...");

    DList white_long_runs = new DList();
    // reduction
    Bitmap bitmap_copy = (bitmap.thresholdReduction(1)).thresholdReduction(1);
    // The scale by 4 below assumes these two reductions together shrink each side by four.
    bitmap_copy.view();

    // The title block done on the right side
    if (side_index == 2) {
      // find the white region between text and print space
      final Bitmap vert_lines = bitmap_copy.vertWhitespaceRuns(bitmap_copy.getHeight() * 99 / 100);
      // The minimum length is 99% of the reduced height, by integer division: a height of 500
      // needs runs of 495. The maximum of height + 100 never limits a run.
      white_long_runs = PageZone.gatherBitmapObjects(vert_lines, 
                                                                  bitmap_copy.getHeight() * 99 / 100, 
                                                                  bitmap_copy.getHeight() + 100);
    }
    // The title block done on the bottom side
    else if (side_index == 3) {
      // find the white region between text area and print space
      final Bitmap horiz_lines = bitmap_copy.horizWhitespaceRuns(bitmap_copy.getWidth() * 99 / 100);
      white_long_runs = PageZone.gatherBitmapObjects(horiz_lines, 
                                                                  bitmap_copy.getWidth() * 99 / 100, 
                                                                  bitmap_copy.getWidth() + 100);
    }

    // reset the bounding box for found lines
    if (white_long_runs.size() > 0) {
      // expand bounding box
      for (Enumeration it = white_long_runs.elements(); it.hasMoreElements();) {
        final RufConcreteObject ruf = (RufConcreteObject)it.nextElement();
        BoundingBox bb = ruf.getBoundingBox();
        // Back to full-resolution coordinates. For vertical runs (side 2), Y is then forced to
        // span 1 .. height - 1 of the original bitmap.
        bb.scale(4, new Point(0, 0));
        if (side_index == 2) {
          bb.setBoundingBoxUpperLeftY(1);
          bb.setBoundingBoxLowerRightY(bitmap.getHeight() - 1);
        }
        ruf.setBoundingBox(bb);
      }
      return white_long_runs;
    }
    else {
      return white_long_runs;
    }
  } // findWhiteLongRuns


  /**
   * Erase the all non-title area on drawing.
   *
   * @param  bitmap        The bitmap to be filtered.
   * @param  side_index    Which side of drawing the title block locates.
   * @return               Result of this filter.
   */
  public static Bitmap clearNonTitleArea(final Bitmap bitmap, final int side_index) {

    // Looks for a vertical divider left of the title block and whitens everything left of it. Only
    // side 2 is processed; any other side returns the input unchanged.
    DebugOutput.println("Clear non-title area ...");

    // set the reduction factor
    final int reduction_factor = 4;
    // minimum line length as a fraction of the reduced bitmap height
    final float hw_ratio = 0.75f;
    Bitmap bitmap_copy;
    // reduce the size of image, speed up the processing time
    bitmap_copy = (bitmap.thresholdReduction(1)).thresholdReduction(1);

    // The title block located in right side of drawing.
    if (side_index == 2) {
      // gather the objects of the full-size bitmap, used to locate the divider
      final DList bos = PageZone.gatherBitmapObjects(bitmap, 10, 140);
      // find the white region between text and print space
      final Bitmap vert_lines = bitmap_copy.vertWhitespaceRuns(bitmap_copy.getHeight() * 99 / 100);
      // White runs must cover 99% of the reduced height. Black runs below need only 75%: with
      // height 400, at least 300.
      final DList white_long_runs = PageZone.gatherBitmapObjects(vert_lines, 
                                                                           bitmap_copy.getHeight() * 99 / 100,
                                                                           bitmap_copy.getHeight() + 100);
      // find the black lines.
      final Bitmap vert_lines2 = bitmap_copy.vertBlackRuns((int)(bitmap_copy.getHeight() * hw_ratio));
      final DList black_long_runs = PageZone.gatherBitmapObjects(vert_lines2,
                                                                           (int)(bitmap_copy.getHeight() * hw_ratio),
                                                                           bitmap_copy.getHeight());

      // lines combination
      DList long_runs = Util.setUnion(white_long_runs, black_long_runs);
      // The scan below starts from the last run in this order and stops at the first run that
      // qualifies.
      Sorting.sort(long_runs, new RufConcreteObject.XComparater());

      // pick up the divider
      BitmapObject run = null;
      boolean found = false;
      for (int i = long_runs.size() - 1; i >= 0; i--) {
        run = (BitmapObject)long_runs.at(i);
        final BoundingBox bb = new BoundingBox(run.getBoundingBox());
        bb.scale(reduction_factor, new Point(0, 0));
        Enumeration it = bos.elements();
        int count = 0;

        // A run whose right edge lies past 80% of the reduced width is never a divider: with width
        // 1000, past 800.
        if (run.getLR_X() > 0.8 * bitmap_copy.getWidth())
          continue;

        for (; it.hasMoreElements();) {
          final BitmapObject bo = (BitmapObject)it.nextElement();
          // Run coordinates are reduced and object coordinates are full size, hence the multiply
          // by 4.
          if (bo.getUL_X() > run.getLR_X() * reduction_factor)
            count++;
        }

        // A divider needs more than 160 full-size objects starting to its right.
        if (count > 160) {
          found = true;
          break;
        }
      }

      // mark and erase
      if (found && run != null) {
        // The whitening is done on bitmap.copy(), not on the bitmap passed in.
        bitmap_copy = bitmap.copy();
        // Whitens from x = 0 up to 4 × the run's left edge, over the full height: a left edge of
        // 150 whitens up to x = 600.
        bitmap_copy.whitenRegion(0, 0, (int)(run.getBoundingBoxUpperLeftX()) * reduction_factor, bitmap.getHeight());
        return bitmap_copy;
      }
      else {
        DebugOutput.println("no divider found");
        // Without a divider the caller gets the very same bitmap object back.
        return bitmap;
      }
    }
    // The title block located in bottom side of drawing
    else if (side_index == 3) {
      return bitmap;
    }
    else {
      DebugOutput.println("Side not supported, need more work!");
      return bitmap;
    }
  } // clearNonTitleArea(Bitmap, int)


  /**
   * Separate the input bitmap into those black runs of length greater than some
   * threshold and the rest.
   *
   * @param  bitmap      The TitleBlockDiagram found in the drawing.
   * @return             An array of bitmap, first is non-lines portion, 2nd is
   *                     horizontal lines portion, 3rd is vertical lines portion,
   *                     the 4th is the argument -- the title block bitmap.
   */
  public static Bitmap[] linesNolinesSeparation(final Bitmap bitmap, final int run_length) {
    // Result order is fixed: non-lines, horizontal lines, vertical lines, then the input.
    DebugOutput.println("Lines no-lines seperation ... ");

    final Bitmap[] result_bitmap_passer = new Bitmap[4];
    final Bitmap bitmap_copy = bitmap.duplicateBinaryBitmap();
    // The cross dilation bridges one-pixel gaps, so broken strokes still form runs of run_length.
    bitmap_copy.dilate(Bitmap.mk_cross);

    // split into horizontal and vertical components
    final Bitmap horiz_lines = bitmap_copy.horizBlackRuns(run_length);
    final Bitmap vert_lines = bitmap_copy.vertBlackRuns(run_length);

    // combine the horizontal and vertical lines
    final Bitmap lines = Bitmap.orBinaryBitmaps(horiz_lines, vert_lines);
    // The line mask is widened once more, so pixels bordering a line are removed with it.
    lines.dilate(Bitmap.mk_cross);

    // Remove the found lines from the original bitmap image
    Bitmap nolines = lines.notBinaryBitmap();
    // Masking the undilated input keeps text at its original stroke width.
    nolines = Bitmap.andBinaryBitmaps(bitmap, nolines);

    result_bitmap_passer[0] = nolines;
    // The horizontal and vertical bitmaps come from the dilated copy, so they are thicker than in
    // the input.
    result_bitmap_passer[1] = horiz_lines;
    result_bitmap_passer[2] = vert_lines;
    result_bitmap_passer[3] = bitmap;

    return result_bitmap_passer;
  } // linesNolinesSeparation(Bitmap, int)


  /**
   * Same steps as linesNolinesSeparation, returning only the non-line bitmap.
   */
  public static Bitmap linesNolinesSeparationOnly(final Bitmap bitmap, final int run_length) {
    DebugOutput.println("Lines no-lines seperation ... ");

    final Bitmap bitmap_copy = bitmap.duplicateBinaryBitmap();
    bitmap_copy.dilate(Bitmap.mk_cross);

    // split into horizontal and vertical components
    final Bitmap horiz_lines = bitmap_copy.horizBlackRuns(run_length);
    final Bitmap vert_lines = bitmap_copy.vertBlackRuns(run_length);

    // combine the horizontal and vertical lines
    final Bitmap lines = Bitmap.orBinaryBitmaps(horiz_lines, vert_lines);
    lines.dilate(Bitmap.mk_cross);

    // Remove the found lines from the original bitmap image
    final Bitmap not_lines = lines.notBinaryBitmap();
    final Bitmap nolines = Bitmap.andBinaryBitmaps(bitmap, not_lines);

    return nolines;
  } // linesNolinesSeparationOnly(Bitmap, int)

} // class TitleBlockSegmentation
