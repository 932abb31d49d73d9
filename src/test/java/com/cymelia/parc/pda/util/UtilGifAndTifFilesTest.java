package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.cymelia.parc.pda.geometry.Bitmap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Pages saved with Util.saveAwtImage (white made transparent) and loaded back with Util.loadImageReturnBitmap. */
public class UtilGifAndTifFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void gifAndTifPagesLoadBackAsSaved() throws Exception {
        for (String ext : new String[] { ".tif", ".gif" }) {
            // the GIF encoder takes its image through an AWT MediaTracker
            assumeFalse(ext.equals(".gif") && GraphicsEnvironment.isHeadless());
            // Util saves TIFF with group 4 compression, for bilevel pages
            boolean tif = ext.equals(".tif");
            BufferedImage page = new BufferedImage(40, 30, tif ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 40, 30);
            g.setColor(Color.BLACK);
            g.fillRect(5, 5, 10, 10);
            // a third colour, or the two-colour GIF loads back as a bilevel page
            g.setColor(Color.RED);
            g.fillRect(20, 5, 5, 5);
            g.dispose();
            String name = new File(tmp.getRoot(), "page" + ext).getPath();
            Util.saveAwtImage(name, page);
            Bitmap loaded = Util.loadImageReturnBitmap(name);
            BufferedImage b = loaded.getBufferedImage();
            assertEquals(ext, 40, b.getWidth());
            assertEquals(ext, 30, b.getHeight());
            assertEquals(ext, 0xff000000, b.getRGB(10, 10));
            // only the GIF carries the transparent white
            assertEquals(ext, tif ? 0xff : 0, b.getRGB(30, 20) >>> 24);
            assertEquals(ext, !tif, loaded.getImageProcessingType() == 2);
        }
    }
}
