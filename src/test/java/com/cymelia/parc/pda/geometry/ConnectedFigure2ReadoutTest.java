/*
 * Draws a 60 by 40 grey page with five separate ink shapes, writes it as PNG and as TIFF, and
 * loads each file back through Util.loadImageReturnBitmap. The loaded bitmap is thresholded at 128
 * and read out into connected figures. Each figure's own bitmap is stamped into a counting grid at
 * its rounded position, and every ink pixel must be covered exactly once and every background
 * pixel not at all.
 */
package com.cymelia.parc.pda.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cymelia.parc.pda.util.Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jigl.image.BinaryImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An image file loaded, thresholded and read out into connected figures, as the trainer and the
 * page pipelines do; each figure's own bitmap, placed at its position, must give back exactly the
 * thresholded ink.
 */
public class ConnectedFigure2ReadoutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 1-pixel dot, a 2x2 dot, a ring with a hole, a diagonal pair and a bar: five figures. */
    private static BufferedImage page() {
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 60, 40);
        g.setColor(Color.BLACK);
        g.fillRect(3, 4, 1, 1);
        g.fillRect(8, 4, 2, 2);
        // A 9 by 9 square with a 3 by 3 white hole at its middle leaves a ring 3 pixels thick, one
        // figure with a hole.
        g.fillRect(15, 3, 9, 9);
        g.setColor(Color.WHITE);
        g.fillRect(18, 6, 3, 3);
        g.setColor(Color.BLACK);
        // These two pixels touch only at a corner, and the expected count of five takes them as
        // one figure, so diagonal neighbours join.
        g.fillRect(30, 5, 1, 1);
        g.fillRect(31, 6, 1, 1);
        g.fillRect(5, 25, 45, 3);
        g.dispose();
        return img;
    }

    private void readsOutFiveFiguresThatRebuildTheInk(String format) throws Exception {
        File file = tmp.newFile("page." + format);
        ImageIO.write(page(), format, file);
        Bitmap loaded = Util.loadImageReturnBitmap(file.getPath());
        assertNotNull(format, loaded);
        Bitmap ink = loaded.thresholdBitmap(128);
        BinaryImage inkImage = (BinaryImage) ink.getJiglImage();

        ConnectedFigure2[] figures = ConnectedFigure2.readoutFigures(ink);
        // Indexed [y][x], 40 rows by 60 columns, the size of the page.
        int[][] covered = new int[40][60];
        int count = 0;
        for (ConnectedFigure2 figure : figures) {
            // Empty slots in the returned array are skipped and not counted.
            if (figure == null) continue;
            count++;
            Bitmap own = figure.getBitmap();
            BinaryImage ownImage = (BinaryImage) own.getJiglImage();
            for (int y = 0; y < ownImage.Y(); y++)
                for (int x = 0; x < ownImage.X(); x++)
                    if (ownImage.get(x, y) != 0)
                        covered[Math.round(own.getY()) + y][Math.round(own.getX()) + x]++;
        }
        assertEquals(format, 5, count);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++)
                assertEquals(format + " pixel " + x + "," + y, inkImage.get(x, y) != 0 ? 1 : 0, covered[y][x]);
    }

    @Test
    public void pngAndTiffPagesReadOutIntoFiguresThatRebuildTheInk() throws Exception {
        readsOutFiveFiguresThatRebuildTheInk("png");
        // The two runs use file names that differ by extension, so the second newFile does not
        // clash with the first.
        readsOutFiveFiguresThatRebuildTheInk("tiff");
    }
}
