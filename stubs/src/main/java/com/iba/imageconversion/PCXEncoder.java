// Stand-in for com.iba.imageconversion.PCXEncoder.
package com.iba.imageconversion;

/**
 * Writes the image as 24-bit PCX through jai-imageio-core. The mode is taken but the colour depth
 * is always 24 bits.
 */
public class PCXEncoder extends ImageConversionBean {
	public void setMode(int mode) {
	}

	public void triggerAction() {
		encode("pcx", true, -1);
	}
}
