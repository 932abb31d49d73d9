package com.cymelia.parc.pda.gui.customizer;

import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.menu.CustomizableIWMenuBar;

import javax.swing.JToolBar;

/**
 * Hooks a set of listeners, menu items and tool bar buttons into an
 * InteractionPane and removes them again.
 */
public interface ICustomize {

    /**
     * Adds this customizer's listeners and tool bar items to the given pane, menu bar and tool
     * bar.
     */
    public void engage(InteractionPane ip, CustomizableIWMenuBar cmb, JToolBar toolBar);
    /**
     * Undoes engage on the same pane, menu bar and tool bar.
     */
    public void disEngage(InteractionPane ip, CustomizableIWMenuBar cmb, JToolBar toolBar);

    
}
