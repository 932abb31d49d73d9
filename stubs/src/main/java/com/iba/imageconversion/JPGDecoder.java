// Stand-in for com.iba.imageconversion.JPGDecoder.
package com.iba.imageconversion;

/** Reads the file set by setFilename. */
public class JPGDecoder extends ImageConversionBean {
	public void triggerAction() {
		decode();
	}
}
