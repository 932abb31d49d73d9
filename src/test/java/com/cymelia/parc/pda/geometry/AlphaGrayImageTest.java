/*
 * Builds a 6 by 5 grey image whose alpha plane is opaque only over columns 1 to 3 of rows 1 and 2,
 * with one marked grey value inside that block. It checks the binary mask made from the alpha and
 * the copy cut to the region of foreground pixels.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import jigl.image.BinaryImage;

import org.junit.Test;

/** The alpha plane of a grey image: its foreground mask and the crop to its foreground. */
public class AlphaGrayImageTest {

    /** A 6 by 5 image, transparent except the opaque block x 1..3, y 1..2. */
    private static AlphaGrayImage imageWithOpaqueBlock() {
        AlphaGrayImage image = new AlphaGrayImage(6, 5);
        // Both the alpha and the grey arrays are indexed [y][x].
        byte[][] alpha = image.getAlphaArray();
        for (int y = 0; y < 5; y++)
            for (int x = 0; x < 6; x++)
                alpha[y][x] = (x >= 1 && x <= 3 && y >= 1 && y <= 2) ? (byte) 0xff : (byte) 0;
        // Row 2, column 3 is the last row and last column of the opaque block, the corner a crop
        // that dropped its end row or column would lose.
        image.getData()[2][3] = (byte) 77;
        return image;
    }

    @Test
    public void opaquePixelsAreTheForegroundOfTheAlphaMask() {
        BinaryImage mask = imageWithOpaqueBlock().getAlphaAsBinaryImage(1);
        // The first corner and the last corner of the block are foreground; (0, 0) outside it is
        // not.
        assertEquals(1, mask.getData()[1][1]);
        assertEquals(1, mask.getData()[2][3]);
        assertEquals(0, mask.getData()[0][0]);
    }

    @Test
    public void croppingToTheForegroundKeepsItsLastRowAndColumn() {
        AlphaGrayImage crop = (AlphaGrayImage) imageWithOpaqueBlock().copy(
                imageWithOpaqueBlock().returnROIofForegroundPixels());
        // Columns 1 to 3 give a width of 3 and rows 1 and 2 a height of 2, so the region's bounds
        // are inclusive.
        assertEquals(3, crop.X());
        assertEquals(2, crop.Y());
        // The crop drops the block's offset of 1 in each direction, so source (3, 2) becomes
        // [1][2] in both planes.
        assertEquals((byte) 0xff, crop.getAlphaArray()[1][2]);
        assertEquals(77, crop.getData()[1][2]);
    }
}
