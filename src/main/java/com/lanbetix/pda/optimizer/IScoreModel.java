package com.lanbetix.pda.optimizer;

/**
 * Scores a complete assignment of values to discrete variables; higher is better.
 */
public interface IScoreModel {
	/** values[i] is the value (0..numValues()[i]-1) chosen for variable i. */
	public double getScore( int[] values );

	/** The domain size of each variable. */
	public int[] numValues();
}
