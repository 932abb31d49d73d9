/*
 * Extends GraphicsViewer to draw bitmaps and pen paths differently. Bitmaps of binary kind are
 * filtered so white pixels turn transparent. Pen paths are drawn as polylines scaled by the zoom
 * factor, except in one perspective. When the sign bit of the mode is set, the object is
 * highlighted. A bitmap then gets its highlight image drawn underneath, and a pen path gets an
 * outline in the selection color drawn before the path itself. Both methods get the viewer's
 * Graphics first and release it in a finally block, so a failure or early return still releases
 * it.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.viewer.GraphicsViewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageFilter;
import java.util.Enumeration;

/**
 * Make a few mods to GraphicsViewer.
 */
public class is0_ViewerHack extends GraphicsViewer{

    public is0_ViewerHack(DisplayPanel dp) {
        super(dp);
    }

    @Override
    public synchronized Object view(Bitmap aBitmap, long l_perspective,
                                    long l_mode) throws ViewingException {
        Image img = null;
        Image auxImg = null;
        
        Graphics g = null;
        
        try {
            g = getGraphics();

            if (aBitmap.getImageKind() == Bitmap.sm_by_BINARY)
                {
                    // binary image: make white pixels transparent
                    ImageFilter alphafilter = new TransparentWhiteBinary();
                    img = aBitmap.getFilteredAwtImage(alphafilter); 
                    // Waits until the filtered image is fully produced before drawing it.
                    MediaTracker tracker = new MediaTracker(m_component);
                    tracker.addImage(img, 0);
                    
                    try {
                        tracker.waitForID(0);
                    } catch (InterruptedException e) {
                        // If the wait is interrupted, the unfiltered image is drawn instead.
                        img = aBitmap.getAwtImage();
                    }
                }
            else
                img = aBitmap.getAwtImage();
            
            // Set paint mode.
            modeSet(aBitmap, l_mode);
            
            // Scale the bitmap's bounds to the current zoom level.
            int i_x = scaleToZoom(aBitmap.getBoundingBoxUpperLeftX());
            int i_y = scaleToZoom(aBitmap.getBoundingBoxUpperLeftY());
            int i_width  = scaleToZoom(aBitmap.getWidth());
            int i_height = scaleToZoom(aBitmap.getHeight());
            
            // Check for highlight: draw the highlight image beneath the bitmap.
            if ((l_mode & 0x8000000000000000L) != 0L)
            {
                // The highlight image uses its own bounds, and it is drawn before the bitmap so
                // the bitmap ends up on top.
                auxImg = aBitmap.getHighlightAwtImage();
                int i_hx = scaleToZoom(aBitmap.getHighlightBoundingBoxUpperLeftX());
                int i_hy = scaleToZoom(aBitmap.getHighlightBoundingBoxUpperLeftY());
                int i_hwidth  = scaleToZoom(aBitmap.getHighlightWidth());
                int i_hheight = scaleToZoom(aBitmap.getHighlightHeight());
                g.drawImage(auxImg, i_hx, i_hy, i_hwidth, i_hheight, null);
            }
            
            g.drawImage(img, i_x, i_y, i_width, i_height, null);
            
            // Finish up
            modeUnSet(l_mode);
            
        } finally {
            releaseGraphics();
        }
        
        // Return
        return aBitmap;
    }
    
/**
 * Draws a pen path at the current zoom level, with a selection
 * outline when highlighted.
 */
@Override
public synchronized Object view( PenPath aPenPath, long l_perspective,
                                 long l_mode )
	throws ViewingException
    {
    Point aPoint;
    int i_length;
    int i_x, i_y;
    int[] i_xPoints;
    int[] i_yPoints;
    long l_mode_to_draw_path;
    Enumeration enumerator;
    Graphics g = null;

    try
	{
	// Get graphics
	g = getGraphics();
        
	// Get length
	i_length = aPenPath.size();

	// An empty path draws nothing, and the finally block still releases the graphics.
	if( i_length<=0 )
        {
	    return aPenPath;
        }

	// Allocate arrays
	i_xPoints = new int[i_length]; 
	i_yPoints = new int[i_length];

	aPenPath.elements();
	Color typesColor = aPenPath.getColorAsColor();

        // Is highlighted?
	l_mode_to_draw_path = l_mode;

	// The highlight test is the sign bit of the 64-bit mode.
	if( ( l_mode & 0x8000000000000000L ) != 0L )
	    {
	    // if a color is set use it
	    if( typesColor!=null )
		{
                // color as integer, without alpha bits
                l_mode_to_draw_path = ( typesColor.getRGB() ) & 0xFFFFFFL;
		}

	    g.setColor( getSelectionColor() );

	    // Both tests compare with the same value, so this branch runs for every perspective except
	    // 2097152.
	    if( ( l_perspective!=2097152L )&&
		( l_perspective!=2097152L ) )
            {
		enumerator = aPenPath.elements();

                // Four copies of the path are offset by (-1,-1), (-1,+1), (+1,-1) and (+1,+1). The
                // path drawn later at offset 0 covers their middle, which leaves a one-pixel
                // outline. For example, point (10.4,20.6) at zoom 2 rounds to (21,41), so the
                // copies land at (20,40), (20,42), (22,40) and (22,42).
                for( int i=0; i<i_length; i++ )
		    {
		    aPoint = ( Point ) enumerator.nextElement();
		    i_xPoints[i] =
			Fmath.round( aPoint.getXf()*m_f_zoomFactor ) - 1;
		    i_yPoints[i] =
			Fmath.round( aPoint.getYf()*m_f_zoomFactor ) - 1;
		    }

                g.drawPolyline( i_xPoints, i_yPoints, i_length );
                
                enumerator = aPenPath.elements();

                for( int i=0; i<i_length; i++ )
		    {
		    aPoint = ( Point ) enumerator.nextElement();
		    i_xPoints[i] =
			Fmath.round( aPoint.getXf()*m_f_zoomFactor ) - 1;
		    i_yPoints[i] =
			Fmath.round( aPoint.getYf()*m_f_zoomFactor ) + 1;
		    }

                g.drawPolyline( i_xPoints, i_yPoints, i_length );
                
                enumerator = aPenPath.elements();

                for( int i=0; i<i_length; i++ )
		    {
		    aPoint = ( Point ) enumerator.nextElement();
		    i_xPoints[i] =
			Fmath.round( aPoint.getXf()*m_f_zoomFactor ) + 1;
		    i_yPoints[i] =
			Fmath.round( aPoint.getYf()*m_f_zoomFactor ) - 1;
		    }

                g.drawPolyline( i_xPoints, i_yPoints, i_length );
                
                enumerator = aPenPath.elements();
                
                for( int i=0; i<i_length; i++ )
		    {
		    aPoint = ( Point ) enumerator.nextElement();
		    i_xPoints[i] =
			Fmath.round( aPoint.getXf()*m_f_zoomFactor ) + 1;
		    i_yPoints[i] =
			Fmath.round( aPoint.getYf()*m_f_zoomFactor ) + 1;
		    }

                g.drawPolyline( i_xPoints, i_yPoints, i_length );
            }
            else
            {
		// Draw a circle around each point
                enumerator = aPenPath.elements();

                for( int i=0; i<i_length; i++ )
		    {
		    aPoint = ( Point ) enumerator.nextElement();
		    i_x = scaleToZoom( aPoint.getXf() );
		    i_y = scaleToZoom( aPoint.getYf() );
                    g.drawOval( i_x-3, i_y-3, 6, 6 );
		    }
            }
        }

	// Draw path
	g.setColor( typesColor );

	if( ( l_perspective!=2097152L )&&
	    ( l_perspective!=2097152L ) )
        {
	    enumerator = aPenPath.elements();

	    // Points are rounded after scaling, without offset, so the path sits on top of the
	    // outline.
	    for( int i=0; i<i_length; i++ )
		{
		aPoint      = ( Point ) enumerator.nextElement();
		i_xPoints[i] = Fmath.round( aPoint.getXf()*m_f_zoomFactor );
		i_yPoints[i] = Fmath.round( aPoint.getYf()*m_f_zoomFactor );
		}

            g.drawPolyline( i_xPoints, i_yPoints, i_length );

	    // Returning inside try still runs the finally block.
	    return aPenPath;
        }
        else
        {
	    // In this perspective the points draw themselves instead of forming a polyline, and the
	    // mode may carry the color set in the highlight step.
	    enumerator = aPenPath.elements();

	    for( int i=0; i<i_length; i++ )
		{
		aPoint = ( Point ) enumerator.nextElement();
		// Each point draws itself with perspective 0 and the path's drawing mode.
		aPoint.view( 0L, l_mode_to_draw_path );
		}
            
        }

    } 
    
    finally
	{
	releaseGraphics();
	}

    return aPenPath;
    }

} //end class is0_ViewerHack
