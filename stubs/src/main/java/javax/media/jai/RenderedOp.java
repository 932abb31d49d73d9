// Stand-in for Sun JAI's javax.media.jai.RenderedOp.
package javax.media.jai;

import java.awt.image.BufferedImage;

/** The result of JAI.create, computed at once. */
public class RenderedOp extends PlanarImage {
	private OpImage rendering;

	RenderedOp(BufferedImage image) {
		super(image);
	}

	public PlanarImage getRendering() {
		if (rendering == null)
			rendering = new OpImage(image);
		return rendering;
	}
}
