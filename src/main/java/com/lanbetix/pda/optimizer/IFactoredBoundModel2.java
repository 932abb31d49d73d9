package com.lanbetix.pda.optimizer;

/**
 * Per-variable estimates of how much a value contributes to the score; the search tries values in
 * decreasing order of these estimates. getBound2 is the estimate given the value of the root
 * (pivot) variable.
 */
public interface IFactoredBoundModel2 {
	public double getBound( int var, int value );

	public double getBound2( int rootVar, int rootValue, int var, int value );

	public String getBoundDescription( int var, int value );
}
