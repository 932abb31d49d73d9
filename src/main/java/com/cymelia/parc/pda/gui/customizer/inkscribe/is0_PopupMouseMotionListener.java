/*
 * Transforms the display panel's current selections while the user drags, in one of three modes
 * fixed at construction: 0 rotates, 2 scales and 1 stretches. For every mode except 1, the
 * constructor works out a square repaint region around the panel's center that is big enough for
 * the selection box. In mode 1, each drag reads the rectangle, edge multipliers, fixed edge
 * coordinates and selection list that setSelectionRect stores, so that call has to come before the
 * first drag. The panel's center is shared state: setSelectionRect moves it to the fixed corner or
 * edge, and the stretch calls use it.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * This class is for providing tools for the further
 * manipulation of a selection of strokes and/or
 * bitmaps.  It lets the user rotate, rescale, or
 * resize the objects by dragging.
 */

public class is0_PopupMouseMotionListener
    extends ChainedMouseMotionListener
{

    private is0_Controller m_is0Controller;
    private DisplayPanel   m_displayPanel;

    /**
     * Drag mode: 0 rotates, 1 stretches and 2 scales. Any other value makes a drag do nothing but
     * return true.
     */
    private int            m_i_mode;

    private SelectionRectangle m_SelectionRect_selectRect;

    /**
     * Which horizontal edge the pointer moves: +1 or -1 after setSelectionRect. It stays 0 when
     * the direction moves only the top or bottom edge.
     */
    private int m_i_xmf;
    private int m_i_ymf;

    /**
     * Coordinate, without zoom, of the edge that stays fixed while stretching. It is measured
     * against the pointer to get the scale.
     */
    private float  m_f_xconst;
    private float  m_f_yconst;

    private DList     m_DList_selections;
    private Enumeration iterator;

    /**
     * Stays null in mode 1, because only rotate and scale need the box.
     */
    private IBoundingBox m_BBox_selectionsBox = null;

    /**
     * Square region, in zoomed pixels, that a rotate drag repaints.
     */
    private Rectangle m_rotateRectangle;
    private float     m_f_zoom;

    /**
     * Basic constructor.
     */

    public is0_PopupMouseMotionListener( is0_Controller controller,
                                         int mode )
    {

        // The zoom read here is refreshed in setSelectionRect.
        m_is0Controller = controller;
        m_displayPanel  = controller.getPanel();
        m_f_zoom        = controller.getZoom();

        // mode 1 is resize; the other modes repaint a region around the center
        if( mode != 1 )
        {
            m_BBox_selectionsBox = m_displayPanel.getSelectionsBoxCopy();

            Point p = m_displayPanel.getCenter();

            // Farthest horizontal distance from the center to either side of the selection box.
            // The next statement does the same vertically.
            float maxDim1 =
                Math.max( p.getXf() - m_BBox_selectionsBox.getBoundingBoxUpperLeftX(),
                          m_BBox_selectionsBox.getBoundingBoxLowerRightX() - p.getXf() );

            float maxDim2 =
                Math.max( p.getYf() - m_BBox_selectionsBox.getBoundingBoxUpperLeftY(),
                          m_BBox_selectionsBox.getBoundingBoxLowerRightY() - p.getYf() );

            maxDim1 = Math.max( maxDim1, maxDim2 );

            // Square with a half-width of twice the largest distance, centered on the center and
            // scaled by zoom. For example, with center (50,50), box x 40..70, y 45..55 and zoom 1,
            // the largest distance is 20 and the square is (10,10,80,80).
            m_rotateRectangle =
                new Rectangle( (int)((p.getXf() - 2.0f * maxDim1) * m_f_zoom),
                               (int)((p.getYf() - 2.0f * maxDim1) * m_f_zoom),
                               (int)(4.0f * maxDim1 * m_f_zoom),
                               (int)(4.0f * maxDim1 * m_f_zoom) );
        }

        m_i_mode        = mode;

    }

    @Override
    public boolean mouseDragged( MouseEvent e )
    {

        // rotate
        if( m_i_mode == 0 )
        {
            m_displayPanel.rotateSelections( e.getX(), e.getY() );
            // Repaints only the precomputed square, at once, not the whole panel.
            m_displayPanel.paintImmediately( m_rotateRectangle );
        }

        // scale
        if( m_i_mode == 2 )
        {
            m_displayPanel.scaleSelections( e.getX(), e.getY() );
            m_displayPanel.repaint();
        }

        // resize
        if( m_i_mode == 1 )
        {
            // Turns the event's zoomed pixel position into unzoomed coordinates, truncated toward
            // zero.
            int x = (int)( e.getX() / m_f_zoom );
            int y = (int)( e.getY() / m_f_zoom );

            // Scale is the pointer's distance from the fixed edge over the rectangle's size. For
            // example, with xconst 100 and width 50, x=150 gives 1.0, and both x=125 and x=75 give
            // 0.5, because the distance is taken as absolute.
            float xscale = Math.abs(x - m_f_xconst)/m_SelectionRect_selectRect.getWidth();
            float yscale = Math.abs(y - m_f_yconst)/m_SelectionRect_selectRect.getHeight();

            iterator = m_DList_selections.elements();
            while ( iterator.hasMoreElements() )
            {
                PPDRoot aRoot = (PPDRoot) iterator.nextElement();
                // Selected objects that are not IStretch stay as they are.
                if( aRoot instanceof IStretch )
                {
                    IStretch stretchable = (IStretch) aRoot;

                    // A corner handle stretches both axes in one call. The continue skips the
                    // single-axis calls below, so neither axis is stretched twice.
                    if( ( m_i_xmf != 0 )&&
                        ( m_i_ymf != 0 ) )
                    {
                        stretchable.stretch( xscale, yscale,
                                             m_displayPanel.getCenter() );
                        continue;
                    }

                    if( m_i_xmf != 0 )
                    {
                        stretchable.stretchX( xscale, m_displayPanel.getCenter() );
                    }

                    if( m_i_ymf != 0 )
                    {
                        stretchable.stretchY( yscale, m_displayPanel.getCenter() );
                    }
                }
            }

            // Records the pointer position in unzoomed coordinates on the panel.
            m_displayPanel.setLastX( x );
            m_displayPanel.setLastY( y );
            m_displayPanel.repaint();
            return true;

        }
        return true;
    }

    
    /**
     * This method lets us know the selections that we are
     * going to be manipulating.
     */

    public void setSelectionRect( SelectionRectangle sr )
    {
        m_SelectionRect_selectRect = sr;

        // Directions 1, 3, 5 and 7 set both axes, so they act as corners. Direction 2 or 6 sets
        // only x, and 0 or 4 sets only y. Any other value keeps the multipliers and constants from
        // earlier calls.
        int direction = sr.getDirection();
        // The right edge moves, so the left edge stays fixed. For example, direction 3 also sets y
        // below, which fixes the upper-left corner.
        if( ( direction == 1 )||
            ( direction == 2 )||
            ( direction == 3 ) )
        {
            m_i_xmf     = +1;
            m_f_xconst  = sr.getUL_X();
        }

        // The left edge moves, so the right edge at UL_X plus width stays fixed.
        if( ( direction == 5 )||
            ( direction == 6 )||
            ( direction == 7 ) )
        {
            m_i_xmf    = -1;
            m_f_xconst = sr.getUL_X() + sr.getWidth();
        }

        // The top edge moves, so the bottom edge stays fixed.
        if( ( direction == 7 )||
            ( direction == 0 )||
            ( direction == 1 ) )
        {
            m_i_ymf    = -1;
            m_f_yconst = sr.getUL_Y() + sr.getHeight();
        }

        // The bottom edge moves, so the top edge stays fixed.
        if( ( direction == 5 )||
            ( direction == 4 )||
            ( direction == 3 ) )
        {
            m_i_ymf    = +1;
            m_f_yconst = sr.getUL_Y();
        }
        
        // The fixed corner or edge becomes the center that every stretch call in mouseDragged
        // scales around.
        m_displayPanel.setCenter( new Point( m_f_xconst, m_f_yconst ) );
        m_DList_selections = m_displayPanel.getSelections();
        m_is0Controller.setxymult(m_i_xmf,m_i_ymf);
        m_f_zoom = m_is0Controller.getZoom();

    }

}
