package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Point access on a chain-coded curve: code i steps from point i-1 to point i; code 0 is no step. */
public class CurveArrayPointsTest {

    @Test
    public void chainCodesGiveThePointSequence() {
        // east, east, south (code 6), west (code 4)
        byte[] codes = {0, 0, 0, 6, 4};
        CurveArray curve = new CurveArray(10f, 20f, codes, 2, true);

        assertEquals(5, curve.getNumberOfPoints());
        assertTrue(curve.getIsChaincodeStorage());
        assertArrayEquals(codes, curve.getOpenChainCodes());
        float[] xs = {10f, 11f, 12f, 12f, 11f};
        float[] ys = {20f, 20f, 20f, 21f, 21f};
        for (int i = 0; i < 5; i++) {
            assertEquals("x" + i, xs[i], curve.getIthPoint(i).getXf(), 0f);
            assertEquals("y" + i, ys[i], curve.getIthPoint(i).getYf(), 0f);
        }
        assertArrayEquals(xs, curve.getXArray(), 0f);
        assertSame(curve.getIthPoint(3), curve.getNearestPoint(new Point(12.4f, 21.3f)));
    }
}
