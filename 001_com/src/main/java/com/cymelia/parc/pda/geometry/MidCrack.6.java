package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 *
 * Everybody needs a good, nifty, rich, data object.  The Cheshire Cat knows
 * this.  Here's one.
 *
 */
public class MidCrack extends GeometryDataObject {
    // a byte per pixel; 0 -> out of object (background), 1 -> in object
    // a foreground 8 connected "X" is represented by 2 chars in the byte_data
    // space for ease of computation.  Those chars are both 2.
    // For graphics computation, we want 1 pixel displayed per point.
    // In general, 2 points in one dimension make a pixel in that dimension
    // m_GDObject_object_size is defined to be the number of points which the
    // object occupies.  The object occupies 2*number-of-pixels +1 points in
    // each dimension in the plane.
    public byte[] byte_data;
    /**
     * null means the contours have not been traced yet.
     */
    public DList m_mcccca_list = null; //an optional list of MidCrackContourArray for tracing alg
    public int m_padded_image_width, m_padded_image_height;
    public float ul_x_loc, ul_y_loc;
    protected boolean m_b_cutMarkedBinary = false;

    // scratch storage used while tracing and thinning contours
    public MCCCCurveArray temp_mcccca = null;
    public int[] temp_cc_array = null;
    public int[] temp_edge_pixel_id_array = null;
    /**
     * This is static, so it is shared by all instances.
     */
    public static int m_temp_mcccca_size;
    public int debug_window_x_min;
    public int debug_window_y_min;
    public int debug_window_x_max;
    public int debug_window_y_max;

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
		    if (connectivity == 2) {
			this_contour_length = traceBoundaryContour8(image, 
								   aux_image, 
								   temp_cc_array,
								   i, j,
								   ul_i, ul_j,
								   lr_i, lr_j,
								   region_width,
								   padded_im_width);
		    } else if (connectivity == 1) {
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

		    if (temp_cc_array[1] == 5) {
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
	if (connectivity != 2) {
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

		    if (temp_cc_array[1] == 5) {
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
}
