/*
 * Saves one small AWT image through JAICodecs under several extensions and loads each file back.
 * It checks the size, the dark square, and which formats keep white transparent. It also checks
 * that saving to .gif fails and leaves an existing file untouched.
 */
package com.lanbetix.pda.imageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAICodecsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedImagesLoadBackByExtension() throws Exception {
        BufferedImage bimg = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bimg.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 40, 30);
        g.setColor(Color.BLACK);
        g.fillRect(5, 5, 10, 10);
        g.dispose();
        // The BufferedImage becomes a toolkit Image through its ImageProducer, because save takes
        // an Image.
        Image awtImage = Toolkit.getDefaultToolkit().createImage(bimg.getSource());

        for (String ext : new String[] { ".png", ".jpg", ".bmp", ".tif" }) {
            String name = new File(tmp.getRoot(), "page" + ext).getPath();
            assertTrue(ext, JAICodecs.save(awtImage, name, 11811, true));
            BufferedImage loaded = JAICodecs.load(name);
            assertEquals(ext, 40, loaded.getWidth());
            assertEquals(ext, 30, loaded.getHeight());
            // A tolerance is used instead of exact black because JPEG is lossy, and as a packed
            // comparison it mostly bounds the red byte.
            assertTrue(ext, (loaded.getRGB(10, 10) & 0xffffff) < 0x202020);
            // only PNG carries the transparent white
            assertEquals(ext, ext.equals(".png") ? 0 : 0xff, loaded.getRGB(30, 20) >>> 24);
        }
        // save reports false for a .gif name.
        assertFalse(JAICodecs.save(awtImage, new File(tmp.getRoot(), "page.gif").getPath(), 0, false));
    }

    @Test
    public void unsupportedTypeLeavesAnExistingFileAlone() throws Exception {
        File gif = tmp.newFile("page.gif");
        // Three marker bytes give the file a known length to check after the failed saves.
        Files.write(gif.toPath(), new byte[] { 'G', 'I', 'F' });
        Image awtImage = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        assertFalse(JAICodecs.save(awtImage, gif.getPath(), 0, false));
        // Both save overloads are tried, and the file must still be three bytes long afterwards.
        assertFalse(JAICodecs.save(awtImage, gif.getPath(), ".gif"));
        assertEquals(3, gif.length());
    }
}
