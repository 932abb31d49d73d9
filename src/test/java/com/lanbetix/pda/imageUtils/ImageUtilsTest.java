package com.lanbetix.pda.imageUtils;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ImageUtilsTest {

    @Test
    public void redWeighsMoreThanBlueInLuminance() {
        // Luminance weights red 0.299 and blue 0.114: (306 * 255) >> 10 = 76, (117 * 255) >> 10 = 29.
        int[] gray = ImageUtils.computeLuminanceFromRGBPixels(new int[] {0xFFFF0000, 0xFF0000FF});
        assertEquals(76, gray[0]);
        assertEquals(29, gray[1]);
    }
}
