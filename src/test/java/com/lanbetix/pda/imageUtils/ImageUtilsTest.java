/*
 * Checks ImageUtils pixel helpers. These cover integer luminance from packed RGB, gray bytes and
 * RGB ints grabbed from a subimage, and null for a file that cannot be decoded. They also cover
 * repacking a 16-bit RGBA image into a packed-pixel image.
 */
package com.lanbetix.pda.imageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ImageUtilsTest {

    @Test
    public void redWeighsMoreThanBlueInLuminance() {
        // Luminance weights red 0.299 and blue 0.114: (306 * 255) >> 10 = 76, (117 * 255) >> 10 = 29.
        int[] gray = ImageUtils.computeLuminanceFromRGBPixels(new int[] {0xFFFF0000, 0xFF0000FF});
        assertEquals(76, gray[0]);
        assertEquals(29, gray[1]);
    }

    @Test
    public void pixelsOfASubimageAreTheCroppedOnes() {
        BufferedImage gray = new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                // Each gray sample is 10·y + x, so a value names its own position: 12 is x 2, y 1.
                gray.getRaster().setSample(x, y, 0, 10 * y + x);
            }
        }
        // The subimage starts at (1,1) inside a larger raster. Reading from the parent's origin
        // would give 0, 1, 10, 11 instead of 11, 12, 21, 22.
        MatrixByte2D sub = ImageUtils.grabGrayPixelsAsBytes(gray.getSubimage(1, 1, 2, 2));
        assertEquals(11, sub.getData()[0]);
        assertEquals(12, sub.getData()[1]);
        assertEquals(21, sub.getData()[2]);
        assertEquals(22, sub.getData()[3]);
        BufferedImage rgb = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        rgb.setRGB(1, 1, 0x112233);
        // The first packed pixel of the crop must be the parent's pixel at (1,1).
        assertEquals(0x112233, ImageUtils.grabPixels(rgb.getSubimage(1, 1, 2, 2)).getData()[0]);
    }

    /**
     * The timeout fails the test instead of letting it hang if loading never completes.
     */
    @Test(timeout = 20000)
    public void anImageThatFailsToLoadGivesNull() throws Exception {
        File f = File.createTempFile("notAnImage", ".gif");
        f.deleteOnExit();
        // The file holds text, not image data, so no image can be produced from it and null is
        // expected.
        Files.write(f.toPath(), "not an image".getBytes());
        assertNull(ImageUtils.createBufferedImage(Toolkit.getDefaultToolkit().createImage(f.getPath()),
                BufferedImage.TYPE_INT_RGB));
    }

    @Test
    public void repackingSixteenBitRGBAStepsWholePixels() {
        // sRGB with alpha, not premultiplied, and one 16-bit sample per band, which makes four
        // ushorts per pixel.
        ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_USHORT);
        WritableRaster raster = cm.createCompatibleWritableRaster(2, 1);
        raster.setPixel(0, 0, new int[] {0xFFFF, 0, 0, 0xFFFF});
        raster.setPixel(1, 0, new int[] {0, 0xFFFF, 0, 0xFFFF});
        BufferedImage packed = ImageUtils.convertToSinglePixelPackedSampleModel(
                new BufferedImage(cm, raster, false, null), false);
        // Red at pixel 0 and green at pixel 1 show that the conversion moved through four samples
        // per pixel.
        assertEquals(0xFF0000, packed.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x00FF00, packed.getRGB(1, 0) & 0xFFFFFF);
    }
}
