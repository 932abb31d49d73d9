package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ruf.RufRectangle;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Polygon object that also keeps the rectangle as center, orientation, length and width; the
 * polygon, pose and bounding box are derived from these, and each transform below updates them
 * together.
 */
public class RectangleGraphicObject extends PolygonGraphicObject
{
	// rectangle params: center, orientation, length and width
	float m_x = 0;
	float m_y = 0;
	float m_orientation = 0;
	float m_length = 0;
	float m_width = 0;
	
	/** Construct rectangle from the bounding box of the given polygon
	*/
	public RectangleGraphicObject (Polygon point_path)
	{
		// Length is the bounding box's x extent and width its y extent, so the result is always
		// axis-aligned; e.g. a box from (10,20) to (50,40) gives center (30,30), length 40 and
		// width 20.
		setBoundingBox(point_path.getBoundingBox());
		m_x = (m_bbox.getUL_X() + m_bbox.getLR_X())/2;
		m_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y())/2;
		
		// for now we start with first edge horizontal
		// should be calculated later
		m_orientation = 0;
		
		m_length = m_bbox.getLR_X() - m_bbox.getUL_X();
		m_width = m_bbox.getLR_Y() - m_bbox.getUL_Y();
		
		// first set point_list
		DList point_list = pointListFromRectangleParams(m_x, m_y, m_orientation, 
		m_length/2, m_width/2); // the constructor requires 1/2 length and width
		
		m_polygon = new Polygon(point_list);
		
		// The pose takes half the length and the width-to-length ratio, e.g. length 40 and width
		// 20 give 20 and 0.5.
		m_pose = new Pose(m_x, m_y, m_orientation, 
					m_length/2, m_width/m_length);
		
	}
	/** Construct rectangle from the the four Points
	*/
	public RectangleGraphicObject (Point p1, Point p2, Point p3, Point p4)
	{
		// These four points only fix the bounding box; the polygon is rebuilt below, so any
		// quadrilateral becomes the axis-aligned rectangle around it.
		DList point_list = new DList();
		point_list.add(p1);
		point_list.add(p2);
		point_list.add(p3);
		point_list.add(p4);
		m_polygon = new Polygon(point_list);
		m_bbox = m_polygon.getBoundingBox();
		
		m_x = (m_bbox.getUL_X() + m_bbox.getLR_X())/2;
		m_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y())/2;
		
		// for now we start with first edge horizontal
		// should be calculated later
		m_orientation = 0;
		
		m_length = m_bbox.getLR_X() - m_bbox.getUL_X();
		m_width = m_bbox.getLR_Y() - m_bbox.getUL_Y();
		
		// rebuild the polygon as an axis-aligned rectangle around the bounding box
		point_list = pointListFromRectangleParams(m_x, m_y, m_orientation, 
						m_length/2, m_width/2); // the constructor requires 1/2 length and width
		
		m_polygon = new Polygon(point_list);
		
		m_pose = new Pose(m_x, m_y, m_orientation, 
					m_length/2, m_width/m_length);
		
	}
	/** Construct rectangle from a Pose
	*/
	
	public RectangleGraphicObject (Pose pose)
	{
		
		float x = pose.getXf(); 
		float y = pose.getYf();
		float or = pose.getOr();
		float hlength = pose.getLength()/2;
		// Width comes back from the pose as length times aspect ratio, e.g. length 40 and ratio
		// 0.5 give hwidth 10.
		float hwidth =  pose.getLength()* pose.getAspectRatio()/2;
		
		DList point_list = pointListFromRectangleParams(
		x,
		y,
		or,
		hlength,
		hwidth); 
		
		m_x = x;
		m_y = y;
		m_orientation = or;
		m_length = pose.getLength();
		m_width = hwidth * 2;
		
		m_polygon = new Polygon(point_list);
		
		m_pose = new Pose(pose);
		m_bbox = new BoundingBox(pose);	
	}
		
	/** Construct rectangle from the the params Points, orientation, length, width
	*/
	public RectangleGraphicObject (
		float x,
		float y,
		float orientation,
		float length,
		float width)
	{
		float hlength = length/2;
		float hwidth = width/2;
		DList point_list = pointListFromRectangleParams(
		x,
		y,
		orientation,
		hlength,
		hwidth); // the constructor requires 1/2 length and width
		
		m_polygon = new Polygon(point_list);
		m_x = x;
		m_y = y;
		m_orientation = orientation;
		m_length = length;
		m_width = width;
		
		// hwidth/hlength equals width/length; with zero length this float division yields infinity
		// or NaN rather than throwing.
		m_pose = new Pose(x, y, orientation, 
					hlength, hwidth/hlength);
		
		m_bbox = new BoundingBox(m_pose);
	}
	/** Construct rectangle from the the center Point, orientation, length, width
	*/
	
	public RectangleGraphicObject (Point center, 
	float orientation,
	float length,
	float width)
	{
		float x = center.getXf();
		float y = center.getYf();
		float hlength = length/2;
		float hwidth = width/2; 
		DList point_list = pointListFromRectangleParams(
		x,
		y,
		orientation,
		hlength,
		hwidth);
		m_polygon = new Polygon(point_list);
		
		m_x = x;
		m_y = y;
		m_orientation = orientation;
		m_length = length;
		m_width = width;
		
		m_pose = new Pose(center.getXf(), center.getYf(),
			orientation, hlength, hwidth/hlength);
		
		m_bbox = new BoundingBox(m_pose);
	}

	/** Construct rectangle from the the center OrientedPoint, length, width
	*/
	
	public RectangleGraphicObject (OrientedPoint center, 
	float length,
	float width)
	{
		float x = center.getXf();
		float y = center.getYf();
		float or = center.getOr();
		float hlength = length/2;
		float hwidth = width/2;
		DList point_list = pointListFromRectangleParams(x, y, or, hlength, hwidth);
		m_polygon = new Polygon(point_list);
		m_x = x;
		m_y = y;
		m_orientation = or;
		m_length = length;
		m_width = width;
		
		m_pose = new Pose(m_x, m_y, m_orientation, m_length, m_width/m_length);
		
		m_bbox = new BoundingBox(m_pose);
	}
	/** Given the parameters of a rectangle, construct a point list to instantiate 
	*   a Polygon
	*/
	public static DList pointListFromRectangleParams(float x,
	float y,
	float or,
	float hlength,
	float hwidth)
	{
		// corners of the rectangle rotated by or around its center
		Point p1 = null;
		Point p2 = null;
		Point p3 = null;
		Point p4 = null;
		// Corners go in order around the rectangle, with length along the x axis when or is zero;
		// e.g. center (0,0), hlength 2, hwidth 1, or 0 give (2,1), (2,-1), (-2,-1), (-2,1).
		p1 = new Point(x + hlength * Fmath.cos(or)+ hwidth * Fmath.sin(or),
									y - hlength * Fmath.sin(or)+ hwidth * Fmath.cos(or));
		p2 = new Point(x + hlength * Fmath.cos(or)- hwidth * Fmath.sin(or),
									y - hlength * Fmath.sin(or)- hwidth * Fmath.cos(or));
		p3 = new Point(x - hlength * Fmath.cos(or)- hwidth * Fmath.sin(or),
									y + hlength * Fmath.sin(or)- hwidth * Fmath.cos(or));
		p4 = new Point(x - hlength * Fmath.cos(or)+ hwidth * Fmath.sin(or),
									y + hlength * Fmath.sin(or)+ hwidth * Fmath.cos(or));
		DList point_list = new DList();
		point_list.add(p1);
		point_list.add(p2);
		point_list.add(p3);
		point_list.add(p4);
		return point_list;	
	}
	/** Set the parameters of the rectangle
	*   and rebuild its polygon
	*/
	public void setParams(float cx,
	float cy,
	float orientation,
	float length,
	float width)
	{
		float hlength = length/2;
		float hwidth = width/2;
		DList point_list = pointListFromRectangleParams(cx, cy, orientation, hlength, hwidth); 
		m_polygon = new Polygon(point_list);
		
		m_x = cx;
		m_y = cy;
		m_orientation = orientation;
		m_length = length;
		m_width = width;
		
		m_pose = new Pose(cx, cy, orientation, hlength, hwidth/hlength);
		m_bbox = m_polygon.getBoundingBox();
	}
	
	/** Utility function
	*/
	public void describe()
	{
		DebugOutput.println("RectangleGO "+toString()+" <x: "+m_x+" y: "+m_y+" or: " +
		m_orientation+" l: "+m_length+" w: "+m_width+">");
	}
	/** Get the XML encoding of the current object
	*@return
	* String the XML encoding of the current object
	*/
	public String getXMLEncoding()
	{
		// first change x and y from center to the more usual
		// UL corner to LR corner
		
		int ul_x = (int)(m_x - m_length/2.0);
		int ul_y = (int)(m_y - m_width/2.0);
		int lr_x = (int)(m_x + m_length/2.0);
		int lr_y = (int)(m_y + m_width/2.0);
		// The corners come from center plus or minus half length and width without the
		// orientation, and the int casts truncate toward zero; e.g. center x 30.7 with length 10
		// gives ul_x 25 and lr_x 35.
		String xml_encoding = new String(
			"<ul_x>"+ul_x+"</ul_x>\n"+
			"<ul_y>"+ul_y+"</ul_y>\n"+
			"<lr_x>"+lr_x+"</lr_x>\n"+
			"<lr_y>"+lr_y+"</lr_y>\n");
		return xml_encoding;
	}
	
	public String getTypeString()
	{
		return "rectangle";
	}
	
	public void translate(float f_x, float f_y)
	{
		m_polygon.translate(f_x, f_y);
		m_x += f_x;
		m_y += f_y;
		// The pose is moved only when present; the polygon and bounding box are always moved.
		if (m_pose != null)
		{
			m_pose.translate(f_x, f_y);
		}
		m_bbox.translate(f_x, f_y);
	}
	
	public void rotate(float f_dorientation)
	{
		// rotate the center of the object about the pivot
		Point pivot = getDefaultPivotCenter();
		// The default pivot is the center itself, so the center stays put and only orientation,
		// polygon and pose turn.
		Point loc_point = new Point(m_x, m_y);
		
		Geometry.rotateLoc(loc_point, f_dorientation, pivot);
		m_x = loc_point.getXf();
		m_y = loc_point.getYf();
		
		m_orientation += f_dorientation;
		// now rotate the various components of the object
		m_polygon.rotate(f_dorientation, pivot);
		if (m_pose != null)
		{
			m_pose.rotate(f_dorientation, pivot);
		}
		// The box is recomputed from the turned polygon rather than rotated, because an
		// axis-aligned box changes shape; e.g. a 40 by 20 rectangle turned a quarter turn gets a
		// 20 by 40 box.
		m_polygon.calculateAndSetBoundingBox();
		m_bbox = m_polygon.getBoundingBox();
	}
	
	public void rotate(float f_dorientation, Point pivot)
	{
		Point loc_point = new Point(m_x, m_y);
		
		Geometry.rotateLoc(loc_point, f_dorientation, pivot);
		m_x = loc_point.getXf();
		m_y = loc_point.getYf();
		
		m_orientation += f_dorientation;
		
		m_polygon.rotate(f_dorientation, pivot);
		if (m_pose != null)
		{
			m_pose.rotate(f_dorientation, pivot);
		}
		m_polygon.calculateAndSetBoundingBox();
		m_bbox = m_polygon.getBoundingBox();
	}
	
	public void scale(float f_magFactor)
	{
		Point loc_point = new Point(m_x, m_y);
		Point pivot = getDefaultPivotCenter();
		Geometry.scaleLoc(loc_point, f_magFactor, pivot);
		m_x = loc_point.getXf();
		m_y = loc_point.getYf();
		// now scale the various components of the object
		m_length *= f_magFactor;
		m_width *= f_magFactor;
		m_polygon.scale(f_magFactor, pivot);
		if (m_pose != null)
		{
			m_pose.scale(f_magFactor, pivot);
		}
		m_polygon.calculateAndSetBoundingBox();
		m_bbox = m_polygon.getBoundingBox();
	}
	
	
	public void scale(float f_magFactor, Point center)
	{
		Point loc_point = new Point(m_x, m_y);
		Geometry.scaleLoc(loc_point, f_magFactor, center);
		m_x = loc_point.getXf();
		m_y = loc_point.getYf();
		// now scale the various components of the object
		m_length *= f_magFactor;
		m_width *= f_magFactor;
		m_polygon.scale(f_magFactor, center);
		if (m_pose != null)
		{
			m_pose.scale(f_magFactor, center);
		}
		m_polygon.calculateAndSetBoundingBox();
		m_bbox = m_polygon.getBoundingBox();
	}
	
	public void getDefaultPivotCenter(Point pivot) 
	{
			pivot.setX(m_x);
			pivot.setY(m_y);
	}	
	
	public Point getDefaultPivotCenter() 
	{
			return new Point(m_x, m_y);
	}
		
	/**
	* Write the object into RUF format
	* Defers to a closer formality related object or a cached tree node if there is one
	*/
	public RufTreeNode writeObjectToRufSpace(RufSpace ruf_space, int target_formality)
	{
		RufObject closer_formality_related_object = null;
		
		int i = 0;
		
		DebugOutput.println("RectangleObject "+
			toString()+" writeObjectToRufSpace "+target_formality);
	// if this object is not at the target formality, find the proper implementation
		closer_formality_related_object = 
			findCloserFormalityRelatedObject(target_formality);
		if (closer_formality_related_object != null)
		{
			DebugOutput.println("closer_formality_related_object "+		
				closer_formality_related_object.toString());
			return closer_formality_related_object.writeObjectToRufSpace(
					ruf_space, target_formality);
		}

		RufTreeNode ruf_tree_node = null;
		// A tree node already held for this formality is returned as is; only otherwise is a new
		// RufRectangle built from the current parameters.
		ruf_tree_node = getRufTreeNode(target_formality);
		if (ruf_tree_node != null)
		{
			return ruf_tree_node;
		}
		DebugOutput.println("ok RectangleObject actually doing the work");
		RufRectangle ruf_rectangle = new RufRectangle();
		ruf_rectangle.setX(m_x);
		ruf_rectangle.setY(m_y);
		ruf_rectangle.setOrientation(m_orientation);
		// Length is written as the RUF height and width as the RUF width.
		ruf_rectangle.setHeight(m_length);
		ruf_rectangle.setWidth(m_width);
		return ruf_rectangle;
	}

}
