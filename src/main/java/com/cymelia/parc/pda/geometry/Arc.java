package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * <p>
 * This class represents a circular arc of finite extent. It is described by
 * the location of the arc's midpoint, the arc's orientation at its midpoint,
 * the arc's length from its tail to its head and the angle of the arc's
 * angular extent. The circle containing the arc may be given explicitly or
 * derived from these parameters.
 * 
 */
public class Arc extends GeometryDataObject implements IRigidPoseTransform {

	/*
	 * The coordinates of the point along the circle at which this arc
	 * appears (its midpoint)
	 */
	protected float m_f_arc_x_loc;

	protected float m_f_arc_y_loc;
	/*
	 * The orientation of the arc at its appearance at the center point. This
	 * value should only change when the arc is physically translated or rotated.
	 */
	protected double m_d_or;
	/*
	 * The arc length
	 */
	protected float m_f_arc_length;
	/*
	 * The arc angle
	 */
	protected double m_d_angular_extent;
	
	/**
	 * Null until set or until getCircle derives it from the other fields.
	 */
	public Circle m_circle;
	
	static final long serialVersionUID = -5751581284795545536L;

	public Arc() {
		super();
		m_f_arc_x_loc = 0f;
		m_f_arc_y_loc = 0f;
		m_d_or = 0d;
		m_f_arc_length = 0f;
		m_d_angular_extent = 0d;
	}

	/**
	 * Constructor of an Arc from float parameters for all the arc's attributes.
	 * 
	 * @param f_arc_x_loc:
	 *            the X coord of the arc's midpoint
	 * @param f_arc_y_loc:
	 *            the Y coord of the arc's midpoint
	 * @param d_or:
	 *            the orientation of the arc
	 * @param f_arc_length:
	 *            the length of the arc
	 * @param d_angular_extent:
	 *            the angular extent of the arc
	 */
	public Arc(float f_arc_x_loc, float f_arc_y_loc, double d_or,
			float f_arc_length, double d_angular_extent) {
		super();
		m_f_arc_x_loc = f_arc_x_loc;
		m_f_arc_y_loc = f_arc_y_loc;
		m_d_or = d_or;
		m_f_arc_length = f_arc_length;
		m_d_angular_extent = d_angular_extent;
	}

	/**
	 * Constructor of an Arc from double parameters for all the arc's attributes.
	 * 
	 * @param d_arc_x_loc
	 * @param d_arc_y_loc
	 * @param d_or
	 * @param d_arc_length
	 * @param d_angular_extent
	 */
	public Arc(double d_arc_x_loc, double d_arc_y_loc, double d_or,
			double d_arc_length, double d_angular_extent) {
		super();
		m_f_arc_x_loc = (float) d_arc_x_loc;
		m_f_arc_y_loc = (float) d_arc_y_loc;
		m_d_or = d_or;
		m_f_arc_length = (float) d_arc_length;
		m_d_angular_extent = d_angular_extent;
	}

	/**
	 * Construction from explicit parameters, with an included circle spec
	 * @param f_arc_x_loc
	 * @param f_arc_y_loc
	 * @param d_or
	 * @param f_arc_length
	 * @param d_angular_extent
	 * @param circle
	 */
	public Arc(float f_arc_x_loc, float f_arc_y_loc, double d_or,
			float f_arc_length, double d_angular_extent, Circle circle) {
		super();
		m_f_arc_x_loc = f_arc_x_loc;
		m_f_arc_y_loc = f_arc_y_loc;
		m_d_or = d_or;
		m_f_arc_length = f_arc_length;
		m_d_angular_extent = d_angular_extent;
		m_circle = circle;
	}

	/**
	 * Constructor of an arc from a circle in which it lies specified by a
	 * circle, a tail direction and head direction.
	 * 
	 * @param circle_spec
	 * @param tail_dir
	 * @param head_dir
	 */
	public Arc(Circle circle_spec, double tail_dir, double head_dir) {
		super();
		// Absolute value, so swapping tail and head gives the same positive extent. Tail 0 and
		// head PI/2 give extent PI/2, and with radius 10 the length below is about 15.71.
		m_d_angular_extent = Fmath.abs(head_dir - tail_dir);
		/*
		 * Mid direction is measured consistently with the head and tail directions
		 */
		double mid_dir = (head_dir + tail_dir) / 2.0;
		m_circle = circle_spec;
		// A positive radius is taken as a counter-clockwise turn and any other as clockwise. The
		// tangent at the midpoint is a quarter turn off the radial direction.
		if (m_circle.getRadius() > 0){
			// The arc's tangent at the center point will be pointing 90 degs ccw from the mid dir
			m_d_or = Fmath.within_180_Bounds(mid_dir + (float)(Math.PI/2f));
		}
		else {
			// The arc's tangent at the center point will be pointing 90 degs cw from the mid dir
			m_d_or = Fmath.within_180_Bounds(mid_dir - (float)(Math.PI/2f));
		}

		// Y is subtracted because directions are measured with y growing downward. With radius 10
		// and mid direction PI/4, the midpoint lies about (7.07, -7.07) from the center.
		m_f_arc_x_loc = (float) (circle_spec.getXf() + Fmath.abs(circle_spec.getRadius()) * Fmath.cos(mid_dir));
		m_f_arc_y_loc = (float) (circle_spec.getYf() - Fmath.abs(circle_spec.getRadius()) * Fmath.sin(mid_dir));
		m_f_arc_length = (float) (Fmath.abs(circle_spec.getRadius()) * m_d_angular_extent);
	}

	
	/**
	 * Copy constructor
	 * @param anArc
	 */
	public Arc(Arc anArc) {
		m_f_arc_x_loc = anArc.m_f_arc_x_loc;
		m_f_arc_y_loc = anArc.m_f_arc_y_loc;
		m_d_or = anArc.m_d_or;
		m_f_arc_length = anArc.m_f_arc_length;
		m_d_angular_extent = anArc.m_d_angular_extent;
		// getCircle caches a derived circle in the source when it had none. The copy gets its own
		// Circle instance.
		m_circle = new Circle(anArc.getCircle());
	}

	/**
	 * Constructor. Creates an arc between a pair of points, located at their midpoint and with a length equal to
	 * their distance. The angular extent is zero.
	 * 
	 * @param tail_point
	 * @param head_point
	 */
	public Arc(Point tail_point, Point head_point) {
		m_f_arc_x_loc = (tail_point.getXf() + head_point.getXf()) / 2f;
		m_f_arc_y_loc = (tail_point.getYf() + head_point.getYf()) / 2f;
		m_d_or = Fmath.atan2(tail_point.getYf() - head_point.getYf(),
				head_point.getXf() - tail_point.getXf());
		m_f_arc_length = Geometry.twoPointDistance(tail_point, head_point);
		// Zero extent gives zero curvature, so getCircle yields the straight-line circle with
		// radius -1.
		m_d_angular_extent = 0d;

	}
	
	@Override
	public void translate(float dx, float dy) {
		this.m_f_arc_x_loc += dx;
		this.m_f_arc_y_loc += dy;
		Circle circle_of_arc = getCircle();
		circle_of_arc.setCenterX(circle_of_arc.getCenterX() + dx);
		circle_of_arc.setCenterY(circle_of_arc.getCenterY() + dy);	
		// don't touch the angular extent of the arc - we're just translating it here
	}

	@Override
	public void rotate(float dtheta, Point pivot) {
		// The orientation turns by the same angle the midpoint is rotated about the pivot.
		m_d_or = Fmath.within_180_Bounds(m_d_or + dtheta);
		Point temp = new Point(this.m_f_arc_x_loc, this.m_f_arc_y_loc);
		Geometry.rotateLoc(temp, dtheta, pivot);
		this.m_f_arc_x_loc = temp.getXf();
		this.m_f_arc_y_loc = temp.getYf();
		if (m_circle != null) {
			Point center_temp = new Point(m_circle.getXf(), m_circle.getYf());
			Geometry.rotateLoc(center_temp, dtheta, pivot);
			m_circle.setCenterX(center_temp.getXf());
			m_circle.setCenterY(center_temp.getYf());
		}
		// don't touch the angular extent of the arc - we're just rotating it here
	}

	@Override
	public void scale(float mag_factor, Point center) {
		// The extent is unchanged, so curvature divides by mag_factor; a factor 2 halves it.
		this.m_f_arc_length *= mag_factor;
		Point temp = new Point(this.m_f_arc_x_loc, this.m_f_arc_y_loc);
		Geometry.scaleLoc(temp, mag_factor, center);
		this.m_f_arc_x_loc = temp.getXf();
		this.m_f_arc_y_loc = temp.getYf();
		if (m_circle != null) {
			Point center_temp = new Point(m_circle.getXf(), m_circle.getYf());
			Geometry.scaleLoc(center_temp, mag_factor, center);
			m_circle.setCenterX(center_temp.getXf());
			m_circle.setCenterY(center_temp.getYf());
			m_circle.setRadius(m_circle.getRadius() * mag_factor);
		}
		// the angular extent of the arc is left unchanged
	}
	
	@Override
	public void getDefaultPivotCenter(Point pivot){
		// Fills the caller's point in place with the arc midpoint.
		pivot.setX(this.m_f_arc_x_loc);
		pivot.setY(this.m_f_arc_y_loc);
	}

	@Override
	public Point getDefaultPivotCenter(){
		Point pivot_center = new Point(this.m_f_arc_x_loc, this.m_f_arc_y_loc);
		return pivot_center;
	}
	/**
	 * Returns the direction of the arc from the center of the circle to
	 * the tail of the arc specified by the arc.
	 * @return
	 */
	public double getTailDir(){
		Circle circle_of_arc = getCircle();
		// Radial direction from the circle center to the midpoint, with y negated so it matches
		// the directions given to the circle constructor. Mid PI/4 with extent PI/2 gives tail 0
		// for a positive radius.
		double mid_dir = Fmath.atan2((circle_of_arc.getYf() - m_f_arc_y_loc),
				(m_f_arc_x_loc - circle_of_arc.getXf()));
		double tail_dir;
		if (circle_of_arc.getRadius() > 0) {
			// if the arc is to the left of the direct connection between
			// the tail and head, the mid_dir will correspond to the mid-
			// direction of the arc
			tail_dir = mid_dir - m_d_angular_extent / 2;
		} 
		else {
			// if the arc is to the right of the direct connection between
			// the tail and head, the mid_dir will correspond to the mid-
			// direction of the arc
			tail_dir = mid_dir + m_d_angular_extent / 2;
		}
		return tail_dir;
}
	
	/**
	 * Returns the direction of the arc from the center of the circle to
	 * the head of the arc specified by the arc.
	 * @return
	 */
	public double getHeadDir(){
		Circle circle_of_arc = getCircle();
		// Head and tail differ by exactly the angular extent, with the sign set by the radius.
		// Neither result is wrapped.
		double mid_dir = Fmath.atan2((circle_of_arc.getYf() - m_f_arc_y_loc),
				(m_f_arc_x_loc - circle_of_arc.getXf()));
		double head_dir;
		if (circle_of_arc.getRadius() > 0) {
			// if the arc is to the left of the direct connection between
			// the tail and head, the mid_dir will correspond to the mid-
			// direction of the arc
			head_dir = mid_dir + m_d_angular_extent / 2;
		} 
		else {
			// if the arc is to the right of the direct connection between
			// the tail and head, the mid_dir will correspond to the mid-
			// direction of the arc
			head_dir = mid_dir - m_d_angular_extent / 2;
		}
		return head_dir;
	}

	public synchronized float getArcXLoc() {
		return m_f_arc_x_loc;
	}

	public synchronized void setArcXLoc(float f_new_arc_x_loc) {
		m_f_arc_x_loc = f_new_arc_x_loc;
	}

	public synchronized float getArcYLoc() {
		return m_f_arc_y_loc;
	}

	public synchronized void setArcYLoc(float f_new_arc_y_loc) {
		m_f_arc_y_loc = f_new_arc_y_loc;
	}

	public synchronized double getOrientation() {
		return m_d_or;
	}
	
	public synchronized double getOr() {
		return m_d_or;
	}
	
	/**
	 * SetOrientation() sets the arc's orientation to a value.
	 * 
	 * @param d_new_or
	 */
	public synchronized void setOrientation(double d_new_or) {
		m_d_or = d_new_or;
	}

	public synchronized float getArcLength() {
		return m_f_arc_length;
	}

	/**
	 * SetArcLength() sets the arc's length to a value.
	 * 
	 * @param f_new_arc_length
	 */
	public synchronized void setArcLength(float f_new_arc_length) {
		m_f_arc_length = f_new_arc_length;
	}

	public synchronized double getAngularExtent() {
		return m_d_angular_extent;
	}

	/**
	 * SetAngularExtent() sets the arc's angular extent to a value.
	 * 
	 * @param d_new_angular_extent
	 */
	public synchronized void setAngularExtent(double d_new_angular_extent) {
		m_d_angular_extent = d_new_angular_extent;
	}

	public synchronized double getCurvature() {
		// Zero length returns 0 rather than dividing, and the circle code then treats the arc as
		// straight. Extent PI/2 over length 15.71 gives curvature about 0.1, which is radius 10.
		if (m_f_arc_length == 0){
			return 0d;
		}
		else {
			return m_d_angular_extent / m_f_arc_length;
		}
	}

	/**
	 * Reverses the arc's orientation and the sign of its angular extent.
	 */
	public synchronized void reverseArcOrientation() {
		// Pi is added before wrapping. The cached circle is left unchanged.
		m_d_or = Fmath.within_180_Bounds(m_d_or + (float) Math.PI);
		m_d_angular_extent = -m_d_angular_extent;
	}


	public Circle getCircle() {
		// The circle is derived lazily and cached. The cached instance itself is returned, so
		// changing it changes this arc.
		if (m_circle == null){
			 m_circle = circleParametersFromArcSpec();
		}
		return m_circle;
	}


	public void setCircle(Circle circle) {
		this.m_circle = circle;
	}


	/**
	 * The circle detailed by this arc
	 * 
	 * @return - Circle
	 */
	public Circle circleParametersFromArcSpec() {
		// trap special cases first
		double curvature = this.getCurvature();

		// Curvatures below 0.0001 in magnitude (radius above 10000) count as straight, and radius
		// -1 marks that case. This check runs before the cached circle, so a cached circle is
		// ignored for near-straight arcs.
		if (Fmath.abs(curvature) < 0.0001) {
			// straight line
			Circle new_circle = new Circle();
			new_circle.setRadius(-1f);
			return new_circle;
		}
		if (m_circle != null){
			// A copy is returned so callers cannot alter the cached circle.
			return new Circle(m_circle);
		}
		else {
			float x0 = this.getArcXLoc();
			float y0 = this.getArcYLoc();
			double or = this.getOr();
			Circle new_circle = new Circle();
			new_circle.setRadius((float) (1.0 / curvature)); // +ve radius
			// means rotating
			// ccw

			new_circle.setCenterX((float) (x0 - new_circle.getRadius() * Fmath.sin(or)));
			new_circle.setCenterY((float) (y0 - new_circle.getRadius() * Fmath.cos(or)));
			
			// The sign is used for the center and then dropped, so a derived circle never has a
			// negative radius except the -1 straight marker.
			new_circle.setRadius(Fmath.abs(new_circle.getRadius()));

			return new_circle;
		}
	}	

	/**
	 * This fills the caller's circle instead of allocating one. A cached radius is copied as is,
	 * without taking its absolute value.
	 */
	public void circleParametersFromArcSpec(Circle circle_to_stuff) {
		// trap special cases first
		double curvature = this.getCurvature();

		if (Fmath.abs(curvature) < 0.0001) {
			// straight line
			circle_to_stuff.setRadius(-1f);
			return;
		}
		if (m_circle != null){
			circle_to_stuff.setCenterX(m_circle.getCenterX());
			circle_to_stuff.setCenterY(m_circle.getCenterY());
			circle_to_stuff.setRadius(m_circle.getRadius());
		}
		else {
			float x0 = this.getArcXLoc();
			float y0 = this.getArcYLoc();
			double or = this.getOr();
			circle_to_stuff.setRadius((float) (1.0 / curvature));
			circle_to_stuff.setCenterX((float) (x0 - circle_to_stuff.getRadius() * Fmath.sin(or)));
			circle_to_stuff.setCenterY((float) (y0 - circle_to_stuff.getRadius() * Fmath.cos(or)));
			circle_to_stuff.setRadius(Fmath.abs(circle_to_stuff.getRadius()));
		}
	}

	/**
	 * Returns a subArc varying from one fraction of the arc's angular span to another.
	 * 
	 * @param from_fraction
	 * @param to_fraction
	 * @return
	 */
	public Arc getSubArc(double from_fraction, double to_fraction) {		
		double arc_tail_dir = this.getTailDir();
		double arc_head_dir = this.getHeadDir();
		
		// Fractions 0 and 1 reproduce the tail and head directions, and values outside 0..1 reach
		// past the ends.
		double subarc_tail_dir = arc_tail_dir + from_fraction * (arc_head_dir - arc_tail_dir);
		double subarc_head_dir = arc_tail_dir + to_fraction * (arc_head_dir - arc_tail_dir);
		// m_circle is non-null here because getTailDir has already gone through getCircle. The new
		// arc takes the absolute difference of directions, so reversed fractions give the same
		// arc, and fractions 0.25 to 0.75 on an extent of PI/2 give extent PI/4.
		return new Arc(new Circle(m_circle), subarc_tail_dir, subarc_head_dir);
	}

	/**
	 * Gets the pose of the arc. The location of its center is set midway between the arc's midpoint and the
	 * projection of the arc's head onto the line from the circle center through that midpoint.
	 * The orientation is the arc's orientation. The length is set from the endpoints of the arc.
	 * 
	 * @return
	 */
	public Pose getPose() {
		OrientedPoint op_head = new OrientedPoint();
		OrientedPoint op_tail = new OrientedPoint();
		Point p_near = new Point();
		float pose_center_x, pose_center_y;

		Point p_proj = new Point();

		Circle circle_of_arc = this.getCircle();

		float mid_dir = Fmath.atan2((circle_of_arc.getYf() - m_f_arc_y_loc),
				(m_f_arc_x_loc - circle_of_arc.getXf()));

		Geometry.endpointsOfCircularArc(this, op_head, op_tail);

		Geometry.projectPointOntoAxis(circle_of_arc, mid_dir, op_head, p_proj);


		// find the position giving the point on the line from the circle center
		// to the location of the arc midpoint lying
		// on the same side of the arc as the midpoint
		p_near = new Point(circle_of_arc.getXf() + p_proj.getXf()
				* Fmath.cos(mid_dir), circle_of_arc.getYf() - p_proj.getXf()
				* Fmath.sin(mid_dir));

		pose_center_x = (this.getArcXLoc() + p_near.getXf()) / 2f;
		pose_center_y = (this.getArcYLoc() + p_near.getYf()) / 2f;

		// If head and tail coincide, pose_length is 0 and the width ratio becomes NaN or infinite.
		float pose_length = Geometry.twoPointDistance(op_head, op_tail);
		float pose_width = Geometry.twoPointDistance(this.getArcXLoc(),
				this.getArcYLoc(), p_near.getXf(), p_near.getYf());
		Pose pose = new Pose(pose_center_x, pose_center_y, this.getOr(),
				pose_length, pose_width / pose_length);
		return pose;
	}

	public BoundingBox figureBoundingBox() {
		/*
		 * Check for straight line. if so cover with a box
		 */
		if (m_d_angular_extent == 0.0 || Fmath.abs(this.getCurvature()) < 0.0001) {
			LSegment lsegment = new LSegment(m_f_arc_x_loc, m_f_arc_y_loc, m_d_or, m_f_arc_length);
			BoundingBox bounding_box = lsegment.getBoundingBox();
			return bounding_box;
		}

		/*
		 * Order the arc's end directions so that the arc runs from start_dir
		 * to end_dir, then widen the extremes of the unit circle for each
		 * quadrant boundary the arc crosses.
		 */

		double start_dir;
		double end_dir;
		// Order the ends so the arc runs from start_dir to end_dir whatever the sign of the
		// extent.
		if (m_d_angular_extent > 0.0) {
			start_dir = Fmath.within_180_Bounds(this.getTailDir());
			end_dir = Fmath.within_180_Bounds(this.getHeadDir());
		}
		else {
			end_dir = Fmath.within_180_Bounds(this.getTailDir());
			start_dir = Fmath.within_180_Bounds(this.getHeadDir());
		}

		// These are the endpoint extremes on a unit circle. Y uses -sin because y grows downward.
		double x_min = Fmath.min(Fmath.cos(start_dir), Fmath.cos(end_dir));
		double x_max = Fmath.max(Fmath.cos(start_dir), Fmath.cos(end_dir));
		double y_min = Fmath.min(-Fmath.sin(start_dir), -Fmath.sin(end_dir));
		double y_max = Fmath.max(-Fmath.sin(start_dir), -Fmath.sin(end_dir));

		int start_quadrant = Geometry.getQuadrantForDirection(start_dir);
		int end_quadrant = Geometry.getQuadrantForDirection(end_dir);
		// For each quadrant boundary the arc passes from start to end, the matching unit bound is
		// pushed out to -1 or 1.
		if (start_quadrant == 1) {
			if (end_quadrant == 1) {
				// do nothing
			}
			else if (end_quadrant == 2) {
				y_min = -1f;
			}
			else if (end_quadrant == 3) {
				x_min = -1f;
				y_min = -1f;
			}
			else if (end_quadrant == 4) {
				x_min = -1f;
				y_min = -1f;
				y_max = 1f;
			}
		}
		else if (start_quadrant == 2) {
			if (end_quadrant == 1) {
				x_min = -1f;
				y_max = 1f;
				x_max = 1f;
			}
			else if (end_quadrant == 2) {
				// do nothing
			}
			else if (end_quadrant == 3) {
				x_min = -1f;
			}
			else if (end_quadrant == 4) {
				x_min = -1f;
				y_max = 1f;
			}
		}
		else if (start_quadrant == 3) {
			if (end_quadrant == 1) {
				x_max = 1f;
				y_max = 1f;
			}
			else if (end_quadrant == 2) {
				y_max = 1f;
				x_max = 1f;
				y_min = -1f;
			}
			else if (end_quadrant == 3) {
				// do nothing
			}
			else if (end_quadrant == 4) {
				y_max = 1f;
			}
		}
		else if (start_quadrant == 4) {
			if (end_quadrant == 1) {
				x_max = 1f;
			}
			else if (end_quadrant == 2) {
				x_max = 1f;
				y_min = -1f;
			}
			else if (end_quadrant == 3) {
				x_max = 1f;
				y_min = -1f;
				x_min = -1f;
			}
			else if (end_quadrant == 4) {
				// do nothing
			}
		}

		// m_circle was filled by getTailDir above. The unit bounds are scaled by the radius and
		// offset by the center, so radius 10 at center (5,5) turns the x range -1..1 into -5..15.
		double radius = Fmath.abs(m_circle.getRadius());
		x_min = m_circle.getCenterX() + radius * x_min;
		x_max = m_circle.getCenterX() + radius * x_max;
		y_min = m_circle.getCenterY() + radius * y_min;
		y_max = m_circle.getCenterY() + radius * y_max;
		BoundingBox bounding_box = new BoundingBox(x_min, y_min, x_max, y_max);
		return bounding_box;
	}

	@Override
	public void print() {
		DebugOutput.println(" (" + m_f_arc_x_loc + ", " + m_f_arc_y_loc + ", "
				+ m_d_or + ", " + m_f_arc_length + ", " + m_d_angular_extent
				+ ") ");
	}

	@Override
	public void describe() {
		print();
	}
}
