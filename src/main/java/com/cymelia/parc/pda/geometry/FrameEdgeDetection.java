/*
 * Finds picture-frame edge points in an 8-bit intensity image stored row-major (index row * width
 * + column) by scanning inward from each of the four borders over the fraction of the image set by
 * m_pictureframe_border_fraction. Each of the four scan methods walks one scanline at a time and
 * keeps that scanline's state in one-element arrays. It passes each pixel to
 * findUnStableEdgePoint, which tracks a running intensity average and reports the pixel where a
 * stable run of similar intensities ends. detectPictureFrameEdges runs all four scans and merges
 * their points. The thresholds are static fields shared by every call, so the setters change all
 * later scans.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.Util;

public class FrameEdgeDetection {
	
	/**
	 * Scans each column except the first and last downward from row 1 and stops before row
	 * (int)(height * border fraction), so height 100 with fraction 0.3 gives rows 1 to 29. It
	 * returns a Point (column, row) for every pixel where a stable run breaks, so one column can
	 * contribute several points.
	 */
	public static DList detectPictureFrameEdgesTopToBottom(byte[] byte_image_data, 
														   int width,
														   int height) {
		DList point_list = new DList();
		
		// One-element arrays let findUnStableEdgePoint update the caller's scan state in place
		// across calls for the same column.
		double [] region_intensity_ave = new double[1];
		int [] region_intensity_sum = new int[1];
		int [] stable_region_intensity_sum = new int[1];
				
		boolean [] region_stable_p = new boolean[1];
		int [] stable_region_start = new int[1]; 
		int [] stable_region_end = new int[1];
		
		
		int initial_region_width = 3;
		int i_start = 1;
		int i_stop = (int)(height * m_pictureframe_border_fraction);
		int j_start = 1;
		int j_stop = width -1;
		for (int j = j_start; j < j_stop; j++) {
			
			// Resets the state for each column; a stable_region_intensity_sum of -1 means no
			// candidate run is open. The average is seeded with the first pixel, so that pixel
			// matches itself and opens a run at i_start.
			stable_region_start[0] = i_start;
			stable_region_end[0] = i_start;
			region_stable_p[0] = false;
			stable_region_intensity_sum[0] = -1;
			region_intensity_sum[0] = byte_image_data[i_start * width + j] & 0x000000ff;
			region_intensity_ave[0] = region_intensity_sum[0];
			for (int i = i_start; i < i_stop; i++) {
				int pixel_value = byte_image_data[i * width + j] & 0x000000ff; 
				
				int prev_pixel_value;
				// prev_pixel_value is the pixel m_frame_stable_lightness_width steps back, and
				// subtracting it keeps a sliding window. While the current run is no longer than
				// that width it is 0, so the sum just grows; the run is measured from the run
				// start when stable, else from the last edge. With width 5 and a run starting at
				// row 10, subtraction begins at row 15 and removes row 10.
				if (region_stable_p[0]) {
					if (i - stable_region_start[0] + 1 > m_frame_stable_lightness_width) {
						prev_pixel_value = byte_image_data[(i - m_frame_stable_lightness_width) * width + j] & 0x000000ff;
					}
					else {
						prev_pixel_value = 0;
					}	
				}
				else {
					if (i - stable_region_end[0] + 1 > m_frame_stable_lightness_width) {
						prev_pixel_value = byte_image_data[(i - m_frame_stable_lightness_width) * width + j] & 0x000000ff;	
					}
					else {		
						prev_pixel_value = 0;
					}	
				}
				
				// findUnStableEdgePoint uses this distance to shorten the run it requires near the
				// border.
				int distance_to_edge = i - i_start;
					
				boolean pt_p = findUnStableEdgePoint(pixel_value, prev_pixel_value, i,
						                             distance_to_edge, initial_region_width,
						                             region_stable_p, stable_region_start,
				                                     stable_region_end, stable_region_intensity_sum,
				                                     region_intensity_sum, region_intensity_ave, point_list);
				if (pt_p) {
					Point frame_point = new Point(j,i);
					point_list.add(frame_point);
				}	
			}	
		}
		return point_list;
	}

	/**
	 * Mirrors the top-to-bottom scan: it starts at row height - 2 and moves up while the row is
	 * greater than height minus the stop value, so height 100 gives rows 98 down to 71. The
	 * sliding-window pixel is taken below the current one.
	 */
	public static DList detectPictureFrameEdgesBottomToTop(byte[] byte_image_data, 
														   int width,
														   int height) {
		DList point_list = new DList();
		
		double [] region_intensity_ave = new double[1];
		int [] region_intensity_sum = new int[1];
		int [] stable_region_intensity_sum = new int[1];
		boolean [] region_stable_p = new boolean[1];
		int [] stable_region_start = new int[1]; 
		int [] stable_region_end = new int[1];
		
		int initial_region_width = 3;
		int i_start = height - 2;
		int i_stop = (int)(height * m_pictureframe_border_fraction);
		int j_start = 1;
		int j_stop = width -1;
		for (int j = j_start; j < j_stop; j++) {
	    	
			stable_region_start[0] = i_start;
			stable_region_end[0] = i_start;
			region_stable_p[0] = false;
			stable_region_intensity_sum[0] = -1;
			region_intensity_sum[0] = byte_image_data[i_start * width + j] & 0x000000ff;
			region_intensity_ave[0] = region_intensity_sum[0];
			for (int i = i_start; i > height - i_stop; i--) {
				int pixel_value = byte_image_data[i * width + j] & 0x000000ff; 
				
				int prev_pixel_value;
				if (region_stable_p[0]) {
					if ((stable_region_start[0] - i + 1) > m_frame_stable_lightness_width) {
						prev_pixel_value = 
							byte_image_data[(i + m_frame_stable_lightness_width) * width + j] & 0x000000ff;
					}
					else {
						prev_pixel_value = 0;
					}	
				}
				else {
					if ((stable_region_end[0] - i + 1) > m_frame_stable_lightness_width) {
						prev_pixel_value = 
							byte_image_data[(i + m_frame_stable_lightness_width) * width + j] & 0x000000ff;
					}
					else {		
						prev_pixel_value = 0;
					}	
				}
				
				// distance along the scanline from the starting pixel
				int distance_to_edge = i_start - i;
					
				boolean pt_p = findUnStableEdgePoint(pixel_value, prev_pixel_value, i,
						                             distance_to_edge, initial_region_width,
						                             region_stable_p, stable_region_start,
				                                     stable_region_end, stable_region_intensity_sum,
				                                     region_intensity_sum, region_intensity_ave, point_list);
				if (pt_p) {
					Point frame_point = new Point(j,i);
					point_list.add(frame_point);
				}	
			}	
		}
		return point_list;
	}

	/**
	 * Scans each row except the first and last rightward from column 1, stops before column
	 * (int)(width * border fraction), and reports points as (column, row).
	 */
	public static DList detectPictureFrameEdgesLeftToRight(byte[] byte_image_data, 
														   int width,
														   int height) {
		DList point_list = new DList();
		
		double [] region_intensity_ave = new double[1];
		int [] region_intensity_sum = new int[1];
		int [] stable_region_intensity_sum = new int[1];
		boolean [] region_stable_p = new boolean[1];
		int [] stable_region_start = new int[1]; 
		int [] stable_region_end = new int[1];
		
		int initial_region_width = 3;
		int i_start = 1;
		int i_stop = (int)(width * m_pictureframe_border_fraction);
		int j_start = 1;
		int j_stop = height -1;
		for (int j = j_start; j < j_stop; j++) {

			stable_region_start[0] = i_start;
			stable_region_end[0] = i_start;
			region_stable_p[0] = false;
			stable_region_intensity_sum[0] = -1;
			region_intensity_sum[0] = byte_image_data[j * width + i_start] & 0x000000ff;
			region_intensity_ave[0] = region_intensity_sum[0];
			for (int i = i_start; i < i_stop; i++) {
				
				int pixel_value = byte_image_data[j * width + i] & 0x000000ff;     
				
				// prev_pixel_value is the pixel value spaced lightness_width away from
				// the pixel_value.
				int prev_pixel_value;
				if (region_stable_p[0]) {
					if ((i - stable_region_start[0] + 1) > m_frame_stable_lightness_width) {
						prev_pixel_value = byte_image_data[j * width + (i - m_frame_stable_lightness_width)] & 0x000000ff;   
					}
					else {
						prev_pixel_value = 0;
					}	
				}
				else {
					if ((i - stable_region_end[0] + 1) > m_frame_stable_lightness_width) {
						prev_pixel_value = byte_image_data[j * width + (i - m_frame_stable_lightness_width)] & 0x000000ff;   
					}
					else {		
						prev_pixel_value = 0;
					}	
				}
				
				// distance along the scanline from the starting pixel
				int distance_to_edge = i - i_start;
					
				boolean pt_p = findUnStableEdgePoint(pixel_value, prev_pixel_value, i,
						                             distance_to_edge, initial_region_width,
						                             region_stable_p, stable_region_start,
				                                     stable_region_end, stable_region_intensity_sum,
				                                     region_intensity_sum, region_intensity_ave, point_list);
				if (pt_p) {
					Point frame_point = new Point(i,j);
					point_list.add(frame_point);
				}	
			}	
		}
		return point_list;
	}

	/**
	 * Scans each row leftward from column width - 2 while the column is at least width minus the
	 * stop value, so width 100 covers columns 98 down to 70; points are (column, row).
	 */
	public static DList detectPictureFrameEdgesRightToLeft(byte[] byte_image_data, 
														   int width,
														   int height) {
		DList point_list = new DList();
		
		double [] region_intensity_ave = new double[1];
		int [] region_intensity_sum = new int[1];
		int [] stable_region_intensity_sum = new int[1];
		boolean [] region_stable_p = new boolean[1];
		int [] stable_region_start = new int[1]; 
		int [] stable_region_end = new int[1];
		
		int initial_region_width = 3;
		int i_start = width - 2;
		int i_stop = (int)(width * m_pictureframe_border_fraction);
		int j_start = 1;
		int j_stop = height - 1;
		for (int j = j_start; j < j_stop; j++) {
		
			region_stable_p[0] = false;
			// As in the other three scans, the run start and end begin at i_start.
			stable_region_start[0] = i_start;
			stable_region_end[0] = i_start;
			stable_region_intensity_sum[0] = -1;
			region_intensity_sum[0] = byte_image_data[j * width + i_start] & 0x000000ff;
			region_intensity_ave[0] = region_intensity_sum[0];
			for (int i = i_start; i >= width - i_stop; i--) {
				int pixel_value = byte_image_data[j * width + i] & 0x000000ff;  
				
				int prev_pixel_value;
				if (region_stable_p[0]) {
					if ((stable_region_start[0] - i + 1) > m_frame_stable_lightness_width) {	
						prev_pixel_value = byte_image_data[j * width + (i + m_frame_stable_lightness_width)] & 0x000000ff;  
					}
					else {
						prev_pixel_value = 0;
					}	
				}
				else {
					if ((stable_region_end[0] - i + 1) > m_frame_stable_lightness_width) {	
						prev_pixel_value = byte_image_data[j * width + (i + m_frame_stable_lightness_width)] & 0x000000ff; 
					}
					else {		
						prev_pixel_value = 0;
					}	
				}
				
				// distance along the scanline from the starting pixel
				int distance_to_edge = i_start - i;
					
				boolean pt_p = findUnStableEdgePoint(pixel_value, prev_pixel_value, i,
						                             distance_to_edge, initial_region_width,
						                             region_stable_p, stable_region_start,
				                                     stable_region_end, stable_region_intensity_sum,
				                                     region_intensity_sum, region_intensity_ave, point_list);

				if (pt_p) {
					Point frame_point = new Point(i,j);
					point_list.add(frame_point);
					
				}	
			}	
		}
		return point_list;
	}

	
	


	/**
	 * Updates one scanline's state for the pixel at x and returns true only when a stable run ends
	 * there. A pixel counts as similar when it differs from region_intensity_ave by at most
	 * m_pictureframe_stable_intensity_threshold. The four cases are: unstable and similar grows a
	 * candidate run, unstable and different drops it, stable and different is an edge, stable and
	 * similar slides the run's window. Each average uses integer division before it is stored as a
	 * double, so a sum of 101 over 2 pixels gives 50.
	 */
	static boolean findUnStableEdgePoint(int pixel_value,
			                             int prev_pixel_value,
									     int x,  // current location along scanline
									     int distance_to_edge,
									     int initial_region_width,
									     boolean [] region_stable_p,
									     int [] stable_region_start,
									     int [] stable_region_end,
									     int [] stable_region_intensity_sum,
									     int [] region_intensity_sum,
									     double [] region_intensity_ave,
									     DList point_list) {
		
		double dev = Fmath.abs(pixel_value - region_intensity_ave[0]);
		
		double width_threshold = 0;
		// Sets the run length needed to become stable: 3 within the first 3 pixels, then distance
		// + 1 up to the stable width, then the stable width. With the defaults, distances 0 to 2
		// need 3, distance 3 needs 4, and 4 or more need 5.
		if (distance_to_edge < initial_region_width) {
			width_threshold = initial_region_width;
		}
		else if (distance_to_edge >= initial_region_width &&
				 distance_to_edge < m_frame_stable_lightness_width) {
			width_threshold = distance_to_edge + 1;
		}
		else {   // (distance from edge >= stable_lightness_width)
			width_threshold =  m_frame_stable_lightness_width;
		}
				
		boolean found = false;
		if (!region_stable_p[0] && dev <= m_pictureframe_stable_intensity_threshold) {	
			
			// Opens a new candidate run at x when none is open; otherwise the pixel is added to
			// the open run.
			if (stable_region_intensity_sum[0] == -1) {
				stable_region_start[0] = x;
				stable_region_intensity_sum[0] = pixel_value;
			}
			else {
			  stable_region_intensity_sum[0] += pixel_value;
			}    
			  region_intensity_sum[0] += pixel_value;
			  region_intensity_sum[0] -= prev_pixel_value;  
			
			  region_intensity_ave[0] = stable_region_intensity_sum[0] / 
			                            (Math.abs(x - stable_region_start[0]) + 1); 
		
			// The run turns stable once it spans width_threshold pixels; with threshold 5 and a
			// start at 10, that happens at x = 14. region_intensity_sum is set to -1 because the
			// stable branch keeps its sum in stable_region_intensity_sum.
			if ( Math.abs(x - stable_region_start[0]) 
					>= width_threshold-1) {
				  region_stable_p[0] = true;
				  region_intensity_sum[0] = -1;
			}    
		}	
        // still unstable
		else if (!region_stable_p[0] && 
	                   dev > m_pictureframe_stable_intensity_threshold) {
				
			// A dissimilar pixel closes any candidate run, and the average then follows a window
			// of at most the stable width measured from the last edge.
			stable_region_intensity_sum[0] = -1;
			
			region_intensity_sum[0] += pixel_value;
			region_intensity_sum[0] -= prev_pixel_value;   
			
			region_intensity_ave[0] = region_intensity_sum[0] / 
			                   (Math.min(m_frame_stable_lightness_width,
					                     Math.abs(x - stable_region_end[0]) + 1)); 
		} 
		// stable to unstable: edge point found
		else if (region_stable_p[0] && 
				    dev > m_pictureframe_stable_intensity_threshold) {
			
			// Records the edge at x and restarts the unstable sum and average from this pixel, so
			// the next pixels are compared against it.
			region_stable_p[0] = false;
			stable_region_end[0] = x;
			stable_region_intensity_sum[0] = -1;	
			region_intensity_sum[0] = pixel_value; 
			region_intensity_ave[0] = region_intensity_sum[0];

			found = true;
		}
		else if (region_stable_p[0] && dev <= m_pictureframe_stable_intensity_threshold) {
			
		
			
			// Once the run is longer than the stable width, the caller passes the pixel that left
			// the window, which keeps this sum over the last m_frame_stable_lightness_width
			// pixels.
			stable_region_intensity_sum[0] += pixel_value;
			stable_region_intensity_sum[0] -= prev_pixel_value;   
			
			region_intensity_ave[0] = stable_region_intensity_sum[0] / 
			                   			(Math.min(m_frame_stable_lightness_width,
			                   					  Math.abs(x - stable_region_start[0]) + 1)); 
		}
        return found;
	}
    
	/**
	 * Gets intensity bytes from Bitmap.returnIntensityDataFromBitmapImage, runs the left, right,
	 * top and bottom scans on the same data, and combines each result into the total with
	 * Util.setUnion.
	 */
	public static DList detectPictureFrameEdges(Bitmap bitmap) {
		

		byte [] byte_image_data 
		= bitmap.returnIntensityDataFromBitmapImage();	
		
		DList total_pts;
		DList pts;
		total_pts = new DList();
		int image_width = bitmap.getWidth();
		int image_height = bitmap.getHeight();
		
		pts = detectPictureFrameEdgesLeftToRight(byte_image_data, image_width, image_height);
		
		total_pts = Util.setUnion(total_pts, pts);

		pts = detectPictureFrameEdgesRightToLeft(byte_image_data, image_width, image_height);
		total_pts = Util.setUnion(total_pts, pts);
		
		pts = detectPictureFrameEdgesTopToBottom(byte_image_data, image_width, image_height);
		total_pts = Util.setUnion(total_pts, pts);

		pts = detectPictureFrameEdgesBottomToTop(byte_image_data, image_width, image_height);
		total_pts = Util.setUnion(total_pts, pts);
		return total_pts;
	}
	
	/**
	 * Sets the fraction of the width or height scanned from each border; the (int) cast truncates,
	 * so 0.3 of 105 gives 31.
	 */
	public static double m_pictureframe_border_fraction = 0.3;
	
	/**
	 * Sets the sliding-window length and the longest run needed to count as stable. A value of 0
	 * makes the Math.min divisors zero, and the integer division then throws ArithmeticException.
	 */
	public static int m_frame_stable_lightness_width = 5;
	
	/**
	 * Sets the width in pixels over which the intensity must stay stable.
	 * @param width
	 */
	public static void setFrameStableLightnessWidth(int width) {
		m_frame_stable_lightness_width = width;
	}
	
	/**
	 * Sets the largest absolute difference from the running average that still counts as a similar
	 * intensity.
	 */
	public static int m_pictureframe_stable_intensity_threshold = 20;
	
	public static void setPictureframeStableIntensityThreshold(int threshold) {
		m_pictureframe_stable_intensity_threshold = threshold;
	}
	
	/**
	 * Sets the similarity threshold to 0.7 times the standard deviation of the image's 0 to 255
	 * intensity histogram, truncated, so a deviation of 40 gives 28. The mean is only printed.
	 */
	public static void setThresholdsBasedOnPhoto(byte[] byte_image_data) {
		
		int [] hist = ArrayUtils.histogramArrayValues(byte_image_data, 0, 255);
		double mean = ArrayUtils.meanValueFromHistogram(hist);
		double std = ArrayUtils.standardDeviationFromHistogram(hist);
		System.out.println("mean " + mean + " std " + std);
		m_pictureframe_stable_intensity_threshold = (int) (std * 0.7);
		System.out.println("intensity_threshold " + m_pictureframe_stable_intensity_threshold);
	}
	
}
