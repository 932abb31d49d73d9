// Stand-in base of the com.iba.imageconversion encoder and decoder beans (commercial, no artifact).
package com.iba.imageconversion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Set a file name (and an image), then triggerAction() reads or writes the file with javax.imageio
 * (PCX through jai-imageio-core). I/O failures are thrown as RuntimeException.
 */
abstract class ImageConversionBean {
	protected String filename;
	protected Image image;

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public abstract void triggerAction();

	protected void decode() {
		try {
			image = ImageIO.read(new File(filename));
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + filename, e);
		}
		if (image == null)
			throw new RuntimeException("no decoder for " + filename);
	}

	/** quality in 0..1 for lossy formats, or below 0 for the default. */
	protected void encode(String format, boolean opaque, float quality) {
		Image img = new ImageIcon(image).getImage(); // waits for loading
		int w = img.getWidth(null), h = img.getHeight(null);
		BufferedImage bi = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bi.createGraphics();
		if (opaque) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
		}
		g.drawImage(img, 0, 0, null);
		g.dispose();
		Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName(format);
		if (!it.hasNext())
			throw new RuntimeException("no writer for " + format);
		ImageWriter writer = it.next();
		ImageWriteParam wp = writer.getDefaultWriteParam();
		if (quality >= 0) {
			wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			wp.setCompressionQuality(quality);
		}
		File f = new File(filename);
		f.delete();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(f)) {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(bi, null, null), wp);
		} catch (IOException e) {
			throw new RuntimeException("cannot write " + filename, e);
		} finally {
			writer.dispose();
		}
	}
}
