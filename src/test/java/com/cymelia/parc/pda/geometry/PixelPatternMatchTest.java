/*
 * Checks that PixelPattern finds a 2x2 sample placed flush against the lower-right corner of a 6x4
 * page, the last offset at which it still fits.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Finding a sample pixel pattern in a test bitmap. */
public class PixelPatternMatchTest {

    @Test
    public void aPatternFlushWithTheLowerRightCornerIsFound() {
        AlphaColorImage2 page = new AlphaColorImage2(6, 4);
        AlphaColorImage2 corner = new AlphaColorImage2(2, 2);
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 2; x++) {
                // Full alpha with low bytes 0, 40, 80 and 120 for the four positions, so each
                // pixel of the sample differs from the others.
                int argb = 0xff000000 | (40 * x + 80 * y);
                page.set(4 + x, 2 + y, argb);
                corner.set(x, y, argb);
            }
        // The expected match is (4,2), which is 6 - 2 and 4 - 2.
        Point found = new PixelPattern(new Bitmap(corner, 0f, 0f)).matchPixelPattern(new Bitmap(page, 0f, 0f));
        assertEquals(4f, found.getXf(), 0f);
        assertEquals(2f, found.getYf(), 0f);
    }
}
