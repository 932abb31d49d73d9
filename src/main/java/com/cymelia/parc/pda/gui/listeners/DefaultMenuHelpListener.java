/*
 * Answers Help menu commands with message dialogs: a fixed about text, a VM memory report that can
 * trigger garbage collection, and a summary of the shell's predefined variables.
 */
package com.cymelia.parc.pda.gui.listeners;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** DefaultMenuHelpListener.java
	Help menu specifics.
	*/
public class DefaultMenuHelpListener implements ActionListener
{
	/**
	 * The string is built once at class initialization, so its last line depends on what
	 * Util.haveJAI() returned at that moment. When it returned false, an empty string is appended.
	 */
	private static final String sm_str_About =
		"Platform for Perceptual Documents\n" +
		"Copyright 2000, 2001, 2002 Example Labs Inc.\n" +
		"Systems & Practices Lab, Perceptual Documents Area\n" +
		"Members: Alex Example, Blake Sample, Casey Placeholder, Dana Demo\n" +
		"Comments/Questions: send email to contact@lab.example\n" +
		"\n" +
		"This code makes (thankful!) use of the following non-Example Labs software:\n" +
		"ObjectSpace JGL - The Generic Collection Library for Java\n" +
		"BeanShell - by Jordan Sample (jordan@mail.example)\n" +
		"Apache XML Project - Xerces parser\n" +
		"BYU JIGL - Java Graphics and Imaging Library\n" +
		"Gnome Ltd. - Java Twain\n" +
		"Ptplot - University Calfornia Berkeley\n" +
		"Weka - University of Waikato\n" +
		"IC4J - Image Converters for Java, IBA CZ s.r.o.\n" +
		(Util.haveJAI() ? 
		"Java Advanced Imaging - Sun Microsystems, Inc" : "");
	
	/**
	 * This text is shown as it stands by the Beanshell command.
	 */
	private static final String sm_str_ShellVars =
		"disp        - DList of objects to display\n" +
		"iw          - the InteractionPane\n" +
		"$1 $2 $3 $4 - last 4 return values from the shell\n" +
		"s1 s2 s3 s4 - last 4 selected objects\n" +
		"\n" +
		"The file bshrc.bsh in your home directory is sourced on startup";

    private InteractionPane m_interactionPane;
	public DefaultMenuHelpListener(InteractionPane interactionPane)
	{
        m_interactionPane = interactionPane;
	}

	public void actionPerformed(ActionEvent ev)
	{
		String str_cmd = ev.getActionCommand();
	
		// Commands are compared exactly and case-sensitively. An unmatched command falls through
		// and does nothing.
		if (str_cmd.equals("About"))
		{
			JOptionPane.showMessageDialog(m_interactionPane, sm_str_About,
										  "About PPD Interaction Window",
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (str_cmd.equals("Memory"))
		{
			Runtime runtime = Runtime.getRuntime();
			long l_free = runtime.freeMemory();
			long l_total = runtime.totalMemory();
			// Gives free memory as a share of the heap currently allocated, rounded down. For
			// example, 30,000,000 bytes free of 120,000,000 total gives 25.
			int i_percent = (int)Math.floor((double)l_free/(double)l_total * 100.0);
			
			String str_memory = "Free  Memory : " + l_free + " bytes\n" +
								"Total Memory : " + l_total + " bytes\n" +
								i_percent + "% Free\n\n" +
								"Call gc() ?";
			int i_result = JOptionPane.showConfirmDialog(m_interactionPane, str_memory,
				   					"About VM Memory",
				   					JOptionPane.YES_NO_OPTION);
			// Any answer other than Yes, including closing the dialog, returns without collecting.
			if (i_result != JOptionPane.YES_OPTION)
				return;
			DebugOutput.println("Calling Runtime.gc()");
			// Runtime.gc is only a request to the VM, and nothing reports its effect back to the
			// user.
			runtime.gc();
			return;
		}
		if (str_cmd.equals("Beanshell"))
		{
			JOptionPane.showMessageDialog(m_interactionPane, sm_str_ShellVars,
										  "About BeanShell",
										  JOptionPane.INFORMATION_MESSAGE);
			return;
		}
	}
}
