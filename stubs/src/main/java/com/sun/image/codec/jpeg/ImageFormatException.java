// Stand-in for com.sun.image.codec.jpeg.ImageFormatException (JDK 6 internal API, removed).
package com.sun.image.codec.jpeg;

/** Thrown when the data is not a decodable JPEG. */
public class ImageFormatException extends RuntimeException {
	public ImageFormatException(String s) {
		super(s);
	}
}
