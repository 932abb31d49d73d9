/*
 * Applet entry for the labeler. It supplies the standard customizer plus a GTL_Customizer and
 * seeds the File menu's recent-files list. newCustomizers stores the GTL customizer's file-menu
 * listener, and addMRUFile attaches that listener to each entry.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.IWAppletCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.standard.StandardCustomizer;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionListener;

import javax.swing.UIManager;

public class GTL_Applet extends IWAppletCustom{

   /**
    * Stays null until newCustomizers runs, so MRU entries added earlier carry a null listener.
    */
   private ActionListener m_mruListener;
   
   
  
   public void init()
   {
	  super.init();
	  
	  //Add the list of recently loaded images to the File menu
	  m_menuBar.clearMRUFiles();
      // Three fixed sample names replace whatever recent-file entries the menu held.
      addMRUFile("sample3.png");
      addMRUFile("sample2.png");
      addMRUFile("sample1.png");
		
   }
   
   public void addMRUFile(String filename) 
   {
   		m_menuBar.addMRUFile(filename,m_mruListener);									  							
   }  
	  
   public SList newCustomizers(InteractionPane interactionPane){
		SList customizers = new SList();
		customizers.add(new StandardCustomizer(interactionPane));
		GTL_Customizer gtlc = new GTL_Customizer(interactionPane);
		m_mruListener = gtlc.getMenuFileListener();
		customizers.add(gtlc);
		
		return customizers;
	}
   
	/**
	 * Only sets the look and feel and constructs the applet; it does not call init itself.
	 */
	public static void main(String[] args){
	
		try{    
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			
			new GTL_Applet();
			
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
   
}
