package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

import java.util.Enumeration;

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

    public static final int[] 
        RIGHTEDGE_INDICATOR_TABLE;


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

		    if (temp_cc_array[1] == 5) // hole_p as computed by traceBoundaryContour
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


    public static final int[] MCCC_DIR_XH_OFFSET_TABLE;
    public static final int[] MCCC_DIR_YH_OFFSET_TABLE;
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

   public static final int[] ONE_PIXEL_CC_ARRAY;
   public static final int[] RIGHT_DIAG_CC_ARRAY;
   public static final int[] LEFT_DIAG_CC_ARRAY;


  public int UPPER_YH;
  public int UPPER_LEFT_XH;
  public int UPPER_LEFT_INDEX;
  public int UPPER_RIGHT_XH;
  public int UPPER_RIGHT_INDEX;
  public boolean HOLE_CCCA_P;
  public int CURRENT_OPENING_NUMBER;
  private int this_xh;
  private int this_yh;

}
