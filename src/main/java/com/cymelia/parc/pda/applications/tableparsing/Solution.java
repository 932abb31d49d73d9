/*
 * Holds one candidate separator assignment: the on/off flags for rows and columns plus the score
 * it earned, as kept in the sampler's top list. The constructor with arguments, setSolution and
 * clone all copy the flag arrays, so later edits to the sampler's working arrays do not change a
 * stored solution.
 */
package com.cymelia.parc.pda.applications.tableparsing;

public class Solution {
	public double m_dScore;
	public boolean[] m_rowSepStatus;
	public boolean[] m_colSepStatus;

	public Solution() {
		// Double.MIN_VALUE is the smallest positive double, so any positive score outranks an
		// unfilled slot in updateTopSolutions; the flag arrays stay null until they are set.
		m_dScore = Double.MIN_VALUE;
	}

	public Solution(final double score, final boolean[] rowSepStatus,
			final boolean[] colSepStatus) {
		m_dScore = score;
		m_rowSepStatus = rowSepStatus.clone();
		m_colSepStatus = colSepStatus.clone();

	}

	public void setSolution(final double score, final boolean[] rowSepStatus,
			final boolean[] colSepStatus) {
		m_dScore = score;
		m_rowSepStatus = rowSepStatus.clone();
		m_colSepStatus = colSepStatus.clone();
	}

	@Override
	public Solution clone() {
		final Solution aclone = new Solution();
		aclone.m_dScore = m_dScore;
		aclone.m_rowSepStatus = m_rowSepStatus == null ? null : m_rowSepStatus.clone();
		aclone.m_colSepStatus = m_colSepStatus == null ? null : m_colSepStatus.clone();

		return (aclone);
	}

	/**
	 * Compares flags only, never scores. Null row arrays match only each other; otherwise both
	 * arrays are compared element by element over the lengths of solution1.
	 */
	public static boolean isSolutionEqual(final Solution solution1,
			final Solution solution2) {
		if ((solution1.m_rowSepStatus == null && (solution2.m_rowSepStatus != null))
				|| (solution1.m_rowSepStatus != null && (solution2.m_rowSepStatus == null))) {
			return false;
		} else if (solution1.m_rowSepStatus == null
				&& solution2.m_rowSepStatus == null) {
			return true;
		}

		int nNumSpes = solution1.m_rowSepStatus.length;
		for (int i = 0; i < nNumSpes; i++) {
			if (solution1.m_rowSepStatus[i] != solution2.m_rowSepStatus[i]) {
				return false;
			}
		}

		nNumSpes = solution1.m_colSepStatus.length;
		for (int i = 0; i < nNumSpes; i++) {
			if (solution1.m_colSepStatus[i] != solution2.m_colSepStatus[i]) {
				return false;
			}
		}

		return true;
	}
}
