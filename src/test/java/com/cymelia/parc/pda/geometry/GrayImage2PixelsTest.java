/*
 * Checks that whole-image add and subtract on a 1x1 grey image stop at 255 and 0, also for a value
 * stored above 127.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Grey values above 127 are stored as negative bytes; arithmetic reads them as 128..255. */
public class GrayImage2PixelsTest {

    @Test
    public void addingToABrightPixelStopsAtWhite() {
        GrayImage2 image = new GrayImage2(1, 1);
        image.set(0, 0, 250);
        // 250 + 10 = 260 is past the byte range, so the expected 255 shows the sum is clamped
        // rather than wrapped.
        image.add(10);
        assertEquals(255, image.get(0, 0));
    }

    @Test
    public void subtractingFromADarkPixelStopsAtBlack() {
        GrayImage2 image = new GrayImage2(1, 1);
        image.set(0, 0, 5);
        image.subtract(10);
        assertEquals(0, image.get(0, 0));
    }
}
