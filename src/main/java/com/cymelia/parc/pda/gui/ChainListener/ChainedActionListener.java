/*
 * Chained action handler base; actionPerformed returns false unless a subclass overrides it.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.ActionEvent;

public abstract class ChainedActionListener extends ChainedListener
{
	public boolean actionPerformed (ActionEvent e)
	{
		return false;
	}
}
