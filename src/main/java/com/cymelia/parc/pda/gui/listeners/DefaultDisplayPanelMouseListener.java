package com.cymelia.parc.pda.gui.listeners;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

/**
 * The default mouse listener. It runs in the event dispatch thread and
 * calls panel.runMouseFunction(ev) for some mouse button and modifier
 * combinations.
 */
public class DefaultDisplayPanelMouseListener implements MouseListener
{
	private DisplayPanel m_panel_Display;
	private Cursor m_cursorSave;
	private Cursor m_cursorCrossHair = new Cursor(Cursor.CROSSHAIR_CURSOR);

	public DefaultDisplayPanelMouseListener(DisplayPanel panel_Display)
	{
		m_panel_Display = panel_Display;
	}

	/**
	 * Mouse Clicked -> Adds points and tokens to InteractionPane
	 * upon click
	 */
	@Override
	public void mouseClicked(MouseEvent ev)
	{
		s.last_event = ev;
		int i_x = (int) ((float) ev.getX() / m_panel_Display.getZoom());
		int i_y = (int) ((float) ev.getY() / m_panel_Display.getZoom());
		switch (m_panel_Display.getActionMode())
		{
			// Modes 4 and 5 are one-shot. The mode drops to 0 before the object is placed, so each
			// arming adds exactly one object, at world coordinates.
			case DisplayPanel.sm_i_CREATE_POINT: // adds point to display at click
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				m_panel_Display.getInteractionPane().addDisplayObject(new Point(i_x, i_y));
				m_panel_Display.repaint(ev.getX(), ev.getY(), 1, 1);
				break;
			case DisplayPanel.sm_i_CREATE_BASICTOKEN: // adds token to display at click
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				BasicToken token = new BasicToken();
				token.setXLoc(i_x);
				token.setYLoc(i_y);
				m_panel_Display.getInteractionPane().addDisplayObject(token);
				m_panel_Display.repaint();
				break;
		}
		DebugOutput.println("mouseClicked");
	}

	@Override
	public void mouseEntered(MouseEvent ev)
	{
		// Motion and key listeners are attached only while the pointer is inside the panel;
		// mouseExited removes them again.
		m_panel_Display.addMouseMotionListener(m_panel_Display
			.getMouseMotionListener());
		// request focus to receive keyboard events.
		m_panel_Display.requestFocus();
		m_panel_Display.addKeyListener(m_panel_Display.getKeyListener());
		// Saved so mouseExited can restore whatever cursor the panel had before.
		m_cursorSave = m_panel_Display.getCursor();
		m_panel_Display.setCursor(m_cursorCrossHair); // set cursor to cross-hair
	}

	@Override
	public void mouseExited(MouseEvent ev)
	{
		m_panel_Display.removeMouseMotionListener(m_panel_Display
			.getMouseMotionListener());
		// With the key listener gone, key releases would be missed. The flags below are therefore
		// cleared here rather than left stuck down.
		m_panel_Display.removeKeyListener(m_panel_Display.getKeyListener());
		// reset the modifier keys...
		m_panel_Display.setShiftKeyDown(false);
		m_panel_Display.setAltKeyDown(false);
		m_panel_Display.setCtrlKeyDown(false);
		m_panel_Display.setCursor(m_cursorSave);
		switch (m_panel_Display.getActionMode())
		{
			// For drag-created paths only the tracking is dropped; the path already added to the
			// pane is not removed here.
			case DisplayPanel.sm_i_CREATE_CURVEARRAY:
			case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
			case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
			case DisplayPanel.sm_i_PATH_COPY:
			case DisplayPanel.sm_i_PATH_CUT:
			{
				// drop the path being tracked by the motion listener
				DefaultDisplayPanelMouseMotionListener mmlistener = (DefaultDisplayPanelMouseMotionListener) m_panel_Display
					.getMouseMotionListener().getDefaultListener();
				mmlistener.setPath(null);
				break;
			}
		}
		// Any pending mode, including an armed one-shot mode, is cancelled when the pointer
		// leaves.
		m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
	}

	@Override
	public void mousePressed(MouseEvent ev)
	{
		// The last position is stored in screen coordinates, unlike the world coordinates used for
		// paths.
		m_panel_Display.setLastX(ev.getX());
		m_panel_Display.setLastY(ev.getY());
		switch (m_panel_Display.getActionMode())
		{
			case DisplayPanel.sm_i_NORMAL:
			{
				// search for the nearest selectable within the selection distance.
				int i_x = ev.getX(); // need screen co-ordinates
				int i_y = ev.getY();
				// The nearest-selectable search runs in world units against the selection
				// distance.
				float f_x = (float) i_x / m_panel_Display.getZoom();
				float f_y = (float) i_y / m_panel_Display.getZoom();
				InteractionPane iw = m_panel_Display.getInteractionPane();
				IPPDRoot selected = iw.getNearestSelectable(f_x, f_y,
					m_panel_Display.getSelectionDistance());
				if (selected == null)
				{
					// if shift key is not down, clear the old selection
					if (!m_panel_Display.getShiftKeyDown())
						m_panel_Display.setSelection(null);
					// start a rubber band selection
					m_panel_Display.setActionMode(DisplayPanel.sm_i_REGION_SELECT);
					// The rubber band starts empty and is kept in screen coordinates. Mode 8
					// finishes it on release.
					Rectangle rect = new Rectangle(ev.getX(), ev.getY(), 0, 0);
					m_panel_Display.setDragRectangle(rect);
					m_panel_Display.setDragStartX(ev.getX());
					m_panel_Display.setDragStartY(ev.getY());
					m_panel_Display.repaint(rect); // just draws the initial area
					break;
				}
				// selected contains the IPPDRoot
				if (!m_panel_Display.isSelected(selected))
				{
					// if not already selected then add/replace it
					if (m_panel_Display.getShiftKeyDown())
						m_panel_Display.addSelection(selected);
					else
						m_panel_Display.setSelection(selected);
					// A press on an object not yet selected only selects it. The one exception is
					// modify mode 4 with Alt+right, which also runs the mouse function at once.
					// Only presses on an already selected object reach the modify handling below.
					if (m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_MOUSE
						&& SwingUtilities.isRightMouseButton(ev)
						&& m_panel_Display.getAltKeyDown())
					{
						// alt + right button => run the mouse function
						m_panel_Display.runMouseFunction(ev);
					}
					m_panel_Display.repaint();
					break;
				}
				if (m_panel_Display.getModifyMode() == DisplayPanel.sm_i_MODIFY_DISALLOW)
				{
					// no modify mode
					break;
				}
				int i_effectiveModifyMode = m_panel_Display.getModifyMode();
				// Mode 4 picks the action from the button. Left gives 1 (action 13), right gives 2
				// (action 14), Shift+right gives 3 (action 15), and Alt+right gives 5 (the mouse
				// function). Shift wins over Alt. A middle press leaves 4, which matches no case
				// below and does nothing.
				if (i_effectiveModifyMode == DisplayPanel.sm_i_MODIFY_MOUSE)
				{
					// interpret mouse button
					if (SwingUtilities.isLeftMouseButton(ev))
					{
						i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_TRANSLATE;
					}
					else if (SwingUtilities.isRightMouseButton(ev))
					{
						if (m_panel_Display.getShiftKeyDown())
							i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_SCALE;
						else if (m_panel_Display.getAltKeyDown())
						{
							i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_FUNCTION;
						}
						else
							i_effectiveModifyMode = DisplayPanel.sm_i_MODIFY_ROTATE;
					}
				}
				// if the mouse event and modifymode are compatible
				switch (i_effectiveModifyMode)
				{
					case DisplayPanel.sm_i_MODIFY_TRANSLATE:
						m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_TRANSLATE);
						break;
					// Modes 2 and 3 need a pivot center, so only an IRigidPoseTransform selection
					// starts action 14 or 15. Any other selection only logs.
					case DisplayPanel.sm_i_MODIFY_ROTATE:
						// check if the selection is a IRigidPoseTransform object
						if (selected instanceof IRigidPoseTransform)
						{
							m_panel_Display.setCenter(((IRigidPoseTransform) selected)
								.getDefaultPivotCenter());
							m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_ROTATE);
						}
						else
						{
							DebugOutput.println("Object not a IRigidPoseTransform");
						}
						break;
					case DisplayPanel.sm_i_MODIFY_SCALE:
						if (selected instanceof IRigidPoseTransform)
						{
							m_panel_Display.setCenter(((IRigidPoseTransform) selected)
								.getDefaultPivotCenter());
							m_panel_Display.setActionMode(DisplayPanel.sm_i_SELECTION_SCALE);
						}
						else
						{
							DebugOutput.println("Object not a IRigidPoseTransform");
						}
						break;
					case DisplayPanel.sm_i_MODIFY_FUNCTION:
						m_panel_Display.runMouseFunction(ev);
						break;
				}
				break;
			}
			case DisplayPanel.sm_i_CREATE_CURVEARRAY:
				// create a rectangle path and add a MotionListener to set the real XY
				// coordinates
			case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
				// create a line path and add a MotionListener to set the real XY
				// coordinates
			case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
				// create polyline path and add a MotionListener to set the real XY
				// coordinates
			case DisplayPanel.sm_i_PATH_COPY:
			case DisplayPanel.sm_i_PATH_CUT:
			{
				// the motion listener tracks the mouse until it is released
				DefaultDisplayPanelMouseMotionListener mmlistener = (DefaultDisplayPanelMouseMotionListener) m_panel_Display
					.getMouseMotionListener().getDefaultListener();
				// create a path,
				// add it to the interaction pane
				// and set it up for the mouse listener
				Path aPath = new Path();
				// The path starts with one world point and is handed to the default motion
				// listener.
				mmlistener.setPath(aPath);
				// need to convert mouse coordinates to world coordinates for the path
				int i_x = (int) ((float) ev.getX() / m_panel_Display.getZoom());
				int i_y = (int) ((float) ev.getY() / m_panel_Display.getZoom());
				aPath.add(new Point(i_x, i_y));
				// Added last to the pane. mouseReleased pops the last display object, so it relies
				// on this path still being last.
				m_panel_Display.getInteractionPane().addDisplayObject(aPath);
				break;
			}
			case DisplayPanel.sm_i_CREATE_PATH_VIA_CLICKS:
			{
				// add a mouse listener that allows mouse motion tracking from mouse
				// clicks
				// just like line mode only do not remove listener until a right
				// button click.
				CreatePathViaClickMouseMotionListener tempMouseMotionListener = new CreatePathViaClickMouseMotionListener(
					m_panel_Display);
				// Created before the mouse listener because that listener needs it to unchain it
				// again. Both are prepended so they see events before the default listeners.
				m_panel_Display.getMouseMotionListener().prependBeforeListener(
					tempMouseMotionListener);
				CreatePathViaClickMouseListener tempMouseListener = new CreatePathViaClickMouseListener(
					m_panel_Display, tempMouseMotionListener);
				m_panel_Display.getMouseListener().prependBeforeListener(
					tempMouseListener);
				// create a path,
				// add it to the interaction pane
				// and set it up for the mouse listener
				Path aPath = new Path();
				tempMouseListener.setPath(aPath);
				tempMouseMotionListener.setPath(aPath);
				// need to convert mouse coordinates to world coordinates for the path
				int i_x = (int) ((float) ev.getX() / m_panel_Display.getZoom());
				int i_y = (int) ((float) ev.getY() / m_panel_Display.getZoom());
				// Two equal points: the first is the start, the second is the motion point that
				// the click listeners pop and re-push. Those listeners need both to be present.
				aPath.add(new Point(i_x, i_y));
				aPath.add(new Point(i_x, i_y));
				m_panel_Display.getInteractionPane().addDisplayObject(aPath);
				break;
			}
			case DisplayPanel.sm_i_REGION_ZOOM:
			case DisplayPanel.sm_i_REGION_COPY:
			case DisplayPanel.sm_i_REGION_CUT:
			{
				// create a area rectangle with zero height and width
				// display the initial rubber band location.
				Rectangle rect = new Rectangle(ev.getX(), ev.getY(), 0, 0);
				// set the drag rect
				m_panel_Display.setDragRectangle(rect);
				// The drag start is stored alongside the empty rectangle, all in screen
				// coordinates. Release in mode 7, 9 or 10 uses the rectangle.
				m_panel_Display.setDragStartX(ev.getX());
				m_panel_Display.setDragStartY(ev.getY());
				m_panel_Display.repaint(rect); // just draws the initial area
				break;
			}
		}
		DebugOutput.println("mousePressed");
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{
		Path aPath;
		switch (m_panel_Display.getActionMode())
		{
			case DisplayPanel.sm_i_CREATE_CURVEARRAY:
			case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
			{
				// create a path, leave it in the interaction pane and remove listener
				int i_mode = m_panel_Display.getActionMode();
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				// save the path and set the display motion listener's path to
				// null
				DefaultDisplayPanelMouseMotionListener mmlistener = (DefaultDisplayPanelMouseMotionListener) m_panel_Display
					.getMouseMotionListener().getDefaultListener();
				// The temporary path is popped from the pane. It is replaced by a curve array
				// (mode 1) or a CurvilinearObject (mode 6), and a zero-length path leaves nothing
				// behind.
				aPath = mmlistener.getPath();
				mmlistener.setPath(null);
				// remove the path from the interaction pane
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack(); // last object
				// Add a single polyline only if non-zero length
				if (aPath.getPathLength() > 0.0F)
				{
					if (i_mode == DisplayPanel.sm_i_CREATE_CURVEARRAY)
					{
						// add the path as a curve array
						m_panel_Display.getInteractionPane().addDisplayObject(
							aPath.asCurveArray());
					}
					else
					{
						// add the path as a simple curvilinear object
						m_panel_Display.getInteractionPane().addDisplayObject(
							new CurvilinearObject(aPath.asCurveArray()));
					}
				}
				break;
			}
			case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
			{
				// create a line, leave it in the interaction pane and remove listener
				// after mouse release.
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				// save the path and set the display motion listener's path to
				// null
				DefaultDisplayPanelMouseMotionListener mmlistener = (DefaultDisplayPanelMouseMotionListener) m_panel_Display
					.getMouseMotionListener().getDefaultListener();
				// A line path stays in the pane as drawn; only a zero-length one is popped.
				aPath = mmlistener.getPath();
				mmlistener.setPath(null);
				// remove the path if 0 length
				if (aPath.getPathLength() <= 0.0F)
				{
					m_panel_Display.getInteractionPane().getDisplayObjects().popBack(); // last object
				}
				break;
			}
			case DisplayPanel.sm_i_CREATE_PATH_VIA_CLICKS:
			{
				// In this case we want to do nothing and leave the mouse listener
				// active
				// until further clicks remove it
				break;
			}
			case DisplayPanel.sm_i_REGION_ZOOM:
			{
				// Each drag-rectangle mode saves the rectangle, clears it and returns to 0 before
				// acting on the saved copy.
				Rectangle rectZoom = m_panel_Display.getDragRectangle();
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				m_panel_Display.setDragRectangle(null);
				m_panel_Display.getInteractionPane().setZoom(rectZoom);
				break;
			}
			case DisplayPanel.sm_i_REGION_SELECT:
			{
				Rectangle rectSelect = m_panel_Display.getDragRectangle();
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				m_panel_Display.setDragRectangle(null);
				// call iw.selectables with rectSelect
				InteractionPane iw = m_panel_Display.getInteractionPane();
				// With Shift down the hits are added to the current selection; otherwise they
				// replace it.
				DList dl_selections = iw.selectables(rectSelect);
				// set the current selection
				if (m_panel_Display.getShiftKeyDown())
					m_panel_Display.addSelections(dl_selections);
				else
					m_panel_Display.setSelections(dl_selections);
				m_panel_Display.repaint();
				break;
			}
			case DisplayPanel.sm_i_REGION_COPY:
			{
				Rectangle rectCopy = m_panel_Display.getDragRectangle();
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				m_panel_Display.setDragRectangle(null);
				m_panel_Display.getInteractionPane().Copy(rectCopy);
				break;
			}
			case DisplayPanel.sm_i_REGION_CUT:
			{
				Rectangle rectCut = m_panel_Display.getDragRectangle();
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				m_panel_Display.setDragRectangle(null);
				m_panel_Display.getInteractionPane().Cut(rectCut);
				break;
			}
			case DisplayPanel.sm_i_PATH_COPY:
			{
				// set the action mode back to select
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				// save the path and set the display motion listener's path to
				// null
				DefaultDisplayPanelMouseMotionListener mmlistener = (DefaultDisplayPanelMouseMotionListener) m_panel_Display
					.getMouseMotionListener().getDefaultListener();
				// This path is always popped from the pane. Copy (mode 11) or Cut (mode 12)
				// receives it only when it has non-zero length.
				aPath = mmlistener.getPath();
				mmlistener.setPath(null);
				// remove the path from the interaction pane
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack(); // last object
				// copy only if non-zero length
				if (aPath.getPathLength() > 0.0F)
					m_panel_Display.getInteractionPane().Copy(aPath);
				break;
			}
			case DisplayPanel.sm_i_PATH_CUT:
			{
				// set the action mode back to select
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				// save the path and set the display motion listener's path to
				// null
				DefaultDisplayPanelMouseMotionListener mmlistener = (DefaultDisplayPanelMouseMotionListener) m_panel_Display
					.getMouseMotionListener().getDefaultListener();
				aPath = mmlistener.getPath();
				mmlistener.setPath(null);
				// remove the path from the interaction pane
				m_panel_Display.getInteractionPane().getDisplayObjects().popBack(); // last object
				// cut only if non-zero length
				if (aPath.getPathLength() > 0.0F)
					m_panel_Display.getInteractionPane().Cut(aPath);
				break;
			}
			// Modes 13 to 15 were set on press from the modify mode; release only ends them.
			case DisplayPanel.sm_i_SELECTION_TRANSLATE:
			case DisplayPanel.sm_i_SELECTION_ROTATE:
			case DisplayPanel.sm_i_SELECTION_SCALE:
			{
				m_panel_Display.setActionMode(DisplayPanel.sm_i_NORMAL);
				break;
			}
		}
		DebugOutput.println("mouseReleased");
	}
}
