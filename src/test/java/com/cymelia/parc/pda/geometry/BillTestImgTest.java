/*
 * Draws a 640 by 440 page of four text lines and a 3-pixel ruled line, turned 4 degrees about its
 * centre, and saves it as image.jpg in a temporary folder. BillTestImg.main is run on that folder,
 * and the ocr-image.png it writes is read back. The output must be about twice the page size, hold
 * exactly two colours in a sampled grid, and show a black run along one row longer than the skewed
 * input can hold.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BillTestImg on a folder holding a page turned 4 degrees: ocr-image.png comes out upsampled two
 * times, black and white, and level again, so the ruled line lies along pixel rows.
 */
public class BillTestImgTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Longest run of black pixels along any row. */
    private static int longestRowRun(BufferedImage img) {
        // Counts only pure black pixels, with the alpha byte masked away; any other value,
        // antialiased grey included, resets the run.
        int best = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            int run = 0;
            for (int x = 0; x < img.getWidth(); x++) {
                run = (img.getRGB(x, y) & 0xffffff) == 0 ? run + 1 : 0;
                best = Math.max(best, run);
            }
        }
        return best;
    }

    @Test
    public void skewedPageComesOutLevelUpsampledAndThresholded() throws Exception {
        BufferedImage page = new BufferedImage(640, 440, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 440);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The rotation is set before any drawing, so the text and the ruled line are both turned
        // about the centre (320, 220).
        g.rotate(Math.toRadians(4), 320, 220);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 26));
        String[] lines = {"The quick brown fox jumps over", "the lazy dog. Pack my box with",
            "five dozen liquor jugs, and then", "sphinx of black quartz, judge"};
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], 80, 110 + 55 * i);
        g.setStroke(new BasicStroke(3f));
        // The line is 480 long; turned 4 degrees it climbs about 480 * sin 4° ≈ 33 pixels, so its
        // black pixels spread over many rows.
        g.drawLine(80, 350, 560, 350);
        g.dispose();
        File dir = tmp.getRoot();
        // JPEG compression adds grey noise, which the tool's thresholding has to remove.
        ImageIO.write(page, "jpg", new File(dir, "image.jpg"));
        assertTrue("skewed input has no long row run", longestRowRun(page) < 120);

        BillTestImg.main(new String[] {dir.getPath()});

        BufferedImage out = ImageIO.read(new File(dir, "ocr-image.png"));
        // two times the page, plus the corners that levelling turns in
        assertTrue(out.getWidth() >= 2 * page.getWidth() && out.getWidth() < 2.25 * page.getWidth());
        assertTrue(out.getHeight() >= 2 * page.getHeight() && out.getHeight() < 2.25 * page.getHeight());
        Set<Integer> colours = new HashSet<Integer>();
        // Every third pixel in each direction is sampled, which is enough to find any colour
        // beyond the two.
        for (int y = 0; y < out.getHeight(); y += 3)
            for (int x = 0; x < out.getWidth(); x += 3)
                colours.add(out.getRGB(x, y) & 0xffffff);
        assertEquals(2, colours.size());
        // The 480-pixel line doubled is 960 long, so a run above 800 means most of it now lies
        // along a single row.
        assertTrue("the ruled line is level again", longestRowRun(out) > 800);
    }
}
