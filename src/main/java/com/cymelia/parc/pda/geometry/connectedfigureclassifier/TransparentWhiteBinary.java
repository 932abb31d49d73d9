/*
 * Image filter that turns every pixel with any nonzero colour into transparent white and leaves
 * pure black pixels, alpha included, unchanged.
 */
package com.cymelia.parc.pda.geometry.connectedfigureclassifier;

import java.awt.image.RGBImageFilter;

class TransparentWhiteBinary extends RGBImageFilter{
    public TransparentWhiteBinary() {
        // Allowed because the result ignores x and y, so the filter can be applied to palette
        // entries instead of every pixel.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        // Returning 0xffffff also zeroes the alpha byte, so 0xff123456 becomes fully transparent
        // white; only colour 0 survives.
        if ((rgb&0xffffff)!=0) {
            return 0xffffff;
        } else
            return rgb;
    }
}
