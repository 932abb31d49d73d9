package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/** DisplayPanelMouseMotionListener.java

    The mouseevent is given to listeners to decide what to do.
    Actions are dependent on the machine state.
*/
public class DefaultDisplayPanelMouseMotionListener implements MouseMotionListener
{
	private DisplayPanel m_panel_Display;
    private Path m_Path;

    public void setPath(Path aPath) { m_Path = aPath; }
    public Path getPath() { return m_Path; }

    public DefaultDisplayPanelMouseMotionListener(DisplayPanel panel_Display)
    {
        m_panel_Display = panel_Display;
    }

	/**
	 * Called for every drag step. What happens depends on the panel's action mode, and modes not
	 * listed below ignore drags.
	 */
	public void mouseDragged(MouseEvent ev)
	{
		switch(m_panel_Display.getActionMode())
		{
				// Modes that extend the current path
			case DisplayPanel.sm_i_CREATE_CURVEARRAY:
			case DisplayPanel.sm_i_CREATE_PATH_VIA_DRAG:
			case DisplayPanel.sm_i_CREATE_CURVILINEAROBJECT:
			case DisplayPanel.sm_i_PATH_COPY:
			case DisplayPanel.sm_i_PATH_CUT:
			{
				int i_evX = ev.getX();
				int i_evY = ev.getY();

					// Get coords according to zoom
				float f_zoom = m_panel_Display.getZoom();
				// Event coordinates are screen pixels. Dividing by the zoom gives model
				// coordinates, truncated toward zero: x=301 at zoom 2.0 gives 150.
				int i_x = (int)((float)i_evX/f_zoom);
				int i_y = (int)((float)i_evY/f_zoom);

					// Get the last point
				Point lastPoint = (Point) m_Path.back();
				int i_lastx = Fmath.floor(lastPoint.getXf());
				int i_lasty = Fmath.floor(lastPoint.getYf());

					// Add the new point to the scribble.
				m_Path.add(new Point(i_x, i_y));

					// Show the position in the Title.  NOT necessary
				m_panel_Display.getInteractionPane().showPosition(i_x, i_y);

					// Calculate the repaint region and repaint
				Rectangle rectClip = new Rectangle((int)(Math.min(i_lastx,i_x) * f_zoom),
												   (int)(Math.min(i_lasty,i_y) * f_zoom),
												   (int)(Math.max(1,Math.abs(i_lastx-i_x)) * f_zoom),
												   (int)(Math.max(1,Math.abs(i_lasty-i_y)) * f_zoom));
				// The clip is built in model units and scaled back by the zoom. Width and height
				// are at least 1, so a purely horizontal or vertical step still repaints
				// something. Growing by 2 covers pixels just outside the segment's bounds.
				rectClip.grow(2,2);
				m_panel_Display.repaint(rectClip);
				break;
			}
				// Modes that drag a rectangle
			case DisplayPanel.sm_i_REGION_ZOOM:
			case DisplayPanel.sm_i_REGION_SELECT:
			case DisplayPanel.sm_i_REGION_COPY:
			case DisplayPanel.sm_i_REGION_CUT:
			{
				// The old rectangle is copied before adjusting so the union covers both the old
				// and the new outline, and the old one gets erased.
				Rectangle rect = new Rectangle(m_panel_Display.getDragRectangle()); // get current drag rect,
				m_panel_Display.adjustDragRectangle(ev.getX(), ev.getY());	// adjust it with the new mouse position
				rect = rect.union(m_panel_Display.getDragRectangle());// get the union of the two rectangles,
				rect.grow(1,1);						// grow it so it won't have cowlicks,
				m_panel_Display.repaint(rect);
				break;
			}
				// Translate selections
			case DisplayPanel.sm_i_SELECTION_TRANSLATE:
			{
				int i_x = ev.getX();
				int i_y = ev.getY();

				// Uses raw screen coordinates, not zoom-divided ones. Storing the last position
				// makes each delta incremental: last x 100, now 105 gives 5.
				int i_deltaX = i_x - m_panel_Display.getLastX();
				int i_deltaY = i_y - m_panel_Display.getLastY();

				m_panel_Display.setLastX(i_x);
				m_panel_Display.setLastY(i_y);

				m_panel_Display.translateSelections(i_deltaX, i_deltaY);

				m_panel_Display.getInteractionPane().setDirty(true);
				m_panel_Display.repaint();
				break;
			}
				// Rotate selections
			case DisplayPanel.sm_i_SELECTION_ROTATE:
			{
				int i_x = ev.getX();
				int i_y = ev.getY();

				m_panel_Display.rotateSelections(i_x, i_y);

				m_panel_Display.getInteractionPane().setDirty(true);
				m_panel_Display.repaint();
				break;
			}
				// Scale selections
			case DisplayPanel.sm_i_SELECTION_SCALE:
			{
				int i_x = ev.getX();
				int i_y = ev.getY();

				m_panel_Display.scaleSelections(i_x, i_y);

				m_panel_Display.getInteractionPane().setDirty(true);
				m_panel_Display.repaint();
				break;
			}
		}
	}

	/**
	 * Only reports the position, in model coordinates. Nothing is drawn.
	 */
	public void mouseMoved(MouseEvent ev)
	{
			// Show the position in the Title
		int i_x = (int)((float)ev.getX()/m_panel_Display.getZoom());
		int i_y = (int)((float)ev.getY()/m_panel_Display.getZoom());

		m_panel_Display.getInteractionPane().showPosition(i_x, i_y);
	}
}
