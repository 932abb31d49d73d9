/*
 * Checks connected-component labelling of small black-and-white images under 8- and
 * 4-connectivity. It also checks HaarFilterResponseExtractor's integral-image sums and standard
 * deviation, on matrices small enough to work out by hand.
 */
package com.lanbetix.pda.imageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ConnectedComponentsAndIntegralImageTest {

    /**
     * Builds an RGB image from strings, one per row, where X is black and any other character
     * white. Every row must be as long as the first.
     */
    private static BufferedImage bitmap(String... rows) {
        BufferedImage bimg = new BufferedImage(rows[0].length(), rows.length, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                bimg.setRGB(x, y, rows[y].charAt(x) == 'X' ? 0x000000 : 0xFFFFFF);
            }
        }
        return bimg;
    }

    @Test
    public void diagonalNeighboursJoinOnlyUnder8ConnectivityAndRowsDoNotWrap() {
        BufferedImage bimg = bitmap(
                "XX....",
                ".....X",
                "X.X...",
                "...X..");
        MatrixInt2D labels8 = ConnectedComponents.find8ConnectedComponents(bimg, ConnectedComponents.WhiteIsBackgroundBinarizer);
        MatrixInt2D labels4 = ConnectedComponents.find4ConnectedComponents(bimg, ConnectedComponents.WhiteIsBackgroundBinarizer);
        // 8-connectivity joins (2,2) and (3,3) diagonally, giving the pair in row 0, the pair
        // across rows 2 and 3, and the single pixels at (5,1) and (0,2): four in all. Under
        // 4-connectivity the diagonal pair splits, giving five.
        assertEquals(4, ConnectedComponents.findNumConnecetedComponents(labels8));
        assertEquals(5, ConnectedComponents.findNumConnecetedComponents(labels4));
        assertEquals(labels8.get(2, 2), labels8.get(3, 3));
        // (5,1) ends one row and (0,2) starts the next, so they are neighbours in row-major order.
        // Different labels show that rows do not wrap.
        assertNotEquals(labels8.get(5, 1), labels8.get(0, 2));
        // Background pixels get label 0.
        assertEquals(0, labels8.get(1, 1));
    }

    @Test
    public void imageThatIsAllForegroundIsOneComponent() {
        MatrixInt2D labels = ConnectedComponents.find8ConnectedComponents(bitmap("XX", "XX"), ConnectedComponents.WhiteIsBackgroundBinarizer);
        assertEquals(1, ConnectedComponents.findNumConnecetedComponents(labels));
    }

    @Test
    public void standardDeviationOfABinaryRegion() {
        // Pixels 0 and 1: mean 1/2 and deviation 1/2, returned plus 1.
        HaarFilterResponseExtractor haar = new HaarFilterResponseExtractor(new MatrixInt2D(2, 1, new int[] {0, 1}),
                HaarFilterResponseExtractor.OPTIONS.UPRIGHT, HaarFilterResponseExtractor.OPTIONS.SQUARED);
        assertEquals(1.5, haar.stdDevUpright(0, 1, 0, 0), 1e-12);
    }

    @Test
    public void integralImageGivesRectangleSums() {
        MatrixInt2D m = new MatrixInt2D(4, 3, new int[] {
                1, 2, 3, 4,
                5, 6, 7, 8,
                9, 10, 11, 12});
        // The integral at the last cell, (3,2), holds the sum of all twelve values: 1 + … + 12 =
        // 78.
        assertEquals(78, HaarFilterResponseExtractor.computeUprightIntegral(m).get(3, 2));
        HaarFilterResponseExtractor haar = new HaarFilterResponseExtractor(m);
        // Columns 1 to 2 and rows 0 to 1 inclusive cover 2, 3, 6 and 7. In the next check, x from
        // -2 to 1 and y from -1 to 0 leave only row 0, columns 0 and 1, inside the image, which
        // gives 1 + 2.
        assertEquals(2 + 3 + 6 + 7, haar.uprightAreaSum(1, 2, 0, 1));
        // Parts outside the image count as zero.
        assertEquals(1 + 2, haar.uprightAreaSumWithLimitChecks(-2, 1, -1, 0));
    }
}
