package net.jmge.gif;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * The project's GIF89a writer (Util.writeNormalGIF): one frame per image, a comment extension,
 * and per-frame interlacing. The encoding itself is done by javax.imageio's GIF writer, which
 * builds the palette (at most 256 colours) and keeps fully transparent pixels transparent.
 */
public class Gif89EncoderPPD {

	/** One image of the GIF stream. */
	public static class Frame {
		private final BufferedImage image;
		private boolean interlaced = false;

		Frame(BufferedImage image) {
			this.image = image;
		}

		public void setInterlaced(boolean b) {
			interlaced = b;
		}
	}

	private final List<Frame> frames = new ArrayList<Frame>();
	private String comments = null;

	/** The image is loaded completely before encoding starts. */
	public Gif89EncoderPPD(Image image) throws IOException {
		PixelGrabber pg = new PixelGrabber(image, 0, 0, -1, -1, true);
		try {
			if (!pg.grabPixels())
				throw new IOException("image could not be loaded");
		} catch (InterruptedException e) {
			throw new IOException("interrupted while loading the image");
		}
		BufferedImage bi = new BufferedImage(pg.getWidth(), pg.getHeight(), BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, pg.getWidth(), pg.getHeight(), (int[]) pg.getPixels(), 0, pg.getWidth());
		frames.add(new Frame(bi));
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public Frame getFrameAt(int index) {
		return frames.get(index);
	}

	/** Writes the whole GIF; the stream is flushed, not closed. */
	public void encode(OutputStream out) throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.prepareWriteSequence(null);
			ImageWriteParam param = writer.getDefaultWriteParam();
			for (Frame frame : frames) {
				IIOMetadata md = writer.getDefaultImageMetadata(new ImageTypeSpecifier(frame.image), param);
				String format = md.getNativeMetadataFormatName();
				IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(format);
				IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
				descriptor.setAttribute("interlaceFlag", frame.interlaced ? "TRUE" : "FALSE");
				if (comments != null) {
					IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
					comment.setAttribute("value", comments);
					IIOMetadataNode commentList = new IIOMetadataNode("CommentExtensions");
					commentList.appendChild(comment);
					root.appendChild(commentList);
				}
				md.setFromTree(format, root);
				writer.writeToSequence(new IIOImage(frame.image, null, md), param);
			}
			writer.endWriteSequence();
		} finally {
			ios.close();
			writer.dispose();
		}
	}
}
