package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.menu.IWMenuBar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The applet form of IWApplication: fixed menus and default tool bar and listeners. Built in
 * init(), since the pane reads the applet parameters while it is made.
 */
@SuppressWarnings("removal")
public class IWApplet extends JApplet implements IInteractionWindow
{
	private static final long serialVersionUID = 2770523415860178642L;

	protected IWMenuBar       m_menuBar;
	protected InteractionPane m_interactionPane;
	protected JLabel          m_label_position;

	public void init()
	{
		m_menuBar = new IWMenuBar(this);
		setJMenuBar(m_menuBar);

		m_interactionPane = new InteractionPane(this, null);
		m_menuBar.DefaultInit(m_interactionPane);
		setContentPane(m_interactionPane);
		m_label_position = new JLabel(" ");
		m_interactionPane.add(m_label_position, BorderLayout.SOUTH);
	}

	public InteractionPane getInteractionPane()
	{
		return m_interactionPane;
	}

	/**
	 * An applet has no title of its own: the title goes to the frame holding it, if any.
	 */
	public void setTitle(String title)
	{
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof Frame)
			((Frame) window).setTitle(title);
	}

	/**
	 * A page cannot hold another applet, so a new window is an application window.
	 */
	public IInteractionWindow newWindow()
	{
		return new IWApplication();
	}

	public void setPositionIndicator(String position_indicator)
	{
		m_label_position.setText(position_indicator);
	}

	/**
	 * The browser ends an applet, so Exit only hides it; the program is not ended.
	 */
	public void Exit()
	{
		setVisible(false);
	}

	public void ExitForthwith()
	{
		setVisible(false);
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
