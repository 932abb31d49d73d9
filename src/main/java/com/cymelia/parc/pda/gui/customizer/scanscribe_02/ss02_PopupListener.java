/*
 * Runs the commands of the tablet pop-up menu by forwarding them to the controller, most of them
 * acting on the list that getSelectedObjects returns. Group and Ungroup also pass an
 * AddCOOperation or RemoveCOOperation to the controller's undo admin so that the change can be
 * undone. Text Tag and Link work on a single selected object; when several objects are selected,
 * Text Tag falls back to a composite object. setLoc stores the menu position in public fields,
 * which actionPerformed itself never reads.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.AddCOOperation;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.operation.RemoveCOOperation;
import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class: ss02_PopupListener.
 * Implements operations from a Tablet pop-up menu.
 */
public class ss02_PopupListener
  implements ActionListener {

  /* Reference to the Controller associated with this UI element */
  ss02_Controller m_controller;
  /* X location of the Popup menu */
  public int m_x;
  /* Y location of the Popup menu */
  public int m_y;

  /**
   * CONSTRUCTOR
   *
   * @param controller ss02_Controller
   */
  public ss02_PopupListener(ss02_Controller controller) {
    m_controller = controller;
  }

  /**
   * Sets location where the Popup menu will be displayed.
   *
   * @param x int coordinate
   * @param y int coordinate
   */
  public void setLoc(int x, int y) {
    // Stores the position in public fields for other code to read; nothing in this class reads
    // them.
    m_x = x;
    m_y = y;
    DebugOutput.println("setting Popup Listener loc to (" + m_x + ", " + m_y + ")");
  }

  /**
   * Process an ActionEvent representing an operation selection
   */
  public void actionPerformed(ActionEvent ev) {
    String str_cmd = ev.getActionCommand();
    if (str_cmd.equals("Cut")) {
      DebugOutput.println("Cut popup");
      // Cut, Copy, Duplicate, Anchor and Merge each pass the controller's current selection list
      // straight back to the matching controller method.
      m_controller.cutItems(m_controller.getSelectedObjects());
      return;
    }
    if (str_cmd.equals("Copy")) {
      DebugOutput.println("Copy popup");
      m_controller.copyItems(m_controller.getSelectedObjects());
      return;
    }
    if (str_cmd.equals("Rotate/Scale Group")) {
      m_controller.initiateRotateScaleSelection(true);
      DebugOutput.println("Rotate/Scale Group popup");
      return;
    }
    if (str_cmd.equals("Rotate/Scale Individual")) {
      m_controller.initiateRotateScaleSelection(false);
      DebugOutput.println("Rotate/Scale Individual popup");
      return;
    }
    if (str_cmd.equals("Duplicate")) {
      DebugOutput.println("Duplicate popup");
      m_controller.duplicateItems(m_controller.getSelectedObjects());
      return;
    }
    if (str_cmd.equals("Text")) {
      // The mode is switched to text editing before editOrInsertText is called.
      m_controller.setActionMode(ss02_Controller.sm_i_TEXT_EDIT_MODE);
      m_controller.editOrInsertText();
      return;
    }
    if (str_cmd.equals("Anchor")) {
      DebugOutput.println("Anchor popup");
      m_controller.anchorObjects(m_controller.getSelectedObjects());
      return;
    }
    if (str_cmd.equals("Merge")) {
      DebugOutput.println("Merge popup");
      m_controller.mergeItems(m_controller.getSelectedObjects());
      return;
    }
    if (str_cmd.equals("Group")) {
      DebugOutput.println("Group popup");
      // This check only feeds the debug log and has no effect on grouping.
      if (m_controller.m_provisional_composite_object != null) {
        DebugOutput.println("C m_provisional_composite_object: " + 
                       m_controller.m_provisional_composite_object.toString());
      } else {
        DebugOutput.println("C m_provisional_composite_object is null");
      }
      // An AddCOOperation is recorded only when the controller reports a promotion. It wraps
      // whatever provisional composite the controller holds after that call.
      if (m_controller.promoteAnyProvisionalCompositeSelection()) {
        AddCOOperation add_co_op = new AddCOOperation
          (m_controller.m_provisional_composite_object, m_controller);
        m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation(add_co_op);
      }
      // This runs whether or not the promotion succeeded, as long as a provisional composite
      // exists; it moves the selection onto that composite's constituents.
      if (m_controller.m_provisional_composite_object != null) {
        m_controller.m_provisional_composite_object.promoteRufObjectSelectionToItsConstituents();
      }
      return;
    }
    if (str_cmd.equals("Ungroup")) {
      DebugOutput.println("Ungroup popup");
      // The composite is ungrouped first and then recorded for undo. The selection is replaced
      // with a new empty DList and the views are refreshed, so nothing stays selected afterwards.
      m_controller.unGroupCompositeObject
        (m_controller.m_existing_composite_object);
      RemoveCOOperation remove_co_op = new RemoveCOOperation
        (m_controller.m_existing_composite_object, m_controller);
      m_controller.m_UndoEditAdmin_myEditManager.addEditableOperation(remove_co_op);
      m_controller.setSelectedObjects(new DList());
      m_controller.refreshSelectedObjectsViewObjects();
      return;
    }
    if (str_cmd.equals("Bring To Front")) {
      DebugOutput.println("Bring To Front Order Popup");
      m_controller.bringSelectedItemsToFront();
      return;
    }
    if (str_cmd.equals("Send To Back")) {
      DebugOutput.println("Send To Back Order Popup");
      m_controller.sendSelectedItemsToBack();
      return;
    }
    if (str_cmd.equals("Text Tag...")) {
      // With exactly one object selected, that object is tagged directly. With zero or several,
      // the code first tries to promote a provisional composite, then looks for an existing
      // composite matching the selection. If neither yields one, the tag dialog is not opened and
      // only a log line is written.
      if (m_controller.getSelectedObjects().size() == 1) {
        m_controller.editTextTag((RufObject)m_controller.getSelectedObjects().at(0));
      } else {
        CompositeObject co;
        if (m_controller.promoteAnyProvisionalCompositeSelection()) {
          co = m_controller.m_provisional_composite_object;
          co.promoteRufObjectSelectionToItsConstituents();
        } else {
          co = m_controller.returnExistingCompositeObjectRepresentingObjects
            (m_controller.getSelectedObjects());
        }
        if (co == null) {
          DebugOutput.println("Problem in Text Tag, cannot find a CompositeObject to assign the tag to" + m_controller.getSelectedObjects());
        } else {
          DebugOutput.println("Text Tag...");
          m_controller.editTextTag(co);
        }      
      }
      return;
    }
    if (str_cmd.equals("Link...")) {
      DebugOutput.println("Link popup");
      // Any selection size other than one leaves the command with no effect beyond the log line.
      if (m_controller.getSelectedObjects().size() == 1) {
        m_controller.editHyperlink((RufObject)m_controller.getSelectedObjects().at(0));
      }
      return;
    }
    if (str_cmd.equals("Swap in rough")) {
      DebugOutput.println("Swap in rough");
      // "Swap in rough" passes 0 and "Swap in formal" passes 1. In both cases the selected
      // objects' views are refreshed afterwards.
      m_controller.swapInFormalityCounterpartsForSelectedObjects
        (0);
      m_controller.refreshSelectedObjectsViewObjects();
      return;
    }
    if (str_cmd.equals("Swap in formal")) {
      DebugOutput.println("Swap in formal");
      m_controller.swapInFormalityCounterpartsForSelectedObjects
        (1);
      m_controller.refreshSelectedObjectsViewObjects();
      return;
    }
  }

}
