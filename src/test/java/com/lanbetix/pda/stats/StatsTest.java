package com.lanbetix.pda.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatsTest {

    @Test
    public void rocAreaUnderCurveAndBestPoint() {
        assertEquals(1.0, ROC.getSingleROCByThreshold(new double[] {3, 4}, new double[] {1, 2}).getAreaUnderCurve(), 1e-12);

        // Interleaved scores: the curve steps through (1,1), (2/3,1), (2/3,2/3), (1/3,2/3),
        // (1/3,1/3), (0,1/3); its area is the share of positive-negative pairs ranked right, 6/9.
        ROC roc = ROC.getSingleROCByThreshold(new double[] {2, 4, 6}, new double[] {1, 3, 5});
        assertEquals(2.0 / 3, roc.getAreaUnderCurve(), 1e-12);
        // Best hit rate minus false alarm rate: 1 - 2/3 at threshold 2 (ties go to the higher index).
        assertArrayEquals(new double[] {1.0 / 3, 2.0 / 3, 1, 2}, roc.getBestROCPoint(1, -1), 1e-12);
    }

    @Test
    public void onlineMeanAndVarianceWeighSamples() {
        MeanVarianceEstimatorOnline mve = new MeanVarianceEstimatorOnline(2);
        mve.addSample(0, 0);
        mve.addSample(0, 0);
        mve.addWeightedSample(2, 1, 3);
        assertArrayEquals(new double[] {0.5, 1.5}, mve.getMean(), 1e-12);
        assertArrayEquals(new double[] {0.25, 2.25}, mve.getVariance(), 1e-12);
    }

    @Test(expected = IllegalArgumentException.class)
    public void stdDevOfAConstantColumnIsRefused() {
        new StatsComputerMV(new double[][] {{1, 2}, {1, 5}, {1, 7}}).getStdDev();
    }
}
