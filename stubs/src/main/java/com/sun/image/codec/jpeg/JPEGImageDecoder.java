// Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder (JDK 6 internal API, removed).
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Decodes the stream with javax.imageio. */
public class JPEGImageDecoder {
	private final InputStream in;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException, ImageFormatException {
		BufferedImage bi = ImageIO.read(in);
		if (bi == null)
			throw new ImageFormatException("not a JPEG image");
		return bi;
	}
}
