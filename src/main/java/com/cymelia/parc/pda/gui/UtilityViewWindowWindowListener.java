/*
 * Logs window events through DebugOutput. Focus changes, state changes, iconifying and
 * deiconifying each call setVisible(true) on the dialog so it is shown again, while windowClosed
 * only logs.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UtilityViewWindowWindowListener extends WindowAdapter
{
    UtilityViewWindow m_uvw;

    public UtilityViewWindowWindowListener( UtilityViewWindow uvw )
    {
	m_uvw = uvw;
    }

    public void windowLostFocus( WindowEvent e )
    {
	DebugOutput.println( "window lost focus" );
	// Losing focus shows the dialog, just as gaining focus does.
	m_uvw.setVisible( true );
    }
    public void windowGainedFocus( WindowEvent e )
    {
	DebugOutput.println( "window gained focus" );
	m_uvw.setVisible( true );
    }
    public void windowStateChanged( WindowEvent e )
    {
	DebugOutput.println( "window state changed" );
	m_uvw.setVisible( true );
    }
    public void windowIconified( WindowEvent e )
    {
	DebugOutput.println( "window iconified" );
	m_uvw.setVisible( true );
    }
    public void windowDeiconified( WindowEvent e )
    {
	DebugOutput.println( "window deiconified" );
	m_uvw.setVisible( true );
    }
    public void windowClosed( WindowEvent e )
    {
	DebugOutput.println( "window closed" );
    } 
    
}
