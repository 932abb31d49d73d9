package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

/**
 * Record the essential state information involved in any newpath
 * @see is0_Controller
 */
public class NewPathSelect extends AbstractOperation
{
    /**
     * Store a reference to my panel so I can refresh it when 
     * undos and redos are done
    **/
    DisplayPanel m_displayPanel;
    /**
     * Store a reference to the controller so I can update
     * the buttons on undos and redos
    **/
    is0_Controller m_Controller;   
    /** 
     * The state of the Interaction Pane just before the new path is created
    **/
    DList m_DL_beforeDisplayClone;
    /** The state of the Interaction Pane just after the new path is created
    **/ 
    DList m_DL_afterDisplayClone;
     
    /** The original selection state of the panel **/
    DList m_DL_beforeSelectClone;
    /** The new selection state of the panel **/
    DList m_DL_afterSelectClone;

    /** The original objects which were split by the new path **/
    DList m_DL_splitObjects;

    /** Default constructor **/
    public NewPathSelect(DisplayPanel myPanel,is0_Controller ctrler,DList selectionClone,DList displayClone)
    {
        // The before-state is taken at creation. The after-state comes later through afterClones.
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;

        m_displayPanel = myPanel;
        m_Controller = ctrler;

        m_DL_beforeDisplayClone = displayClone;
        m_DL_beforeSelectClone = selectionClone;
    }

    /** Add the selected states AFTER the new path **/
    public void afterClones(DList selectionClone,DList displayClone)
    {
       // Must be called before any redo. Redoop applies these lists, which stay null until they
       // are set here.
       m_DL_afterDisplayClone = displayClone;
       m_DL_afterSelectClone = selectionClone;
    }
 
    public void addSplits(DList splitObjects)
    {
       m_DL_splitObjects = splitObjects;
    }
 
    /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
    public String getPresentationName()
    {
        return "Path Select Operation";
    }
    
    /** @see javax.swing.undo.UndoableEdit#undo **/
    public void undoop()
    {
        // The selection is set before the display objects are replaced. The popup button is shown
        // only if a selection remains.
        m_Controller.setSelections(m_DL_beforeSelectClone);
        // Whole-list replacement: the pane gets the saved list, not an incremental change.
        m_displayPanel.getInteractionPane().setDisplayObjects(m_DL_beforeDisplayClone);
        m_Controller.unShowButtons();         
        if(m_displayPanel.getSelections() != null)
            m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }
    
    /** @see javax.swing.undo.UndoableEdit#redo **/
    public void redoop()
    {
        m_Controller.setSelections(m_DL_afterSelectClone);
        m_displayPanel.getInteractionPane().setDisplayObjects(m_DL_afterDisplayClone);
        m_Controller.unShowButtons();        
        if(m_displayPanel.getSelections() != null)
            m_Controller.showPopupButton();
        m_displayPanel.repaint();
    }
}
