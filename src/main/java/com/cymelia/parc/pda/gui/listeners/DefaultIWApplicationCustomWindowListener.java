package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** DefaultIWApplicationCustomWindowListener.java
    This listens for windowClosing events and calls the parent's Exit() method.
 */
public class DefaultIWApplicationCustomWindowListener extends WindowAdapter
{
	private IWApplicationCustom m_iwApp;
	
	public DefaultIWApplicationCustomWindowListener(IWApplicationCustom iwApp)
	{
		m_iwApp = iwApp;
	}

	/**
	 * Closing the window hands shutdown to the application's Exit().
	 */
	public void windowClosing(WindowEvent e)
	{
		m_iwApp.Exit();
	}
     	
	/** So that the default viewer is set properly when this window gets activated
	*/
	public void windowActivated(WindowEvent e)
	{
		Viewer.setDefaultViewer(m_iwApp.getInteractionPane().getDisplayPanel().getGraphicsViewer());
	}

	// this may fail if called before getInteractionPane() is initialized
	public void windowOpened(WindowEvent e) {
		// Setting it on open as well means the default viewer is set before the first activation.
		Viewer.setDefaultViewer(m_iwApp.getInteractionPane().getDisplayPanel().getGraphicsViewer());
	}
}
