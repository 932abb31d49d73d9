/*
 * Finds the best on/off pattern for a table's row and column separators by scoring patterns with
 * TableGridStructure.eval, either by annealed sampling that keeps the top three distinct patterns
 * or by exhaustive recursion. The exhaustive search passes its working flags, best flags, best
 * score and state count through static fields, so exhaustiveSearch must set them up and runs must
 * not overlap. A direction whose list holds any LINE separator is never searched and keeps the
 * status from setFixedRowColSeparatorStatus. GibbsSampling is a separate variant that flips the
 * table's own separators and rebuilds its rows, columns and atom assignment.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.s;

import java.util.Scanner;

public class TableParsing
{	
	public enum SamplingType { GIBBS, METROPOLIZED };
	
	public static boolean[] m_rowSepStatus;
	public static boolean[] m_colSepStatus;
		
	public static boolean[] m_rowSepStatusFinal;
	public static boolean[] m_colSepStatusFinal;
	
	public static double m_dMaxScore;
	
	public static int m_nNumRowSeps;
	public static int m_nNumColSeps;
	 
	public static int m_count;
	
	public static boolean m_bSearchRow;
	public static boolean m_bSearchCol;
		
	/**
	 * Shows the sampled solutions in rank order, evaluating each one before collecting the row and
	 * column boxes to display. Empty slots are skipped. After each solution it waits for Enter,
	 * then hides the boxes, except for the last solution, which stays shown.
	 */
	public static void parsing( Bitmap img )
	{
		TableGridStructure table = new TableGridStructure( img );
		
		Solution[] solutions = GibbsSampling_SepStatus( table, SamplingType.METROPOLIZED );
		
		DList listRowColBBoxes = null;
		for ( int i = 0; i < solutions.length; i++ )
		{
			if ( solutions[i] == null || solutions[i].m_rowSepStatus == null )
				continue;
			double score = table.eval( solutions[i].m_rowSepStatus, solutions[i].m_colSepStatus );
			listRowColBBoxes = table.collectRowColBBoxes();
			s.viewTokens( listRowColBBoxes, 0, s.cyan );
			System.out.println("The number "+ ( i + 1 ) + " parsing score is " + score );
			Scanner sc = new Scanner(System.in);
			System.out.println("Press Enter to show the next solution ...");
			sc.nextLine();
			if ( i < solutions.length - 1 )
				s.unViewTokens( listRowColBBoxes );
		}
		s.viewTokens( listRowColBBoxes, 0, s.cyan );
		System.out.println("Job done!");
	}

	
	
	// Gibbs sampling over row/column separator status
	public static Solution[] GibbsSampling_SepStatus( TableGridStructure table, SamplingType samplingType )
	{
		// Runs 301 annealing sweeps. Each sweep proposes nNum1Sweep single-flag changes, accepts
		// or rejects each one against the current score, and offers the resulting state to a top-K
		// list. The list holds up to three distinct states in descending score order.
		System.out.println("\n\nStart Gibbs Sampling ......");			
		
		double[] scores2 = new double[2];
		
		final int K = 3;
		Solution[] solutions = new Solution[K];
		for ( int i = 0; i < K; i++ )
			solutions[i] = new Solution();
		
// Initialize parameters
		int nNumRowSep = table.m_row_separators.size();
		int nNumColSep = table.m_col_separators.size();
		int nNum1Sweep = -1;
				
		boolean[] rowSepStatusCur = new boolean[nNumRowSep];
		boolean[] colSepStatusCur = new boolean[nNumColSep];
		
		boolean[] rowSepStatusPre = new boolean[nNumRowSep];
		boolean[] colSepStatusPre = new boolean[nNumColSep];
				
		// The Pre arrays hold the accepted state and the Cur arrays hold the proposal, and both
		// start from the fixed statuses.
		table.setFixedRowColSeparatorStatus( rowSepStatusPre, colSepStatusPre );			
										
		boolean bSampleRow = need2SampleRowOrCol( table.m_row_separators );
		boolean bSampleCol = need2SampleRowOrCol( table.m_col_separators );
				
		scores2[0] = table.eval( rowSepStatusPre, colSepStatusPre );
		
		// A sweep makes one proposal per separator in the sampled direction, or the product of the
		// two counts when both directions are sampled; for example, 4 rows and 5 columns give 20
		// proposals.
		if ( bSampleRow || bSampleCol )
		{
			if ( bSampleRow == true && bSampleCol == false )
				nNum1Sweep = nNumRowSep;
			else if ( bSampleRow == false && bSampleCol == true )
				nNum1Sweep = nNumColSep;
			else
				nNum1Sweep = ( nNumRowSep ) * ( nNumColSep );
		}			
		else
		{			
			// Nothing can be flipped, so only the starting state is returned, and the other two
			// slots keep their default empty values.
			solutions[0].setSolution( scores2[0], rowSepStatusPre, colSepStatusPre );
			return solutions;
		}
		
		int nNumSweep = 301;		
						
		double T0 = 0.1;
		double Te = 0.0;
		double t = ( T0 - Te ) / ( nNumSweep );						
						
		// Rows are picked in proportion to their share of all separators; for example, 4 row and 6
		// column separators give a ratio of 0.4.
		double ratio = ((double) nNumRowSep) / (nNumRowSep + nNumColSep );
		
		rowSepStatusCur = rowSepStatusPre.clone();
		colSepStatusCur = colSepStatusPre.clone();
		
		for ( int i = 0; i < nNumSweep; i++ )
		{			
			// The temperature decays exponentially from T0 = 0.1 toward Te = 0; at sweep 150 of
			// 301 it is about 0.1·e^-4.98 ≈ 0.00069.
			double T = ( T0 - Te ) * Math.exp( -10.0 * ( (double) i ) / nNumSweep ) + Te;
				
			for ( int j = 0; j < nNum1Sweep; j++ )
			{
				boolean bfliped = false;
				
				// A draw that falls on an unsampled direction or on a LINE separator flips
				// nothing, so the loop draws again.
				while( bfliped == false ) {
				
					double r = Math.random();
					int rIdx, cIdx;
					
					if ( r < ratio && bSampleRow == true )
					{
						rIdx = Math.min( (int) Math.floor( nNumRowSep * Math.random() ), nNumRowSep - 1 );
							
						if ( ((RowColSeparator) table.m_row_separators.at( rIdx ) ).m_eType == com.cymelia.parc.pda.applications.tableparsing_old.Separator.SEPARATORTYPE.LINE )
							continue;
						
						// Cur equals Pre at this point, so after this flip the proposal differs
						// from the accepted state by exactly one flag.
						rowSepStatusCur[rIdx] = ! rowSepStatusPre[rIdx];
						bfliped = true;
					}
					
					if ( r >= ratio && bSampleCol == true )
					{
						cIdx = Math.min( (int) Math.floor( nNumColSep * Math.random() ), nNumColSep - 1 );
						
						if ( ((RowColSeparator) table.m_col_separators.at( cIdx ) ).m_eType == com.cymelia.parc.pda.applications.tableparsing_old.Separator.SEPARATORTYPE.LINE )
							continue;					
							
						colSepStatusCur[cIdx] = ! colSepStatusPre[cIdx];					
						bfliped = true;
					}
				}
					
				scores2[1] = table.eval( rowSepStatusCur, colSepStatusCur );	
				
				int idx;
				// When the smaller score is under 1% of the larger, the larger wins outright; for
				// example, 0.005 against 1.0 keeps 1.0. If both scores are zero the ratio is NaN,
				// the test is false, and the sampler decides.
				if ( Math.min( scores2[0], scores2[1] ) / Math.max( scores2[0], scores2[1] ) < 0.01 )  // one of them is zero, or very small, it will be rejected
				{
					if ( scores2[0] > scores2[1] )					
						idx = 0;	// no flip
					else
						idx = 1;
				}
				else
				{
					if ( samplingType == SamplingType.GIBBS )
						idx = Utils.sampleScoresGivenTemperature( scores2, T );
					else // METROPOLIZED
						idx = Utils.MetropolisSample2ScoresGivenTemperature( scores2, T );
				}
								
				// Accepting makes the proposal the new state and score. Rejecting resets the
				// proposal to the accepted state, so the next flip again differs by a single flag.
				if ( idx == 1 )
				{
					rowSepStatusPre = rowSepStatusCur.clone();
					colSepStatusPre = colSepStatusCur.clone();					
					scores2[0] = scores2[1];
				}
				else				
				{
					rowSepStatusCur = rowSepStatusPre.clone();
					colSepStatusCur = colSepStatusPre.clone();
				}
				
				// The accepted state is offered after every proposal, whether or not the proposal
				// was taken; updateTopSolutions ignores repeats.
				Solution newsolution = new Solution( scores2[0], rowSepStatusPre, colSepStatusPre );
				updateTopSolutions( solutions, newsolution );
			}
						
			// Logs every 50th sweep and then sweep 300.
			if ( i < 300 )
			{
				if ( i % 50 == 0 )
				System.out.println( "Sweep " + i + "..." + "T =" + T + "   Score = " + scores2[0] );
			}
			else
				System.out.println( "Sweep " + i + "..." + "T =" + T + "   Score = " + scores2[0] );
		}
				
		return solutions;
	}
	
	/**
	 * Scores one fixed pattern; it writes row indices up to 18 and column indices up to 5, so the
	 * table needs at least 19 row and 6 column separators.
	 */
	private static Solution[] tableEval( TableGridStructure table )
	{
		int nNumRowSeps = table.m_row_separators.size();
		int nNumColSeps = table.m_col_separators.size();
		
		boolean[] rowSepStatus = new boolean[nNumRowSeps];
		boolean[] colSepStatus = new boolean[nNumColSeps];
		
		rowSepStatus[0] = true;
		rowSepStatus[1] = true;
		rowSepStatus[2] = true;
		rowSepStatus[3] = true;
		rowSepStatus[4] = false;
		rowSepStatus[5] = false;
		rowSepStatus[6] = false;
		rowSepStatus[7] = true;
		rowSepStatus[8] = false;
		rowSepStatus[9] = false;
		rowSepStatus[10] = true;
		rowSepStatus[11] = true;
		rowSepStatus[12] = true;
		rowSepStatus[13] = true;
		rowSepStatus[14] = true;
		rowSepStatus[15] = true;
		rowSepStatus[16] = true;
		rowSepStatus[17] = true;
		rowSepStatus[18] = true;
		
		colSepStatus[0] = true;
		colSepStatus[1] = false;
		colSepStatus[2] = false;
		colSepStatus[3] = false;
		colSepStatus[4] = false;
		colSepStatus[5] = true;
		
		double score = table.eval( rowSepStatus, colSepStatus );
		Solution[] solutions = new Solution[1];				
		solutions[0] = new Solution( score, rowSepStatus, colSepStatus );
		return solutions;
	}
	
	
	
	/**
	 * Tries every combination of the searched flags; for example, 3 row and 4 column separators
	 * that are both searched give 2^7 = 128 evaluations, counted in m_count.
	 */
	public static Solution[] exhaustiveSearch( TableGridStructure table )
	{
		System.out.println("\n\nStart exhaustive search ......");
		
		m_nNumRowSeps = table.m_row_separators.size();
		m_nNumColSeps = table.m_col_separators.size();
		m_rowSepStatus = new boolean[m_nNumRowSeps];
		m_colSepStatus = new boolean[m_nNumColSeps];
		m_rowSepStatusFinal = new boolean[m_nNumRowSeps];
		m_colSepStatusFinal = new boolean[m_nNumColSeps];
		
		// Unsearched directions keep these fixed values for the whole recursion.
		table.setFixedRowColSeparatorStatus( m_rowSepStatus, m_colSepStatus );				
										
		m_bSearchRow = need2SampleRowOrCol( table.m_row_separators );
		m_bSearchCol = need2SampleRowOrCol( table.m_col_separators );
		
		// Any evaluated state beats this starting value, so the final arrays always hold an
		// evaluated state.
		m_dMaxScore = Double.NEGATIVE_INFINITY;
		m_count = 0;
		rowSearch( 0, table );
		
		System.out.println("There are " + m_count + " states.");
		
		Solution[] solutions = new Solution[1];
		solutions[0] = new Solution( m_dMaxScore, m_rowSepStatusFinal, m_colSepStatusFinal );		
		return solutions;
	}
	
	/**
	 * Each level sets one row flag, first true and then false. The last row index hands over to
	 * the column search.
	 */
	private static void rowSearch( int rowIdx, TableGridStructure table )
	{		
		// When rows are not searched, the flags are left as they are and control goes straight to
		// the column search.
		if ( m_bSearchRow == true && rowIdx < m_nNumRowSeps - 1 )
		{			
			m_rowSepStatus[rowIdx] = true;			
			rowSearch( rowIdx + 1, table );
			m_rowSepStatus[rowIdx] = false;			
			rowSearch( rowIdx + 1, table );			
		}
		else if ( m_bSearchRow == true )
		{
			m_rowSepStatus[rowIdx] = true;			
			colSearch( 0, table );
			m_rowSepStatus[rowIdx] = false;			
			colSearch( 0, table );			
		}
		else
			colSearch( 0, table );
	}
	
	
	/**
	 * Each leaf reached through rowSearch scores the current row flags combined with every column
	 * combination below this index.
	 */
	private static void colSearch( int colIdx, TableGridStructure table )
	{		
		if ( ( m_bSearchCol == true ) && ( colIdx < m_nNumColSeps - 1 ) )
		{			
			m_colSepStatus[colIdx] = true;			
			colSearch( colIdx + 1, table );
			m_colSepStatus[colIdx] = false;			
			colSearch( colIdx + 1, table );
		}
		else if ( m_bSearchCol == true )
		{
			// At the last column index both values are scored here, which is why m_count grows by
			// 2.
			m_colSepStatus[colIdx] = true;			
			double score = table.eval( m_rowSepStatus, m_colSepStatus );
						
			// The strict comparison keeps the first state found among equal scores, and since true
			// is tried before false, ties favour patterns with earlier flags on.
			if ( score > m_dMaxScore )
			{
				m_rowSepStatusFinal = m_rowSepStatus.clone();
				m_colSepStatusFinal = m_colSepStatus.clone();				
				m_dMaxScore = score;
			}
			
			m_colSepStatus[colIdx] = false;			
			score = table.eval( m_rowSepStatus, m_colSepStatus );
			
			if ( score > m_dMaxScore )
			{
				m_rowSepStatusFinal = m_rowSepStatus.clone();
				m_colSepStatusFinal = m_colSepStatus.clone();
				m_dMaxScore = score;
			}
			
			m_count += 2;
		}
		else														// columns are not searched
		{
			double score = table.eval( m_rowSepStatus, m_colSepStatus );
			if ( score > m_dMaxScore )
			{
				m_rowSepStatusFinal = m_rowSepStatus.clone();
				m_colSepStatusFinal = m_colSepStatus.clone();
				m_dMaxScore = score;
			}
			m_count++;
		}
	}
	
	/**
	 * Compares only the first four row and column flags with one pattern, so arrays shorter than
	 * four throw.
	 */
	private static boolean isTargetSepState( boolean[] rowSepStatus, boolean[] colSepStatus )
	{
		if ( rowSepStatus[0] == true && rowSepStatus[1] == false && rowSepStatus[2] == true && rowSepStatus[3] == true && 
		     colSepStatus[0] == true && colSepStatus[1] == false && colSepStatus[2] == true && colSepStatus[3] == true )
			return true;
		return false;
	}
	
	/**
	 * Returns false when the list holds any LINE separator or is empty.
	 */
	private static boolean need2SampleRowOrCol( DList rcseparators )
	{
		int nNumSeps = rcseparators.size();
		int nNumLineSeps = 0;
		
		for ( int i = 0; i < nNumSeps; i++ )
		{
			RowColSeparator asep = (RowColSeparator) rcseparators.at(i);
			if ( asep.m_eType == Separator.SEPARATORTYPE.LINE ) nNumLineSeps++;
		}
		
		if ( nNumSeps == 0 || nNumLineSeps > 0 ) return false;
		
		return true;
	}
	
	/**
	 * Keeps the array sorted by descending score by inserting the new entry before the first lower
	 * score, shifting the later entries down and dropping the last one. For example, scores [5, 3,
	 * MIN] and a new 4 give [5, 4, 3]. An empty slot never matches a new solution, because its row
	 * flags are null.
	 */
	public static boolean updateTopSolutions( Solution[] solutions, Solution newSolution )
	{
		int nNumSolutions = solutions.length;
					
		for ( int i = 0; i < nNumSolutions; i++ )
			if ( Solution.isSolutionEqual( solutions[i], newSolution ) )
				return false;
		
		// Because the comparison is strict, a new score equal to an existing one lands after it,
		// or not at all if the array is full of scores at least as high.
		for ( int i = 0; i < nNumSolutions; i++ )
			if ( solutions[i].m_dScore < newSolution.m_dScore )
			{
				for ( int j = nNumSolutions - 1; j > i; j-- )
					solutions[j] = solutions[ j - 1 ];
				solutions[i] = newSolution;
				return true;
			}
		return false;		
	}
	
	
	
	
	// Gibbs sampling for TableGridStructure
	public static void GibbsSampling( TableGridStructure table )
	{		
		// Builds the initial rows, columns and atom assignment and computes the score that the
		// first proposal is compared against.
		table.initRowsByProjectionProfileAndSeparators();
		table.initColsByProjectionProfileAndSeparators();
		    						                                  		
		table.assignAtomsByRowColParams();
						
		table.computeTableParsingScore();
		
		
		System.out.println("\n\nStart Gibbs Sampling ......");
			
// Initialize parameters
		int nNumRowSep = table.m_row_separators.size();
		int nNumColSep = table.m_col_separators.size();
		
		// Unlike the sampler above, rows and columns are chosen with equal odds here, and LINE
		// separators are not excluded.
		int nNum1Sweep = nNumRowSep * nNumColSep;
		
		int nNumSweep = 101;
		
		int width = (int)table.getBBox().getWidth();
		
		double T0 = 0.1;
		double Te = 0.0;
		double t = ( T0 - Te ) / ( nNumSweep );		
		
		
		double[] scores2 = new double[2];
		
		for ( int i = 0; i < nNumSweep; i++ )
		{			
			// This schedule uses a decay rate of 5 instead of 10, so it cools more slowly over its
			// 101 sweeps.
			double T = ( T0 - Te ) * Math.exp( -5.0 * ((double) i) / nNumSweep ) + Te;
				
			for ( int j = 0; j < nNum1Sweep; j++ )
			{
				// The clone snapshots the state before the flip, so a rejected proposal can be
				// undone by copying the snapshot's fields back.
				TableGridStructure preTable = table.clone();

				scores2[0] = preTable.m_tableParsingScore;
				
				double r = Math.random();
				int rIdx, cIdx;
				
				if ( r < 0.5 )
				{
					rIdx = Math.min( (int) Math.floor( nNumRowSep * Math.random() ), nNumRowSep - 1 );
					RowColSeparator rowsep = (RowColSeparator) table.m_row_separators.at( rIdx );
					rowsep.setStatus( ! rowsep.getStatus() );
					table.constructRowsBySeparators( table.m_row_separators );
				}
				else
				{
					cIdx = Math.min( (int) Math.floor( nNumColSep * Math.random() ), nNumColSep - 1 );
					RowColSeparator colsep = (RowColSeparator) table.m_col_separators.at( cIdx );
					colsep.setStatus( ! colsep.getStatus() );
					table.constructColsBySeparators( table.m_col_separators );
				}
				
				table.assignAtomsByRowColParams();
						
				scores2[1] = table.computeTableParsingScore();		
				
				int idx;
				if ( Math.min( scores2[0], scores2[1] ) / Math.max( scores2[0], scores2[1] ) < 0.01 )  // one of them is zero, or very small, it will be rejected
				{
					if ( scores2[0] > scores2[1] )					
						idx = 0;	// no flip
					else
						idx = 1;
				}
				else
					idx = Utils.sampleScoresGivenTemperature( scores2, T );
								
				// On rejection the rows, columns, cells, separators and score are restored from
				// the snapshot.
				if ( idx == 0 )
				{
					table.m_tableParsingScore = preTable.m_tableParsingScore;
					table.m_rows = preTable.m_rows;
					table.m_cols = preTable.m_cols;
					table.m_cells = preTable.m_cells;
					table.m_row_separators = preTable.m_row_separators;
					table.m_col_separators = preTable.m_col_separators;
				}
				else
					preTable = null;
								
								
				// The check runs after every proposal and throws as soon as the rows or columns
				// disagree with the separator flags.
				boolean check = table.checkRowColConsistencyWithRCSeparatorStatus();				
				if ( check == false )
					throw new IllegalStateException("The row or column is not consistent with row/col separator status!");
			}
			
			System.out.println( "Sweep " + i + "..." + "T =" + T + "\tScore = " + table.m_tableParsingScore );
		}
			
		System.out.println("The final parsing score is " + table.m_tableParsingScore );
	}
}
