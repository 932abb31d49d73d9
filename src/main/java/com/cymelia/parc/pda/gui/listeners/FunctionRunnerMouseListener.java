/*
 * Runs a caller-supplied function on each mouse press over a display panel, from a listener placed
 * ahead of the panel's other mouse listeners. The constructor registers it, so creating the object
 * is enough to start it. A right-button press still reaches the function, and then the listener
 * removes itself from the chain.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.objectspace.jgl.UnaryFunction;
import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class FunctionRunnerMouseListener
extends ChainedMouseListener
{
	public FunctionRunnerMouseListener(
		DisplayPanel panel_Display,
		UnaryFunction mouseFunction)
	{
		m_mouseFunction = mouseFunction;
		panel_Display.getMouseListener().appendBeforeListener(this);
	}

	// ==================================================================
	// MouseListener 
	public boolean mouseClicked(MouseEvent ev)
	{
		return true;
	}

	public boolean mouseEntered(MouseEvent ev)
	{
		return false;
	}

	public boolean mouseExited(MouseEvent ev)
	{
		return false;
	}

	public boolean mousePressed(MouseEvent ev)
	{
		// The function runs before the button check, so the right press that ends the run is also
		// passed to it.
		m_mouseFunction.execute(ev);
		if (SwingUtilities.isRightMouseButton(ev))
		{
			getChainableListener().removeBeforeListener(this);
		}
		return true;
	}

	public boolean mouseReleased(MouseEvent ev)
	{
		return true;
	}

	public static void test(InteractionPane ip)
	{
		// The sample function prints each press position and adds DONE on a right press, which is
		// the press where the listener detaches.
		UnaryFunction mouseFunction = new UnaryFunction()
			{
				// ==================================================================
				// UnaryFunction 
				public Object execute(Object arg)
				{
					MouseEvent ev = (MouseEvent) arg;
					DebugOutput.print("Click at " + ev.getX() + ", " + ev.getY());
					if (SwingUtilities.isRightMouseButton(ev))
						DebugOutput.println(" - DONE");
					else
						DebugOutput.println("");
					return arg;
				}
			};
		new FunctionRunnerMouseListener(ip.getDisplayPanel(), mouseFunction);
	}


	protected UnaryFunction m_mouseFunction;
}
