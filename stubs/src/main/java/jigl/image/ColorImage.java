// Stand-in for JIGL's jigl.image.ColorImage.
package jigl.image;

import java.awt.image.ImageProducer;
import java.io.Serializable;

/**
 * Three GrayImage planes (red, green, blue) indexed [y][x]. m_cachedAwtImageSource is the image
 * source cache that the project's subclass AlphaColorImage builds in getJavaImage() and clears when
 * its pixels change.
 */
public class ColorImage implements Image, Serializable {
	protected int X, Y;
	protected GrayImage[] planes = new GrayImage[3];
	protected int colorModel = 0;
	protected transient ImageProducer m_cachedAwtImageSource = null;

	public ColorImage() {
	}

	public ColorImage(int x, int y) {
		X = x;
		Y = y;
		for (int i = 0; i < 3; i++)
			planes[i] = new GrayImage(x, y);
	}

	/** Deep copy of the planes. */
	public ColorImage(ColorImage img) {
		X = img.X;
		Y = img.Y;
		colorModel = img.colorModel;
		for (int i = 0; i < 3; i++)
			planes[i] = (GrayImage) img.planes[i].copy();
	}

	public int X() { return X; }

	public int Y() { return Y; }

	public GrayImage plane(int i) { return planes[i]; }

	public void setColorModel(int model) { colorModel = model; }

	/** Returns {red, green, blue}. */
	public int[] get(int x, int y) {
		return new int[] { planes[0].get(x, y), planes[1].get(x, y), planes[2].get(x, y) };
	}

	public Image copy() { return new ColorImage(this); }

	public String toString() {
		return "ColorImage, w = " + X + ", h = " + Y;
	}
}
