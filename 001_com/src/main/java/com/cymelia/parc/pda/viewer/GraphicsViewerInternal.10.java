package com.cymelia.parc.pda.viewer;
import com.cymelia.parc.pda.beliefNetworks.AlignmentVCSelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.CornerTieMRFNode;
import com.cymelia.parc.pda.beliefNetworks.CornerVCSelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.EndContourMRFNode;
import com.cymelia.parc.pda.beliefNetworks.NWaySelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.NullVirtualContourMRFNode;
import com.cymelia.parc.pda.beliefNetworks.TwoWaySelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.VirtualContourMRFNode;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.tokens.graphicObjects.RectangleGraphicObject;
import com.cymelia.parc.pda.viewer.exception.ViewingException;
import java.awt.Graphics;
import java.util.Enumeration;

/**
 * This class draws belief-network nodes with AWT. Each view converts model coordinates through
 * scaleToZoom, draws lines about two pixels thick by repeating them at one-pixel offsets, and
 * returns the node it was given.
 */
public class GraphicsViewerInternal extends Viewer {

    // arcs whose angular extent (rads) is within this bound are drawn as straight lines
    public static double msd_draw_arc_straight_extent = 0.06;

    /**
    * @return always the given node
    */
    public synchronized Object view( VirtualContourMRFNode aVirtualContourMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        Arc arc = aVirtualContourMRFNode.getArc();
        // The length is read before any drawing so that the finally block can put it back.
        double arc_length_storage = arc.getArcLength();
        int dominant_state =
          aVirtualContourMRFNode.setStateToDominantBelief();
        if ( dominant_state == 0 ) {
            // draw nothing here in this case
            return aVirtualContourMRFNode;
        }
        // The finally block runs on every path past this point, so releaseGraphics always pairs
        // with getGraphics. The early return above happens before getGraphics, so nothing needs
        // releasing there.
        try {
            Graphics g = getGraphics();
            modeSet( aVirtualContourMRFNode, l_mode );
            // for convenience, get at most commonly used parms
            double d_x      = arc.getArcXLoc();
            double d_y      = arc.getArcYLoc();
            arc_length_storage = arc.getArcLength();
            double viewing_arc_length = arc_length_storage;
            arc.setArcLength( (float)viewing_arc_length );
            double d_curvature = (double) arc.getCurvature();
            double   d_arc_length      = (double) arc.getArcLength();
            // The extent in radians is length times curvature. For example, length 20 with
            // curvature 0.01 gives 0.2, which is drawn as an arc; curvature 0.002 gives 0.04,
            // which is drawn as a line.
            double   d_extent      = d_arc_length * d_curvature;    // rads
            double   d_halfExtent = d_extent / 2.0;       // rads
            double   d_orient      = (double) arc.getOrientation();
            // States 1 to 3 and 4 to 6 map alike, to indicator (state - 1) mod 3. Any other
            // nonzero state draws the contour with no indicator.
            if (dominant_state == 1
                    ||
                    dominant_state == 4) {
                drawContourTypeIndicator( arc, 0, g );
            }
            else if (dominant_state == 2
                    ||
                    dominant_state == 5) {
                drawContourTypeIndicator( arc, 1, g );
            }
            else if (dominant_state == 3 || dominant_state == 6) {
                drawContourTypeIndicator(arc, 2, g);
            }

            // The band is symmetric because a negative extent only means the arc turns the other
            // way.
            if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent) {
                // nearly straight, draw a line
                double d_len = arc.getArcLength();
                // The endpoints sit half the length each side of the center along the orientation,
                // with y flipped for the screen. For example, orientation pi/2 and length 10 run
                // from (x, y+5) up to (x, y-5).
                double d_halfx = ((d_len/2.0) * Fmath.cos(d_orient));
                double d_halfy = ((d_len/2.0) * Fmath.sin(d_orient));
                g.drawLine(
                        scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy),
                        scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy));
                // draw over one, so the line is two pixels thick
                g.drawLine(
                        scaleToZoom(d_x - d_halfx) + 1, scaleToZoom(d_y + d_halfy),
                        scaleToZoom(d_x + d_halfx) + 1, scaleToZoom(d_y - d_halfy));
                g.drawLine(
                        scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy) + 1,
                        scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy) + 1);
                g.drawLine(
                        scaleToZoom(d_x - d_halfx) + 1, scaleToZoom(d_y + d_halfy) + 1,
                        scaleToZoom(d_x + d_halfx) + 1, scaleToZoom(d_y - d_halfy) + 1);

            } else {
                // draw an arc
                Circle acirc = new Circle();
                Geometry.circleParametersFromArcSpec( arc, acirc );
                double d_xRectCenter = acirc.getCenterX();
                double d_yRectCenter = acirc.getCenterY();
                double d_radius = acirc.getRadius();
                double d_widthHeight = 2.0*d_radius;
                // AWT takes the bounding box's top-left corner and angles in degrees
                // counter-clockwise. The orientation is the tangent at the arc's midpoint, so the
                // midpoint lies a quarter turn from it, and the arc starts half the extent before
                // that. For example, orientation 0 and extent 0.4 rad give start -101 degrees and
                // sweep 23 degrees, centred on -90 degrees.
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius),
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight),
                        // start angle in degrees, from the arc orientation
                        // less a quarter turn toward the center and half the extent
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        (int) Fmath.round(Fmath.rtoD(d_extent)));
                // redraw slightly shifted to thicken the line
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight) - 2,
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        (int) Fmath.round(Fmath.rtoD(d_extent)));
                // Insetting by one pixel on each side and shrinking the size by two keeps the same
                // center, which traces a concentric circle one pixel smaller. If the zoomed size
                // drops below two, AWT draws nothing for these copies.
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius) + 1,
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight) - 2,
                        scaleToZoom(d_widthHeight) - 2,
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        (int) Fmath.round(Fmath.rtoD(d_extent)));
            }
            modeUnSet( l_mode );
        } finally {
            // The arc belongs to the node, so the length read at entry is restored, stored as a
            // float.
            arc.setArcLength( (float)arc_length_storage );
            releaseGraphics();
        }
        return aVirtualContourMRFNode;
    }

    /**
    * @return always the given node
    */
    public synchronized Object view( CornerTieMRFNode aCornerTieMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        Arc arc = aCornerTieMRFNode.getArc();
        double arc_length_storage = arc.getArcLength();
        int dominant_state =
          aCornerTieMRFNode.setStateToDominantBelief();
        if ( dominant_state == 0 ) {
            // draw nothing here in this case
            return aCornerTieMRFNode;
        }
        try {
            Graphics g = getGraphics();
            modeSet( aCornerTieMRFNode, l_mode );
            // for convenience, get at most commonly used parms
            double d_x      = arc.getArcXLoc();
            double d_y      = arc.getArcYLoc();
            arc_length_storage = arc.getArcLength();
            double viewing_arc_length = arc_length_storage;
            arc.setArcLength( (float)viewing_arc_length );
            double d_curvature = (double) arc.getCurvature();
            double   d_arc_length      = (double) arc.getArcLength();
            double   d_extent      = d_arc_length * d_curvature;    // rads
            double   d_halfExtent = d_extent / 2.0;       // rads
            double   d_orient      = (double) arc.getOrientation();
            // Only states 1 to 3 get an indicator here. Higher states draw the contour alone.
            if ( dominant_state == 1 ) {
                drawContourTypeIndicator( arc, 0, g );
            }
            else if ( dominant_state == 2 ) {
                drawContourTypeIndicator( arc, 1, g );
            }
            else if ( dominant_state == 3 ) {
                drawContourTypeIndicator( arc, 2, g );
            }
            if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent) {
                // nearly straight, draw a line
                double d_len = arc.getArcLength();
                double d_halfx = ((d_len/2.0) * Fmath.cos(d_orient));
                double d_halfy = ((d_len/2.0) * Fmath.sin(d_orient));
                g.drawLine(
                        scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy),
                        scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy));
                // draw over one, so the line is two pixels thick
                g.drawLine(
                        scaleToZoom(d_x - d_halfx) + 1, scaleToZoom(d_y + d_halfy),
                        scaleToZoom(d_x + d_halfx) + 1, scaleToZoom(d_y - d_halfy));
                g.drawLine(
                        scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy) + 1,
                        scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy) + 1);
                g.drawLine(
                        scaleToZoom(d_x - d_halfx) + 1, scaleToZoom(d_y + d_halfy) + 1,
                        scaleToZoom(d_x + d_halfx) + 1, scaleToZoom(d_y - d_halfy) + 1);

            } else {
                // draw an arc
                Circle acirc = new Circle();
                Geometry.circleParametersFromArcSpec( arc, acirc );
                double d_xRectCenter = acirc.getCenterX();
                double d_yRectCenter = acirc.getCenterY();
                double d_radius = acirc.getRadius();
                double d_widthHeight = 2.0*d_radius;
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius),
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight),
                        // start angle in degrees, from the arc orientation
                        // less a quarter turn toward the center and half the extent
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        (int) Fmath.round(Fmath.rtoD(d_extent)));
                // redraw slightly shifted to thicken the line
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight) - 2,
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        (int) Fmath.round(Fmath.rtoD(d_extent)));
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius) + 1,
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight) - 2,
                        scaleToZoom(d_widthHeight) - 2,
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        (int) Fmath.round(Fmath.rtoD(d_extent)));
            }
            modeUnSet( l_mode );
        } finally {
            arc.setArcLength( (float)arc_length_storage );
            releaseGraphics();
        }
        return aCornerTieMRFNode;
    }

    public synchronized Object view( NullVirtualContourMRFNode aNullVirtualContourMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        // the null node is drawn through its viewing rectangle
        RectangleGraphicObject rgo = aNullVirtualContourMRFNode.getViewingRGO();
        // This nested call re-enters this object's monitor, which Java allows for synchronized
        // methods.
        view( rgo, l_perspective, l_mode );
        return aNullVirtualContourMRFNode;
    }

    /**
     * Selector nodes have no drawing of their own, and Graphics is never acquired for them.
     */
    public synchronized Object view( CornerVCSelectorMRFNode aCornerVCSelectorMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        // nothing drawn
        return aCornerVCSelectorMRFNode;
    }

    public synchronized Object view( AlignmentVCSelectorMRFNode anAlignmentVCSelectorMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        // nothing drawn
        return anAlignmentVCSelectorMRFNode;
    }

    public synchronized Object view( NWaySelectorMRFNode anNWaySelectorMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        // nothing drawn
        return anNWaySelectorMRFNode;
    }

    public synchronized Object view( TwoWaySelectorMRFNode aTwoWaySelectorMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        // nothing drawn
        return aTwoWaySelectorMRFNode;
    }

    public static double CONTOUR_INTERP_AMODAL_DASH_LENGTH = 10.;
    /**
     * The field is static, so this changes the value for every viewer at once.
     */
    public static void setContourInterpDashLength( double val ) {
        CONTOUR_INTERP_AMODAL_DASH_LENGTH = val;
    }

    /**
     * @return always the given node
     */
    public synchronized Object view( EndContourMRFNode aContourEndMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        // Unlike the other contour views, state 0 is not skipped here. It draws indicator 0.
        int dominant_state =
                aContourEndMRFNode.setStateToDominantBelief();
        try {
            Graphics g = getGraphics();
            modeSet(aContourEndMRFNode, l_mode);
            Arc arc = aContourEndMRFNode.getEndToken().getArc();
            // for convenience, get at most commonly used parms
            double d_x = arc.getArcXLoc();
            double d_y = arc.getArcYLoc();
            // The extent comes from the arc itself here, not from length times curvature.
            double d_extent = arc.getAngularExtent();
            double d_arclength = arc.getArcLength();
            // Extensions are measured in sixths of the token's arc length. For example, an arc
            // length of 30 gives a dash of 5, and extensions reach about six dashes past the end.
            double dash_length = d_arclength / 6.0;
            double d_halfExtent = d_extent / 2.0; // rads

            double d_orient = (double) arc.getOrientation();
            // This perspective draws only a line to each partner end and returns. The return
            // inside the try still releases the graphics.
            if (l_perspective == 128L) {
                // draw only a line to each partner end
                SimpleEndToken set = aContourEndMRFNode.getEndToken();
                // The node type is named by a string, so renaming or moving EndContourMRFNode will
                // not be caught by the compiler here.
                Enumeration partner_iterator =
                        aContourEndMRFNode.getNeighborNodesOfType("com.cymelia.parc.pda.beliefNetworks.EndContourMRFNode").elements();
                while (partner_iterator.hasMoreElements()) {
                    EndContourMRFNode partner_ecmrfn =
                            (EndContourMRFNode) partner_iterator.nextElement();
                    SimpleEndToken partner_set =
                            partner_ecmrfn.getEndToken();
                    g.drawLine(scaleToZoom(set.getXLoc()),
                            scaleToZoom(set.getYLoc()),
                            scaleToZoom(partner_set.getXLoc()),
                            scaleToZoom(partner_set.getYLoc()));
                }
                return aContourEndMRFNode;
            }

            // The state packs two choices. State mod 3 picks the contour type indicator (0, 3, 6,
            // 9 give 0; 1, 4, 7, 10 give 1; 2, 5, 8, 11 give 2), and state div 3 picks the
            // extension drawn below (3 to 5 solid, 6 to 8 dashed, 0 to 2 and 9 to 11 none). For
            // example, state 7 gives indicator 1 with a dashed extension. States outside 0 to 11
            // draw no indicator and no extension, but the contour itself is still drawn.
            if ( dominant_state == 0 ||
                    dominant_state == 9 ||
                    dominant_state == 6 ||
                    dominant_state == 3 ) {
                drawContourTypeIndicator( arc, 0, g );
            } else if ( dominant_state == 2 ||
                    dominant_state == 5 ||
                    dominant_state == 8 ||
                    dominant_state == 11 ) {
                drawContourTypeIndicator( arc, 2, g );
            } else if ( dominant_state == 1 ||
                    dominant_state == 10 ||
                    dominant_state == 7 ||
                    dominant_state == 4 ) {
                drawContourTypeIndicator( arc, 1, g );
            }
            if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent) {
                // nearly straight, draw a line
                double d_len = arc.getArcLength();
                double d_halfx = ((d_len/2.0) * Fmath.cos(d_orient));
                double d_halfy = ((d_len/2.0) * Fmath.sin(d_orient));

                g.drawLine(
                        scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy),
                        scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy));
                // draw over one, so the line is two pixels thick
                g.drawLine(
                        scaleToZoom(d_x - d_halfx) + 1, scaleToZoom(d_y + d_halfy),
                        scaleToZoom(d_x + d_halfx) + 1, scaleToZoom(d_y - d_halfy));
                g.drawLine(
                        scaleToZoom(d_x - d_halfx), scaleToZoom(d_y + d_halfy) + 1,
                        scaleToZoom(d_x + d_halfx), scaleToZoom(d_y - d_halfy) + 1);
                g.drawLine(
                        scaleToZoom(d_x - d_halfx) + 1, scaleToZoom(d_y + d_halfy) + 1,
                        scaleToZoom(d_x + d_halfx) + 1, scaleToZoom(d_y - d_halfy) + 1);

                // draw the vc extension here
                double extend_dx = dash_length * Fmath.cos(d_orient);
                // The y step is negated because screen y grows downward.
                double extend_dy = -dash_length * Fmath.sin(d_orient);
                if (dominant_state == 3 ||
                        dominant_state == 4 ||
                        dominant_state == 5) {
                    // The int casts truncate only the starting offset. With orientation 0 and dash
                    // 5, the solid segment runs from 5 to 35 past the end at d_x + d_halfx, a
                    // single pixel wide.
                    int dxsp = (int) extend_dx; int dysp = (int) extend_dy;
                    g.drawLine(
                            scaleToZoom(d_x + dxsp + d_halfx), scaleToZoom(d_y + dysp -  d_halfy),
                            scaleToZoom(d_x + dxsp + d_halfx + 6 * extend_dx), scaleToZoom(d_y + dysp - d_halfy + 6 * extend_dy));


                } else if (dominant_state == 7 ||
                        dominant_state == 6 ||
                        dominant_state == 8) {
                    // The dashes cover 1 to 2, 3 to 4 and 5 to 6 dash lengths past the same end.
                    // With dash 5 that is +5 to +10, +15 to +20 and +25 to +30.
                    g.drawLine(
                            scaleToZoom(d_x + d_halfx + extend_dx), scaleToZoom(d_y - d_halfy + extend_dy),
                            scaleToZoom(d_x + d_halfx + 2 * extend_dx), scaleToZoom(d_y - d_halfy + 2 * extend_dy));
                    g.drawLine(
                            scaleToZoom(d_x + d_halfx + 3 * extend_dx), scaleToZoom(d_y - d_halfy + 3 * extend_dy),
                            scaleToZoom(d_x + d_halfx + 4 * extend_dx), scaleToZoom(d_y - d_halfy + 4 * extend_dy));
                    g.drawLine(
                            scaleToZoom(d_x + d_halfx + 5 * extend_dx), scaleToZoom(d_y - d_halfy + 5 * extend_dy),
                            scaleToZoom(d_x + d_halfx + 6 * extend_dx), scaleToZoom(d_y - d_halfy + 6 * extend_dy));
                }
            } else {
                // draw an arc
                Circle acirc = new Circle();
                Geometry.circleParametersFromArcSpec( arc, acirc );
                double d_xRectCenter = acirc.getCenterX();
                double d_yRectCenter = acirc.getCenterY();
                double d_radius = acirc.getRadius();
                double d_widthHeight = 2.0*d_radius;
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius),
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight),
                        // start angle in degrees, from the arc orientation
                        // less a quarter turn toward the center and half the extent
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                - (Fmath.sign(d_extent) * (float) (Math.PI/2.0))
                                - d_halfExtent)),

                        (int) Fmath.round(Fmath.rtoD(d_extent)));

                // redraw slightly shifted to thicken the line
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight) - 2,
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                - (Fmath.sign(d_extent) * (float) (Math.PI/2.0))
                                - d_halfExtent)),

                        (int) Fmath.round(Fmath.rtoD(d_extent)));

                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius)+1,
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight) - 2,
                        scaleToZoom(d_widthHeight) - 2,
                        (int) Fmath.round(Fmath.rtoD(d_orient
                                - (Fmath.sign(d_extent) * (float) (Math.PI/2.0))
                                - d_halfExtent)),

                        (int) Fmath.round(Fmath.rtoD(d_extent)));

                // The start angle is the arc's midpoint angle advanced by half the arc length plus
                // one dash, divided by the radius. It therefore begins one dash past the end of
                // the main arc that the sweep reaches, whichever sign the extent has.
                if (dominant_state == 4
                        || dominant_state == 3
                        || dominant_state == 5 ) {
                    // extend arc continues as extended arc with greater angular extent
                    double extend_theta_start = d_orient - Fmath.sign(d_extent) * (float) (Math.PI/2.0) + Fmath.sign(d_extent) * ((arc.getArcLength()/2.0) + dash_length) / d_radius;
                    // The sweep is six dash lengths turned into an angle on this circle and capped
                    // at pi/4. For example, with dash 5 and radius 50 it is 0.6 rad, drawn as 34
                    // degrees; with radius 20 the 1.5 rad is cut to 45 degrees. The sign follows
                    // the main arc so the extension keeps its direction of turn.
                    double extend_theta_extent = Fmath.sign(d_extent) * Fmath.min((6 * dash_length) / d_radius, Fmath.min(6 * dash_length / d_radius, (float) (Math.PI/4.0)));

                    g.drawArc(
                            scaleToZoom(d_xRectCenter - d_radius),
                            scaleToZoom(d_yRectCenter - d_radius),
                            scaleToZoom(d_widthHeight),
                            scaleToZoom(d_widthHeight),
                            (int) Fmath.round(Fmath.rtoD(extend_theta_start)),
                            (int) Fmath.round(Fmath.rtoD(extend_theta_extent)));

                } else if ( dominant_state == 7
                        || dominant_state == 6
                        || dominant_state == 8 ) {
                    // extension drawn as dashes along the same circle

                    double theta_st = d_orient -
                                        Fmath.sign(d_extent)*(float) (Math.PI/2.0) + d_halfExtent;
                    double dtheta = Fmath.sign(d_extent) * dash_length / d_radius;
                    double theta1 =  theta_st + dtheta;
                    double theta2 =  theta_st + 2 * dtheta;
                    int i_x1 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta1));
                    // Y is subtracted because screen y grows downward while these angles turn
                    // counter-clockwise.
                    int i_y1 = scaleToZoom(d_yRectCenter - d_radius * Fmath.sin(theta1));
                    int i_x2 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta2));
                    int i_y2 = scaleToZoom(d_yRectCenter - d_radius * Fmath.sin(theta2));

                    g.drawLine(i_x1, i_y1, i_x2, i_y2);
                    theta1 = theta_st + 3 * dtheta;
                    theta2 = theta_st + 4 * dtheta;
                    i_x1 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta1));
                    i_y1 = scaleToZoom(d_yRectCenter - d_radius * Fmath.sin(theta1));
                    i_x2 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta2));
                    i_y2 = scaleToZoom(d_yRectCenter - d_radius * Fmath.sin(theta2));

                    g.drawLine(i_x1, i_y1, i_x2, i_y2);
                    theta1 = theta_st + 5 * dtheta;
                    theta2 = theta_st + 6 * dtheta;
                    i_x1 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta1));
                    i_y1 = scaleToZoom(d_yRectCenter - d_radius * Fmath.sin(theta1));
                    i_x2 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta2));
                    i_y2 = scaleToZoom(d_yRectCenter - d_radius * Fmath.sin(theta2));

                    g.drawLine(i_x1, i_y1, i_x2, i_y2);

                }
            }
            modeUnSet( l_mode );
        } finally {
            releaseGraphics();
        }
        return aContourEndMRFNode;
    }
    /**
     * whether contour type shading is drawn
     */
    public static boolean m_draw_shading = true;
}
