package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

/**
 * Dispatches each mouse event in three stages: the before listeners in list order, then the
 * default listener, then the after listeners. Each chain stops at the first listener that returns
 * true. Only the before chain can stop the default from running.
 */
public class ChainableMouseListener extends ChainableListener implements MouseListener
{
	/** This is the default listener which is executed just after the listeners
	 * which are registered in the m_beforeListeners list, unless one of those
	 * listeners returned true.
	 */
	private MouseListener m_defaultListener;

	// constructor
	public ChainableMouseListener (MouseListener defaultListener)
	{
		// A null default is allowed, and every dispatch then skips the default stage.
		m_defaultListener = defaultListener;
	}

	public MouseListener getDefaultListener ()
	{
		return m_defaultListener;
	}

	public void setDefaultListener (MouseListener default_listener)
	{
		m_defaultListener = default_listener;
	}

	// methods from the MouseListener interface

	public void mouseClicked (MouseEvent ev)
	{

		// This flag is reused by the after chain, so a true from a before listener never stops the
		// after listeners from running.
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				// Every entry in the before list must be a ChainedMouseListener, or this cast
				// throws ClassCastException.
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseClicked (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.mouseClicked (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			// This runs whether or not a before listener returned true. A true here only ends the
			// after chain.
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseClicked (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as mouseClicked.
	 */
	public void mouseEntered (MouseEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseEntered (ev);
				if (b_terminated) {
					break;
				}

			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.mouseEntered (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseEntered (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as mouseClicked.
	 */
	public void mouseExited (MouseEvent ev)
	{

		boolean b_terminated = false;
		// execute the client-registered listeners before this one

		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseExited (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.mouseExited (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseExited (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as mouseClicked.
	 */
	public void mousePressed (MouseEvent ev)
	{

		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedMouseListener) enumerator.nextElement ()
				).mousePressed (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.mousePressed (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedMouseListener) enumerator.nextElement ()
				).mousePressed (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as mouseClicked. Each chain stops separately, so a listener that
	 * swallows a press does not swallow the matching release.
	 */
	public void mouseReleased (MouseEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseReleased (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.mouseReleased (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedMouseListener) enumerator.nextElement ()).mouseReleased (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}
}
