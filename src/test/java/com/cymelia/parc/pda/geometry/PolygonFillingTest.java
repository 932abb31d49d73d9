/*
 * Fills a square whose corners reach -2.9 on both axes by two routes,
 * Filling.fillBinaryOrGrayPolygon on a CurveArray and Bitmap.binaryBitmapFromFilledPath on a Path.
 * Both are expected to give a 6x6 binary bitmap with its far corners set.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import jigl.image.BinaryImage;

import org.junit.Test;

/** Polygons filled into a bitmap that is made to fit them. */
public class PolygonFillingTest {

    /**
     * Pixels (0,0) and (5,5) are the square's opposite extremes, so both being 1 shows neither
     * edge was dropped.
     */
    private static void assertFilledSquareOfSix(Bitmap bitmap) {
        BinaryImage image = (BinaryImage) bitmap.getJiglImage();
        assertEquals(6, image.getWidth());
        assertEquals(6, image.getHeight());
        assertEquals(1, image.get(0, 0));
        assertEquals(1, image.get(5, 5));
    }

    @Test
    public void aSquareReachingLeftOfAndAboveTheOriginIsFilledWhole() {
        // The span from -2.9 to 3 is 5.9 wide, and each route is expected to round it to 6 pixels
        // per side.
        float[] xs = {-2.9f, 3f, 3f, -2.9f};
        float[] ys = {-2.9f, -2.9f, 3f, 3f};
        Point[] corners = new Point[xs.length];
        for (int i = 0; i < xs.length; i++) {
            corners[i] = new Point(xs[i], ys[i]);
        }

        assertFilledSquareOfSix(Filling.fillBinaryOrGrayPolygon(new CurveArray(xs, ys, 0), (byte) 1, (byte) 0, null));
        assertFilledSquareOfSix(Bitmap.binaryBitmapFromFilledPath(new Path(corners)));
    }
}
