package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.CurveArray;

import org.junit.Test;

public class ContourObjectTest {

    /**
     * A 40 by 20 colour image, red (200, 0, 0) above row 10 and black from it down, and a curve
     * running east along row 10: the sides differ by a mean channel value of 200 / 3 = 66.
     */
    @Test
    public void aRedToBlackStepIsAColourEdge() {
        int[] pixels = new int[40 * 20];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i < 40 * 10 ? 0xFFC80000 : 0xFF000000;
        }
        Bitmap bitmap = new Bitmap(new AlphaColorImage2(pixels, 40, 20), 0, 0);
        byte[] codes = new byte[30];
        ContourObject contour = new ContourObject(new CurveArray(5f, 10f, codes, 2, true), bitmap);
        assertTrue(contour.getBColorEdge());
        assertEquals(66, contour.getLeftRegionColor());
        assertEquals(0, contour.getRightRegionColor());
    }
}
