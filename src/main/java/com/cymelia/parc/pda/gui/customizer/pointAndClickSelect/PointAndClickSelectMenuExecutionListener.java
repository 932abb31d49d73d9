/*
 * Routes the interaction pane's menu commands. Three commands act on the pane's BeanShell thread.
 * Five replace the customizer held at index 1 of the application's customizer list with a new one
 * built around the same interaction pane. Every replacement casts the pane's interaction window to
 * IWApplicationCustom, so that window must be of that type. A command that matches no branch is
 * printed to standard output.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.gui.IWApplicationCustom;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.aor.AorCustomizer;
import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Customizer;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.ss02_Customizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * generic Interaction Pane Menu Listener
 *
 * @see java.awt.event.ActionListener
 *
 */
public class PointAndClickSelectMenuExecutionListener implements ActionListener {
  /**
   * generic Interaction Pane reference
   */
  private InteractionPane m_interactionPane;

  /**
   * Constructor
   *
   * @param interactionPane generic InteractionPane this Listener is attached to
   */
  public PointAndClickSelectMenuExecutionListener( InteractionPane interactionPane ) {
    m_interactionPane = interactionPane;
  }

  /**
   * process event
   *
   * @param ev the ActionEvent
   */
  public void actionPerformed( ActionEvent ev ) {
    String str_cmd = ev.getActionCommand();
    // This branch has no return, so it goes on through the remaining comparisons, matches none of
    // them, and also reaches the println at the end.
    if( str_cmd.equals( "Interrupt Beanshell" ) ) {
      m_interactionPane.getBeanShellThread().interrupt();
    }
    if( str_cmd.equals( "Suspend Beanshell" ) ) {
      // Suspend and resume both act on whatever thread object getBeanShellThread returns at the
      // time of the call.
      m_interactionPane.getBeanShellThread().suspend();
      return;
    }
    if( str_cmd.equals( "Resume Beanshell" ) ) {
      m_interactionPane.getBeanShellThread().resume();
      return;
    }
    if( str_cmd.equals( "Developer Code" ) ) {
      // The cast throws ClassCastException if the window is not an IWApplicationCustom. The
      // current customizer at index 1 is disengaged before the new one is engaged, and the
      // branches below repeat this sequence with other customizer classes.
      IWApplicationCustom app = (IWApplicationCustom)(m_interactionPane.getInteractionWindow());
      app.disEngageCustomizer( (ICustomize)app.getCustomizers().at( 1 ) );
      app.engageCustomizer( new com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer( m_interactionPane ) );      
      return;
    }
    if( str_cmd.equals( "InkScribe" ) ) {
      IWApplicationCustom app = (IWApplicationCustom)(m_interactionPane.getInteractionWindow());
      app.disEngageCustomizer( (ICustomize)app.getCustomizers().at( 1 ) );
      app.engageCustomizer( new is0_Customizer( m_interactionPane ) );      
      return;
    }
    if( str_cmd.equals( "ModeScribe" ) ) {
      IWApplicationCustom app = (IWApplicationCustom)(m_interactionPane.getInteractionWindow());
      app.disEngageCustomizer( (ICustomize)app.getCustomizers().at( 1 ) );
      // The package-qualified name is needed because the simple name is0_Customizer already refers
      // to the class imported from the inkscribe package.
      app.engageCustomizer( new com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Customizer( m_interactionPane ) );      
      return;
    }
    if( str_cmd.equals( "ScanScribe" ) ) {
      IWApplicationCustom app = (IWApplicationCustom)(m_interactionPane.getInteractionWindow());
      app.disEngageCustomizer( (ICustomize)app.getCustomizers().at( 1 ) );
      app.engageCustomizer( new ss02_Customizer( m_interactionPane ) );      
      return;
    }
    if( str_cmd.equals( "Aor" ) ) {
      IWApplicationCustom app = (IWApplicationCustom)(m_interactionPane.getInteractionWindow());
      app.disEngageCustomizer( (ICustomize)app.getCustomizers().at( 1 ) );
      app.engageCustomizer( new AorCustomizer( m_interactionPane ) );
      return;
    }
    // Reached by unrecognised commands and by "Interrupt Beanshell".
    System.out.println( str_cmd );
  }
}
