package com.lanbetix.pda.optimizer;

import LorroNo.Pair;

/**
 * Tells whether an assignment is allowed. An infeasible answer may carry a hint naming the
 * variables in conflict, so the search changes only those.
 */
public interface IConstraintModel {
	public Pair<Boolean,FeasibilityHint> isFeasible( int[] values );
}
