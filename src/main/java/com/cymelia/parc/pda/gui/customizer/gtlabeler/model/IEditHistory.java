/*
 * Declares an EditInfo edit history: read all, read last, replace at index, append.
 */
package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.util.ArrayList;

public interface IEditHistory {
	
	ArrayList<EditInfo> getEditHistory();
	EditInfo getLastEditInfo();
	void resetEditInfo(EditInfo info, int index);
	void addEditInfo(EditInfo info);
}
