package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.util.DebugOutput;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import jigl.image.BinaryImage;

/**
 * Image placed on the page at (m_f_x, m_f_y) whose bounding box follows its size. It supports line
 * drawing, contour tracing, connected-figure filtering and rotation.
 */
public class Bitmap extends GeometryDataObject
implements
	IBoundingBox,	// for the bounding box
	ICutCopy,		// for the region cut/copy
	IStretch        // to support scaling
{
	protected float m_f_x = -1; // Top-Left X of image in page of Bitmap in page
	protected float m_f_y = -1; // Top-Left Y of image in page of Bitmap in page
	
	public int cwidth, cheight;
	
	/**
	 * Chain-code buffer shared by every Bitmap in traceOuterContour. It is created on first use
	 * and guarded by its own lock.
	 */
	public static byte[] temp_cc_array = null;
	
	public Object m_o_image;
	public byte m_by_imageFormat = -1; // image format code, -1 while empty
	public byte m_by_imageDepth = -1; // image depth code, -1 while empty
	
	public AffineTransform m_total_Transform  = new AffineTransform(1, 0, 0, 1, 0, 0);
	public AlphaColorImage2 m_aci2_originalProcessedImageCache = null;
	
	
	// -------------------------------------------------------------------
	// Renders a line into this Bitmap whose RGB color will be given
	// and whose start and end points are given in-page coordinates.
	public void renderLineSegmentIntoColorBitmap(
		Point p_start,
		Point p_end,
		int  color_value)
	{
		AlphaColorImage2 aci2_image = (AlphaColorImage2)getJiglImage();
		
		int[] color_data = aci2_image.getData();
		
		int width = getWidth();
		
		int ul_x = (int)getBoundingBoxUpperLeftX();
		int ul_y = (int)getBoundingBoxUpperLeftY();
		int lr_x = (int)getBoundingBoxLowerRightX();
		int lr_y = (int)getBoundingBoxLowerRightY();
		
		int x_start = (int)p_start.getXf();
		int y_start = (int)p_start.getYf();
		
		int x_end = (int)p_end.getXf();
		int y_end = (int)p_end.getYf();
		
		// Compute delta vector
		int delta_x = x_end - x_start,
			delta_y = y_end - y_start,
			x, y;
		
		// Check for zero length
		if ((delta_x == 0) && (delta_y == 0))
		{
			// A zero-length line draws nothing, not even its single pixel.
			return;
		}
		
		float ratio;
		int sign_x = Fmath.sign(delta_x),
			sign_y = Fmath.sign(delta_y);
		
		// Decide which direction to step in
		if (Fmath.abs(delta_x) >= Fmath.abs(delta_y))
		{
			// Step in terms of X
			ratio = ((float)delta_y)/Fmath.abs(delta_x);
			
			// di counts the steps taken so far
			float di = 1.0f;
			int dx, dy;
			// Starts one step past the start point, so the start pixel is never drawn. The end
			// pixel is drawn after the loop.
			for (dx = sign_x; dx != delta_x; dx+=sign_x, di+=1.0f)
			{
				dy = (int)Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				// Pixels outside the bounding box are skipped, not clamped. The rest are stored
				// row-major, relative to the box's upper-left corner.
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
			// After the loop di equals |delta_x|, so di*ratio gives delta_y and this lands on the
			// end point. For example, (0,0) to (3,1) gives ratio 1/3 and pixels (1,0), (2,1),
			// (3,1).
			dy = (int)Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			if (x >= ul_x && y >= ul_y && x < lr_x && y < lr_y)
			{
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
		}
		else
		{
			// Step in terms of Y
			ratio = ((float)delta_x)/Fmath.abs(delta_y);
			float di = 1.0f;
			int dx, dy;
			
			for (dy = sign_y; dy != delta_y; dy+=sign_y, di+=1.0f)
			{
				dx = (int)Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
			
			dx = (int)Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			if (x >= ul_x && y >= ul_y && x < lr_x && y < lr_y)
			{
				color_data[(y-ul_y)*width + (x-ul_x)] = color_value;
			}
		}
		
		// The pixel array was changed in place, so the cached AWT renderings are dropped to make
		// the line show.
		aci2_image.invalidateCachedAwtImageSource();
		resetCachedJiglAwtImage();
	}
	
	
	// -------------------------------------------------------------------
	// Fills each row of the binary image from the left edge and from the
	// right edge, setting zero pixels to 1 until the first non-zero
	// pixel is reached.
	// 
	public void rasterColorBitmap()
	{
		BinaryImage binary_jigl_image = (BinaryImage)getJiglImage();
		
		byte[][] binary_data = (byte[][])binary_jigl_image.getData();
		
		int w = binary_jigl_image.X(),
			h = binary_jigl_image.Y(),
			wm1 = w-1,
			hm1 = h-1,
			x, y;
		
		// A row with no non-zero pixel becomes all 1 in this pass, so the right-to-left pass stops
		// at once on it. Zeros between a row's first and last non-zero pixel are kept.
		for (y = 0; y < h; y++)
		{
			for (x = 0; x < w; x++)
			{
				if (binary_data[y][x] != 0) break;
				binary_data[y][x] = 1;
			}
		}
		
		for (y = 0; y < h; y++)
		{
			for (x = wm1; x >= 0; x--)
			{
				if (binary_data[y][x] != 0) break;
				binary_data[y][x] = 1;
			}
		}
		
		binary_jigl_image.invalidateCachedAwtImageSource();
		resetCachedJiglAwtImage();
	}
	
	
	// -------------------------------------------------------------------
	// This ray traces the given line segment through the given Bitmap.
	// If all Pixels encountered are white, it returns false (the line does NOT
	// cross black stuff, it only touches it).
	// If any pixel encountered is black, it returns true.
	// A Bitmap that is not binary also yields true.
	// The line segment is in page coordinates, while the Bitmap's
	// coordinates must be in screen coordinates, hence the specification
	// of a shrink factor.
	// 
	public static boolean doesLineSegmentCrossBlackPixels(
		LineSegment line_segment,
		Bitmap bitmap,
		int shrink_factor)
	{
		BinaryImage binary_image = (BinaryImage)bitmap.getJiglImage();
		
		byte[][] binary_data = (byte[][])binary_image.getDataAs2dBytes(false, false);
		// The data is fetched before this test, and depth 0 is the only depth treated as binary.
		if (bitmap.getImageDepth() != 0)
		{
			DebugOutput.println("doesLineSegmentCrossBlackPixels() called with a "+
				"Bitmap that is not binary");
			return true;
		}
		
		int width = bitmap.getWidth();
		
		int ul_x = (int)bitmap.getBoundingBoxUpperLeftX();
		int ul_y = (int)bitmap.getBoundingBoxUpperLeftY();
		int lr_x = (int)bitmap.getBoundingBoxLowerRightX();
		int lr_y = (int)bitmap.getBoundingBoxLowerRightY();
		
		// Dividing and truncating turns page coordinates into bitmap pixels; with shrink_factor 4,
		// x = 10 becomes 2.
		int x_start = (int)(line_segment.getX1()/shrink_factor);
		int y_start = (int)(line_segment.getY1()/shrink_factor);
		
		int x_end = (int)(line_segment.getX2()/shrink_factor);
		int y_end = (int)(line_segment.getY2()/shrink_factor);
		
		// Compute delta vector
		int delta_x = x_end - x_start,
			delta_y = y_end - y_start,
			x, y;
		
		// Check for zero length
		if ((delta_x == 0) && (delta_y == 0))
		{
			// A segment that shrinks to a single pixel crosses nothing.
			return false;
		}
		
		float ratio;
		int sign_x = Fmath.sign(delta_x),
			sign_y = Fmath.sign(delta_y);
		
		// Decide which direction to step in
		if (Fmath.abs(delta_x) >= Fmath.abs(delta_y))
		{
			// Step in terms of X
			ratio = ((float)delta_y)/Fmath.abs(delta_x);
			
			// di counts the steps taken so far
			float di = 1.0f;
			int dx, dy;
			// Same stepping as renderLineSegmentIntoColorBitmap: the start pixel is never tested,
			// only the pixels after it up to and including the end.
			for (dx = sign_x; dx != delta_x; dx+=sign_x, di+=1.0f)
			{
				dy = (int)Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				if (binary_data[y][x] == 1) return true;
			}
			dy = (int)Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			// An end pixel outside the box gives false even though no earlier pixel was black.
			if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) return false;
			if (binary_data[y][x] == 1) return true;
		}
		else
		{
			// Step in terms of Y
			ratio = ((float)delta_x)/Fmath.abs(delta_y);
			float di = 1.0f;
			int dx, dy;
			
			for (dy = sign_y; dy != delta_y; dy+=sign_y, di+=1.0f)
			{
				dx = (int)Fmath.round(di*ratio);
				x = x_start + dx;
				y = y_start + dy;
				if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) continue;
				if (binary_data[y][x] == 1) return true;
			}
			
			dx = (int)Fmath.round(di*ratio);
			x = x_start + dx;
			y = y_start + dy;
			if (x < ul_x || y < ul_y || x >= lr_x || y >= lr_y) return false;
			if (binary_data[y][x] == 1) return true;
		}
		return false;
	}
	
	
	
	// -----------------------------------------------------------------
	// Uses the ConnectedFigure2 readoutFigures() method and clips out figures
	// to generated their bitmaps. Returns the clipped out parts as a DList
	// of parts/bitmaps.
	// 
	public DList connectedFiguresMaskReturnBitmaps(int connectivity)
	{
		ConnectedFigure2[] figures =
			ConnectedFigure2.readoutFigures(this, connectivity);
		
		DList dl_maskedParts = new DList();
		for (int i = 0; i < figures.length; i++)
		{
			if (figures[i] != null)
			{
				Bitmap cfMask = figures[i].getBitmap();
				DList dl_parts =
					cutCopyAux(cfMask, false);
				if (dl_parts != null)
				{
					// Each figure's parts go in front of those already collected, so figures come
					// out in reverse readout order, each keeping its own part order. Null figures
					// and null cut results add nothing, and no figures gives an empty DList.
					dl_maskedParts.splice(0, dl_parts);
				}	
			}
		}
		return dl_maskedParts;
	}
	
	
	// -----------------------------------------------------------------
	// Uses the ConnectedFigure2 readoutFiguresContoursOnly() method
	// and clips out the contours of figures to generated their bitmaps.
	// Returns the clipped out parts as a DList of parts/bitmaps.
	// 
	public DList connectedFiguresContourOnlyReturnBitmaps(int connectivity)
	{
		ConnectedFigure2[] figures =
			ConnectedFigure2.readoutFiguresContoursOnly(this, false, connectivity);
		
		DList dl_maskedParts = new DList();
		for (int i = 0; i < figures.length; i++)
		{
			if (figures[i] != null)
			{
				Bitmap cfMask = figures[i].getBitmap();
				DList dl_parts =
					cutCopyAux(cfMask, false);
				if (dl_parts != null)
				{
					// Same ordering and null handling as connectedFiguresMaskReturnBitmaps.
					dl_maskedParts.splice(0, dl_parts);
				}	
			}
		}
		return dl_maskedParts;
	}
	
	// -----------------------------------------------------------------
	// Reads out the ConnectedFigure2s of the given Bitmap and only permits
	// ones that stay in the bounds specified.
	// Returns another Bitmap composed of only the OK ConnectedFigure2s,
	// or the given Bitmap itself when none of them pass.
	// Uses the AND semantics, i.e, for a bounding box to be retained,
	// all of its bounds must be within tolerance of those specified.
	// 
	public static Bitmap filterCCsFromBitmapBySizeAND(
		Bitmap bitmap,
		int min_cc_width,
		int min_cc_height,
		int max_cc_width,
		int max_cc_height)
	{
		// Binarize Bitmap first.
		Bitmap bitmap_th = bitmap.thresholdBitmap();
		
		// Readout the ConnectedFigure2s
		ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(
			bitmap_th, ConnectedFigure2.m_default_connectivity);
		
		// Filter the ConnectedFigure2s
		ArrayList[] filtered_cf2s =
			BoundingBox.filterIBBoxesBySizeTolAND(
				cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
		// Form a bitmap mask from the ConnectedFigure2s that passed.
		ArrayList<ConnectedFigure2> ok_cf2s = filtered_cf2s[0];
		
		// Returns the caller's own object, not a copy, so changes to the result also change the
		// input.
		if (ok_cf2s.size() == 0)
		{
			// No need to carve, just return the original.
			return bitmap;
		}
		
		// The mask matches the source in size and position so their pixels line up when carving.
		// The thresholded image is used only to find figures; pixels are carved from the
		// unthresholded source.
		Bitmap mask_bitmap =
			new Bitmap(
				0,
				bitmap.getWidth(),
				bitmap.getHeight(),
				bitmap.getX(),
				bitmap.getY());
		ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s, mask_bitmap);
		
		// Filter the pixels.
		Bitmap ok_bitmap =
			bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
		return ok_bitmap;
	}
	
	/**
	 * Same as filterCCsFromBitmapBySizeAND but uses filterIBBoxesBySizeTolOR. When no figure
	 * passes it still carves with the empty mask instead of returning the input. Both filters take
	 * widths before heights, unlike this method's parameter order.
	 */
	public static Bitmap filterCCsFromBitmapBySizeOR(
		Bitmap bitmap,
		int min_cc_width,
		int min_cc_height,
		int max_cc_width,
		int max_cc_height)
	{
		Bitmap bitmap_th = bitmap.thresholdBitmap();
		
		// Readout the ConnectedFigure2s
		ArrayList<ConnectedFigure2> cf2s = ConnectedFigure2.readoutFiguresContoursOnlyAsArrayList(
			bitmap_th, ConnectedFigure2.m_default_connectivity);
		
		// Filter the ConnectedFigure2s
		ArrayList[] filtered_cf2s =
			BoundingBox.filterIBBoxesBySizeTolOR(
				cf2s, min_cc_width, max_cc_width, min_cc_height, max_cc_height);
		// Form a bitmap mask from the ConnectedFigure2s that passed.
		ArrayList<ConnectedFigure2> ok_cf2s = filtered_cf2s[0];
		
		Bitmap mask_bitmap =
			new Bitmap(
				0,
				bitmap.getWidth(),
				bitmap.getHeight(),
				bitmap.getX(),
				bitmap.getY());
		ConnectedFigure2.renderCF2sIntoBitmap(ok_cf2s, mask_bitmap);
		
		// Filter the pixels.
		Bitmap ok_bitmap =
			bitmap.carveRegionFromSourceBitmapMe(mask_bitmap);
		return ok_bitmap;
	}
	
	
	// --------------------------------------------------------------
	// Traces the outer outter contour of the Bitmap into a CurveArray.
	// The bitmap MUST be valid and either a jigl BinaryImage,
	// an AlphaColorImage2 or an AlphaGrayImage.
	// Returns null when no black pixel is found.
	// 
	public CurveArray traceOuterContour()
	{
		jigl.image.Image jigl_image = this.getJiglImage();
		BinaryImage binary_jigl_image = null;
		
		// Careful; this Could be called concurrently by many threads.
		synchronized(this.getClass())
		{
			// Locking the class keeps two threads from each allocating a buffer on first use.
			if (temp_cc_array == null)
				temp_cc_array = new byte[50000]; // 50K
		}
		
		// All Bitmaps share temp_cc_array, so the trace and the CurveArray construction both run
		// under its lock. No other thread can write the buffer until this block is left.
		synchronized(temp_cc_array)
		{
			if (jigl_image instanceof BinaryImage)
			{
				binary_jigl_image = (BinaryImage)jigl_image;
			}
			else if (jigl_image instanceof AlphaColorImage2)
			{
				binary_jigl_image =
					((AlphaColorImage2)jigl_image).getAlphaAsBinaryImage(1);
			}
			else if (jigl_image instanceof AlphaGrayImage)
			{
				binary_jigl_image =
					((AlphaGrayImage)jigl_image).getAlphaAsBinaryImage(1);
			}
			else
			{
				DebugOutput.println(
					"Problem in Bitmap.traceOuterContour: "+
					"cannot get appropriate jigl binary image from Bitmap"+
					this.toString());
			}
			
			byte[][] binary_data =
				(byte[][])binary_jigl_image.getData();
			
			// The size comes from the jigl image, so the binary image must have the same width and
			// height.
			int	im_width = this.getJiglImage().X();
			int	im_height = this.getJiglImage().Y();
			
			for (int j = 0; j < im_height; j++)
			{
				byte left_pixel_color = 0,
					pixel_color = 0;
				for (int i = 0; i < im_width; i++)
				{
					left_pixel_color = pixel_color;
					pixel_color = (byte)binary_data[j][i];
					// Start at the first black pixel whose left neighbour is white
					if (((left_pixel_color != 0) && (i != 0)) || (pixel_color != 1)) continue;
					int contour_length =
						traceBoundaryContour(
							binary_data,
							temp_cc_array,
							i, j,
							0, 0,
							im_width-1, im_height-1,
							im_width);
					// With m_f_x = 10, m_f_y = 20 and a start pixel at i = 3, j = 0, the curve
					// starts at (14, 19.5).
					float x0 = ((float)i)+m_f_x+1,
						y0 = ((float)j)+m_f_y-0.5f;
					
					CurveArray curve_array =
						new CurveArray(
							x0, y0,
							temp_cc_array,
							3,
							contour_length);
					return curve_array;
				}
			}
			return null;
		}
	}
	
	//  ----------------------------------------------------------------
	// Follows the boundary of the figure starting at the pixel
	// (initial_bi, initial_bj), writing one chain-code direction (0..7)
	// per step into cc_array from index 2 on, until it is back at the
	// start pixel heading south. Returns the number of codes written.
	// NOTE: Array image in accessed as [y][x]
	//
	int traceBoundaryContour(
		byte[][] image,
		byte[] cc_array,
		int initial_bi,
		int	initial_bj,
		int ul_i,
		int ul_j,
		int lr_i,
		int lr_j,
		int im_width)
	{
		int bi = initial_bi;
		int bj = initial_bj;
		int qqor = 6; // initially south "frozen" so as to NOT be going in same direction
		int contour_length = 2;
		int cc_array_ptr = 2;
		
		// The walk begins on the start pixel heading south, which already meets the exit test, so
		// contour_length == 2 forces the first step. After that the walk ends only on returning to
		// the start pixel heading south.
		for (;
			(bi != initial_bi) ||
			(bj != initial_bj) ||
			(qqor != 6) ||
			(contour_length == 2);
			contour_length++)
		{
			// A blocked straight step turns the heading a quarter (0, 2, 4, 6, then back to 0)
			// without moving and writes the odd code between. A filled diagonal neighbour moves
			// there and turns the heading the other way. Only 0, 2, 4 and 6 ever occur.
			switch (qqor)
			{
				case 0:	// Currently pointing East
				// The bound test must stay before the array access so the short-circuit keeps bi+1
				// inside the row. The same holds in every case below.
				if ((bi >= lr_i) || image[bj][bi+1] == 0)
				{
					// We hit the right edge/Wall
					qqor = 2;
					cc_array[cc_array_ptr++] =  1; // Wall, so new direction
				}
				else
				{
					if ((bj < lr_j) &&
						image[bj+1][bi+1] != 0)
					{
						bi++;
						bj++;
						qqor = 6;
						cc_array[cc_array_ptr++] = 7;
					}
					else
					{
						bi++;
						cc_array[cc_array_ptr++] = 0;
					}
				}
				break;
				case 2: // Currently pointing north
				if ((bj <= ul_j) || image[bj-1][bi] == 0)
				{
					qqor = 4;
					cc_array[cc_array_ptr++] =  3; // Wall so new direction
				}
				else
				{
					if ((bi < lr_i) && image[bj-1][bi+1] != 0)
					{
						bi++;
						bj--;
						qqor = 0;
						cc_array[cc_array_ptr++] = 1;
					}
					else
					{
						bj--;
						cc_array[cc_array_ptr++] = 2;
					}
				}
				break;	
				case 4: // Currently pointing west
				if ((bi <= ul_i) || image[bj][bi-1] == 0)
				{
					qqor = 6;
					cc_array[cc_array_ptr++] =  5; // Wall so new direction
				}
				else
				{
					if ((bj > ul_j) && image[bj-1][bi-1] != 0)
					{
						bi--;
						bj--;
						qqor = 2;
						cc_array[cc_array_ptr++] = 3;
					}
					else
					{
						cc_array[cc_array_ptr++] = 4;
						bi--;
					}
				}
				break;
				case 6: // Currently pointing south
				if ((bj >= lr_j) || image[bj+1][bi] == 0)
				{
					qqor = 0;
					cc_array[cc_array_ptr++] =  7;
				}
				else
				{
					// We were not at the south wall; check for an SW Corner.
					if ((bi > ul_i) && image[bj+1][bi-1] != 0)
					{
						// Take the bottom left Corner
						bi--;
						bj++;
						qqor = 4;
						cc_array[cc_array_ptr++] = 5;
					}
					else
					{
						// Take the bottom Wall
						bj++;
						cc_array[cc_array_ptr++] = 6;
					}
				}
				break;
				default:
			}
			// After each step index 1 holds the code just written and index 0 the one written
			// before it. The codes themselves start at index 2.
			cc_array[0] = cc_array[contour_length-1];
			cc_array[1] = cc_array[contour_length];
		}
		// Subtracts the two slots reserved at the front of cc_array. Every step writes one code,
		// so a contour of more than 49998 steps runs past the end of the 50000-byte buffer.
		return contour_length-2;
	}
	
	// ================================================================
	// ================================================================
	// Defines our Bounding Box-Ness and allows us to interoperate
	// with the rest of the system
	
	/** Holds our dimensional information. */
	protected BoundingBox m_bbox = new BoundingBox();
	
	//---------------------------------------------------------------
	// IBoundingBox implementation
	public float getBoundingBoxUpperLeftX()
	{
		return m_bbox.getBoundingBoxUpperLeftX();
	}
	
	public void setBoundingBoxUpperLeftX(float f_x)
	{
		m_bbox.setBoundingBoxUpperLeftX(f_x);
	}
	
	public float getBoundingBoxUpperLeftY()
	{
		return m_bbox.getBoundingBoxUpperLeftY();
	}
	
	public void setBoundingBoxUpperLeftY(float f_y)
	{
		m_bbox.setBoundingBoxUpperLeftY(f_y);
	}
	
	public float getBoundingBoxLowerRightX()
	{
		return m_bbox.getBoundingBoxLowerRightX();
	}
	
	public void setBoundingBoxLowerRightX(float f_x)
	{
		m_bbox.setBoundingBoxLowerRightX(f_x);
	}
	
	public float getBoundingBoxLowerRightY()
	{
		return m_bbox.getBoundingBoxLowerRightY();
	}
	
	public void setBoundingBoxLowerRightY(float f_y)
	{
		m_bbox.setBoundingBoxLowerRightY(f_y);
	}
	
	public float getUL_X() { return m_bbox.getBoundingBoxUpperLeftX();
	}
	public float getUL_Y() {
		return m_bbox.getBoundingBoxUpperLeftY();
	}
	public float getLR_X() {
		return m_bbox.getBoundingBoxLowerRightX();
	}
	public float getLR_Y() {
		return m_bbox.getBoundingBoxLowerRightY();
	}
	
	public BoundingBox getBBox() {
		return m_bbox;
	}
	
	public BoundingBox getBoundingBox()
	{
		return m_bbox;
	}
	
	public boolean bboxIsValid()
	{
		return m_bbox.bboxIsValid();
	}
	
	public boolean getIsValid()
	{
		return m_bbox.getIsValid();
	}
	
	public void setIsValid(boolean val)
	{
		m_bbox.setIsValid(val);
	}
	
	public boolean containsPoint(float x, float y) {
		return m_bbox.containsPoint(x, y);
	}// end containsPoint
	
	public boolean containsPoint(Point point) {
		return m_bbox.containsPoint(point);
	}// end containsPoint
	
	// ================================================================
	// ================================================================
	
	// Sets the bounding box from the image position and size.
	protected void syncBox()
	{
		// The box edges lie half a pixel before the image position: m_f_x = 10 with width 4 gives
		// 9.5 to 13.5.
		setBoundingBoxUpperLeftX(m_f_x-0.5f);
		setBoundingBoxUpperLeftY(m_f_y-0.5f);
		setBoundingBoxLowerRightX(m_f_x-0.5f + getWidth());
		setBoundingBoxLowerRightY(m_f_y-0.5f + getHeight());
	}
	
	
	public float distanceTo(float f_x, float f_y) {
		return m_bbox.distanceToSide(f_x, f_y);
	}
	
	
	
	// Moves the Bitmap and updates its bounding box.
	
	public void translate(float f_x, float f_y)
	{
		m_f_x += f_x;
		m_f_y += f_y;
		syncBox();
	}// end translate
	
	
	/**
	Rotates this Bitmap by f_dorientation about pivot, using the fixed
	transparency threshold. syncBox() is called to update the bounding box.
	*/
	public void rotate(float f_dorientation, Point pivot)
	{
		rotate(f_dorientation, pivot, false);
	}// end rotate
	
	
	/**
	Rotates this Bitmap's contents by f_dorientation about pivot, using the
	fixed transparency threshold rather than that of the cached image.
	It is the same as calling rotate(f_dorientation, pivot).
	 */
	public void rotateNoSideEffect(float f_dorientation, Point pivot)
	{
		rotate(f_dorientation, pivot, false);
	}
	
	public void rotate(
		float f_dorientation, Point pivot,
		boolean transparencySideEffect)
	{
		// Every rotation resamples the copy cached on the first call, using the accumulated
		// transform, rather than the current image. This way repeated rotations do not resample
		// already-rotated pixels.
		if (m_aci2_originalProcessedImageCache == null)
		{
			jigl.image.Image jigl_image = this.getJiglImage();
			if (jigl_image instanceof AlphaColorImage2)
			{
				AlphaColorImage2 this_aci2 =
					(AlphaColorImage2)jigl_image;
				m_aci2_originalProcessedImageCache =
					new AlphaColorImage2(this_aci2);
			}
			else
			{
				m_aci2_originalProcessedImageCache =
					new AlphaColorImage2(this.getAwtImage2());
			}
			cwidth = (int) m_aci2_originalProcessedImageCache.getWidth();
			cheight = (int) m_aci2_originalProcessedImageCache.getHeight();
		}
		
		if (m_total_Transform == null)
		{
			m_total_Transform
				= AffineTransform.getRotateInstance(-f_dorientation, cwidth/2.0f, cheight/2.0f);
		}
		else
		{
			// The new rotation turns about the point where the cached image's centre now lands,
			// and preConcatenate applies it after the earlier ones. The angle is negated in both
			// branches.
			Point2D myPoint =
				m_total_Transform.transform(new Point2D.Float(
				cwidth/2.0f, cheight/2.0f), null);
			m_total_Transform.preConcatenate(
				AffineTransform.getRotateInstance(
				-f_dorientation, myPoint.getX(), myPoint.getY()));
		}
		
		Point topLeft = new Point();
		
		int thresh;
		if (transparencySideEffect)
		{
			// Use the cached image's own transparency threshold.
			thresh = m_aci2_originalProcessedImageCache.getTransparencyThreshold();
		}
		else
		{
			// Both two-argument overloads pass false, so they always use this fixed threshold.
			thresh = 254;
		}
		
		long transform_start_time = System.nanoTime();
		AlphaColorImage2 newImg =
			AlphaColorImage2.transformImage(
			m_aci2_originalProcessedImageCache,
			m_total_Transform,
			topLeft,
			thresh);
		
		long translate_start_time = System.nanoTime();
		translate(topLeft.getXf(), topLeft.getYf());
		
		m_o_image = newImg;
		m_by_imageFormat = 3;
		m_by_imageDepth = 2;
		flushImageCaches(false);
		// translate already synced the box, but before the image was replaced. This call must
		// follow the swap so the box takes the rotated image's size.
		syncBox();
		
		
		// Compute the rotation about the pivot with respect
		// to the default rotation center.
		
		Point newPivot = getDefaultPivotCenter();
		// The default pivot is rotated about the requested pivot and the Bitmap is moved by the
		// difference. The net effect is a rotation about pivot instead of about the centre.
		float f_initx = newPivot.getXf();
		float f_inity = newPivot.getYf();
		newPivot.rotate(f_dorientation, pivot);
		float valuex = newPivot.getXf() - f_initx;
		float valuey = newPivot.getYf() - f_inity;
		translate(valuex, valuey);
		
		DebugOutput.println("Bitmap.transform time: " + (translate_start_time - transform_start_time)/1000000.0);
	}// end rotate
	
	
	
	
	
	//---------------------------------------------------------------
	// Scaling
	public void scale(float f_magFactor, Point center)
	{
		// Delegates to stretch with the same magFactor along x and y
		stretch(f_magFactor, f_magFactor, center);
	}// end scale
	
	
	
	
}// end Bitmap class
