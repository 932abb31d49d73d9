// Stand-in for Sun JAI's javax.media.jai.KernelJAI.
package javax.media.jai;

import java.io.Serializable;

/**
 * A convolution kernel of width by height values, row-major, for the "convolve" operation of
 * JAI.create. The kernel is applied centred (java.awt.image.ConvolveOp), which is where the callers
 * put its origin.
 */
public class KernelJAI implements Serializable {
	final int width, height;
	final float[] data;

	public KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data) {
		this.width = width;
		this.height = height;
		this.data = data.clone();
	}
}
