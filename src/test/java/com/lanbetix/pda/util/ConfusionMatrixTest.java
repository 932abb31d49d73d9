/*
 * Checks ConfusionMatrix: its error and total counts as labels are added, the text table's recall
 * and precision figures, and that the LaTeX column spec matches the cells in each row.
 */
package com.lanbetix.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfusionMatrixTest {

    @Test
    public void textTableCountsErrorsRecallAndPrecision() {
        ConfusionMatrix c = new ConfusionMatrix();
        c.setCellFormat(ConfusionMatrix.CellFormat.IntegerFormat);
        c.add("a", "bc", 3.0);
        c.add("a", "a", 5.0);
        c.add("bc", "a", 10.0);
        // The off-diagonal cells give 3 + 10 = 13; the 5 in cell a,a is correct.
        assertEquals(13.0, c.getErrorCount(), 0);

        String text = c.prettyPrintText();
        // Row a holds 5 and 3, then 3 errors, recall 5/8 = 62.50 percent and a total of 8.
        assertTrue(text, text.matches("(?s).*\\n\\s+a \\|\\s+5\\s+3 \\|\\s+3\\s+62\\.50 \\|\\s+8 \\|\\n.*"));
        // Precision of a is 5/(5+10) = 33 percent; bc's is 0, since its diagonal cell is empty.
        assertTrue(text, text.matches("(?s).*\\nPrecision \\|\\s+33\\s+0 \\|.*"));
    }

    @Test
    public void countsAddedAfterAQueryUnderANewLabelAreSummed() {
        ConfusionMatrix c = new ConfusionMatrix();
        c.add("a", "a", 5.0);
        assertEquals(5.0, c.getTotalCount(), 0);
        // Labels b and c appear only after the total was first asked for.
        c.add("b", "c", 2.0);
        assertEquals(7.0, c.getTotalCount(), 0);
        assertEquals(2.0, c.getErrorCount(), 0);
    }

    @Test
    public void latexTabularDeclaresAsManyColumnsAsEachRowHolds() {
        ConfusionMatrix c = new ConfusionMatrix();
        c.add("a", "bc", 3.0);
        c.add("a", "a", 5.0);
        String[] lines = c.prettyPrintLatex().split("\n");
        String spec = lines[0].substring(lines[0].indexOf("}{") + 2);
        // split with -1 keeps trailing empty cells; the count of 'r' in the column spec must equal
        // the cells in the first row.
        assertEquals(lines[0], lines[1].split("&", -1).length, spec.replaceAll("[^r]", "").length());
    }
}
