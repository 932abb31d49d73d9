/*
 * Holds one flag per row separator and one per column separator. Both arrays are stored by
 * reference, so later writes to a caller's array show through here.
 */
package com.cymelia.parc.pda.applications.tableparsing;

public class RowColSeparatorStatus
{
	public boolean[]   m_row_separatorStatus;
	public boolean[]   m_col_separatorStatus;
	
	public RowColSeparatorStatus(boolean[] rowStatus, boolean[] colStatus)
	{
		m_row_separatorStatus = rowStatus;
		m_col_separatorStatus = colStatus;
	}
	
	public boolean[]   getRowSepStatus()  {return m_row_separatorStatus;}
	public void 	   setRowSepStatus(boolean[] status) {m_row_separatorStatus = status;}
	
	public boolean[]   getColSepStatus()  {return m_col_separatorStatus;}
	public void 	   setColSepStatus(boolean[] status) {m_col_separatorStatus = status;}
}
