/*
 * Undoable scaling of the selection by one factor derived from a vertical drag. Redo scales by the
 * factor and undo by its reciprocal, and each then re-shows the popup button.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

public class ScaleOperation extends AbstractOperation
{
    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    float m_f_magFactor;
    is0_Controller m_Controller;
  
    /** Default constructor **/
    public ScaleOperation(Point initialPoint,Point finalPoint,DisplayPanel aPanel,is0_Controller ctrler)
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        m_displayPanel = aPanel;
        m_interactionPane = aPanel.getInteractionPane();
        // Worked example: initial y 200, final y 150 at zoom 1 gives 1+50/100 = 1.5. The same
        // points at zoom 2 give 1+50/200 = 1.25.
        m_f_magFactor = 1+(initialPoint.getYf()-finalPoint.getYf())/(100*ctrler.getZoom());
        // A drag of 100*zoom or more the other way gives zero or less, for example initial y 100,
        // final y 250 at zoom 1 gives -0.5. Such a factor becomes 1, so both scaling and the
        // 1/factor in undo stay defined.
        if(m_f_magFactor <= 0)
            m_f_magFactor = 1;
        m_Controller = ctrler;
    }

    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Scale Operation";
    }

    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undoop()
    {
        m_displayPanel.scaleSelections((1/m_f_magFactor));
        m_Controller.unShowButtons();      
        m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }

    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redoop()
    {
        m_displayPanel.scaleSelections(m_f_magFactor);       
        m_Controller.unShowButtons();  
        m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }    
  
    /**
     * The scale changes state only if the magnification leaves the range 0.7 to 1.3.
    **/
    public boolean changesState()
    {
        // A factor such as 1.25 falls inside the range and so counts as no change of state.
        if((m_f_magFactor > (float)1.3)||(m_f_magFactor < (float)0.7))
           return true;

        return false;
    }
}
