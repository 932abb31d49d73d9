package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

public class MidCrack extends GeometryDataObject
{
    public byte[] byte_data; 
    public int m_padded_image_width;
    
    // Marks, per (direction, crack) table index, the cracks that lie on a right edge.
    public static final int[] RIGHTEDGE_INDICATOR_TABLE;


    public int[] DIR_TURNON_TABLE = new int[16];
    
    public int[] RIGHTEDGE_DIR_TURNON_TABLE = new int[16];

    // x h offset for each direction.
    public static final int[] MCCC_DIR_XH_OFFSET_TABLE;
    // y h offset for each direction.
    public static final int[] MCCC_DIR_YH_OFFSET_TABLE;

    // size of various temporary arrays.  Used for thinning but could
    // be used elsewhere.
    public static int m_temp_mcccca_size;

    // Stock cc arrays which are copied out of in order to create short
    // MCCCCurveArray objects.  These arrays should never be modified.
    public static final int[] ONE_PIXEL_CC_ARRAY;
    public static final int[] RIGHT_DIAG_CC_ARRAY;
    public static final int[] LEFT_DIAG_CC_ARRAY;
    public MCCCCurveArray temp_mcccca = null;
    public int[] temp_cc_array = null;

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
		mcccca = createShortMCCCCurveArray(mcccca,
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

		mcccca = createShortMCCCCurveArray(mcccca,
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
		
		mcccca = createShortMCCCCurveArray(mcccca,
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

		mcccca = createShortMCCCCurveArray(mcccca,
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

		mcccca = createShortMCCCCurveArray(mcccca,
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
}
