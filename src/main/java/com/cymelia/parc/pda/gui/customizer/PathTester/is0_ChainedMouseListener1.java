/*
 * On press, starts a new path or a selection move in the motion listener. On release, records the
 * resulting PenPath, takes it off the display, repaints and moves the controller to the next
 * instance. Both handlers return true.
 */
package com.cymelia.parc.pda.gui.customizer.PathTester;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

public class is0_ChainedMouseListener1 extends ChainedMouseListener {
	
	protected PT_Controller m_Controller_controller;
	protected DisplayPanel m_displayPanel;
	protected is0_ChainedMouseMotionListener m_mousedragger;
	protected int m_i_currentPriority;
	 
public is0_ChainedMouseListener1(PT_Controller theController, is0_ChainedMouseMotionListener mousedragger) {
	super();
	
	m_Controller_controller = theController;
	m_displayPanel = theController.getPanel();
	m_mousedragger = mousedragger;
}
public boolean mousePressed(MouseEvent e) {
  
  PenPoint p = new PenPoint(e.getX(), e.getY());
  m_mousedragger.startPath(p);
  
	
	return true;
}
public boolean mouseReleased(MouseEvent e) {
  PenPath p = m_mousedragger.getPath();
  
  // stick the PenPath just created by the user into StrokeDataAnalysis
  
  StrokeDataAnalysis.strokeValues(p);
  // In drawing mode startPath added this path as a display object, so it is removed here once
  // recorded.
  m_displayPanel.getInteractionPane().removeDisplayObject(p);
  m_displayPanel.repaint();
  // Called after the stroke is recorded, so a final display of collected strokes includes it.
  m_Controller_controller.doNextInstance();
  return true;
}
}
