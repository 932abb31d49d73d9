// Stand-in for Sun JAI's com.sun.media.jai.codec.PNGEncodeParam.
package com.sun.media.jai.codec;

/** The physical pixel size (pHYs) and, for RGB, the colour written as transparent. */
public abstract class PNGEncodeParam implements ImageEncodeParam {
	int physX, physY, physUnit = -1;

	/** Pixels per unit; unit 1 is the metre, 0 gives only the aspect ratio. */
	public void setPhysicalDimension(int xPixelsPerUnit, int yPixelsPerUnit, int unitSpecifier) {
		physX = xPixelsPerUnit;
		physY = yPixelsPerUnit;
		physUnit = unitSpecifier;
	}

	public static class RGB extends PNGEncodeParam {
		int[] transparentRGB;

		/** Pixels of exactly this {red, green, blue} are written fully transparent. */
		public void setTransparentRGB(int[] rgb) {
			transparentRGB = rgb.clone();
		}
	}
}
