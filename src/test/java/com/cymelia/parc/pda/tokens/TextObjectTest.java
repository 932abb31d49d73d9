/*
 * Estimates the character height of a page image from its ink blobs.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class TextObjectTest {

    @Test
    public void charHeightOfAPageOfCharSizedBlobsIsTheirHeight() {
        BufferedImage image = new BufferedImage(300, 80, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 80);
        g.setColor(Color.black);
        // Twelve blobs, each 12 wide and 20 high and spaced 22 apart, give a uniform height of 20
        // for the estimate to find.
        for (int i = 0; i < 12; i++) {
            g.fillRect(10 + i * 22, 30, 12, 20);
        }
        g.dispose();

        int height = TextObject.estimateCharacterHeightInBitmapPageImage(new Bitmap(image, 0f, 0f));

        // The tolerance of 1 allows for pixel rounding in the estimate.
        assertEquals(20, height, 1);
    }
}
