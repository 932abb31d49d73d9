package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

// the underlying class describes a circular arc
public class ArcGraphicObject extends OpenGraphicObject {
  // class elements
  //
  // the geometric underpinnings of the token
  public Arc m_arc;

  public Arc getArc() {
    return m_arc;
  }

  @Override
  public Object getGeometryObject() {
    return m_arc;
  }

  /**
   * Wraps an arc as an atomic token whose two ends are SimpleEndTokens, each built from its own
   * quarter of the arc.
   */
  public ArcGraphicObject(final Arc arc) {
    OrientedPoint op_tail = new OrientedPoint();
    OrientedPoint op_head = new OrientedPoint();

    m_b_atomic = true;

    m_arc = arc;

    // Note the argument order: head then tail. Both points are filled in by this call, so they
    // must not be read before it.
    Geometry.endpointsOfCircularArc(arc, op_head, op_tail);

    // The tail end uses the first quarter of the arc (0.0 to 0.25) and the head end the last
    // quarter (0.75 to 1.0). Each end orientation comes from the arc near that end.
    Arc tail_arc = arc.getSubArc(0.0, 0.25);
    Arc head_arc = arc.getSubArc(0.75, 1.0);

    m_tail_end = new SimpleEndToken(tail_arc, op_tail); // act like its own support atom
    m_head_end = new SimpleEndToken(head_arc, op_head); // act like its own support atom

    m_pose = arc.getPose();

    // The bounding box is derived from the pose, so it must be built after m_pose is set.
    m_bbox = new BoundingBox(m_pose);
  }

  // describe method
  @Override
  public void describe() {
    DebugOutput.println("ArcGO " + this.toString() + " <" + m_arc.getArcXLoc() + ", " + m_arc.getArcYLoc() + ", " + m_arc.getOr() + ", " + m_arc.getArcLength() + ", " + m_arc.getAngularExtent() + ">");
  }

  // XML encoding of the arc properties as xml subelements
  @Override
  public String getXMLEncoding() {
    String xml_encoding = new String(
        "<arc_x_loc>" + m_arc.getArcXLoc() + "</arc_x_loc>\n" +
        "<arc_y_loc>" + m_arc.getArcYLoc() + "</arc_y_loc>\n" +
        "<pose_or>" + m_arc.getOr() + "</pose_or>\n" +
        "<arc_length>" + m_arc.getArcLength() + "</arc_length>\n" +
        "<arc_angular_extent>" + m_arc.getAngularExtent() + "</arc_angular_extent>\n"
    );

    // Adds a blank line after the last element, so the encoding ends with two newlines.
    xml_encoding = xml_encoding.concat("\n");

    return xml_encoding;

  }

  @Override
  public String getTypeString() {
    return ("arc");
  }

  @Override
  public Path getPath() {
    // The path has only three points: tail, the arc location point, then head. Its length and
    // turning will not match the true arc.
    DebugOutput.println("generating a very crude path for the getPath() method of this ArcGraphicObject " + this.toString());
    OrientedPoint op_tail = new OrientedPoint();
    OrientedPoint op_head = new OrientedPoint();

    Geometry.endpointsOfCircularArc(m_arc, op_head, op_tail);

    Point mid_point = new Point(m_arc.getArcXLoc(), m_arc.getArcYLoc());

    //FIXME -- this is a very crude way to generate a path

    DList point_list = new DList();
    // The order runs tail to head, matching the direction of the end tokens.
    point_list.add(op_tail);
    point_list.add(mid_point);
    point_list.add(op_head);

    Path path = new Path(point_list);

    return path;

  }

  @Override
  public float getCurveLength() {
    return m_arc.getArcLength();
  }

  //FIXME -- is this a boolean or a SpecConDouble? or what?
  @Override
  public boolean curveIsEssentiallyClosedP() {
    double tail_dir = m_arc.getTailDir();
    double head_dir = m_arc.getHeadDir();

    // 315 degrees is 7π/4, about 5.4978 radians. The arc counts as closed only if the head and
    // tail directions differ by more than that.
    if (Fmath.abs(head_dir - tail_dir) > 5.497786998748779) { // 315
      // degrees
      return true;
    }
    return false;
  }

  @Override
  public CurveArray getCurveArray() {
    // This always returns null for an arc, so callers must handle a null array.
    DebugOutput.println("call getCurveArray on an ArcGraphicObject " + this.toString() + ", please investigate the need for this");
    return null;
  }

  @Override
  public float[] getPathOrientationArray() {
    // This always returns null for an arc, so callers must handle a null array.
    DebugOutput.println("call getPathOrientationArray on an ArcGraphicObject " + this.toString() + ", please investigate the need for this");
    return null;
  }

  @Override
  public float getTurnAmount() {
    // Squaring makes the result grow faster than the turn. A quarter turn (π/2 ≈ 1.571) gives
    // about 2.467.
    return (float) Fmath.square(m_arc.getAngularExtent()); // square
                                                           // of
                                                           // radians
                                                           // of
                                                           // turn
  }

  /******************************
   * corner methods
   ******************************/

  @Override
  public boolean clearCornerCW_p() {
    // check to see if the head end has CW corner assertion
    SimpleEndToken head_end = (SimpleEndToken) getHeadEnd();
    // A clockwise corner is found at the head first, then at the tail. Only links with salience of
    // at least 3.0 count. A null relation set is skipped.
    OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");

    if (links_of_type != null) {
      Enumeration link_iterator = links_of_type.elements();
      while (link_iterator.hasMoreElements()) {
        CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
        if ((link.getCornerSalience()) >= 3.0F) {
          SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
          // determine if it is CW
          float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - head_end.getEndpointOrientation());

          // At the head, a positive orientation difference (after wrapping to ±180) means
          // clockwise.
          if (dor > 0) { // this is the detection of dor at clear corner for an arc only
            return true;
          }
        }
      }
    }
    // if the head does not have it, check to see if the tail end does
    SimpleEndToken tail_end = (SimpleEndToken) getTailEnd();
    links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
    if (links_of_type != null) {
      Enumeration link_iterator = links_of_type.elements();
      while (link_iterator.hasMoreElements()) {
        CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
        if ((link.getCornerSalience()) >= 3.0F) {
          SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
          // determine if it is cw

          float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - tail_end.getEndpointOrientation());

          // At the tail the sign is reversed, because that end faces the opposite way along the
          // arc.
          if (dor < 0) { // this is the detection of dor at clear corner for an arc only
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * This mirrors clearCornerCW_p with the signs swapped. At the head a negative difference means
   * counterclockwise; at the tail a positive one does.
   */
  @Override
  public boolean clearCornerCCW_p() {

    SimpleEndToken head_end = (SimpleEndToken) getHeadEnd();
    OrderedSet links_of_type = head_end.getRelationsOfType("CornerAssertionLink");

    // check to see if the head end has a CCW corner assertion
    if (links_of_type != null) {
      Enumeration link_iterator = links_of_type.elements();
      while (link_iterator.hasMoreElements()) {
        CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
        if ((link.getCornerSalience()) >= 3.0F) {
          SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
          // determine if it is CCW
          float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - head_end.getEndpointOrientation());

          if (dor < 0) { // this is the detection of dor at clear corner for an arc only
            return true;
          }
        }
      }
    }
    // if the head does not have it, check to see if the tail end does
    SimpleEndToken tail_end = (SimpleEndToken) getTailEnd();
    links_of_type = tail_end.getRelationsOfType("CornerAssertionLink");
    if (links_of_type != null) {
      Enumeration link_iterator = links_of_type.elements();
      while (link_iterator.hasMoreElements()) {
        CornerAssertionLink link = (CornerAssertionLink) link_iterator.nextElement();
        if ((link.getCornerSalience()) >= 3.0F) {
          SimpleEndToken other_end = (SimpleEndToken) link.getLinkToToken();
          // determine if it is ccw
          float dor = Fmath.within_180_Bounds(other_end.getEndpointOrientation() - tail_end.getEndpointOrientation());

          if (dor > 0) { // this is the detection of dor at clear corner for an arc only
            return true;
          }
        }
      }
    }

    return false;
  }

  // end corner methods
}
