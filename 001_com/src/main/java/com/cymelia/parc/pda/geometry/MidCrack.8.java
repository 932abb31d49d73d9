package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class MidCrack extends GeometryDataObject {
    /**
        Debugging state
    */
    public static boolean debug_p = false;
    /*
      The location of the upper left corner of the image.
    */
    public float ul_x_loc
      , ul_y_loc
                                            ;
    public int[] temp_cc_array = null;
    public int[] temp_edge_pixel_id_array = null;



    /**
      Used in temporary calculations in the creation of curves contours.
    */
    public int
        UPPER_YH
      , UPPER_RIGHT_XH
      , UPPER_LEFT_INDEX
      , UPPER_LEFT_XH
      , UPPER_RIGHT_INDEX
                                                                            ;
    public boolean HOLE_CCCA_P;  // eg is a hole

   /**
        Instructions for extending a crack contour towards a target point, four entries per
        (dxh, dyh, vertical crack) combination: the instruction (0 nothing, 1 one point,
        2 two steps, 3 recursive split) followed by the xh and yh offsets of the intermediate point.
    */
    public static final int[] EXTEND_INSTRUCTION_LOOKUP_TABLE;

    /*
        Direction of a step, indexed by ((dxh+2)<<3)+(dyh+2).
   */
    public static final byte[] DIR_FROM_DCASH_TABLE;

    /* Occurrence counts indexed by the offset of the nearest edge pixel (-1..1), dyh+3 and dxh+3. */
    public int[][][] edge_link_table =
      new int[3][7][7];


      /* Occurrence counts indexed by the offset of the nearest edge pixel (-1..1) and the direction table index. */
    public int[][] edge_link_dir_table = new int[3][128];

    /*
        Pairs of minimum and maximum offsets from the central edge pixel's index in the
        sorted edge pixel array, indexed by dir_table_index*2.
      */
    public static final int[] EDGE_PIXEL_OFFSET_TO_CHECK_TABLE;


    public void printEdgeLinkTable() {
      // Rows are dyh+3 and columns are dxh+3. Each cell prints the counts for offsets -1/0/1.
      for (int dy=0; dy<7; dy++) {
        DebugOutput.println("");
        for (int dx=0; dx<7; dx++)  {
          DebugOutput.print("          "+edge_link_table[0][dy][dx]+"/"+edge_link_table[1][dy][dx]+"/"+edge_link_table[2][dy][dx]);
        }
      }

    }



    public void printEdgeLinkDirTable() {
      int index = 0;
      DebugOutput.println("");
      // Each of the 64 direction pairs owns two adjacent entries, which together fill the 128
      // columns.
      for (int this_dir=0; this_dir<=7; this_dir++)  {
        for (int next_dir=0; next_dir<=7; next_dir++) {
          DebugOutput.print(edge_link_dir_table[0][index]+"/"+edge_link_dir_table[1][index]+"/"+edge_link_dir_table[2][index]
                                      +" "+edge_link_dir_table[0][index+1]+"/"+edge_link_dir_table[1][index+1]+"/"+edge_link_dir_table[2][index+1]+"      ");
          index += 2;
        }
        DebugOutput.println("");

      }
    }


    /** Builds a table of minimum and maximum edge pixel offsets to check from the edge link
        direction counts; the maximum is 0 when the ratio of the total count to the count
        in the third column exceeds threshold_ratio, 1 otherwise.
    */
    public int[] createEdgePixelOffsetToCheckTable(int[][] edge_link_dir_table, float threshold_ratio) {
      int
        sum
      , eldt_index
      , epotcht_index=0
      ;
      // Rows whose counts sum to zero keep 0/0, so only the central index is scanned for them.
      int[] edge_pixel_offset_to_check_table = new int[256];  // 128 entries, 2 tuples

      for (eldt_index=0; eldt_index<128; eldt_index++) {
        sum = edge_link_dir_table[0][eldt_index] + edge_link_dir_table[1][eldt_index]
                                                                                     + edge_link_dir_table[2][eldt_index];
        if (sum!=0) {
          epotcht_index = eldt_index <<1;
          edge_pixel_offset_to_check_table[epotcht_index] = -1;
          // If the third column count is zero while sum is not, the float division gives Infinity,
          // so the maximum becomes 0.
          if ((float)sum/edge_link_dir_table[2][eldt_index] > threshold_ratio) {
            edge_pixel_offset_to_check_table[epotcht_index+1] = 0;
          }
          else
            edge_pixel_offset_to_check_table[epotcht_index+1] = 1;
        }
        DebugOutput.println("eldt_index: "+eldt_index+" sum: "+sum+" table[2]: "+edge_link_dir_table[2][eldt_index]+" epotcht_index: "+epotcht_index+" min: "+edge_pixel_offset_to_check_table[epotcht_index] + " max: "+edge_pixel_offset_to_check_table[epotcht_index+1]);
      }
      return edge_pixel_offset_to_check_table;
    }


  /**
     Returns id of the edge pixel nearest to target_xh, target_yh among the pixels around
     edge_pixel_id_index selected by the offset table; returns 0 if dir_table_index is -10101010.
    */
  public int searchForNearestEdgePixel(int target_xh, int target_yh, int[] source_edge_pixel_id_array, int edge_pixel_id_index, int image_width, int max_edge_pixel_id_index, int dir_table_index) {
    float[] best_dist_passer = new float[1];
    best_dist_passer[0] = 1000000;
    // Returns -100 if the clamped range is empty or no pixel is within the starting distance.
    return searchForNearestEdgePixel(target_xh, target_yh, source_edge_pixel_id_array, edge_pixel_id_index, image_width, max_edge_pixel_id_index, dir_table_index, -100, best_dist_passer, false);
  }


  public int searchForNearestEdgePixel(int target_xh, int target_yh, int[] source_edge_pixel_id_array, int edge_pixel_id_index, int image_width, int max_edge_pixel_id_index, int dir_table_index, int best_pixel_id, float[] best_dist_passer, boolean debug_p) {
    float best_dist = best_dist_passer[0];
    int index_start, index_stop, pixel_id;
    int pxh, pyh;
    int index;
    int dir_cash_slot;
    float dist;
    // -10101010 marks an index with no direction. In that case the search is skipped and 0 is
    // returned.
    if (dir_table_index == -10101010) {
      return 0;
    }

    // Doubling selects this direction's (minimum, maximum) pair in the offset table, and the later
    // increment selects the maximum. Both offsets are added to edge_pixel_id_index and clamped to
    // 0..max_edge_pixel_id_index inclusive.
    dir_table_index = dir_table_index <<1;
    dir_cash_slot = edge_pixel_id_index + EDGE_PIXEL_OFFSET_TO_CHECK_TABLE[dir_table_index];

    index_start = Fmath.max(0, dir_cash_slot);
    dir_table_index++;

    dir_cash_slot = edge_pixel_id_index + EDGE_PIXEL_OFFSET_TO_CHECK_TABLE[dir_table_index];

    index_stop = Fmath.min(max_edge_pixel_id_index, dir_cash_slot);

    for (index=index_start; index<=index_stop; index++) { // scan thru old edge map
      pixel_id = source_edge_pixel_id_array[index];
      // Pixel ids are row-major, id = y*image_width + x. With width 100, id 205 gives x=5, y=2, so
      // pxh=12 and pyh=6.
      pxh = 2*(pixel_id%image_width) + 2;
      pyh = 2*(pixel_id/image_width) + 2;
      // This is the squared distance, so best_dist and the 1000000 starting value are squared
      // distances too.
      dist = (target_xh - pxh)*(target_xh - pxh)
         + (target_yh - pyh)*(target_yh - pyh);
        // With a strict comparison, a tie keeps the earlier index, or keeps the best_pixel_id
        // passed in.
        if (dist<best_dist) {
          best_dist = dist;
          best_pixel_id = pixel_id;
        }
    }
    // best_dist_passer is both input and output, so a caller can chain searches and keep one
    // running best.
    best_dist_passer[0] = best_dist;
    return best_pixel_id;
  }


  /**
     Finds the edge pixel nearest to target_xh, target_yh within one index of edge_pixel_id_index
     and counts the offset at which it was found in the edge link tables.
   */
  public int doNearestEdgeLink2(int target_xh, int target_yh, int[] source_edge_pixel_id_array, int edge_pixel_id_index, int image_width, int max_edge_pixel_id_index, int dxh, int dyh, int dir_table_index) {
    int best_pixel_id = 0;
    int best_dindex = -100;
    int best_index = -100;
    float best_dist = 1000000;
    int range = 1;
    int index_start, index_stop, pixel_id;
    int dindex_start;
    int pxh, pyh;
    int index, dindex;
    float dist;

    index_start = Fmath.max(0, edge_pixel_id_index - range);
    if (index_start != 0) {
      dindex_start = -range;
    }
    else
      dindex_start = index_start - edge_pixel_id_index;
    index_stop = Fmath.min(max_edge_pixel_id_index, edge_pixel_id_index + range);

    index = index_start;
    dindex = dindex_start;
    while (index<=index_stop) {
      pixel_id = source_edge_pixel_id_array[index];
      pxh = 2*(pixel_id%image_width);
      pyh = 2*(pixel_id/image_width);
      dist = Geometry.twoPointDistance(target_xh, target_yh, pxh, pyh);
        if (dist<best_dist) {
          best_dist = dist;
          best_pixel_id = pixel_id;
          best_index = index;
          best_dindex = dindex;
        }
      index++;
      dindex++;
    }
    // A best match at the last scanned index is not counted.
    if (best_index != index_stop) {
      // Requires dxh and dyh in -3..3 so the +3 offsets stay within the 7x7 table.
      edge_link_table[best_dindex+range][dyh+3][dxh+3]++;
      // Steps of length 3 on either axis are counted only in edge_link_table.
      if (dir_table_index != -10101010 && Fmath.abs(dxh) != 3 && Fmath.abs(dyh) != 3) {
        edge_link_dir_table[best_dindex+range][dir_table_index]++;
      }
    }
    return best_pixel_id;
  }

    /**
    Extends the crack contour from last_target_xh, last_target_yh to target_xh, target_yh
    following EXTEND_INSTRUCTION_LOOKUP_TABLE, storing the nearest edge pixels in
    temp_edge_pixel_id_array and the step directions in temp_cc_array.
    Returns the next free contour array index.
    */
  public int extendCCContourToTargetEdgeLink(
    int last_target_xh, int last_target_yh,
    int target_xh, int target_yh,

    int new_ca_i,

    int[] temp_edge_pixel_id_array,
    int[] source_edge_pixel_id_array,  
    int center_edge_pixel_id_index,

    int image_width,
    int max_source_edge_pixel_id_index,
    int dir_table_index) {


    int
      array_index

    , vert_crack_indicator

    , dxh
    , dyh

    , new_pixel_id

    , interm_xh
    , interm_yh
    ;

    dxh = target_xh - last_target_xh;
    dyh = target_yh - last_target_yh;

    
    // Parity of the half-pixel x selects the vertical-crack half of the table. This assumes a
    // non-negative xh, because Java's % gives -1 for a negative odd value.
    vert_crack_indicator = last_target_xh%2;

    // Each (dxh, dyh) pair maps to one of 81 cells for dxh and dyh in -4..4, doubled for the crack
    // parity, then times four entries. For example, dxh=1, dyh=-1 with an odd xh gives
    // (5*9+4-1)<<1 = 96, plus 1 = 97, then <<2 = 388.
    array_index = ((((dxh+4)*9) + 4)+dyh)<<1;
    array_index += (vert_crack_indicator);
    array_index = array_index<<2;
  switch (EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index]) 
  {
    case 0: // nothing to add
      break;
    case 1:
      // one point
      new_pixel_id = searchForNearestEdgePixel(target_xh, target_yh, source_edge_pixel_id_array, center_edge_pixel_id_index, image_width, max_source_edge_pixel_id_index, dir_table_index);
      
      // The pixel array and the direction array share the slot new_ca_i, and the index is
      // incremented once, after both are written.
      temp_edge_pixel_id_array[new_ca_i] = new_pixel_id;
      // Requires dxh and dyh in -2..2 here. For example, dxh=1, dyh=0 gives (3<<3)+2 = 26.
      temp_cc_array[new_ca_i++] = DIR_FROM_DCASH_TABLE[((dxh+2)<<3)+(dyh+2)];
      if (debug_p) {   
        drawLineXHYH(last_target_xh, last_target_yh, target_xh, target_yh, s.red);
      }
      break;
    case 2:

        // two points
        interm_xh = last_target_xh+EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index+1];
        interm_yh = last_target_yh+EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index+2];

      temp_edge_pixel_id_array[new_ca_i] = searchForNearestEdgePixel(interm_xh, interm_yh, source_edge_pixel_id_array, center_edge_pixel_id_index, image_width, max_source_edge_pixel_id_index, dir_table_index);

      // Both pixel slots are filled before the two-step call, whose returned index replaces
      // new_ca_i.
      temp_edge_pixel_id_array[new_ca_i+1] = searchForNearestEdgePixel(target_xh, target_yh, source_edge_pixel_id_array, center_edge_pixel_id_index, image_width, max_source_edge_pixel_id_index, dir_table_index);
      new_ca_i = extendCCContourToTargetTwoStep(last_target_xh, last_target_yh, interm_xh, interm_yh, target_xh, target_yh, new_ca_i);

      break;
    case 3: // call this algorithm recursively through an intermediate point

      // Both recursive halves reuse the same central index and direction, so every point is
      // searched around one edge pixel.
      interm_xh = last_target_xh+EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index+1];
      interm_yh = last_target_yh+EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index+2];

      // first step, recursive

      new_ca_i = extendCCContourToTargetEdgeLink(
        last_target_xh, last_target_yh,
        interm_xh, interm_yh,

        new_ca_i,

      temp_edge_pixel_id_array, source_edge_pixel_id_array,

      center_edge_pixel_id_index,

      image_width,
      max_source_edge_pixel_id_index,
      dir_table_index
      );


      // second step, recursive

      new_ca_i = extendCCContourToTargetEdgeLink(interm_xh, interm_yh, target_xh, target_yh,

      new_ca_i,
      temp_edge_pixel_id_array, source_edge_pixel_id_array,

      center_edge_pixel_id_index,

      image_width,
      max_source_edge_pixel_id_index,
      dir_table_index
      );

      break;
    default:
      DebugOutput.println("error in ExtendCCContour...index: "+array_index+" instruction: "+EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index]);
      break;
  }


      // track the topmost point, the leftmost one for outer contours and the rightmost one for holes
      if (HOLE_CCCA_P) {
        // Holes keep the topmost and then rightmost point, while outer contours keep the topmost
        // and then leftmost point. UPPER_YH must be set before a contour begins; with the default
        // 0, only a negative yh would replace it.
        if (    (target_yh<UPPER_YH)
        || ((target_yh==UPPER_YH)
          && (target_xh>UPPER_RIGHT_XH))) {
          UPPER_YH = target_yh;
          UPPER_RIGHT_XH = target_xh;
          // new_ca_i-1 is the last slot written. After instruction 0 it refers to the previous
          // entry.
          UPPER_RIGHT_INDEX = new_ca_i-1;
        }
      }
      else {
        if (   (target_yh<UPPER_YH)
        || ((target_yh==UPPER_YH)
          && (target_xh<UPPER_LEFT_XH))) {
          UPPER_YH = target_yh;
          UPPER_LEFT_XH = target_xh;
          UPPER_LEFT_INDEX = new_ca_i-1;
        }
      }
    return new_ca_i;
  }


  /**
    Shows all the edge links of the map
  */
  public void showEdgeLinks() {
    DList 
      mcccca_list = getEdgeLinkMCCCurveArrays();
    Enumeration 
      iterator = mcccca_list.elements();
    EdgeLinkMCCCCurveArray
      elmcccca;
    while (iterator.hasMoreElements()) {
      elmcccca = (EdgeLinkMCCCCurveArray)iterator.nextElement();
      elmcccca.showEdgeLinks(ul_x_loc, ul_y_loc);
    }
  }


  /**
    Shows all the edge links of the map with the given spacing
  */
  public void showEdgeLinks(int spacing) {
    DList 
      mcccca_list = getEdgeLinkMCCCurveArrays();
    Enumeration 
      iterator = mcccca_list.elements();
    EdgeLinkMCCCCurveArray
      elmcccca;
    while (iterator.hasMoreElements()) {
      elmcccca = (EdgeLinkMCCCCurveArray)iterator.nextElement();
      elmcccca.showEdgeLinks(spacing, ul_x_loc, ul_y_loc);
    }
  }


}
