/*
 * Checks that smoothPathLocs leaves evenly spaced collinear points where they are.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The three-point running average over a path's point locations. */
public class PathSmoothingTest {

    @Test
    public void smoothingAStraightEvenlySpacedPathLeavesItsPointsInPlace() {
        Path path = new Path();
        for (int i = 0; i < 5; i++)
            path.add(new Point(3f * i, 0f));
        // Each inner point is the mean of itself and its neighbours, for example (3 + 6 + 9) / 3 =
        // 6, so the average moves nothing.
        path.smoothPathLocs();
        for (int i = 0; i < 5; i++)
            assertEquals("x" + i, 3f * i, ((Point) path.getPointList().at(i)).getXf(), 1e-5f);
    }
}
