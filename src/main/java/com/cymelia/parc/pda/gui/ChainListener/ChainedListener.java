package com.cymelia.parc.pda.gui.ChainListener;

/**The client of the ChainableListener package can extend this
 * class in order to be able to register into one of the
 * ChainableListeners provided by this package. The advantage being,
 * that the client can receive only the events he is interested in, and that
 * the chained listeners are successively called until one of them
 * returns true.
 */
public abstract class ChainedListener
{
	/** the chainableListener in which the chained listener is registered */
	protected ChainableListener m_listenerIn;

	/**
	 * Returns null until setChainableListener has been called.
	 */
	public ChainableListener getChainableListener ()
	{
		return m_listenerIn;
	}

	/**
	 * Protected, so only subclasses and classes in this package can change the owner.
	 */
	protected void setChainableListener (ChainableListener listenerIn)
	{
		m_listenerIn = listenerIn;
	}
}
