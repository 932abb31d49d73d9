/*
 * Motion handler base; both callbacks return false unless overridden, so
 * ChainableMouseMotionListener keeps calling later listeners.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.MouseEvent;

public abstract class ChainedMouseMotionListener extends ChainedListener
{
	public boolean mouseDragged (MouseEvent ev)
	{
		return false;
	}

	public boolean mouseMoved (MouseEvent ev)
	{
		return false;
	}
}
