package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

import com.cymelia.parc.pda.gui.customizer.gtlabeler.GTL_Controller;

/**
 * The StateManager class controls the state transitions for the GT Labeler
 *
 * @see GTL_Controller
 */
public class StateManager {

    /** The different valid states for this program **/
    private IGTState m_initalState;
    /**
     * States are built once in intialize and reused on every transition, so each keeps its fields,
     * such as its selection, between visits.
     */
    private IGTState m_brushCreationState;
    private IGTState m_creationState;
    private IGTState m_selectEditState;
    private IGTState m_currentState;
    private IGTState m_zoomState;
    private IGTState m_eyedropperState;
    private IGTState m_dragROIState;
    private IGTState m_dropPointROIState;

    private TentativeListener m_tentativeListener;

    /** The controller for this program **/
    private GTL_Controller m_controller;

    /** The referance to the Base Listener **/
    private BaseListener m_baseListener;

    /**
     * Creates a new StateManager.
     *
     * @param controller
     *            The GTL_Controller that will operate on this StateManager.
     */
    public StateManager(GTL_Controller controller) {
        m_controller = controller;
    }

    /**
     * This method initlizes the StateManager and sets the inital state of the program
     */
    public void intialize() {
        m_initalState = new InitialState();

        m_baseListener = new BaseListener(m_controller);
        m_brushCreationState = new BrushCreationSate(m_controller);
        m_selectEditState = new SelectEditState(m_controller);
        m_zoomState = new ZoomState(m_controller);
        m_eyedropperState = new EyedropperState(m_controller);
        m_dragROIState = new DragROIState(m_controller);
        m_dropPointROIState = new DropPointROIState(m_controller);
        // The TentativeListener can be created after the states: SelectEditState reads it through
        // getTentativeListener only in addListeners, not in its constructor.
        m_tentativeListener = new TentativeListener(m_controller);

        // The initial state is assigned directly rather than through setState, so its addListeners
        // is not called and the BaseListener is not attached until the first transition.
        m_currentState = m_initalState;
        m_controller.displayState();
    }

    /**
     * Add all the listeners of the new state and remove the listeners of the previous state
     * */
    public void setState(IGTState state) {
        // A null state is ignored, and the current state stays active.
        if (state == null) {
            return;
        }

        // remove the listeners of the current state
        if (m_currentState != null) {
            // The outgoing state detaches first. SelectEditState commits its tentative selection
            // during this call.
            m_currentState.removeListeners();
        }

        // remove BaseListener to update with the new state
        m_controller.getDisplayPanel().removeMouseListener(m_baseListener);
        m_controller.getDisplayPanel().removeMouseMotionListener(m_baseListener);
        m_controller.getDisplayPanel().removeKeyListener(m_baseListener);
        if (!m_controller.keyPressedRequiredForScrollZoom()) {
            m_controller.getDisplayPanel().removeMouseWheelListener(m_baseListener);
        }

        // add BaseListener to update with the new state
        m_controller.getDisplayPanel().addMouseListener(m_baseListener);
        m_controller.getDisplayPanel().addMouseMotionListener(m_baseListener);
        m_controller.getDisplayPanel().addKeyListener(m_baseListener);
        if (!m_controller.keyPressedRequiredForScrollZoom()) {
            m_controller.getDisplayPanel().addMouseWheelListener(m_baseListener);
        }

        // add the listeners of the new state
        state.addListeners();

        // This is assigned only after addListeners, so during that call getCurrentState still
        // returns the outgoing state.
        m_currentState = state;

        m_controller.displayState();
    }

    /**
     * Get the current state of the GT Labeler.
     *
     * @return The current state.
     */
    public IGTState getCurrentState() {
        return m_currentState;
    }

    /**
     * Get the SelectEditState for this StateManager
     *
     * @return The SelectEditState.
     */
    public IGTState getSelectEditState() {
        return m_selectEditState;
    }

    /**
     * Get the creation state
     *
     * @return The creation state.
     */
    public IGTState getCreationState() {
        return m_creationState;
    }

    /**
     * Get the brush creation state.
     *
     * @return The BrushCreationSate Object
     */
    public IGTState getBrushCreationState() {
        return m_brushCreationState;
    }

    /**
     * Get the Zoom state
     *
     * @return The Zoom State
     */
    public IGTState getZoomState() {
        return m_zoomState;
    }

    /**
     * Get the Eyedropper state
     *
     * @return The Eyedropper State
     */
    public IGTState getEyedropperState() {
        return m_eyedropperState;
    }

    /**
     * Get the DragROI state
     *
     * @return The DragROIState
     */
    public IGTState getDragROIState() {
        return m_dragROIState;
    }

    /**
     * Get the DropPointROI state
     *
     * @return The DropPointROIState
     */
    public IGTState getDropPointROIState() {
        return m_dropPointROIState;
    }

    /**
     * Return the BaseListener of this StateManager
     *
     * @return The BaseListener the StateManger
     */
    public BaseListener getBaseListener() {
        return m_baseListener;
    }

    /**
     * Return the TentativeListener of this StateManager
     *
     * @return The TentativeListener the StateManger
     */
    public TentativeListener getTentativeListener() {
        return m_tentativeListener;
    }

    /**
     * Return the Inital State of this StateManager
     * 
     * @return The Inital State of this StateManager
     */
    public IGTState getInitalState() {
        return m_initalState;
    }

    /**
     * Set the Inital State of this StateManager
     * 
     * @param state
     *            The Inital State to go into
     */
    public void setInitalState(IGTState state) {
        // This does not change the current state or call any listeners.
        m_initalState = state;
    }
}
