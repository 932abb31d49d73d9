/*
 * Smoke tests that convert images to BufferedImage and write them as PNG to /tmp/foo.png. Both
 * tests write the same file, so the one that runs last leaves its output there.
 */
package com.cymelia.parc.pda.util;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.GrayImage2;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

public class UtilTest extends TestCase {
    public static void testGrayImage2toBufferedImage() throws IOException {
        GrayImage2 image = new GrayImage2(100,100);
        BufferedImage bi = image.getBufferedImage();
        ImageIO.write(bi, "png", new File("/tmp/foo.png"));
    }
    
    public static void testBufferedImageGray2() throws IOException {
	// This test needs /tmp/foo.jpg to exist beforehand, and the cast below expects the greyscale
	// conversion to yield a GrayImage2.
	Bitmap b = Util.loadImageReturnBitmap("/tmp/foo.jpg");
	b = b.convertToGreyscaleBitmap();
        GrayImage2 image = (GrayImage2) b.getJiglImage();
        BufferedImage bi = image.getBufferedImage();
        ImageIO.write(bi, "png", new File("/tmp/foo.png"));
    }
}
