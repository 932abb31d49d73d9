package com.cymelia.parc.pda.viewer;
import com.cymelia.parc.pda.applications.conceptsketch.NLLink;
import com.cymelia.parc.pda.applications.conceptsketch.NLNode;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.gui.customizer.conceptsketch.CS_RotateScaleDragRectangle;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.BidirectionalLink;
import com.cymelia.parc.pda.relations.GenericBidirectionalLink;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.tokens.ClosedPathGroup;
import com.cymelia.parc.pda.tokens.Group;
import com.cymelia.parc.pda.tokens.ITokenLoc;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.MapsUtilsColors;
import com.cymelia.parc.pda.viewer.exception.ViewingException;
import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;

/**
 * Viewer that draws rotate-scale-drag rectangles, concept-sketch nodes and links, groups and
 * relation links, plus helpers that draw line segments and circles. Most view methods are
 * synchronized on the viewer.
 */
public class GraphicsViewerInternal extends Viewer {

  public static int m_shading_extent = 10;
  /**
   * An arc whose angular extent is below minus this value, so below -0.06, is treated as curving
   * the other way in drawContourTypeIndicator.
   */
  public static double msd_draw_arc_straight_extent = 0.06;
  public static boolean m_draw_shading = true;

  /**
   * Size of the contour indicator in screen pixels. It is not scaled by zoom.
   */
  public final static float contour_carrot_dim = 10f;
  public static void setDrawShading(boolean val) {
    m_draw_shading = val;
  }

  public void drawContourTypeIndicator(Arc arc, int indicator, Graphics g) {
    float x0 = arc.getArcXLoc();
    float y0 = arc.getArcYLoc();
    int i_x = scaleToZoom(x0);
    int i_y = scaleToZoom(y0);
    // Indicator 2 draws only a circle of radius contour_carrot_dim around the arc location and
    // returns before any shading is drawn.
    if (indicator == 2) {
      int r = (int) contour_carrot_dim;
      g.drawOval(i_x - r, i_y - r, (2 * r), (2 * r));
      return;
    } else {
      float or = (float) arc.getOrientation();
      // Indicator 1 turns the carrot half a turn and uses extent 20, while indicator 0 keeps the
      // arc orientation and uses -20. Any other value leaves the shading extent as it was.
      if (indicator == 1) {
        or += (float) Math.PI;
        setShadingExtent(20);
      } else if (indicator == 0) {
        setShadingExtent(-20);
      }
      // negative angular extent: flip the shading side
      if (arc.getAngularExtent() < -msd_draw_arc_straight_extent) {
        setShadingExtent(-m_shading_extent);
      }

      // This flag is static, so setDrawShading turns arc shading on or off for every viewer at
      // once. The carrot is drawn either way.
      if (m_draw_shading) {
        arc.view(134217728L, 0L); // draw all of arc
      }
      // The carrot is measured in pixels from the zoom-scaled arc location, so it keeps the same
      // size at any zoom. If Fmath.sin and Fmath.cos give 0 and 1 for or = 0, then dx = 0 and dy =
      // 10. The apex is 15 px above the point and the arms end at (+10, +10) and (-10, +10), which
      // draws a chevron.
      float dx = contour_carrot_dim * Fmath.sin(or);
      float dy = contour_carrot_dim * Fmath.cos(or);
      int i_xp = i_x - (int) (dx * 1.5f);
      int i_yp = i_y - (int) (dy * 1.5f);
      int i_xl = i_x + (int) (dx + dy);
      int i_yl = i_y + (int) (dy - dx);
      int i_xr = i_x + (int) (dx - dy);
      int i_yr = i_y + (int) (dy + dx);
      g.drawLine(i_xp, i_yp, i_xl, i_yl);
      g.drawLine(i_xp, i_yp, i_xr, i_yr);
    }
  }
  /**
   * The eight handle boxes are drawn first and the two rotater circles last. Each element's view
   * gets and releases graphics on its own.
   */
  public synchronized Object view(CS_RotateScaleDragRectangle anRSDR, long l_perspective, long l_mode) throws ViewingException {
    view(anRSDR.m_tl_box, l_perspective, l_mode);
    view(anRSDR.m_tm_box, l_perspective, l_mode);
    view(anRSDR.m_tr_box, l_perspective, l_mode);
    view(anRSDR.m_lm_box, l_perspective, l_mode);
    view(anRSDR.m_rm_box, l_perspective, l_mode);
    view(anRSDR.m_bl_box, l_perspective, l_mode);
    view(anRSDR.m_bm_box, l_perspective, l_mode);
    view(anRSDR.m_br_box, l_perspective, l_mode);

    view(anRSDR.m_l_rotater_circle, l_perspective, l_mode);
    view(anRSDR.m_r_rotater_circle, l_perspective, l_mode);

    return anRSDR;
  }

  synchronized public Object view(CS_RotateScaleDragRectangle.RSDragRectangleElement anRSDRE, long l_perspective, long l_mode) {

    try {
      Graphics g = getGraphics();
      int i_x = scaleToZoom(anRSDRE.getXf());
      int i_y = scaleToZoom(anRSDRE.getYf());
      modeSet(anRSDRE,l_mode);
      // boxes below role 8, rotater circles from 8 on
      if (anRSDRE.getRole() < 8) {
        // A 6-pixel square or circle centred on the element's zoom-scaled position.
        g.drawRect(i_x - 3, i_y - 3, 6, 6);
      } else {
        g.drawOval(i_x - 3, i_y - 3, 6, 6);
      }

      return anRSDRE;
    } finally {
      releaseGraphics();
    }
  }
  synchronized public Object view(NLNode aNLN, long l_perspective, long l_mode) throws ViewingException {
    try {
      // The returned Graphics is not used here. The call brackets the nested views of the graphic
      // and the label, and the finally block releases it even when one of those views throws.
      getGraphics();
      modeSet(aNLN,l_mode);
      RufConcreteObject node_graphic = aNLN.getNodeGraphic();
      RufConcreteObject node_label = aNLN.getNodeLabel();

      if (node_graphic != null) {
        view(node_graphic, l_perspective, l_mode);
      }

      if (node_label != null) {
        view(node_label, l_perspective, l_mode);
      }
      modeUnSet(l_mode);
    } finally {
      releaseGraphics();
    }
    return aNLN;
  }

  synchronized public Object view(NLLink aNLL, long l_perspective, long l_mode) throws ViewingException {
    try {
      getGraphics();
      modeSet(aNLL,l_mode);
      RufConcreteObject link_connector = aNLL.getLinkConnector();
      RufConcreteObject link_label = aNLL.getLinkLabel();

      if (link_connector != null) {
        view(link_connector, l_perspective, l_mode);
      }

      if (link_label != null) {
        view(link_label, l_perspective, l_mode);
      }
      modeUnSet(l_mode);
    } finally {
      releaseGraphics();
    }
    return aNLL;
  }

  public synchronized Object view(Group aGroup, long l_perspective, long l_mode) throws ViewingException {
    // a closed path in perspective 2: view only its pose
    if ((l_perspective == 2L) && (aGroup instanceof ClosedPathGroup)) {
      Pose pose = ((ClosedPathGroup) aGroup).m_pose;
      pose.view(2L, l_mode);
      return aGroup;
    }

    // default: view all primitives
    Enumeration iterator = aGroup.getSupportL().elements();
    while (iterator.hasMoreElements()) {
      PPDRoot item = (PPDRoot) iterator.nextElement();
      item.view(l_perspective, l_mode);
    }
    return aGroup;
  }

  public synchronized Object view(UnidirectionalLink aUnidirectionalLink, long l_perspective, long l_mode) throws ViewingException {
    // draw a line from the subject to each token the link points to
    if ((l_perspective == 0L) || ((l_perspective & 1L) != 0L)) {
      ITokenLoc subject = (ITokenLoc) aUnidirectionalLink.getSubject();
      ITokenLoc to_token = (ITokenLoc) aUnidirectionalLink.getLinkToToken();
      if (to_token != null) {
        viewLineSegment(subject, to_token, l_perspective, l_mode);
      } else {
        if (aUnidirectionalLink instanceof MetadataLink) {
          MetadataLink a_metadata_link = (MetadataLink) aUnidirectionalLink;
          Enumeration iterator = a_metadata_link.getLinkToTokens().elements();
          if (iterator == null) {
            DebugOutput.println("GraphicsViewer.view( Link " + aUnidirectionalLink.toString() + "but both getLinkToToken and getLinkToTokens return null");
          } else {
            while (iterator.hasMoreElements()) {
              to_token = (ITokenLoc) iterator.nextElement();
              viewLineSegment(subject, to_token, l_perspective, l_mode);
            }
          }
        }
      }
    }
    return aUnidirectionalLink;
  }

  public synchronized Object view(BidirectionalLink aBidirectionalLink, long l_perspective, long l_mode) throws ViewingException {
    if ((l_perspective == 0L) || ((l_perspective & 1L) != 0L)) {
      ITokenLoc ro1;
      ITokenLoc ro2;
      ro1 = (ITokenLoc) aBidirectionalLink.getRO1();
      ro2 = (ITokenLoc) aBidirectionalLink.getRO2();
      if (ro1 != null) {
        viewLineSegment(ro1, ro2, l_perspective, l_mode);
      }
    }

    return aBidirectionalLink;
  }

  public synchronized Object view(GenericBidirectionalLink aGenericBidirectionalLink, long l_perspective, long l_mode) throws ViewingException {

    if ((l_perspective == 0L) || ((l_perspective & 1L) != 0L)) {
      ITokenLoc ro1 = (ITokenLoc) aGenericBidirectionalLink.getRO1();
      ITokenLoc ro2 = (ITokenLoc) aGenericBidirectionalLink.getRO2();
      if (ro1 != null) {
        viewLineSegment(ro1, ro2, l_perspective, l_mode);
      }
    }
    // draw a line between the two near approach points
    if ((l_perspective & 4L) != 0L) {
      Point ro1_nearest_approach_point = aGenericBidirectionalLink.getRCO1NearApproachPoint();
      Point ro2_nearest_approach_point = aGenericBidirectionalLink.getRCO2NearApproachPoint();
      if ((ro1_nearest_approach_point != null) && (ro2_nearest_approach_point != null)) {
        viewLineSegment(ro1_nearest_approach_point, ro2_nearest_approach_point, l_perspective, l_mode);
      }
    }

    return aGenericBidirectionalLink;
  }
  static Color[] sm_curveColors = { MapsUtilsColors.maroon, MapsUtilsColors.slateblue, MapsUtilsColors.turquoise,
      MapsUtilsColors.darkolivegreen, MapsUtilsColors.rosybrown, MapsUtilsColors.darkkhaki,
      MapsUtilsColors.darkgoldenrod, MapsUtilsColors.indianred, MapsUtilsColors.tan,
      MapsUtilsColors.olivedrab, MapsUtilsColors.purple, MapsUtilsColors.brown, MapsUtilsColors.gold,
      MapsUtilsColors.deepskyblue, MapsUtilsColors.olive, MapsUtilsColors.darkseagreen,
      MapsUtilsColors.darkviolet, MapsUtilsColors.steelblue,
  };

  public void viewLineSegment( float x1,  float y1,  float x2,  float y2) {
    LineSegment line_segment = new LineSegment(x1, y1, x2, y2);
    line_segment.view();
  }

  public void viewLineSegment(float x1, float y1, float x2, float y2, long l_perspective, long l_mode) {
    LineSegment line_segment = new LineSegment(x1, y1, x2, y2);
    line_segment.view(l_perspective,l_mode);
  }

  public void unViewLineSegment( float x1,  float y1,  float x2,  float y2) {
      LineSegment line_segment = new LineSegment(x1, y1, x2, y2);
      // A fresh segment is built from the coordinates. Matched unview is turned on for this call,
      // and the caller's setting is put back afterward, so the setting is the same once the method
      // returns.
      boolean b_matching = getAllowMatchedUnView();
      setAllowMatchedUnView(true);
      line_segment.unView();
      setAllowMatchedUnView(b_matching);
  }

  public void unViewLineSegment( float x1, float y1, float x2, float y2, long l_perspective) {
    LineSegment line_segment = new LineSegment(x1, y1, x2, y2);
    boolean b_matching = getAllowMatchedUnView();
    setAllowMatchedUnView(true);
    line_segment.unView(l_perspective);
    setAllowMatchedUnView(b_matching);
  }
  public void viewLineSegment(Point p1, Point p2) {
    LineSegment line_segment = new LineSegment(p1, p2);
    line_segment.view();
  }

  public void viewLineSegment(Point p1, Point p2, long l_perspective, long l_mode) {
    LineSegment line_segment = new LineSegment(p1, p2);
    line_segment.view(l_perspective, l_mode);
  }

  public void viewLineSegment(ITokenLoc l1, ITokenLoc l2) {
    LineSegment line_segment = new LineSegment( l1.getXLoc(),  l1.getYLoc(), l2.getXLoc(), l2.getYLoc());
    line_segment.view();
  }

  public void viewLineSegment(ITokenLoc l1, ITokenLoc l2, long l_perspective, long l_mode) {
    LineSegment line_segment = new LineSegment( l1.getXLoc(),  l1.getYLoc(), l2.getXLoc(), l2.getYLoc());
    line_segment.view(l_perspective, l_mode);
  }

  public void unViewLineSegment(ITokenLoc l1, ITokenLoc l2, long l_perspective) {
    LineSegment line_segment = new LineSegment( l1.getXLoc(),  l1.getYLoc(), l2.getXLoc(), l2.getYLoc());
    boolean b_matching = getAllowMatchedUnView();
    setAllowMatchedUnView(true);
    line_segment.unView(l_perspective);
    setAllowMatchedUnView(b_matching);
  }

  public void viewCircle(float x, float y, float radius){
    Circle circle = new Circle(x, y, radius);
    circle.view();
  }

  public void viewCircle(float x, float y, float radius, long l_mode){
    Circle circle = new Circle(x, y, radius);
    // Circles drawn with a mode always use perspective 0.
    circle.view(0L, l_mode);
  }

  public void unViewCircle(float x, float y, float radius){
    Circle circle = new Circle(x, y, radius);
    boolean b_matching = getAllowMatchedUnView();
    setAllowMatchedUnView(true);
    circle.unView();
    setAllowMatchedUnView(b_matching);
  }
}
