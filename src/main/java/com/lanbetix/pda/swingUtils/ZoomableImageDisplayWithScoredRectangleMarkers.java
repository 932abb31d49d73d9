package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.IObjectMarker;
import com.lanbetix.pda.imageUtils.IObjectMarker2D;
import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Displays an image in ZoomableImageInteractionComponent, and add a "threshold chooser"
 * of score values for the given collection of IObjectMarkers.  All markers with scores
 * in the current threshold range are marked by rectangles in the accessory color in the
 * image viewer 
 */
public class ZoomableImageDisplayWithScoredRectangleMarkers extends 
    ZoomableImageDispayWithScoredMarkers {


	private static final long serialVersionUID = 5009015721852006969L;
	
	public ZoomableImageDisplayWithScoredRectangleMarkers(File f, Iterable<? extends IObjectMarker2D> markers,
			Color accessoryColor) throws IOException {
		this(ImageUtils.loadBufferedImage(f), markers, accessoryColor);
	}
	public ZoomableImageDisplayWithScoredRectangleMarkers(BufferedImage bimg, 
			Iterable<? extends IObjectMarker2D> markers, Color accessoryColor) {
		super(bimg, markers, accessoryColor);
		// This replaces the ring painter built by the superclass constructor with a rectangle
		// painter.
		m_accessoryPainter = new ZoomableImageInteractionComponent.AccessoryPainter() {
	    	public void paintAccessory(Graphics g) {
	    		g.setColor(m_accessoryColor);
	    	    for(IObjectMarker m : m_visibleMarkers) {
	    	    	// Both constructors accept only IObjectMarker2D markers, so the cast holds for
	    	    	// markers supplied through them.
	    	    	IObjectMarker2D m2d = (IObjectMarker2D)m;
	    	    	g.drawRect(m2d.getX(), m2d.getY(), m2d.getWidth(), m2d.getHeight());
	    	    }
	    	    g.dispose();
			}
	    };
		// This runs after super(...) has already added the ring painter to m_viewer.
		m_viewer.setAccessoryPainter(m_accessoryPainter);

	}

}
