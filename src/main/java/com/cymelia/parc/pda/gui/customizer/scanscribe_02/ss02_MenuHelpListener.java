/*
 * Answers Help-menu commands with dialogs and external viewers. Memory reports the JVM's free,
 * used and total heap and offers a garbage collection, and About shows a fixed text. Manual and
 * Video Tutorial try a chain of locations through Util, moving to the next only when the previous
 * call returned nonzero, and show a message when all of them fail. Unmatched commands do nothing.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_02;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

public class ss02_MenuHelpListener implements ActionListener
{
    ss02_Controller m_controller;
	
    public ss02_MenuHelpListener(ss02_Controller controller)
        {
            super();
            m_controller = controller;
        }
	
    public void  actionPerformed(ActionEvent ev)
        {
            String str_cmd = ev.getActionCommand();
			
            if (str_cmd.equals("Memory"))
                {
                    Runtime runtime = Runtime.getRuntime();
                    long    l_free  = runtime.freeMemory();
                    long    l_total = runtime.totalMemory();
                    // The free percentage is rounded down: 30 MB free of 128 MB total gives
                    // 23.4375, shown as 23. Used memory is total minus free, so it counts only the
                    // heap currently reserved, not the maximum.
                    int     i_percent = (int) Math.floor(l_free / (double )l_total * 100);
                    String str_memory = "Free  Memory : " + l_free  + " bytes\n" + 
                        "Used  Memory : " + (l_total-l_free)  + " bytes\n" + 
                        "Total Memory : " + l_total + " bytes\n" +
                        i_percent + "% Free\n\n" +
                        "Call gc() ?";
                    int i_result = JOptionPane.showConfirmDialog(m_interactionPane,
                                                                 str_memory,
                                                                 "About VM Memory",
                                                                 JOptionPane.YES_NO_OPTION);
                    // Yes returns 0; No and closing the dialog give nonzero results and return
                    // without collecting.
                    if (i_result !=0) {return;}
                    DebugOutput.println("Calling Runtime.gc()");
                    // Runtime.gc only requests a collection, and the JVM decides whether and how
                    // much memory to reclaim.
                    runtime.gc();
                    return;
                }
            //
            // Display an 'About' panel.
            //
            if (str_cmd.equals("About"))
                {
                    JOptionPane.showMessageDialog(m_interactionPane,
                                                  sm_str_About_ss02,
                                                  "About ScanScribe Editor version 1.0a7",
                                                  JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            //
            // Display Manual
            //
            if (str_cmd.equals("Manual"))
                {
                    //
                    // Try to open the manual directly as its own file.
                    //
                    if (Util.showFileInWindowsOrMacApp(sm_str_Manual) != 0)
                        {
                            // The helper's nonzero result is treated as failure: the bare file
                            // name is tried first, then the same name under the help directory.
                            if (Util.showFileInWindowsOrMacApp(sm_str_Manual_dir + File.separator + sm_str_Manual) != 0)
                                {
                                    JOptionPane.showMessageDialog(m_interactionPane,
                                                                  "Could not locate /or invoke " + sm_str_Manual,
                                                                  "Problem",
                                                                  JOptionPane.INFORMATION_MESSAGE);
                                }
                        }
                    return;
                }
            //
            // Display Video Tutorial
            //
            String parc_web_site_scanscribe_tutorial_url = new String("http://docs.example/scanscribe/menu-page");
            // Three fallbacks in order: the index file by name, the same file under its directory,
            // then the web address; the message appears only if all three return nonzero.
            if (str_cmd.equals("Video Tutorial"))
                {
                    //
                    // First try to open the tutorial's index file as a file on the local machine.
                    //
                    if (Util.showFileInWindowsOrMacApp(sm_str_VideoTutorial) != 0) 
                        {
                            //
                            // Next try to open the tutorial's index file as a directory of a file
                            //
                            if (Util.showFileInWindowsOrMacApp(sm_str_VideoTutorial_dir +
                                                               File.separator + 
                                                               sm_str_VideoTutorial) != 0)
                                {
                                    //
                                    // Finally, try to open this tutorial's index file to the Web.
                                    //
                                    if (Util.showURLInWindowsOrMacApp(parc_web_site_scanscribe_tutorial_url) != 0)
                                        {
                                            JOptionPane.showMessageDialog(m_interactionPane,
                                                                          "Could not locate /or invoke " + sm_str_VideoTutorial,
                                                                          "Problem",
                                                                          JOptionPane.INFORMATION_MESSAGE);   
                                        }
                                }
                        }
                    return;
                }
        }
    
    private InteractionPane m_interactionPane;

    //
    // constants.
    //
    private final static String sm_str_Using_ss02 = "ScanScribeUIHelp.html";
    private final static String sm_str_Using_ss02_dir = "helpDocs/ScanScribe";
    /**
     * File and directory names are joined with File.separator, giving
     * helpDocs/ScanScribe/ScanScribeUIHelp.html where the separator is a slash.
     */
    private final static String sm_str_Manual = "ScanScribeUIHelp.html";
    private final static String sm_str_Manual_dir = "helpDocs/ScanScribe";
    private final static String sm_str_VideoTutorial = "index.html";
    private final static String sm_str_VideoTutorial_dir = "menu-page";
    private final static String sm_str_parc_scanscribe_url = "http://docs.example/scanscribe/";

    private static final String sm_str_ShellVars =
        "disp        - DList of objects to display\n" +
        "iw          - the InteractionPane\n" + 
        "$1 $2 $3 $4 - last 4 return values from the shell\n" +
        "s1 s2 s3 s4 - last 4 selected objects\n\n" +
        "The file bshrc.bsh in your home directory is sourced on startup\n" +
        "On Windows 2000 home is c:\\Documents and Settings\\your_user_name\n" +
        "On Windows NT home is c:\\winnt\\Profiles\\your_user_name\n" + 
        "Other systems home is c:\\"; 
		
    /**
     * Concatenated once when the class initializes, so the JAI line is included only if
     * Util.haveJAI() is true at that moment.
     */
    private static final String sm_str_About_ss02 = "PDA ScanScribe Editor version 1.0a7\n" +
        "Copyright 2000, 2001, 2002, 2003 Example Labs Inc.\n" +
        "Systems & Practices Lab, Perceptual Documents Area\n" + "Members: Alex Doe, Sam Roe, Lee Poe, Kim Moe\n" +
        "Comments/Questions: send email to support@docs.example\n\n" +
        "This code makes (thankful!) use of the following non-Example Labs software:\n" +
        "ObjectSpace JGL - The Generic Collection Library for Java\n" +
        "BeanShell - by Jo Smith (jo@mail.example)\n" +
        "Apache XML Project - Xerces parser\n" +
        "BYU JIGL - Java Graphics and Imaging Library\n" +
        "Gnome Ltd. - Java Twain\n" +
        "Ptplot - University Calfornia Berkeley\n" +
        "Weka - University of Waikato\n" +
        "IC4J - Image Converters for Java, IBA CZ s.r.o.\n" +
        ( Util.haveJAI() ? "Java Advanced Imaging - Sun Microsystems, Inc\n" : "" ) +
        "LizardWorks TIFF Library - Tiff file format reader, LizardWorks, Inc.\n" +
        "Gif89Encoder - Gif file format writer, R.T. Jones (gif.example)\n" +
        "JLapack - University of Tennessee\n";
}
