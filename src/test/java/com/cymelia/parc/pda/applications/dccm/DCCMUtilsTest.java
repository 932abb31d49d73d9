/*
 * Checks two static DCCMUtils batch jobs that read their folders from static fields: PNG-to-JPG
 * conversion, and thumbnail creation. Each test points the fields at temporary folders, and
 * restoreDirs() puts the saved values back after each test.
 */
package com.cymelia.parc.pda.applications.dccm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DCCM image folders are converted to JPGs and given thumbnails. */
public class DCCMUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test instance is created, before any test changes the fields.
     */
    String png_dir = DCCMUtils.m_png_image_dir, jpg_dir = DCCMUtils.m_jpg_image_dir;

    @After
    public void restoreDirs() {
        DCCMUtils.m_png_image_dir = png_dir;
        DCCMUtils.m_jpg_image_dir = jpg_dir;
    }

    @Test
    public void aPngFolderWithANoteAndADottedNameIsConverted() throws Exception {
        File png = tmp.newFolder("png"), jpg = tmp.newFolder("jpg");
        // A file with no image extension sits among the PNGs, and the conversion must not fail on
        // it.
        new File(png, "notes").createNewFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(png, "page.v2.png"));
        DCCMUtils.m_png_image_dir = png.getPath();
        DCCMUtils.m_jpg_image_dir = jpg.getPath();

        DCCMUtils.convertPNGsToJPGs();

        // Only the last extension is replaced: page.v2.png becomes page.v2.jpg.
        assertTrue(new File(jpg, "page.v2.jpg").exists());
    }

    @Test
    public void runningTheThumbnailsTwiceMakesNoThumbnailsOfThumbnails() throws Exception {
        File jpg = tmp.newFolder("jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(jpg, "page.jpg"));
        DCCMUtils.m_jpg_image_dir = jpg.getPath();

        DCCMUtils.createThumbnails();
        // The second run sees page_thumb.jpg among the JPGs; the exact listing shows that no
        // thumbnail is made of it.
        DCCMUtils.createThumbnails();

        String[] names = jpg.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] { "page.jpg", "page_thumb.jpg" }, names);
    }
}
