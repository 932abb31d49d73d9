/*
 * Starts a draw path at the press point through the controller; on release, the controller's
 * analyzePath decides the outcome, and its result is returned unchanged.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

public class is0_ChainedMouseDrawListener extends ChainedMouseListener {


 protected is0_Controller m_Controller_controller = null;
 protected DisplayPanel m_displayPanel = null;
    

    public
	is0_ChainedMouseDrawListener(is0_Controller theController) {
        m_Controller_controller = theController;
        m_displayPanel = theController.getPanel();
    }

    public
	boolean mousePressed(MouseEvent e) {

	// The point uses raw panel coordinates, with no division by zoom.
	m_Controller_controller.startDrawPath(new PenPoint(e.getX(),e.getY()));

	return( true );

    }

    public
	boolean mouseReleased(MouseEvent e) {
	return( m_Controller_controller.analyzePath(e) );
    }

}
