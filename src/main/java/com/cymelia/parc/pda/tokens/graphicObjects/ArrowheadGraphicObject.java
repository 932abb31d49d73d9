/*
 * Wraps an Arrowhead geometry as an atomic graphic object. The constructor takes its pose from the
 * arrowhead and derives the bounding box from that pose. The object reports itself as its only
 * direct support, and its XML encoding gives the tip, orientation and pose length.
 */
package com.cymelia.parc.pda.tokens.graphicObjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.ICurvilinearConnectorTerminator;
import com.cymelia.parc.pda.util.DebugOutput;

/***
 * The underlying class describes an arrowhead.
 ***/

public class ArrowheadGraphicObject extends GraphicObject implements ICurvilinearConnectorTerminator {
  // class elements
  // 
  // the geometric underpinnings of the token
  public Arrowhead m_arrowhead;

  public ArrowheadGraphicObject(final Arrowhead arrowhead) {

    m_b_atomic = true;
    m_arrowhead = arrowhead;

    // A new Pose is built from the arrowhead's pose, so m_pose is a separate object from the one
    // the arrowhead returns.
    m_pose = new Pose(arrowhead.getPose());
    // The box is derived from m_pose, so this step must come after the pose is set.
    m_bbox = new BoundingBox(m_pose);
  }

  // end of constructor
  public Arrowhead getArrowhead() {
    return m_arrowhead;
  }

  @Override
  public Object getGeometryObject() {
    return m_arrowhead;
  }

  // describe method
  @Override
  public void describe() {
    DebugOutput.println("ArrowheadGO " + this.toString() + " <" + m_arrowhead.getTipX() + ", " + m_arrowhead.getTipY() + ", " + m_arrowhead.getOr());
  }
  
  @Override
  public DList getDirectSupportObjects() {
    DList res = new DList();
    // The list always holds exactly one element: this arrowhead itself.
    res.add(this);
    return res;
  }
  
  // XML encoding of the arrowhead properties as xml subelements
  @Override
  public String getXMLEncoding() {
    String xml_encoding = new String(
        "<tip_x>" + m_arrowhead.getTipX() + "</tip_x>\n" +
        "<tip_y>" + m_arrowhead.getTipY() + "</tip_y>\n" +
        "<pose_or>" + m_arrowhead.getOr() + "</pose_or>\n" +
        "<pose_length>" + m_arrowhead.getPose().getLength() + "</pose_length>\n"
    );

    // Adds a blank line after the last subelement.
    xml_encoding = xml_encoding.concat("\n");

    return xml_encoding;

  }

  @Override
  public String getTypeString() {
    return ("arrowhead");
  }
}
