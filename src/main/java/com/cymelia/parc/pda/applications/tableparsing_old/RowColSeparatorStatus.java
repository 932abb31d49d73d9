package com.cymelia.parc.pda.applications.tableparsing_old;

public class RowColSeparatorStatus {

	/**
	 * On/off status of each row separator in the table grid structure.
	 */
	public boolean[] m_row_separatorStatus;

	/**
	 * On/off status of each column separator in the table grid structure.
	 */
	public boolean[] m_col_separatorStatus;

	public RowColSeparatorStatus(boolean[] rowStatus, boolean[] colStatus) {
		// Stores the given arrays themselves. Later changes made through them by the caller change
		// this status.
		m_row_separatorStatus = rowStatus;
		m_col_separatorStatus = colStatus;
	}

	public boolean[] getRowSepStatus() {
		return m_row_separatorStatus;
	}

	public void setRowSepStatus(boolean[] status) {
		m_row_separatorStatus = status;
	}

	public boolean[] getColSepStatus() {
		return m_col_separatorStatus;
	}

	public void setColSepStatus(boolean[] status) {
		m_col_separatorStatus = status;
	}
}
