/*
 * Shows one image scaled to fit the component with its aspect ratio kept, centred in the space
 * left over. Every setPreviewImage overload ends in setPreviewImage(Image), which copies the image
 * and calls computeScaledImage. A resize listener reruns that computation, and paintComponent only
 * draws the cached scaled copy at the cached offset.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ImagePreviewPanel extends JComponent {
	
	private static final long serialVersionUID = -2183085006550130511L;
	
	/**
	 * Full-size copy of the last image set; null means nothing is shown.
	 */
	private Image m_previewImage;
	private Image m_previewScaled;
	/**
	 * Fallback used when loading a file throws; when it is null the preview is cleared.
	 */
	private BufferedImage m_defaultPreviewImage = null;
    private double m_scale;
    private int m_imageWidth;
    private int m_imageHeight;
	private int m_top;	// for centering scaled image
	private int m_left;
    
	
    public ImagePreviewPanel() {
    	// Rescaling on every resize keeps the cached scaled copy matched to the current size, so
    	// painting never has to scale.
    	addComponentListener(new ComponentAdapter() {
    		public void componentResized(ComponentEvent e) {
    			computeScaledImage();
    			repaint();
    		}
    	});
    }

    /**
     * Picks the largest scale that fits both axes, then centres. For a 400x200 image in a 100x100
     * component, scale = min(100/200, 100/400) = 0.25, the scaled size is 100x50, m_top =
     * (100-50)/2 = 25 and m_left = 0.
     */
    private void computeScaledImage() {
    	if (m_previewImage == null) {
    		m_imageWidth = 0;
    		m_imageHeight = 0;
    		m_scale = 0;
    		m_previewScaled = null;
    		return;
    	}
        m_imageHeight = m_previewImage.getHeight(null);
        m_imageWidth = m_previewImage.getWidth(null);
        // An image whose size is not known yet would divide by zero below, so scaling is skipped
        // and m_scale is left at 0.
        if (m_imageHeight == 0 || m_imageWidth == 0) {
        	m_scale = 0;
        	return;
        }
        
    	int displayWidth = getWidth();
    	int displayHeight = getHeight();
    	
    	// compute scale to fit component size
    	m_scale = Math.min(displayHeight / (double) m_imageHeight, displayWidth / (double) m_imageWidth);
        // A 0x0 component before layout gives scale 0, so no scaled copy is made and nothing is
        // painted.
        if (m_scale > 0)  {
        	m_previewScaled = m_previewImage.getScaledInstance(
        		(int) (m_imageWidth*m_scale), (int) (m_imageHeight*m_scale), Image.SCALE_DEFAULT);
        	ImageUtils.waitForImage(m_previewScaled);
            
        } else {
        	m_previewScaled = null;
        }
        
        // compute top, left coordinates for centering
        m_top = (int) (displayHeight - (m_imageHeight*m_scale))/2;
        m_left = (int) (displayWidth - (m_imageWidth*m_scale))/2;
    }

    /**
     *    Sets the image to preview.
     */
    public void setPreviewImage(Image img) {
    	// A null image resets every derived value through the null branch of computeScaledImage
    	// and blanks the panel.
    	if (img == null) {
    		m_previewImage = null;
    		computeScaledImage();
    		repaint();
    		return;
    	}
    	
    	// The source is waited on first so that the drawImage below copies a fully loaded image.
    	ImageUtils.waitForImage(img);
    	// copy to native image
        m_previewImage = ImageUtils.getNativeOnscreenImage(img);
        Graphics g = m_previewImage.getGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        
        computeScaledImage();
        repaint();
    }
    
    public void setPreviewImage(File imageFile) {
    	setPreviewImage(imageFile.getAbsolutePath());
    }
    
    public void setPreviewImage(String imageFileName)
    {                    
      Image img = null;      
        try {	
        	// ImageIO.read returns null when no reader handles the file. The Toolkit loader is
        	// tried next and is waited on because it loads asynchronously.
        	img = ImageIO.read(new File(imageFileName));
        	if (img == null) {
	        	img = Toolkit.getDefaultToolkit().createImage(imageFileName);
	        	ImageUtils.waitForImage(img);
        	}
        	// A width or height of -1 means the size is still unknown, so another ImageIO read is
        	// attempted.
        	if (img.getHeight(null) == -1 || img.getWidth(null) == -1) {
        		// try reading with ImageIO
        		img = ImageIO.read(new File(imageFileName));
        	
        	}
        } catch (Exception e) {
            // in case of error, use the default preview image
        	img = m_defaultPreviewImage;
        }
        
        setPreviewImage(img);
     }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Nothing is drawn until a positive scale has produced a scaled copy.
        if (m_previewScaled == null) return;
        
        Graphics2D g2 = (Graphics2D) g;
        
        g2.translate(m_left, m_top);

        g2.drawImage(m_previewScaled, 0, 0, this);
    }
    
}
