/*
 * Applies Options menu choices to the shared controller by matching the action command. Some
 * commands call controller methods (UI mode, drag selection style, soft keyboard, background
 * sensitivity, contrast). Others copy a checkbox state straight into a controller flag, or toggle
 * rulers and the checkerboard background on the controller's interaction pane. Each matched branch
 * returns at once, and an unmatched command does nothing.
 */
package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Options Menu Listener
 */

public class ss05_MenuOptionsListener implements ActionListener
{
    ss05_Controller m_controller;
    /**
     * Holds the state of the checkbox being handled; each branch sets it before use, so no value
     * carries over between events.
     */
    boolean b_checked;

    public ss05_MenuOptionsListener(ss05_Controller ctlr)
    {
     m_controller = ctlr;
    }

    public void actionPerformed(ActionEvent ev)
    {
	String str_cmd = ev.getActionCommand();

	DebugOutput.println("str_cmd: " + str_cmd);

	if (str_cmd.equals("Goto ScanScribe UI mode"))
	    {
		m_controller.engageScanScribeMode();
		return;
	    }

	if (str_cmd.equals("Goto InkScribe UI mode"))
	    {
		m_controller.engageInkScribeMode();
		return;
	    }

	if (str_cmd.equals("Rectangle/Lasso"))
	    {
		m_controller.setDragSelectionOption(ss05_Controller.sm_i_DRAG_RECTANGLE_LASSO);
		return;
	    }

	if (str_cmd.equals("Rectangle Only"))
	    {
		m_controller.setDragSelectionOption(ss05_Controller.sm_i_DRAG_RECTANGLE_ONLY);
		return;
	    }

	if (str_cmd.equals("Lasso Only"))
	    {
		m_controller.setDragSelectionOption(ss05_Controller.sm_i_DRAG_LASSO_ONLY);
		return;
	    }

	if (str_cmd.equals("Basic Auto-Group"))
	    {
		// Every checkbox branch casts the event source, so these commands must come from a
		// JCheckBoxMenuItem or the cast throws ClassCastException; isSelected() gives the state
		// after the click.
		b_checked =
		    ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_basic_auto_group_mode = b_checked;
		return;
	    }

	if (str_cmd.equals("Basic Auto-Ungroup"))
	    {
		b_checked =
		    ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_basic_auto_ungroup_mode = b_checked;
		return;
	    }

	if (str_cmd.equals("Advanced Auto-Group/Ungroup"))
	    {
		b_checked =
		    ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_advanced_auto_group_ungroup_mode = b_checked;
		return;
	    }

	if (str_cmd.equals("Immediate Rotate/Scale"))
	    {
		b_checked =
		    ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_immediate_rotate_scale = b_checked;
		return;
	    }

	if (str_cmd.equals("Soft Keyboard"))
	    {
		b_checked =
		    ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.setUseVirtualKeyboard(b_checked);
		return;
	    }

	if (str_cmd.equals("Auto Font Size"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_auto_font_size_mode = b_checked;
		return;
	    }

	if (str_cmd.equals("Automatic FG/BG Color Processing on Image Load"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		// The sensitivity submenu and the contrast item are enabled and disabled together with
		// this flag.
		if( b_checked )
		{
			m_controller.m_b_automaticFGBGProcessingOnImageLoad = true;
			m_controller.getCustomizer().m_options_sensitivity_submenu.setEnabled(true);
			m_controller.getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(true);
		}
		else
		{
			m_controller.m_b_automaticFGBGProcessingOnImageLoad = false;
			m_controller.getCustomizer().m_options_sensitivity_submenu.setEnabled(false);
			m_controller.getCustomizer().m_menuItem_OptionsEnhanceTextGraphicsContrast.setEnabled(false);
		}
		return;
	    }
	
	if (str_cmd.equals("setBackgroundSensitivity"))
	    {
		JCheckBoxMenuItem menu_item = ((JCheckBoxMenuItem)ev.getSource());
		DebugOutput.println("setting sensitivity to something!!!");
		String str_sensitivity = menu_item.getText();
		int sensitivity;
		// The sensitivity comes from the item's label text, e.g. a label of 3 gives 3. The item is
		// unchecked first so it does not stay checked. A non-numeric label logs and returns before
		// setBackgroundSensitivity is called, so the current setting stays.
		menu_item.setSelected( false );
		try { sensitivity = (new Integer(str_sensitivity)).intValue();}
		catch( NumberFormatException e )
		{DebugOutput.println( "Invalid sensitivity " + str_sensitivity); return;}
		m_controller.setBackgroundSensitivity(sensitivity);
		return;
	    }
	
	if (str_cmd.equals("enhanceTextGraphicsContrast"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.setEnhanceTextGraphicsContrast(b_checked);
		return;
	    }
	if (str_cmd.equals("Figures on Load"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_maskOnLoad = b_checked;
		return;
	    }

	if (str_cmd.equals("Structure on Load"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		m_controller.m_b_structureOnLoad = b_checked;
		return;
	    }

	if (str_cmd.equals("Ruler"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		if( b_checked ) m_controller.m_interaction_pane.addRulers();
		else            m_controller.m_interaction_pane.removeRulers();
		return;
	    }
	if (str_cmd.equals("Checkerboard background"))
	    {
		b_checked = ((JCheckBoxMenuItem)ev.getSource()).isSelected();
		if( b_checked ) m_controller.m_interaction_pane.setCheckerboardBackground(true);
		else            m_controller.m_interaction_pane.setCheckerboardBackground(false);
		return;
	    }
    } // actionPerformed()

} // end class ss05_MenuOptionsListener
