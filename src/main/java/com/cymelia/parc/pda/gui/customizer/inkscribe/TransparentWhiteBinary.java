package com.cymelia.parc.pda.gui.customizer.inkscribe;

import java.awt.image.RGBImageFilter;

/**
 * Image filter that turns every pixel that is not black into 
 * transparent white, leaving the black pixels as they are.
 **/
class TransparentWhiteBinary extends RGBImageFilter
{

    public TransparentWhiteBinary()
	{
        // filterRGB ignores x and y, so the filter may be applied to an indexed color table
        // instead of to each pixel.
        canFilterIndexColorModel = true;
    }
    
    public int filterRGB(int x, int y, int rgb)	{
		// Any nonzero RGB bit counts as not black. The result has alpha zero, so it is fully
		// transparent.
		if ((rgb & 0x00FFFFFF) != 0)
			return 0x00FFFFFF;
		return rgb;
    }
}
