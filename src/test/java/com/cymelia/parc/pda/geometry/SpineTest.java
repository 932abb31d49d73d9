/*
 * Builds a Spine over ten points on the x axis and replaces its valid segment list with the
 * inclusive pairs [3,3] and [6,6]. Two one-point segments give a valid length of 2, and trimming
 * keeps indices 3 through 6, which is 4 points.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import com.objectspace.jgl.DList;

import org.junit.Test;

/** A spine's valid segments are inclusive index pairs; trimming keeps the span they cover. */
public class SpineTest {

    @Test
    public void trimmingToOnePointSegmentsKeepsTheSpanBetweenThem() {
        Point[] points = new Point[10];
        for (int i = 0; i < 10; i++)
            points[i] = new Point(i, 0f);
        Spine spine = new Spine(points, 2);
        // The field is assigned directly, so whatever the constructor put there is discarded.
        spine.m_valid_segment_list = new DList();
        spine.m_valid_segment_list.add(new int[] {3, 3});
        spine.m_valid_segment_list.add(new int[] {6, 6});
        assertEquals(2, spine.getValidSegmentLength());
        assertEquals(4, spine.trimOffInvalidEnds().getNumberOfPoints());
    }
}
