package com.lanbetix.pda.optimizer;

import java.util.ArrayList;

import LorroNo.PairComparableByFirst;

import com.lanbetix.pda.CollectionUtils.TopNList;

/**
 * Best-first local search pivoted on one (root) variable: for each value of the pivot, the pivot
 * is held at that value and the values of the other variables are ranked by getBound2 given it.
 * findSeveralForEachPivot searches each pivot value with its own iteration caps; findSingleBest
 * searches all pivot values together within one set of caps.
 */
public class DiscreteOptimizerPivotedBFLS extends DiscreteOptimizerBFLS {

	/** The best assignment over all values of the default pivot, or null. */
	public int[] search() {
		return findSingleBest( defaultPivot(), Double.NEGATIVE_INFINITY );
	}

	/** The best assignment scoring at least minScore over all values of the pivot, or null. */
	public int[] findSingleBest( int pivot, double minScore ) {
		int[] numValues = m_scoreModel.numValues();
		if ( pivot < 0 || pivot >= numValues.length )
			return null;
		int[][][] orders = new int[numValues[pivot]][numValues.length][];
		double[][][] ests = new double[numValues[pivot]][numValues.length][];
		for ( int pv = 0; pv < numValues[pivot]; pv++ )
			rankValuesGivenPivot( pivot, pv, numValues, orders[pv], ests[pv] );
		TopNList<Solution> best = new TopNList<Solution>( 1 );
		searchRanks( orders, ests, minScore, best );
		return best.size() > 0 ? best.getFirst().m_Label : null;
	}

	/** As findSeveralForEachPivot(n, pivot), with the variable that has the fewest values as pivot. */
	public ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> findSeveralForEachPivot( int n ) {
		return findSeveralForEachPivot( n, defaultPivot() );
	}

	/**
	 * Up to n best feasible solutions for each value of the pivot variable, paired with the score of
	 * the best. Pivot values with no feasible solution are left out.
	 */
	public ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> findSeveralForEachPivot( int n, int pivot ) {
		ArrayList<PairComparableByFirst<Double,TopNList<Solution>>> results = new ArrayList<PairComparableByFirst<Double,TopNList<Solution>>>();
		int[] numValues = m_scoreModel.numValues();
		if ( pivot < 0 || pivot >= numValues.length )
			return results;
		for ( int pv = 0; pv < numValues[pivot]; pv++ ) {
			int[][] order = new int[numValues.length][];
			double[][] est = new double[numValues.length][];
			rankValuesGivenPivot( pivot, pv, numValues, order, est );
			if ( m_bVerbose )
				System.out.println( "Pivot " + pivot + " = " + pv + ": " + m_boundModel.getBoundDescription( pivot, pv ) );
			TopNList<Solution> top = new TopNList<Solution>( n );
			searchRanks( new int[][][] { order }, new double[][][] { est }, Double.NEGATIVE_INFINITY, top );
			if ( top.size() > 0 )
				results.add( new PairComparableByFirst<Double,TopNList<Solution>>( top.getFirst().m_Score, top ) );
		}
		return results;
	}

	/** The pivot held at pv and the other variables' values ranked by getBound2 given it. */
	protected void rankValuesGivenPivot( int pivot, int pv, int[] numValues, int[][] order, double[][] est ) {
		for ( int i = 0; i < numValues.length; i++ ) {
			if ( i == pivot ) {
				order[i] = new int[] { pv };
				est[i] = new double[] { m_boundModel.getBound( pivot, pv ) };
				continue;
			}
			double[] b = new double[numValues[i]];
			for ( int v = 0; v < b.length; v++ )
				b[v] = m_boundModel.getBound2( pivot, pv, i, v );
			rankValues( i, b, order, est );
		}
	}

	/** The variable with the fewest values (the first of equals). */
	protected int defaultPivot() {
		int[] numValues = m_scoreModel.numValues();
		int pivot = 0;
		for ( int i = 1; i < numValues.length; i++ )
			if ( numValues[i] < numValues[pivot] )
				pivot = i;
		return pivot;
	}
}
