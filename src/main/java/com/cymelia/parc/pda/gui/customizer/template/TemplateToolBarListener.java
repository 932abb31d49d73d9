/*
 * Dispatches toolbar actions by command string. The zoom combo box sets the pane's zoom from its
 * selected text, and the other buttons repaint, clear the display objects, zoom to fit them, or
 * put the controller into drag-zoom mode. Any unrecognised command resets the controller to its
 * nothing mode, so an unrelated toolbar button ends a pending zoom-region selection.
 */
package com.cymelia.parc.pda.gui.customizer.template;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;

/**
 * Listens to the toolbar's zoom combobox and buttons
 * <br>
 * @see javax.swing.JComboBox
 */
public class TemplateToolBarListener implements ActionListener {

    public InteractionPane m_interactionPane;
    public TemplateController m_controller;
    DecimalFormat format = new DecimalFormat("#0.##");

    public TemplateToolBarListener(InteractionPane interactionPane) {
        super();
        this.m_interactionPane = interactionPane;
        // The pane's controller must be a TemplateController, or construction throws
        // ClassCastException.
        m_controller = (TemplateController) interactionPane.getController();
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent ev) {

        if (ev.getActionCommand().equals("ZoomValue")) {
            // set new panel zoom level
            String str_factor = (String) ((JComboBox) ev.getSource()).getSelectedItem();
            Float aFloat = null;
            float f_zoomFactor;
            try {
                // Text like "1.5" parses to 1.5, but "150%" throws NumberFormatException, which is
                // logged and leaves the zoom unchanged.
                aFloat = new Float(str_factor);
                f_zoomFactor = aFloat.floatValue();
            } catch (NumberFormatException e) {
                DebugOutput.println("Invalid Zoom level " + str_factor);
                return;
            }

            m_interactionPane.setZoom(f_zoomFactor);
        } else
            if (ev.getActionCommand().equals("Repaint")) {
                m_interactionPane.repaint();
            } else
                if (ev.getActionCommand().equals("Clear")) {
                    m_interactionPane.clearDisplayObjects();
                } else
                    if (ev.getActionCommand().equals("ZoomToFit")) {
                        m_interactionPane.setZoomToFit(m_interactionPane.getDisplayObjects());
                    } else
                        if (ev.getActionCommand().equals("ZoomRegion")) {
                            // zoom tool mode
                            m_controller.setActionMode(TemplateController.sm_i_MOUSE_DRAG_ZOOM_MODE);
                        } else {
                            // any other command: no action mode
                            m_controller.setActionMode(TemplateController.sm_i_NOTHING_MODE);
                        }
    }

}
