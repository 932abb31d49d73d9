/*
 * Groups a list of operations so they undo and redo as one unit. Redo walks the list front to back
 * by enumeration, and undo walks it by index. A null list makes both a no-op, and the list is kept
 * as the caller passed it.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05.operation;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Controller;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Handles set Of operations.
 *
 */


public class OperationSet extends AbstractOperation
{
  ss05_Controller       m_controller;
  DList                 m_composite_object_grouping_operations;
  /**
   * Shared scratch fields for the current member and the enumeration, reassigned on each call.
   */
  AbstractOperation     this_composite_object_grouping_operation;    
  Enumeration           iterator;
  
  
  public OperationSet(DList composite_object_grouping_operations, ss05_Controller controller)
  {
    m_composite_object_grouping_operations   = composite_object_grouping_operations;
    m_controller            = controller;
    m_b_isAlive             = true;
    m_b_undoable            = true;
    m_b_redoable            = true;
  }

  
  public void undoop()
  {
    DebugOutput.println("undoop called on OperationSet");
    
    if (m_composite_object_grouping_operations != null)
      {
        // For example, with a list [A, B, C], i runs 2, 1, 0, so C is undone first and A last,
        // while redo later runs A, B, C.
        for (int i = m_composite_object_grouping_operations.size() - 1; i >= 0; i--)
          {
            this_composite_object_grouping_operation =  (AbstractOperation) m_composite_object_grouping_operations.at(i);
            // Members are undone in reverse list order, the opposite of the order redo uses. undoop is
            // called directly on each one.
            this_composite_object_grouping_operation.undoop();
          }
      }
  }
  
  
  public void redoop()
  {
    DebugOutput.println("redoop called on OperationSet");
    
    if (m_composite_object_grouping_operations != null)
      {
        iterator = m_composite_object_grouping_operations.elements();
        while (iterator.hasMoreElements())
        {
            this_composite_object_grouping_operation = (AbstractOperation) iterator.nextElement();
            this_composite_object_grouping_operation.redoop();
        }
      }
   }
  
  
  public String getPresentationName() 
  {
      return "OperationSet";
  }

}
