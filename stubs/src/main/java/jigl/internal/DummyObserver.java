// Stand-in for JIGL's jigl.internal.DummyObserver.
package jigl.internal;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * A shared ImageObserver to pass to java.awt.Image.getWidth/getHeight. It asks for updates until
 * the image is complete or failed.
 */
public class DummyObserver implements ImageObserver {
	public static final DummyObserver dummy = new DummyObserver();

	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		return (infoflags & (ALLBITS | ABORT | ERROR)) == 0;
	}
}
