/*
 * Derives two Haar filter response extractors from one image's luminance: one over the values
 * shifted by -128, then one over the squares of those shifted values.
 */
package com.lanbetix.pda.imageUtils;

import com.lanbetix.numerics.ArrayUtils;

import java.awt.image.BufferedImage;

public class NormalizedHaarResponse {

	public HaarFilterResponseExtractor m_linearExtractor;
	public HaarFilterResponseExtractor m_squaredExtractor;

	// builds extractors over the luminance shifted by -128 and over its squares
	public NormalizedHaarResponse (BufferedImage bimg) {
		MatrixInt2D luminance = ImageUtils.grabPixels(bimg, null, 1, true);
		ArrayUtils.addToElements(luminance.getData(), -128);
		m_linearExtractor = new HaarFilterResponseExtractor(luminance);
		// Squares in place after the shift, so luminance 100 becomes -28, then 784.
		ArrayUtils.computeElementSquares(luminance.getData());
		m_squaredExtractor = new HaarFilterResponseExtractor(luminance);
	}

}
