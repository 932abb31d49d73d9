package com.cymelia.parc.pda.geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.Serializable;
import jigl.image.Image;

/**
 * An image of ARGB pixels, i.e. color with transparency.
 */
public class AlphaColorImage2 implements Image, Serializable {

    protected int[] m_i_pixels;
    protected int m_i_width;
    protected int m_i_height;

	/**
	 * Gets updated bounds of image once it is transformed by affine-transform, and build a new image with
	 *   the updated bounds which is the result of the affine transform on the old image.
	 */
	public static AlphaColorImage2 transformImageJava2d(AlphaColorImage2 from_aci2, AffineTransform m_total_Transform, 
													   Point topLeft, int transparency_threshold) {
		// Alpha is zero here, so the fill is transparent white.
		int white_pixel = 0x00FFFFFF;
		
		// Only the four corners are transformed, and the box is their min/max, so rotated or
		// sheared images get an axis-aligned box that encloses them.
		BoundingBox newBox = getNewBounds(from_aci2.X(), from_aci2.Y(), m_total_Transform);		
		// topLeft is an out parameter. It receives the upper-left of the transformed bounds, which
		// is where the returned image's origin sits in the transform's output space.
		topLeft.setX(newBox.getBoundingBoxUpperLeftX());
		topLeft.setY(newBox.getBoundingBoxUpperLeftY());
		// The transform is cloned so that preConcatenate below does not change the caller's
		// transform.
		m_total_Transform = (AffineTransform) m_total_Transform.clone();
		// Pre-concatenating applies the shift after the original transform, so the upper-left
		// corner of the transformed bounds lands on (0,0) of the destination raster. For example,
		// bounds starting at (-20,0) become a shift of +20 in x.
		m_total_Transform.preConcatenate(
			 AffineTransform.getTranslateInstance(-1f*topLeft.getXf(),-1f*topLeft.getYf()));
		
		AffineTransformOp xform_op = new AffineTransformOp(m_total_Transform, AffineTransformOp.TYPE_BICUBIC);
				
		System.currentTimeMillis();
				
		Raster from_raster = from_aci2.getRaster();
		System.currentTimeMillis();
				
		WritableRaster to_raster = xform_op.createCompatibleDestRaster(from_raster);
		System.currentTimeMillis();
				
		// fill the destination with transparent white so uncovered areas stay white
		DataBuffer data_buffer = to_raster.getDataBuffer();
		// Every element is set before filter() runs, so destination pixels the filter leaves
		// unwritten keep the transparent-white value.
		int size = data_buffer.getSize();
		for (int i=0; i<size; i++)
			data_buffer.setElem(i,white_pixel);
		System.currentTimeMillis();		
		
		xform_op.filter(from_raster, to_raster);
		System.currentTimeMillis();
		
		AlphaColorImage2 to_aci2 = new AlphaColorImage2(to_raster);

		return to_aci2;
		}


	/**
	 * <code>whitenBackgroundAfterAffineTransform</code> sets the pixels outside the parallelogram 
	 *  defined by the affine-transform of the rectangle which is the image we just transformed
	 *  to opaque white.
	 */ 
	public void whitenBackgroundAfterAffineTransform(AlphaColorImage2 from, AffineTransform t, Point offset) {
		Point2D.Float to_ul_point = new Point2D.Float();
		Point2D.Float to_ur_point = new Point2D.Float();
		Point2D.Float to_ll_point = new Point2D.Float();
		Point2D.Float to_lr_point = new Point2D.Float();
		
		Point2D.Float from_ul_point = new Point2D.Float(0,0);
		Point2D.Float from_ur_point = new Point2D.Float(from.getWidth(),0);
		Point2D.Float from_ll_point = new Point2D.Float(0,from.getHeight());
		Point2D.Float from_lr_point = new Point2D.Float(from.getWidth(),from.getHeight());
		
		t.transform(from_ul_point,to_ul_point);
		t.transform(from_ur_point,to_ur_point);
		t.transform(from_ll_point,to_ll_point);
		t.transform(from_lr_point,to_lr_point);
		
		// Each transformed corner is moved into this image's coordinates by subtracting offset,
		// the position of this image's origin in t's output space.
		Point point_ul = new Point(); point_ul.setLoc(to_ul_point.x,to_ul_point.y); point_ul.translate(-offset.getXf(),-offset.getYf());
		Point point_ur = new Point(); point_ur.setLoc(to_ur_point.x,to_ur_point.y); point_ur.translate(-offset.getXf(),-offset.getYf());
		Point point_ll = new Point(); point_ll.setLoc(to_ll_point.x,to_ll_point.y); point_ll.translate(-offset.getXf(),-offset.getYf());
		Point point_lr = new Point(); point_lr.setLoc(to_lr_point.x,to_lr_point.y); point_lr.translate(-offset.getXf(),-offset.getYf());		
		
		double[] flatmatrix = new double[6];
		t.getMatrix(flatmatrix);
		
		// This is opaque white, unlike the transparent white used by the transform methods.
		int white_pixel = 0xFFFFFFFF;
		int width_m_1 = m_i_width-1;
		int height_m_1 = m_i_height-1;
		int xx,yy,x,y,x_stop,xxx,y_stop,yy_start;
		double slope;
		
		// whiten up the upper clockwise edge
		slope = (point_ur.getYf()-point_ul.getYf())/(point_ur.getXf()-point_ul.getXf());
		x_stop = Fmath.min((int)point_ur.getXf(),width_m_1);
		// Each column between ul and ur, clipped to the image, is whitened from the top edge up to
		// row 0. xx counts columns from ul, so the edge row is ul.y + xx*slope. For example,
		// ul=(10,5), ur=(50,25) gives slope 0.5, and column 20 (xx=10) whitens rows 10 down to 0.
		for (x=Fmath.max(0,(int)point_ul.getXf()), xx=0; x<x_stop; x++,xx++) {
			for(yy=(int)(point_ul.getYf() + xx*slope); yy>=0; yy--)
				set(x,yy,white_pixel);
			}

		// whiten up the down clockwise edge
		x_stop = Fmath.min((int)point_lr.getXf(),m_i_width-1);
		// The bottom edge reuses the top edge's slope. An affine transform keeps parallel sides
		// parallel, so ll->lr has the same dy/dx as ul->ur.
		for (x=Fmath.max(0,(int)point_ll.getXf()), xx=0; x<x_stop; x++,xx++) {
			yy_start = (int)(point_ll.getYf() + xx*slope);
			// Each column is whitened from the bottom edge down to, but not including, row
			// height_m_1.
			for(yy=yy_start; yy<height_m_1; yy++)
				set(x,yy,white_pixel);
			}
			
		// whiten left counter-clockwise edge
		slope = (point_ll.getXf()-point_ul.getXf())/(point_ll.getYf()-point_ul.getYf());
		// On the left and right edges the slope is dx per row, (ll.x-ul.x)/(ll.y-ul.y), because
		// these loops walk rows rather than columns.
		y_stop = Fmath.min((int)point_ll.getYf(),height_m_1);
		for (y=Fmath.max(0,(int)point_ul.getYf()), yy=0; y<y_stop; y++,yy++) {
			xx=(int)(point_ul.getXf() + yy*slope);
			for(xxx=xx; xxx>=0; xxx--)
				set(xxx,y,white_pixel);
			}

		// whiten right counter-clockwise edge
		y_stop = Fmath.min((int)point_lr.getYf(),height_m_1);
		// The right edge reuses the left edge's slope, because ur->lr is parallel to ul->ll.
		for (y=Fmath.max(0,(int)point_ur.getYf()), yy=0; y<y_stop; y++,yy++) {
			xx=(int)(point_ur.getXf() + yy*slope);
			for(xxx=xx; xxx<m_i_width; xxx++)
				set(xxx,y,white_pixel);
			}		
		} 




	public static AlphaColorImage2 fpTransformImage(AlphaColorImage2 initImg, FourPointTransform fptParams, 
                                                   float initImg_ul_x, float initImg_ul_y,
                                                   BoundingBox clip_bbox, Point topLeft,
                                                   int transparency_threshold) {
        // Thread priority is raised for the pixel loop. The finally block restores it on every
        // exit, including exceptions.
        int currentPriority = Util.maxOutThisThreadPriority();
        try {
            // The size is rounded up so that a fractional clip box is still fully covered.
            AlphaColorImage2 newImg = new AlphaColorImage2((int)Math.ceil(clip_bbox.getWidth()),(int)Math.ceil(clip_bbox.getHeight()));
            
            FourPointTransform inverse = null;
            // Backward mapping: every destination pixel is pulled from the source through the
            // inverse. Each output pixel is written exactly once and no holes appear.
            inverse = fptParams.invert();
            
            float pixelLoc[] = new float[2];
            int oldPixels[] = initImg.getData();
            int newPixels[] = newImg.getData();
    
            int initwidth = initImg.X();
            // The test compares the sum of the three channels with 3*threshold+2. For example,
            // threshold 100 gives 302: a sum of 302 (mean rounds to 100) is opaque, while 303
            // (mean 101) is transparent.
            int transparency_threshold_times_three = transparency_threshold * 3 + 2;
    
            for (int x = 0; x < clip_bbox.getWidth(); x++)
                for (int y = 0; y < clip_bbox.getHeight(); y++){
                    // Destination pixel (x,y) is offset by the clip box's upper-left to get the
                    // coordinates fptParams maps into.
                    pixelLoc[0] = x + clip_bbox.getUL_X();
                    pixelLoc[1] = y + clip_bbox.getUL_Y();
    
                    inverse.transformPoint(pixelLoc,pixelLoc);
    
                    // the desired pixel location is centred on half-pixel boundaries, so normalize to
                    //  separate-out the +.5 pixel centre offset from the pure integer coords.
                    float pixel_x = pixelLoc[0] - initImg_ul_x;
                    float pixel_y = pixelLoc[1] - initImg_ul_y;
    
                    // Pixel centres sit at +.5, so the 2x2 neighbourhood starts at floor(p-0.5).
                    // For example, pixel_x=3.75 gives xint=3 and xfrac=0.25, so column 3 is
                    // weighted 0.75 and column 4 is weighted 0.25.
                    int xint = (int) Fmath.floor(pixel_x - 0.5f);
                    int yint = (int) Fmath.floor(pixel_y - 0.5f);
                    float xfrac = (pixel_x - 0.5f) - xint;	// so is now 0-1 local
                    float yfrac = (pixel_y - 0.5f) - yint;
                    float omxfrac = 1f-xfrac;
                    float omyfrac = 1f-yfrac;
    
                    float xf_t_yf = xfrac * yfrac;
                    float omxf_t_yf = omxfrac * yfrac;
                    float xf_t_omyf = xfrac * omyfrac;
                    float omxf_t_omyf = omxfrac * omyfrac;
    
                    // The full bilinear branch needs both xint+1 and yint+1 inside the source.
                    if((xint>=0) && (yint>=0) &&
                        (xint+1 < initImg.X()) && (yint+1 < initImg.Y())){
    
                        int value1 = oldPixels[yint*initwidth+xint];
                        int a1 = (value1&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r1 = (value1&0x00FF0000)>>16;
                        int g1 = (value1&0x0000FF00)>>8;
                        int b1 = value1&0x000000FF;
    
                        int value2 = oldPixels[yint*initwidth+(xint+1)];
                        int a2 = (value2&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r2 = (value2&0x00FF0000)>>16;
                        int g2 = (value2&0x0000FF00)>>8;
                        int b2 = value2&0x000000FF;
    
                        int value3 = oldPixels[(yint+1)*initwidth+xint];
                        int a3 = (value3&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r3 = (value3&0x00FF0000)>>16;
                        int g3 = (value3&0x0000FF00)>>8;
                        int b3 = value3&0x000000FF;
    
                        int value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
                        int a4 = (value4&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                        int r4 = (value4&0x00FF0000)>>16;
                        int g4 = (value4&0x0000FF00)>>8;
                        int b4 = value4&0x000000FF;
    
                        // The four weights sum to 1, so each blended channel stays within 0..255.
                        // Source alpha is not blended; the output alpha is only ever 0 or 255, set
                        // by the threshold.
                        int i_r = (int) Fmath.round(r1*omxf_t_omyf + r2*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf);
                        int i_g = (int) Fmath.round(g1*omxf_t_omyf + g2*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf);
                        int i_b = (int) Fmath.round(b1*omxf_t_omyf + b2*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf);
                        // heuristic: dark pixels are made opaque, light ones transparent
                        int i_a;
    
    					// NOTE THE SAME HEURISTIC IS BEING USED BELOW. SO IF CHANGE HERE NOTE CHANGING BELOW TOO.
                        if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                            i_a = 255;
                        else
                            i_a = 0;
                        // When i_a is 255 the packed int is negative. Adding still works because
                        // the four 8-bit fields never overlap.
                        newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                        }
    
                    else
                        // if we request points just outside of the initImg, we fade antialiased around the edges.
                        if ((xint>=0) && (yint==-1) && (xint+1 < initImg.X()) && (yint+1 < initImg.Y())){
                            int value3 = oldPixels[(yint+1)*initwidth+xint];
                            int a3 = (value3&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                            int r3 = (value3&0x00FF0000)>>16;
                            int g3 = (value3&0x0000FF00)>>8;
                            int b3 = value3&0x000000FF;
    
                            int value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
                            int a4 = (value4&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                            int r4 = (value4&0x00FF0000)>>16;
                            int g4 = (value4&0x0000FF00)>>8;
                            int b4 = value4&0x000000FF;
    
                            // yint is -1 here, so the top row lies above the source and is taken
                            // as white.
                            int i_r = (int) Fmath.round(255f*omxf_t_omyf + 255f*xf_t_omyf + r3*omxf_t_yf + r4*xf_t_yf);
                            int i_g = (int) Fmath.round(255f*omxf_t_omyf + 255f*xf_t_omyf + g3*omxf_t_yf + g4*xf_t_yf);
                            int i_b = (int) Fmath.round(255f*omxf_t_omyf + 255f*xf_t_omyf + b3*omxf_t_yf + b4*xf_t_yf);
                            int i_a;
                            if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                i_a = 255;
                            else
                                i_a = 0;
                            newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                            }
                        else
                            if ((xint==-1) && (yint>=0) && (xint+1 < initImg.X()) && (yint+1 < initImg.Y())){
                                int value2 = oldPixels[yint*initwidth+(xint+1)];
                                int a2 = (value2&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                int r2 = (value2&0x00FF0000)>>16;
                                int g2 = (value2&0x0000FF00)>>8;
                                int b2 = value2&0x000000FF;
    
                                int value4 = oldPixels[(yint+1)*initwidth+(xint+1)];
                                int a4 = (value4&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                int r4 = (value4&0x00FF0000)>>16;
                                int g4 = (value4&0x0000FF00)>>8;
                                int b4 = value4&0x000000FF;
    
                                int i_r = (int) Fmath.round(255f*omxf_t_omyf + r2*xf_t_omyf + 255f*omxf_t_yf + r4*xf_t_yf);
                                int i_g = (int) Fmath.round(255f*omxf_t_omyf + g2*xf_t_omyf + 255f*omxf_t_yf + g4*xf_t_yf);
                                int i_b = (int) Fmath.round(255f*omxf_t_omyf + b2*xf_t_omyf + 255f*omxf_t_yf + b4*xf_t_yf);
                                int i_a;
                                if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                    i_a = 255;
                                else
                                    i_a = 0;
                                newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                                }
                            else
                                if ((xint>=0) && (yint>=0) && (xint+1 == initImg.X()) && (yint+1 < initImg.Y())){
                                    int value1 = oldPixels[yint*initwidth+xint];
                                    int a1 = (value1&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                    int r1 = (value1&0x00FF0000)>>16;
                                    int g1 = (value1&0x0000FF00)>>8;
                                    int b1 = value1&0x000000FF;
    
                                    int value3 = oldPixels[(yint+1)*initwidth+xint];
                                    int a3 = (value3&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                    int r3 = (value3&0x00FF0000)>>16;
                                    int g3 = (value3&0x0000FF00)>>8;
                                    int b3 = value3&0x000000FF;
    
                                    int i_r = (int) Fmath.round(r1*omxf_t_omyf + 255f*xf_t_omyf + r3*omxf_t_yf + 255f*xf_t_yf);
                                    int i_g = (int) Fmath.round(g1*omxf_t_omyf + 255f*xf_t_omyf + g3*omxf_t_yf + 255f*xf_t_yf);
                                    int i_b = (int) Fmath.round(b1*omxf_t_omyf + 255f*xf_t_omyf + b3*omxf_t_yf + 255f*xf_t_yf);
                                    int i_a;
                                    if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                        i_a = 255;
                                    else
                                        i_a = 0;
                                    newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                                    }
                                else
                                    if ((xint>=0) && (yint>=0) && (xint+1 < initImg.X()) && (yint+1 == initImg.Y())){
                                        int value1 = oldPixels[yint*initwidth+xint];
                                        int a1 = (value1&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                        int r1 = (value1&0x00FF0000)>>16;
                                        int g1 = (value1&0x0000FF00)>>8;
                                        int b1 = value1&0x000000FF;
    
                                        int value2 = oldPixels[yint*initwidth+(xint+1)];
                                        int a2 = (value2&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
                                        int r2 = (value2&0x00FF0000)>>16;
                                        int g2 = (value2&0x0000FF00)>>8;
                                        int b2 = value2&0x000000FF;
    
                                        int i_r = (int) Fmath.round(r1*omxf_t_omyf + r2*xf_t_omyf + 255f*omxf_t_yf + 255f*xf_t_yf);
                                        int i_g = (int) Fmath.round(g1*omxf_t_omyf + g2*xf_t_omyf + 255f*omxf_t_yf + 255f*xf_t_yf);
                                        int i_b = (int) Fmath.round(b1*omxf_t_omyf + b2*xf_t_omyf + 255f*omxf_t_yf + 255f*xf_t_yf);
                                        int i_a;
                                        if ((i_r+i_g+i_b) <= transparency_threshold_times_three) 
                                            i_a = 255;
                                        else
                                            i_a = 0;
                                        newPixels[y*newImg.X()+x] = (i_a<<24)+(i_r<<16)+(i_g<<8)+i_b;
                                        }
    
                                    else // outside of the source image: transparent white
                                        newPixels[y*newImg.X()+x] = (0x00FFFFFF);
    
                } // end of the for loops
    
            return newImg;
            } finally {
                    Util.setThisThreadPriority(currentPriority);
                }
    }

    /**
     * Iterates through the image pixels, and replaces every pixel whose color is pure white
     *   (0xFFFFFF, whatever its alpha) with opaque near-white (pixel value 0xFFFEFEFE).
     */
    public void conditionPhotographicWhite() {
        for(int i=0; i<m_i_pixels.length; i++) {
            // The mask ignores alpha, so transparent white 0x00FFFFFF also becomes opaque
            // near-white.
            if ((m_i_pixels[i]&0x00FFFFFF) == 0x00FFFFFF) 
                m_i_pixels[i] = 0xFFFEFEFE;
            }
    }

    /**
     * Iterates through the image pixels, and sets every pixel with zero alpha
     *  (i.e. pixel value 0x00??????) to transparent white (pixel value 0x00FFFFFF).
     */
    public void setTransparentPixelsTo0255255255() {
        for(int i=0; i<m_i_pixels.length; i++) {
            // Only alpha is tested, and the RGB of these pixels is discarded.
            if ((m_i_pixels[i]&0xFF000000) == 0) 
                m_i_pixels[i] = 0x00FFFFFF;
            }
    }



	public AlphaColorImage2 rotate90(int direction) {
		int w = X();
		int h = Y();
		int[] this_data = getData();
		int[] rotated_data = new int[w*h];
		
		// With direction 1, source (x,y) goes to (y, w-1-x); with w=4 and h=3, source (3,0) lands
		// at (0,0). Any other direction sends (x,y) to (h-1-y, x), so source (0,0) lands at (2,0).
		// The rotated row stride is m_i_height, the rotated width.
		if (direction == 1) 		// scan down pixels (x) first so that put at top right of rotated image.
			for(int y=0, xr=0; y<h; y++, xr++)
				for(int x=0, yr=w-1; x<w; x++, yr--)
					rotated_data[yr*m_i_height+xr] = this_data[y*m_i_width+x];
		else
			for(int y=0, xr=h-1; y<h; y++, xr--)
				for(int x=0, yr=0; x<w; x++, yr++)
					rotated_data[yr*m_i_height+xr] = this_data[y*m_i_width+x];
					
		// Width and height are swapped in the result.
		return new AlphaColorImage2(rotated_data, h, w);
		}
    /**
     * Given an affine transform and a width/height, this method outputs the bounding box for the new
     * area once the width x height rectangle is transformed by the affine transform.
     */
    private static BoundingBox getNewBounds(float width, float height, AffineTransform m_total_Transform) {
        // The corners are listed as x,y pairs and transformed in place. For example, a 90-degree
        // rotation maps a 10x20 rectangle to x in [-20,0] and y in [0,10].
        float[] pts = {0f,0f, 0f,height, width,height, width,0f};

        m_total_Transform.transform(pts,0,pts,0,4);
        float minX = (float) Math.min(Math.min(Math.min(pts[0],pts[2]),pts[4]),pts[6]);
        float maxX = (float) Math.max(Math.max(Math.max(pts[0],pts[2]),pts[4]),pts[6]);
        float minY = (float) Math.min(Math.min(Math.min(pts[1],pts[3]),pts[5]),pts[7]);
        float maxY = (float) Math.max(Math.max(Math.max(pts[1],pts[3]),pts[5]),pts[7]);

        return new BoundingBox(minX,minY,maxX,maxY);
    }

    /**
    Outputs the bounding box of a width x height rectangle once it is transformed by the
    four-point transform.
    */
    private static BoundingBox getNewBounds(float width, float height, FourPointTransform fptParams){

        // pts serves as both source and destination of transformPoints, so the corners are
        // overwritten in place.
        float[] pts = {0f,0f, 0f,height, width,height, width,0f};

        fptParams.transformPoints(4,pts,pts);
        float minX = Math.min(Math.min(Math.min(pts[0],pts[2]),pts[4]),pts[6]);
        float maxX = Math.max(Math.max(Math.max(pts[0],pts[2]),pts[4]),pts[6]);
        float minY = Math.min(Math.min(Math.min(pts[1],pts[3]),pts[5]),pts[7]);
        float maxY = Math.max(Math.max(Math.max(pts[1],pts[3]),pts[5]),pts[7]);

        return new BoundingBox(minX,minY,maxX,maxY);

        }
	
	/** returns quantized colortable of max_colors without regard to the visual value. */
	public int[] quantize(int max_colors) {
		return Quantize.quantizeImage(m_i_pixels, max_colors);
		}
		
    /** prints the lightness and chroma measures of each color table entry to the debug output
     */
    public static void printColorTableWhiteness(int[] color_table, int[] color_table_pixel_count) {
		// color_table_pixel_count must be at least as long as color_table, because it is indexed
		// by the same i.
		int size = color_table.length;
        for (int i=0; i<size; i++) {
			int val = color_table[i];
			int r = (val&0x00ff0000) >> 16;
			int g = (val&0x0000ff00) >> 8;
			int b = (val&0x000000ff);
		
			// if you treat rgb as a length, then normalize unit(rgb) if you
			// want to constrain the set points to the unit circle
			float fr = r;
			float fg = g;
			float fb = b;
			float straight_lightness = (fr+fg+fb);
        	float weighted_lightness = ((float) (0.299f*fr + 0.585f*fg + 0.115f*fb));
			// For a black entry v_length is 0, and the normalized triple prints as NaN.
			float v_length = Fmath.sqrt(fr*fr+fg*fg+fb*fb);
			
			float u = (fr*-0.17f+fg*-0.34f+fb*0.507f);
			float v = (fr*0.51f+fg*-0.43f+fb*-0.08f);
			
			DebugOutput.println( "i: " + i + 
								 " rgb: (" + r + ", " + g + ", " + b + ")" +
								 " + (" + fr/v_length + ", " + fg/v_length + ", " + fb/v_length + ")" +
								 "   " +
								 " uv: (" + u + ", " + v + ") " +
								 straight_lightness + "   " + weighted_lightness
								 + "  pixel_count: " + color_table_pixel_count[i]);
			}
		} 
		
	/**
	 * creates a copy of this aci2 that keeps each pixel's lightness and alpha but
	 * puts the given U & V chroma on every pixel.
	 */
	public AlphaColorImage2 returnACI2MatchingLightnessButWithFixedHue(float new_u, float new_v) {	
		int[] from_data = getData();
		int width = getWidth(); int height = getHeight();
		int size = width * height; 
		int[] new_data = new int[size];
		for(int i=0; i<size; i++) {
			int rgb_val = from_data[i];
			
			int a = (rgb_val&0xFF000000)>>>24;	// should be handled as unsigned, Java 1.2 has >>>
			float r = (rgb_val&0x00ff0000) >> 16;
			float g = (rgb_val&0x0000ff00) >> 8;
			float b = (rgb_val&0x000000ff);
			
			// y = .299*R + .587*G + .114*B
			// u = -0.147*R + -0.289*G + 0.436*B
			// v = 0.615*R + -.515*G + -.1*B
			float y = ((float) (0.299f*r + 0.585f*g + 0.115f*b));
		
			float r_adjust = 1.375f;
			float g_u_adjust = -0.34375f;
			float g_v_adjust = -0.703125f;
			float b_adjust = 1.734375f;
			// Each channel is clamped to 0..255 before packing so it cannot spill into the
			// neighbouring byte. The cast truncates toward zero.
			int new_r = Fmath.max(0,Fmath.min(255,(int) (y + r_adjust*new_v)));
			int new_g = Fmath.max(0,Fmath.min(255,(int) (y + g_u_adjust*new_u + g_v_adjust*new_v)));
			int new_b = Fmath.max(0,Fmath.min(255,(int) (y + b_adjust*new_u)));
			// Alpha is copied unchanged from the source pixel.
			int fixed_hue_rgb_val = (a<<24) + (new_r<<16)+(new_g<<8)+(new_b);
			new_data[i] = fixed_hue_rgb_val; 
			}
		
		return new AlphaColorImage2(new_data, width, height);
		}		
	
	}
