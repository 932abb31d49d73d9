package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;

import jigl.image.BinaryImage;

/**
 * A located bitmap image backed by a jigl image.
 * <p>Some jigl methods are used.
 */
public class Bitmap extends GeometryDataObject implements IBoundingBox, ICutCopy, IStretch {

    /**
     * These are public and mutable. Every dilation below uses whatever kernel is stored at the
     * time of the call.
     */
    public static MorphKernel mk_cross;
    public static MorphKernel mk_square;

    /** Create an output Bitmap which separates the Lines and NoLines
     * of an input Bitmap.  0, 0 is upper left.
     * A non binary input is thresholded first.
     * @return 7 element array: result_bitmap_passer: 0: nolines of input
     * 1: horiz_lines, 2: vert_lines, 3: the binary input, 4-6 left empty
     */
    public static Bitmap[] linesNolinesSeparationRefined(
            Bitmap source_bitmap,
    		int                horiz_run_length,
    		int                vert_run_length) {
    	// The reassigned binary bitmap is what slot 3 returns and what the final AND uses.
    	if (! (source_bitmap.getJiglImage() instanceof BinaryImage)) {
    		source_bitmap = source_bitmap.thresholdBitmap();
    	}
    	// window_size must be at least 3 * line_thickness, because the band loops write rows up to
    	// j + 2 * line_thickness. With thickness 6 that is row 17 of 18. A smaller window throws
    	// ArrayIndexOutOfBoundsException. A larger one leaves the extra rows and columns at 0.
    	int line_thickness = 6;
    	int line_amount = 3;
    	int window_size = 18;
    	
    	int short_line_length = 150;
    	int min_horiz_line_density = 60;
    	int min_vert_line_density = 60;
    	int min_junction_score = 30;
    	int min_line_end_score = 30;
    	int min_horiz_line_end_score_upperbound = 10;
    	int min_vert_line_end_score_upperbound = 20;
    	int min_horiz_density_difference = 60;
    	int min_vert_density_difference = 60;
    	int max_horiz_blank_density = 10;
    	int max_vert_blank_density = 40;
    	
    	// template score values
    	int pos_line_end = 1;
    	int neg_line_end = -5;
    	int pos_corner_end = 1;
    	int neg_corner_end = -2;
    	int pos = 2;
    	int neg = -1;
    	
    	// line end mask
    	int [][] line_end_template = new int [window_size][window_size];
    	// line density mask
    	int [][] line_density_template = new int [window_size][window_size];
    	// corner filter mask
    	int [][] cornerWS = new int [window_size][window_size];
    	// corner filter mask
    	int [][] cornerWN = new int [window_size][window_size];
    	// junction filter mask
    	int [][] juncWSN = new int [window_size][window_size];
    	
        // three horizontal bands: the middle band (the line) scores positive,
        // the bands above and below score negative
        for (int j = 0; j < line_thickness; j++) {
            for (int i = 0; i < window_size; i++) {
            	line_density_template[ j ][ i ] = neg ;  // negative for empty line area
            	line_density_template[ j + line_thickness ][ i ] = pos ;
            	line_density_template[ j + 2 * line_thickness ][ i ] = neg ;

            	line_end_template[ j ][ i ] = neg_line_end ;
            	line_end_template[ j + line_thickness ][ i ] = pos_line_end ;
            	line_end_template[ j + 2 * line_thickness ][ i ] = neg_line_end ;
          }
        }
        // the line ends: the right part of the middle band scores negative
        for (int j = line_thickness; j < 2 * line_thickness; j++) {
            // Columns 12 to 17 of the middle band become negative, so only columns 0 to 11 reward
            // ink. The template therefore matches a line that enters from the left and stops two
            // thirds across.
            for (int i = 2 * line_thickness; i < window_size; i++) {
            	line_end_template[ j ][ i ] = neg_line_end ;
            }
        }
        for (int j = 0; j < window_size; j++) {
            for (int i = 0; i < window_size; i++) {
            	cornerWS[ j ][ i ] = neg_corner_end ;
            	cornerWN[ j ][ i ] = neg_corner_end ;
            	juncWSN[ j ][ i ] = neg_corner_end ;
            }
        }
        // left arm of the middle band
        for (int j = line_thickness; j < 2 * line_thickness; j++) {
            for (int i = 0; i < 2 * line_thickness; i++) {
            	cornerWS[ j ][ i ] = pos_corner_end ;
            	cornerWN[ j ][ i ] = pos_corner_end ;
            	juncWSN[ j ][ i ] = pos_corner_end ;
            }
        }
        // lower arm of the middle column
        for (int j = 2 * line_thickness; j < 3 * line_thickness; j++) {
            for (int i = line_thickness; i < 2 * line_thickness; i++) {
            	cornerWS[ j ][ i ] = pos_corner_end ;
            	juncWSN[ j ][ i ] = pos_corner_end ;
            }
        }
        // upper arm of the middle column
        for (int j = 0; j < line_thickness; j++) {
            for (int i = line_thickness; i < 2 * line_thickness; i++) {
               	cornerWN[ j ][ i ] = pos_corner_end ;
               	juncWSN[ j ][ i ] = pos_corner_end ;
            }
        }
    	
        // package up results of separation. 7 bitmaps. 0: NoLines 1: Horiz 2: Vert 3: original
        Bitmap[] result_bitmap_passer = new Bitmap[7];

        // Dilation works on a copy, so source_bitmap stays intact for the AND below and for slot
        // 3.
        Bitmap bitmap_copy = source_bitmap.duplicateBinaryBitmap();
        bitmap_copy.dilate( mk_cross );
        // Horizontal Linework filter using a horizontal run-length filter.
        Bitmap linework_status0 = bitmap_copy.horizBlackRuns( horiz_run_length);

        Bitmap horiz_lines = linework_status0.horizBlackRunsRefined(
                false,                min_horiz_line_density,
                short_line_length,
                min_junction_score, min_line_end_score,
                min_horiz_line_end_score_upperbound, min_horiz_density_difference,
                max_horiz_blank_density, line_end_template, line_density_template,
                cornerWS, cornerWN, juncWSN, window_size, bitmap_copy, line_amount, horiz_run_length);
               
        // Vertical Linework filter
        linework_status0 = bitmap_copy.vertBlackRuns( vert_run_length);

        Bitmap vert_lines = linework_status0.vertBlackRunsRefined(
                min_vert_line_density,
                short_line_length,
                min_junction_score, min_line_end_score,
                min_vert_line_end_score_upperbound, min_vert_density_difference,
                max_vert_blank_density, line_end_template, line_density_template,
                cornerWS, cornerWN, juncWSN, window_size, bitmap_copy, line_amount, vert_run_length);

        Bitmap lines = orBinaryBitmaps( horiz_lines, vert_lines);

        // fattening up the lines dilation
        lines.dilate( mk_cross);

        // make image NoLines
        Bitmap nolines = lines.notBinaryBitmap();

        // The AND uses the undilated source, so nolines keeps the original pixel shapes outside
        // the line mask.
        nolines = andBinaryBitmaps( source_bitmap, nolines);

        // Slots 4 to 6 are left null here.
        result_bitmap_passer[0] = nolines;
        result_bitmap_passer[1] = horiz_lines;
        result_bitmap_passer[2] = vert_lines;
        result_bitmap_passer[3] = source_bitmap;

        return( result_bitmap_passer);
    }

    //-------------------------------------------------------------------------
    // other static methods
    
    public static Bitmap findBigBlackBlobs(Bitmap bitmap) {
    	if (! (bitmap.getJiglImage() instanceof BinaryImage)) {
    		bitmap = bitmap.thresholdBitmap();
    	}

    	// Each level is reduced from the previous one, giving a four-level pyramid from finest to
    	// coarsest.
    	Bitmap thred1 = bitmap.thresholdReduce2(4);
    	Bitmap thred2 = thred1.thresholdReduce2(4);
    	Bitmap thred3 = thred2.thresholdReduce2(4);
    	Bitmap thred4 = thred3.thresholdReduce2(4);
    	
    	thred4.dilate( mk_square);
    	// Each expand2 result is ANDed with the next finer level, so it must match that level's
    	// size.
    	Bitmap thred4exp = thred4.expand2();
    	thred4exp.dilate( mk_square);


    	// thred3 contrained by thred4exp
    	Bitmap thred3masked = andBinaryBitmaps(thred3,thred4exp);
    	thred3masked.dilate( mk_square);
    	Bitmap thred3exp = thred3masked.expand2();
    	thred3exp.dilate( mk_square);

    	// thred2 contrained by thred3exp

    	Bitmap thred2masked = andBinaryBitmaps(thred2,thred3exp);
    	thred2masked.dilate( mk_square);
    	Bitmap thred2exp = thred2masked.expand2();
    	thred2exp.dilate( mk_square);

    	// thred1 contrained by thred2exp
    	Bitmap thred1masked = andBinaryBitmaps(thred1,thred2exp);
    	thred1masked.dilate( mk_square);
    	Bitmap thred1exp = thred1masked.expand2();
    	thred1exp.dilate( mk_square);

    	// bitmap contrained by thred1exp
    	Bitmap blobs = andBinaryBitmaps(bitmap,thred1exp);
    	return(blobs);
    }
    //-------------------------------------------------------------------------
    static public Bitmap removeBigBlackBlobs(Bitmap bitmap) {
    	// Unlike findBigBlackBlobs, a non-binary input is not thresholded here. The method returns
    	// null, which callers must handle.
    	if (! (bitmap.getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println("removeBigBlackBlobs not yet implemnented for non binary Bitmaps");
    		return null;
    	}
    	Bitmap blobs_bitmap = findBigBlackBlobs(bitmap);
    	Bitmap blobs_removed_bitmap = aAndNotBBinaryBitmaps(bitmap,blobs_bitmap);
    	return(blobs_removed_bitmap);
    }
    //-------------------------------------------------------------------------
    /* Returns the array of Bitmaps from linesNolinesSeparation with three more set:
	 * element 4 is the non-graphic whitespace (the union of the shrunk runs),
	 * element 5 the shrunk vertical runs of whitespace,
	 * element 6 the shrunk horizontal runs of whitespace.
	 * The runs are eroded after they're obtained.
	 * @param
	 * - shrink Factor is an int which tells how much the bitmap is shrunk.  Must be a
	 *   power of 2, starting at 2.  If you set shrink factor to 4, it'll shrink by 2 twice.
	 * - the target run lengths are in real pixel values, as the method automatically scales them.
     */
    public static Bitmap[] nongraphicWhitespaceShrunk
    		(Bitmap source_bitmap, int shrink_factor, int h_whitespace_run_length, int v_whitespace_run_length) {
    	if (! (source_bitmap.getJiglImage() instanceof BinaryImage)) {
    		source_bitmap = source_bitmap.thresholdBitmap();
    	}
    	int scaled_h_whitespace_run_length; //To be adjusted according to how scaled the bitmaps are
    	int scaled_v_whitespace_run_length; //To be adjusted according to how scaled the bitmaps are
    	Bitmap[] lnls = linesNolinesSeparation(source_bitmap, 50);
    	Bitmap nolines = lnls[0];
    	Bitmap shrunk = nolines;
    	
    	//A shrink factor that is not a power of 2 is rounded down to one.
    	//If it's less than two, the bitmap is not shrunk at all.
    	for (int ii = 2; ii <= shrink_factor; ii *= 2) {
    		shrunk  = shrunk.thresholdReduction(2);
    	}
    	scaled_h_whitespace_run_length = (int)((float)h_whitespace_run_length/shrink_factor);
    	scaled_v_whitespace_run_length = (int)((float)v_whitespace_run_length/shrink_factor);
    	Bitmap shrunk_hruns = shrunk.horizWhitespaceRuns(scaled_h_whitespace_run_length);
    	Bitmap shrunk_vruns = shrunk.vertWhitespaceRuns(scaled_v_whitespace_run_length);
    	// Erosion runs on the shrunk runs, after extraction. The horizontal runs are eroded four
    	// times and the vertical runs twice.
    	shrunk_hruns.erodeSquare();
    	shrunk_hruns.erodeSquare();
    	shrunk_hruns.erodeSquare();
    	shrunk_hruns.erodeSquare();
    	shrunk_vruns.erodeSquare();
    	shrunk_vruns.erodeSquare();
    	
    	
    	// If you need them individually, use these.  Otherwise, use
    	// the lnls array.
    	lnls[4] = Bitmap.orBinaryBitmaps(shrunk_hruns, shrunk_vruns);
    	lnls[5] = shrunk_vruns;
    	lnls[6] = shrunk_hruns;
    	return(lnls);
    }
    //-------------------------------------------------------------------------
    // Statisitcs Extraction 
    //-------------------------------------------------------------------------
    /**
     * 2 by 2 pattern set
     */
    public static final byte[][] TWO_BY_TWO_GRAMS = new byte[][]{
        {0, 0, 0, 0},
        {1, 0, 0, 0},
        {1, 1, 0, 0},
        {0, 1, 0, 0},
        {1, 0, 1, 0},
        {0, 0, 1, 0},
        {0, 1, 1, 0},
        {1, 1, 1, 0},
        {1, 1, 1, 1}
    };

    
    /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramHorizontal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   // Index 1 is taken as the frame of this method; index 0 is getStackTrace itself.
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   // Callers get null rather than an empty histogram for a non-binary bitmap.
    	   return null;
    	}
    	// Pixels equal to 1 count as black. Any other value counts as background.
    	return ArrayUtils.runLengthHistogramHorizontal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
     }
     /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramVertical() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.runLengthHistogramVertical(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }
    /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramMajorDiagonal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.runLengthHistogramMajorDiagonal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }
    /** computes the runlength histogram of the bitmap */
    public int[] runLengthHistogramMinorDiagonal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.runLengthHistogramMinorDiagonal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }
    
    //-------------------------------------------------------------------------
    /** 
     * Computes black-white crossing count hismetogram for the current bitmap
     *  outputted by rows. 
     */
    public int[] crossCountHistogramHorizontal() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.crossCountHistogramHorizontal(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }


    /** Computes black-white crossing count hismetogram for the current bitmap
     *  outputted by columns. 
     */
    public int[] crossCountHistogramVertical() {
       if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
    	}
    	return ArrayUtils.crossCountHistogramVertical(((BinaryImage) getJiglImage()).getData(), (byte) 1);
    }


    /** Compute normalized co-occurrence count on the horizontal, 
     * vertical, major/minor diagonal directions for four distances.
     * The output is an array of 4 by 4 counts grouped by distance:
     * for each distance the horizontal, vertical, major diagonal and
     * minor diagonal counts, divided by their total for that distance.
     * It uses ArrayUtils class and does not check for pixels with value
     * other than 0 and 1. 
     */ 
	public float[] coOccurrences() {
		  if (!(getJiglImage() instanceof BinaryImage)) {
			       	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
			       	   DebugOutput.println("attempting to call "+
			    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
		       	   return null;
		    	}
		    	int [] coOccurHoriz = ArrayUtils.coOccurrenceCountHorizontal
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int [] coOccurVerti = ArrayUtils.coOccurrenceCountVertical
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int [] coOccurMajorD = ArrayUtils.coOccurrenceCountMajorDiagonal
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int [] coOccurMinorD = ArrayUtils.coOccurrenceCountMinorDiagonal
		    	                    (((BinaryImage) getJiglImage()).getData(), (byte) 1, (byte)1);
		    	int numDist = 4;
		    	int numDir = 4;
		    	float[] coOccurenceCounts = new float[numDist*numDir];
		    	int [] sum = new int[numDist];
	
		    	for (int d=0; d<numDist; d++) {
		    		sum[d] = coOccurHoriz[d] + coOccurVerti[d] + coOccurMajorD[d] + coOccurMinorD[d];
		    	}
	
				// Entry d*numDist + k holds direction k (horizontal, vertical, major, minor) at
				// distance d. The stride is numDist, so the layout only holds while numDist equals
				// numDir. For example, counts 3, 1, 0, 0 at one distance give 0.75, 0.25, 0, 0.
				for (int d = 0; d < numDist; d++) {
		        	// A zero total yields all zeros rather than the NaN that 0f/0 would give.
		        	if (sum[d] != 0) {
		        		coOccurenceCounts[d*numDist] = (float) coOccurHoriz[d]/sum[d];
			    		coOccurenceCounts[d*numDist+1] = (float) coOccurVerti[d]/sum[d];
			    		coOccurenceCounts[d*numDist+2] = (float) coOccurMajorD[d]/sum[d];
			    		coOccurenceCounts[d*numDist+3] = (float) coOccurMinorD[d]/sum[d];
		        	}
		        	else{
		        		coOccurenceCounts[d*numDist] = 0;
			    		coOccurenceCounts[d*numDist+1] = 0;
			    		coOccurenceCounts[d*numDist+2] = 0;
			    		coOccurenceCounts[d*numDist+3] = 0;
		        	}
		        }	    	
	
		    	return coOccurenceCounts;
			    
	}
   
 
   /** Compute normalized 2-by-2 pattern count by dividing by the respective 
    *  total for each direction.
    */
   public float[] twoByTwoGram() {
	   if (!(getJiglImage() instanceof BinaryImage)) {
    	   String methodname = Thread.currentThread().getStackTrace()[1].getMethodName();
    	   DebugOutput.println("attempting to call "+
    			   methodname+" on a Bitmap "+toString()+" which is not a jigl.image.BinaryImage");
    	   return null;
       }
	   
	   int [] counts = ArrayUtils.twoByTwoGramCount(((BinaryImage) getJiglImage()).getData(),
	          	                                    TWO_BY_TWO_GRAMS);
	   // counts holds four direction groups of patternLen entries each, in the row order of
	   // TWO_BY_TWO_GRAMS. With nine patterns the output has 36 values.
	   int patternLen = TWO_BY_TWO_GRAMS.length; 
	   int[] sum = new int[4];	   
	   for (int d = 0; d < 4; d++){
		   sum[d] = 0;
		   for (int p=0; p<patternLen; p++){
			   sum[d] += counts[d*patternLen+p];
		    }
	    }	   
	   
	   float[] twoByTwoGramCounts = new float[4*patternLen];
	   for (int d = 0; d < 4; d++) {
		   for (int p=0; p<patternLen; p++){
		 	// A direction with no matches gives zeros instead of dividing by zero.
		 	if (sum[d] != 0) {
		 		twoByTwoGramCounts[d*patternLen+p] = (float) counts[d*patternLen+p]/sum[d];		 		
		 	}else{
		 		twoByTwoGramCounts[d*patternLen+p] = 0;
		 	}
		   }
	   }
	   return twoByTwoGramCounts;
   }

	//-------------------------------------------------------------------------
    /*
     * Return true if the bitmap does not contain any set bit, and false
     * otherwise.
     */
    public boolean isBlankBinaryBitmap() {
    	// A non-binary bitmap also returns false, so false does not prove that any bit is set.
    	if (! (getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println(
    				"attempting to call sameBinaryBitmap on a Bitmap "+toString()+
    				" which is not a jigl.image.BinaryImage");
    		return false;
    	}
    	BinaryImage binary_jigl_image0 = (BinaryImage)getJiglImage();
    	byte[][] binary_data0 = binary_jigl_image0.getData();
    	int w  = binary_jigl_image0.X();
    	int h  = binary_jigl_image0.Y();
     	for (int y = 0; y < h; y++){
    		for (int x = 0; x < w; x++){
    			if (binary_data0[y][x] !=0){
    				return false;
    			}
    		}
    	}
     	return true;
    }
    
    
    //-------------------------------------------------------------------------
    /**
     * @param im -- another Bitmap backed by a jigl.image.BinaryImage
     * @return true iff both bitmaps have the same dimensions and pixel
     *  values by comparison of binary data array elements
     */
    public boolean sameBinaryBitmap(Bitmap im) {
    	// A non-binary bitmap on either side gives false even when the pixels match.
    	if (! (getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println(
    				"attempting to call sameBinaryBitmap on a Bitmap "+toString()+
    				" which is not a jigl.image.BinaryImage");
    		return false;
    	}
    	if (! (im.getJiglImage() instanceof BinaryImage)) {
    		DebugOutput.println(
    				"attempting to call sameBinaryBitmap on a Bitmap "+im.toString()+
    				" which is not a jigl.image.BinaryImage");
    		return false;
    	}
    	BinaryImage binary_jigl_image0 = (BinaryImage)getJiglImage();
    	BinaryImage binary_jigl_image1 = (BinaryImage)im.getJiglImage();
    	byte[][] binary_data0 = binary_jigl_image0.getData();
    	byte[][] binary_data1 = binary_jigl_image1.getData();
    	int w  = binary_jigl_image0.X();
    	int h  = binary_jigl_image0.Y();

    	// Sizes are compared first, so the pixel loop never indexes past the second array.
    	// Location is not compared.
    	if ((w != binary_jigl_image1.X()) || (h != binary_jigl_image1.Y())) {
    		return( false);
    	}
    	for (int y = 0; y < h; y++){
    		for (int x = 0; x < w; x++){
    			if (binary_data0[y][x] != binary_data1[y][x]){
    				return( false);
    			} 
    		}
    	}
    	return true;
    }


    //-------------------------------------------------------------------------
    // static methods to boolean operate on two Bitmaps,
    // to duplicate the data from a Bitmap to another,
    // and to create an cleared Bitmap of a given size from another Bitmap.
    // The int passed to binaryBitmapHelper selects the operation.
    //------------------------------------------------------------------------

   
    /** Boolean AND of two Bitmaps  */
    public static Bitmap andBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     // Each number selects the operation inside binaryBitmapHelper: 1 OR, 2 AND, 3 NAND, 4 NOR, 5
     // copy, 6 NOT, 7 XOR, 9 A AND NOT B. The codes must stay in step with that dispatch.
     return binaryBitmapHelper(bm1, bm2, 2);
    }
    //-------------------------------------------------------------------------
    /** Boolean OR of two Bitmaps  */
    public static Bitmap orBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     return binaryBitmapHelper(bm1, bm2, 1);
    }
    //-------------------------------------------------------------------------
    /** Boolean NAND of two Bitmaps  */
    public static Bitmap nandBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     return binaryBitmapHelper(bm1, bm2, 3);
    }
    //-------------------------------------------------------------------------
    /** Boolean NOR of two Bitmaps  */
    public static Bitmap norBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
     return binaryBitmapHelper(bm1, bm2, 4);
    }
    //-------------------------------------------------------------------------
    /** Duplicate the bitmap  */
    public Bitmap duplicateBinaryBitmap() {
        // The unary operations pass this twice, because the helper always takes two bitmaps.
        return binaryBitmapHelper(this, this, 5);
    }
    //-------------------------------------------------------------------------
    /** Return a Bitmap with the logical not of the current bitmap  */
    public Bitmap notBinaryBitmap() {
        return binaryBitmapHelper(this, this, 6);
    }
    //-------------------------------------------------------------------------
    /** Boolean XOR of two Bitmaps  */
    public static Bitmap xorBinaryBitmap(Bitmap bm1, Bitmap bm2) {
        return binaryBitmapHelper(bm1, bm2, 7);
    }
    //------------------------------------------------------------------------
    /** Boolean A AND NOT B of two Bitmaps  */
    public static Bitmap aAndNotBBinaryBitmaps(Bitmap bm1, Bitmap bm2) {
    	return binaryBitmapHelper(bm1, bm2, 9);
    }
    //-------------------------------------------------------------------------
    /** Boolean XOR the caller with a Bitmap  */
    public Bitmap xorBinaryBitmap(Bitmap bm) {
     return xorBinaryBitmap(this, bm);
    }
    //-------------------------------------------------------------------------
    public static Bitmap createBlankBinaryBitmap(Bitmap bitmap) {
     int h = bitmap.getHeight();
     int w = bitmap.getWidth();
     // A new Java byte array is all zeros, so every pixel starts blank. The data is indexed
     // [row][column], while BinaryImage takes width first.
     byte[][] result_data = new byte[h][w];
     BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);
     Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, bitmap.getX(), bitmap.getY());
     return(result_bitmap);
    }
    //-------------------------------------------------------------------------
    /**
     * @param bbox -- a boundngbox to specify the locations and size of the
     * resulting new bitmap
     */
    public static Bitmap createBlankBinaryBitmap(BoundingBox bbox) {
     // The casts truncate the box size: a width of 10.9 gives 10 columns.
     int h = (int)bbox.getHeight();
     int w = (int)bbox.getWidth();
     byte[][] result_data = new byte[h][w];
     BinaryImage result_binary_jigl_image = new BinaryImage(w, h, result_data);
     // The new bitmap is placed at the box's upper-left corner.
     Bitmap result_bitmap = new Bitmap(result_binary_jigl_image, bbox.getUL_X(), bbox.getUL_Y());
     return(result_bitmap);
    }


}
