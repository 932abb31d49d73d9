/*
 * Draws tokens through GraphicsViewer into an off-screen BufferedImage by giving the viewer a
 * JPanel whose getGraphics paints into that image. One test checks that a TextObject is drawn as
 * its box outline plus text in the given colour. The other checks that junctions of four or five
 * ends leave their centre pixel untouched.
 */
package com.cymelia.parc.pda.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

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
        // Each getGraphics call returns a fresh Graphics2D on the image, so whatever the viewer
        // draws lands in image.
        GraphicsViewer viewer = new GraphicsViewer(new JPanel() {
            @Override
            public Graphics getGraphics() {
                return image.createGraphics();
            }
        });
        // The asserts below take this box to span x 10 to 70 and y 30 to 50: (40,30) lies on its
        // top edge, (70,40) on its right edge, and (40,40) is inside and stays white.
        TextObject word = new TextObject("Hi", new BoundingBox(10, 30, 70, 50));

        viewer.view((IPPDRoot) word, 0L, s.red);

        int red = Color.red.getRGB();
        assertEquals(red, image.getRGB(40, 30));
        assertEquals(red, image.getRGB(70, 40));
        assertEquals(Color.white.getRGB(), image.getRGB(40, 40));
        // Counts non-white pixels in x 10 to 39 and y 0 to 20, the band above the box's top edge
        // at y 30, where the text is expected.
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

    @Test
    public void theInterpretationOfAJunctionOfFourOrFiveEndsIsNotDrawn() throws Exception {
        // The image is never filled, so it keeps TYPE_INT_RGB's initial black, and any drawing at
        // the junction centre would change the pixel at (50,30).
        final BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        GraphicsViewer viewer = new GraphicsViewer(new JPanel() {
            @Override
            public Graphics getGraphics() {
                return image.createGraphics();
            }
        });
        for (int degree = 4; degree <= 5; degree++) {
            // the ends at (50,30) of straight curves drawn out from there
            ArrayList<EndToken> ends = new ArrayList<EndToken>();
            for (int k = 0; k < degree; k++) {
                float[] xs = new float[10];
                float[] ys = new float[10];
                for (int i = 0; i < 10; i++) {
                    // Curve k runs out from (50,30) at angle 2πk/degree through ten points 2 units
                    // apart, so the ends are spread evenly around the centre.
                    xs[i] = 50 + 2 * i * (float) Math.cos(2 * Math.PI * k / degree);
                    ys[i] = 30 + 2 * i * (float) Math.sin(2 * Math.PI * k / degree);
                }
                ends.add(new CurvilinearObject(new CurveArray(xs, ys, 0)).getHeadEnd());
            }
            // no drawing table holds interpretations of four or five ends
            viewer.view((IPPDRoot) new MatchableJunctionObject(ends), 0x800L, s.red);
        }
        // The centre pixel is still black after both views, so neither junction drew anything
        // there.
        assertEquals(Color.black.getRGB(), image.getRGB(50, 30));
    }
}
