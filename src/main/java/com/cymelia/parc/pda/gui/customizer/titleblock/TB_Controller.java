/*
 * Holds the title-block editing state that the mouse listener reads: which box corner is grabbed
 * and the rubber-band rectangle being dragged. The constructor registers the controller with the
 * interaction pane and caches that pane's display panel. adjustDragRectangle reshapes the stored
 * rectangle by keeping the corner opposite the grabbed one fixed and spanning it to the cursor.
 */
package com.cymelia.parc.pda.gui.customizer.titleblock;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.Controller;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;

/// Controller for title block mode
public class TB_Controller extends Controller {
  /** Registers this controller with the interaction pane. */
  public TB_Controller(InteractionPane interaction_pane, TB_Customizer customizer) {
    m_interaction_pane = interaction_pane;
    m_display_panel = interaction_pane.getDisplayPanel();
    // link in self
    interaction_pane.setController(this);
    m_customizer = customizer;
  }

  InteractionPane m_interaction_pane;

  DisplayPanel m_display_panel;

  public TB_Customizer m_customizer; ///< pointer to the customizer

  /** Action modes for title block mode.*/
  public static final int sm_i_SELECTION_MODIFYBB = 17; ///< Translating a rectangle
  /**
   * The mouse listener passes these values to setActionMode; a press on empty space in insert-new
   * modify mode enters mode 18.
   */
  public static final int sm_i_SELECTION_INERTNEW = 18; ///< Inserting a new rectangle

  /** Modify modes for title block mode.*/
  public static final int sm_i_MODIFY_BB = 6;
  public static final int sm_i_MODIFY_INSERTNEW = 7;

  /**
   * -1 means no corner is grabbed; isCornerIndexSet treats any non-negative value as set.
   */
  private int m_corner_index = -1; ///< Corner of box selected: 0 1 2 3

  private BoundingBox m_drag_rectangle = null;

  public int getCornerIndex() {
    return m_corner_index;
  }

  public void setCornerIndex(int index) {
    m_corner_index = index;
  }

  public boolean isCornerIndexSet() {
    if (m_corner_index >= 0) {
      return true;
    } else {
      return false;
    }
  }

  public void adjustDragRectangle(int cur_x, int cur_y, int corner_index) {

    float ulx = 0;
    float uly = 0;
    float lrx = 0;
    float lry = 0;
    float anchor_x = cur_x;
    float anchor_y = cur_y;

    // With no rectangle set, the call does nothing.
    if (m_drag_rectangle == null) {
      return;
    }

    ulx = m_drag_rectangle.getBoundingBoxUpperLeftX();
    uly = m_drag_rectangle.getBoundingBoxUpperLeftY();
    lrx = m_drag_rectangle.getBoundingBoxLowerRightX();
    lry = m_drag_rectangle.getBoundingBoxLowerRightY();

    // The anchor is the corner diagonally opposite the grabbed one: 0 upper-left, 1 upper-right, 2
    // lower-right, 3 lower-left. Any other index leaves the rectangle unchanged.
    switch (corner_index) {
      case 0:
        anchor_x = lrx;
        anchor_y = lry;
        break;
      case 1:
        anchor_x = ulx;
        anchor_y = lry;
        break;
      case 2:
        anchor_x = ulx;
        anchor_y = uly;
        break;
      case 3:
        anchor_x = lrx;
        anchor_y = uly;
        break;
      default:
      return;
    }

    // Min and max keep the box ordered when the cursor crosses the anchor; for example, anchor
    // (10,10) with cursor (4,20) gives (4,10)-(10,20).
    float start_x = Fmath.min(cur_x, anchor_x);
    float start_y = Fmath.min(cur_y, anchor_y);
    float end_x = Fmath.max(cur_x, anchor_x);
    float end_y = Fmath.max(cur_y, anchor_y);

    m_drag_rectangle = new BoundingBox(start_x, start_y, end_x, end_y);

  }

  public void setDragRectangle(BoundingBox bb) {
    if (bb != null) {
      m_drag_rectangle = new BoundingBox(bb);
    } else {
      m_drag_rectangle = null;
    }
  }

  /**
   * On mouse release the listener scales this rectangle by 1/zoom, applies it to the selected text
   * line, then clears it with setDragRectangle(null).
   */
  public BoundingBox getDragRectangle() {
    return m_drag_rectangle;
  }
}
