package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

/**
 * A mode of the labeler. StateManager.setState calls removeListeners on the state it leaves and
 * addListeners on the state it enters; the toolbar's mode button moves to getNextState.
 */
public interface IGTState {

	/** Attaches the state's listeners to the display panel. */
	boolean addListeners();

	/** Detaches what addListeners attached. */
	boolean removeListeners();

	/** The state the mode button switches to, or null to stay. */
	IGTState getNextState();

	/** The text shown on the mode button. */
	String getStateName();
}
