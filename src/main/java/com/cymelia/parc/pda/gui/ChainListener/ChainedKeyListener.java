/*
 * Key handler base whose three callbacks each return false unless overridden, so subclasses
 * override only the events they need.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.KeyEvent;

public abstract class ChainedKeyListener extends ChainedListener
{
	public boolean keyPressed (KeyEvent ev)
	{
		return false;
	}

	public boolean keyReleased (KeyEvent ev)
	{
		return false;
	}

	public boolean keyTyped (KeyEvent ev)
	{
		return false;
	}
}
