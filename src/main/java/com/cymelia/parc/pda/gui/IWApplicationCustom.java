package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;
import com.cymelia.parc.pda.gui.customizer.ICustomize;
import com.cymelia.parc.pda.gui.customizer.developer.DeveloperCustomizer;
import com.cymelia.parc.pda.gui.customizer.standard.StandardCustomizer;
import com.cymelia.parc.pda.gui.listeners.DefaultIWApplicationCustomWindowListener;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

/**
 * The main window of the program. It holds an InteractionPane whose menus, tool bar buttons and
 * display listeners all come from customizers. Index 0 of the customizer list is the one that
 * builds the File, Edit and Help menus (Standard); index 1 is the one the Execution menus swap.
 */
public class IWApplicationCustom extends JFrame implements IInteractionWindow
{
	private static final long serialVersionUID = 5212365815393211101L;

	protected CustomizableIWMenuBar m_menuBar;
	protected JToolBar              m_toolBar;
	protected InteractionPane       m_interactionPane;
	protected JLabel                m_label_position;
	protected SList                 m_customizers = new SList();

	/**
	 * Builds, engages and shows the window.
	 */
	public IWApplicationCustom()
	{
		super("PPD Interaction Window");

		// The menu bar must exist before any customizer is made: their constructors already
		// report option states through the indicate methods.
		m_menuBar = new CustomizableIWMenuBar(this);
		setJMenuBar(m_menuBar);

		// Given a tool bar, the pane leaves it empty for the customizers to fill.
		m_toolBar = new JToolBar();
		m_toolBar.setFloatable(false);

		m_interactionPane = new InteractionPane(this, m_toolBar);
		// As the content pane, the pane's third parent is this frame, which the GUI state
		// saving and restoring take as the window.
		setContentPane(m_interactionPane);
		m_label_position = new JLabel(" ");
		m_interactionPane.add(m_label_position, BorderLayout.SOUTH);

		// The shell names objects by their toString while it prints them.
		if (m_interactionPane.getInterpreter() != null)
			PPDRoot.setToStringListener(m_interactionPane.getInterpreter());

		// In order: the first one builds the menus the later ones merge into.
		for (Enumeration enumerator = newCustomizers(m_interactionPane).elements();
			 enumerator.hasMoreElements();
			 )
		{
			engageCustomizer((ICustomize) enumerator.nextElement());
		}

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new DefaultIWApplicationCustomWindowListener(this));

		// After engaging, since the MRU handler and the option check boxes must exist.
		if (!m_interactionPane.restoreGUIStateFromXML())
			m_interactionPane.restoreGUIState();

		pack();
		setVisible(true);
	}

	/**
	 * Makes the customizers the constructor engages, in order. Subclasses override this to give
	 * the window another set.
	 */
	public SList newCustomizers(InteractionPane interactionPane)
	{
		SList customizers = new SList();
		customizers.add(new StandardCustomizer(interactionPane));
		customizers.add(new DeveloperCustomizer(interactionPane));
		return customizers;
	}

	/**
	 * The engaged customizers, in the order they were engaged. This is the live list.
	 */
	public SList getCustomizers()
	{
		return m_customizers;
	}

	public void engageCustomizer(ICustomize customizer)
	{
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
		m_toolBar.repaint();
	}

	public InteractionPane getInteractionPane()
	{
		return m_interactionPane;
	}

	/**
	 * A new window of the same class.
	 */
	public IInteractionWindow newWindow()
	{
		try
		{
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

	/**
	 * The pane asks about unsaved changes and, for the last pane, saves the GUI state and ends
	 * the program.
	 */
	public void Exit()
	{
		if (m_interactionPane.Exit())
			dispose();
	}

	public void ExitForthwith()
	{
		m_interactionPane.ExitForthwith();
		dispose();
	}

	/**
	 * A null listener lets the File menu listener open the file.
	 */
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

	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			new IWApplicationCustom();
		}
		catch (Exception e)
		{
			DebugOutput.println("main exception: " + e);
			e.printStackTrace();
		}
		catch (Error e)
		{
			DebugOutput.println("main error: " + e);
			e.printStackTrace();
		}
	}
}
