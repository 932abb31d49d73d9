/*
 * Answers the Help menu with dialogs shown over the interaction pane. "Memory" shows JVM heap
 * figures and offers a garbage collection. "Beanshell" shows fixed text describing shell variables
 * and the startup file. Other commands do nothing.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 *
 * Listens to the "Help" menu.
 */

public class TemplateMenuHelpListener implements ActionListener {

    private InteractionPane m_interactionPane;

    /**
     * Fixed text for the Beanshell dialog. The \n separators give one line per entry in the
     * message box.
     */
    private static final String sm_str_ShellVars =
        "disp        - DList of objects to display\n" +
        "iw          - the InteractionPane\n" +
        "$1 $2 $3 $4 - last 4 return values from the shell\n" +
        "s1 s2 s3 s4 - last 4 selected objects\n" +
        "\n" +
        "The file bshrc.bsh in your home directory is sourced on startup\n" +
        "On Windows 2000 home is c:\\Documents and Settings\\your_user_name\n" +
        "On Windows NT home is c:\\winnt\\Profiles\\your_user_name\n" +
        "Other systems home is c:\\";

    public TemplateMenuHelpListener(InteractionPane interactionPane) {
        super();
        m_interactionPane = interactionPane;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {
        String str_cmd = ev.getActionCommand();

        if (str_cmd.equals("Memory")) {
            Runtime runtime = Runtime.getRuntime();
            long l_free = runtime.freeMemory();
            long l_total = runtime.totalMemory();
            // The cast to double avoids integer division, which would give 0. For example,
            // 30,000,000 free of 128,000,000 gives 23.4375, floored to 23.
            int i_percent = (int) Math.floor((l_free / (double) l_total) * 100);
            String str_memory = "Free  Memory : " + l_free + " bytes\n" + "Used  Memory : " + (l_total - l_free) + " bytes\n" + "Total Memory : " + l_total + " bytes\n" + i_percent + "% Free\n\n" + "Call gc() ?";
            int i_result = JOptionPane.showConfirmDialog(
                m_interactionPane,
                str_memory,
                "About VM Memory",
                JOptionPane.YES_NO_OPTION);

            // Any answer other than Yes returns without collecting, and closing the dialog counts
            // as not Yes.
            if (i_result != JOptionPane.YES_OPTION) {
                return;
            }

            DebugOutput.println("Calling Runtime.gc()");
            // Runtime.gc() only asks the JVM to collect and does not guarantee that memory is
            // freed.
            runtime.gc();
            return;
        }

        if (str_cmd.equals("Beanshell")) {
            JOptionPane.showMessageDialog(m_interactionPane,
                sm_str_ShellVars,
                "About BeanShell",
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
    }

}
