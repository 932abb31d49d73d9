/*
 * Window handler base for ChainableWindowListener, which calls before-list entries, then the
 * default WindowListener, then after-list entries. A true result ends its own list, and from the
 * before-list it also skips the default. All seven callbacks return false unless overridden.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.WindowEvent;

public abstract class ChainedWindowListener extends ChainedListener
{
	public boolean windowActivated (WindowEvent ev)
	{
		return false;
	}

	public boolean windowClosed (WindowEvent ev)
	{
		return false;
	}

	public boolean windowClosing (WindowEvent ev)
	{
		return false;
	}

	public boolean windowDeactivated (WindowEvent ev)
	{
		return false;
	}

	public boolean windowDeiconified (WindowEvent ev)
	{
		return false;
	}

	public boolean windowIconified (WindowEvent ev)
	{
		return false;
	}

	public boolean windowOpened (WindowEvent ev)
	{
		return false;
	}

}
