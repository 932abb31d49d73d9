/*
 * Models a diamond as four points set around a center at half-length and half-width offsets along
 * a rotated axis, and keeps several things in step: that polygon, the center and orientation
 * fields, the full length and width, a Pose and a bounding box. Every constructor and setParams
 * builds the points through pointListFromDiamondParams. The Polygon and four-point constructors
 * first read only the bounding box of their input, then rebuild an unrotated diamond inscribed in
 * it. translate, rotate and scale move the polygon, center fields and pose together, and rotate
 * and scale recompute the bounding box from the moved polygon.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;

/* A diamond given by its center (m_x, m_y), orientation m_orientation,
 * length m_length and width m_width.
 * DiamondGraphicObject's primary representation is a list of four
 * points (and a bounding box), kept as a Polygon. It also stores a
 * Pose because that is what is used for Path Matching.
 */
public class DiamondGraphicObject extends PolygonGraphicObject
{
  // center of DiamondGraphicObject
  public float m_x = (float) 0.0;
  public float m_y = (float) 0.0;
  public float m_orientation = (float) 0.0;
  /**
   * Full extent along the diamond's own axis, twice the half-length the point builder uses;
   * m_width is likewise the full extent across it.
   */
  public float m_length = (float) 0.0;
  public float m_width = (float) 0.0;

  /**
   * Only the bounding box of point_path is used: its center becomes the diamond center, its width
   * the length and its height the width, at orientation 0. A box from (0,0) to (8,4) yields the
   * points (4,0), (0,2), (4,4), (8,2).
   */
  public DiamondGraphicObject(Polygon point_path)
  {
    setBoundingBox(point_path.getBoundingBox());

    m_x = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2;
    m_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2;
    m_orientation = (float) 0.0;
    m_length = m_bbox.getLR_X() - m_bbox.getUL_X();
    m_width = m_bbox.getLR_Y() - m_bbox.getUL_Y();

    DList point_list = pointListFromDiamondParams(m_x, m_y, m_orientation, 
						  m_length/2, m_width/2);

    m_polygon = new Polygon(point_list);
    
    // The box and dimensions are read back from the new polygon, so the fields describe the points
    // actually built.
    m_bbox = m_polygon.getBoundingBox();
    m_length = m_bbox.getLR_X() - m_bbox.getUL_X();
    m_width = m_bbox.getLR_Y() - m_bbox.getUL_Y();

    // The pose receives the half-length and the width-to-length ratio.
    m_pose = 
      new Pose(m_x, m_y, m_orientation, m_length/2, m_width/m_length);
  }

  /**
   * The four points go into a Polygon only to measure their extent. That polygon is then replaced
   * by an axis-aligned diamond inscribed in the extent, so the exact input positions and any tilt
   * are not kept.
   */
  public DiamondGraphicObject(Point p1, Point p2, 
			      Point p3, Point p4)
  {
    DList point_list = new DList();

    point_list.add(p1);
    point_list.add(p2);
    point_list.add(p3);
    point_list.add(p4);
    
    m_polygon = new Polygon(point_list);

    m_bbox = m_polygon.getBoundingBox();

    m_x = (m_bbox.getUL_X() + m_bbox.getLR_X()) / 2;
    m_y = (m_bbox.getUL_Y() + m_bbox.getLR_Y()) / 2;
    m_orientation = (float) 0.0;
    m_length = m_bbox.getLR_X() - m_bbox.getUL_X();
    m_width = m_bbox.getLR_Y() - m_bbox.getUL_Y();

    point_list = pointListFromDiamondParams(m_x, m_y, m_orientation, 
						  m_length/2, m_width/2);

    m_polygon = new Polygon(point_list);

    m_bbox = m_polygon.getBoundingBox();
    m_length = m_bbox.getLR_X() - m_bbox.getUL_X();
    m_width = m_bbox.getLR_Y() - m_bbox.getUL_Y();

    m_pose = 
      new Pose(m_x, m_y, m_orientation, m_length/2, m_width/m_length);
  }

  /**
   * The pose length is halved for the point builder, and the half width is that length times the
   * aspect ratio over two. For example, length 10 and aspect 0.4 give half-length 5 and half-width
   * 2, so m_width becomes 4.
   */
  public DiamondGraphicObject(Pose pose)
  {
    float x = pose.getXf();
    float y = pose.getYf();
    float or = pose.getOr();
    float hlength = pose.getLength()/2;
    float hwidth = pose.getLength() * pose.getAspectRatio()/2;
    DList point_list = pointListFromDiamondParams(x, y, or, hlength, hwidth);
    m_x = x;
    m_y = y;
    m_orientation = or;
    m_length = pose.getLength();
    m_width = hwidth * (float) 2;
    m_polygon = new Polygon(point_list);
    // The pose is copied into a new Pose, and the bounding box is built from the pose rather than
    // from the polygon.
    m_pose = new Pose(pose);
    m_bbox = new BoundingBox(pose);
  }

  public DiamondGraphicObject(float x, float y, float orientation, 
			      float length, float width)
  {
    float hlength = length/2;
    float hwidth = width/2;
    DList point_list = 
      pointListFromDiamondParams(x, y, orientation, hlength, hwidth);
    m_polygon = new Polygon(point_list);
    m_x = x;
    m_y = y;
    m_orientation = orientation;
    m_length = length;
    m_width = width;

    // The pose gets the half-length and the half-width to half-length ratio; length 10 and width 4
    // give 5 and 0.4.
    m_pose = new Pose(x, y, orientation, hlength, hwidth/hlength);
    m_bbox = new BoundingBox(m_pose);
  }

  public DiamondGraphicObject(Point center, float orientation, 
			      float length, float width)
  {
    float x = center.getXf();
    float y = center.getYf();
    float hlength = length/2;
    float hwidth = width/2;

    DList point_list = 
      pointListFromDiamondParams(x, y, orientation, hlength, hwidth);
    m_polygon = new Polygon(point_list);
    m_x = x;
    m_y = y;
    m_orientation = orientation;
    m_length = length;
    m_width = width;

    m_pose = 
      new Pose(center.getXf(), center.getYf(), orientation, hlength, 
	       hwidth/hlength);
    m_bbox = new BoundingBox(m_pose);
  }

  /**
   * Orientation comes from the oriented point. Unlike the other constructors, the pose here is
   * given the full length and m_width over m_length.
   */
  public DiamondGraphicObject(OrientedPoint center, float length, float width)
  {
    float x = center.getXf();
    float y = center.getYf();
    float or = center.getOr();
    float hlength = length/2;
    float hwidth = width/2;
    DList point_list = pointListFromDiamondParams(x, y, or, hlength, hwidth);
    m_polygon = new Polygon(point_list);
    m_x = x;
    m_y = y;
    m_orientation = or;
    m_length = length;
    m_width = width;
    m_pose = new Pose(m_x, m_y, or, m_length, m_width/m_length);
    m_bbox = new BoundingBox(m_pose);
  }
    
  /**
   * Returns the points in this order: one end of the width axis, the back of the length axis, the
   * other end of the width axis, then the front of the length axis. At orientation 0 with center
   * (10,20), half-length 4 and half-width 2, they are (10,18), (6,20), (10,22), (14,20), so length
   * runs along x and width along y.
   */
  public static DList pointListFromDiamondParams(float x, float y, 
						 float or, 
						 float hlength, 
						 float hwidth)
  {
    Point p1 = new Point((x - (hwidth * Fmath.sin(or))),
			 (y - (hwidth * Fmath.cos(or))));
    Point p2 = new Point((x - (hlength * Fmath.cos(or))),
			 (y + (hlength * Fmath.sin(or))));
    Point p3 = new Point((x + (hwidth * Fmath.sin(or))),
			 (y + (hwidth * Fmath.cos(or))));
    Point p4 = new Point((x + (hlength * Fmath.cos(or))),
			 (y - (hlength * Fmath.sin(or))));
    DList point_list = new DList();
    point_list.add(p1);
    point_list.add(p2);
    point_list.add(p3);
    point_list.add(p4);

    return(point_list);
  }

  /**
   * The polygon, the shape fields, m_pose and m_bbox are all rebuilt from the new parameters.
   */
  public void setParams(float cx, float cy, 
			float orientation, 
			float length, float width)
  {
    float hlength = length/2;
    float hwidth = width/2;

    DList point_list = 
      pointListFromDiamondParams(cx, cy, orientation, hlength, hwidth);

    m_polygon = new Polygon(point_list);

    m_x = cx;
    m_y = cy;
    m_orientation = orientation;
    m_length = length;
    m_width = width;

    m_pose = new Pose(cx, cy, orientation, hlength, hwidth/hlength);
    // The constructors taking explicit sizes derive the box from the pose; this method instead
    // takes it from the polygon's corners.
    m_bbox = m_polygon.getBoundingBox();
  }

  @Override
  public void describe()
  {
    DebugOutput.println("DiamondGO "+toString()+" <x: "+m_x+" y: "+m_y+" or: "+m_orientation+" l: "+m_length+" w: "+m_width+">");
  }

  @Override
  public String getXMLEncoding()
  {
    // The encoding is an axis-aligned box of center plus or minus half the length and width,
    // ignoring orientation, and the int casts truncate toward zero. A center x of 10.7 with length
    // 5 gives l_x 8 and r_x 13.
    int u_y = (int) (m_y - m_width/2.0);
    int l_x = (int) (m_x - m_length/2.0);
    int r_x = (int) (m_x + m_length/2.0);
    int b_y = (int) (m_y + m_width/2.0);
    String xml_encoding = new String
      ("<ul_x>"+l_x+"</ul_x>\n"+
       "<ul_y>"+u_y+"</ul_y>\n"+
       "<lr_x>"+r_x+"</lr_x>\n"+
       "<lr_y>"+b_y+"</lr_y>\n");
    return(xml_encoding);
  }

  @Override
  public String getTypeString()
  {
    return("diamond");
  }

  // required of SpatialObject
  @Override
  public void translate(float f_x, float f_y)
  {
    // SpatialObject override
    // GraphicObject override
    // PolygonGraphicObject override
    m_polygon.translate(f_x, f_y);
    // A shift leaves orientation and size unchanged, so only position-bearing state moves; the
    // pose is optional and is skipped when null.
    m_x += f_x;
    m_y += f_y;
    if (m_pose != null)
      {
	m_pose.translate(f_x, f_y);
      }
    m_bbox.translate(f_x, f_y);
  }

  @Override
  public void rotate(float f_dorientation)
  {
    // SpatialObject override
    // GraphicObject override
    // PolygonGraphicObject override
    Point pivot = getDefaultPivotCenter();
    Point loc_point = new Point(m_x, m_y);
    Geometry.rotateLoc(loc_point, f_dorientation, pivot);
    m_x = loc_point.getXf();
    m_y = loc_point.getYf();
    m_orientation += f_dorientation;
    m_polygon.rotate(f_dorientation, pivot);
    if(m_pose != null)
      {
	m_pose.rotate(f_dorientation, pivot);
      }
    // A box cannot be rotated, so it is rebuilt from the rotated polygon's corners.
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }

  @Override
  public void rotate(float f_dorientation, Point pivot)
  {
    // SpatialObject override
    // GraphicObject override
    // PolygonGraphicObject override
    Point loc_point = new Point(m_x, m_y);
    // Here the center orbits the given pivot, so m_x and m_y change along with the polygon and
    // pose.
    Geometry.rotateLoc(loc_point, f_dorientation, pivot);
    m_x = loc_point.getXf();
    m_y = loc_point.getYf();
    m_orientation += f_dorientation;
    m_polygon.rotate(f_dorientation, pivot);
    if(m_pose != null)
      {
	m_pose.rotate(f_dorientation, pivot);
      }
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }

  @Override
  public void scale(float f_magFactor)
  {
    // SpatialObject override
    // GraphicObject override
    // PolygonGraphicObject override
    Point loc_point = new Point(m_x, m_y);
    Point pivot = getDefaultPivotCenter();
    Geometry.scaleLoc(loc_point, f_magFactor, pivot);
    m_x = loc_point.getXf();
    m_y = loc_point.getYf();
    // Scaling about its own center leaves m_x and m_y where they were; only the size fields,
    // polygon and pose change, and orientation is kept.
    m_length *= f_magFactor;
    m_width *= f_magFactor;
    m_polygon.scale(f_magFactor, pivot);
    if(m_pose != null)
      {
	m_pose.scale(f_magFactor, pivot);
      }
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }

  @Override
  public void scale(float f_magFactor, Point center)
  {
    // SpatialObject override
    // GraphicObject override
    // PolygonGraphicObject override
    Point loc_point = new Point(m_x, m_y);
    // With an outside center, the diamond's center also moves toward or away from it by the
    // factor.
    Geometry.scaleLoc(loc_point, f_magFactor, center);
    m_x = loc_point.getXf();
    m_y = loc_point.getYf();
    m_length *= f_magFactor;
    m_width *= f_magFactor;
    m_polygon.scale(f_magFactor, center);
    if(m_pose != null)
      {
	m_pose.scale(f_magFactor, center);
      }
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }

  // SpatialObject override
  // PolygonSpatialObject override
  @Override
  public void getDefaultPivotCenter(Point pivot)
  {
    // Writes into the caller's point instead of allocating a new one, unlike the no-argument form
    // below.
    pivot.setX(m_x);
    pivot.setY(m_y);
  }

  @Override
  public Point getDefaultPivotCenter()
  {
    return(new Point(m_x, m_y));
  }
}
