/*
 * Turns bitmaps into point sets sampled from the contours of their connected figures, and builds
 * alpha shapes over those points. Each bitmap is split into ConnectedFigure2 objects, and each
 * contour is thinned to every nth point; every kept point records its figure as its owning object.
 * In adaptive mode, a triangulation of each figure's points first assigns weights, and those
 * weights then thin the contour further. The final set goes to the AlphaShape2 constructor with
 * CF2AlphaTriangle as the triangle type, whose per-triangle figure sets key the connectivity
 * table.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.Vector;

public class CF2AlphaShape2<TriangleT extends CF2AlphaTriangle> extends AlphaShape2<TriangleT> {
	private static final long serialVersionUID = -5248449655764175424L;
	/** default number of skipped contour points, used when zero is passed in */
	protected static int sm_numSkippedContourPoints = 8;

	public <P extends RegularTriangulationPoint> CF2AlphaShape2(Set<P> points, Class<TriangleT> T) {
		super(points, T);
	}

	/**
	 * Merges the point sets of all bitmaps into one set, so points from different bitmaps share
	 * one later triangulation.
	 */
	public static Set<RegularTriangulationPoint> getPointSetFromBitmaps(Set<Bitmap> bitmaps, boolean adaptiveWeight, int numSkippedContourPoints) {
		Set<RegularTriangulationPoint> pointSet = new HashSet<RegularTriangulationPoint>();
		for (Bitmap bitmap : bitmaps) {
			// A bitmap only one pixel wide or tall contributes no points at all.
			if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
				Set<RegularTriangulationPoint> ptSet = getPointSetFromBitmap(bitmap, adaptiveWeight, numSkippedContourPoints);
				pointSet.addAll(ptSet);
			}
		}
		return pointSet;
	}

	public static Set<RegularTriangulationPoint> getPointSetFromBitmap(Bitmap bitmap, boolean adaptiveWeight, int numSkippedContourPoints) {
		ConnectedFigure2[] cf2s = ConnectedFigure2.readoutFigures(bitmap);
		return getPointSetFromConnectedFigures(cf2s, adaptiveWeight, numSkippedContourPoints);
	}

	public static Set<RegularTriangulationPoint> getPointSetFromConnectedFiguresUnweighted(ConnectedFigure2[] cf2s, int numSkippedContourPoints) {
		int nSkippedPoints = numSkippedContourPoints;
		// Zero selects the class default (8), so callers can pass 0 to mean "default spacing".
		if (nSkippedPoints == 0) {
			nSkippedPoints = sm_numSkippedContourPoints;
		}
		Set<RegularTriangulationPoint> pointSet = new HashSet<RegularTriangulationPoint>();
		for (ConnectedFigure2 cf2 : cf2s) {
			Vector contours = cf2.getContours();
			for (Object ca1 : contours) {						// For All Contours within this one ConnectedFigure
				Point[] points = ((CurveArray) ca1).getPoints();
				// Integer division: with a spacing of 8, a 20-point contour gives 2, which is
				// below 3. Such short contours would yield fewer than three samples, so the
				// vertices of their counter-clockwise convex hull are used instead.
				if (points.length / nSkippedPoints < 3) {
					Polygon convexhull = ((CurveArray) ca1).getCCWConvexHull();
					for (int hullIndex = 0; hullIndex < convexhull.getNumberOfPoints(); hullIndex++) {
						Point pt = convexhull.getIthPoint(hullIndex);
						RegularTriangulationPoint rtPoint = new RegularTriangulationPoint(pt);
						// The owning figure is read back by CF2AlphaTriangle, which casts it to
						// ConnectedFigure2, so every point must carry one.
						rtPoint.setOwningObject(cf2);
						pointSet.add(rtPoint);
					}
					continue;
				}
				int skipCounter = 0;
				for (Point pt : points) {						// For All Points within the contour
					if (skipCounter == 0) {
						RegularTriangulationPoint rtPoint = new RegularTriangulationPoint(pt);
						rtPoint.setOwningObject(cf2);
						pointSet.add(rtPoint);
					}
					// Cycles 0..n-1 so only positions 0, n, 2n… are kept; with n = 8 a 20-point
					// contour keeps indices 0, 8 and 16.
					skipCounter = (skipCounter + 1) % nSkippedPoints;
				}
			}
		}
		return pointSet;
	}

	public static Set<RegularTriangulationPoint> getPointSetFromConnectedFigures(ConnectedFigure2[] cf2s, boolean adaptiveWeight, int numSkippedContourPoints) {
		if (!adaptiveWeight) {
			return getPointSetFromConnectedFiguresUnweighted(cf2s, numSkippedContourPoints);
		}
		return getPointSetFromConnectedFiguresWeighted(cf2s, numSkippedContourPoints);
	}

	public static Set<RegularTriangulationPoint> getPointSetFromConnectedFiguresWeighted(ConnectedFigure2[] cf2s, int numSkippedContourPoints) {
		int nSkippedPoints = numSkippedContourPoints;
		if (nSkippedPoints == 0) {
			nSkippedPoints = sm_numSkippedContourPoints;
		}
		Set<RegularTriangulationPoint> pointSet = new HashSet<RegularTriangulationPoint>(70000);
		for (ConnectedFigure2 cf2 : cf2s) {
			Vector contours = cf2.getContours();
			Vector<RegularTriangulationPoint> ptList = new Vector<RegularTriangulationPoint>();
			for (Object ca1 : contours) {						// For All Contours within this one ConnectedFigure2
				Point[] points = ((CurveArray) ca1).getPoints();
				int skipCounter = 0;
				for (Point pt : points) {						// For All Points within the contour
					if (skipCounter == 0) {
						RegularTriangulationPoint rtPoint = new RegularTriangulationPoint(pt);
						rtPoint.setOwningObject(cf2);
						ptList.add(rtPoint);
					}
					skipCounter = (skipCounter + 1) % nSkippedPoints;
				}
			}
			// Figures with fewer than five samples are added unweighted, without building a
			// triangulation.
			if (ptList.size() < 5) {
				pointSet.addAll(ptList);
				continue;
			}
			Set<RegularTriangulationPoint> ptSet0 = new HashSet<RegularTriangulationPoint>(ptList);
			// Triangulates this one figure's samples alone, so the weights depend only on the
			// figure's own geometry.
			RegularTriangulation<CF2AlphaTriangle, RegularTriangulationPoint> dt = new RegularTriangulation<CF2AlphaTriangle, RegularTriangulationPoint>(ptSet0, CF2AlphaTriangle.class);
			for (CF2AlphaTriangle t : dt.getTriangles()) {
				// Only triangles whose centroid lies on a set pixel of the figure's own bitmap
				// (see CF2AlphaTriangle) assign weights.
				if (!t.isInternal()) {
					continue;
				}
				float w = 0;
				IPoint centroid = t.getCentroid();
				float min_dist;
				float max_dist = min_dist = Geometry.twoPointDistance(centroid, t.getVertices().get(0));
				for (IPoint pt : t.getVertices()) {
					float dist = Geometry.twoPointDistance(centroid, pt);
					if (dist > max_dist) {
						max_dist = dist;
					}
					if (dist < min_dist) {
						min_dist = dist;
					}
				}
				max_dist *= 0.5;
				w = max_dist * max_dist;
				w = min_dist * min_dist;
				for (IPoint pt : t.getVertices()) {
					RegularTriangulationPoint point = (RegularTriangulationPoint) pt;
					// A shared vertex keeps the largest qualifying value seen across its
					// triangles, and values of 64 or more are ignored. The value used is the
					// square of the shortest centroid-to-vertex distance.
					if (point.getWeight() < w && w < ( 8.0f * 8.0f)) {
						point.setWeight(w);
					}
				}
			}
			Set<RegularTriangulationPoint> ptSet = new HashSet<RegularTriangulationPoint>();
			// Resample the contour points, skipping more points where the weight is larger.
			int j = 0;
			int modulo = 1;
			for (RegularTriangulationPoint pt : ptList) {
				if (j == 0) {
					ptSet.add(pt);
					// Weights below 64 keep 2*sqrt(w) under 16, so with the default spacing of 8
					// the step is at most 2. For example, w = 49 gives round(14/8) = 2, so every
					// second sample is kept, and w = 0 gives 0, clamped to 1, so all samples are
					// kept.
					modulo = Math.round((float) (2.0 * Math.sqrt(pt.getWeight()) / nSkippedPoints));
					if (modulo < 1) {
						modulo = 1;
					}
				}
				// The step is only recomputed at a kept point, so it governs the stretch up to the
				// next kept point.
				if (modulo > 1) {
					j = (j + 1) % modulo;
				} else {
					j = 0;
				}
			}
			pointSet.addAll(ptSet);
		}
		return pointSet;
	}

	public static CF2AlphaShape2<CF2AlphaTriangle> getAlphaShapeFromBitmap(Bitmap bitmap, boolean adaptiveWeight, int numSkippedContourPoints) {
		Set<RegularTriangulationPoint> pointSet = getPointSetFromBitmap(bitmap, adaptiveWeight, numSkippedContourPoints);
		CF2AlphaShape2<CF2AlphaTriangle> as = new CF2AlphaShape2<CF2AlphaTriangle>(pointSet, CF2AlphaTriangle.class);
		return as;
	}

	public static CF2AlphaShape2<CF2AlphaTriangle> getAlphaShapeFromBitmaps(Set<Bitmap> bitmaps, boolean adaptiveWeight, int numSkippedContourPonit) {
		Set<RegularTriangulationPoint> pointSet = getPointSetFromBitmaps(bitmaps, adaptiveWeight, numSkippedContourPonit);
		return getAlphaShapeFromPointSet(pointSet, adaptiveWeight);
	}

	public static CF2AlphaShape2<CF2AlphaTriangle> getAlphaShapeFromPointSet(Set<? extends RegularTriangulationPoint> pointSet, boolean adaptiveWeight) {
		CF2AlphaShape2<CF2AlphaTriangle> as = new CF2AlphaShape2<CF2AlphaTriangle>(pointSet, CF2AlphaTriangle.class);
		return as;
	}

	/**
	 * Applies open with a horizontal and then a vertical rectangle kernel before extracting
	 * figures. It then samples them unweighted at the default spacing.
	 */
	public static Set TryIt1(Bitmap bitmap) {
		bitmap.open(Bitmap.MorphKernel.createHorizontalRectangleMorphKernel());
		bitmap.open(Bitmap.MorphKernel.createVerticalRectangleMorphKernel());
		ConnectedFigure2[] cf2s = ConnectedFigure2.readoutFigures(bitmap);
		Set<RegularTriangulationPoint> pts = CF2AlphaShape2.getPointSetFromConnectedFigures(cf2s, false, 0);
		return pts;
	}

	/**
	 * Builds the shape with the default spacing and draws each border list in one color, cycling
	 * through the viewer's palette by list index.
	 */
	public static void TryIt(Bitmap bitmap, float alpha, boolean adaptiveWeight) {
		CF2AlphaShape2<CF2AlphaTriangle> as = getAlphaShapeFromBitmap(bitmap, adaptiveWeight, 0);
		as.getAlphaShapeTriangulation(alpha);
		Set<List<Polygon>> borderset = as.getAlphaShapeBorderPolygons(alpha);
		int i = 0;
		for (List<Polygon> borderlist : borderset) {
			long color = GraphicsViewerInternal.sm_l_colors[i % GraphicsViewerInternal.sm_l_colors.length];
			for (Polygon border : borderlist) {
				border.view(2048L, color);
			}
			i++;
		}
	}

	protected void computeConnectivityTable() {
		NavigableSet<TriangleT> ct = getCriticalTriangleSortedByAlpha();
		// Keys by the set of figures a critical triangle touches. Because iteration follows the
		// alpha order, a later triangle with the same figure set replaces an earlier one.
		m_ConnectivityTable = new Hashtable<Set<ConnectedFigure2>, TriangleT>(ct.size());
		for (TriangleT t : ct) {
			m_ConnectivityTable.put(t.m_cfs, t);
		}
	}

	/**
	 * Maps a set of connected figures to one critical triangle spanning them; it stays null until
	 * computeConnectivityTable runs.
	 */
	protected Hashtable<Set<ConnectedFigure2>, TriangleT> m_ConnectivityTable = null;

}
