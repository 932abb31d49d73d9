package com.cymelia.parc.pda.geometry;

import java.awt.image.RGBImageFilter;

class BlackWhiteFilter extends RGBImageFilter {
    public BlackWhiteFilter() {
	// filterRGB ignores x and y, so the color table can be filtered instead of every pixel.
	canFilterIndexColorModel = true;
    }

    /** turns every non-black pixel white, keeping its alpha */
    @Override
    public int filterRGB(int x, int y, int rgb) {
	// Only pure black passes unchanged; for example, 0x80102030 becomes 0x80FFFFFF.
	if((rgb & 0x00FFFFFF) != 0) {
	    return  (rgb | 0x00FFFFFF);
	}
	return rgb;
    }
}
