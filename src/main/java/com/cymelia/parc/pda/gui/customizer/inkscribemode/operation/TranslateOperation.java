/*
 * Records a move of the selected objects by a pixel offset so it can be undone and redone, scaling
 * the offset by how much the zoom has changed since the move was made.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;

/**
 *  The operation to translate some obejcts
 *
 */
public class TranslateOperation extends AbstractOperation {
    public static final float m_sf_TO_SIGNIFICANTTRANSLATEDISTANCE = 40.f;

    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    int deltax, deltay;

    is0_Controller m_Controller;
    /**
     * Zoom at the time of the move; deltax and deltay are in that zoom's units.
     */
    float m_f_zoom;

    /**
     * create a translate Operation
     *
     */
    public TranslateOperation(int xmove, int ymove, DisplayPanel aPanel, is0_Controller ctrler) {
        m_displayPanel = aPanel;
        m_interactionPane = aPanel.getInteractionPane();
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        deltax = xmove;
        deltay = ymove;
        m_Controller = ctrler;
        m_f_zoom = m_Controller.getZoom();
    }

    
    public String getPresentationName() {
        return "Translate Operation";
    }

    
    public void undoop() {
        float f_currentZoom;
        float f_scaleFactor;
        f_currentZoom = m_Controller.getZoom();
        // Ratio of current to recorded zoom: a move of 40 made at zoom 1 is replayed as 80 at zoom
        // 2. The int cast truncates toward zero, and negating before the cast keeps undo and redo
        // the same size, e.g. 1.5 becomes -1 and 1.
        f_scaleFactor = f_currentZoom / m_f_zoom;
        m_displayPanel.translateSelections(
            (int) -(deltax * f_scaleFactor),
            (int) -(deltay * f_scaleFactor));
        m_Controller.unShowButtons();
        m_Controller.updateRotateScaleDragRectangle();
        m_displayPanel.repaint();
    }

    
    public void redoop() {
        float f_currentZoom;
        float f_scaleFactor;
        f_currentZoom = m_Controller.getZoom();
        f_scaleFactor = f_currentZoom / m_f_zoom;
        m_displayPanel.translateSelections(
            (int) (deltax * f_scaleFactor),
            (int) (deltay * f_scaleFactor));
        m_Controller.unShowButtons();
        m_Controller.updateRotateScaleDragRectangle();
        m_displayPanel.repaint();
    }

    
    public boolean changesState() {
        // Strict test on the Euclidean length: deltas 30 and 40 give 50 and count, while 24 and 32
        // give exactly 40 and do not.
        if (Math.sqrt((double) (deltax * deltax + deltay * deltay))
            > m_sf_TO_SIGNIFICANTTRANSLATEDISTANCE) {
            return true;
        } else {
            return false;
        }
    }
}
