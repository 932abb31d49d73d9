/*
 * Handles the Help menu's commands by matching the action command string: a memory report with an
 * optional garbage collection, an About box, the help manual, a video tutorial and the welcome
 * tour. The help manual is found in one of two ways, depending on whether the code is loaded from
 * a classes directory or from a jar. The path is then passed to Util.showFileInWindowsOrMacApp,
 * which returns 0 on success. Each opener tries a fixed list of candidates in order and returns at
 * the first success; a problem dialog appears only when all of them fail.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JOptionPane;

//////////////////////////////////////////////////////////////////////////////
//////////////////// The Help Menu listener
//////////////////////////////////////////////////////////////////////////////

 public class ss05_MenuHelpListener implements ActionListener
    {
	/**
	 * Used only by the welcome tour command, to read the customizer's tour menu item and open the
	 * tour page.
	 */
	ss05_Controller m_controller;

	public ss05_MenuHelpListener(ss05_Controller ctlr)
	    {
		m_controller = ctlr;
	    }


	public void actionPerformed(ActionEvent ev)
	    {

		// Each branch compares this against an exact, case-sensitive command string, and a command
		// that matches none of them does nothing.
		String str_cmd = ev.getActionCommand();

		if (str_cmd.equals("Memory"))
		    {
			final Runtime runtime = Runtime.getRuntime();
			final long l_free = runtime.freeMemory();
			final long l_total = runtime.totalMemory();
			// Free memory as a whole percentage of the heap currently allocated, rounded down:
			// 30,000,000 free of 128,000,000 total gives 23.4375, shown as 23%.
			final int i_percent = (int)Math.floor((double)l_free / (double)l_total * 100.0);
			final String str_memory = new String("Free  Memory : " + l_free +
							     " bytes\nUsed  Memory : " + (l_total - l_free) +
							     " bytes\nTotal Memory : " + l_total +
							     " bytes\n" + i_percent + "% Free\n\nCall gc() ?");
			final int i_result = JOptionPane.showConfirmDialog(m_interactionPane,
									   str_memory,
									   "About VM Memory", 
									   JOptionPane.OK_CANCEL_OPTION);

			// JOptionPane returns 0 (OK_OPTION) only for OK; Cancel or closing the dialog gives a
			// non-zero value and skips the collection.
			if (i_result != 0)
			    {
				return;
			    }

			DebugOutput.println("Calling Runtime.gc()");
			// gc() is only a request; the JVM decides whether any memory is reclaimed before it
			// returns.
			runtime.gc();
		    }

		else
		if (str_cmd.equals("About"))
		    {
			JOptionPane.showMessageDialog(m_interactionPane,
						      sm_str_About_ss05,
						      "About ScanScribe Editor version 5.0a1",
				JOptionPane.INFORMATION_MESSAGE);
		    }

		else
		    if (str_cmd.equals("Help Manual"))
			{

			    URL iwac_url = null;
			    // Finds a known class file to learn where the code is running from: a
			    // classes-directory URL has "classes" in its path, while a jar URL's path holds
			    // "file:" and a "!" separator.
			    iwac_url = ClassLoader.getSystemResource(
					"com/cymelia/parc/pda/gui/IWApplicationCustom.class");
			    System.out.println("iwac_url: " + iwac_url.getFile());
			    if (iwac_url.getFile().indexOf("classes") >= 0)
				{ // running from a classes directory, not from a jar

				    String help_manual_filepath;

				    // The path is built with the platform separator, e.g.
				    // com\cymelia\...\help-docs\ScanScribeUIHelp.html on Windows, and the two
				    // replacements below turn both backslashes and their URL-encoded form %5c into
				    // forward slashes.
				    help_manual_filepath = ms_help_manual_ss05_dir + File.separator + ms_ss05_help_manual_filename;

				    // resource paths use forward slashes
				    help_manual_filepath = 
					Util.stringReplaceAll(help_manual_filepath, "%5c", "/");
					    
				    help_manual_filepath = 
					Util.stringReplaceAll(help_manual_filepath, "\\", "/");

				    URL url = null;
				    url = ClassLoader.getSystemResource(help_manual_filepath);
				    // A null URL means the manual is not on the class path; the method logs this
				    // and returns without showing the user a dialog.
				    if (url == null)
					{
					    DebugOutput.println(
						"ss05_MenuHelpListener " +	
						"ClassLoader.getSystemResource(" + 
						help_manual_filepath + 
						") gives a null url");
					    return;
					}
		
				    // open the file the resource resolved to, not a path relative to the working directory
				    help_manual_filepath = Util.stringReplaceAll(url.getFile(), "%20", " ");

				    DebugOutput.println("help_manual_filepath: " + 
							help_manual_filepath);

				    // Try the resolved file path first, then the bare file name; a result of 0
				    // means the file was opened, and anything else moves on to the next attempt.
				    int j = 
					Util.showFileInWindowsOrMacApp(help_manual_filepath);
				    if (j == 0)
					{ return; }

				    // The second attempt passes only the bare file name.
				    j = Util.showFileInWindowsOrMacApp(ms_ss05_help_manual_filename);
				    if (j == 0)
					{ return; }

				    // Reached only when both attempts return non-zero.
				    JOptionPane.showMessageDialog(m_interactionPane,
					"Could not locate /or invoke " + ms_ss05_help_manual_filename,
								  "Problem", 
								  JOptionPane.INFORMATION_MESSAGE);
				    return;
				}

			    // PDA.jar
	 
			    // Assume the help file is in a resources directory
			    // next to the jar

			    String base_dirpath; 
			    // For a jar this path looks like file:/C:/apps/ppd.jar!/com/cymelia/..., with the
			    // class's location after the "!".
			    base_dirpath = iwac_url.getFile();

			    // Convert %20 into spaces
			    base_dirpath = Util.stringReplaceAll(base_dirpath, "%20", " ");

			    // Extract file: in front and the jar file name in back
			    int i = base_dirpath.indexOf("file:");
			    // Drops everything up to and including the five characters of "file:", so the
			    // example becomes /C:/apps/ppd.jar!/com/...
			    base_dirpath = base_dirpath.substring(i + 5);
			    i = base_dirpath.indexOf("!");
			    // Steps back seven characters from the "!" so the cut lands at the start of the
			    // jar name, which assumes the jar's name is exactly as long as "ppd.jar"; the
			    // example leaves /C:/apps/, and the resources directory name is appended after
			    // that trailing slash.
			    i -= "ppd.jar".length();
			    base_dirpath = base_dirpath.substring(0, i);

			    // find the right dirname depending on OS type

			    final String resources_dirname;

			    // Windows and any unrecognized OS use a resources subdirectory; on Mac the empty
			    // name makes the jar's own directory the resources directory.
			    String os_name = java.lang.System.getProperty("os.name");
			    if (os_name.startsWith("Windows"))
				{
				    resources_dirname = ms_windows_resources_dirname;
				}
			    else
				if (os_name.startsWith("Mac"))
				    {
					resources_dirname = ms_mac_resources_dirname;
				    }
				else
				    {
					resources_dirname = ms_windows_resources_dirname;
				    }
      
			    String resources_dirpath = base_dirpath + resources_dirname;
			    File resources_dir = null;
			    resources_dir = new File(resources_dirpath);

			    // A missing directory is only logged; the user sees no dialog in this case.
			    if (!resources_dir.exists())
				{
				    DebugOutput.println("not finding resources directory " +
							resources_dir);
				    return;
				}

			    String help_manual_filepath 
				= (resources_dir + 
				   File.separator + 
				   ms_ss05_help_manual_filename);

			    DebugOutput.println("help_manual_filepath: " + 
						help_manual_filepath);

			    // The same two-step attempt as in the classes-directory branch: the full path
			    // first, then the bare name.
			    int j = Util.showFileInWindowsOrMacApp(help_manual_filepath);
			    if (j == 0)
				{ return; }

			    j = Util.showFileInWindowsOrMacApp(ms_ss05_help_manual_filename);
			    if (j == 0)
				{ return; }

				    JOptionPane.showMessageDialog(m_interactionPane,
					"Could not locate /or invoke " + ms_ss05_help_manual_filename,
								  "Problem", 
								  JOptionPane.INFORMATION_MESSAGE);
			    return;

			}

		else
            if (str_cmd.equals("Video Tutorial"))
			{
			    // Fallback web address: the site URL with the tutorial directory name appended.
			    String parc_web_site_scanscribe_tutorial_url = 
				new String(sm_str_parc_scanscribe_url + sm_str_VideoTutorial_dir);

			    // Three candidates in order: index.html by bare name, then menu-page plus the
			    // platform separator plus index.html, then the web address through
			    // showURLInWindowsOrMacApp; the first that returns 0 ends the method.
			    int j = Util.showFileInWindowsOrMacApp(sm_str_VideoTutorial);
			    if (j == 0)
				{ return; }
			    else
				{
				    j = Util.showFileInWindowsOrMacApp(
                    sm_str_VideoTutorial_dir + File.separator + sm_str_VideoTutorial);
				}

			    if (j == 0)
				{ return; }
			    else
				{
				    j = Util.showURLInWindowsOrMacApp(parc_web_site_scanscribe_tutorial_url);
				}

			    if (j == 0)
				{ return; }

             JOptionPane.showMessageDialog(m_interactionPane,
             "Could not locate /or invoke " + sm_str_VideoTutorial,
             "Problem",
             JOptionPane.INFORMATION_MESSAGE);
			    return;
			}

		else
		    if (str_cmd.equals("Show Welcome Tour"))
			{

         // The tour opens only when the menu item is selected after the click, so unchecking it
         // does nothing here.
         if (m_controller.m_customizer.m_menuItem_HelpShowTour.isSelected())
             {
                 // user wants to see the initial welcome screen again
                 m_controller.openInitialWelcomeTourPage();
             }

				return;
			}

	    }


        /**
         * Parent component passed to every dialog this listener shows.
         */
        private InteractionPane m_interactionPane;

/**
 * Relative resource directory of the help manual, joined with the platform separator; the Help
 * Manual branch turns it into forward slashes before the class-path lookup.
 */
public static final String ms_help_manual_ss05_dir = new String("com" + 
							     File.separator + 
							     "cymelia" + 
							     File.separator + 
							     "parc" + 
							     File.separator + 
							     "pda" + 
							     File.separator + 
							     "gui" + 
							     File.separator + 
							     "customizer"+ 
							     File.separator + 
							     "scanscribe_05" +
							     File.separator + 
							     "help-docs" );

/**
 * Used both as the last element of the resource lookup and as the bare-name fallback.
 */
public static final String ms_ss05_help_manual_filename       = "ScanScribeUIHelp.html";


public static final String ms_windows_resources_dirname = "resources";

/**
 * Empty, so on Mac the help file is expected directly beside the jar rather than in a
 * subdirectory.
 */
public static final String ms_mac_resources_dirname = "";

        private static final String sm_str_VideoTutorial = "index.html";

/**
 * Directory of the tutorial page, used both as a local relative path and as a suffix of the site
 * URL.
 */
private static final String sm_str_VideoTutorial_dir = "menu-page";

private static final String sm_str_parc_scanscribe_url = "http://www.acme-labs.example/scanscribe/";


/**
 * Built once when the class is initialized, so the JAI line reflects Util.haveJAI() at that
 * moment, not when the About box is opened.
 */
private static final String sm_str_About_ss05 =
    "PDA ScanScribe Editor version 5.0a1" +
    "\nCopyright 2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013" 
    + " Acme Labs" +
    "\nImaging Group" +
    "\nComments/Questions: send email to support@acme-labs.example" +

    "\n" +
    // List the open source software included in or used in conjunction with the product
    "\nThis code may make some use of the following non-Acme software:" +
    "\nObjectSpace JGL - The Generic Collection Library for Java" +
    "\nBeanShell - by Alex Sample (alex@mail.example)" +
    "\nApache XML Project - Xerces parser" +
    "\nBYU JIGL - Java Graphics and Imaging Library" +
    "\nGnome Ltd. - Java Twain" +
    "\nPtplot - University Calfornia Berkeley" +
    "\nWeka - University of Waikato" +
    "\nIC4J - Image Converters for Java, IBA CZ s.r.o.\n" +

    // List this one only when it is available at runtime
    (Util.haveJAI() ? "Java Advanced Imaging - Sun Microsystems, Inc\n" : "") + 

    "LizardWorks TIFF Library - Tiff file format reader, LizardWorks, Inc.\n" +
    "Gif89Encoder - Gif file format writer, J. Doe (gif89.example)\n" +
    "JLapack - University of Tennessee\n";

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

 }
