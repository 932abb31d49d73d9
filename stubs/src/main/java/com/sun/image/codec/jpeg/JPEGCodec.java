// Stand-in for com.sun.image.codec.jpeg.JPEGCodec (JDK 6 internal API, removed).
package com.sun.image.codec.jpeg;

import java.io.InputStream;

/** The factory of JPEGImageDecoder. */
public class JPEGCodec {
	public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
		return new JPEGImageDecoder(src);
	}
}
