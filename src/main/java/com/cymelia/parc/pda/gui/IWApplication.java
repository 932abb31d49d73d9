/*
 * The fixed-layout interaction window, built as a frame. The constructor makes an IWMenuBar, lets
 * the InteractionPane build its own tool bar, fills the menus through DefaultInit, adds a position
 * label, restores the saved GUI state and shows the window. Closing is routed to a window
 * listener, and Exit and ExitForthwith dispose the frame. The remaining methods forward MRU
 * entries and option states to the menu bar.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.listeners.DefaultIWApplicationWindowListener;
import com.cymelia.parc.pda.gui.menu.IWMenuBar;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The non-customizable window: the fixed menus of IWMenuBar.DefaultInit, the pane's default tool
 * bar, and the default display listeners, all wired to the listeners/Default* handlers.
 */
public class IWApplication extends JFrame implements IInteractionWindow
{
	private static final long serialVersionUID = -6422208911538364307L;

	protected IWMenuBar       m_menuBar;
	protected InteractionPane m_interactionPane;
	protected JLabel          m_label_position;

	/**
	 * Builds and shows the window.
	 */
	public IWApplication()
	{
		super("PPD Interaction Window");

		m_menuBar = new IWMenuBar(this);
		setJMenuBar(m_menuBar);

		// No tool bar given: the pane builds its default one.
		m_interactionPane = new InteractionPane(this, null);
		// DefaultInit receives the pane, so it must run after the pane is made and before the GUI
		// state is restored.
		m_menuBar.DefaultInit(m_interactionPane);
		setContentPane(m_interactionPane);
		m_label_position = new JLabel(" ");
		m_interactionPane.add(m_label_position, BorderLayout.SOUTH);

		// The frame does not dispose itself when the close box is clicked; the added listener
		// decides what happens.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new DefaultIWApplicationWindowListener(this));

		// The XML state is tried first, and restoreGUIState runs only when restoreGUIStateFromXML
		// returns false.
		if (!m_interactionPane.restoreGUIStateFromXML())
			m_interactionPane.restoreGUIState();

		pack();
		setVisible(true);
	}

	public InteractionPane getInteractionPane()
	{
		return m_interactionPane;
	}

	public IInteractionWindow newWindow()
	{
		try
		{
			// Uses the runtime class, so a subclass gets a new window of its own kind. That class
			// needs an accessible no-argument constructor; otherwise the exception is logged and
			// null is returned.
			return (IInteractionWindow) getClass().getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			DebugOutput.println("newWindow exception: " + e);
			e.printStackTrace();
			return null;
		}
	}

	public void setPositionIndicator(String position_indicator)
	{
		m_label_position.setText(position_indicator);
	}

	public void Exit()
	{
		// The frame is disposed only when the pane's Exit returns true; on false the window stays
		// open.
		if (m_interactionPane.Exit())
			dispose();
	}

	public void ExitForthwith()
	{
		// No answer is checked here: the pane is ended and the frame disposed in every case.
		m_interactionPane.ExitForthwith();
		dispose();
	}

	public void addMRUFile(String mru_file)
	{
		m_menuBar.addMRUFile(mru_file);
	}

	public SList getMRUFiles()
	{
		return m_menuBar.getMRUFiles();
	}

	public void indicateEnablePaste(boolean enable_paste)
	{
		m_menuBar.indicateEnablePaste(enable_paste);
	}

	public void indicateSelectionsExist(boolean selections_exist)
	{
		m_menuBar.indicateSelectionsExist(selections_exist);
	}

	public void indicateViewPersist(boolean view_persist)
	{
		m_menuBar.indicateViewPersist(view_persist);
	}

	public void indicateToStringVars(boolean to_string_vars)
	{
		m_menuBar.indicateToStringVars(to_string_vars);
	}

	public void indicateSaveShellVars(boolean save_shell_vars)
	{
		m_menuBar.indicateSaveShellVars(save_shell_vars);
	}

	public void indicateSysIOtoConsole(boolean sys_io_to_console)
	{
		m_menuBar.indicateSysIOtoConsole(sys_io_to_console);
	}

	public void indicateInspectingSelections(boolean inspecting_selections)
	{
		m_menuBar.indicateInspectingSelections(inspecting_selections);
	}
}
