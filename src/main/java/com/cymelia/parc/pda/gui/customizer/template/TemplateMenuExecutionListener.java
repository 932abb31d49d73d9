/*
 * Handles the Execution menu: it controls the interaction pane's BeanShell thread, sends a fixed
 * shell command when Util.isUserLarner returns true, and swaps the application's customizers. Each
 * recognised command returns right after acting, and any other command is printed to standard
 * output. The InkScribe, ModeScribe and ScanScribe items first disengage the customizer at index 1
 * of getCustomizers() and then engage a new one. "Aor" only engages a new customizer.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.aor.AorCustomizer;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Customizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Customizer;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *
 * Listens to the "Execution" menu
 */

public class TemplateMenuExecutionListener implements ActionListener {

    private InteractionPane m_interactionPane;

    public TemplateMenuExecutionListener(InteractionPane interactionPane) {
        super();
        m_interactionPane = interactionPane;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();

        if (str_cmd.equals("Interrupt Beanshell")) {
            // Each of these three commands acts on whatever thread getBeanShellThread returns at
            // the moment the item is chosen.
            m_interactionPane.getBeanShellThread().interrupt();
            return;
        }
        if (str_cmd.equals("Suspend Beanshell")) {
            m_interactionPane.getBeanShellThread().suspend();
            return;
        }
        if (str_cmd.equals("Resume Beanshell")) {
            m_interactionPane.getBeanShellThread().resume();
            return;
        }

        if (str_cmd.equals("Developer Code")) {
            // When Util.isUserLarner returns false, the item still returns, doing nothing.
            if (Util.isUserLarner()) {
                m_interactionPane.enterBeanshellCommand("t = Trainer2.train();");
            }
            return;
        }

        IWApplicationCustom app;

        if (str_cmd.equals("InkScribe")) {
            // The interaction window must be an IWApplicationCustom, or this cast throws
            // ClassCastException.
            app = (IWApplicationCustom) m_interactionPane.getInteractionWindow();
            app.disEngageCustomizer((ICustomize) app.getCustomizers().at(1));
            app.engageCustomizer(new is0_Customizer(m_interactionPane));
            return;
        }

        if (str_cmd.equals("ModeScribe")) {
            app = (IWApplicationCustom) m_interactionPane.getInteractionWindow();
            app.disEngageCustomizer((ICustomize) app.getCustomizers().at(1));
            // The class is fully qualified because the simple name is0_Customizer is already
            // imported from the inkscribe package.
            app.engageCustomizer(new com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Customizer(m_interactionPane));
            return;
        }

        if (str_cmd.equals("ScanScribe")) {
            app = (IWApplicationCustom) m_interactionPane.getInteractionWindow();
            app.disEngageCustomizer((ICustomize) app.getCustomizers().at(1));
            app.engageCustomizer(new ss02_Customizer(m_interactionPane));
            return;
        }

        if (str_cmd.equals("Aor")) {
            app = (IWApplicationCustom) m_interactionPane.getInteractionWindow();
            // Nothing is disengaged here, so the new customizer is added without replacing the one
            // at index 1.
            app.engageCustomizer(new AorCustomizer(m_interactionPane));
            return;
        }

        // Commands that no branch matches fall through to this print.
        System.out.println(str_cmd);
    }

}
