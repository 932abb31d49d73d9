/*
 * Represents a closed polygon as a drawable token, keeping the vertex list in m_polygon with a
 * bounding box and pose derived from it. The transform methods move the polygon first and then
 * bring m_pose and m_bbox along, so the three stay in step. distanceTo measures to the outline
 * including the closing edge, and returnEnclosedObjects tests other tokens against the convex hull
 * of the vertices. writeObjectToRufSpace exports the shape as a closed stroke path unless a
 * closer-formality object or a cached tree node answers first.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.ruf.RufClosedStrokePath;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ICutCopy;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

public class PolygonGraphicObject extends ClosedGraphicObject
{
  public Polygon m_polygon;
  
  // fraction of path points inside above which a curve counts as enclosed
  public static final double m_inside_points_to_be_considered_enclosed_threshold = .9;
  
  public PolygonGraphicObject()
  {
    m_b_atomic = true;
  }
  
  public PolygonGraphicObject( Polygon polygon )
  {
    // Both geometry constructors derive the bounding box from the polygon and then build a
    // horizontal pose from that box, so the pose starts aligned with the box.
    m_b_atomic = true;
    m_polygon = polygon;
    m_bbox = m_polygon.getBoundingBox();
    m_pose = new Pose( m_bbox, Geometry.HORIZONTAL );
  }
  
  public PolygonGraphicObject( DList point_list )
  {
    m_b_atomic = true;
    m_polygon = new Polygon( point_list );
    m_bbox = m_polygon.getBoundingBox();
    m_pose = new Pose( m_bbox, Geometry.HORIZONTAL );
  }
  
  public Polygon getPolygon()
  {
    return m_polygon;
  }
  
  public DList getPoints()
  {
    return m_polygon.getPoints();
  }
  
  public Object getGeometryObject() { return m_polygon; }
  public void describe() { DebugOutput.println("PolygonGO "+this.toString()+" "+m_polygon.size()+" pts "); }
  
  public String getXMLEncoding()
  {
    String xml_encoding = "";
    DList point_list = getPoints();
    Point point;
    Enumeration e = point_list.elements();
    while ( e.hasMoreElements() )
    {
      point = (Point)e.nextElement();
      // The casts truncate toward zero, so a point at (3.7, -2.5) is written as x="3" y="-2". An
      // empty point list gives just the trailing newline.
      xml_encoding = xml_encoding.concat("<point x=\""+(int)point.getXf()+"\" y=\""+(int)point.getYf()+"\" />");
    }
    xml_encoding = xml_encoding.concat("\n");
    
    return xml_encoding;
  }
    
  public String getTypeString() { return "polygon"; }
  
  public void translate( float f_x, float f_y )
  {
    m_polygon.translate(f_x, f_y);
    if (m_pose != null) m_pose.translate(f_x, f_y);  
    // Translation keeps the box's shape, so the existing box is shifted in place rather than
    // recomputed.
    m_bbox.translate(f_x, f_y);
  }
  
  public void rotate( float f_dorientation )
  {
    // The pivot is the centroid taken before the rotation, so the shape turns about its own
    // centre.
    Point pivot = getDefaultPivotCenter();
    m_polygon.rotate( f_dorientation, pivot );
    if ( m_pose != null ) m_pose.rotate( f_dorientation, pivot );
    // Rotation changes the extent of the outline, so the box is recomputed from the moved vertices
    // and m_bbox is replaced with it.
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }
  
  public void rotate( float f_dorientation, Point pivot )
  {
    m_polygon.rotate( f_dorientation, pivot );
    if ( m_pose != null ) m_pose.rotate( f_dorientation, pivot );    
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }
  
  public void scale( float f_magFactor )
  {
    Point pivot = getDefaultPivotCenter();
    m_polygon.scale( f_magFactor, pivot );
    if ( m_pose != null ) m_pose.scale( f_magFactor, pivot );
    // Scaling about the centroid changes the extent of the outline, so the box is rebuilt the same
    // way as after a rotation.
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }
  
  public void scale( float f_magFactor, Point pivot )
  {
    m_polygon.scale( f_magFactor, pivot );
    if ( m_pose != null ) m_pose.scale( f_magFactor, pivot );  
    m_polygon.calculateAndSetBoundingBox();
    m_bbox = m_polygon.getBoundingBox();
  }
  
  public void getDefaultPivotCenter( Point pivot )
  {
    m_polygon.getCentroid( pivot );
  }

  public Point getDefaultPivotCenter()
  {
    return m_polygon.getCentroid();
  }
  
  public float distanceTo( float i_x, float i_y )
  {
    DList point_list = m_polygon.getPointList();
    Point target_point = new Point( i_x, i_y );
    
    Point p_result = new Point();
    // Starting at 1e6 caps the result, so a target farther than that from every edge still reports
    // 1e6.
    float best_dist = 1e6f;
    
    Point last_point;
    Point this_point = (Point)point_list.at(0);
    float this_dist;
    // The first pass pairs point 0 with itself, a zero-length segment, which simply measures to
    // the first vertex. Each later pass measures to the edge between consecutive vertices.
    for ( Enumeration e = point_list.elements(); e.hasMoreElements(); )
    {
      last_point = this_point;
      this_point = (Point)e.nextElement();
      
      Geometry.pointOnLineSegmentNearestPoint( last_point, this_point, target_point, p_result );
      this_dist = Geometry.twoPointDistance( target_point, p_result );
      if ( this_dist < best_dist ) best_dist = this_dist;
    }
    // closing segment from the last point back to the first
    last_point = (Point)point_list.at(point_list.size() - 1);
    this_point = (Point)point_list.at(0);
    
    Geometry.pointOnLineSegmentNearestPoint( last_point, this_point, target_point, p_result );
    this_dist = Geometry.twoPointDistance( target_point, p_result );
    if ( this_dist < best_dist ) best_dist = this_dist;
    
    return best_dist;
  }
  
  public RufTreeNode writeObjectToRufSpace( RufSpace ruf_space, int target_formality )
  {
    // if a gradable, get the closer formality
    RufObject closer_formality_related_object = null;
    DebugOutput.println("PolygonObject "+toString()+" writeObjectToRufSpace "+target_formality);
    closer_formality_related_object = findCloserFormalityRelatedObject( target_formality );
    
    if (closer_formality_related_object != null)
    {
      DebugOutput.println("closer_formality_related_object "+closer_formality_related_object.toString());
      // A closer-formality object, when one exists, writes itself in place of this polygon, and
      // its node is returned unchanged.
      return closer_formality_related_object.writeObjectToRufSpace(ruf_space, target_formality);
    }
    else
    {
      RufTreeNode ruf_tree_node = getRufTreeNode(target_formality);
      if ( ruf_tree_node != null ) return ruf_tree_node;
      else DebugOutput.println("ok PolygonObject actually doing the work");
      
      RufClosedStrokePath ruf_closed_stroke_path = new RufClosedStrokePath();
      
      // The vertices are flattened into one int array in x, y sequential format and drawn as a
      // closed stroke of width 2.0.
      int[] ruf_points = m_polygon.convertToXYSequentialFormat();
      ruf_closed_stroke_path.setPoints( ruf_points );
      ruf_closed_stroke_path.setWidth( 2.0 );
      
      return ruf_closed_stroke_path;
    }
  }
  
  

  // returns the objects from object_hs that are enclosed by the convex hull of the polygon
  public HashSet returnEnclosedObjects( HashSet object_hs )
  {
    boolean tell = false; // debug output switch
    
    DList cpo_support_atoms = getSupportAtoms();
    // The test uses the convex hull, not the polygon itself, so objects in the notches of a
    // concave outline still count as enclosed.
    Polygon polygon = getConvexHull();
    Object object;
    
    HashSet enclosed_objects = new HashSet();
    for ( Iterator e = object_hs.iterator(); e.hasNext(); )
    {
      object = e.next();
      // skip support atoms so they are not captured
      if ( cpo_support_atoms != null && cpo_support_atoms.contains(object) )
      {
        if (tell) DebugOutput.println("continue1");
        continue;
      }
      // Objects that do not implement IBoundingBox are never added.
      if ( object instanceof IBoundingBox )
      {
        IBoundingBox ibb = (IBoundingBox)object;
        if ( polygon.polygonEnclosesBBox_p( ibb.getBoundingBox() ) )
        {
          enclosed_objects.add(ibb);
          if (tell) DebugOutput.println("ok ibbox");
          continue;
        }
        else if ( ((PPDRoot)ibb).isPartlyIn( polygon.getBoundingBox() ) != 0 )
        {
          // for a curve, compare the number of path points inside and outside
          if ( ibb instanceof ICurvilinearObject )
          {
            Path path = ((ICurvilinearObject)ibb).getPath();
            int num_pts_in = 0;
            int num_pts_out = 0;
            for ( Enumeration e2 = path.elements(); e2.hasMoreElements(); )
            {
              if ( polygon.polygonEnclosesPoint_p( (Point)e2.nextElement() ) ) num_pts_in++;
              else num_pts_out++;
            }
            if (tell) DebugOutput.println("num_pts_in: "+num_pts_in+" num_pts_out: "+num_pts_out);
            // The ratio is in/total. For example, 10 in and 11 out gives 0.476, which is
            // rejected, so more than 90% inside is needed. With no outside points and some
            // inside, the ratio is 1 and the curve is accepted. An empty path gives NaN and
            // is rejected.
            if ( ((double)num_pts_in / (double)(num_pts_in + num_pts_out)) > m_inside_points_to_be_considered_enclosed_threshold ) enclosed_objects.add(ibb);
            continue;
          }
          else if ( ibb instanceof PenDot )
          {
            Point point = ((PenDot)ibb).getPoint();
            // A pen dot outside the hull is not added, even though its box overlaps.
            if ( polygon.polygonEnclosesPoint_p(point) )
            {
              enclosed_objects.add(ibb);
              continue;
            }
          }
          else if ( ibb instanceof ICutCopy )
          {
            // Cut-copy objects and graphic objects are accepted on bounding-box overlap alone,
            // with no finer test.
            enclosed_objects.add(ibb);
            continue;
          }
          else if ( ibb instanceof GraphicObject )
          {
            enclosed_objects.add(ibb);
            continue;
          }
          else if (tell) DebugOutput.println(" failed to get accepted");
        }
      }
    }
    
    return enclosed_objects;
  }
  
  public Polygon getConvexHull()
  {
    // The hull is rebuilt from the current vertices on every call, so it reflects any earlier
    // transforms.
    Polygon hull = Geometry.figureConvexHullOfPoints( m_polygon.getPointList() );
    return hull;
  }
}
