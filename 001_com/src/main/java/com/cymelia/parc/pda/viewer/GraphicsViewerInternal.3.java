package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AbstractRegularTriangulation;
import com.cymelia.parc.pda.geometry.AlphaShapeFiltrationTreeNode;
import com.cymelia.parc.pda.geometry.AlphaTriangle;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.CF2AlphaTriangle;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.DirectedEdge;
import com.cymelia.parc.pda.geometry.EdgeLinkMCCCCurveArray;
import com.cymelia.parc.pda.geometry.Ellipse;
import com.cymelia.parc.pda.geometry.Face;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Junction;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.RegularTriangulationPoint;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.geometry.Triangle;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.EllipseGraphicObject;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Set;

/**
 * Draws geometry and graphic objects onto the context from getGraphics, converting model
 * coordinates with scaleToZoom. Each method that draws calls getGraphics inside try and
 * releaseGraphics in finally, so the release also runs after an early return or an exception.
 */
public class GraphicsViewerInternal extends Viewer {

    public float m_f_zoomFactor = 1.0F;

    protected static int sm_i_pointViewDiameter = 4;
    /**
     * Integer division: 4 gives 2, and an odd diameter such as 5 also gives 2.
     */
    protected static int sm_i_pointViewRadius = (sm_i_pointViewDiameter / 2);
    public BasicStroke m_width2_stroke = new BasicStroke(2.0f);

    public synchronized Object view(Circle aCircle, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            float f_radius = aCircle.getRadius();
            float f_rectX = aCircle.getCenterX() - f_radius;
            float f_rectY = aCircle.getCenterY() - f_radius;
            float f_widthHeight = 2.0F * f_radius;
            modeSet(aCircle, l_mode);
            g.drawOval(scaleToZoom(f_rectX), scaleToZoom(f_rectY),
                    scaleToZoom(f_widthHeight), scaleToZoom(f_widthHeight));
            // Reached only on normal completion, unlike releaseGraphics.
            modeUnSet(l_mode);
            return aCircle;
        }
        finally {
            releaseGraphics();
        }
    }

    public synchronized Object view(CircleGraphicObject aCGO, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();

            float f_radius = aCGO.getRadius();
            float f_rectX = aCGO.getCenterX() - f_radius;
            float f_rectY = aCGO.getCenterY() - f_radius;
            float f_widthHeight = 2.0F * f_radius;
            modeSet(aCGO, l_mode);
            // The fill perspective draws a filled circle
            if (l_perspective == 131072L) {
                g.fillOval(scaleToZoom(f_rectX), scaleToZoom(f_rectY),
                        scaleToZoom(f_widthHeight), scaleToZoom(f_widthHeight));
            } else {
                g.drawOval(scaleToZoom(f_rectX), scaleToZoom(f_rectY),
                        scaleToZoom(f_widthHeight), scaleToZoom(f_widthHeight));
            }
            modeUnSet(l_mode);
            return aCGO;
        }
        finally {
            releaseGraphics();
        }
    }

    public synchronized Object view(EllipseGraphicObject anEGO, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        // Delegates with the same perspective and mode; modeSet then receives the Ellipse, not the
        // graphic object.
        return view(anEGO.getEllipse(), l_perspective, l_mode);
    }

    public synchronized Object view(Ellipse anEllipse, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            double d_major_radius = anEllipse.getMajorRadius();
            double d_minor_radius = anEllipse.getMinorRadius();
            double d_ul_X = anEllipse.getCenterX() - d_major_radius;
            double d_ul_Y = anEllipse.getCenterY() - d_minor_radius;
            double d_width = 2.0 * d_major_radius;
            double d_height = 2.0 * d_minor_radius;
            modeSet(anEllipse, l_mode);
            // getGraphics must return a Graphics2D here, or the cast throws ClassCastException.
            Graphics2D g2d = (Graphics2D) g;
            // Only the transform is restored below; this wider stroke stays set on g.
            g2d.setStroke(m_width2_stroke);
            // find the center of the ellipse, used to rotate the orientated ellipse
            double center_x = d_ul_X + (d_width / 2.0);
            double center_y = d_ul_Y + (d_height / 2.0);
            // transform graphics context to rotate ellipse about center, by the orientation
            AffineTransform origTx = g2d.getTransform();
            // AWT screen y points down, so negating the angle turns a positive orientation
            // counter-clockwise on screen. The rotation is about the zoomed centre, so the oval
            // spins in place.
            g2d.rotate(-anEllipse.getOrientation(),
                    scaleToZoom(center_x), scaleToZoom(center_y));
            // Draw the ellipse using the untransformed coordinate systems
            g2d.drawOval(scaleToZoom(d_ul_X), scaleToZoom(d_ul_Y),
                    scaleToZoom(d_width), scaleToZoom(d_height));
            // Move coordinate system back
            g2d.setTransform(origTx);
            modeUnSet(l_mode);
            return anEllipse;
        }
        finally {
            releaseGraphics();
        }
    }

    public synchronized Object view(DirectedEdge aDirectedEdge, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try
        {
            Graphics g = getGraphics();
            IPoint src  = aDirectedEdge.getSource();
            IPoint dst  = aDirectedEdge.getTarget();
            modeSet(aDirectedEdge, l_mode);
            g.drawLine(scaleToZoom(src.getXf()), scaleToZoom(src.getYf()),
                    scaleToZoom(dst.getXf()), scaleToZoom(dst.getYf()));
            modeUnSet(l_mode);
            return aDirectedEdge;
        }
        finally {
            releaseGraphics();
        }
    }

    public synchronized Object view(CF2AlphaTriangle triangle, long l_perspective, long l_mode)
            throws ViewingException
    {
        if ((l_perspective & 0x80L) != 0) {
            try {
                Graphics g = getGraphics();
                int len = triangle.getConnectedFigures().size();
                // With fewer than two figures this returns without drawing the face; the finally
                // still releases graphics.
                if (len < 2) return triangle;
                // Arrays are sized before the loop fills one slot per figure, so both calls must
                // yield the same count. Two centres give one line; three or more give a closed
                // polygon.
                int[] Xs = new int[len], Ys = new int[len];
                int i = 0;
                for (ConnectedFigure2 cf2 : triangle.getConnectedFigures()) {
                    Point center = cf2.getBoundingBox().getCenter();
                    Xs[i] = scaleToZoom(center.getXf());
                    Ys[i] = scaleToZoom(center.getYf());
                    i++;
                }
                modeSet(triangle, l_mode);
                if (len == 2) {
                    g.drawLine(Xs[0], Ys[0], Xs[1], Ys[1]);
                } else {
                    g.drawPolygon(Xs, Ys, len);
                }
                modeUnSet(l_mode);
            }
            finally {
                releaseGraphics();
            }
        }
        // The cast selects the Face overload instead of recursing here. The triangle's own outline
        // is drawn after any connection lines.
        return view((Face) triangle, l_perspective, l_mode);
    }

    public synchronized Object view(Face aFace, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            List<DirectedEdge> dEdges = aFace.getDirectedEdges();
            int len = dEdges.size();
            // Vertices are the source of each edge in list order; drawPolygon closes the shape. An
            // empty edge list draws nothing.
            int[] Xs = new int[len], Ys = new int[len];
            for (int i = 0; i < len; i++) {
                Xs[i] = scaleToZoom(dEdges.get(i).getSource().getXf());
                Ys[i] = scaleToZoom(dEdges.get(i).getSource().getYf());
            }
            modeSet(aFace, l_mode);
            // Bit 0x20000 clear draws an outline; set fills.
            if ((l_perspective & 0x20000L) == 0) {
                g.drawPolygon(Xs, Ys, len);
            } else {
                g.fillPolygon(Xs, Ys, len);
            }
            modeUnSet(l_mode);
            return aFace;
        } finally {
            releaseGraphics();
        }
    }

    public synchronized Object view(AbstractRegularTriangulation<? extends Triangle, ? extends RegularTriangulationPoint> aRegTri, long l_perspective, long l_mode) throws ViewingException
    {
        if ((l_perspective & 0L) == 0) {
            Set<? extends Triangle> triangles = aRegTri.getTriangles();
            for (Triangle t : triangles) {
                // The overload is chosen from the static type Triangle, not the runtime class of
                // t.
                view(t, l_perspective, l_mode);
            }
            // Returns the viewer itself, unlike the other view methods, which return their
            // argument.
            return this;
        }

        return this;
    }

    public synchronized Object view(AlphaShapeFiltrationTreeNode<? extends AlphaTriangle> anAlphaShapeFiltrationTreeNode, long l_perspective, long l_mode) throws ViewingException {
        // Bit 0x2000000 draws every triangle; otherwise only the border edges are drawn.
        if ((l_perspective & 0x2000000L) != 0) {
            Set<? extends AlphaTriangle> triangles = anAlphaShapeFiltrationTreeNode.getTriangulation();
            for (AlphaTriangle triangle : triangles) {
                view(triangle, l_perspective, l_mode);
            }
            return anAlphaShapeFiltrationTreeNode;
        }

        Set<DirectedEdge> dedges = anAlphaShapeFiltrationTreeNode.getTriangulationBorderEdges();
        for (DirectedEdge dedge : dedges) {
            view(dedge, l_perspective, l_mode);
        }
        return anAlphaShapeFiltrationTreeNode;
    }

    /**
     * Static, so these dash lengths apply to every viewer instance.
     */
    static public int m_i_dash_on = 2;
    static public int m_i_dash_off = 6;

    static public void setDashOn(int i_dash_on) {
        m_i_dash_on = i_dash_on;
    }

    static public void setDashOff(int i_dash_off) {
        m_i_dash_off = i_dash_off;
    }

    // segment validity colours
    static public final Color m_valid_color = Color.cyan;
    static public final Color m_invalid_color = Color.red;

    /**
     * Shared buffer for the validity of spine segments; it is grown when a
     * spine has more points than it can hold.
     */
    static public boolean[] m_segment_validity_array = new boolean[2000];

    public synchronized Object view(Spine aSpine, long l_perspective, long l_mode) throws ViewingException {
        DList valid_segment_list = aSpine.getValidSegmentList();
        // Grows to exactly the spine's point count and is never shrunk. A 2500-point spine
        // replaces the 2000-entry buffer, and later calls keep the larger one.
        if (aSpine.getNumberOfPoints() > m_segment_validity_array.length) {
            m_segment_validity_array = new boolean[aSpine.getNumberOfPoints()];
        }
        // stuff validity information into a boolean array
        aSpine.stuffValidSegmentArray(m_segment_validity_array);
        try {
            Graphics g = getGraphics();
            float[] f_xPoints = aSpine.getXArray();
            float[] f_yPoints = aSpine.getYArray();
            int i_length = f_xPoints.length;
            if (i_length <= 0) return aSpine;

            modeSet(aSpine, l_mode);
            if (l_perspective != 16L) {
                // With a validity list, coloured segments replace the polyline. A single-point
                // spine gets no line.
                if (valid_segment_list == null && i_length > 1) {
                    g.drawPolyline(scaleToZoom(f_xPoints), scaleToZoom(f_yPoints), f_yPoints.length);
                }
                // Clamped to at least 0.25, then truncated, so the diameter is never negative but
                // can be 0.
                int dia = (int)Fmath.max(0.25f, scaleToZoom(0.25f));
                // Draw segment points, differently colored if valid
                int i_last_x = scaleToZoom(f_xPoints[0]);
                int i_last_y = scaleToZoom(f_yPoints[0]);
                for (int i = 0; i < i_length; i++) {
                    int i_x = scaleToZoom(f_xPoints[i]);
                    int i_y = scaleToZoom(f_yPoints[i]);
                    if (valid_segment_list != null) { //If the information is available 
                        // Reads entries up to the x-array length, but the buffer is sized from
                        // getNumberOfPoints, so the two counts must agree.
                        if (m_segment_validity_array[i]) { // Draw in the valid colour
                            // The colour is not restored after the loop, so the junction lines
                            // below use the colour of the last segment.
                            g.setColor(m_valid_color);
                        } else {
                            g.setColor(m_invalid_color);
                        }
                        g.drawLine(i_last_x, i_last_y, i_x, i_y);
                    }
                    // With bit 0x40 the first and last points are filled; all others are outlined.
                    if ((l_perspective & 0x40L) != 0 && (i == 0 || i == i_length - 1)) {
                        g.fillOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
                    } else {
                        g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
                    }
                    i_last_x = i_x;
                    i_last_y = i_y;
                }
                // draw junction tail, and head
                Junction junct = aSpine.getTailJunction();
                // A junction line is drawn only for a junction that exists and is not an end. The
                // tail links to point 0 and the head to the last point.
                if (junct != null && !junct.isEnd()) {
                    g.drawLine(scaleToZoom(junct.getXf()), scaleToZoom(junct.getYf()),
                            scaleToZoom(f_xPoints[0]), scaleToZoom(f_yPoints[0]));
                }
                junct = aSpine.getHeadJunction();
                if (junct != null && !junct.isEnd()) {
                    int i_last = f_xPoints.length - 1;
                    g.drawLine(scaleToZoom(f_xPoints[i_last]), scaleToZoom(f_yPoints[i_last]),
                            scaleToZoom(junct.getXf()), scaleToZoom(junct.getYf()));
                }
            } else {
                // Only a perspective of exactly 16 draws a small marker at the bounding-box
                // midpoint instead of the points.
                float m_x = (aSpine.getBoundingBoxUpperLeftX() + aSpine.getBoundingBoxLowerRightX()) / 2.0F;
                float m_y = (aSpine.getBoundingBoxUpperLeftY() + aSpine.getBoundingBoxLowerRightY()) / 2.0F;
                int i_x = scaleToZoom(m_x);
                int i_y = scaleToZoom(m_y);
                g.drawOval(i_x - sm_i_pointViewRadius, i_y - sm_i_pointViewRadius, sm_i_pointViewDiameter, sm_i_pointViewDiameter);
            }
            modeUnSet(l_mode);
            return aSpine;
        }
        finally {
            releaseGraphics();
        }
    }

    /**
     * Same drawing as view(Spine) without validity colouring; the polyline is always drawn when
     * there are two or more points.
     */
    public synchronized Object actual_view(Spine aSpine, long l_perspective, long l_mode) throws ViewingException {
        try {
            Graphics g = getGraphics();
            float[] f_xPoints = aSpine.getXArray();
            float[] f_yPoints = aSpine.getYArray();
            int i_length = f_xPoints.length;
            if (i_length <= 0) return aSpine;

            modeSet(aSpine, l_mode);
            if (l_perspective != 16L) {
                if (i_length > 1) {
                    g.drawPolyline(scaleToZoom(f_xPoints), scaleToZoom(f_yPoints), f_yPoints.length);
                }
                int dia = (int)Fmath.max(0.25f, scaleToZoom(0.25f));
                // Draw segment points     
                for (int i = 0; i < i_length; i++) {
                    int i_x = scaleToZoom(f_xPoints[i]);
                    int i_y = scaleToZoom(f_yPoints[i]);
                    if ((l_perspective & 0x40L) != 0 && (i == 0 || i == i_length - 1)) {
                        g.fillOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
                    } else {
                        g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
                    }
                }
                // draw junction tail, and head
                Junction junct = aSpine.getTailJunction();
                if (junct != null && !junct.isEnd()) {
                    g.drawLine(scaleToZoom(junct.getXf()), scaleToZoom(junct.getYf()),
                            scaleToZoom(f_xPoints[0]), scaleToZoom(f_yPoints[0]));
                }
                junct = aSpine.getHeadJunction();
                if (junct != null && !junct.isEnd()) {
                    int i_last = f_xPoints.length - 1;
                    g.drawLine(scaleToZoom(f_xPoints[i_last]), scaleToZoom(f_yPoints[i_last]),
                            scaleToZoom(junct.getXf()), scaleToZoom(junct.getYf()));
                }
            } else {
                float m_x = (aSpine.getBoundingBoxUpperLeftX() + aSpine.getBoundingBoxLowerRightX()) / 2.0F;
                float m_y = (aSpine.getBoundingBoxUpperLeftY() + aSpine.getBoundingBoxLowerRightY()) / 2.0F;
                int i_x = scaleToZoom(m_x);
                int i_y = scaleToZoom(m_y);
                g.drawOval(i_x - sm_i_pointViewRadius, i_y - sm_i_pointViewRadius, sm_i_pointViewDiameter, sm_i_pointViewDiameter);
            }
            modeUnSet(l_mode);
            return aSpine;
        }
        finally {
            releaseGraphics();
        }
    }

    public synchronized Object view(CurveArray aCurve, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            float[][] f_points = new float[2][];
            aCurve.getXYArrays(f_points);
            float[] f_xPoints = f_points[0];
            float[] f_yPoints = f_points[1];
            int i_length = f_xPoints.length;
            if (i_length <= 0) return aCurve;
            modeSet(aCurve, l_mode);
            // Perspectives are matched by equality in this chain, so a value with any extra bit
            // set skips the dotted, centre and box branches. The 0x40 and 0x20000000 bits only
            // take effect in the last branch.
            if (l_perspective == 16777216L) {
                boolean on_p = true; //Starts with a point
                // Dash counters count curve points, not pixels, and the > tests lengthen each run.
                // With the defaults 2 and 6, points 0–3 are drawn, 4–10 skipped and 11–13 drawn.
                // The first on-run has dash_on+2 points, later on-runs dash_on+1, and off-runs
                // dash_off+1.
                for (int i = 0, onoff = 0; i < i_length; i++) {
                    if (on_p) {
                        int i_x = scaleToZoom(f_xPoints[i]);
                        int i_y = scaleToZoom(f_yPoints[i]);
                        // A zero-length line marks the single point.
                        g.drawLine(i_x, i_y, i_x, i_y);
                    }
                    if (on_p && onoff > m_i_dash_on) {
                        onoff = 0;
                        on_p = !on_p;
                    }
                    if (!on_p && onoff > m_i_dash_off) {
                        onoff = 0;
                        on_p = !on_p;
                    }
                    onoff++;
                }
            } else if (l_perspective == 16L) {
                float m_x = (aCurve.getBoundingBoxUpperLeftX() + aCurve.getBoundingBoxLowerRightX()) / 2.0F;
                float m_y = (aCurve.getBoundingBoxUpperLeftY() + aCurve.getBoundingBoxLowerRightY()) / 2.0F;
                int i_x = scaleToZoom(m_x);
                int i_y = scaleToZoom(m_y);
                // The 1×2 oval has its top-left corner at the midpoint, not centred on it.
                g.drawOval(i_x, i_y, 1, 2);
            } else if (l_perspective == 32L) {
                BoundingBox bbox = aCurve.getBoundingBox();
                // Perspective 0 is passed, so no perspective bits reach the box view.
                view(bbox, 0L, l_mode);
            } else if (m_f_zoomFactor < 4.0) {
                g.drawPolyline(scaleToZoom(f_xPoints), scaleToZoom(f_yPoints), f_yPoints.length);
            } else {
                int dia = (int)Fmath.max(0.25f, scaleToZoom(0.25f));
                // Draw the points, colouring them by index when requested
                int i_prevX = 0;
                int i_prevY = 0;
                for (int i = 0; i < i_length; i++) {
                    int i_x = scaleToZoom(f_xPoints[i]);
                    int i_y = scaleToZoom(f_yPoints[i]);
                    if ((l_perspective & 0x40L) != 0 && (i == 0 || i == i_length - 1)) {
                        g.fillOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
                    } else {
                        g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
                    }
                    if ((l_perspective & 0x20000000L) != 0) {
                        Color theColor = g.getColor();
                        // The inner dot is 2 smaller; when dia is below 2 the size is zero or
                        // negative and fillOval draws nothing. Colour cycles by index: 0 red, 1
                        // green, 2 blue, 3 red.
                        int diaMinus2 = dia - 2;
                        switch (i % 3) {
                            case 0:
                                g.setColor(Color.red);
                                break;
                            case 1:
                                g.setColor(Color.green);
                                break;
                            case 2:
                                g.setColor(Color.blue);
                                break;
                        }
                        g.fillOval(i_x - diaMinus2 / 2, i_y - diaMinus2 / 2,
                                diaMinus2, diaMinus2);
                        // The previous point starts at 0,0, so index 0 is skipped to avoid a line
                        // from the origin.
                        if (i > 0) {
                            g.drawLine(i_prevX, i_prevY, i_x, i_y);
                        }
                        // Restores the mode colour for the outline of the next point.
                        g.setColor(theColor);
                        i_prevX = i_x;
                        i_prevY = i_y;
                    }
                }
            }
            modeUnSet(l_mode);
            return aCurve;
        }
        finally {
            releaseGraphics();
        }
    }
    /**
     * View a MCCC curve.
     * @param aCurve MCCCCurveArray
     * @param l_perspective long
     * @param l_mode long
     * @throws ViewingException
     * @return Object
     */
    public synchronized Object view(MCCCCurveArray aCurve, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            // x0h and every table offset are halved, so x0h 21 starts at 10.5 and an offset of 1
            // moves 0.5.
            float x = aCurve.x0h / 2.0F;
            float y = aCurve.y0h / 2.0F;
            int[] cc_array = aCurve.cc_array;
            // A length of 0 or less draws nothing; a length of 1 draws only the start point.
            if (aCurve.length <= 0) return aCurve;
            modeSet(aCurve, l_mode);
            int dia;
            // Strictly greater: at zoom exactly 4.0 the diameter is 1, while the CurveArray view
            // already draws scaled points at that zoom.
            if (m_f_zoomFactor > 4.0) { //Need to see if the circles get large
                dia = (int)Fmath.max(0.25f, scaleToZoom(0.25f));
            } else { //Circles are small and so draw circles is wasteful
                dia = 1;
            }
            int i_x = scaleToZoom(x);
            int i_y = scaleToZoom(y);
            // Draw the initial point
            g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
            // Entry 0 is not used as a direction. Each later entry must be a valid index into both
            // offset tables, and the position is a running float sum.
            for (int cc_ptr = 1; cc_ptr < aCurve.length; cc_ptr++) {
                int d = cc_array[cc_ptr];
                x += MCCCCurveArray.MCCC_DIR_XH_OFFSET_TABLE[d] / 2.0F;
                y += MCCCCurveArray.MCCC_DIR_YH_OFFSET_TABLE[d] / 2.0F;
                i_x = scaleToZoom(x);
                i_y = scaleToZoom(y);
                g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
            }
            modeUnSet(l_mode);
            return aCurve;
        }
        finally {
            releaseGraphics();
        }
    }

    /**
     * Drawn like the MCCCCurveArray view, using the same direction offset tables.
     */
    public synchronized Object view(EdgeLinkMCCCCurveArray aCurve, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            float x = aCurve.x0h / 2.0F;
            float y = aCurve.y0h / 2.0F;
            int[] cc_array = aCurve.cc_array;
            if (aCurve.length <= 0) return aCurve;
            modeSet(aCurve, l_mode);
            int dia;
            if (m_f_zoomFactor > 4.0) { //Need to see if the circles get large
                dia = (int)Fmath.max(0.25f, scaleToZoom(0.25f));
            } else { //Circles are small and so draw circles is wasteful
                dia = 1;
            }
            int i_x = scaleToZoom(x);
            int i_y = scaleToZoom(y);
            g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia); // Draw the initial point 

            for (int cc_ptr = 1; cc_ptr < aCurve.length; cc_ptr++) {
                int d = cc_array[cc_ptr];
                x += MCCCCurveArray.MCCC_DIR_XH_OFFSET_TABLE[d] / 2.0F;
                y += MCCCCurveArray.MCCC_DIR_YH_OFFSET_TABLE[d] / 2.0F;
                i_x = scaleToZoom(x);
                i_y = scaleToZoom(y);
                g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
            }
            modeUnSet(l_mode);
            return aCurve;
        }
        finally {
            releaseGraphics();
        }
    }

}
