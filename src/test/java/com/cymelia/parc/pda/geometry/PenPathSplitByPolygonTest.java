/*
 * Splits short pen paths by a polygon made from a bounding box. splitByPolygon returns an array of
 * lists of PenPath pieces, and splitReturnEnclosedPaths returns only the enclosed pieces in a
 * DList. A third test checks that clipping a rectangle's back ends, which never cross, keeps all
 * its points.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import com.objectspace.jgl.DList;

import org.junit.Test;

/** Splitting a pen path by a lasso polygon, as a cut or copy of ink does. */
public class PenPathSplitByPolygonTest {

    @Test
    public void aPathLeavingThePolygonAtItsLastPointKeepsThatPointInTheOutsidePiece() {
        PenPath stroke = new PenPath();
        stroke.add(new PenPoint(0f, 0f));
        stroke.add(new PenPoint(10f, 0f));
        stroke.add(new PenPoint(20f, 0f));
        // The test reads index 1 of the returned array as the pieces outside the polygon, and
        // expects one piece on each side.
        ArrayList[] pieces = stroke.splitByPolygon(new Polygon(new BoundingBox(-5f, -5f, 15f, 5f)));
        assertEquals(1, pieces[0].size());
        assertEquals(1, pieces[1].size());
        PenPath outside = (PenPath) pieces[1].get(0);
        // The outside piece is expected to keep two points, its head being the path's last point
        // at x = 20.
        assertEquals(2, outside.size());
        assertEquals(20f, outside.getHeadPoint().getXf(), 0f);
    }

    @Test
    public void aPathEnteringThePolygonAtItsLastPointGivesThatPointAsAnEnclosedPiece() {
        PenPath stroke = new PenPath();
        stroke.add(new PenPoint(20f, 0f));
        stroke.add(new PenPoint(10f, 0f));
        // The path runs from (20,0) to (10,0), so it ends at the point where it enters; that one
        // point is expected back as a single enclosed piece.
        DList enclosed = stroke.splitReturnEnclosedPaths(new Polygon(new BoundingBox(-5f, -5f, 15f, 5f)));
        assertEquals(1, enclosed.size());
        assertEquals(10f, ((PenPath) enclosed.at(0)).getHeadPoint().getXf(), 0f);
    }

    @Test
    public void clippingALassoThatDoesNotCrossItselfKeepsAllItsPoints() {
        Polygon lasso = new Polygon(new BoundingBox(-5f, -5f, 15f, 5f));
        int n = lasso.getPointList().size();
        // A rectangle's edges never cross, so the clip must return as many points as it was given.
        assertEquals(n, lasso.clipBackEndsToMakePolygonNonSelfIntersecting().getPointList().size());
    }
}
