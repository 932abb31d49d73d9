/*
 * Shows an information dialog over the interaction pane it was built with when it gets an action
 * whose command is exactly "About"; any other command does nothing. The dialog text is one static
 * string, built when the class loads.
 */
package com.cymelia.parc.pda.gui.customizer.standard;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/*******************
 * StandardMenuHelpListener
 * Implements menu bar responses to the Help menu items
 * <p>
 * Paths:
 * <br/> Help -> About
 *               *******************/
public class StandardMenuHelpListener implements ActionListener {

  private InteractionPane m_interactionPane;

  public StandardMenuHelpListener( InteractionPane interactionPane )  {
    m_interactionPane = interactionPane;
  }

  public void actionPerformed( ActionEvent ev )  {
    String str_cmd = ev.getActionCommand();
    // Matching is by the action command string, so the Help menu item must carry exactly the
    // command "About". A different case or a different label falls through and nothing is shown.
    if( str_cmd.equals( "About" ) ) {
        // Passing the pane as parent places the dialog relative to it. The call blocks until the
        // user closes the dialog.
        JOptionPane.showMessageDialog( m_interactionPane,
									   sm_str_About,
									   "About PPD Interaction Window",
									   JOptionPane.INFORMATION_MESSAGE );
	}

}

  /**
   * Built once when the class loads, so whether the conditional line appears depends on what
   * Util.haveJAI() returns at that moment; later changes in its result are not reflected.
   */
  private static final String sm_str_About =
	"Platform for Perceptual Documents\n"+
	"Copyright 2000, 2001, 2002 Northwind Labs Inc.\n"+
	"Systems & Practices Lab, Perceptual Documents Area\n"+
	"Members: Alex Rowan, Sam Carter, Jo Pell, Lee Moss\n"+
	"Comments/Questions: send email to pda@lab.example\n"+
	"\n"+
	"This code makes (thankful!) use of the following non-Northwind software:\n"+
	"ObjectSpace JGL - The Generic Collection Library for Java\n"+
	"BeanShell - by Chris Vale (chris@mail.example)\n"+
	"Apache XML Project - Xerces parser\n"+
	"BYU JIGL - Java Graphics and Imaging Library\n"+
	"Gnome Ltd. - Java Twain\n"+
	"Ptplot - University Calfornia Berkeley\n"+
	"Weka - University of Waikato\n"+
	"IC4J - Image Converters for Java, IBA CZ s.r.o.\n"+
	( Util.haveJAI() ? "Java Advanced Imaging - Sun Microsystems, Inc\n" : "" )+
	"LizardWorks TIFF Library - Tiff file format reader, LizardWorks, Inc.\n"+
	"Gif89Encoder - Gif file format writer, Robin Hale (robin.example)\n"+
	"JLapack - University of Tennessee\n"+
	"";

}
