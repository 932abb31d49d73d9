/*
 * Checks three groups of graphic objects: enclosure by polygon, circle and ellipse; the box of a
 * rotated and re-parameterised diamond; and a selection rectangle stretched along one axis.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.objectspace.jgl.DList;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class GraphicObjectsTest {

    /** A stroke along y = 50 with points at x0, x0 + 10, ... up to x1. */
    private static PenStroke stroke(int x0, int x1) {
        // Points every 10 along y = 50, from x0 up to and including x1.
        DList points = new DList();
        for (int x = x0; x <= x1; x += 10) points.add(new Point(x, 50));
        return new PenStroke(new Path(points));
    }

    /** Closed shapes over (0,0)-(100,100): 10 of 11 points inside is enclosed, 10 of 21 is not. */
    @Test
    public void aCurveIsEnclosedOnlyWhenMostOfItsPointsAreInside() {
        // The stroke from 5 to 105 has 11 points, and 5 to 95 fall inside the 0–100 span, which
        // makes 10 of 11. The stroke from 5 to 205 has 21 points with the same 10 inside, under
        // half.
        PenStroke mostly_in = stroke(5, 105);
        PenStroke half_in = stroke(5, 205);
        HashSet strokes = new HashSet(Arrays.asList(mostly_in, half_in));
        DList square = new DList();
        square.add(new Point(0, 0));
        square.add(new Point(100, 0));
        square.add(new Point(100, 100));
        square.add(new Point(0, 100));
        // All three shapes cover x 0–100 along y = 50: the square, the circle of radius 50 about
        // (50, 50), and the ellipse about (50, 50). The same two strokes must be judged alike by
        // each.
        ClosedGraphicObject[] shapes = { new PolygonGraphicObject(square), new CircleGraphicObject(50, 50, 50),
            new EllipseGraphicObject(50, 50, 0, 50, 50) };
        for (ClosedGraphicObject shape : shapes) {
            HashSet enclosed = shape.returnEnclosedObjects(strokes);
            // The class name labels the assert, so a failure shows which shape was wrong.
            assertTrue(shape.getClass().getSimpleName(), enclosed.contains(mostly_in));
            assertFalse(shape.getClass().getSimpleName(), enclosed.contains(half_in));
        }
    }

    /** A 40 by 20 diamond turned a quarter turn stands 20 wide and 40 high. */
    @Test
    public void aTurnedDiamondKeepsItsLengthAndWidth() {
        // Turned by π/2, the 40 length runs along y and the 20 width along x.
        DiamondGraphicObject diamond = new DiamondGraphicObject(100, 100, (float) (Math.PI / 2), 40, 20);
        BoundingBox box = diamond.m_polygon.getBoundingBox();
        assertEquals(20, box.getWidth(), 0.01f);
        assertEquals(40, box.getHeight(), 0.01f);

        // moved and resized by setParams, its box follows
        diamond.setParams(300, 200, 0, 60, 30);
        // With angle 0 the 60 length lies along x, giving 300 ± 30 = 270..330, and the 30 width
        // along y, giving 200 − 15 = 185 at the top.
        assertEquals(270, diamond.getBoundingBox().getBoundingBoxUpperLeftX(), 0.01f);
        assertEquals(330, diamond.getBoundingBox().getBoundingBoxLowerRightX(), 0.01f);
        assertEquals(185, diamond.getBoundingBox().getBoundingBoxUpperLeftY(), 0.01f);
    }

    /** A zero factor leaves its axis alone: stretching (0,0)-(100,50) by 2 and 0 about (0,25). */
    @Test
    public void aSelectionRectangleStretchedOnlyAcrossKeepsItsHeight() {
        SelectionRectangle rect = new SelectionRectangle(0, 0, 100, 50);
        // The anchor is at x = 0, so the left edge stays put and the width doubles from 100 to
        // 200. The y factor of 0 leaves the height at 50 and the top at 0.
        rect.stretch(2, 0, new Point(0, 25));
        assertEquals(200, rect.getWidth(), 0.01f);
        assertEquals(50, rect.getHeight(), 0.01f);
        assertEquals(0, rect.getUL_Y(), 0.01f);
    }
}
