/*
 * Checks that the connected figures a bitmap returns, after its background is made transparent,
 * match a separate count of dark components. That count is a breadth-first search over 8-connected
 * dark pixels of the same image, with dark meaning a low byte below 128. Three pages are compared:
 * thin sans-serif text with a 20-pixel margin, the same page cropped tight to its ink, and italic
 * serif text with a 4-pixel margin. Each test is limited to 20 seconds.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;

import org.junit.Test;

/**
 * Connected figures of drawn text, as Structure Selected and Connected Figures ask for them: one
 * piece for each 8-connected dark component, returned, for thin strokes and for slanted ones.
 */
public class ConnectedFiguresOfTextTest {

    /**
     * Two strings on a white image of width + 2 * margin by height + 2 * margin; for 300, 60 and
     * 20 that is 340 by 100, with baselines at y = 74 and y = 46.
     */
    private static BufferedImage text(Font font, int width, int height, int margin) {
        BufferedImage img = new BufferedImage(width + 2 * margin, height + 2 * margin, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.black);
        g.setFont(font);
        g.drawString("The quick brown fox 42, jumps over", margin, margin + height - 6);
        g.drawString("nopqrstuvwxyz %&@#$ (brackets) [x]", margin, margin + height / 2 - 4);
        g.dispose();
        return img;
    }

    /**
     * Cuts the image to the smallest box holding every dark pixel; it expects at least one dark
     * pixel, since none leaves x1 and y1 at -1.
     */
    private static BufferedImage cropToInk(BufferedImage img) {
        int x0 = img.getWidth(), y0 = img.getHeight(), x1 = -1, y1 = -1;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if (dark(img, x, y)) {
                    x0 = Math.min(x0, x); y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x); y1 = Math.max(y1, y);
                }
        BufferedImage crop = new BufferedImage(x1 - x0 + 1, y1 - y0 + 1, BufferedImage.TYPE_INT_RGB);
        // Drawing the subimage into a new image copies its pixels, so the crop does not share a
        // raster with the page.
        crop.getGraphics().drawImage(img.getSubimage(x0, y0, crop.getWidth(), crop.getHeight()), 0, 0, null);
        return crop;
    }

    private static boolean dark(BufferedImage img, int x, int y) {
        // Tests only the lowest byte of the RGB value, the blue channel, against 128.
        return (img.getRGB(x, y) & 0xff) < 128;
    }

    private static int darkComponents(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight(), count = 0;
        // One flag per pixel at index y * w + x, matching the start % w and start / w split below.
        boolean[] seen = new boolean[w * h];
        for (int start = 0; start < w * h; start++) {
            if (seen[start] || !dark(img, start % w, start / w)) continue;
            count++;
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            queue.add(start);
            seen[start] = true;
            while (!queue.isEmpty()) {
                int p = queue.poll();
                // All eight neighbours are tried, diagonals included; the centre is already marked
                // seen and is skipped.
                for (int dy = -1; dy <= 1; dy++)
                    for (int dx = -1; dx <= 1; dx++) {
                        int x = p % w + dx, y = p / w + dy;
                        if (x < 0 || y < 0 || x >= w || y >= h || seen[y * w + x] || !dark(img, x, y)) continue;
                        // Pixels are marked when queued rather than when polled, so each enters
                        // the queue at most once.
                        seen[y * w + x] = true;
                        queue.add(y * w + x);
                    }
            }
        }
        return count;
    }

    private static void assertOnePiecePerComponent(String page, BufferedImage img) {
        Bitmap bitmap = new Bitmap(img, 0f, 0f);
        // The background is made transparent before the figures are taken from the mask.
        bitmap.makeBackgroundTransparent();
        assertEquals(page, darkComponents(img),
                bitmap.connectedFiguresMaskReturnBitmaps(ConnectedFigure2.m_default_connectivity).size());
    }

    @Test(timeout = 20000)
    public void thinTextTightAndWithAMarginGivesOnePiecePerDarkComponent() {
        BufferedImage page = text(new Font("SansSerif", Font.PLAIN, 16), 300, 60, 20);
        assertOnePiecePerComponent("with a margin", page);
        // Cropping tight puts ink on the image border, so figures touching the edges are checked
        // too.
        assertOnePiecePerComponent("cropped tight", cropToInk(page));
    }

    @Test(timeout = 20000)
    public void italicSerifTextGivesOnePiecePerDarkComponent() {
        // Only a 4-pixel margin around slanted serif glyphs.
        assertOnePiecePerComponent("italic serif", text(new Font("Serif", Font.ITALIC, 20), 420, 70, 4));
    }
}
