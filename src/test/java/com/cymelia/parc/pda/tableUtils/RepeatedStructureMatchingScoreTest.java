/*
 * Scores a parsed table against an expected one and collects the cells that fail to match. The
 * test builds two one-row tables, one with two columns and one with one, and checks both the score
 * and the mismatch set.
 */
package com.cymelia.parc.pda.tableUtils;

import static org.junit.Assert.assertEquals;

import LorroNo.CMatrix;
import LorroNo.Pair;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.TextObject;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Test;

public class RepeatedStructureMatchingScoreTest {

    /**
     * Builds a one-row table with each string in its own cell. Column c gets a box 50 wide and 12
     * high starting at x = 10 + 100c, so cells never overlap. Each cell holds one token indexed by
     * its column.
     */
    private static CTableInPage oneRowTable(String... texts) {
        CTableInPage table = new CTableInPage();
        table.m_nRows = 1;
        table.m_nCols = texts.length;
        table.m_cells = new CMatrix<CTableCell>(1, texts.length);
        for (int c = 0; c < texts.length; c++) {
            BoundingBox box = new BoundingBox(10 + 100 * c, 20, 60 + 100 * c, 32);
            ArrayList<TableTextObject> tokens = new ArrayList<TableTextObject>();
            tokens.add(new TableTextObject(new TextObject(texts[c], box), c));
            table.m_cells.set(0, c, new CTableCell(box, tokens, 12f));
        }
        return table;
    }

    @Test
    public void aGroundTruthColumnMissingFromTheParsedTableCountsAsAMismatch() {
        HashSet<Pair<Integer, Integer>> mismatched = new HashSet<Pair<Integer, Integer>>();

        // Only one of the two expected columns finds a partner. The expected score of 0.5 is that
        // 1 of 2, and the one cell left over lands in mismatched.
        float score = RepeatedStructureMatchingScore.calculate(
                oneRowTable("Widget", "5.00"), oneRowTable("Widget"), 12f, mismatched, false);

        assertEquals(0.5f, score, 0f);
        assertEquals(1, mismatched.size());
    }
}
