/*
 * The applet version of the customizable interaction window. init builds a menu bar, a
 * non-floating tool bar and an InteractionPane as the content pane with a position label at its
 * south edge, then engages each customizer from newCustomizers in list order. Engaging and
 * disengaging hand the same pane, menu bar and tool bar to the customizer and keep m_customizers
 * in step. The indicate and MRU methods forward option states to the menu bar. All fields except
 * m_customizers stay null until init runs, so every other method needs init to have been called
 * first.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer;
import com.cymelia.parc.pda.gui.customizer.standard.StandardCustomizer;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.Enumeration;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The applet form of IWApplicationCustom. Everything is built in init(), not in the constructor,
 * because the pane reads the applet parameters (NoShell, NoDebugOutput) while it is made.
 */
@SuppressWarnings("removal")
public class IWAppletCustom extends JApplet implements IInteractionWindow
{
	private static final long serialVersionUID = -3016620938377544861L;

	protected CustomizableIWMenuBar m_menuBar;
	protected JToolBar              m_toolBar;
	protected InteractionPane       m_interactionPane;
	protected JLabel                m_label_position;
	/**
	 * Holds the engaged customizers in engagement order. engageCustomizer adds to it and
	 * disEngageCustomizer removes from it, so it is the live list that getCustomizers returns.
	 */
	protected SList                 m_customizers = new SList();

	public void init()
	{
		m_menuBar = new CustomizableIWMenuBar(this);
		setJMenuBar(m_menuBar);

		m_toolBar = new JToolBar();
		m_toolBar.setFloatable(false);

		// The tool bar is made before the pane so that the pane receives it, and both exist before
		// the loop below passes them to each customizer's engage.
		m_interactionPane = new InteractionPane(this, m_toolBar);
		setContentPane(m_interactionPane);
		m_label_position = new JLabel(" ");
		m_interactionPane.add(m_label_position, BorderLayout.SOUTH);

		// Each customizer goes through engageCustomizer, so it is both applied to the components
		// and recorded in m_customizers.
		for (Enumeration enumerator = newCustomizers(m_interactionPane).elements();
			 enumerator.hasMoreElements();
			 )
		{
			engageCustomizer((ICustomize) enumerator.nextElement());
		}
	}

	/**
	 * Builds a fresh list on each call, with the standard customizer first and the developer one
	 * second; init engages them in that order.
	 */
	public SList newCustomizers(InteractionPane interactionPane)
	{
		SList customizers = new SList();
		customizers.add(new StandardCustomizer(interactionPane));
		customizers.add(new DeveloperCustomizer(interactionPane));
		return customizers;
	}

	public SList getCustomizers()
	{
		return m_customizers;
	}

	public void engageCustomizer(ICustomize customizer)
	{
		// The customizer changes the components first and is recorded only after that.
		// Revalidating and repainting make the menu bar show the menus it added.
		customizer.engage(m_interactionPane, m_menuBar, m_toolBar);
		m_customizers.add(customizer);
		m_menuBar.revalidate();
		m_menuBar.repaint();
	}

	public void disEngageCustomizer(ICustomize customizer)
	{
		customizer.disEngage(m_interactionPane, m_menuBar, m_toolBar);
		m_customizers.remove(customizer);
		m_menuBar.revalidate();
		m_menuBar.repaint();
		// Unlike engaging, this also repaints the tool bar, so any change disEngage made to it is
		// shown.
		m_toolBar.repaint();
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
		// When no Frame holds the applet, the title is dropped.
		if (window instanceof Frame)
			((Frame) window).setTitle(title);
	}

	/**
	 * A page cannot hold another applet, so a new window is an application window.
	 */
	public IInteractionWindow newWindow()
	{
		return new IWApplicationCustom();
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
		// Like Exit, this only hides the applet and never calls the pane's Exit or ExitForthwith.
		setVisible(false);
	}

	public void addMRUFile(String mru_file)
	{
		m_menuBar.addMRUFile(mru_file, null);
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
