/*
 * Builds ridge segments over a grid of flow field objects and checks that the histogram distance
 * between two neighbours is finite.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertTrue;

import com.objectspace.jgl.DList;

import org.junit.Test;

public class VoronoiRidgeSegmentTest {

    @Test
    public void neighbouringFlowFieldObjectsShareRidgesAndGetAFiniteDistance() {
        DList ffos = new DList();
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // A 4 by 4 grid with a 10 pitch, where every second row is shifted 3 in x so the
                // points are not fully regular. The object at index 4i + j is at column i and row
                // j.
                ffos.add(new FlowFieldObject(20f + 10f * i + (j % 2) * 3f, 20f + 10f * j));
            }
        }
        VoronoiRidgeSegment.dtRidgeSegmentsForFlowFieldObjects(ffos, true);

        // Indexes 5 and 6 are (i = 1, j = 1) at (33, 30) and (i = 1, j = 2) at (30, 40), vertical
        // neighbours that should share a ridge.
        FlowFieldObject a = (FlowFieldObject) ffos.at(5);
        FlowFieldObject b = (FlowFieldObject) ffos.at(6);
        float d = VoronoiRidgeSegment.histogramEMDLeftFFOs(a, b);

        // The bound of 1,000,000 only checks that the distance is finite.
        assertTrue("distance " + d, d < 1000000f);
    }
}
