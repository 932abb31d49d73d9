package com.cymelia.parc.pda.viewer;

import java.awt.image.RGBImageFilter;

/**
 * An RGBImageFilter that turns every non-black pixel into transparent white.
 */
public class TransparentWhiteBinary extends RGBImageFilter 
{

  public TransparentWhiteBinary() 
  {
    // filterRGB ignores x and y, so the filter may be applied to an indexed colour model's palette
    // instead of to each pixel.
    canFilterIndexColorModel = true;
  }

  public int filterRGB(int x, int y, int rgb)
  {
      // any non-zero RGB value becomes fully transparent white
      if ((rgb & 0xffffff) != 0) {
	  // Alpha is 0, so the pixel becomes fully transparent.
	  return (0xffffff);
      }

      // leave black pixels unchanged
      return (rgb);
  }

}
