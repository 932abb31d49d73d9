/*
 * Checks Geometry's intersection tests: two crossing segments report 1 and write their meeting
 * point into a Point the caller supplies, and two parallel lines report false.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Where two segments or two lines meet. */
public class LineIntersectionTest {

    @Test
    public void theDiagonalsOfASquareCrossAtItsCentre() {
        Point centre = new Point();
        // The diagonals (0,0)-(10,10) and (10,0)-(0,10) both pass through (5,5).
        assertEquals(1, Geometry.twoLineSegmentIntersectionPoint(new Point(0f, 0f), new Point(10f, 10f),
                new Point(10f, 0f), new Point(0f, 10f), centre));
        assertEquals(5f, centre.getXf(), 1e-4f);
        assertEquals(5f, centre.getYf(), 1e-4f);
    }

    @Test
    public void twoSegmentsRunningOppositeWaysAlongParallelLinesDoNotMeet() {
        LSegment forward = new LSegment(new Point(0f, 0f), new Point(20f, 7f));
        // Both segments have slope 7/20 and are 10 apart in y at x = 0, so their lines are
        // parallel whatever direction each runs.
        LSegment backward = new LSegment(new Point(20f, 17f), new Point(0f, 10f));
        assertFalse(Geometry.twoLineIntersectionPoint(forward, backward, new Point()));
    }
}
