/*
 * Cleans scanned book pages by finding each page's main text block, straightening the page,
 * cropping a fixed-size window measured from the text's top-left edge, and reading a page number
 * by OCR. Batch calls go from fixAllPages through fixPages and fixPagesInChapter to the path-based
 * fixPage, which loads the image, runs the Bitmap-based fixPage and saves the result. That method
 * calls findMainTextBlock before and after rotation, and findMainTextBlock builds column and row
 * intervals from projection profiles via findApproximateTextBlocks and findBiggestInterval.
 * Single-element arrays carry extra results back to callers, and the m_proj*, m_rot_thresholded,
 * m_page_number_region_th, m_tos and m_y_proj_profile_smoothed fields are overwritten on each
 * call, so they hold only the most recent computation.
 */
package com.cymelia.parc.pda.applications.bookpagefixer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.layout2.Deskew;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public class BookPageFixer
extends PPDRoot
{
  /**
   * Threshold used both when locating the text block and when thresholding the rotated page for
   * the edge search.
   */
  public int m_initial_threshold = 100;
  /**
   * Written first by findMainTextBlock for the whole page and then by fixPage for the expanded
   * text box, so after fixPage these hold the expanded-box profiles.
   */
  public int[] m_projx;
  public int[] m_projy;
  public Bitmap m_rot_thresholded;

  public BookPageFixer() {}
  
  public void setIntitialThreshold(int val) {
    m_initial_threshold = val;
  }
  
  /**
   * The crop box is these four offsets added to the detected left edge and top edge. For example
   * xleft 200 and ytop 300 give (80,100)-(1425,2258), a span of 1345 by 2158, which is the page
   * image width and height given below.
   */
  public int m_left_crop_from_left_text_edge = -120;
  public int m_top_crop_from_top_text_edge = -200;
  public int m_right_crop_from_left_text_edge = 1225;
  public int m_bottom_crop_from_top_text_edge = 1958; 
  public int m_page_image_width = 1345;
  public int m_page_image_height = 2158;  /** after rotation    specific to the page(s) being processed */
  
      /**
       * The book root comes from the BookPageFixerDir system property and falls back to the
       * built-in default when that property is unset.
       */
      public static String m_book_dir = System.getProperty("BookPageFixerDir", "K:/bapu/my-mother-india");

      /**
       * Paired by index with m_output_dirname_array in fixPages, so the output array needs at
       * least as many entries as this one.
       */
      public String m_source_dirname_array[] = {
          m_book_dir + "/raw-color-scans/chapter1", 
          m_book_dir + "/raw-color-scans/chapter2", 
          m_book_dir + "/raw-color-scans/chapter3", 
          m_book_dir + "/raw-color-scans/chapter4", 
          m_book_dir + "/raw-color-scans/chapter5", 
          m_book_dir + "/raw-color-scans/chapter6", 
          m_book_dir + "/raw-color-scans/chapter7", 
          m_book_dir + "/raw-color-scans/chapter8", 
          m_book_dir + "/raw-color-scans/chapter9"
  };
  
       public String m_output_dirname_array[] = {
           m_book_dir + "/cleaned-color-images/chapter1", 
           m_book_dir + "/cleaned-color-images/chapter2", 
           m_book_dir + "/cleaned-color-images/chapter3", 
           m_book_dir + "/cleaned-color-images/chapter4", 
           m_book_dir + "/cleaned-color-images/chapter5", 
           m_book_dir + "/cleaned-color-images/chapter6", 
           m_book_dir + "/cleaned-color-images/chapter7", 
           m_book_dir + "/cleaned-color-images/chapter8", 
           m_book_dir + "/cleaned-color-images/chapter9"
  };
  
  public int m_intensity_threshold = 140;
  public void setIntensityThreshold(int val) {
    m_intensity_threshold = val;
  }
  
  /**
   * Target position of the page number in the cropped page's coordinates. The four search offsets
   * below widen it into a box, for example x 572..772 and y 1641..2141, which is then clamped to
   * the cropped image.
   */
  public int m_page_number_target_x_loc = 672;
  public int m_page_number_target_y_loc = 1941;  /** specific to how the pages are scanned */
  
  public int m_page_number_search_start_left_of_target_x_loc = -100;
  public int m_page_number_search_start_above_target_y_loc = -300;
  public int m_page_number_search_stop_right_of_target_x_loc = 100;
  public int m_page_number_search_stop_below_target_y_loc = 200;  /** specific to how the pages are scanned */
  
  /**
   * When set, this box replaces only the detection made after rotation. The skew angle is still
   * measured on a freshly detected block.
   */
  public BoundingBox m_main_text_block_override = null;
  public void setMainTextBlockOverride(BoundingBox override_bbox) {
    m_main_text_block_override = override_bbox;
  }
  
  /**
   * Added to the detected left and top text edges, which shifts the whole crop window.
   */
  public int m_ad_hoc_x_offset = 0;
  public int m_ad_hoc_y_offset = 0;
  public Bitmap m_page_number_region_th;
  public DList m_tos;
  
  public void setAdHocOffset(int x_offset, int y_offset) {
    m_ad_hoc_x_offset = x_offset;
    m_ad_hoc_y_offset = y_offset;
  }
  public void clearAdHocOffset() {
    m_ad_hoc_x_offset = 0;
    m_ad_hoc_y_offset = 0;
  }
  
  public void fixAllPages() {
    fixPages(m_source_dirname_array, m_output_dirname_array);
  }
  
  public void fixPages(String [] source_dirname_list, String [] output_dirname_list) {
    for(int i=0; i < source_dirname_list.length; i++) {
      String source_dirname    = source_dirname_list[i];
      String output_dirname    = output_dirname_list[i];
      fixPagesInChapter(source_dirname, output_dirname);
    }
  }
  
  public void fixPagesInChapter(String source_dirname, String output_dirname) {
    File source_dir = new File(source_dirname);
    File output_dir = new File(output_dirname);
    
    // Every listed entry is treated as a page image, in whatever order File.list returns.
    String [] page_listing = source_dir.list();
    for(int page_i = 0; page_i < page_listing.length; page_i++) {
      String page_name = page_listing[page_i];
      
      fixPage(source_dirname, output_dirname, page_name);
    }
  }
  
  public void fixAllBrokenPages() {
    fixBrokenPages(m_output_dirname_array);
  }
  
  public void fixBrokenPages(String [] output_dirname_list) {
    for(int i=0; i < output_dirname_list.length; i++) {
      String output_dirname    = output_dirname_list[i];
      fixBrokenPagesInChapter(output_dirname);
    }
    
  }
  
  /**
   * Reprocesses, in place, only the files whose names lack "page", which are the ones fixPage
   * saved under their original name because no positive page number was read. A page that now
   * yields a number is written as a new page_N.jpg file.
   */
  public void fixBrokenPagesInChapter(String output_dirname) {
    File output_dir = new File(output_dirname);
    
    String [] page_listing = output_dir.list();
    for(int page_i = 0; page_i < page_listing.length; page_i++) {
      String page_name = page_listing[page_i];
      
      if (!page_name.contains("page")) {
        fixPage(output_dirname, output_dirname, page_name);
      }
    }
  }
  
  
  /**
   * A page is saved as page_<n>.jpg only when the number is positive. Any sentinel value (-1, -2,
   * -4, -101) keeps the source file name, and the same ".jpg" argument is passed whatever the
   * original extension.
   */
  public void fixPage(String source_dirname, String output_dirname, String page_name) {
    
    int[] page_number_passer = new int[1];
    
    String source_page_path = source_dirname + File.separator + page_name;
    
    Bitmap raw_bitmap = Util.loadImageReturnBitmap(source_page_path);
    raw_bitmap.view();
    
    Bitmap cleaned_bitmap = fixPage(raw_bitmap, page_number_passer);
    
    int page_number = page_number_passer[0];
    
    String output_page_path;
    if (page_number > 0) {
      output_page_path = output_dirname + File.separator + "page_" + page_number + ".jpg";
    } else {
      output_page_path = output_dirname + File.separator + page_name;
    }
    
    
    Image awt_image = cleaned_bitmap.getAwtImage();
    Util.saveAwtImage(output_page_path, awt_image, ".jpg");
    
    
    
    DebugOutput.println(source_page_path + " cleaned and written to " + output_page_path);
    
  }
  
  public Bitmap fixPage(Bitmap bitmap) {
    int[] page_number_passer = new int[1];
    return fixPage(bitmap, page_number_passer);
  }
  
  public Bitmap fixPage(Bitmap bitmap, int[] page_number_passer) {
    
    Bitmap[] thresholded_passer = new Bitmap[1];
    // Sentinel values: -2 stays when OCR finds no usable text object, -4 when the page-number
    // region cannot be copied, -1 when no single digit run is found, and -101 when the digits do
    // not parse as an int.
    int page_number = -2;
    
    
    // This first detection runs on the unrotated page and only limits where the skew angle is
    // measured.
    BoundingBox main_text_block = findMainTextBlock(bitmap, thresholded_passer);
    Bitmap thresholded = thresholded_passer[0];
    main_text_block.view(0, s.red);
    
    double skew_angle = Deskew.getSkewAngle(bitmap, -0.2, 0.2, main_text_block);
    
    // The page is rotated by the negative angle to cancel the measured skew, and only when the
    // angle exceeds the amount Deskew says to ignore. The cached image is reset so later views
    // reflect the rotation.
    if (Math.abs(skew_angle) > Deskew.getSkewAmountToIgnore()) {
      bitmap.rotateNoSideEffect((float) -skew_angle, bitmap.getDefaultPivotCenter());
      bitmap.resetCachedJiglAwtImage();
    }
    
    
    // Resetting the position to the origin keeps the later boxes and crops in plain image
    // coordinates.
    bitmap.setX(0.0f);
    bitmap.setY(0.0f);
    
    if (m_main_text_block_override != null) {
      main_text_block = m_main_text_block_override;
    } else {
      // Detection runs again because rotation moved the text, so the earlier box no longer
      // matches.
      main_text_block = findMainTextBlock(bitmap, thresholded_passer);
    }
    
    main_text_block.view(0, s.blue);
    
    Bitmap rot_thresholded = bitmap.thresholdBitmap(m_initial_threshold);
    m_rot_thresholded = rot_thresholded;
    
    // The block is grown by 100 pixels on each side and clamped to the image. A block whose
    // upper-left corner is (50,400) gives an expanded corner of (0,300).
    BoundingBox main_text_block_expanded = new BoundingBox(
        Fmath.max(0, main_text_block.getUL_X() - 100),
        Fmath.max(0, main_text_block.getUL_Y() - 100), 
        Fmath.min(rot_thresholded.getWidth() - 1, main_text_block.getLR_X() + 100),
        Fmath.min(rot_thresholded.getHeight() - 1, main_text_block.getLR_Y() + 100)
        );
    main_text_block_expanded.view(0, s.orange);
    
    /*  compute projection profiles  */
    int [] [] projxy = rot_thresholded.computeProjectionProfiles(main_text_block_expanded);
    int [] projx = projxy[0];
    int [] projy = projxy[1];
    m_projx = projx;
    m_projy = projy;
    
    // The edge search starts 50 pixels left of and 100 above the detected block, clamped at 0. It
    // then takes the first profile entry above 20.
    int sx = Fmath.max(0, (int) main_text_block.getUL_X() - 50);
    int sy = Fmath.max(0, (int) main_text_block.getUL_Y() - 100);
    // If no entry exceeds the threshold, findProjProfileEdge returns -1, and that -1 goes
    // unchanged into the crop arithmetic.
    int xleft = findProjProfileEdge(projx, sx, 20);
    int ytop = findProjProfileEdge(projy, sy, 20);
    
    xleft += m_ad_hoc_x_offset;
    ytop += m_ad_hoc_y_offset;
    
    
    DebugOutput.println("xleft: " + xleft + "   ytop: " + ytop);
    
    s.viewLineSegment(xleft, ytop, xleft+1000, ytop);
    s.viewLineSegment(xleft, ytop, xleft, ytop+1000);
    s.pause();
    
    
    BoundingBox crop_bbox = new BoundingBox(
        xleft + m_left_crop_from_left_text_edge,
        ytop + m_top_crop_from_top_text_edge,
        xleft + m_right_crop_from_left_text_edge,
        ytop + m_bottom_crop_from_top_text_edge
        );
    
    DList cropped_dl = bitmap.copy(crop_bbox);
    
    // Only the first element of the list returned by copy is used as the cropped page.
    Bitmap final_cropped = (Bitmap) cropped_dl.at(0);
    final_cropped.setX(0.0f);
    final_cropped.setY(0.0f);
    
    
    s.clearDisplay();
    final_cropped.view();
    
    // The search box is clamped to the cropped image so that the copy stays inside it.
    BoundingBox pn_region_bbox = new BoundingBox(
        Fmath.max(0, m_page_number_target_x_loc + m_page_number_search_start_left_of_target_x_loc),
        Fmath.max(0, m_page_number_target_y_loc + m_page_number_search_start_above_target_y_loc),
        Fmath.min(final_cropped.getWidth() - 1, m_page_number_target_x_loc + m_page_number_search_stop_right_of_target_x_loc),
        Fmath.min(final_cropped.getHeight() - 1, m_page_number_target_y_loc + m_page_number_search_stop_below_target_y_loc)
        );
    
    
    DList pnr_dl = final_cropped.copySimple(pn_region_bbox);
    Bitmap page_number_region = (Bitmap) pnr_dl.at(0);
    
    // When the region cannot be copied, OCR is skipped and the cropped page is still returned,
    // with -4 as the page number.
    if (page_number_region == null) {
      page_number_passer[0] = -4;
      return final_cropped;
    }
    
    Bitmap page_number_region_th = page_number_region.thresholdBitmap(140);
    m_page_number_region_th = page_number_region_th;
    
    
    GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
    DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(page_number_region_th, 300.0);
    m_tos = tos;
    s.viewTokens(tos);
    
    // The page number is taken to be the lowest text on the page, meaning the text object with the
    // largest y location.
    TextObject bottommost_to = findBottommostTextObject(tos);
    
    if (bottommost_to != null) {
      DebugOutput.println("bottommost_to: " + bottommost_to.getText());
      
      page_number = extractPageNumberFromTextObject(bottommost_to);
    }
    
    /* return the page number to caller */
    page_number_passer[0] = page_number;
    
    DebugOutput.println("page number " + page_number);
    
    return final_cropped;   /**  final cropped output (deskewed and cropped by projection profiles) */
    
  }
  
  /**
   * Bracket tokens are skipped. Because max_y starts at 0, an object at y 0 or above the top is
   * never chosen, and on equal y the first one wins. Returns null when the list is empty or holds
   * only brackets.
   */
  public TextObject findBottommostTextObject(DList tos) {
    int max_y = 0;
    TextObject bottommost_to = null;
    
    Enumeration iterator = tos.elements();
    while(iterator.hasMoreElements()) {
      TextObject to = (TextObject) iterator.nextElement();
      
      String to_text = to.getText();
      if (to_text.equals("[") || to_text.equals("]")) {
        continue;
      }
      
      if (to.getYLoc() > max_y) {
        max_y = (int) to.getYLoc();
        bottommost_to = to;
      }
    }
    
    return bottommost_to;
    
  }
  
  /**
   * Returns -1 when no acceptable digit run exists. Returns -101 when parsing fails, for example
   * on a run too long for an int such as "99999999999".
   */
  public int extractPageNumberFromTextObject(TextObject to) {
    String string = to.getText();
    
    string = extractDigitOnlyString(string);
    if (string == null) {
      return -1;
    }
    
    try {
      int page_number = Integer.parseInt(string);
      
      return page_number;
    } catch (NumberFormatException e) {
      return -101;
    }
    
  }
  
  /**
   * Returns the first run of consecutive digits, but only if no further digit appears after that
   * run ends. "p12." gives "12", "12a3" gives null, and "abc" gives null because the run is empty.
   */
  public String extractDigitOnlyString(String string) {
    String return_string = "";
    boolean digit_string_started_p = false;
    boolean digit_string_ended_p = false;
    
    for(int i=0; i < string.length(); i++) {
      char the_char = string.charAt(i);
      
      boolean char_is_digit = Character.isDigit(the_char);
      
      if (digit_string_ended_p) {
        /*  fail  */
        if (char_is_digit) {
          return null;
        }
      } else if (digit_string_started_p) {
        if (char_is_digit) {
          return_string = return_string + the_char;
          /* continue accumulating */
        } else {
          digit_string_ended_p = true;
        }
      } else {
        if (char_is_digit) {
          digit_string_started_p = true;
          return_string = return_string + the_char;
        }
      }
    }
    
    if (return_string.length() == 0) {
      return null;
    }
    
    return return_string;
  }
  
  /**
   * Returns the first index at or after starting_val whose value is strictly above threshold, and
   * -1 if there is none or if starting_val is already past the end.
   */
  public int findProjProfileEdge(int [] proj_profile_array, 
      int starting_val, int threshold) {
    for(int i=starting_val; i < proj_profile_array.length; i++) {
      if (proj_profile_array[i] > threshold) {
        return i;
      }
    }
    
    return -1;
  }
  
  public BoundingBox findMainTextBlock(Bitmap bitmap) {
    Bitmap[] thresholded_passer = new Bitmap[1];
    BoundingBox bbox = findMainTextBlock(bitmap, thresholded_passer);
    return bbox;  /*  caller not interested in thresholded Bitmap */
  }
  
  /**
   * Thresholds the page and keeps the connected components that pass the size filter. It then
   * draws their bounding boxes into a blank bitmap, so each component counts as a solid box in the
   * profiles.
   */
  public BoundingBox findMainTextBlock(Bitmap bitmap, Bitmap[] thresholded_passer) {
    
    Bitmap thresholded = bitmap.thresholdBitmap(m_initial_threshold);
    thresholded_passer[0] = thresholded;
    
    DList bos = BitmapObject.gatherConnectedComponentBitmapObjectsSimple(thresholded, ConnectedFigure2.m_default_connectivity);
    
    DList [] res = BoundingBox.filterIBBoxesBySizeTolAND(bos, 7.0f, 50.0f, 15.0f, 50.0f);
    DList filtered = res[0];
    
    Bitmap rendered = new Bitmap(0, thresholded.getWidth(), thresholded.getHeight(), 0.0f, 0.0f);
    rendered.renderIBoundingBoxesIntoBitmap(filtered);
    
    int [] [] projxy = rendered.computeProjectionProfiles();
    int [] projx = projxy[0];
    m_projx = projx;
    
    ArrayList<int[]> cols = findApproximateColumns(projx);
    // The widest column becomes the horizontal extent, and the row profile is then measured only
    // inside that column. findBiggestInterval returns null when it finds no interval, so this
    // needs at least one column and one row band of positive length.
    int[] main_col = findBiggestInterval(cols);
    
    
    BoundingBox col_bbox = new BoundingBox(main_col[0], 0, main_col[1], bitmap.getHeight() - 1);
    projxy = rendered.computeProjectionProfiles(col_bbox);
    
    int[] projy = projxy[1];
    m_projy = projy;
    
    ArrayList<int[]> ttbs = findApproximateTextTopAndBottom(projy);
    int [] main_ttb = findBiggestInterval(ttbs);
    
    BoundingBox bbox = new BoundingBox(main_col[0], main_ttb[0], main_col[1], main_ttb[1]);
    
    return bbox;
  }
  
  /**
   * Length is end minus start, and comparisons are strict. So ties keep the earlier interval,
   * single-index intervals are never chosen, and an empty list returns null.
   */
  public int[] findBiggestInterval(ArrayList<int[]> interval_list) {
    int[] biggest_intervalp = (int[]) null;
    int biggest_interval = 0;
    
    Iterator<int[]> interval_iterator = interval_list.iterator();
    while(interval_iterator.hasNext()) {
      int[] this_intervalp = interval_iterator.next();
      int this_interval = this_intervalp[1] - this_intervalp[0];
      
      if (this_interval > biggest_interval) {
        biggest_interval = this_interval;
        biggest_intervalp = this_intervalp;
      }
    }
    
    return biggest_intervalp;
  }
  
  /**
   * Fraction of the smoothed profile's maximum that a column must reach. The row fraction below
   * plays the same role for rows of text.
   */
  public double m_column_vert_proj_fraction = 0.20;
  public void setColumnVertProjFraction(double val) {
    m_column_vert_proj_fraction = val;
  }
  
  public double m_row_block_horiz_proj_fraction = 0.20;
  public double [] m_y_proj_profile_smoothed;
  
  public void setRowBlockHorizProjFraction(double val) {
    m_row_block_horiz_proj_fraction = val;
  }
  
  public ArrayList<int[]> findApproximateColumns(int[] x_proj_profile) {
    double[] x_proj_profiled = ArrayUtils.convertIntArrayToDoubleArray(x_proj_profile);
    
    // The columns get light smoothing, 8 here, against 80 for the row profile below.
    double[] x_proj_profileds = ArrayUtils.gaussSmooth1dArray(x_proj_profiled, 8.0);
    
    ArrayList<int[]> column_list = findApproximateTextBlocks(x_proj_profileds, m_column_vert_proj_fraction);
    
    return column_list;
  }
  
  public ArrayList<int[]> findApproximateTextTopAndBottom(int[] y_proj_profile) {
    double[] y_proj_profiled = ArrayUtils.convertIntArrayToDoubleArray(y_proj_profile);
    
    
    double[] y_proj_profileds = ArrayUtils.gaussSmooth1dArray(y_proj_profiled, 80.0);
    
    m_y_proj_profile_smoothed = y_proj_profileds;
    
    ArrayList<int[]> column_list = findApproximateTextBlocks(y_proj_profileds, m_row_block_horiz_proj_fraction);
    
    return column_list;
  }
  
  /* generally used for columns, maybe rows of text, etc  */
  public ArrayList<int[]> findApproximateTextBlocks(double[] proj_profile, double proj_threshold_fraction) {
    int[] this_col = (int[]) null;
    boolean on_col = false;
    
    ArrayList<int[]> column_list = new ArrayList<int[]>();
    int width = proj_profile.length;
    
    double[] min_max = ArrayUtils.minAndMaxValueIn1dArray(proj_profile);
    double max = min_max[1];
    double threshold = max * proj_threshold_fraction;
    // A run that starts at index 0 is opened here, so the loop's first pass finds it already open
    // and does nothing.
    if (proj_profile[0] >= threshold) {
      on_col = true;
      this_col = new int[2];
      this_col[0] = 0;
    }
    
    for(int i = 0; i < width; i++) {
      double proj_value = proj_profile[i];
      
      if (on_col) {
        if (proj_value < threshold) {
          this_col[1] = i-1;
          column_list.add(this_col);
          on_col = false;
          
          s.viewLineSegment(i, 100.0f, i, 110.0f, s.red);
        }
      } else {
        if (proj_value >= threshold) {
          this_col = new int[2];
          this_col[0] = i;
          
          on_col = true;
          
          s.viewLineSegment(i, 100.0f, i, 110.0f, s.blue);
        }
      }
    }
    
    // A run still open at the end is closed at the last index.
    if (on_col) {
      this_col[1] = width - 1;
      column_list.add(this_col);
    }
    
    return column_list;
  }
  
  public BoundingBox findTextBBoxOld(Bitmap bitmap) {
    BitmapObject text_bo = findTextBO(bitmap);
    
    if (text_bo == null) {
      return null;
    }
    
    // Scales the coordinates by 2 to map back from the bitmap that findTextBO reduced with
    // thresholdReduce2(2). Returns null when findTextBO does not find exactly one object.
    BoundingBox bbox = new BoundingBox(text_bo.getUL_X() * 2.0f, text_bo.getUL_Y() * 2.0f, text_bo.getLR_X() * 2.0f, text_bo.getLR_Y() * 2.0f);
    
    return bbox;
  }
  
  public BitmapObject findTextBO(Bitmap bitmap) {
    Bitmap thresholded = bitmap.thresholdBitmap(m_initial_threshold);
    
    DList bos = BitmapObject.gatherConnectedComponentBitmapObjectsSimple(thresholded, ConnectedFigure2.m_default_connectivity);
    
    DList [] res = BoundingBox.filterIBBoxesBySizeTolAND(bos, 7.0f, 50.0f, 15.0f, 50.0f);
    DList filtered = res[0];
    
    Bitmap rendered = new Bitmap(0, thresholded.getWidth(), thresholded.getHeight(), 0.0f, 0.0f);
    
    rendered.renderIBoundingBoxesIntoBitmap(filtered);
    
    // Repeated dilation, before and after the reduction, grows the drawn boxes until neighbouring
    // ones join into larger blobs.
    rendered.dilate(Bitmap.mk_square);
    rendered.dilate(Bitmap.mk_square);
    rendered.dilate(Bitmap.mk_square);
    rendered.dilate(Bitmap.mk_square);
    rendered.dilate(Bitmap.mk_square);
    rendered.dilate(Bitmap.mk_square);
    
    
    Bitmap reduced = rendered.thresholdReduce2(2);
    
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    reduced.dilate(Bitmap.mk_square);
    
    
    DList parbos = BitmapObject.gatherConnectedComponentBitmapObjectsSimple(reduced, ConnectedFigure2.m_default_connectivity);
    
    DList [] res2 = BoundingBox.filterIBBoxesBySizeTolAND(parbos, 500.0f, 100000.0f, 700.0f, 1000700.0f);
    DList res2_ok = res2[0];
    
    // A result is returned only when exactly one blob passes the size filter. Both zero and
    // several blobs give null.
    if (res2_ok.size() == 1) {
      return (BitmapObject) res2_ok.at(0);
    }
    
    return null;
    
  }
  
}
