package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import java.awt.image.RGBImageFilter;

// maps every non-black pixel to fully transparent white
class TransparentWhiteBinary extends RGBImageFilter {
    public TransparentWhiteBinary() {
		// The result depends only on the colour, so palette images can be filtered through their
		// colour table.
		canFilterIndexColorModel = true;
    }

  public int filterRGB(int x, int y, int rgb) {
    if ((rgb & 0x00ffffff) != 0)
	return 0x00ffffff;
	 return rgb;
  }
}
