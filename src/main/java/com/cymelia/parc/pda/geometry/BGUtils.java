/*
 * Static helpers that give the Euclidean distance between two points, passed either as Point
 * objects or as raw float coordinates, by taking the square root of the summed squared axis
 * differences.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;

public class BGUtils {

    public BGUtils() {
        super();
    }

    /**
     * @param p1
     * @param p2
     * @return the distance between two points p1 and p2
     */
    public static float TwoPointDistance(Point p1, Point p2) {
        float p1x = p1.getXf();
        float p2x = p2.getXf();
        float p1y = p1.getYf();
        float p2y = p2.getYf();
        float dx = p1x - p2x;
        float dy = p1y - p2y;
        // Example: (0,0) and (3,4) give dx=-3 and dy=-4, so the result is sqrt(9+16)=5; squaring
        // makes the order of the arguments irrelevant.
        return (Fmath.sqrt(dx * dx + dy * dy));
    }

    public static float TwoPointDistance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (Fmath.sqrt(dx * dx + dy * dy));
    }

}
