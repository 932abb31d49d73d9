package com.cymelia.parc.pda.gui.customizer.gtlabeler.statemachine;

/**
 * The state before an image is loaded (and while a compare source is shown): nothing reacts to
 * the mouse and the mode button leads nowhere.
 */
public class InitialState implements IGTState {

	public boolean addListeners() {
		return true;
	}

	public boolean removeListeners() {
		return true;
	}

	public IGTState getNextState() {
		return null;
	}

	public String getStateName() {
		return "Initial Mode";
	}
}
