// Stand-in for ObjectPlanet's com.objectplanet.image.PngEncoder (commercial, no artifact).
package com.objectplanet.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the image as PNG with javax.imageio. The colour-type and compression arguments are taken
 * but the PNG always keeps the image's own colours and alpha, which loses nothing.
 */
public class PngEncoder {
	public PngEncoder(int colorType, int compression) {
	}

	public void encode(Image image, OutputStream out) throws IOException {
		BufferedImage bi;
		if (image instanceof BufferedImage) {
			bi = (BufferedImage) image;
		} else {
			PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
			try {
				if (!pg.grabPixels())
					throw new IOException("image could not be loaded");
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IOException("interrupted", e);
			}
			bi = new BufferedImage(pg.getWidth(), pg.getHeight(), BufferedImage.TYPE_INT_ARGB);
			bi.setRGB(0, 0, pg.getWidth(), pg.getHeight(), (int[]) pg.getPixels(), 0, pg.getWidth());
		}
		if (!ImageIO.write(bi, "png", out))
			throw new IOException("no PNG writer for this image");
	}
}
