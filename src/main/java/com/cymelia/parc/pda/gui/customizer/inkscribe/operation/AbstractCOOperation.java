/*
 * Base for reversible steps that act through a shared controller; AbstractOperation runs their
 * undo and redo before its own work.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribe.operation;

import com.cymelia.parc.pda.gui.customizer.inkscribe.is0_Controller;

/**
 * @see is0_Controller
 */
public abstract class AbstractCOOperation
{
    protected is0_Controller m_Controller;

    public AbstractCOOperation(is0_Controller controller)
    {
        m_Controller = controller;
    }

    public abstract void undo();

    public abstract void redo();
}
