/*
 * Undoable path selection made of one selecting stroke plus a list of sub-edits. Redo replays the
 * sub-edits first to last and then removes the stroke from the pane. Undo replays them last to
 * first and then puts the stroke back, so each sub-edit's undo sees the state its redo left
 * behind. Both then refresh the buttons from the panel's selection and repaint.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Vector;

import javax.swing.undo.UndoableEdit;

public class PathSelectOperation extends AbstractOperation
{
   /**
    * Sub-edits held apart from the base list of controller steps, which run before these on both
    * undo and redo.
    */
   Vector m_V_pathOps;
   PPDRoot m_PPDRoot_selectStroke;
   DisplayPanel m_displayPanel;
   is0_Controller m_Controller;
   
   /** Default constructor **/
   public PathSelectOperation(PPDRoot aRoot,DisplayPanel myPanel,is0_Controller ctrler)
   {
       m_V_pathOps = new Vector();
       m_b_isAlive = true;
       m_b_undoable = true;
       m_b_redoable = true;
       m_PPDRoot_selectStroke = aRoot;
       m_displayPanel = myPanel;
       m_Controller = ctrler;
   }
    
    
   public void add(UndoableEdit anEdit)
   {
       // Sub-edits run in the order added on redo, and in reverse order on undo.
       m_V_pathOps.addElement(anEdit);
   }
   
   /** @see javax.swing.undo.UndoableEdit#getPresentationName **/
   public String getPresentationName()
   {
      return "Path Select Operation";
   }
 
   /** @see javax.swing.undo.UndoableEdit#undo **/
   public void undoop()
   {
      for(int i=m_V_pathOps.size()-1;i>=0;i--)
      {
          ((UndoableEdit)m_V_pathOps.elementAt(i)).undo();
      }    
      m_displayPanel.getInteractionPane().addDisplayObject(m_PPDRoot_selectStroke,false);
      m_Controller.unShowButtons();
      
      // The popup button is shown only when the panel reports a non-null selection after all
      // sub-edits have run.
      if(m_displayPanel.getSelections() != null)
          m_Controller.showPopupButton();
      m_displayPanel.repaint();
   }
    
   /** @see javax.swing.undo.UndoableEdit#redo **/
   public void redoop()
   {
       for(int i=0;i<m_V_pathOps.size();i++)
       {
          ((UndoableEdit)m_V_pathOps.elementAt(i)).redo();
       }  
       m_displayPanel.getInteractionPane().removeDisplayObject(m_PPDRoot_selectStroke,false);
       m_Controller.unShowButtons();          

       if(m_displayPanel.getSelections() != null)
          m_Controller.showPopupButton();
       
       m_displayPanel.repaint();
   }    
}
