// Stand-in for com.iba.imageconversion.BMPDecoder.
package com.iba.imageconversion;

/** Reads the file set by setFilename. */
public class BMPDecoder extends ImageConversionBean {
	public void triggerAction() {
		decode();
	}
}
