package com.lanbetix.pda.optimizer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import LorroNo.Pair;

import com.lanbetix.pda.CollectionUtils.TopNList;
import com.lanbetix.pda.Search.Heap;
import com.lanbetix.pda.Search.HeapKey;

/**
 * Best-first local search over assignments of discrete variables. The values of each variable are
 * ranked by the bound model's estimate; a search state is a vector of ranks, and states are taken
 * from a heap highest estimate first, starting from the all-best assignment. A feasible state is
 * scored and its neighbours (each variable moved to its next value) are queued; an infeasible one
 * queues only the moves of the variables its feasibility hint names. The search stops when the
 * heap empties or the iteration caps are reached.
 */
public class DiscreteOptimizerBFLS {

	protected IScoreModel m_scoreModel;
	protected IConstraintModel m_constraintModel;
	protected IFactoredBoundModel2 m_boundModel;
	protected int m_maxIterations = 10000;
	protected int m_maxFeasibleIterations = Integer.MAX_VALUE;
	protected int m_reportInterval = 0;
	protected boolean m_bVerbose = false;

	public void setModels( IScoreModel scoreModel, IConstraintModel constraintModel, IFactoredBoundModel2 boundModel ) {
		m_scoreModel = scoreModel;
		m_constraintModel = constraintModel;
		m_boundModel = boundModel;
	}

	/** Caps the number of states examined by one search. */
	public void setMaxIterations( int n ) { m_maxIterations = n; }

	/** Caps the number of feasible states scored by one search. */
	public void setMaxFeasibleIterations( int n ) { m_maxFeasibleIterations = n; }

	/** Prints progress every n iterations (0: never). */
	public void setReportInterval( int n ) { m_reportInterval = n; }

	public void setVerbosity( boolean bVerbose ) { m_bVerbose = bVerbose; }

	/**
	 * The best feasible assignment scoring at least minScore, or null if none is found.
	 */
	public int[] search( double minScore ) {
		int[] numValues = m_scoreModel.numValues();
		int[][] order = new int[numValues.length][];
		double[][] est = new double[numValues.length][];
		for ( int i = 0; i < numValues.length; i++ ) {
			double[] b = new double[numValues[i]];
			for ( int v = 0; v < b.length; v++ )
				b[v] = m_boundModel.getBound( i, v );
			rankValues( i, b, order, est );
		}
		TopNList<Solution> best = new TopNList<Solution>( 1 );
		searchRanks( new int[][][] { order }, new double[][][] { est }, minScore, best );
		return best.size() > 0 ? best.getFirst().m_Label : null;
	}

	/** Sorts the values of variable i by decreasing estimate b into order[i] and est[i]. */
	protected static void rankValues( int i, final double[] b, int[][] order, double[][] est ) {
		Integer[] idx = new Integer[b.length];
		for ( int v = 0; v < b.length; v++ )
			idx[v] = v;
		Arrays.sort( idx, new Comparator<Integer>() {
			@Override
			public int compare( Integer x, Integer y ) { return Double.compare( b[y], b[x] ); }
		} );
		order[i] = new int[b.length];
		est[i] = new double[b.length];
		for ( int r = 0; r < b.length; r++ ) {
			order[i][r] = idx[r];
			est[i][r] = b[idx[r]];
		}
	}

	private static class State {
		int m_table;
		int[] m_ranks;
		double m_priority;

		State( int table, int[] ranks, double priority ) { m_table = table; m_ranks = ranks; m_priority = priority; }
	}

	/**
	 * The search proper, over one or more tables of value orders searched together: in table t,
	 * orders[t][i] lists the values variable i may take, best estimate first, with their estimates
	 * in ests[t][i]. Feasible assignments scoring at least minScore are added to best.
	 */
	protected void searchRanks( int[][][] orders, double[][][] ests, double minScore, TopNList<Solution> best ) {
		Heap open = new Heap( new HeapKey() {
			@Override
			public double eval( Object item ) { return -((State) item).m_priority; }
		} );
		HashSet<String> seen = new HashSet<String>();
		for ( int t = 0; t < orders.length; t++ ) {
			double priority = 0;
			boolean empty = false;
			for ( int i = 0; i < orders[t].length; i++ ) {
				if ( orders[t][i].length == 0 )
					empty = true; // a variable with no values: no assignment exists
				else
					priority += ests[t][i][0];
			}
			if ( empty )
				continue;
			int[] start = new int[orders[t].length];
			open.insert( new State( t, start, priority ) );
			seen.add( t + ":" + Arrays.toString( start ) );
		}
		int nIterations = 0, nFeasible = 0;
		while ( !open.isEmpty() && nIterations < m_maxIterations && nFeasible < m_maxFeasibleIterations ) {
			State s = (State) open.extract_min();
			int[][] order = orders[s.m_table];
			double[][] est = ests[s.m_table];
			int n = order.length;
			nIterations++;
			int[] label = new int[n];
			for ( int i = 0; i < n; i++ )
				label[i] = order[i][s.m_ranks[i]];
			Pair<Boolean,FeasibilityHint> feasible = m_constraintModel.isFeasible( label );
			int[] toMove = null; // null: every variable
			if ( feasible.first.booleanValue() ) {
				nFeasible++;
				double score = m_scoreModel.getScore( label );
				if ( score >= minScore && best.add( new Solution( label, score ) ) == 0 && m_bVerbose )
					report( "new best", nIterations, label, score );
			}
			else if ( feasible.second != null && feasible.second.m_ConflictingVariables != null )
				toMove = feasible.second.m_ConflictingVariables;
			if ( m_reportInterval > 0 && nIterations % m_reportInterval == 0 )
				System.out.println( "BFLS iteration " + nIterations + ": " + nFeasible + " feasible, " + open.size() +
						" queued, estimate " + s.m_priority + ", best " + (best.size() > 0 ? best.getFirst().m_Score : "none") );
			for ( int k = 0, nMoves = (toMove == null ? n : toMove.length); k < nMoves; k++ ) {
				int i = (toMove == null ? k : toMove[k]);
				if ( i < 0 || i >= n || s.m_ranks[i] + 1 >= order[i].length )
					continue;
				int[] ranks = s.m_ranks.clone();
				ranks[i]++;
				if ( seen.add( s.m_table + ":" + Arrays.toString( ranks ) ) )
					open.insert( new State( s.m_table, ranks, s.m_priority - est[i][ranks[i] - 1] + est[i][ranks[i]] ) );
			}
		}
		if ( m_bVerbose )
			System.out.println( "BFLS done after " + nIterations + " iterations, " + nFeasible + " feasible, " + best.size() + " kept" );
	}

	protected void report( String what, int iteration, int[] label, double score ) {
		StringBuilder sb = new StringBuilder( "BFLS " + what + " at iteration " + iteration + ": " + score );
		for ( int i = 0; i < label.length; i++ )
			sb.append( "\n  " + i + ": " + m_boundModel.getBoundDescription( i, label[i] ) );
		System.out.println( sb );
	}
}
