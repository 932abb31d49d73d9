/*
 * Extends a confusion matrix, whose rows are true labels and columns are assigned labels, with a
 * reject column that holds samples given no label. computeSums fills the inherited row and column
 * sums, error maps and totals, leaving the reject column out of the error counts. The getters read
 * those sums and recompute them first when m_sumsAvailable is false. The error rate is taken over
 * accepted samples only, while recall counts rejects as misses. The text and LaTeX reports build a
 * table one column at a time from the inherited raw-column helpers, plus a reject column when a
 * reject label is set.
 */
package com.lanbetix.pda.util;

import com.lanbetix.pda.CollectionUtils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ConfusionMatrixWithRejection extends ConfusionMatrix {
	
	/**
	 * The column label that is the "reject" class.  The items in this column are
	 * those that were not assigned labels.
	 */
	protected String m_rejectLabel;
	
	
	/**
	 * Creates an empty confusion matrix with "REJECT" as the reject label.
	 */
	public ConfusionMatrixWithRejection() {
		this("REJECT");
	}

	/**
	 * @param rejectLabel the specific label to be used as the reject class
	 */
	public ConfusionMatrixWithRejection(String rejectLabel) {
		super();
		setRejectLabel(rejectLabel);
	}

	/**
	 * @return the total number of samples whose label is undecided
	 */
	public Double getRejectCount() {
		// The reject count is the column sum under m_rejectLabel. When that label never appears
		// among the column headers there is no entry, so 0 is returned instead of null.
		if (!m_sumsAvailable) computeSums();
		Double result = m_columnSums.get(m_rejectLabel);
		return (result == null) ? 0d : result; 
	}
	
	/**
	 * @return the total rejection rate (the ratio of rejected count to total count of all samples). 
	 */
	public Double getRejectRate() {
		// The denominator is the count of every cell, rejects included. For example, 5 rejects in
		// 100 samples gives 0.05.
		return getRejectCount()/getTotalCount();
	}

	/**
	 * @return String that identifies the "reject" class. 
	 */
	public String getRejectLabel() {
		return m_rejectLabel;
	}

	/**
	 * @param label Sets the class/column used to record samples that have not been assigned a label.
	 */
	public void setRejectLabel(String label) {
		m_rejectLabel = label;
	}

	/* (non-Javadoc)
	 * @see com.lanbetix.pda.util.ConfusionMatrix#getErrorRate()
	 */
	@Override
	public Double getErrorRate() {
		// The error rate is measured only over accepted samples. For example, 100 total, 20
		// rejected and 8 errors gives 8/(100-20) = 0.1.
		double total = getTotalCount();
		double reject = getRejectCount();
		// This case covers a matrix where every sample was rejected, including an empty one where
		// both counts are 0.
		if (total == reject) return new Double(0.d); // avoid divide-by-zero
		return getErrorCount() / (total - reject);
	}

	/**
	 * @return the (error count)/(total count of all samples).
	 */
	public Double getErrorFractionOfTotal() {
		double total = getTotalCount();
		// Rejected samples stay in the denominator here. With the same numbers this gives 8/100 =
		// 0.08, which is lower than getErrorRate.
		return getErrorCount() / total;
	}
	
	/* (non-Javadoc)
	 * @see com.lanbetix.pda.util.ConfusionMatrix#computeSums()
	 */
	@Override
	protected void computeSums() {
		// Initialize row and column sums to 0
		m_rowSums.clear();
		m_columnSums.clear();
		m_rowErrors.clear();
		m_columnErrors.clear();
		// Everything is reset before accumulating, so repeated calls rebuild the sums instead of
		// adding onto old ones.
		m_totalCount = 0d;
		m_totalError = 0d;
		
		// Headers are derived from the table only when none are already set. Preset headers
		// therefore decide which cells are summed.
		if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
			m_rowHeaders = computeRowHeaderSetFromTable();
		}
		if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
			m_columnHeaders = computeColumnHeaderSetFromTable();
		}

		// Each map is seeded with 0 for every header, so the get(...) + cellCount updates below
		// always find an existing value.
		for (String rowIndex : m_rowHeaders) {
			m_rowSums.put(rowIndex,    0d);
			m_rowErrors.put(rowIndex,  0d);
		}
		for (String columnIndex : m_columnHeaders) {
			m_columnSums.put(columnIndex,   0d);
			m_columnErrors.put(columnIndex, 0d);
		}
		
		// Accumulate contributions from each cell in the matrix.
		for (String rowIndex : m_rowHeaders) {
			for (String columnIndex : m_columnHeaders) {
				Double cellCount = get(rowIndex, columnIndex);
				m_rowSums.put(rowIndex,          m_rowSums.get(rowIndex)          + cellCount);
				m_columnSums.put(columnIndex,    m_columnSums.get(columnIndex)    + cellCount);
				// Reject cells still count toward the row sum, the column sum and the total.
				m_totalCount  += cellCount; 
				if (!rowIndex.equals(columnIndex)) { // error outside diagonal
					// The continue skips only the error updates. For example, a cell in row "a"
					// under the reject column with count 3 adds 3 to rowSums[a],
					// columnSums[reject] and the total, but adds nothing to any error.
					if (columnIndex.equals(m_rejectLabel)) continue; // this is a reject - don't count it.
					m_totalError += cellCount;
					m_rowErrors.put(rowIndex,    m_rowErrors.get(rowIndex) + cellCount);
					m_columnErrors.put(columnIndex, m_columnErrors.get(columnIndex) + cellCount);
				}
			}
		}
		
		// Marks the sums as current, so getters that check this flag skip recomputation.
		m_sumsAvailable = true;
	}

	/* (non-Javadoc)
	 * @see com.lanbetix.pda.util.ConfusionMatrix#generateTextReport()
	 */
	@Override
	public String generateTextReport() {
		// These headers are read straight from the table, independent of any preset m_rowHeaders
		// or m_columnHeaders.
		TreeSet<String> rowHeaders = computeRowHeaderSetFromTable();
		TreeSet<String> columnHeaders = computeColumnHeaderSetFromTable();
		StringBuffer result = new StringBuffer(4096);
		result.append(rowHeaders.size()).append(" true labels seen: ").append("\n");
		result.append("    ").append(rowHeaders.toString()).append("\n");
		result.append(columnHeaders.size()).append(" assigned labels seen: ").append("\n");
		result.append("    ").append(columnHeaders.toString()).append("\n");
		result.append(getRejectCount()).append(" rejects in ").append(getTotalCount()).append(" test samples.\n");
		result.append("Reject rate: ").append(100d * getRejectRate()).append("%.\n");
		// The accepted count is the total minus rejects, the same denominator getErrorRate uses.
		result.append(getErrorCount()).append(" errors in ").append(getTotalCount() - getRejectCount()).append(" accepted samples.").append("\n");
		result.append("Error rate: ").append(100d * getErrorRate()).append("%.\n");
		result.append("\n");
		result.append(prettyPrintText());
		result.append("\n");
		result.append("\n");
		result.append("\n");
		result.append("=============================\n");
		result.append("Recall-Precision Summary \n");
		result.append("=============================\n");
		// summaryReport fills m_rowHeaders and m_columnHeaders when they are empty. Running it
		// before sortedEntryList ensures the header fields that method iterates are populated.
		result.append(summaryReport());
		result.append("\n");
		result.append("\n");
		result.append("\n");
		result.append("=============================\n");
		result.append("Sorted confusion Entries\n");
		result.append("=============================\n");
		result.append(sortedEntryList());
		return result.toString();
	}
	
	/**
	 * @return a String representing the sorted list of confusion matrix entries.
	 * Note: this can be potentially very long if there is a large number of
	 * classes.
	 */
	public String sortedEntryList() {
		StringBuilder sb  = new StringBuilder(1024);
		HashMap<String, Double> confusionCountMap = new HashMap<String, Double>();
		
		// This iterates the header fields rather than recomputing them, so it covers only the
		// labels currently held there.
		for(String rowHead : m_rowHeaders) {
			for(String colHead : m_columnHeaders) {
				// Each key joins the true and assigned labels, for example "cat____dog". Diagonal
				// and reject cells are included.
				String entry = rowHead + "____" + colHead;
				confusionCountMap.put(entry, get(rowHead,colHead));
			}
		}
		// sort in descending order.
		List<Map.Entry<String, Double>> sortedEntries = CollectionUtils.sortHashMapByValues(confusionCountMap, false);
		
		for(Map.Entry<String, Double> entry : sortedEntries) {
			// Each line holds a key, two tabs and its count.
			sb.append(entry.getKey()).append("\t\t").append(entry.getValue()).append("\n");
		}
		
		return sb.toString();
		
	}
	
	/* (non-Javadoc)
	 * @see com.lanbetix.pda.util.ConfusionMatrix#getRecall(java.lang.String)
	 */
	@Override
	public double getRecall(String rowIndex) {
		// Sums are recomputed if stale before the row sum and row error are read.
		if (!m_sumsAvailable) computeSums();
		double total = getRowSum(rowIndex);
		// A row with no samples reports perfect recall rather than dividing by zero.
		if (total == 0d) return 1d;
		// Row errors exclude reject cells, so the reject cell is added back here. For example, a
		// row total of 10 with 2 errors and 3 rejects gives 1 - 5/10 = 0.5.
		double missed = getRowError(rowIndex) + get(rowIndex,m_rejectLabel);
		return 1d - missed/total;
	}
	
	@Override
	public String getSummaryString() {
		// Appends the reject rate as a percentage to two decimals. For example, 0.05 becomes "5.00
		// %.".
		return super.getSummaryString()+" Reject rate: "+
			String.format("%.2f", 100d*getRejectRate())
			+" %.";
	}
	
	/* (non-Javadoc)
	 * @see com.lanbetix.pda.util.ConfusionMatrix#summaryReport()
	 */
	public String summaryReport() {
		// Collects the dashed rule that is placed under the header row and after the last row.
		// Each column contributes dashes matching its width.
		StringBuffer rowSeparator = new StringBuffer(1000);
		
		if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
			m_rowHeaders = computeRowHeaderSetFromTable();
		}
		if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
			m_columnHeaders = computeColumnHeaderSetFromTable();
		}
		
		// Takes the union of true and assigned labels, so a label seen only as a true label or
		// only as an assigned label, such as the reject label, still gets a row. TreeSet keeps the
		// rows in sorted order.
		TreeSet<String> allLabels = new TreeSet<String>();
		allLabels.addAll(m_rowHeaders);
		allLabels.addAll(m_columnHeaders);
		
		
		ArrayList<String> tableBody = new ArrayList<String>();
		// The empty first entry is the header cell of the label column.
		tableBody.add("");
		for (String label : allLabels) {
			tableBody.add(label);
		}
		int columnWidth = StringUtilities.justifyRight(tableBody, "", " |");
		// Columns that end in a "|" separator get width-1 dashes plus "+", so the rule crosses the
		// bar at the same position.
		rowSeparator.append(StringUtilities.repeat("-", columnWidth-1) + "+");

		String assignedHeader = "Assigned #";
		ArrayList<String> column = getColumnTotalRowRaw(allLabels);
		// The header goes at index 0 so it lines up with the empty header cell of tableBody. Label
		// rows then follow in the same order as allLabels.
		column.add(0,assignedHeader);
		columnWidth = StringUtilities.justifyRight(column, " "," ");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		// Appends this column's cells onto the matching rows of tableBody, one cell per row.
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String precisionHeader = "Precision";
		column = getColumnPrecisionRowRaw(allLabels);
		column.add(0,precisionHeader);
		columnWidth = StringUtilities.justifyRight(column,  " ", " ");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String errorHeader = "Error";
		// This is the column-wise error, drawn from the inherited column error helper; the
		// row-wise error column comes later.
		column = getColumnErrorRowRaw(allLabels);
		column.add(0, errorHeader);
		columnWidth = StringUtilities.justifyRight(column, " ","  |");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth-1) + "+");
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String trueHeader = "True #";
		column = getRowTotalColumnRaw(allLabels);
		column.add(0,trueHeader);
		columnWidth = StringUtilities.justifyRight(column, " "," ");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String recallHeader = "Recall";
		column = getRowRecallColumnRaw(allLabels);
		column.add(0,recallHeader);
		columnWidth = StringUtilities.justifyRight(column, " "," ");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		// The reject column is added only when a reject label is set.
		if (m_rejectLabel != null) {
			String rejectHeader = "Reject";
			column = getRowRejectColumnRaw(allLabels);
			column.add(0,rejectHeader);
			columnWidth = StringUtilities.justifyRight(column, " "," ");
			rowSeparator.append(StringUtilities.repeat("-", columnWidth));
			StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		}
		String rowErrorHeader = "Error";
		column = getRowErrorColumnRaw(allLabels);
		column.add(0,rowErrorHeader);
		columnWidth = StringUtilities.justifyRight(column, " ","  |");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth-1) + "+");
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		// The separator is inserted at index 1, directly under the header row, and then again as
		// the final row.
		tableBody.add(1, rowSeparator.toString());
		tableBody.add(tableBody.size(), rowSeparator.toString());

		StringBuffer result = new StringBuffer(1000);
		for (String row : tableBody) {
			result.append(row);
			result.append("\n");
		}
		result.append("");
		return result.toString();
	}

	/**
	 * Same summary table as summaryReport(), with '&' as the column separator.
	 */
	public String summaryReportLatex() {
		// Built in the same steps as summaryReport, but every column ends with "&" instead of a
		// space or "|". The dashed separator rows and their "+" marks are still produced.
		StringBuffer rowSeparator = new StringBuffer(1000);
		
		if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
			m_rowHeaders = computeRowHeaderSetFromTable();
		}
		if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
			m_columnHeaders = computeColumnHeaderSetFromTable();
		}
		
		TreeSet<String> allLabels = new TreeSet<String>();
		allLabels.addAll(m_rowHeaders);
		allLabels.addAll(m_columnHeaders);
		
		
		ArrayList<String> tableBody = new ArrayList<String>();
		tableBody.add("");
		for (String label : allLabels) {
			tableBody.add(label);
		}
		int columnWidth = StringUtilities.justifyRight(tableBody, "", " &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth-1) + "+");

		String assignedHeader = "Assigned #";
		ArrayList<String> column = getColumnTotalRowRaw(allLabels);
		column.add(0,assignedHeader);
		columnWidth = StringUtilities.justifyRight(column, " "," &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String precisionHeader = "Precision";
		column = getColumnPrecisionRowRaw(allLabels);
		column.add(0,precisionHeader);
		columnWidth = StringUtilities.justifyRight(column,  " ", " &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String errorHeader = "Error";
		column = getColumnErrorRowRaw(allLabels);
		column.add(0, errorHeader);
		columnWidth = StringUtilities.justifyRight(column, " ","  &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth-1) + "+");
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String trueHeader = "True #";
		column = getRowTotalColumnRaw(allLabels);
		column.add(0,trueHeader);
		columnWidth = StringUtilities.justifyRight(column, " "," &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		String recallHeader = "Recall";
		column = getRowRecallColumnRaw(allLabels);
		column.add(0,recallHeader);
		columnWidth = StringUtilities.justifyRight(column, " "," &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth));
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		// As in the text table, the reject column appears only when a reject label is set.
		if (m_rejectLabel != null) {
			String rejectHeader = "Reject";
			column = getRowRejectColumnRaw(allLabels);
			column.add(0,rejectHeader);
			columnWidth = StringUtilities.justifyRight(column, " "," &");
			rowSeparator.append(StringUtilities.repeat("-", columnWidth));
			StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		}
		String rowErrorHeader = "Error";
		column = getRowErrorColumnRaw(allLabels);
		column.add(0,rowErrorHeader);
		columnWidth = StringUtilities.justifyRight(column, " ","  &");
		rowSeparator.append(StringUtilities.repeat("-", columnWidth-1) + "+");
		StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
		
		tableBody.add(1, rowSeparator.toString());
		tableBody.add(tableBody.size(), rowSeparator.toString());

		StringBuffer result = new StringBuffer(1000);
		for (String row : tableBody) {
			result.append(row);
			result.append("\n");
		}
		result.append("");
		return result.toString();
	}

	
	/**
	 * Uses the current m_rowHeaders, so the result follows whatever headers computeSums or the
	 * report methods last set.
	 */
	public ArrayList<String> getRowRejectColumnRaw() {
		return getRowRejectColumnRaw(m_rowHeaders);
	}

	/**
	 * Yields one formatted cell per header, holding that label's count in the reject column. The
	 * order follows the iteration order of headers.
	 */
	public ArrayList<String> getRowRejectColumnRaw(Collection<String> headers) {
		ArrayList<String> result = new ArrayList<String>();
		for (String header : headers) {
			result.add(getCellFormattedString(get(header, m_rejectLabel)));
		}
		return result;
	}


}
