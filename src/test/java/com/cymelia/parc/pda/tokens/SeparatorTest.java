/*
 * Finds the text columns between paired separators and checks that a text line lying between a
 * left and a right rule becomes one column holding that line.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.objectspace.jgl.DList;

import org.junit.Test;

public class SeparatorTest {

    @Test
    public void theColumnBetweenTwoPairedSeparatorsIsKept() {
        Separator left = new Separator();
        left.setBoundingBox(new BoundingBox(0f, 0f, 2f, 100f));
        Separator right = new Separator();
        right.setBoundingBox(new BoundingBox(100f, 0f, 102f, 100f));
        // Only the left separator lists its partner; the pairing is one-way here.
        left.m_paired_separators.add(right);
        DList separators = new DList();
        separators.add(left);
        separators.add(right);
        DList tls = new DList();
        // The word's box, x 10–90, falls fully between the separators' inner edges at 2 and 100.
        tls.add(new TextLine(new TextObject("words", new BoundingBox(10f, 40f, 90f, 55f))));

        DList tcs = Separator.findTextColumnsInBetweenSeparatorPairs(separators, tls);

        assertEquals(1, tcs.size());
        assertEquals(1, ((TextColumn) tcs.at(0)).getTextLines().size());
    }
}
