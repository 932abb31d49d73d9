package com.cymelia.parc.pda.applications.kirtas;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Corners and spine side of a light page with a shaded gutter on a dark cradle. */
public class BookCornerDetectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cornersAndSpineOfAShrunkPortraitScan() throws Exception {
        // portrait, so it is turned a quarter clockwise: the gutter on the left becomes the top
        BufferedImage scan = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scan.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, 300, 400);
        g.setColor(new Color(225, 225, 225));
        g.fillRect(40, 50, 220, 300);
        g.setColor(new Color(170, 170, 170));
        g.fillRect(40, 50, 12, 300);
        g.dispose();
        File file = new File(tmp.getRoot(), "page0001.png");
        ImageIO.write(scan, "png", file);

        BookPage bp = BookCornerDetect.loadImageFindApproximateCornersThenRefine(file.getPath());

        // landscape corners (x, y) = (399 - y, x), times the shrink factor 4
        assertEquals(1, bp.getSpinePosition());
        assertEquals(4 * 50, bp.getUlc().getXf(), 6);
        assertEquals(4 * 40, bp.getUlc().getYf(), 6);
        assertEquals(4 * 349, bp.getLrc().getXf(), 6);
        assertEquals(4 * 259, bp.getLrc().getYf(), 6);
    }
}
