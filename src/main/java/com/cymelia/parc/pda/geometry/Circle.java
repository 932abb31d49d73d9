/*
 * Circle as a point (its center) plus a radius, with containment tests against points, locations
 * and bounding boxes. One constructor computes the circle through three weighted points by 3x3
 * determinants, and the accessors are synchronized on the instance.
 */
package com.cymelia.parc.pda.geometry;

import com.cymelia.parc.pda.math.LinearAlgebra;
import com.cymelia.parc.pda.util.DebugOutput;

public class Circle extends Point {

	protected float m_f_radius;
	static final long serialVersionUID = -24530157022503731L;

	public Circle(float f_center_x, float f_center_y, float f_radius) {
		super(f_center_x, f_center_y);
		this.m_f_radius = f_radius;
	}

	public Circle(Point center, float f_radius) {
		super(center);
		this.m_f_radius = f_radius;
	}

	public Circle() {
		super(0F, 0F);
		this.m_f_radius = 0;
	}

	public Circle(Circle aCircle) {
		super(aCircle);
		this.m_f_radius = aCircle.getRadius();
	}

	public Circle(IPoint firstPoint, IPoint secondPoint, IPoint thirdPoint) {
		this(firstPoint, 0F, secondPoint, 0F, thirdPoint, 0F);
	}

	/**
	 * Lifts each point to z = x²+y²−weight and fits x²+y²+Bx+Cy+D through the lifted points. The
	 * resulting center therefore has equal power distance |c−p|²−w to all three, and zero weights
	 * give the ordinary circumcircle.
	 */
	public Circle(IPoint firstPoint, float firstWeight, IPoint secondPoint, float secondWeight, IPoint thirdPoint, float thirdWeight) {
		double x0 = firstPoint.getXf();
		double y0 = firstPoint.getYf();
		double z0 = x0 * x0 + y0 * y0 - firstWeight;

		double x1 = secondPoint.getXf();
		double y1 = secondPoint.getYf();
		double z1 = x1 * x1 + y1 * y1 - secondWeight;

		double x2 = thirdPoint.getXf();
		double y2 = thirdPoint.getYf();
		double z2 = x2 * x2 + y2 * y2 - thirdWeight;

		// det
		double det = LinearAlgebra.det(x0, y0, z0, x1, y1, z1, x2, y2, z2);

		// xc
		double coefX = -LinearAlgebra.det(1.0, y0, z0, 1.0, y1, z1, 1.0, y2, z2);

		// yc
		double coefY = LinearAlgebra.det(1.0, x0, z0, 1.0, x1, z1, 1.0, x2, z2);

		// fA
		double coefA = -LinearAlgebra.det(1.0, x0, y0, 1.0, x1, y1, 1.0, x2, y2);

		// compute x,y, and radius of circle.
		this.m_f_x = (float) (-0.5 * coefX / coefA);
		this.m_f_y = (float) (-0.5 * coefY / coefA);
		
		// A negative discriminant, possible with large weights, has no real radius, so the radius
		// is set to 0.
		double delta = coefX * coefX + coefY * coefY - 4.0 * coefA * det;
		if (delta>=0) {
			this.m_f_radius = (float) (Math.abs(0.5 * Math.sqrt(coefX * coefX + coefY * coefY - 4.0 * coefA * det) / coefA));
		} else {
			this.m_f_radius = 0;
		}
		if (Float.isNaN(this.m_f_radius)) {
			DebugOutput.println("Cannot Create Circle: NAN");
		}
	}

	public synchronized float getCenterX() {
		return getXf();
	}

	public synchronized void setCenterX(float f_center_x) {
		setX(f_center_x);
	}

	public synchronized float getCenterY() {
		return getYf();
	}

	public synchronized void setCenterY(float f_center_y) {
		setY(f_center_y);
	}

	public synchronized float getRadius() {
		return m_f_radius;
	}

	public synchronized void setRadius(float f_radius) {
		m_f_radius = f_radius;
	}

	@Override
	public void describe() {
		DebugOutput.println(toString() + " center_x: " + getXf() + " center_y: " + getYf() + " radius: " + m_f_radius);
	}

	/**
	 * Points exactly on the circle count as inside.
	 */
	public boolean isPointInsideCircle(IPoint ipoint) {
		if (Geometry.twoPointDistance(this, ipoint) > m_f_radius) {
			return false;
		} else {
			return true;
		}
	}

	public boolean circleEnclosesPoint_p(IPoint ipoint) {
		if (Geometry.twoPointDistance(this, ipoint) > m_f_radius) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isLocInsideCircle(double x_loc, double y_loc) {
		if (Geometry.twoPointDistance(m_f_x, m_f_y, x_loc, y_loc) > m_f_radius) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Tests all four box corners; since a disk is convex, this covers the whole box.
	 */
	public boolean circleEnclosesBBox_p(IBoundingBox ibb) {
		if (Geometry.twoPointDistance(this.m_f_x, this.m_f_y, ibb.getUL_X(), ibb.getUL_Y()) > this.m_f_radius) {
			return false;
		} else if (Geometry.twoPointDistance(this.m_f_x, this.m_f_y, ibb.getUL_X(), ibb.getLR_Y()) > this.m_f_radius) {
			return false;
		} else if (Geometry.twoPointDistance(this.m_f_x, this.m_f_y, ibb.getLR_X(), ibb.getUL_Y()) > this.m_f_radius) {
			return false;
		} else if (Geometry.twoPointDistance(this.m_f_x, this.m_f_y, ibb.getLR_X(), ibb.getLR_Y()) > this.m_f_radius) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public BoundingBox getBoundingBox() {
		return new BoundingBox(m_f_x - m_f_radius, m_f_y - m_f_radius, m_f_x + m_f_radius, m_f_y + m_f_radius);
	}

	@Override
	public boolean matches(Object obj) {
		// Requires the identical runtime class, so a subclass never matches, and compares center
		// and radius by exact float equality.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		Circle circ = (Circle) obj;
		if (this.getXf() == circ.getXf() && this.getYf() == circ.getYf() && this.getRadius() == circ.getRadius()) {
			return true;
		} else {
			return false;
		}
	}
}
