package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

/**
 * Dispatches window events in three stages: the before listeners in list order, then the default
 * listener, then the after listeners. A true from any chained listener ends its own chain. Only a
 * true from the before chain keeps the default from running, and the after chain always starts.
 * Entries in both lists must be ChainedWindowListener, or the casts throw ClassCastException.
 */
public class ChainableWindowListener extends ChainableListener implements WindowListener
{
	/** This is the default listener which is executed just after the listeners
	 * which are registered in the m_beforeListeners list, unless one of those
	 * listeners returned true.
	 */
	private WindowListener m_defaultListener;

	// constructor
	public ChainableWindowListener (WindowListener defaultListener)
	{
		// A null default is allowed, and the default stage is then skipped for every event.
		m_defaultListener = defaultListener;
	}

	public WindowListener getDefaultListener ()
	{
		return m_defaultListener;
	}

	public void setDefaultListener (WindowListener default_listener)
	{
		m_defaultListener = default_listener;
	}

	// methods from the WindowListener interface

	public void windowActivated (WindowEvent ev)
	{
		// The flag is overwritten by the after chain, so it only ever gates the default listener.
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				// Listeners are asked in the order they sit in the before list.
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowActivated (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.windowActivated (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowActivated (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as windowActivated.
	 */
	public void windowClosed (WindowEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowClosed (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.windowClosed (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowClosed (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as windowActivated.
	 */
	public void windowClosing (WindowEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedWindowListener) enumerator.nextElement ()
				).windowClosing (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			// A before listener that returns true keeps the default from seeing windowClosing, yet
			// the after listeners still receive it.
			m_defaultListener.windowClosing (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowClosing (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as windowActivated.
	 */
	public void windowDeactivated (WindowEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedWindowListener) enumerator.nextElement ()
				).windowDeactivated (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.windowDeactivated (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowDeactivated (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as windowActivated.
	 */
	public void windowDeiconified (WindowEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedWindowListener) enumerator.nextElement ()
				).windowDeiconified (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.windowDeiconified (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedWindowListener) enumerator.nextElement ()
				).windowDeiconified (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as windowActivated.
	 */
	public void windowIconified (WindowEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedWindowListener) enumerator.nextElement ()
				).windowIconified (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.windowIconified (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = (
								(ChainedWindowListener) enumerator.nextElement ()
				).windowIconified (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}

	/**
	 * Same three-stage dispatch as windowActivated.
	 */
	public void windowOpened (WindowEvent ev)
	{
		boolean b_terminated = false;

		// execute the client-registered listeners before this one
		if (!m_beforeListeners.isEmpty ()) {
			Enumeration enumerator = m_beforeListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowOpened (ev);
				if (b_terminated) {
					break;
				}
			}
		}

		// if no listener before terminated and in the case there is a default listener
		if (!b_terminated && m_defaultListener != null) {
			m_defaultListener.windowOpened (ev);
		}

		// execute the client-registered listeners after this one
		if (!m_afterListeners.isEmpty ()) {
			Enumeration enumerator = m_afterListeners.elements ();
			while (enumerator.hasMoreElements ()) {
				b_terminated = ((ChainedWindowListener) enumerator.nextElement ()).windowOpened (ev);
				if (b_terminated) {
					break;
				}
			}
		}
	}
}
