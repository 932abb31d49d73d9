/*
 * Remembers where a press started and, on release, has the controller create an undoable object
 * from the press and release coordinates and then remove its registered listeners. Both handlers
 * return false.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;

import java.awt.event.MouseEvent;

//listener after drag
public class is0_ChainedMouseAfterListener extends ChainedMouseListener {
    is0_Controller m_Controller;
    private int m_i_initx;
    private int m_i_inity;

	public
	is0_ChainedMouseAfterListener(is0_Controller theController) {
		m_Controller=theController;
	}

    public
	boolean mousePressed(MouseEvent e) {
        m_i_initx=e.getX();
        m_i_inity=e.getY();
		return(false);
    }

    public
	boolean mouseReleased(MouseEvent e) {
        //create an undoable object
        m_Controller.createUndoableObject(m_i_initx,m_i_inity,e.getX(),e.getY());
        m_Controller.removeRegisteredListeners();
        return(false);
    }

}
