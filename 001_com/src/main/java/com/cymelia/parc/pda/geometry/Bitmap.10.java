package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;

import jigl.image.BinaryImage;

/**
 * Image held with its page position. The run and line methods need a jigl BinaryImage (0
 * background, 1 foreground, y growing downward); given anything else they print a debug message
 * and return null.
 */
public class Bitmap
        extends GeometryDataObject
        implements IBoundingBox, ICutCopy, IStretch
{
    /**
     * Structuring element for every dilation in linesNolinesSeparation. It is not assigned in this
     * class and must be set before that method runs.
     */
    public static MorphKernel mk_cross;

    /**
     * Lower bound on the trail score magnitude for a run to be grown in horizBlackRunsRefined. It
     * is static, so all instances share it.
     */
    public static int blank_density;
    protected float m_f_x = -1.0f;
    /** y coordinate of this bitmap in page coordinate space */
    protected float m_f_y = -1.0f;

    /**
     * Marks vertical runs of background at least target_run_length long as 1; everything else
     * becomes 0. The outer row and column on each side are never scanned, and the result border is
     * whitened. Length counts from the first 0 up to, not including, the next 1, so 10 zeros pass
     * a target of 10. A run still open at row h-2 is closed after the inner loop.
     */
    public Bitmap vertWhitespaceRuns (int target_run_length) {
        // assume y=0 is at the top, increases to "down"
        // 0 = BG, 1 = FG
        // since dilate is not yet cognizant of edges, we artificially chop off one row/col at each edge:
        // we know our edges are "whitened".
        // it is quite important that this function reject runs having a length less than target_run_length!

        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertWhitespaceRuns on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] binary_data = binary_jigl_image.getData();

        int w = binary_jigl_image.X();
        int h = binary_jigl_image.Y();
        byte[][] result_data = new byte[h][w];

        for (int x=1; x<w-1; x++) {
            boolean b_running = false;
            int run_start_y = 1;
            int y;
            for (y=1; y<h-1; y++) {
                if (!b_running) {
                    if (binary_data[y][x] == 0) {
                        run_start_y = y;
                        result_data[y][x] = 0;
                        b_running = true;
                    } else {
                        result_data[y][x] = 0;
                    }
                } else {
                    if (binary_data[y][x] == 1) {
                        if (y-run_start_y >= target_run_length) {
                            for (int yy=run_start_y; yy<y; yy++)
                                result_data[yy][x] = 1;
                        } else {
                            result_data[y][x] = 0;
                        }
                        b_running = false;
                    } else {
                        result_data[y][x] = 0;
                    }
                }
            }
            if (b_running) {
                if (y-run_start_y >= target_run_length) {
                    for (int yy=run_start_y; yy<y; yy++)
                        result_data[yy][x] = 1;
                } else {
                    result_data[y][x] = 0;
                }
            }
        }

        BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
        result_binary_jigl_image.whitenBorder();
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
        return result_bitmap;
    }

    /**
     * Marks horizontal foreground runs at least target_run_length long as 1, using the same length
     * count as vertWhitespaceRuns. Every row is scanned, but column w-1 never is, so a run
     * touching it ends at w-2. The result keeps this bitmap's position.
     */
    public Bitmap horizBlackRuns (int target_run_length) {
        // assume y=0 is at the top, increases to "down"
        // 0 = BG, 1 = FG
        // since dilate is not yet cognizant of edges, we artificially chop off one row/col at each edge:
        // we know our edges are "whitened".
        // it is quite important that this function reject runs having a length less than target_run_length!

        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call horizBlackRuns on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] binary_data = binary_jigl_image.getData();

        int w = binary_jigl_image.X();
        int h = binary_jigl_image.Y();
        byte[][] result_data = new byte[h][w];

        for (int y=0; y<h; y++) {
            boolean b_running = false;
            int run_start_x = 1;
            int x;
            for (x=0; x<w-1; x++) {
                if (!b_running) {
                    if (binary_data[y][x] == 1) {
                        run_start_x = x;
                        result_data[y][x] = 0;
                        b_running = true;
                    } else {
                        result_data[y][x] = 0;
                    }
                } else {
                    if (binary_data[y][x] == 0) {
                        if (x-run_start_x >= target_run_length) {
                            for (int xx=run_start_x; xx<x; xx++)
                                result_data[y][xx] = 1;
                        } else {
                            result_data[y][x] = 0;
                        }
                        b_running = false;
                    } else {
                        result_data[y][x] = 0;
                    }
                }
            }
            if (b_running) {
                if (x-run_start_x >= target_run_length) {
                    for (int xx=run_start_x; xx<x; xx++)
                        result_data[y][xx] = 1;
                } else {
                    result_data[y][x] = 0;
                }
            }
        }

        BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
        result_binary_jigl_image.whitenBorder();
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
        return result_bitmap;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                       //
    //                          HORIZONTAL LINES REFINED                                     //
    //                                                                                       //
    ///////////////////////////////////////////////////////////////////////////////////////////
    // assume y=0 is at the top, increases to "down"                                         //
    // 0 = BG, 1 = FG                                                                        //
    ///////////////////////////////////////////////////////////////////////////////////////////

    public int computeMatchScore(byte[][] original_data, int w, int h, int[][] template, int window_size,
                                    int center_right_X, int center_up_Y, int line_amount) {

        /* check whether the mask is out of the window always outside of the window, we say the score is very low*/
        if ((center_right_X < 0) || (center_right_X >= w) || (center_up_Y < 0) || (center_up_Y >= h))
            return (-100000);

        /* compute the score */
        int pres_start_Y = center_up_Y - window_size / line_amount;                                               // template up y boundary
        // With window_size 15 and line_amount 3 the step is 15/3 = 5 and (3+1)/2 = 2. Rows then
        // run from center_up_Y-5 to center_up_Y+9 and columns from center_right_X-9 to
        // center_right_X+5: a 15 by 15 window that reaches further down and left of the center
        // than up and right. line_amount must not be zero.
        int pres_end_Y = center_up_Y + (line_amount + 1) / 2 * (window_size / line_amount) - 1;                 // template down y boundary
        int pres_start_X = center_right_X - (line_amount + 1) / 2 * (window_size / line_amount) + 1;             // template left x boundary
        int pres_end_X = center_right_X + (window_size / line_amount);                                           // template right x boundary

        int start_X, end_X;                                                                                       // need to multiply by weight matrice
        int start_Y, end_Y;                                                                                       // need to multiply by weight matrice
        start_Y = (pres_start_Y > 0) ? (pres_start_Y) : (0);
        start_X = (pres_start_X > 0) ? (pres_start_X) : (0);
        end_Y = (pres_end_Y < h) ? (pres_end_Y) : (h - 1);
        end_X = (pres_end_X < w) ? (pres_end_X) : (w - 1);

        int score = 0;                                                                                            // generate the score
        int m = 0, n = 0;                                                                                         // compute the score
        // Template row n and column m pair with the first image row and column kept after
        // clipping. The template must therefore have at least as many rows and columns as the
        // clipped window. Image values are 0 or 1, so the score is the sum of template weights
        // over foreground pixels.
        for (int j = start_Y; j <= end_Y; j++, n++, m = 0) {
            for (int i = start_X; i <= end_X; i++, m++)
                score += template[n][m] * original_data[j][i];
        }
        return score;
    }

    /**
     * Edits result_data in place and returns the same array. Step 1 clears row runs of 1 shorter
     * than run_length; a run still open at the right edge is left whatever its length. Step 2
     * works in strips of line_thickness rows from row 0: in each column, if any row of a strip is
     * 1 the whole strip becomes 1. For example, with thickness 5 a pixel on row 7 fills rows 5 to
     * 9. line_thickness must be at least 1, or the strip loop never advances.
     */
    public byte[][] refineLines(byte[][] result_data, int w, int h, int line_thickness, int run_length) {

        int start = 0, length = 0; /* these two variables are used to compute black_run_length */

        /* (1). use min_run_length filter to get rid of all short row run */
        for (int j = 0, i = 0, k = 0; j < h; j++) {

            boolean black_line_flag = false;
            for (i = 0; i < w; i++) {

                if (!black_line_flag && result_data[j][i] == 1) {
                    black_line_flag = true;
                    start = i;
                } else if ((result_data[j][i] == 0) && black_line_flag) {
                    black_line_flag = false;
                    int end = i - 1;
                    length = end - start + 1;

                    if (length < run_length) {
                        for (k = start; k < end + 1; k++)
                            result_data[j][k] = 0;
                    }

                } // close if(!black_line_flag && ... )

            } // close for(i = 0; i < w; i ++)

        } // close for(j = 0; j < h; j ++)

        /* (2). compansation for the whole thickness of the lines */
        for (int j = 0, i = 0, k = 0; j < h; j += line_thickness) {
            for (i = 0; i < w; i++) {

                if (result_data[j][i] == 1) {                                     // if the first line is black, the whole line will be black
                    for (k = j + 1; (k < (j + line_thickness)) && (k < h); k++)
                        result_data[k][i] = 1;
                } else {
                    boolean black = false;
                    for (k = j + 1; (k < j + line_thickness) && (k < h); k++) {
                        if (result_data[k][i] == 1)
                            black = true;
                    }
                    if (black) {
                        for (k = j; (k < j + line_thickness) && (k < h); k++)
                            result_data[k][i] = 1;
                    }
                }

            } // close for(i = 0; i < w; i ++)

        } // close for(j = 0; j < h; j ++)

        return result_data;
    }

    /**
     * Refines the runs in this bitmap using scores from the source bitmap and returns a new bitmap
     * at this one's position. A run is only handled when a 0 follows it, so runs reaching the
     * right edge are never scored or changed.
     */
    public Bitmap horizBlackRunsRefined(boolean vert,
                                        int min_line_density,
                                        int short_line_length,
                                        int min_junction_score,
                                        int min_line_end_score,
                                        int min_line_end_score_upperbound,
                                        int min_density_difference,
                                        int max_blank_density,
                                        int[][] line_end_template,
                                        int[][] line_density_template,
                                        int[][] cornerWS,
                                        int[][] cornerWN,
                                        int[][] juncWSN,
                                        int window_size,
                                        Bitmap bitmap,
                                        int line_amount,
                                        int run_length)
    {
        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call horizBlackRunsRefined2 on a " +
                    "horizBitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        if (!( bitmap.getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call horizBlackRunsRefined2 on a " +
                    "Bitmap " + bitmap.toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage original_binary_jigl_image = (BinaryImage)(bitmap.getJiglImage());
        byte[][] original_binary_data = original_binary_jigl_image.getData();
        BinaryImage horiz_runs_binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] horiz_runs_binary_data = horiz_runs_binary_jigl_image.getData();

        // One third of window_size in white rows goes above and below the image. For example,
        // window_size 15 gives 5 rows each, so h 100 becomes 110, and fewer windows near the top
        // and bottom get clipped. bitmap is read with this image's w and h, so it must be at least
        // that large.
        int h_pad =  window_size / 3;     // padded vertical thickness
        int w = horiz_runs_binary_jigl_image.X();                                           // get image width
        int h = horiz_runs_binary_jigl_image.Y();                                           // get image height
        int h_after_pad = h + 2 * h_pad;                                                    // get image height after padding
        byte[][] result_datap = new byte[h_after_pad][w];                                   // allocate space after padded
        byte[][] result_data = new byte[h][w];                                              // allocate space
        byte[][] orig_binary_data_padded = new byte[h_after_pad][w];                        // allocate space for padded original image

        int start = 0, length = 0, x=0, y=0;
        int line_density_score;                                /* can be used for line end identification */
        int line_trail_score;                                  /* can be used for line end identification */
        int[] part_of_junction = new int[3];

        /* initialize everything, to prepare for adding white pads above and below the original image */
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++) {
                result_datap[y + h_pad][x] = horiz_runs_binary_data[y][x];
                orig_binary_data_padded[y + h_pad][x] = original_binary_data[y][x];
            }

        /* (1). refine the horizontal runs row by row. White pads above and below the image */
        /* let the templates be applied near the top and bottom edges. For each run, short */
        /* runs that are not part of a junction are erased, runs with too low a line density */
        /* are cut back, and runs that look like they continue are grown by window_size steps. */
        for (y = 0; y < h_after_pad; y++) {
            float display_Y = y + m_f_y;
            boolean black_line_flag = false;
            int new_end;
            x = 0;
            if (y == 0) {
                int i = 1;
            }
            for (; x < w; x++) {
                if (!black_line_flag && (result_datap[y][x] == 1)) {
                    black_line_flag = true;
                    start = x;
                } else if ((result_datap[y][x] == 0) && black_line_flag) {
                    black_line_flag = false;
                    new_end = x - 1;
                    length = new_end - start + 1;
                    float display_X = new_end + m_f_x;
                    int i, j, temp_end;

                    // Every score that is kept reads the padded source bitmap, never result_datap,
                    // so edits to the runs do not feed back into later scores. With window_size 15
                    // and line_amount 3, the density window covers columns new_end-14 to new_end
                    // and the trail window covers new_end+1 to new_end+15. The junction windows
                    // are centered on new_end itself.
                    if (new_end < w && new_end >= 0) {

                        /* if line density is small enough, our computation is over */
                        line_density_score = this.computeMatchScore(orig_binary_data_padded,
                                w,
                                h_after_pad,
                                line_density_template,
                                window_size,
                                new_end - (window_size / line_amount),
                                y, line_amount);

                        /* if line_trail_score is greater than threshold, we probably should continue to grow the line */
                        line_trail_score = this.computeMatchScore(orig_binary_data_padded,				// tail template score
                                w,
                                h_after_pad,
                                line_density_template,
                                window_size,
                                new_end + (line_amount + 1) / 2 * (window_size / line_amount),
                                y, line_amount);

                        /* scores of the junction templates at the end of the run */
                        part_of_junction[0] = (computeMatchScore(orig_binary_data_padded,          // west-south corner template score
                                w,
                                h_after_pad,
                                cornerWS,
                                window_size,
                                new_end,
                                y, line_amount));
                        part_of_junction[1] = (computeMatchScore(orig_binary_data_padded,          // west-north corner template score
                                w,
                                h_after_pad,
                                cornerWN,
                                window_size,
                                new_end,
                                y, line_amount));
                        part_of_junction[2] = (computeMatchScore(orig_binary_data_padded,          // west-south-north junction template score
                                w,
                                h_after_pad,
                                juncWSN,
                                window_size,
                                new_end,
                                y, line_amount));

                        /* this if statement aims to eliminate short line segments that are not part of a junction */
                        if ((length < short_line_length) &&
                                (Math.max(Math.max(part_of_junction[0], part_of_junction[1]), part_of_junction[2]) < min_junction_score)) {
                            // Only runs shorter than short_line_length whose best corner or
                            // junction score is under min_junction_score are cleared. A short run
                            // that scores as a corner or junction survives.
                            for (i = start + 1; i <= new_end; i++)
                                result_datap[y][i] = 0;
                        }

                        /* eliminate horiz line that do not have good structure */
                        else if (line_density_score <= min_line_density)        // line density is not high enough
                        {
                            // Walk back from the run end in steps of window_size, re-scoring a
                            // density window that ends at j. Stop when one scores above
                            // min_line_density or j reaches start. For example, new_end 100 with
                            // window_size 15 tries windows ending at 85, 70, 55 and so on.
                            // Everything from j (floored at 0) to new_end is then cleared, so the
                            // whole run can go.
                            j = new_end - window_size;
                            line_density_score = this.computeMatchScore(orig_binary_data_padded,
                                    w,
                                    h_after_pad,
                                    line_density_template,
                                    window_size,
                                    j - window_size / line_amount,
                                    y, line_amount);
                            while ((line_density_score <= min_line_density) && (j > start)) {
                                j -= window_size;
                                line_density_score = this.computeMatchScore(orig_binary_data_padded,
                                        w,
                                        h_after_pad,
                                        line_density_template,
                                        window_size,
                                        j - window_size / line_amount,
                                        y, line_amount);
                            }

                            for (i = (j > 0) ? j : 0; i <= new_end; i++)
                                result_datap[y][i] = 0;
                        } else if ((Math.abs(line_density_score) - Math.abs(line_trail_score) <= min_density_difference ||
                                Math.abs(line_trail_score) >= max_blank_density) &&
                                (Math.abs(line_trail_score) >= blank_density)) {

                            /* looks like a line is continuing. keep growing */
                            for (j = new_end + window_size; j < w; j = new_end + window_size) {
                                // A run is grown only if its trail scores at least blank_density,
                                // and either the density falls by at most min_density_difference
                                // into the trail or the trail reaches max_blank_density. Each pass
                                // tests the next stretch and, if it holds, extends the run by
                                // window_size.
                                temp_end = new_end + (line_amount + 1) / 2 * (window_size / line_amount);
                                this.computeMatchScore(result_datap,
                                        w,
                                        h_after_pad,
                                        line_end_template,
                                        window_size,
                                        temp_end,
                                        y, line_amount);

                                // The previous trail becomes the reference density. With the
                                // example sizes the new trail is centered at new_end+20 and covers
                                // new_end+11 to new_end+25.
                                line_density_score = line_trail_score;
                                line_trail_score = this.computeMatchScore(orig_binary_data_padded,
                                        w,
                                        h_after_pad,
                                        line_density_template,
                                        window_size,
                                        temp_end + (line_amount + 1) / 2 * (window_size / line_amount),
                                        y, line_amount);

                                // Stop at the first stretch where any of these holds: the
                                // reference is at most min_line_end_score_upperbound, the score
                                // changes by min_density_difference or more into a trail under
                                // max_blank_density, or the trail falls under blank_density.
                                if ((line_density_score <= min_line_end_score_upperbound) ||
                                        ((Math.abs(line_density_score - line_trail_score) >= min_density_difference) &&
                                                (Math.abs(line_trail_score) < max_blank_density)) ||
                                        (Math.abs(line_trail_score) < blank_density)) {
                                    break;
                                }

                                new_end = j;
                                // Fills window_size+1 columns, j-window_size through j, clipped at
                                // w. The loop header then places j a further window_size past the
                                // new end, so growth stops once that passes column w-1.
                                for (i = j - window_size; i <= j && i < w; i++)
                                    result_datap[y][i] = 1;
                            }
                        }

                        // Scanning resumes just after the run's current end. After growth, the 1s
                        // just written are therefore passed over instead of being read as the
                        // start of a new run.
                        x = new_end;
                    }
                }                           // if( !black_line_flag ...
            }                               // for( x = 0; x ...
        }                                   // for( y = 0; y ...

        /* copy the padded result back, dropping the pads */
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++)
                result_data[y][x] = result_datap[y + h_pad][x];

        // Strip thickness is window_size/line_amount, 5 in the example. It must be at least 1,
        // because refineLines steps its rows by it.
        result_data = refineLines(result_data, w, h, window_size / line_amount, run_length);

        BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);          // create binary image and insert inf.
        result_binary_jigl_image.whitenBorder();                                            // whiten the border
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, this.getX(), getY());
        return result_bitmap;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                        //
    //                          HORIZONTAL LINES REFINED (ENDS)                               //
    //                                                                                        //
    ////////////////////////////////////////////////////////////////////////////////////////////

    public Bitmap vertBlackRuns (int target_run_length) {
        // assume y=0 is at the top, increases to "down"
        // 0 = BG, 1 = FG
        // since dilate is not yet cognizant of edges, we artificially chop off one row/col at each edge:
        // we know our edges are "whitened".
        // it is quite important that this function reject runs having a length less than target_run_length!

        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertBlackRuns on a Bitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
        byte[][] binary_data = binary_jigl_image.getData();

        int w = binary_jigl_image.X();
        int h = binary_jigl_image.Y();
        byte[][] result_data = new byte[h][w];

        // Column-wise counterpart of horizBlackRuns. Every column is scanned, but row h-1 never
        // is, so a run touching it ends at h-2.
        for (int x=0; x<w; x++) {
            boolean b_running = false;
            int run_start_y = 1;
            int y;
            for (y=0; y<h-1; y++) {
                if (!b_running) {
                    if (binary_data[y][x] == 1) {
                        run_start_y = y;
                        result_data[y][x] = 0;
                        b_running = true;
                    } else {
                        result_data[y][x] = 0;
                    }
                } else {
                    if (binary_data[y][x] == 0) {
                        if (y-run_start_y >= target_run_length) {
                            for (int yy=run_start_y; yy<y; yy++)
                                result_data[yy][x] = 1;
                        } else {
                            result_data[y][x] = 0;
                        }
                        b_running = false;
                    } else {
                        result_data[y][x] = 0;
                    }
                }
            }
            if (b_running) {
                if (y-run_start_y >= target_run_length) {
                    for (int yy=run_start_y; yy<y; yy++)
                        result_data[yy][x] = 1;
                } else {
                    result_data[y][x] = 0;
                }
            }
        }

        BinaryImage result_binary_jigl_image = new BinaryImage(w,h,result_data);
        result_binary_jigl_image.whitenBorder();
        Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, getX(), getY());
        return result_bitmap;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                 //
    //                              VERTICAL LINES REFINED                                             //
    //                                                                                                 //
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public Bitmap vertBlackRunsRefined(int min_line_density,
                                       int short_line_length,
                                       int min_junction_score,
                                       int min_line_end_score,
                                       int min_line_end_score_upperbound,
                                       int min_density_difference,
                                       int max_blank_density,
                                       int[][] line_end_template,
                                       int[][] line_density_template,
                                       int[][] cornerWS,
                                       int[][] cornerWN,
                                       int[][] juncWSN,
                                       int window_size,
                                       Bitmap bitmap,
                                       int line_amount,
                                       int run_length)
    {
        if (!(getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertBlackRunsRefined on a " +
                    "horizBitmap " + toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        if (!(bitmap.getJiglImage() instanceof BinaryImage)) {
            DebugOutput.println("attempting to call vertBlackRunsRefined on a " +
                    "Bitmap " + bitmap.toString() + " which is not a jigl.image.BinaryImage");
            return null;
        }

        // The vertical case reuses the horizontal code on rotated copies of both bitmaps and
        // rotates the result back. The templates are passed unchanged, so they apply in the
        // rotated frame.
        Bitmap this_transpose_bitmap = this.rotate90(1);
        Bitmap original_transpose_bitmap = bitmap.rotate90(1);

        Bitmap result_transpose_bitmap = this_transpose_bitmap.horizBlackRunsRefined(true,
                min_line_density,
                short_line_length,
                min_junction_score,
                min_line_end_score,
                min_line_end_score_upperbound,
                min_density_difference,
                max_blank_density,
                line_end_template,
                line_density_template,
                cornerWS,
                cornerWN,
                juncWSN,
                window_size,
                original_transpose_bitmap,
                line_amount, run_length);

        Bitmap result_bitmap = result_transpose_bitmap.rotate90(0);
        return result_bitmap;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //                                                                                                 //
    //                              VERTICAL LINES REFINED (ENDS)                                      //
    //                                                                                                 //
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int run_length) {
        // Uses one run length for both directions.
        return linesNolinesSeparation(bitmap, run_length, run_length);
    }

    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int horiz_run_length, int vert_run_length) {
        return linesNolinesSeparation(bitmap, horiz_run_length, vert_run_length, true);
    }

    public static Bitmap[] linesNolinesSeparation(Bitmap bitmap, int horiz_run_length, int vert_run_length, boolean dilate_p) {
        // Non-binary input is thresholded first, so slot 3 may differ from the object passed in.
        if (!(bitmap.getJiglImage() instanceof BinaryImage))
            bitmap = bitmap.thresholdBitmap();
        // Only slots 0 to 3 are filled: 0 the input with lines removed, 1 horizontal runs, 2
        // vertical runs, 3 the binary input. Slots 4 to 6 stay null.
        Bitmap[] result_bitmap_passer = new Bitmap[7];
        Bitmap bitmap_copy = bitmap.duplicateBinaryBitmap();
        if (dilate_p)
            bitmap_copy.dilate(mk_cross);
        // Runs come from the dilated copy, while the final AND uses bitmap itself.
        Bitmap horiz_lines = bitmap_copy.horizBlackRuns(horiz_run_length);
        Bitmap vert_lines = bitmap_copy.vertBlackRuns(vert_run_length);
        Bitmap lines = orBinaryBitmaps(horiz_lines, vert_lines);
        // Dilating the line mask before inverting it also removes a margin around each line from
        // the result.
        lines.dilate(mk_cross);
        Bitmap nolines = lines.notBinaryBitmap();
        nolines = andBinaryBitmaps(bitmap, nolines);
        result_bitmap_passer[0] = nolines;
        result_bitmap_passer[1] = horiz_lines;
        result_bitmap_passer[2] = vert_lines;
        result_bitmap_passer[3] = bitmap;
        return result_bitmap_passer;
    }

    /**
     * Uses one run length for both directions.
     */
    public static Bitmap[] linesNolinesSeparationRefined(Bitmap bitmap, int run_length) {
        return linesNolinesSeparationRefined(bitmap, run_length, run_length);
    }

}
