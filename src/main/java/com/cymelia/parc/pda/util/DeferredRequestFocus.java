package com.cymelia.parc.pda.util;

import javax.swing.JComponent;

/**
 * Runnable that requests focus for a component when it is run.
 */
class DeferredRequestFocus implements Runnable
{
    ////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////////////
    DeferredRequestFocus(JComponent comp)
    {
        m_comp = comp;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implement Runnable interface
    ////////////////////////////////////////////////////////////////////////////////
    public void run()
    {
        // Focus is requested only when run is called, not when the object is built, so the caller
        // decides when it happens.
        m_comp.requestFocus();
    }

    JComponent m_comp;
}
