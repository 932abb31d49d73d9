/*
 * Sends one action event down a chain: before listeners in vector order, then the default
 * ActionListener, then after listeners. A before listener that returns true stops the rest of the
 * before listeners and skips the default, but after listeners still run.
 */
package com.cymelia.parc.pda.gui.ChainListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

public class ChainableActionListener extends ChainableListener implements ActionListener
{
    private ActionListener m_defaultListener;

    public ChainableActionListener( ActionListener defaultListener )
    {
	m_defaultListener = defaultListener;
    }
    
    public ChainableActionListener()
    {
	m_defaultListener = null;
    }

    public ActionListener getDefaultListener()
    {
	return m_defaultListener;
    }

    public void setDefaultListener( ActionListener default_listener )
    {
	m_defaultListener = default_listener;
    }
    
    public void actionPerformed( ActionEvent ev )
	{
	    boolean b_terminated = false;
	    //trigger before listeners
	    if( !m_beforeListeners.isEmpty() )
	    {
		Enumeration enumerator = m_beforeListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // Each element must be a ChainedActionListener or this cast throws ClassCastException.
		    // For A, B, C where B returns true, C and the default are skipped.
		    b_terminated = ((ChainedActionListener)enumerator.nextElement()).actionPerformed(ev);
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	    
	    //trigger the default listener
	    if( !b_terminated && m_defaultListener != null )
	    {
		m_defaultListener.actionPerformed( ev );
	    }
	    
	    //trigger after listeners
	    if (!m_afterListeners.isEmpty())
	    {
		Enumeration enumerator = m_afterListeners.elements();
		while (enumerator.hasMoreElements())
		{
		    // b_terminated is reset here, so a true from an after listener stops only the after
		    // listeners that follow it.
		    b_terminated = ((ChainedActionListener)enumerator.nextElement()).actionPerformed(ev);
		    if( b_terminated )
		    {
			break;
		    }
		}
	    }
	}
}
