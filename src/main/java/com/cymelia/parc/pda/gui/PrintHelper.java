package com.cymelia.parc.pda.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.RepaintManager;

/**
 * Prints a single image centered on one page.
 */

public class PrintHelper implements Printable
{
    Image m_awt_image;
    int m_i_width, m_i_height;


    public PrintHelper( Image awtImage )
    {
	m_awt_image = awtImage;
    }

    public void setWidthAndHeight( int w, int h )
    {
	m_i_width = w;
	m_i_height = h;
    }

    @Override
    public int print( Graphics g, PageFormat pageFormat, int pageIndex )
    {
	// Everything fits on one page, so only index 0 exists.
	if (pageIndex > 0)
	    return Printable.NO_SUCH_PAGE;
	
	double xoff=0d, yoff =0d;
        // Centres the image in the imageable area, e.g. width 468 and image 300 give an offset of
        // 84 from the imageable origin. Width and height are 0 until setWidthAndHeight is called.
        xoff = pageFormat.getImageableX() + ( pageFormat.getImageableWidth() - m_i_width ) / 2;
        yoff = pageFormat.getImageableY() + ( pageFormat.getImageableHeight() - m_i_height ) / 2;
	// The image is drawn 20 units right of the centred x position, with no horizontal offset added
	// to y.
	g.drawImage( m_awt_image, (int)xoff+20, (int)yoff, m_i_width, m_i_height, null);
	Graphics2D g2d = (Graphics2D)g;

	return Printable.PAGE_EXISTS;

    }

  /**
     * Disable double buffering in the repaint manager of a component.
     * 
     * @param c
     *            a component
     */
    public static void disableDoubleBuffering( Component c )
    {
        RepaintManager currentManager = RepaintManager.currentManager( c );
        currentManager.setDoubleBufferingEnabled( false );
    }
    
    /**
     * Enable double buffering in the repaint manager of a component.
     * 
     * @param c
     *            a component
     */
    public static void enableDoubleBuffering( Component c )
    {
        RepaintManager currentManager = RepaintManager.currentManager( c );
        currentManager.setDoubleBufferingEnabled( true );
    }
}
