package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.s;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;

/** 
	A MCCCCurveArray that also contains the pixel indices of all points of the contour.
*/
public class EdgeLinkMCCCCurveArray extends MCCCCurveArray implements Serializable
{
     /**
      * Row stride used to decode edge pixel ids: row = id / width, column = id % width. Width 100
      * and id 405 give row 4, column 5. It stays 0 until set by assignEdgeLinkMCCCCAEdgePixelIDs
      * or copied from another curve, and every decode divides by it.
      */
     public int m_image_width;
     /**
      * One original-image pixel id per contour point, at the same index as cc_array.
      */
     public int [] edge_pixel_id_array;

	/**
	 * Changing this stops instances serialized with the current value from being read back.
	 */
	static final long serialVersionUID = -17361948383147566L;

	/** constructor
	*/
	public EdgeLinkMCCCCurveArray(int le) 
	{
		super(le);
		edge_pixel_id_array = new int[le];
	}

	/** copy constructor
	*/
	public EdgeLinkMCCCCurveArray(EdgeLinkMCCCCurveArray from_elmcccca)
	{
		super(from_elmcccca);
		m_image_width = from_elmcccca.m_image_width;
		// Allocated after super() has copied length, and filled by value so the copy shares no id
		// array with the source.
		edge_pixel_id_array = new int[length];
		System.arraycopy(from_elmcccca.edge_pixel_id_array, 0, edge_pixel_id_array, 0, length);
	}

	//---------------------------------------------------------------
	//	MCCCCurveArray constructor
	//--------------------------------------------------------------
	public EdgeLinkMCCCCurveArray(int[] i_cc_array, int i_x0h, int i_y0h, int i_lengths) 
	{
		super(i_cc_array, i_x0h, i_y0h, i_lengths);
		edge_pixel_id_array = new int[i_lengths];
	}

	/**
	 * Searches outward from i_startLookingAt, one step forward and then one step back each round,
	 * so the nearest match wins and a forward match wins a tie. The start is clamped to the last
	 * index. Returns -1 when the id is absent.
	 */
	protected int findIndexOfPixelInOriginalContour(int i_pixelId, EdgeLinkMCCCCurveArray curve, int i_startLookingAt) {
		i_startLookingAt = Math.min(i_startLookingAt, curve.length - 1);
		
		int i_backward = i_startLookingAt;
		// The loop runs while either direction still has room. The forward index may run past the
		// end, but it is then no longer read.
		for (int i_forward = i_startLookingAt; i_forward < curve.length || i_backward >= 0; ++i_forward) {
			if (i_forward < curve.length) {
				if (curve.edge_pixel_id_array[i_forward] == i_pixelId) {
				  return i_forward;
				}
			}
			if (i_backward >= 0) {
				if (curve.edge_pixel_id_array[i_backward] == i_pixelId) {
				   return i_backward;
				}
				--i_backward;
			}
		}
		
		return -1;
	}

	public ThinnedContourCurveArray thinnedContourCurveArray(EdgeLinkMCCCCurveArray originalContour, CurveArray originalContourasCurveArray) {
		float [] x_array = new float[length];
		float [] y_array = new float[length];
		
		int i_index = 0;
		int i_originalContourIndex = 0;
		int i_newOriginalContourIndex =0;
		int [] originalContourIndices = new int[length];
				
		// starting point
		float x = x0h / 2.0f;
		// Chain-code coordinates are in half pixels, so halving gives pixel units; x0h 7 gives
		// 3.5.
		float y = y0h / 2.0f;
		x_array[i_index] = x;
		y_array[i_index] = y;
		// Each search starts one past the previous match, so matches are sought near and ahead of
		// the last one along originalContour.
		i_newOriginalContourIndex = findIndexOfPixelInOriginalContour(edge_pixel_id_array[i_index], originalContour, i_originalContourIndex);
		if (i_newOriginalContourIndex < 0) { 	
			// not found: try the following points of this contour instead
			for(int j=i_index+1; j < edge_pixel_id_array.length; j++) {
				i_newOriginalContourIndex = findIndexOfPixelInOriginalContour(edge_pixel_id_array[j], originalContour, i_originalContourIndex);
				if(i_newOriginalContourIndex >= 0) break;
			}
			if(i_newOriginalContourIndex < 0){
				for (int j=i_index+1; j < edge_pixel_id_array.length; j++) {
					i_newOriginalContourIndex = findIndexOfPixelInOriginalContour(edge_pixel_id_array[j], originalContour, i_originalContourIndex);
					if(i_newOriginalContourIndex >= 0) break;
				}
			}
		}
		// A -1 result is stored as is, and the increment below then makes the next search start at
		// index 0.
		i_originalContourIndex = i_newOriginalContourIndex;
		originalContourIndices[i_index] = i_originalContourIndex;
		++i_originalContourIndex;
		++i_index;
			
		// cc_array[0] is not a step. The walk starts from x0h, y0h, as in the other loops that
		// begin at 1.
		int cc_ptr = 1;
		while (i_index < length) {
			int d = cc_array[cc_ptr++];
			x += MCCCCurveArray.MCCC_DIR_XH_OFFSET_TABLE[d] / 2.0f;
			y += MCCCCurveArray.MCCC_DIR_YH_OFFSET_TABLE[d] / 2.0f;
			
			x_array[i_index] = x;
			y_array[i_index] = y;
			i_newOriginalContourIndex = findIndexOfPixelInOriginalContour(edge_pixel_id_array[i_index], originalContour, i_originalContourIndex);
			if (i_newOriginalContourIndex < 0) { 			
				for(int j=i_index+1; j < edge_pixel_id_array.length; j++) {
					i_newOriginalContourIndex = findIndexOfPixelInOriginalContour(edge_pixel_id_array[j], originalContour, i_originalContourIndex);
					if(i_newOriginalContourIndex >= 0) break;
				}
				if(i_newOriginalContourIndex < 0){
					for (int j=i_index+1; j < edge_pixel_id_array.length; j++) {
						i_newOriginalContourIndex = findIndexOfPixelInOriginalContour(edge_pixel_id_array[j], originalContour, i_originalContourIndex);
						if(i_newOriginalContourIndex >= 0) break;
					}
				}
			}
			i_originalContourIndex = i_newOriginalContourIndex;
			originalContourIndices[i_index] = i_originalContourIndex;
			++i_originalContourIndex;
			
			i_index++;
		}
		
		return new ThinnedContourCurveArray(x_array, y_array, 3, originalContourasCurveArray, originalContourIndices);
	}		
	

	/** copy a sub part of one EdgeLinkMCCCCurveArray array to another
	 * Notice the starting points indices for both arrays are specifiable
	 * @param from_mcccca the EdgeLinkMCCCCurveArray array to copy from
	 * @param to_mcccca the EdgeLinkMCCCCurveArray array to copy to
	 * @param from_starting_i the index in the from_mcccca to start copying from
	 * @param to_starting_i the index in the to_mcccca to start copying to
	 * @param from_stopping_i the index in the from_mcccca to stop copying at
	 */
	public static void copyEdgeLinkMCCCCurveArray(EdgeLinkMCCCCurveArray from_mcccca,
										  EdgeLinkMCCCCurveArray to_mcccca,
										  int from_starting_i, int to_starting_i,
										  int from_stopping_i)
	{
		to_mcccca.x0h = from_mcccca.x0h;
		to_mcccca.y0h = from_mcccca.y0h;
		// The destination takes the source's whole length, not the size of the copied range.
		to_mcccca.length = from_mcccca.length;
		to_mcccca.m_image_width = from_mcccca.m_image_width;
		// The stop index is inclusive, so 2 to 5 copies 4 entries. Both destination arrays must
		// hold to_starting_i plus that count, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(from_mcccca.cc_array, from_starting_i, 
						 to_mcccca.cc_array, to_starting_i,
						 from_stopping_i-from_starting_i+1);
		System.arraycopy(from_mcccca.edge_pixel_id_array, from_starting_i, 
						 to_mcccca.edge_pixel_id_array, to_starting_i,
						 from_stopping_i-from_starting_i+1);
	}

	/** assign edge_pixel_id's to each ELMCCCCA pixel. The routine assumes the boundary
	 * mask off the padded boundary and contain pixel id for original image. The
	 * pixel id in edge_pixel_id_array is an one dimensional array, that can get
	 * recovered back to the 2 dimention mask and image as follows
	 * mask[pixel_id/orig_im_width, pixel_id%im_width], where orig_im_width is the
	 * original image width
	 * @param orig_im_width the original image width. Notice, not the padded image
	 *    boundary added by the morphclosing routines
	 * @param padding_width the width of the image padding. Used to correct the
	 *    edge_pixel_id
	 * @param b_hole true if the contour is a hole
	 */
	public void assignEdgeLinkMCCCCAEdgePixelIDs(int orig_im_width,
												 int padding_width,
												 boolean b_hole)
	{
		int i, pixel_index, xh, yh, xp, yp, dir, vert_crack_p, dir_index;

		m_image_width = orig_im_width;

		// Padding is subtracted twice because xh and yh count half pixels; padding_width 3 removes
		// 6.
		xh = x0h - 2*padding_width;
		yh = y0h - 2*padding_width;
		xp = xh/2;
		// Integer division truncates toward zero, so this rounding holds only for non-negative
		// coordinates. xh 10 and yh 7 give pixel (5, 4), and with width 100 the id is 405.
		yp = (yh+1)/2;

		pixel_index = yp*m_image_width + xp;
		// A hole's first pixel lies one row above, hence one image width less.
		if (!b_hole)
			edge_pixel_id_array[0] = pixel_index;
		else
			// hole, we just need to shift it up by one line
			edge_pixel_id_array[0] = pixel_index - orig_im_width;

		for (i = 1; i < length; i++)
		{
			dir = cc_array[i];
			xh += ELMCCC_DIR_XH_OFFSET_TABLE[dir];
			yh += ELMCCC_DIR_YH_OFFSET_TABLE[dir];

			vert_crack_p = xh%2;
			// dir_index is 2*dir plus the crack parity, 0 to 15 for dir 0 to 7, which matches the
			// 16-entry tables; dir 2 on an odd xh gives 5.
			dir_index = (dir<<1) + vert_crack_p;

			xp = (xh + ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[dir_index])/2;
			yp = (yh + ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[dir_index])/2;

			pixel_index = yp*m_image_width + xp;
			if (tell)
				System.out.println("i: " + i + " xh: " + xh + " yh: " + yh + " xp: " + xp + " yp: " + yp + " pixel_index: " + pixel_index);

			edge_pixel_id_array[i] = pixel_index;
		}
	}

	/**
	 * When true, assignEdgeLinkMCCCCAEdgePixelIDs prints every step.
	 */
	public boolean tell = false;

	public void setTell(boolean val)
	{
		tell = val;
	}


    /** for debug purpose only. Used to verify edge pixel ID's assignment by
     * drawing these pixels to a graphic object
     * @param x0 x origin of the image
     * @param y0 y origin of the image
     */
    public void verifyDrawPixelIDs(float x0, float y0)
    {
        // Needs a nonzero m_image_width, or the integer division throws ArithmeticException.
        for (int i=0; i< length; i++)
        {
            float y = (float)(edge_pixel_id_array[i]/m_image_width)+y0;
            float x = (float)(edge_pixel_id_array[i]%m_image_width)+x0;
            s.M_viewCircle(x, y, 0.2f, 0L, s.red);
        }
    }

	/** Create a DList of the ChainCode contour as line segments and return the dl
	 * @param x0 x axis origin of the image
	 * @param y0 y axis origin of the image
	 * @return dl_viewed, the DList of the ChainCode s as line segments
	 */
	public DList showEdgeLinks(float x0, float y0)
	{
		return showEdgeLinks(5, x0, y0);
	}

	/** Create a DList of the ChainCode contour as line segments at every spacing
	 * and return a DList of them
	 * @param spacing how many line segments to skip for each line segment display
	 * @param x0 x axis origin of the image
	 * @param y0 y axis origin of the image
	 * @return dl_viewed, the DList of the ChainCode s as line segments
	 */
	public DList showEdgeLinks(int spacing, float x0, float y0)
	{
		int xh, yh;
		LineSegment a_line;

		xh = x0h;
		yh = y0h;

		DList dl_viewed = getEdgeLinksAsLineSegments(spacing, x0, y0);
		Enumeration enumerator = dl_viewed.elements();
		// getRGB packs alpha into the top byte. Masking with 0xffffff keeps only RGB and stops
		// sign extension from making the long negative.
		long l_pink = ((long)Color.pink.getRGB())&0xffffff;
		while (enumerator.hasMoreElements()) {
			a_line = (LineSegment)enumerator.nextElement();
			a_line.view(0L, l_pink);
		}

		return dl_viewed;
	}

	public DList getEdgeLinksAsLineSegments(int spacing, float x0, float y0)
	{
		int i, dir, vert_crack_p, dir_index, xh, yh, pixel_index;
		float xc, yc, xl, yl;
		LineSegment a_line;

		xh = x0h;
		yh = y0h;

		DList dl_return = new DList();

		pixel_index = edge_pixel_id_array[0];
		yl = (float)(pixel_index/m_image_width)+y0;
		xl = (float)(pixel_index%m_image_width)+x0;

		xc = x0h / 2.0f;
		yc = y0h / 2.0f;

		a_line = new LineSegment(xc, yc, xl, yl);
		dl_return.add(a_line);

		for (i = 1; i < length; i++)
		{
			dir = cc_array[i];
			xh += ELMCCC_DIR_XH_OFFSET_TABLE[dir];
			yh += ELMCCC_DIR_YH_OFFSET_TABLE[dir];

			// spacing must be positive, since 0 makes i%spacing throw. Only every spacing-th point
			// gets a segment, apart from the first point, which always gets one.
			if (i%spacing == 0)
			{
				vert_crack_p = xh%2;
				dir_index = (dir<<1) + vert_crack_p;

				xc = xh / 2.0f;
				yc = yh / 2.0f;

				pixel_index = edge_pixel_id_array[i];
				// An id of 0 is treated as no link, so a link to the pixel at row 0, column 0 is
				// never drawn.
				if (pixel_index != 0)
				{
					yl = (float)(pixel_index/m_image_width)+y0;
					xl = (float)(pixel_index%m_image_width)+x0;

					a_line = new LineSegment(xc, yc, xl, yl);
					dl_return.add(a_line);
				}
			}
		}

		return dl_return;
	}

	/** Collect the edge pixels for a location
	 * @param i_x x of the location of interest
	 * @param i_y y of the location of interest
	 * @param edgePixels array to store the edge pixels at this location
	 * @param i_nextEdgePixelIndex index to edgePixels to store next pixel index found
	 * @return number of edge pixels found, as function value. Also edgePixels array
	 *         is modified.
	 */
	public int getEdgePixelsOfLocation(int i_x, int i_y,
							int[] edgePixels, int i_nextEdgePixelIndex)
	{
		int i_numEdgePixels = i_nextEdgePixelIndex;

		int i_xCovered, i_yCovered, i_edgeIndex, xh, yh, i, dir;

		i_edgeIndex = 0;
		i = 0;
		xh = x0h;
		yh = y0h;

		dir = cc_array[i];
		++i;
		do
		{
			// An even xh puts the point where the covered pixel is above or below it, chosen by
			// the direction. An odd xh, a vertical crack, puts the pixel left or right of it.
			if ((xh & 0x1) == 0){
				i_xCovered = xh / 2;
				if (dir >= 3 && dir <= 5)
					i_yCovered = (yh+1) / 2;
				else
					i_yCovered = (yh-1) / 2;
			}
			else {
				i_yCovered = yh / 2;
				if (dir >= 5 && dir <= 7)
					i_xCovered = (xh+1) / 2;
				else
					i_xCovered = (xh-1) / 2;
			}

			if (i_xCovered == i_x && i_yCovered == i_y){
				// Only a repeat of the last stored id is skipped. The same id met again after a
				// different one is stored again.
				if (i_numEdgePixels == 0 || i_numEdgePixels > 0 && edgePixels[i_numEdgePixels-1] != edge_pixel_id_array[i-1]) {
					edgePixels[i_numEdgePixels++] = edge_pixel_id_array[i-1];
				}
			}
			dir = cc_array[i];
			++i;
			xh += ELMCCC_DIR_XH_OFFSET_TABLE[dir];
			yh += ELMCCC_DIR_YH_OFFSET_TABLE[dir];
		} while (i < length && i_numEdgePixels < 4);
		// This is the next free index in edgePixels, not the count found by this call. With
		// i_nextEdgePixelIndex 2 and one new match it returns 3.
		return i_numEdgePixels;
	}

	/** Find and return the max of the ChainCode contour as line segments at every spacing
	 * @param spacing skip interval of contour points
	 * @param x0 x axis origin of the image
	 * @param y0 y axis origin of the image
	 * @return the max contour line segment length
	 */
	public float maxEdgeLinksLength(int spacing, float x0, float y0)
	{
		int i, dir, vert_crack_p, dir_index, xh, yh, pixel_index;
		float xc, yc, xl, yl, f_temp, f_max;

		xh = x0h;
		yh = y0h;

		pixel_index = edge_pixel_id_array[0];

		yl = (float)(pixel_index/m_image_width)+y0;
		xl = (float)(pixel_index%m_image_width)+x0;

		xc = x0h / 2.0f;
		yc = y0h / 2.0f;

		// The first link always counts, so the result is at least its length even when no later
		// point is sampled.
		f_max = Geometry.twoPointDistance(xc, yc, xl, yl);
		for (i = 1; i < length; i++)
		{
			dir = cc_array[i];
			xh += ELMCCC_DIR_XH_OFFSET_TABLE[dir];
			yh += ELMCCC_DIR_YH_OFFSET_TABLE[dir];

			if (i%spacing == 0)
			{
				vert_crack_p = xh%2;
				dir_index = (dir<<1) + vert_crack_p;

				xc = xh / 2.0f;
				yc = yh / 2.0f;

				pixel_index = edge_pixel_id_array[i];
				if (pixel_index != 0)
				{
					yl = (float)(pixel_index/m_image_width)+y0;
					xl = (float)(pixel_index%m_image_width)+x0;

					f_temp = Geometry.twoPointDistance(xc, yc, xl, yl);
					if (f_temp > f_max)
						f_max = f_temp;
				}
			}
		}

		return f_max;
	}

	/** renderELMCCCCAsDistances
	 * renders a DList of EdgeLinkMCCCCurveArray into an image whose contour
	 * pixels hold the edge link distances, offset by 100
	 * @param elmcccca_list DList of EdgeLinkMCCCCurveArray to be rendered
	 * @param image_width the width of result distance image
	 * @param image_height the heigh of result distance image
	 * @return the distance image
	 */
	public static GrayImage2 renderELMCCCCAsDistances(DList elmcccca_list, int image_width, int image_height)
	{
		byte [][] d1 = new byte[image_height][image_width];
		byte [][] d2 = new byte[image_height][image_width];

		Enumeration iterator = elmcccca_list.elements();
		while (iterator.hasMoreElements()) {
	 		EdgeLinkMCCCCurveArray elmcccca = (EdgeLinkMCCCCurveArray)iterator.nextElement();
	    	// d1 and d2 are indexed [y][x], and every contour pixel must fall inside image_height
	    	// by image_width.
	    	elmcccca.renderDistanceIntoShorts(d1, d2);
		}

		// return as an GrayImage2
		GrayImage2 result_jigl_gray_image = new GrayImage2(image_width, image_height);
		byte [][] result_data =  result_jigl_gray_image.getData();
		for (int y=0; y<image_height; y++)
		{
		 	for (int x=0; x<image_width; x++)
		 	{
		 		// A nonzero d2 means a second distance was stored here. The bytes are summed as
		 		// ints and the average truncates, so 6 and 9 give 107. Pixels with no distance get
		 		// 100, and results above 127 wrap in the cast: 100 + 30 is stored as -126.
		 		if (d2[y][x] != (byte)0)
		 			// two distances at this pixel, average them
		 			result_data[y][x] = (byte)(100 + (d1[y][x] + d2[y][x]) / 2);
		 		else
		 			result_data[y][x] = (byte)(100 + d1[y][x]);

		   }
		}

       return result_jigl_gray_image;
	}

	public void renderDistanceIntoShorts(byte [][] d1,  // first distance at each pixel
				 byte [][] d2) // second distance at each pixel
    {
		// each contour pixel gets the distance to its linked edge pixel;
		// the first one goes into d1, a later one into d2
		int i, dir, vert_crack_p, dir_index, xh, yh,
					xo, yo;
		float xl, yl, dist;

		xh = x0h;
		yh = y0h;

		xo = xh/2;
		yo = (yh-1)/2;

		int pixel_index = edge_pixel_id_array[0];
		if (pixel_index != 0) 	{
			yl = (float)(pixel_index/m_image_width);
			xl = (float)(pixel_index%m_image_width);
			dist = Geometry.twoPointDistance(xo, yo, xl, yl);
			if (d1[yo][xo] == (byte)0)
				d1[yo][xo] = (byte)(int)dist;
			else
				d2[yo][xo] = (byte)(int)dist;
		}

		for (i = 1; i < length; i++)
		{
			dir = cc_array[i];
			xh += ELMCCC_DIR_XH_OFFSET_TABLE[dir];
			yh += ELMCCC_DIR_YH_OFFSET_TABLE[dir];

			vert_crack_p = xh%2;
			dir_index = (dir<<1) + vert_crack_p;

			xo = (xh + ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[dir_index])/2;
			yo = (yh + ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[dir_index])/2;

			pixel_index = edge_pixel_id_array[i];
			if (pixel_index != 0) 	{
				yl = (float)(pixel_index/m_image_width);
				xl = (float)(pixel_index%m_image_width);
				dist = Geometry.twoPointDistance(xo, yo, xl, yl);
				// A zero distance leaves d1 looking empty, so the next distance at that pixel also
				// lands in d1, and a third one overwrites d2. Distances are truncated to int
				// before the byte cast.
				if (d1[yo][xo] == (byte)0)
					// first distance at this pixel
					d1[yo][xo] = (byte)(int)dist;
				else
					// this pixel already holds a distance
					d2[yo][xo] = (byte)(int)dist;
			}
		}
	}


	// MCCC offset tables, in half pixels
	private static int [] ELMCCC_DIR_XH_OFFSET_TABLE;
	private static int [] ELMCCC_DIR_YH_OFFSET_TABLE;

	// Constant used to convert the contour points to pixel of the image.
	// The index of the tables below is the direction of the contour's
	// moving direction + an odd number if a vertical crack is crossed
	private static int [] ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE;  // the additional x coordinates
															//   to get the pixel index
	private static int [] ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE;  // the additional y coordinates
															//   to get the pixel index

	// Same indexing as above, but the offsets point to the pixels outside
	// of the boundary of the object rather than inside it.
	private static int [] ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE;  // the additional x coordinates
													//   to get the pixel index
	private static int [] ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE;  // the additional y coordinates
													//   to get the pixel index

	static {
		// initialize the MCCC offset tables
		ELMCCC_DIR_XH_OFFSET_TABLE = new int [8];
		ELMCCC_DIR_YH_OFFSET_TABLE = new int [8];

		// Entries not set keep Java's default 0, as the x offsets of dirs 2 and 6 do. Dir 0 moves
		// two half pixels in x, and dir 1 moves one in x while y decreases by one.
		ELMCCC_DIR_XH_OFFSET_TABLE[0] = 2;
		ELMCCC_DIR_XH_OFFSET_TABLE[1] = 1;
		ELMCCC_DIR_XH_OFFSET_TABLE[3] = -1;
		ELMCCC_DIR_XH_OFFSET_TABLE[4] = -2;
		ELMCCC_DIR_XH_OFFSET_TABLE[5] = -1;
		ELMCCC_DIR_XH_OFFSET_TABLE[7] = 1;

		ELMCCC_DIR_YH_OFFSET_TABLE[1] = -1;
		ELMCCC_DIR_YH_OFFSET_TABLE[2] = -2;
		ELMCCC_DIR_YH_OFFSET_TABLE[3] = -1;
		ELMCCC_DIR_YH_OFFSET_TABLE[5] = 1;
		ELMCCC_DIR_YH_OFFSET_TABLE[6] = 2;
		ELMCCC_DIR_YH_OFFSET_TABLE[7] = 1;

		// initialize the table to get to the pixel index from
		// from the contour point in halfpixel
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE = new int [16];
		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE = new int [16];

		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[3] = -1;
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[4] = -1;
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[5] = -1;
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[7] = -1;

		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[11] = 1;
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[12] = 1;
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[13] = 1;
		ELMCCC_PIXEL_INDEX_XH_OFFSET_TABLE[15] = 1;

		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[0] = -1;
		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[1] = -1;
		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[2] = -1;

		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[6] = 1;
		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[8] = 1;
		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[9] = 1;
		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[10] = 1;

		ELMCCC_PIXEL_INDEX_YH_OFFSET_TABLE[14] = -1;

		// initialize the ELMCCC_OUTSIDE_PIXEL_INDEX_XH/YH_OFFSET_TABLE
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE = new int [16];
		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE = new int [16];

		// Each outside offset is the negation of the inside offset at the same index.
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[3] = 1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[4] = 1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[5] = 1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[7] = 1;

		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[11] = -1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[12] = -1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[13] = -1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_XH_OFFSET_TABLE[15] = -1;

		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[0] = 1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[1] = 1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[2] = 1;

		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[6] = -1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[8] = -1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[9] = -1;
		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[10] = -1;

		ELMCCC_OUTSIDE_PIXEL_INDEX_YH_OFFSET_TABLE[14] = 1;
	}

	/** translate an EdgeLinkMCCCCurveArray by the f_x and f_y
	 * @param f_x the amount of translation in x coordinate
	 * @param f_y the amount of translation in y coordinate
	 */
	@Override
	public void translate(float f_x, float f_y)
	{
		// Only inherited state moves, and edge_pixel_id_array keeps the ids of the untranslated
		// pixels.
		super.translate(f_x, f_y);
	}




} // end of class EdgeLinkMCCCCurveArray
