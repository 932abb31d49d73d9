// Stand-in for Sun JAI's javax.media.jai.JAI (jai_core, not served by Maven Central).
package javax.media.jai;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.PixelGrabber;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * create() runs the operations this project names at once, on whole images, with javax.imageio and
 * Java 2D: "fileload", "stream", "AWTImage", "SubsampleAverage", "scale" (nearest neighbour),
 * "crop", "convolve" and "encode". Failures throw IllegalArgumentException, as JAI's do.
 */
public class JAI {
	private static final JAI defaultInstance = new JAI();
	private static Dimension defaultTileSize = new Dimension(512, 512);
	private final TileCache tileCache = new TileCache() {
	};

	public static JAI getDefaultInstance() { return defaultInstance; }

	public TileCache getTileCache() { return tileCache; }

	/**
	 * Only stored: no operation here tiles its result, unlike JAI, where this size sets the tiles
	 * of the images it creates.
	 */
	public static void setDefaultTileSize(Dimension size) { defaultTileSize = size; }

	/** "fileload" (a file name), "stream" (an InputStream) or "AWTImage" (a java.awt.Image). */
	public static RenderedOp create(String opName, Object param) {
		return create(opName, new ParameterBlock().add(param));
	}

	public static RenderedOp create(String opName, ParameterBlock pb, RenderingHints hints) {
		// The hints are dropped here, unlike JAI, which hands them to the operation (image layout,
		// tile cache, border extender).
		return create(opName, pb);
	}

	/** "encode": writes the image to the OutputStream in the given format ("TIFF", "PNG" ...). */
	public static RenderedOp create(String opName, RenderedImage src, Object stream, Object format, Object param) {
		if (!opName.equalsIgnoreCase("encode"))
			throw new IllegalArgumentException("JAI stand-in: unsupported operation " + opName);
		try {
			ImageCodec.createImageEncoder((String) format, (OutputStream) stream, (ImageEncodeParam) param).encode(src);
		} catch (IOException e) {
			throw new IllegalArgumentException("encode: " + e.getMessage(), e);
		}
		return new RenderedOp(buffered(src));
	}

	public static RenderedOp create(String opName, ParameterBlock pb) {
		String op = opName.toLowerCase();
		try {
			switch (op) {
			case "fileload":
				return new RenderedOp(read(ImageIO.read(new File((String) pb.getObjectParameter(0))), pb));
			case "stream":
				return new RenderedOp(read(ImageIO.read((InputStream) pb.getObjectParameter(0)), pb));
			case "awtimage":
				return new RenderedOp(fromAwtImage((Image) pb.getObjectParameter(0)));
			case "subsampleaverage":
				return new RenderedOp(subsampleAverage(source(pb), pb.getDoubleParameter(0),
						pb.getNumParameters() > 1 ? pb.getDoubleParameter(1) : pb.getDoubleParameter(0)));
			case "scale":
				// Parameters 2 to 4, the translation and the interpolation, are ignored: the
				// result is always nearest-neighbour and never shifted, whereas JAI applies both.
				return new RenderedOp(scaleNearest(source(pb), pb.getFloatParameter(0), pb.getFloatParameter(1)));
			case "crop": {
				BufferedImage src = source(pb);
				Rectangle2D r = new Rectangle2D.Float(pb.getFloatParameter(0), pb.getFloatParameter(1),
						pb.getFloatParameter(2), pb.getFloatParameter(3));
				// A rectangle partly outside the image is cut to it here, where JAI rejects it;
				// the result also has its origin at 0,0, while JAI's keeps the crop's x and y.
				java.awt.Rectangle b = r.getBounds().intersection(new java.awt.Rectangle(src.getWidth(), src.getHeight()));
				if (b.isEmpty())
					throw new IllegalArgumentException("crop: rectangle outside the image");
				return new RenderedOp(src.getSubimage(b.x, b.y, b.width, b.height));
			}
			case "convolve": {
				KernelJAI k = (KernelJAI) pb.getObjectParameter(0);
				ConvolveOp cop = new ConvolveOp(new Kernel(k.width, k.height, k.data), ConvolveOp.EDGE_NO_OP, null);
				return new RenderedOp(cop.filter(source(pb), null));
			}
			default:
				throw new IllegalArgumentException("JAI stand-in: unsupported operation " + opName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(opName + ": " + e.getMessage(), e);
		}
	}

	private static BufferedImage read(BufferedImage bi, ParameterBlock pb) {
		if (bi == null)
			throw new IllegalArgumentException("no image decoder for " + pb.getObjectParameter(0));
		return bi;
	}

	private static BufferedImage source(ParameterBlock pb) {
		return buffered((RenderedImage) pb.getSource(0));
	}

	static BufferedImage buffered(RenderedImage img) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		if (img instanceof PlanarImage)
			return ((PlanarImage) img).getAsBufferedImage();
		WritableRaster r = img.getColorModel().createCompatibleWritableRaster(img.getWidth(), img.getHeight());
		img.copyData(r);
		return new BufferedImage(img.getColorModel(), r, img.getColorModel().isAlphaPremultiplied(), null);
	}

	/** Waits for the image to load; RGB, or ARGB when some pixel is not opaque. */
	private static BufferedImage fromAwtImage(Image img) {
		if (img instanceof BufferedImage)
			return (BufferedImage) img;
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			if (!pg.grabPixels() || pg.getWidth() <= 0)
				throw new IllegalArgumentException("AWTImage: the image could not be loaded");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalArgumentException("AWTImage: interrupted", e);
		}
		int w = pg.getWidth(), h = pg.getHeight();
		int[] pix = (int[]) pg.getPixels();
		boolean opaque = true;
		for (int p : pix)
			opaque &= (p >>> 24) == 0xff;
		BufferedImage bi = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		bi.setRGB(0, 0, w, h, pix, 0, w);
		return bi;
	}

	/** Each output pixel is the average of the source pixels it covers. */
	private static BufferedImage subsampleAverage(BufferedImage src, double sx, double sy) {
		int w = Math.max(1, (int) Math.round(src.getWidth() * sx));
		int h = Math.max(1, (int) Math.round(src.getHeight() * sy));
		Image scaled = src.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING);
		BufferedImage out = new BufferedImage(w, h, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(scaled, 0, 0, null);
		g.dispose();
		return out;
	}

	/** Nearest-neighbour scaling that keeps the source's pixel layout (binary stays binary). */
	private static BufferedImage scaleNearest(BufferedImage src, float sx, float sy) {
		int w = Math.max(1, Math.round(src.getWidth() * sx));
		int h = Math.max(1, Math.round(src.getHeight() * sy));
		WritableRaster dst = src.getRaster().createCompatibleWritableRaster(w, h);
		Raster in = src.getRaster();
		Object px = null;
		for (int y = 0; y < h; y++) {
			int yy = Math.min(src.getHeight() - 1, (int) (y / sy));
			for (int x = 0; x < w; x++) {
				px = in.getDataElements(Math.min(src.getWidth() - 1, (int) (x / sx)), yy, px);
				dst.setDataElements(x, y, px);
			}
		}
		return new BufferedImage(src.getColorModel(), dst, src.isAlphaPremultiplied(), null);
	}
}
