/*
 * Commits page setup text fields when they lose focus, using the same parsing and setters as
 * PSPActionListener so a value takes effect without pressing Enter. Only the resolution field is
 * applied regardless of getCanEditValues; width, height and print size need editing to be enabled.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.NumberParser;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

class PSPFocusListener implements FocusListener {
    PageSetupParams m_psp;
    
    public PSPFocusListener(PageSetupParams psp) { m_psp = psp;}
    
    public void focusLost(FocusEvent ev) {
        
        String str_dbg = ev.paramString();
        String str_cmd = null;
        Object obj_source = ev.getSource();
        // A FocusEvent carries no action command, so the text is read from the field itself; other
        // sources leave str_cmd null and match no branch below.
        if (obj_source instanceof JTextField) {
            JTextField jtf =(JTextField) obj_source;
            str_cmd = jtf.getText();
        }
        int[] int_passer = new int[1];        
        float[] float_passer = new float[1];
        if (! m_psp.b_initialized) return;
        DebugOutput.println("FocusLost event : " + str_dbg+ " cmd: " +str_cmd +
                " obj: " + obj_source);
        if (obj_source == m_psp.jtf_resolution) {
            if (NumberParser.parseFloatString(str_cmd, float_passer)) {
                m_psp.setDotsPerInch(float_passer[0]);
            }
        }
        else { // rest fall out at any focus and require value check and
            // refresh;
            if (! m_psp.getCanEditValues()) {
                // With editing disabled the display is refreshed without applying the typed text.
                m_psp.refreshDisplay();
                return;
            }
            else { // active processing
                
                if (obj_source== m_psp.jtf_width) {
                    if (NumberParser.parseIntString(str_cmd, int_passer)) {
                        // A failed parse leaves the values unchanged, and refreshDisplay still
                        // runs below.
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
            }
        }
        m_psp.refreshDisplay();
    }
    /**
     * Nothing is committed on focus gain; values are only taken when focus leaves a field.
     */
    public void focusGained(FocusEvent ev) {
    }    
}
