/*
 * An OrientedPoint that also carries a width, which is given at construction or set later.
 */
package com.cymelia.parc.pda.geometry;

public class RiverPoint extends OrientedPoint {
		
	float m_width;

	/**
	 * Constructors without a width argument leave m_width at its field default of 0.
	 */
	public RiverPoint(float f_x, float f_y, float f_or) {
		super(f_x, f_y, f_or);
	}
	
	public RiverPoint(float f_x, float f_y, float f_or, float width) {
		super(f_x, f_y, f_or);
		m_width = width;
	}

	public RiverPoint(Point point,float f_or, float width) {
		super(point, f_or);
		m_width = width;
	}

	public RiverPoint(OrientedPoint anOrientedPoint) {
		super(anOrientedPoint);		
	}

	public RiverPoint(OrientedPoint anOrientedPoint, float width) {
		super(anOrientedPoint);
		m_width = width;
	}

	public float getWidth() { return m_width; }

	public void setWidth(float val) { m_width = val; }

}
