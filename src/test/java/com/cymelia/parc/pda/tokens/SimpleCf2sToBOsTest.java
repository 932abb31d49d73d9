/*
 * Turns a binary image into one bitmap object per ink blob and checks that a blob's box follows
 * pixel edges.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.objectspace.jgl.DList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class SimpleCf2sToBOsTest {

    @Test
    public void eachInkBlobOfAGeneratedPageBecomesOneBitmapObject() {
        BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.black);
        // Blobs of 10 by 8 and 20 by 12 are kept apart, so each forms its own figure.
        g.fillRect(5, 5, 10, 8);
        g.fillRect(30, 20, 20, 12);
        g.dispose();

        DList bos = s.simpleCf2sToBOs(new Bitmap(image, 0f, 0f));

        assertEquals(2, bos.size());
        BoundingBox big = ((BitmapObject) bos.at(0)).getBoundingBox();
        // The list order is not relied on. The small blob's box is 10 wide and the large one's is
        // 20, so a width under 15 picks out the small one.
        if (big.getWidth() < 15) {
            big = ((BitmapObject) bos.at(1)).getBoundingBox();
        }
        // the box runs along the pixel edges: pixels 30..49 give 29.5..49.5
        assertEquals(29.5f, big.getBoundingBoxUpperLeftX(), 0);
        // Rows 20 to 31 give 19.5 to 31.5, by the same half-pixel rule as the columns.
        assertEquals(19.5f, big.getBoundingBoxUpperLeftY(), 0);
        assertEquals(49.5f, big.getBoundingBoxLowerRightX(), 0);
        assertEquals(31.5f, big.getBoundingBoxLowerRightY(), 0);
    }
}
