package com.cymelia.parc.pda.gui.customizer.inkscribe;

import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;

import java.awt.event.MouseEvent;

/**
 * The listener used to create objects in the panel. 
 * It starts a draw path in the controller on pen down,
 * and has the controller analyze the path on pen up.
 **/

public class is0_ChainedMouseDrawListener extends ChainedMouseListener 
{
	
	/** 
	 * The controller object.
	 * 
	 **/
	protected is0_Controller m_Controller_controller;
	
    /** The panel in which to draw the object being created.
	 * 
	 **/
    protected DisplayPanel m_displayPanel;


    /** 
     * Constructor for this mouse listener.
     * 
     * @param theController The controlling object.
     **/
    public is0_ChainedMouseDrawListener(is0_Controller theController)
	{
		m_Controller_controller = theController;
		// The panel is captured once. A later change of the controller's panel is not seen by this
		// listener.
		m_displayPanel = theController.getPanel();
	}


	/** Make a new pen path to track the mouse motion.
	 *
	 * @param e The MouseEvent that called this.
	 * @return true
	 */
	public boolean mousePressed(MouseEvent e)
    {
        // The first pen point is in raw screen coordinates. No zoom is divided out here.
        m_Controller_controller.startDrawPath(new PenPoint(e.getX(),e.getY()));
        return true;
    }
	
    /** Mouse Released callback.
	 *
	 * @param e The MouseEvent associated with this call back.
	 * @return The result of the controller's path analysis.
	 */
	public boolean mouseReleased(MouseEvent e)
    {
        // The chain's result on release is whatever the controller's path analysis returns.
        return m_Controller_controller.analyzePath(e);
    }
}
