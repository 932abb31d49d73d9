package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

/**
 * Runs the same before, default and after dispatch for motion events. Entries in both lists must
 * be ChainedMouseMotionListener, or the casts throw ClassCastException.
 */
public class ChainableMouseMotionListener extends ChainableListener implements MouseMotionListener
{
	/** This is the default listener which is executed just after the listeners
	 * which are registered in the m_beforeListeners list, unless one of those
	 * listeners returned true.
	 */
	private MouseMotionListener m_defaultListener;

	// constructor
	public ChainableMouseMotionListener (MouseMotionListener defaultListener)
	{
		m_defaultListener = defaultListener;
	}

	public MouseMotionListener getDefaultListener ()
	{
		return m_defaultListener;
	}

	public void setDefaultListener (MouseMotionListener default_listener)
	{
		m_defaultListener = default_listener;
	}

	// methods from the MouseMotionListener interface

	public void mouseDragged (MouseEvent ev)
	{

		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			// The size is read once, so a listener added during this dispatch is not called until
			// the next event.
			int i_num = m_beforeListeners.size ();
			for (int i = 0; i < i_num; i++) {
				b_terminated = (
								(ChainedMouseMotionListener) m_beforeListeners.elementAt (
									i)
				).mouseDragged (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (m_defaultListener != null && !b_terminated) {
			m_defaultListener.mouseDragged (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			int i_num = m_afterListeners.size ();
			for (int i = 0; i < i_num; i++) {
				// The result is tested directly because the default has already run. A true here
				// only ends the after chain.
				if ((
					(ChainedMouseMotionListener) m_afterListeners.elementAt (i)
				).mouseDragged (ev)) {
					break;
				}
			}
		}
	}

	/**
	 * Same dispatch as mouseDragged, but it walks the lists with an Enumeration instead of an
	 * index.
	 */
	public void mouseMoved (MouseEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseMotionListener) enumerator.nextElement ()).mouseMoved (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.mouseMoved (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseMotionListener) enumerator.nextElement ()).mouseMoved (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}
}
