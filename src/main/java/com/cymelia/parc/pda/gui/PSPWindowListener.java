/*
 * Logs page setup window events through DebugOutput without acting on them.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PSPWindowListener extends WindowAdapter {
    PageSetupParams m_psp;
    
    public PSPWindowListener(PageSetupParams psp) { m_psp = psp;}
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();
        DebugOutput.println("action occured : " + str_cmd);
    }
    
    /**
     * Only logs the event; any hiding or disposal on close is left to the window's own default
     * close operation.
     */
    public void windowClosing(WindowEvent ev) { 
        String str_dbg = ev.paramString();
        DebugOutput.println("action occured : " + str_dbg);
    }
}
