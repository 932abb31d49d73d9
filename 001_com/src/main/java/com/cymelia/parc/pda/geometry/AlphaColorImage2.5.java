package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import java.io.Serializable;
import jigl.image.Image;

/**
 * Pixels are stored row by row, with pixel (x,y) at index y*m_i_width+x. The instance methods
 * change m_i_pixels in place.
 */
public class AlphaColorImage2 implements Image, Serializable  {

    protected int [] m_i_pixels;                // ARGB pixels are as follows: 0xAARRGGBB
    protected int m_i_width,m_i_height;


    /** For images where the background is nearly uniform.
        Sets all pixels whose average RGB value is at least RGB_sum_threshold to transparent */
    public void thresholdSetWhitePixelsTransparent(int RGB_sum_threshold) {
        int size=m_i_pixels.length;

        // Comparing the sum with three times the threshold avoids a division per pixel; for
        // example a threshold of 240 clears pixels whose channel sum is at least 720.
        int threshold_times_three=RGB_sum_threshold*3;
        for(int i=0; i<size; ++i) {
            int val=m_i_pixels[i];
            // Compare the RGB sum against three times the threshold
            int rr=(val&0x00FF0000)>>16;
            int gg=(val&0x0000FF00)>>8;
            int bb=(val&0x000000FF);
            int grey=rr+gg+bb;
            if(grey>=threshold_times_three) {
                // Only the alpha byte is cleared, so the RGB stays available to later passes.
                val=(val&0x00FFFFFF);
                m_i_pixels[i]=val;
            }
        }
	
    }

    // Sets pixels whose approximate luma is at least Y_threshold to transparent
    public void thresholdSetWhiteYPixelsTransparent(int Y_threshold) {
        int size=m_i_pixels.length;
        for(int i=0; i<size; ++i) {
            int val=m_i_pixels[i];
            int r=(val&0x00FF0000)>>16;
            int g=(val&0x0000FF00)>>8;
            int b=(val&0x000000FF);
            // The weights sum to 0.999 and the cast truncates, so pure white gives 254 and a
            // threshold of 255 matches no pixel.
            int y=(int)(0.299f*r+0.585f*g+0.115f*b);
            if(y>=Y_threshold) {
                val=(val&0x00FFFFFF);
                m_i_pixels[i]=val;
            }
        }
	
    }

    /**
       Hysteresis threshold on the average grey value. Pixels at or below the 
       lower threshold, and pixels at or below the upper threshold that are 
       connected to them, stay opaque with their RGB; all others become 
       transparent white.
    */
    // Use an explicit stack

    public void hysteresisThresholdInPlace(int i_low_threshold,int i_high_threshold) {
        // The region grows over all eight neighbours, and the set of accepted pixels does not
        // depend on the order the stack is popped. Thresholds compare against the integer average
        // (r+g+b)/3; for example (200,100,30) gives 110. m_i_pixels must hold at least
        // width*height entries.
        int image_size=m_i_width*m_i_height;
        int stack_size=image_size+1;
        int image_widthm1=m_i_width-1;
        int image_heightm1=m_i_height-1;
        // A pixel is marked accepted before it is pushed, and marked pixels fail the neighbour
        // test, so each pixel is pushed at most once and image_size slots are enough. Coordinates
        // are stored as short, so width and height must stay at or below 32767.
        short [] x_stack=new short[image_size];
        short [] y_stack=new short[image_size];
        int stack_index=0;

        // Build an array of the connected start points
        for(short y=0; y<m_i_height; ++y) {
            for(short x=0; x<m_i_width; ++x) {
                int i=y*m_i_width+x;
                int val=m_i_pixels[i];
                int rr=(val&0x00FF0000)>>16;
                int gg=(val&0x0000FF00)>>8;
                int bb=(val&0x000000FF);
                
                // Average grey value; 255 in the alpha channel is reserved to mark accepted pixels
                int grey=(rr+gg+bb)/3;
                // Alpha 255 is kept as the accepted mark, so a pixel whose average is 255 is
                // stored as 254. Otherwise an unaccepted white pixel would look accepted to the
                // neighbour tests and survive the final pass.
                if(grey==255) { grey -= 1; }
                if(grey<=i_low_threshold) {
                    // Start point: mark as accepted with an opaque alpha
                    int nval=(0xFF000000)+(rr<<16)+(gg<<8)+bb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=y;
                    ++stack_index;

                } else {
                    // Save grey in alpha channel
                    int nval=(grey<<24)+(rr<<16)+(gg<<8)+bb;
                    m_i_pixels[i]=nval;

                }
            }
        }// End for loop to fill initial start points
	
        // Now that we have a list of start points we can process it 

        while(stack_index>0) {
            --stack_index;
            short x=x_stack[stack_index];
            short y=y_stack[stack_index];

            // Top left
            if(y>0&&x>0) {
                int i=(y-1)*m_i_width+x-1;
                int val=m_i_pixels[i];
                // The alpha byte holds the stored grey value here. The unsigned shift is needed
                // because an alpha of 128 or more makes the int negative. A signed shift would
                // give a negative grey that passes both the high-threshold and the 255 test.
                int grey=(val&0xFF000000)>>>24;
                // The grey!=255 test skips pixels already accepted, which keeps each pixel on the
                // stack at most once and lets the loop end.
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top center
            if(y>0) {
                int i=(y-1)*m_i_width+x;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&(grey!=255)) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top right
            if(y>0&&x<image_widthm1) {
                int i=(y-1)*m_i_width+x+1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Left
            if(x>0) {
                int i=y*m_i_width+x-1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Right
            if(x<image_widthm1) {
                int i=y*m_i_width+x+1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Bottom left
            if(y<image_heightm1&&x>0) {
                int i=(y+1)*m_i_width+x-1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom center
            if(y<image_heightm1) {
                int i=(y+1)*m_i_width+x;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom right
            if(y<image_heightm1&&x<image_widthm1) {
                int i=(y+1)*m_i_width+x+1;
                int val=m_i_pixels[i];
                int grey=(val&0xFF000000)>>>24;
                if(grey<=i_high_threshold&&grey!=255) {
                    int rgb=(val&0x00FFFFFF);
                    int nval=(0xFF000000)+rgb;
                    m_i_pixels[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }
	    
        }// End while loop for stack

	// Pixels that were not accepted become transparent white
        for(int i=0; i<image_size; ++i) {
            int val=m_i_pixels[i];
            int grey=(val&0xFF000000)>>>24;
            // Only alpha 255 means accepted. Every other pixel, including ones above the low
            // threshold that no region reached, loses its RGB.
            if(grey<255) {
                m_i_pixels[i]=0x00FFFFFF;
            }
        }
	
    }





    // Byte array variant: the lowest bit of each grey value marks accepted pixels,
    // pixels that are not accepted are set to 255
    public static void hysteresisThresholdInPlace(byte [] grey_image,int width,int height,int i_low_threshold,int i_high_threshold) {
        // This works in place on grey_image and gives up the lowest bit of every value to use as
        // the accepted mark, so accepted pixels come back odd; for example 100 comes back as 101.
        // The same short-coordinate and stack-size rules as the ARGB version apply.
        int image_size=width*height;
        int stack_size=image_size+1;
        int image_widthm1=width-1;
        int image_heightm1=height-1;
        short [] x_stack=new short[image_size];
        short [] y_stack=new short[image_size];
        int stack_index=0;

        // Build an array of the connected start points
        for(short y=0; y<height; ++y) {
            for(short x=0; x<width; ++x) {
                int i=y*width+x;
                int grey_val=grey_image[i]&0xFF;
                if(grey_val<=i_low_threshold) {
                    // Set the lowest bit to mark this pixel as accepted
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=y;
                    ++stack_index;

                } else {
                    // Clear the lowest bit
                    byte nval=(byte)(grey_image[i]&0xFE);                    
                    grey_image[i]=nval;

                }
            }
        }// End for loop to fill initial start points
	
        // Now that we have a list of start points we can process it 

        while(stack_index>0) {
            --stack_index;
            short x=x_stack[stack_index];
            short y=y_stack[stack_index];

            // Top left
            if(y>0&&x>0) {
                int i=(y-1)*width+x-1;
                int grey_val=grey_image[i]&0xFF;
                // The high-threshold test sees the value with its lowest bit cleared; for example
                // 101 is tested as 100.
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top center
            if(y>0) {
                int i=(y-1)*width+x;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Top right
            if(y>0&&x<image_widthm1) {
                int i=(y-1)*width+x+1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y-1);
                    ++stack_index;
                }
            }

            // Left
            if(x>0) {
                int i=y*width+x-1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Right
            if(x<image_widthm1) {
                int i=y*width+x+1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=y;
                    ++stack_index;
                }
            }

            // Bottom left
            if(y<image_heightm1&&x>0) {
                int i=(y+1)*width+x-1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x-1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom center
            if(y<image_heightm1) {
                int i=(y+1)*width+x;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=x;
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }

            // Bottom right
            if(y<image_heightm1&&x<image_widthm1) {
                int i=(y+1)*width+x+1;
                int grey_val=grey_image[i]&0xFF;
                if(((grey_val&0x01)==0)&&grey_val<=i_high_threshold) {
                    byte nval=(byte)(grey_image[i]|0x01);
                    grey_image[i]=nval;
                    x_stack[stack_index]=(short)(x+1);
                    y_stack[stack_index]=(short)(y+1);
                    ++stack_index;
                }
            }
	    
        }// End while loop for stack

	// Pixels that were not accepted become white
        for(int i=0; i<image_size; ++i) {
            int grey_val=grey_image[i]&0xFF;
            // Accepted pixels keep their odd value, and only unmarked ones become 255.
            if((grey_val&0x01)==0) {
                grey_image[i]=(byte)0xFF;
            }
        }
	
    }

    
    /** Color normalize an ARGB array against the mean background color. Pixels whose grey value is 255 become transparent white.
	NOTE: if orig image had a non-opaque alpha component it will be dropped cause I make the alpha 255 everywhere else.
    */
    public static int [] createNormalizedARGBArray(byte [] grey_data,int [] orig_color_pixels,int [] rgb_mean_passer,float contrast_enhancement_factor) {

        // grey_data and orig_color_pixels must be parallel arrays of at least the same length.
        // rgb_mean_passer must hold the mean background RGB in slots 0 to 2, as
        // averageBackgroundRGBs returns it. Each foreground pixel becomes white shifted along the
        // direction of its offset from the mean, by a length set by how dark its grey value is.
        int size=grey_data.length;
        int [] norm_argb=new int[size];
        int r_mean=rgb_mean_passer[0];
        int g_mean=rgb_mean_passer[1];
        int b_mean=rgb_mean_passer[2];

	
        int opaque_starter=0xFF000000;
        int transparent_white=0x00FFFFFF;
        for(int i=0; i<size; ++i) {
            int grey_val=grey_data[i]&0xFF;
            if(grey_val==255) { norm_argb[i]=transparent_white; continue; }

            int oc_val=orig_color_pixels[i];
            int rr_orig=(oc_val&0x00FF0000)>>16;
            int gg_orig=(oc_val&0x0000FF00)>>8;
            int bb_orig=(oc_val&0x000000FF);

            // Recenter at the (negative) of the mean
            int rr_pr=rr_orig-r_mean;
            int gg_pr=gg_orig-g_mean;
            int bb_pr=bb_orig-b_mean;
            // Compute pseudocolors
            int rr_prw=255+rr_pr;
            int gg_prw=255+gg_pr;
            int bb_prw=255+bb_pr;

            // Euclidean length of the color offset, at least 1
            int rgb_mag=(int)Fmath.sqrt(rr_pr*rr_pr+gg_pr*gg_pr+bb_pr*bb_pr);
            // The floor of 1 avoids division by zero when a pixel equals the mean; such a pixel
            // comes out opaque white.
            rgb_mag=Fmath.max(rgb_mag,1);

            // Example: mean (200,200,200), pixel (100,200,200), grey 120 and factor 1.0 give
            // offset (-100,0,0), magnitude 100 and contrast 135, so the result is (120,255,255).
            // Positive offset components push past 255 and are clamped.
            int this_pixel_contrast=(int)((255-grey_val)*contrast_enhancement_factor);
            // Integer division truncates toward zero before the clamp.
            int rr_ppr=Fmath.max(0,Fmath.min(255,(255+(rr_pr*this_pixel_contrast)/rgb_mag)));

	    // Scale the color shift by a per-pixel contrast that depends on how dark the pixel is
            int gg_ppr=Fmath.max(0,Fmath.min(255,(255+(gg_pr*this_pixel_contrast)/rgb_mag)));
            int bb_ppr=Fmath.max(0,Fmath.min(255,(255+(bb_pr*this_pixel_contrast)/rgb_mag)));

            norm_argb[i]=opaque_starter+(rr_ppr<<16)+(gg_ppr<<8)+(bb_ppr);

        }

        return norm_argb;

    }



    /**
     * This keeps the original pixel, alpha included, wherever grey_data is not 255, and writes
     * transparent white where it is. The result length follows grey_data, so orig_color_pixels
     * must be at least as long.
     */
    public static int [] gateARGBArray(byte [] grey_data,int [] orig_color_pixels) {
        int size=grey_data.length;
        int [] gated_argb=new int[size];
        int transparent_white=0x00FFFFFF;
        for(int i=0; i<size; ++i) {
            int grey_val=grey_data[i]&0xFF;
            if(grey_val==255) { gated_argb[i]=transparent_white; continue; }

            gated_argb[i]=orig_color_pixels[i];
        }

        return gated_argb;

    }

    /** Return the average background RGB values in slots 0 to 2, the background being all orig_color_pixels
	whose grey value is 255, and the average foreground contrast (255 - grey) in slot 3.
    */
    public static int [] averageBackgroundRGBs(byte [] grey_data,int [] orig_color_pixels) {
        // At least one pixel must have grey 255. With none, bg_count is 0 and the long division
        // throws ArithmeticException.
        int size=grey_data.length;
        int [] rgb_mean_passer=new int[4];
        // The sums are long because an int sum of 255-valued channels would overflow past about
        // 8.4 million pixels.
        long r_sum=0; 
        long g_sum=0; 
        long b_sum=0; 
	int bg_count=0, fg_count=0;
	long contrast_sum=0;
        for(int i=0; i<size; ++i) {
            int grey_val=grey_data[i]&0xFF;
	    if(grey_val==255) {
		int rgb_val=orig_color_pixels[i];
		int r_val=(rgb_val&0x00FF0000)>>16;
		int g_val=(rgb_val&0x0000FF00)>>8;
		int b_val=(rgb_val&0x000000FF);
		r_sum+=r_val; g_sum+=g_val; b_sum+=b_val;
		++bg_count;
	    } else { contrast_sum+=(255-grey_val); ++fg_count; }
        }

	rgb_mean_passer[0]=(int)((r_sum)/bg_count); rgb_mean_passer[1]=(int)((g_sum)/bg_count); rgb_mean_passer[2]=(int)((b_sum)/bg_count);
	// With no foreground pixel, contrast_sum is still 0, so slot 3 comes out as 0.
	if(fg_count==0) { DebugOutput.println("Could be a problem here, fg_count = 0"); rgb_mean_passer[3]=(int)contrast_sum; }
	else { rgb_mean_passer[3]=(int)((contrast_sum)/fg_count); }

        return rgb_mean_passer;

    }

    /** Return the average of all the RGB values. Mask isn't needed.
    */
    public static int [] averageAllRGBs(int [] orig_color_pixels) {
        // An empty array makes the division throw ArithmeticException. Slot 3 is never written and
        // stays 0.
        int size=orig_color_pixels.length;
        int [] rgb_mean_passer=new int[4];
        long r_sum=0; 
        long g_sum=0; 
        long b_sum=0; 
	int count=0;
	long contrast_sum=0;
        for(int i=0; i<size; ++i) {
		int rgb_val=orig_color_pixels[i];
		int r_val=(rgb_val&0x00FF0000)>>16;
		int g_val=(rgb_val&0x0000FF00)>>8;
		int b_val=(rgb_val&0x000000FF);
		r_sum+=r_val; g_sum+=g_val; b_sum+=b_val;
        }

	rgb_mean_passer[0]=(int)((r_sum)/size); rgb_mean_passer[1]=(int)((g_sum)/size); rgb_mean_passer[2]=(int)((b_sum)/size);

        return rgb_mean_passer;

    }

    /**
     * For each of width*height pixels, this writes 256 minus boost_factor times 255 times the
     * pixel's distance from the line through black and white_rgb, in channels scaled to 0..1.
     * Pixels on that line give 256, which is capped to 255. white_rgb needs a nonzero length,
     * since that length is the divisor for the unit vector.
     */
    public static void hueDistanceFromWhite(int[] rgb_array,int width,int height,byte [] b_dist,int [] white_rgb,float boost_factor) {

    	// Compute unit length vector along the white rgb


	float white_r=(white_rgb[0]/255.0f);	float white_g=(white_rgb[1]/255.0f);	float white_b=(white_rgb[2]/255.0f);
        float white_rgb_mag=Fmath.sqrt(white_r*white_r+white_g*white_g+white_b*white_b);
        // This will be a unit vector
	float white_r_unit=white_r/white_rgb_mag;	float white_g_unit=white_g/white_rgb_mag;	float white_b_unit=white_b/white_rgb_mag;

	// for each RGB pixel, compute its distance from the white axis
        int size=width*height;
        for(int i=0; i<size; ++i) {
	    int val=rgb_array[i];
	    float rr=(((val&0x00FF0000)>>16)/255.0f);	float gg=(((val&0x0000FF00)>>8)/255.0f);	float bb=((val&0x000000FF)/255.0f);

	    float inner_product=rr*white_r_unit+gg*white_g_unit+bb*white_b_unit;

	    float r_proj=white_r_unit*inner_product;	float g_proj=white_g_unit*inner_product;	float b_proj=white_b_unit*inner_product;
	    
	    // Example: with white_rgb (255,255,255) and boost 1, pure red projects to
	    // (0.333,0.333,0.333), its distance is about 0.816, and the output is about 256-208 = 47.
	    float dist=Fmath.sqrt(Fmath.square(r_proj-rr)+Fmath.square(g_proj-gg)+Fmath.square(b_proj-bb));
	    // Make it 256 - scaled RGB dist, capped at 255
	    // The background is 255 for images where the background is white
	    b_dist[i]=(byte)Fmath.min(255,(256-boost_factor*(dist*255)));

	}

    }

    public static void hueAndDarknessDistanceFromWhite(int[] rgb_array,int width,int height,byte [] b_dist,int [] white_rgb,float boost_factor) {

    	// Compute unit length vector along the white rgb


	float white_r=(white_rgb[0]/255.0f);	float white_g=(white_rgb[1]/255.0f);	float white_b=(white_rgb[2]/255.0f);
	float white_lightness=(white_r+white_g+white_b)/3.0f;
        float white_rgb_mag=Fmath.sqrt(white_r*white_r+white_g*white_g+white_b*white_b);
        // This will be a unit vector
	float white_r_unit=white_r/white_rgb_mag;	float white_g_unit=white_g/white_rgb_mag;	float white_b_unit=white_b/white_rgb_mag;

	// for each RGB pixel, compute its distance from the white axis
        int size=width*height;
        for(int i=0; i<size; ++i) {
	    int val=rgb_array[i];
	    float rr=(((val&0x00FF0000)>>16)/255.0f);	float gg=(((val&0x0000FF00)>>8)/255.0f);	float bb=((val&0x000000FF)/255.0f);

	    float inner_product=rr*white_r_unit+gg*white_g_unit+bb*white_b_unit;

	    float r_proj=white_r_unit*inner_product;	float g_proj=white_g_unit*inner_product;	float b_proj=white_b_unit*inner_product;
	    
	    float dist=Fmath.sqrt(Fmath.square(r_proj-rr)+Fmath.square(g_proj-gg)+Fmath.square(b_proj-bb));
	    // Make it 256 - scaled RGB dist, scaled down for pixels darker than white
	    // The background is 255 for images where the background is white
	    float lightness=(rr+gg+bb)/3.0f;
	    // lightness_diff stays in [0,1]. It is 1 for pixels at least as light as white and drops
	    // by the lightness gap. Against a white lightness of 1.0, a mid grey of 0.5 gives 0.5, so
	    // that on-axis pixel yields 128 and black yields 0.
	    float lightness_diff=Fmath.max(0,1.0f-Fmath.max(0,(white_lightness-lightness)));
	    b_dist[i]=(byte)Fmath.min(255,((256-boost_factor*(dist*255))*lightness_diff));

	}

    }

    /**
     * This handles only the pixel at (x,y). It writes floor_value plus the scaled distance there,
     * so a larger value means farther from white, the reverse of hueDistanceFromWhite. It then
     * prints the intermediate vectors.
     */
    public static void tellHueDistanceFromWhite(int[] rgb_array,int width,int height,byte [] b_dist,int [] white_rgb,int floor_value,float boost_factor,int x,int y) {

    	// Compute unit length vector along the white rgb

	float white_r=(white_rgb[0]/255.0f);	float white_g=(white_rgb[1]/255.0f);	float white_b=(white_rgb[2]/255.0f);
        float white_rgb_mag=Fmath.sqrt(white_r*white_r+white_g*white_g+white_b*white_b);

	// for the RGB pixel at (x,y), compute its distance from the white axis
        int size=width*height;

	int i=y*width+x;
	int val=rgb_array[i];
	float rr=(((val&0x00FF0000)>>16)/255.0f);	float gg=(((val&0x0000FF00)>>8)/255.0f);	float bb=((val&0x000000FF)/255.0f);

	float white_r_unit=white_r/white_rgb_mag;	float white_g_unit=white_g/white_rgb_mag;	float white_b_unit=white_b/white_rgb_mag;
	    
	float inner_product=rr*white_r_unit+gg*white_g_unit+bb*white_b_unit;
	
	float r_proj=white_r_unit*inner_product;	float g_proj=white_g_unit*inner_product;	float b_proj=white_b_unit*inner_product;
    
	float dist=Fmath.sqrt(Fmath.square(r_proj-rr)+Fmath.square(g_proj-gg)+Fmath.square(b_proj-bb));

	// Make it floor_value + scaled RGB dist, capped at 255
	b_dist[i]=(byte)Fmath.min(255,(floor_value+boost_factor*(dist*255)));

	// This should print close to 1, since the vector was just normalized.
	float white_rgb_unit_length=Fmath.sqrt(Fmath.square(white_r_unit)+Fmath.square(white_g_unit)+Fmath.square(white_b_unit));

	// Check that the appropriate vectors are orthogonal
	float perp_r=r_proj-rr;	float perp_g=g_proj-gg;	float perp_b=b_proj-bb;
	float perp_inner_product=perp_r*rr+perp_g*gg+perp_b*bb;
	
	DebugOutput.println("inner_product: "+inner_product+
			    " white_unit: ("+white_r_unit+", "+white_g_unit+", "+white_b_unit+") "+
			    " white_rgb_unit_length: "+white_rgb_unit_length+" perp_inner_product: "+perp_inner_product);

	DebugOutput.println("white_rgb: ("+white_r+", "+white_g+", "+white_b+") "+
			    "test rgb: ("+rr+", "+gg+", "+bb+") "+
			    "proj rgb: ("+r_proj+", "+g_proj+", "+b_proj+") "+
			    "dist: "+dist+" b_dist: "+Fmath.min(255,(floor_value+boost_factor*(dist*255))));

    }

    public void setTransparentPixelsToWhite() { setTransparentPixelsToValue(0x00FFFFFF); }
    /**
     * 0xFF111111 is opaque, unlike the transparent white 0x00FFFFFF used elsewhere in this class.
     */
    public void setTransparentPixelsToDarkGray() { setTransparentPixelsToValue(0xFF111111); }


}
