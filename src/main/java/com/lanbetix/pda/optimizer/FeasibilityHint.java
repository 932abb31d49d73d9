package com.lanbetix.pda.optimizer;

/**
 * The variables whose values make an assignment infeasible: a feasible assignment must change at
 * least one of them.
 */
public class FeasibilityHint {
	public int[] m_ConflictingVariables;

	public FeasibilityHint( int[] conflictingVariableIndices ) {
		m_ConflictingVariables = conflictingVariableIndices;
	}
}
