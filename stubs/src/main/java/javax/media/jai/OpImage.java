// Stand-in for Sun JAI's javax.media.jai.OpImage.
package javax.media.jai;

import java.awt.image.BufferedImage;

/** The rendering of a RenderedOp. Images here are held whole, so the tile cache is only kept. */
public class OpImage extends PlanarImage {
	protected TileCache cache;

	OpImage(BufferedImage image) {
		super(image);
	}

	public void setTileCache(TileCache cache) {
		this.cache = cache;
	}
}
