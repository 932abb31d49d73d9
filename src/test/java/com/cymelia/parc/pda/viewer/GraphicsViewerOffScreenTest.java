package com.cymelia.parc.pda.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

public class GraphicsViewerOffScreenTest {

    @Test
    public void aWordIsDrawnAsItsBoxAndTextInTheModeColour() throws Exception {
        final BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 60);
        g.dispose();
        GraphicsViewer viewer = new GraphicsViewer(new JPanel() {
            @Override
            public Graphics getGraphics() {
                return image.createGraphics();
            }
        });
        TextObject word = new TextObject("Hi", new BoundingBox(10, 30, 70, 50));

        viewer.view((IPPDRoot) word, 0L, s.red);

        int red = Color.red.getRGB();
        assertEquals(red, image.getRGB(40, 30));
        assertEquals(red, image.getRGB(70, 40));
        assertEquals(Color.white.getRGB(), image.getRGB(40, 40));
        int textPixels = 0;
        for (int y = 0; y < 21; y++) {
            for (int x = 10; x < 40; x++) {
                if (image.getRGB(x, y) != Color.white.getRGB()) {
                    textPixels++;
                }
            }
        }
        assertTrue("text drawn above the box", textPixels > 0);
    }
}
