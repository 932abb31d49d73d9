/*
 * Standalone labeler application that builds the same customizers as the applet and then applies
 * command-line options. main constructs the application and only then calls loadArgs, which needs
 * getCustomizers to return the list built by newCustomizers. Options -c (configuration file), -i
 * (image file) and -h (help) are parsed with Apache Commons CLI and forwarded to the
 * GTL_Customizer's controller.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.standard.StandardCustomizer;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.UIManager;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/** Main class for the GTL application.  The extension of IWApplicationCustom
 *  is done to use the apache Command line parser
 */
public class GTL_IWApplicationCustom extends IWApplicationCustom{
	private static final long serialVersionUID = 2643590838153169040L;
	/**
	 * Set by newCustomizers and passed to every MRU entry added afterwards.
	 */
	private ActionListener m_mruListener;
	
	
   
	  
   public void addMRUFile(String filename) 
   {
   		m_menuBar.addMRUFile(filename,m_mruListener);									  							
   }  
	  
   public SList newCustomizers(InteractionPane interactionPane){
		SList customizers = new SList();
		customizers.add(new StandardCustomizer(interactionPane));
		GTL_Customizer gtlc = new GTL_Customizer(interactionPane);
		// Captures the listener that addMRUFile later hands to the menu bar.
		m_mruListener = gtlc.getMenuFileListener();
		customizers.add(gtlc);
		
		return customizers;
	}
   
	public static void main(String[] args){
	
		try{    
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			
			GTL_IWApplicationCustom iwApp = new GTL_IWApplicationCustom();
			iwApp.loadArgs(args);
		}
		catch(Exception e){
			DebugOutput.println("main exception: "+ e);
			e.printStackTrace();
		}
		catch(Error e){
			DebugOutput.println("main error: "+ e);
			e.printStackTrace();	
		} 
	}
   
   //Code for parsing command line arguments
	private static Options ms_options = null;
	private final static String ConfigurationOption = "c";
	private final static String ImagefileOption = "i";
	private final static String HelpOption = "h";
	
	static{

		ms_options = new Options();
		ms_options.addOption(ConfigurationOption, true, "Configuration File");
		ms_options.addOption(ImagefileOption, true, "Image File to Label");
		ms_options.addOption(HelpOption, false, "Help");
	}
	
	//Load the command line arguments into the application
	private void loadArgs(String[] args)
	{
		CommandLineParser parser = new PosixParser();
		SList ctms = this.getCustomizers();
		Enumeration it = ctms.elements();
		ICustomize c = null;
		// Stops at the first GTL_Customizer; c stays null only when the customizer list is empty,
		// and then no arguments are parsed.
		while(it.hasMoreElements())
		{
			c = (ICustomize)it.nextElement();
			if(c instanceof GTL_Customizer)
				break;
		}
		
		if(c == null)
			return;
		
		try{
			// A parse failure prints the trace and exits the process with status 1.
			CommandLine cmd = parser.parse(ms_options, args);
			
			if(cmd.hasOption(ConfigurationOption))
			{
				String confFileName = cmd.getOptionValue(ConfigurationOption);
				File confFile = new File(confFileName);
				
				// A configuration path that does not exist is skipped without any message.
				if(confFile.exists())
				{
					((GTL_Customizer)c).getController().resetConfiguration(confFile);
				}
			}
			
			// Runs after the configuration step, so for "-c conf -i page.png" the configuration is
			// reset before the image loads.
			if(cmd.hasOption(ImagefileOption))
			{
				String imagefile = cmd.getOptionValue(ImagefileOption);
				((GTL_Customizer)c).getController().loadFile(imagefile);
			}
			
			// Help is printed for -h or when neither -i nor -c is given; with no arguments the
			// usage text appears, while "-i page.png" alone loads quietly.
			if(cmd.hasOption(HelpOption) || !(cmd.hasOption(ImagefileOption) || cmd.hasOption(ConfigurationOption)))
			{
				HelpFormatter formatter = new HelpFormatter();
				formatter.printHelp( "OptionsTip", ms_options );
			}		
		}
		catch(ParseException e)
		{
			System.err.println("Error parsing arguments");
			e.printStackTrace();
			System.exit(1);
		}
	}
}
