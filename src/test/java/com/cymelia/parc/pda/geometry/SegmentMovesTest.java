/*
 * Checks that translate on LSegment, LineSegment and Point changes what their getters return. Each
 * getter is called once before the move, so a value read then must not come back after it.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A segment that is moved answers with its new place, also after it was asked before the move. */
public class SegmentMovesTest {

    @Test
    public void aTranslatedLSegmentHasItsNewBox() {
        LSegment segment = new LSegment(5f, 5f, 0f, 4f);
        assertEquals(3f, segment.getBoundingBox().getBoundingBoxUpperLeftX(), 1e-4f);
        // Moving 10 in x should take the box's left edge from 3 to 13.
        segment.translate(10f, 0f);
        assertEquals(13f, segment.getBoundingBox().getBoundingBoxUpperLeftX(), 1e-4f);
    }

    @Test
    public void aTranslatedLineSegmentHasItsNewEndAndMidpoint() {
        // The segment (0,0)-(4,0) has its midpoint at x = 2; after a shift of 10 the end becomes
        // 10 and the midpoint 12.
        LineSegment segment = new LineSegment(0f, 0f, 4f, 0f);
        assertEquals(0f, segment.getP1().getXf(), 0f);
        assertEquals(2f, segment.getMidpoint().getXf(), 0f);
        segment.translate(10f, 0f);
        assertEquals(10f, segment.getP1().getXf(), 0f);
        assertEquals(12f, segment.getMidpoint().getXf(), 0f);
    }

    @Test
    public void aTranslatedPointHasItsNewBox() {
        // A point's box starts at the point itself, so its upper-left x follows the point from 1
        // to 11.
        Point point = new Point(1f, 2f);
        assertEquals(1f, point.getBoundingBox().getBoundingBoxUpperLeftX(), 0f);
        point.translate(10f, 0f);
        assertEquals(11f, point.getBoundingBox().getBoundingBoxUpperLeftX(), 0f);
    }
}
