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
        assertEquals(13.0, c.getErrorCount(), 0);

        String text = c.prettyPrintText();
        assertTrue(text, text.matches("(?s).*\\n\\s+a \\|\\s+5\\s+3 \\|\\s+3\\s+62\\.50 \\|\\s+8 \\|\\n.*"));
        assertTrue(text, text.matches("(?s).*\\nPrecision \\|\\s+33\\s+0 \\|.*"));
    }
}
