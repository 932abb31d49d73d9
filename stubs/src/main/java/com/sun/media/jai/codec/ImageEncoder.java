// Stand-in for Sun JAI's com.sun.media.jai.codec.ImageEncoder.
package com.sun.media.jai.codec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image to the stream with the javax.imageio writer of its format, applying the encode
 * parameters (PNG transparent colour and pixel size, TIFF compression and extra fields). The stream
 * is left open. PNM goes through jai-imageio-core, whose PNM plug-in needs --add-exports
 * java.base/sun.security.action=ALL-UNNAMED.
 */
public class ImageEncoder {
	private final String format;
	private final OutputStream out;
	private final ImageEncodeParam param;

	ImageEncoder(String format, OutputStream out, ImageEncodeParam param) {
		this.format = format.toUpperCase();
		this.out = out;
		this.param = param;
	}

	public void encode(RenderedImage im) throws IOException {
		BufferedImage bi = buffered(im);
		ImageWriter w = writerFor(format);
		ImageWriteParam wp = w.getDefaultWriteParam();
		if (format.equals("BMP") && bi.getColorModel().hasAlpha() || format.equals("JPEG")
				&& (bi.getColorModel().hasAlpha() || bi.getColorModel() instanceof IndexColorModel))
			bi = redraw(bi, BufferedImage.TYPE_INT_RGB);
		IIOMetadata md = null;
		if (param instanceof PNGEncodeParam) {
			PNGEncodeParam p = (PNGEncodeParam) param;
			if (p instanceof PNGEncodeParam.RGB && ((PNGEncodeParam.RGB) p).transparentRGB != null)
				bi = clearColour(bi, ((PNGEncodeParam.RGB) p).transparentRGB);
			md = w.getDefaultImageMetadata(new ImageTypeSpecifier(bi), wp);
			if (p.physUnit >= 0) {
				IIOMetadataNode phys = new IIOMetadataNode("pHYs");
				phys.setAttribute("pixelsPerUnitXAxis", Integer.toString(p.physX));
				phys.setAttribute("pixelsPerUnitYAxis", Integer.toString(p.physY));
				phys.setAttribute("unitSpecifier", p.physUnit == 1 ? "meter" : "unknown");
				IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
				root.appendChild(phys);
				md.mergeTree("javax_imageio_png_1.0", root);
			}
		} else if (param instanceof TIFFEncodeParam) {
			TIFFEncodeParam p = (TIFFEncodeParam) param;
			String type = tiffCompressionName(p.compression);
			if (type != null) {
				// A CCITT scheme on an image that is not one bit per pixel redraws it to black and
				// white over white here, where JAI's TIFF encoder refuses such an image.
				if (type.startsWith("CCITT") && bi.getColorModel().getPixelSize() != 1)
					bi = redraw(bi, BufferedImage.TYPE_BYTE_BINARY);
				wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				wp.setCompressionType(type);
			}
			md = w.getDefaultImageMetadata(new ImageTypeSpecifier(bi), wp);
			if (p.extraFields != null) {
				TIFFDirectory dir = TIFFDirectory.createFromMetadata(md);
				for (TIFFField f : p.extraFields)
					if (f != null)
						dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(
								BaselineTIFFTagSet.getInstance().getTag(f.tag), f.type, f.count, f.data));
				md = dir.getAsMetadata();
			}
		}
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			w.setOutput(ios);
			w.write(null, new IIOImage(bi, null, md), wp);
		} finally {
			ios.close(); // flushes; the caller's stream stays open
			w.dispose();
		}
	}

	private static String tiffCompressionName(int compression) {
		switch (compression) {
		case 2: return "CCITT RLE";
		case 3: return "CCITT T.4";
		case 4: return "CCITT T.6";
		case 5: return "LZW";
		case 7: return "JPEG";
		case 32773: return "PackBits";
		case 32946: return "Deflate";
		default: return null;
		}
	}

	/** The JDK's own writer where there is one, else the first registered (e.g. PNM). */
	private static ImageWriter writerFor(String format) throws IOException {
		ImageWriter pick = null;
		for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format); it.hasNext();) {
			ImageWriter w = it.next();
			if (pick == null || w.getOriginatingProvider().getClass().getName().startsWith("com.sun.imageio"))
				pick = w;
		}
		if (pick == null)
			throw new IOException("no image writer for " + format);
		return pick;
	}

	private static BufferedImage buffered(RenderedImage img) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		if (img instanceof javax.media.jai.PlanarImage)
			return ((javax.media.jai.PlanarImage) img).getAsBufferedImage();
		WritableRaster r = img.getColorModel().createCompatibleWritableRaster(img.getWidth(), img.getHeight());
		img.copyData(r);
		return new BufferedImage(img.getColorModel(), r, img.getColorModel().isAlphaPremultiplied(), null);
	}

	/** Draws the image over white into a new image of the given type. */
	private static BufferedImage redraw(BufferedImage bi, int type) {
		BufferedImage o = new BufferedImage(bi.getWidth(), bi.getHeight(), type);
		Graphics2D g = o.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g.drawImage(bi, 0, 0, null);
		g.dispose();
		return o;
	}

	private static BufferedImage clearColour(BufferedImage bi, int[] rgb) {
		// The key colour becomes alpha 0 in an ARGB copy, so the PNG gets a full alpha channel,
		// whereas JAI keeps the image RGB and writes the colour in a tRNS chunk.
		int key = (rgb[0] & 0xff) << 16 | (rgb[1] & 0xff) << 8 | (rgb[2] & 0xff);
		BufferedImage o = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < bi.getHeight(); y++)
			for (int x = 0; x < bi.getWidth(); x++) {
				int p = bi.getRGB(x, y);
				o.setRGB(x, y, (p & 0xffffff) == key ? p & 0xffffff : p);
			}
		return o;
	}
}
