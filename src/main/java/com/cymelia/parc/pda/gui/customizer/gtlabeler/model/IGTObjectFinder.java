/*
 * Declares a source that returns annotation operations as a list.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.util.ArrayList;

public interface IGTObjectFinder {
	public ArrayList<IGTOperation> getGTObjects();
}
