/*
 * Draws two bold words on a 600 by 100 page, loads the page as a Bitmap and scrambles the region
 * from (10, 10) to (300, 90) that holds the first word. The dark pixels of each half are then
 * compared before and after. The left half must keep much of its ink but in new places. The right
 * half must give the same position hash as before.
 */
package com.cymelia.parc.pda.applications.obfuscation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The characters inside the region are scrambled in place; the rest of the page is left alone. */
public class ImageObfuscatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts pixels whose low byte is below 128 in columns x0 to x1 - 1 and rows 0 to 98. Their
     * positions are hashed in scan order, so ink that moves changes the hash even when the count
     * stays the same.
     */
    static int[] darkPixels(BufferedImage image, int x0, int x1) {
        int n = 0, hash = 0;
        for (int y = 0; y < 99; y++)
            for (int x = x0; x < x1; x++)
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    n++;
                    hash = 31 * hash + y * 1000 + x;
                }
        return new int[] { n, hash };
    }

    @Test
    public void onlyTheRegionIsScrambled() throws Exception {
        BufferedImage page = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // The blue part of the pale yellow, 230, is above the threshold of 128, so only text
        // counts as dark.
        g.setColor(new Color(255, 255, 230));
        g.fillRect(0, 0, 600, 100);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString("SECRET", 20, 65);
        g.drawString("PUBLIC", 320, 65);
        g.dispose();
        File png = new File(tmp.getRoot(), "page.png");
        ImageIO.write(page, "png", png);
        Bitmap bitmap = Util.loadImageReturnBitmap(png.getPath());

        ImageObfuscator.obfuscateBitmapRegion(bitmap, new BoundingBox(10, 10, 300, 90));

        // (the cut leaves the page one pixel short at the right and bottom edges)
        BufferedImage after = (BufferedImage) bitmap.getAwtImage2();
        int[] secret = darkPixels(page, 0, 300), secret_after = darkPixels(after, 0, 300);
        // More than half the original ink must remain, so a region that was simply blanked would
        // fail.
        assertTrue(secret_after[0] > secret[0] / 2);
        // The same pixel count with the ink moved still changes this hash.
        assertTrue(secret[1] != secret_after[1]);
        assertEquals(darkPixels(page, 300, 599)[1], darkPixels(after, 300, 599)[1]);
    }
}
