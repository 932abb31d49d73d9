package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;

import org.junit.Test;

public class WedgeTest {

    @Test
    public void theBoxOfAWedgeRunsFromItsBaseToItsTip() {
        // tip at (100, 50) pointing along +x, 60 degrees inside, sides of 10: the base is
        // 10 * cos(30 degrees) = 8.66 behind the tip
        Wedge wedge = new Wedge(100.0, 50.0, 0.0, Math.PI / 3.0, 10.0);

        BoundingBox bbox = wedge.getBoundingBox();
        assertEquals(100f, bbox.getLR_X(), 0.01f);
        assertEquals(91.34f, bbox.getUL_X(), 0.01f);
        assertEquals(95.67f, wedge.getPose().getXf(), 0.01f);
    }
}
