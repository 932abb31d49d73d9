package com.cymelia.parc.pda.optimization.DPwithBFLS;

/**
 * Holds the index range of the observations one match spans, both ends included.
 */
class MatchBeginEnd
{
	/**
	 * index of the first observation for the match
	 */
	public int m_beginLine;

	/**
	 * index of the last observation for the match
	 */
	public int m_endLine;

	/**
	 * @param beginLine
	 * @param endLine
	 */
	MatchBeginEnd(int beginLine, int endLine)
	{
		m_beginLine = beginLine;
		m_endLine = endLine;
	}
}
