/*
 * Label that shows an image inside a scroll pane and draws rectangle overlays on top of it. The
 * image comes either straight from a BufferedImage or from a file loaded with JAI and shrunk by a
 * zoom factor. zoom(double) rebuilds the icon at a new factor and rescales the overlays by the
 * same ratio. The Scrollable methods step by maxUnitIncrement, and drags and scrollImage both go
 * through the padded scrollRectToVisible.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * <p>
 *  A Scrollable picture displays a picture and supports scrolling.
 * </p>
 */
public class ScrollablePicture extends JLabel implements Scrollable,MouseMotionListener {

	private static final long serialVersionUID = -3751503423837492473L;
	/**
	 * Pixel step for unit scrolling; it must be positive, because getScrollableUnitIncrement
	 * divides by it.
	 */
	private int maxUnitIncrement = 1;
	private boolean missingPicture = false;
	/**
	 * Highlight drawn in red, in the coordinates of the displayed zoomed image.
	 */
	private Rectangle m_rect = null;
	/**
	 * Further rectangles drawn in blue; null entries are skipped.
	 */
	private Rectangle[] m_rects = null;
	private String m_image_file_name = null;
	/**
	 * Full-resolution source used to regenerate the icon; it stays null when the picture is built
	 * from a BufferedImage.
	 */
	private PlanarImage m_image = null;
	private float m_zoom_factor = 0.25f;


    /**
     * Shows image at its own size. No PlanarImage is kept, so zoom() and zoom(double) require the
     * file constructor.
     */
    public ScrollablePicture(final BufferedImage image, final int increment_unit) {
		final ImageIcon imi = new ImageIcon(image, "test");
		setIcon(imi);
		maxUnitIncrement = increment_unit;
		// With autoscrolls on, Swing keeps sending drag events while the mouse is held outside the
		// view, so mouseDragged keeps scrolling.
		setAutoscrolls(true);
		addMouseMotionListener(this);
	}
    
    public ScrollablePicture(final String page_name, final int increment_unit, final float zoom_factor) {
		m_image_file_name = page_name;
		// The full image stays in m_image; only the subsampled copy is displayed.
		m_image = JAI.create("fileload",m_image_file_name);
		m_zoom_factor = zoom_factor;
		final BufferedImage index_image = zoom(m_image,m_zoom_factor); 

		final ImageIcon imi = new ImageIcon(index_image, "test");
        if (imi == null) {
			missingPicture = true;
			setText("No picture found.");
			setHorizontalAlignment(SwingConstants.CENTER);
			setOpaque(true);
			setBackground(Color.white);
		}
		setIcon(imi);
		maxUnitIncrement = increment_unit;
		setAutoscrolls(true);
		addMouseMotionListener(this);
	}
    
    
    public BufferedImage zoom() {
    	return zoom(m_image,m_zoom_factor); 
    }

    /**
     * Scales plImage by reduction_factor on both axes with JAI's SubsampleAverage operation, so
     * 0.25 turns a 2000x1000 page into 500x250.
     */
    public static BufferedImage zoom(final PlanarImage plImage, final float reduction_factor) {
    	final ParameterBlock pb = new ParameterBlock();    	
		pb.addSource(plImage);
		final ParameterBlock params = new ParameterBlock();
		params.addSource(plImage);
		final double scale = reduction_factor;
		params.add(scale).add(scale);
		final RenderedOp result_scale = JAI.create("SubsampleAverage", params);
		final BufferedImage image = result_scale.getAsBufferedImage();		   
		return image;
    }

    public void  mouseMoved(final MouseEvent e) {
    }
    
    
    
    public void  mouseDragged(final MouseEvent e) {
    	// Scrolling to a 1x1 rectangle at the pointer pans the view when a drag crosses its edge.
    	final Rectangle r = new Rectangle(e.getX(),e.getY(),1,1);
    	scrollRectToVisible(r);   	
    }
    
    
    public void scrollImage(final int x, final int y) {
    	final Rectangle r = new Rectangle(x,y,1,1);
    	scrollRectToVisible(r);   	    	
    }
    
    
   	/**
   	 * When missingPicture is set, a fixed 320x480 size is reported in place of the label's own
   	 * size.
   	 */
   	public Dimension getPreferredSize() {
   		if (missingPicture) {
   			return new Dimension(320,480);
   		} else {
   			return super.getPreferredSize();
   		}
   	}

   	public Dimension getPreferredScrollableViewportSize() {
   		return getPreferredSize();
   	}
   	
   	/**
   	 * Returns the distance to the next multiple of maxUnitIncrement in the given direction. With a
   	 * step of 10 at position 23, backwards gives 23-20 = 3 and forwards gives 30-23 = 7. At
   	 * exactly 20, backwards gives a full 10 instead of 0.
   	 */
   	public int getScrollableUnitIncrement(final Rectangle visibleRect, final int orientation, final int direction) {
   		//Get the current position.
   		int currentPosition = 0;
   		if (orientation == SwingConstants.HORIZONTAL)
   			currentPosition = visibleRect.x;
   		else
   			currentPosition = visibleRect.y;
   		//Return the number of pixels between currentPosition
   		//and the nearest tick mark in the indicated direction.
   		if (direction < 0) {
   			final int newPosition = currentPosition -
   			(currentPosition / maxUnitIncrement)
   			* maxUnitIncrement;
   			return (newPosition == 0) ? maxUnitIncrement : newPosition;
   		} else {
   			return ((currentPosition / maxUnitIncrement) + 1)
   			* maxUnitIncrement
   			- currentPosition;
   		}
   	}

   	/**
   	 * One page is the visible width or height less one unit step, so one unit of the previous view
   	 * stays in sight.
   	 */
   	public int getScrollableBlockIncrement(final Rectangle visibleRect,
   			final int orientation, final int direction) {
   		if (orientation == SwingConstants.HORIZONTAL) {
   			return visibleRect.width - maxUnitIncrement;
   		} else {
   			return visibleRect.height - maxUnitIncrement;
   		}
   	}

   	/**
   	 * Returning false keeps the label at its preferred size, so the scroll pane shows scrollbars
   	 * instead of stretching or shrinking it.
   	 */
   	public boolean getScrollableTracksViewportWidth() {
   		return false;
   	}

   	public boolean getScrollableTracksViewportHeight() {
   		return false;
   	}

   	public void setMaxUnitIncrement(final int pixels) {
   		maxUnitIncrement = pixels;
   	}
   	
    /**
     * Overlays are drawn after the label so they sit on top of the image. The red m_rect is drawn
     * last and covers any blue rectangle in the same place.
     */
    public void paint(final Graphics g) {
        super.paint(g);
        if (m_rects != null) {
        	g.setColor(Color.blue);
        	for (int i=0;i<m_rects.length;i++) {
        		if (m_rects[i] != null) {       	
        			g.drawRect(m_rects[i].x, m_rects[i].y, m_rects[i].width, m_rects[i].height);
        		}
        	}
        }
        if (m_rect != null) {
        	g.setColor(Color.RED);
        	g.drawRect(m_rect.x, m_rect.y, m_rect.width, m_rect.height);
        }
    }
   	
   	public void scrollRectToVisible(final Rectangle r) {
   		// Widens the target by 5 pixels on the left, 60 above and 120 in height, clamped at 0, so
   		// the point is shown with some surrounding area. A request for (3, 40, 1, 1) becomes (0,
   		// 0, 1, 121).
   		super.scrollRectToVisible(new Rectangle(Math.max(r.x-5,0),Math.max(r.y-60, 0),r.width,r.height+120));
   		repaint();
   	}
   	
   	public void setRectangle(final Rectangle r) {
   		m_rect = r;
   		repaint();
   	}

   	
	public int getImageWidth() {
		// The cast holds because every icon set in this class is an ImageIcon built from a
		// BufferedImage.
		final BufferedImage image = (BufferedImage)((ImageIcon)getIcon()).getImage();
		return image.getWidth();
	}

	
	public int getImageHeight() {
		final BufferedImage image = (BufferedImage)((ImageIcon)getIcon()).getImage();
		return image.getHeight();		
	}

	
	public int getPlanarImageWidth() {
		// Returns 0 when the picture was built from a BufferedImage.
		if (m_image != null) 
			return m_image.getWidth();
		return 0;
	}

	
	public int getPlanarImageHeight() {
		if (m_image != null) 
			return m_image.getHeight();
		return 0;		
	}

	public Rectangle[] getRects() {
		return m_rects;
	}

	/**
	 * Stores the array itself without repainting; zoom(double) later replaces its entries in
	 * place.
	 */
	public void setRects(final Rectangle[] m_rects) {
		this.m_rects = m_rects;
	}

	public String getImageFileName() {
		return m_image_file_name;
	}

	public void setImageFileName(final String image_file_name) {
		m_image_file_name = image_file_name;
	}

	public void scrollImageToEnd() {
		// Scrolls until the bottom-right pixel of the displayed image is in view.
		scrollImage(getImageWidth()-1,getImageHeight()-1);
	}
	
    public float getZoomFactor() {
		return m_zoom_factor;
	}

	/**
	 * Only stores the factor; zoom() and zoom(double) read it, and zoom(double) treats it as the
	 * old factor.
	 */
	public void setZoomFactor(final float zoom_factor) {
		m_zoom_factor = zoom_factor;
	}
	
	/**
	 * Multiplies position and size by ratio, truncating toward zero, so (10, 20, 30, 41) at 0.5
	 * gives (5, 10, 15, 20).
	 */
	public static Rectangle scaleRect(final Rectangle r, final double ratio) {
		return new Rectangle((int)(r.x * ratio), 
				(int) (r.y * ratio),
				(int) (r.width * ratio),
				(int) (r.height * ratio));		
	}

	
	/**
	 * Overlays are scaled by the new factor divided by the old one, so they stay on the same image
	 * content. Going from 0.25 to 0.5 gives a ratio of 2 and moves (10, 20, 30, 40) to (20, 40,
	 * 60, 80). The icon is then rebuilt from the full m_image.
	 */
	public void zoom(final double d) {
		final double old_zoom_factor = m_zoom_factor;
		m_zoom_factor = (float) d;
		final double ratio = m_zoom_factor/old_zoom_factor;
		if (m_rect != null) {
			m_rect = scaleRect(m_rect,ratio);
		}
		if (m_rects != null) {
			for (int i=0;i<m_rects.length;i++) {
				if (m_rects[i] != null) {	
					m_rects[i] = scaleRect(m_rects[i],ratio);
				}
			}
		}
		final BufferedImage image = zoom(m_image,m_zoom_factor); 
		final ImageIcon imi = new ImageIcon(image, "test");
		setIcon(imi);       	
		repaint();
	}


}
