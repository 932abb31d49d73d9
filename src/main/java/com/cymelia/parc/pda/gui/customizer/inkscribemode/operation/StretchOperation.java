/*
 * Records a stretch of the selected objects about the panel's centre so it can be undone and
 * redone. The constructor turns the drag's start and end points into distances from that centre,
 * and the ratio of those distances is the scale factor: redo applies final over initial, undo
 * applies its inverse. The nonzero xmf and ymf flags choose which axes are scaled, and
 * changesState decides whether the drag counts.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode.operation;

import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.inkscribemode.is0_Controller;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.Enumeration;

/**
 *  The operation to stretch some objects
 *
 */
public class StretchOperation extends AbstractOperation {
    /**
     * Relative change in width or height above which a stretch counts as significant; 0.15 means a
     * change of more than 15 percent.
     */
    public static final float m_sf_SOSIGSTRETCH = 0.15f;

    InteractionPane m_interactionPane;
    DisplayPanel m_displayPanel;
    Point m_P_initial, m_P_final;
    Point m_P_center;

    int m_i_xmf, m_i_ymf;

    // We have the width(Height) info as it was when the operation was initiated
    // This is needed to determine scale ratio
    float finalWidth, finalHeight, initialWidth, initialHeight;

    is0_Controller m_Controller;
    float m_f_zoom;

    /**
     *  creates a stretch operation
     *
     */
    public StretchOperation(Point initialPoint, Point finalPoint, DisplayPanel aPanel, int xmf, int ymf, is0_Controller ctrler) {
        m_b_isAlive = true;
        m_b_undoable = true;
        m_b_redoable = true;
        m_i_xmf = xmf;
        m_i_ymf = ymf;
        m_displayPanel = aPanel;
        m_interactionPane = aPanel.getInteractionPane();
        m_f_zoom = ctrler.getZoom();
        m_P_initial = initialPoint;
        m_P_final = finalPoint;
        // The centre is captured once, so undo and redo scale about the same point even if the
        // panel's centre changes later.
        m_P_center = m_displayPanel.getCenter();

        // Each extent is the point coordinate divided by the zoom, minus the centre coordinate, as
        // an absolute value; e.g. zoom 2, final x 300 and centre x 50 give finalWidth 100.
        finalWidth = Math.abs(m_P_final.getXf() / m_f_zoom - m_P_center.getXf());
        finalHeight = Math.abs(m_P_final.getYf() / m_f_zoom - m_P_center.getYf());
        initialWidth = Math.abs(m_P_initial.getXf() / m_f_zoom - m_P_center.getXf());
        initialHeight = Math.abs(m_P_initial.getYf() / m_f_zoom - m_P_center.getYf());

        m_Controller = ctrler;
    }

    
    public String getPresentationName() {
        return "Stretch Operation";
    }

    
    public void undoop() {
        Enumeration iterator = m_displayPanel.getSelections().elements();
        PPDRoot aRoot;

        while (iterator.hasMoreElements()) {
            aRoot = (PPDRoot) iterator.nextElement();
            // Selections that do not implement IStretch are skipped, but every element must still
            // be a PPDRoot for the cast to succeed.
            if (aRoot instanceof IStretch) {
                IStretch stretchable = (IStretch) aRoot;
                // The inverse ratio restores the original size: with initialWidth 100 and
                // finalWidth 150, redo scales X by 1.5 and undo by about 0.667.
                if (m_i_xmf != 0) stretchable.stretchX(
                    initialWidth / finalWidth,
                    m_P_center);

                if (m_i_ymf != 0) stretchable.stretchY(
                    initialHeight / finalHeight,
                    m_P_center);
            }
        }
        m_Controller.unShowButtons();
        m_Controller.showPopupButton();
        // The rotate/scale drag rectangle is refreshed because the selection's bounds have
        // changed.
        m_Controller.updateRotateScaleDragRectangle();
        m_displayPanel.repaint();
    }

    
    public void redoop() {
        Enumeration iterator = m_displayPanel.getSelections().elements();
        PPDRoot aRoot;

        while (iterator.hasMoreElements()) {
            aRoot = (PPDRoot) iterator.nextElement();
            if (aRoot instanceof IStretch) {
                IStretch stretchable = (IStretch) aRoot;

                if (m_i_xmf != 0) stretchable.stretchX(
                    finalWidth / initialWidth,
                    m_P_center);

                if (m_i_ymf != 0) stretchable.stretchY(
                    finalHeight / initialHeight,
                    m_P_center);
            }
        }

        m_Controller.unShowButtons();
        m_Controller.showPopupButton();
        m_Controller.updateRotateScaleDragRectangle();
        m_displayPanel.repaint();
    }
    public boolean changesState() {
        // For widths 100 and 150 the relative change is 0.5, above the threshold, so the stretch
        // is significant; either axis alone is enough.
        float fwidth = Fmath.abs((finalWidth / initialWidth) - 1.0f);
        float fheight = Fmath.abs((finalHeight / initialHeight) - 1.0f);
        if ((fwidth > StretchOperation.m_sf_SOSIGSTRETCH)
            || (fheight > StretchOperation.m_sf_SOSIGSTRETCH)) {
            return true;
        } else {
            return false;
        }
    }
}
