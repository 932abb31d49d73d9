/*
 * Handles mouse drags for one of three edit modes fixed at construction: mode 0 rotates and mode 2
 * scales the display panel's selections through the panel, while mode 1 stretches each selected
 * object that implements IStretch. For modes other than 1, the constructor builds a repaint square
 * around the panel centre that is large enough to cover the selection box at any angle. Mode 1
 * depends on setSelectionRect being called before the first drag. That call supplies the fixed
 * corner, the direction multipliers, the selection list and the panel centre that mouseDragged
 * reads.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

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

public class is0_PopupMouseMotionListener extends ChainedMouseMotionListener {

	 /** The controller **/
    private is0_Controller m_is0Controller;
    
    /** The graphics panel **/
    private DisplayPanel m_displayPanel;
    
    /** 0 = rotate, 1 = stretch, 2 = scale **/
    private int m_i_mode;
    
    /** Rectangle for selection box **/
    private SelectionRectangle m_SelectionRect_selectRect;
    
    /** stretch direction multipliers, fixed stretch corner and zoom factor **/
    private int m_i_xmf;
    /**
     * The x and y multipliers stay 0 unless setSelectionRect sets them to 1 or -1, and a zero
     * multiplier means that axis is not stretched on a drag.
     */
    private int m_i_ymf;
    /**
     * The fixed corner, in unzoomed units, is the edge left in place while the opposite handle is
     * dragged; the distance from the pointer to it gives the stretch factor.
     */
    private float m_f_xconst;
    private float m_f_yconst;
    private float m_f_zoom;
    
    /** The list of selected objects **/
    private DList m_DList_selections;
    
    /**
     * This enumeration is rebuilt from the selection list on every mode 1 drag.
     */
    private Enumeration iterator;
    
    /** box to describe selections **/
    private IBoundingBox m_BBox_selectionsBox = null;
    
    /**
     * The screen area repainted while rotating; it stays null in mode 1.
     */
    private Rectangle m_rotateRectangle;

    
    public is0_PopupMouseMotionListener(is0_Controller controller, int mode) {
        
        m_is0Controller = controller;
        
        m_displayPanel = controller.getPanel();
        
        m_f_zoom = controller.getZoom();
        
        // Mode 1 gets its geometry from setSelectionRect instead, so no repaint square is built.
        if (mode != 1) {
            m_BBox_selectionsBox = m_displayPanel.getSelectionsBoxCopy();
            
            Point p = m_displayPanel.getCenter();
            
            // This is the farthest reach from the centre to an edge of the selection box on each
            // axis. Example: centre x 50 and a box from 20 to 60 give max(30, 10) = 30.
            float maxDim1 = Math.max(p.getXf() - m_BBox_selectionsBox.getBoundingBoxUpperLeftX(), m_BBox_selectionsBox.getBoundingBoxLowerRightX() - p.getXf());
            float maxDim2 = Math.max(p.getYf() - m_BBox_selectionsBox.getBoundingBoxUpperLeftY(), m_BBox_selectionsBox.getBoundingBoxLowerRightY() - p.getYf());
            
            maxDim1 = Math.max(maxDim1, maxDim2);
            
            // A box whose half-extents are at most maxDim has corners within maxDim times 1.42 of
            // the centre, so a square of half-side 2 * maxDim covers it at every angle. Example:
            // centre (50, 50), maxDim 30 and zoom 2 give x = (50 - 60) * 2 = -20 and side 240.
            m_rotateRectangle = new Rectangle( (int) ((p.getXf() - 2.0f * maxDim1) * m_f_zoom), (int) ( (p.getYf() - 2.0f * maxDim1) * m_f_zoom), (int) (4.0f * maxDim1 * m_f_zoom), (int) (4.0f * maxDim1 * m_f_zoom));
        }
        
        m_i_mode = mode;
    }
    
    
    /**
     * Returns true in every case, and a mode outside 0 to 2 does nothing.
     */
    public  boolean mouseDragged(MouseEvent e) {
    	 
        if (m_i_mode == 0) {
            m_displayPanel.rotateSelections(e.getX(), e.getY());

            // Rotation repaints only the square, synchronously, rather than queuing a full repaint
            // as the other modes do.
            m_displayPanel.paintImmediately(m_rotateRectangle);
        }
        
        if (m_i_mode == 2) {
            m_displayPanel.scaleSelections(e.getX(), e.getY());

            m_displayPanel.repaint();
        }
        
        if (m_i_mode == 1) {
        
            // Screen pixels are converted to model units by dividing by the zoom; x 300 at zoom 2
            // gives 150.
            int x = (int) (e.getX() / m_f_zoom);
            int y = (int) (e.getY() / m_f_zoom);
            
            // Each scale is the pointer's distance from the fixed corner over the original size.
            // Example: xconst 100, width 50 and model x 175 give 75 / 50 = 1.5. The absolute value
            // keeps the scale positive when the pointer crosses the fixed corner.
            float xscale = Math.abs(x - m_f_xconst) / m_SelectionRect_selectRect.getWidth();
            float yscale = Math.abs(y - m_f_yconst) / m_SelectionRect_selectRect.getHeight();
            
            iterator = m_DList_selections.elements();
            while (iterator.hasMoreElements()) {
                PPDRoot aRoot = (PPDRoot) iterator.nextElement();
                
                if (aRoot instanceof IStretch) {
                    IStretch stretchable = (IStretch) aRoot;
                    
                    // Corner handles set both multipliers and stretch both axes together, while
                    // edge handles stretch one axis. Every stretch is about the panel centre,
                    // which setSelectionRect moved to the fixed corner.
                    if (m_i_xmf != 0 && m_i_ymf != 0) {
                        stretchable.stretch(xscale, yscale, m_displayPanel.getCenter());
                    }
                    else {
                        if (m_i_xmf != 0) stretchable.stretchX(xscale,m_displayPanel.getCenter());
                        if (m_i_ymf != 0) stretchable.stretchY(yscale,m_displayPanel.getCenter());
                    }
                            
                }
                
            }
            m_displayPanel.setLastX(x);
            m_displayPanel.setLastY(y);
            
            m_displayPanel.repaint();
            return true;
        }
        return true;
    }
    
    
    /**
     * Handle directions map as follows: 1, 2 and 3 fix x at UL_X with multiplier 1, and 5, 6 and 7
     * fix x at UL_X + width with multiplier -1. For y, 7, 0 and 1 fix it at UL_Y + height with -1,
     * and 3, 4 and 5 fix it at UL_Y with 1. Odd directions therefore set both axes, and even ones
     * set a single axis. Example: direction 3 on a rectangle at (10, 20) fixes the corner (10, 20)
     * with both multipliers 1.
     */
    public void setSelectionRect(SelectionRectangle sr) {
        
        m_SelectionRect_selectRect = sr;
        
        int direction = sr.getDirection();

        if (direction == 1 || direction == 2 || direction == 3) {
            m_i_xmf = 1;
            m_f_xconst = sr.getUL_X();
        }
        if (direction == 5 || direction == 6 || direction == 7) {
            m_i_xmf = -1;
            m_f_xconst = sr.getUL_X() + sr.getWidth();
        }
        if (direction == 7 || direction == 0 || direction == 1) {
            m_i_ymf = -1;
            m_f_yconst = sr.getUL_Y() + sr.getHeight();
        }
        if (direction == 5 || direction == 4 || direction == 3) {
            m_i_ymf = 1;
            m_f_yconst = sr.getUL_Y();
        }
        m_displayPanel.setCenter(new Point(m_f_xconst, m_f_yconst));
        m_DList_selections = m_displayPanel.getSelections();
        m_is0Controller.setxymult(m_i_xmf, m_i_ymf);
        // The zoom is reread because it may have changed since the constructor read it.
        m_f_zoom = m_is0Controller.getZoom();
        
    }
    
}
