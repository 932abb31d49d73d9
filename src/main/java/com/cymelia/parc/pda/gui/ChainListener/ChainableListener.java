package com.cymelia.parc.pda.gui.ChainListener;

import java.util.Vector;

    /**
     *  Base for listeners whose events are 'chained' out to
     *  multiple listeners.  Input for the event is handled by a
     *  default listener, and further listeners may be registered
     *  to run before or after it.
     */
public abstract class ChainableListener
{
    //=========================================================
	//               ChainableListener Interface
    //---------------------------------------------------------
    //Allow clients to plug-in additional controllers which are triggered in
    //the order in which thay are attached.  There can be both a 'before' and
    //'after' set of listeners.
    public void appendBeforeListener( ChainedListener aListener )
    {
	// The same listener can be added twice and then runs once per entry. Order of addition is
	// order of running.
	m_beforeListeners.addElement( aListener );
	// Tells the listener which chain now holds it.
	aListener.setChainableListener( this );
    }

    public void prependBeforeListener( ChainedListener aListener )
    {
	// Index 0 puts this listener ahead of all the others, so it runs first.
	m_beforeListeners.insertElementAt( aListener, 0 );
	aListener.setChainableListener( this );
    }

    public void removeBeforeListener( ChainedListener aListener)
    {
	m_beforeListeners.removeElement( aListener );
	// The owner is cleared even when the listener was not in this list. removeElement drops only
	// the first matching entry.
	aListener.setChainableListener( null );
    }

    public void appendAfterListener( ChainedListener aListener )
    {
	m_afterListeners.addElement( aListener );
	aListener.setChainableListener( this );
    }

    public void prependAfterListener( ChainedListener aListener )
    {
	m_afterListeners.insertElementAt( aListener, 0 );
	aListener.setChainableListener( this );
    }

    public void removeAfterListener( ChainedListener aListener )
    {
	m_afterListeners.removeElement( aListener );
	aListener.setChainableListener( null  );
    }

    public Vector getBeforeListeners() 
    {
	// Returns the live Vector, so changes made through it bypass setChainableListener.
	return m_beforeListeners;
    }

    public Vector getAfterListeners()
    {
	return m_afterListeners;
    }

    
    //=========================================================
	//                       Instance Data
    //--------------------------------------------------------- 
    protected Vector m_beforeListeners = new Vector(1);
    protected Vector m_afterListeners = new Vector(1);
}
