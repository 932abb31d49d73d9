// Stand-in for com.iba.imageconversion.PNGDecoder.
package com.iba.imageconversion;

/** Reads the file set by setFilename. */
public class PNGDecoder extends ImageConversionBean {
	public void triggerAction() {
		decode();
	}
}
