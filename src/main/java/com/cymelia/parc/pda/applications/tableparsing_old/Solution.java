/*
 * Records one candidate parse as a score plus on/off flags for each row and column separator. The
 * constructor, setSolution and clone copy the flag arrays, so later changes to the caller's arrays
 * are not seen here. isSolutionEqual compares flags only and ignores scores.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

public class Solution 
{
	public double m_dScore;	
	public boolean[] m_rowSepStatus;
	public boolean[] m_colSepStatus;
	
	/**
	 * Double.MIN_VALUE is the smallest positive double, not a negative one, so any larger positive
	 * score ranks above an empty slot in updateTopSolutions.
	 */
	public Solution(){ m_dScore = Double.MIN_VALUE; }
	
	public Solution( double score, boolean[] rowSepStatus, boolean[] colSepStatus )
	{
		m_dScore = score;
		// Both arrays must be non-null here, since they are cloned without a null check.
		m_rowSepStatus = rowSepStatus.clone();
		m_colSepStatus = colSepStatus.clone();
	}
	
	public void setSolution( double score, boolean[] rowSepStatus, boolean[] colSepStatus )
	{
		m_dScore = score;
		m_rowSepStatus = rowSepStatus.clone();
		m_colSepStatus = colSepStatus.clone();
	}
	
	public Solution clone()
	{
		Solution aclone = new Solution();
		aclone.m_dScore = m_dScore;
		aclone.m_rowSepStatus = m_rowSepStatus == null ? null : m_rowSepStatus.clone();
		aclone.m_colSepStatus = m_colSepStatus == null ? null : m_colSepStatus.clone();
		return aclone;
	}
	
	
	/**
	 * Two solutions whose row flags are both null are equal without the column flags being looked
	 * at. Otherwise the loops run over the first solution's lengths, so both solutions need arrays
	 * of the same size.
	 */
	public static boolean isSolutionEqual( Solution solution1, Solution solution2 )
	{
		if ( ( solution1.m_rowSepStatus == null && solution2.m_rowSepStatus != null ) || ( solution1.m_rowSepStatus != null && solution2.m_rowSepStatus == null ) )
			return false;
		else if ( solution1.m_rowSepStatus == null && solution2.m_rowSepStatus == null )
			return true;
				
		int nNumSpes = solution1.m_rowSepStatus.length;
		for ( int i = 0; i < nNumSpes; i++ )
			if ( solution1.m_rowSepStatus[i] != solution2.m_rowSepStatus[i] )
				return false;
		nNumSpes = solution1.m_colSepStatus.length;
		for ( int i = 0; i < nNumSpes; i++ )
			if ( solution1.m_colSepStatus[i] != solution2.m_colSepStatus[i] )
				return false;
		
		return true;
	}
}
