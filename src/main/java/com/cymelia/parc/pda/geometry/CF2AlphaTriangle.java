/*
 * Triangle for alpha shapes that knows which connected figures its vertices come from. It also
 * knows whether it lies inside a single figure's foreground, and it sorts every such internal
 * triangle ahead of the rest.
 */
package com.cymelia.parc.pda.geometry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jigl.image.BinaryImage;
import jigl.image.Image;

public class CF2AlphaTriangle extends AlphaTriangle {
	private static final long serialVersionUID = -4475216504324358851L;

	public CF2AlphaTriangle(DirectedEdge e0, DirectedEdge e1, DirectedEdge e2) {
		super(e0, e1, e2);
		init();
	}

	public CF2AlphaTriangle(DirectedEdge e) {
		super(e);
		init();
	}

	public CF2AlphaTriangle(DirectedEdge[] e) {
		super(e);
		init();
	}

	public CF2AlphaTriangle(Vector<DirectedEdge> e) {
		super(e);
		init();
	}

	/**
	 * Collects the owning figures of the three vertices, which must be ConnectedFigure2 objects. A
	 * triangle spanning two or three figures stays non-internal. A triangle within one figure is
	 * internal when its centroid pixel is nonzero in that figure's bitmap, thresholded first if
	 * the image is not binary.
	 */
	private void init() {
		List<IPoint> vertices = getVertices();
		m_cfs = new HashSet<ConnectedFigure2>(3);
		for (IPoint vertex : vertices) {
			ConnectedFigure2 cf2 = (ConnectedFigure2) ((Point) vertex).getOwningObject();
			m_cfs.add(cf2);
		}
		if (m_cfs.size() > 1) {
			return;
		}
		// check if internal
		IPoint centroid = getCentroid();
		ConnectedFigure2 cf2 = (ConnectedFigure2) ((RegularTriangulationPoint) vertices.get(0)).getOwningObject();
		Bitmap aBitmap = cf2.getBitmap();
		Image anImage = aBitmap.getJiglImage();
		if (!(anImage instanceof BinaryImage)) {
			aBitmap = aBitmap.thresholdBitmap();
		}
		BinaryImage image = (BinaryImage) aBitmap.getJiglImage();
		// Centroid coordinates are made bitmap-local and truncated, so a centroid x of 10.7 in a
		// bitmap at x = 3 samples column 7.
		int x = (int) (centroid.getXf() - aBitmap.getX());
		int y = (int) (centroid.getYf() - aBitmap.getY());
		try {
			if (image.get(x, y) != 0) {
				m_internal = true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("out of bound-programming error");
		}
	}

	@Override
	public int compareTo(float alpha) {
		if (isInternal()) {
			return -1;
		} else {
			return super.compareTo(alpha);
		}
	}

	@Override
	public int compareTo(AlphaTriangle at) {
		if (isInternal()) {
			if (at instanceof CF2AlphaTriangle) {
				CF2AlphaTriangle other = (CF2AlphaTriangle) at;
				if (other.isInternal()) {
					return super.compareTo(at);
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			if (at instanceof CF2AlphaTriangle) {
				CF2AlphaTriangle other = (CF2AlphaTriangle) at;
				if (other.isInternal()) {
					return 1;		// as "this" is not internal and at is internal
				} else {
					return super.compareTo(at);
				}
			} else {
				return super.compareTo(at);
			}
		}
	}

	public boolean isInternal() {
		return m_internal;
	}

	public Set<ConnectedFigure2> getConnectedFigures() {
		return m_cfs; 
	}
	
	protected Set<ConnectedFigure2> m_cfs = null;
	protected boolean m_internal = false;
}
