/*
 * Checks Levenshtein distance on standard cases, and a variant that takes substitution costs from
 * a confusion table.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Levenshtein distance, plain and with cheaper substitutions for confusable characters. */
public class EditDistanceTest {

    @Test
    public void levenshteinCountsEditsAndConfusionsCostLess() {
        // kitten to sitting needs two substitutions and one insertion, which makes 3.
        assertEquals(3, EditDistance.levenshteinDistance("kitten", "sitting"));
        assertEquals(4, EditDistance.levenshteinDistance("", "abcd"));
        assertEquals(0, EditDistance.levenshteinDistance("same", "same"));

        // A 128 by 128 table indexed by character; only the O and 0 pair is set.
        double[][] err = new double[128][128];
        err['O']['0'] = 0.9;
        // Swapping 0 for O costs 1 − 0.9 = 0.1.
        assertEquals(0.1, EditDistance.LDDifferentCost("B0X", "BOX", err), 1e-9);
        // O and A have no entry in the table, so the swap costs the full 1.
        assertEquals(1.0, EditDistance.LDDifferentCost("BOX", "BAX", err), 1e-9);
        // An added character costs 1, whatever the table holds.
        assertEquals(1.0, EditDistance.LDDifferentCost("BOX", "BOXY", err), 1e-9);
    }
}
