// Stand-in for Sixlegs' com.sixlegs.png.PngImage (no usable Maven artifact).
package com.sixlegs.png;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Reads a PNG with javax.imageio, alpha included. */
public class PngImage {
	public BufferedImage read(InputStream in, boolean close) throws IOException {
		try {
			BufferedImage bi = ImageIO.read(in);
			if (bi == null)
				throw new IOException("not a PNG image");
			return bi;
		} finally {
			if (close)
				in.close();
		}
	}
}
