/*
 * Menu handler base; menuCanceled, menuDeselected and menuSelected each return false unless a
 * subclass overrides them.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import javax.swing.event.MenuEvent;

public abstract class ChainedMenuListener extends ChainedListener
{
	public boolean menuCanceled (MenuEvent ev)
	{
		return false;
	}

	public boolean menuDeselected (MenuEvent ev)
	{
		return false;
	}

	public boolean menuSelected (MenuEvent ev)
	{
		return false;
	}
}
