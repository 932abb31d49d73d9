/*
 * Keeps a list of GraphicObjects for a dialog owned by a frame and draws them straight onto its
 * white content pane. addGraphicObject only stores an object, and nothing appears until repaint
 * walks the list and calls paintGraphicObject for each one. paintGraphicObject fetches a fresh
 * Graphics, draws one line, circle or string, and then disposes it.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.GraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.LineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class UtilityViewWindow extends JDialog
{
    public DList m_object_list;
    public JPanel m_content_pane;
    public WindowAdapter wa;
    public static final int default_width = 300;
    public static final int default_height = 200;

    public UtilityViewWindow( JFrame owner )
    {
	super( owner );
	setSize( default_width, default_height );
	m_content_pane = (JPanel)getContentPane();
	m_content_pane.setBackground( Color.white );
	m_content_pane.setOpaque( true );
	m_object_list = new DList();
	// Only this constructor creates the window listener; the sized constructor leaves wa null.
	wa = new UtilityViewWindowWindowListener( this );
    }

    public UtilityViewWindow( JFrame owner, int width, int height )
    {
	super( owner );
	setSize( width, height );
	m_content_pane = (JPanel)getContentPane();
	m_content_pane.setBackground( Color.white );
	m_content_pane.setOpaque( true );
	m_object_list = new DList();
    }

    /**
     * Draws every stored object at once in list order without clearing first, so earlier drawing
     * stays under the new drawing.
     */
    public void repaint()
    {
	Enumeration iterator = m_object_list.elements();
	while( iterator.hasMoreElements() )
	{
	    GraphicObject go = (GraphicObject)iterator.nextElement();
	    paintGraphicObject( go );
	}
    }

    public void addGraphicObject( GraphicObject go )
    {
	m_object_list.add( go );
    }

    public void paintGraphicObject( GraphicObject go )
    {       
	Graphics graphics = getContentPane().getGraphics();
	// The casts cut coordinates to int, so 2.9 becomes 2. Any other GraphicObject type is not
	// drawn.
	if( go instanceof LineGraphicObject )
	{
	    LineGraphicObject lgo = (LineGraphicObject)go;
	    LineSegment ls = lgo.getLineSegment();
	    graphics.drawLine( (int)ls.getX1(), (int)ls.getY1(),
			       (int)ls.getX2(), (int)ls.getY2() );
	}
	else if( go instanceof CircleGraphicObject )
	{
	    CircleGraphicObject cgo = (CircleGraphicObject)go;
	    Circle circle = cgo.getCircle();
	    // drawOval takes the bounding box, so center (50, 40) with radius 10 gives drawOval(40,
	    // 30, 20, 20).
	    graphics.drawOval( (int)( circle.getCenterX() - circle.getRadius() ),
			       (int)( circle.getCenterY() - circle.getRadius() ),
			       (int)( 2 * circle.getRadius() ),
			       (int)( 2 * circle.getRadius() ));
	}
	else if( go instanceof StringGraphicObject )
	{
	    StringGraphicObject sgo = (StringGraphicObject)go;
	    String str = sgo.getString();
	    FontMetrics fMetrics = graphics.getFontMetrics();
	    Rectangle2D rect_stringBounds = fMetrics.getStringBounds( str, graphics );
	    float stringWidth = (float)rect_stringBounds.getWidth();
	    float stringHeight = (float)rect_stringBounds.getHeight();
	    // Shifts left by half the width and up by half the height, so a 40 by 12 string at (100,
	    // 50) is drawn from (80, 44), where y is the baseline.
	    graphics.drawString( str,
				 (int)( sgo.getXLoc() - stringWidth/2 ),
				 (int)( sgo.getYLoc() - stringHeight/2 ) );
	}
	if( graphics != null )
	    graphics.dispose();
    }
}
