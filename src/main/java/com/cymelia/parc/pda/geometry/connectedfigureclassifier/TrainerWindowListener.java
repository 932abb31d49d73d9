/*
 * Calls exit on the Trainer2 given at construction when its window is closing; other window events
 * keep WindowAdapter's empty handlers.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TrainerWindowListener extends WindowAdapter {
    public TrainerWindowListener(Trainer2 trainer) {
		m_trainer = trainer;
	}

	private Trainer2 m_trainer;

	@Override
	public void windowClosing(WindowEvent e) {
	    m_trainer.exit();
	}
}
