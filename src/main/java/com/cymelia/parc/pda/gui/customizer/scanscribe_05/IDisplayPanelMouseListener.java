package com.cymelia.parc.pda.gui.customizer.scanscribe_05;

import com.cymelia.parc.pda.geometry.Point;

import java.util.ArrayList;

/**
 * An interface for use by the Controller to call services provided by the
 * DisplayPanelMouseListener.
 */
public interface IDisplayPanelMouseListener 
{
    /** for debugging */
    public void showDpmlStates();
    
    /**
     * Returns the list of image locations held by the mouse listener.
     */
    public ArrayList<Point> getImageLocsArray();
}
