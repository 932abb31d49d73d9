/*
 * Checks the box algebra on two overlapping boxes and one apart from them: pairwise union and
 * intersection, union over a DList, containment of points and boxes, and the distance between two
 * points.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.DList;

import org.junit.Test;

/** The box algebra the page code leans on: union, intersection, containment and distances. */
public class BoundingBoxOperationsTest {

    /**
     * Compares each corner exactly, with a tolerance of zero.
     */
    private static void assertBox(float ulx, float uly, float lrx, float lry, IBoundingBox box) {
        assertEquals(ulx, box.getBoundingBoxUpperLeftX(), 0f);
        assertEquals(uly, box.getBoundingBoxUpperLeftY(), 0f);
        assertEquals(lrx, box.getBoundingBoxLowerRightX(), 0f);
        assertEquals(lry, box.getBoundingBoxLowerRightY(), 0f);
    }

    @Test
    public void unionIntersectionAndContainment() {
        BoundingBox a = new BoundingBox(0f, 0f, 10f, 10f);
        BoundingBox b = new BoundingBox(5f, 5f, 20f, 20f);
        // c lies right of both boxes (x 30 to 40), so it does not meet a, and its y range 1 to 4
        // sits inside 0 to 20, so the three-box union is 0, 0 to 40, 20.
        BoundingBox c = new BoundingBox(30f, 1f, 40f, 4f);

        assertBox(0f, 0f, 20f, 20f, BoundingBox.unionBoundingBoxes(a, b));
        assertBox(5f, 5f, 10f, 10f, BoundingBox.intersectBoundingBoxes(a, b));
        assertNull(BoundingBox.intersectBoundingBoxes(a, c));

        DList boxes = new DList();
        boxes.add(a);
        boxes.add(b);
        boxes.add(c);
        assertBox(0f, 0f, 40f, 20f, BoundingBox.unionObjectsBoundingBoxes(boxes));

        // A point on a's right edge at x = 10 counts as inside and one at x = 10.5 does not, so
        // the edges are inclusive.
        assertTrue(a.containsPoint(10f, 0f));
        assertFalse(a.containsPoint(10.5f, 5f));
        assertTrue(BoundingBox.unionBoundingBoxes(a, b).contains(b));
        assertFalse(a.contains(b));
        // A 3 by 4 step between the points gives a distance of 5.
        assertEquals(5f, Geometry.twoPointDistance(1f, 1f, 4f, 5f), 1e-6f);
    }
}
