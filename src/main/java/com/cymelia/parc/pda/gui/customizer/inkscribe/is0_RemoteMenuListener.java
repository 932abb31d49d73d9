/*
 * Sends the Host menu command to hostSetup and the Client command to remoteConnect, comparing
 * without case; the listener ignores any other command.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class is0_RemoteMenuListener  implements ActionListener
{
        
    is0_Controller m_controller;
    public is0_RemoteMenuListener( is0_Controller c )
    {
	m_controller=c;
    }
    @Override
    public void actionPerformed( ActionEvent e )
    {

	if( e.getActionCommand().equalsIgnoreCase( "Host" ) )
	    m_controller.hostSetup();
	else
	    if( e.getActionCommand().equalsIgnoreCase( "Client" ) )
		m_controller.remoteConnect();
    }
}
