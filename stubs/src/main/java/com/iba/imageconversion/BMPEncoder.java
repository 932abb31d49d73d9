// Stand-in for com.iba.imageconversion.BMPEncoder.
package com.iba.imageconversion;

/** Writes the image as 24-bit BMP. */
public class BMPEncoder extends ImageConversionBean {
	public void triggerAction() {
		encode("bmp", true, -1);
	}
}
