// Stand-in for com.iba.imageconversion.PNGEncoder.
package com.iba.imageconversion;

/** Writes the image as PNG, alpha kept. */
public class PNGEncoder extends ImageConversionBean {
	public void triggerAction() {
		encode("png", false, -1);
	}
}
