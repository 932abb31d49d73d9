package com.cymelia.parc.pda.gui.customizer.developer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.ChainListener.ChainableMouseMotionListener;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

/**
 * Default mouse listener for the developer panel, which dispatches on the panel's action mode.
 * Modes 1, 2, 6, 11 and 12 draw a path by dragging, and 3 builds one by clicks. Modes 4 and 5
 * place a point or token. Modes 7, 8, 9 and 10 drag a zoom, selection, copy or cut rectangle.
 * Modes 13 to 15 translate, rotate or scale the selection.
 */
public class DeveloperDisplayPanelMouseListener 
	extends ChainedMouseListener {
   protected DisplayPanel m_panel_Display;
   private Cursor m_cursorSave;
   private Cursor m_cursorCrossHair =  new Cursor(Cursor.CROSSHAIR_CURSOR);

   /**
    * @param panel_Display The panel with the image to watch.
    */
   public DeveloperDisplayPanelMouseListener(DisplayPanel panel_Display) {
      m_panel_Display = panel_Display;
		}

	/** Respond to mouse click by determine what should be done. */
   @Override
   public boolean mouseClicked(MouseEvent ev) {
		int i_x = (int) (ev.getX() / m_panel_Display.getZoom()); 
		int i_y = (int) (ev.getY() / m_panel_Display.getZoom()); 

		boolean b_handled = false;
		// A point or token is placed on one click, and then the mode drops back to 0, so each
		// placement needs the mode set again.
		switch (m_panel_Display.getActionMode()) {
			case DisplayPanel.sm_i_CREATE_POINT:
				{
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				m_panel_Display.getInteractionPane().addDisplayObject(
					new Point(i_x, i_y));
				m_panel_Display.repaint();
				b_handled = true;
				}
				break;
			case DisplayPanel.sm_i_CREATE_BASICTOKEN:
				{
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				BasicToken token = new BasicToken();
				token.setXLoc(i_x);
				token.setYLoc(i_y);
				m_panel_Display.getInteractionPane().addDisplayObject(
					token);
				m_panel_Display.repaint();
				b_handled = true;
				}
				break;
			default:
				break;
			}
		return b_handled;
		}

	/** Switch to the cross hair cursor while the mouse is over the panel. */
   @Override
   public boolean mouseEntered(MouseEvent ev) { 
		// Focus is requested so key events, modifier presses included, reach the panel.
		m_panel_Display.requestFocus();
		// The cursor is saved here and restored on exit.
		m_cursorSave = m_panel_Display.getCursor();
		m_panel_Display.setCursor(m_cursorCrossHair);
   	return false;
   	}

	protected DeveloperDisplayPanelMouseMotionListener getMotionListener() {
		// Get an instance of MMlistener we know how to deal with.
		if (m_cachedMotionListener != null)
			return m_cachedMotionListener; 
		// The first matching before-listener is cached. A null result is not cached, so later
		// calls search again. Callers use the result without a null check, so one must be
		// registered before the drawing modes are used.
		ChainableMouseMotionListener cmml = m_panel_Display.getMouseMotionListener();
		Enumeration enumerator = cmml.getBeforeListeners().elements();
		Object aListener;
		while (enumerator.hasMoreElements()) {
			aListener = enumerator.nextElement();
			if (aListener instanceof DeveloperDisplayPanelMouseMotionListener) {
				m_cachedMotionListener = (DeveloperDisplayPanelMouseMotionListener) aListener;
				return m_cachedMotionListener;
				}
			}
		return null;
		}

	private DeveloperDisplayPanelMouseMotionListener m_cachedMotionListener = null;
	/** Reset the modifier keys and cursor and cancel any drawing
	 in progress when the mouse leaves the panel. */
   @Override
   public boolean mouseExited(MouseEvent ev) { 
		// Process modifier keys maybe preselected
		m_panel_Display.setShiftKeyDown(false);
		m_panel_Display.setAltKeyDown(false);
		m_panel_Display.setCtrlKeyDown(false);

		m_panel_Display.setCursor(m_cursorSave);

		// In the drag drawing modes the path being drawn is the last display object, added on
		// press. Popping it relies on nothing else having been added since.
		switch (m_panel_Display.getActionMode()) {
		case DisplayPanel.sm_i_CREATE_CURVEARRAY:
		case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
		case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
		case DisplayPanel.sm_i_PATH_COPY:
		case DisplayPanel.sm_i_PATH_CUT:
			if (getMotionListener().getPath() != null) {
				getMotionListener().setPath(null);
				// and remove the path being drawn
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack();
				m_panel_Display.repaint();
				}
			break;
		default:
			break;
			}

		// Any mode, rectangle drags and modify operations included, ends when the mouse leaves.
		m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
   	return false;
   	}

	/** Process mouse down either by preparing a path/rectangle for
	 later creation or by starting a drag rectangle.  And store the
	 event information either way it is needed for feedback and completion
	 of the operation.
	 @return boolean Whether or not the event was handled
	*/
   @Override
   public boolean mousePressed(MouseEvent ev) { 
		// Save in case things are removed (like drag rectangle)
		// which needs to keep the mouse coordinates
      m_panel_Display.setLastX(ev.getX());
      m_panel_Display.setLastY(ev.getY());

		boolean b_handled = false; // assume not
		switch (m_panel_Display.getActionMode()) {
		// Each press starts a new path holding the start point and adds it as the last display
		// object. The motion listener extends it during the drag, and release removes or keeps it
		// according to the mode.
		case DisplayPanel.sm_i_CREATE_CURVEARRAY:
		case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
		case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
		case DisplayPanel.sm_i_PATH_COPY:
		case DisplayPanel.sm_i_PATH_CUT:
			{
			// Create a Path for the drawing
			Path aPath = new Path();
			// Save with the MouseMotionListener
			DeveloperDisplayPanelMouseMotionListener mmlistener =
				getMotionListener();
			mmlistener.setPath(aPath);

			//Work out what pixel it is in and move as start in path
			int i_x = (int) (ev.getX() / m_panel_Display.getZoom()); 
			int i_y = (int) (ev.getY() / m_panel_Display.getZoom()); 
			aPath.add(new Point(i_x, i_y));

			// Add the drawing as an object; we'll expand it during dragging.
			m_panel_Display.getInteractionPane().addDisplayObject(aPath);
			b_handled = true;
			}
			break;
		case DisplayPanel.sm_i_CREATE_PATH_VIA_CLICKS:
			{
			// Create a listener to move the drawing with the cursor.
			DeveloperCreatePathViaClickMouseMotionListener tempMouseMotionListener
		= new DeveloperCreatePathViaClickMouseMotionListener(m_panel_Display);
			// Both temporary listeners go ahead of the existing ones for as long as creation
			// lasts. They remove themselves on a right press or on exit.
			m_panel_Display.getMouseMotionListener().prependBeforeListener(
				tempMouseMotionListener);

			// Set up a listener to end this mode on clicks until a new mode is set.
			DeveloperCreatePathViaClickMouseListener tempMouseListener =
		new DeveloperCreatePathViaClickMouseListener(m_panel_Display, 
			tempMouseMotionListener);
			m_panel_Display.getMouseListener().prependBeforeListener(
				tempMouseListener);

			// Make a Path for the drawing
			Path aPath = new Path();
			// Make the link between the listeners
			tempMouseListener.setPath(aPath);
			tempMouseMotionListener.setPath(aPath);

			//Work out what pixel it is in and move as start in path
			int i_x = (int) (ev.getX() / m_panel_Display.getZoom()); 
			int i_y = (int) (ev.getY() / m_panel_Display.getZoom()); 
			aPath.add(new Point(i_x, i_y));
			// Add a second "dummy" point we'll update
			aPath.add(new Point(i_x, i_y));

			// Add the drawing as an object; we'll expand it as the mouse moves.
			m_panel_Display.getInteractionPane().addDisplayObject(aPath);
			b_handled = true;
			}
			break;


			// Cases where the action drags a primitive rectangle.
		case DisplayPanel.sm_i_REGION_ZOOM:
		case DisplayPanel.sm_i_REGION_COPY:
		case DisplayPanel.sm_i_REGION_CUT:
			// The drag rectangle starts with zero size in event coordinates, unlike path points,
			// which are divided by zoom.
			Rectangle rect = new Rectangle(ev.getX(), ev.getY(), 0, 0);
			m_panel_Display.setDragRectangle(rect);
			m_panel_Display.setDragStartX(ev.getX());
			m_panel_Display.setDragStartY(ev.getY());
         m_panel_Display.repaint(rect);
			b_handled = true;
			break;
		case DisplayPanel.sm_i_NORMAL:
			{
			int i_x = ev.getX();
			int i_y = ev.getY();

			// Hit testing uses unrounded image coordinates.
			float f_x = i_x / m_panel_Display.getZoom();
			float f_y = i_y / m_panel_Display.getZoom();

			InteractionPane iw = m_panel_Display.getInteractionPane();

			// Is there a selectable object under the mouse click?
			IPPDRoot selected = iw.getNearestSelectable(f_x, f_y,
				m_panel_Display.getSelectionDistance());

			// A press on empty space starts a selection rectangle (mode 8). Modify mode 5 runs the
			// customizer function here on any button, but over an unselected object only on the
			// right button.
			if (selected == null) {
				if (!m_panel_Display.getShiftKeyDown()) {
					// clear all existing selections if not adding
					m_panel_Display.setSelection(null);
					}	
				if (((m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE) 
					&& SwingUtilities.isRightMouseButton(ev)
					&& m_panel_Display.getAltKeyDown())
				|| (m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_FUNCTION)) {
					// run a function defined in the customizer
					m_panel_Display.runMouseFunction(ev);
				}
				m_panel_Display.setActionMode(DisplayPanel.sm_i_REGION_SELECT);
				// Start the selection rectangle
				Rectangle rectSelect = new Rectangle(ev.getX(), ev.getY(), 0, 0);
				m_panel_Display.setDragRectangle(rectSelect);
				m_panel_Display.setDragStartX(ev.getX());
				m_panel_Display.setDragStartY(ev.getY());
				m_panel_Display.repaint(rectSelect);
				b_handled = true;
				break;
				}

			// An unselected object is added with Shift; otherwise it replaces the selection.
			if (!m_panel_Display.isSelected(selected)) {
				// If it is not selected, add it or make it the selection
				if (m_panel_Display.getShiftKeyDown()) {
					m_panel_Display.addSelection(selected);
					}
				else {
					m_panel_Display.setSelection(selected);
					}
				if (((m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE) 
				&& SwingUtilities.isRightMouseButton(ev) 
					&& m_panel_Display.getAltKeyDown())
				|| ((m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_FUNCTION)
					&& SwingUtilities.isRightMouseButton(ev))) {
					m_panel_Display.runMouseFunction(ev);
					}
				m_panel_Display.repaint();
			} else {
				// If it is selected remove it if we
				// are shift adding or removing.
				if (m_panel_Display.getShiftKeyDown()
					&& !((m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE)
						&& SwingUtilities.isRightMouseButton(ev))) {
					// Shift on a selected object deselects it, repainting just its bounds when it
					// has a bounding box; a right press in combined mode 4 scales it instead.
					m_panel_Display.removeSelection(selected);
					if (selected instanceof IBoundingBox) {
						m_panel_Display.doRepaint((IBoundingBox) selected);
					} else {
						m_panel_Display.repaint();
					}
				} 
				else if (m_panel_Display.getModifyMode() != DisplayPanel.sm_i_MODIFY_DISALLOW) {
					// We pressed on an already selected object;
					// begin a modify operation.
					int i_effectiveModifyMode = 
						m_panel_Display.getModifyMode();
					// Map the combined mode to a single operation by button and modifiers.
					if (i_effectiveModifyMode == DisplayPanel.sm_i_MODIFY_MOUSE) {
						// Combined mode 4 maps to one operation: left translates (1), right with
						// Shift scales (3), right with Alt runs the function (5), and right alone
						// rotates (2). Other buttons keep 4, which matches no case below, so
						// nothing starts.
						if (SwingUtilities.isLeftMouseButton(ev)) {
							// translate
							i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_TRANSLATE;
							}
						else if (SwingUtilities.isRightMouseButton(ev)) {
							if (m_panel_Display.getShiftKeyDown()) {
								// scale
								i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_SCALE;
							}
							else if (m_panel_Display.getAltKeyDown()) {
								// run function
								i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_FUNCTION;
							}
							else {
								// rotate
								i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_ROTATE;
							}
						}
					}
		switch (i_effectiveModifyMode) {
		case DisplayPanel.sm_i_MODIFY_TRANSLATE:
			m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_TRANSLATE);
			break;
		case DisplayPanel.sm_i_MODIFY_ROTATE:
			// Rotate and scale need an IRigidPoseTransform for the pivot. Otherwise only a debug
			// message is printed and the mode stays 0.
			if (selected instanceof IRigidPoseTransform) {
				m_panel_Display.setCenter(
					((IRigidPoseTransform) selected).getDefaultPivotCenter());
				m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_ROTATE);
				}
			else
				DebugOutput.println("Object not a IRigidPoseTransform");
			break;
		case DisplayPanel.sm_i_MODIFY_SCALE:
			if (selected instanceof IRigidPoseTransform) {
				m_panel_Display.setCenter(
					((IRigidPoseTransform) selected).getDefaultPivotCenter());
				m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_SCALE);
			}
			else
				DebugOutput.println("Object not a IRigidPoseTransform");
			break;
		case DisplayPanel.sm_i_MODIFY_FUNCTION:
				// run a function defined in the customizer
			m_panel_Display.runMouseFunction(ev);

		default:
		}
		}
			} // is it already selected
				// Every press on an object in mode 0 counts as handled, even when no operation
				// starts.
				b_handled = true;
				break;  // handled!
			} // if nothing being done
			
		// Modes 4 and 5 act on click, not press. The remaining modes are left unhandled here.
		default:
			break;
		}

   return b_handled;
	 }

	/** Process mouse up by finishing the drawing, rectangle or
	 modify operation in progress.
	*/
   @Override
   public boolean mouseReleased(MouseEvent ev) { 
		boolean b_handled = false; // Assume not
		switch (m_panel_Display.getActionMode()) {
		case DisplayPanel.sm_i_CREATE_CURVEARRAY:
		case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
			{
				// The mode is read before the reset so the branch below can tell 1 from 6.
				int i_mode = m_panel_Display.getActionMode();
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);

				DeveloperDisplayPanelMouseMotionListener mmlistener =
					getMotionListener();
				Path aPath = mmlistener.getPath();
				mmlistener.setPath(null);

				// remove the path from displayobjects 
				// and work with it as being displayed.
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack();

				// A path with no length, such as a press and release without a drag, is dropped
				// and nothing is added.
				if (aPath.getPathLength() <= 0.0f) {
					b_handled = true; // cancel
					break;
					}
				// Coerce the path into a curve array
				CurveArray carray = aPath.asCurveArray();
				// Make it interpolating by default
				carray.setType(2);

				// Mode 1 keeps the interpolating curve as an outline, while mode 6 wraps it in a
				// curvilinear object.
				if (i_mode == DisplayPanel.sm_i_CREATE_CURVEARRAY) {
					// leave it outline
					m_panel_Display.getInteractionPane().addDisplayObject(carray);
					}
				else {
					CurvilinearObject closedcurve = new CurvilinearObject (carray);
					m_panel_Display.getInteractionPane().addDisplayObject(closedcurve);
					}
				}
			b_handled = true; // processed
			break;

		case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
			{
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);

			DeveloperDisplayPanelMouseMotionListener mmlistener =
				getMotionListener();
			Path aPath = mmlistener.getPath();
			mmlistener.setPath(null);

			// remove the path from displayobjects if it is empty
			if (aPath.getPathLength() <= 0.0f) 
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack();
			}
			b_handled = true;
			break;
		case DisplayPanel.sm_i_PATH_COPY:
			{
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);

				DeveloperDisplayPanelMouseMotionListener mmlistener =
					getMotionListener();
				Path aPath = mmlistener.getPath();
				mmlistener.setPath(null);

				// remove the path from displayobjects 
				// and work with it as being displayed.
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack();

				// In modes 11 and 12 the path is always removed. It only serves to copy or cut
				// along when it has length.
				if (aPath.getPathLength() > 0.0f) {
					// do action
					m_panel_Display.getInteractionPane().Copy(aPath);
					}
				}
			b_handled = true;
			break;
		case DisplayPanel.sm_i_PATH_CUT:
			{
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);

				DeveloperDisplayPanelMouseMotionListener mmlistener =
					getMotionListener();
				Path aPath = mmlistener.getPath();
				mmlistener.setPath(null);

				// remove the path from displayobjects 
				// and work with it as being displayed.
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack();

				if (aPath.getPathLength() > 0.0f) {
					// do action
					m_panel_Display.getInteractionPane().Cut(aPath);
					}
				}
			b_handled = true;
			break;

		case DisplayPanel.sm_i_REGION_SELECT:
			{ 
			Rectangle rectSelect = m_panel_Display.getDragRectangle();
			if (rectSelect != null) {
				InteractionPane iw = m_panel_Display.getInteractionPane();
				DList dl_selections =  iw.selectables(	rectSelect );
	
				// Shift adds everything selectable in the rectangle; otherwise it replaces the
				// selection.
				if (m_panel_Display.getShiftKeyDown()) {
					m_panel_Display.addSelections(dl_selections);
					}
				else {
					// replace all existing selections
					m_panel_Display.setSelections(dl_selections);
					}
	
				m_panel_Display.repaint();
				}
	
			// If we're done with this, then go back to regular
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
			// And clear the box for future use.
			m_panel_Display.setDragRectangle(null);
			b_handled = true;
			}
			break;
		case DisplayPanel.sm_i_REGION_CUT:  // rectangular cut
			{
			// ask the rectangle for cutting
			Rectangle rectCut = m_panel_Display.getDragRectangle();
			// If we're done with this, then go back to regular
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
			// And clear the box for future use.
			m_panel_Display.setDragRectangle(null);
			if (rectCut != null) {
				// Actually make the cut
				m_panel_Display.getInteractionPane().Cut(rectCut);
				}
			b_handled = true;
		}
		break;

		case DisplayPanel.sm_i_REGION_COPY:  // rectangular copy
			{
			// ask the rectangle for copying
			Rectangle rectCopy = m_panel_Display.getDragRectangle();
			// If we're done with this, then go back to regular
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
			// And clear the box for future use.
			m_panel_Display.setDragRectangle(null);
			if (rectCopy != null) {
				// Actually make the copy
				m_panel_Display.getInteractionPane().Copy(rectCopy);
				}
			b_handled = true;
		}
		break;

		case DisplayPanel.sm_i_REGION_ZOOM:
			{
			// User has selected a rectangular zoom region.
			// Get the shape and resize the display to it.
			Rectangle rectZoom = m_panel_Display.getDragRectangle();
			if (rectZoom != null) {
				// Both sides must exceed 3 pixels. A smaller drag, such as a plain click, only
				// ends the mode.
				if (rectZoom.height > 3 && rectZoom.width > 3) {
					m_panel_Display.getInteractionPane().
						setZoom(rectZoom);
						}
					}
			// If we're done with this, then go back to regular
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
			// And clear the box for future use.
			m_panel_Display.setDragRectangle(null);
			b_handled = true;
			}
			break;

		case DisplayPanel.sm_i_SELECTION_TRANSLATE:
		case DisplayPanel.sm_i_SELECTION_ROTATE:
		case DisplayPanel.sm_i_SELECTION_SCALE:
			// End the modify operation.
			m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
			// Ending a translate, rotate or scale also clears the selection box.
			m_panel_Display.clearSelectionsBox();
			b_handled = true;
			break;
		default:
			break;
		}
   return b_handled;  // note: "true" means some action taken.
	}

	public Cursor getCursorSave() {
		return m_cursorSave;
		}
}
