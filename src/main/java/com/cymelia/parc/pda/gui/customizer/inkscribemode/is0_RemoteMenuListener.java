package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * <p>Title: InkSrcibeMode for the Customizer</p>
 * <p>Description: maps remote menu item clicks to actions</p>
 */

public class is0_RemoteMenuListener implements ActionListener {
    
    is0_Controller m_controller;
    
    /** Constructor **/
    public is0_RemoteMenuListener(is0_Controller c) {
        m_controller = c;
    }
    
    /**
     * Implement the ActionListener interface
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        
        // "Host" starts hosting and "Client" connects to a remote host. Case is ignored, and any
        // other command does nothing.
        if (e.getActionCommand().equalsIgnoreCase("Host"))
            m_controller.hostSetup();
        
        else if (e.getActionCommand().equalsIgnoreCase("Client"))
            m_controller.remoteConnect();
    }
    
    
} // End class is0_RemoteMenuListener
