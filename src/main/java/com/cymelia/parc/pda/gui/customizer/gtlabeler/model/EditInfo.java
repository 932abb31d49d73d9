package com.cymelia.parc.pda.gui.customizer.gtlabeler.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One entry of a label map's edit history: who edited it, when, and the user's notes.
 * Stored in the GT XML file as an EditMetaData element.
 */
public class EditInfo {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String m_user = "";
	private String m_timeStamp = "";
	private String m_notes = "";

	/** An entry for the current user at the current time, with empty notes. */
	public static EditInfo createDefaultEditInfo() {
		EditInfo info = new EditInfo();
		String user = System.getProperty("user.name");
		info.setUser(user == null ? "" : user);
		info.setTimeStamp(info.getCurrentTime());
		return info;
	}

	/** The time now, formatted like the time stamps. */
	public String getCurrentTime() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	public String getTimeStamp() {
		return m_timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		m_timeStamp = timeStamp;
	}

	public String getNotes() {
		return m_notes;
	}

	public void setNotes(String notes) {
		m_notes = notes;
	}
}
