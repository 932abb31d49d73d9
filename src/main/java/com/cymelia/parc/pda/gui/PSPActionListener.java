/*
 * Routes action events from the page setup dialog's controls to the shared PageSetupParams,
 * dispatching on which component fired. The checkboxes, the resolution field and the Restore,
 * Cancel and OK buttons act at any time; the size fields and unit menus act only while
 * getCanEditValues is true. Every path past the initialization check ends with refreshDisplay.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.NumberParser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PSPActionListener implements ActionListener {
    PageSetupParams m_psp;
    
    public PSPActionListener(PageSetupParams psp) { m_psp = psp;}
    
    public void actionPerformed(ActionEvent ev) {
        
        String str_dbg = ev.paramString();
        String str_cmd = ev.getActionCommand();
        Object obj_source = ev.getSource();
        // One-element arrays serve as out-parameters for NumberParser, which reports success
        // through its boolean result.
        int[] int_passer = new int[1];        
        float[] float_passer = new float[1];
        // Events fired before the dialog is marked initialized are ignored.
        if (! m_psp.b_initialized) return;
        
        if (obj_source == m_psp.float_image_size_checkbox) {
            DebugOutput.println("checkbox selected: "+
                    m_psp.float_image_size_checkbox.isSelected());
            m_psp.setFloatImageSize(m_psp.float_image_size_checkbox.isSelected());
        }
        else if (obj_source == m_psp.yoke_height_width_checkbox) {
            DebugOutput.println("checkbox selected: "+
                    m_psp.yoke_height_width_checkbox.isSelected());
            m_psp.setYokeHeightWidth(m_psp.yoke_height_width_checkbox.isSelected());
        }
        else if (obj_source == m_psp.jtf_resolution) {
            // For a JTextField the action command is its text unless another command was set, so
            // the typed value is parsed here; text that fails to parse changes nothing.
            if (NumberParser.parseFloatString(str_cmd, float_passer)) {
                m_psp.setDotsPerInch(float_passer[0]);
            }
        }
        else if(obj_source == m_psp.jb_restore) {
            // Restore copies the saved width, height, units and resolution back into the live
            // fields, then calls setXUnits so the units setting is applied again.
            m_psp.m_i_image_width_pixels = m_psp.m_image_width_pixels_storage;
            m_psp.m_i_image_height_pixels = m_psp.m_image_height_pixels_storage;
            m_psp.m_i_xunits = m_psp.m_xunits_storage;
            m_psp.m_f_dpi = m_psp.m_dpi_storage;
            m_psp.setXUnits(m_psp.m_i_xunits);
        }
        else if(obj_source == m_psp.jb_cancel) {
            // Cancel performs the same revert as Restore and then hides the dialog; OK below only
            // hides it, keeping the edited values.
            m_psp.m_i_image_width_pixels = m_psp.m_image_width_pixels_storage;
            m_psp.m_i_image_height_pixels = m_psp.m_image_height_pixels_storage;
            m_psp.m_i_xunits = m_psp.m_xunits_storage;
            m_psp.m_f_dpi = m_psp.m_dpi_storage;
            m_psp.setXUnits(m_psp.m_i_xunits);
            m_psp.page_setup_menu.setVisible(false);
        }
        else if(obj_source == m_psp.jb_ok) {
            m_psp.page_setup_menu.setVisible(false);
        }
        else {
            // When values may not be edited, the display is refreshed without applying the change.
            if (! m_psp.getCanEditValues()) {
                m_psp.refreshDisplay();
                return;
            }
            else { // active processing
                
                if (obj_source== m_psp.jtf_width) {
                    if (NumberParser.parseIntString(str_cmd, int_passer)) {
                        // Each dimension setter also receives the current yoke checkbox state from
                        // getYokeHeightWidth.
                        m_psp.setImageWidthPixels(int_passer[0], m_psp.getYokeHeightWidth());
                    }
                }
                else if (obj_source == m_psp.jtf_height) {
                    if (NumberParser.parseIntString(str_cmd, int_passer)) {
                        m_psp.setImageHeightPixels(int_passer[0], m_psp.getYokeHeightWidth());
                    }
                    
                }
                else if (obj_source == m_psp.jtf_print_width) {
                    if (NumberParser.parseFloatString(str_cmd, float_passer)) {
                        m_psp.setPageWidthXUnits(float_passer[0], m_psp.getYokeHeightWidth());
                    }
                    
                }
                else if (obj_source == m_psp.jtf_print_height) {
                    
                    if (NumberParser.parseFloatString(str_cmd, float_passer)) {
                        m_psp.setPageHeightXUnits(float_passer[0], m_psp.getYokeHeightWidth());
                    }
                }
                else if (obj_source == m_psp.jcb_print_units_wmenu) {
                    // Both unit menus feed the same setXUnits, so either menu changes the one unit
                    // setting.
                    m_psp.setXUnits(m_psp.jcb_print_units_wmenu.getSelectedIndex());
                } 
                else if (obj_source == m_psp.jcb_print_units_hmenu) {
                    m_psp.setXUnits(m_psp.jcb_print_units_hmenu.getSelectedIndex());
                } 
            }
        }
        // Runs after every branch except the non-editable one, which refreshes itself before
        // returning.
        m_psp.refreshDisplay();
    }
    
}
