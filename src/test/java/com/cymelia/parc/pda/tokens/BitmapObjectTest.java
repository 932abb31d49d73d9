/*
 * Turns a binary image with two dots into bitmap objects and checks the gap distance between them.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.objectspace.jgl.DList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class BitmapObjectTest {

    @Test
    public void theDistanceBetweenTwoDotsIsTheGapBetweenThem() {
        // A one-bit image, so each dot is a single connected figure.
        BufferedImage image = new BufferedImage(30, 10, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 30, 10);
        g.setColor(Color.black);
        // two 2 by 2 dots, 8 pixels apart
        g.fillRect(5, 5, 2, 2);
        g.fillRect(15, 5, 2, 2);
        g.dispose();
        DList bos = s.simpleCf2sToBOs(new Bitmap(image, 0f, 0f));
        assertEquals(2, bos.size());
        BitmapObject dot1 = (BitmapObject) bos.at(0), dot2 = (BitmapObject) bos.at(1);
        // The dots cover x 5–6 and 15–16, so the empty run is x 7–14, which is 8 pixels. The
        // tolerance of 1 allows for where the box edges fall.
        assertEquals(8f, BitmapObject.twoBOsDistance(dot1, dot2, false), 1f);
    }
}
