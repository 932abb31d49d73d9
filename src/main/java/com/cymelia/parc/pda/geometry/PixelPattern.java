package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Vector;

import jigl.image.BinaryImage;
import jigl.image.Image;
import jigl.image.ROI;

/**
 * PixelPattern is a class to handle the sample pixel patterns used for matching with image snapshots
 * to insure an exact match.
 * <p>
 * A pattern is either a full bitmap (BITMAP) or a set of pixels along diagonal lines (PIXEL_ARRAY).
 * Matches are reported as the upper-left offset of the pattern inside the test bitmap; when nothing
 * matches the returned point is set to (-1000, -1000).
 */
	public class PixelPattern extends PPDRoot {

		//Constants
		public static final int BITMAP= 0;    //relative to UL, the full bitmap is used for matching
	    public static final int PIXEL_ARRAY= 1;     //a set of pixel locations and values are used for matching.
	                                  
	    public static final int DIAG= 0;              //a line one pixel wide
	    public static final int DIAG2= 1;                  //the other diagonal line, one pixel wide
	    public static final int XX= 2;                  //an X shape
	    public static final int S2= 3;                  //2 x 2 pixels
	    public static final int S4= 4;                //4 x 4 pixels
	    
	    //selects which jigl image type holds the pixels
	    public static final int BINARY          = 0;
	    public static final int ALPHAGRAYIMAGE  = 1;
	    public static final int GRAYIMAGE2      = 2;
	    public static final int ALPHACOLORIMAGE2= 3;
	    public static int m_default_jigl_type= ALPHACOLORIMAGE2;
	    
	    //Members
	    public int m_pattern_type;
	    public int m_jigl_type;
	    public Image m_pattern_jigl_image;
	    public int m_bitmap_width;
	    public int m_bitmap_height;
	    public int m_num_pixels;
	    public int m_width;
	    public int[] m_x_array;
	    public int[] m_y_array;
        public int[] m_pixel_value_array;
   
        public PixelPattern(int pattern_type) {
	    	m_pattern_type= pattern_type;
	    }
	    
	    /**
	     * This constructor works as long as all of the bitmap is fully materialized into a jiglImage
	     */
	    
	    public PixelPattern(Bitmap source_bitmap) {
	    	initializeSamplePattern(source_bitmap, BITMAP, 0, 0, source_bitmap.getWidth(), source_bitmap.getHeight(), DIAG);
	    	}
	    
	    /**
	     * Uses the whole bitmap as the pattern; works as long as all of the bitmap is fully materialized into a jiglImage
	     */
	    
	    public void initializeSamplePattern(Bitmap source_bitmap) {
	    	// Pattern type 0 is BITMAP, so the whole bitmap is copied, as in the Bitmap
	    	// constructor.
	    	initializeSamplePattern(source_bitmap, 0, 0, 0, source_bitmap.getWidth(), source_bitmap.getHeight(), DIAG);
	    	}
	    
	    /**
	     * Takes the pattern from the region at (x0, y0) of the source bitmap's jigl image.
	     * BITMAP copies the width x height region; PIXEL_ARRAY samples the pixels along the diagonal(s)
	     * selected by pattern_subtype. Unknown jigl image types are reported and ignored.
	     */
	    public void initializeSamplePattern(Bitmap source_bitmap, int pattern_type, int x0, int y0, 
	    		int width, int height, int pattern_subtype ) {
	    	
	    	Image source_jigl_image= source_bitmap.getJiglImage();
	    	BinaryImage jigl_BinaryImage= null;
	    	AlphaGrayImage agi= null;
	    	GrayImage2 gi2= null;
	    	AlphaColorImage2 aci2= null;
	    	int jigl_type;
	    	// This is set before the image type is checked. After an unknown type returns early, a
	    	// BITMAP pattern keeps a null image, and the matchers then return null at their
	    	// instanceof checks.
	    	m_pattern_type= pattern_type;
	    	if (source_jigl_image instanceof BinaryImage) {
				jigl_type= BINARY;
				jigl_BinaryImage= (BinaryImage) source_jigl_image;
			}
			else if (source_jigl_image instanceof AlphaGrayImage) {
				jigl_type= ALPHAGRAYIMAGE;
				agi= (AlphaGrayImage) source_jigl_image;
			}
			else if (source_jigl_image instanceof GrayImage2) {
				jigl_type= GRAYIMAGE2;
				gi2= (GrayImage2) source_jigl_image;
			}
			else if (source_jigl_image instanceof AlphaColorImage2) {
				jigl_type= ALPHACOLORIMAGE2;
				aci2= (AlphaColorImage2) source_jigl_image;
			}
			else {
				DebugOutput.println("PixelPattern.initializePattern unknown type "+source_jigl_image);
				return;
			}
	    	if (pattern_type == BITMAP) {
	            ROI roi= new ROI( x0, y0, x0+width, y0+height);	
	            m_bitmap_width= width;
	        	m_bitmap_height= height;
	            if (jigl_type == BINARY) {
		            m_pattern_jigl_image = jigl_BinaryImage.copy(roi);  
		        }
	            else if (jigl_type == ALPHAGRAYIMAGE) {
	            	m_pattern_jigl_image = agi.copy(roi);  
	            }
	            else  if (jigl_type == GRAYIMAGE2) {
	                m_pattern_jigl_image= gi2.copy(roi);  
	            }
	            else if (jigl_type == ALPHACOLORIMAGE2) {
	                m_pattern_jigl_image = aci2.copy(roi);  
	            }
	        }
	        	
	        else if (pattern_type == PIXEL_ARRAY) {
	           m_width= width;
	           if ((pattern_subtype == DIAG) || (pattern_subtype == DIAG2)) {
	               m_num_pixels= width;
	           }
	           else if (pattern_subtype == XX) {
	               m_num_pixels= width*2;
	           }
	           else if (pattern_subtype == S2) { 
	               m_num_pixels= width*width/4;
	           }
	           else if (pattern_subtype == S4) { 
	               m_num_pixels= width*width/16;
	           }
	           // For XX both diagonals are stored back to back. With width 8 there are 16 entries:
	           // 0..7 hold the main diagonal and 8..15 hold the other one. When width is odd the
	           // centre pixel is stored in both halves.
	           m_x_array= new int[m_num_pixels];
	           m_y_array= new int[m_num_pixels];
	           m_pixel_value_array= new int[m_num_pixels];
	           int ind= 0;
	           if ((pattern_subtype == DIAG)|| (pattern_subtype == XX)) {
	               for (int i= ind; i < ind+width; i++) {
	                  // Pixel coordinates are kept relative to the pattern's upper-left corner. x0
	                  // and y0 are added only when reading from the source image.
	                  m_x_array[i]= i;
	                  m_y_array[i]= i;
	                  if (jigl_type == BINARY) {
	                	  m_pixel_value_array[i]= jigl_BinaryImage.get(x0+i,y0+i);  
	                  }
	                  else if (jigl_type == ALPHAGRAYIMAGE) {
	                      m_pixel_value_array[i]= agi.get(x0+i, y0+i);  
	                  }
	                  else if (jigl_type == GRAYIMAGE2) {
	                      m_pixel_value_array[i]= gi2.get(x0+i,y0+i);  
	                     }
	                  else if (jigl_type == ALPHACOLORIMAGE2) {
	                      m_pixel_value_array[i]= aci2.get(x0+i,y0+i);  
	                  }
	               }
	               // This moves the start so XX's second diagonal fills indices width..2*width-1.
	               // For DIAG2 it stays 0.
	               ind= width;
	           }
	           int w= width;
	           if ((pattern_subtype == DIAG2)|| (pattern_subtype == XX)) {
	               for (int i= ind, j= 0; i < ind+width; i++,j++) {
	                   // x runs down while y runs up. With width 4 the pixels are (3,0), (2,1),
	                   // (1,2), (0,3).
	                   m_x_array[i]= w-1-j;
	                      m_y_array[i]= j;
	                   if (jigl_type == BINARY) {
	                       m_pixel_value_array[i]= jigl_BinaryImage.get(x0+w-1-j,y0+j);  
	                   }
	                   else if (jigl_type == ALPHAGRAYIMAGE) {
	                          m_pixel_value_array[i]= agi.get(x0+w-1-j,y0+j);  
	                      }
	                      else if (jigl_type == GRAYIMAGE2) {
	                          m_pixel_value_array[i]= gi2.get(x0+w-1-j,y0+j);  
	                       }
	                      else  if (jigl_type == ALPHACOLORIMAGE2) {
	                           m_pixel_value_array[i]= aci2.get(x0+w-1-j,y0+j);  
	                       }
	                }
	            }
	           else return;
	        }
	    }
            
	    public int getWidth() {
	    	if (m_pattern_type == BITMAP) return m_bitmap_width;
	    	else return m_width;
	    }
	    
	    public int getHeight() {
	       	// A PIXEL_ARRAY pattern is square, width by width, so its height is also m_width.
	       	if (m_pattern_type == BITMAP) return m_bitmap_height;
	    	else return m_width;
	    }
	   
	    /**
	     * This matches within the given search region of the test bitmap.
	     */
	    public Point matchPixelPattern( Bitmap test_bitmap, BoundingBox search_region) {
	        // Each call allocates a new Point. Use the overload that takes point_res to reuse one.
	        Point point_res= new Point();
	    	if (m_pattern_type == BITMAP) {
	    		return matchBitmapPixelPattern(test_bitmap, search_region, point_res);
	    	}
	    	else if (m_pattern_type == PIXEL_ARRAY) {
	    		return matchPixelArrayPixelPattern(test_bitmap, search_region, point_res);
	    	}
	    	else return null;
	    }
    
	    /**
	     * This matches against the full test bitmap.
	     */
	    public Point matchPixelPattern( Bitmap test_bitmap) {
	        // The pattern's dimensions go into this region. For a 100 x 50 test bitmap and a 10
	        // x 10 pattern, the last offset tried is (90, 40), which puts the pattern's
	        // lower-right pixel at (99, 49).
	        BoundingBox bbox= new BoundingBox(0,0,test_bitmap.getWidth()-getWidth(), 
	        		test_bitmap.getHeight()-getHeight());
	        Point point_res= new Point();
	    	if (m_pattern_type == BITMAP) {
	    		return matchBitmapPixelPattern(test_bitmap, bbox, point_res);
	    	}
	    	else if (m_pattern_type == PIXEL_ARRAY) {
	    		return matchPixelArrayPixelPattern(test_bitmap, bbox, point_res);
	    	}
	    	else return null;
	    }
	    
	    /**
	     * This matches within the region given by its upper-left and lower-right corners.
	     */
	    public Point matchPixelPattern( Bitmap test_bitmap, int ul_x, int ul_y, int lr_x, int lr_y) {
	        BoundingBox bbox= new BoundingBox(ul_x, ul_y, lr_x, lr_y);
	        Point point_res= new Point();
	    	if (m_pattern_type == BITMAP) {
	    		return matchBitmapPixelPattern(test_bitmap, bbox, point_res);
	    	}
	    	else if (m_pattern_type == PIXEL_ARRAY) {
	    		return matchPixelArrayPixelPattern(test_bitmap, bbox, point_res);
	    	}
	    	else return null;
	    }
    
	    /**
	     * This matches within the given search region, writing the result into point_res.
	     */
	    public Point matchPixelPattern( Bitmap test_bitmap, BoundingBox search_region, Point point_res) {
	        // point_res is overwritten with either the match offset or (-1000, -1000), and the
	        // same object is returned. null means the pattern type or the image types are not
	        // supported.
	        if (m_pattern_type == BITMAP) {
	    		return matchBitmapPixelPattern(test_bitmap, search_region, point_res);
	    	}
	    	else if (m_pattern_type == PIXEL_ARRAY) {
	    		return matchPixelArrayPixelPattern(test_bitmap, search_region, point_res);
	    	}
	    	else return null;
	    }

	    /**
	     * Matches a binary pattern against a color bitmap: set pattern pixels must have the color target_rgb,
	     * unset pattern pixels must not have it unless ignore_misses is true.
	     */
	    public Point matchBinaryBitmapPixelPatternInColorBitmap( Bitmap test_bitmap, BoundingBox search_region, Point point_res,
	    		int target_rgb, boolean ignore_misses) {
	    	int xmin= (int) search_region.getUL_X();
	        int ymin= (int) search_region.getUL_Y();
	        int xmax= (int) search_region.getLR_X();
	        int ymax= (int) search_region.getLR_Y();
	        Image test_jigl_image= test_bitmap.getJiglImage();
	    	if (!(test_jigl_image instanceof AlphaColorImage2)) {
	    		DebugOutput.println("currently we match only to AlphaColorImage2 images");
	    		return null;
	    	}
	        AlphaColorImage2 test_aci2= (AlphaColorImage2) test_jigl_image;
	        if (!(m_pattern_jigl_image instanceof BinaryImage)) {
	        	DebugOutput.println("matchBinaryBitmapPixelPattern needs to have a jigl.image.BinaryImage reference pattern");
	        	return null;
	        }
	        BinaryImage pattern_jigl= (BinaryImage) m_pattern_jigl_image;
	        // This search is not clamped. The caller must keep the region small enough that offset
	        // plus pattern size stays inside the test bitmap.
	        for (int y_offset= ymin; y_offset <= ymax; y_offset++) {
	        	for (int x_offset= xmin; x_offset <= xmax; x_offset++) {
	        		 boolean mismatch= false;
	        		 for (int yy= 0; yy < m_bitmap_height; yy++) {
	        			for (int xx= 0; xx < m_bitmap_width; xx++) {
	        				if (pattern_jigl.get(xx, yy) == 1) {
	        			       // A set pattern pixel needs exactly target_rgb. An unset one only
	        			       // fails when it equals target_rgb, and that check is skipped when
	        			       // ignore_misses is true.
	        			       if (test_aci2.get(x_offset+xx,y_offset+yy) != target_rgb) {
	        			    	   mismatch= true;
	        			    	   break;
	        			       }
	        				}
	        			   else { 
	        				   if (!ignore_misses && test_aci2.get(x_offset+xx,y_offset+yy) == target_rgb) {
	        					   mismatch= true;
	        		    		   break;
	        				   }
	        			   }		
	        		   }
	        		   // The break above leaves only the xx loop. This one also leaves the rows,
	        		   // so the offset is rejected after the first mismatch.
	        		   if (mismatch) break;
	        		}
	        		// Offsets are tried row by row, so the match returned is the topmost one, and
	        		// the leftmost within that row.
	        		if (!mismatch) {
	        			point_res.setX(x_offset); 
	        			point_res.setY(y_offset);
	        			return point_res;
	        		}
	        	}	
	        }
	        // -1000 on both axes is the no-match value. Unsupported image types return null
	        // instead, so callers must check for both.
	        point_res.setX(-1000.0f); 
			point_res.setY(-1000.0f);
			return point_res;
	    }
	    
	    public Point matchBitmapPixelPattern( Bitmap test_bitmap, BoundingBox search_region, Point point_res) {
	    	//the search is clamped so that the pattern stays inside the test bitmap
	    	int xmin= (int) search_region.getUL_X();
	        int ymin= (int) search_region.getUL_Y();
	        // Clamping keeps every tried offset far enough from the right and bottom edges for the
	        // whole pattern to be read. The formula matches the full-bitmap region built above.
	        int xmax= (int) Fmath.min(search_region.getLR_X(), test_bitmap.getWidth()-getWidth());
	        int ymax= (int) Fmath.min(search_region.getLR_Y(), test_bitmap.getHeight()-getHeight());
	        Image test_jigl_image= test_bitmap.getJiglImage();
	    	if (!(test_jigl_image instanceof AlphaColorImage2)) {
	    		DebugOutput.println("currently we match only to AlphaColorImage2 images");
	    		return null;
	    	}
	        AlphaColorImage2 test_aci2= (AlphaColorImage2) test_jigl_image;
	        if (!(m_pattern_jigl_image instanceof AlphaColorImage2)) {
	        	DebugOutput.println("currently we match only with AlphaColorImage2 images");
	        	return null;
	        }
	        AlphaColorImage2 pattern_aci2= (AlphaColorImage2) m_pattern_jigl_image;
	        for (int y_offset= ymin; y_offset <= ymax; y_offset++) {
	        	for (int x_offset= xmin; x_offset <= xmax; x_offset++) {
	        		 boolean mismatch= false;
	        		 for (int yy= 0; yy < m_bitmap_height; yy++) {
	        			for (int xx= 0; xx < m_bitmap_width; xx++) {
	        			   // Pixels are compared as raw ints with no tolerance, so a single
	        			   // differing value rejects the offset.
	        			   if (test_aci2.get(x_offset+xx,y_offset+yy) != pattern_aci2.get(xx,yy)) {
	        			        mismatch= true;
	        			        break;
	        			   }
	        			}
	        		   if (mismatch) break;
	        		}
	        		if (!mismatch) {
	        			point_res.setX(x_offset); 
	        			point_res.setY(y_offset);
	        			return point_res;
	        		}
	        	}	
	        }
	        point_res.setX(-1000.0f); 
			point_res.setY(-1000.0f);
			return point_res;
	    }
	    
	    /**
	     * Works like matchBitmapPixelPattern above, except that the search region is not clamped and
	     * all found matches are stored in a vector and returned.
	     */
	    public Vector<Point> matchBitmapPixelPatternMultipleInstances(Bitmap test_bitmap, BoundingBox search_region) {
	    	// An empty vector means no match. null means an unsupported image type.
	    	Vector<Point> ret_vector= new Vector<Point>();
	    	int xmin= (int) search_region.getUL_X(); 
	        int ymin= (int) search_region.getUL_Y();
	        int xmax= (int) search_region.getLR_X();
	        int ymax= (int) search_region.getLR_Y(); 
	        Image test_jigl_image= test_bitmap.getJiglImage();
	    	if (!(test_jigl_image instanceof AlphaColorImage2)) {
	    		DebugOutput.println("currently we match only to AlphaColorImage2 images");
	    		return null;
	    	}
	        AlphaColorImage2 test_aci2= (AlphaColorImage2) test_jigl_image;
	        if (!(m_pattern_jigl_image instanceof AlphaColorImage2)) {
	        	DebugOutput.println("currently we match only with AlphaColorImage2 images");
	        	return null;
	        }
	        AlphaColorImage2 pattern_aci2= (AlphaColorImage2) m_pattern_jigl_image;
	        // Every matching offset is collected, including overlapping ones, in row-major order.
	        // Since the region is not clamped, it must leave room for the full pattern.
	        for (int y_offset= ymin; y_offset <= ymax; y_offset++) {
	        	for (int x_offset= xmin; x_offset <= xmax; x_offset++) {
	        		 boolean mismatch= false;
	        		 for (int yy= 0; yy < m_bitmap_height; yy++) {
	        			for (int xx= 0; xx < m_bitmap_width; xx++) {
	        			   if (test_aci2.get(x_offset+xx,y_offset+yy) != pattern_aci2.get(xx,yy)) {
	        			        mismatch= true;
	        			        break;
	        			   }
	        			}
	        		   if (mismatch) break;
	        		}
	        		if (!mismatch) {
	        			Point point_res= new Point(x_offset, y_offset);
	        		    ret_vector.add(point_res);
	        		}
	        	}	
	         }
	        return ret_vector;
	      }
	    
	    
	    /**
	     * We have a set of pixels in an array and match each x,y, pixel_value
	     * 
	     */
	    public Point matchPixelArrayPixelPattern(Bitmap test_bitmap, BoundingBox search_region, Point point_res) {
	    	Image test_jigl_image= test_bitmap.getJiglImage();
	    	if (!(test_jigl_image instanceof AlphaColorImage2)) {
	    		DebugOutput.println("currently we match only to AlphaColorImage2 images");
	    		return null;
	    	}
	        AlphaColorImage2 test_aci2= (AlphaColorImage2) test_jigl_image;
	        int xmin= (int) search_region.getUL_X(), ymin= (int) search_region.getUL_Y();
	        int xmax= (int) search_region.getLR_X(), ymax= (int) search_region.getLR_Y();   
	    	// The region is not clamped. Its lower-right corner must leave m_width pixels of room
	    	// so that the stored offsets stay inside the test bitmap.
	    	for (int y_offset= ymin; y_offset <= ymax; y_offset++) {
	        	for (int x_offset= xmin; x_offset <= xmax; x_offset++) {
	        		 boolean mismatch= false;
	        		
	        		 for (int i= 0; i < m_num_pixels; i++) {
	        			int yy= m_y_array[i], xx= m_x_array[i];
	        			// Stored values are compared raw against AlphaColorImage2 values. A
	        			// pattern sampled from another image type only matches where the int
	        			// values happen to coincide.
	        			if (test_aci2.get(x_offset+xx,y_offset+yy) != m_pixel_value_array[i]) {
	        				mismatch= true;
	        			    break;
	        		     }
	        		 }
	        		 if (!mismatch) {
		        			point_res.setX(x_offset); 
		        			point_res.setY(y_offset);
		        			return point_res;
		        		}
	        	} 
	        	
	        }
	    	point_res.setX(-1000.0f); 
			point_res.setY(-1000.0f);
	        return point_res;
	    }	 
	    
	    
	    public Bitmap returnSamplePatternAsBitmap() {
	    
	    	if (m_pattern_type == BITMAP) {
	    		Bitmap bitmap_return= new Bitmap(m_pattern_jigl_image, 0.0f, 0.0f);
	    		return bitmap_return;
	    	}
	    	else if (m_pattern_type == PIXEL_ARRAY) {
	    		// The sampled pixels are written into an m_width x m_width image. Pixels not on
	    		// the sampled diagonals keep the new image's initial values.
	    		AlphaColorImage2 aci2= new AlphaColorImage2( m_width, m_width);
	    		for (int i= 0; i < m_num_pixels; i++) {
	    			aci2.set(m_x_array[i], m_y_array[i], m_pixel_value_array[i]);
	    		}
	    		Bitmap bitmap_return= new Bitmap(aci2, 0.0f, 0.0f);
	    		return bitmap_return;
	    	}
	    	else return null;
	    }
	}
