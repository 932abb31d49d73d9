/*
 * Answers the Help menu. It shows a memory report that can run the garbage collector, an About
 * box, and the HTML user guide opened in a desktop application. Any other command is ignored.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 *  Handles Events from Menu 
 *
 *
 */
public class GTL_MenuHelpListener implements ActionListener {	


  public GTL_MenuHelpListener(GTL_Controller controller) {
		m_controller = controller;
  }

  /**
   *  Listen for action events
   *
   *  @param ev the ActionEvent object
   */

  public void actionPerformed( ActionEvent ev ) 
  {
    String str_cmd;
    int i_result;

    str_cmd = ev.getActionCommand();

    if ( str_cmd.equals( "Memory"  ))  {
        // Display VM Memory Stats
        Runtime runtime = Runtime.getRuntime();
        long l_free, l_total;
        int i_percent;

        l_free = runtime.freeMemory();
        l_total = runtime.totalMemory();
        // Gives the free share of the currently allocated heap, not of the maximum heap, rounded
        // down. For example, 30 MB free of 128 MB gives 23.
        i_percent = (int)Math.floor( ( ((double)l_free)/((double)l_total) )*100. );

        String str_memory =
          "Free  Memory : " + l_free + " bytes\n" +
          "Used  Memory : " + (l_total-l_free) + " bytes\n" +
          "Total Memory : " + l_total + " bytes\n" +
          i_percent + "% Free\n\n" +
          "Call gc() ?";

        i_result = JOptionPane.showConfirmDialog( m_interactionPane,
          str_memory, "About VM Memory", JOptionPane.YES_NO_OPTION );

        // Only Yes runs the garbage collector. No or closing the dialog just returns.
        if ( i_result != JOptionPane.YES_OPTION ) {
          return;
        }

        DebugOutput.println("Calling Runtime.gc()");
        runtime.gc();
        return;
    }

    if ( str_cmd.equals( "About" )) {
        JOptionPane.showMessageDialog
          ( m_interactionPane, sm_str_About_ss02, "About PixLabeler Editor version 2.1",
          JOptionPane.INFORMATION_MESSAGE );
        return;
    }



    if ( str_cmd.equals( "UI Guide" )) {
  	     // First tries the manual name as given, then the same name under the help folder. A
  	     // non-zero result from Util counts as failure, and the message appears only when both
  	     // attempts fail.
  	     if ( Util.showFileInWindowsOrMacApp(   sm_str_Manual  ) != 0 ) {
  	        if ( Util.showFileInWindowsOrMacApp( sm_str_Manual_dir + "/" + sm_str_Manual  ) != 0 ) {
  	              JOptionPane.showMessageDialog
  	                        ( m_interactionPane, "Could not locate or invoke * "
  	                                  +  sm_str_Manual_dir + "/" + sm_str_Manual , "Problem", JOptionPane.INFORMATION_MESSAGE );
  	                  }
  	             }
  	      return;
  	  }
  }

  private static final  String sm_str_Manual = "PixLabelerUIHelp.html";
  private static final  String sm_str_Manual_dir = "helpDocs/PixLabeler";

  private InteractionPane m_interactionPane;
  GTL_Controller m_controller;

  /**
   * The About text is built once when the class initialises. The Java Advanced Imaging line is
   * included only if Util.haveJAI() is true at that moment.
   */
  private final static String sm_str_About_ss02 =
    "PDA PixLabeler Editor version 2.1\n" +
    "Copyright 2010 Acme Labs Inc." +
    "\nhttp://www.acme-labs.example/pixlabeler\n" +
    "Systems & Practices Lab, Perceptual Documents Area\n" +
    "Members: Alex Doe, Sam Roe, Kim Poe, Lee Moe, Jo Hoe, Ray Loe\n" +
    "Comments/Questions: send email to pda@acme-labs.example\n\n" +
    "This code makes (thankful!) use of the following non-Acme software:\n" +
    "ObjectSpace JGL - The Generic Collection Library for Java\n" + 
    "BeanShell - by Chris Sample (chris@sample.example)\n" +
    "Apache XML Project - Xerces parser\n" +
    "BYU JIGL - Java Graphics and Imaging Library\n" +
    "Gnome Ltd. - Java Twain\n" +
    ((Util.haveJAI())? "Java Advanced Imaging - Sun Microsystems, Inc\n": "") +
    "LizardWorks TIFF Library - Tiff file format reader, LizardWorks, Inc.\n" +
    "Gif89Encoder - Gif file format writer, D.Q. Person (person.example)\n" 
    ;
}
