package com.cymelia.parc.pda.clustering2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymelia.parc.pda.geometry.BoundingBox;

import java.util.ArrayList;

import org.junit.Test;

public class HierarchicalClusteringTest {

    @Test
    public void boxesTooFarApartToPairStayAsTheRootClusters() {
        ArrayList<ISimpleCluster2> leaves = new ArrayList<ISimpleCluster2>();
        leaves.add(new BoundingBoxClusterNode(new BoundingBox(0, 0, 10, 10)));
        leaves.add(new BoundingBoxClusterNode(new BoundingBox(100, 0, 110, 10)));
        HierarchicalClustering hc = new HierarchicalClustering();
        // the two boxes score about 0.9 as a pair, so no pair hypothesis is built
        hc.setScoreThreshold(0.5);

        assertNull(hc.runTreeClustering(leaves));
        assertEquals(leaves, hc.getRootClusters());
    }
}
