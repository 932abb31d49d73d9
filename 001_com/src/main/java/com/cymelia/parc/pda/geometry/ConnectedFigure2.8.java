package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.util.XYTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jigl.image.BinaryImage;

/**
 * A figure made of contours (outer first, then inner), thinned contours and spines. The split
 * methods build child figures that point back to it through m_parent.
 */
public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox {

	//-------------------------------------------------------------------------
	//                               instance fields
	//-------------------------------------------------------------------------

	protected Vector<CurveArray> m_contours = new Vector<CurveArray>(1);
	//thinned versions of the contours
	protected Vector<ThinnedContourCurveArray> m_thinnedContours = new Vector<ThinnedContourCurveArray>(1);
	protected Vector<Spine> m_spines = new Vector<Spine>(1);
	protected ConnectedFigure2 m_parent = null;

	/**
	 * splitOriginal accepts only types 12 and 14, and may change the type to 14 or 5.
	 */
	int m_i_type = 1;

	//cached bitmap of the figure; dropped before splitting, since the cuts are drawn into it
	protected transient Bitmap m_cachedBitmap;

	//--------------------------------------- splitting ---------------------------------------


	/**
	 * Splits a figure into a number of components as indicated by the cut edges
	 * which are passed in. The cut edges are drawn into the figure's bitmap and
	 * the resulting figures are read back out of it.
	 * Each cut line is attached to the new figure whose contours lie next to it
	 * most often.
	 * Each newly created figure is added to the DList.
	 * All of the new figures have the old figure as their parent.
	 * Without any cut edges the DList just holds this figure.
	 */
	public DList splitViaBitmapDraw(Vector cutEdges, XYTable cut_edge_loc_table) {
		DList dl_return = new DList();

		// With no cut edges the result holds this figure itself, and its parent is left unchanged.
		if (cutEdges == null || cutEdges.isEmpty()) {
			dl_return.add(this);
			return dl_return;
		}
		Bitmap newFigureBitmap = getBitmap();

		m_cachedBitmap = null; //get rid of cached bitmap, since we're gonna augment it...
		Vector v_cutLines = new Vector();

		//cut directly into the bitmap representation
		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			// A cut may return no line. It has still been drawn into the bitmap, but nothing from
			// it is attached to a new figure.
			CurveArray cutLine = anEdge.applyByDraw(newFigureBitmap, cut_edge_loc_table);
			if (cutLine != null) {
				v_cutLines.addElement(cutLine);
			}
		}
		//read out the figures, then find for each cut line the figure it belongs to
		ConnectedFigure2 newFigures[] = ConnectedFigure2.readoutFigures(newFigureBitmap);
		int i_numNewFigures = newFigures.length;
		int i_numCutLines = v_cutLines.size();
		// Indexed in step with newFigures. An entry stays null for any figure that wins no cut
		// line.
		Vector[] adjacents = new Vector[i_numNewFigures];
		for (int i = 0; i < i_numCutLines; i++) {
			// Starting below zero means the first figure is always taken, even with zero
			// adjacency. The strict comparison keeps the earlier figure on ties.
			int i_max = -1;
			int i_maxIndex = -1;
			CurveArray cutLine = (CurveArray)v_cutLines.elementAt(i);
			for (int j = 0; j < i_numNewFigures; j++) {
				int i_adj = 0;
				Vector v_contours = newFigures[j].m_contours;
				int i_numContours = v_contours.size();
				for (int m = 0; m < i_numContours; m++) {
					i_adj += adjacenies((CurveArray)v_contours.elementAt(m), cutLine);
				}
				if (i_adj > i_max) {
					i_max = i_adj;
					i_maxIndex = j;
				}
			}
			// Only cut lines that have points yet touch no contour are dropped.
			if (i_max < 1 && cutLine.getNumberOfPoints() > 0) {
				//we didn't find any enclosing figure.
				DebugOutput.println("xxx - Orphaned cutLine " +
						cutLine +
						" setting figures and cut to DebugStaticObject"
				);
				continue;
			}
			if (adjacents[i_maxIndex] == null) {
				adjacents[i_maxIndex] = new Vector(1);
			}
			adjacents[i_maxIndex].addElement(cutLine);
		}
		for (int i = 0; i < newFigures.length; i++) {
			ConnectedFigure2 newFigure = newFigures[i];
			if (newFigure != null) {
				Vector v_adjacents = adjacents[i];
				if (v_adjacents != null) {
					// addAdjacentCutLines returns a different figure object, so the parent is set
					// on the replacement.
					newFigure = newFigure.addAdjacentCutLines(v_adjacents);
				}
				newFigure.m_parent = this;
				dl_return.add(newFigure);
			}
		}
		return dl_return;
	}
	/**
	 * Splits a figure into a number of components as indicated by the cut edges
	 * which are passed in. The cut edges are drawn into the figure's bitmap and
	 * the resulting figures are read back out of it.
	 * Each cut line is attached to the new figure whose contours lie next to it
	 * most often.
	 * Each newly created figure is added to the DList.
	 * All of the new figures have the old figure as their parent.
	 * Without any cut edges the DList just holds this figure.
	 */
	public DList splitViaBitmapDraw(Vector cutEdges) {
		DList dl_return = new DList();

		if (cutEdges == null || cutEdges.isEmpty()) {
			dl_return.add(this);
			return dl_return;
		}
		Bitmap newFigureBitmap = getBitmap();

		m_cachedBitmap = null; //get rid of cached bitmap, since we're gonna augment it...
		Vector v_cutLines = new Vector();

		//cut directly into the bitmap representation
		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			// Same as the other overload, except that the cuts are drawn without a location table.
			CurveArray cutLine = anEdge.applyByDraw(newFigureBitmap);
			if (cutLine != null) {
				v_cutLines.addElement(cutLine);
			}
		}
		//read out the figures, then find for each cut line the figure it belongs to
		ConnectedFigure2 newFigures[] = ConnectedFigure2.readoutFigures(newFigureBitmap);
		int i_numNewFigures = newFigures.length;
		int i_numCutLines = v_cutLines.size();
		Vector[] adjacents = new Vector[i_numNewFigures];
		for (int i = 0; i < i_numCutLines; i++) {
			int i_max = -1;
			int i_maxIndex = -1;
			CurveArray cutLine = (CurveArray)v_cutLines.elementAt(i);
			for (int j = 0; j < i_numNewFigures; j++) {
				int i_adj = 0;
				Vector v_contours = newFigures[j].m_contours;
				int i_numContours = v_contours.size();
				for (int m = 0; m < i_numContours; m++) {
					i_adj += adjacenies((CurveArray)v_contours.elementAt(m), cutLine);
				}
				if (i_adj > i_max) {
					i_max = i_adj;
					i_maxIndex = j;
				}
			}
			if (i_max < 1 && cutLine.getNumberOfPoints() > 0) {
				//we didn't find any enclosing figure.
				DebugOutput.println("xxx - Orphaned cutLine " +
						cutLine +
						" setting figures and cut to DebugStaticObject"
				);
				continue;
			}
			if (adjacents[i_maxIndex] == null) {
				adjacents[i_maxIndex] = new Vector(1);
			}
			adjacents[i_maxIndex].addElement(cutLine);
		}
		for (int i = 0; i < newFigures.length; i++) {
			ConnectedFigure2 newFigure = newFigures[i];
			if (newFigure != null) {
				Vector v_adjacents = adjacents[i];
				if (v_adjacents != null) {
					newFigure = newFigure.addAdjacentCutLines(v_adjacents);
				}
				newFigure.m_parent = this;
				dl_return.add(newFigure);
			}
		}
		return dl_return;
	}

	/**
	 * Unions the bitmaps of the adjacent cut lines with this figure's bitmap
	 * and reads the figures back out of the result.
	 * If there are several, returns the one with the longest outer contour.
	 */
	protected ConnectedFigure2 addAdjacentCutLines(Vector v_adjacents) {
		DList dl_adjacentsBms = new DList();
		CurveArray outerContour = (CurveArray)m_contours.elementAt(0);
		for (int j = 0; j < v_adjacents.size(); j++) {
			CurveArray cutLine = (CurveArray)v_adjacents.elementAt(j);
			dl_adjacentsBms.add(cutLine.bitmapFromPixelCentered());
		}
		dl_adjacentsBms.add(getBitmap());
		Bitmap unionedBitmap = Bitmap.union(dl_adjacentsBms);
		// Bitmaps under 3 pixels wide get a 1-pixel white border. The origin moves back by the pad
		// so the content keeps its place, e.g. x=10 becomes x=9.
		if (unionedBitmap.getWidth() < 3) {
			int i_pad = 1;
			BinaryImage origJigl = (BinaryImage)unionedBitmap.getJiglImage();
			origJigl.makeWhiteBordered(i_pad);
			unionedBitmap = new Bitmap(
					origJigl.makeWhiteBordered(i_pad),
					unionedBitmap.getX() - 1,
					unionedBitmap.getY() - 1
			);
		}
		// Of several figures, the one with the most outer-contour points is kept. Ties keep the
		// earlier one.
		ConnectedFigure2[] tackedOnFigures = readoutFigures(unionedBitmap);
		//there may be multiple figures...
		//we'll just find the longest one and use just that as our figure.
		if (tackedOnFigures.length > 1) {
			//longest is determined by number of contour points
			ConnectedFigure2 longest = tackedOnFigures[0];
			int i_longestLength = ((CurveArray)longest.getContours().elementAt(0)).getNumberOfPoints();
			for (int i = 1; i < tackedOnFigures.length; i++) {
				int i_length = ((CurveArray)tackedOnFigures[i].getContours().elementAt(0)).getNumberOfPoints();
				if (i_length > i_longestLength) {
					i_longestLength = i_length;
					longest = tackedOnFigures[i];
				}
			}
			return longest;
		}
		return tackedOnFigures[0];
	}

	//counts the pairs of contour and cutLine points that lie less than a pixel
	//apart in both x and y
	public int adjacenies(CurveArray contour, CurveArray cutLine) {
		Point[] points = contour.getPoints();
		int i_length = contour.getNumberOfPoints();
		Point[] cutPoints = cutLine.getPoints();
		int i_cutLength = cutLine.getNumberOfPoints();
		int i_count = 0;
		BoundingBox bbox = new BoundingBox(cutLine.getBoundingBox());
		// The box is grown by 1 to match the one-pixel tolerance, so the quick rejection never
		// drops a pair that would count.
		bbox.grow(1.0f);
		if (!Geometry.intersects(bbox, contour.getBoundingBox())) {
			return 0;
		}
		for (int i = i_length - 1; i >= 0; i--) {
			Point aPoint = points[i];
			float f_x = aPoint.getXf();
			float f_y = aPoint.getYf();
			for (int j = i_cutLength - 1; j >= 0; j--) {
				Point aCutPoint = cutPoints[j];
				float f_xC = aCutPoint.getXf();
				float f_yC = aCutPoint.getYf();
				float f_xdiff = f_x - f_xC;
				if (f_xdiff < 0) {
					f_xdiff = -f_xdiff;
				}
				float f_ydiff = f_y - f_yC;
				if (f_ydiff < 0) {
					f_ydiff = -f_ydiff;
				}
				if (f_xdiff < 1 && f_ydiff < 1) {
					i_count++;
				}
			}
		}
		return i_count;
	}

	/**
	 * Draws all cut edges into the figure's bitmap and reads the figures back
	 * out of it (connectivity 2). All of the new figures have this figure as
	 * their parent.
	 */
	public DList splitViaBitmapColorization(Vector cutEdges) {
		Bitmap newFigureBitmap = getBitmap();

		m_cachedBitmap = null; //get rid of cached bitmap, since we're gonna augment it...

		//cut directly into the bitmap representation
		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			// The returned cut line is ignored, so no cut lines are attached to the figures read
			// out below.
			anEdge.applyByDraw(newFigureBitmap);
		}
		if (newFigureBitmap.getWidth() < 3) {
			int i_pad = 1;
			BinaryImage origJigl = (BinaryImage)newFigureBitmap.getJiglImage();
			origJigl.makeWhiteBordered(i_pad);
			newFigureBitmap = new Bitmap(
					origJigl.makeWhiteBordered(i_pad),
					newFigureBitmap.getX() - i_pad,
					newFigureBitmap.getY() - i_pad
			);
		}
		// Unlike the other split methods, this readout passes 2.
		ConnectedFigure2 newFigures[] = readoutFigures(newFigureBitmap, 2);
		DList dl_return = new DList();
		//produce the figures from rereading the bitmap, store the parent as this
		//and add them to the returned DList.
		for (int i_newFigIndex = 0; i_newFigIndex < newFigures.length; i_newFigIndex++) {
			ConnectedFigure2 newFigure = newFigures[i_newFigIndex];
			if (newFigure != null) {
				newFigure.m_parent = this;
				dl_return.add(newFigure);
			}
		}
		return dl_return;
	}

	/**
	 * Splits a figure into a number of components as indicated by the cut edges
	 * which are passed in, by splitting its contours.
	 * The inner contours are grouped with the outer contour that encloses them,
	 * and each group is turned back into figures via a bitmap.
	 * Where a group yields several figures, those much smaller than the largest
	 * are dropped.
	 * Each newly created figure is added to the DList.
	 * All of the new figures have the old figure as their parent.
	 */
	public DList split(Vector cutEdges) {
		DList dl_return = new DList();
		//do the actual contour splitting
		Hashtable ht_allCutPointsInvolved = CutEdge.getCutPointsHash(cutEdges);
		Vector v_outerContours = new Vector(2);
		// Element 0 of m_contours is the outer contour; the rest are inner ones.
		CurveArray outerContour = (CurveArray)m_contours.elementAt(0);
		v_outerContours.addElement(outerContour);
		Vector v_innerContours = new Vector();

		int i_numContours = m_contours.size();
		for (int i = 1; i < i_numContours; i++) {
			v_innerContours.addElement(m_contours.elementAt(i));
		}

		// The contour renderer needs these
		BoundingBox boxd = getBoundingBox();
		int i_height = (int)boxd.getHeight();
		int i_width = (int)boxd.getWidth();
		float f_bboxULX = getBoundingBoxUpperLeftX();
		float f_bboxULY = getBoundingBoxUpperLeftY();

		int i_numCuts = cutEdges.size();
		for (int i_cutIndex = 0; i_cutIndex < i_numCuts;  i_cutIndex++) {
			CutEdge anEdge = (CutEdge)cutEdges.elementAt(i_cutIndex);
			DebugOutput.println("Split - applying edge " + i_cutIndex);
			//this may add to v_outerContours
			anEdge.apply(v_outerContours, v_innerContours, ht_allCutPointsInvolved);
		}

		//one group per outer contour, so that we know which
		//inner contours go with which outer one
		Hashtable outerContourTable = new Hashtable();
		int i_numOuters = v_outerContours.size();
		for (int i_outerIndex = 0; i_outerIndex < i_numOuters; i_outerIndex++) {
			outerContour = (CurveArray)v_outerContours.elementAt(i_outerIndex);
			Vector v_groupedContours = new Vector();
			v_groupedContours.addElement(outerContour);
			outerContourTable.put(outerContour, v_groupedContours);
		}

		if (!v_innerContours.isEmpty()) {
			// Render the outer contours, with the contour object in each pixel,
			// to see which inner contours are collected by which outer one

			Object[] objectImage = new Object[i_width * i_height];
			CurveArray.RenderObjectCurveArrays(
					v_outerContours, objectImage, i_width,
					- (f_bboxULX + 0.5f), -(f_bboxULY + 0.5f), true
			);

			Point firstPoint = new Point();
			for (int i_innerIndex = 0; i_innerIndex < v_innerContours.size(); i_innerIndex++) {
				CurveArray innerContour = (CurveArray)v_innerContours.elementAt(i_innerIndex);
				// Only the first covered pixel of an inner contour decides which group it joins.
				innerContour.getCoveredPixelLocation(0, firstPoint, -(f_bboxULX + 0.5f), -(f_bboxULY + 0.5f));
				outerContour = (CurveArray)objectImage[(int)(firstPoint.getYf() * i_width + firstPoint.getXf())];
				if (outerContour != null) {
					Vector v_groupedContours = (Vector)outerContourTable.get(outerContour);
					v_groupedContours.addElement(innerContour);
				} else {
					DebugOutput.println("Warning: No outer contour containing inner contour " +
							innerContour +
							" stashing in Util.getStaticObject()"
					);
					// Inner contours that no outer contour holds are kept in the shared static
					// object, not in any new figure. That object must be a Vector.
					if (Util.getStaticObject() == null) {
						Util.setStaticObject(
								new Vector()
						);
					}
					((Vector)Util.getStaticObject()).addElement(innerContour);
				}
			}
		}

		ConnectedFigure2 newFigure;
		int i_pad = 1;
		for (Enumeration enumerator = outerContourTable.elements(); enumerator.hasMoreElements();) {
			Vector v_groupedContours = (Vector)enumerator.nextElement();
			IBoundingBox ibox = (IBoundingBox) v_groupedContours.elementAt(0);
			// The group's first element is the outer contour, so its box sets the bitmap origin.
			Bitmap newFigureBitmap = CurveArray.bitmapFromContoursViaParity(
					v_groupedContours, ibox.getBoundingBoxUpperLeftX(), ibox.getBoundingBoxUpperLeftY()
			);
			if (newFigureBitmap.getWidth() < 3) {
				i_pad = 1;
				BinaryImage origJigl = (BinaryImage)newFigureBitmap.getJiglImage();
				origJigl.makeWhiteBordered(i_pad);
				newFigureBitmap = new Bitmap(
						origJigl.makeWhiteBordered(i_pad),
						newFigureBitmap.getX() - i_pad,
						newFigureBitmap.getY() - i_pad
				);
			}
			ConnectedFigure2[] newFigures = readoutFigures(newFigureBitmap);
			// Figures whose bounding-box area is under sm_f_relativeSizeThreshold times the
			// largest are dropped. With 0.1 and a largest area of 400, anything under 40 goes.
			if (newFigures.length > 1) {
				// reject some of these and add all the rest

				//first pass: find the maximium area
				float f_maxArea = -1;
				int i_newFigIndex;
				for (i_newFigIndex = 0; i_newFigIndex < newFigures.length; i_newFigIndex++) {
					newFigure = newFigures[i_newFigIndex];
					if (newFigure != null) {
						float f_area = newFigure.getBoundingBox().getArea();
						if (f_area > f_maxArea) {
							f_maxArea = f_area;
						}
					}
				}
				//now pick out all of the ones that are sufficiently large
				for (i_newFigIndex = 0; i_newFigIndex < newFigures.length; i_newFigIndex++) {
					newFigure = newFigures[i_newFigIndex];
					if (newFigure != null) {
						if (newFigure.getBoundingBox().getArea() < (f_maxArea * sm_f_relativeSizeThreshold)) {
							continue;
						}
						newFigure.m_parent = this;
						dl_return.add(newFigure);
					}
				}

			} else if (newFigures[0] != null) {
				newFigures[0].m_parent = this;
				dl_return.add(newFigures[0]);
			}
		}
		return dl_return;
	}

	//rejection threshold for size of figure which will be accepted during
	//the split method.
	static float sm_f_relativeSizeThreshold = .1f;

	//--------------------------------------- splitOriginal ---------------------------------------


	/**
	 * Splits a figure of type 12 or 14 into subfigures along its spines.
	 * A type 12 figure with a large maximum radius is split by radius; if that
	 * yields at most one subfigure it becomes type 14 and is returned itself.
	 * Otherwise the long spines are broken up at corners and each segment is
	 * drawn into a bitmap and read back as subfigures; with at most one segment
	 * the figure becomes type 5 and is returned itself.
	 * Throws for any other type.
	 */
	public DList splitOriginal()
	{
		if ( (m_i_type != 12) && (m_i_type != 14) )
		{
			throw new RuntimeException("splitOriginal called on non-splittable class");
		}

		// Radii are filled in when the first spine has none.
		if (((Spine)m_spines.elementAt(0)).getRadii() == null) {
			fillInSpineRadiusInfo();
		}

		DList dl_return = new DList();
		final int MIN_SPINE_LENGTH = 1 ;
		Vector segs;
		int M;

		final int N_THINNING_PASSES = 10;
		final int MIN_CURVE_LENGTH = 5;

		switch ( m_i_type )
		{
			case 12: {
				//if max radius is small, fall through to the spine breakup
				if (this.getMaximumRadius() > N_THINNING_PASSES)
				{
					Vector subfigs = splitFigureByRadiusOriginal(N_THINNING_PASSES, MIN_CURVE_LENGTH);
					// At most one subfigure: the type becomes 14 and this figure is returned, so a
					// later call goes straight to the spine breakup.
					if (subfigs.size() <= 1) {
						setType(14);
						dl_return.add(this);
						break;
					}

					Enumeration enumerator = subfigs.elements();
					while (enumerator.hasMoreElements()) {
						ConnectedFigure2 subFigure = (ConnectedFigure2)enumerator.nextElement();
						Vector subSpines = subFigure.getSpines();
						if (subSpines == null || subSpines.isEmpty()) {
							DebugOutput.println("Warning: Ignoring spineless subfigure");
							continue;
						} else {
							dl_return.add(subFigure);
						}
					}
					break;
				}
			}
			case 14: {
				// SPINES -> CCCURVES
				Vector longSpines = new Vector();
				Vector allSpines = getSpines();

				if (allSpines != null)
				{
					// Spines with more than MIN_SPINE_LENGTH points are collected in reverse
					// order.
					for (int j = allSpines.size() - 1; j >= 0; j--)
					{
						CurveArray ca = (CurveArray)allSpines.elementAt(j);
						if (ca.getNumberOfPoints() > MIN_SPINE_LENGTH)
						{
							longSpines.addElement(ca);
						}
					}
					segs = CurveStructure.breakUpCCCurveArraysAtCorners(longSpines,
							CurveStructure.m_curveBreakupStructure);
					M = segs.size();

					// At most one segment: the type becomes 5 and this figure is returned.
					if (M <= 1)
					{
						switch ( m_i_type )
						{
							default:
							{
								setType(5);
								dl_return.add(this);
								break;
							}
						}
						break;
					}
				}
				else
				{
					DebugOutput.println("Warning: Ignoring spineless object classified as MULTISTRK");
					break;
				}

				for (int j = 0; j < M; j++)
				{
					CurveArray subSpine = (CurveArray)segs.elementAt(j);
					// Each segment is redrawn from its radius circles. The subfigures added here
					// get no parent, as in case 12.
					Bitmap bmap = subSpine.drawRadiusedCirclesIntoBitmap(true);
					ConnectedFigure2[] subFigures = readoutFigures(bmap);
					for (int k = 0; k < subFigures.length; k++) {
						if (subFigures[k] != null) {
							dl_return.add(subFigures[k]);
						}
					}
				}

				break;
			}

			// Other types already threw above.
			default:
			{
				break;
			}
		}
		return dl_return;
	}

	/**
	 * Splits the spines into runs of fat (radius above radiusThresh) and thin
	 * points; each run longer than minLength is drawn into a bitmap and read
	 * back as subfigures.
	 */
	public Vector splitFigureByRadiusOriginal(int radiusThresh, int minLength)
	{
		Vector subfigs = new Vector();
		// Each spine must have its radii filled and at least one point, since radii[0] is read.
		int N = m_spines.size();

		final int FAT   = 1;
		final int THIN  = 2;
		int state = 0;
		int start = 0, length;

		for (int i = 0; i < N; i++) {
			CurveArray ca = (CurveArray)m_spines.elementAt(i);
			int len = ca.getNumberOfPoints();
			int[] radii = ca.getRadii();

			start = 0;
			length = 1;
			//determine first state based on first pt
			state = radii[0]  > radiusThresh ? FAT : THIN;

			for (int j = 1; j < len; j++) {
				int r = radii[j];

				switch (state) {
					case FAT : {
						if (r > radiusThresh) {
							length++;
							// On the last point the run is closed with end j+1, so that point is
							// included.
							if (j < (len-1)) continue;
						}
						// A run of minLength points or fewer is not emitted, and start and length
						// are kept. It is absorbed into the next run. With minLength 5, 3 fat
						// points then 8 thin ones yield one sub spine from 0 to 11. The point
						// where the state flips is not counted in length.
						if (length > minLength) {
							CurveArray subSpine = ca.subCurveArray(start,
									(j < (len-1) ? j :	j+1));
							Bitmap bmap = subSpine.drawRadiusedCirclesIntoBitmap(true);
							ConnectedFigure2[] subFigures = readoutFigures(bmap);
							for (int k = 0; k < subFigures.length; k++) {
								if (subFigures[k] != null) {
									subfigs.addElement(subFigures[k]);
								}
							}
							// The point that ended the run starts the next one.
							start = j ;
							length = 1;
						}
						state = THIN;
						break;
					}
					case THIN :  {
						if (r <= radiusThresh) {
							length++;
							if (j < (len-1)) continue;
						}
						if (length > minLength) {
							CurveArray subSpine = ca.subCurveArray(start,
									(j < (len-1) ? j :	j+1));
							Bitmap bmap = subSpine.drawRadiusedCirclesIntoBitmap(true);
							ConnectedFigure2[] subFigures = readoutFigures(bmap);
							for (int k = 0; k < subFigures.length; k++) {
								if (subFigures[k] != null) {
									subfigs.addElement(subFigures[k]);
								}
							}
							length = 1;
							start = j;
						}
						state = FAT;
						break;
					}
				}
			}
		}
		return subfigs;
	}

	//--------------------------------------- accessors and mutators ---------------------------------------


	public ConnectedFigure2 getParent() {
		return m_parent;
	}
	public void setParent(ConnectedFigure2 theParent) {
		m_parent = theParent;
	}

	/**
	 * Get the contours which describe the figure. The first element is the
	 * outer contour, the inner contours follow.
	 */
	public Vector<CurveArray> getContours() {
		// Returns the field itself; changes to it change the figure.
		return m_contours;
	}

	/**
	 * Get the contours Vector as a DList
	 */
	public DList getContoursAsDList() {
		return Util.vectorToDList(m_contours);
	}

	/**
	 * Get contours from a collection of figures
	 */
	@SuppressWarnings("static-access")
	public static DList getCF2sContours(DList cf2_list) {
		Enumeration iterator = cf2_list.elements();
		ConnectedFigure2 cf2 = null;
		Vector v = null;
		DList result = new DList();
		while (iterator.hasMoreElements()) {
			cf2 = (ConnectedFigure2)iterator.nextElement();
			v = cf2.getContours();
			// nappend's result is reassigned on every pass.
			result = Util.nappend(result, Util.vectorToDList(v));
		}
		return result;
	}

	public void setContours(Vector theContours) {
		// The caller's Vector is stored as given, not copied.
		m_contours = theContours;
	}

	//these are thinned versions of the contours
	public Vector getThinnedContours() {
		return m_thinnedContours;
	}

	public void setThinnedContours(Vector theContours) {
		m_thinnedContours = theContours;
	}

	@SuppressWarnings("static-access")
	public static DList getCF2sSpines(DList cf2_list) {
		Enumeration iterator = cf2_list.elements();
		ConnectedFigure2 cf2 = null;
		Vector v = null;
		DList result = new DList();
		while (iterator.hasMoreElements()) {
			cf2 = (ConnectedFigure2)iterator.nextElement();
			v = cf2.getSpines();
			result = Util.nappend(result, Util.vectorToDList(v));
		}
		return result;
	}

	public Vector getSpines() {
		return m_spines;
	}

	/**
	 * Get the spines as a DList
	 */
	public DList getSpinesAsDList() {
		return Util.vectorToDList(m_spines);
	}

	/**
	 * A new list each call, empty when m_spines is null.
	 */
	public DList getListOfSpines() {
		DList spine_list = new DList();
		if (m_spines != null) {
			int length = m_spines.size();
			for (int i = 0; i < length; i++) {
				spine_list.add(m_spines.elementAt(i));
			}
			return spine_list;
		} else {
			return spine_list;
		}
	}
	public void setSpines(Vector theSpines) {
		m_spines = theSpines;
	}
	//------------------------------------ helpers ----------------------------------------

	static final long serialVersionUID = -8820081769423374268L;

}
