// Stand-in for Sun JAI's com.sun.media.jai.codec.ImageCodec.
package com.sun.media.jai.codec;

import java.io.OutputStream;

/** Gives the encoder for a format name ("JPEG", "PNG", "BMP", "TIFF", "PNM"). */
public class ImageCodec {
	public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param) {
		return new ImageEncoder(name, dst, param);
	}
}
