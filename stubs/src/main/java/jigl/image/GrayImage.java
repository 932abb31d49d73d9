// Stand-in for JIGL's jigl.image.GrayImage.
package jigl.image;

import java.io.Serializable;

/**
 * Grey values held as shorts in data[y][x], as the project's AlphaColorImage reads its colour
 * planes through getData().
 */
public class GrayImage implements Image, Serializable {
	protected int X, Y;
	protected short[][] data;

	public GrayImage(int x, int y) {
		X = x;
		Y = y;
		data = new short[y][x];
	}

	public int X() { return X; }

	public int Y() { return Y; }

	public short[][] getData() { return data; }

	public int get(int x, int y) { return data[y][x]; }

	public Image copy() {
		GrayImage g = new GrayImage(X, Y);
		for (int y = 0; y < Y; y++)
			System.arraycopy(data[y], 0, g.data[y], 0, X);
		return g;
	}

	public String toString() {
		return "GrayImage, w = " + X + ", h = " + Y;
	}
}
