package com.lanbetix.pda.optimizer;

import java.util.Arrays;

/**
 * A feasible assignment found by the optimizer with its score. Solutions order by score, so a
 * TopNList keeps the best ones first.
 */
public class Solution implements Comparable<Solution> {
	public int[] m_Label;
	public double m_Score;

	public Solution( int[] label, double score ) {
		m_Label = label;
		m_Score = score;
	}

	@Override
	public int compareTo( Solution o ) {
		return Double.compare( m_Score, o.m_Score );
	}

	@Override
	public String toString() {
		return m_Score + " " + Arrays.toString( m_Label );
	}
}
