package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

public class RotateOperation extends AbstractOperation
{
    /**
     * This constant is compared to the angles of rotation in radians to
     * determine if the rotate was significant enough to count as a
     * change of state
    **/
    public static final float m_sf_RO_SIGNIFICANTANGLE = (float)(Math.PI/8);

    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    Point m_P_initial;
    Point m_P_final;
    is0_Controller m_Controller;
  
    /**
     * The center of rotation based upon the panel center prior to the operation
    **/
    Point m_P_center;  
    /**
     * The zoom of the application window at the beginning of the operation
    **/
    float m_f_zoom;
  
    /** Default constructor **/
    public RotateOperation(Point initialPoint,Point finalPoint,DisplayPanel aPanel,is0_Controller ctrler)
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        m_displayPanel = aPanel;
        m_interactionPane = aPanel.getInteractionPane();
        m_P_initial = initialPoint;
        m_P_final = finalPoint;

        // Captured at construction, so undo and redo rotate about the same center even if the
        // panel's center moves later.
        m_P_center = m_displayPanel.getCenter();

        m_Controller = ctrler;
        // The points are in coordinates at this zoom. Undo and redo rescale them by current zoom
        // divided by this zoom.
        m_f_zoom = m_Controller.getZoom();
    }

    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Rotate Operation";
    }

    /**
     * Undo a rotate
     * @see javax.swing.undo.UndoableEdit#undo 
    **/
    public void undoop()
    {
        float f_currentZoom = m_Controller.getZoom();
        // Example: recorded at zoom 2 and now at zoom 1, the factor is 0.5, so (200, 100) becomes
        // (100, 50). The int casts truncate toward zero.
        float f_scaleFactor = f_currentZoom/m_f_zoom;       
       
        m_displayPanel.setCenter(m_P_center);
        // Undo starts the rotation at the final point and drags back to the initial one.
        m_displayPanel.setLastX((int)(m_P_final.getXf()*f_scaleFactor));
        m_displayPanel.setLastY((int)(m_P_final.getYf()*f_scaleFactor));

        m_displayPanel.rotateSelections((int)(m_P_initial.getXf()*f_scaleFactor),
                                       (int)(m_P_initial.getYf()*f_scaleFactor));
        m_displayPanel.calcSelectionsBox(); 
  
        m_Controller.unShowButtons();      
        m_Controller.updateRotateScaleDragRectangle();
        m_displayPanel.repaint();
    }
    
    /**
     * Redo a rotate operation
     * @see javax.swing.undo.UndoableEdit#redo 
    **/
    public void redoop()
    {
        float f_currentZoom = m_Controller.getZoom();
        float f_scaleFactor = f_currentZoom/m_f_zoom;
	   
        m_displayPanel.setCenter(m_P_center);
        // Redo replays the original drag, from the initial point to the final one.
        m_displayPanel.setLastX((int)(m_P_initial.getXf()*f_scaleFactor));
        m_displayPanel.setLastY((int)(m_P_initial.getYf()*f_scaleFactor));

        m_displayPanel.rotateSelections((int)(m_P_final.getXf()*f_scaleFactor),
                                        (int)(m_P_final.getYf()*f_scaleFactor));
        m_displayPanel.calcSelectionsBox();

        m_Controller.unShowButtons();  
        m_Controller.updateRotateScaleDragRectangle();    
        m_displayPanel.repaint();
    }

    /**
     * The rotate changes state only if its angle exceeds the significant angle.
    **/
    public boolean changesState()
    {
        // PI/8 is 22.5 degrees. A 30-degree turn counts and a 20-degree turn does not; exactly
        // 22.5 degrees does not count.
        if(Geometry.angleBetweenRadials(m_P_center,m_P_initial,m_P_final)>m_sf_RO_SIGNIFICANTANGLE)
        	return true;
        
        return false;
   }
}
