/*
 * Handles File menu commands for one InteractionPane, dispatching on the command string: the fixed
 * texts StandardCustomizer gives its File items, and otherwise a file name from an MRU entry.
 * Names ending in .bsh go to FileLoadScript, and any other unmatched command is loaded as a file
 * with FileLoad( name, false ). Open, the save commands and MRU loads run at a raised thread
 * priority, which the finally blocks restore even when the call throws.
 */
package com.cymelia.parc.pda.gui.customizer.standard;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// ------------------------------------------------------------------------------
//    -- << StandardMenuFileListener >> --
//!
//!    Implements the standard listener for PPD's menus.
//!
//!
// ------------------------------------------------------------------------------

public class StandardMenuFileListener implements ActionListener {

	// ------------------------------------------------------------------------------
	//    -- << StandardMenuFileListener( ) >> --
	//!
	// ------------------------------------------------------------------------------

	public StandardMenuFileListener( InteractionPane i_interactionPane ) {
		this.m_interactionPane = i_interactionPane;
	}


	// ------------------------------------------------------------------------------
	//    -- << actionPerformed( ) >> --
	//!
	// ------------------------------------------------------------------------------

	public void actionPerformed( ActionEvent e ) {

		String str_cmd = e.getActionCommand();

		// Matching uses exact, case-sensitive strings, so a menu text changed in
		// StandardCustomizer falls through to the file-name branches below.
		if ( str_cmd.equals( "New" ) ) {

			m_interactionPane.FileNew( e );

		} else if ( str_cmd.equals( "Open" ) ) {

			int i_currentPriority = Util.maxOutThisThreadPriority();

			try {
				m_interactionPane.FileLoad( e );
			} finally {
				Util.setThisThreadPriority( i_currentPriority );
			}

		} else if ( str_cmd.equals( "Close" ) ) {

			// New saves a dirty buffer first and leaves the window empty, which is all Close does here.
			m_interactionPane.FileNew( e );

		} else if ( str_cmd.equals( "Save" ) ) {

			int i_currentPriority = Util.maxOutThisThreadPriority();

			try {

				m_interactionPane. FileSave( e );
			} finally {
				Util.setThisThreadPriority( i_currentPriority );
			}

		} else if ( str_cmd.equals( "SaveAs..." ) ) {

			int i_currentPriority = Util.maxOutThisThreadPriority();

			try {
				m_interactionPane.FileSaveAs( e );
			} finally {
				Util.setThisThreadPriority( i_currentPriority );
			}

		} else if ( str_cmd.equals( "Save As Web Page" ) ) {

			int i_currentPriority = Util.maxOutThisThreadPriority();

			try {
				m_interactionPane.FileSaveAsWebPage( e );
			} finally {
				Util.setThisThreadPriority( i_currentPriority );
			}

		} else if ( str_cmd.equals( "Scan..." ) ) {

			m_interactionPane.scanLoad();

		} else if ( str_cmd.equals( "Print..." ) ) {

			m_interactionPane.PrintDisplay();

		} else if ( str_cmd.equals( "New Window" ) ) {

			// New Window and Exit act through the pane's interaction window rather than through
			// the pane itself.
			m_interactionPane.getInteractionWindow().newWindow();

		} else if ( str_cmd.equals( "Exit" ) ) {

			m_interactionPane.getInteractionWindow().Exit();

		} else if ( str_cmd.endsWith( ".bsh" )  ) {
			m_interactionPane.FileLoadScript( str_cmd );
		} else {
			int i_currentPriority = Util.maxOutThisThreadPriority();

			try {
				m_interactionPane.FileLoad( str_cmd, false );
			} finally {
				Util.setThisThreadPriority( i_currentPriority );
			}
		}
	}


	// ------------------------------------------------------------------------------
	//    -- << fields >> --
	// ------------------------------------------------------------------------------

	private InteractionPane m_interactionPane;



}
