/*
 * Shows an image file as a scaled-down icon inside a scroll pane and draws highlight rectangles
 * over it. The constructor loads the full-size image with JAI, scales it by the zoom factor and
 * sets the result as the label's icon; if that fails, it shows a text placeholder instead. The
 * Scrollable methods snap line scrolling to multiples of maxUnitIncrement. Mouse drags and
 * scrollImage both go through the overridden scrollRectToVisible, which pads the target area.
 * paint draws the rectangles in displayed (zoomed) pixels, and zoom(double) rescales them by the
 * new/old factor ratio so they stay on the same image features.
 */
package com.cymelia.parc.pda.applications.titleblock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 ** JLabel that can be used in a JScrollPane. It shows a zoomed copy of an image file
 ** and draws highlight rectangles over it.
 */

public class ScrollablePicture extends JLabel implements Scrollable, MouseMotionListener {
    
    /**
     * Step in pixels that unit scrolling snaps to; it must be nonzero because
     * getScrollableUnitIncrement divides by it.
     */
    private int maxUnitIncrement = 1;
    /**
     * Set only when loading or scaling failed; it switches getPreferredSize to a fixed placeholder
     * size.
     */
    private boolean missingPicture = false;
    /**
     * Drawn in red after m_rects, so it appears on top of them.
     */
    private Rectangle m_rect = null;
	/**
	 * Drawn in blue; null entries are skipped.
	 */
	private Rectangle[] m_rects = null;
	private String m_image_pathname = null;
    // the full-size image; the icon shows a zoomed copy of it.
	private PlanarImage m_image = null;
    private float m_zoom_factor = (float) 0.25;

    public ScrollablePicture(String image_pathname, int unit_increment, float zoom_factor) {
    	m_image_pathname = image_pathname;
        m_zoom_factor = zoom_factor;
        ImageIcon imi = null;
        try {
            // Any RuntimeException from loading or from zoom leaves imi null, which selects the
            // placeholder below.
            m_image = JAI.create("fileload", m_image_pathname);
            BufferedImage index_image = zoom(m_image, m_zoom_factor);
            imi = new ImageIcon(index_image, "test");
        } catch (RuntimeException e) {
            m_image = null;
        }
        if(imi == null) {
            missingPicture = true;
            setText("No picture found.");
            setHorizontalAlignment(CENTER);
            setOpaque(true);
            setBackground(Color.white);
        }
        // When the picture is missing, imi is null here, so the label shows only its text.
        setIcon(imi);
        maxUnitIncrement = unit_increment;
        setAutoscrolls(true);
        // Drag events reach mouseDragged. Because autoscrolls is on, Swing keeps sending them
        // while the pointer is held outside the visible area.
        addMouseMotionListener(this);
    }
    
    /**
     * Rescales the stored full-size image at the current factor; the icon is left unchanged.
     */
    public BufferedImage zoom () {
    	return zoom(m_image, m_zoom_factor);
    }
    
    /**
     * Uses the JAI "scale" operation with the same factor on both axes, no translation and
     * nearest-neighbour sampling. For example, a 2000x1600 image at 0.25 becomes 500x400.
     */
    public static BufferedImage zoom (PlanarImage plImage, float reduction_factor) {
        ParameterBlock pb = new ParameterBlock();
    	pb.addSource(plImage);
        
        ParameterBlock params = new ParameterBlock();
        params.addSource(plImage); // The source image
        params.add(reduction_factor);//x scale factor
        params.add(reduction_factor);//y scale factor
        params.add(0.0f);//x translate
        params.add(0.0f);//y translate
        params.add(new InterpolationNearest());
        RenderedOp result_scale = JAI.create("scale", params);
        // Renders the scale operation into a concrete BufferedImage that ImageIcon can hold.
        BufferedImage image = result_scale.getAsBufferedImage(); 
        return image;
    }    

    /**
     * Required by MouseMotionListener; plain motion does nothing.
     */
    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
      // The user is dragging us, so scroll, scroll, scroll!
      Rectangle r = new Rectangle(
          e.getX(), e.getY(), 1, 1);
      scrollRectToVisible(r);
    }

    /**
     * x and y are in displayed (zoomed) pixels, like the drag coordinates.
     */
    public void scrollImage(int x, int y) {
      // Scroll so that the given point becomes visible.
      Rectangle r = new Rectangle(x, y, 1, 1);
      scrollRectToVisible(r);
    }

    @Override
    public Dimension getPreferredSize() {
        // A fixed 320x480 area gives the placeholder text room; otherwise the size follows the
        // icon.
        if(missingPicture) { return new Dimension(320, 480); }
        else return super.getPreferredSize();
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    /**
     * Returns the distance to the neighbouring multiple of maxUnitIncrement. With a unit of 10 and
     * a position of 23, scrolling back returns 3 (to 20) and forward returns 7 (to 30). At exactly
     * 20, scrolling back returns a full 10.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) { 

        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL) {
            currentPosition = visibleRect.x; 
        } else {
            currentPosition = visibleRect.y; 
        }
        
        if (direction < 0) {
            int newPosition = currentPosition -
                              (currentPosition / maxUnitIncrement) * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        } else {
            return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement
                   - currentPosition;
        } 
    } 

    /**
     * One visible extent minus one unit, so one unit of the old view stays in sight. For example,
     * a height of 400 with a unit of 10 gives 390.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.HORIZONTAL) { return visibleRect.width - maxUnitIncrement; }
        else { return visibleRect.height - maxUnitIncrement; }
    } 

    /**
     * Both return false, so the scroll pane scrolls over the picture instead of stretching it to
     * the viewport.
     */
    public boolean getScrollableTracksViewportWidth() { return false; } 
    public boolean getScrollableTracksViewportHeight() { return false; } 

    public void setMaxUnitIncrement(int pixels) { maxUnitIncrement = pixels; } 

    public void paint(Graphics g) {
    	super.paint(g);
		if(m_rects != null) {
			g.setColor(Color.blue);
			for(int i=0; i<m_rects.length; i++) {
				if(m_rects[i] !=null) {
					g.drawRect(m_rects[i].x, m_rects[i].y, m_rects[i].width, m_rects[i].height);
				}
			}
		}
		if(m_rect != null) {
			g.setColor(Color.RED);
			g.drawRect(m_rect.x, m_rect.y, m_rect.width, m_rect.height);
		}
    }
    
    /**
     * Every scroll request is padded before it is passed on. For example, r=(3,40,1,1) becomes
     * (0,0,1,121), because x and y are clamped at 0 and the height grows by 120. The repaint
     * redraws the overlays.
     */
    public void scrollRectToVisible(Rectangle r) {
    	// Shift the rectangle 5 pixels left and extend it by 60 pixels above and below.
    	super.scrollRectToVisible(new Rectangle (Math.max(r.x-5, 0), Math.max(r.y-60,0), r.width, r.height+120));
        repaint();
    }
    
    /**
     * r is stored as given, in displayed pixels, and the view repaints at once.
     */
    public void setRectangle(Rectangle r) {
    	m_rect = r;
    	repaint();
    }
    
    /**
     * Both getImageWidth and getImageHeight report the zoomed icon size. They rely on the icon
     * being the ImageIcon of a BufferedImage, which exists only when the picture loaded.
     */
    public int getImageWidth() {
        BufferedImage image = (BufferedImage)((ImageIcon)getIcon()).getImage();
        return image.getWidth();
    }
    
    public int getImageHeight() {
        BufferedImage image = (BufferedImage)((ImageIcon)getIcon()).getImage();
        return image.getHeight();
    }
    
    /**
     * Full-size image dimensions, or 0 when loading failed.
     */
    public int getPlanarImageWidth(){
        if(m_image != null){
        	return m_image.getWidth();
        } else return 0;
    }
    
    public int getPlanarImageHeight() {
        if(m_image != null) return m_image.getHeight(); else return 0;
    }

	public Rectangle[] getRects() {
		return m_rects;
	}

	/**
	 * The array is kept by reference and no repaint is triggered; zoom(double) rewrites its
	 * elements in place.
	 */
	public void setRects(Rectangle[] m_rects) {
		this.m_rects = m_rects;
	}

	public String getImageFileName() {
		return m_image_pathname;
	}

	/**
	 * Only the stored name changes; the image is not reloaded.
	 */
	public void setImageFileName(String image_pathname) {
		m_image_pathname = image_pathname;
	}
	
	/**
	 * Targets the corner using full-size dimensions, not the zoomed size. With no image the target
	 * is (-1,-1), which scrollRectToVisible clamps to (0,0).
	 */
	public void scrollImageToEnd() {
		scrollImage(getPlanarImageWidth()-1, getPlanarImageHeight()-1);
	}

	public float getZoomFactor() {
		return m_zoom_factor;
	}

	/**
	 * Only stores the factor. zoom(double) treats the stored value as the old factor when it
	 * computes the rectangle ratio.
	 */
	public void setZoomFactor(float zoom_factor) {
		m_zoom_factor = zoom_factor;
	}
	
	/**
	 * Each component is truncated toward zero; for example, (10,15,7,3) at 0.5 gives (5,7,3,1).
	 */
	public static Rectangle scaleRect(Rectangle r, double ratio){
		return new Rectangle((int)(r .x*ratio), (int)(r .y*ratio), (int)(r .width*ratio), (int)(r .height*ratio));
	}

	/**
	 * The ratio is new/old. Going from 0.25 to 0.5 gives 2.0, so a rectangle (100,40,20,10)
	 * becomes (200,80,40,20).
	 */
	public void zoom(double factor) {
		double old_zoom_factor = m_zoom_factor;
		m_zoom_factor = (float) factor;
		double ratio = (double)m_zoom_factor/old_zoom_factor;
        if(m_rect != null) {
          m_rect = scaleRect(m_rect, ratio);	
        }
		if(m_rects != null) {
			for(int i=0; i<m_rects.length; i++) {
				if(m_rects[i] !=null) {
					m_rects[i] = scaleRect(m_rects[i], ratio);	
				}
			}
		}
	    // The icon is rebuilt from the full-size image, not from the current icon.
	    BufferedImage image = zoom(m_image, m_zoom_factor);
    	ImageIcon imi = new ImageIcon(image, "test");
	    setIcon(imi);
	    repaint();
	}
	
}
