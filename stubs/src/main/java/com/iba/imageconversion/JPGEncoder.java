// Stand-in for com.iba.imageconversion.JPGEncoder.
package com.iba.imageconversion;

/** Writes the image as JPEG at a quality 0..100. */
public class JPGEncoder extends ImageConversionBean {
	private int quality = 75;

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void triggerAction() {
		encode("jpeg", true, quality / 100f);
	}
}
