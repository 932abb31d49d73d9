package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

import java.util.Enumeration;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.tokens.s;

import jigl.image.BinaryImage;

/**
 * Traces the boundaries of black regions in the padded byte image into direction-code contours.
 * They are kept in m_mcccca_list in padded coordinates.
 */
public class MidCrack extends GeometryDataObject {
    //  The MidCrack class works on a binary image that includes a padding of 1
    //    around a normal image of a certain size.  That padded image is kept
    //    in the byte_data member variable.
		//--------------------- standard 8-directions

  public static final int RIGHT = 0;
  public static final int UPRIGHT = 1;
  public static final int UP = 2;
  public static final int UPLEFT = 3;
  public static final int LEFT = 4;
  public static final int DOWNLEFT = 5;
  public static final int DOWN = 6;
  public static final int DOWNRIGHT = 7;

  public static boolean debug_p = false;
	
  public static void setDebug (boolean val) { debug_p = val; }

  public static boolean check_consistency_p = false;


		

  public static Bitmap bitmap_for_saving_if_emergency_error;
  public static int error_image_width;
  public static int error_image_height;

      //------------------- fields
  public Bitmap bitmap;

    //  The padded image -- 1 pixel thick around the actual image.
    //   The variables must be kept in accord with each other.
  public BinaryImage jigl_binary_image;
  /**
   * Row-major with stride m_padded_image_width: pixel (x, y) is at y * m_padded_image_width + x.
   * Black is 1 and white is 0.
   */
  public byte[] byte_data;
  public DList /* of MCCCCurveArray */m_mcccca_list = null;
  public int m_padded_image_width, m_padded_image_height;
  public float ul_x_loc, ul_y_loc;

  protected boolean m_b_cutMarkedBinary = false;
  public void setCutMarkedBinary(boolean b_cutMarkedBinary){
    m_b_cutMarkedBinary = b_cutMarkedBinary;
  }

    //------------------- table-allocation
  public MCCCCurveArray temp_mcccca = null;
  public int[] temp_cc_array = null;
  public int[] temp_edge_pixel_id_array = null;

    public static final byte BLACK_PIXEL = 1;
    public static final byte WHITE_PIXEL = 0;
    public static final int m_padding_width = 1;
    public static final int QUIESCENCE = 1000000;

    public static final int CCCA_LENGTH_SLACK = 10;

    
    // Marks, per (direction, crack) table index, the cracks that lie on a right edge.
    public static final int[] RIGHTEDGE_INDICATOR_TABLE = MCCCCurveArray.RIGHTEDGE_INDICATOR_TABLE;


    //-------------------------- constructor
  public MidCrack(Bitmap bitmap_init) {
    super();
    // One pixel of padding on each side.
    m_padded_image_width = bitmap_init.getWidth() + 2;
    m_padded_image_height = bitmap_init.getHeight() + 2;
    ul_x_loc = bitmap_init.getX();
    ul_y_loc = bitmap_init.getY();

    jigl_binary_image = (BinaryImage)bitmap_init.getJiglImage();
    byte_data = Bitmap.makeByteArray1d(jigl_binary_image.getData(), 1);

    stuffMidCrackThinningLookupTables(m_padded_image_width);
  }

    public MidCrack(byte[] bytes, float f_x, float f_y, int i_width, int i_height) {
	m_padded_image_width = i_width + 2;
	m_padded_image_height = i_height + 2; 
	ul_x_loc = f_x; 
	ul_y_loc = f_y; 
	byte_data = Bitmap.padByteArray1d(bytes, i_width, i_height, 1);
	stuffMidCrackThinningLookupTables(m_padded_image_width);
    }

  public Bitmap makeBitmap() {
    byte[][] twod_byte_data = Bitmap.makeByteArray2d(byte_data,
						     m_padded_image_width,
						     m_padded_image_height,
						     1);

    // Drops the two padding columns and rows to get the image size back.
    BinaryImage jigl_binary_image =
      new BinaryImage(m_padded_image_width - 2,
		      m_padded_image_height - 2,
		      twod_byte_data);

    Bitmap bitmap = new Bitmap(jigl_binary_image, ul_x_loc, ul_y_loc);
    return bitmap;
  }

  public DList getMCCCCurveArrays() {
    DList mcccca_list_ret = new DList();
    if (m_mcccca_list == null)
      {
        accumulateMCCCCAs();
      }
    MCCCCurveArray mcccca, mcccca_copy;
    for (Enumeration iterator = m_mcccca_list.elements();
	 iterator.hasMoreElements();
	 )	{
	    mcccca = (MCCCCurveArray) iterator.nextElement();
	    mcccca_copy = new MCCCCurveArray(mcccca);
	    // Contours are in padded pixel indices, where image pixel 0 sits at index 1. The -1 moves
	    // them to the bitmap's location.
	    mcccca_copy.translate(ul_x_loc - 1, ul_y_loc - 1);
	    mcccca_list_ret.add(mcccca_copy);
	}
    return mcccca_list_ret;
    }


    //--------------------------- contour accumulation 

  public void accumulateMCCCCAs() {
    int ul_x = m_padding_width;
    int ul_y = m_padding_width;
    int lr_x = m_padded_image_width - m_padding_width - 1;
    int lr_y = m_padded_image_height - m_padding_width - 1;
    int image_size = m_padded_image_width * m_padded_image_height;
    
    // The +3 adds the aux frame around the inclusive range. For a 10x5 image: padded 12x7, lr =
    // (10,5), aux 12*7 = 84 bytes.
    int aux_image_size = (lr_x - ul_x + 3) * (lr_y - ul_y + 3);
    byte[] aux_byte_data = new byte[aux_image_size];
    
    m_mcccca_list = accumulateMidCrackContoursFromByteArray(byte_data, 
				        m_padded_image_width, m_padded_image_height, 
					aux_byte_data,
				        ul_x, ul_y, lr_x, lr_y, 7);

  }


    public void midCrackContourThin(int max_passes) {
	int ul_x = m_padding_width;
	int ul_y = m_padding_width;
	int lr_x = m_padded_image_width - m_padding_width - 1;
	int lr_y = m_padded_image_height - m_padding_width - 1;
	midCrackContourThin(ul_x, ul_y, lr_x, lr_y, max_passes);
    }



    public void midCrackContourThin(int ul_x, int ul_y, int lr_x, int lr_y, int max_passes) {
	int image_size = m_padded_image_width * m_padded_image_height;
	int aux_image_size = (lr_x - ul_x + 3) * (lr_y - ul_y + 3);
	byte[] aux_byte_data = new byte[aux_image_size];
	// An existing contour list is reused, so the bounds passed here only matter on the first call.
	if (m_mcccca_list == null)
	    {
		m_mcccca_list = accumulateMidCrackContoursFromByteArray(byte_data, 
						      m_padded_image_width, m_padded_image_height, 
						      aux_byte_data,
						      ul_x, ul_y, lr_x, lr_y, 7);
	    }
	
	DList /* of MCCCCurveArray */thinned_mcccca_list
           = thinMCCCCurveArrays(m_mcccca_list, byte_data, 
				 m_padded_image_width, m_padded_image_height, max_passes, true);
	// The thinned list replaces the stored one, so later calls start from thinned contours.
	m_mcccca_list = thinned_mcccca_list;
    }


  /**
   * Acts on jigl_binary_image only, not on byte_data. Only the Bitmap constructor sets
   * jigl_binary_image.
   */
  public void whitenBorder() {
    jigl_binary_image.whitenBorder();
  }

    /**
     * Zeros the outline of the inclusive rectangle, rows ul_y and lr_y and columns ul_x and lr_x,
     * using padded_image_width as the row stride.
     */
    public void whitenByteArrayBorder(byte[] aux_image, int padded_image_width,
			  int padded_image_height,
			  int ul_x, int ul_y, int lr_x, int lr_y) {
	int ul_ptr = ul_y * padded_image_width + ul_x;
	int ptr1 = ul_ptr;
	int ptr2 = lr_y * padded_image_width + ul_x;
	for (int x = ul_x; x <= lr_x; x++)
	    {
		aux_image[ptr1++] = 0;
		aux_image[ptr2++] = 0;
	    }

	ptr1 = ul_ptr;
	ptr2 = ul_y * padded_image_width + lr_x;

	for (int y = ul_y; y <= lr_y; y++)
	    {
		aux_image[ptr1] = 0; 
		ptr1 += padded_image_width;
		aux_image[ptr2] = 0;
		ptr2 += padded_image_width;
	    }
    }


    public DList /* of MCCC */accumulateMidCrackContoursFromByteArray(byte[] unpacked_binary_image,
                       int padded_image_width, int padded_image_height,
                       byte[] aux_region_image,
                       int upper_left_i, int upper_left_j,
                       int lower_right_i, int lower_right_j,
                       int min_ca_length) {
	byte pixel_color = WHITE_PIXEL, aux_pixel_color = WHITE_PIXEL;
	DList /* of MCCC */mcccca_list = new DList();
	// Holds one contour at a time, with two leading slots for the wrapped codes. It is dropped
	// after the scan.
	temp_cc_array = new int[(padded_image_width * padded_image_height) / 2];
	// the next two are inputs to traceBoundaryContour

	byte[] image = unpacked_binary_image;
	int im_width = padded_image_width;

	byte[] aux_image = aux_region_image;
	int ul_i = upper_left_i;
	int ul_j = upper_left_j;
	int lr_i = lower_right_i;
	int lr_j = lower_right_j;

	int region_height = lr_j - ul_j + 3;
	int region_width = lr_i - ul_i + 3;

	int this_contour_length;
	int x0h, y0h;

	// Both line pointers start one row back and are advanced at the top of the loop. Aux row 0 and
	// column 0 are the frame.
	int image_line_ptr = (ul_j - 1) * padded_image_width + ul_i;
	int aux_image_line_ptr = 1;
	int j, i;
	int image_ptr, aux_image_ptr;

	byte left_pixel_color, left_aux_pixel_color;
	MCCCCurveArray mcccca;

	for (j = ul_j; j <= lr_j; j++)
	{
	    image_line_ptr += padded_image_width;
	    aux_image_line_ptr += region_width;
	    image_ptr = image_line_ptr;
	    aux_image_ptr = aux_image_line_ptr;
	    // Reset per row so the first pixel of each row counts as having a white left neighbour.
	    pixel_color = WHITE_PIXEL;
	    // The frame cell left of the row start, which a trace may already have marked.
	    aux_pixel_color = aux_image[aux_image_ptr - 1];
	    for (i = ul_i; i <= lr_i; i++) {
		left_pixel_color = pixel_color;
		left_aux_pixel_color = aux_pixel_color;
		pixel_color = image[image_ptr++];
		aux_pixel_color = aux_image[aux_image_ptr++];

		// a black pixel with a white left neighbour whose contour is not traced yet
		if ((left_pixel_color == WHITE_PIXEL || i == ul_i)
			&& pixel_color == BLACK_PIXEL &&
			(aux_pixel_color == WHITE_PIXEL || 
			 left_aux_pixel_color == WHITE_PIXEL)
		    ) 
		{
		    // The tracer marks every black and white cell it passes in aux_image, so the aux test
		    // above keeps an already traced contour from being started again.
		    this_contour_length = traceBoundaryContour
			    ( image, aux_image, temp_cc_array, 
			      i, j, ul_i, ul_j, lr_i, lr_j, 
			      region_width, im_width);

		    if (temp_cc_array[1] == DOWNLEFT) // hole_p as computed by traceBoundaryContour
		    {
			// The start point uses doubled coordinates: y0h = 2j-1 is half a pixel above row j.
			// For example, i=4, j=3 gives (8,5) when the last code is 5, and (6,5) otherwise.
			x0h = i * 2;
			y0h = j * 2 - 1;
		    } 
		    else {
			x0h = (i - 1) * 2;
			y0h = j * 2 - 1;
		    }

		    mcccca = new MCCCCurveArray(temp_cc_array, x0h, y0h, this_contour_length);
		    mcccca_list.add(mcccca);
		}

	    }

	}
	temp_cc_array = null;

	return mcccca_list;
    }


    public static int traceBoundaryContour(byte[] image, byte[] aux_image, 
             int[] cc_array, int initial_bi, int initial_bj, 
             int ul_i, int ul_j, int lr_i, int lr_j, 
             int region_width, int im_width) {
        int bi = initial_bi;
        int bj = initial_bj;
        int qqor = DOWN;
        int contour_length = 2;
        // aux_image has a one-cell frame, so region pixel (ul_i, ul_j) maps to aux cell (1,1).
        // With ul 1 and region_width 12, pixel (4,3) maps to (3-1+1)*12 + 4-1+1 = 40. The
        // white-side cell starts just left of it.
        int aux_image_b_ptr = (initial_bj - ul_j + 1) * region_width + initial_bi - ul_i + 1;
        int aux_image_w_ptr = aux_image_b_ptr - 1;
        int image_b_ptr = initial_bj * im_width + initial_bi;

        int cc_array_ptr = 2;
        aux_image[aux_image_b_ptr] = 1;
        aux_image[aux_image_w_ptr] = 1;

        // The loop ends when the trace is back on the start pixel heading DOWN again; the
        // contour_length != 2 test only lets the first step leave from that state. A lone black
        // pixel turns four times in place and writes 7, 1, 3, 5.
        while(	!(	bi == initial_bi && bj == initial_bj 
			&& qqor == DOWN && contour_length != 2	))
        {
            switch (qqor) {
                 
                case RIGHT:    // qqor == RIGHT
                    // Each case tests the pixel straight ahead first, then the one diagonally
                    // ahead on the white side. A diagonal move is taken only when both are black,
                    // so the traced pixels stay 4-connected. Pixels past the ul/lr limits count as
                    // white, which keeps the trace inside the region.
                    if (image[image_b_ptr + 1] == 0 || bi >= lr_i)
                    {
                        qqor = UP;
                        aux_image_w_ptr = aux_image_w_ptr - region_width + 1;
                        cc_array[cc_array_ptr++] = 1;
                    } else if (image[image_b_ptr + im_width + 1] == 0 || bj >= lr_j)
                    {
                        bi++;
                        image_b_ptr++;
                        aux_image_b_ptr++;
                        aux_image_w_ptr++;
                        cc_array[cc_array_ptr++] = 0;
                    } else {   // qqor == DOWNRIGHT
                        bi++;
                        bj++;
                        image_b_ptr = image_b_ptr + im_width + 1;
                        aux_image_b_ptr = aux_image_b_ptr + region_width + 1;
                        qqor = DOWN;
                        cc_array[cc_array_ptr++] = 7;
                    }
                    break;
                case UP:    // qqor == UP
                    if (image[image_b_ptr - im_width] == 0 || bj <= ul_j) 
                    {
                        qqor = LEFT;
                        aux_image_w_ptr = aux_image_w_ptr - region_width - 1;
                        cc_array[cc_array_ptr++] = 3;
                    } else if (image[image_b_ptr - im_width + 1] == 0 || bi >= lr_i) 
                    {
                        bj--;
                        image_b_ptr -= im_width;
                        aux_image_b_ptr -= region_width;
                        aux_image_w_ptr -= region_width;
                        cc_array[cc_array_ptr++] = 2;
                    } else {   // qqor == RIGHTUP
                        bi++;
                        bj--;
                        image_b_ptr = image_b_ptr - im_width + 1;
                        aux_image_b_ptr = aux_image_b_ptr - region_width + 1;
                        qqor = RIGHT;
                        cc_array[cc_array_ptr++] = 1;
                    }
                    break;
                case LEFT:    // qqor == LEFT
                    if (image[image_b_ptr - 1] == 0 || bi <= ul_i) 
                    {
                        qqor = DOWN;
                        aux_image_w_ptr = aux_image_w_ptr + region_width - 1;
                        cc_array[cc_array_ptr++] = 5;
                    } else if (image[image_b_ptr - im_width - 1] == 0 || bj <= ul_j) 
                    {
                        bi--;
                        image_b_ptr--;
                        aux_image_b_ptr--;
                        aux_image_w_ptr--;
                        cc_array[cc_array_ptr++] = 4;
                    } else {   // qqor == UPLEFT
                        bi--;
                        bj--;
                        image_b_ptr = image_b_ptr - im_width - 1;
                        aux_image_b_ptr = aux_image_b_ptr - region_width - 1;
                        qqor = UP;
                        cc_array[cc_array_ptr++] = 3;
                    }
                    break;
                case DOWN:    // qqor == DOWN
                    if (image[image_b_ptr + im_width] == 0 || bj >= lr_j) 
                    {
                        qqor = RIGHT;
                        aux_image_w_ptr = aux_image_w_ptr + region_width + 1;
                        cc_array[cc_array_ptr++] = 7;
                    } else if (image[image_b_ptr + im_width - 1] == 0 || bi <= ul_i) 
                    {
                        bj++;
                        image_b_ptr += im_width;
                        aux_image_b_ptr += region_width;
                        aux_image_w_ptr += region_width;
                        cc_array[cc_array_ptr++] = 6;
                    } else {   // qqor == LEFTDOWN
                        bi--;
                        bj++;
                        image_b_ptr = image_b_ptr + im_width - 1;
                        aux_image_b_ptr = aux_image_b_ptr + region_width - 1;
                        qqor = LEFT;
                        cc_array[cc_array_ptr++] = 5;
                    }
                    break;
            }
            aux_image[aux_image_b_ptr] = 1;
            aux_image[aux_image_w_ptr] = 1;
            contour_length++;
        }
	// Removes the start offset of 2 that counted the two leading slots.
	contour_length--;
	// the first two entries repeat the last two directions of the contour
	cc_array[0] = cc_array[contour_length - 1];
	cc_array[1] = cc_array[contour_length];
        // Returns the number of codes n, stored at cc_array[2..n+1]. For a lone pixel
        // contour_length reaches 6, is cut to 5 above, cc_array[0] = 3, cc_array[1] = 5, and 4 is
        // returned.
        return (contour_length - 1);
    }



  	public static int traceBoundaryContour8(byte[] image,
		byte[] aux_image, 
		int[] cc_array, int initial_bx, int initial_by, 
		int ul_x, int ul_y, int lr_x, int lr_y, 
		int region_width, int im_width) {


		int direction = DOWN;		
		int aux_image_black_index = (initial_by - ul_y + 1) * region_width + initial_bx - ul_x + 1;
		int aux_image_white_index = aux_image_black_index-1;
		int image_b_index = initial_by*im_width + initial_bx;
		int image_b_indexStart=image_b_index;
		int cc_array_index = 2;
		aux_image[aux_image_black_index] = 1;
		aux_image[aux_image_white_index] = 1;
		
		do 
		{ 
			switch (direction) 
			{ 
			
			case RIGHT:    // if direction == RIGHT
			{
				// Unlike traceBoundaryContour, the diagonal pixel is tried first and taken even
				// when the pixel straight ahead is white, so 8-connected pixels form one contour.
				// There is no region limit check: the pixels around the object must be 0, as the
				// white padding is, or the reads run into neighbouring rows or past the array.
				int i_lookingAt = image_b_index + im_width+1;
				if (image[i_lookingAt] == 1) {
					image_b_index = i_lookingAt;
					aux_image_black_index=aux_image_black_index + region_width + 1;
					aux_image[aux_image_black_index] = 1;
					cc_array[cc_array_index++] = 7;
					direction = DOWN;
				}else{
					aux_image_white_index++;
					aux_image[aux_image_white_index] = 1;
					i_lookingAt = image_b_index + 1;			
					if (image[i_lookingAt ] == 1) {
						image_b_index = i_lookingAt;
						aux_image_black_index++;
						aux_image[aux_image_black_index] = 1;
						cc_array[cc_array_index++] = 0;
						direction = RIGHT;

					}
					else{
						aux_image_white_index -= region_width;
						aux_image[aux_image_white_index] = 1;
						cc_array[cc_array_index++] = 1;
						direction = UP;					
					}
				
				}
				break;
			}

			case UP:    // direction == UP
			{
				int i_lookingAt = image_b_index - im_width + 1;
				if (image[i_lookingAt] == 1) {
					image_b_index = i_lookingAt;
					aux_image_black_index = aux_image_black_index - region_width + 1;
					aux_image[aux_image_black_index] = 1 ;
					cc_array[cc_array_index++] = 1;
					direction = RIGHT;
				}
				else
				{
					aux_image_white_index  -= region_width ;
					aux_image[aux_image_white_index] = 1;
					i_lookingAt = image_b_index -im_width;
					if (image[i_lookingAt] == 1) {
						image_b_index =  i_lookingAt;
						aux_image_black_index -= region_width;
						aux_image[aux_image_black_index] = 1;
						cc_array[cc_array_index++] = 2;
						direction = UP;

					}
					else{
						aux_image_white_index--;
						aux_image[aux_image_white_index] = 1;
						
						cc_array[cc_array_index++] = 3;
						direction = LEFT;					
					}

				}
				break;
			}

			case LEFT:    // direction == LEFT
			{
				int i_lookingAt = image_b_index - im_width - 1 ;	
				if (image[i_lookingAt] == 1) {
					image_b_index = i_lookingAt;
					aux_image_black_index = aux_image_black_index - region_width - 1 ;
					aux_image[aux_image_black_index] = 1;
					cc_array[cc_array_index++] = 3;
					direction = UP;		
				}
				else
				{
					aux_image_white_index--;
					aux_image[aux_image_white_index] = 1;
					i_lookingAt = image_b_index -1 ;
					if (image[i_lookingAt] == 1) {
						image_b_index = i_lookingAt;
						aux_image_black_index--;
						aux_image[aux_image_black_index] = 1;
						cc_array[cc_array_index++] = 4;
						direction = LEFT;
					}
					else{
						aux_image_white_index += region_width;
						aux_image[aux_image_white_index]  = 1;
						cc_array[cc_array_index++] = 5;
						direction = DOWN;					
					}

				}
				break;
			}

			case DOWN:    // direction == DOWN
			{
				int i_lookingAt = image_b_index + im_width - 1;
				if (image[i_lookingAt] == 1) {
					image_b_index = i_lookingAt;
					aux_image_black_index = aux_image_black_index + region_width-1;
					aux_image[aux_image_black_index] = 1;
					cc_array[cc_array_index++] = 5;
					direction = LEFT;

				}
				else
				{			
					aux_image_white_index += region_width;
					
					
					aux_image[aux_image_white_index] = 1 ;
					i_lookingAt = image_b_index + im_width;
					if (image[image_b_index + im_width] == 1) {
						
						
						image_b_index =  i_lookingAt;
						aux_image_black_index += region_width;
						aux_image[aux_image_black_index] = 1;
						cc_array[cc_array_index++] = 6;
						direction = DOWN;
					}
					else{
						aux_image_white_index ++;
						aux_image[aux_image_white_index] = 1;
						cc_array[cc_array_index++] = 7;
						direction = RIGHT;					
					}	

				}
				break;
			}
			}
		} 
		while (image_b_indexStart!= image_b_index || direction!= DOWN || cc_array_index==2) ;

		// With n codes at 2..n+1 the index stands at n+2. Two decrements copy the last and
		// second-to-last codes into slots 1 and 0 and return n, the same layout
		// traceBoundaryContour uses.
		cc_array_index--;
		cc_array[1] = cc_array[cc_array_index];
		cc_array_index--;
		cc_array[0] = cc_array[cc_array_index];

		return cc_array_index;		 
		
}

    public static int traceCutBoundaryContour8(byte[] image, byte[] aux_image,
             int[] cc_array, int initial_bx, int initial_by,
             int ul_x, int ul_y, int lr_x, int lr_y,
             int region_width, int im_width) {
        throw new RuntimeException("traceCutBoundaryContour8 not implemented");
    }


    //--------------------------- contour display 

    public void renderMCCCCurveArraysIntoBinaryImage(DList mcccca_list,
                                                        byte[] binary_image,
                                                        int padded_image_width,
                                                        int ul_x, int ul_y,
                                                        int lr_x, int lr_y,
                                                        int x_offset, int y_offset) {
	byte color;
	int image_ptr, reim_ptr, i, j, bim_line_ptr;
        MCCCCurveArray mcccca;

        int region_width = lr_x - ul_x + 1;
        int region_height = lr_y - ul_y + 1;
        // No frame here. reim_ptr runs straight through, since each row has exactly region_width
        // cells.
        byte[] rightedge_image = new byte[region_width * region_height];
        for (Enumeration iterator = mcccca_list.elements();
             iterator.hasMoreElements();
         ) {
            mcccca = (MCCCCurveArray) iterator.nextElement();
            drawMCCCCurveArrayInto2dArrayMarkRightedge (mcccca,
                                                        binary_image, padded_image_width,
                                                        rightedge_image, ul_x, ul_y,
                                                        lr_x, lr_y, x_offset, y_offset);
        }
	/* Combine so that the result is not just that of the superposition,
	   but take into account that adding a new boundary both adds pixels
	   and subtracts pixels.  So, we need to distinguish rightedges from leftedges,
	   and initialize the fill value appropriately.
	 */
	bim_line_ptr = (ul_y - 1) * padded_image_width + ul_x;
	reim_ptr = 0;    
	// Scanline fill: a black pixel starts filling, a right-edge mark stops it, and pixels in
	// between are set black. The right-edge test comes first, so a pixel marked as both ends the
	// fill.
	for (j = ul_y; j <= lr_y; j++) {
	    bim_line_ptr += padded_image_width;
	    image_ptr = bim_line_ptr;
	    color = WHITE_PIXEL;
	    for (i = ul_x; i <= lr_x; i++) 
		{ if (rightedge_image[reim_ptr] == BLACK_PIXEL)
		    {
			color = WHITE_PIXEL;
		    }
		else if (color == BLACK_PIXEL)
		    binary_image[image_ptr] = BLACK_PIXEL;
		else if (binary_image[image_ptr] == BLACK_PIXEL) // leftedge
		    color = BLACK_PIXEL;
		image_ptr++;
		reim_ptr++;
	    }
	}
    }


    //---------------------------- permanent tables 


    public int[] DIR_TURNON_TABLE = new int[16];
    public int[] RIGHTEDGE_DIR_TURNON_TABLE = new int[16];


	/** A spatial offset vector from a mid-crack along a chain-code curve array
	* of type MCCCCurveArray in eight principal directions. This offset vector
    * is in "exact integer" half-resolution units for convenience, so the units
    * are those of MidCrack pixel units. This differs by a factor of two from
    * the full-resolution general geometry pixel units used throughout most of
    * the GeometryDataObjects system.
    */
	public static final int[] MCCC_DIR_XH_OFFSET_TABLE = MCCCCurveArray.MCCC_DIR_XH_OFFSET_TABLE;

	/**
	 * Y components that pair with MCCC_DIR_XH_OFFSET_TABLE by direction.
	 */
	public static final int[] MCCC_DIR_YH_OFFSET_TABLE = MCCCCurveArray.MCCC_DIR_YH_OFFSET_TABLE;

    public static int m_temp_mcccca_size;

    
    /**
     * Byte-array index offsets for a row stride of padded_image_width. Straight directions fill
     * both slots of a pair, while diagonals fill one and leave 0. With width 12, table[2] = -11 is
     * one row up and one column right.
     */
    public void stuffDirTurnonTable(int[] table, int padded_image_width) {
	 table[0] = 1;
	 table[1] = 1;
	 table[2] = -padded_image_width + 1;
	 table[3] = 0;
	 table[4] = -padded_image_width;
	 table[5] = -padded_image_width;
	 table[6] = 0;
	 table[7] = -padded_image_width - 1;
	 table[8] = -1;
	 table[9] = -1;
	 table[10] = padded_image_width - 1;
	 table[11] = 0;
	 table[12] = padded_image_width;
	 table[13] = padded_image_width;
	 table[14] = 0;
	 table[15] = padded_image_width + 1;
	}

   public static final byte ONE_PIXEL = 0;
   public static final byte RIGHT_DIAG = 1;
   public static final byte LEFT_DIAG = 2;

    // Stock cc arrays which are copied out of in order to create short
    // MCCCCurveArray objects.  These arrays should never be modified.
    public static final int[] ONE_PIXEL_CC_ARRAY = { 3, 5, 7, 1 };

   public static final int[] RIGHT_DIAG_CC_ARRAY = { 3, 5, 7, 7, 7, 1, 3, 3 };
   public static final int[] LEFT_DIAG_CC_ARRAY = { 3, 5, 5, 5, 7, 1, 1, 1 };


  public int UPPER_YH;
  public int UPPER_LEFT_XH;
  public int UPPER_LEFT_INDEX;
  public int UPPER_RIGHT_XH;
  public int UPPER_RIGHT_INDEX;
  public boolean HOLE_CCCA_P;
  public int CURRENT_OPENING_NUMBER;
  private int this_xh;
  private int this_yh;
  private MCCCCurveArray m_short_mcccca;

    // Draws a MCCCCurveArray into binary_image.  Cracks which lie on a
    // right edge are also marked in rightedge_image, whose frame is the
    // box (ul_x, ul_y) - (lr_x, lr_y).
    public void drawMCCCCurveArrayInto2dArrayMarkRightedge(MCCCCurveArray mcccca,
							   byte[] binary_image,
							   int padded_image_width,
							   byte[] rightedge_image,
							   int ul_x,
							   int ul_y,
							   int lr_x,
							   int lr_y,
							   int x_offset,
							   int y_offset)
    {
	int[] cc_array = mcccca.cc_array;
	int size = mcccca.length;
	// The rightedge frame is inclusive of both corners.
	int rightedge_padded_image_width = lr_x - ul_x + 1;
	int printp = 0;
       	// h coordinates run at twice pixel resolution, so pixel offsets are doubled before they
       	// are added.
       	int xh = mcccca.x0h + (x_offset<<1),
       	    yh = mcccca.y0h + (y_offset<<1);
	int im_ptr;
	int rightedge_im_ptr;
	int vert_crack_indicator;
	int dir_crack_table_index;

	// stuff the DIR_TURNON_TABLE.
	stuffDirTurnonTable(DIR_TURNON_TABLE, padded_image_width);
	
	// stuff the RIGHTEDGE_DIR_TURNON_TABLE.
	stuffDirTurnonTable(RIGHTEDGE_DIR_TURNON_TABLE, rightedge_padded_image_width);
	
	int length = mcccca.length;
	if (!mcccca.isHole()){
	    // Non-hole curves start on the pixel below the start crack and holes start on the one
	    // above. For example, yh = 5 gives row 3 here and row 2 for a hole.
	    im_ptr = ((yh + 1)/2)*padded_image_width + (xh/2);
	    rightedge_im_ptr = ((yh - ul_y + 1)/2)*rightedge_padded_image_width + ((xh - ul_x)/2); 
	}
	else {
	    im_ptr = ((yh - 1)/2)*padded_image_width + (xh/2);
	    rightedge_im_ptr = ((yh - ul_y - 1)/2)*rightedge_padded_image_width + ((xh - ul_x)/2); 
	}

	// Index 0 is not walked as a direction step.
	for (int i = 1; i < size; i++){
	    int dir = cc_array[i];
	    xh += MCCC_DIR_XH_OFFSET_TABLE[dir];
	    yh += MCCC_DIR_YH_OFFSET_TABLE[dir];
	    
	    // Java's % keeps the sign of the dividend, so a negative xh would give -1. Adding the even
	    // constant 1000000 keeps the parity but makes it non-negative for xh above -1000000; for
	    // example, xh = -3 gives 999997 % 2 = 1.
	    vert_crack_indicator = (xh + 1000000)%2;
	    // Each direction has two table slots, one per crack parity, so dir 3 on an odd xh uses
	    // index 7. The 16-entry tables limit dir to 0..7.
	    dir_crack_table_index = (dir<<1) + vert_crack_indicator;
	    im_ptr += DIR_TURNON_TABLE[dir_crack_table_index];
	    rightedge_im_ptr += RIGHTEDGE_DIR_TURNON_TABLE[dir_crack_table_index];

	    // There is no bounds check, so every pixel the curve visits must lie inside both images.
	    binary_image[im_ptr] = 1;
	    if (RIGHTEDGE_INDICATOR_TABLE[dir_crack_table_index] == 1)
		rightedge_image[rightedge_im_ptr] = 1;
	}
    }

    
    // Setup code for thinning.  Must be called prior to thinning.  Sets 
    // m_temp_mcccca_size based on mcccca_list.
    public static void setTempMCCCCASize(DList mcccca_list)
    {
	int longest_needed = 100;
	MCCCCurveArray mcccca;

	for (Enumeration e = mcccca_list.elements(); e.hasMoreElements();)
	    {
		mcccca = ((MCCCCurveArray)e.nextElement());
		longest_needed = Fmath.max(longest_needed,
					   mcccca.cc_array.length);
	    }
	
	// The buffer is three times the longest cc_array and never smaller than 300. For example, a
	// longest length of 400 gives 1200. Past 1000000 the size is only reported; it is still used.
	m_temp_mcccca_size = longest_needed*3;
	if (m_temp_mcccca_size > 1000000)
	    {
		DebugOutput.println("Unusual situation, a very long MCCCCurveArray needs to be of length " + longest_needed);
	    }
    }
    
    // Thins a Dlist of MCCCCurveArray objects by applying
    // thinMCCCCurveArrayOnePass to each of them, pass after pass,
    // until nothing changes or max_thinning_passes is reached.
    public DList thinMCCCCurveArrays(DList mcccca_list, 
				     byte[] image, int padded_image_width,
				     int padded_image_height,
				     int max_thinning_passes,
				     boolean overwrite_permission_p)
    {
	boolean new_image_created_p = false;
	boolean thinned_p; 
	// Passes rebuild working_on_list, so a clone is taken to leave the caller's list intact.
	DList working_on_list = (DList)mcccca_list.clone(),
	    final_thinned_list = new DList();
	MCCCCurveArray mcccca=null;

	int pass_number = 1;
	boolean thinning_occured_on_this_pass_p = true;

	MCCCCurveArray[] mcccca_passer = new MCCCCurveArray[1];

	// The shared temp buffers must be sized before any pass runs. They belong to this instance, so
	// thinning calls on one MidCrack must not overlap.
	setTempMCCCCASize(mcccca_list);
	temp_mcccca = new MCCCCurveArray(m_temp_mcccca_size);
	temp_cc_array = temp_mcccca.cc_array;

	while ((thinning_occured_on_this_pass_p) && (pass_number <= max_thinning_passes))
	    {
		thinning_occured_on_this_pass_p = false;
		// Only curves that changed on the last pass are examined again. Curves that did not change
		// go straight to final_thinned_list.
		mcccca_list = working_on_list;
		working_on_list = new DList();
		
		for (Enumeration e = mcccca_list.elements(); e.hasMoreElements(); )
		    {
			mcccca = (MCCCCurveArray)(e.nextElement());
			mcccca_passer[0] = mcccca;
			thinned_p = thinMCCCCurveArrayOnePass(mcccca_passer, image,
							  padded_image_width,
							  overwrite_permission_p);
			// The one-pass call may replace the curve through the passer slot, so it is read back.
			mcccca = mcccca_passer[0];
			if (thinned_p)
			    { 
				thinning_occured_on_this_pass_p = true;
				working_on_list.add(mcccca);
			    }
			else
			    final_thinned_list.add(mcccca);
		
		    }
		
		pass_number = pass_number + 1;

		// The caller's flag applies only to the first pass; later passes may overwrite curves in
		// place.
		overwrite_permission_p = true;
	    }
	
	// Curves still changing when the pass limit is reached are kept as they stand.
	final_thinned_list = Util.nappend(working_on_list, final_thinned_list);
	
	temp_mcccca = null;
	temp_cc_array = null;

	return(final_thinned_list);
    }


    // This method handles an extremely short MCCCCurveArray: for the known
    // configurations it clears the offending pixels from the image and builds
    // a stock short curve array.  The parameter mcccca is used to create a new 
    // MCCCCurve array and so should not be reused once it is passed to this method.
    // Returns a boolean indicating if successful.
    public boolean dealWithVeryShortNonHoleMCCCCurveArray(MCCCCurveArray mcccca,
							  byte[] image,
							  int padded_image_width,
							  boolean overwrite_permission_p)
    {
	int x0h = mcccca.x0h,
	y0h = mcccca.y0h,
	xp,
	yp;
	
	int[] cc_array = mcccca.cc_array;

	// The configuration is recognised from the directions at indices 2 to 6, so cc_array needs at
	// least 7 entries. The false branches leave the image untouched.
	if ( cc_array[2] == 7 && cc_array[6] == 3)
	    {
		return(false);
	    }
	else if (cc_array[2] == 5 && cc_array[5] == 1)
	    {
		return(false);
	    }
	else if (cc_array[2] == 6 && cc_array[3] == 6)
	    {
		return(false);
	    }
	else if (cc_array[2] == 7 && cc_array[3] == 0)
	    {
		return(false);
	    }
	else if (cc_array[2] == 7 && cc_array[6] == 2)
	    {
		// This is the pixel one column to the right of the start.
		xp = (x0h + 2)/2;
		yp = (y0h + 1)/2;
		image[yp*padded_image_width + xp] = 0;
		m_short_mcccca = createShortMCCCCurveArray(mcccca,
						   x0h,
						   y0h,
						   1, // Indicates that we want a right diagonal.
						   overwrite_permission_p);
		
		return(true);
	    }
	else if (cc_array[2] == 5 && cc_array[5] == 0)
	    {
		xp = x0h/2;
		yp = (y0h + 3)/2;
	
		image[yp*padded_image_width + xp] = 0;

		m_short_mcccca = createShortMCCCCurveArray(mcccca,
						   x0h,
						   y0h,
						   2, // Indicates that we want a left diagonal.
						   overwrite_permission_p);
		
		return(true);
	    }
	else if (cc_array[2] == 6 && cc_array[4] == 1)
	    {
		xp = x0h/2;
		yp = (y0h + 1)/2;
	
		image[yp*padded_image_width + xp] = 0;
		
		m_short_mcccca = createShortMCCCCurveArray(mcccca,
						   x0h + 2,
						   y0h,
						   2, // Indicates that we want a left diagonal.
						   overwrite_permission_p);
		
		return(true);
	    }
	else if (cc_array[2] == 6  && cc_array[4] == 0 && cc_array[6] == 2)
	    {
		xp = x0h/2;
		yp = (y0h + 3)/2;
		image[yp*padded_image_width + xp] = 0;
	
		xp = (x0h + 2)/2;
		yp = (y0h + 1)/2;
		image[yp*padded_image_width + xp] = 0;

		xp = (x0h + 2)/2;
		yp = (y0h + 3)/2;
		image[yp*padded_image_width + xp] = 0;

		m_short_mcccca = createShortMCCCCurveArray(mcccca,
						   x0h,
						   y0h,
						   0, // Indicates that we want a single pixel.
						   overwrite_permission_p);

		return(true);
	    }
	else if (cc_array[2] == 6 && cc_array[4] == 0 && cc_array[6] == 3)
	    {
		xp = x0h/2;
		yp = (y0h + 3)/2;
	
		image[yp*padded_image_width + xp] = 0;

		m_short_mcccca = createShortMCCCCurveArray(mcccca,
						   x0h,
						   y0h,
						   1, // Indicates that we want a right diagonal.
						   overwrite_permission_p);

		return(true);
	    }
	else
	    {
		DebugOutput.println("unknown short configuration dir2...: " +
				   cc_array[2] + " " + 
				   cc_array[3] + " " +
				   cc_array[4] + " " +
				   cc_array[5] + " " +
				   cc_array[6]);
		return(false);
	    }
    }

    // Copies the contents of from_array into to_array until 
    // length items have been copied.
    public static void copyByteArrayContents(byte[] from_array,
					     byte[] to_array,
					     int length)
    {
	// Both arrays must hold at least length entries.
	for (int i=0; i<length; i++)
	    to_array[i] = from_array[i];
    }

    // Copies the contents of from_array into to_array until 
    // length items have been copied.
    public static void copyIntArrayContents(int[] from_array,
					    int[] to_array,
					    int length)
    {
	for (int i=0; i<length; i++)
	    to_array[i] = from_array[i];
    }

    
    // Builds a stock short mcccca at (x0h, y0h): a single pixel (spec 0),
    // a diagonal running southeast (spec 1) or one running southwest (spec 2).
    // The passed mcccca is reused only when overwriting is permitted and its
    // cc_array is long enough.
    public MCCCCurveArray createShortMCCCCurveArray(MCCCCurveArray mcccca,
					       int x0h,
					       int y0h,
					       int spec,
					       boolean overwrite_permission_p)
    {
	int length;

	// A single pixel takes 4 directions and a diagonal takes 8.
	if (spec == 0) 
	    length = 4;
	else
	    length = 8;

	// If no permission to overwrite is given, make a new one for safety.
	if (!overwrite_permission_p)
	    mcccca = new MCCCCurveArray(length);
	else if (mcccca.cc_array.length < length)
	    mcccca = new MCCCCurveArray(length);

	// length is the logical length; a reused cc_array may be longer.
	mcccca.length = length;
	
	// Set the correct h frame.
	mcccca.x0h = x0h;
	mcccca.y0h = y0h;

  	// A single pixel...
	if (spec == 0)
	    {
		copyIntArrayContents(ONE_PIXEL_CC_ARRAY, mcccca.cc_array, 4);
	    }
	// A diagonal running southeast.
	else if (spec == 1){
	    copyIntArrayContents(RIGHT_DIAG_CC_ARRAY, mcccca.cc_array, 8);
	}
	// A diagonal running southwest.
	else if (spec == 2){
	    copyIntArrayContents(LEFT_DIAG_CC_ARRAY, mcccca.cc_array, 8);
	}
	
	return(mcccca);
    }

    // The reason here that we can get away with destructively modifying the mcccca
    // and then return it is that we assume immediate and final use of the value
    // by the calling code.
    public MCCCCurveArray thinme(MCCCCurveArray mcccca)
    {
	// The scratch buffer is about 10% larger than the input plus 10. For example, a length of 200
	// gives 230.
	int temp_size = (int)(mcccca.cc_array.length*1.1F + 10.0F);
	MCCCCurveArray[] passer = new MCCCCurveArray[1];
	passer[0] = mcccca;
	
	temp_mcccca = new MCCCCurveArray(temp_size);
	temp_cc_array = temp_mcccca.cc_array;
	// byte_data and m_padded_image_width must already be set.
	thinMCCCCurveArrayOnePass(passer, byte_data, m_padded_image_width, false);
	
	temp_mcccca = null;
	temp_cc_array = null;
	return(passer[0]);
    }

	/** A table for the mapping from direction and crack type to the
	* associated pixel offset for one chain-code step, stored as 8 pairs
	* with the second member of each pair selected by the crack type.
	*/
	public int[] CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE = new int[16];

	/** A lookup table for target spot X coordinates for convex 4s
	*/
	public static final int[] CONVEX_4_TARGET_XH_LOOKUP_TABLE = { 1, 0, -1, 0, -1, 0, 1, 0 };

	/** A lookup table for target spot Y coordinates for convex 4s
	*/
	public static final int[] CONVEX_4_TARGET_YH_LOOKUP_TABLE = { -1, 0, -1, 0, 1, 0, 1, 0 };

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
	public static final int[] NON_HOLE_OPENING_OLD_CA_STARTING_I_TABLE = { 1, 1, 2, 1, 5, 4, 2, 2, 1, 3, 2, 1, 4, 1, 3, 1, 1 };

	/** Like NON_HOLE_OPENING_OLD_CA_STARTING_I_TABLE, but for
	* the index of the first cc array entry in the new chain-code curve array.
	* The actual value used is one larger.
	*/
	public static final int[] NON_HOLE_OPENING_NEW_CA_STARTING_I_TABLE = { 0, 2, 0, 1, 5, 4, 1, 3, 0, 2, 2, 1, 4, 0, 3, 0, 2 };

	/** A lookup table with the X offsets of the start point and the
	* following points of the new curve array when thinning non-hole MCCC
	* curve arrays, 8 entries per opening number, with -10 as a terminator.
	*/
	public static final int[] NON_HOLE_OPENING_STARTING_XH_TABLE = {
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 0 (never produced)
        1,   0,  -1, -10,   0,   0,   0,   0,   // opening 1
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 2
        0,  -1, -10,   0,   0,   0,   0,   0,   // opening 3
        1,   0,  -1,   0,   1,   2, -10,   0,   // opening 4
        2,   0,  -1,   0,   2, -10,   0,   0,   // opening 5
        2,   1, -10,   0,   0,   0,   0,   0,   // opening 6
        2,   1,   0,  -1, -10,   0,   0,   0,   // opening 7
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 8
        0,  -1,  -2, -10,   0,   0,   0,   0,   // opening 9
        2,   0,  -1, -10,   0,   0,   0,   0,   // opening 10
        0,  -1, -10,   0,   0,   0,   0,   0,   // opening 11
        1,   0,  -1,   0,   1, -10,   0,   0,   // opening 12
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 13 (never produced)
        1,   0,  -1,  -2, -10,   0,   0,   0,   // opening 14
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 15
        0,  -1,  -1, -10,   0,   0,   0,   0,   // opening 16
    };

	/** Y offsets for start points corresponding those in
	* NON_HOLE_OPENING_STARTING_XH_TABLE
	*/
	public static final int[] NON_HOLE_OPENING_STARTING_YH_TABLE = {
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 0 (never produced)
        1,   0,   1, -10,   0,   0,   0,   0,   // opening 1
        2, -10,   0,   0,   0,   0,   0,   0,   // opening 2
        0,   1, -10,   0,   0,   0,   0,   0,   // opening 3
        1,   0,   1,   2,   3,   4, -10,   0,   // opening 4
        0,   0,   1,   2,   2, -10,   0,   0,   // opening 5
        2,   3, -10,   0,   0,   0,   0,   0,   // opening 6
        0,   1,   2,   3, -10,   0,   0,   0,   // opening 7
        2, -10,   0,   0,   0,   0,   0,   0,   // opening 8
        0,   1,   2, -10,   0,   0,   0,   0,   // opening 9
        0,   0,   1, -10,   0,   0,   0,   0,   // opening 10
        0,   1, -10,   0,   0,   0,   0,   0,   // opening 11
        1,   0,   1,   2,   3, -10,   0,   0,   // opening 12
        0, -10,   0,   0,   0,   0,   0,   0,   // opening 13 (never produced)
        1,   0,   1,   2, -10,   0,   0,   0,   // opening 14
        2, -10,   0,   0,   0,   0,   0,   0,   // opening 15
        0,   1,   3, -10,   0,   0,   0,   0,   // opening 16
    };

	/** Per opening number, which pixel to erase at the start: 0 for the
	* associated pixel, 1 for the pixel to its right.
	*/
	public static final int[] NON_HOLE_OPENING_PIXEL_TO_ERASE_FIRST_TABLE = { -1, -1, 0, -1, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	/** Per opening number, the row offset of the pixel to erase after
	* the pass, or -10 for none.
	*/
	public static final int[] NON_HOLE_OPENING_PIXEL_TO_ERASE_LATER_TABLE = { -10, -10, -10, -10, -10, -10, 0, 0, -10, -10, -10, -10, -10, -10, -10, -10, -10 };

	/** A table of starting associated pixel index adjustments,
	* indexed by opening number.
	*/
	public int[] NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE = new int[17];


	/**
	 * Maps a step (dx, dy) in half-resolution units to a chain-code direction.
	 */
	public static final byte[] DIR_FROM_DCASH_TABLE = {
      -1, -1,  4, -1, -1, -1, -1, -1,   // dxh -2: dyh -2..2, then 3 unused (-1: no single step)
      -1,  3, -1,  5, -1, -1, -1, -1,   // dxh -1: dyh -2..2, then 3 unused (-1: no single step)
       2, -1, -1, -1,  6, -1, -1, -1,   // dxh 0: dyh -2..2, then 3 unused (-1: no single step)
      -1,  1, -1,  7, -1, -1, -1, -1,   // dxh 1: dyh -2..2, then 3 unused (-1: no single step)
      -1, -1,  0, -1, -1, -1, -1, -1,   // dxh 2: dyh -2..2, then 3 unused (-1: no single step)
    };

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
			boolean dealt_p = dealWithVeryShortNonHoleMCCCCurveArray(
				mcccca, image, padded_image_width,
				overwrite_permission_p);
			if (dealt_p) {
				mcccca_passer[0] = m_short_mcccca;
			}
			return dealt_p;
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
					!= NIXOID_VALUE)) {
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
			(pixel_to_delete_later_indicator * padded_image_width)] = 0; 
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
				UPPER_LEFT_INDEX = i;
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

   /**
        Instructions for extending a crack contour towards a target point, four entries per
        (dxh, dyh, vertical crack) combination: the instruction (0 nothing, 1 one point,
        2 two steps, 3 recursive split) followed by the xh and yh offsets of the intermediate point.
    */
    public static final int[] EXTEND_INSTRUCTION_LOOKUP_TABLE = {
       3, -1, -1,  0,  3, -1, -1,  0,   // dxh -4, dyh -4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -4, dyh -3: even xh, odd xh (-1: not on the crack lattice)
       3, -1, -1,  0,  3, -1, -1,  0,   // dxh -4, dyh -2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -4, dyh -1: even xh, odd xh (-1: not on the crack lattice)
       2, -2,  0,  0,  3, -1, -1,  0,   // dxh -4, dyh 0: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -4, dyh 1: even xh, odd xh (-1: not on the crack lattice)
       3, -2,  0,  0,  3, -1, -1,  0,   // dxh -4, dyh 2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -4, dyh 3: even xh, odd xh (-1: not on the crack lattice)
       3, -1,  1,  0,  3, -1,  1,  0,   // dxh -4, dyh 4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -3, dyh -4: even xh, odd xh (-1: not on the crack lattice)
       3, -1, -1,  0,  3, -1, -1,  0,   // dxh -3, dyh -3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -3, dyh -2: even xh, odd xh (-1: not on the crack lattice)
       3, -1, -1,  0,  2, -1, -1,  0,   // dxh -3, dyh -1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -3, dyh 0: even xh, odd xh (-1: not on the crack lattice)
       2, -2,  0,  0,  3, -1, -1,  0,   // dxh -3, dyh 1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -3, dyh 2: even xh, odd xh (-1: not on the crack lattice)
       3, -1,  1,  0,  3, -1,  1,  0,   // dxh -3, dyh 3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -3, dyh 4: even xh, odd xh (-1: not on the crack lattice)
       3,  1, -1,  0,  3,  0, -2,  0,   // dxh -2, dyh -4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -2, dyh -3: even xh, odd xh (-1: not on the crack lattice)
       2, -1, -1,  0,  2, -1, -1,  0,   // dxh -2, dyh -2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -2, dyh -1: even xh, odd xh (-1: not on the crack lattice)
       1,  0,  0,  0,  2, -1, -1,  0,   // dxh -2, dyh 0: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -2, dyh 1: even xh, odd xh (-1: not on the crack lattice)
       2, -1,  1,  0,  2, -1,  1,  0,   // dxh -2, dyh 2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -2, dyh 3: even xh, odd xh (-1: not on the crack lattice)
       3, -1,  1,  0,  3, -1,  1,  0,   // dxh -2, dyh 4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -1, dyh -4: even xh, odd xh (-1: not on the crack lattice)
       3,  1, -1,  0,  2,  0, -2,  0,   // dxh -1, dyh -3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -1, dyh -2: even xh, odd xh (-1: not on the crack lattice)
       1,  0,  0,  0,  1,  0,  0,  0,   // dxh -1, dyh -1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -1, dyh 0: even xh, odd xh (-1: not on the crack lattice)
       1,  0,  0,  0,  1,  0,  0,  0,   // dxh -1, dyh 1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -1, dyh 2: even xh, odd xh (-1: not on the crack lattice)
       2, -1,  1,  0,  3, -1,  1,  0,   // dxh -1, dyh 3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh -1, dyh 4: even xh, odd xh (-1: not on the crack lattice)
       3,  1, -1,  0,  2,  0, -2,  0,   // dxh 0, dyh -4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 0, dyh -3: even xh, odd xh (-1: not on the crack lattice)
       2,  1, -1,  0,  1,  0,  0,  0,   // dxh 0, dyh -2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 0, dyh -1: even xh, odd xh (-1: not on the crack lattice)
       0,  0,  0,  0,  0,  0,  0,  0,   // dxh 0, dyh 0: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 0, dyh 1: even xh, odd xh (-1: not on the crack lattice)
       2, -1,  1,  0,  1,  0,  0,  0,   // dxh 0, dyh 2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 0, dyh 3: even xh, odd xh (-1: not on the crack lattice)
       3, -1,  1,  0,  2,  0,  2,  0,   // dxh 0, dyh 4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 1, dyh -4: even xh, odd xh (-1: not on the crack lattice)
       2,  1, -1,  0,  3,  1, -1,  0,   // dxh 1, dyh -3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 1, dyh -2: even xh, odd xh (-1: not on the crack lattice)
       1,  0,  0,  0,  1,  0,  0,  0,   // dxh 1, dyh -1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 1, dyh 0: even xh, odd xh (-1: not on the crack lattice)
       1,  0,  0,  0,  1,  0,  0,  0,   // dxh 1, dyh 1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 1, dyh 2: even xh, odd xh (-1: not on the crack lattice)
       3, -1,  1,  0,  2,  0,  2,  0,   // dxh 1, dyh 3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 1, dyh 4: even xh, odd xh (-1: not on the crack lattice)
       3,  1, -1,  0,  3,  1, -1,  0,   // dxh 2, dyh -4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 2, dyh -3: even xh, odd xh (-1: not on the crack lattice)
       2,  1, -1,  0,  2,  1, -1,  0,   // dxh 2, dyh -2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 2, dyh -1: even xh, odd xh (-1: not on the crack lattice)
       1,  0,  0,  0,  2,  1,  1,  0,   // dxh 2, dyh 0: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 2, dyh 1: even xh, odd xh (-1: not on the crack lattice)
       2,  1,  1,  0,  2,  1,  1,  0,   // dxh 2, dyh 2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 2, dyh 3: even xh, odd xh (-1: not on the crack lattice)
       3, -1,  1,  0,  3,  0,  2,  0,   // dxh 2, dyh 4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 3, dyh -4: even xh, odd xh (-1: not on the crack lattice)
       3,  1, -1,  0,  3,  1, -1,  0,   // dxh 3, dyh -3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 3, dyh -2: even xh, odd xh (-1: not on the crack lattice)
       2,  2,  0,  0,  3,  1,  1,  0,   // dxh 3, dyh -1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 3, dyh 0: even xh, odd xh (-1: not on the crack lattice)
       3,  1,  1,  0,  2,  1,  1,  0,   // dxh 3, dyh 1: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 3, dyh 2: even xh, odd xh (-1: not on the crack lattice)
       3,  1,  1,  0,  3,  1,  1,  0,   // dxh 3, dyh 3: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 3, dyh 4: even xh, odd xh (-1: not on the crack lattice)
       3,  1, -1,  0,  3,  1, -1,  0,   // dxh 4, dyh -4: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 4, dyh -3: even xh, odd xh (-1: not on the crack lattice)
       3,  2,  0,  0,  3,  1,  1,  0,   // dxh 4, dyh -2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 4, dyh -1: even xh, odd xh (-1: not on the crack lattice)
       2,  2,  0,  0,  3,  1,  1,  0,   // dxh 4, dyh 0: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 4, dyh 1: even xh, odd xh (-1: not on the crack lattice)
       3,  1,  1,  0,  3,  1,  1,  0,   // dxh 4, dyh 2: even xh, odd xh
      -1,  0,  0,  0, -1,  0,  0,  0,   // dxh 4, dyh 3: even xh, odd xh (-1: not on the crack lattice)
       3,  1,  1,  0,  3,  1,  1,  0,   // dxh 4, dyh 4: even xh, odd xh
    };

    
    public int[] thinHoleMCCCCurveArrayStart(MCCCCurveArray mcccca, byte[] image, int padded_image_width) {
	int old_x0h = mcccca.x0h;
	int old_y0h = mcccca.y0h;
	int opening_number = 
	    figureHoleMCCCCurveArrayOpeningNumber(mcccca, image, padded_image_width);
	int this_dir = 7;
	int old_ca_this_i = 1;
	// the associated pixel index as measured from the associated start point:
	int associated_pixel_index = (old_y0h-1) / 2 * padded_image_width + old_x0h/2;
	CURRENT_OPENING_NUMBER = opening_number;
	int new_x0h, new_y0h;
	int last_target_xh, last_target_yh;
	int new_ca_i;
	int pixel_to_delete_later_indicator;

	// This branch handles opening numbers 1 and 3. The start moves up by 2 half-pixels, which is
	// one pixel, and the fixed first step at index 1 is kept, so appending begins at 2. In the
	// even branch appending begins at 1 and overwrites that step.
	if (opening_number % 2 != 0) {
	    // odd opening numbers: start one step higher
	    new_x0h = old_x0h;
	    new_y0h = old_y0h - 2;
	    // temp_mcccca and temp_cc_array start as null and must be set before this is called.
	    temp_mcccca.x0h = new_x0h;
	    temp_mcccca.y0h = new_y0h;
	    last_target_xh = old_x0h + 1;
	    last_target_yh = old_y0h - 1;
	    new_ca_i = 2;
	    temp_cc_array[1] = this_dir;
	    pixel_to_delete_later_indicator = -1;
	    UPPER_YH = old_y0h - 2;
	    UPPER_RIGHT_XH = old_x0h;
	    UPPER_RIGHT_INDEX = 0;
	} else {
	    // even opening numbers: keep the original start point
	    new_x0h = old_x0h;
	    new_y0h = old_y0h;
	    temp_mcccca.x0h = new_x0h;
	    temp_mcccca.y0h = new_y0h;
	    last_target_xh = old_x0h;
	    last_target_yh = old_y0h;
	    new_ca_i = 1;
	    temp_cc_array[1] = this_dir;
	    pixel_to_delete_later_indicator = -10;
	    UPPER_YH = old_y0h;
	    UPPER_RIGHT_XH = old_x0h;
	    UPPER_RIGHT_INDEX = 0;
	}
	// The result holds, in order: old index, direction, next write index, last target xh and yh,
	// new start xh and yh, the deletion indicator, and the associated pixel index.
	return(new int[] {old_ca_this_i,this_dir,new_ca_i,last_target_xh,last_target_yh,new_x0h,new_y0h,pixel_to_delete_later_indicator,associated_pixel_index});
    }
	
    public int figureHoleMCCCCurveArrayOpeningNumber(MCCCCurveArray mcccca, byte[] image, int padded_image_width) {
	// Figures out the "opening number" of the hole from the pixels next to
	// its starting location:
	//   1 or 2 when the contour starts as a horizontal line,
	//   3 or 4 when it starts as a vertical line.

        int[] cc_array = mcccca.cc_array;
	int x0h = mcccca.x0h;
	int y0h = mcccca.y0h;

	if (cc_array[0] == 0) {
	    // then is starts as a horizontal line
	    if (image[(y0h - 3)/2 * padded_image_width + (x0h)/2] == 1 &&
		image[(y0h - 1)/2 * padded_image_width + (x0h)/2 + 1] == 1) {
		return(1);
	    } else {
		return(2);
	    }
	} else {
	    // then is starts as a vertical line
	    if (image[(y0h - 3)/2 * padded_image_width + (x0h)/2] == 1 &&
		image[(y0h - 1)/2 * padded_image_width + (x0h)/2 + 1] == 1 &&
		image[(y0h - 1)/2 * padded_image_width + (x0h)/2 - 1] == 1) {
		return(3);
	    } else {
		return(4);
	    }
	}
    }

    public byte DirFromDcash(int d_ca_xh, int d_ca_yh) {
	// table is indexed by (dxh + 2) * 8 + (dyh + 2)
	return DIR_FROM_DCASH_TABLE[((d_ca_xh + 2) << 3) + (d_ca_yh + 2)];
    }

    public int extendCCContourToTargetTwoStep(int last_target_xh, int last_target_yh, int interm_xh, int interm_yh,
	    int target_xh, int target_yh, int new_ca_i) {
	temp_cc_array[new_ca_i++] = DIR_FROM_DCASH_TABLE[((interm_xh - last_target_xh + 2) << 3)
		+ (interm_yh - last_target_yh + 2)];
	temp_cc_array[new_ca_i++] = DIR_FROM_DCASH_TABLE[((target_xh - interm_xh + 2) << 3) + (target_yh - interm_yh + 2)];
	// keep track of the uppermost point (rightmost for holes, leftmost otherwise)
	if (HOLE_CCCA_P) {
	    if (target_yh < UPPER_YH || target_yh == UPPER_YH && target_xh > UPPER_RIGHT_XH) {
		UPPER_YH = target_yh;
		UPPER_RIGHT_XH = target_xh;
		UPPER_RIGHT_INDEX = new_ca_i - 1;
	    }
	    if (interm_yh < UPPER_YH || interm_yh == UPPER_YH && interm_xh > UPPER_RIGHT_XH) {
		UPPER_YH = interm_yh;
		UPPER_RIGHT_XH = interm_xh;
		UPPER_RIGHT_INDEX = new_ca_i - 2;
	    }
	} else {
	    if (target_yh < UPPER_YH || target_yh == UPPER_YH && target_xh < UPPER_LEFT_XH) {
		UPPER_YH = target_yh;
		UPPER_LEFT_XH = target_xh;
		UPPER_LEFT_INDEX = new_ca_i - 1;
	    }
	    if (interm_yh < UPPER_YH || interm_yh == UPPER_YH && interm_xh < UPPER_LEFT_XH) {
		UPPER_YH = interm_yh;
		UPPER_LEFT_XH = interm_xh;
		UPPER_LEFT_INDEX = new_ca_i - 2;
	    }
	}
	return new_ca_i;
    }

    public int extendCCContourToTarget(int last_target_xh, int last_target_yh, int target_xh, int target_yh,
	    int new_ca_i) {
	int dxh = target_xh - last_target_xh;
	int dyh = target_yh - last_target_yh;
	// This is 1 when last_target_xh is odd and nonnegative, which selects the second case of each
	// pair in the table.
	int vert_crack_indicator = last_target_xh % 2;
	// four entries per (dxh, dyh, vertical crack) case: instruction, interm dxh, interm dyh
	int array_index = (((((dxh + 4) * 9 + (dyh + 4)) << 1) + vert_crack_indicator) << 2);
	switch (EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index]) {
	    case 0:
		// nothing to add
		break;
	    case 1:
		// a single step
		temp_cc_array[new_ca_i++] = DIR_FROM_DCASH_TABLE[((dxh + 2) << 3) + (dyh + 2)];
		if (debug_p) {
		    drawLineXHYH(last_target_xh, last_target_yh, target_xh, target_yh, s.red);
		}
		break;
	    case 2:
		{
		    // two steps through an intermediate point
		    int interm_xh = last_target_xh + EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index + 1];
		    int interm_yh = last_target_yh + EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index + 2];
		    new_ca_i = extendCCContourToTargetTwoStep(last_target_xh, last_target_yh, interm_xh, interm_yh,
			    target_xh, target_yh, new_ca_i);
		    break;
		}
	    case 3:
		{
		    // split at an intermediate point and extend each half
		    int interm_xh = last_target_xh + EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index + 1];
		    int interm_yh = last_target_yh + EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index + 2];
		    new_ca_i = extendCCContourToTarget(last_target_xh, last_target_yh, interm_xh, interm_yh, new_ca_i);
		    new_ca_i = extendCCContourToTarget(interm_xh, interm_yh, target_xh, target_yh, new_ca_i);
		    break;
		}
	    // This only logs; nothing is appended, but the upper-point update below still runs.
	    default:
		DebugOutput.println("error in ExtendCCContour...index: " + array_index
			+ " instruction: " + EXTEND_INSTRUCTION_LOOKUP_TABLE[array_index]);
		break;
	}
	// This runs after every call, including each recursive half of case 3, so the recorded index
	// is that of the last entry appended so far. When nothing was appended, it points at the entry
	// before.
	if (HOLE_CCCA_P) {
	    if (target_yh < UPPER_YH || target_yh == UPPER_YH && target_xh > UPPER_RIGHT_XH) {
		UPPER_YH = target_yh;
		UPPER_RIGHT_XH = target_xh;
		UPPER_RIGHT_INDEX = new_ca_i - 1;
	    }
	} else if (target_yh < UPPER_YH || target_yh == UPPER_YH && target_xh < UPPER_LEFT_XH) {
	    UPPER_YH = target_yh;
	    UPPER_LEFT_XH = target_xh;
	    UPPER_LEFT_INDEX = new_ca_i - 1;
	}
	return new_ca_i;
    }

    public void nthLocHOnMCCCCurveArray(MCCCCurveArray mcccca, int n) {
	// walks n steps along the curve and stores the location in this_xh, this_yh
	int[] cc_array = mcccca.cc_array;
	int xh = mcccca.x0h;
	int yh = mcccca.y0h;
	// Index 0 of cc_array is not a step, so steps start at index 1. An n of 0 or less leaves the
	// start point, and n must be below cc_array.length.
	int cc_index = 1;
	int i = 1;
	while (i <= n) {
	    xh += MCCC_DIR_XH_OFFSET_TABLE[cc_array[cc_index]];
	    yh += MCCC_DIR_YH_OFFSET_TABLE[cc_array[cc_index]];
	    i++;
	    cc_index++;
	}
	// The result is held in fields and is overwritten by the next call.
	this_xh = xh;
	this_yh = yh;
    }

    public void drawCircleAtPointedToPixel(int pixel_index, float diameter, long perspective, long mode) {
	// This takes the row and column of a padded index, minus 1 for the padding; with width 12,
	// index 27 gives (2, 1).
	int image_y = pixel_index / m_padded_image_width - 1;
	int image_x = pixel_index % m_padded_image_width - 1;
	s.M_viewCircle(image_x, image_y, diameter, perspective, mode);
    }

    public void tellLocOfPointedToPixel(int pixel_index) {
	int image_y = pixel_index / m_padded_image_width - 1;
	int image_x = pixel_index % m_padded_image_width - 1;
	DebugOutput.println("pixel_index: " + pixel_index + "(" + image_x + ", " + image_y + ")");
    }

    public void drawCircleAtPointedToPixel(int pixel_index, float diameter) {
	int image_y = pixel_index / m_padded_image_width - 1;
	int image_x = pixel_index % m_padded_image_width - 1;
	s.M_viewCircle(image_x, image_y, diameter);
    }

    public void eraseCircleAtPointedToPixel(int pixel_index, float diameter) {
	int image_x = pixel_index % m_padded_image_width - 1;
	int image_y = pixel_index / m_padded_image_width - 1;
	s.M_unViewCircle(image_x, image_y, diameter);
    }

    public void drawCircleAtXHYH(int xh, int yh, float diameter, long perspective, long mode) {
	s.M_viewCircle(xh / 2.0F - 1.0F, yh / 2.0F - 1.0F, diameter, perspective, mode);
    }

    public void eraseCircleAtXHYH(int xh, int yh, float diameter, long perspective, long mode) {
	s.M_unViewCircle(xh / 2.0F - 1.0F, yh / 2.0F - 1.0F, diameter);
    }

    public void drawLineXHYH(int last_target_xh, int last_target_yh, int interm_xh, int interm_yh, long mode) {
	s.viewLineSegment(last_target_xh / 2.0F - 1.0F, last_target_yh / 2.0F - 1.0F, interm_xh / 2.0F - 1.0F,
		interm_yh / 2.0F - 1.0F, mode);
    }

    /**
     * These offsets depend on padded_image_width, so the tables must be refilled whenever the
     * width changes.
     */
    public void stuffMidCrackThinningLookupTables(int padded_image_width) {
	stuff_DIR_TARGET_LOOKUP_TABLES(padded_image_width);
	stuff_CROSS_CHECK_PIXEL_OFFSET_TABLE(padded_image_width);
	stuff_DIR_CHECK_PIXEL_OFFSET_TABLE(padded_image_width);
	stuff_CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE(padded_image_width);
	stuff_NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE(padded_image_width);
	stuff_EDGE_PIXEL_LOOKUP_TABLES();
    }

    public static final int NIXOID_VALUE = -10101010;
  
    /**
     * Offsets are in padded-index units: +1 is one pixel right, and -padded_image_width is one row
     * up.
     */
    public void stuff_CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE(int padded_image_width) {
	// amount to add to latest image index to index just where on the last pixel
	// location we are:

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[0]     = 1;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[1]     = 1;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[2]     = -padded_image_width + 1;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[3]     = 0;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[4]     = -padded_image_width;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[5]     = -padded_image_width;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[6]     = 0;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[7]     = -padded_image_width - 1;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[8]     = -1;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[9]     = -1;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[10]    = padded_image_width - 1;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[11]    = 0;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[12]    = padded_image_width;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[13]    = padded_image_width;

	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[14]    = 0;
	CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE[15]    = padded_image_width + 1;

    }

    public void stuff_DIR_CHECK_PIXEL_OFFSET_TABLE(int padded_image_width) {
	// entries not set below hold NIXOID_VALUE

	for (int i=0; i < DIR_CHECK_PIXEL_OFFSET_TABLE.length; i++) {
	    DIR_CHECK_PIXEL_OFFSET_TABLE[i] = NIXOID_VALUE;
	}

	DIR_CHECK_PIXEL_OFFSET_TABLE[0]       = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[0+4]     = -padded_image_width;

	DIR_CHECK_PIXEL_OFFSET_TABLE[56]      = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[56+1]    = +1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[56+4]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[56+5]    = +1;

	DIR_CHECK_PIXEL_OFFSET_TABLE[64]      = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[64+1]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[64+4]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[64+5]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[64+8]    = -1;

	DIR_CHECK_PIXEL_OFFSET_TABLE[64+8+4]    = -padded_image_width;

	DIR_CHECK_PIXEL_OFFSET_TABLE[88]       = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[92]       = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[120]      = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+1]    = -padded_image_width   ;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+2]    = +1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+4]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+5]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+6]    = +1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+16]   = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+16+1]   = -padded_image_width   ;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+16+4]   = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+16+5]   = -padded_image_width   ;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+16+8]   = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[120+16+8+4]   = -1;

	DIR_CHECK_PIXEL_OFFSET_TABLE[200]      = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+1]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+2]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+4]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+5]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+6]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+8]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+8+4]  = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+9]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+8+5]  = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+16]   = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[200+8+8+4]= padded_image_width;

	DIR_CHECK_PIXEL_OFFSET_TABLE[232]      = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[232+4]    = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[280]      = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[280+1]      = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[280+4]      = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[280+5]      = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[280+8]      = padded_image_width;

	DIR_CHECK_PIXEL_OFFSET_TABLE[280+8+4]      = padded_image_width;

	DIR_CHECK_PIXEL_OFFSET_TABLE[344]      = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+1]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+2]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+4]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+5]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+6]    = -1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+8]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+8+1]    = padded_image_width   ;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+8+4]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+8+5]    = padded_image_width   ;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+8+8]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[344+8+8+4]    = padded_image_width;

	DIR_CHECK_PIXEL_OFFSET_TABLE[376]       = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[376+4]     = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[424]      = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[424+1]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[424+4]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[424+5]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[424+8]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[424+8+4]  = 1;

	DIR_CHECK_PIXEL_OFFSET_TABLE[456]      = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[460]      = 0;

	DIR_CHECK_PIXEL_OFFSET_TABLE[488]      = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+1]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+2]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+4]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+5]    = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+6]    = padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+8]    = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+8+1]  = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+8+4]  = -padded_image_width;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+8+5]  = 1;
	DIR_CHECK_PIXEL_OFFSET_TABLE[488+16]   = 1;

	DIR_CHECK_PIXEL_OFFSET_TABLE[488+8+8+4] = -padded_image_width;
    }

    protected static final byte sm_by_CUTINFO = 2;

    public int debug_window_x_min;
    public int debug_window_y_min;
    public int debug_window_x_max;
    public int debug_window_y_max;
    /**
     * Only indices whose low two bits are 2 or 3 get values. In each group of four, slot 2 is the
     * vertical step and slot 3 the horizontal one. With a padded width of 100, entry 2 is -100 and
     * entry 6 is +100. Stuff the table again whenever the padded width changes.
     */
    public void stuff_CROSS_CHECK_PIXEL_OFFSET_TABLE(int padded_image_width)
    {
	for (int i = 0; i < 16; i++)
	    {
		// Slots 0, 1, 4, 5, 8, 9, 12 and 13 keep this sentinel after the method returns.
		CROSS_CHECK_PIXEL_OFFSET_TABLE[i] = -10101010;
	    }

	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x02] = -padded_image_width; /* up */
	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x03] = -1;                  /* left */

	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x06] =  padded_image_width; /* down */
	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x07] = -1;                  /* left */

	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x0a] =  padded_image_width; /* down */
	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x0b] = 1;                   /* right */

	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x0e] = -padded_image_width; /* up */
	CROSS_CHECK_PIXEL_OFFSET_TABLE[0x0f] = 1;                   /* right */
    }
    /**
     * Unlike the other tables, there is no sentinel fill here. Entries 0 and 13 are never written
     * and keep what they held, which is 0 from allocation. Entries that depend on the width move
     * one row down and one column sideways. With a padded width of 100, entries 4 and 12 are 101,
     * and entries 9 and 14 are 99.
     */
    public void stuff_NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE(int padded_image_width)
    {
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[1] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[2] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[3] = 0;

	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[4] = padded_image_width + 1;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[5] = 1;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[6] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[7] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[8] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[9] = padded_image_width - 1;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[10] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[11] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[12] = padded_image_width + 1;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[14] = padded_image_width - 1;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[15] = 0;
	NON_HOLE_STARTING_ASSOCIATED_PIXEL_OFFSET_TABLE[16] = 0;
    }
    public void stuff_DIR_TARGET_LOOKUP_TABLES(int padded_image_width)
    {
	/* -10101010 marks entries that are never looked up */
	for (int i = 0; i < 256; i++)
	    {
		DIR_TARGET_XH_LOOKUP_TABLE[i] = -10101010;
		DIR_TARGET_YH_LOOKUP_TABLE[i] = -10101010;
	    }

	// These writes must come after the fill, or the fill would reset them to the sentinel. Each
	// key is always set in both tables, so the two values form one pair. Every pair has |x| + |y|
	// equal to 2, except keys 45, 117, 189 and 229, which give (0, 0).
	DIR_TARGET_XH_LOOKUP_TABLE[0] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[0] = -2;

	DIR_TARGET_XH_LOOKUP_TABLE[28] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[28] = -2;
	DIR_TARGET_XH_LOOKUP_TABLE[29] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[29] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[32] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[32] = -1;
	DIR_TARGET_XH_LOOKUP_TABLE[33] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[33] = -2;

	DIR_TARGET_XH_LOOKUP_TABLE[36] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[36] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[44] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[44] = 1;
	DIR_TARGET_XH_LOOKUP_TABLE[45] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[45] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[46] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[46] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[60] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[60] = -1;
	DIR_TARGET_XH_LOOKUP_TABLE[61] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[61] = -2;
	DIR_TARGET_XH_LOOKUP_TABLE[62] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[62] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[68] = -2;
	DIR_TARGET_YH_LOOKUP_TABLE[68] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[69] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[69] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[72] = -2;
	DIR_TARGET_YH_LOOKUP_TABLE[72] = 0;

	DIR_TARGET_XH_LOOKUP_TABLE[100] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[100] = 1;
	DIR_TARGET_XH_LOOKUP_TABLE[101] = -2;
	DIR_TARGET_YH_LOOKUP_TABLE[101] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[102] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[102] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[104] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[104] = 1;
	DIR_TARGET_XH_LOOKUP_TABLE[105] = -2;
	DIR_TARGET_YH_LOOKUP_TABLE[105] = 0;

	DIR_TARGET_XH_LOOKUP_TABLE[108] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[108] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[116] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[116] = 1;
	DIR_TARGET_XH_LOOKUP_TABLE[117] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[117] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[118] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[118] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[140] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[140] = 2;
	DIR_TARGET_XH_LOOKUP_TABLE[141] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[141] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[144] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[144] = 2;

	DIR_TARGET_XH_LOOKUP_TABLE[172] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[172] = 1;
	DIR_TARGET_XH_LOOKUP_TABLE[173] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[173] = 2;
	DIR_TARGET_XH_LOOKUP_TABLE[174] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[174] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[176] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[176] = 1;
	DIR_TARGET_XH_LOOKUP_TABLE[177] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[177] = 2;

	DIR_TARGET_XH_LOOKUP_TABLE[180] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[180] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[188] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[188] = -1;
	DIR_TARGET_XH_LOOKUP_TABLE[189] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[189] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[190] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[190] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[212] = 2;
	DIR_TARGET_YH_LOOKUP_TABLE[212] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[213] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[213] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[216] = 2;
	DIR_TARGET_YH_LOOKUP_TABLE[216] = 0;

	DIR_TARGET_XH_LOOKUP_TABLE[228] = -1;
	DIR_TARGET_YH_LOOKUP_TABLE[228] = -1;
	DIR_TARGET_XH_LOOKUP_TABLE[229] = 0;
	DIR_TARGET_YH_LOOKUP_TABLE[229] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[230] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[230] = -1;

	DIR_TARGET_XH_LOOKUP_TABLE[244] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[244] = -1;
	DIR_TARGET_XH_LOOKUP_TABLE[245] = 2;
	DIR_TARGET_YH_LOOKUP_TABLE[245] = 0;
	DIR_TARGET_XH_LOOKUP_TABLE[246] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[246] = 1;

	DIR_TARGET_XH_LOOKUP_TABLE[248] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[248] = -1;
	DIR_TARGET_XH_LOOKUP_TABLE[249] = 2;
	DIR_TARGET_YH_LOOKUP_TABLE[249] = 0;

	DIR_TARGET_XH_LOOKUP_TABLE[252] = 1;
	DIR_TARGET_YH_LOOKUP_TABLE[252] = -1;
    }

    /**
     * These are static but not final, and stuff_EDGE_PIXEL_LOOKUP_TABLES fills them from an
     * instance.
     */
    public static int[] NEW_PIXEL_ID_START_INDEX_ARRAY = new int[128];
    public static int[] NEW_PIXEL_ID_STOP_INDEX_ARRAY = new int[128];
    public static int[] OLD_PIXEL_ID_INDEX_ARRAY = new int[128];

    /**
     * This writes static arrays, so calling it through any instance rewrites the tables that every
     * instance reads. Each array must already be allocated with at least 128 entries, or the loop
     * throws.
     */
    public void stuff_EDGE_PIXEL_LOOKUP_TABLES()
    {
	for (int i = 0; i < 128; i++)
	    {
		OLD_PIXEL_ID_INDEX_ARRAY[i] = -10101010;
		NEW_PIXEL_ID_START_INDEX_ARRAY[i] = -10101010;
		NEW_PIXEL_ID_STOP_INDEX_ARRAY[i] = -10101010;
	    }
	// Every key set below gets -1 in OLD and 0 in START; only STOP varies, taking 1, 2 or 3. Keys
	// not listed, all below 0x80, keep the sentinel.
	OLD_PIXEL_ID_INDEX_ARRAY[0x00] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x00] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x00] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x02] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x02] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x02] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x0e] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x0e] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x0e] = 2;

	OLD_PIXEL_ID_INDEX_ARRAY[0x12] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x12] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x12] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x13] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x13] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x13] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x15] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x15] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x15] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x17] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x17] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x17] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x1e] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x1e] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x1e] = 3;

	OLD_PIXEL_ID_INDEX_ARRAY[0x10] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x10] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x10] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x25] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x25] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x25] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x27] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x27] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x27] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x23] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x23] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x23] = 2;

	OLD_PIXEL_ID_INDEX_ARRAY[0x37] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x37] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x37] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x36] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x36] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x36] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x38] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x38] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x38] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x3a] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x3a] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x3a] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x33] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x33] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x33] = 3;

	OLD_PIXEL_ID_INDEX_ARRAY[0x35] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x35] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x35] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x48] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x48] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x48] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x4a] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x4a] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x4a] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x46] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x46] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x46] = 2;

	OLD_PIXEL_ID_INDEX_ARRAY[0x5a] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x5a] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x5a] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x5b] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x5b] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x5b] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x5d] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x5d] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x5d] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x5f] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x5f] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x5f] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x56] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x56] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x56] = 3;

	OLD_PIXEL_ID_INDEX_ARRAY[0x58] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x58] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x58] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x6d] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x6d] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x6d] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x6f] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x6f] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x6f] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x6b] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x6b] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x6b] = 2;

	OLD_PIXEL_ID_INDEX_ARRAY[0x7f] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x7f] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x7f] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x7e] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x7e] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x7e] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x70] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x70] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x70] = 1;

	OLD_PIXEL_ID_INDEX_ARRAY[0x72] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x72] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x72] = 1;


	OLD_PIXEL_ID_INDEX_ARRAY[0x7b] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x7b] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x7b] = 3;

	OLD_PIXEL_ID_INDEX_ARRAY[0x7d] = -1;
	NEW_PIXEL_ID_START_INDEX_ARRAY[0x7d] = 0;
	NEW_PIXEL_ID_STOP_INDEX_ARRAY[0x7d] = 1;
    }

    public DList getEdgeLinkMCCCurveArrays() {
	return getEdgeLinkMCCCurveArrays(ConnectedFigure2.m_default_connectivity);
    }

    public DList getEdgeLinkMCCCurveArrays(int connectivity) {
	DList mcccca_list_ret = new DList();
	// The trace runs once and is cached in m_mcccca_list. Later calls reuse it even if the
	// connectivity argument differs.
	if (m_mcccca_list == null)
	    accumulateEdgeLinkMCCCurveArrays(connectivity);
	
	Enumeration iterator = m_mcccca_list.elements();
	while(iterator.hasMoreElements() ) {
	    EdgeLinkMCCCCurveArray elmcccca = (EdgeLinkMCCCCurveArray) iterator.nextElement();
	    // Copies are translated, so the cached contours keep their local coordinates across calls.
	    EdgeLinkMCCCCurveArray elmcccca_copy = new EdgeLinkMCCCCurveArray(elmcccca);
	    elmcccca_copy.translate(ul_x_loc - 1, ul_y_loc - 1);
	    mcccca_list_ret.add(elmcccca_copy);
	}
	return mcccca_list_ret;
    }

    public void accumulateEdgeLinkMCCCurveArrays() {
	accumulateEdgeLinkMCCCurveArrays(ConnectedFigure2.m_default_connectivity);
    }

    public void accumulateEdgeLinkMCCCurveArrays(int connectivity) {
	// initialize region
	int region_border_width = 1;
	int ul_x = region_border_width;
	int ul_y = region_border_width;
	int lr_x = m_padded_image_width -1 - region_border_width;
	int lr_y = m_padded_image_height -1 - region_border_width;

	int image_size = m_padded_image_width * m_padded_image_height;
	// This is the region plus a one-point border on each side. For example, with padded 10 x 8 and
	// border 1, lr is (8, 6), giving (8 + 2) * (6 + 2) = 80, the same as the padded size.
	int aux_image_size = (lr_x - ul_x + 1 + 2) * (lr_y - ul_y + 1 + 2);
	byte aux_byte_data[] = new byte[aux_image_size];
	
	if (m_b_cutMarkedBinary)
	    m_mcccca_list = accumulateEdgeLinkMidCrackContoursFromCutByteArray(byte_data, 
									       m_padded_image_width, m_padded_image_height, 
									       aux_byte_data, ul_x, ul_y, lr_x, lr_y, 7, connectivity);
	else
	    m_mcccca_list = accumulateEdgeLinkMidCrackContoursFromByteArray(byte_data, 
									    m_padded_image_width, m_padded_image_height, 
									    aux_byte_data, ul_x, ul_y, lr_x, lr_y, 7, connectivity);
    }

    
    public void midCrackContourThinEdgeLink(int max_passes) {
	// initialize region
	int region_border_width = 1;
	int ul_x = region_border_width;
	int ul_y = region_border_width;
	int lr_x = m_padded_image_width -1 - region_border_width;
	int lr_y = m_padded_image_height -1 - region_border_width;

	midCrackContourThinEdgeLink(ul_x, ul_y, lr_x, lr_y, max_passes);
    }
    
    public void midCrackContourThinEdgeLink(int ul_x, int ul_y, int lr_x, int lr_y, int max_passes) {
	// ul_x, ul_y, lr_x, and lr_y refer to the region with the border, if you want the final thinned
	// contour to be edge linked to the edges you must start the accumulateEdgeLinkMidCrackContoursFromByteArray()
	// algorithm on the outside of all of the pixels in your bitmap.

	int image_size = m_padded_image_width * m_padded_image_height;
	int aux_image_size = (lr_x - ul_x + 1 + 2) * (lr_y - ul_y + 1 + 2);

	byte aux_byte_data[] = new byte[aux_image_size];
	
	// This traces only when nothing is cached. It always uses the default connectivity and the
	// uncut path, on a region shrunk by one on each side.
	if (m_mcccca_list == null) {
	    // increase region starting and end loop indices by one so the contour doesn't touch the edge
	    m_mcccca_list = accumulateEdgeLinkMidCrackContoursFromByteArray(byte_data, 
									       m_padded_image_width, m_padded_image_height,
									       aux_byte_data, ul_x+1, ul_y+1, lr_x-1, lr_y-1, 7);
	}


	DList thinned_elmcccca_list = thinELMCCCCurveArrays(m_mcccca_list, byte_data, m_padded_image_width, m_padded_image_height,
						       max_passes, true);

	m_mcccca_list = thinned_elmcccca_list;
    }

    public DList accumulateEdgeLinkMidCrackContoursFromByteArray(byte [] unpacked_binary_image,
								 int padded_image_width, int padded_image_height,
								 byte [] aux_region_image,
								 int upper_left_i, int upper_left_j,
								 int lower_right_i, int lower_right_j,
								 int min_ca_length) {
	return accumulateEdgeLinkMidCrackContoursFromByteArray(unpacked_binary_image, padded_image_width, padded_image_height, 
							       aux_region_image, upper_left_i, upper_left_j,
							       lower_right_i, lower_right_j, min_ca_length, ConnectedFigure2.m_default_connectivity);
    }
						    
    public DList accumulateEdgeLinkMidCrackContoursFromByteArray(byte [] unpacked_binary_image,
								 int padded_image_width, int padded_image_height,
								 byte [] aux_region_image,
								 int upper_left_i, int upper_left_j,
								 int lower_right_i, int lower_right_j,
								 int min_ca_length, int connectivity) {
	int region_width, region_height;
	int this_contour_length;

	int i, j, image_ptr, aux_image_ptr, image_line_ptr, aux_image_line_ptr;
	int x0h, y0h;
	byte pixel_color=0, left_pixel_color;
	byte aux_pixel_color=0, left_aux_pixel_color;
	boolean b_hole;
	DList elmcccca_list = new DList();
	EdgeLinkMCCCCurveArray elmcccca;
	// Sizes the shared trace buffer at three quarters of the padded pixel count. For example, a
	// padded 100 x 80 image gives 3 * 8000 / 4 = 6000 entries. The multiplication is done in int
	// before widening to long.
	long largest_possible_ccccca_length = 3 * (padded_image_width * 
						   padded_image_height) / 4;

	this.temp_cc_array = new int[(int) largest_possible_ccccca_length];

	byte [] image = unpacked_binary_image;
	int padded_im_width = padded_image_width;
	byte [] aux_image = aux_region_image;
	int ul_i = upper_left_i;
	int ul_j = upper_left_j;
	int lr_i = lower_right_i;
	int lr_j = lower_right_j;
	region_height = lr_j - ul_j + 1 + 2;	// 1 pixel is a maximum
	region_width = lr_i - ul_i + 1 + 2;	// 2 points, and need 2 border

	// This starts one row above ul_j because the loop adds a row before reading. aux starts at 1,
	// so the first row read is aux row 1, column 1, which leaves a one-point border.
	image_line_ptr= (ul_j - 1) * padded_image_width + ul_i;
	aux_image_line_ptr = 1;

	for(j=ul_j; j <= lr_j; j++) {
	    image_line_ptr += padded_image_width;
	    aux_image_line_ptr += region_width;

	    image_ptr=image_line_ptr;
	    aux_image_ptr = aux_image_line_ptr;
	    // Everything left of the first column counts as background.
	    pixel_color=0;
	    // This seeds the left aux value from the border cell before the row's first pixel.
	    aux_pixel_color = aux_image[aux_image_ptr-1];

	    for(i=ul_i; i <= lr_i; i++) {
		left_pixel_color = pixel_color;
		left_aux_pixel_color = aux_pixel_color;

		pixel_color = image[image_ptr++];
		aux_pixel_color = aux_image[aux_image_ptr++];

		// A trace starts at a background-to-foreground step in the row, or at the region's first
		// column. It starts only if the aux cell here or to the left is still zero, so a boundary
		// is not traced twice.
		if ((left_pixel_color == 0 || i == ul_i)&& pixel_color == 1 &&
		    (aux_pixel_color == 0 || left_aux_pixel_color == 0)) {
		    if (connectivity == ConnectedFigure2.m_8_CONNECTED) {
			this_contour_length = traceBoundaryContour8(image, 
								   aux_image, 
								   temp_cc_array,
								   i, j,
								   ul_i, ul_j,
								   lr_i, lr_j,
								   region_width,
								   padded_im_width);
		    } else if (connectivity == ConnectedFigure2.m_4_CONNECTED) {
			this_contour_length = traceBoundaryContour(image, 
								   aux_image, 
								   temp_cc_array,
								   i, j,
								   ul_i, ul_j,
								   lr_i, lr_j,
								   region_width,
								   padded_im_width);
		    } else {
			DebugOutput.println("MidCrack: invalid connectivity "+connectivity);
			// This returns null instead of a list, and contours already traced are dropped.
			return null;
		    }
		    // translate x value of starting point to mid crack coordinate
		    // system

		    if (temp_cc_array[1] == DOWNLEFT) {
			b_hole = false;
			x0h = i * 2;
			y0h = j * 2 - 1;
		    } else {
			b_hole = true;
			x0h = (i - 1) * 2;
			y0h = j * 2 - 1;
		    }

		    elmcccca = new EdgeLinkMCCCCurveArray(temp_cc_array,x0h,y0h,this_contour_length);
		    // padded_im_width - 2 is the image width without its one-pixel padding on each side.
		    elmcccca.assignEdgeLinkMCCCCAEdgePixelIDs(padded_im_width - 2, 1, b_hole);
		    elmcccca_list.add(elmcccca);
		}
	    }
	}

	// This releases the scratch buffer. It is sized per call and is not reused between calls.
	this.temp_cc_array = null;
	return elmcccca_list;
    }


    // Like accumulateEdgeLinkMidCrackContoursFromByteArray, but a trace also starts on
    // cut-marked pixels (bit 2 set); only 8 connectivity is supported.
    public DList accumulateEdgeLinkMidCrackContoursFromCutByteArray(byte [] unpacked_binary_image,
								    int padded_image_width, int padded_image_height,
								    byte [] aux_region_image,
								    int upper_left_i, int upper_left_j,
								    int lower_right_i, int lower_right_j,
								    int min_ca_length, int connectivity) {
	// Only 8 connectivity (2) has a cut-aware tracer.
	if (connectivity != ConnectedFigure2.m_8_CONNECTED) {
	    throw new RuntimeException("accumulateEdgeLinkMidCrackContoursFromCutByteArray does not support 4 connected");
	}
	int region_width, region_height;
	int this_contour_length;

	int i, j, image_ptr, aux_image_ptr, image_line_ptr, aux_image_line_ptr;
	int x0h, y0h;
	byte pixel_color=0, left_pixel_color;
	byte aux_pixel_color=0, left_aux_pixel_color;
	boolean b_hole;
	DList elmcccca_list = new DList();
	EdgeLinkMCCCCurveArray elmcccca;

	long largest_possible_ccccca_length = 3 * (padded_image_width * 
						   padded_image_height) / 4;

	this.temp_cc_array = new int[(int) largest_possible_ccccca_length];

	byte [] image = unpacked_binary_image;
	int padded_im_width = padded_image_width;
	byte [] aux_image = aux_region_image;
	int ul_i = upper_left_i;
	int ul_j = upper_left_j;
	int lr_i = lower_right_i;
	int lr_j = lower_right_j;
	region_height = lr_j - ul_j + 1 + 2;	// 1 pixel is a maximum
	region_width = lr_i - ul_i + 1 + 2;	// 2 points, and need 2 border

	image_line_ptr= (ul_j - 1) * padded_image_width + ul_i;
	aux_image_line_ptr = 1;

	for(j=ul_j; j <= lr_j; j++) {
	    image_line_ptr += padded_image_width;
	    aux_image_line_ptr += region_width;

	    image_ptr=image_line_ptr;
	    aux_image_ptr = aux_image_line_ptr;
	    pixel_color=0;
	    aux_pixel_color = aux_image[aux_image_ptr-1];

	    for(i=ul_i; i <= lr_i; i++) {
		left_pixel_color = pixel_color;
		left_aux_pixel_color = aux_pixel_color;

		pixel_color = image[image_ptr++];
		aux_pixel_color = aux_image[aux_image_ptr++];

		// Unlike the plain version, any pixel with bit 2 set starts a trace, even without
		// background to its left.
		if (((left_pixel_color == 0 || i == ul_i) && pixel_color == 1 ||
		     (pixel_color & 2) != 0) &&
		    (aux_pixel_color == 0 || left_aux_pixel_color == 0)) {
		    this_contour_length = traceCutBoundaryContour8(image, 
								   aux_image, 
								   temp_cc_array,
								   i, j,
								   ul_i, ul_j,
								   lr_i, lr_j,
								   region_width,
								   padded_im_width);
		    // translate x value of starting point to mid crack coordinate
		    // system

		    if (temp_cc_array[1] == DOWNLEFT) {
			b_hole = false;
			x0h = i * 2;
			y0h = j * 2 - 1;
		    } else {
			b_hole = true;
			x0h = (i - 1) * 2;
			y0h = j * 2 - 1;
		    }

		    elmcccca = new EdgeLinkMCCCCurveArray(temp_cc_array,x0h,y0h,this_contour_length);
		    elmcccca.assignEdgeLinkMCCCCAEdgePixelIDs(padded_im_width - 2, 1, b_hole);
		    elmcccca_list.add(elmcccca);
		}
	    }
	}

	this.temp_cc_array = null;
	return elmcccca_list;
    }

    // this is not envisioned as a thinning iterator, it is a thinning driver
    public DList thinELMCCCCurveArrays(DList elmcccca_list,
				  byte [] image, int padded_image_width, int padded_image_height,
				  int max_thinning_passes, boolean overwrite_permission_p) {
	int i_numccccas = elmcccca_list.size();
	EdgeLinkMCCCCurveArray[] working_array = 
	    new EdgeLinkMCCCCurveArray[i_numccccas];
	boolean[] b_completelyThinned = new boolean[i_numccccas];

	EdgeLinkMCCCCurveArray[] elmcccca_passer = new EdgeLinkMCCCCurveArray[1];

	int i_ccca_number, pass_number = 0, i_index = 0;

	boolean thinning_occured_on_this_pass_p = true;

	Enumeration enumerator = elmcccca_list.elements();
	while(enumerator.hasMoreElements() ) {
	    working_array[i_index++] = (EdgeLinkMCCCCurveArray) enumerator.nextElement();
	}

	// for each ccca which has not already been completely thinned
	setTempMCCCCASize(elmcccca_list);
	temp_mcccca = new EdgeLinkMCCCCurveArray(m_temp_mcccca_size);
	temp_cc_array = ((EdgeLinkMCCCCurveArray) temp_mcccca).cc_array;
	temp_edge_pixel_id_array = ((EdgeLinkMCCCCurveArray) temp_mcccca).edge_pixel_id_array;
	((EdgeLinkMCCCCurveArray) temp_mcccca).m_image_width = padded_image_width - 2;
	// The loop stops after a pass that thins nothing or after max_thinning_passes passes. With
	// zero passes, the list is returned unthinned. An empty list ends after one pass.
	while (thinning_occured_on_this_pass_p && pass_number < max_thinning_passes) {
	    thinning_occured_on_this_pass_p = false;
	    for (i_ccca_number=0; i_ccca_number < i_numccccas; i_ccca_number++) {
		if (!b_completelyThinned[i_ccca_number]) {
		    elmcccca_passer[0] = working_array[i_ccca_number];
		    // The one-element array lets the pass replace the curve array. The result is written
		    // back at the next store.
		    if (thinEdgeLinkMCCCCurveArrayOnePass(elmcccca_passer, image, padded_image_width, overwrite_permission_p))
			thinning_occured_on_this_pass_p = true;
		    else
			b_completelyThinned[i_ccca_number] = true;
		    working_array[i_ccca_number] = elmcccca_passer[0];
		}
	    }
	    pass_number++;
	    // Only the first pass uses the caller's overwrite flag; later passes always may overwrite.
	    overwrite_permission_p = true;
	}
	temp_mcccca = null;
	temp_cc_array = null;
	temp_edge_pixel_id_array = null;
	
	DList final_thinned_list = new DList();
	for (i_ccca_number =0; i_ccca_number < i_numccccas; i_ccca_number++) {
	    final_thinned_list.add(working_array[i_ccca_number]);
	}
	return final_thinned_list;
    }

    public void setDebugWindow(int xmin, int ymin, int xmax, int ymax) {
	debug_window_x_min = xmin;
	debug_window_y_min = ymin;
	debug_window_x_max = xmax;
	debug_window_y_max = ymax;
    }
    public void abolishDebugWindow() {
	// Min is left above max, so no coordinate falls inside the window.
	debug_window_x_min = 100000;
	debug_window_y_min = 100000;
	debug_window_x_max = -1;
	debug_window_y_max = -1;
    }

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
                && (DIR_CHECK_PIXEL_OFFSET_TABLE[check_list_offset] != NIXOID_VALUE); check_list_offset++) {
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

    /*
        Pairs of minimum and maximum offsets from the central edge pixel's index in the
        sorted edge pixel array, indexed by dir_table_index*2.
      */
    public static final int[] EDGE_PIXEL_OFFSET_TO_CHECK_TABLE = new int[256];
    // Every direction index searches from one edge pixel before the central one to one after it.
    static {
      for (int i = 0; i < EDGE_PIXEL_OFFSET_TO_CHECK_TABLE.length; i += 2) {
        EDGE_PIXEL_OFFSET_TO_CHECK_TABLE[i] = -1;
        EDGE_PIXEL_OFFSET_TO_CHECK_TABLE[i + 1] = 1;
      }
    }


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
    // Nothing is counted when no edge pixel was found.
    if (best_index != -100) {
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
