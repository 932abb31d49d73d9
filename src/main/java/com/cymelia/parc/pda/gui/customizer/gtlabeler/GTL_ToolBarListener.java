/*
 * Handles the labeler's tool bar buttons. Every action is first re-broadcast to the registered
 * listeners with a "toolBar" prefix. The current label's objects are then drawn fully opaque again
 * and unassigned boxes hidden. Only then is the command handed to the controller, its state
 * manager or the interaction pane. Listeners are kept in registration order.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine.IGTState;
import com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine.SelectEditState;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Handles Events from the tool bar for GroundTruth Labeller.
 * 
 * 
 */
public class GTL_ToolBarListener implements ActionListener {

    public GTL_ToolBarListener(InteractionPane interactionPane) {
        m_interactionPane = interactionPane;
        // The pane's controller must be a GTL_Controller, or this cast throws.
        m_controller = (GTL_Controller) interactionPane.getController();
    }

    /**
     * Listen for action events
     * 
     * @param ev
     *            the ActionEvent object
     */
    public void actionPerformed(ActionEvent ev) {
        // Listeners receive, for example, "toolBarUndo" before this class acts, even for commands
        // it ignores.
        fireActionEvent("toolBar" + ev.getActionCommand());
        m_controller
                .changeCurrentGTObjectTransparency(m_controller.getCurrentLabelColor(), 255, true);
        m_controller.hideUnassignedBBs();
        if (ev.getActionCommand().equals("Undo")) {
            DebugOutput.println("Undo menu");
            // The original event is forwarded, so the edit manager sees the command "Undo".
            m_controller.m_UndoEditAdmin_myEditManager.actionPerformed(ev);
            return;
        }
        if (ev.getActionCommand().equals("ChangeState")) {
            IGTState state = m_controller.getStateManager().getCurrentState();
            // Advances the state machine to the state that the current state names as next.
            m_controller.getStateManager().setState(state.getNextState());
            return;
        }
        if (ev.getActionCommand().equals("FindUnassigned")) {
            m_controller.getUnassignedBBs(200L);
            return;
        }
        if (ev.getActionCommand().equals("HideUnassigned")) {
            m_controller.hideUnassignedBBs();
            return;
        }
        if (ev.getActionCommand().equals("ZoomValue")) {
            // The event source is the zoom combo box. With no selection, getSelectedItem returns
            // null and only the box is refreshed.
            String str_factor = (String) ((JComboBox) ev.getSource()).getSelectedItem();
            Float aFloat = null;
            if (str_factor == null) {
                m_interactionPane.updateZoomBox();
                return;
            }
            float f_zoomFactor;
            try {
                // "1.5" gives 1.5. Text that is not a number, such as "abc", is logged and the
                // zoom stays unchanged.
                aFloat = new Float(str_factor);
                f_zoomFactor = aFloat.floatValue();
            } catch (NumberFormatException e) {
                DebugOutput.println("Invalid Zoom level " + str_factor);
                return;
            }
            m_interactionPane.setZoom(f_zoomFactor);
            return;
        }
        if (ev.getActionCommand().equals("Delete")) {
            IGTState ses = m_controller.getStateManager().getCurrentState();
            // Delete acts only in the select/edit state. In any other state it does nothing.
            if (ses instanceof SelectEditState)
                ((SelectEditState) ses).removeSelected();
            return;
        }

        if (ev.getActionCommand().equals("NextLabel")) {
            m_controller.getStateManager().getCurrentState();

            m_controller.setCurrentLabelColor(m_controller.getNextLabelColor());
            return;
        }
        if (ev.getActionCommand().equals("PreviousLabel")) {
            m_controller.getStateManager().getCurrentState();

            m_controller.setCurrentLabelColor(m_controller.getPreviousLabelColor());
            return;
        }
        if (ev.getActionCommand().equals("Clear")) {
            // Replaces the controller's primary object list with an empty one and clears the
            // pane's display objects.
            m_controller.m_dl_primary_object_list = new DList();
            m_interactionPane.clearDisplayObjects();
            return;
        }
        if (ev.getActionCommand().equals("ZoomToFit")) {
            m_interactionPane.setZoomToFit(m_interactionPane.getDisplayObjects());
            // Index -1 leaves the zoom box with no selected factor after fitting.
            m_controller.m_customizer.m_box_zoom.setSelectedIndex(-1);
            DebugOutput
                    .println(" selected index is "
                            + m_controller.m_customizer.m_box_zoom.getSelectedIndex());
            return;
        }
        if (ev.getActionCommand().equals("ZoomRegion")) {
            return;
        }
    }

    public void fireActionEvent(String actionCommand) {
        // fire an action event
        for (ActionListener listener : m_registeredActionListeners) {
            // Each listener gets a new event with this object as source, id 0 and the given
            // command.
            listener.actionPerformed(new ActionEvent(this, 0, actionCommand));
        }
    }

    /**
     * Duplicates are allowed. A listener added twice is called twice, and removeActionListener
     * drops one occurrence.
     */
    protected ArrayList<ActionListener> m_registeredActionListeners = new ArrayList<ActionListener>();

    public void addActionListener(ActionListener listener) {
        m_registeredActionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        m_registeredActionListeners.remove(listener);
    }

    public InteractionPane m_interactionPane;

    public GTL_Controller m_controller;
}
