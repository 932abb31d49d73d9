package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Center-surround thresholding of a grey image into a mask of dark pixels. */
public class SaundThreshTest {

    @Test
    public void aDarkPixelAtTheEdgeOfAnImageNineWideIsFound() {
        byte[] grey = new byte[9 * 9];
        Arrays.fill(grey, (byte) 200);
        grey[4 * 9 + 8] = 60;
        byte[] mask = SaundThresh.saundThreshGreyReturnMask(grey, 9, 9, 200, 0.1f);
        assertEquals(1, mask[4 * 9 + 8]);
        assertEquals(0, mask[0]);
    }
}
