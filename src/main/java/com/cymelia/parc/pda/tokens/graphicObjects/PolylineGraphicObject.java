/*
 * Represents an open multi-segment stroke as a drawable token, keeping its points in m_path with
 * end tokens, a bounding box and a pose. The constructor turns the first two and last two points
 * into tail and head end tokens, and the closed-curve and corner tests use those tokens'
 * orientations. Transforms act on the path; only translate and scale also move the pose, with
 * scale syncing the box too. getTurnAmount caches its result in m_turn_amount, where -1 marks it
 * as not yet computed.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class PolylineGraphicObject extends OpenGraphicObject
{
  public Path m_path;
  public float m_turn_amount = -1.0f;
  
  public PolylineGraphicObject( Path path )
  {
    m_b_atomic = true;
    m_path = path;
    
    DList point_list = path.getPoints();
    int npoints = point_list.size();
    // The path must hold at least two points, since both ends read a neighbouring point.
    Point point1 = (Point)point_list.at(0);
    Point point2 = (Point)point_list.at(1);
    
    float dist = Geometry.twoPointDistance( point1, point2 );
    // The angle is measured with the y difference taken as point2 minus point1, so the end points
    // outward from the stroke in y-down coordinates. For point1 (0,0) and point2 (10,0), atan2(0,
    // -10) gives pi, pointing away along -x.
    float or = Fmath.atan2( point2.getYf() - point1.getYf(), point1.getXf() - point2.getXf() );
    DebugOutput.println("point1: "+point1.getPrintString()+" point2: "+point2.getPrintString()+" or: "+or);
    OrientedPoint op = new OrientedPoint( point1, or );
    // Each end token sits on the end point, with a size of half the length of the last segment at
    // that end.
    m_tail_end = new SimpleEndToken( op, dist/2.0f );
    
    // The head is built the same way from the last point and its predecessor.
    point1 = (Point)point_list.at(npoints-1);
    point2 = (Point)point_list.at(npoints-2);
    dist = Geometry.twoPointDistance( point1, point2 );
    or = Fmath.atan2( point2.getYf() - point1.getYf(), point1.getXf() - point2.getXf() );
    op = new OrientedPoint( point1, or );
    m_head_end = new SimpleEndToken( op, dist/2.0f );
    
		m_bbox = m_path.getBoundingBox();
		m_pose = new Pose( m_bbox, Geometry.HORIZONTAL );
  }
    
  public DList getPoints()
  {
    return m_path.getPoints();
  }
  
  public Object getGeometryObject() { return m_path; }
  public void describe() { DebugOutput.println("PolylineGO "+this.toString()+""+m_path.size()+" pts "); }
  
  public String getXMLEncoding()
  {
    String xml_encoding = "";
    DList point_list = getPoints();
    Point point;
    Enumeration e = point_list.elements();
    while ( e.hasMoreElements() )
    {
      point = (Point)e.nextElement();
      xml_encoding = xml_encoding.concat("<point x=\""+(int)point.getXf()+"\" y=\""+(int)point.getYf()+"\" />");
    }
    xml_encoding = xml_encoding.concat("\n");
    
    return xml_encoding;
  }
    
  public String getTypeString() { return "polyline"; }
  
  public void translate( float f_x, float f_y )
  {
    m_path.translate(f_x, f_y);
    if (m_pose != null) m_pose.translate(f_x, f_y);  
    // The box is shifted in place so it stays aligned with the moved path.
    m_bbox.translate(f_x, f_y);
  }
  
  public void rotate( float f_dorientation )
  {
    Point pivot = getDefaultPivotCenter();
    m_path.rotate( f_dorientation, pivot );
  }
  
  public void rotate( float f_dorientation, Point pivot )
  {
    m_path.rotate( f_dorientation, pivot );
  }
  
  public void scale( float f_magFactor )
  {
    Point pivot = getDefaultPivotCenter();
    scale( f_magFactor, pivot );
  }
  
  public void scale( float f_magFactor, Point pivot )
  {
    m_path.scale( f_magFactor, pivot );
    // The pose scale and the box and location sync both run only when a pose exists.
    if ( m_pose != null )
    {
      m_pose.scale( f_magFactor, pivot );
      syncBBoxAndLoc();
    }
  }
  
  public void getDefaultPivotCenter( Point pivot )
  {
    m_path.getCentroid( pivot );
  }

  public Point getDefaultPivotCenter()
  {
    return m_path.getCentroid();
  }
  
  public float distanceTo( float i_x, float i_y )
  {
    DList point_list = m_path.getPointList();
    Point target_point = new Point( i_x, i_y );
    
    Point p_result = new Point();
    // As in the polygon, 1e6 caps the distance, and the first pass measures to point 0 alone. No
    // closing edge is added, because the stroke is open.
    float best_dist = 1e6f;
    
    Point last_point;
    Point this_point = (Point)point_list.at(0);
    float this_dist;
    for ( Enumeration e = point_list.elements(); e.hasMoreElements(); )
    {
      last_point = this_point;
      this_point = (Point)e.nextElement();
      
      Geometry.pointOnLineSegmentNearestPoint( last_point, this_point, target_point, p_result );
      this_dist = Geometry.twoPointDistance( target_point, p_result );
      if ( this_dist < best_dist ) best_dist = this_dist;
    }
    return best_dist;
  }
  
  public Path getPath() { return m_path; }
  public float getCurveLength() { return m_path.getPathLength(); }
  public boolean curveIsEssentiallyClosedP()
	{
    double tail_dir = m_tail_end.getEndpointOrientation();
    double head_dir = m_head_end.getEndpointOrientation();
    // about 7/4 pi
    if ( Fmath.abs(head_dir - tail_dir) > 5.497786998748779 ) return true;
		return false;
	}
  public CurveArray getCurveArray()
  {
    DebugOutput.println("call getCurveArray on an ArcGraphicObject "+toString()+", please investigate the need for this");
    return null;
  }
  public float[] getPathOrientationArray() { return m_path.figurePathOrientationArray(); }
  
  public float getTurnAmount()
  {
    // Only a positive cached value is reused, so a result of 0 is recomputed on every call.
    if ( m_turn_amount > 0.0f ) return m_turn_amount;
    float[] path_or_smoothed = getPathOrientationArray();
    // The amount is the value ArrayUtils.sumAbsDifferencesInArray gives for the path's orientation
    // array.
    m_turn_amount = ArrayUtils.sumAbsDifferencesInArray( path_or_smoothed );
    return m_turn_amount;
  }
  
  public boolean clearCornerCW_p()
  {
    CornerAssertionLink next_link;
    float dor;
    
    SimpleEndToken head_end = (SimpleEndToken)getHeadEnd();
    // Only corner links of salience 3 or more are considered, and the first qualifying link
    // decides the result.
    OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");
    SimpleEndToken other_end;
    
    if ( links_of_type != null )
    {
      for ( Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements(); )
      {
        next_link = (CornerAssertionLink)link_iterator.nextElement();
        if ( next_link.getCornerSalience() >= 3.0f )
        {
          other_end = (SimpleEndToken)next_link.getLinkToToken();
          // The head needs a positive folded difference while the tail needs a negative one,
          // because the two ends face opposite ways along the stroke.
          dor = Fmath.within_180_Bounds( other_end.getEndpointOrientation() - head_end.getEndpointOrientation() );
          if ( dor > 0.0f ) return true;
        }
      }
    }
    
    // The tail is checked even when the head has no corner links.
    SimpleEndToken tail_end = (SimpleEndToken)getTailEnd();
    links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
    
    if ( links_of_type != null )
    {
      for ( Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements(); )
      {
        next_link = (CornerAssertionLink)link_iterator.nextElement();
        if ( next_link.getCornerSalience() >= 3.0f )
        {
          other_end = (SimpleEndToken)next_link.getLinkToToken();
          dor = Fmath.within_180_Bounds( other_end.getEndpointOrientation() - tail_end.getEndpointOrientation() );
          if ( dor < 0.0f ) return true;
        }
      }
      return false;
    }
    else return false;
  }
  
  /**
   * Mirrors clearCornerCW_p with the signs swapped: a negative folded difference at the head or a
   * positive one at the tail returns true.
   */
  public boolean clearCornerCCW_p()
  {
    CornerAssertionLink next_link;
    float dor;
    
    SimpleEndToken head_end = (SimpleEndToken)getHeadEnd();
    OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");
    SimpleEndToken other_end;
    
    if ( links_of_type != null )
    {
      for ( Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements(); )
      {
        next_link = (CornerAssertionLink)link_iterator.nextElement();
    
        if ( next_link.getCornerSalience() >= 3.0f )
        {
          other_end = (SimpleEndToken)next_link.getLinkToToken();
          dor = Fmath.within_180_Bounds( other_end.getEndpointOrientation() - head_end.getEndpointOrientation() );
          if ( dor < 0.0f ) return true;
        }
      }
    }
    
    SimpleEndToken tail_end = (SimpleEndToken)getTailEnd();
    links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
    
    if ( links_of_type != null )
    {
      for ( Enumeration link_iterator = links_of_type.elements(); link_iterator.hasMoreElements(); )
      {
        next_link = (CornerAssertionLink)link_iterator.nextElement();
        if ( next_link.getCornerSalience() >= 3.0f )
        {
          other_end = (SimpleEndToken)next_link.getLinkToToken();
          dor = Fmath.within_180_Bounds( other_end.getEndpointOrientation() - tail_end.getEndpointOrientation() );
          if ( dor > 0.0f ) return true;
        }
      }
      return false;
    }
    else return false;
  }
}
