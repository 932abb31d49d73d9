/*
 * Records the pointer's latest window-pixel positions for movement, press and click, plus Shift,
 * Alt and Ctrl states, all pushed in by the caller through setters or the public fields.
 * Conversions between window pixels and image coordinates read the display panel's zoom afresh on
 * every call: they divide to go from window to image, and multiply then round with Fmath.round to
 * go back.
 */
package com.cymelia.parc.pda.gui.util;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;

public class ClickAndKeyboardManager {
    boolean m_isClick = false;
    private DisplayPanel m_display_panel;
    /**
     * These fields are public, so code may assign them directly without going through the setters.
     */
    public int m_i_last_x;
    public int m_i_last_y;
    public int m_i_last_press_x;
    public int m_i_last_press_y;
    public int m_i_last_click_x;
    public int m_i_last_click_y;

    private boolean m_b_shift_down;
    private boolean m_b_alt_down;
    private boolean m_b_ctrl_down;

    /**
     * The panel is not checked here, so a null panel only fails with a NullPointerException on the
     * first zoom conversion.
     */
    public ClickAndKeyboardManager(DisplayPanel display_panel) {
        super();
        m_display_panel = display_panel;
    }

    // Convert an offset on the screen into an offset on the image
    public float getImageOffsetFromWindowOffset(int window_x) {
        // Example: at zoom 2, window offset 50 gives image offset 25.
        return window_x / m_display_panel.getZoom();
    }

    public int scaleToZoom(float f_value) {
        // Goes from image to window: at zoom 2, 12.5 becomes 25.
        return Fmath.round(f_value * m_display_panel.getZoom());
    }

    public int scaleToZoom(double value) {
        return Fmath.round(value * m_display_panel.getZoom());
    }

    public final void setLastX(int i_x) {
        m_i_last_x = i_x;
    }

    public final int getLastX() {
        return m_i_last_x;
    }
    public float getLastImageX() {
        return getImageOffsetFromWindowOffset(m_i_last_x);
    }

    public void setLastPressX(int i_x) {
        m_i_last_press_x = i_x;
    }

    public int getLastPressX() {
        return m_i_last_press_x;
    }

    /**
     * Uses the zoom at the time of this call, not at the time of the press, so a zoom change in
     * between alters the result.
     */
    public float getLastPressImageX() {
        return getImageOffsetFromWindowOffset(m_i_last_press_x);
    }

    public void setLastPressY(int i_y) {
        m_i_last_press_y = i_y;
    }

    public int getLastPressY() {
        return m_i_last_press_y;
    }

    public float getLastPressImageY() {
        return getImageOffsetFromWindowOffset(m_i_last_press_y);
    }

    public void setLastClickX(int i_x) {
        m_i_last_click_x = i_x;
    }

    public int getLastClickX() {
        return m_i_last_click_x;
    }
    
    public void setLastClickY(int i_y) {
        m_i_last_click_y = i_y;
    }

    public int getLastClickY() {
        return m_i_last_click_y;
    }
    
    public final void setLastY(int i_y) {
        m_i_last_y = i_y;
    }

    public final int getLastY() {
        return m_i_last_y;
    }

    public float getLastImageY() {
        return getImageOffsetFromWindowOffset(m_i_last_y);
    }

    /**
     * No key listening happens here; the flag only holds what the caller last set.
     */
    public void setShiftKeyDown(boolean b_down) {
        m_b_shift_down = b_down;
    }

    public boolean getShiftKeyDown() {
        return m_b_shift_down;
    }

    public void setAltKeyDown(boolean b_down) {
        m_b_alt_down = b_down;
    }

    public boolean getAltKeyDown() {
        return m_b_alt_down;
    }

    public void setCtrlKeyDown(boolean b_down) {
        m_b_ctrl_down = b_down;
    }

    public boolean getCtrlKeyDown() {
        return m_b_ctrl_down;
    }

    public void setClickTrue(){
    	m_isClick=true;
    }

}
