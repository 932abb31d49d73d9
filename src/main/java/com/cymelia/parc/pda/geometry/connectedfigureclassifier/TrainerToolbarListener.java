/*
 * Dispatches toolbar action commands to the Trainer2 given at construction: each recognised
 * command calls one navigation, display or sync method and returns, and unrecognised commands do
 * nothing. Every command is ignored while the trainer has no training set.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import com.cymelia.parc.pda.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrainerToolbarListener implements ActionListener {
	public TrainerToolbarListener(Trainer2 trainer) {
		m_trainer = trainer;
	}
	
	public void clearColorize() {
		b_colorizeToggle = false;
	}
	
	/**
	 * True after a "Colorize" press has colorized; the next press then uncolorizes, and
	 * clearColorize resets it so the next press colorizes again.
	 */
	protected boolean b_colorizeToggle = false;
	private Trainer2 m_trainer;

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		if (m_trainer.m_trainingSet == null) {
			return;
		}
		String str_cmd = ev.getActionCommand();
		
		// The returned prior priority is restored in the finally block, so early returns and
		// exceptions both put it back.
		int i_currentPriority = Util.maxOutThisThreadPriority();
		try {
			if (str_cmd.equals("Next")) {
				m_trainer.next();
				return;
			}
			if (str_cmd.equals("Previous")) {
				m_trainer.previous();
				return;
			}
			if (str_cmd.equals("Beginning")) {
				m_trainer.beginning();
				return;
			}
			if (str_cmd.equals("Last")) {
				m_trainer.last();
				return; 	
			}
			if (str_cmd.equals("Goto")) {
				m_trainer.Goto();
				return;
			}
			// "GoToValue" takes the same path as "Goto".
			if (str_cmd.equals("GoToValue")) {
				m_trainer.Goto();
				return;
			}
			if (str_cmd.equals("Highlight")) {
				m_trainer.highlight(1, -1);
				return;
			}
		    if (str_cmd.equals("Colorize")) {
				if (b_colorizeToggle) {
					m_trainer.unColorize();
				}
				else {
					m_trainer.colorize(1);
				}
				b_colorizeToggle = !b_colorizeToggle;
				return;
		    }
		    if (str_cmd.equals("Distrib")) {
				m_trainer.plotDistrib();
				return;
		    }
		    if (str_cmd.equals("Describe")) {
				m_trainer.describe(null);
				return;
		    }
			if (str_cmd.equals("Sync")) {
			    m_trainer.syncToSelection();
			    return;
		    }	    		
		}
		finally {
		    Util.setThisThreadPriority(i_currentPriority);	    		  
		}
	}
}
