/*
 * Runs three distance transforms on one 4x4 grid whose only zero cells are (row 1, col 2) and (row
 * 2, col 1); every other cell starts at DistanceTransform.INF. Each transform overwrites its grid
 * in place, so diagonal() builds a fresh copy for each.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The demo's diagonal case: squared Euclidean, Euclidean and city-block distances to the nearest zero. */
public class DistanceTransformTest {

    private static float[][] diagonal() {
        float t = DistanceTransform.INF;
        return new float[][] {{t, t, t, t}, {t, t, 0f, t}, {t, 0f, t, t}, {t, t, t, t}};
    }

    @Test
    public void distancesToTheNearestSeedPixel() {
        float[][] sq = diagonal(), l2 = diagonal(), l1 = diagonal();
        DistanceTransform.twoDimensionalSquaredL2DT(sq);
        DistanceTransform.twoDimensionalL2DT(l2);
        DistanceTransform.twoDimensionalL1DT(l1);
        // Cell (0,0) is 1 row and 2 columns from (1,2), and 2 rows and 1 column from (2,1), so its
        // squared distance is 1 + 4 = 5 either way.
        assertArrayEquals(new float[] {5f, 2f, 1f, 2f}, sq[0], 1e-5f);
        assertArrayEquals(new float[] {1f, 0f, 1f, 2f}, sq[2], 1e-5f);
        assertArrayEquals(new float[] {(float) Math.sqrt(5), (float) Math.sqrt(2), 1f, (float) Math.sqrt(2)}, l2[0], 1e-5f);
        assertArrayEquals(new float[] {3f, 2f, 1f, 2f}, l1[0], 1e-5f);
        // Cell (3,3) is 2 + 1 = 3 steps from (1,2) and 1 + 2 = 3 steps from (2,1), so the last
        // city-block entry is 3.
        assertArrayEquals(new float[] {2f, 1f, 2f, 3f}, l1[3], 1e-5f);
    }
}
