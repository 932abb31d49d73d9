/*
 * Two checks of the clustering code. Two boxes too far apart for any pair give a null result from
 * runTreeClustering and stay as its root clusters. The default rule, given three leaves and a
 * threshold of zero, builds one pair per two leaves, each scored zero.
 */
package com.cymelia.parc.pda.clustering2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.ArrayList;

import org.junit.Test;

public class HierarchicalClusteringTest {

    @Test
    public void boxesTooFarApartToPairStayAsTheRootClusters() {
        ArrayList<ISimpleCluster2> leaves = new ArrayList<ISimpleCluster2>();
        // Two 10 by 10 boxes with a gap of 90 between them along x.
        leaves.add(new BoundingBoxClusterNode(new BoundingBox(0, 0, 10, 10)));
        leaves.add(new BoundingBoxClusterNode(new BoundingBox(100, 0, 110, 10)));
        HierarchicalClustering hc = new HierarchicalClustering();
        // the two boxes score about 0.9 as a pair, so no pair hypothesis is built
        hc.setScoreThreshold(0.5);

        assertNull(hc.runTreeClustering(leaves));
        // With no pair built, the root clusters are the leaves exactly as passed in.
        assertEquals(leaves, hc.getRootClusters());
    }

    /**
     * A public static nested subclass with a leaf constructor and a pair constructor, so the
     * default rule is handed a concrete node class.
     */
    public static class BaselineNode extends SimpleClusterNode {
        public BaselineNode(PPDRoot object, ISimpleClusterRule rule) {
            super(object, rule);
        }

        public BaselineNode(ISimpleCluster2 child1, ISimpleCluster2 child2, PPDRoot object, double score) {
            super(child1, child2, object, score);
        }
    }

    @Test
    public void defaultRulePairsEveryTwoClustersAtScoreZero() {
        ISimpleClusterRule rule = new ISimpleClusterRule.DefaultClusterRule(BaselineNode.class);
        ArrayList<ISimpleCluster2> leaves = new ArrayList<ISimpleCluster2>();
        for (int i = 0; i < 3; i++) {
            // Each leaf wraps its own fresh PPDRoot.
            leaves.add(new BaselineNode(new PPDRoot(), rule));
        }

        // Three leaves give 3 choose 2 = 3 unordered pairs, the size asserted next.
        ArrayList<ISimpleCluster2> pairs = rule.buildInitialPairwiseClusters(leaves, 0.0);

        assertEquals(3, pairs.size());
        for (ISimpleCluster2 pair : pairs) {
            assertEquals(0.0, pair.getScore(), 0.0);
        }
    }
}
