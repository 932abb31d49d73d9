/*
 * Lets a scaling of the panel's selections be undone and redone with one stored magnification
 * factor. The factor comes from the drag's vertical distance divided by the controller's zoom
 * times 100. Redo scales the selections by the factor and undo by its inverse. Both then reset the
 * buttons, show the popup button and repaint. Only the factor is kept, not the drag points.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 * ScaleOperation allows scale ops to be undone
 */

public class ScaleOperation extends AbstractOperation {
    
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel; 
    float m_f_magFactor;
    is0_Controller m_Controller;
    
    
    /**
     * ScaleOperation constructor
     * @param a_Panel the Display Panel whose selections will be scaled
     */            
    public ScaleOperation(Point aInitialPoint, Point aFinalPoint, 
                          DisplayPanel a_Panel, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        
        m_displayPanel = a_Panel;
        m_interactionPane = a_Panel.getInteractionPane();
        // Dragging upward enlarges: at zoom 1, a drag from y = 150 to y = 100 gives 1 + 50/100 =
        // 1.5, and a drag from 100 to 150 gives 0.5. A downward drag of 100 or more at zoom 1
        // yields zero or less, which is replaced by 1 so that undoop can divide by it.
        m_f_magFactor = (float)1 + ((aInitialPoint.getYf() - aFinalPoint.getYf()) / (a_Controller.getZoom() * 100));
        if (m_f_magFactor <= 0)
            m_f_magFactor = 1;
        m_Controller = a_Controller;
    }

    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() 
    {
        return "Scale Operation";
    }
        
    public void undoop() 
    {
        m_displayPanel.scaleSelections(1 / m_f_magFactor);
        m_Controller.unShowButtons();
        
        m_Controller.showPopupButton();
                
        m_displayPanel.repaint();
    }
    
    public void redoop() 
    {
        m_displayPanel.scaleSelections(m_f_magFactor);
        m_Controller.unShowButtons();
        
        m_Controller.showPopupButton();
        
        m_displayPanel.repaint();
    }
    
    public boolean changesState() {
        // A factor from 0.7 to 1.3 inclusive counts as no state change, and so does the
        // replacement factor 1 set in the constructor.
        if ((m_f_magFactor > 1.3F) || (m_f_magFactor < 0.7F)) {
            return true;
        }
        return false;
    }
    
}
