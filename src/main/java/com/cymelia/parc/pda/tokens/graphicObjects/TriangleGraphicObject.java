/*
 * A triangle shape stored as a three-vertex polygon, with its bounding box taken from that
 * polygon. Rotation and scaling change the polygon, and the pose when one exists, then recompute
 * the box from the moved vertices. Translation moves the polygon, pose and box by the same offset.
 * XML encoding returns only a fixed message.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Class of triangle objects in the drawing program.  <p>
 *
 * A triangle is represented as a triangular polygon with three vertices.   <p>
 *
 */
public class TriangleGraphicObject extends PolygonGraphicObject
{

  public TriangleGraphicObject( Polygon point_path)
  {
    super(point_path);
  }
  

  public TriangleGraphicObject( Point p1, Point p2, Point p3)
  {
    // Vertices are stored in the order given, p1 to p3.
    DList point_list = new DList();
    point_list.add(p1);
    point_list.add(p2);
    point_list.add(p3);
    m_polygon = new Polygon(point_list);
    // The box comes from the polygon. This constructor never sets a pose, which is why the
    // transforms check it for null.
    m_bbox = m_polygon.getBoundingBox();
  }


  //====IPrintable============================================

  @Override
  public void describe()
  {
    DebugOutput.println( "TriangleGO " + this.toString());
  }


   // Note: no polygon-based state saving is done for this class yet
  @Override
  public String getXMLEncoding()
  {
    String xml_encoding = new String( "xml encoding of a TriangleGrapicObject not done yet");
    return xml_encoding;
    }




  @Override
  public String getTypeString()
  {
    return "triangle";
  }


  @Override
  public void translate(float f_x, float f_y)
  {
    m_polygon.translate(f_x, f_y);
    // The pose is null when the object was built from three points.
    if (m_pose != null)
    {
      m_pose.translate(f_x, f_y);
    }
    // Shifting does not change the shape, so the box is moved directly instead of recomputed.
    m_bbox.translate(f_x, f_y);
  }


  //===IRotatable==============================================

  @Override
  public void rotate(float f_dorientation)
  {
    Point pivot = getDefaultPivotCenter();
    m_polygon.rotate(f_dorientation, pivot);
    if (m_pose != null)
    {
      m_pose.rotate(f_dorientation, pivot);
    }
    // Rotation changes the axis-aligned extent, so the box is recomputed from the rotated vertices
    // before it is read back.
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }


  @Override
  public void rotate(float f_dorientation, Point pivot)
  {
    m_polygon.rotate(f_dorientation, pivot);
    if (m_pose != null)
    {
      m_pose.rotate(f_dorientation, pivot);
    }
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }



  //===IScalable===============================================

  @Override
  public void scale(float f_magFactor)
  {
    Point pivot = getDefaultPivotCenter();
    m_polygon.scale(f_magFactor, pivot);
    if (m_pose != null)
    {
      m_pose.scale(f_magFactor, pivot);
    }
    // Scaling about a pivot moves the vertices, so the box is rebuilt from them instead of being
    // scaled on its own.
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }


  @Override
  public void scale(float f_magFactor, Point center)
  {
    m_polygon.scale(f_magFactor, center);
    if (m_pose != null)
    {
      m_pose.scale(f_magFactor, center);
    }
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }



}
