/*
 * Passes a menu choice to the controller's selection mode: "Standard InkScribe", compared without
 * case, picks mode 0.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class is0_SelectModeListener implements ActionListener
{
   
    private is0_Controller m_Controller;

    public is0_SelectModeListener( is0_Controller controller )
    {
        m_Controller = controller;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        String cmd;

        cmd = e.getActionCommand();
        if( cmd.equalsIgnoreCase( "Standard InkScribe" ) )
        {
            m_Controller.switchSelectionMode(0);
        } else {
            // No command is rejected, so every other command, including any new menu item wired
            // here, picks mode 1.
            m_Controller.switchSelectionMode(1);
        }
            
    }
}
