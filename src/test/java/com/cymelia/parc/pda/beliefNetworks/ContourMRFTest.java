/*
 * Builds a contour Markov random field from three straight strokes and checks its node count and
 * the class of node 1, with the solution type switched away from belief propagation for that one
 * test. A second test checks that BasicMRFNode.getKey gives a different key for every ordered pair
 * of distinct nodes.
 */
package com.cymelia.parc.pda.beliefNetworks;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.objectspace.jgl.DList;

import org.junit.Test;

public class ContourMRFTest {

    /**
     * Samples 30 evenly spaced points from start to end inclusive: i = 0 gives (x0, y0) and i = 29
     * gives (x1, y1).
     */
    private static CurvilinearObject line(double x0, double y0, double x1, double y1) {
        int n = 30;
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = x0 + (x1 - x0) * i / (n - 1);
            ys[i] = y0 + (y1 - y0) * i / (n - 1);
        }
        return new CurvilinearObject(new CurveArray(xs, ys, 0));
    }

    /**
     * Two horizontal strokes along y = 10 with a gap of 10 between x = 100 and x = 110, and a
     * vertical stroke from (100, 20) to (100, 100) whose top end lies 10 below the first stroke's
     * right end.
     */
    private static DList threeStrokes() {
        DList cos = new DList();
        cos.add(line(10, 10, 100, 10));
        cos.add(line(110, 10, 200, 10));
        cos.add(line(100, 20, 100, 100));
        return cos;
    }

    @Test
    public void networkIsBuiltWithoutBeliefPropagation() {
        // The solution type is a static setting; the finally block puts BELIEF_PROP back even when
        // an assertion fails, so later tests see it.
        MarkovRandomField.setSolutionType(1);
        try {
            ContourMRF mrf = new ContourMRF(threeStrokes());
            // per stroke an interior and two end nodes, per end a null vc and two selectors, and
            // one vc for the aligned pair of horizontal strokes
            assertEquals(9 + 6 + 1 + 12, mrf.m_num_nodes);
            assertEquals(EndContourMRFNode.class, mrf.getIthNode(1).getClass());
        } finally {
            MarkovRandomField.setSolutionType(MarkovRandomField.BELIEF_PROP);
        }
    }

    @Test
    public void pairKeysOfDistinctNodePairsDiffer() {
        BasicMRFNode[] nodes = new BasicMRFNode[20];
        for (int i = 0; i < nodes.length; i++) {
            // Twenty anonymous subclass instances, each a distinct object with no state set.
            nodes[i] = new BasicMRFNode() {};
        }
        HashSet<Long> keys = new HashSet<Long>();
        for (BasicMRFNode a : nodes) {
            for (BasicMRFNode b : nodes) {
                // Self pairs are skipped and both orders of each pair are added, so 380 distinct
                // keys means no two pairs collide, reversed pairs included.
                if (a != b) {
                    keys.add(BasicMRFNode.getKey(a, b));
                }
            }
        }
        assertEquals(20 * 19, keys.size());
    }
}
