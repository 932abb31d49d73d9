/*
 * Groups the child edits made by one path-select stroke together with the stroke itself, so the
 * whole gesture undoes and redoes as a single step. Child edits are collected in order through
 * add. Redo replays them first to last and then removes the select stroke from the display. Undo
 * reverses them last to first and then puts the stroke back. Both finish by resetting the
 * controller's buttons, showing the popup button when the panel has selections, and repainting.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Vector;

import javax.swing.undo.UndoableEdit;

/**
 * PathSelect operation is used to undo the removal of ink objects
 */
public class PathSelectOperation extends AbstractOperation {

    /**
     * Children are kept in insertion order. They are separate from the base class's sub-edit list,
     * which the final undo and redo process before calling undoop and redoop.
     */
    Vector m_V_pathOps = new Vector();
    PPDRoot m_PPDRoot_selectStroke;
    DisplayPanel m_displayPanel;
    is0_Controller m_Controller;
    
    public PathSelectOperation(PPDRoot a_Root, DisplayPanel a_Panel, is0_Controller a_Controller) 
    {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;  
        
        m_PPDRoot_selectStroke = a_Root;
        m_displayPanel = a_Panel;
        m_Controller = a_Controller; 
    }
    
    /**
     * This accepts any UndoableEdit, unlike the inherited addEdit, which always refuses and
     * returns false.
     */
    public void add(UndoableEdit aEdit) {
        m_V_pathOps.addElement(aEdit);
    }
    
    /**
     * Returns the presentation name for this operation
     */
    public String getPresentationName() {    
        return "Path Select Operation";
    }
        
    public void undoop() 
    {
        
        
        // Child edits are undone in reverse order, and then the select stroke is put back on the
        // display.
        for (int i = m_V_pathOps.size() - 1; i >= 0; i--) {
            UndoableEdit aOp = (UndoableEdit)m_V_pathOps.elementAt(i);
            aOp.undo();
        }
        m_displayPanel.getInteractionPane().addDisplayObject(m_PPDRoot_selectStroke, false);
        m_Controller.unShowButtons();
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }
                    
        m_displayPanel.repaint();
    }
    
    public void redoop() 
    {
                
        // Forward order mirrors the reverse loop in undoop: with children A, B and C, redo runs A,
        // B, C and undo runs C, B, A.
        for (int i = 0; i < m_V_pathOps.size(); i++) {
            UndoableEdit aOp = (UndoableEdit)m_V_pathOps.elementAt(i);
            aOp.redo();
        }
        m_displayPanel.getInteractionPane().removeDisplayObject(m_PPDRoot_selectStroke, false);
        m_Controller.unShowButtons();
        if (m_displayPanel.getSelections() != null) {
            m_Controller.showPopupButton();
        }        
        m_displayPanel.repaint();
    }
    
}
