package com.cymelia.parc.pda.tokens.graphicObjects;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.Point;

/**
 * Rectangle drawn around a selection with eight handles at its corners and edge midpoints;
 * distanceTo finds the nearest handle and keeps its index as the direction.
 */
public class SelectionRectangle extends	 SimpleRectangleGraphicObject implements IStretch
{

	// estimate offset distance between selection mouse button push and desired
	// selection so SRs can be position top/side relative to pt
	private int m_i_direction = -1; // default to invalid direction
    private float[] dist_to = new float[8]; // 8 points of the compass
    private static int sm_i_TARGETSIZE = 5;

	public SelectionRectangle(
		float ul_x,
		float ul_y,
		float width,
		float height)
	{
		super(ul_x, ul_y, width, height);
	}

	public SelectionRectangle(BoundingBox bBox)
	{
		// probably should accept reference of bbox and in Constructor set
		// this objects ul_x,ul_y,width,height by comapring to bbox
		super(	bBox.getBoundingBoxUpperLeftX(), 
				bBox.getBoundingBoxUpperLeftY(),
				bBox.getWidth(),
				bBox.getHeight());
	}

	// Stretch IStretch methods

	public void stretchX(float x_scale_factor, Point center)
	{
		// The corner moves relative to center by the factor, while width uses its absolute value,
		// so a negative factor moves the corner across the center and width stays non-negative.
		m_ul_x = (m_ul_x - center.getXf())	* x_scale_factor + center.getXf();
		m_width *= Math.abs(x_scale_factor);
	}

	public void stretchY(float y_scale_factor, Point center)
	{
		m_ul_y = (m_ul_y - center.getYf())
			* y_scale_factor
			+ center.getYf();
		m_height *= Math.abs(y_scale_factor);
	}

	public void stretch(
		float xsf,
		float ysf,
		Point center)
	{
		// A zero factor is skipped, so the rectangle can be stretched along one axis only.
		if (xsf != 0)
		{
			stretchX(xsf, center);
		}
		if (ysf != 0)
		{
			stretchY(ysf, center);
		}
	}

	/**
	 * Handle indices run clockwise from 0 at the top middle to 7 at the top left.
	 */
	public float distanceTo(float x, float y)
	{
		// distance to each of the eight handle points
		// middle of top edge
		dist_to[0]= Geometry.twoPointDistance(
			x, y, m_ul_x + m_width/2, m_ul_y);
		// top right corner
		dist_to[1]= Geometry.twoPointDistance(
			x, y, m_ul_x + m_width, m_ul_y);
		// middle of right edge
		dist_to[2]= Geometry.twoPointDistance(
			x, y, m_ul_x + m_width, m_ul_y + m_height/2);
		// bottom right corner
		dist_to[3]= Geometry.twoPointDistance(
			x, y, m_ul_x + m_width, m_ul_y + m_height );
		// middle of bottom edge
		dist_to[4]= Geometry.twoPointDistance(
			x, y, m_ul_x + m_width/2, m_ul_y + m_height);
		// bottom left corner
		dist_to[5]= Geometry.twoPointDistance(
			x, y, m_ul_x, m_ul_y+m_height);
		// middle of left edge
		dist_to[6]= Geometry.twoPointDistance(
			x, y, m_ul_x, m_ul_y+m_height/2);
		// top left corner
		dist_to[7]= Geometry.twoPointDistance(
			x, y, m_ul_x, m_ul_y);

		return( dist_to[getMinIndex()]);
	}

	private int getMinIndex()
	{
		int small = 0;

		// On a tie the lowest index wins, and the result is also stored as the direction.
		for( int i=1; i < dist_to.length; i++)
		{
			if( dist_to[i] < dist_to[small])
			{
				small = i;
			}
		}

		m_i_direction = small;  // useful for comparing with original pt for shift drawing
		return(small);
	}

	public int getDirection()
	{
		// Stays -1 until distanceTo has been called.
		return(m_i_direction);
	}

	/**
	 *
	 * @param xmove - how much to move in x direction
	 * @param ymove - how much to move in y direction
	 */
	public void translate(float xmove, float ymove)
	{
		m_ul_x += xmove;
		m_ul_y += ymove;
	}

	public int getCornerTargetSize()
	{
		return(sm_i_TARGETSIZE);
	}

}
