/*
 * Holds an axis-aligned rectangle as an upper-left corner plus width and height, from which the
 * lower-right corner and bounding-box edges are computed on demand. The bounding-box getters pad
 * each side by one unit, while the bounding-box setters ignore their input. Among the rigid
 * transforms only translation changes the rectangle; rotation and scaling just print a debug
 * message.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class SimpleRectangleGraphicObject
		extends RufConcreteObject
		implements IBoundingBox, IRigidPoseTransform
{
	public float m_ul_x = 0;
	public float m_ul_y = 0;
	public float m_width = 0;
	public float m_height = 0;

	public SimpleRectangleGraphicObject(
		float ul_x,
		float ul_y,
		float width,
		float height)
	{
		this.m_ul_x = ul_x;
		this.m_ul_y = ul_y;
		this.m_width = width;
		this.m_height = height;
		// The inherited m_bbox is filled only here, with unpadded corners; for example ul (10,20),
		// width 30 and height 40 give a lower right of (40,60).
		m_bbox.setBoundingBoxUpperLeftX(ul_x);
		m_bbox.setBoundingBoxUpperLeftY(ul_y);
		m_bbox.setBoundingBoxLowerRightX(ul_x + width);
		m_bbox.setBoundingBoxLowerRightY(ul_y + height);
	}

	/**
	 * Only the two fields change; m_bbox keeps the values written by the constructor.
	 */
	public void setSize(float width, float height)
	{
		this.m_width = width;
		this.m_height = height;
	}

	public float getUL_X()
	{
		return m_ul_x;
	}

	public float getUL_Y()
	{
		return m_ul_y;
	}

	public float getLR_X()
	{
		return m_ul_x + m_width;
	}

	public float getLR_Y()
	{
		return m_ul_y + m_height;
	}

	public void setUL_X(float ul_x)
	{
		m_ul_x = ul_x;
	}

	public void setUL_Y(float ul_y)
	{
		m_ul_y = ul_y;
	}

	public float getWidth()
	{
		return m_width;
	}

	public float getHeight()
	{
		return m_height;
	}

	public void setWidth(float width)
	{
		m_width = width;
	}

	public void setHeight(float height)
	{
		m_height = height;
	}

    // from IBoundingBox

	public float getBoundingBoxUpperLeftX()
	{
		// Each edge is read from the fields and padded by one unit, so ul_x 10 and width 30 give a
		// box running from x 9 to x 41.
		return (m_ul_x - 1);
	}

	public void setBoundingBoxUpperLeftX(float f_x)
	{
		// don't allow this to be set for now
	}

	public float getBoundingBoxUpperLeftY()
	{
		return (m_ul_y - 1);
	}

	public void setBoundingBoxUpperLeftY(float f_y)
	{
		// don't allow this to be set for now
	}

	public float getBoundingBoxLowerRightX()
	{
		return (m_ul_x + m_width + 1);
	}

	public void setBoundingBoxLowerRightX(float f_x)
	{
		// don't allow this to be set for now
	}

	public float getBoundingBoxLowerRightY()
	{
		return (m_ul_y + m_height + 1);
	}

	public void setBoundingBoxLowerRightY(float f_y)
	{
		// don't allow this to be set for now
	}


    // IRigidPoseTransform methods

	public void translate(float f_x, float f_y)
	{
		// Only the corner moves; width, height and m_bbox keep their values.
		m_ul_x += f_x;
		m_ul_y += f_y;
	}

	public void rotate(float f_dorientation, Point pivot)
	{
		DebugOutput.println(
			"cannot rotate a SimpleRectangleGraphicObjecc");
	}

	public void scale(float f_magFactor, Point center)
	{
		DebugOutput.println(
			"cannot scale a SimpleRectangleGraphicObjecc");
	}

	public void getDefaultPivotCenter(Point pivot)
	{
	}

	public Point getDefaultPivotCenter()
	{
		// No pivot is offered, so callers get null here, and the overload above leaves its
		// argument untouched.
		return (null);
	}

	public void describe()
	{
		DebugOutput.println(
			"SRGO "
				+ toString()
				+ " <ul_x: "
				+ m_ul_x
				+ " ul_y: "
				+ m_ul_y
				+ " width: "
				+ m_width
				+ " height: "
				+ m_height
				+ ">");
	}
}
