/*
 * Records selections in three separate lists of points, rectangles and arbitrary shapes. The add
 * methods append, the set methods clear all three lists before adding one item, and removeRegion
 * drops any item lying inside a given shape.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicSelectionListener implements ISelectionListener
{
	protected List<Point2D>   m_pointSelections   = new ArrayList<Point2D>();
    protected List<Rectangle2D>   m_rectangleSelections = new ArrayList<Rectangle2D>();
	protected List<Shape> m_polygonSelections = new ArrayList<Shape>();

	public void removePoint(Point2D p)
	{
		// List.remove uses equals, so only the first equal point is removed.
		m_pointSelections.remove(p);
	}

	public void removeRegion(Rectangle2D region)
	{
	    // The cast selects the Shape overload, so rectangles follow the same containment rules.
	    removeRegion((Shape)region);
	}

	public void removeRegion(Shape region)
	{
	     for (Iterator<Point2D> itr = m_pointSelections.iterator(); itr.hasNext();)
        {
            Point2D p = itr.next();
            if (region.contains(p))
                itr.remove();
        }
        for (Iterator<Rectangle2D> itr = m_rectangleSelections.iterator(); itr.hasNext();)
        {
            Rectangle2D r = itr.next();
            if (region.contains(r))
                itr.remove();
        }
        // Shapes are tested by their integer bounding box, so a shape is removed only if that
        // whole box lies inside the region.
        for (Iterator<Shape> itr = m_polygonSelections.iterator(); itr.hasNext();)
        {
            Shape p = itr.next();
            if (region.contains(p.getBounds()))
                itr.remove();
        }
	}

	public void addPoint(Point2D p)
	{
		m_pointSelections.add(p);
	}

	public void addRegion(Rectangle2D r)
	{
		m_rectangleSelections.add(r);
	}

	public void addRegion(Shape p)
	{
		m_polygonSelections.add(p);
	}

	public void clearSelections()
	{
		m_pointSelections.clear();
		m_rectangleSelections.clear();
		m_polygonSelections.clear();
	}

	public void setPoint(Point2D p)
	{
		clearSelections();
		addPoint(p);
	}

	public void setRegion(Rectangle2D r)
	{
		clearSelections();
		addRegion(r);
	}

	public void setRegion(Shape p)
	{
		clearSelections();
		addRegion(p);
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this listener's
	 * selections.
	 */
	public List<Point2D> getPointSelections()
	{
		return m_pointSelections;
	}

	public List<Rectangle2D> getRectangleSelections()
	{
		return m_rectangleSelections;
	}

	public List<Shape> getPolygonSelections()
	{
		return m_polygonSelections;
	}

}
