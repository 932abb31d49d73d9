// Stand-in for com.iba.imageconversion.PCXDecoder.
package com.iba.imageconversion;

/** Reads the file set by setFilename. */
public class PCXDecoder extends ImageConversionBean {
	public void triggerAction() {
		decode();
	}
}
