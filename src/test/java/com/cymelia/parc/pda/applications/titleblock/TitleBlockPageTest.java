/*
 * Checks that areWordsInReadingOrder, called with height comparison on and the same two factors,
 * rejects a short word beside one four times taller and accepts it beside a word of equal height.
 */
package com.cymelia.parc.pda.applications.titleblock;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.TextObject;

import org.junit.Test;

/** Grouping of the OCR words of a title block page into text lines. */
public class TitleBlockPageTest {

    static TextObject word(String text, int ulx, int uly, int lrx, int lry) {
        TextObject to = new TextObject(text, new BoundingBox(ulx, uly, lrx, lry));
        // Every test word gets the same qor value, so only the boxes differ between the compared
        // pairs.
        to.setQor(202);
        return to;
    }

    @Test
    public void aWordBesideOneFourTimesTallerIsNotInItsLineWhenHeightsAreCompared() {
        TitleBlockPage page = new TitleBlockPage();
        TextObject small = word("PLAN", 100, 150, 200, 170);
        // PLAN is 20 high (150 to 170) against 80 for A-101 (100 to 180), while FLOOR is 20; both
        // neighbours start 10 to the right of PLAN, so height alone separates the two calls.
        assertFalse(page.areWordsInReadingOrder(small, word("A-101", 210, 100, 400, 180), true, 2.0f, 1.5f));
        assertTrue(page.areWordsInReadingOrder(small, word("FLOOR", 210, 150, 330, 170), true, 2.0f, 1.5f));
    }
}
