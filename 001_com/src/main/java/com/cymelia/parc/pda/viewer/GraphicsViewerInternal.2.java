package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.clustering.BitmapObjectWordCluster;
import com.cymelia.parc.pda.clustering.BlobGroup;
import com.cymelia.parc.pda.clustering.CircularArcPointCluster;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.AlignmentAssertionLink;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.LSegmentToken;
import com.cymelia.parc.pda.tokens.PenDot;
import com.cymelia.parc.pda.tokens.PenStroke;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.TextStringBitmapObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Enumeration;

/**
 * Draws geometric and text-based tokens onto the graphics surface.
 */
public class GraphicsViewerInternal extends Viewer {

  /**
   * This yields a diameter of 4 and, by integer division, a radius of 2. The location oval is
   * drawn from i_x-1 with width 6 and height 7, so for i_x=100 it spans x 99 to 105.
   */
  protected static int sm_i_pointViewDiameter =
      5 - 1;

  protected static int sm_i_pointViewRadius =
      (sm_i_pointViewDiameter / 2);

  /**
   * Perspectives are matched by equality, not as bits. Any value not listed falls through to
   * drawing the raw bitmap. A missing part is logged and nothing is drawn.
   */
  public synchronized Object view(BitmapObject aBitmapObject,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {

    if (l_perspective == 16L)
    {
      Circle loc_circle =
          new Circle(aBitmapObject.getXLoc(), aBitmapObject.getYLoc(),
                     (float) 4.0);
      loc_circle.view(0, l_mode);
      return aBitmapObject;
    }
    if (l_perspective == 32L)
    {
      aBitmapObject.getBoundingBox().view(0, l_mode);
      return aBitmapObject;
    }
    if (l_perspective == 262144L)
    {

      // A null part ends the call without drawing anything else for this object.
      if (aBitmapObject.getPerimeterApproximation() == null)
      {
        DebugOutput.println("perimeter_approximation is null");
        return aBitmapObject;
      }
      aBitmapObject.getPerimeterApproximation().view(0, l_mode);
      return aBitmapObject;
    }
    if (l_perspective == 2L)
    {

      if (aBitmapObject.getPose() == null)
      {
        DebugOutput.println("perimeter_approximation is null");
        return aBitmapObject;
      }
      aBitmapObject.getPose().view(0, l_mode);
      return aBitmapObject;
    }
    if (l_perspective == 8L)
    {

      if (aBitmapObject.getOuterContourCurveArray() == null)
      {
        DebugOutput.println("outer_contour_curve_array is null");
        return aBitmapObject;
      }
      aBitmapObject.getOuterContourCurveArray().view(0, l_mode);
      return aBitmapObject;
    }
    view(aBitmapObject.getBitmap(), l_perspective, l_mode);
    return aBitmapObject;
  }

  public synchronized Object view(LSegmentToken aLSegmentToken,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {

    if (l_perspective == 16L)
    {
      Circle loc_circle =
          new Circle(aLSegmentToken.getXLoc(), aLSegmentToken.getYLoc(),
                     (float) 4.0);
      loc_circle.view(0, l_mode);
      return aLSegmentToken;
    }
    if (l_perspective == 32L)
    {

      aLSegmentToken.getBoundingBox().view(0, l_mode);
      return aLSegmentToken;
    }
    if (l_perspective == 2L)
    {

      if (aLSegmentToken.getPose() == null)
      {
        return aLSegmentToken;
      }
      aLSegmentToken.getPose().view(0, l_mode);
      return aLSegmentToken;
    }
    if (l_perspective == 64L)
    {
      if (aLSegmentToken.getTailEnd() != null)
      {
        ((SimpleEndToken) aLSegmentToken.getTailEnd()).view(0, l_mode);
      }
      if (aLSegmentToken.getHeadEnd() != null)
      {
        ((SimpleEndToken) aLSegmentToken.getHeadEnd()).view(0, l_mode);
      }
      return aLSegmentToken;
    }
    // For each end, the first alignment link is drawn, not the segment itself.
    if (l_perspective == 256L)
    {

      if (aLSegmentToken.getTailEnd() != null)
      {

        SimpleEndToken end =
            (SimpleEndToken) aLSegmentToken.getTailEnd();
        // Only the first relation of this type is drawn. When no relations of this type are found,
        // the end is skipped.
        OrderedSet os = end.
            getRelationsOfType("AlignmentAssertionLink");

        if (os != null)
        {

          AlignmentAssertionLink aal = (AlignmentAssertionLink)
                                                 os.elements().nextElement();

          if (aal != null)
          {

            aal.view(0, l_mode);
          }
        }
      }
      if (aLSegmentToken.getHeadEnd() != null)
      {

        SimpleEndToken end =
            (SimpleEndToken) aLSegmentToken.getHeadEnd();
        OrderedSet os = end.
            getRelationsOfType("AlignmentAssertionLink");

        if (os != null)
        {

          AlignmentAssertionLink aal = (AlignmentAssertionLink)
                                                 os.elements().nextElement();

          if (aal != null)
          {

            aal.view(0, l_mode);
          }
        }
      }
      return aLSegmentToken;
    }

    if (l_perspective == 524288L)
    {

      // When a counterpart exists it is drawn in place of the pose. The counterpart must be a
      // BitmapObject or the cast throws.
      if (aLSegmentToken.getRCOCounterpart() != null)
      {
        ((BitmapObject) aLSegmentToken.getRCOCounterpart()).
            view(0,
                 l_mode);
        return aLSegmentToken;
      }
      aLSegmentToken.getPose().view(0, l_mode);
      return aLSegmentToken;
    }
    // With no matching perspective, the pose is drawn if present, and nothing is drawn otherwise.
    if (aLSegmentToken.getPose() == null)
    {
      return aLSegmentToken;
    }
    aLSegmentToken.getPose().view(0, l_mode);
    return aLSegmentToken;
  }

  public synchronized Object view(TextStringBitmapObject
                                  aTextStringBitmapObject,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {

    // The cast makes overload resolution pick the BitmapObject version; without it this call would
    // select this same method again and recurse until the stack overflows.
    return view((BitmapObject) aTextStringBitmapObject, l_perspective, l_mode);
  }

  public synchronized Object view(TextObject aTextObject,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {
    try {
      Graphics g = getGraphics();

      modeSet(aTextObject, l_mode);

      float f_x = aTextObject.getXLoc();
      float f_y = aTextObject.getYLoc();
      int i_x = scaleToZoom(f_x);

      int i_y = scaleToZoom(f_y);

      // Perspective 16 is matched by equality, but the 0x80000 test is a bit test, so any
      // perspective carrying that bit shows the display bitmap.
      if (l_perspective == 16L)
      {

        g.drawOval(i_x - sm_i_pointViewRadius + 1, i_y - sm_i_pointViewRadius + 1,
                   sm_i_pointViewDiameter + 2,
                   sm_i_pointViewDiameter + 3);
      }
      else if ( (l_perspective & 0x80000L)
                != 0)
      {

        // The bitmap is checked first, but the display bitmap is the one drawn, and it is checked
        // again before use.
        if (aTextObject.getBitmap() != null)
        {
            com.cymelia.parc.pda.geometry.Bitmap bitmap = aTextObject.getBitmapForDisplay();
            if (bitmap != null)
            {
              view(bitmap, l_perspective, l_mode);
            }
        }
      }
      else if ( (l_perspective & 0x80000L)
                != 0)
      {
        DList atoms = aTextObject.getSupportAtoms();
        Enumeration iterator = atoms.elements();
        while (iterator.hasMoreElements())
        {
          PPDRoot atom = (PPDRoot) iterator.nextElement();
          view(atom, l_perspective, l_mode);
        }
      }
      else if (l_perspective == 2L)
      {
        if (aTextObject.m_pose != null)
        {
          view(aTextObject.m_pose, l_perspective, l_mode);
        }
        else
        {
          if (aTextObject.m_bbox != null)
          {
            view(aTextObject.m_bbox, l_perspective, l_mode);
          }
        }
      }
      else if ( (l_perspective == 32L)
                || (l_perspective == 32L))
      {
        if (aTextObject.m_bbox != null)
        {
          view(aTextObject.m_bbox, l_perspective, l_mode);
        }
      }
      else
      {
        if (aTextObject.m_pose != null)
        {
          view(aTextObject.m_pose, l_perspective, l_mode);
        }
        else
        {
          if (aTextObject.m_bbox != null)
          {
            view(aTextObject.m_bbox, l_perspective, l_mode);
          }
        }
        String text_string = aTextObject.getText();

        if (text_string != null)
        {
          if (aTextObject.getBoundingBox() != null)
          {
            // The text is anchored 2 model units right of and 2 above the box's upper-left corner,
            // before zoom. drawString places the baseline at y, so the text sits just above the
            // box. A corner at (40, 100) gives scaleToZoom(42), scaleToZoom(98).
            i_x = scaleToZoom(aTextObject.
                                      getBoundingBoxUpperLeftX() +
                                      (2));
            i_y = scaleToZoom(aTextObject.
                                      getBoundingBoxUpperLeftY() -
                                      (2));
          }
          // Without a bounding box, the text is placed at the object's own location.
          g.drawString(text_string, i_x, i_y);
        }
      }
      // modeUnSet runs only when drawing finishes normally. The finally block still releases the
      // graphics if drawing throws.
      modeUnSet(l_mode);
    }
    finally {
      releaseGraphics();
    }
    return aTextObject;
  }

  /**
   * Visualizes a TextBundle object
   *
   * @param aTextObject TextBundle
   * @param l_perspective long
   * @param l_mode long
   * @throws ViewingException
   * @return Object
   */
  public synchronized Object view(TextBundle aTextObject,
                                  long l_perspective, long l_mode)
      throws ViewingException {
    try {
      Graphics g = getGraphics();

      modeSet(aTextObject, l_mode);

      float f_x = aTextObject.getXLoc();
      float f_y = aTextObject.getYLoc();
      int i_x = scaleToZoom(f_x);

      int i_y = scaleToZoom(f_y);
      if (l_perspective == 16L) {
        g.drawOval(i_x - sm_i_pointViewRadius + 1, i_y - sm_i_pointViewRadius + 1,
                   sm_i_pointViewDiameter + 2,
                   sm_i_pointViewDiameter + 3);
      }
      else {
        if (aTextObject.m_bbox != null) {
          Graphics2D g2d = (Graphics2D) g;
          // The box is outlined with a 2-unit stroke. This requires getGraphics to return a
          // Graphics2D.
          g2d.setStroke(new BasicStroke(2));
          view(aTextObject.m_bbox, l_perspective, l_mode);
          // Width 0 is the thinnest line. Resetting it keeps later drawing through this Graphics
          // from staying 2 units wide.
          g2d.setStroke(new BasicStroke(0));
        }
        String text_string = aTextObject.getText();
        if (text_string != null) {
          if (aTextObject.getBoundingBox() != null) {
            i_x = scaleToZoom(aTextObject.getBoundingBoxUpperLeftX());
            // The bundle's text baseline sits 10 model units above the box top, with no horizontal
            // offset.
            i_y = scaleToZoom(aTextObject.getBoundingBoxUpperLeftY()
                                      - 10);
          }
          g.drawString(text_string, i_x, i_y);
        }
      }
      modeUnSet(l_mode);
    }
    finally {
      releaseGraphics();
    }
    return aTextObject;
  }

  /**
   * The value is in radians and is compared against the arc's angular extent.
   */
  public static double msd_draw_arc_straight_extent =
      0.06; // about 3.5 degrees

  public synchronized Object view(BlobGroup aBG, long perspective,
                                  long mode)
  {
    // Unlike most view methods here, this returns the viewer rather than the token, and an
    // unlisted perspective draws nothing.
    if (perspective == 32L)
    {
      aBG.getBoundingBox().view(0, mode);
    }
    else if (perspective == 2L)
    {
      aBG.getPose().view(0, mode);
    }
    else if (perspective
             == 4194304L)
    {
      Enumeration iterator = aBG.getConstituents().elements();
      while (iterator.hasMoreElements())
      {
        RufConcreteObject rco =
            (RufConcreteObject) iterator.nextElement();
        rco.view(0, mode);
      }
    }
    else if (perspective == 131072L)
    {
      Enumeration iterator = aBG.getInternalVRSLinkList().elements();
      while (iterator.hasMoreElements())
      {
        VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink) iterator
                                         .nextElement();
        vrsl.view(0, mode);
      }
    }
    else if (perspective == 262144L)
    {
      Enumeration iterator = aBG.getExternalVRSLinkList().elements();
      while (iterator.hasMoreElements())
      {
        VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink) iterator
                                         .nextElement();
        vrsl.view(0, mode);
      }
    }
    return this;
  }

// Viewing clusters ************************************************

  public synchronized Object view(CircularArcPointCluster aCAPC,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {
    Arc arc = aCAPC.getArc();

    try {
      Graphics g = getGraphics();

      double d_x = arc.getArcXLoc();
      double d_y = arc.getArcYLoc();

      if (l_perspective == 16L)
      {
        int i_x = scaleToZoom(d_x);
        int i_y = scaleToZoom(d_y);

        g.drawOval(i_x - sm_i_pointViewRadius + 1, i_y - sm_i_pointViewRadius + 1,
                   sm_i_pointViewDiameter + 2,
                   sm_i_pointViewDiameter + 3);
        // This return still passes through the finally block, so the graphics are released.
        return aCAPC;
      }
      double d_extent = arc.getAngularExtent();

      double d_halfExtent =
          d_extent / 2.0;

      double d_orient = arc.getOrientation();

      // Arcs whose extent lies within plus or minus the threshold, in either direction, are drawn
      // as a straight line of the arc's length, centred on the arc location.
      if ( (d_extent <= msd_draw_arc_straight_extent)
           && (d_extent >= ( -msd_draw_arc_straight_extent)))
      {

        double d_len = arc.getArcLength();

        double d_halfx =
            (d_len / 2.0)
            * Fmath.cos(d_orient);

        double d_halfy =
            (d_len / 2.0)
            * Fmath.sin(d_orient);

        modeSet(arc, l_mode);

        // The sine term is added at the start and subtracted at the end because AWT y grows
        // downward. For a length of 10 at orientation 0, the line runs from x-5 to x+5 at the same
        // y.
        g.drawLine(scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy),
                   scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy));

        modeUnSet(l_mode);
        return aCAPC;
      }
      Circle acirc = new Circle();
      Geometry.circleParametersFromArcSpec(arc, acirc);

      double d_xRectCenter = acirc.getCenterX();

      double d_yRectCenter = acirc.getCenterY();

      double d_radius = acirc.getRadius();

      double d_widthHeight = 2.0 * d_radius;

      modeSet(aCAPC, l_mode);

      // drawArc takes the bounding square of the circle plus a start angle and extent in whole
      // degrees. Both are rounded, so a radius of 20 gives a 40-unit square before zoom. The
      // corner and the size are scaled separately, so they may round independently.
      g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
                scaleToZoom(d_yRectCenter - d_radius),
                scaleToZoom(d_widthHeight),
                scaleToZoom(d_widthHeight),
                (int) Fmath.round(Fmath.rtoD(d_orient
                                             - Fmath.
                                             sign(d_extent) *
                                             1.5707963705062866 -
                                             d_halfExtent)),
                (int) Fmath.round(Fmath.rtoD(d_extent)));
      modeUnSet(l_mode, g);
      return aCAPC;
    }
    finally
    {
      releaseGraphics();
    }
  }

  public synchronized Object view(BitmapObjectWordCluster aBOWC,
                                  long perspective, long mode)
  {
    // The centre circle of radius 5 is drawn for every perspective, before any
    // perspective-specific parts.
    s.viewCircle(aBOWC.getX(), aBOWC.getY(),
                  (float) 5.0, mode);

    if (perspective == 32L)
    {
      aBOWC.getBoundingBox().view(0, mode);
    }
    else if (perspective == 4194304L)
    {
      aBOWC.viewLeaves(mode);
    }
    else if (perspective
             == 8388608L || perspective == 0L)
    {
      aBOWC.viewLeaves(mode);
      aBOWC.getBoundingBox().view(0, mode);
    }
    return this;
  }

  public synchronized Object unview(BitmapObjectWordCluster aBOWC,
                                    long perspective)
  {
    // The centre circle is removed unconditionally, matching the circle that view draws for every
    // perspective.
    s.unViewCircle(aBOWC.getX(), aBOWC.getY(),
                    (float) 5.0);

    if (perspective == 32L)
    {
      aBOWC.getBoundingBox().unView(0);
    }
    else if (perspective == 4194304L)
    {
      aBOWC.unViewLeaves();
    }
    else if (perspective
             == 8388608L)
    {
      aBOWC.getBoundingBox().unView(0);
      aBOWC.unViewLeaves();
    }
    return this;
  }

  /**
   * view
   *
   * @param aPenStroke PenStroke
   * @param l_perspective long
   * @param l_mode long
   * @throws ViewingException
   * @return Object
   */
  public synchronized Object view(PenStroke aPenStroke,
                                  long l_perspective, long l_mode)
      throws ViewingException {
    if (l_perspective == 0) {
      // take the stroke's own color when the mode carries none
      if ( (l_mode & 0xffffffL) == 0) {
        Color typesColor = aPenStroke.getColor();
        if (typesColor != null) {
          // The low 24 bits of the mode carry an RGB colour; getRGB also returns alpha in the top
          // 8 bits, which the mask drops. Opaque red, 0xFFFF0000, becomes 0xFF0000 and is ORed in,
          // so any flag bits above bit 23 are kept.
          l_mode |= (typesColor.getRGB() & 0xffffffL);
        }
      }
      if (l_mode == 0) {
        view(aPenStroke.getPenPath(), l_perspective, l_mode);
      }
      else if ( (l_mode & 0x4000000000000000L) != 0) {
        if ( (l_mode & 0x8000000000000000L) != 0) {
          view(aPenStroke.getPenPath(), l_perspective, l_mode);
        }
        else {
          view(aPenStroke.getPenPath(), l_perspective, l_mode);
        }
      }
      else {
        if ( (l_mode & 0x8000000000000000L) != 0) {
          view(aPenStroke.getPenPath(), l_perspective, l_mode);
        }
        else {
          view(aPenStroke.getPenPath(), l_perspective, l_mode);
        }
      }
    }
    else {
      // A nonzero perspective is treated as a bit set, so one call may draw several parts. They
      // are drawn in this order: pose, segment, curve array, and ends.
      if ( (l_perspective & 2L) != 0) {
        view(aPenStroke.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective & 1L) != 0) {
        // This requires the pose to be an LSegment; any other pose type throws ClassCastException.
        view( (LSegment) aPenStroke.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective &
            8L) !=
          0) {
        Color typesColor;
        // Here the colour is substituted only when the whole mode is zero, and it replaces the
        // mode rather than being ORed in.
        if (l_mode == 0) {
          typesColor = aPenStroke.getColor();
          if (typesColor != null) {
            l_mode = (typesColor.getRGB() & 0xffffffL);
          }
        }
        view(aPenStroke.getPenPath().asCurveArray(), l_perspective, l_mode);
      }
      if ( (l_perspective & 0x1000000L) != 0) {
        view(aPenStroke.getPenPath().asCurveArray(), l_perspective, l_mode);
      }
      if ( (l_perspective & 0x40L) !=
          0) {
        // The ends are always drawn with perspective 1, whatever bits the caller passed.
        view(aPenStroke.getHeadEnd(), 1L, l_mode);
        view(aPenStroke.getTailEnd(), 1L, l_mode);
      }
    }
    return aPenStroke;
  }

  /**
   * view
   *
   * @param aPenDot PenDot
   * @param l_perspective long
   * @param l_mode long
   * @throws ViewingException
   * @return Object
   */
  public synchronized Object view(PenDot aPenDot, long l_perspective,
                                  long l_mode)
      throws ViewingException {
    if (l_perspective == 0) {
      // take the dot's own color when the mode carries none
      if ( (l_mode & 0xffffffL) == 0) {
        Color typesColor = aPenDot.getColor();
        if (typesColor != null) {
          l_mode |= (typesColor.getRGB() & 0xffffffL);
        }
      }
      if (l_mode == 0) {
        view(aPenDot.getPenPoint(), l_perspective, l_mode);
      }
      else if ( (l_mode & 0x4000000000000000L) != 0) {
        if ( (l_mode & 0x8000000000000000L) != 0) {
          view(aPenDot.getPenPoint(), l_perspective, l_mode);
        }
        else {
          view(aPenDot.getPenPoint(), l_perspective, l_mode);
        }
      }
      else {
        if ( (l_mode & 0x8000000000000000L) != 0) {
          view(aPenDot.getPenPoint(), l_perspective, l_mode);
        }
        else {
          view(aPenDot.getPenPoint(), l_perspective, l_mode);
        }
      }
    }
    else {
      // Every recognised bit draws the same pose, so a perspective with several of these bits
      // draws it more than once.
      if ( (l_perspective & 2L) != 0) {
        view(aPenDot.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective & 1L) != 0) {
        view(aPenDot.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective &
            8L) !=
          0) {
        view(aPenDot.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective & 0x1000000L) != 0) {
        view(aPenDot.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective & 0x40L) !=
          0) {
        view(aPenDot.getPose(), l_perspective, l_mode);
      }
    }
    return aPenDot;
  }

  public synchronized Object view(BoundingBox abbox, long l_perspective,
                                  long l_mode)
    throws ViewingException
  {

    try {
      Graphics g = getGraphics();

      modeSet(abbox, l_mode);

      // Only this bit is tested, so a filled box can be combined with other perspective bits.
      // Without the bit, the four edges are drawn as separate lines.
      if ( (l_perspective & 0x20000L) != 0)
      {
        // Width and height are differences of the scaled corners rather than a scaled size, so the
        // fill lands on the same pixels as the outline corners. If lower-right is above or left of
        // upper-left, the width or height is negative and AWT fills nothing.
        g.fillRect(scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightX()) -
                   scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightY()) -
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()));
      }
      else
      {
        g.drawLine(scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightX()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()));

        g.drawLine(scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightY()));

        g.drawLine(scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightY()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightX()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightY()));

        g.drawLine(scaleToZoom(abbox.getBoundingBoxLowerRightX()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightX()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightY()));
      }
      modeUnSet(l_mode);
    }
    finally {
      releaseGraphics();
    }

    return abbox;
  }

}
