/*
 * Pins down Fmath's angle folding on sample values. within_360_Bounds sends 2π to 0 and -3π/2 to
 * π/2. within_180_Bounds sends -π to π, also for doubles. within_90_Bounds folds by π and sends
 * π/2 to -π/2. rToD turns radians into degrees.
 */
package com.cymelia.parc.pda.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Angle folding as the orientation and deskew code use it. */
public class FmathAnglesTest {

    private static final float PI = (float) Math.PI;

    @Test
    public void anglesFoldIntoTheirRanges() {
        assertEquals(PI / 2, Fmath.within_360_Bounds(-3 * PI / 2), 1e-5f);
        assertEquals(0f, Fmath.within_360_Bounds(2 * PI), 1e-5f);
        assertEquals(-PI / 2, Fmath.within_180_Bounds(3 * PI / 2), 1e-5f);
        assertEquals(PI, Fmath.within_180_Bounds(-PI), 1e-5f);
        assertEquals(Math.PI / 4, Fmath.within_180_Bounds(Math.PI / 4 + 4 * Math.PI), 1e-9);
        assertEquals(-PI / 4, Fmath.within_90_Bounds(3 * PI / 4), 1e-5f);
        assertEquals(-PI / 2, Fmath.within_90_Bounds(PI / 2), 1e-5f);
        assertEquals(90f, Fmath.rToD(PI / 2), 1e-4f);
    }
}
