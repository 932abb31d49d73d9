package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/** This class implements a maximally compressed crack code contour
 */
public class MCCCCurveArray extends GeometryDataObject implements Serializable {

  /**
   * Start point in half-pixel units, twice the pixel coordinate, so a coordinate of 3.5 is stored
   * as 7.
   */
  public int x0h;                              // x crack coord of starting point, in half pixels
  public int y0h;	 		       // yh crack coord of starting point, in half pixels
  /**
   * Count of elements in use in cc_array. Every loop stops here, so it must never exceed
   * cc_array.length. Element 0 is never read as a direction.
   */
  public int length;                           // length of the arrays
  public int[] cc_array;      // 1D array of integers representing the
                                               // compressed crack code

  public static final int RIGHT     = 0;
  public static final int UPRIGHT   = 1;
  public static final int UP        = 2;
  public static final int UPLEFT    = 3;
  public static final int LEFT      = 4;
  public static final int DOWNLEFT  = 5;
  public static final int DOWN      = 6;
  public static final int DOWNRIGHT = 7;

  static final byte WHITE_PIXEL = 0;
  static final byte BLACK_PIXEL = 1;

  /**
   * Indexed like the turn-on tables by (dir << 1) plus the parity of xh, giving 16 entries. A 1
   * marks steps whose pixel is recorded as a right edge.
   */
  final static int[] RIGHTEDGE_INDICATOR_TABLE =
     { 0, 0, 0, 1, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Both turn-on tables are shared and refilled by StuffDirTurnonTable on each draw call, so they
   * hold steps for the most recent image width.
   */
  static final int[] DIR_TURNON_TABLE =
     new int[16];

  static final int[] RIGHTEDGE_DIR_TURNON_TABLE =
     new int[16];

  /**
   * Step per direction in half pixels. Straight moves cover 2 (one pixel) and diagonals 1 on each
   * axis. Y grows downward, since UP subtracts 2 from yh.
   */
  public static final int[] MCCC_DIR_XH_OFFSET_TABLE =
     { 2, 1, 0, -1, -2, -1, 0, 1 };

  public static final int[] MCCC_DIR_YH_OFFSET_TABLE =
     { 0, -1, -2, -1, 0, 1, 2, 1 };

  static final long serialVersionUID = -1707361948372147566L;

  /** Constructor. Should be normally called only internally.
    * @param size integer, the desired length of the allocated
    *      <code>cc_array</code> array
    * @return reference to an instance of the MCCCCurveArray objects
    */
  public MCCCCurveArray( int size ) {
    this.cc_array = new int[size];
    this.length = size;
  }

  /** Copy constructor
    * @param from_mccca MCCCCurveArray object that is to be copied
    * @return reference to an instance of the MCCCCurveArray objects
    */
  public MCCCCurveArray( MCCCCurveArray from_mccca ) {
    this.length = from_mccca.length;
    this.x0h = from_mccca.x0h;
    this.y0h = from_mccca.y0h;
    this.cc_array = new int[length];
    System.arraycopy( from_mccca.cc_array, 0,
                      cc_array, 0, length );
  }

  /** Constructor useful when parsing a text file
    * @param mcccca_cc_array
    * @param x0h integer, x location of starting point, after multiplication by 2
    * @param y0h integer, y location of starting point, after multiplication by 2
    * @return reference to an instance of the MCCCCurveArray objects
    */
  public MCCCCurveArray(  int[] mcccca_cc_array, int x0h, int y0h ) {
    // Keeps the caller's array, so later changes to it show here. Length follows the array's full
    // size.
    this.cc_array = mcccca_cc_array;
    this.x0h = x0h;
    this.y0h = y0h;
    this.length = mcccca_cc_array.length;
  }

  /** Constructor useful when parsing a text file
    * @param mcccca_cc_array
    * @param x0h integer, x location of starting point, after multiplication by 2
    * @param y0h integer, y location of starting point, after multiplication by 2
    * @param raw_size integer, allocated size of <code>mcccca_cc_array</code>
    * @return reference to an instance of the MCCCCurveArray objects
    */
  public MCCCCurveArray(  int[] mcccca_cc_array, int x0h, int y0h, int raw_size ) {
    // Copies only the first raw_size entries, so the source must hold at least that many.
    this.cc_array = new int[raw_size];
    for (int i = 0; i < raw_size; i++)
       cc_array[i] = mcccca_cc_array[i];
    this.x0h = x0h;
    this.y0h = y0h;
    this.length = raw_size;
  }

  /** Translate the MCCCCurveArray by given amounts
    * @param f_x x translation amount
    * @param f_y y translation amount
    */
  public void translate( float f_x, float f_y ) {
    // Offsets are rounded to whole pixels before doubling, so 1.6 adds 4 to x0h and 0.4 adds
    // nothing. The float sum is narrowed back to int by the compound assignment.
    this.x0h += 2.0f * Math.round( f_x );
    this.y0h += 2.0f * Math.round( f_y );
  }


  /** Translate the MCCCCurveArray by given amounts
    * @param i_x x translation amount
    * @param i_y y translation amount
    */
  public void translate( int i_x, int i_y ) {
    this.x0h += 2 * i_x;
    this.y0h += 2 * i_y;
  }

  /** Checks if MCCCCurveArray represents a hole instead of a contour
    * @return true if MCCCCurveArray represents a hole
    */
  public boolean isHole() {
     // Looks only at the first step, cc_array[1], so the curve needs at least two elements. A
     // first step of DOWNLEFT (5) means an outer contour.
     if ( cc_array[1] != DOWNLEFT)  // if next direction is not down-left, then
                                        // it's a hole
        return true;         // otherwise it's a contour
     return false;
  }

  /** Builds a CurveArray from the pixel vertices of this crack code
    * @return the CurveArray of (x,y) vertices
    */
  public CurveArray curveArray() {
     // One vertex per element: the start point, then one per step from index 1. Each step adds
     // offset/2 pixels, so RIGHT moves x by 1.0 and UPRIGHT moves by (0.5, -0.5).
     float[] x_array = new float[ length ];
     float[] y_array = new float[ length ];
     int x_array_ptr = 0;
     int y_array_ptr = 0;
     int d;
     float x = (float)x0h/2.0f;
     float y = (float)y0h/2.0f;
     x_array[ x_array_ptr++ ] = x;
     y_array[ y_array_ptr++ ] = y;
     int cc_ptr = 1;
     for (int i = 1; i < length; i++) {
        d = cc_array[ cc_ptr++ ];
        x += (float)(MCCC_DIR_XH_OFFSET_TABLE[ d ])/2.0f;
        y += (float)(MCCC_DIR_YH_OFFSET_TABLE[ d ])/2.0f;
	x_array[ x_array_ptr++ ] = x;
	y_array[ y_array_ptr++ ] = y;
     }
     return new CurveArray( x_array, y_array, 3 );
  }

  /** Constructs and returns a new point list representing the
    * pixel vertices of the given array
    * @return the point list of (x,y) vertices ( x and y are quantized to the
    *      pixel level, setting x := xh/2.0f and y := yh/2.0f)
    **/

  public DList pointList() {
    // Same walk as curveArray, but yields Point objects instead of parallel arrays.
    DList dl_points = new DList();
    float x = (float)x0h / 2.0f;
    float y = (float)y0h / 2.0f;
    dl_points.add( new Point( x, y ) );
    int d;
    int cc_ptr = 1;
    for (int i = 1; i < length; i++) {
      d = cc_array[ cc_ptr++ ];
      x += (float)(MCCC_DIR_XH_OFFSET_TABLE[ d ])/2.0f;
      y += (float)(MCCC_DIR_YH_OFFSET_TABLE[ d ])/2.0f;
      dl_points.add( new Point( x, y ) );
    }
    return dl_points;
  }

  /** Computes the CCW convex hull of the given MCCCCurveArray
    * @return the CCW convex hull as a Polygon
    */
  public Polygon getCCWConvexHull() {
    Path asPath = new Path ( pointList() );
    return asPath.figureCCWPathConvexHull();
  }

  /** Print to DebugOutput the current object
    */
  public void describe() {
    DebugOutput.print( "MCCCA: " + (float)x0h/2.0f + " " +
                                 (float)y0h/2.0f + " " + length + " data: " );
    for (int i=0; i<length; i++)
      DebugOutput.print( " " + cc_array[i] );
    DebugOutput.println( " " );
  }

  /** Copy a range of the contents of an MCCCCurveArray into another
    * MCCCCurveArray object, possibly different in length.
    * @param from_mcccca
    * @param to_mcccca
    * @param from_starting_i
    * @param to_starting_i
    * @param from_stopping_i
    */
  public static void copyMCCCCurveArray(  MCCCCurveArray from_mcccca,
		 MCCCCurveArray to_mcccca,
                 int from_starting_i, int to_starting_i,
                 int from_stopping_i ) {
    to_mcccca.x0h = from_mcccca.x0h;
    to_mcccca.y0h = from_mcccca.y0h;
    // Takes the source's length even when fewer elements are copied, and never grows the
    // destination array. The destination must already be large enough or arraycopy throws.
    to_mcccca.length = from_mcccca.length;
    // The stop index is inclusive, so copying 2 through 5 moves 4 elements.
    System.arraycopy( from_mcccca.cc_array, from_starting_i,
                      to_mcccca.cc_array, to_starting_i,
                      from_stopping_i - from_starting_i + 1);
  }

  /**
   * Read in a DList of MCCCCurveArray objects from a named file
   * @param filename String giving the name of the file to read
   * @return the DList of MCCCCurveArray objects
   */

  public static DList readMCCCCAsFromFile ( String filename ) {
    FileReader file_reader = null;
    try {
      file_reader = new FileReader(filename);
      BufferedReader buffered_reader = new BufferedReader(file_reader);
      // The header line reads "N cc-curve-arrays". An empty file gives a null line and a
      // NullPointerException here.
      String line = buffered_reader.readLine();
      int index = line.indexOf("cc-curve-arrays");
      if ( index < 0 ) {
        DebugOutput.println( "this does not appear to be a file of cc-curve-arrays" );
        return null;
      }
      DList mcccca_list = new DList();
      // The count is the text before the space ahead of the keyword. A malformed number throws
      // NumberFormatException, which is not caught.
      int n_mccccas = Integer.parseInt ( line.substring( 0, index-1 ) );
      DebugOutput.println( "reading " + n_mccccas + " from file " + filename );
      for ( int i = 0; i < n_mccccas; i++ ) {
        MCCCCurveArray this_mcccca = readMCCCCA ( buffered_reader );
        if ( this_mcccca == null ) return null;
        mcccca_list.add ( this_mcccca );
      }
      return ( mcccca_list );
    }
    catch ( IOException e ) {
      DebugOutput.println( "io exception in readMCCCCa" );
      return null;
    }
    finally {
      closeQuietly( file_reader );
    }
  }

  /**
   * Read in one MCCCCurveArray object from a named file
   * @param filename String giving the name of the file to read
   * @return The MCCCCurveArray object
   */

  public static MCCCCurveArray readMCCCCA ( String filename ) {
    FileReader file_reader = null;
    try {
      file_reader = new FileReader(filename);
      BufferedReader buffered_reader = new BufferedReader(file_reader);
      return ( readMCCCCA ( buffered_reader ) );
    }
    catch ( IOException e ) {
      DebugOutput.println( "io exception in readMCCCCa(String)" );
      return null;
    }
    finally {
      closeQuietly( file_reader );
    }
  }


  public static MCCCCurveArray readMCCCCA ( BufferedReader buffered_reader ) {

  // there is no error checking in this routine

    try {
      // Expects the writer's two-line form: "x y length 0", then one digit per step with no
      // separators.
      String line1 = buffered_reader.readLine();
      String line2 = buffered_reader.readLine();
      // last "word" of the first line is ignored
      String word = getWord( line1, 0 );
      Float sfloat = new Float( word );
      float x0 = sfloat.floatValue();
      // Coordinates are doubled and truncated to half pixels. Values written as multiples of 0.5
      // come back exact.
      int x0h = (int)( x0 * 2.0 );
      word = getWord( line1, 1 );
      sfloat = new Float( word );
      float y0 = sfloat.floatValue();
      int y0h = (int)( y0 * 2.0 );
      word = getWord( line1, 2 );
      int length = Integer.parseInt( word );
      int[] cc_array = new int[length];
      for ( int i = 0; i < length; i++ ) {
        // Each direction is one character, so codes must stay single digits.
        cc_array[i] = Integer.parseInt( line2.substring( i, i+1 ) );
      }
      MCCCCurveArray mcccca =
        new MCCCCurveArray ( cc_array, x0h, y0h, length );
      return ( mcccca );
    }
    catch ( IOException e ) {
      DebugOutput.println( "io exception in readMCCCCa(BufferedReader)" );
      return null;
    }
  }

  private static void closeQuietly( Closeable c ) {
    if ( c == null ) return;
    try { c.close(); } catch ( IOException e ) { }
  }

  /**
   * Returns the word, counted from 0, that ends at the next space. A word needs a following space,
   * so the last word on a line cannot be fetched. For "1.5 2.0 10 0", word 2 is "10". Adjacent
   * spaces yield empty words.
   */
  public static String getWord ( String string, int nth_word )
  {
    int left_index = 0;
    int right_index = string.indexOf( " ", left_index );
    int current_nth_word = 0;
    while ( current_nth_word < nth_word ) {
      left_index = 1 + right_index;
      right_index = string.indexOf( " ", 1 + right_index );
      current_nth_word++;
    }
    return ( string.substring ( left_index, right_index ) );
  }

  /**
   * Write from a DList of MCCCCurveArray objects to a named file
   * @param filename String giving the name of the file to write
   * @param mcccca_list
   * @return true if all was well
   */

  public static boolean writeMCCCCAsToFile
     ( DList mcccca_list, String filename ) {
    FileWriter file_writer = null;
    try {
      file_writer = new FileWriter(filename);
      BufferedWriter buffered_writer = new BufferedWriter(file_writer);
      // The count line must match what readMCCCCAsFromFile parses: the number, a space, then the
      // keyword.
      buffered_writer.write( "" + mcccca_list.size() + " cc-curve-arrays\n" );
      Enumeration iterator = mcccca_list.elements();
      while ( iterator.hasMoreElements() ) {
	MCCCCurveArray this_mcccca = ( MCCCCurveArray )
           ( iterator.nextElement() );
        this_mcccca.writeMCCCCA( buffered_writer );
      }
      buffered_writer.close();
    }
    catch ( IOException e ) {
      DebugOutput.println( "io exception in readMCCCCa" );
      return false;
    }
    finally {
      closeQuietly( file_writer );
    }
    return ( true );
  }

  /** Write an MCCCCurveArray out to a named file */

  public boolean writeMCCCCA ( String filename )
  {
    try {
      FileWriter file_writer = new FileWriter ( filename );
      BufferedWriter buffered_writer = new BufferedWriter ( file_writer );
      writeMCCCCA(buffered_writer);
      buffered_writer.close();
    }
    catch ( IOException e ) {
      DebugOutput.println( "io exception in writeMCCCCA(String)" );
      return false;
    }
    return true;
  }

  /**
   * Neither flushes nor closes the writer; callers close it.
   */
  public boolean writeMCCCCA( BufferedWriter buffered_writer ) {
    Integer chain_code;
    try {
      // The trailing " 0" gives the length field a following space, which getWord needs to read it
      // back.
      buffered_writer.write( "" + (float)x0h/2.0F + " " +
			(float)y0h/2.0F + " " +
			length + " 0\n" );
      for ( int i = 0; i < length; i++ ) {
	 chain_code = new Integer ( cc_array[i] );
         // Digits are written back to back, so only single-digit codes round-trip.
         buffered_writer.write( chain_code.toString() );
      }
      buffered_writer.write( "\n" );
      return true;
    }
    catch ( IOException e ) {
      DebugOutput.println( "io exception in writeMCCCCa(BufferedWriter)" );
      return false;
    }
  }

  // This routine draws the MCCCCurveArrays in a Vector ccca_list
  // into a binary image and then
  // fills from upper left to lower right, row by row. While filling,
  // we must remember the pixels where each filled run ends, i.e. the
  // locations of the right edge pixels. The array rightedge_image,
  // covering the region (ul_x,ul_y)-(lr_x,lr_y), records the location
  // of right edge pixels in such a way that they can be recovered after
  // there is no more differentiation between edge and inside pixels.

  public static void RenderMCCCCurveArrays ( Vector ccca_list, byte[] binary_image,
     int image_width, int ul_x, int ul_y, int lr_x, int lr_y, int x_offset, int y_offset )
  {
    // rightedge_image covers only the region, starts zeroed, and is indexed from (ul_x, ul_y).
    int region_width = lr_x - ul_x + 1;
    int region_height = lr_y - ul_y + 1;
    byte[] rightedge_image = new byte[ region_width * region_height ];
    int len = ccca_list.size();
    for ( int n = 0; n < len; n++ ) {
      MCCCCurveArray ccca = ( MCCCCurveArray ) ccca_list.elementAt( n );
      DrawMCCCCurveArrayInto2dArrayMarkRightedge ( ccca, binary_image,
        image_width, rightedge_image, ul_x, ul_y, lr_x, lr_y, x_offset, y_offset );
       // rightedge_image is shared by all curves and is not cleared between them
    }
    // Starts one row above ul_y because the loop advances a row before scanning.
    int bim_line_ptr = ( ul_y - 1 ) * image_width + ul_x;
    int reim_ptr = 0;
    for ( int j = ul_y; j <= lr_y; j++ ) {
      bim_line_ptr += image_width;
      int bim_ptr = bim_line_ptr;
      byte color = 0;  // state of outside of figures region, white is "outside"
      for ( int i = ul_x; i <= lr_x; i++ ) {
        // Example row: drawn pixels at 3 and 7, with 7 marked as a right edge. Pixel 3 is black,
        // so the run starts, pixels 4 to 6 are painted, and 7 ends the run.
        if ( rightedge_image[reim_ptr] == 1 ) color = 0;
        // right edges are supposed to be white, so must turn if not white
        else if ( color == 1 )
          binary_image[bim_ptr] = 1;  // color the pixel black
        else if ( binary_image[bim_ptr] == 1 ) color = 1;
            // turn black if pixel was already black and not in rightedge_image
        ++bim_ptr;
        ++reim_ptr;
      }
    }
  }

  // The next two routines are used to render an individual CCCA into
  // a two-dimensional array

  static void StuffDirTurnonTable( int[] table, int image_width ) {
    // Entry (dir << 1) + parity is the pointer step in a row-major image of this width. Index 4,
    // UP on even xh, moves one row up (-width). Zero entries leave the pointer in place.
    table[0] =  1; table[1] =  1; table[2] =  -image_width + 1; table[3] = 0;
    table[4] = -image_width; table[5] = -image_width; table[6] = 0; table[7] = -image_width - 1;
    table[8] =  -1; table[9] =  -1; table[10] =  image_width - 1; table[11] = 0;
    table[12] = image_width; table[13] = image_width; table[14] = 0; table[15] = image_width + 1;
  }

  public static void DrawMCCCCurveArrayInto2dArrayMarkRightedge (
         MCCCCurveArray ccca, byte[] binary_image, int image_width,
         byte[] rightedge_image,
         int ul_x, int ul_y, int lr_x, int lr_y, int x_offset, int y_offset )
  {
    int[] cc_array = ccca.cc_array;
    byte grid[] = binary_image;
    int im_ptr = 0;
    int rightedge_im_ptr = 0;
    byte[] rightedge_grid = rightedge_image;
    int size = ccca.length;
    int rightedge_image_width = lr_x - ul_x + 1; // dimension of rightedge_image
    // Offsets are whole pixels; shifting by one converts them to half pixels.
    int xh = ( ccca.x0h + ( x_offset << 1 ) );
    int yh = ( ccca.y0h + ( y_offset << 1 ) );
    StuffDirTurnonTable ( DIR_TURNON_TABLE, image_width );
    StuffDirTurnonTable ( RIGHTEDGE_DIR_TURNON_TABLE, rightedge_image_width );
    if ( ! ccca.isHole() ) {
      // Contours and holes start on opposite sides of the first crack: the row below (yh + 1) or
      // above (yh - 1).
      im_ptr = ( ( yh + 1 ) / 2 )*image_width + ( xh / 2 );
                                 // this is right edge at start of contour cc
      rightedge_im_ptr = ( ( yh + 1 ) / 2 - ul_y ) * rightedge_image_width +
                         ( xh / 2 - ul_x );
    }
    else {
      im_ptr = ( ( yh - 1 ) / 2 )*image_width + ( xh / 2 );
                                 // this is right edge at start of hole cc
      rightedge_im_ptr = ( ( yh - 1 ) / 2 - ul_y ) * rightedge_image_width +
                         ( xh / 2 - ul_x );
    }
    for ( int i = 1; i < size; i++ ) {
      int dir = cc_array[i];
      xh += MCCC_DIR_XH_OFFSET_TABLE[dir];
      yh += MCCC_DIR_YH_OFFSET_TABLE[dir];
      // Java's % keeps the sign of the dividend. Adding an even million keeps the operand
      // non-negative for xh down to -1000000, so the bit is 0 or 1 with parity unchanged.
      int vert_crack_indicator = ( xh + 1000000 ) % 2;
      int dir_crack_table_index = ( dir << 1 ) + vert_crack_indicator;
      // Both pointers advance before the region test, so steps outside the region still keep later
      // positions right.
      im_ptr += DIR_TURNON_TABLE[dir_crack_table_index];
      rightedge_im_ptr += RIGHTEDGE_DIR_TURNON_TABLE[dir_crack_table_index];
      // check whether inside region of interest
      int x = im_ptr % image_width;
      int y = im_ptr / image_width;
      // The test uses the image pointer only. The right-edge pointer is written only for pixels
      // inside the region.
      if ( x < ul_x || y < ul_y || x > lr_x || y > lr_y )
        continue;
      // Every crack pixel is set to 1, even when it is not a right edge.
      grid[im_ptr] = 1;
       // assume white is non-inside bg as far as inverted algorithm is concerned
      if ( RIGHTEDGE_INDICATOR_TABLE[dir_crack_table_index] == 1 )
        rightedge_grid[rightedge_im_ptr] = 1;
    }
  }

  /** Map the area of the MCCCCurveArrray with the contents of the
    * <code>detectionArray</code>.
    * All points touched by the MCCCCurveArray's full meat are mapped,
    * the sides, even those touching external voids, inclusive.
    * Note also, that the void edges are included in the mapping.
    * @param detectionArray the array the MCCCCurveArray is to be mapped into
    * @param int image_width the full width of each row in the image,
    *          note: if the detectionArray is a small patch section,
    *          the width is the image's width, not the patch's width
    * @param x_offset value in pixels to add to the point's x coord
    * @param y_offset value in pixels to add to the point's y coord
    */
  public void drawSelfIntoArray ( GeometryDataObject[][] detectionArray,
		  int image_width, float x_offset, float y_offset ) {
    int im_ptr = 0;
    // The half-pixel sum is truncated to int, so fractional offsets are cut off.
    int xh = (int) (this.x0h + ( x_offset * (float) 2.0 ));
    int yh = (int) (this.y0h + ( y_offset * (float) 2.0 ));
    // Refills the shared DIR_TURNON_TABLE with this image width.
    StuffDirTurnonTable ( DIR_TURNON_TABLE, image_width );
    if ( ! isHole() ) {
      im_ptr = ( ( yh + 1 ) / 2 )*image_width + ( xh / 2 );
                                 // this is right edge at start of contour cc
    }
    else {
      im_ptr = ( ( yh - 1 ) / 2 )*image_width + ( xh / 2 );
                                 // this is right edge at start of hole cc
    }
    for ( int i = 1; i < length; i++ ) { // element 0 of the cc array is not read
      int dir = cc_array[i];
      xh += MCCC_DIR_XH_OFFSET_TABLE[dir];
      yh += MCCC_DIR_YH_OFFSET_TABLE[dir];
      int vert_crack_indicator = ( xh + 1000000 ) % 2;
      int dir_crack_table_index = ( dir << 1 ) + vert_crack_indicator;
      im_ptr += DIR_TURNON_TABLE[dir_crack_table_index];
      int x = im_ptr % image_width;
      int y = im_ptr / image_width;
      // Indexed [x][y] with no bounds check, so every visited pixel must fall inside
      // detectionArray or an ArrayIndexOutOfBoundsException follows.
      detectionArray[x][y] = this;
    }
  }

} // end of class MCCCCurveArray
