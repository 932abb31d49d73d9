/*
 * Accumulates weighted counts of (true label, assigned label) pairs in a nested sorted map, and
 * reports error, precision and recall from them as plain-text or LaTeX tables. Calls to add and
 * the header setters mark the cached sums stale, and each getter that needs totals calls
 * computeSums first. computeSums walks only the current row and column header sets, so cells
 * outside those sets count toward nothing. A header set left empty is derived from the table's
 * keys on first use, which is why add clears the sets unless a caller fixed them. The printers
 * build one list of strings per table column, pad each list, and stitch the columns together side
 * by side.
 */
package com.lanbetix.pda.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * confusion matrix implementation that allows for rows and columns labels and keeps track of labels seen.
 */
public class ConfusionMatrix {

    /**
     * Chooses how cell values are formatted: IntegerFormat truncates each value to an int, and
     * DoubleFormat keeps the fraction.
     */
    public enum CellFormat {
        IntegerFormat,
        DoubleFormat
    };

    /**
     * Labels of the rows to report, kept sorted; an empty set means they are derived from the
     * table.
     */
    protected TreeSet<String> m_rowHeaders = new TreeSet<String>();

    protected TreeSet<String> m_columnHeaders = new TreeSet<String>();

    /**
     * True once a caller has supplied a non-empty row header set, which stops add from clearing
     * it.
     */
    private boolean m_rowHeadersSet = false;

    private boolean m_columnHeadersSet = false;

    /**
     * Per-row and per-column caches filled by computeSums; they are only meaningful while
     * m_sumsAvailable is true.
     */
    protected TreeMap<String, Double> m_rowSums = new TreeMap<String, Double>();

    protected TreeMap<String, Double> m_columnSums = new TreeMap<String, Double>();

    /**
     * Error sums count only off-diagonal cells, where the row label differs from the column label.
     */
    protected TreeMap<String, Double> m_rowErrors = new TreeMap<String, Double>();

    protected TreeMap<String, Double> m_columnErrors = new TreeMap<String, Double>();

    protected double m_totalCount = 0;

    protected double m_totalError = 0;

    // Map from row header labels to map, or row, whose keys are column header labels to table entries
    protected TreeMap<String, TreeMap<String, Double>> m_table = new TreeMap<String, TreeMap<String, Double>>();

    /**
     * Cache flag for all sums and totals; add, setRowHeaders and setColumnHeaders reset it.
     */
    protected boolean m_sumsAvailable = false;

    protected CellFormat m_cellFormat = CellFormat.IntegerFormat;

    /**
     * Must match m_cellFormat: integer mode passes an int to String.format, so a float conversion
     * such as %.2f would throw IllegalFormatConversionException, and double mode needs a float
     * conversion.
     */
    protected String m_cellFormatString = "%d";

    public Double getTotalCount() {
        if (!m_sumsAvailable) {
            computeSums();
        }
        return m_totalCount;
    }

    public Double getErrorCount() {
        if (!m_sumsAvailable) {
            computeSums();
        }
        return m_totalError;
    }

    /**
     * An empty matrix divides 0 by 0 and yields NaN. With the sample data in main, 21 errors over
     * 26 samples give about 0.808.
     */
    public Double getErrorRate() {
        return getErrorCount()/ getTotalCount();
    }

    /**
     * A missing row and a missing cell both read as 0.0, so the label does not need to exist in
     * the table.
     */
    public Double get(String rowIndex, String columnIndex) {
        TreeMap<String, Double> tableRow = m_table.get(rowIndex);
        if (tableRow == null) {
            return 0.0;
        }
        Double result = tableRow.get(columnIndex);
        return ((result == null) ? 0.0 : result);
    }

    /**
     * A label outside the current row header set has no entry and reports 0.0.
     */
    public Double getRowSum(String rowIndex) {
        if (!m_sumsAvailable) {
            computeSums();
        }
        Double result = m_rowSums.get(rowIndex);
        return (result == null) ? 0.0 : result;
    }

    public Double getColumnSum(String columnIndex) {
        if (!m_sumsAvailable) {
            computeSums();
        }
        Double result = m_columnSums.get(columnIndex);
        return (result == null) ? 0.0 : result;
    }

    public Double getRowError(String rowIndex) {
        if (!m_sumsAvailable) {
            computeSums();
        }
        Double result = m_rowErrors.get(rowIndex);
        return (result == null) ? 0.0 : result;
    }

    public Double getColumnError(String columnIndex) {
        if (!m_sumsAvailable) {
            computeSums();
        }
        Double result = m_columnErrors.get(columnIndex);
        return (result == null) ? 0.0 : result;
    }

    /**
     * Rebuilds every sum from scratch. For the cells added in main (a/bc 3, a/a 5, sjh/sxbj 7,
     * bc/a 10, sjh/a 1), the rows are {a, bc, sjh} and the columns {a, bc, sxbj}. This gives a
     * total of 26 and an error of 21; row a sums to 8 with error 3, and column a sums to 16 with
     * error 11.
     */
    protected void computeSums() {
        m_rowSums.clear();
        m_columnSums.clear();
        m_rowErrors.clear();
        m_columnErrors.clear();
        m_totalCount = 0;
        m_totalError = 0;
        // Empty header sets are filled from the table keys, so the loops below cover every label
        // that has data.
        if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
            m_rowHeaders = computeRowHeaderSetFromTable();
        }
        if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
            m_columnHeaders = computeColumnHeaderSetFromTable();
        }
        // Seeding zeros first lets the accumulation below skip null checks, and gives a header
        // with no data a sum of 0.
        for (String rowIndex : m_rowHeaders) {
            m_rowSums.put(rowIndex, 0.0);
            m_rowErrors.put(rowIndex, 0.0);
        }
        for (String columnIndex : m_columnHeaders) {
            m_columnSums.put(columnIndex, 0.0);
            m_columnErrors.put(columnIndex, 0.0);
        }
        // Only cells whose labels are in both header sets are counted; table entries under other
        // labels are left out of all sums.
        for (String rowIndex : m_rowHeaders) {
            for (String columnIndex : m_columnHeaders) {
                Double cellCount = get(rowIndex, columnIndex);
                m_rowSums.put(rowIndex, m_rowSums.get(rowIndex) + cellCount);
                m_columnSums.put(columnIndex, m_columnSums.get(columnIndex) + cellCount);
                m_totalCount += cellCount;
                // The diagonal, where the true and assigned labels agree, is the only correct
                // cell; every other cell counts as an error for both its row and its column.
                if (!rowIndex.equals(columnIndex)) {
                    m_totalError += cellCount;
                    m_rowErrors.put(rowIndex, m_rowErrors.get(rowIndex) + cellCount);
                    m_columnErrors.put(columnIndex, m_columnErrors.get(columnIndex) + cellCount);
                }
            }
        }
        m_sumsAvailable = true;
    }

    /**
     * Sums raw cells straight from the table, independent of the header sets and the cached sums.
     */
    public double computePartialSum(String rowIndex, Collection<String> columnIndices) {
        double sum = 0.0;
        for (String columnIndex : columnIndices) {
            sum += get(rowIndex, columnIndex);
        }
        return sum;
    }

    public double computePartialSum(Collection<String> rowIndices, String columnIndex) {
        double sum = 0.0;
        for (String rowIndex : rowIndices) {
            sum += get(rowIndex, columnIndex);
        }
        return sum;
    }

    public double computePartialSum(Collection<String> rowIndices, Collection<String> columnIndices) {
        double sum = 0.0;
        for (String rowIndex : rowIndices) {
            for (String columnIndex : columnIndices) {
                sum += get(rowIndex, columnIndex);
            }
        }
        return sum;
    }

    /**
     * Adds value to any existing count, so repeated calls accumulate; a null row or column name is
     * ignored without effect.
     */
    public void add(String rowName, String columnName, Double value) {
        if (rowName == null || columnName == null) {
            return;
        }
        TreeMap<String, Double> tableRow = m_table.get(rowName);
        if (tableRow == null) {
            tableRow = new TreeMap<String, Double>();
            m_table.put(rowName, tableRow);
        }
        Double tableCell = tableRow.get(columnName);
        if (tableCell == null) {
            tableRow.put(columnName, value);
        } else {
            tableRow.put(columnName, tableCell + value);
        }
        // Unless a caller fixed them, the headers are cleared so that the next reader derives them
        // again and picks up the new label.
        m_sumsAvailable = false;
        if (!m_rowHeadersSet) {
            m_rowHeaders.clear();
        }
        if (!m_columnHeadersSet) {
            m_columnHeaders.clear();
        }
    }

    /**
     * Replaces the row headers; an empty collection reverts to deriving them from the table.
     */
    public void setRowHeaders(Collection<String> values) {
        m_sumsAvailable = false;
        m_rowHeaders.clear();
        m_rowHeaders.addAll(values);
        m_rowHeadersSet = !m_rowHeaders.isEmpty();
    }

    public void setColumnHeaders(Collection<String> values) {
        m_sumsAvailable = false;
        m_columnHeaders.clear();
        m_columnHeaders.addAll(values);
        m_columnHeadersSet = !m_columnHeaders.isEmpty();
    }

    /**
     * Makes the row and column sets the same union of labels, so the table becomes square with a
     * full diagonal.
     */
    private void mergeRowColumnHeaders() {
        m_rowHeaders.addAll(m_columnHeaders);
        m_columnHeaders.addAll(m_rowHeaders);
    }

    /**
     * Fixes the given headers on this matrix before printing, so they stay in effect for later
     * calls.
     */
    public String prettyPrintText(Collection<String> a_rowHeaders, Collection<String> a_columnHeaders) {
        setRowHeaders(a_rowHeaders);
        setColumnHeaders(a_columnHeaders);
        return prettyPrintText();
    }

    public String prettyPrintLaTeX(Collection<String> a_rowHeaders, Collection<String> a_columnHeaders) {
        setRowHeaders(a_rowHeaders);
        setColumnHeaders(a_columnHeaders);
        return prettyPrintLatex();
    }

    /**
     * IntegerFormat truncates through intValue, so 31.25 prints as 31 with %d; an unrecognised
     * format yields an empty string.
     */
    protected String getCellFormattedString(Double x) {
        if (m_cellFormat == CellFormat.DoubleFormat) {
            return String.format(m_cellFormatString, x);
        } else if (m_cellFormat == CellFormat.IntegerFormat) {
            return String.format(m_cellFormatString, x.intValue());
        }
        return "";
    }

    public ArrayList<String> getColumnRaw(String columnIndex) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : m_rowHeaders) {
            result.add(getCellFormattedString(get(rowIndex, columnIndex)));
        }
        return result;
    }

    /**
     * The layout matches getRowHeaderColumnFull: the label, one cell per row header in sorted
     * order, then the error, the precision as a percentage, and the total. With the sample data,
     * column a gives a, 5, 10, 1, 11, 31, 16 in integer format.
     */
    public ArrayList<String> getColumnFull(String columnIndex) {
        ArrayList<String> result = getColumnRaw(columnIndex);
        result.add(0, columnIndex);
        result.add(getCellFormattedString(getColumnError(columnIndex)));
        result.add(getCellFormattedString(100.0 * getPrecision(columnIndex)));
        result.add(getCellFormattedString(getColumnSum(columnIndex)));
        return result;
    }

    /**
     * Derives the row headers from the table when none are set, and stores them in the field for
     * later calls.
     */
    public ArrayList<String> getRowHeaderColumnRaw() {
        ArrayList<String> result = new ArrayList<String>();
        if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
            m_rowHeaders = computeRowHeaderSetFromTable();
        }
        for (String rowIndex : m_rowHeaders) {
            result.add(rowIndex);
        }
        return result;
    }

    public ArrayList<String> getColumnHeaderRowRaw() {
        ArrayList<String> result = new ArrayList<String>();
        if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
            m_columnHeaders = computeColumnHeaderSetFromTable();
        }
        for (String columnIndex : m_columnHeaders) {
            result.add(columnIndex);
        }
        return result;
    }

    /**
     * The leading empty string is the corner cell above the row labels; the three trailing labels
     * name the footer rows.
     */
    public ArrayList<String> getRowHeaderColumnFull() {
        ArrayList<String> result = getRowHeaderColumnRaw();
        result.add(0, "");
        result.add("Error");
        result.add("Precision");
        result.add("Total");
        return result;
    }

    /**
     * Labels for the error, recall and total columns, placed after the column header labels.
     */
    public ArrayList<String> getColumnHeaderRowFull() {
        ArrayList<String> result = getColumnHeaderRowRaw();
        result.add("Error");
        result.add("Recall");
        result.add("Total");
        return result;
    }

    public ArrayList<String> getRowErrorColumnRaw() {
        return getRowErrorColumnRaw(m_rowHeaders);
    }

    public ArrayList<String> getRowErrorColumnRaw(Collection<String> headers) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : headers) {
            result.add(getCellFormattedString(getRowError(rowIndex)));
        }
        return result;
    }

    public ArrayList<String> getRowRecallColumnRaw() {
        return getRowRecallColumnRaw(m_rowHeaders);
    }

    /**
     * Recall is always printed as a percentage with %6.2f, whatever the cell format; a recall of
     * 0.625 gives " 62.50".
     */
    public ArrayList<String> getRowRecallColumnRaw(Collection<String> headers) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : headers) {
            result.add(String.format("%6.2f", 100.0 * getRecall(rowIndex)));
        }
        return result;
    }

    public ArrayList<String> getColumnPrecisionRowRaw() {
        return getColumnPrecisionRowRaw(m_columnHeaders);
    }

    /**
     * Precision percentages for each header, formatted the same way as the recall column.
     */
    public ArrayList<String> getColumnPrecisionRowRaw(Collection<String> headers) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : headers) {
            result.add(String.format("%6.2f", 100.0 * getPrecision(rowIndex)));
        }
        return result;
    }

    public ArrayList<String> getColumnErrorRowRaw() {
        return getColumnErrorRowRaw(m_columnHeaders);
    }

    public ArrayList<String> getColumnErrorRowRaw(Collection<String> headers) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : headers) {
            result.add(getCellFormattedString(getColumnError(rowIndex)));
        }
        return result;
    }

    public ArrayList<String> getColumnTotalRowRaw() {
        return getColumnTotalRowRaw(m_columnHeaders);
    }

    public ArrayList<String> getColumnTotalRowRaw(Collection<String> headers) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : headers) {
            result.add(getCellFormattedString(getColumnSum(rowIndex)));
        }
        return result;
    }

    /**
     * After the per-row errors, the Error row gets the overall error count, and the Precision and
     * Total rows get a "." placeholder.
     */
    public ArrayList<String> getRowErrorColumnFull() {
        ArrayList<String> result = getRowErrorColumnRaw();
        result.add(0, "Error");
        result.add(getCellFormattedString(m_totalError));
        result.add(".");
        result.add(".");
        return result;
    }

    /**
     * Recall has no overall value, so all three footer rows hold ".".
     */
    public ArrayList<String> getRowRecallColumnFull() {
        ArrayList<String> result = getRowRecallColumnRaw();
        result.add(0, "Recall");
        result.add(".");
        result.add(".");
        result.add(".");
        return result;
    }

    public ArrayList<String> getRowTotalColumnRaw() {
        return getRowTotalColumnRaw(m_rowHeaders);
    }

    public ArrayList<String> getRowTotalColumnRaw(Collection<String> headers) {
        ArrayList<String> result = new ArrayList<String>();
        for (String rowIndex : headers) {
            result.add(getCellFormattedString(getRowSum(rowIndex)));
        }
        return result;
    }

    /**
     * The overall sample count sits in the Total row, where it meets the column totals.
     */
    public ArrayList<String> getRowTotalColumnFull() {
        ArrayList<String> result = getRowTotalColumnRaw();
        result.add(0, "Total");
        result.add(".");
        result.add(".");
        result.add(getCellFormattedString(m_totalCount));
        return result;
    }

    public TreeSet<String> computeRowHeaderSetFromTable() {
        TreeSet<String> result = new TreeSet<String>();
        result.addAll(m_table.keySet());
        return result;
    }

    /**
     * Union of the assigned labels found in any row of the table.
     */
    public TreeSet<String> computeColumnHeaderSetFromTable() {
        TreeSet<String> result = new TreeSet<String>();
        for (String rowIndex : computeRowHeaderSetFromTable()) {
            result.addAll(m_table.get(rowIndex).keySet());
        }
        return result;
    }

    /**
     * Builds the table column by column on top of the row-label column. Each
     * StringUtilities.justifyRight call pads a column with the given prefix and suffix and returns
     * a width, which sizes the matching run of dashes in the separator line, with "+" placed under
     * each "|".
     */
    public String prettyPrintText() {
        StringBuffer rowSeparator = new StringBuffer(1000);
        if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
            m_rowHeaders = computeRowHeaderSetFromTable();
        }
        if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
            m_columnHeaders = computeColumnHeaderSetFromTable();
        }
        ArrayList<String> tableBody = getRowHeaderColumnFull();
        int columnWidth = StringUtilities.justifyRight(tableBody, "", " |");
        rowSeparator.append(StringUtilities.repeat("-", columnWidth - 1) + "+");
        for (String columnIndex : m_columnHeaders) {
            ArrayList<String> column = getColumnFull(columnIndex);
            columnWidth = StringUtilities.justifyRight(column, " ", " ");
            rowSeparator.append(StringUtilities.repeat("-", columnWidth));
            StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        }
        ArrayList<String> column = getRowErrorColumnFull();
        columnWidth = StringUtilities.justifyRight(column, "| ", " ");
        rowSeparator.append("+" + StringUtilities.repeat("-", columnWidth - 1));
        StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        column = getRowRecallColumnFull();
        columnWidth = StringUtilities.justifyRight(column, " ", " |");
        rowSeparator.append(StringUtilities.repeat("-", columnWidth - 1) + "+");
        StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        column = getRowTotalColumnFull();
        columnWidth = StringUtilities.justifyRight(column, " ", " |");
        rowSeparator.append(StringUtilities.repeat("-", columnWidth - 1) + "+");
        StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        // One separator goes under the header row; after that insert, size - 3 lands just above
        // the Error, Precision and Total footer rows. With three row labels the body has eight
        // lines, and the second separator goes in at index 5.
        tableBody.add(1, rowSeparator.toString());
        tableBody.add(tableBody.size() - 3, rowSeparator.toString());

        StringBuffer result = new StringBuffer(1000);
        for (String row : tableBody) {
            result.append(row);
            result.append("\n");
        }
        result.append("");
        return result.toString();

    }

    /**
     * Cells are joined with " & ", and the last column ends each line with a LaTeX row break, so
     * the lines fit straight into the tabular environment opened below.
     */
    public String prettyPrintLatex() {
        if (m_rowHeaders == null || m_rowHeaders.size() == 0) {
            m_rowHeaders = computeRowHeaderSetFromTable();
        }
        if (m_columnHeaders == null || m_columnHeaders.size() == 0) {
            m_columnHeaders = computeColumnHeaderSetFromTable();
        }
        ArrayList<String> tableBody = getRowHeaderColumnFull();
        StringUtilities.justifyRight(tableBody);
        for (String columnIndex : m_columnHeaders) {
            ArrayList<String> column = getColumnFull(columnIndex);
            StringUtilities.justifyRight(column, " & ", "");
            StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        }
        ArrayList<String> column = getRowErrorColumnFull();
        StringUtilities.justifyRight(column, " & ", "");
        StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        column = getRowRecallColumnFull();
        StringUtilities.justifyRight(column, " & ", "");
        StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());
        column = getRowTotalColumnFull();
        StringUtilities.justifyRight(column, " & ", " \\\\");
        StringUtilities.appendStringColumn(column, 0, tableBody, 0, column.size());

        StringBuffer result = new StringBuffer(1000);

        // The column spec has one right-aligned column for the labels, one per column header, and
        // three more for the error, recall and total columns.
        result.append("\\begin{tabular}{|r|");
        for (int i = m_columnHeaders.size(); i > 0; i--) {
            result.append("r");
        }
        result.append("|rrr|}\n");

        for (String row : tableBody) {
            result.append(row);
            result.append("\n");
        }
        result.append("\\end{tabular}\n");
        return result.toString();
    }

    /**
     * Also resets the format string to the default for that mode, overwriting any string set
     * earlier; call setCellFormatString afterwards to customise it.
     */
    public void setCellFormat(CellFormat c) {
        m_cellFormat = c;
        if (c == CellFormat.IntegerFormat) {
            m_cellFormatString = "%d";
        } else if (c == CellFormat.DoubleFormat) {
            m_cellFormatString = "%.2f";
        }
    }

    public void setCellFormatString(String fmt) {
        m_cellFormatString = fmt;
    }

    /**
     * Recognises only --latex, mapping it to latex=true; other arguments are ignored.
     */
    private static HashMap<String, Object> parseCommandLineArguments(String[] args) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--latex")) {
                params.put("latex", true);
            }
        }
        return params;
    }

    /**
     * Prints the table three ways: with derived headers, then with fixed headers that include
     * labels without data (de, haha) and leave out sxbj, then with the row and column sets merged.
     */
    public static void main(String[] args) {
        ConfusionMatrix c = new ConfusionMatrix();
        c.setCellFormat(CellFormat.IntegerFormat);
        c.add("a", "bc", 3.0);
        c.add("a", "a", 5.0);
        c.add("sjh", "sxbj", 7.0);
        c.add("bc", "a", 10.0);
        c.add("sjh", "a", 1.0);
        System.out.println(c.prettyPrintLatex());
        System.out.println(c.prettyPrintText());
        c.setColumnHeaders(Arrays.asList(new String[] {
            "a", "bc", "de"
        }));
        c.setRowHeaders(Arrays.asList(new String[] {
            "a", "bc", "sjh", "haha"
        }));
        System.out.println(c.prettyPrintLatex());
        System.out.println(c.prettyPrintText());
        c.mergeRowColumnHeaders();
        System.out.println(c.prettyPrintLatex());
        System.out.println(c.prettyPrintText());
        parseCommandLineArguments(args);
    }

    // One column per column header, followed by the error, recall and total columns, without header labels.
    public String[][] getDataArray() {
        // Each column loses its label at index 0, leaving one value per row header plus the three
        // footer values.
        ArrayList<ArrayList<String>> tableData = new ArrayList<ArrayList<String>>();
        for (String columnIndex : m_columnHeaders) {
            ArrayList<String> column = getColumnFull(columnIndex);
            column.remove(0); // remove first row, the header
            tableData.add(column);
        }
        ArrayList<String> column = getRowErrorColumnFull();
        column.remove(0);
        tableData.add(column);
        column = getRowRecallColumnFull();
        column.remove(0);
        tableData.add(column);
        column = getRowTotalColumnFull();
        column.remove(0);
        tableData.add(column);

        // Inefficient transpose operation
        String[][] dataArray = new String[column.size()][tableData.size()];
        // Turns the column lists into rows, so dataArray[r][c] holds row r of column c; the row
        // count comes from the last column, which has the same length as the others.
        int i = 0, j = 0;
        for (ArrayList<String> dataColumn : tableData) {
            i = 0;
            for (String celldata : dataColumn) {
                dataArray[i++][j] = celldata;
            }
            j++;
        }
        return dataArray;
    }

    public String generateReport() {

        // Label counts come from the table itself, while the error and sample counts use the
        // current header sets, so the two can differ when headers are fixed.
        TreeSet<String> rowHeaders = computeRowHeaderSetFromTable();
        TreeSet<String> columnHeaders = computeColumnHeaderSetFromTable();

        StringBuffer result = new StringBuffer(4096);

        result.append(rowHeaders.size()).append(" true labels seen: ").append("\n");
        result.append("    ").append(rowHeaders.toString()).append("\n");
        result.append(columnHeaders.size()).append(" assigned labels seen: ").append("\n");
        result.append("    ").append(columnHeaders.toString()).append("\n");
        result.append(getErrorCount()).append(" errors in ").append(getTotalCount()).append(" test samples.").append("\n");
        // The rate is printed as a percentage without any rounding or number format.
        result.append("Error rate: ").append(100.0 * getErrorRate()).append("%.\n");
        result.append("\n");
        result.append(prettyPrintLatex());
        result.append("\n");

        return result.toString();
    }

    /*
     * Generates a human readable text report based on data gathered in the confusionMatrix.
     */
    public String generateTextReport() {

        // Same report as generateReport, with the plain-text table in place of LaTeX.
        TreeSet<String> rowHeaders = computeRowHeaderSetFromTable();
        TreeSet<String> columnHeaders = computeColumnHeaderSetFromTable();

        StringBuffer result = new StringBuffer(4096);

        result.append(rowHeaders.size()).append(" true labels seen: ").append("\n");
        result.append("    ").append(rowHeaders.toString()).append("\n");
        result.append(columnHeaders.size()).append(" assigned labels seen: ").append("\n");
        result.append("    ").append(columnHeaders.toString()).append("\n");
        result.append(getErrorCount()).append(" errors in ").append(getTotalCount()).append(" test samples.").append("\n");
        result.append("Error rate: ").append(100.0 * getErrorRate()).append("%.\n");
        result.append("\n");
        result.append(prettyPrintText());
        result.append("\n");

        return result.toString();
    }

    /**
     * Share of a column's count that lies on the diagonal; a column with no counts reports 1.0. In
     * the sample data, column a gives 1 - 11/16 = 0.3125.
     */
    public double getPrecision(String columnIndex) {
        if (!m_sumsAvailable) {
            computeSums();
        }

        double total = getColumnSum(columnIndex);
        if (total == 0.0) {
            return 1.0;
        }
        double err = getColumnError(columnIndex);
        return (1.0 - err / total);

    }

    /**
     * Share of a row's count that lies on the diagonal; an empty row reports 1.0. Row a in the
     * sample gives 1 - 3/8 = 0.625.
     */
    public double getRecall(String rowIndex) {
        if (!m_sumsAvailable) {
            computeSums();
        }

        double total = getRowSum(rowIndex);
        if (total == 0.0) {
            return 1.0;
        }
        double missed = getRowError(rowIndex);
        return (1.0 - missed / total);

    }

    /**
     * Counts are truncated to ints and the rate is rounded to two decimals, for example "21 errors
     * in 26 test samples. Error rate: 80.77%."
     */
    public String getSummaryString() {
        return getErrorCount().intValue() + " errors in " + getTotalCount().intValue() + " test samples. " + "Error rate: "
                + String.format("%.2f", 100.0 * getErrorRate()) + "%.";

    }

}
