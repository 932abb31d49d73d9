package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;

import java.awt.event.MouseEvent;

/**
 * This mouse listener is attached after the rotation, curling,
 * skewing, etc motion listener. Its purpose is to create an
 * undoable object out of the operation, then have the controller
 * remove its registered listeners.
 **/

public class is0_ChainedMouseAfterListener extends ChainedMouseListener
{

    /**
     * The controller this listener reports to.
     * 
     **/
    is0_Controller m_Controller;
    /**
     * Press location, kept until release so the undoable object spans the whole gesture. If no
     * press was seen, these stay 0 or hold the previous press.
     */
    private int m_i_initx, m_i_inity;

    /**
     * Constructor for the is0_ChainedMouseAfterListener class.
	 *
     * 
     * @param theController The controller this listener reports to.
     **/
    public is0_ChainedMouseAfterListener(is0_Controller theController)
    {
        m_Controller = theController;
    }

	/**
	 * Stores the mouse location at which the mouse was pressed.
	 *
	 * @param e The MouseEvent associated with the mouse press.
	 * @return   Returns false so that the chaining mechanism can decide when to stop processing events. 
	 * @see MouseEvent, ChainedMouseListener
	 */
	public boolean mousePressed(MouseEvent e) 
	{
		m_i_initx = e.getX();
		m_i_inity = e.getY();
		// The press is only recorded, never consumed. The real work happens on release.
		return false;
	}


    /** Mouse Released Callback.
     *
     * @param e MouseEvent that called this.
     * @return boolean Set to false for more processing. Always.
     * 
     * @see is0_Controller.createUndoableObject, is0_Controller.removeRegisteredListeners, is0_Controller.setTime
     **/
    public boolean mouseReleased(MouseEvent e)
    {
		// The undoable object is recorded from the press and release points. This happens before
		// the listeners are removed and before the time is set.
		m_Controller.createUndoableObject (m_i_initx, m_i_inity, e.getX(), e.getY());
        m_Controller.removeRegisteredListeners();
        m_Controller.setTime();
        return false;
    }
}
