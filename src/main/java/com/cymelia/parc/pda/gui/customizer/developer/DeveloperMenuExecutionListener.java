/*
 * Handles the developer Execution menu by matching the action command against fixed strings in
 * order. The Beanshell commands interrupt, suspend or resume the interaction pane's shell thread.
 * The customizer commands take the window as an IWApplicationCustom, disengage the customizer at
 * position 1 of its list and engage a newly built one. Some of them then point the pane at a
 * GUI-state XML file and restore from it. Commands that match nothing are printed to standard
 * output.
 */
package com.cymelia.parc.pda.gui.customizer.developer;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.aor.AorCustomizer;
import com.cymelia.parc.pda.gui.customizer.conceptsketch.CS_Customizer;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Customizer;
import com.cymelia.parc.pda.gui.customizer.inkscribe2.is2_Customizer;
import com.cymelia.parc.pda.gui.customizer.pointAndClickSelect.PointAndClickSelectCustomizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Customizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_05.ss05_Customizer;
import com.cymelia.parc.pda.gui.customizer.titleblock.TB_Customizer;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
  * Execution Menu Action Listener:
  * Handles actions concerning the Beanshell thread
  * and switching customizers.

 */

public class DeveloperMenuExecutionListener
      implements ActionListener
{


   /**
    * Basic constructor - takes away our interaction pane
    */

   public DeveloperMenuExecutionListener(InteractionPane interactionPane)
   {
      // Required by actionPerformed; the empty constructor below leaves this field null, and every
      // command then fails with a NullPointerException.
      m_interactionPane = interactionPane;
   }


   /**
    * Empty constructor
    */
    public DeveloperMenuExecutionListener()
	{
	}


   //--------------------------------------------------------------------
   // ActionListener stuff

   /**
    * If command matches string that comes from the menu item then
    *  control the Beanshell thread or engage the matching customizer.
    */

   public void actionPerformed(ActionEvent ev)
   {
      String str_cmd = ev.getActionCommand();
      
      if ( str_cmd.equals( "Interrupt Beanshell" ) )
      {
         // This branch has no return, so the later checks run too; none of them match, and the
         // command is also printed at the end of the method.
         m_interactionPane.getBeanShellThread().interrupt();
      }

      if ( str_cmd.equals( "Suspend Beanshell" ) )
      {
         m_interactionPane.getBeanShellThread().suspend();
	 return;
      }

      if ( str_cmd.equals( "Resume Beanshell" ) )
      {
         m_interactionPane.getBeanShellThread().resume();
	 return;
      }

      if ( str_cmd.equals( "Developer Code" ) )
      {
         // The Trainer2 call is only entered as shell text when Util.isUserLarner() is true;
         // otherwise the command does nothing.
         if ( Util.isUserLarner() )
         {
            m_interactionPane.enterBeanshellCommand( "t = Trainer2.train();" );
         }
	 return;
      }

      if ( str_cmd.equals( "InkScribe" ) )
      {
	 // The cast throws ClassCastException if the window is not an IWApplicationCustom.
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         // Whatever customizer sits at position 1 is disengaged first, so the new customizer
         // replaces it rather than adding to it; every customizer branch below repeats this
         // pattern.
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new is0_Customizer(m_interactionPane) );
	 return;
      }

      if ( str_cmd.equals( "InkScribe2" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new is2_Customizer(m_interactionPane) );
	 return;
      }

      if ( str_cmd.equals( "ModeScribe" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 // A fully qualified name is needed because the imported is0_Customizer from the inkscribe
	 // package has the same simple name.
	 app.engageCustomizer( new com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Customizer(m_interactionPane) );
	 return;
      }

      if ( str_cmd.equals( "ScanScribe" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new ss02_Customizer(m_interactionPane) );
	 // The filename is set before the restore so that the GUI state is read from this customizer's
	 // own XML file.
	 m_interactionPane.setGUIStateXMLFilename( "ppd_scanscribe02_gui_state_storage.xml" );
	 m_interactionPane.restoreGUIStateFromXML();
	 return;
      }

      if ( str_cmd.equals( "ScanScribe05" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 // Both boolean flags are passed as false.
	 ss05_Customizer ss05_customizer = new ss05_Customizer(m_interactionPane,false,false);
	 app.engageCustomizer( ss05_customizer );
	 m_interactionPane.setGUIStateXMLFilename( "ppd_scanscribe05_gui_state_storage.xml" );
	 m_interactionPane.restoreGUIStateFromXML();
	 // the window is already packed: open the welcome tour if Help > Show Welcome Tour is on
	 ss05_customizer.postPackInitializeCustomizer();
	 return;
      }

      if ( str_cmd.equals( "Aor" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new AorCustomizer(m_interactionPane) );
	 return;
      }

      if ( str_cmd.equals( "Titleblock" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new TB_Customizer(m_interactionPane) );
	 return;
      }

      if ( str_cmd.equals( "PointAndClickSelect" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new PointAndClickSelectCustomizer(m_interactionPane) );
	 return;
      }

      if ( str_cmd.equals( "ConceptSketch" ) )
      {
	 IWApplicationCustom app = (IWApplicationCustom)m_interactionPane.getInteractionWindow();
         app.disEngageCustomizer((ICustomize)app.getCustomizers().at(1));
	 app.engageCustomizer( new CS_Customizer(m_interactionPane) );
         // Only this branch prints its command as well as engaging the customizer.
         System.out.println(str_cmd);
	 m_interactionPane.setGUIStateXMLFilename( "ppd_conceptsketch_gui_state_storage.xml" );
	 m_interactionPane.restoreGUIStateFromXML();
	 return;
      }


      // Reached by Interrupt Beanshell and by any command that no branch handles.
      System.out.println(str_cmd);
   }

   /** InteractionPane to which we refer. */

   protected InteractionPane m_interactionPane;

}
