/*
 * Keeps an ordered run of Point objects in a JGL DList, index 0 being the tail and the last index
 * the head, and caches their axis-aligned bounding box in m_bbox. Constructors that take a list
 * compute the box at once. extend, translate, the head/tail setters and similar edits only mark it
 * invalid, and getBoundingBox recomputes it on the next read. Queries such as centroid,
 * line/arc/pose fits and arc deviation walk the points through a fresh PathIterator and pass it to
 * PointSequenceAuxClass. Other methods split the run against a Polygon or a binary bitmap mask,
 * build convex hulls by gift wrapping, resample, smooth or trim the points. The many list methods
 * near the end forward straight to the delegate list.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.ForwardIterator;
import com.objectspace.jgl.InputIterator;
import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.IMatrixTransform;
import com.cymelia.parc.pda.math.Matrix;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.ICutCopyPaths;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Component;
import java.awt.geom.AffineTransform;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import jigl.image.BinaryImage;
import jigl.image.Image;

public class Path extends GeometryDataObject implements IPointSequence,
		IRigidPoseTransform, IBoundingBox, ICutCopy, ICutCopyPaths,
		IMatrixTransform
{

	/**
	 * Holds the points in path order. Constructors and setPoints that take a DList adopt that list
	 * object itself, so later edits through the caller's reference change this path too.
	 */
	protected DList m_DListDelegate = new DList();
	/**
	 * Cached box, null until first computed or invalidated. Its validity flag says whether it
	 * still matches the points. containsPoint reads this field directly, without the lazy refresh
	 * that getBoundingBox performs.
	 */
	public BoundingBox m_bbox = null;
	/**
	 * Gap-to-length threshold used by isClosed. A path 200 units long whose ends are 20 apart has
	 * ratio 0.1, which is below 0.15, so it counts as closed.
	 */
	public static final float m_f_PENPATHCLOSEDRATIO = 0.15f;

	/**
	 * Makes a deep copy: every Point is rebuilt with new Point(...), so moving points of the copy
	 * never moves the source's points. The box is computed at the end.
	 */
	public Path(Path thePath)
	{
		Enumeration iterator = thePath.elements();
		while (iterator.hasMoreElements())
		{
			add(new Point((Point) iterator.nextElement()));
		}
		calculateAndSetBoundingBox();
	}

	/**
	 * Leaves m_bbox null. The first getBoundingBox or invalidateBoundingBox call creates it.
	 */
	public Path()
	{

	}

	/**
	 * Adopts dl_points without copying and computes the box from it.
	 */
	public Path(DList dl_points)
	{
		m_DListDelegate = dl_points;
		calculateAndSetBoundingBox();
	}


	/**
	 * Builds the delegate through Util.arrayListToDList and computes the box. The list is stored
	 * in the given order.
	 */
	public <T extends Point> Path(ArrayList<T> point_list)
	{
		m_DListDelegate = Util.arrayListToDList(point_list);
		calculateAndSetBoundingBox();
	}

	/**
	 * Single-point path. No box is computed here, so m_bbox stays null until a box method creates
	 * it.
	 */
	public Path(Point point)
	{
		m_DListDelegate = new DList();
		m_DListDelegate.add(point);
	}

	/**
	 * Adds the array's Point objects by reference, so the path and the array share them.
	 */
	public Path(Point[] points)
	{
		m_DListDelegate = new DList();
		for (int i = 0; i < points.length; i++)
		{
			m_DListDelegate.add(points[i]);
		}
		calculateAndSetBoundingBox();
	}

	/**
	 * Like the Point constructor, this leaves m_bbox null.
	 */
	public Path(float x, float y)
	{
		Point point = new Point(x, y);
		m_DListDelegate = new DList();
		m_DListDelegate.add(point);
	}

	// xys holds consecutive x, y pairs; repeated locations are skipped
	public Path(int[] xys)
	{
		m_DListDelegate = new DList();
		Point
				point =
						null;
		// With fewer than two ints there is no complete pair, so the path stays empty.
		int i_num = xys.length;
		if (i_num
				< 2)
			return;
		// The first pair is always kept; later pairs are compared against the last kept point.
		point
				= new Point(xys[0], xys[1]);
		m_DListDelegate.add(point);
		Point
				lastPoint =
						point;
		// Each step reads xys[i] and xys[i + 1], so the array must have an even length. No
		// bounding box is computed in this constructor.
		for (int i = 2; i
				< i_num; i += 2)
		{
			point =
					new Point(xys[i], xys[i + 1]);
			// Only consecutive repeats are skipped. For {1,1, 1,1, 2,2, 1,1} the result is
			// (1,1),(2,2),(1,1).
			if (!lastPoint.sameLoc(point))
			{
				m_DListDelegate.add(point);
				lastPoint = point;
			}
		}
	}

	/**
	 * Ignores this path and returns a deep copy of ref_path built by the copy constructor.
	 */
	public Path clone(Path ref_path)
	{
		return new Path( ref_path );
	}
	
	/**
	 * Deep copy through the copy constructor, so the clone owns fresh Point objects and its own
	 * computed box.
	 */
	public Path clone() 
	{
		return new Path( this );
	}

	public void describe()
	{
		listPoints();
	}

	public void listPoints()
	{
		listPoints(0, size());
	}

	/**
	 * Returns a separate list object, so adding or removing through it leaves this path's sequence
	 * alone. getPointList, by contrast, hands out the live list.
	 */
	public DList getPoints()
	{
		return (DList) m_DListDelegate.clone();
	}

	/**
	 * Live delegate. Edits made through it bypass bounding-box invalidation, so call
	 * invalidateBoundingBox afterwards if points change.
	 */
	public DList getPointList()
	{
		return m_DListDelegate;
	}

	/**
	 * Replaces the whole sequence, adopting the given list, and recomputes the box at once.
	 */
	public void setPoints(DList dl_points)
	{
		m_DListDelegate = dl_points;
		calculateAndSetBoundingBox();
	}

	/**
	 * Prints indices from through to, both inclusive. For from=1, to=2 it prints points 1 and 2;
	 * count then reaches 3, which is above to, and the method returns before printing the trailing
	 * newline.
	 */
	public void listPoints(int from, int to)
	{
		Enumeration iterator = elements();
		int count = 0;
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement();
			if (count >= from)
			{
				DebugOutput.print(" ");
				point.print();
			}
			count++;
			// The early return skips the newline and flush. That final output is reached only when
			// the loop runs out of points first, as it does for listPoints() with to = size().
			if (count > to)
				return;
		}
		DebugOutput.print("\n");
		System.out.flush();
	}
	
	/**
	 * Both indices are inclusive, so 2..4 yields three points. The new path holds the same Point
	 * objects, so editing a point in the segment also edits this path.
	 */
	public Path shallowCopyPathSegment( int first_index,
										int last_index )
	{
		DList new_point_list = new DList();
		for ( int i = first_index ; i <= last_index ; ++i )
		{
			new_point_list.add( m_DListDelegate.at(i) );
		}
		Path new_path = new Path( new_point_list );
		return new_path;
	}

	/**
	 * Sets the owning object on every stored point.
	 */
	public void setPointsOwningObject(Object owning_object)
	{
		Enumeration iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement();
			point.setOwningObject(owning_object);
		}
	}

	public PathIterator elements()
	{
		return new PathIterator(this);
	}
	
	/**
	 * The tail is the front of the list (index 0) and the head is the back.
	 */
	public Point getTailPoint()
	{
		return (Point) m_DListDelegate.front();
	}
	
	/**
	 * Stores the given object in slot 0, replacing the old Point object. setIthPoint, by contrast,
	 * copies coordinates into the existing point.
	 */
	public void setTailPoint( Point point )
	{
		put( 0, point );
		invalidateBoundingBox();
	}
	
	public Point getHeadPoint()
	{
		return (Point) m_DListDelegate.back();
	}
	
	/**
	 * Replaces the object in the last slot, size() - 1, which is the head.
	 */
	public void setHeadPoint( Point point )
	{
		m_DListDelegate.put( m_DListDelegate.size()-1, point );
		invalidateBoundingBox();
	}
	
	public void lopOffHeadPoint()
	{
		m_DListDelegate.remove( m_DListDelegate.size()-1 );
		invalidateBoundingBox();		
	}
	
	public void lopOffTailPoint()
	{
		m_DListDelegate.remove( 0 );
		invalidateBoundingBox();
	}

	/**
	 * Appends at the head end and marks the box stale rather than recomputing it.
	 */
	public void extend(Point point)
	{
		m_DListDelegate.add(point);
		invalidateBoundingBox();
	}

	public void extend(float x, float y)
	{
		m_DListDelegate.add(new Point(x, y));
		invalidateBoundingBox();
	}


	/**
	 * Returns the stored Point itself. Moving it directly does not invalidate this path's box.
	 */
	public Point getIthPoint(int i)
	{
		return (Point) at(i);
	}

	/**
	 * Copies the i-th coordinates into the caller's point and leaves the path untouched.
	 */
	public void getIthPoint(int i, Point point)
	{
		Point ith_point = (Point) at(i);
		point.setX(ith_point.getXf());
		point.setY(ith_point.getYf());
	}

	/**
	 * Writes the coordinates into the Point already in slot i, so anyone holding that Point sees
	 * the move. The box is then marked stale.
	 */
	public void setIthPoint(int i, Point point)
	{
		Point ith_point = (Point) at(i);
		ith_point.setX(point.getXf());
		ith_point.setY(point.getYf());
		invalidateBoundingBox();
	}

	/**
	 * Positions a PathIterator with positionAtDListmyNode and splices the whole of path2's
	 * delegate in at that position. A whole-list JGL splice moves the nodes, which leaves path2's
	 * list empty.
	 */
	public void nappend(Path path2)
	{
		PathIterator iterator = elements();
		iterator.positionAtDListmyNode();
		DListIterator diterator = iterator.asDListIterator();
		splice(diterator, path2.m_DListDelegate);
		invalidateBoundingBox();
	}

	/**
	 * Splices path2's points in before index 0, so they come before the current tail. path2's list
	 * is emptied by the move.
	 */
	public void nprepend(Path path2)
	{
		splice(0, path2.m_DListDelegate);
		invalidateBoundingBox();
	}

	/**
	 * Compares squared distances to avoid square roots. The strict < keeps the earliest of tied
	 * points.
	 */
	public Point getNearestPoint(Point p_target)
	{
		// Starting at 999999 means a point is chosen only if its squared distance is below that
		// value (a distance under about 1000). An empty path, or one whose points are all farther
		// away, yields null.
		float best_distance = 999999.0f;
		Point best_point = null;
		PathIterator iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point this_point = (Point) iterator.nextElement();
			float this_distance = Geometry.twoPointDistanceSquared(this_point,
					p_target);
			if (this_distance < best_distance)
			{
				best_distance = this_distance;
				best_point = this_point;
			}
		}
		return best_point;
	}
	
	/**
	 * Returns NaN when getNearestPoint finds nothing, which happens for an empty path or when no
	 * point is within its starting limit.
	 */
	public float distanceTo( float i_x, float i_y )
	{
		Point asPoint = new Point( i_x, i_y );
		Point nearestPoint = getNearestPoint( asPoint );
		if (nearestPoint == null)
			return Float.NaN;
		else 
			return Geometry.twoPointDistance( nearestPoint, asPoint );
	}

	public Point getCentroid()
	{
		PathIterator iterator = elements();
		return PointSequenceAuxClass.getCentroid(iterator);
	}

	public void getCentroid(Point p_result)
	{
		PathIterator iterator = elements();
		PointSequenceAuxClass.getCentroid(iterator, p_result);

	}

	public OrientedPoint fitLine()
	{
		PathIterator iterator = elements();
		return PointSequenceAuxClass.fitLine(iterator);
	}

	public LSegment fitLSegment()
	{
		PathIterator iterator = elements();
		return PointSequenceAuxClass.fitLSegment(iterator);
	}

	public Pose fitPose()
	{
		PathIterator iterator = elements();
		return PointSequenceAuxClass.fitPose(iterator);
	}

	/**
	 * A single point yields null and two points use the two-point Arc constructor directly. Zero
	 * or three or more points go to the general fit.
	 */
	public Arc fitArc()
	{
		if (m_DListDelegate.size() == 1)
			return null;
		else if (m_DListDelegate.size() == 2)
		{
			return new Arc((Point) m_DListDelegate.at(0),
					(Point) m_DListDelegate.at(1));
		}
		else
		{
			PathIterator iterator = elements();
			return PointSequenceAuxClass.fitArc(iterator);
		}
	}

	public Arc fitArc(IPointSeqIterator iterator)
	{
		return PointSequenceAuxClass.fitArc(iterator);
	}

	// drops end points that repeat one of their two neighbours
	public void removeEndHooks()
	{
		int last_i;
		boolean lopped_p = false;
		// At least three points are needed because both loops read index 2 and last_i - 2.
		if (size() < 3)
			return;
		// Uses exact float equality. Given A,B,A,C,... the tail A equals point 2 and is dropped,
		// leaving B,A,C,...; the loop then tests the new tail B the same way.
		while (((Point) m_DListDelegate.at(0)).getXf() == ((Point) m_DListDelegate.at(1))
				.getXf()
				&& ((Point) m_DListDelegate.at(0)).getYf() == ((Point) m_DListDelegate.at(1))
						.getYf()
				|| ((Point) m_DListDelegate.at(0)).getXf() == ((Point) m_DListDelegate.at(2))
						.getXf()
				&& ((Point) m_DListDelegate.at(0)).getYf() == ((Point) m_DListDelegate.at(2))
						.getYf())
		{
			lopOffTailPoint();
			// Rechecked after each removal, so the loop never reads index 2 of a list shorter than
			// three.
			if (size() < 3)
				return;
		}
		// The head side mirrors the tail side, comparing the last point with the one and two
		// places before it.
		last_i = m_DListDelegate.size() - 1;
		while (((Point) m_DListDelegate.at(last_i)).getXf() == ((Point) m_DListDelegate
				.at(last_i - 1)).getXf()
				&& ((Point) m_DListDelegate.at(last_i)).getYf() == ((Point) m_DListDelegate
						.at(last_i - 1)).getYf()
				|| ((Point) m_DListDelegate.at(last_i)).getXf() == ((Point) m_DListDelegate
						.at(last_i - 2)).getXf()
				&& ((Point) m_DListDelegate.at(last_i)).getYf() == ((Point) m_DListDelegate
						.at(last_i - 2)).getYf())
		{
			lopOffHeadPoint();
			if (size() < 3)
				return;
			// Recomputed because lopOffHeadPoint shortened the list.
			last_i = m_DListDelegate.size() - 1;
		}
	}

	// three-point running average over the point locations
	public void smoothPathLocs()
	{
		Enumeration iterator;
		DList point_list = m_DListDelegate;
		Point p2, p3, q1, q2, q3;
		float x_sum, y_sum;

		iterator = point_list.elements();
		
		// Paths with fewer than five points are left unchanged.
		if ( point_list.size() < 5 )
			return;
		// p2 and p3 are the stored points and are edited in place. q1 to q3 are copies holding the
		// original coordinates of the three-point window. They are needed because p2 is
		// overwritten before the next window would read it.
		p2 = (Point) point_list.at(1);
		p3 = (Point) point_list.at(2);
		q1 = new Point( (Point) point_list.at(0) );
		q2 = new Point(p2);
		q3 = new Point(p3);
		// The running sums cover the original coordinates of points 0, 1 and 2.
		x_sum = q1.getXf() + q2.getXf() + q3.getXf();
		y_sum = q1.getYf() + q2.getYf() + q3.getYf();
		// Point 1 becomes the mean of the original points 0 to 2. The first point is never moved.
		p2.setX(x_sum / 3.0f);
		p2.setY(y_sum / 3.0f);
		// These three calls skip points 0 to 2, so the loop's first nextElement returns point 3.
		iterator.nextElement();
		iterator.nextElement();
		iterator.nextElement();
		while (iterator.hasMoreElements())
		{
			// Slides the window one place: drop the oldest original value, shift the copies, add
			// the new point's value, and write the mean into the middle point. For x = 0,3,6,9,12
			// the middle points become 3, 6 and 9. The last point is never moved.
			x_sum -= q1.getXf();
			y_sum -= q1.getYf();
			q1.setX(q2.getXf());
			q1.setY(q2.getYf());
			q2.setX(q3.getXf());
			q2.setY(q3.getYf());
			p2 = p3;
			p3 = (Point) iterator.nextElement();
			q3.setX(p3.getXf());
			q3.setY(p3.getYf());
			x_sum += q3.getXf();
			y_sum += q3.getYf();
			p2.setX(x_sum / 3.0f);
			p2.setY(y_sum / 3.0f);
		}
	}

	public void translate(float dx, float dy)
	{
		PathIterator iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement();
			point.translate(dx, dy);
		}
		invalidateBoundingBox();
	}
	
	/**
	 * When b_invalidate_bbox is false the cached box keeps its old coordinates. The caller must
	 * then move or invalidate it before box queries give correct results.
	 */
	public void translate(float dx, float dy, boolean b_invalidate_bbox)
	{
		PathIterator iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement(); 
			point.translate(dx, dy);
		}
		if (b_invalidate_bbox)
			invalidateBoundingBox();
	}

	public void rotate(float dtheta, Point pivot)
	{
		PathIterator iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement();
			point.rotate(dtheta, pivot);
		}
		invalidateBoundingBox();
	}

	public void scale(float mag_factor, Point center)
	{
		PathIterator iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement();
			point.scale(mag_factor, center);
		}
		invalidateBoundingBox();
	}

	public void getDefaultPivotCenter(Point pivot)
	{
		Point temp = getCentroid();
		pivot.setX(temp.getXf());
		pivot.setY(temp.getYf());
	}

	public Point getDefaultPivotCenter()
	{
		return getCentroid();
	}
	
	public void transformAboutPivotCenter( AffineTransform affine_transform )
	{		
		// Keeps only the linear part (scale and shear) of affine_transform and drops its
		// translation, because the pivot displacement below replaces it.
		AffineTransform local_transform 
			= new AffineTransform
					( affine_transform.getScaleX(), affine_transform.getShearY(),
				      affine_transform.getShearX(), affine_transform.getScaleY(),
				      0.0,                          0.0 );

		// The pivot is the centroid of the current points, taken before any of them move.
		Point pivot_center = getDefaultPivotCenter();
		AffineTransform center_displacement_transform
			= new AffineTransform( 1, 0, 0, 1,
				                   pivot_center.getXf(), pivot_center.getYf() );
		AffineTransform negative_center_displacement_transform
			= new AffineTransform( 1, 0, 0, 1,
			                       -pivot_center.getXf(), -pivot_center.getYf() );
		
		// concatenate applies the move to the origin first, and preConcatenate applies the move
		// back last, giving T(c)·L·T(−c). A pure scale of 2 about centroid (1,1) gives translate_x
		// = −1, so point (2,1) maps to (3,1).
		local_transform.concatenate(negative_center_displacement_transform);
		local_transform.preConcatenate(center_displacement_transform);		
	    		
		float scale_x = (float) local_transform.getScaleX();
		float scale_y = (float) local_transform.getScaleY();
		float shear_x = (float) local_transform.getShearX();
		float shear_y = (float) local_transform.getShearY();
		float translate_x = (float) local_transform.getTranslateX();
		float translate_y = (float) local_transform.getTranslateY();
		// Marking the box stale before the loop is enough, because nothing reads the box while the
		// points move.
		invalidateBoundingBox();
		
		Enumeration iterator = m_DListDelegate.elements();
		while (iterator.hasMoreElements())
		{
			Point point = (Point) iterator.nextElement();
			float old_x = point.getXf();
			float old_y = point.getYf();
			// Applies the standard AffineTransform matrix: getShearX is the x-from-y term and
			// getShearY is the y-from-x term.
			float new_x = scale_x * old_x + shear_x * old_y + translate_x;
			float new_y = shear_y * old_x + scale_y * old_y + translate_y;
			point.setX( new_x );
			point.setY( new_y );
		}			
	}
	
	/**
	 * Compares the straight gap between head and tail with the total polyline length.
	 */
	public boolean isClosed()
	{
		// Paths with fewer than ten points are never reported closed.
		if (getPointList().size() < 10)
			return false;
		float dist = Geometry.twoPointDistance(getHeadPoint(), getTailPoint());
		// A zero-length path gives 0/0 = NaN here, and NaN < 0.15 is false.
		float f_openingToLengthRatio = dist / getPathLength();
		if (f_openingToLengthRatio < m_f_PENPATHCLOSEDRATIO)
			return true;
		else
			return false;
	}

	/**
	 * Falls back to a looser test when isClosed says no: the start point may be near any point in
	 * the last third, or the end point near any point in the first third.
	 */
	public boolean penPathAppearsClosed()
	{
		if ( isClosed() )
		{
			return true;
		}
		else
		{
			final float f_opening_to_length_ratio = m_f_PENPATHCLOSEDRATIO;
			final float f_peak_ok_dist_ratio = 0.5f;
			

			// path_length is a count of points, not a distance. The stop indices split the run
			// into thirds by index.
			int path_length = size();
			int hpoint_stop_index = path_length * 2 / 3;
			int tpoint_stop_index = path_length / 3;
			// Threshold is 0.5 × 0.15 × length. For 30 points over a length of 200 it is 15; the
			// first loop checks indices 29 down to 20 against point 0, and the second checks
			// indices 0 to 9 against point 29.
			float end_jump_dist = f_peak_ok_dist_ratio
									* ( f_opening_to_length_ratio
											* getPathLength() );
			Point tpoint = (Point) m_DListDelegate.at( 0 );
			for ( int hpoint_index = path_length - 1 ;
				  hpoint_index >= hpoint_stop_index ; --hpoint_index )
			{
				Point hpoint = (Point) m_DListDelegate.at( hpoint_index );
				float dist = Geometry.twoPointDistance( hpoint, tpoint );
				if ( dist < end_jump_dist )
				{
					return true;
				}
			}
			Point hpoint = (Point) m_DListDelegate.at( path_length - 1 );
			for ( int tpoint_index = 0 ;
					  tpoint_index < tpoint_stop_index ; ++tpoint_index )
			{
				tpoint = (Point) m_DListDelegate.at( tpoint_index );
				float dist = Geometry.twoPointDistance( hpoint, tpoint );
				if ( dist < end_jump_dist )
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Public static threshold that any caller can change, and the change affects every path.
	 */
	public static float m_PATH_ENCLOSURE_AREA_PERIMETER2_RATIO = 0.01f; 
	
	/**
	 * area/perimeter² is largest for round shapes (about 0.0796 for a circle, 0.0625 for a
	 * square). A 10×1 rectangle gives 10/484 ≈ 0.021, which passes; a 100×1 rectangle gives about
	 * 0.0025, which fails.
	 */
	public boolean areaPerimeterRatioOkForEnclosure()
	{
		Polygon polygon = new Polygon( this );
		float[] area_perimeter_array = polygon.closedPathAreaAndPerimeter();
		// Slot 0 of the returned array holds the area and slot 1 the perimeter. abs discards the
		// sign so both point orders are treated alike.
		float area = Fmath.abs( area_perimeter_array[0] );
		float perimeter = area_perimeter_array[1];
		
		// A zero perimeter gives a NaN or infinite ratio; NaN fails the comparison.
		float ratio = area/(perimeter*perimeter);
		if ( ratio > m_PATH_ENCLOSURE_AREA_PERIMETER2_RATIO )
		{
			return true;
		}
		else
		{
			return false;
		}
	}	
	
	static final long serialVersionUID = -3374169068184258182L;


	public DList cut(Path cutPath , Component comp )
	{
		return cut(cutPath);
	}

	public DList cut(Path cutPath)
	{
		return null;
	}
	
	/**
	 * Splits the path by a binary mask placed at the bitmap's x/y offset. This path is left
	 * holding the first run of inside points; the returned list holds the outside pieces, which
	 * share Point objects with the original.
	 */
	public DList cut(Bitmap bm_cutMask)
	{
		DList outside_paths = new DList();
		DList inside_points_dlist = null;
		DList outside_points_dlist = null;
		
		boolean b_filling_inside_path = false;
		boolean b_inside_path_filled = false;
		
		// Only a BinaryImage mask is accepted; any other image type prints a message and returns
		// null.
		Image image = bm_cutMask.getJiglImage();
		if ( ! ( image instanceof BinaryImage ) )
		{
			DebugOutput.println( "cut mask  takes a BinaryImage as"
								 + " an argument, not " + image.toString() );
			return null;
		}
		BinaryImage bi = (BinaryImage) image;
		
		// Mask pixel (0,0) sits at these coordinates.
		float x_offset = bm_cutMask.getX();
		float y_offset = bm_cutMask.getY();
		
		// Exclusive lower-right corner, found by adding the image extent from X() and Y() to the
		// offset.
		float lr_x = bm_cutMask.getX() + image.X();
		float lr_y = bm_cutMask.getY() + image.Y();
		
		Enumeration iterator = m_DListDelegate.elements();
		
		// Reads the first point without checking, so the path must not be empty.
		Point point = (Point) iterator.nextElement();
		float px = point.getXf();
		float py = point.getYf();
		// The bounds checks run first and short-circuit, so bi.get only ever sees in-range pixel
		// indices. The int cast truncates, so px = 12.7 with offset 10 reads column 2.
		if (    px >= x_offset && py >= y_offset
			 && px < lr_x && py < lr_y
			 && bi.get( (int) (px - x_offset), (int) (py - y_offset) ) == 1 )
		{
			inside_points_dlist =  new DList();
			inside_points_dlist.add( point );
			b_filling_inside_path = true;		
		}
		else
		{
			outside_points_dlist = new DList();
			outside_points_dlist.add( point );
			b_filling_inside_path = false;		
		}
		
		while( iterator.hasMoreElements() )
		{
			point = (Point) iterator.nextElement();
			px = point.getXf();
			py = point.getYf();
			if ( b_filling_inside_path )
			{
				if (    px >= x_offset && py >= y_offset
					 && px < lr_x && py < lr_y
					 && bi.get( (int) (px - x_offset), (int) (py - y_offset) ) == 1 )
				{
					DebugOutput.println("(" + px + ", " + py + ") filling inside  "
									      + "  inside");
					inside_points_dlist.add( point );
				}
				else
				{
					DebugOutput.println("(" + px + ", " + py + ") filling inside  "
										  + "  outside");	
					outside_points_dlist = new DList();
					outside_points_dlist.add( point );
					// Once the first inside run ends, this flag makes later inside points join the
					// current outside piece. States O O I I O I O therefore give inside [I,I] and
					// outside pieces [O,O] and [O,I,O].
					b_inside_path_filled = true;
					b_filling_inside_path = false;
				}
				continue;
			}
			else
			{
				if (    px >= x_offset && py >= y_offset
					 && px < lr_x && py < lr_y
					 && bi.get( (int) (px - x_offset), (int) (py - y_offset) ) == 1 )
				{
					// Only before any inside run has finished does an inside point close the
					// outside piece and open the inside run. The result therefore has at most two
					// outside pieces.
					if ( ! b_inside_path_filled )
					{
						DebugOutput.println("(" + px + ", " + py + ") filling outside  "
											  + "  inside 1");
						Path outside_path = new Path( outside_points_dlist );
						outside_paths.add( outside_path );
										
						inside_points_dlist = new DList();
						inside_points_dlist.add( point );	
																
						b_filling_inside_path = true;
					}
					else
					{
						DebugOutput.println("(" + px + ", " + py + ") filling outside "
											  + "  inside 2");
						outside_points_dlist.add( point );
					}
					continue;
				}
				else
				{
					DebugOutput.println("(" + px + ", " + py + ") filling outside "
										  + "   outside");
					outside_points_dlist.add( point );
					continue;	
				}
			}
		}
		
		// If the walk ends inside the first inside run, no trailing outside piece exists.
		if ( ! b_filling_inside_path )
		{
			Path outside_path = new Path( outside_points_dlist );
			outside_paths.add( outside_path );						
		}

		// The path is replaced only when an inside run exists and is shorter than the whole path.
		// If no point is inside, the path is unchanged and the returned list holds it as one
		// outside piece; if every point is inside, the list is empty.
		if ( inside_points_dlist != null
			 && inside_points_dlist.size() != m_DListDelegate.size() )
		{
			m_DListDelegate = inside_points_dlist;
			calculateAndSetBoundingBox();
		}
		
		DebugOutput.println("Path.cut inside: ");
		describe();
		DebugOutput.println("Path.cut outside 1: ");
		// Prints at most the two outside pieces that the run logic above can produce.
		if ( outside_paths.size() > 0 ) 
		{
			((Path) outside_paths.at(0)).describe();
		}
		DebugOutput.println("Path.cut outside 2: ");
		if ( outside_paths.size() > 1 ) 
		{
			((Path) outside_paths.at(1)).describe();
		}
		
		return outside_paths;
	}

	public DList copy(Path copyPath)
	{
		return null;
	}

	public DList copy(Path copyPath, Component comp)
	{
		return null;
	}

	public DList copy(Bitmap bm_copyMask)
	{
		return null;
	}



	/**
	 * Returns [enclosed pieces, not-enclosed pieces], each a maximal run of points on one side of
	 * cut_polygon.
	 */
	public ArrayList<ICutCopyPaths>[] splitByPolygon(Polygon cut_polygon)
	{
		ArrayList[] ret = new ArrayList[2];
		ArrayList<ICutCopyPaths> enclosed_paths = new ArrayList<ICutCopyPaths>();
		ArrayList<ICutCopyPaths> not_enclosed_paths = new ArrayList<ICutCopyPaths>();

		Enumeration iterator = elements();
		
		Point p = null, last_point = null;
		if ( iterator.hasMoreElements() )
		{
			p = (Point) iterator.nextElement();
		}
		else
		{
			// An empty path returns the array with both slots still null.
			return ret;
		}
		while (p != null)
		{
			// Each piece after the first begins with a copy of the previous piece's last point.
			// Adjacent pieces therefore meet at a shared location: E E N N E gives [E0,E1],
			// [E1',N2,N3] and [N3',E4].
			Path current_path = new Path();
			if (last_point != null)
			{
				current_path.add(last_point);
			}
			current_path.add(p);
			// The inner loop ends either by break, leaving p as the first point of the next piece,
			// or by running out of points.
			if (cut_polygon.polygonEnclosesPoint_p(p))
			{
				while (iterator.hasMoreElements())
				{
					last_point = new Point(p);
					p = (Point) iterator.nextElement();
					if ( ! cut_polygon.polygonEnclosesPoint_p(p))
					{
						break;
					}
					else
					{
						current_path.add(p);
					}
				}
				enclosed_paths.add(current_path);
				
				// If the points ran out while p was still enclosed, p is already in this piece and
				// the walk ends. Otherwise p is the last point and lies outside, and the next
				// outer pass emits it as a two-point piece.
				if (!iterator.hasMoreElements() && cut_polygon.polygonEnclosesPoint_p(p))
				{
					p = null;
				}
			}
			else
			{
				while (iterator.hasMoreElements())
				{
					last_point = new Point(p);
					p = (Point) iterator.nextElement();
					if ( cut_polygon.polygonEnclosesPoint_p(p))
					{
						break;
					}
					else
					{
						current_path.add(p);
					}
				}
				not_enclosed_paths.add(current_path);
				
				if (!iterator.hasMoreElements() && ! cut_polygon.polygonEnclosesPoint_p(p))
				{
					p = null;
				}
			}
		}

		// When the single enclosed piece has as many points as this path, this path object itself
		// is put in its slot.
		if (enclosed_paths.size() == 1)
		{
			Path apath = (Path) enclosed_paths.get(0);
			if (apath.size() == size())
			{
				enclosed_paths.set(0, this);
			}
		}

		ret[0] = enclosed_paths;
		ret[1] = not_enclosed_paths;
		return ret;
	}



	/**
	 * Like splitByPolygon but with no shared points between pieces: E E N gives [E,E],[N]. An
	 * empty path returns an empty list.
	 */
	public DList split(Polygon cutPolygon)
	{
		Enumeration iterator = elements();
		DList pathsToReturn = new DList();
		Point p = null;
		if (iterator.hasMoreElements())
		{
			p = (Point) iterator.nextElement();
		}

		while (p != null)
		{
			Path currentPath = new Path();
			if (cutPolygon.polygonEnclosesPoint_p(p))
			{
				// Adds points while they stay on the same side. When the side changes, the current
				// p is left to start the next piece.
				while (cutPolygon.polygonEnclosesPoint_p(p)
						&& iterator.hasMoreElements())
				{
					currentPath.add(p);
					p = (Point) iterator.nextElement();
				}
				// Reached with p still enclosed only when the points ran out, so the last point is
				// added and the walk stops.
				if (cutPolygon.polygonEnclosesPoint_p(p))
				{
					currentPath.add(p);
					p = null;
				}
			}
			else
			{
				while (! cutPolygon.polygonEnclosesPoint_p(p) 
						&& iterator.hasMoreElements())
				{
					currentPath.add(p);
					p = (Point) iterator.nextElement();
				}
				if (! cutPolygon.polygonEnclosesPoint_p(p))
				{
					currentPath.add(p);
					p = null;
				}
			}
			pathsToReturn.add(currentPath);
		}
		return pathsToReturn;
	}


	/**
	 * Same walk as split, but runs outside the polygon are skipped, so only enclosed pieces are
	 * returned.
	 */
	public DList splitReturnEnclosedPaths(Polygon cutPolygon)
	{
		Enumeration iterator = elements();
		DList pathsToReturn = new DList();
		Point p = null;
		if (iterator.hasMoreElements())
		{
			p = (Point) iterator.nextElement();
		}

		while (p != null)
		{
			if (cutPolygon.polygonEnclosesPoint_p(p))
			{
				Path currentPath = new Path();
				while (cutPolygon.polygonEnclosesPoint_p(p)
						&& iterator.hasMoreElements())
				{
					currentPath.add(p);
					p = (Point) iterator.nextElement();
				}
				if (cutPolygon.polygonEnclosesPoint_p(p))
				{
					currentPath.add(p);
					p = null;
				}
				pathsToReturn.add(currentPath);
			}
			else
			{
				// Skips outside points without collecting them. If the walk ends outside, p
				// becomes null and the loop stops.
				while (! cutPolygon.polygonEnclosesPoint_p(p) 
						&& iterator.hasMoreElements())
				{
					p = (Point) iterator.nextElement();
				}
				if (! cutPolygon.polygonEnclosesPoint_p(p))
				{
					p = null;
				}
			}
		}
		return pathsToReturn;
	}



	/**
	 * Returns one direction per point, taken from the step to the next point and smoothed. It
	 * needs at least two points, since it reads two elements without checking.
	 */
	public float[] figurePathOrientationArray()
	{

		int i = 0;

		PathIterator path_iterator = elements();

		float[] or_array = new float[path_iterator.getSize()];

		// The first two reads give the first step's direction.
		Point prev_point = (Point) path_iterator.nextElement();

		Point point = (Point) path_iterator.nextElement();

		float or, prev_or;
		// Uses prev.y − point.y, so a step toward smaller y gives a positive first argument to
		// atan2.
		or = Fmath.atan2((prev_point.getYf() - point.getYf()),
				(point.getXf() - prev_point.getXf()));
		or_array[i] = or;
		prev_or = or;
		i++;

		while (path_iterator.hasMoreElements())
		{
			prev_point = point;
			point = (Point) path_iterator.nextElement();
			or = Fmath.atan2((prev_point.getYf() - point.getYf()),
					(point.getXf() - prev_point.getXf()));
			or = Geometry.straightenOutOrientation(or, prev_or);
			or_array[i] = or;
			prev_or = or;
			i++;
		}

		// n points give n − 1 step angles in slots 0..n−2. The last slot repeats slot n−2, so for
		// two points both slots hold the same angle.
		or_array[path_iterator.getSize() - 1] = or_array[path_iterator
				.getSize() - 2];

		// More than seven entries get two box-filter passes, five to seven get one, and four or
		// fewer get none. For six points there is one pass.
		float[] smoothed_or_array = ArrayUtils.copy1dArray(or_array);
		if (or_array.length > 7)
		{
			ArrayUtils.boxFilter1dArray(smoothed_or_array);
			ArrayUtils.boxFilter1dArray(smoothed_or_array);
		}
		else if (or_array.length > 4)
		{
			ArrayUtils.boxFilter1dArray(smoothed_or_array);
		}

		return smoothed_or_array;

	}

	/**
	 * Creates a fresh iterator over all points and hands it to the helper.
	 */
	public float circularArcFitQualityMaxDeviation(Arc arc)
	{
		PathIterator iterator = elements();
		return circularArcFitQualityMaxDeviation(iterator, arc);
	}

	public float circularArcFitQualityMaxDeviation(PathIterator iterator,
			Arc arc)
	{
		return PointSequenceAuxClass
				.circularArcFitQualityMaxDeviation(iterator, arc);

	}

	/**
	 * Hands a fresh iterator and the tolerance to PointSequenceAuxClass, which builds the
	 * simplified path. This path is not changed.
	 */
	public Path splitAndMergeApproximate(float f_distance_tolerance)
	{
		PathIterator iterator = elements();
		return PointSequenceAuxClass.splitAndMergeApproximate(iterator,
				f_distance_tolerance);

	}

	// inserts interpolated points wherever neighbours are farther apart than the given distance
	public Path fillGapsToEnsureMinPointDistance(float min_interpoint_distance)
	{
		DList
				new_dlist =
						new DList();
		Path
				new_path =
						new Path();
		Enumeration
				iterator =
						m_DListDelegate.elements();
		// Reads the first point without checking, so the path must not be empty. Every output
		// point is a new Point owned by new_path.
		Point
				next =
						(Point) iterator.nextElement();
		new_dlist.add(new Point(next, new_path));
		while (iterator.hasMoreElements())
		{
			Point
					prev =
							next;
			next
					= (Point) iterator.nextElement();
			float
					dist =
							Geometry.twoPointDistance(prev, next);
			// Points that repeat the previous location are dropped.
			if (dist
					== 0)
				continue;
			// Steps already within the distance are copied as they are.
			if (dist
					<= min_interpoint_distance)
			{
				new_dlist.add(new Point(next, new_path));
				continue;
			}
			float
					x_prev =
							prev.getXf();
			float
					y_prev =
							prev.getYf();
			float
					dxm =
							next.getXf() - x_prev;
			float
					dym =
							next.getYf() - y_prev;
			// Splits the step into ceil(dist / min) equal parts. For dist 10 and min 3 that is 4
			// parts of 2.5, producing points at 2.5, 5, 7.5 and 10. The last one lands on next
			// itself, so next is not added separately.
			int
					n_interps =
							Fmath.ceil(dist / min_interpoint_distance);
			float
					dxx =
							dxm / n_interps;
			float
					dyy =
							dym / n_interps;
			float
					interp_pt_x,
					interp_pt_y;
			// interp_n runs 1..n_interps, so prev, already in the list, is not repeated.
			for (int interp_n = 1; interp_n
					<= n_interps; interp_n++)
			{
				interp_pt_x
						= x_prev + dxx * interp_n;
				interp_pt_y
						= y_prev + dyy * interp_n;
				new_dlist.add(new Point(interp_pt_x, interp_pt_y, new_path));
			}
		}
		// setPoints computes the new path's box. This path is left unchanged.
		new_path.setPoints(new_dlist);
		return new_path;
	}


	/**
	 * Finds the closest approach to p_target that comes after the path has first moved at least
	 * half its maximum distance away. direction 0 walks from the tail and 1 from the head.
	 */
	public Point oneHumpOrMoreInDistance(Point p_target, int direction)
	{
		float
				nearest_distance_sq =
						10000000, max_dist_sq = 0;
		Point
				nearest_point =
						null;
		PathIterator
				iterator =
						elements();
		float
				this_distance_sq;
		float
				target_x =
						p_target.getXf();
		float
				target_y =
						p_target.getYf();
		float
				xd,
				yd;
		int
				i = 0, nearest_ii = 0;
		
		// The array holds 100 entries, or 1.5 × npts when there are more points, so there is
		// always room for every point.
		int m_end_dist_array_size = 100;
		int npts = m_DListDelegate.size();
		if (npts > m_end_dist_array_size)
			m_end_dist_array_size = (int)(npts * 1.5f);

		float[]
				m_end_dist_array =
						new float[m_end_dist_array_size];

		// Fills the array with squared distances in walk order; slot 0 is the first point visited.
		if (direction == 0)
		{
			while (iterator.hasMoreElements())
			{
				Point this_point = (Point) iterator.nextElement();
				xd = target_x - this_point.getXf();
				yd = target_y - this_point.getYf();
				this_distance_sq = (xd * xd) + (yd * yd);
				m_end_dist_array[i] = this_distance_sq;
				max_dist_sq = Fmath.max(this_distance_sq, max_dist_sq);
				i++;
			}
		}
		else if (direction == 1)
		{
			// Positioned at the end object and read backwards, so slot 0 holds the head's
			// distance.
			iterator.positionAtEndObject();
			while (iterator.hasMoreElementsBackwards())
			{
				Point this_point = (Point) iterator.nextElementBackwards();
				xd = target_x - this_point.getXf();
				yd = target_y - this_point.getYf();
				this_distance_sq = (xd * xd) + (yd * yd);
				m_end_dist_array[i] = this_distance_sq;
				max_dist_sq = Fmath.max(this_distance_sq, max_dist_sq);
				i++;
			}
		}
		else
		{
			DebugOutput.println("NearestApproachOnPathAfterMax "
					+ "unrecognized direction " + direction);
		}
		// A quarter of the maximum squared distance equals half the maximum distance.
		float f_distance_limit = 0.25f * max_dist_sq;
		// The first 10% of the walk (truncated) is skipped, so the hump search starts at index
		// i_tol.
		int
				i_tol =
						(int) (npts
								* 0.1f);

		// The first index at or after i_tol that reaches the limit marks the hump; the minimum
		// from there to the end is returned. Distances 0,5,10,6,2 give max² 100 and limit 25;
		// index 1 reaches 25 and the minimum over indices 1..4 is at index 4.
		for (i = i_tol; i
				< npts; ++i)
		{
			if (m_end_dist_array[i]
					>= f_distance_limit)
			{
				nearest_distance_sq
						= m_end_dist_array[i];
				nearest_ii
						= i;
				// The strict < keeps the earliest of tied minima.
				for (int ii = i; ii
						< npts; ++ii)
				{
					if (m_end_dist_array[ii]
							< nearest_distance_sq)
					{
						nearest_distance_sq
								= m_end_dist_array[ii];
						nearest_ii
								= ii;
					}
				}
				if (direction == 0)
				{
					return (Point) m_DListDelegate.at(nearest_ii);
				}
				else
				{
					// Converts the backward walk index back to a list index, so index 0 of the
					// backward walk is the head at npts − 1.
					return (Point) m_DListDelegate.at(npts - nearest_ii - 1);
				}
			}
		}
		// Reached when no index from i_tol onward reaches the limit, including for an empty path.
		DebugOutput.println("Shouldn't drop to here in "
				+ "Path.oneHumpOrMoreInDistance( " + toString() + " )");
		return null;
	}

	/**
	 * Removes each point whose coordinates exactly equal the previous kept point.
	 */
	public void eliminateRepeatingPoints()
	{
		DListIterator
				point_iterator =
						m_DListDelegate.elements();
		Point
				last_point;
		Point
				this_point =
						(Point) point_iterator.get();
		while (point_iterator.hasMoreElements())
		{
			last_point
					= this_point;
			// get reads the element at the iterator's position; advance moves to the next node.
			point_iterator.advance();
			this_point
					= (Point) point_iterator.get();
			if (this_point
					== null)
				break;
			if (last_point.getXf() == this_point.getXf()
					&& last_point.getYf() == this_point.getYf())
			{
				// this_point is reset to the kept point, so the next comparison is made against
				// it. A run A,A,A collapses to a single A.
				m_DListDelegate.remove(point_iterator);
				this_point
						= last_point;
			}
		}
	}

	/**
	 * Returns the point nearest p_target among those visited after the farthest point in the
	 * chosen walk order.
	 */
	public Point nearestPointAfterMax(Point p_target, int direction)
	{
		float
				nearest_distance_sq =
						10000000, max_dist_sq = 0;
		Point
				nearest_point =
						null;
		PathIterator
				iterator =
						elements();
		float
				this_distance_sq;
		float
				target_x =
						p_target.getXf();
		float
				target_y =
						p_target.getYf();
		float
				xd,
				yd;

		if (direction == 0)
		{
			while (iterator.hasMoreElements())
			{
				Point this_point = (Point) iterator.nextElement();
				xd = target_x - this_point.getXf();
				yd = target_y - this_point.getYf();
				this_distance_sq = (xd * xd) + (yd * yd);

				// Each new maximum resets the nearest search, so only points after the last
				// maximum can be returned. The maximum point itself is never a candidate. Squared
				// distances 3,8,5,2,4 return the point at 2, and a walk whose farthest point comes
				// last returns null.
				if (this_distance_sq
						> max_dist_sq)
				{
					max_dist_sq
							= this_distance_sq;
					nearest_distance_sq
							= 10000000;
				}

				else if (this_distance_sq
						< nearest_distance_sq)
				{
					nearest_distance_sq
							= this_distance_sq;
					nearest_point
							= this_point;
				}
			}
			return nearest_point;
		}
		else if (direction == 1)
		{
			// direction 1 walks from the head back toward the tail.
			iterator.positionAtEndObject();
			while (iterator.hasMoreElementsBackwards())
			{
				Point this_point = (Point) iterator.nextElementBackwards();
				xd = target_x - this_point.getXf();
				yd = target_y - this_point.getYf();
				this_distance_sq = (xd * xd) + (yd * yd);
				if (this_distance_sq
						> max_dist_sq)
				{
					max_dist_sq
							= this_distance_sq;
					nearest_distance_sq
							= 10000000;
				}

				else if (this_distance_sq
						< nearest_distance_sq)
				{
					nearest_distance_sq
							= this_distance_sq;
					nearest_point
							= this_point;
				}

			}
			return nearest_point;
		}
		else
		{
			DebugOutput.println("NearestApproachOnPathAfterMax "
					+ "unrecognized direction " + direction);
			return nearest_point;
		}
	}

	// gift wrapping, starting from the point with the largest y
	public Polygon figureCCWPathConvexHull()
	{
		// The start is the point with the largest y; the strict > keeps the first of tied points.
		float max_y = -1000000;
		Point
				hull_point =
						null;
		Point
				next_hull_point =
						null;
		int
				advance =
						0;
		PathIterator
				path_iterator =
						elements();
		PathIterator
				hull_point_iterator =
						elements();
		PathIterator
				cand_iterator =
						elements();

		float
				minangle,
				this_angle,
				v;

		if (size() < 3)
		{
			DebugOutput.println("trying to call figureCCWPathConvexHull() "
					+ "on " + toString() + " which is of size " + size());
			return null;
		}
		while (path_iterator.hasMoreElements())
		{
			Point point = (Point) path_iterator.nextElement();
			// The strict > means that of points sharing the top y, the earliest in path order
			// wins.
			if (point.getYf() > max_y)
			{
				max_y
						= point.getYf();
				hull_point
						= point;
				// hull_point_iterator is aligned to path_iterator and then stepped back one place
				// from the position reached after reading this point.
				hull_point_iterator.synchronize(path_iterator);
				hull_point_iterator.retreat();
			}
		}
		Polygon convex_hull = new Polygon( -1 );
		Point first_point = hull_point;
		convex_hull.add(hull_point);
		// Counts the points not yet passed over. Each step subtracts how many positions forward
		// the chosen candidate lay, and the loop ends once the advances add up to the path size.
		int
				path_nptsleft =
						size();
		// v is the lowest angle allowed for the next edge. It starts very low so any first edge
		// passes; afterwards it is the previous edge's angle, so edge angles never decrease.
		v
				= -100000.0f;
		while (path_nptsleft > 0)
		{
			minangle
					= 360.0f;
			int
					cnt =
							1;
			cand_iterator.synchronize(hull_point_iterator);
			cand_iterator.advance();
			int
					circling_around_index =
							path_nptsleft;
			// On the first step only, two fewer candidates are scanned.
			if (path_nptsleft
					== size()
							&& circling_around_index
									> 2)
			{
				circling_around_index
						= circling_around_index - 2;
			}
			while (circling_around_index
					> 0)
			{
				// Wraps the candidate iterator back to the start, so the scan circles the list
				// from just past the current hull point.
				if (cand_iterator.atEnd())
				{
					cand_iterator.positionAtBeginning();
				}
				Point cand_point = (Point) cand_iterator.get();
				this_angle = Geometry.Ttheta(hull_point, cand_point);
				// Skips the current hull point object itself. The strict < keeps the first
				// candidate among those with equal angles.
				if (this_angle >= v && cand_point != hull_point
						&& this_angle < minangle)
				{
					minangle = this_angle;
					// Remembers where the chosen candidate sits, so the next scan starts just past
					// it.
					hull_point_iterator.synchronize(cand_iterator);
					next_hull_point = cand_point;
					advance = cnt;
				}
				cand_iterator.advance();
				circling_around_index--;
				cnt++;
			}
			// The chosen edge angle becomes the floor for the next edge.
			v = minangle;
			hull_point = next_hull_point;
			Point new_hull_point = new Point(hull_point);
			convex_hull.add(new_hull_point);
			// advance is the chosen candidate's offset counted from 1, so choosing the third
			// candidate scanned uses up three points.
			path_nptsleft -= advance;
		}
		convex_hull.lopOffTailPoint();
		convex_hull.calculateAndSetBoundingBox();
		return convex_hull;
	}


	/**
	 * Follows the same steps as figureCCWPathConvexHull. The differences are the angle function
	 * (Geometry.TthetaRevX) and the Polygon constructor argument; the size-check message also
	 * names the CCW method.
	 */
	public Polygon figureCWPathConvexHull()
	{
		float max_y = -1000000;
		Point
				hull_point =
						null;
		Point
				next_hull_point =
						null;
		int
				advance =
						0;
		PathIterator
				path_iterator =
						elements();
		PathIterator
				hull_point_iterator =
						elements();
		PathIterator
				cand_iterator =
						elements();

		float
				minangle,
				this_angle,
				v;

		if (size() < 3)
		{
			DebugOutput.println("trying to call figureCCWPathConvexHull() "
					+ "on " + toString() + " which is of size " + size());
			return null;
		}
		while (path_iterator.hasMoreElements())
		{
			Point point = (Point) path_iterator.nextElement();
			if (point.getYf() > max_y)
			{
				max_y
						= point.getYf();
				hull_point
						= point;
				hull_point_iterator.synchronize(path_iterator);
				hull_point_iterator.retreat();
			}
		}
		Polygon convex_hull = new Polygon( 1 );
		Point first_point = hull_point;
		convex_hull.add(hull_point);
		int
				path_nptsleft =
						size();
		v
				= -100000.0f;
		while (path_nptsleft > 0)
		{
			minangle
					= 360.0f;
			int
					cnt =
							1;
			cand_iterator.synchronize(hull_point_iterator);
			cand_iterator.advance();
			int
					circling_around_index =
							path_nptsleft;
			if (path_nptsleft
					== size()
							&& circling_around_index
									> 2)
			{
				circling_around_index
						= circling_around_index - 2;
			}
			while (circling_around_index
					> 0)
			{
				if (cand_iterator.atEnd())
				{
					cand_iterator.positionAtBeginning();
				}
				Point cand_point = (Point) cand_iterator.get();
				// Geometry.TthetaRevX takes the place of the Ttheta used in the CCW version.
				this_angle = Geometry.TthetaRevX(
										hull_point, cand_point );
				if (this_angle >= v && cand_point != hull_point
						&& this_angle < minangle)
				{
					minangle = this_angle;
					hull_point_iterator.synchronize(cand_iterator);
					next_hull_point = cand_point;
					advance = cnt;
				}
				cand_iterator.advance();
				circling_around_index--;
				cnt++;
			}
			v = minangle;
			hull_point = next_hull_point;
			Point new_hull_point = new Point(hull_point);
			convex_hull.add(new_hull_point);
			path_nptsleft -= advance;
		}
		convex_hull.lopOffTailPoint();
		convex_hull.calculateAndSetBoundingBox();
		return convex_hull;
	}


	/**
	 * Orders the points by angle around their centroid, then runs the CCW gift wrap over that
	 * ordered path. Fewer than three points yield null.
	 */
	public static <T extends Point> Polygon computeConvexHullOfPoints(
			Collection<T> point_list)
	{
		Path sorted_point_path = getCounterclockwiseOrderedPathFromPoints(point_list);
		Polygon convex_hull = sorted_point_path.figureCCWPathConvexHull();
		return convex_hull;
	}

	/**
	 * The Path adopts the sorted list built from the given points.
	 */
	public static <T extends Point> Path getCounterclockwiseOrderedPathFromPoints(
			Collection<T> point_list)
	{
		ArrayList<T> sorted_points = sortPointsInCounterclockwiseOrder(point_list);
		return new Path(sorted_points);
	}

	// orders the points by their angle around the centroid
	public static <T extends IPoint> ArrayList<T> sortPointsInCounterclockwiseOrder(
			Collection<T> point_list)
	{
		ArrayList<SortablePair> sp_list = new ArrayList<SortablePair>();
		ArrayList<T> sorted_point_list = new ArrayList<T>();
		Point centroid = Geometry.getObjectsCentroid(point_list);

		for (Iterator<T> point_iterator = point_list.iterator(); point_iterator
				.hasNext();)
		{
			T point = point_iterator.next();

			// The key for each point is its angle from the shared centroid, computed by
			// Geometry.TthetaD.
			double ttheta = Geometry.TthetaD(centroid, point);
			SortablePair sp = new SortablePair(ttheta, point);
			sp_list.add(sp);

		}

		// Sorts by SortablePair's natural order, and each pair's value carries the original point.
		Collections.sort(sp_list);

		for (Iterator<SortablePair> sp_iterator = sp_list.iterator(); sp_iterator
				.hasNext();)
		{
			SortablePair sp = sp_iterator.next();
			T point = (T) sp.value;
			sorted_point_list.add(point);

		}

		return sorted_point_list;
	}

	/**
	 * Sums the straight segment lengths. Zero or one point gives 0, and (0,0),(3,4),(3,10) gives 5
	 * + 6 = 11.
	 */
	public float getPathLength()
	{
		float f_result = 0;
		Enumeration enumerator = elements();
		// An empty path returns 0 before any point is read.
		if (!enumerator.hasMoreElements())
			return 0;
		Point lastPoint = (Point) enumerator.nextElement();
		while (enumerator.hasMoreElements())
		{
			Point currentPoint = (Point) enumerator.nextElement();
			f_result += Geometry.twoPointDistance(lastPoint, currentPoint);
			lastPoint = currentPoint;
		}
		return f_result;
	}

	/**
	 * Capacity is estimated as 1.1 × path length, so a path 100 long starts with 110. An empty
	 * path returns the empty CurveArray.
	 */
	public CurveArray asCurveArray()
	{
		// The estimate is based on geometric length, not on the point count.
		int i_estNumPoints = (int) (getPathLength() * 1.1f);
		CurveArray curveReturn = new CurveArray( i_estNumPoints );
		Enumeration enumerator = elements();
		if (!enumerator.hasMoreElements())
			return curveReturn;
		Point currentPoint = (Point) enumerator.nextElement();
		curveReturn.setFirstPoint(currentPoint);
		while (enumerator.hasMoreElements())
		{
			currentPoint = (Point) enumerator.nextElement();
			curveReturn.appendQuantizedLineSegmentIntoCurveArray(currentPoint);
		}
		return curveReturn;
	}


	public BoundingBox getBBox()
	{
		return getBoundingBox();
	}

	/**
	 * Truncates toward zero with an int cast, so 2.9 gives 2 and −1.7 gives −1.
	 * convertToXYSequentialFormat rounds instead.
	 */
	public int[] getXArrayInts()
	{
		int result[] = new int[size()];

		int i = 0;
		Enumeration enumerator = elements();
		while (enumerator.hasMoreElements())
		{
			Point apoint = (Point) enumerator.nextElement();
			result[i] = (int) apoint.getXf();
			i++;
		}

		return result;
	}

	public int[] getYArrayInts()
	{
		int result[] = new int[size()];

		int i = 0;
		Enumeration enumerator = elements();
		while (enumerator.hasMoreElements())
		{
			Point apoint = (Point) enumerator.nextElement();
			result[i] = (int) apoint.getYf();
			i++;
		}

		return result;
	}

	/**
	 * Fills slots 0 and 1 of the caller's array with new x and y arrays, so xandy needs a length
	 * of at least two.
	 */
	public void getXYArrays(float[][] xandy)
	{
		int i_size = size();
		float[] f_xresult = new float[i_size];
		float[] f_yresult = new float[i_size];
		xandy[0] = f_xresult;
		xandy[1] = f_yresult;
		int i = 0;
		Enumeration enumerator = elements();
		while (enumerator.hasMoreElements())
		{
			Point aPoint = (Point) enumerator.nextElement();
			f_xresult[i] = aPoint.getXf();
			f_yresult[i++] = aPoint.getYf();
		}
	}
	
	/**
	 * Produces x0,y0,x1,y1,... using Fmath.round, the same pair layout the int[] constructor
	 * reads.
	 */
	public int[] convertToXYSequentialFormat() 
	{

		int i = 0;
		int n_pts = size();
		int ruf_points[] = new int[(n_pts * 2)];
		Enumeration iterator = elements();
		while (iterator.hasMoreElements())
		{
			Point point_i = (Point) iterator.nextElement();
			ruf_points[i] = Fmath.round(point_i.getXf());
			ruf_points[i + 1] = Fmath.round(point_i.getYf());
			i += 2;
		}
		return ruf_points;

	}

	/**
	 * Counts how many points cut the polygon encloses. Three of four gives 0.75.
	 */
	public float fractionEnclosedByPolygon(Polygon poly)
	{
		Enumeration iterator = elements();
		int numPoints = size();
		int enclosed = 0;
		while (iterator.hasMoreElements())
		{
			if (poly.polygonEnclosesPoint_p((Point) iterator.nextElement()))
			{
				enclosed++;
			}
		}
		// Float division, so an empty path gives 0/0 = NaN.
		return (float) enclosed / (float) numPoints;
	}


	/**
	 * Every box getter and setter here goes through getBoundingBox, so a stale box is recomputed
	 * first.
	 */
	public float getBoundingBoxUpperLeftX()
	{
		return getBoundingBox().getBoundingBoxUpperLeftX();
	}

	/**
	 * The setters change the cached box only. The next invalidation and recompute replaces those
	 * values with ones derived from the points.
	 */
	public void setBoundingBoxUpperLeftX(float f_x)
	{
		getBoundingBox().setBoundingBoxUpperLeftX(f_x);
	}

	public float getBoundingBoxUpperLeftY()
	{
		return getBoundingBox().getBoundingBoxUpperLeftY();
	}

	public void setBoundingBoxUpperLeftY(float f_y)
	{
		getBoundingBox().setBoundingBoxUpperLeftY(f_y);
	}

	public float getBoundingBoxLowerRightX()
	{
		return getBoundingBox().getBoundingBoxLowerRightX();
	}

	public void setBoundingBoxLowerRightX(float f_x)
	{
		getBoundingBox().setBoundingBoxLowerRightX(f_x);
	}

	public float getBoundingBoxLowerRightY()
	{
		return getBoundingBox().getBoundingBoxLowerRightY();
	}

	public void setBoundingBoxLowerRightY(float f_y)
	{
		getBoundingBox().setBoundingBoxLowerRightY(f_y);

	}

	public float getUL_X()
	{
		return getBoundingBox().getBoundingBoxUpperLeftX();
	}

	public float getUL_Y()
	{
		return getBoundingBox().getBoundingBoxUpperLeftY();
	}

	public float getLR_X()
	{
		return getBoundingBox().getBoundingBoxLowerRightX();
	}

	public float getLR_Y()
	{
		return getBoundingBox().getBoundingBoxLowerRightY();
	}


	/**
	 * Both validity queries return false when no box object exists yet.
	 */
	public boolean bboxIsValid()
	{
		if (m_bbox == null)
			return false;
		return m_bbox.bboxIsValid();
	}

	public boolean getIsValid()
	{
		if (m_bbox == null)
			return false;
		return m_bbox.getIsValid();
	}


	/**
	 * Creates an empty BoundingBox first if there is none, then sets its flag.
	 */
	public void setIsValid(boolean val)
	{
		if (m_bbox == null)
			m_bbox = new BoundingBox();
		m_bbox.setIsValid(val);
	}

	/**
	 * After this call m_bbox is always non-null and marked stale.
	 */
	public void invalidateBoundingBox()
	{
		if (m_bbox == null)
			m_bbox = new BoundingBox();
		m_bbox.setIsValid(false);
	}

	/**
	 * Reads m_bbox as it stands, so the box must already exist and be current; call getBoundingBox
	 * first after edits.
	 */
	public boolean containsPoint(float x, float y)
	{
		return m_bbox.containsPoint(x, y);
	}

	public boolean containsPoint(Point point)
	{
		return m_bbox.containsPoint(point);
	}

	/**
	 * Lazy refresh: a missing or stale box is rebuilt from the points before it is returned.
	 */
	public BoundingBox getBoundingBox()
	{
		if (m_bbox == null || (!m_bbox.getIsValid()))
			calculateAndSetBoundingBox();
		return m_bbox;
	}

	/**
	 * Scans all points once for their min and max x and y.
	 */
	public void calculateAndSetBoundingBox()
	{
		float
				f_maxX = 0,
				f_maxY = 0,
				f_minX = 0,
				f_minY = 0;
		// An empty path gets a fresh box marked stale, so each getBoundingBox on an empty path
		// recomputes.
		if (isEmpty())
		{
			m_bbox = new BoundingBox();
			invalidateBoundingBox();
			return;
		}
		Enumeration
				enumerator =
						elements();
		Point
				currentPoint =
						(Point) enumerator.nextElement();
		f_maxX
				= f_minX = currentPoint.getXf();
		f_maxY
				= f_minY = currentPoint.getYf();
		while (enumerator.hasMoreElements())
		{
			currentPoint
					= (Point) enumerator.nextElement();
			float
					f_x =
							currentPoint.getXf();
			float
					f_y =
							currentPoint.getYf();
			// else-if is enough because min and max start at the same first point, and a value
			// cannot be below the min and above the max at once.
			if (f_x
					< f_minX)
			{
				f_minX
						= f_x;
			}
			else if (f_x
					> f_maxX)
			{
				f_maxX
						= f_x;
			}
			if (f_y
					< f_minY)
			{
				f_minY
						= f_y;
			}
			else if (f_y
					> f_maxY)
			{
				f_maxY
						= f_y;
			}
		}
		// The argument order is min x, min y, max x, max y. Points (2,5),(0,7),(4,1) give
		// (0,1,4,7).
		m_bbox = new BoundingBox(f_minX, f_minY, f_maxX, f_maxY);
	}

	/**
	 * Returns true after a full write. On IOException it prints the message and returns false;
	 * fout is closed in finally on both paths.
	 */
	public boolean writePathToFile(String file_path)
	{
		OutputStream fout = null;
		try
		{
			fout = new FileOutputStream(file_path);
			BufferedOutputStream bout = new BufferedOutputStream(fout);
			// "8859_1" is Java's name for the ISO-8859-1 encoding.
			OutputStreamWriter out = new OutputStreamWriter(bout, "8859_1");
			// The header has no line break after it, so the first point follows it on the same
			// line, as in "Path1.0 2.0". Each later point gets its own "x y" line.
			out.write("Path");
			Point point;
			Enumeration iterator = getPoints().elements();
			while (iterator.hasMoreElements())
			{
				point = (Point) iterator.nextElement();
				out.write((point.getXf()) + " " + (point.getYf()) + "\n");
			}
			out.flush();
			out.close();
			return true;
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage());
		}
		finally
		{
			if (fout != null)
			{
				try
				{
					fout.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return false;
	}

	/**
	 * size and getNumberOfPoints both report the delegate's element count.
	 */
	public int size()
	{
		return getNumberOfPoints();
	}
	
	public int getNumberOfPoints()
	{
		return m_DListDelegate.size();
	}

	public int maxSize()
	{
		return m_DListDelegate.maxSize();
	}

	public boolean isEmpty()
	{
		return m_DListDelegate.isEmpty();
	}

	/**
	 * Removes all points but leaves the cached box as it was.
	 */
	public void clear()
	{
		m_DListDelegate.clear();
	}

	public ForwardIterator start()
	{
		return m_DListDelegate.start();
	}

	public ForwardIterator finish()
	{
		return m_DListDelegate.finish();
	}

	/**
	 * This forwarder and the ones after it act on the delegate directly and never touch m_bbox.
	 * Call invalidateBoundingBox after using them to add, move or remove points.
	 */
	public Object add(Object value)
	{
		return m_DListDelegate.add(value);
	}

	public Object remove(Enumeration iterator)
	{
		return m_DListDelegate.remove(iterator);
	}

	public int remove(Enumeration first, Enumeration last)
	{
		return m_DListDelegate.remove(first, last);
	}

	public Object at(int index)
	{
		return m_DListDelegate.at(index);
	}

	public void put(int index, Object value)
	{
		m_DListDelegate.put(index, value);
	}

	public Object back()
	{
		return m_DListDelegate.back();
	}

	public Object front()
	{
		return m_DListDelegate.front();
	}

	public void pushFront(Object value)
	{
		m_DListDelegate.pushFront(value);
	}

	public Object popFront()
	{
		return m_DListDelegate.popFront();
	}

	public void pushBack(Object value)
	{
		m_DListDelegate.pushBack(value);
	}

	public Object popBack()
	{
		return m_DListDelegate.popBack();
	}

	public int remove(Object value)
	{
		return m_DListDelegate.remove(value);
	}

	public int remove(Object value, int count)
	{
		return m_DListDelegate.remove(value, count);
	}

	public int remove(int from, int to, Object value)
	{
		return m_DListDelegate.remove(from, to, value);
	}

	public int count(Object value)
	{
		return m_DListDelegate.count(value);
	}

	public int count(int from, int to, Object value)
	{
		return m_DListDelegate.count(from, to, value);
	}

	public int replace(Object oldValue, Object newValue)
	{
		return m_DListDelegate.replace(oldValue, newValue);
	}

	public int replace(int from, int to, Object oldValue, Object newValue)
	{
		return m_DListDelegate.replace(from, to, oldValue, newValue);
	}

	public boolean contains(Object value)
	{
		return m_DListDelegate.contains(value);
	}

	public int indexOf(Object value)
	{
		return m_DListDelegate.indexOf(value);
	}

	public int indexOf(int from, int to, Object value)
	{
		return m_DListDelegate.indexOf(from, to, value);
	}

	/**
	 * Overloads taking a PathIterator convert it with asDListIterator and then forward like their
	 * DListIterator twins.
	 */
	public DListIterator insert(PathIterator position, Object value)
	{
		return m_DListDelegate.insert(position.asDListIterator(), value);
	}

	public DListIterator insert(DListIterator position, Object value)
	{
		return m_DListDelegate.insert(position, value);
	}

	public void insert(int index, Object value)
	{
		m_DListDelegate.insert(index, value);
	}

	public void insert(PathIterator position, int count, Object value)
	{
		m_DListDelegate.insert(position.asDListIterator(), count, value);
	}

	public void insert(DListIterator position, int count, Object value)
	{
		m_DListDelegate.insert(position, count, value);
	}

	public void insert(int index, int count, Object value)
	{
		m_DListDelegate.insert(index, count, value);
	}

	public void insert(PathIterator position, InputIterator first,
			InputIterator last)
	{
		m_DListDelegate.insert(position.asDListIterator(), first, last);
	}

	public void insert(DListIterator position, InputIterator first,
			InputIterator last)
	{
		m_DListDelegate.insert(position, first, last);
	}

	public int remove(int from, int to)
	{
		return m_DListDelegate.remove(from, to);
	}

	public Object remove(int index)
	{
		return m_DListDelegate.remove(index);
	}

	/**
	 * The whole-list splice forms move every node from list into this path, which leaves list
	 * empty.
	 */
	public void splice(int index, DList list)
	{
		m_DListDelegate.splice(index, list);
	}

	public void splice(PathIterator position, DList list)
	{
		m_DListDelegate.splice(position.asDListIterator(), list);
	}

	public void splice(DListIterator position, DList list)
	{
		m_DListDelegate.splice(position, list);
	}

	public void splice(PathIterator position, DList list, PathIterator source)
	{
		m_DListDelegate.splice(position.asDListIterator(), list, source
				.asDListIterator());
	}

	public void splice(DListIterator position, DList list, DListIterator source)
	{
		m_DListDelegate.splice(position, list, source);
	}

	public void splice(int index, DList list, int sourceIndex)
	{
		m_DListDelegate.splice(index, list, sourceIndex);
	}

	public void splice(PathIterator position, DList list, PathIterator first,
			PathIterator last)
	{
		m_DListDelegate.splice(position.asDListIterator(), list, first
				.asDListIterator(), last.asDListIterator());
	}

	public void splice(DListIterator position, DList list,
			DListIterator first, DListIterator last)
	{
		m_DListDelegate.splice(position, list, first, last);
	}

	public void splice(int index, DList list, int from, int to)
	{
		m_DListDelegate.splice(index, list, from, to);
	}

	/**
	 * Removes consecutive elements that are equal by the list's equality test.
	 * eliminateRepeatingPoints compares coordinates instead.
	 */
	public void unique()
	{
		m_DListDelegate.unique();
	}

	/**
	 * Exchanges contents with the given list, so this path takes list's points and list gets the
	 * old ones.
	 */
	public void swap(DList list)
	{
		m_DListDelegate.swap(list);
	}

	public int remove(Enumeration first, Enumeration last, Object value)
	{
		return m_DListDelegate.remove(first, last, value);
	}

	public DListIterator begin()
	{
		return m_DListDelegate.begin();
	}

	public DListIterator end()
	{
		return m_DListDelegate.end();
	}

	public int replace(PathIterator from, PathIterator to, Object oldValue,
			Object newValue)
	{
		return m_DListDelegate.replace(from.asDListIterator(), to
				.asDListIterator(), oldValue, newValue);
	}

	public int replace(DListIterator from, DListIterator to, Object oldValue,
			Object newValue)
	{
		return m_DListDelegate.replace(from, to, oldValue, newValue);
	}

	public int count(PathIterator from, PathIterator to, Object value)
	{
		return m_DListDelegate.count(from.asDListIterator(), to
				.asDListIterator(), value);
	}

	public int count(DListIterator from, DListIterator to, Object value)
	{
		return m_DListDelegate.count(from, to, value);
	}

	public DListIterator find(Object value)
	{
		return m_DListDelegate.find(value);
	}

	public DListIterator find(PathIterator from, PathIterator to, Object value)
	{
		return m_DListDelegate.find(from.asDListIterator(), to
				.asDListIterator(), value);
	}

	public DListIterator find(DListIterator from, DListIterator to, Object value)
	{
		return m_DListDelegate.find(from, to, value);
	}

	/**
	 * Reverses the order in place, so the head and tail trade places.
	 */
	public void nreverse()
	{
		m_DListDelegate.reverse();
	}


	/**
	 * Passes this path and the closed flag to PointSequenceAuxClass.
	 */
	public float[] getAngles(boolean closed)
	{
		return PointSequenceAuxClass.getAngles(this, closed);
	}

	public float[] getDeltaAngles(boolean closed)
	{
		return PointSequenceAuxClass.getDeltaAngles(this, closed);
	}

	public void applyMatrixTransform(Matrix transform)
	{
		DebugOutput.println( "applyMatrixTransform(Matrix transform)"
							   + " not implemented for " + toString() );
	}
	
}
