// Stand-in for JIGL's jigl.image.ROI.
package jigl.image;

import java.io.Serializable;

/**
 * A rectangle from the upper-left corner (ux, uy), inclusive, to the lower-right corner (lx, ly),
 * exclusive, as the project's copy(ROI) loops read it.
 */
public class ROI implements Serializable {
	protected int ux, uy, lx, ly;

	public ROI(int ux, int uy, int lx, int ly) {
		this.ux = ux;
		this.uy = uy;
		this.lx = lx;
		this.ly = ly;
	}

	public int ux() { return ux; }

	public int uy() { return uy; }

	public int lx() { return lx; }

	public int ly() { return ly; }

	public int getWidth() { return lx - ux; }

	public int getHeight() { return ly - uy; }

	public String toString() {
		return "ROI(" + ux + "," + uy + " - " + lx + "," + ly + ")";
	}
}
