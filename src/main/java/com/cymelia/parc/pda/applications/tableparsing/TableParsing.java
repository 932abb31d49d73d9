/*
 * Searches for which candidate row and column separators of a table grid should be switched on,
 * scoring each on/off assignment with TableGridStructure.eval. GibbsSampling_SepStatus anneals
 * over separator flags and keeps the best three distinct assignments through updateTopSolutions.
 * exhaustiveSearch instead enumerates assignments through the mutually recursive rowSearch and
 * colSearch, which share their working arrays, counter and best result through the static fields.
 * parsing runs the annealing sampler and shows each kept solution in turn, while GibbsSampling
 * changes the table's own separators and rebuilds rows, columns and atom assignments at every
 * step.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.s;

import java.util.Scanner;

public class TableParsing {
	public enum SamplingType {
		GIBBS, METROPOLIZED
	};

	/**
	 * Working state for exhaustiveSearch and its recursion; because these fields are static, two
	 * searches must not run at the same time.
	 */
	public static boolean[] m_rowSepStatus;
	public static boolean[] m_colSepStatus;
	/**
	 * Copies of the best assignment colSearch has found so far.
	 */
	public static boolean[] m_rowSepStatusFinal;
	public static boolean[] m_colSepStatusFinal;
	public static double m_dMaxScore;
	public static int m_nNumRowSeps;
	public static int m_nNumColSeps;
	/**
	 * Number of assignments scored by the most recent exhaustive search.
	 */
	public static int m_count;
	/**
	 * False for a direction that has a ruling line or no separators; the flags in that direction
	 * then keep their fixed values.
	 */
	public static boolean m_bSearchRow;
	public static boolean m_bSearchCol;

	/**
	 * Runs the Metropolis variant of the sampler. For each filled top solution it re-scores the
	 * solution, draws the table's row and column boxes in cyan, and waits for Enter on standard
	 * input before removing them. The boxes of the last solution are left on screen.
	 */
	public static void parsing(final Bitmap img) {
		final TableGridStructure table = new TableGridStructure(img);
		final Solution[] solutions = GibbsSampling_SepStatus(table,
				SamplingType.METROPOLIZED);

		DList listRowColBBoxes = null;
		for (int i = 0; i < solutions.length; i++) {
			// Slots that updateTopSolutions never filled keep null arrays and are skipped.
			if (solutions[i] == null || solutions[i].m_rowSepStatus == null) {
				continue;
			}

			final double score = table.eval(solutions[i].m_rowSepStatus,
					solutions[i].m_colSepStatus);

			/** Show the picture with just one list of boxes on the picture. **/
			listRowColBBoxes = table.collectRowColBBoxes();
			s.viewTokens(listRowColBBoxes, 0L, s.cyan);
			System.out.println("The number " + (i + 1)
					+ " parsing score is " + score);

			Scanner sc = new Scanner(System.in);
			System.out.println("Press Enter to show the next solution ...");
			sc.nextLine();

			if (i != solutions.length - 1) {
				s.unViewTokens(listRowColBBoxes);
			}
		}

		s.viewTokens(listRowColBBoxes, 0L, s.cyan);
		System.out.println("Job done!");
	}

	// Use Gibbs sampling, and only sample the separator status
	public static Solution[] GibbsSampling_SepStatus(
			final TableGridStructure table, final SamplingType samplingType) {
		// Returns up to K best distinct assignments in descending score order; flags that are not
		// sampled keep the values set by setFixedRowColSeparatorStatus.
		System.out.println("\n\nStart Gibbs Sampling ......");

		// Index 0 holds the score of the accepted state and index 1 the score of the proposed one.
		final double[] scores2 = new double[2];

		final int K = 3;
		final Solution[] solutions = new Solution[K];
		for (int i = 0; i < K; i++) {
			solutions[i] = new Solution();
		}

		final int nNumRowSep = table.m_row_separators.size();
		final int nNumColSep = table.m_col_separators.size();

		boolean[] rowSepStatusCur = new boolean[nNumRowSep];
		boolean[] colSepStatusCur = new boolean[nNumColSep];
		boolean[] rowSepStatusPre = new boolean[nNumRowSep];
		boolean[] colSepStatusPre = new boolean[nNumColSep];

		// The table supplies the fixed starting status; the proposal arrays and the top list both
		// build on these arrays.
		table.setFixedRowColSeparatorStatus(rowSepStatusPre, colSepStatusPre);

		boolean bSampleRow = need2SampleRowOrCol(table.m_row_separators);
		boolean bSampleCol = need2SampleRowOrCol(table.m_col_separators);

		scores2[0] = table.eval(rowSepStatusPre, colSepStatusPre);

		// When neither direction can be sampled, there is nothing to search, so the starting state
		// alone is returned in slot 0.
		if (!bSampleRow && !bSampleCol) {
			solutions[0].setSolution(scores2[0], rowSepStatusPre,
					colSepStatusPre);

			return solutions;
		}

		// Proposals per sweep; for example, 4 row and 6 column separators that are both sampled
		// give 24.
		int nNum1Sweep;
		if (bSampleRow && !bSampleCol) {
			nNum1Sweep = nNumRowSep;
		} else if (!bSampleRow && bSampleCol) {
			nNum1Sweep = nNumColSep;
		} else {
			nNum1Sweep = nNumRowSep * nNumColSep;
		}

		final int nNumSweep = 301;
		final double T0 = 0.1;
		final double Te = 0;
		final double t = (T0 - Te) / nNumSweep;
		// Chance that a proposal picks a row separator, in proportion to the counts: 4 rows and 6
		// columns give 0.4.
		final double ratio = (double) nNumRowSep / (nNumRowSep + nNumColSep);

		rowSepStatusCur = rowSepStatusPre.clone();
		colSepStatusCur = colSepStatusPre.clone();

		for (int i = 0; i < nNumSweep; i++) {
			// The temperature falls exponentially, from 0.1 at sweep 0 to about 0.1·e^-9.97 ≈
			// 4.7e-6 at sweep 300.
			final double T = (T0 - Te) * Math.exp((-10.0 * i) / nNumSweep) + Te;

			for (int j = 0; j < nNum1Sweep; j++) {
				boolean bfliped = false;

				/*** Select a new state from the current state ***/
				while (!bfliped) {
					// Draws again until a flip lands in a sampled direction. need2SampleRowOrCol
					// returns true only for directions with no line separators, so any draw in
					// such a direction flips a flag and the loop ends.
					final double r = Math.random();
					if (r < ratio && bSampleRow) {
						// Takes the floor of the count times a draw in [0,1), clamped to the last
						// index.
						final int rIdx = Math.min((int) Math
								.floor(nNumRowSep * Math.random()),
								nNumRowSep - 1);

						if (((RowColSeparator) table.m_row_separators.at(rIdx)).m_eType != Separator.SEPARATORTYPE.LINE) {
							// Cur now differs from Pre in exactly this one flag, because Cur was
							// made equal to Pre at the end of the previous step.
							rowSepStatusCur[rIdx] = !rowSepStatusPre[rIdx];
							bfliped = true;
						}
					}

					if (r >= ratio && bSampleCol) {
						final int cIdx = Math.min((int) Math
								.floor(nNumColSep * Math.random()),
								nNumColSep - 1);

						if (((RowColSeparator) table.m_col_separators.at(cIdx)).m_eType != Separator.SEPARATORTYPE.LINE) {
							colSepStatusCur[cIdx] = !colSepStatusPre[cIdx];
							bfliped = true;
						}
					}
				}

				/*** Calculate the scores for two different states ***/
				scores2[1] = table.eval(rowSepStatusCur, colSepStatusCur);

				int idx;
				// When one score is under 1% of the other, for example 0.005 against 1.0, the
				// higher state is taken outright instead of sampled.
				if (Math.min(scores2[0], scores2[1])
						/ (Math.max(scores2[0], scores2[1])) < 0.01) {
					if (scores2[0] > scores2[1]) {
						idx = 0;
					} else {
						idx = 1;
					}
				} else {
					// Otherwise Utils picks index 0 or 1 from the two scores at temperature T.
					if (samplingType == SamplingType.GIBBS) {
						idx = Utils.sampleScoresGivenTemperature(scores2, T);
					} else {
						idx = Utils.MetropolisSample2ScoresGivenTemperature(
								scores2, T);
					}
				}

				// Accepting copies the proposal into Pre and rejecting resets Cur to Pre, so the
				// two pairs are equal again before the next proposal.
				if (idx == 1) {
					rowSepStatusPre = rowSepStatusCur.clone();
					colSepStatusPre = colSepStatusCur.clone();
					scores2[0] = scores2[1];
				} else {
					rowSepStatusCur = rowSepStatusPre.clone();
					colSepStatusCur = colSepStatusPre.clone();
				}


				// Update the top K solutions
				final Solution newsolution = new Solution(scores2[0],
						rowSepStatusPre, colSepStatusPre);
				// Offers the accepted state at every step, whether or not it changed;
				// updateTopSolutions refuses duplicates.
				updateTopSolutions(solutions, newsolution);
			}

			// Prints every 50th sweep and the last one.
			if (i < 300) {
				if (i % 50 == 0) {
					System.out
							.println("Sweep " + i + "..." + "T =" + T
									+ "   Score = " + scores2[0]);
				}
			} else {
				System.out.println("Sweep " + i + "..." + "T =" + T
						+ "   Score = " + scores2[0]);
			}
		}

		return solutions;
	}

	/**
	 * Scores one hard-coded assignment, which needs at least 19 row and 6 column separators for
	 * these writes to stay in bounds.
	 */
	private static Solution[] tableEval(final TableGridStructure table) {
		final int nNumRowSeps = table.m_row_separators.size();
		final int nNumColSeps = table.m_col_separators.size();

		final boolean[] rowSepStatus = new boolean[nNumRowSeps];
		final boolean[] colSepStatus = new boolean[nNumColSeps];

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

		final double score = table.eval(rowSepStatus, colSepStatus);

		final Solution[] solutions = new Solution[1];
		solutions[0] = new Solution(score, rowSepStatus, colSepStatus);

		return solutions;
	}

	/**
	 * Enumerates every on/off assignment of the searchable directions and returns the single best
	 * one. For example, 3 row and 2 column separators, both searchable, give 2^3·2^2 = 32 scored
	 * states, which m_count reports.
	 */
	public static Solution[] exhaustiveSearch(final TableGridStructure table) {
		System.out.println("\n\nStart exhaustive search ......");

		m_nNumRowSeps = table.m_row_separators.size();
		m_nNumColSeps = table.m_col_separators.size();

		m_rowSepStatus = new boolean[m_nNumRowSeps];
		m_colSepStatus = new boolean[m_nNumColSeps];
		m_rowSepStatusFinal = new boolean[m_nNumRowSeps];
		m_colSepStatusFinal = new boolean[m_nNumColSeps];

		table.setFixedRowColSeparatorStatus(m_rowSepStatus, m_colSepStatus);

		m_bSearchRow = need2SampleRowOrCol(table.m_row_separators);
		m_bSearchCol = need2SampleRowOrCol(table.m_col_separators);

		// Starting at negative infinity makes the first scored state the initial best, whatever
		// its sign.
		m_dMaxScore = Double.NEGATIVE_INFINITY;
		m_count = 0;

		rowSearch(0, table);

		System.out.println("There are " + m_count + " states.");

		final Solution[] solutions = new Solution[1];
		solutions[0] = new Solution(m_dMaxScore, m_rowSepStatusFinal,
				m_colSepStatusFinal);

		return solutions;
	}

	/**
	 * Sets row flags one index at a time, true and then false, recursing to the next index; at the
	 * last index each value hands over to colSearch. When rows are not searched, the fixed flags
	 * are kept and colSearch runs once.
	 */
	private static void rowSearch(final int rowIdx,
			final TableGridStructure table) {
		if (m_bSearchRow && rowIdx < m_nNumRowSeps - 1) {
			m_rowSepStatus[rowIdx] = true;
			rowSearch(rowIdx + 1, table);

			m_rowSepStatus[rowIdx] = false;
			rowSearch(rowIdx + 1, table);
		} else {
			if (m_bSearchRow) {
				m_rowSepStatus[rowIdx] = true;
				colSearch(0, table);

				m_rowSepStatus[rowIdx] = false;
				colSearch(0, table);
			} else {
				colSearch(0, table);
			}
		}
	}

	/**
	 * Follows the same pattern for columns. Each leaf scores the current row and column flags and
	 * keeps copies only when the score is strictly higher, so on a tie the state enumerated first
	 * wins.
	 */
	private static void colSearch(final int colIdx,
			final TableGridStructure table) {
		if (m_bSearchCol && colIdx < m_nNumColSeps - 1) {
			m_colSepStatus[colIdx] = true;
			colSearch(colIdx + 1, table);

			m_colSepStatus[colIdx] = false;
			colSearch(colIdx + 1, table);
		} else {
			if (m_bSearchCol) {
				m_colSepStatus[colIdx] = true;
				double score = table.eval(m_rowSepStatus, m_colSepStatus);
				if (score > m_dMaxScore) {
					m_rowSepStatusFinal = m_rowSepStatus.clone();
					m_colSepStatusFinal = m_colSepStatus.clone();
					m_dMaxScore = score;
				}

				m_colSepStatus[colIdx] = false;
				score = table.eval(m_rowSepStatus, m_colSepStatus);
				if (score > m_dMaxScore) {
					m_rowSepStatusFinal = m_rowSepStatus.clone();
					m_colSepStatusFinal = m_colSepStatus.clone();
					m_dMaxScore = score;
				}

				// Two states are scored at this leaf, or one when columns are fixed.
				m_count += 2;
			} else {
				final double score = table.eval(m_rowSepStatus,
						m_colSepStatus);
				if (score > m_dMaxScore) {
					m_rowSepStatusFinal = m_rowSepStatus.clone();
					m_colSepStatusFinal = m_colSepStatus.clone();
					m_dMaxScore = score;
				}

				m_count++;
			}
		}
	}

	@SuppressWarnings("unused")
	private static boolean isTargetSepState(final boolean[] rowSepStatus,
			final boolean[] colSepStatus) {
		// Needs at least four row flags and four column flags.
		if (rowSepStatus[0] && !rowSepStatus[1] && rowSepStatus[2]
				&& rowSepStatus[3] && colSepStatus[0] && !colSepStatus[1]
				&& colSepStatus[2] && colSepStatus[3]) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true only when the list has separators and none of them is a line. A single ruling
	 * line fixes the whole direction, and an empty list has nothing to sample.
	 */
	private static boolean need2SampleRowOrCol(final DList rcseparators) {
		final int nNumSeps = rcseparators.size();

		int nNumLineSeps = 0;
		for (int i = 0; i < nNumSeps; i++) {
			final RowColSeparator asep = (RowColSeparator) rcseparators.at(i);
			if (asep.m_eType == Separator.SEPARATORTYPE.LINE) {
				nNumLineSeps++;
			}
		}

		if (nNumSeps == 0 || nNumLineSeps > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Keeps the array sorted by descending score. A new solution whose flags equal any stored one
	 * is refused; otherwise it goes in front of the first entry with a strictly lower score and
	 * the last entry drops off. For example, scores 5, 3 and an empty slot, with a new 4, become
	 * 5, 4, 3. Returns whether the solution was inserted.
	 */
	public static boolean updateTopSolutions(final Solution[] solutions,
			final Solution newSolution) {
		final int nNumSolutions = solutions.length;

		for (int i = 0; i < nNumSolutions; i++) {
			if (Solution.isSolutionEqual(solutions[i], newSolution)) {
				return false;
			}
		}

		for (int i = 0; i < nNumSolutions; i++) {
			if (solutions[i].m_dScore < newSolution.m_dScore) {
				for (int j = nNumSolutions - 1; j > i; j--) {
					solutions[j] = solutions[j - 1];
				}
				solutions[i] = newSolution;

				return true;
			}
		}

		return false;
	}

	/**
	 * Anneals on the table object itself. Each step clones the table, flips one separator status,
	 * rebuilds rows or columns, reassigns atoms and rescores. It then either keeps the change or
	 * copies the clone's score, rows, columns, cells and separator lists back.
	 */
	@SuppressWarnings("unused")
	public static void GibbsSampling(TableGridStructure table) {
		// First try to parse using init(), to get initRows and initCols
		table.initRowsByProjectionProfileAndSeparators();
		table.initColsByProjectionProfileAndSeparators();

		// Second, align the atoms into these cells to get an initial table grid
		// structure
		table.assignAtomsByRowColParams();

		// Third, compute the parsing score of the table structure
		table.computeTableParsingScore();

		System.out.println("\n\nStart Gibbs Sampling ......");

		final int nNumRowSep = table.m_row_separators.size();
		final int nNumColSep = table.m_col_separators.size();

		final int nNum1Sweep = nNumRowSep * nNumColSep;

		final int nNumSweep = 101;

		final int width = (int) table.getBBox().getWidth();
		final double T0 = 0.1;
		final double Te = 0;
		final double t = (T0 - Te) / nNumSweep;

		final double[] scores2 = new double[2];

		for (int i = 0; i < nNumSweep; i++) {
			// Cools from 0.1 to about 0.1·e^-4.95 ≈ 7e-4 by sweep 100.
			final double T = (T0 - Te) * Math.exp((-5.0 * i) / nNumSweep) + Te;

			for (int j = 0; j < nNum1Sweep; j++) {
				// This clone is the point that a rejected step rolls back to.
				TableGridStructure preTable = table.clone();

				scores2[0] = preTable.m_tableParsingScore;

				/*** Select a new state from the current state ***/
				final double r = Math.random();
				// Rows and columns are picked with equal chance, whatever their counts.
				if (r < 0.5) {
					final int rIdx = Math.min((int) Math.floor(nNumRowSep
							* Math.random()), nNumRowSep - 1);

					final RowColSeparator rowsep = (RowColSeparator) table.m_row_separators
							.at(rIdx);
					rowsep.setStatus(!rowsep.getStatus());

					table.constructRowsBySeparators(table.m_row_separators);
				} else {
					final int cIdx = Math.min((int) Math.floor(nNumColSep
							* Math.random()), nNumColSep - 1);

					final RowColSeparator colsep = (RowColSeparator) table.m_col_separators
							.at(cIdx);
					colsep.setStatus(!colsep.getStatus());

					table.constructColsBySeparators(table.m_col_separators);
				}

				table.assignAtomsByRowColParams();
				scores2[1] = table.computeTableParsingScore();

				// Sample a new state from the current state
				int ind;
				if (Math.min(scores2[0], scores2[1])
						/ (Math.max(scores2[0], scores2[1])) < 0.01) {
					if (scores2[0] > scores2[1]) {
						ind = 0;
					} else {
						ind = 1;
					}
				} else {
					ind = Utils.sampleScoresGivenTemperature(scores2, T);
				}

				if (ind == 0) {
					table.m_tableParsingScore = preTable.m_tableParsingScore;
					table.m_rows = preTable.m_rows;
					table.m_cols = preTable.m_cols;
					table.m_cells = preTable.m_cells;
					table.m_row_separators = preTable.m_row_separators;
					table.m_col_separators = preTable.m_col_separators;
				} else {
					preTable = null;
				}

				// Throws if, after the accept or the rollback, the rows or columns no longer match
				// the separator flags.
				if (!table.checkRowColConsistencyWithRCSeparatorStatus()) {
					throw new IllegalStateException(
							"The row or column is not consistent with row/col separator status!");
				}
			}

			System.out.println("Sweep " + i + "..." + "T =" + T + "\tScore = "
					+ table.m_tableParsingScore);
		}

		System.out.println("The final parsing score is "
				+ table.m_tableParsingScore);
	}
}
