package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptor;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorTextLine;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperDisplayPanelMouseListener;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
   Handles mouse button events in title block mode
*/

public class TB_DisplayPanelMouseListener extends DeveloperDisplayPanelMouseListener {

  public TB_DisplayPanelMouseListener(DisplayPanel panel_Display) {
    super(panel_Display);
  }

// mouseClicked is handled by the default


// mouseMoved is handled by the default


  public boolean mousePressed(MouseEvent ev) {

    m_panel_Display.setLastX(ev.getX());
    m_panel_Display.setLastY(ev.getY());
    boolean b_handled = false;

    // Hit test is done in screen pixels; selectable converts them by the zoom.
    PPDRoot selected = selectable(ev.getX(), ev.getY());
    switch (m_panel_Display.getActionMode()) {
      case DisplayPanel.sm_i_NORMAL: { // idle
        InteractionPane iw = m_panel_Display.getInteractionPane();
        if (selected == null) {

          // In insert mode a press on empty space starts a new box drag from a zero-size rectangle
          // at the press point.
          if (m_panel_Display.getModifyMode() == TB_Controller.sm_i_MODIFY_INSERTNEW) {
            // drag out a new box
            m_panel_Display.setActionMode(TB_Controller.sm_i_SELECTION_INERTNEW);
            m_panel_Display.setDragStartX(ev.getX());
            m_panel_Display.setDragStartY(ev.getY());
            Rectangle rect = new Rectangle(ev.getX(), ev.getY(),0,0);
            m_panel_Display.setDragRectangle(rect);
            // b_handled is still false here, so the event is reported as not handled.
            return b_handled;
          }

          // Without shift, a press on empty space clears the selection.
          if (!m_panel_Display.getShiftKeyDown()) {
            m_panel_Display.setSelection(null);
          }

          // Check for absorb-mouse-event of RIGHT MOUSE BUTTON + ALT
          if (m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE
              && SwingUtilities.isRightMouseButton(ev)
              && m_panel_Display.getAltKeyDown()
              || m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_FUNCTION) {
            // && binds tighter than ||, so mode 5 always runs the mouse function, while mode 4
            // needs right button plus alt.
            m_panel_Display.runMouseFunction(ev);
          }

          m_panel_Display.setActionMode(DisplayPanel.sm_i_REGION_SELECT);

        } else {
          // In box-modify mode a hit replaces the selection and drops any earlier drag rectangle
          // before entering the modify action.
          if (m_panel_Display.getModifyMode() == TB_Controller.sm_i_MODIFY_BB) {
            m_panel_Display.setSelection(selected);

// unbind the rectangle from before
            m_panel_Display.setDragRectangle(null);

            m_panel_Display.setActionMode(TB_Controller.sm_i_SELECTION_MODIFYBB);
            m_panel_Display.repaint();
          } else {
            if (!m_panel_Display.isSelected(selected)) {
              if (m_panel_Display.getShiftKeyDown()) {
                m_panel_Display.addSelection(selected);
              } else {
                m_panel_Display.setSelection(selected);
              }

              // Check for absorb-mouse-event of RIGHT MOUSE BUTTON + ALT
              if (m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE
                  && SwingUtilities.isRightMouseButton(ev)
                  && m_panel_Display.getAltKeyDown()) {
                m_panel_Display.runMouseFunction(ev);
              }

              m_panel_Display.repaint();

            } else {
              // Shift on an already selected object deselects it, except a right press in mode 4,
              // which scales it. Only its box is repainted when it has one.
              if (m_panel_Display.getShiftKeyDown()
                  && !(m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE
                      && SwingUtilities.isRightMouseButton(ev))) {
                m_panel_Display.removeSelection(selected);
                if (selected instanceof IBoundingBox) {
                  m_panel_Display.doRepaint((IBoundingBox) selected);
                } else {
                  m_panel_Display.repaint();
                }
              } else {

                if (m_panel_Display.getModifyMode() != DisplayPanel.sm_i_MODIFY_DISALLOW) {

                  // Mode 4 picks the operation from the mouse button and modifier keys
                  int i_effectiveModifyMode = m_panel_Display.getModifyMode();

                  // Mode 4 maps to another mode: left gives 1, right with shift 3, right with alt
                  // 5, plain right 2. Shift is tested first, so right+shift+alt gives 3. Other
                  // buttons keep 4 and reach the empty default.
                  if (i_effectiveModifyMode == DisplayPanel.sm_i_MODIFY_MOUSE) {
                    if (SwingUtilities.isLeftMouseButton(ev)) {
                      i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_TRANSLATE;
                    } else if (SwingUtilities.isRightMouseButton(ev)) {
                      if (m_panel_Display.getShiftKeyDown()) {
                        i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_SCALE;
                      } else if (m_panel_Display.getAltKeyDown()) {
                        i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_FUNCTION;
                      } else {
                        i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_ROTATE;
                      }
                    }
                  }

                  switch (i_effectiveModifyMode) {
                    case DisplayPanel.sm_i_MODIFY_TRANSLATE: {
                      m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_TRANSLATE);
                      break;
                    }
                    case DisplayPanel.sm_i_MODIFY_ROTATE: {
                      // These modes need a pivot. For an object without one, only a message is
                      // logged and the action mode is left as it is.
                      if (selected instanceof IRigidPoseTransform) {
                        m_panel_Display.setCenter((
                            (IRigidPoseTransform) selected).getDefaultPivotCenter());
                        m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_ROTATE);
                      } else {
                        DebugOutput.println("Object not a IRigidPoseTransform");
                      }
                      break;
                    }
                    case DisplayPanel.sm_i_MODIFY_SCALE: {
                      if (selected instanceof IRigidPoseTransform) {
                        m_panel_Display.setCenter((
                            (IRigidPoseTransform) selected).getDefaultPivotCenter());
                        m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_SCALE);
                      } else {
                        DebugOutput.println("Object not a IRigidPoseTransform");
                      }
                      break;
                    }
                    case DisplayPanel.sm_i_MODIFY_FUNCTION: {
                      m_panel_Display.runMouseFunction(ev);
                      break;
                    }
                    default: {
                    }
                  };
                }
              }
            }
          }
          // Any press on an object counts as handled, even when no action starts.
          b_handled = true;
        }
        break;
      }

      // allow moving, or unselecting only
      case TB_Controller.sm_i_SELECTION_MODIFYBB: {
        // Leaving box-modify mode during its action returns to idle and hands the press to the
        // base handler.
        if (m_panel_Display.getModifyMode() != TB_Controller.sm_i_MODIFY_BB) {
          // no weird crossover
          m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
          b_handled = super.mousePressed(ev);
        } else {
          // A press on empty space keeps the current selection and action; a hit switches the
          // selection.
          if (selected != null) {
            m_panel_Display.setSelection(selected);
            m_panel_Display.setActionMode(TB_Controller.sm_i_SELECTION_MODIFYBB);
            m_panel_Display.repaint();
          }
        }
        break;
      }

      case TB_Controller.sm_i_SELECTION_INERTNEW: {

        if (m_panel_Display.getModifyMode() != TB_Controller.sm_i_MODIFY_INSERTNEW) {
          // no weird crossover
          m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
          b_handled = super.mousePressed(ev);
        } else {
          // Restarts the box drag at the new press point.
          m_panel_Display.setActionMode(TB_Controller.sm_i_SELECTION_INERTNEW);
          m_panel_Display.setDragStartX(ev.getX());
          m_panel_Display.setDragStartY(ev.getY());
          Rectangle rect = new Rectangle(ev.getX(), ev.getY(),0,0);
          m_panel_Display.setDragRectangle(rect);
        }
        break;
      }

      default: {
        b_handled = super.mousePressed(ev);
      }
    } // end case
    return b_handled;
  }

  public boolean mouseReleased(MouseEvent ev) {

    boolean b_handled = false;
    InteractionPane iw = m_panel_Display.getInteractionPane();
    // The cast requires the pane's controller to be a TB_Controller.
    TB_Controller tb_controller = (TB_Controller) m_panel_Display.getInteractionPane().getController();

    switch (m_panel_Display.getActionMode()) {
      case TB_Controller.sm_i_SELECTION_MODIFYBB: {

        // modify the bounding box of the selected titleblock descriptor text line

        DList selections = m_panel_Display.getSelections();
        PPDRoot selected = null;
        if (selections != null) {
          // Only the first selection is modified.
          selected = (PPDRoot) selections.at(0);
        }
        if (selected != null) {
          if (selected instanceof PPDRoot) {
            // Without a drag rectangle nothing changes and the action stays in box-modify mode.
            if (tb_controller.getDragRectangle() != null) {

              // must convert drag rectangle into bounding box, adjusting for zoom
              BoundingBox bb = new BoundingBox(tb_controller.getDragRectangle());
              // The drag rectangle is in screen pixels; scaling by 1/zoom about the origin gives
              // original coordinates. For example, at zoom 2, (100,60)-(200,120) becomes
              // (50,30)-(100,60).
              bb.scale(1f / m_panel_Display.getZoom(), new Point(0, 0));

              PPDRoot newitem = TitleBlockDescriptor.modifyDescriptorTextLine(selected, bb, true, true);
              TitleBlockDescriptorTextLine tbdtl = (TitleBlockDescriptorTextLine) newitem;

              m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
              m_panel_Display.setCursor(m_panel_Display.m_crosshair_cursor);

              // now return everything to normal
              tb_controller.setDragRectangle(null);

              m_panel_Display.repaint();
              b_handled = true;
            }
          }
        }
        break;
      }

      case TB_Controller.sm_i_SELECTION_INERTNEW: {

        // given a drag rectangle - we simply
        // add a bounding box as part of the current descriptor
        // hence, we find a single selection

        Rectangle rectSelect = m_panel_Display.getDragRectangle();
        if (rectSelect != null) {
          // Rectangles one pixel wide or high or less add nothing, but the wrap-up below still
          // runs.
          if (rectSelect.width > 1 && rectSelect.height > 1) {
            m_panel_Display.adjustDragRectangle(ev.getX(), ev.getY());

            // must convert drag rectangle into bounding box
            BoundingBox bb = new BoundingBox(rectSelect.x, rectSelect.y,
                rectSelect.x + rectSelect.width - 1, rectSelect.y + rectSelect.height - 1);
            // The lower-right corner is inclusive, so x 10 with width 5 spans 10 to 14 before
            // scaling.
            bb.scale(1f / m_panel_Display.getZoom(), new Point(0, 0));

            // should add box to the current TBD

            //find the right descriptor, then its text cluster
            PPDRoot tbdtl = null;
            // The box joins the descriptor of the first selected text line. With no text line
            // selected, nothing is added.
            if (m_panel_Display.getSelections() != null) {
              Enumeration enumerator = m_panel_Display.getSelections().elements();
              while (enumerator.hasMoreElements()) {
                Object item = enumerator.nextElement();
                if (item instanceof PPDRoot && item instanceof TitleBlockDescriptorTextLine) {
                  TitleBlockDescriptor tbd = ((TitleBlockDescriptorTextLine) item).m_tbd;
                  tbdtl = tbd.addDescriptorTextLine(bb, Geometry.HORIZONTAL);
                  // Ids are assigned after the sort, so they follow reading order including the
                  // new line.
                  tbd.sortDescriptorTextLinesByReadingOrder();
                  tbd.assignIdToTextLines();
                  iw.addDisplayObject(tbdtl);
                  // Only one descriptor receives the box, even when several text lines are
                  // selected.
                  break;
                }
              } // END ENUMERATION
            }
          }
        }

        // wrap up
        m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
        m_panel_Display.setDragRectangle(null);

        m_panel_Display.repaint();

        b_handled = true;
        break;
      }

      default: {
        b_handled = super.mouseReleased(ev);
      }
    }

    return b_handled;
  } //end function

  /**
     Convert a Screen size Rectangle to an *original* size Rectangle
  */
  public static Rectangle convertToOriginalRes(Rectangle r, float zoom) {
    Rectangle rout = new Rectangle();
    // Each field is truncated, so a round trip can lose size. For example, (5,5,3,3) at zoom 2
    // becomes (2,2,1,1) and converts back to (4,4,2,2).
    rout.x = (int) (r.x / zoom);
    rout.y = (int) (r.y / zoom);
    rout.width = (int) (r.width / zoom);
    rout.height = (int) (r.height / zoom);
    return rout;
  }

  /**
     Convert an *original* size Rectangle to a Screen size Rectangle
  */
  public static Rectangle convertToScreenRes(Rectangle r, float zoom) {
    Rectangle rout = new Rectangle();
    rout.x = (int) (r.x * zoom);
    rout.y = (int) (r.y * zoom);
    rout.width = (int) (r.width * zoom);
    rout.height = (int) (r.height * zoom);
    return rout;
  }

  /**
    Returns nearest selectable object by finding the smallest area object
    containing the point  ev.  Filters out selectable non-Bounding Boxes.
    <br> Arguments:
    @param i_x  mouse x in screen res.
    @param i_y  mouse y in screen res.
  */
  public PPDRoot selectable(int i_x, int i_y) {

    PPDRoot nearestRoot = null;
    DList dl_Candidates = new DList();

    // Convert to original coordinates:
    Point p = new Point(i_x, i_y);
    // Press position is converted to original coordinates to match the objects' bounding boxes.
    p.scale((float) (1.0 / m_panel_Display.getZoom()), new Point(0, 0));

    InteractionPane iw = m_panel_Display.getInteractionPane();
    Enumeration enumerator = iw.filterDList(iw.getDisplayObjects()).elements();
    while (enumerator.hasMoreElements()) {
      PPDRoot aRoot = (PPDRoot) enumerator.nextElement();
      // Only objects with a bounding box can be selected.
      if (aRoot instanceof IBoundingBox) {
        IBoundingBox bbox = (IBoundingBox) aRoot;
        if (p.isInside(bbox.getBoundingBoxUpperLeftX()
            , bbox.getBoundingBoxUpperLeftY()
            , bbox.getBoundingBoxLowerRightX()
            , bbox.getBoundingBoxLowerRightY()) == 1) {
          dl_Candidates.add(aRoot);
          nearestRoot = aRoot;
        }
      }
    }

    // No hit gives null; a single hit is returned directly.
    if (dl_Candidates.size() <= 1) {
      return nearestRoot;
    } else {
      // Among overlapping boxes the smallest area wins, so an inner box can be picked over its
      // container. The strict < keeps the earliest in display order on ties.
      float f_minArea = Float.MAX_VALUE;
      PPDRoot minAreaRoot = null;
      enumerator = dl_Candidates.elements();
      while (enumerator.hasMoreElements()) {
        PPDRoot aRoot = (PPDRoot) enumerator.nextElement();
        if (aRoot instanceof IBoundingBox) {
          float f_area = Geometry.area((IBoundingBox) aRoot);
          if (f_area < f_minArea) {
            minAreaRoot = aRoot;
            f_minArea = f_area;
          }
        }
      }
      return minAreaRoot;
    }
  }

  /**
     Resets the modifier keys and cursor, cancels a rubber band or pivot
     operation in progress and returns to idle unless a bounding box is
     being modified.
  */
  public boolean mouseExited(MouseEvent ev) {

    // Reset Keys as well.

    m_panel_Display.setShiftKeyDown(false);
    m_panel_Display.setAltKeyDown(false);
    m_panel_Display.setCtrlKeyDown(false);

    m_panel_Display.setCursor(super.getCursorSave());

    switch (m_panel_Display.getActionMode()) {
      case DisplayPanel.sm_i_CREATE_CURVEARRAY:
      case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
      case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
      case DisplayPanel.sm_i_PATH_COPY:
      case DisplayPanel.sm_i_PATH_CUT: {

        // These actions end by dropping the motion listener's path and removing the last added
        // display object, when a path is being drawn.
        if (getMotionListener().getPath() != null) {
          getMotionListener().setPath(null);

          // The command below invalidates previous enumerations:
          m_panel_Display.getInteractionPane().getDisplayObjects().popBack();

          m_panel_Display.repaint();
        }

        break;
      }
    }

    // Box-modify survives leaving the panel, so the edit can go on after re-entering.
    if (m_panel_Display.getActionMode() != TB_Controller.sm_i_SELECTION_MODIFYBB) {
      m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
    }
    return false;
  }

// mouseEntered is handled with the default.
}
