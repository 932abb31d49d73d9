package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ConnectedFigure2 extends GeometryDataObject implements IBoundingBox
	{
	/*****************************************************************************************
	 * Attributes
	 *****************************************************************************************/

	/*****************************************************************************************
	 * CurveArray representations of contours
	 *****************************************************************************************/

	protected Vector<CurveArray> m_contours = new Vector<CurveArray>(1);
	protected Vector<ThinnedContourCurveArray> m_thinnedContours = new Vector<ThinnedContourCurveArray>(1);
	protected Vector<Spine> m_spines = new Vector<Spine>(1);

	protected Vector<Junction> m_junctions = new Vector<Junction>();
	protected Vector<Junction> m_ends = new Vector<Junction>(2);

	Spine m_principal_spine = null;

	public static int m_default_connectivity = 2;

	/*****************************************************************************************
	 * principal spine: the spine with the most points, cached after the first lookup
	 *****************************************************************************************/

	public Spine getPrincipalSpine()
		{
		
		// A found spine is cached and returned as is on later calls. A null result is not cached,
		// so the scan runs again next time.
		if (m_principal_spine != null) return m_principal_spine;
		
		int n_spines = m_spines.size();
		
		if (n_spines == 0) return null;
		if (n_spines == 1) 
			{
			m_principal_spine = m_spines.elementAt(0);
			return m_spines.elementAt(0);
			}

		int max_size = 0;
		Spine principal_spine = null;
		
		for (int i = 0; i < n_spines; i++)
			{
			Spine this_spine = m_spines.elementAt(i);
			int this_size = this_spine.getNumberOfPoints();
			// The strict comparison keeps the first spine among equal sizes. If every spine has 0
			// points, the result is null.
			if (this_size > max_size)
				{
				max_size = this_size;
				principal_spine = this_spine;
				}
			}
			
		m_principal_spine = principal_spine;
		return principal_spine;
		}

	/*****************************************************************************************
	 * cached bitmap and corner points, not serialized
	 *****************************************************************************************/

	protected transient Bitmap m_cachedBitmap;
	protected transient Vector<CornerPoint> m_cornerPoints;
	
	/*****************************************************************************************
	 * collect junctions into a list
	 *****************************************************************************************/

	public static DList getCF2sJunctions(DList cf2_list)
		{
		Enumeration iterator = cf2_list.elements();
		DList result = new DList();
		
		while (iterator.hasMoreElements())
			{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			Vector v = cf2.getJunctions();
			// Figures whose junction vector is null add nothing to the result.
			if (v != null) result = Util.nappend(result,Util.vectorToDList(v));
			}
		return result;
		}

	public Vector getJunctions()
		{
		return m_junctions;
		}

	public DList getJunctionsAsDList()
		{
		// The junctions are copied into a new DList. Adding to or removing from the result leaves
		// m_junctions unchanged, though the Junction objects are shared.
		DList junction_list = new DList();
		if (m_junctions != null)
			{
			int length = m_junctions.size();
			for (int i=0; i < length; i++) junction_list.add(m_junctions.elementAt(i));
			return junction_list;
			} else return junction_list;
		}

	public DList getListOfJunctions()
		{
		DList junction_list = new DList();
		if (m_junctions != null)
			{
			int length = m_junctions.size();
			for (int i=0; i < length; i++) junction_list.add(m_junctions.elementAt(i));
			return junction_list;
			} else return junction_list;
		}

	public Vector getEnds()
		{
		return m_ends;
		}

	public DList getListOfEnds()
		{
		DList end_list = new DList();
		if (m_ends != null)
			{
			int length = m_ends.size();
			for (int i=0; i < length; i++) end_list.add(m_ends.elementAt(i));
			return end_list;
			} else return end_list;
		}

	/*****************************************************************************************
	 * gather the bbox center points of cf2s, each owned by its cf2
	 *****************************************************************************************/

	public static DList gatherCF2sLocPoints(DList cf2_list)
		{
		DList result_list = new DList();
		Enumeration iterator = cf2_list.elements();
		
		while (iterator.hasMoreElements())
			{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			// The location point is the bbox center, computed in float. Corners (10,20) and
			// (30,60) give (20,40).
			float x = (cf2.getBoundingBoxUpperLeftX() + cf2.getBoundingBoxLowerRightX()) / 2;
			float y = (cf2.getBoundingBoxUpperLeftY() + cf2.getBoundingBoxLowerRightY()) / 2;
			Point point = new Point(x,y);
			point.setOwningObject(cf2);
			result_list.add(point);
			}
		return result_list;
		}

	/*****************************************************************************************
	 * Geometry interface routines area
	 *****************************************************************************************/

	/*****************************************************************************************
	 * bounding box API, return bbox of the first contour whose bbox is always the entire figure bbox
	 *****************************************************************************************/

	public float getBoundingBoxUpperLeftX()
		{
		// Every bounding-box accessor delegates to the first contour. With no contours, elementAt
		// throws ArrayIndexOutOfBoundsException.
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftX();
		}

	/**
	 * Setters change only the first contour's box. The other contours and the spines keep their
	 * own coordinates.
	 */
	public void setBoundingBoxUpperLeftX(float f_x)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxUpperLeftX(f_x);
		return;
		}

	public float getBoundingBoxUpperLeftY()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftY();
		}

	public void setBoundingBoxUpperLeftY(float f_y)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxUpperLeftY(f_y);
		return;
		}

	public float getBoundingBoxLowerRightX()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightX();
		}

	public void setBoundingBoxLowerRightX(float f_x)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxLowerRightX(f_x);
		return;
		}

	public float getBoundingBoxLowerRightY()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightY();
		}

	public void setBoundingBoxLowerRightY(float f_y)
		{
		((IBoundingBox) m_contours.elementAt(0)).setBoundingBoxLowerRightY(f_y);
		return;
		}

	public float getUL_X()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftX();
		}

	public float getUL_Y()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxUpperLeftY();
		}

	public float getLR_X()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightX();
		}

	public float getLR_Y()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBoxLowerRightY();
		}

	public BoundingBox getBoundingBox()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox();
		}

	public BoundingBox getBBox()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox();
		}

	public boolean bboxIsValid()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getIsValid();
		}

	public boolean getIsValid()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getIsValid();
		}
		
	// validity comes from the first contour's bbox, so setting it here has no effect
	public void setIsValid(boolean val)
		{
		}

	/*****************************************************************************************
	 * Geometry transformation, alignment, and scaling routines
	 *****************************************************************************************/

	/*****************************************************************************************
	 * test to see if point is in bbox
	 *****************************************************************************************/

	public boolean containsPoint(float x,float y)
		{
		return getBoundingBox().containsPoint(x,y);
		}

	public boolean containsPoint(Point point)
		{
		return getBoundingBox().containsPoint(point);
		}

	/******************************************************************************************************
	 * distance functions
	 ******************************************************************************************************/

	public float distanceTo(float i_x, float i_y)
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().distanceTo(i_x, i_y);
		}

	/*****************************************************************************************
	 * Translate alignment
	 *****************************************************************************************/

	public void translate(float f_x, float f_y)
		{
		// Offsets are rounded to whole units before anything moves, so every part, including the
		// cached bitmap, shifts by the same integer amount. Math.round sends 2.5 to 3 and -2.5 to
		// -2.
		f_x = (float) Math.round(f_x);
		f_y = (float) Math.round(f_y);
		GeometryDataObject.translate(m_contours, f_x, f_y);
		GeometryDataObject.translate(m_thinnedContours, f_x, f_y);
		GeometryDataObject.translate(m_spines, f_x, f_y);

		// m_junctions is null-checked but m_ends is not, so m_ends must never be null here.
		if (m_junctions !=null) GeometryDataObject.translate(m_junctions,f_x,f_y);
		GeometryDataObject.translate(m_ends,f_x,f_y);
		if (m_cachedBitmap != null) m_cachedBitmap.translate(f_x,f_y);

		if (m_cornerPoints != null) GeometryDataObject.translate(m_cornerPoints, f_x, f_y);
		}

	/*****************************************************************************************
	 * Rotate alignment
	 *****************************************************************************************/

	public synchronized void rotate(float dtheta, Point pivot)
		{
		GeometryDataObject.rotate(m_contours, dtheta, pivot);
		GeometryDataObject.rotate(m_thinnedContours, dtheta, pivot);
		GeometryDataObject.rotate(m_spines, dtheta, pivot);

		if (m_junctions !=null) GeometryDataObject.rotate(m_junctions,dtheta,pivot);

		GeometryDataObject.rotate(m_ends,dtheta,pivot);

		if (m_cachedBitmap != null) m_cachedBitmap.rotate(dtheta,pivot);

		if (m_cornerPoints != null) GeometryDataObject.rotate(m_cornerPoints, dtheta, pivot);
		}

	/*****************************************************************************************
	 * scaleBy alignment
	 *****************************************************************************************/

	public synchronized void scale(float mag_factor, Point center)
		{
		GeometryDataObject.scale(m_contours, mag_factor, center);
		GeometryDataObject.scale(m_thinnedContours,mag_factor, center);
		GeometryDataObject.scale(m_spines, mag_factor, center);

		if (m_junctions !=null) GeometryDataObject.scale(m_junctions, mag_factor, center);

		GeometryDataObject.scale(m_ends,mag_factor, center);

		if (m_cachedBitmap != null)
			{
			m_cachedBitmap.scale(mag_factor,center);
			// After scaling, the cached bitmap is reset to processing type 0 and replaced by the
			// result of a threshold at 100.
			m_cachedBitmap.setImageProcessingType(0);
			m_cachedBitmap = m_cachedBitmap.thresholdBitmap(100);
			}

		if (m_cornerPoints != null) GeometryDataObject.scale(m_cornerPoints, mag_factor, center);
		}

	public void getDefaultPivotCenter(Point pivot)
		{
		((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getDefaultPivotCenter(pivot);
		return;
		}

	public Point getDefaultPivotCenter()
		{
		return ((IBoundingBox) m_contours.elementAt(0)).getBoundingBox().getDefaultPivotCenter();
		}
		
	/*******************************************************************************************
	 * code to find upper and lower extrema points of bitmap 
	 *******************************************************************************************/

	public static ArrayList<Point>[] findUpperAndLowerExtremaPointsOfBitmapCF2s(Bitmap bitmap)
		{
		DList cf2s = readoutFiguresContoursOnlyAsDList(bitmap,m_default_connectivity);
		
		// Only the first returned list, the cf2s inside all four size limits, is used from here
		// on.
		DList[] cf2s_filtered = BoundingBox.filterIBBoxesBySizeTolAND(
			cf2s,
			m_min_cf2_width_for_initial_text_finding,
			m_max_cf2_width_for_initial_text_finding,
			m_min_cf2_height_for_initial_text_finding,
			m_max_cf2_height_for_initial_text_finding);

		DList ok_cf2s = cf2s_filtered[0];

		ArrayList ok_cf2s_filtered_al = Util.dListToArrayList(ok_cf2s);
		ArrayList[] dim_consistency_cf2s = filterCF2ByWidthAndHeightConsistency(ok_cf2s_filtered_al);
		
		m_dim_inlier_cf2s = dim_consistency_cf2s[0];
		m_dim_outlier_cf2s = dim_consistency_cf2s[1];
			
		// Extrema are taken from every cf2 that passed the size filter, not only the width/height
		// inliers. The inlier and outlier split is only stored in the static fields, and every
		// call overwrites them.
		ArrayList[] extrema = findUpperAndLowerExtremaPointsOfCF2s(ok_cf2s);
		return extrema;
		}
	
	/*******************************************************************************************
	 * size limits for initial text finding and the width and height histograms of the cf2s
	 *******************************************************************************************/

	public static int m_min_cf2_width_for_initial_text_finding = 2;
	public static int m_min_cf2_height_for_initial_text_finding = 8;

	public static int m_max_cf2_width_for_initial_text_finding = 10000;
	public static int m_max_cf2_height_for_initial_text_finding = 10000;

	public static int[] m_cf2_height_hist_array;

	public static int[] m_cf2_width_hist_array;

	public static ArrayList m_dim_inlier_cf2s;
	public static ArrayList m_dim_outlier_cf2s;

	/*******************************************************************************************
	* consistency of nearby height requires (fraction of cf2 count) population 
	*******************************************************************************************/

	public static double m_cf2_count_fraction_for_height_width_hist_threshold = 0.01;

	public static ArrayList[] filterCF2ByWidthAndHeightConsistency(ArrayList<ConnectedFigure2> cf2s)
		{
		ArrayList[] res = new ArrayList[2];
		ArrayList inlier_cf2s = new ArrayList();
		ArrayList outlier_cf2s = new ArrayList();
		
		m_cf2_width_hist_array = BoundingBox.histogramBoundingBoxesWidth(cf2s, m_max_cf2_width_for_initial_text_finding);
		m_cf2_height_hist_array = BoundingBox.histogramBoundingBoxesHeight(cf2s, m_max_cf2_height_for_initial_text_finding);
		
		int[] cf2_width_hist_array = m_cf2_width_hist_array;
		int[] cf2_height_hist_array = m_cf2_height_hist_array;
		// The threshold is a truncated fraction of the cf2 count. With 250 cf2s at 0.01 it is 2,
		// so a width bin and a height bin must each hold at least 3. With fewer than 100 cf2s it
		// truncates to 0, and any nonzero bin passes.
		int hist_threshold = (int) (cf2s.size() * m_cf2_count_fraction_for_height_width_hist_threshold);
		
		for (int i=0; i < cf2s.size(); i++)
			{
			ConnectedFigure2 cf2 = cf2s.get(i);
			int width = (int) Fmath.round(cf2.getLR_X() - cf2.getUL_X());
			int height = (int) Fmath.round(cf2.getLR_Y() - cf2.getUL_Y());
		
			// A cf2 is an inlier only if both its width bin and its height bin clear the
			// threshold. Failing either makes it an outlier.
			if (((m_cf2_width_hist_array[width] > hist_threshold) && (m_cf2_height_hist_array[height] > hist_threshold)))
				{
				inlier_cf2s.add(cf2);
				}
			else 
				{
				outlier_cf2s.add(cf2);
				}
			}
		
		res[0] = inlier_cf2s;
		res[1] = outlier_cf2s;
		
		return res;
		}
	
	/**
	 * Shared by all instances. Changing it through setYHystDist affects every later extremum
	 * search.
	 */
	public static int m_y_hyst_dist = 2;

	public static void setYHystDist(int val)
		{
		m_y_hyst_dist = val;
		}

	
	/*******************************************************************************************
	* collect upper and lower, convex and concave extrema points of the contours of all cf2s
	* into four lists: upper convex, upper concave, lower convex, lower concave
	*******************************************************************************************/

	public static ArrayList<Point>[] findUpperAndLowerExtremaPointsOfCF2s(DList cf2_list)
		{
		Enumeration iterator = cf2_list.elements();

		ArrayList<Point> upper_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> upper_concave_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_concave_extrema_al = new ArrayList<Point>();

        ArrayList[] extrema_list = new ArrayList[4];
        extrema_list[0] = upper_convex_extrema_al;
        extrema_list[1] = upper_concave_extrema_al;
        extrema_list[2] = lower_convex_extrema_al;
        extrema_list[3] = lower_concave_extrema_al;

		while (iterator.hasMoreElements())
			{
			ConnectedFigure2 cf2 = (ConnectedFigure2) iterator.nextElement();
			cf2.findUpperAndLowerExtremaPoints(extrema_list);
			}

		return extrema_list;
		}

	public List[] findUpperAndLowerExtremaPoints()
		{
		ArrayList<Point> upper_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> upper_concave_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_convex_extrema_al = new ArrayList<Point>();
		ArrayList<Point> lower_concave_extrema_al = new ArrayList<Point>();

        ArrayList[] extrema_list = new ArrayList[4];
        extrema_list[0] = upper_convex_extrema_al;
        extrema_list[1] = upper_concave_extrema_al;
        extrema_list[2] = lower_convex_extrema_al;
        extrema_list[3] = lower_concave_extrema_al;

		findUpperAndLowerExtremaPoints(extrema_list);

		return extrema_list;
		}
		
	/*******************************************************************************************
	 * number of consecutive points at the same y that marks an extended extremum point
	 *******************************************************************************************/

	public static int m_same_y_count_threshold = 4;

	protected boolean m_isArtificiallySplit = false;
	public boolean isArtificiallySplit() {return m_isArtificiallySplit;}
	public void setArtificiallySplit(boolean b) {m_isArtificiallySplit = b;}
	
	/**
	 * The four lists are filled in place in this order: upper convex, upper concave, lower convex,
	 * lower concave. Every point added is reassigned to this cf2 as its owner.
	 */
	public void findUpperAndLowerExtremaPoints(ArrayList<Point>[] extrema_list)
		{
		ArrayList upper_convex_extrema_al = extrema_list[0];
		ArrayList upper_concave_extrema_al = extrema_list[1];
		ArrayList lower_convex_extrema_al = extrema_list[2];
		ArrayList lower_concave_extrema_al = extrema_list[3];

		float y_bar_dist = 2;

		float this_cf2_mid_y = (getUL_Y() + getLR_Y()) / 2;

		boolean b_going_right;
		Point candidate_extended_extrema_point = null;
		int lu = 0;
		int i_prev = 0;
		int i_extreme = 0;
		boolean b_outer_ca = true;
		float x, y, last_x, last_y;
		int i, length;
		boolean b_was_going_right;
		int same_y_count = 0;
		Point point;
		CurveArray ca;
		Point last_pp = null;

		// add first point in contour as upper convex or upper concave point depending on b_outer_ca flag

		Enumeration iterator = m_contours.elements();
		float y_min_bar, y_max_bar, y_min, y_max;

		while(iterator.hasMoreElements())
			{
			// Each contour starts in state 1, looking for a maximum y. State 2 looks for a minimum
			// y. An emitted extremum flips the state and restarts tracking from the current point.
			lu = 1;
			ca = (CurveArray) iterator.nextElement();

			length = ca.getNumberOfPoints();
			point = ca.getIthPoint(0);

			// The first contour is treated as the outer one. Its first point is always taken as
			// upper convex, with no mid-y test, and the walk starts moving left. Every later
			// contour's first point goes to upper concave and starts moving right.
			if (b_outer_ca)
				{
				upper_convex_extrema_al.add(point);
				point.setOwningObject(this);
				b_going_right = false;
				b_was_going_right = false;
				}
			else 
				{
				upper_concave_extrema_al.add(point);
				point.setOwningObject(this);
				b_going_right = true;
				b_was_going_right = true;
				}

			last_x = point.getXf();
			last_y = point.getYf();
			y_min_bar = y_max_bar = y_min = y_max = point.getYf();

			for (i = 1; i < length; i++)
				{
				point = ca.getIthPoint(i);
				x = point.getXf();
				y = point.getYf();

				if ((x) > (last_x)) b_going_right = true;
				else if ((x) < (last_x)) b_going_right = false;

				if (lu == 1)
					{
					if ((y) > y_max)
						{
						i_extreme = i;
						y_max = y;
						b_was_going_right = b_going_right;
						candidate_extended_extrema_point = null;
						}

					// Hysteresis on the rise: the bar trails the highest y by m_y_hyst_dist, so
					// the peak is only emitted once y falls back to the bar. With a distance of 2
					// and y running 40, 43, 50, 49, 48, the bar becomes 41, then 48, and at 48 the
					// point at 50 is emitted; a one-pixel wobble at 49 is ignored.
					if ((y) > (y_max_bar + m_y_hyst_dist))
						{
						y_max_bar = y - m_y_hyst_dist;
						i_prev = i;
						}
					else if ((y) <= y_max_bar)
						{
						Point extrema_point = ca.getIthPoint(i_extreme);

						// A maximum-y extremum reached while moving right goes to lower convex,
						// otherwise to lower concave. It is only kept when the y that ended the
						// rise is past the figure's mid y; the extremum's own y is not tested.
						if (b_was_going_right) // positive x, increasing y
							{
							if (y > this_cf2_mid_y)
								{
								lower_convex_extrema_al.add(extrema_point); // add max point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									lower_convex_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}
								}
							}
						else
							{
							if (y > this_cf2_mid_y)
								{
								lower_concave_extrema_al.add(extrema_point); // add max point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									lower_concave_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}
								}
							}

						lu = 2;
						y_min_bar = y + m_y_hyst_dist;
						y_min = y;
						i_extreme = i;
						}
					}
				else if (lu == 2)
					{
					if ((y) < y_min)
						{
						i_extreme = i;
						y_min = y;
						b_was_going_right = b_going_right;
						candidate_extended_extrema_point = null;
						}

					// The same hysteresis, mirrored for the fall. With a distance of 2, a minimum
					// at 20 is emitted once y climbs back to 22.
					if ((y) < (y_min_bar - m_y_hyst_dist))
						{
						y_min_bar = y + m_y_hyst_dist;
						i_prev = i;
						}
					else if ((y) >= y_min_bar)
						{
						Point extrema_point = ca.getIthPoint(i_extreme);

						// A minimum-y extremum reached while moving left goes to upper convex,
						// otherwise to upper concave. It is only kept when the y that ended the
						// fall is above the figure's mid y.
						if (!b_was_going_right) // negative x, decreasing y
							{
							if (y < this_cf2_mid_y)
								{
								upper_convex_extrema_al.add(extrema_point); // add min point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									upper_convex_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}

								}
							}
						else
							{
							if (y < this_cf2_mid_y)
								{
								upper_concave_extrema_al.add(extrema_point); // add min point
								extrema_point.setOwningObject(this);
								
								if (candidate_extended_extrema_point != null)
									{
									upper_concave_extrema_al.add(candidate_extended_extrema_point);
									candidate_extended_extrema_point.setOwningObject(this);
									candidate_extended_extrema_point = null;
									}
								}
							}

						lu = 1;
						y_max_bar = y - m_y_hyst_dist;
						y_max = y;
						i_extreme = i;
						}
					}

				// extend extrema lines looking for constant runs of duplicate y-locations
				
				if (y == last_y)
					{
					same_y_count++;
					
					if (same_y_count >= m_same_y_count_threshold)
						{
						if (candidate_extended_extrema_point == null) 
							candidate_extended_extrema_point = ca.getIthPoint(i);
						}
					}
				else same_y_count = 0;
				
				last_x = x;
				last_y = y;
				}

			b_outer_ca = false; // only the first contour is the outer one
			}

		return;
		}
		
	/*******************************************************************************************
	* plot histogram of y-position of extrema for visual inspection
	*******************************************************************************************/

	public static void plotExtremaProjs(List[] extrema)
		{
		// 3350 bins cover rounded y values 0 to 3349. The colors follow the list order: red,
		// green, pink, cyan.
		int[] upper_convex_extrema_hist = buildHistArrayOfPointYLocs(extrema[0],3350);
		int[] upper_concave_extrema_hist = buildHistArrayOfPointYLocs(extrema[1],3350);
		int[] lower_convex_extrema_hist = buildHistArrayOfPointYLocs(extrema[2],3350);
		int[] lower_concave_extrema_hist = buildHistArrayOfPointYLocs(extrema[3],3350);

		plotYProjHist(upper_convex_extrema_hist,10.0,s.red);
		plotYProjHist(upper_concave_extrema_hist,10.0,s.green);
		plotYProjHist(lower_convex_extrema_hist,10.0,s.pink);
		plotYProjHist(lower_concave_extrema_hist,10.0,s.cyan);
		}

	public static int[] buildHistArrayOfPointYLocs(List point_array, int max_y)
		{
		int[] hist_array = new int[max_y];
		int hist_index;
		
		for (int i=1; i < point_array.size()-1; i++)
			{
			Point point = (Point) point_array.get(i);
			hist_index = (int) Fmath.round(point.getYf());
			
			// Points at or beyond max_y are reported, the program pauses, and the point is skipped
			// instead of indexing past the array.
			if (hist_index >= max_y) 
				{
				DebugOutput.println(" buildHistArrayOfPointYLocs found hist_index " + hist_index + " > max_y " + max_y);
				s.pause();
				continue;
				}
				
			// Each point adds one to its own rounded-y bin and one to each neighbor inside the
			// array, which smooths the plot. A point at y 7.6 raises bins 7, 8 and 9.
			if (hist_index > 0) hist_array[hist_index-1]++;
			hist_array[hist_index]++;
			if (hist_index + 1 < max_y) hist_array[hist_index+1]++;
			}
			
		return hist_array;
		}

	public static void plotYProjHist(int[] y_proj_hist_array, double scale_factor, long mode)
		{
		float last_x = 0;
		float last_y = 0;
		float this_x, this_y;

		// Bin index is plotted as y and count times scale_factor as x. The polyline starts at the
		// origin, so the first segment runs from (0,0) to bin 1, and bin 0 is never drawn.
		for (int i=1; i < y_proj_hist_array.length; i++)
			{
			this_y = i;
			this_x = (float) (y_proj_hist_array[i] * scale_factor);
			s.viewLineSegment(last_x,last_y,this_x,this_y,mode);
			last_x = this_x;
			last_y = this_y;
			}
		}
	}
