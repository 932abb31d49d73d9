package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SentencePointAndClickImageAnalysisTest {

    /** Line edges at 10 and far off at 200: each value is one member, so no cluster of two. */
    @Test
    public void eachValueCountsOnceInItsCluster() {
        assertEquals(0, SentencePointAndClickImageAnalysis.clusterSomeValues(new float[] { 10f, 200f }, 2).length);
        assertEquals(10f, SentencePointAndClickImageAnalysis.clusterSomeValues(new float[] { 10f, 10f, 200f }, 2)[0], 0f);
    }
}
