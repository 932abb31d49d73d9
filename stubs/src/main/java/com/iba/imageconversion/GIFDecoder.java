// Stand-in for com.iba.imageconversion.GIFDecoder.
package com.iba.imageconversion;

/** Reads the file set by setFilename. */
public class GIFDecoder extends ImageConversionBean {
	public void triggerAction() {
		decode();
	}
}
