/*
 * Runs fibers together and checks that results return in input order, with a null slot and a
 * thrown exception both turned into result values.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Fiber.parallelize as the demo uses it: results in input order, a thrown exception as the result. */
public class FiberTest {

    /**
     * Returns 2 to the power i as a Double, and throws for a negative i so one slot fails.
     */
    private static Fiber power(final int i) {
        return new Fiber() {
            public Object runValue() {
                if (i < 0) throw new IllegalStateException("negative");
                return Math.pow(2.0, i);
            }
        };
    }

    @Test
    public void fibersRunInParallelAndReturnInOrder() {
        // The null slot and the failing fiber sit between good ones, which shows the results keep
        // their positions.
        Object[] results = Fiber.parallelize(new Fiber[] {power(0), power(3), null, power(-1), power(4)});
        assertEquals(1.0, results[0]);
        assertEquals(8.0, results[1]);
        assertNull(results[2]);
        // The exception itself, not a rethrow, is returned as the result for that slot.
        assertTrue(results[3] instanceof IllegalStateException);
        assertEquals(16.0, results[4]);
    }
}
