/*
 * Mouse handler base for ChainableMouseListener. A true result ends the rest of its list, and from
 * a before-list entry it also skips the default listener. Callbacks that are not overridden return
 * false.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.MouseEvent;

public abstract class ChainedMouseListener extends ChainedListener
{
	public boolean mouseClicked (MouseEvent ev)
	{
		return false;
	}

	public boolean mouseEntered (MouseEvent ev)
	{
		return false;
	}

	public boolean mouseExited (MouseEvent ev)
	{
		return false;
	}

	public boolean mousePressed (MouseEvent ev)
	{
		return false;
	}

	public boolean mouseReleased (MouseEvent ev)
	{
		return false;
	}
}
