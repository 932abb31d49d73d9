package com.cymelia.parc.pda.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Run-length and co-occurrence scans of a binary image, as the Bitmap texture features take them, and Gaussian smoothing. */
public class ArrayUtilsScanTest {

    @Test
    public void scansReachTheLastColumnTheLastRowAndTheCornerDiagonal() {
        // a pair ending in the last column, the last row and the lower-right corner
        assertEquals(1, ArrayUtils.coOccurrenceCountHorizontal(new byte[][] {{1, 1}}, (byte) 1, (byte) 1)[0]);
        assertEquals(1, ArrayUtils.coOccurrenceCountVertical(new byte[][] {{1}, {1}}, (byte) 1, (byte) 1)[0]);
        assertEquals(1, ArrayUtils.coOccurrenceCountMajorDiagonal(new byte[][] {{1, 0}, {0, 1}}, (byte) 1, (byte) 1)[0]);
        // the upper-right corner is the first "\" diagonal on its own
        assertArrayEquals(new int[] {1, 0, 0},
            ArrayUtils.runLengthHistogramMajorDiagonal(new byte[][] {{0, 0, 1}, {0, 0, 0}, {0, 0, 0}}, (byte) 1));
    }

    @Test
    public void smoothingAnArrayShorterThanTheKernelKeepsItsValues() {
        ArrayUtils.gaussSmooth1dArray(new float[] {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9}, 2f);
        assertArrayEquals(new float[] {1, 2, 3}, ArrayUtils.gaussSmooth1dArray(new float[] {1, 2, 3}, 2f), 0f);
    }
}
