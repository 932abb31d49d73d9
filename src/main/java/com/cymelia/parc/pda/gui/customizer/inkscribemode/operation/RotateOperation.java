/*
 * Lets a rotation of the panel's selections be undone and redone by replaying the drag that
 * produced it. The constructor records the drag's start and end points, the panel's center and the
 * controller's zoom. Undo replays the drag from end to start, and redo replays it from start to
 * end, both after restoring the saved center. The points are rescaled by the current zoom divided
 * by the saved zoom, so points taken at one zoom are converted to the zoom in effect at replay.
 * changesState treats a rotation as significant only when its angle exceeds the fixed threshold.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * RotateOperation allows rotate ops to be undone
 */

public class RotateOperation extends AbstractOperation {
    
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel; 
    Point m_P_initial;
    Point m_P_final;
    /**
     * This is the threshold used in changesState; a rotation of this angle or less is not reported
     * as a state change.
     */
    public static final float m_sf_RO_SIGNIFICANTANGLE = 0.3926991f; //Radians == 22.5 degrees
    is0_Controller m_Controller;
    Point m_P_center;  
    
    float m_f_zoom;
    
    /**
     * RotateOperation constructor
     * @param a_Panel the Display Panel whose selections will be rotated
     */
    public RotateOperation(Point aInitialPoint, Point aFinalPoint, DisplayPanel a_Panel, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
         
        m_displayPanel = a_Panel;
        m_interactionPane = a_Panel.getInteractionPane();
        m_P_initial = aInitialPoint;
        m_P_final = aFinalPoint;
        m_P_center = m_displayPanel.getCenter();
        
        m_Controller = a_Controller;
        m_f_zoom = m_Controller.getZoom();
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() 
    {    
        return "Rotate Operation";
    }
        
    public void undoop() 
    {
        float f_currentZoom = m_Controller.getZoom();
        // For example, if the drag was recorded at zoom 2 and is undone at zoom 1, the factor is
        // 0.5, so an end point at (200, 100) becomes last position (100, 50). The int casts drop
        // any fraction.
        float f_scaleFactor = f_currentZoom / m_f_zoom;
        
        m_displayPanel.setCenter(m_P_center);
        // The last position is set to the drag's end, and rotateSelections is then given the
        // start, so the rotation runs backward from end to start; redoop swaps the two.
        m_displayPanel.setLastX((int)(m_P_final.getXf() * f_scaleFactor));
        m_displayPanel.setLastY((int)(m_P_final.getYf() * f_scaleFactor));
        
        m_displayPanel.rotateSelections((int)(m_P_initial.getXf() * f_scaleFactor), (int)(m_P_initial.getYf() * f_scaleFactor));
        // The selection box is recalculated after the rotation, so that the box and the
        // controller's rotate and scale rectangle match the moved selections.
        m_displayPanel.calcSelectionsBox();
        m_Controller.unShowButtons(); 
        m_Controller.updateRotateScaleDragRectangle();     

        m_displayPanel.repaint();   
    }

    public void redoop() 
    {    
        float f_currentZoom = m_Controller.getZoom();
        float f_scaleFactor = f_currentZoom / m_f_zoom;
        
        m_displayPanel.setCenter(m_P_center);
        m_displayPanel.setLastX((int)(m_P_initial.getXf() * f_scaleFactor));
        m_displayPanel.setLastY((int)(m_P_initial.getYf() * f_scaleFactor));
        m_displayPanel.rotateSelections((int)(m_P_final.getXf() * f_scaleFactor), (int)(m_P_final.getYf() * f_scaleFactor));
        m_displayPanel.calcSelectionsBox();
        
        m_Controller.unShowButtons();
        m_Controller.updateRotateScaleDragRectangle();
        
        m_displayPanel.repaint();
    }
    
    public boolean changesState() {
        // The angle is measured at the saved center between the rays to the start and end points,
        // and only angles strictly greater than the threshold return true.
        float angle = Geometry.angleBetweenRadials(m_P_center, m_P_initial, m_P_final);
        if (angle > m_sf_RO_SIGNIFICANTANGLE) {
            return true;
        }
        
        return false;
    }
}
