/*
 * Routes key pressed, released and typed events through before listeners, the default KeyListener
 * and after listeners, walking the vectors inherited from ChainableListener the same way in each
 * method. Every handler starts with the chain open, so a before listener that stops keyPressed
 * does not stop the matching keyReleased or keyTyped call.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;

public class ChainableKeyListener extends ChainableListener implements KeyListener
{
    
    private KeyListener m_defaultListener;
    
    /**
     * The default may be null; each dispatch method then skips it and runs only the chained
     * listeners.
     */
    public ChainableKeyListener( KeyListener defaultListener )
    {
	m_defaultListener = defaultListener;
    }
    
    public KeyListener getDefaultListener()
    {
	return m_defaultListener;
    }

    public void setDefaultListener( KeyListener default_listener )
    {
	m_defaultListener = default_listener;
    }
    
    public void keyPressed( KeyEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // Every element must be a ChainedKeyListener; a true from its keyPressed ends the
		    // before chain, which also keeps the default from seeing the event.
		    b_terminated = ((ChainedKeyListener)enumerator.nextElement()).keyPressed( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null )
	    {
		m_defaultListener.keyPressed( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // After listeners run even when a before listener stopped the chain, since only the
		    // results in this loop decide whether later after listeners run.
		    b_terminated = ((ChainedKeyListener)enumerator.nextElement()).keyPressed( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    return;
	}
    
    public void keyReleased( KeyEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // keyReleased and keyTyped repeat the keyPressed flow, calling the same-named method
		    // on each chained listener.
		    b_terminated = ((ChainedKeyListener)enumerator.nextElement()).keyReleased( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }

	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null )
	    {
		m_defaultListener.keyReleased( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedKeyListener)enumerator.nextElement()).keyReleased( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    return;
	}
    
    public void keyTyped( KeyEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedKeyListener)enumerator.nextElement()).keyTyped( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null)
	    {
		m_defaultListener.keyTyped( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedKeyListener)enumerator.nextElement()).keyTyped( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    return;
	}
}
