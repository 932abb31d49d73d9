/*
 * Runs the river pipeline on a rendered two-line page, from image to bitmap objects, ridge links,
 * clusters, rivers and finally the best-first merge. It then checks that the merge finishes,
 * shrinks the river list, and leaves every support role pointing at a surviving river. A second
 * test finds the dip in a spacing histogram.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.clustering.SimpleCluster;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.relations.BORiverSupportRole;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import org.junit.Test;

public class BORiverMergeTest {

    /** The river steps of Structure Selected (scanscribe_02/05) on two lines of text. */
    @Test(timeout = 10000)
    public void mergingRiversOfTwoTextLinesEndsAndLeavesNoRoleOnAnObsoleteRiver() {
        // Two lines of 48-point text on white, 80 pixels apart, give the merge overlapping river
        // candidates to work on.
        BufferedImage image = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 600, 200);
        g.setColor(Color.black);
        g.setFont(new Font("SansSerif", Font.PLAIN, 48));
        g.drawString("Hello world", 20, 70);
        g.drawString("second line", 20, 150);
        g.dispose();

        Bitmap bitmap = new Bitmap(image, 0f, 0f);
        // Transparency is set before the connected figures are taken from the image.
        bitmap.makeBackgroundTransparent();
        DList bos = new DList();
        // Dust figures are dropped before each remaining figure becomes a bitmap object.
        Enumeration e = VoronoiRidgeSegment.filterOutDustBitmaps(
                bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity)).elements();
        while (e.hasMoreElements())
            bos.add(new BitmapObject((Bitmap) e.nextElement()));
        DList boss = BitmapObject.filterOutlierSizeBitmapObjects(bos);
        // Both the weighting factor and the cluster rule below are static settings, so they
        // persist into any later test in the same JVM.
        VoronoiRidgeSegment.setOrWeightingFactor(5f);
        // Ridge segments come from the binary alpha plane; consolidation must follow, since it
        // turns the segments into the links the clustering reads.
        VoronoiRidgeSegment.dtRidgeSegments(bitmap.makeBinaryBitmapOfAlphaPlane(), boss);
        BitmapObject.consolidateBOsVoronoiRidgeSegmentsIntoBOLinks(boss);
        SimpleCluster.setClusterRule(SimpleCluster.SIMPLE_BITMAP_OBJECT_PROXIMITY_CLUSTER_RULE);
        SimpleBitmapObjectProximityCluster root =
                (SimpleBitmapObjectProximityCluster) SimpleCluster.runTreeClustering(boss);
        // Clusters scoring under 0.8 are cut first, then clusters under 0.2 stability, and rivers
        // are made from what is left.
        DList bors = BORiver.makeBORiversFromClusters(SimpleCluster.pruneClustersByStability(
                SimpleCluster.pruneClustersByScore(root.returnDescendentsSortedByScore(), 0.8f), 0.2f));
        // The count is taken before the merge, because the merge returns a new list that the
        // assert compares against it.
        int river_count = bors.size();

        // The timeout on this test bounds the merge loop, whose ending is part of what is checked.
        DList merged = BORiver.bestFirstMergeCompatibleOverlappingBORiverPairs(
                BORiver.findBORiverPairsThatShareSupport(boss), bors);

        assertTrue(merged.size() < river_count);
        // every role left on a bitmap object supports a river that is still there
        for (e = boss.elements(); e.hasMoreElements();) {
            // An object with no river support roles yields null and is skipped.
            OrderedSet roles = ((BitmapObject) e.nextElement()).getRelationsOfType("BORiverSupportRole");
            if (roles == null) continue;
            for (Enumeration r = roles.elements(); r.hasMoreElements();)
                assertTrue(merged.contains(((BORiverSupportRole) r.nextElement()).getSupportedBORiver()));
        }
    }

    /** Word spacing: neighbouring bos that sit very close together fill the first histogram bin. */
    @Test
    public void dipIsFoundWhenTheFirstSpacingBinIsFilled() {
        // The peaks sit at bins 2 and 4 (value 4), and bin 3 between them holds 1, so 3 is the
        // dip. The filled bin 0 must not count as a peak edge.
        float[] histogram = {1, 0, 4, 1, 4, 0};
        // The one-element float array is passed as a second argument; its contents are not
        // checked.
        assertEquals(3, BORiver.findBiggestDipBetweenPeaks(histogram, new float[1]));
    }
}
