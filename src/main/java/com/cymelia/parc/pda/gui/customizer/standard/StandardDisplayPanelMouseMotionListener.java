/*
 * Shows the pointer position in unzoomed display coordinates while the mouse moves or drags over
 * the display panel, by passing the scaled point to the interaction pane's position indicator.
 */
package com.cymelia.parc.pda.gui.customizer.standard;

import com.cymelia.parc.pda.gui.ChainListener.ChainedMouseMotionListener;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.gui.InteractionPane;

import java.awt.event.MouseEvent;

public final class StandardDisplayPanelMouseMotionListener extends ChainedMouseMotionListener
{

    public StandardDisplayPanelMouseMotionListener( DisplayPanel i_panel_Display ) {
        this.m_panel_Display = i_panel_Display;
        m_pane = m_panel_Display.getInteractionPane();
    }

    public boolean mouseDragged( MouseEvent i_ev )
    {
        float f_zoom = m_panel_Display.getZoom();
        // Dividing by the zoom undoes display scaling and truncates toward zero: x = 300 at zoom
        // 1.5 shows 200, and x = 301 also shows 200.
        m_pane.setPositionIndicator( (int)(i_ev.getX() / f_zoom), (int)(i_ev.getY() / f_zoom ));
        return false;
    }


    public  boolean mouseMoved( MouseEvent i_ev )
    {
        float f_zoom = m_panel_Display.getZoom();
        m_pane.setPositionIndicator( (int)(i_ev.getX() / f_zoom), (int)(i_ev.getY() / f_zoom ));        
        return false;
    }





    private DisplayPanel m_panel_Display;
    private InteractionPane m_pane;

}
