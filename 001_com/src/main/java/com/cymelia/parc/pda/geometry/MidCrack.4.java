package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

public class MidCrack extends GeometryDataObject {

    /**
     * When true, each single-step extension is drawn in red.
     */
    public static boolean debug_p = false;
    public int m_padded_image_width;

    // XH and YH values are half-pixel coordinates: the corresponding image
    // coordinate is XH/2 - 1 (and YH/2 - 1).

    public MCCCCurveArray temp_mcccca = null;
    public int[] temp_cc_array = null;

    public static final int[] MCCC_DIR_XH_OFFSET_TABLE;
    public static final int[] MCCC_DIR_YH_OFFSET_TABLE;

    public int UPPER_YH;
    public int UPPER_LEFT_XH;
    public int UPPER_LEFT_INDEX;
    public int UPPER_RIGHT_XH;
    public int UPPER_RIGHT_INDEX;
    public boolean HOLE_CCCA_P;
    public int CURRENT_OPENING_NUMBER;

    private int this_xh;
    private int this_yh;

    public static final int[] EXTEND_INSTRUCTION_LOOKUP_TABLE;
    public static final byte[] DIR_FROM_DCASH_TABLE;
    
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
	int image_x = pixel_index % (m_padded_image_width - 2);
	int image_y = pixel_index / (m_padded_image_width - 2);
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

    public int[] CC_ONE_STEP_ASSOCIATED_PIXEL_OFFSET_TABLE  = new int[16];

    public static final int[] CONVEX_4_TARGET_XH_LOOKUP_TABLE;

    public static final int[] CONVEX_4_TARGET_YH_LOOKUP_TABLE;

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

    public int[] DIR_CHECK_PIXEL_OFFSET_TABLE  = new int[512];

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
}
