/*
 * Contract for a top-level interaction window that can create further windows and exposes its
 * InteractionPane. It also keeps a title, a size and a most-recently-used file list. The indicate
 * methods push state into the window, such as whether paste is possible, whether selections exist
 * and how several options are toggled.
 */
package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.SList;

import java.awt.Dimension;

public interface IInteractionWindow
	{
	public IInteractionWindow newWindow();
	public void setTitle(String title);
	public void setPositionIndicator(String position_indicator);
	public void Exit();
	public void ExitForthwith();
	public InteractionPane getInteractionPane();
	public void indicateEnablePaste(boolean enable_paste);
	public void indicateSelectionsExist(boolean selections_exist);
	public void addMRUFile(String mru_file);
	public SList getMRUFiles();
	public Dimension getSize();
	public void setSize(Dimension size);
	public void indicateViewPersist(boolean view_persist);
	public void indicateToStringVars(boolean to_string_vars);
	public void indicateSaveShellVars(boolean save_shell_vars);
	public void indicateSysIOtoConsole(boolean sys_io_to_console);
	public void indicateInspectingSelections(boolean inspecting_selections);
	}
