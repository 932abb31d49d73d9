package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * This motion listener is used to build a pen path and trigger 
 * repainting. Without a selection the path is shown as it is drawn.
 * With a selection, the gesture translates the selected objects and
 * redraws the area covered by the old and new selection boxes.
 **/

public class is0_ChainedMouseMotionListener extends ChainedMouseMotionListener 
{
    /** 
     * is0_Controller that sent this listener.
     * 
     **/
    private is0_Controller m_is0Controller;

    private DisplayPanel m_displayPanel;

    private int last_x;
    private int last_y;
    
    // the translate boolean is when the current path should be
    // translating the selected objects
    private boolean setTranslateMode; 

    private int width;
    private int height;

    private IBoundingBox m_BBox_selectionsBox = null;
    private BoundingBox  mergeBox = null;
    private IBoundingBox  newSelectionsBox = null;
    private DList m_DLSelections = null;
    private Enumeration iterator;

    protected PenPath m_penPath = new PenPath();

    public is0_ChainedMouseMotionListener(is0_Controller controller)
    {
        m_is0Controller = controller;
        m_displayPanel = controller.getPanel();
        width = m_displayPanel.getWidth();
        height = m_displayPanel.getHeight();     
    }

    public void startPath( PenPoint p)
    {
        last_x = (int)p.getXf();
        last_y = (int)p.getYf();
        m_penPath = new PenPath();
        p.setOwningObject(m_penPath);
        m_penPath.add(p);
        // Translate mode depends on selections being null, not empty. An empty non-null list still
        // translates.
        if (m_displayPanel.getSelections()== null)
        {
            setTranslateMode = false;
            // The path is only shown when nothing is selected. In translate mode it is recorded
            // but not displayed.
            m_displayPanel.getInteractionPane().addDisplayObject(m_penPath, false);
        }
        else // translate the selection
        {
            setTranslateMode = true;
            // The starting selection box serves as the previous box for the first drag's repaint
            // area.
            m_BBox_selectionsBox = new BoundingBox( m_displayPanel.getSelectionsBox());
            m_DLSelections = m_displayPanel.getSelections();
        }			
    }

    public PenPath getPath()
    {
        return m_penPath;
    }

    public boolean mouseDragged( MouseEvent e )
    {
        // No zoom is divided out. Points and translation deltas are screen values.
        int x = e.getX();
        int y = e.getY();

        if ((x!=last_x) || (y!=last_y))
        {
            PenPoint p = new PenPoint(x,y,m_penPath);
            m_penPath.add(p);
            
            if ( setTranslateMode) // apply selections translation by x,y
            {
                iterator = m_DLSelections.elements();
                while (iterator.hasMoreElements())
                {
                  PPDRoot aRoot = (PPDRoot)iterator.nextElement();
                  // Selected objects that do not implement IRigidPoseTransform stay where they
                  // are.
                  if (aRoot instanceof IRigidPoseTransform) 
                  ((IRigidPoseTransform)(aRoot)).translate( x-last_x, y-last_y);
                }
                // The panel's own selection box is moved by the same delta as the objects.
                IBoundingBox newSelectionsBox = m_displayPanel.getSelectionsBox();
                ((BoundingBox)(newSelectionsBox)).translate( x-last_x, y-last_y);
                // box the part of the display that needs to be erased.
                // get extrema of old and new selectionBox
                int topX = (int) (Math.min ( newSelectionsBox.getBoundingBoxUpperLeftX(),
                                                                   m_BBox_selectionsBox.getBoundingBoxUpperLeftX())) - 10;
                int topY = (int) (Math.min ( newSelectionsBox.getBoundingBoxUpperLeftY(),
                                                                   m_BBox_selectionsBox.getBoundingBoxUpperLeftY())) - 10;
                int botX = (int) (Math.max ( newSelectionsBox.getBoundingBoxLowerRightX(),
                                                                   m_BBox_selectionsBox.getBoundingBoxLowerRightX())) + 10;
                int botY = (int) (Math.max ( newSelectionsBox.getBoundingBoxLowerRightY(),
                                                                   m_BBox_selectionsBox.getBoundingBoxLowerRightY())) + 10;
                m_displayPanel.getInteractionPane().setDirty( true); 
                // paint immediately rather than queue a repaint
                m_displayPanel.paintImmediately( topX, topY, botX-topX, botY-topY);
                
                last_x = x;
                last_y = y;
                // The moved box becomes the previous box for the next drag's repaint area.
                m_BBox_selectionsBox = new BoundingBox( newSelectionsBox);
                return true;
            }
            else
            {
                // The clip is in screen units, matching the unzoomed coordinates used here.
                Rectangle clipRect = new Rectangle(Math.min(x,last_x), Math.min(y,last_y), 
                                        Math.abs(x-last_x), Math.abs(y-last_y));
                clipRect.grow(2,2); // pen width fudge factor
                m_displayPanel.repaint(clipRect);
                last_x = x;
                last_y = y;
            }
        }
        return true;
    } //mouseDragged()
}
