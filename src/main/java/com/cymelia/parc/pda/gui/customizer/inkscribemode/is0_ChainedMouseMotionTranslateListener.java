/*
 * Moves the display panel's current selections along with a mouse drag. startPath records the
 * press point as the first point of a new pen path and takes a copy of the selections box. After
 * that, each drag appends a point while doTranslate is set and shifts the selections by the change
 * since the last point.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

public class is0_ChainedMouseMotionTranslateListener extends ChainedMouseMotionListener {

	//Path being drawn
	protected PenPath m_penPath = new PenPath();

	//Displaypanel to draw on
	protected DisplayPanel m_displayPanel;

	//Underlying controller
	protected is0_Controller m_controller;

	private IBoundingBox m_BBox_selectionsBox = null;
	private BoundingBox mergeBox = new BoundingBox();
	private IBoundingBox newSelectionsBox = null;

	public is0_ChainedMouseMotionTranslateListener(is0_Controller controller) {
		m_controller = controller;
		m_displayPanel = controller.getPanel();
	}

	private int last_x;
	private int last_y;


	private float m_f_zoom = 1;
	public void setZoom(float zoom) {
		m_f_zoom = zoom;
	}


	public void startPath(PenPoint p) {

		// startPath must run before dragging, because last_x and last_y are the base of the first
		// move.
		last_x = (int) p.getXf();
		last_y = (int) p.getYf();
		m_penPath = new PenPath();
		p.setOwningObject(m_penPath);
		m_penPath.add(p);

		m_BBox_selectionsBox =  new BoundingBox(m_displayPanel.getSelectionsBox());
	}

	public PenPath getPath() {
		return m_penPath;
	}

	public boolean doTranslate = false;
	/**
	 * *****************
	 * Mouse was dragged; moves the selections along with it
	 */
	public boolean mouseDragged(MouseEvent e) {
			// While doTranslate is false, the drag passes on unchanged.
			if(doTranslate) {
					int x = e.getX();
					int y = e.getY();
					// Repeated positions are skipped, so no zero moves or duplicate points are
					// added.
					if ((x != last_x) || (y != last_y)) {
						PenPoint p = new PenPoint(x, y, m_penPath);
						m_penPath.add(p);

						//Update the points
						m_displayPanel.translateSelections(x - last_x, y - last_y);

						m_displayPanel.repaint();

						// Example: from (10,20) to (13,18) the selections move by (3,-2), and
						// (13,18) becomes the next base.
						last_x = x;
						last_y = y;
						return true;
					}
				}

				
			//Return true to deliver the event to the next recipient
			return true;
	}


	

}
