/*
 * Models a closed polygon on the inherited point list and provides point containment, area and
 * perimeter, resampling, convex clipping and approximate dilation. Point containment
 * (polygonEnclosesPoint_p) is the core test; the point-list, path and box queries each call it
 * once per point. The closing edge from the last point back to the first is not produced by plain
 * iteration, so each walk handles it explicitly through the iterator's first and last points or
 * through getTailPoint. Convex intersection clips one polygon by each edge of the other in turn,
 * using the half-plane and line-crossing helpers below. Dilation classifies each vertex by turn
 * direction and offsets the adjacent edges by the radius.
 */
package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * This Path specialization class represents a Polygon
 */
public class Polygon extends ClosedPath {

	/**
	 * Turn classifications compared in the dilation code; successivePointsTurningDirection gives
	 * CONVEX for a left turn and CONCAVE otherwise.
	 */
	public static final int CONVEX = 0;

	public static final int COLINEAR = 1;

	public static final int CONCAVE = 2;

	static final long serialVersionUID = 8892728137756621207L;

	public Polygon() {
		super();
	}

	/**
	 * create a polygon with orientation given by the winding number
	 */
	public Polygon(int winding_number) {
		super(winding_number);
	}

	/**
	 * copy constructor
	 */
	public Polygon(Polygon aPolygon) {
		super(aPolygon);
	}

	/**
	 * Create a new Polygon from a DList of points.
	 */
	public Polygon(DList dl_points) {
		super(dl_points);
	}

	/**
	 * Create a new Polygon from a Path
	 */
	public Polygon(Path aPath) {
		super(aPath);
		// A polygon must have a winding number of +1 or -1; any other value is reported and
		// s.pause() is called, but the object is still built from the path.
		if (Fmath.abs(m_winding_number) != 1) {
			DebugOutput.println("Problem: trying to create a Polygon that has illegal winding number " + m_winding_number);
			s.pause();
		}
	}

	/**
	 * Create a new Polygon from a Pose object.
	 */
	public Polygon(Pose pose) {
		// The implicit no-argument super constructor runs first, and then the pose's corner points
		// replace the point list directly.
		m_DListDelegate = pose.returnCornerPoints();
	}

	/**
	 * Create a new Polygon from a BoundingBox object.
	 */
	public Polygon(IBoundingBox ibbox) {
		// Uses the corner points of the bounding box returned by the argument, not any other
		// geometry it may hold.
		super(ibbox.getBoundingBox().returnCornerPoints());
	}

	/**
	 * describe for debugging
	 */
	@Override
	public void describe() {
		DebugOutput.println("Polygon npts: " + size() + " winding_number: " + m_winding_number);
		listPoints();
	}

	/**
	 * Keeps, in input order, each point the polygon encloses; an empty input gives an empty list,
	 * and each point costs one full containment test.
	 */
	public DList returnPointsInsidePolygon(DList point_list) {
		Enumeration iterator = point_list.elements();
		DList inside_list = new DList();
		Point p;
		while (iterator.hasMoreElements()) {
			p = (Point) (iterator.nextElement());
			if (polygonEnclosesPoint_p(p)) {
				inside_list.add(p);
			}
		}
		return inside_list;
	}

	/**
	 * Returns true as soon as any vertex of the path lies inside; only vertices are tested, so a
	 * path whose segments cross the polygon while all its points lie outside gives false.
	 */
	public boolean polygonIntersectsPath_p(Path path) {
		Enumeration iterator = path.getPointList().elements();
		Point p;
		while (iterator.hasMoreElements()) {
			p = (Point) (iterator.nextElement());
			if (polygonEnclosesPoint_p(p)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks for a crossing between a segment near the path's start and a segment near its end, and
	 * on the first crossing keeps only the points between them, dropping the loose ends on both
	 * sides. Paths with fewer than 2 points give null, and a path with no such crossing is wrapped
	 * whole.
	 */
	public static Polygon getPolygonFromPathClipPigtails(Path path) {
		Point intersection_point = new Point();
		DList point_list = path.getPointList();
		if (path.size() < 2) {
			return null;
		}
		int path_length = path.size();
		// Example: with 9 points, tpoint_stop_index is 3, so only tail segments (0,1) and (1,2)
		// are tried; hpoint_stop_index is 6, so head segments walk down from index 8 to index 6.
		int hpoint_stop_index = path_length * 2 / 3;
		int tpoint_stop_index = path_length / 3;

		Point tpoint = (Point) (point_list.at(0)), hpoint;
		Point last_tpoint, last_hpoint;
		for (int tpoint_index = 1; tpoint_index < tpoint_stop_index; tpoint_index++) {
			last_tpoint = tpoint;
			tpoint = (Point) (point_list.at(tpoint_index));
			hpoint = (Point) (point_list.at(path_length - 1));
			for (int hpoint_index = path_length - 1; hpoint_index >= hpoint_stop_index; hpoint_index--) {
				last_hpoint = hpoint;
				hpoint = (Point) (point_list.at(hpoint_index));

				if (Geometry.twoLineSegmentIntersectionPoint(last_tpoint, tpoint, last_hpoint, hpoint,
						intersection_point) == Geometry.DO_INTERSECT) {

					DList clipped_dlist = new DList();
					// The kept range runs from the inner end of the tail segment to the inner end
					// of the head segment; both crossing segments are cut at those vertices.
					for (int i = tpoint_index; i <= hpoint_index; i++) {
						clipped_dlist.add(point_list.at(i));
					}
					return new Polygon(clipped_dlist);
				}
			}
		}
		return new Polygon(path);
	}

	/**
	 * Polygons with fewer than 4 points are returned as they are. Otherwise one point is dropped
	 * from each end while the chord joining the current ends crosses the path between them.
	 * Example: 10 points start at indexes 0..9 and can shrink to 1..8, then 2..7, then 3..6, where
	 * a span of 3 ends the loop. A new Polygon is returned even when nothing is dropped.
	 */
	public Polygon clipBackEndsToMakePolygonNonSelfIntersecting() {
		DList point_list = getPointList();
		int path_length = point_list.size();
		if (path_length < 4) {
			return this;
		}
		int first_point_index = 0, last_point_index = path_length - 1;
		boolean b_self_intersection = Polygon.pathHasFirstLastSelfIntersection(point_list, first_point_index,
				last_point_index);
		while (b_self_intersection && (last_point_index - first_point_index > 4)) {
			first_point_index++;
			last_point_index--;
			b_self_intersection = Polygon.pathHasFirstLastSelfIntersection(point_list, first_point_index,
					last_point_index);
		}
		DList new_point_list = new DList();
		int i = 0;
		Enumeration iterator = point_list.elements();
		Point point;
		// The list is read through an enumeration, so leading points are skipped by advancing it
		// rather than by index.
		while (i < first_point_index) {
			iterator.nextElement();
			i++;
		}
		while (i <= last_point_index) {
			point = (Point) (iterator.nextElement());
			new_point_list.add(point);
			i++;
		}
		return new Polygon(new_point_list);
	}

	/**
	 * Tests the chord from the point at first_point_index to the point at last_point_index against
	 * consecutive segments between them. Example: with indexes 0 and 5 the segments tested are
	 * (1,2), (2,3), (3,4) and (4,5).
	 */
	public static boolean pathHasFirstLastSelfIntersection(DList point_list, int first_point_index,
			int last_point_index) {
		Point intersection_point = new Point();
		Point first_point = (Point) (point_list.at(first_point_index));
		Point last_point = (Point) (point_list.at(last_point_index));
		// nudge them each a little towards the other so the closing segment
		// does not touch its neighbouring segments at the endpoints
		Point first_point_nudged = new Point(0.99f * first_point.getXf() + 0.01f * last_point.getXf(),
				0.99f * first_point.getYf() + 0.01f * last_point.getYf());
		Point last_point_nudged = new Point(0.01f * first_point.getXf() + 0.99f * last_point.getXf(),
				0.01f * first_point.getYf() + 0.99f * last_point.getYf());
		int ipoint_index = first_point_index + 1;
		Point ipoint = (Point) (point_list.at(ipoint_index));
		Point last_ipoint;
		// The index is pre-incremented inside the loop, so the last segment tested ends exactly at
		// last_point_index.
		while (ipoint_index < last_point_index) {
			last_ipoint = ipoint;
			ipoint = (Point) (point_list.at(++ipoint_index));
			if (Geometry.twoLineSegmentIntersectionPoint(last_point_nudged, first_point_nudged, last_ipoint, ipoint,
					intersection_point) == Geometry.DO_INTERSECT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Decides inside or outside from two results: the sign of the total turning of the edges,
	 * which gives the polygon's orientation, and the side of the target with respect to the edge
	 * nearest to it. The point is inside when it lies on the left of that edge for positive
	 * turning, or on the right for negative turning.
	 */
	public boolean polygonEnclosesPoint_p(IPoint p_target) {
		// first check to see if point is in bounding box
		if (!getBoundingBox().containsPoint(p_target)) {
			return false;
		}
		Point proj_point = new Point();
		float this_distance, this_secondary_distance;
		// Starts at a large value so the first edge that has length replaces it.
		float best_distance = 1.0e10f;
		float best_secondary_distance = 0.0f;
		float cumulative_delta_Ttheta = 0;
		// Neither 0 nor 1, so if every edge has zero length no side is recorded and the final test
		// returns false.
		int best_side_point_on_left_p = -100;

		// the PathIterator keeps the head and tail points, so the closing
		// segment (last point to first point) is handled up front
		PathIterator iterator = elements();
		IPoint last_point = iterator.getLastPoint();
		IPoint this_point = iterator.getFirstPoint();
		// Seeding with the direction of the closing edge lets the first turn be measured relative
		// to that edge.
		float last_Ttheta = Geometry.Ttheta(last_point, this_point);
		while (iterator.hasMoreElements()) {
			this_point = (IPoint) (iterator.nextElement());
			float this_Ttheta = Geometry.Ttheta(last_point, this_point);
			// Wrapping each change of direction into the 180-degree bounds makes it a signed turn,
			// so the sum's sign follows the orientation.
			float this_delta_Ttheta = Geometry.Ttheta_Within_180_Bounds(this_Ttheta - last_Ttheta);
			cumulative_delta_Ttheta += this_delta_Ttheta;
			last_Ttheta = this_Ttheta;
			// Zero-length edges still add their turn but are skipped for distance, since they have
			// no direction on which to judge a side.
			if ((last_point.getXf() != this_point.getXf()) || (last_point.getYf() != this_point.getYf())) {
				this_secondary_distance = Geometry.pointOnLineSegmentNearestPointReturnUncheckedDistance(last_point,
						this_point, p_target, proj_point);
				this_distance = Geometry.twoPointDistanceSquared(p_target, proj_point);
				if (this_distance < best_distance) {
					best_distance = this_distance;
					best_secondary_distance = this_secondary_distance;
					if (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(p_target, last_point, this_point)) {
						best_side_point_on_left_p = 1;
					} else {
						best_side_point_on_left_p = 0;
					}
				} else if ((this_distance == best_distance) && (this_secondary_distance > best_secondary_distance)) {
					best_distance = this_distance;
					best_secondary_distance = this_secondary_distance;
					if (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(p_target, last_point, this_point)) {
						best_side_point_on_left_p = 1;
					} else {
						best_side_point_on_left_p = 0;
					}
				}
			}
			last_point = this_point;
		}
		if ((((cumulative_delta_Ttheta > 0) && (best_side_point_on_left_p == 1)) || (((cumulative_delta_Ttheta < 0) && (best_side_point_on_left_p == 0))))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only if every vertex of the path is enclosed; an empty path gives true, and only
	 * vertices are checked.
	 */
	public boolean polygonEnclosesPath_p(Path path) {
		Enumeration iterator = path.elements();
		IPoint point;
		while (iterator.hasMoreElements()) {
			point = (IPoint) (iterator.nextElement());
			if (!(polygonEnclosesPoint_p(point))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tests the four box corners in the order upper-left, lower-left, lower-right, upper-right,
	 * stopping at the first corner outside.
	 */
	public boolean polygonEnclosesBBox_p(BoundingBox bbox) {
		Point point = new Point(bbox.getBoundingBoxUpperLeftX(), bbox.getBoundingBoxUpperLeftY());
		if (!(polygonEnclosesPoint_p(point))) {
			return false;
		}
		point = new Point(bbox.getBoundingBoxUpperLeftX(), bbox.getBoundingBoxLowerRightY());
		if (!(polygonEnclosesPoint_p(point))) {
			return false;
		}
		point = new Point(bbox.getBoundingBoxLowerRightX(), bbox.getBoundingBoxLowerRightY());
		if (!(polygonEnclosesPoint_p(point))) {
			return false;
		}
		point = new Point(bbox.getBoundingBoxLowerRightX(), bbox.getBoundingBoxUpperLeftY());
		if (!(polygonEnclosesPoint_p(point))) {
			return false;
		}
		return true;
	}

	public float[] closedPathAreaAndPerimeter() {
		// returns the area and perimeter; for a two-point polygon the area is
		// zero and the perimeter is twice the distance between the points.
		float[] area_and_perimeter_array = new float[2];
		closedPathAreaAndPerimeter(area_and_perimeter_array);
		return area_and_perimeter_array;
	}

	/**
	 * Uses the shoelace sum: for each edge, starting with the closing edge from the last point, it
	 * adds x*dy - y*dx, which equals the cross product of the edge's two end points, then halves
	 * it. The area is signed, so its sign follows orientation. Example: the square
	 * (0,0),(1,0),(1,1),(0,1) sums to 2, giving area 1 and perimeter 4. The array must have at
	 * least 2 elements.
	 */
	public void closedPathAreaAndPerimeter(float[] area_and_perimeter_array) {
		float x, y, dxdt, dydt, dt, last_x, last_y;
		IPoint thiss;
		float area_sum = 0.0f;
		float perimeter = 0;

		PathIterator iterator = elements();
		IPoint last_point = iterator.getLastPoint();
		// A two-point polygon is treated as going out and back along one segment.
		if (size() == 2) {
			perimeter = 2 * Geometry.twoPointDistance(last_point, iterator.getFirstPoint());
			area_and_perimeter_array[0] = area_sum;
			area_and_perimeter_array[1] = perimeter;
			return;
		}

		last_x = last_point.getXf();
		last_y = last_point.getYf();
		while (iterator.hasMoreElements()) {
			thiss = (IPoint) (iterator.nextElement());
			x = thiss.getXf();
			y = thiss.getYf();
			dxdt = (x - last_x);
			dydt = (y - last_y);
			area_sum += (x * dydt - y * dxdt);
			dt = Fmath.sqrt(dxdt * dxdt + dydt * dydt);
			perimeter += dt;
			last_x = x;
			last_y = y;
		}
		area_sum = area_sum / 2.0f;
		area_and_perimeter_array[0] = area_sum;
		area_and_perimeter_array[1] = perimeter;
	}

	/**
	 * Same walk as the area and perimeter version, starting from the closing edge, but it sums
	 * only edge lengths.
	 */
	public float closedPathPerimeter() {
		float perimeter = 0.0f;
		float x, y, dxdt, dydt, dt, last_x, last_y;
		IPoint thiss;

		PathIterator iterator = elements();
		IPoint last_point = iterator.getLastPoint();
		if (size() == 2) {
			perimeter = 2 * Geometry.twoPointDistance(last_point, iterator.getFirstPoint());
			return perimeter;
		}

		last_x = last_point.getXf();
		last_y = last_point.getYf();
		while (iterator.hasMoreElements()) {
			thiss = (IPoint) (iterator.nextElement());
			x = thiss.getXf();
			y = thiss.getYf();
			dxdt = (x - last_x);
			dydt = (y - last_y);
			dt = Fmath.sqrt(dxdt * dxdt + dydt * dydt);
			perimeter += dt;
			last_x = x;
			last_y = y;
		}
		return perimeter;
	}

	/**
	 * Produces interleaved rounded x and y values with the tail point repeated at the end to close
	 * the outline. Example: 3 points give 4 pairs, or 8 ints.
	 */
	@Override
	public int[] convertToXYSequentialFormat() {
		int i = 0;
		int n_pts = size() + 1;
		int[] ruf_points = new int[n_pts * 2];
		Enumeration iterator = elements();
		IPoint point_i;
		while (iterator.hasMoreElements()) {
			point_i = (IPoint) (iterator.nextElement());
			ruf_points[i] = Fmath.round(point_i.getXf());
			ruf_points[i + 1] = Fmath.round(point_i.getYf());
			i += 2;
		}
		point_i = this.getTailPoint();
		ruf_points[i] = Fmath.round(point_i.getXf());
		ruf_points[i + 1] = Fmath.round(point_i.getYf());
		return ruf_points;
	}

	/**
	 * Resamples the outline so no gap exceeds min_interpoint_distance. An edge longer than that is
	 * cut into ceil(dist / min) equal steps, and every step end is emitted. Example: an edge of
	 * length 2.5 with a minimum of 1 gives 3 steps of about 0.833. Each new point is created with
	 * the new polygon as its second argument. The list must hold at least one point.
	 */
	@Override
	public Path fillGapsToEnsureMinPointDistance(float min_interpoint_distance) {
		DList new_dlist = new DList();
		Polygon new_polygon = new Polygon();
		Point prev, next;

		Enumeration iterator = m_DListDelegate.elements();
		next = (Point) (iterator.nextElement());
		new_dlist.add(new Point(next, new_polygon));
		while (iterator.hasMoreElements()) {
			prev = next;
			next = (Point) (iterator.nextElement());
			float dist = Geometry.twoPointDistance(prev, next);
			if (dist <= min_interpoint_distance) {
				new_dlist.add(new Point(next, new_polygon));
			} else {
				float x_prev = prev.getXf();
				float y_prev = prev.getYf();
				float dxm = (next.getXf() - x_prev);
				float dym = (next.getYf() - y_prev);
				int n_interps = Fmath.ceil(dist / min_interpoint_distance);
				float dxx = dxm / n_interps;
				float dyy = dym / n_interps;
				for (int interp_n = 1; interp_n <= n_interps; interp_n++) {
					float interp_pt_x = x_prev + dxx * interp_n;
					float interp_pt_y = y_prev + dyy * interp_n;
					new_dlist.add(new Point(interp_pt_x, interp_pt_y, new_polygon));
				}
			}
		}
		// closing segment from the last point back to the first
		prev = next;
		next = (Point) (m_DListDelegate.front());
		float dist = Geometry.twoPointDistance(prev, next);
		if (dist <= min_interpoint_distance) {
			// the first point is already in the output, nothing to add
		} else {
			float x_prev = prev.getXf();
			float y_prev = prev.getYf();
			float dxm = (next.getXf() - x_prev);
			float dym = (next.getYf() - y_prev);
			int n_interps = Fmath.ceil(dist / min_interpoint_distance);
			float dxx = dxm / n_interps;
			float dyy = dym / n_interps;
			// the last interpolated point would coincide with the polygon's
			// starting point, so it is skipped
			for (int interp_n = 1; interp_n < n_interps; interp_n++) {
				float interp_pt_x = x_prev + dxx * interp_n;
				float interp_pt_y = y_prev + dyy * interp_n;
				new_dlist.add(new Point(interp_pt_x, interp_pt_y, new_polygon));
			}
		}
		new_polygon.setPoints(new_dlist);
		new_polygon.calculateAndSetBoundingBox();
		return new_polygon;
	}

	/**
	 * Returns null if either polygon has fewer than 3 points, and returns the inner polygon if one
	 * encloses the other. Otherwise polygon1 is clipped by the line of each edge of polygon2,
	 * closing edge included, keeping the side accepted by pointIsInHalfPlaneDefinedByLineSegmentP.
	 * The result is null as soon as a pass leaves fewer than 3 points.
	 */
	public static Polygon intersectConvexPolygons(Polygon polygon1, Polygon polygon2) {
		Enumeration iterator2 = polygon2.elements();
		if ((polygon1.size() < 3) || (polygon2.size() < 3)) {
			return null;
		}
		if (polygon1.polygonEnclosesPath_p(polygon2)) {
			return polygon2;
		}
		if (polygon2.polygonEnclosesPath_p(polygon1)) {
			return polygon1;
		}
		Polygon polygon1_clipped = polygon1;
		Point this_clippingpoint = (Point) (iterator2.nextElement());
		Point last_clippingpoint;
		while (iterator2.hasMoreElements()) {
			last_clippingpoint = this_clippingpoint;
			this_clippingpoint = (Point) (iterator2.nextElement());
			polygon1_clipped = clipConvexPolygonByLine(polygon1_clipped, last_clippingpoint, this_clippingpoint);
			if (polygon1_clipped == null) {
				return null;
			}
		}
		last_clippingpoint = this_clippingpoint;
		// The closing edge of polygon2 runs from its last enumerated point to its tail point.
		this_clippingpoint = polygon2.getTailPoint();
		polygon1_clipped = clipConvexPolygonByLine(polygon1_clipped, last_clippingpoint, this_clippingpoint);
		polygon1.calculateAndSetBoundingBox();
		return polygon1_clipped;
	}

	/**
	 * Performs one clipping pass over the polygon's edges. Depending on the ends of each edge:
	 * with both ends inside, the end is kept; going from outside to inside adds the crossing and
	 * then the end; going from inside to outside adds only the crossing; with both ends outside,
	 * nothing is added. Fewer than 3 surviving points give null.
	 */
	public static Polygon clipConvexPolygonByLine(Polygon polygon, Point clip_start, Point clip_end) {
		DList clipped_pointlist = new DList();
		Point this_vertex, previous_vertex;
		boolean previous_vertex_inp;
		boolean this_vertex_inp;
		Enumeration iterator = polygon.elements();
		this_vertex = (Point) (iterator.nextElement());
		this_vertex_inp = pointIsInHalfPlaneDefinedByLineSegmentP(this_vertex, clip_start, clip_end);
		while (iterator.hasMoreElements()) {
			previous_vertex = this_vertex;
			previous_vertex_inp = this_vertex_inp;
			this_vertex = (Point) (iterator.nextElement());
			this_vertex_inp = pointIsInHalfPlaneDefinedByLineSegmentP(this_vertex, clip_start, clip_end);
			if (previous_vertex_inp && this_vertex_inp) {
				clipped_pointlist.add(this_vertex);
			} else {
				if (!previous_vertex_inp && this_vertex_inp) {
					Point crossing_vertex = twoSegmentIntersectionPoint(previous_vertex, this_vertex, clip_start,
							clip_end);
					clipped_pointlist.add(crossing_vertex);
					clipped_pointlist.add(this_vertex);
				} else {
					if (previous_vertex_inp && !this_vertex_inp) {
						Point crossing_vertex = twoSegmentIntersectionPoint(previous_vertex, this_vertex, clip_start,
								clip_end);
						clipped_pointlist.add(crossing_vertex);
					}
				}
			}
		}

		// closing edge; inp of the previous vertex is known from the last pass
		previous_vertex = this_vertex;
		previous_vertex_inp = this_vertex_inp;
		this_vertex = polygon.getTailPoint();
		this_vertex_inp = pointIsInHalfPlaneDefinedByLineSegmentP(this_vertex, clip_start, clip_end);
		if (previous_vertex_inp && this_vertex_inp) {
			clipped_pointlist.add(this_vertex);
		} else {
			if (!previous_vertex_inp && this_vertex_inp) {
				Point crossing_vertex = twoSegmentIntersectionPoint(previous_vertex, this_vertex, clip_start, clip_end);
				clipped_pointlist.add(crossing_vertex);
				clipped_pointlist.add(this_vertex);
			} else {
				if (previous_vertex_inp && !this_vertex_inp) {
					Point crossing_vertex = twoSegmentIntersectionPoint(previous_vertex, this_vertex, clip_start,
							clip_end);
					clipped_pointlist.add(crossing_vertex);
				}
			}
		}
		if (clipped_pointlist.size() < 3) {
			return null;
		}
		Polygon clipped_polygon = new Polygon(clipped_pointlist);
		return clipped_polygon;
	}

	/**
	 * Example: for the line from (0,0) to (1,0), the point (0,-1) gives 1*(-1) - 0*0 = -1, which
	 * is not positive, so the result is true; the point (0,1) gives 1, so false.
	 */
	public static boolean pointIsInHalfPlaneDefinedByLineSegmentP(IPoint test_point, IPoint line_start, IPoint line_end) {
		// returns "true" if point is to the right of the line or on it (the
		// cross product is not positive).
		boolean return_value = !((line_end.getXf() - line_start.getXf()) * (test_point.getYf() - line_start.getYf()) - (test_point.getXf() - line_start.getXf())
				* (line_end.getYf() - line_start.getYf()) > 0);
		return return_value;
	}

	/**
	 * Intersects the infinite lines through the two pairs of points, so the crossing may lie
	 * outside both segments; parallel lines make the denominator zero and give null. Example:
	 * (0,0)-(2,2) and (0,2)-(2,0) give denominator 8, x = 1, and y = 2 + 2*(1-2)/2 = 1.
	 */
	public static Point twoSegmentIntersectionPoint(IPoint first_start, IPoint first_end, IPoint second_start,
			IPoint second_end) {
		float x1 = first_start.getXf(), y1 = first_start.getYf(), x2 = first_end.getXf(), y2 = first_end.getYf();
		float x3 = second_start.getXf(), y3 = second_start.getYf(), x4 = second_end.getXf(), y4 = second_end.getYf();
		float x, y;
		float denominator = ((y2 - y1) * (x4 - x3) - (x2 - x1) * (y4 - y3));
		if (denominator == 0) { return null; }
		x = (x2 * (x4 - x3) * (y2 - y1) + x4 * (x1 - x2) * (y4 - y3) + (y4 - y2) * (x2 - x1) * (x4 - x3))
				/ denominator;
		// If the first line is vertical, the second cannot be, since the denominator would have
		// been zero, so dividing by x4 - x3 is defined here.
		if (x1 - x2 == 0) {
			// to prevent divide-by-zero error, find the "y" value based on the 2nd set of coordinates.
			y = y3 + ((x2 - x3) * (y4 - y3)) / (x4 - x3);
		} else {
			// calculate the y value using the 1st set of coordinates.
			y = y2 + (y2 - y1) * (x - x2) / (x2 - x1);
		}
		return new Point(x, y);
	}

	/**
	 * Walks vertex triples starting at the first vertex classified CONVEX or COLINEAR. Each convex
	 * vertex adds two points offset from its two edges, and each other vertex adds one point where
	 * the shifted edges cross. The walk then wraps to the start until that vertex comes round
	 * again, so each vertex is handled once. The polygon needs at least 3 points, and the result
	 * is built with winding number -1.
	 */
	public Polygon approximatelyDilatePolygon(float radius) {
		// returns an approximate dilation of this polygon by a circle of the
		// given radius.
		Enumeration iterator = elements();
		Point prev_subject_point;
		Point starting_subject_point = null;
		Point current_subject_point;
		Point next_subject_point = null;
		Point headmost_subject_point = null;
		Point[] current_dilated_points = new Point[2];
		Polygon dilated_polygon = new Polygon(-1);
		boolean stop = false;
		prev_subject_point = (Point) (iterator.nextElement());
		current_subject_point = (Point) (iterator.nextElement());
		// Three elements are read unchecked, so polygons with fewer than 3 points fail here.
		next_subject_point = (Point) (iterator.nextElement());
		int current_point_convexity = successivePointsTurningDirection(prev_subject_point, current_subject_point,
				next_subject_point);
		if ((current_point_convexity == COLINEAR) || (current_point_convexity == CONVEX)) {
			starting_subject_point = current_subject_point;
		} else {
			// advance to the first convex or colinear point
			while (iterator.hasMoreElements()) {
				prev_subject_point = current_subject_point;
				current_subject_point = next_subject_point;
				next_subject_point = (Point) (iterator.nextElement());
				current_point_convexity = successivePointsTurningDirection(prev_subject_point, current_subject_point,
						next_subject_point);
				if ((current_point_convexity == COLINEAR) || (current_point_convexity == CONVEX)) {
					starting_subject_point = current_subject_point;
					break;
				}
			}
		}
		if (current_point_convexity == CONVEX) {
			current_dilated_points = dilateConvexPoint(prev_subject_point, current_subject_point, next_subject_point,
					radius);
			dilated_polygon.add(current_dilated_points[0]);
			dilated_polygon.add(current_dilated_points[1]);
		} else if (current_point_convexity == COLINEAR) {
			current_dilated_points = dilateConvexPoint(prev_subject_point, current_subject_point, next_subject_point,
					radius);
			dilated_polygon.add(current_dilated_points[0]);
		} else {
			current_dilated_points = dilateConcavePoint(prev_subject_point, current_subject_point, next_subject_point,
					radius);
			dilated_polygon.add(current_dilated_points[0]);
		}
		while (iterator.hasMoreElements()) {
			prev_subject_point = current_subject_point;
			current_subject_point = next_subject_point;
			next_subject_point = (Point) (iterator.nextElement());
			current_point_convexity = successivePointsTurningDirection(prev_subject_point, current_subject_point,
					next_subject_point);
			if (current_point_convexity == CONVEX) {
				current_dilated_points = dilateConvexPoint(prev_subject_point, current_subject_point,
						next_subject_point, radius);
				dilated_polygon.add(current_dilated_points[0]);
				dilated_polygon.add(current_dilated_points[1]);
			} else if (current_point_convexity == COLINEAR) {
				current_dilated_points = dilateConvexPoint(prev_subject_point, current_subject_point,
						next_subject_point, radius);
				dilated_polygon.add(current_dilated_points[0]);
			} else {
				current_dilated_points = dilateConcavePoint(prev_subject_point, current_subject_point,
						next_subject_point, radius);
				if ((current_dilated_points[0].getXf() != 0) && (current_dilated_points[0].getYf() != 0)) {
					dilated_polygon.add(current_dilated_points[0]);
				}
			}
		}
		// A fresh iterator continues the triples across the end of the list.
		iterator = elements();
		// wrap around to the beginning and continue up to the starting point
		while (iterator.hasMoreElements() && !stop) {
			prev_subject_point = current_subject_point;
			current_subject_point = next_subject_point;
			next_subject_point = (Point) (iterator.nextElement());
			// Reference comparison: the walk stops after handling the vertex just before the
			// starting vertex, which was handled first.
			if (next_subject_point == starting_subject_point) {
				stop = true;
			}
			current_point_convexity = successivePointsTurningDirection(prev_subject_point, current_subject_point,
					next_subject_point);
			if (current_point_convexity == CONVEX) {
				current_dilated_points = dilateConvexPoint(prev_subject_point, current_subject_point,
						next_subject_point, radius);
				dilated_polygon.add(current_dilated_points[0]);
				dilated_polygon.add(current_dilated_points[1]);
			} else if (current_point_convexity == COLINEAR) {
				current_dilated_points = dilateConvexPoint(prev_subject_point, current_subject_point,
						next_subject_point, radius);
				dilated_polygon.add(current_dilated_points[0]);
			} else {
				current_dilated_points = dilateConcavePoint(prev_subject_point, current_subject_point,
						next_subject_point, radius);
				if ((current_dilated_points[0].getXf() != 0) && (current_dilated_points[0].getYf() != 0)) {
					dilated_polygon.add(current_dilated_points[0]);
				}
			}
		}
		dilated_polygon.calculateAndSetBoundingBox();
		return dilated_polygon;
	}

	/**
	 * The next point is tested against the directed line from the previous point to the current
	 * one; a left turn gives CONVEX, otherwise CONCAVE.
	 */
	public static int successivePointsTurningDirection(Point p_prev, Point p_current, Point p_next) {
		int ret = COLINEAR;
		if (Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP(p_next, p_prev, p_current)) {
			ret = CONVEX;
		} else {
			ret = CONCAVE;
		}
		return ret;
	}

	/**
	 * Offsets the current vertex along the normal of each adjacent edge. The edge vector (ex, ey)
	 * is turned into (-ey, ex) and scaled to the radius. Entry 0 comes from the incoming edge and
	 * entry 1 from the outgoing edge. Example: the edge (0,0)->(2,0) with radius 1 shifts the
	 * vertex by (0,1). A zero-length edge makes norm zero.
	 */
	public static Point[] dilateConvexPoint(Point prev, Point current, Point next, float radius) {
		Point[] res = new Point[2];
		Point disp_p1, disp_p2;
		float dxpr, dypr;
		float dx = current.getXf() - prev.getXf();
		float dy = prev.getYf() - current.getYf();
		float norm = Fmath.sqrt(dx * dx + dy * dy);
		dxpr = dy * radius / norm;
		dypr = dx * radius / norm;
		disp_p1 = new Point(current.getXf() + dxpr, current.getYf() + dypr);
		dx = next.getXf() - current.getXf();
		dy = current.getYf() - next.getYf();
		norm = Fmath.sqrt(dx * dx + dy * dy);
		dxpr = dy * radius / norm;
		dypr = dx * radius / norm;
		disp_p2 = new Point(current.getXf() + dxpr, current.getYf() + dypr);
		res[0] = disp_p1;
		res[1] = disp_p2;
		return res;
	}

	/**
	 * Moves both adjacent edges sideways by -radius and uses the crossing of their lines as the
	 * single offset vertex, written into a fresh Point.
	 */
	public static Point[] dilateConcavePoint(Point prev, Point current, Point next, float radius) {
		Point intersection_point = new Point();
		Point[] res = new Point[1];
		LSegment ls_prev_current = new LSegment(prev, current);
		LSegment ls_current_next = new LSegment(current, next);
		ls_prev_current.displaceSideways(-radius);
		ls_current_next.displaceSideways(-radius);
		Geometry.twoLineIntersectionPoint(ls_prev_current, ls_current_next, intersection_point);
		res[0] = intersection_point;
		return res;
	}

}
