/*
 * Sends menu selected, deselected and canceled events through the chain held by ChainableListener:
 * before listeners in vector order, then the default MenuListener, then after listeners. Each
 * handler starts with the chain open, so stopping one kind of menu event leaves the others
 * untouched. Listeners added or removed with the ChainableListener methods affect the next
 * dispatch, because each walk enumerates the current vectors.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.util.Enumeration;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ChainableMenuListener extends ChainableListener implements MenuListener
{
    private MenuListener m_defaultListener;

    /**
     * Unlike ChainableActionListener there is no no-argument constructor, but a null default is
     * still accepted and is skipped when events arrive.
     */
    public ChainableMenuListener( MenuListener defaultListener )
    {
	m_defaultListener = defaultListener;
    }

    public MenuListener getDefaultListener()
    {
	return m_defaultListener;
    }

    public void setDefaultListener( MenuListener default_listener )
    {
	m_defaultListener = default_listener;
    }
    
    public void menuCanceled( MenuEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // A true result from a ChainedMenuListener ends the before chain and keeps
		    // menuCanceled from reaching the default; any other element type fails the cast.
		    b_terminated = ((ChainedMenuListener)enumerator.nextElement()).menuCanceled( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null )
	    {
		m_defaultListener.menuCanceled( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // After listeners are called whatever the before chain returned; a true here only
		    // skips the remaining after listeners.
		    b_terminated = ((ChainedMenuListener)enumerator.nextElement()).menuCanceled( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	}

    public void menuDeselected( MenuEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedMenuListener)enumerator.nextElement()).menuDeselected( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null )
	    {
		m_defaultListener.menuDeselected( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedMenuListener)enumerator.nextElement()).menuDeselected( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	}

    public void menuSelected( MenuEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedMenuListener)enumerator.nextElement()).menuSelected( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null )
	    {
		// With before listeners A and B that both return false, the default gets menuSelected
		// after both have run.
		m_defaultListener.menuSelected( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    b_terminated = ((ChainedMenuListener)enumerator.nextElement()).menuSelected( ev );
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	}
}
