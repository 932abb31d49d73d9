/*
 * Loads a thumbnail for a button off the event thread. doInBackground reads the image through
 * ImageUtils.loadThumbnail and wraps it in an ImageIcon, and done, which SwingWorker runs on the
 * event dispatch thread, puts the result on the button.
 */
package com.lanbetix.pda.swingUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

/**
 * Loads a thumbnail icon in the background, then updates the
 * button when its ready.
 */
public class ThumbnailIconLoader extends SwingWorker<Icon, Void>
{

    protected AbstractButton m_component;
    
    protected String m_imageSource;
    
    protected Icon m_icon;
    
    /**
     * Static and shared by every loader, so changing it changes the size for all later loads.
     */
    protected static Dimension m_iconSize = new Dimension(80,80);
    
    public ThumbnailIconLoader(AbstractButton component, String imageFilename)
    {
        m_component = component;
        m_imageSource = imageFilename;        
    }
    
    @Override
    protected Icon doInBackground() throws Exception
    {
        BufferedImage image = ImageUtils.loadThumbnail(m_imageSource, m_iconSize, true);
        m_icon = new ImageIcon(image);
        return m_icon;
    }
    
    @Override
    protected void done()
    {
        Icon icon = null;
        try
        {
            // get rethrows any failure from doInBackground as an exception; the button then shows
            // "No Image", and setIcon below still runs with null, clearing any earlier icon.
            icon = get();
        }
        catch(Exception ignore)
        {
            m_component.setText("No Image");
        }
        m_component.setIcon(icon);
        m_component.repaint();
    }

}
