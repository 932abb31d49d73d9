package com.cymelia.parc.pda.layout2.horndude;

/**
 * Interface an object needs to implement to be an algorithm to threshold a grayscale image.
 */
public interface Thresholder {
	/**
	 * Threshold image.
	 * @return thresholded image
	 */
	public BilevelImage threshold(GrayscaleImage image);
}
