// Stand-in for Sun JAI's javax.media.jai.PlanarImage (jai_core, not served by Maven Central).
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/** An image held whole in a BufferedImage; the RenderedImage methods hand on to it. */
public class PlanarImage implements RenderedImage {
	protected BufferedImage image;

	PlanarImage(BufferedImage image) {
		this.image = image;
	}

	/**
	 * Hands back the held image itself, so writing into it changes this image; JAI's PlanarImage
	 * returns a copy of the pixels as a new BufferedImage.
	 */
	public BufferedImage getAsBufferedImage() { return image; }

	public int getWidth() { return image.getWidth(); }

	public int getHeight() { return image.getHeight(); }

	public Vector<RenderedImage> getSources() { return null; }

	public Object getProperty(String name) { return image.getProperty(name); }

	public String[] getPropertyNames() { return image.getPropertyNames(); }

	public ColorModel getColorModel() { return image.getColorModel(); }

	public SampleModel getSampleModel() { return image.getSampleModel(); }

	public int getMinX() { return 0; }

	public int getMinY() { return 0; }

	public int getNumXTiles() { return 1; }

	public int getNumYTiles() { return 1; }

	public int getMinTileX() { return 0; }

	public int getMinTileY() { return 0; }

	public int getTileWidth() { return image.getWidth(); }

	public int getTileHeight() { return image.getHeight(); }

	public int getTileGridXOffset() { return 0; }

	public int getTileGridYOffset() { return 0; }

	public Raster getTile(int tileX, int tileY) { return image.getTile(tileX, tileY); }

	public Raster getData() { return image.getData(); }

	public Raster getData(Rectangle rect) { return image.getData(rect); }

	public WritableRaster copyData(WritableRaster raster) { return image.copyData(raster); }
}
