/*
 * Checks how a cluster made by merging two pair clusters is scored. Five 10 by 10 boxes are
 * placed, four in a row and one below the third, and all five are set as the static list of all
 * objects. The merged cluster's score must equal the proximity group score of its support atoms
 * among that list, computed with the class's dilation radius.
 */
package com.cymelia.parc.pda.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ProximityGroup2;
import com.objectspace.jgl.DList;

import org.junit.Test;

public class BitmapObjectRectilinearProximityClusterTest {

    /**
     * A 10 by 10 box with its upper left corner at (x, y), its Voronoi ridge segment links
     * cleared.
     */
    private static BitmapObject box(float x, float y) {
        BitmapObject bo = new BitmapObject();
        bo.setBoundingBox(new BoundingBox(x, y, x + 10, y + 10));
        bo.clearVoronoiRidgeSegmentLinks();
        return bo;
    }

    @Test
    public void mergingTwoClustersScoresTheMergedGroup() {
        // The four boxes start at x = 0, 15, 30 and 45, leaving gaps of 5 between neighbours.
        BitmapObject bo1 = box(0, 0);
        BitmapObject bo2 = box(15, 0);
        BitmapObject bo3 = box(30, 0);
        BitmapObject bo4 = box(45, 0);
        // The distractor's top at y = 18 lies 8 below the bottom of bo3 at y = 10.
        BitmapObject distractor = box(30, 18);
        DList all = new DList();
        all.add(bo1);
        all.add(bo2);
        all.add(bo3);
        all.add(bo4);
        all.add(distractor);
        // The all-objects list is set through a static method, so it is shared by every cluster
        // instance rather than held per cluster.
        BitmapObjectRectilinearProximityCluster.setAllTOsList(all);

        BitmapObjectRectilinearProximityCluster left = new BitmapObjectRectilinearProximityCluster(bo1, bo2);
        BitmapObjectRectilinearProximityCluster right = new BitmapObjectRectilinearProximityCluster(bo3, bo4);
        BitmapObjectRectilinearProximityCluster merged = new BitmapObjectRectilinearProximityCluster(left, right);

        // The expected value comes from the same scoring helper, fed the merged group's support
        // atoms, the full list and the class's radius.
        float expected = ProximityGroup2.figureGroupScoreAmongDistractors(merged.getSupportAtoms(), all,
                BitmapObjectRectilinearProximityCluster.m_dilation_radius);
        // Rules out a match of two zero scores, which would pass without any scoring taking place.
        assertTrue(expected != 0.0f);
        assertEquals(expected, merged.getScore(), 0.0f);
    }
}
