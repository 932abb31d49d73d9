/*
 * Draws many kinds of geometric, token, clustering, model and belief-network objects onto the
 * Graphics of a Swing component, with one overloaded view method per object type. Each drawing
 * method borrows the shared Graphics through the reference-counted getGraphics and releaseGraphics
 * pair inside try/finally. It brackets its drawing with modeSet and modeUnSet, so the colour comes
 * from the mode word, the selection colour or a per-class colour table. Model coordinates become
 * pixels through the scaleToZoom overloads and the zoom factor. A perspective word of bit flags
 * chooses which aspect of an object is drawn, and compound objects recurse into view calls on
 * their parts or call the parts' own view methods. Static helpers convert between session
 * perspectives and session id strings, and build temporary line and circle objects for quick
 * drawing.
 */
package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.HashMap;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.tokens.graphicObjects.ArcGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageFilter;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.clustering.BitmapObjectWordCluster;
import com.cymelia.parc.pda.clustering.BlobGroup;
import com.cymelia.parc.pda.clustering.CircularArcPointCluster;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.LSegment;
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
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.Enumeration;
import com.cymelia.parc.pda.geometry.AbstractRegularTriangulation;
import com.cymelia.parc.pda.geometry.AlphaShapeFiltrationTreeNode;
import com.cymelia.parc.pda.geometry.AlphaTriangle;
import com.cymelia.parc.pda.geometry.CF2AlphaTriangle;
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
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.EllipseGraphicObject;
import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.Set;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockBN;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptor;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorItem;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorTextLine;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockItem;
import com.cymelia.parc.pda.clustering.TokenPairCluster;
import com.cymelia.parc.pda.geometry.CornerPoint;
import com.cymelia.parc.pda.geometry.HoughLinePPD;
import com.cymelia.parc.pda.geometry.LineSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.graphicObjects.SelectionRectangle;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.util.Util;
import java.util.Vector;
import com.cymelia.parc.pda.clustering.ClusterablePoint;
import com.cymelia.parc.pda.clustering2.SimpleClusterNode;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import com.cymelia.parc.pda.ruf.RufBlob;
import com.cymelia.parc.pda.ruf.RufStroke;
import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BasicToken;
import com.cymelia.parc.pda.tokens.CurvilinearConnector;
import com.cymelia.parc.pda.tokens.CurvilinearObject;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ExtendedEdge;
import com.cymelia.parc.pda.tokens.ExtendedHalfEdge;
import com.cymelia.parc.pda.tokens.FlowFieldObject;
import com.cymelia.parc.pda.tokens.ICurvilinearConnectorTerminator;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.ITokenPose;
import com.cymelia.parc.pda.tokens.RectilinearTokenPair;
import com.cymelia.parc.pda.tokens.River;
import com.cymelia.parc.pda.tokens.TokenPair;
import com.cymelia.parc.pda.tokens.graphicObjects.DiamondGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.RectangleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import com.cymelia.parc.pda.tokens.JunctionObject;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.Wedge;
import com.cymelia.parc.pda.tokens.graphicObjects.ArrowheadGraphicObject;
import java.awt.geom.Rectangle2D;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.ModelCurvilinearObject;
import com.cymelia.parc.pda.matching2.aor.ModelEndToken;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.matching2.aor.ModelPolyline;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.beliefNetworks.BasicBPMRFNode;
import com.cymelia.parc.pda.beliefNetworks.InteriorContourMRFNode;
import com.cymelia.parc.pda.graphlattice03.ModelJunctionDataGraph;
import com.cymelia.parc.pda.graphlattice09.GraphLatticeNode;
import com.cymelia.parc.pda.graphlattice09.GraphNodeMapping;
import com.cymelia.parc.pda.graphlattice09.ModelRectilinearJunctionDataGraph;
import com.cymelia.parc.pda.matching2.aor.ModelPolygon;
import com.cymelia.parc.pda.beliefNetworks.AlignmentVCSelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.CornerTieMRFNode;
import com.cymelia.parc.pda.beliefNetworks.CornerVCSelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.EndContourMRFNode;
import com.cymelia.parc.pda.beliefNetworks.NWaySelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.NullVirtualContourMRFNode;
import com.cymelia.parc.pda.beliefNetworks.TwoWaySelectorMRFNode;
import com.cymelia.parc.pda.beliefNetworks.VirtualContourMRFNode;
import com.cymelia.parc.pda.applications.conceptsketch.NLLink;
import com.cymelia.parc.pda.applications.conceptsketch.NLNode;
import com.cymelia.parc.pda.gui.customizer.conceptsketch.CS_RotateScaleDragRectangle;
import com.cymelia.parc.pda.relations.BidirectionalLink;
import com.cymelia.parc.pda.relations.GenericBidirectionalLink;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.tokens.ClosedPathGroup;
import com.cymelia.parc.pda.tokens.Group;
import com.cymelia.parc.pda.tokens.ITokenLoc;
import com.cymelia.parc.pda.util.MapsUtilsColors;

import javax.swing.JComponent;

/**
 * Viewer that draws onto the Graphics of a Swing component, with zoom scaling,
 * mode colours, per-class colours and session perspective mapping.
 */
public class GraphicsViewerInternal extends Viewer {

    /**
     * Perspective flags, one bit each, which the view methods either test with & (so they combine)
     * or compare with == (so they must stand alone). Several names share one bit, so one bit means
     * different things to different object types. For example 0x800 is BOUNDARY to the
     * ExtendedHalfEdge view, BEST_INTERPRETATION to the MatchableJunctionObject view and the
     * contour switch to the ConnectedFigure2 view. Most view methods write these flags as
     * literals, such as 16L for LOC or 262144L for PATH, so a search for a flag's name alone
     * misses most of its uses.
     */
    public static final long TOKEN       = 0x0000000000000001L;
    public static final long POSE        = 0x0000000000000002L;
    public static final long ARC         = 0x0000000000000004L;
    public static final long CURVE_ARRAY = 0x0000000000000008L;
    public static final long LOC         = 0x0000000000000010L;
    public static final long BOUNDING_BOX= 0x0000000000000020L;
    public static final long BBOX        = 0x0000000000000020L;
    public static final long END         = 0x0000000000000040L;
    public static final long ENDS        = 0x0000000000000040L;
    public static final long LINKS       = 0x0000000000000080L;
    public static final long END_LINKS   = 0x0000000000000100L;
    public static final long CORNER      = 0x0000000000000200L;
    public static final long PARALLEL    = 0x0000000000000400L;
    public static final long NESTED_CORNER = 0x0000000000000800L;
    public static final long BOUNDARY      = 0x0000000000000800L;
    public static final long BEST_INTERPRETATION = 0x0000000000000800L;
    public static final long BEST_INTER    = 0x0000000000000800L;
    public static final long BI          = 0x0000000000000800L;
    public static final long CONTOUR     = 0x0000000000000800L;
    public static final long CONSTITUENTS= 0x0000000000001000L;
    public static final long MAPPING     = 0x0000000000001000L;
    public static final long CONNECTED_COMP = 0x0000000000001000L;
    public static final long CELLS       = 0x0000000000001000L;
    public static final long ARCENDS     = 0x0000000000002000L;
    public static final long SLOTS       = 0x0000000000002000L;
    public static final long LABEL       = 0x0000000000004000L;
    public static final long AGGREGATE   = 0x0000000000008000L;
    public static final long ACCEPTED    = 0x0000000000010000L;
    public static final long CANDIDATES  = 0x0000000000020000L;
    public static final long INTERNAL    = 0x0000000000020000L;
    public static final long FILLED      = 0x0000000000020000L;
    public static final long PATH        = 0x0000000000040000L;
    public static final long PATH_APPROXIMATION = 0x0000000000040000L;
    public static final long EXTERNAL    = 0x0000000000040000L;
    public static final long BITMAP      = 0x0000000000080000L;
    public static final long LOC_SQUARE  = 0x0000000000080000L;
    public static final long ATOM        = 0x0000000000080000L;
    public static final long ATOMS       = 0x0000000000080000L;
    public static final long LOC_TRIANGLE= 0x0000000000100000L;
    public static final long LATTICE     = 0x0000000000100000L;
    public static final long POINT       = 0x0000000000200000L;
    public static final long POINTS      = 0x0000000000200000L;
    public static final long SUPPORT     = 0x0000000000400000L;
    public static final long BBOX_AND_SUPPORT = 0x0000000000800000L;
    public static final long BS               = 0x0000000000800000L;
    public static final long CURVE_ARRAY_DASHED = 0x0000000001000000L;
    // delaunay triangulation
    public static final long DELAUNAY_LINK     = 0x0000000002000000L;
    public static final long TRIANGULATION     = 0x0000000002000000L;
    // voronoi
    public static final long VORONOI_EDGE      = 0x0000000004000000L;
    public static final long SPINE             = 0x0000000004000000L;

    public static final long MAPS_NATIVE = 0x0000000008000000L;
    public static final long SHADED      = 0x0000000008000000L;
    public static final long CONTRIBUTIONS = 0x0000000008000000L;
    public static final long THINNED     = 0x0000000010000000L;
    public static final long DIR         = 0x0000000020000000L;
    public static final long JUNCTION    = 0x0000000040000000L;
    /**
     * This value sets bit 31 and every bit above it, which includes the sign bit that modeSet and
     * the bitmap views read as the highlight bit in a mode word.
     */
    public static final long UNMATCHED   = 0xFFFFFFFF80000000L;

    // session perspectives
    public static final long SESSION_LATEST = 0x0000000000000001L;
    /**
     * The session values reuse the low bits with a meaning of their own; SESSION_LATEST even
     * shares its bit with TOKEN. The two mapping methods compare them with ==, so an OR of two
     * sessions matches no id and falls back to latest.
     */
    public static final long SESSION_0   = 0x0000000000000002L;
    public static final long SESSION_1   = 0x0000000000000004L;
    public static final long SESSION_2   = 0x0000000000000008L;
    public static final long SESSION_3   = 0x0000000000000010L;
    public static final long SESSION_4   = 0x0000000000000020L;
    public static final long SESSION_5   = 0x0000000000000040L;
    public static final long SESSION_6   = 0x0000000000000080L;
    public static final long SESSION_7   = 0x0000000000000100L;
    public static final long SESSION_8   = 0x0000000000000200L;
    public static final long SESSION_9   = 0x0000000000000400L;
    public static final long SESSION_10  = 0x0000000000000800L;

    /**
     * Each colour keeps only its 24 RGB bits, so the value can be passed straight in as a mode
     * word: modeSet sees a non-zero mode without the highlight bit and draws in that colour. Red
     * gives 0xFF0000, which draws red. Black would give 0, which modeSet reads as "use the class
     * colour", and that is why no black entry appears here.
     */
    public static long sm_l_red       = Color.red.getRGB()&0x00ffffff;
    public static long sm_l_green     = Color.green.getRGB()&0x00ffffff;
    public static long sm_l_blue      = Color.blue.getRGB()&0x00ffffff;
    public static long sm_l_cyan      = Color.cyan.getRGB()&0x00ffffff;
    public static long sm_l_yellow    = Color.yellow.getRGB()&0x00ffffff;
    public static long sm_l_pink      = Color.pink.getRGB()&0x00ffffff;
    public static long sm_l_orange    = Color.orange.getRGB()&0x00ffffff;
    public static long sm_l_magenta   = Color.magenta.getRGB()&0x00ffffff;
    public static long sm_l_gray      = Color.gray.getRGB()&0x00ffffff;
    public static long sm_l_lightGray = Color.lightGray.getRGB()&0x00ffffff;

    /**
     * A palette of mode-ready colours indexed by position. Gray appears at indices 4 and 7, so the
     * ten entries hold nine distinct colours.
     */
    public static long[] sm_l_colors =
        { sm_l_red, sm_l_green, sm_l_pink, sm_l_blue, sm_l_gray, 
          sm_l_orange, sm_l_cyan, sm_l_gray, sm_l_magenta, sm_l_yellow};

    /**
     * The Graphics shared by every drawing method. It is valid only between a getGraphics call and
     * the matching releaseGraphics call, and nested view calls all draw on this same object.
     */
    protected Graphics m_graphics = null;
    /**
     * Number of getGraphics calls not yet released. Nested view calls raise it, so an inner
     * release does not drop the Graphics that the outer call is still drawing with.
     */
    private int m_i_graphicsRefs = 0;
    /**
     * True when the Graphics was fetched from the component, which means it must be disposed here
     * on the last release. It is false for a Graphics handed in through setGraphics, which the
     * caller owns.
     */
    private boolean m_b_ownsGraphics = false;
    /**
     * Model-to-pixel scale read by every scaleToZoom overload and by the views that scale by hand.
     * The field is public, so it can also be changed without going through the synchronized
     * setZoom.
     */
    public float m_f_zoomFactor = 1.0f;
    // colour saved by modeSet and restored by modeUnSet
    private Color m_color;
    /**
     * Colour used for any mode word whose sign bit, the highlight bit, is set. It is static, so it
     * is shared by all viewers.
     */
    protected static Color sm_selectionColor = Color.green;
    /**
     * Component whose Graphics and size the viewer uses. getViewWidth and getViewHeight cast it to
     * DisplayPanel, so those two methods need a DisplayPanel.
     */
    public JComponent m_component;
    /**
     * Maps a Class object to the Color that modeSet uses when a view runs with mode 0. Lookups use
     * the item's exact runtime class, so a subclass draws black unless it has its own entry.
     */
    private HashMap m_classColorTable = new HashMap();
    /**
     * The unview helpers at the end of the class save this flag, force it to true around their
     * unView call, and then put the saved value back.
     */
    protected boolean m_b_allowMatchedUnView = true;

    /**
     * Leaves the component null, so getGraphics and the size methods cannot be used until a
     * component is assigned or setGraphics supplies a Graphics.
     */
    public GraphicsViewerInternal() {
    }

    /**
     * The Graphics stays null here, so the first getGraphics call fetches it from the component
     * lazily.
     */
    public GraphicsViewerInternal(JComponent component) {
        m_component = component;
        m_graphics = null;
    }

    @Override
    public int getViewWidth() {
        return ((DisplayPanel) m_component).getWidth();
    }

    @Override
    public int getViewHeight() {
        return ((DisplayPanel) m_component).getHeight();
    }

    /**
     * The float, double and int overloads all multiply by the zoom and round to a pixel. At zoom
     * 2.5, for example, 3.3 gives Fmath.round(8.25), which is 8.
     */
    public int scaleToZoom(float f_value) {
        return Fmath.round(f_value * m_f_zoomFactor);
    }

    public int scaleToZoom(double value) {
        return Fmath.round(value * m_f_zoomFactor);
    }

    /**
     * Point markers are ovals of this diameter in pixels, not scaled by zoom. setPointViewRadius
     * keeps the radius and diameter consistent by setting both.
     */
    protected static int sm_i_pointViewDiameter = 4;
    protected static int sm_i_pointViewRadius = 2;

    /**
     * Sets both statics together, so a radius of 3 gives a diameter of 6. They are static, so the
     * change affects every viewer and every marker drawn afterwards.
     */
    public static void setPointViewRadius(int val) {
        sm_i_pointViewRadius = val;
        sm_i_pointViewDiameter = val * 2;
    }

    public static int getPointViewRadius() {
        return sm_i_pointViewRadius;
    }

    public static int getPointViewDiameter() {
        return sm_i_pointViewDiameter;
    }

    /**
     * This viewer has no activity indicator, so this method and setActivityIndicatorVisible below
     * do nothing.
     */
    @Override
    public void indicateActivity(String str_text, int i_beats) {
    }

    @Override
    public void setActivityIndicatorVisible(boolean b_visible) {
    }

    // reference counted access to the component's graphics
    public synchronized Graphics getGraphics() {
        // The first request with no Graphics held fetches one from the component and marks it
        // owned. Later requests, including the nested ones from inner view calls and from the
        // public modeSet and modeUnSet, reuse it and only raise the count. The count restarts at
        // zero on a fetch because the previous Graphics was fully released.
        if (m_graphics == null) {
            m_graphics = m_component.getGraphics();
            m_b_ownsGraphics = true;
            m_i_graphicsRefs = 0;
        }
        m_i_graphicsRefs++;
        return m_graphics;
    }

    public synchronized void releaseGraphics() {
        // Extra releases clamp at zero instead of going negative. A Graphics fetched from the
        // component is disposed when dropped; the next getGraphics fetches a fresh one from the
        // component.
        m_i_graphicsRefs--;
        // The Graphics is let go only when the last open request is released. One installed
        // through setGraphics is not disposed, but the reference is still dropped, so after the
        // outermost release the next getGraphics falls back to the component.
        if (m_i_graphicsRefs <= 0) {
            m_i_graphicsRefs = 0;
            if (m_b_ownsGraphics && m_graphics != null)
                m_graphics.dispose();
            m_b_ownsGraphics = false;
            m_graphics = null;
        }
    }

    /**
     * Installs a Graphics owned by the caller, which is never disposed here. It is used only until
     * the request count next falls to zero, so it has to be installed again before each outer
     * drawing pass. Calling this while a view is drawing resets the count to zero.
     */
    public synchronized void setGraphics(Graphics graphics) {
        m_graphics = graphics;
        m_b_ownsGraphics = false;
        m_i_graphicsRefs = 0;
    }

    public synchronized float getZoom() {
        return m_f_zoomFactor;
    }

    /**
     * At zoom 1 model units are drawn as pixels; every scaleToZoom result scales linearly with
     * this factor.
     */
    public synchronized void setZoom(float f_zoomFactor) {
        m_f_zoomFactor = f_zoomFactor;
    }

    /**
     * Wraps the private overload in its own get/release pair. When the caller already holds the
     * Graphics, as most view methods do, the call nests and sets the colour on that same Graphics.
     * Without an outer hold, the colour is set on a Graphics that is released right away.
     */
    public void modeSet(IPPDRoot anItem, long l_mode) {
        try {
            Graphics g = getGraphics();
            modeSet(anItem, l_mode, g);
        } finally {
            releaseGraphics();
        }
    }

    // Highlight bit selects the selection colour, any other non-zero mode
    // carries an RGB colour in its low 24 bits, otherwise class colour or black.
    private void modeSet(IPPDRoot anItem, long l_mode, Graphics g) {
        // The current colour is saved before any change, so modeUnSet can put it back.
        m_color = g.getColor();
        // The sign bit takes precedence over any colour bits. Any other non-zero mode takes its
        // colour from the low 24 bits, so a mode holding only a flag such as 0x2000000000000000
        // selects colour 0, black, rather than the class colour.
        if ((l_mode & 0x8000000000000000L) != 0) {
            g.setColor(sm_selectionColor);
        } else if (l_mode != 0) {
            // Only the low 24 bits are kept, and new Color(int) gives an opaque colour, so a mode
            // cannot carry transparency. For example, mode 0x00FF00 draws pure green.
            int i_color = (int)(l_mode & 0x00ffffff);
            g.setColor(new Color(i_color));
        } else {
            // With mode 0 the item's exact class picks the colour from the table, and classes
            // without an entry draw black.
            Color typesColor = getClassColor(anItem.getClass());
            if (typesColor != null)
                g.setColor(typesColor);
            else
                g.setColor(Color.black);
        }
    }

    /**
     * Takes its own get/release pair, like modeSet, so it can be called without an outer hold. It
     * restores the single colour saved by the most recent modeSet.
     */
    public void modeUnSet(long l_mode) {
        try {
            Graphics g = getGraphics();
            modeUnSet(l_mode, g);
        } finally {
            releaseGraphics();
        }
    }

    private void modeUnSet(long l_mode, Graphics g) {
        // l_mode is not consulted, so the restore happens whatever mode was used in the matching
        // modeSet.
        g.setColor(m_color);
    }

    /**
     * Package-private array form: it returns a new array of scaled, rounded values and leaves the
     * input unchanged. The polyline views use it for point arrays taken from model objects.
     */
    int[] scaleToZoom(int[] i_values) {
        int i_length = i_values.length;
        int[] i_return = new int[i_values.length];
        for (int i = 0; i < i_length; i++)
            i_return[i] = Fmath.round(i_values[i] * m_f_zoomFactor);
        return i_return;
    }

    int[] scaleToZoom(float[] f_values) {
        int i_length = f_values.length;
        int[] i_return = new int[f_values.length];
        for (int i = 0; i < i_length; i++)
            i_return[i] = Fmath.round(f_values[i] * m_f_zoomFactor);
        return i_return;
    }

    public int scaleToZoom(int i_value) {
        return Fmath.round(i_value * m_f_zoomFactor);
    }

    public boolean getAllowMatchedUnView() {
        return m_b_allowMatchedUnView;
    }

    public void setAllowMatchedUnView(boolean b_allowMatchedUnView) {
        m_b_allowMatchedUnView = b_allowMatchedUnView;
    }

    /**
     * Returns null for a class with no entry, and modeSet then falls back to black.
     */
    public synchronized Color getClassColor(Class theClass) {
        return (Color)m_classColorTable.get(theClass);
    }

    // a null colour removes the class from the table
    public synchronized void setClassColor(Class theClass, Color theColor) {
        // Once a class is cleared, mode-0 views of it draw black again, unless a view fills in the
        // object's own colour first, as the pen stroke and pen dot views do.
        if (theColor == null)
            m_classColorTable.remove(theClass);
        else
            m_classColorTable.put(theClass, theColor);
    }

    /**
     * Returns the live table held in the field, so changes made through it take effect at once and
     * bypass this object's lock.
     */
    public synchronized HashMap getClassColorTable() {
        return m_classColorTable;
    }

    /**
     * The argument must not be null, because getClassColor and setClassColor call methods on the
     * table directly.
     */
    public synchronized void setClassColorTable(HashMap colorTable) {
        m_classColorTable = colorTable;
    }

    /**
     * Signed width, in model units before zoom, of the graded band that the SHADED arc view
     * paints. The sign picks which side of the arc the band lies on. drawContourTypeIndicator
     * rewrites this static before each shaded draw, so it is state shared between calls and
     * between viewers.
     */
    public static int m_shading_extent = 10;

    public static void setShadingExtent(int val) {
        m_shading_extent = val;
    }

    /**
     * Only the exact single-session values map to ids. Any other value is logged and read as
     * latest; SESSION_0 | SESSION_1, which is 6, is one example.
     */
    public static String mapPerspectiveToSessionIDString(long l_perspective) {
        if ( l_perspective == SESSION_LATEST ) return "latest";
        if ( l_perspective == SESSION_0 ) return "0";
        if ( l_perspective == SESSION_1 ) return "1";
        if ( l_perspective == SESSION_2 ) return "2";
        if ( l_perspective == SESSION_3 ) return "3";
        if ( l_perspective == SESSION_4 ) return "4";
        if ( l_perspective == SESSION_5 ) return "5";
        if ( l_perspective == SESSION_6 ) return "6";
        if ( l_perspective == SESSION_7 ) return "7";
        if ( l_perspective == SESSION_8 ) return "8";
        if ( l_perspective == SESSION_9 ) return "9";
        if ( l_perspective == SESSION_10) return "10";
        
        
        DebugOutput.println("GraphicsViewerInternal.mapPerspectiveToSessionIDString() does not know session_id string for " + l_perspective);
        return "latest";
    }

    /**
     * Reverses the method above for the same twelve ids. An unknown id such as "11" is logged and
     * gives SESSION_LATEST. A null argument throws, because equals is called on it.
     */
    public static long mapSessionIDStringToPerspecive(String session_id_string) {
        if ( session_id_string.equals( "latest") ) return SESSION_LATEST;
        if ( session_id_string.equals( "0") ) return SESSION_0;
        if ( session_id_string.equals( "1") ) return SESSION_1;
        if ( session_id_string.equals( "2") ) return SESSION_2;
        if ( session_id_string.equals( "3") ) return SESSION_3;
        if ( session_id_string.equals( "4") ) return SESSION_4;
        if ( session_id_string.equals( "5") ) return SESSION_5;
        if ( session_id_string.equals( "6") ) return SESSION_6;
        if ( session_id_string.equals( "7") ) return SESSION_7;
        if ( session_id_string.equals( "8") ) return SESSION_8;
        if ( session_id_string.equals( "9") ) return SESSION_9;
        if ( session_id_string.equals( "10") ) return SESSION_10;
        
        DebugOutput.println("GraphicsViewerInternal.mapSessionIDStringToPerspecive() does not know session_id string for " + session_id_string);
        return SESSION_LATEST;
    }
    
    /**
     * Arcs whose angular extent lies within plus or minus this many radians are drawn as straight
     * lines. The fitted circle's radius grows as length divided by extent: an arc 30 long with
     * extent 0.03 would need a circle of radius 1000.
     */
    static public double msd_draw_arc_straight_extent = 0.06; // about 3.5 degrees

    // Delegates to the arc's own view.
    public synchronized Object view(ArcGraphicObject anAGO, long l_perspective,
				    long l_mode)
    {
	return (anAGO.getArc().view(l_perspective, l_mode));
    }

    public synchronized Object view(Arc anArc, long l_perspective, long l_mode)
    throws ViewingException
    {
	// The outer getGraphics keeps one Graphics alive across the nested modeSet, drawing and
	// modeUnSet calls, so the colour they set applies to the drawing done here. The finally
	// releases it on every return path.
	try {
    	    Graphics g = getGraphics();
	    double d_x = anArc.getArcXLoc(),  d_y = anArc.getArcYLoc();
	    // LOC is compared with ==, so it must be the only flag. It draws a small oval at the arc's
	    // reference point instead of the arc itself.
	    if (l_perspective == LOC) {
		modeSet(anArc, l_mode);

		int i_x = scaleToZoom(d_x);
		int i_y = scaleToZoom(d_y);
		// With the default radius 2 this draws a 6 by 7 oval whose top-left corner is one pixel up
		// and left of the point. The mark therefore lies mostly below and right of the point, and
		// its size does not change with zoom.
		g.drawOval(i_x - sm_i_pointViewRadius+1, i_y - sm_i_pointViewRadius+1,
			   sm_i_pointViewDiameter+2, sm_i_pointViewDiameter+3);

		modeUnSet(l_mode);
		return anArc;
	    } else if (l_perspective == SHADED) {
		modeSet(anArc, l_mode);
		
		double d_extent = anArc.getAngularExtent();
		double d_halfExtent = d_extent/2.;
		double d_orient = anArc.getOrientation();
		Circle acirc = new Circle();
		
		// The number of copies is the shading extent's magnitude times the zoom, so an extent of
		// -20 at zoom 1.5 gives 30 copies. The sign chooses the side: in the curved case a
		// positive extent enlarges the radius for each copy and a negative one shrinks it.
		int shading_extent_sign = Fmath.sign(m_shading_extent);
		int abs_shading_extent = Fmath.abs(m_shading_extent);
		for (int shade_extent = 0;
		     shade_extent < abs_shading_extent * m_f_zoomFactor;
		     shade_extent++) {
		    // Lightness rises linearly from 155 for the first copy toward 255. With 10 copies the
		    // values are 155, 165, and so on up to 245.
		    int i_shading_lightness =
			155 + (int)(100 * (float)(shade_extent) /
				    (abs_shading_extent * m_f_zoomFactor));
		    // Putting the same byte in red, green and blue gives a gray.
		    int i_shading_color = ((0xff & i_shading_lightness) << 16) |
					  ((0xff & i_shading_lightness) << 8 ) |
					   (0xff & i_shading_lightness);
		    Color color = new Color(i_shading_color);
		    g.setColor(color);
		    
		    // In the near-straight case each copy is drawn four times, shifted by 0 or 1 in x and
		    // in y, to thicken it. Here the shift of one unit is added before scaling, so it is
		    // one pixel only at zoom 1. The curved branch below adds its one-pixel shifts after
		    // scaling.
		    if (d_extent <= msd_draw_arc_straight_extent &&
			d_extent >= -msd_draw_arc_straight_extent)
		    {
			double d_len = anArc.getArcLength();
			double d_halfx = (d_len/2.) * Fmath.cos(d_orient);
			double d_halfy = (d_len/2.) * Fmath.sin(d_orient);
			// The offset is perpendicular to the drawn segment. The segment runs along (cos, -sin)
			// on screen, because y grows downward while orientation is measured with y up, so the
			// perpendicular is (sin, cos). Dividing by the zoom keeps the copies one screen pixel
			// apart.
			double x_offset = shading_extent_sign * shade_extent /
					  m_f_zoomFactor * Fmath.sin(d_orient);
			double y_offset = shading_extent_sign * shade_extent /
					  m_f_zoomFactor * Fmath.cos(d_orient);
			
			g.drawLine(scaleToZoom(d_x+x_offset-d_halfx),
				   scaleToZoom(d_y+y_offset+d_halfy),
				   scaleToZoom(d_x+x_offset+d_halfx),
				   scaleToZoom(d_y+y_offset-d_halfy));
			g.drawLine(scaleToZoom(d_x+x_offset+1.-d_halfx),
				   scaleToZoom(d_y+y_offset+d_halfy),
				   scaleToZoom(d_x+x_offset+1.+d_halfx),
				   scaleToZoom(d_y+y_offset-d_halfy));
			g.drawLine(scaleToZoom(d_x+x_offset-d_halfx),
				   scaleToZoom(d_y+y_offset+1.+d_halfy),
				   scaleToZoom(d_x+x_offset+d_halfx),
				   scaleToZoom(d_y+y_offset+1.-d_halfy));
			g.drawLine(scaleToZoom(d_x+x_offset+1.-d_halfx),
				   scaleToZoom(d_y+y_offset+1.+d_halfy),
				   scaleToZoom(d_x+x_offset+1.+d_halfx),
				   scaleToZoom(d_y+y_offset+1.-d_halfy));
		    } else {
			// Fills acirc with the centre and radius of the circle the arc lies on; the radius
			// then changes by one screen pixel per copy.
			Geometry.circleParametersFromArcSpec(anArc, acirc);
			
			double d_xRectCenter = acirc.getCenterX();
			double d_yRectCenter = acirc.getCenterY();
			double d_radius =
			    acirc.getRadius() + shading_extent_sign *
						shade_extent / m_f_zoomFactor;
			double d_widthHeight = 2 * d_radius;
			
			// drawArc wants degrees. The angle from the circle's centre to the arc's midpoint is
			// taken as the orientation minus a quarter turn in the direction of the extent's sign,
			// and the sweep is centred on it. For orientation 0 and extent π/2 the start is -135°
			// and the sweep is 90°, so the arc ends at -45°.
			g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
				  scaleToZoom(d_yRectCenter - d_radius),
				  scaleToZoom(d_widthHeight),
				  scaleToZoom(d_widthHeight),
				  Fmath.round(Fmath.rToD(d_orient -
						Fmath.sign(d_extent)*(Math.PI/2) -
							  d_halfExtent)),
				  Fmath.round(Fmath.rToD(d_extent)));
			g.drawArc(scaleToZoom(d_xRectCenter - d_radius)+1,
				  scaleToZoom(d_yRectCenter - d_radius),
				  scaleToZoom(d_widthHeight),
				  scaleToZoom(d_widthHeight),
				  Fmath.round(Fmath.rToD(d_orient -
						Fmath.sign(d_extent)*(Math.PI/2) -
							  d_halfExtent)),
				  Fmath.round(Fmath.rToD(d_extent)));
			g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
				  scaleToZoom(d_yRectCenter - d_radius)+1,
				  scaleToZoom(d_widthHeight),
				  scaleToZoom(d_widthHeight),
				  Fmath.round(Fmath.rToD(d_orient -
						Fmath.sign(d_extent)*(Math.PI/2) -
							  d_halfExtent)),
				  Fmath.round(Fmath.rToD(d_extent)));
		    }
		}
		
		modeUnSet(l_mode);
		return anArc;
	    }

	    // That's the usual default case, where we draw as the
	    // mode settings want us to.
	    // (highlight, mode colour, class colors or black default)
	    double d_extent = anArc.getAngularExtent();
	    double d_halfExtent = d_extent/2.;
	    double d_orient = anArc.getOrientation();
	    // A nearly straight arc becomes a chord of the arc's length centred on its reference
	    // point, using half-lengths along the cosine and sine of the orientation, with y
	    // subtracted for the screen. For example, length 20 at orientation 0 draws from x-10 to
	    // x+10 at the same y.
	    if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent) {
		modeSet(anArc, l_mode);
		
		double d_len = anArc.getArcLength();
		double d_halfx = (d_len/2.) * Fmath.cos(d_orient);
		double d_halfy = (d_len/2.) * Fmath.sin(d_orient);
		
		g.drawLine(scaleToZoom(d_x-d_halfx), scaleToZoom(d_y+d_halfy),
			   scaleToZoom(d_x+d_halfx), scaleToZoom(d_y-d_halfy));
		
		// This calls the private modeUnSet with the Graphics already held. It has the same effect
		// as the public form, which would nest another get/release pair around the restore.
		modeUnSet(l_mode, g);
		return anArc;

	    } 
	    {
		// Curved case: the same start-angle and sweep formula as the shaded branch, drawn once in
		// the mode colour.
		Circle acirc = new Circle();
		
		Geometry.circleParametersFromArcSpec(anArc, acirc);
		double d_xRectCenter = acirc.getCenterX();
		double d_yRectCenter = acirc.getCenterY();
		double d_radius = acirc.getRadius();
		double d_widthHeight = 2 * d_radius;
		
		modeSet(anArc, l_mode);
		
		g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
			  scaleToZoom(d_yRectCenter - d_radius),
			  scaleToZoom(d_widthHeight),
			  scaleToZoom(d_widthHeight),
			  Fmath.round(Fmath.rToD(d_orient -
					Fmath.sign(d_extent)*(Math.PI/2) - d_halfExtent)),
			  Fmath.round(Fmath.rToD(d_extent)));
		
		modeUnSet(l_mode, g);
	    }
	    
	    return anArc;
	} finally {
	    releaseGraphics();
	}
    }

    // view bitmap
    public synchronized Object view(Bitmap aBitmap, long l_perspective,
				    long l_mode )
    	throws ViewingException
    {
	try {
	    Graphics g = getGraphics();
	    Image img;
	    
	    // Binary-depth bitmaps are drawn through a TransparentWhiteBinary filter; bitmaps of any
	    // other depth use the plain AWT image.
	    if (aBitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
		ImageFilter alphafilter = new TransparentWhiteBinary();
		img = aBitmap.getFilteredAwtImage(alphafilter);
    	    }
	    else {
		img = aBitmap.getAwtImage();
	    }
	    modeSet(aBitmap, l_mode);
	    // The position is shifted by half a unit before scaling, so the image spans from x-0.5 to
	    // x-0.5+width and its first pixel is centred on the bitmap's x and y. A bitmap at x = 10
	    // at zoom 2 starts at pixel 19.
	    int i_x = scaleToZoom(aBitmap.getX()-.5f);
	    int i_y = scaleToZoom(aBitmap.getY()-.5f);
	    int i_width = scaleToZoom(aBitmap.getWidth());
	    int i_height = scaleToZoom(aBitmap.getHeight());

	    // highlight bit
	    if ( (l_mode & 0x8000000000000000L) != 0 ) {
		// With the highlight bit, bit 62 chooses between two outlines: the bitmap's separate
		// highlight image drawn at its own box, or a rectangle one pixel outside the bitmap, since
		// drawRect spans its size plus one. Either is drawn before the bitmap, so the bitmap is
		// painted over it.
		if ( ( l_mode & 0x4000000000000000L) != 0 ) {
		    Image auxImg;
		    auxImg = aBitmap.getHighlightAwtImage();
		    int i_hx = scaleToZoom(aBitmap.getHighlightBoundingBoxUpperLeftX()-.5f);
		    int i_hy = scaleToZoom(aBitmap.getHighlightBoundingBoxUpperLeftY()-.5f);
		    int i_hwidth = scaleToZoom(aBitmap.getHighlightWidth());
		    int i_hheight = scaleToZoom(aBitmap.getHighlightHeight());
		    g.drawImage( auxImg, i_hx, i_hy, i_hwidth, i_hheight, null);
		}
		else
		    g.drawRect( i_x - 1, i_y - 1, i_width + 1, i_height + 1 );
	    }

	    // background colour taken from the low 24 bits of the mode
	    if ( (l_mode & 0x2000000000000000L) != 0 ) {
		// drawImage with a background colour paints the image's transparent pixels in that colour,
		// so pixels made transparent by the filter show the mode colour. The bounding-box overlay
		// is drawn only in the other branch.
		Color bgColor = new Color((int)(l_mode & 0x00ffffff));
		g.drawImage(img, i_x, i_y, i_width, i_height, bgColor, null);
	    }
	    else {
		g.drawImage(img, i_x, i_y, i_width, i_height, null);
		// BOUNDING_BOX is tested as a bit here, so it can be combined with other flags. The box is
		// drawn through its own view with the same perspective and mode.
		if ( (l_perspective & BOUNDING_BOX) != 0 )
		    aBitmap.getBoundingBox().view(l_perspective, l_mode);
	    }
	    modeUnSet(l_mode);
    
	    return aBitmap;
	} finally {
	    releaseGraphics();
	}
    }

  public synchronized Object view(BitmapObject aBitmapObject,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {

    // Perspectives are compared with == against the literal values of LOC (16), BOUNDING_BOX (32),
    // PATH (262144), POSE (2) and CURVE_ARRAY (8). Any other value, combinations included, falls
    // through to drawing the bitmap. Each part is drawn through its own view with perspective 0
    // and the caller's mode.
    if (l_perspective == 16L)
    {
      // The location is marked with a circle of radius 4 centred on the object's location, drawn
      // through the circle's own view.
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

      // A missing part is logged and nothing is drawn, but the method still returns the object, so
      // callers cannot tell the difference from the return value.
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
    // The fall-through passes the original perspective on, so view(Bitmap) can still add the
    // bounding box when the BOUNDING_BOX bit is set together with other bits.
    view(aBitmapObject.getBitmap(), l_perspective, l_mode);
    return aBitmapObject;
  }

  public synchronized Object view(LSegmentToken aLSegmentToken,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {

    // Uses the same == dispatch as the bitmap object view, adding END (64), END_LINKS (256) and
    // BITMAP (524288). Any other value draws the pose, or nothing if the token has none.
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
      // Each end is cast to SimpleEndToken, so an end that is present must be of that type; absent
      // ends are skipped.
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
    if (l_perspective == 256L)
    {

      if (aLSegmentToken.getTailEnd() != null)
      {

        SimpleEndToken end =
            (SimpleEndToken) aLSegmentToken.getTailEnd();
        // Only the first element of each end's AlignmentAssertionLink set is drawn, even when the
        // set holds several links.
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

      // When a counterpart exists it must be a BitmapObject, and it is drawn in place of the
      // segment. Without one, the segment's pose is drawn.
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

    // The cast picks the BitmapObject overload at compile time, so text bitmaps get exactly the
    // same perspective handling.
    return view((BitmapObject) aTextStringBitmapObject, l_perspective, l_mode);
  }

  public synchronized Object view(TextObject aTextObject,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {
    // The colour is set once for the whole method. The nested bitmap, pose and box views run
    // inside this outer hold and set and restore their own colours.
    try {
      Graphics g = getGraphics();

      modeSet(aTextObject, l_mode);

      float f_x = aTextObject.getXLoc();
      float f_y = aTextObject.getYLoc();
      int i_x = scaleToZoom(f_x);

      int i_y = scaleToZoom(f_y);

      // LOC (16) alone draws only the marker oval. A perspective with the BITMAP bit (0x80000)
      // draws the display bitmap when the object has a bitmap, passing the perspective and mode
      // on.
      if (l_perspective == 16L)
      {

        g.drawOval(i_x - sm_i_pointViewRadius + 1, i_y - sm_i_pointViewRadius + 1,
                   sm_i_pointViewDiameter + 2,
                   sm_i_pointViewDiameter + 3);
      }
      else if ( (l_perspective & 0x80000L)
                != 0)
      {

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
        // The POSE perspective falls back to the bounding box when the object has no pose, and
        // draws nothing if it has neither.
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
        // Default case: draw the pose or, failing that, the box, then the text string over it.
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
          // With a bounding box the string starts 2 units right of the box's left edge and its
          // baseline sits 2 units above the top edge, so the text appears just above the box.
          // Without a box it is drawn at the object's location.
          if (aTextObject.getBoundingBox() != null)
          {
            i_x = scaleToZoom(aTextObject.
                                      getBoundingBoxUpperLeftX() +
                                      (2));
            i_y = scaleToZoom(aTextObject.
                                      getBoundingBoxUpperLeftY() -
                                      (2));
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
        // The box is drawn with a 2-pixel stroke, and afterwards the stroke is set to a width-0
        // BasicStroke rather than back to what it was before.
        if (aTextObject.m_bbox != null) {
          Graphics2D g2d = (Graphics2D) g;
          g2d.setStroke(new BasicStroke(2));
          view(aTextObject.m_bbox, l_perspective, l_mode);
          g2d.setStroke(new BasicStroke(0));
        }
        String text_string = aTextObject.getText();
        if (text_string != null) {
          if (aTextObject.getBoundingBox() != null) {
            // The label's baseline sits 10 units above the box's top edge, so the text appears
            // above the box.
            i_x = scaleToZoom(aTextObject.getBoundingBoxUpperLeftX());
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

  public synchronized Object view(BlobGroup aBG, long perspective,
                                  long mode)
  {
    // Dispatches by == on BOUNDING_BOX (32), POSE (2), SUPPORT (4194304), INTERNAL (131072) and
    // EXTERNAL (262144); other values draw nothing. Each part is drawn through its own view with
    // perspective 0.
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
    // Returns the viewer rather than the group, unlike most of the overloads here.
    return this;
  }

// Viewing clusters ************************************************

  public synchronized Object view(CircularArcPointCluster aCAPC,
                                  long l_perspective, long l_mode)
    throws ViewingException
  {
    // Draws the cluster's fitted arc the same way as the default Arc view, without the LOC offset
    // tweaks or the SHADED branch.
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
        return aCAPC;
      }
      double d_extent = arc.getAngularExtent();

      double d_halfExtent =
          d_extent / 2.0;

      double d_orient = arc.getOrientation();

      // The straight case passes the arc to modeSet and the curved case passes the cluster, so
      // with mode 0 the class colour comes from a different class in the two cases.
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

      g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
                scaleToZoom(d_yRectCenter - d_radius),
                scaleToZoom(d_widthHeight),
                scaleToZoom(d_widthHeight),
                Fmath.round(Fmath.rtoD(d_orient
                                             - Fmath.
                                             sign(d_extent) *
                                             1.5707963705062866 -
                                             d_halfExtent)),
                Fmath.round(Fmath.rtoD(d_extent)));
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
    s.viewCircle(aBOWC.getX(), aBOWC.getY(),
                  (float) 5.0, mode);

    // BOUNDING_BOX draws the box, SUPPORT the leaves, and BBOX_AND_SUPPORT (8388608) or 0 draws
    // both. Other values add nothing after the first call.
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
    // Erases with the same perspective values as the view above, so it removes the parts drawn
    // when given the perspective the cluster was viewed with.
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
             == 8388608L || perspective == 0L)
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
    // Perspective 0 draws the pen path. A mode without colour bits takes the stroke's own colour
    // while keeping any flag bits, so an explicit mode colour overrides the stroke colour. Every
    // branch below passes the resulting mode to the path view, which reads the highlight and
    // bit-62 flags itself.
    if (l_perspective == 0) {
      // take the stroke's own color when the mode carries none
      if ( (l_mode & 0xffffffL) == 0) {
        Color typesColor = aPenStroke.getColor();
        if (typesColor != null) {
          // For example, a blue stroke viewed with a mode holding only the highlight bit gives
          // 0x80000000000000FF.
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
      // Non-zero perspectives are bit sets, and each part is added on its own: POSE draws the
      // pose, TOKEN draws the pose viewed as an LSegment, CURVE_ARRAY and CURVE_ARRAY_DASHED draw
      // the path as a curve array, and ENDS draws both ends with perspective 1.
      if ( (l_perspective & 2L) != 0) {
        view(aPenStroke.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective & 1L) != 0) {
        // The cast requires the stroke's pose to be an LSegment.
        view( (LSegment) aPenStroke.getPose(), l_perspective, l_mode);
      }
      if ( (l_perspective &
            8L) !=
          0) {
        Color typesColor;
        // Here only a mode of exactly 0 takes the stroke's colour. The perspective-0 branch above
        // fills in colour bits even under flags.
        if (l_mode == 0) {
          typesColor = aPenStroke.getColor();
          if (typesColor != null) {
            l_mode = (typesColor.getRGB() & 0xffffffL);
          }
        }
        view(aPenStroke.getPenPath().asCurveArray(), l_perspective, l_mode);
      }
      if ( (l_perspective & 0x1000000L) != 0) {
        // The curve array view dashes only when the perspective equals 16777216 exactly, so
        // together with other bits this draws a solid curve.
        view(aPenStroke.getPenPath().asCurveArray(), l_perspective, l_mode);
      }
      if ( (l_perspective & 0x40L) !=
          0) {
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
    // Same colour rule as the pen stroke view; perspective 0 draws the dot's single pen point.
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
      // Each of the flags listed below draws the pose, so a perspective with several of them draws
      // the same pose several times.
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

      // FILLED (0x20000) fills the box; otherwise the four edges are drawn as separate lines.
      if ( (l_perspective & 0x20000L) != 0)
      {
        // Width and height are differences of scaled corners, so the fill ends exactly at the
        // scaled lower-right corner. Corners at 1.4 and 3.4 at zoom 1 give pixels 1 and 3, and a
        // width of 2.
        g.fillRect(scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightX()) -
                   scaleToZoom(abbox.getBoundingBoxUpperLeftX()),
                   scaleToZoom(abbox.getBoundingBoxLowerRightY()) -
                   scaleToZoom(abbox.getBoundingBoxUpperLeftY()));
      }
      else
      {
        // Top, left, bottom and right edges, in that order, each drawn from scaled corner values.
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

    /**
     * Two-pixel stroke shared by several views. Once set on the Graphics it stays in effect after
     * the view returns, because those views do not put the previous stroke back.
     */
    public BasicStroke m_width2_stroke = new BasicStroke(2.0f);

    public synchronized Object view(Circle aCircle, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            float f_radius = aCircle.getRadius();
            // The corner of the bounding square is the centre minus the radius; the corner and the
            // size are scaled separately. A circle at (10,10) with radius 2 at zoom 3 is drawn in
            // the square at (24,24) with side 12.
            float f_rectX = aCircle.getCenterX() - f_radius;
            float f_rectY = aCircle.getCenterY() - f_radius;
            float f_widthHeight = 2.0F * f_radius;
            modeSet(aCircle, l_mode);
            g.drawOval(scaleToZoom(f_rectX), scaleToZoom(f_rectY),
                    scaleToZoom(f_widthHeight), scaleToZoom(f_widthHeight));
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
                // Only a perspective of exactly 131072 fills the circle; combined with other bits
                // it draws an outline.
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
        return view(anEGO.getEllipse(), l_perspective, l_mode);
    }

    public synchronized Object view(Ellipse anEllipse, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            double d_major_radius = anEllipse.getMajorRadius();
            double d_minor_radius = anEllipse.getMinorRadius();
            // The unrotated bounding box puts the major radius along x and the minor radius along
            // y; the rotation below turns it into place.
            double d_ul_X = anEllipse.getCenterX() - d_major_radius;
            double d_ul_Y = anEllipse.getCenterY() - d_minor_radius;
            double d_width = 2.0 * d_major_radius;
            double d_height = 2.0 * d_minor_radius;
            modeSet(anEllipse, l_mode);
            Graphics2D g2d = (Graphics2D) g;
            g2d.setStroke(m_width2_stroke);
            // find the center of the ellipse, used to rotate the orientated ellipse
            double center_x = d_ul_X + (d_width / 2.0);
            double center_y = d_ul_Y + (d_height / 2.0);
            // transform graphics context to rotate ellipse about center, by the orientation
            AffineTransform origTx = g2d.getTransform();
            // Rotates about the scaled centre by the negated orientation, so positive orientations
            // turn counterclockwise on screen, where y points down. The original transform is
            // restored after the oval is drawn.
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
            // The edge is a straight line from the source's float coordinates to the target's.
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
        // LINKS (0x80) joins the centres of the bounding boxes of the triangle's connected
        // figures: a line for two figures, a closed polygon for three or more. The face is then
        // drawn as well, except when LINKS is set and there are fewer than two figures, where the
        // early return skips it.
        if ((l_perspective & 0x80L) != 0) {
            try {
                Graphics g = getGraphics();
                int len = triangle.getConnectedFigures().size();
                // The early return passes through the finally, so the Graphics is still released.
                if (len < 2) return triangle;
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
        return view((Face) triangle, l_perspective, l_mode);
    }

    public synchronized Object view(Face aFace, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            // Each vertex is the source of one directed edge, taken in list order, and drawPolygon
            // closes the shape back to the first source. An empty edge list draws nothing.
            List<DirectedEdge> dEdges = aFace.getDirectedEdges();
            int len = dEdges.size();
            int[] Xs = new int[len], Ys = new int[len];
            for (int i = 0; i < len; i++) {
                Xs[i] = scaleToZoom(dEdges.get(i).getSource().getXf());
                Ys[i] = scaleToZoom(dEdges.get(i).getSource().getYf());
            }
            modeSet(aFace, l_mode);
            // FILLED (0x20000) fills the polygon; without it only the outline is drawn.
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
            // Every triangle of the triangulation is drawn with the caller's perspective and mode,
            // and the viewer is returned.
            Set<? extends Triangle> triangles = aRegTri.getTriangles();
            for (Triangle t : triangles) {
                view(t, l_perspective, l_mode);
            }
            return this;
        }

        return this;
    }

    public synchronized Object view(AlphaShapeFiltrationTreeNode<? extends AlphaTriangle> anAlphaShapeFiltrationTreeNode, long l_perspective, long l_mode) throws ViewingException {
        // TRIANGULATION (0x2000000) draws every alpha triangle; any other perspective draws only
        // the triangulation's border edges.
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
     * Dash pattern for CURVE_ARRAY_DASHED, counted in curve points rather than pixels. The static
     * setters change it for every viewer.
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
        // The validity array is a static buffer shared by all viewers and is only ever grown, so
        // after a spine with 3000 points it keeps 3000 entries. Entries beyond the current spine's
        // length hold values from earlier spines.
        DList valid_segment_list = aSpine.getValidSegmentList();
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
            // A spine with no points draws nothing. The x-array's length, not getNumberOfPoints,
            // bounds the loops below.
            if (i_length <= 0) return aSpine;

            modeSet(aSpine, l_mode);
            // LOC (16) alone draws a single marker at the centre of the bounding box; every other
            // perspective draws the points.
            if (l_perspective != 16L) {
                // Without validity information the spine is a single polyline in the mode colour.
                // With it, each point is joined to the previous one in cyan or red according to
                // the validity entry at that point's index, and the first join runs from point 0
                // to itself. Those colour changes also apply to the point circles and junction
                // lines drawn after them.
                if (valid_segment_list == null && i_length > 1) {
                    g.drawPolyline(scaleToZoom(f_xPoints), scaleToZoom(f_yPoints), f_yPoints.length);
                }
                // Point circles are a quarter unit scaled, truncated to int. At zoom 1 that is 0,
                // at zoom 4 it is 1 and at zoom 8 it is 2, so the points show as real circles only
                // at high zoom.
                int dia = (int)Fmath.max(0.25f, scaleToZoom(0.25f));
                // Draw segment points, differently colored if valid
                int i_last_x = scaleToZoom(f_xPoints[0]);
                int i_last_y = scaleToZoom(f_yPoints[0]);
                for (int i = 0; i < i_length; i++) {
                    int i_x = scaleToZoom(f_xPoints[i]);
                    int i_y = scaleToZoom(f_yPoints[i]);
                    if (valid_segment_list != null) { //If the information is available 
                        if (m_segment_validity_array[i]) { // Draw in the valid colour
                            g.setColor(m_valid_color);
                        } else {
                            g.setColor(m_invalid_color);
                        }
                        g.drawLine(i_last_x, i_last_y, i_x, i_y);
                    }
                    // ENDS (0x40) fills the first and last points and outlines the rest.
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
                // A junction that is not an end gets a line to the nearest end of the spine: the
                // tail junction to the first point, the head junction to the last.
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

    /**
     * Same drawing as view(Spine) without validity colouring: with two or more points the whole
     * spine is one polyline in the mode colour, followed by the point circles and junction lines.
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
            // getXYArrays fills the two slots with the x and y arrays, which are then read as
            // parallel arrays of equal length.
            float[][] f_points = new float[2][];
            aCurve.getXYArrays(f_points);
            float[] f_xPoints = f_points[0];
            float[] f_yPoints = f_points[1];
            int i_length = f_xPoints.length;
            if (i_length <= 0) return aCurve;
            modeSet(aCurve, l_mode);
            // CURVE_ARRAY_DASHED alone plots single pixels, as zero-length lines, with a dash
            // pattern counted in points. With dash-on 2 and dash-off 6, points 0 to 3 are plotted,
            // 4 to 10 are skipped, 11 to 13 are plotted, 14 to 20 are skipped, and so on.
            if (l_perspective == 16777216L) {
                boolean on_p = true; //Starts with a point
                for (int i = 0, onoff = 0; i < i_length; i++) {
                    if (on_p) {
                        int i_x = scaleToZoom(f_xPoints[i]);
                        int i_y = scaleToZoom(f_yPoints[i]);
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
                // A 1 by 2 oval whose corner sits at the centre of the bounding box.
                g.drawOval(i_x, i_y, 1, 2);
            } else if (l_perspective == 32L) {
                BoundingBox bbox = aCurve.getBoundingBox();
                // The box is drawn with perspective 0, which gives its outline rather than a fill.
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
                    // DIR (0x20000000) colours the points red, green and blue by index modulo 3
                    // and joins each point to the previous one in that point's colour, which makes
                    // the point order visible. The mode colour is restored after each point.
                    if ((l_perspective & 0x20000000L) != 0) {
                        Color theColor = g.getColor();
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
                        if (i > 0) {
                            g.drawLine(i_prevX, i_prevY, i_x, i_y);
                        }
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
            // The start coordinates and the direction offset tables are divided by two to get
            // model coordinates. Each chain code after the first moves the current point by one
            // table offset, and the points are drawn as dots.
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
            // Draw the initial point
            g.drawOval(i_x - dia / 2, i_y - dia / 2, dia, dia);
            // Index 0 of cc_array is never read, because the start point stands in for it. Every
            // later code indexes the offset tables, so it must be a valid index of those tables.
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

    public synchronized Object view(EdgeLinkMCCCCurveArray aCurve, long l_perspective, long l_mode)
            throws com.cymelia.parc.pda.viewer.exception.ViewingException
    {
        try {
            Graphics g = getGraphics();
            // Same drawing as the MCCCCurveArray view, using the same offset tables and the same
            // zoom-dependent dot size.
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

	
	/**
	 * view a ConnectedFigure2
	 *
	 * @param aConnectedFigure	   ConnectedFigure2 to view
	 * @param l_perspective		   display "perspective"
	 * @param l_mode			   "mode" to be "Set"
     */
	public synchronized Object view(ConnectedFigure2 aConnectedFigure,
									long l_perspective,
									long l_mode) 	throws ViewingException
	{		
		try {
		
			Graphics g = getGraphics();
			
			modeSet(aConnectedFigure, l_mode);
			
			// l_mode_to_use is the colour for each part: a fixed default colour per part when the
			// caller's mode is 0, and usually the caller's mode otherwise.
			long l_mode_to_use = 0;
			
			Bitmap aBitmap = aConnectedFigure.getBitmap();

			// Perspective 0 draws the bitmap, contours and spines. Bits add BITMAP (0x80000),
			// CONTOUR (0x800), THINNED, JUNCTION, ENDS, SPINE (0x4000000), CORNER, BOUNDING_BOX,
			// or LOC when it equals 16 exactly.
			if ((l_perspective == 0) ||
				((l_perspective & 0x80000L) != 0)) {
				// The bitmap is drawn with perspective and mode 0, so it ignores the caller's
				// colour and highlight.
				view(aBitmap, 0, 0);
			}
				
			if ((l_perspective == 0) ||
				((l_perspective & 0x800L) != 0)) 
			{
				// Contours use the caller's mode only when the CONTOUR bit itself is set. Under
				// perspective 0 a non-zero mode still gives red.
				if (l_mode == 0) { l_mode_to_use = sm_l_red; }
				else {
					if (((l_perspective & 0x800L) != 0) &&
						(l_mode != 0))  { l_mode_to_use = l_mode; }
					else { l_mode_to_use = sm_l_red; }
				}
				
				Vector elems = aConnectedFigure.getContours();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						CurveArray aCurve = (CurveArray)enumerator.nextElement();
						view(aCurve, 0, l_mode_to_use);
					}
				}
				
			}
			
			if ((l_perspective & 0x10000000L) != 0) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_yellow; }
				else { l_mode_to_use = l_mode; }
								
				Vector elems = aConnectedFigure.getThinnedContours();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						CurveArray aCurve = (CurveArray)enumerator.nextElement();
						view(aCurve, 0, l_mode_to_use);
					}
				}
			}	

			if ((l_perspective & 
				 0x40000000L) != 0) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_blue; }
				else { l_mode_to_use = l_mode; }
								
				Vector elems = aConnectedFigure.getJunctions();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						Junction aJunction = (Junction)enumerator.nextElement();
						// Junction points are drawn with CORNER (512), so at zoom 4 or more they
						// appear as filled dots.
						view(aJunction.getPoint(), 512L, l_mode_to_use);
					}
				}
			}

			if ((l_perspective & 0x40L) != 0) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_cyan; }
				else { l_mode_to_use = l_mode; }
								
				Vector elems = aConnectedFigure.getEnds();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						Junction aJunction = (Junction)enumerator.nextElement();
						view(aJunction.getPoint(), 512L, l_mode_to_use);
					}
				}
			}

			if ((l_perspective == 0) ||
				((l_perspective & 0x4000000L) != 0)) 
			{
				if (l_mode == 0) { l_mode_to_use = sm_l_green; }
				else {
					if (((l_perspective & 0x4000000L) != 0) &&
						(l_mode != 0))  { l_mode_to_use = l_mode; }
					else { l_mode_to_use = sm_l_green; }
				}
				
				Vector elems = aConnectedFigure.getSpines();
				if (elems != null) {
					Enumeration enumerator = elems.elements();
					while (enumerator.hasMoreElements()) {
						Spine aSpine = (Spine)enumerator.nextElement();
						// Spines are drawn with perspective 64 (ENDS), which fills their first and
						// last points.
						view(aSpine, 64, l_mode_to_use);
					}
				}
			}
			
			if ((l_perspective & 0x200L) != 0) 
			{
				Enumeration enumerator = aConnectedFigure.getCornerPoints().elements();
				while (enumerator.hasMoreElements()) {
					CornerPoint aCornerPoint = (CornerPoint)enumerator.nextElement();
					// Corner points are drawn in fixed colours whatever the mode: magenta for a
					// negative curvature sign, orange otherwise. The cast picks the Point overload
					// instead of the CornerPoint one.
					if (aCornerPoint.m_f_curvature_sign < 0) {
						view((Point)aCornerPoint, 512, sm_l_magenta);
					}
					else
					{
						view((Point)aCornerPoint, 512, sm_l_orange);
					}
				}
			}
			

			// BOUNDING_BOX is a bit test and LOC an equality test; the box is drawn with the
			// caller's mode.
			if ((l_perspective & 0x20L) != 0) 
			{
				BoundingBox bbox = aConnectedFigure.getBoundingBox();
				bbox.view(0, l_mode);
			}
			else if (l_perspective == 16L) {
				
				float m_x = (aConnectedFigure.getBoundingBoxUpperLeftX() + 
					         aConnectedFigure.getBoundingBoxLowerRightX()) / 2;
				float m_y = (aConnectedFigure.getBoundingBoxUpperLeftY() +
					         aConnectedFigure.getBoundingBoxLowerRightY()) / 2;
       
				int i_x = scaleToZoom(m_x);	
				int i_y = scaleToZoom(m_y);
               				
				g.drawOval(i_x,  
							i_y, 1, 2);
			}
			// Highlight adds a rectangle starting one scaled unit above and left of the figure's
			// box. Its size includes the +1 applied before scaling, so on the right and bottom it
			// reaches one unit past the lower-right corner.
			if ((l_mode & 0x8000000000000000L) != 0) {
				
					int i_x = scaleToZoom(aConnectedFigure.getBoundingBoxUpperLeftX());
					int i_y  = scaleToZoom(aConnectedFigure.getBoundingBoxUpperLeftY());
					int i_width  = scaleToZoom(aConnectedFigure.getBoundingBoxLowerRightX() - 
												aConnectedFigure.getBoundingBoxUpperLeftX() + 1);
					int i_height  = scaleToZoom(aConnectedFigure.getBoundingBoxLowerRightY() -	
										      aConnectedFigure.getBoundingBoxUpperLeftY() + 1);
					
					int pad = scaleToZoom(1);

					g.drawRect(i_x - pad, i_y - pad, i_width + pad, i_height + pad);
			}
			
			modeUnSet(l_mode);
			
			return aConnectedFigure;
			}
		finally {
			releaseGraphics();
		}
	}
	
	public synchronized Object view(CornerPoint aCornerPoint, 
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
			
			Graphics g = getGraphics();
			
			int i_x = scaleToZoom(aCornerPoint.getXf());
			int i_y = scaleToZoom(aCornerPoint.getYf());
            
			modeSet(aCornerPoint, l_mode);
			
			// With CORNER set, zoom below 4 draws the usual outline marker. At zoom 4 or more it
			// fills a dot at least one scaled unit wide, so zoom 6 with the default diameter 4
			// gives a 6-pixel dot.
			if ((l_perspective & 0x200L) != 0) 
			{
				if (m_f_zoomFactor < 4) {
				
					g.drawOval(i_x - sm_i_pointViewRadius,
							   i_y - sm_i_pointViewRadius,
							   sm_i_pointViewDiameter,
							   sm_i_pointViewDiameter);
						   
				}
				else {
				
					int i_diam = Math.max(sm_i_pointViewDiameter, scaleToZoom((float)1));

					g.fillOval(i_x - (i_diam/2),
							   i_y - (i_diam/2),
							   i_diam,
							   i_diam);
				}	   
			}
			else {
				g.drawOval(i_x - sm_i_pointViewRadius,
					       i_y - sm_i_pointViewRadius,
						   sm_i_pointViewDiameter,
						   sm_i_pointViewDiameter);
			}
			
			modeUnSet(l_mode);
			
			return aCornerPoint;
		}
			
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object view(Junction aJunction, long l_perspective, long l_mode) throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			int i_x = scaleToZoom(aJunction.getXf());
			int i_y = scaleToZoom(aJunction.getYf());

			modeSet(aJunction, l_mode);
			
			// A junction is always the plain point marker, whatever the perspective.
			g.drawOval(i_x - sm_i_pointViewRadius,
					   i_y - sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,
					   sm_i_pointViewDiameter);
					   
			modeUnSet(l_mode);
						   
			return aJunction;
			
		}
		finally {
			releaseGraphics();
		}
	}
	
	public synchronized Object view(LSegment aSegment,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			float f_length = aSegment.getLength();
			float f_orient = aSegment.getOr();
			
			// Half the segment's extent in x and y. The endpoints are the centre minus and plus
			// (adjacent, -opposite), so orientation is measured with y up. Length 10 at
			// orientation π/2 runs from y+5 to y-5 at the same x.
			float f_oppositeHalf = (f_length * Fmath.sin(f_orient)) / (float)2;
			float f_adjacentHalf = (f_length * Fmath.cos(f_orient)) / (float)2;
			
			modeSet(aSegment, l_mode);
			
			g.drawLine(scaleToZoom(aSegment.getXf() - f_adjacentHalf),
					   scaleToZoom(aSegment.getYf() + f_oppositeHalf),
					   scaleToZoom(aSegment.getXf() + f_adjacentHalf),
					   scaleToZoom(aSegment.getYf() - f_oppositeHalf)
						);	
			
			modeUnSet(l_mode);
			
			return aSegment;		 
		}
			
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object view(HoughLinePPD hline,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
			Graphics g = getGraphics();
			
			modeSet(hline, l_mode);
			OrientedPoint op = hline.m_op;
			// The line is shown as a 300-unit segment centred on its oriented point. The strength
			// is then written at that point, shortened by Util.truncateDoubleString with 3.
			LSegment aSegment = new LSegment(hline.m_op, (float)300);
			view(aSegment, l_perspective, l_mode);
			
			int i_x = scaleToZoom(hline.m_op.getXf());
			int i_y = scaleToZoom(hline.m_op.getYf());
			Double strength =  hline.getLineStrength();
			
			g.drawString( Util.truncateDoubleString(strength.doubleValue(), 3), i_x, i_y);
			
			modeUnSet(l_mode);
			
			return hline;
		}
		finally {
			releaseGraphics();
		}
	}
	
	
	public synchronized Object view(LineSegment aSegment, long l_perspective, long l_mode) throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			modeSet(aSegment, l_mode);
			
			g.drawLine(scaleToZoom(aSegment.getX1()),
					   scaleToZoom(aSegment.getY1()),
					   scaleToZoom(aSegment.getX2()),
					   scaleToZoom(aSegment.getY2())
					);
					
			modeUnSet(l_mode);
				
			return aSegment;
		}
		
		finally {
			releaseGraphics();
		}
	}

	public synchronized Object view(SimpleRectangleGraphicObject aSRGO,
									long l_perspective,
									long l_mode) 	throws ViewingException
	{
		try {
		
			Graphics g = getGraphics();
			
			modeSet(aSRGO, l_mode);
			
			// Rectangles with zero or negative width or height draw nothing.
			if ((aSRGO.getWidth() > 0) && (aSRGO.getHeight() > 0)) {
				g.drawRect(scaleToZoom(aSRGO.getUL_X()),
						   scaleToZoom(aSRGO.getUL_Y()),
						   scaleToZoom(aSRGO.getWidth()),
						   scaleToZoom(aSRGO.getHeight())
					        );
			}
						
			modeUnSet(l_mode);
			
			return aSRGO;
		}
		finally {
			releaseGraphics();
		}
	}

	/**
	 * view a SelectionRectangle
	 *
	 * @param aSR	   SelectionRectangle to view.
	 * @param l_mode   "mode"
	 */
	public synchronized Object view(SelectionRectangle aSR,
									long l_perspective,
									long l_mode) 	throws ViewingException
	{
		// The handle size is the corner target size divided by the zoom, so after scaling each
		// handle keeps the same pixel size at any zoom: size 8 at zoom 2 gives 4 units, drawn as 8
		// pixels.
		float value = aSR.getCornerTargetSize() / getZoom();
		
		// The outline is drawn first, then eight square handles: four inside the corners and four
		// centred on the edges, each lying inside the rectangle.
		view((SimpleRectangleGraphicObject)aSR, l_perspective, l_mode);
		
		SimpleRectangleGraphicObject srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X(), aSR.getUL_Y(), value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() - value, aSR.getUL_Y(), value, value);
		view(srg, l_perspective, l_mode);

		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() - value,
			aSR.getUL_Y() + aSR.getHeight() - value, value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X(), aSR.getUL_Y() + aSR.getHeight() - value, value, value);
		view(srg, l_perspective, l_mode);
		
		//	also want to make points/targets at midedges..		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() / 2 - value/2,
			aSR.getUL_Y(), value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() - value,
			aSR.getUL_Y() + aSR.getHeight() / 2 - value/2,
			value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X() + aSR.getWidth() / 2 - value/2,
			aSR.getUL_Y() + aSR.getHeight() - value, value, value);
		view(srg, l_perspective, l_mode);
		
		srg = new SimpleRectangleGraphicObject(
			aSR.getUL_X(),
			aSR.getUL_Y() + aSR.getHeight() / 2 - value/2,
			value, value);
		view(srg, l_perspective, l_mode);
				
		return aSR;
	}
	
	
	public synchronized Object view(TitleBlockItem aTBI,
									long          l_perspective,
									long          l_mode) throws ViewingException
	{
		 // Draws no shapes of its own. It recurses into component items, draws the column-group
		 // clusters, the item's box, its closed path object, its RCOs, its own cluster and the
		 // salient text line groups, all in that order.
		 modeSet(aTBI, l_mode);

		 if (aTBI.getComponentTBIs() != null ) {
			 Enumeration iterator = aTBI.getComponentTBIs().elements();
			 while (iterator.hasMoreElements()) {
				 TitleBlockItem component_tbi = (TitleBlockItem)iterator.nextElement();
				 view(component_tbi, l_perspective, l_mode);
			 }
		 }
		 
		 if (aTBI.m_tpc_column_group != null) {
			 Enumeration iterator = aTBI.m_tpc_column_group.elements();
			 while (iterator.hasMoreElements()) {
				 TokenPairCluster tpc =
					 (TokenPairCluster)iterator.nextElement();
				 // Token pair clusters here always use POSE (2) and blue, ignoring the caller's
				 // perspective and mode.
				 view(tpc, 2L, sm_l_blue);
			 }
			 aTBI.getBoundingBox().view(32L, s.magenta);
		 }
		 
		 ClosedPathObject cpo = aTBI.getCPO();
		 if (cpo != null) {
			 view(aTBI.getCPO(), l_perspective, l_mode);
		 }

		 DList rcos = aTBI.getRCOs();
		 if (rcos != null) {
			 Enumeration iterator = rcos.elements();
			 while (iterator.hasMoreElements()) {
				 RufConcreteObject rco =
					 (RufConcreteObject)iterator.nextElement();
				 view(rco, l_perspective, l_mode);
			 }
		 }

		 if (aTBI.m_tpc != null ) {
			 view(aTBI.m_tpc, 2L,
				  sm_l_blue);
		 }

		 DList text_line_groups = aTBI.m_salient_text_line_groups;
		 if (text_line_groups != null ) {
			 Enumeration iterator = text_line_groups.elements();
			 while (iterator.hasMoreElements()) {
				 // Text line groups may hold clusters or RCOs; elements of other types are
				 // skipped.
				 Object object = iterator.nextElement();
				 if (object instanceof TokenPairCluster) {
					 TokenPairCluster tpc = (TokenPairCluster)object;
					 view(tpc, 2L,
						  sm_l_blue);
				 }
				 else if (object instanceof RufConcreteObject) {
					 RufConcreteObject rco = (RufConcreteObject)object;
					 view(rco, 2L,
						  sm_l_blue);
				 }
			 }
		 }
		 
		 modeUnSet(l_mode);
		 
		 return aTBI;
	}
	
	public synchronized Object view(TitleBlockDescriptor aTBD,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		// Bitmaps missing after a load are rebuilt before drawing. Then each text line and each
		// item is moved to its true upper-left position and drawn. Null entries are logged and
		// skipped.
		if (aTBD.m_orig_side_bitmap == null) { aTBD.reconstructBitmapsAfterLoad(); }
		
		Enumeration iterator = aTBD.getTextLines().elements();
		while (iterator.hasMoreElements()) {
			TitleBlockDescriptorTextLine aTBDTL =
				(TitleBlockDescriptorTextLine)iterator.nextElement();
			if (aTBDTL != null) {
				aTBDTL.setShowULLoc(aTBDTL.m_true_ul_x, aTBDTL.m_true_ul_y);
				view(aTBDTL, l_perspective, l_mode);
			}
			else { DebugOutput.println("null tbdtl"); }
		}

		iterator = aTBD.getDescriptorItems().elements();
		while (iterator.hasMoreElements()) {
			TitleBlockDescriptorItem aTBDI =
				(TitleBlockDescriptorItem)iterator.nextElement();
			if (aTBDI != null) {
				aTBDI.setShowULLoc(aTBDI.m_true_ul_x, aTBDI.m_true_ul_y);
				view(aTBDI, l_perspective, l_mode);
			}
			else { DebugOutput.println("null tbdi"); }
		}

		return aTBD;
	}
	
	public synchronized Object view(TitleBlockDescriptorItem aTBDI,
									long l_perspective,
									long l_mode) throws ViewingException
	{
		try {
			Graphics g = getGraphics();

			modeSet(aTBDI, l_mode);

			// Text lines are drawn first, then the item's box, from its show position and its
			// bounding box size.
			Enumeration iterator = aTBDI.getTextLines().elements();
			while (iterator.hasMoreElements()) {
				TitleBlockDescriptorTextLine tbdtl =
					(TitleBlockDescriptorTextLine)iterator.nextElement();
				view(tbdtl, l_perspective, l_mode);
			}

			int i_x = scaleToZoom(aTBDI.m_show_ul_x);
			int i_y = scaleToZoom(aTBDI.m_show_ul_y);

			int i_width  = scaleToZoom(aTBDI.getBoundingBox().getWidth());
			int i_height  = scaleToZoom(aTBDI.getBoundingBox().getHeight());

			int i_lr_x = i_x + i_width;
			int i_lr_y = i_y + i_height;

			// Type-specific work: text columns and enclosed text choose a colour, and enclosed
			// text grows the box by 2 pixels on each side. A text field writes its label and
			// feature vector below the box. The blue set after this chain is the colour in which
			// the box lines are drawn.
			if (aTBDI.getType() == TitleBlockDescriptor.TBDI_TYPE_TEXT_COLUMN)
			{
				g.setColor(Color.red);
			}
			else if (aTBDI.getType() ==
					 TitleBlockDescriptor.TBDI_TYPE_ENCLOSED_TEXT) 
			{
				i_x = i_x - 2;
				i_y = i_y - 2;
				i_lr_x = i_lr_x + 2;
				i_lr_y = i_lr_y + 2;
                
				g.setColor(Color.orange);
			}
			else if (aTBDI.getType() ==
					 TitleBlockDescriptor.TBDI_TYPE_TEXT_FIELD) 
			{
				String feature_string = new String("");
				int i_xf = i_x;
				// Text-field text goes 10 pixels below the box's bottom. A label other than
				// TitleBlockBN.m_i_IRREL_label_index is written first and shifts the feature list
				// 14 pixels to the right.
				int i_yf = i_y + scaleToZoom(aTBDI.getBoundingBox().getHeight()) + 10;
				
				if (aTBDI.getTextFieldLabel() != TitleBlockBN.m_i_IRREL_label_index) {
					feature_string = new String(TitleBlockBN.m_s_category_label_array_abbrev[aTBDI.getTextFieldLabel()]);
					g.setColor(Color.red);
					g.drawString(feature_string, i_xf, i_yf);
					i_xf = i_xf + 14;
				}
				
				float[] feature_vector = aTBDI.getTextFeatureVector();
				feature_string = new String("  ( ");
				// Each feature is shortened by Util.truncateFloatString with 1 and followed by two
				// spaces, all inside "  ( " and " )".
				for (int ifs = 0; ifs < feature_vector.length; ifs++) {
					feature_string = feature_string.concat(Util.truncateFloatString(feature_vector[ifs], 1));
					feature_string = feature_string.concat("  ");
				}
				feature_string = feature_string.concat(" )");
				
				g.setColor(Color.blue);
				g.drawString(feature_string, i_xf, i_yf);         
			}
			g.setColor(Color.blue);
			
			//	draw the bounding box for this TBDI
			g.drawLine(i_x, i_y, i_lr_x, i_y);
			g.drawLine(i_x, i_y, i_x, i_lr_y);
			g.drawLine(i_x, i_lr_y, i_lr_x, i_lr_y);
			g.drawLine(i_lr_x, i_y, i_lr_x, i_lr_y);

			modeUnSet(l_mode);

			return aTBDI;

		}

		finally {
			releaseGraphics();
		}
	}

    public synchronized Object view(TitleBlockDescriptorTextLine aTBDTL, long l_perspective, long l_mode) throws ViewingException {


        try {


            Graphics g = this.getGraphics();

            this.modeSet(aTBDTL, l_mode);

            Bitmap bitmap = aTBDTL.getBitmap();

            // Without a bitmap the colour is restored, the line is logged, and nothing is drawn.
            if (bitmap == null) {
                this.modeUnSet(l_mode);
                DebugOutput.println("cannot view TitleBlockDescriptorTextLine");

                return aTBDTL;
            }

            int i_x = scaleToZoom(aTBDTL.m_show_ul_x);
            int i_y = scaleToZoom(aTBDTL.m_show_ul_y);
            int i_width = scaleToZoom(bitmap.getWidth());
            int i_height = scaleToZoom(bitmap.getHeight());

            Image img;

            // Binary bitmaps are filtered as in view(Bitmap), and a MediaTracker waits for the
            // filtered image to be complete before drawing. If the wait is interrupted, the
            // unfiltered image is used instead.
            if (bitmap.getImageDepth() == Bitmap.sm_by_BINARY) {
                ImageFilter alphafilter = new TransparentWhiteBinary();
                img = bitmap.getFilteredAwtImage(alphafilter);
                
                MediaTracker tracker = new MediaTracker (m_component);
                tracker.addImage (img, 0);
                try {
                    tracker.waitForID (0);
                }
                catch (InterruptedException e) {
                    img = bitmap.getAwtImage();
                }
            } else
                img = bitmap.getAwtImage();

            // Same highlight handling as view(Bitmap), but the highlight box is scaled without the
            // half-unit shift.
            if ((l_mode & 0x8000000000000000L) != 0) {
                if ((l_mode & 0x4000000000000000L) != 0) {
                    Image auxImg = bitmap.getHighlightAwtImage();
                    int i_hx = scaleToZoom(bitmap.getHighlightBoundingBoxUpperLeftX());
                    int i_hy = scaleToZoom(bitmap.getHighlightBoundingBoxUpperLeftY());

                    int i_hwidth = scaleToZoom(bitmap.getHighlightWidth());
                    int i_hheight = scaleToZoom(bitmap.getHighlightHeight());

                    g.drawImage(auxImg, i_hx,i_hy,i_hwidth,i_hheight, null);
                } else
                    g.drawRect(i_x - 1, i_y - 1, i_width + 1, i_height + 1);
            }

            // The dominant orientation frames the line in red when vertical and blue when
            // horizontal; other values draw no frame. The image is then drawn over the frame.
            switch (aTBDTL.getDominantOrientation()) {
                case Geometry.VERTICAL :
                    g.setColor(Color.RED);
                    g.drawRect(i_x, i_y, i_width, i_height);
                    break;
                case Geometry.HORIZONTAL :
                    g.setColor(Color.BLUE);
                    g.drawRect(i_x, i_y, i_width, i_height);
                    break;
            }
            g.drawImage(img, i_x, i_y, i_width, i_height, null);

            String text = "";

            // The label is the text id followed by " -- " when the id is not -1, then the OCR
            // text.
            if (aTBDTL.getTextId() != -1)
                text += aTBDTL.getTextId() + " -- ";

            if (aTBDTL.getOCRText() != null)
                text += aTBDTL.getOCRText();

            // This is a reference comparison. It is false as soon as anything has been appended,
            // because concatenation builds a new string, so an appended empty OCR text still leads
            // to an empty label being drawn.
            if (text != "") {
                g.setColor(Color.DARK_GRAY);
                g.drawChars(text.toCharArray(), 0, text.length(), i_x, i_y);
            }


            this.modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();
        }

        return aTBDTL;
    }
    /**
     * method view.
     *
     * @param aTF one PPDTextField to view.
     * @param l_perspective used perspective.
     * @param l_mode used mode.
     * @return the viewed PPDTextField.
     */
    public synchronized Object view(PPDTextField aTF, long l_perspective, long l_mode) throws ViewingException {

        // If the field draws itself through the default viewer and returns non-null, nothing more
        // is drawn here.
        if (aTF.drawSelf(getDefaultViewer(), l_perspective, l_mode) != null) {
            return aTF;
        }

        modeSet(aTF, l_mode);

        // A non-zero perspective without BOUNDING_BOX draws the supporting text objects when
        // SUPPORT (0x400000) is set. Perspective 0, or any perspective with BOUNDING_BOX, draws
        // the box. The pose is drawn in both cases.
        if (((l_perspective != 0) && ((l_perspective & 0x20L) == 0))) {
            if ((l_perspective & 0x400000L) != 0) {
                DList support_tos = aTF.getSupportTOs();
                if (support_tos != null) {
                    Enumeration iterator = support_tos.elements();
                    while (iterator.hasMoreElements()) {
                        TextObject to = (TextObject) iterator.nextElement();
                        this.view(to, l_perspective, l_mode);
                    }
                }                
            }
        }

        else {
            view(aTF.getBoundingBox(),0,l_mode);
        }
        
        Pose pose = aTF.getPose();
        this.view(pose, l_perspective, l_mode);
        modeUnSet(l_mode);
        
        return aTF;
    }




    /**
     * Draws the eight handle boxes and then the two rotater circles, each through the view
     * overload for its field's type.
     */
    public synchronized Object view(RotateScaleDragRectangle anRSDR, long l_perspective, long l_mode) throws ViewingException {
        this.view(anRSDR.m_tl_box, l_perspective, l_mode);
        this.view(anRSDR.m_tm_box, l_perspective, l_mode);
        this.view(anRSDR.m_tr_box, l_perspective, l_mode);
        this.view(anRSDR.m_lm_box, l_perspective, l_mode);
        this.view(anRSDR.m_rm_box, l_perspective, l_mode);
        this.view(anRSDR.m_bl_box, l_perspective, l_mode);
        this.view(anRSDR.m_bm_box, l_perspective, l_mode);
        this.view(anRSDR.m_br_box, l_perspective, l_mode);
        this.view(anRSDR.m_l_rotater_circle, l_perspective, l_mode);
        this.view(anRSDR.m_r_rotater_circle, l_perspective, l_mode);

        return anRSDR;
    }

    public synchronized Object view(RotateScaleDragRectangle.RSDragRectangleElement anRSDRE, long l_perspective, long l_mode) {

        try {

            Graphics g = this.getGraphics();

            int i_x = scaleToZoom(anRSDRE.getXf());
            int i_y = scaleToZoom(anRSDRE.getYf());

            modeSet(anRSDRE, l_mode);

            // boxes are drawn as squares, the rotater handles as circles
            if (anRSDRE.getRole() < 8) {
                // Each element is a fixed mark spanning 7 by 7 pixels around its scaled position,
                // because drawRect and drawOval cover their size plus one. The mark does not grow
                // with zoom.
                g.drawRect(i_x - 3, i_y - 3, 6, 6);
            } else {
                g.drawOval(i_x - 3, i_y - 3, 6, 6);
            }
        } finally {
            this.releaseGraphics();
        }

        return anRSDRE;
    }

    public synchronized Object view(OrientedPoint anOrPoint, long l_perspective, long l_mode) throws ViewingException {

        try {            

            Graphics g = this.getGraphics();

            int i_x = scaleToZoom(anOrPoint.getXf());
            int i_y = scaleToZoom(anOrPoint.getYf());

            // A 5-pixel circle plus a 20-pixel line through the point along the orientation, with
            // the sine negated for screen y; both ignore zoom.
            float f_cos = Fmath.cos(anOrPoint.getOr()), f_sin = Fmath.sin(anOrPoint.getOr());

            this.modeSet(anOrPoint, l_mode);
            g.drawOval(i_x - 2, i_y - 2, 4, 4);
            g.drawLine(i_x - Fmath.ceil(10 * f_cos), i_y + Fmath.ceil(10 * f_sin),
                i_x + Fmath.ceil(10 * f_cos), i_y - Fmath.ceil(10 * f_sin));
            this.modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();
        }

        return anOrPoint;
    }

    public synchronized Object view(RiverPoint aRiverPoint, long l_perspective, long l_mode) throws ViewingException {

        try {
            Graphics g = this.getGraphics();

            float f_x = scaleToZoom(aRiverPoint.getXf());
            float f_y = scaleToZoom(aRiverPoint.getYf());
            // The half width is scaled by zoom. The two lines drawn are parallel to the
            // orientation, each as long as the point's width, offset half a width on either side
            // of the point, marking the river's banks.
            float f_half_width = (aRiverPoint.getWidth()*m_f_zoomFactor)/2f;

            float f_cos = Fmath.cos(aRiverPoint.getOr());
            float f_sin = Fmath.sin(aRiverPoint.getOr());
            this.modeSet(aRiverPoint, l_mode);
            g.drawOval((int) ( f_x)-2, (int) ( f_y)-2, 4, 4);
            g.drawLine((int) (f_x-Fmath.ceil(f_half_width*f_cos)-Fmath.ceil(f_half_width*f_sin)), (int) (f_y+Fmath.ceil(f_half_width*f_sin)-Fmath.ceil(f_half_width*f_cos)),
                       (int) (f_x+Fmath.ceil(f_half_width*f_cos)-Fmath.ceil(f_half_width*f_sin)), (int) (f_y-Fmath.ceil(f_half_width*f_sin)-Fmath.ceil(f_half_width*f_cos)));

            g.drawLine((int) (f_x-Fmath.ceil(f_half_width*f_cos)+Fmath.ceil(f_half_width*f_sin)), (int) (f_y+Fmath.ceil(f_half_width*f_sin)+Fmath.ceil(f_half_width*f_cos)),
                       (int) (f_x+Fmath.ceil(f_half_width*f_cos)+Fmath.ceil(f_half_width*f_sin)), (int) (f_y-Fmath.ceil(f_half_width*f_sin)+Fmath.ceil(f_half_width*f_cos)));
            this.modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();
        }

        return aRiverPoint;
    }
    
    public BasicStroke m_width1_stroke = new BasicStroke(1.0f);

    public synchronized Object view(PenPath aPenPath, long l_perspective, long l_mode) throws ViewingException {

        try {
            int i_x_coords[], i_y_coords[];
            int i_length;
            Graphics g = this.getGraphics();
            Graphics2D g2d = (Graphics2D)g;
         	// The antialiasing and quality hints are set on the shared Graphics and stay set for
         	// later drawing after this view returns.
         	RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, //ANTIALIASING
                         RenderingHints.VALUE_ANTIALIAS_ON);
            rh.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY); //RENDERING
            g2d.setRenderingHints(rh);

            i_length = aPenPath.size();

            if (i_length <= 0)
                return aPenPath;

            i_x_coords = new int[i_length];
            i_y_coords = new int[i_length];

            // Under bit 62 the path is drawn in its own colour when it has one, after an outline
            // in the selection colour; without its own colour the mode is kept.
            Color typesColor = aPenPath.getColorAsColor();
            long l_mode_to_draw_path=l_mode;
            

            if ((l_mode & 0x4000000000000000L) != 0) {
                if (typesColor != null) {
                    l_mode_to_draw_path =   typesColor.getRGB()&0x00FFFFFF;
                }
                
                g.setColor(sm_selectionColor);
                
                // With POINT (2097152) the selection colour circles each point with a 7-pixel ring
                // instead of outlining the stroke.
                if (l_perspective != 2097152L && l_perspective != 2097152L) {

                    // selection outline: the path drawn four times, shifted diagonally by one pixel
                    Enumeration enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {

                        Point aPoint = (Point) enumerator.nextElement();

                        i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor)-1;
                        i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor)-1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);

                    enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor)-1;
                        i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor)+1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);

                    enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor)+1;
                        i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor)-1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);

                    enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor)+1;
                        i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor)+1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);
                } else {
    
                    Enumeration enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        int i_x = scaleToZoom(aPoint.getXf());
                        int i_y = scaleToZoom(aPoint.getYf());
        
                        g.drawOval(i_x - 3, i_y - 3, 6, 6);
                    }
                }

            }
                
            // Setting the background bit makes modeSet take the colour from the low bits even when
            // they are 0. A path with no colour and no mode colour therefore draws black rather
            // than its class colour, while the highlight bit, if still present, wins.
            l_mode_to_draw_path |= 0x2000000000000000L;
            
            modeSet(aPenPath, l_mode_to_draw_path);
            g2d.setStroke(m_width2_stroke);

            if (l_perspective != 2097152L && l_perspective != 2097152L) {
                // A one-point path is drawn as a single point with the caller's mode, and the
                // method returns early.
                if (aPenPath.size() == 1) {
                    Enumeration enumerator = aPenPath.elements();
                    Point aPoint = (Point) enumerator.nextElement();
                    aPoint.view(0, l_mode);
                    return aPenPath;
                }

                Enumeration enumerator = aPenPath.elements();
                for (int i = 0; i < i_length; i++) {

                    Point aPoint = (Point) enumerator.nextElement();

                    i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                    i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor);
                }

                g.drawPolyline(i_x_coords, i_y_coords, i_length);
                modeUnSet(l_mode);     
                return aPenPath;
            } else
            {
	           	// The POINT perspective draws each point through its own view with perspective 0.
	           	Enumeration enumerator = aPenPath.elements();
	            for (int i = 0; i < i_length; i++) {
	
	                Point aPoint = (Point) enumerator.nextElement();
	    			aPoint.view(0, l_mode);
    	        }
	    		return aPenPath;
    	    }
        
        } finally {
            this.releaseGraphics();
        }
    }

    public synchronized Object view(Path aPath, long l_perspective, long l_mode) throws ViewingException {

        try {
            Graphics g = this.getGraphics();
            int i_length = aPath.size();
            if (i_length <= 0)
                return aPath;

            int i_x_coords[] = new int[i_length];
            int i_y_coords[] = new int[i_length];

            Enumeration enumerator = aPath.elements();

            // POINT (2097152) draws each point through its own view; otherwise the points form one
            // polyline in the mode colour.
            if (l_perspective == 2097152L || l_perspective == 2097152L) {

	            for (int i = 0; i < i_length; i++) {
	
	                Point aPoint = (Point) enumerator.nextElement();
	    			aPoint.view(0, l_mode);
    	        }
			    return aPath;
        	} else
            for (int i = 0; i < i_length; i++) {

                Point aPoint = (Point) enumerator.nextElement();

                i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor);
            }
            // This uses whatever stroke the shared Graphics already has, which may still be the
            // width-2 stroke from an earlier view.
            modeSet(aPath, l_mode);
            g.drawPolyline(i_x_coords, i_y_coords, i_length);
            modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();

        }

        return aPath;
    }

    public synchronized Object view(ClusterablePoint aCpoint, long l_perspective, long l_mode) throws ViewingException {

        try {
            Graphics g = this.getGraphics();
            int i_x = scaleToZoom(aCpoint.getXf());
            int i_y = scaleToZoom(aCpoint.getYf());

            modeSet(aCpoint, l_mode);

            // A fixed 5-pixel circle at the scaled location.
            g.drawOval(i_x - 2, i_y - 2, 4, 4);
            modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();
        }

        return aCpoint;
    }

    public synchronized Object view(SimpleClusterNode anSCN, long l_perspective, long l_mode) throws ViewingException {
        // The call resolves to the PPDRoot overload, the object's static type.
        PPDRoot ppdroot_object = anSCN.getClusterObject();
        this.view(ppdroot_object, l_perspective, l_mode);
        return anSCN;
    }

    public synchronized Object view(Point aPoint, long l_perspective, long l_mode) throws ViewingException {
        try {
            Graphics g = this.getGraphics();

            int i_x = scaleToZoom(aPoint.getXf());
            int i_y = scaleToZoom(aPoint.getYf());

            this.modeSet(aPoint, l_mode);

            // Same marker rule as the CornerPoint view: the CORNER bit at zoom 4 or more gives a
            // filled dot, otherwise an outline oval.
            if ((l_perspective & 0x200L) != 0) {
                if (m_f_zoomFactor < 4) {
                    g.drawOval(i_x - sm_i_pointViewRadius, i_y - sm_i_pointViewRadius, sm_i_pointViewDiameter, sm_i_pointViewDiameter);
                } else {
                    int i_diam = Math.max(sm_i_pointViewDiameter, this.scaleToZoom(1.0f));

                    g.fillOval(i_x - i_diam / 2, i_y - i_diam / 2, i_diam, i_diam);
                }
            } else
                g.drawOval(i_x - sm_i_pointViewRadius, i_y - sm_i_pointViewRadius, sm_i_pointViewDiameter, sm_i_pointViewDiameter);

            this.modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();
        }

        return aPoint;
    }

    public synchronized Object view(RufConcreteObject aRCO, long l_perspective, long l_mode) throws ViewingException {
        Pose pose = aRCO.getPose();

        // A pose shorter than 0.00001 is drawn as a LOC marker instead of with the caller's
        // perspective.
        if (pose.getLength() < 0.00001f)
            return view(pose, 16L, l_mode);
        else
            return view(pose, l_perspective, l_mode);
    }


    public synchronized Object view(Polygon aPolygon, long l_perspective, long l_mode) throws ViewingException {

        try {
            
            Graphics g = this.getGraphics();

            int i_length = aPolygon.size();

            int i_x_coords[] = new int[i_length];
            int i_y_coords[] = new int[i_length];

            Enumeration enumerator = aPolygon.elements();

            if (l_perspective == 2097152L || l_perspective == 2097152L) {

	            for (int i = 0; i < i_length; i++) {
	
	                Point aPoint = (Point) enumerator.nextElement();
	    			aPoint.view(0, l_mode);
    	        }
			    return aPolygon;
        	} else
            for (int i = 0; i < i_length; i++) {

                Point aPoint = (Point) enumerator.nextElement();
                
                
                i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor);
            }
            // Unlike the Path view, an empty polygon is not returned early; drawPolygon with zero
            // points draws nothing. The outline uses the width-2 stroke.
            modeSet(aPolygon, l_mode);
            Graphics2D g2d = (Graphics2D)g;
            g2d.setStroke(m_width2_stroke);
                
            
            g2d.drawPolygon(i_x_coords, i_y_coords, i_length);
            modeUnSet(l_mode);

        } finally {            

            this.releaseGraphics();

        }

        return aPolygon;
    }

    public synchronized Object view(PolylineGraphicObject aPolylineGraphicObject, long l_perspective, long l_mode) throws ViewingException {
        
        Path path = aPolylineGraphicObject.getPath();
        try {
            Graphics g = this.getGraphics();

            int i_length = path.size();
    
            if (i_length <= 0)
                return aPolylineGraphicObject;

            int i_x_coords[] = new int[i_length];
            int i_y_coords[] = new int[i_length];

            Enumeration enumerator = path.elements();

            if (l_perspective == 2097152L || l_perspective == 2097152L) {

	            for (int i = 0; i < i_length; i++) {
	
	                Point aPoint = (Point) enumerator.nextElement();
	    			aPoint.view(0, l_mode);
    	        }
			    return aPolylineGraphicObject;
        	} else
            for (int i = 0; i < i_length; i++) {

                Point aPoint = (Point) enumerator.nextElement();

                i_x_coords[i] = Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                i_y_coords[i] = Fmath.round(aPoint.getYf() * m_f_zoomFactor);
            }
            // The colour is looked up for the path, not the graphic object, so mode-0 class
            // colours follow the Path's class.
            modeSet(path, l_mode);
            Graphics2D g2d = (Graphics2D)g;
            g2d.setStroke(m_width2_stroke);
            g.drawPolyline(i_x_coords, i_y_coords, i_length);
            modeUnSet(l_mode);
        } finally {            

            this.releaseGraphics();

        }

        return aPolylineGraphicObject;
    }

    public synchronized Object view(PolygonGraphicObject aPolygonGraphicObject, long l_perspective, long l_mode) throws ViewingException {

        return view(aPolygonGraphicObject.getPolygon(), l_perspective, l_mode);

    }

	// ---------------------------- Methods ---------------------------------------------------------------------

	public synchronized Object view( DiamondGraphicObject aDiamondGraphicObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		return view(aDiamondGraphicObject.getPolygon(),l_perspective,l_mode);
	}

	public synchronized Object view( RectangleGraphicObject aRectangleGraphicObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		return view(aRectangleGraphicObject.getPolygon(),l_perspective,l_mode);
	}

	public synchronized Object view( StringGraphicObject aStringGraphicObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		DList component_line_sgo_list = aStringGraphicObject.getComponentLineSGOList();
		// A string with component lines draws each of those instead, and its own pose and text are
		// not used.
		if (
			component_line_sgo_list != null
		)
		{
			Enumeration iterator = component_line_sgo_list.elements();
			while (
				iterator.hasMoreElements()
			)
			{
				StringGraphicObject component_sgo = (StringGraphicObject)iterator.nextElement();
				view(component_sgo,l_perspective,l_mode);
			}
			return aStringGraphicObject;
		}

		try
		{
			Graphics g = getGraphics();

			modeSet(aStringGraphicObject,l_mode);
			
			Graphics2D g2d = (Graphics2D)g;
			Pose pose = aStringGraphicObject.getPose();
			if (
				pose == null
			)
			{
				DebugOutput.println("aStringGraphicObject " + aStringGraphicObject.toString() + " lacks a pose so cannot display it");
				return aStringGraphicObject;
			}

			FontMetrics fm = g2d.getFontMetrics();

			// The text is scaled so that the font height, ascent plus descent, matches the pose
			// width on screen. With a 15-pixel font and a pose width of 10 at zoom 3, the scale is
			// 30 / 15 = 2.
			float defaultHeight = fm.getAscent() + fm.getDescent();

			String the_string = aStringGraphicObject.getString();
			int string_width_in_font = fm.stringWidth(the_string);

			// The string is centred horizontally on the location, with its baseline a third of the
			// font height below it.
			float lr_x = ((-string_width_in_font)/2.0f);
			float lr_y = defaultHeight/3.0f; 
			float requiredHeight = pose.getWidth()*m_f_zoomFactor;
			float scaleFactor = requiredHeight/defaultHeight;

			AffineTransform origTx = g2d.getTransform();
			// Translate to the scaled location, rotate by the negated orientation so it turns
			// counterclockwise on screen, then scale, so the offsets above are in unscaled font
			// units. The original transform is restored afterwards.
			g2d.translate(aStringGraphicObject.getXLoc()*m_f_zoomFactor, aStringGraphicObject.getYLoc()*m_f_zoomFactor);

			g2d.rotate(-pose.getOr (), 0.0, 0.0);
			g2d.scale(scaleFactor, scaleFactor);
	
			g2d.drawString(the_string, lr_x, lr_y);

			g2d.setTransform(origTx);
			modeUnSet(l_mode);

			return aStringGraphicObject; 
		}
		finally
		{
			releaseGraphics();
		}
	}

	public synchronized Object view(Pose aPose, long l_perspective, long l_mode)
	    throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();

			// Point arrays for the rectangle; only the rectangle branch fills them, because the
			// LOC and line branches return first.
			int[] i_xPoints = new int[4];
			int[] i_yPoints = new int[4];

			// LOC (16) alone draws a marker. VORONOI_EDGE/SPINE (67108864) alone, or an aspect
			// ratio of exactly 0, draws the pose as a line; everything else draws a rectangle.
			if (
				l_perspective == 16L
			)
			{
				float x = aPose.getXf();
				float y = aPose.getYf();

				int i_x = scaleToZoom(x);
				int i_y = scaleToZoom(y);
				modeSet(aPose,l_mode);
				g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,sm_i_pointViewDiameter);
				modeUnSet(l_mode);
				return aPose;
			}
			else
			if (
				l_perspective == 67108864L || aPose.getAspectRatio() == 0.0f
			)
			{
				// The pose is drawn as a line of its length centred on its location, with the same
				// half-length geometry as the LSegment view.
				float f_length = aPose.getLength();
				float f_orient = aPose.getOr();
				float f_oppositeHalf = (f_length*Fmath.sin(f_orient)/2.0f);
				float f_adjacentHalf = f_length*Fmath.cos(f_orient)/2.0f;
				modeSet(aPose,l_mode);
				g.drawLine(scaleToZoom(aPose.getXf()-f_adjacentHalf),scaleToZoom(aPose.getYf()+f_oppositeHalf),
				           scaleToZoom(aPose.getXf()+f_adjacentHalf),scaleToZoom(aPose.getYf()-f_oppositeHalf));
				modeUnSet(l_mode);
				return aPose;
			}
			else
			{
				// Rectangle: the length runs along the orientation and the width is length times
				// aspect ratio. f_xSide, f_ySide is the midpoint of the leading side, half a
				// length ahead; North and South are that side's corners, and the O corners lie a
				// full length back. Centre (0,0), length 10, ratio 0.4 and orientation 0 give
				// corners (5,-2), (5,2), (-5,2) and (-5,-2).
				float f_length = aPose.getLength();
				float f_lengthOverTwo = (f_length/2.0f);
				float f_widthOverTwo = ((f_length*aPose.getAspectRatio())/2.0f);
				float f_cos = Fmath.cos(aPose.getOr());
				float f_sin = Fmath.sin(aPose.getOr());
				float f_xSide = (aPose.getXf()+(f_lengthOverTwo*f_cos));
				float f_ySide = (aPose.getYf()-(f_lengthOverTwo*f_sin));
				float f_xSideNorth = (f_xSide-(f_widthOverTwo*f_sin));
				float f_ySideNorth = (f_ySide-(f_widthOverTwo*f_cos));
				float f_xSideSouth = (f_xSide+(f_widthOverTwo*f_sin));
				float f_ySideSouth = (f_ySide+(f_widthOverTwo*f_cos));
				float f_xOSideNorth = (f_xSideNorth-(f_length*f_cos));
				float f_yOSideNorth = (f_ySideNorth+(f_length*f_sin));
				float f_xOSideSouth = (f_xSideSouth-(f_length*f_cos));
				float f_yOSideSouth = (f_ySideSouth+(f_length*f_sin));
				
				i_xPoints[0] = Fmath.round((f_xSideNorth*m_f_zoomFactor));
				i_yPoints[0] = Fmath.round((f_ySideNorth*m_f_zoomFactor));
				i_xPoints[1] = Fmath.round((f_xSideSouth*m_f_zoomFactor));
				i_yPoints[1] = Fmath.round((f_ySideSouth*m_f_zoomFactor));
				i_xPoints[2] = Fmath.round((f_xOSideSouth*m_f_zoomFactor));
				i_yPoints[2] = Fmath.round((f_yOSideSouth*m_f_zoomFactor));
				i_xPoints[3] = Fmath.round((f_xOSideNorth*m_f_zoomFactor));
				i_yPoints[3] = Fmath.round((f_yOSideNorth*m_f_zoomFactor));
				modeSet(aPose,l_mode);
				/* draw a line from the center to the side */

				g.drawLine((int)(aPose.getXf()*m_f_zoomFactor),(int)(aPose.getYf()*m_f_zoomFactor),
					   (int)(f_xSide*m_f_zoomFactor),(int)(f_ySide*m_f_zoomFactor));

				modeUnSet(l_mode);
			}
			// The rectangle is drawn under a second set/unset pair, after the first pair around
			// the centre line has been undone.
			modeSet(aPose,l_mode);
			/* draw the polygon */

			g.drawPolygon(i_xPoints,i_yPoints,i_xPoints.length);
			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}

		return aPose;
	}

	public synchronized Object view( RufBlob aBlob, long l_perspective, long l_mode
		) throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();
			// The image is rebuilt from the blob's inverted memory image source each time it is
			// drawn.
			Image img = Toolkit.getDefaultToolkit().createImage(aBlob.getInvertedMemoryImageSource());
			// The blob's x and y are its centre, so the corner is the centre minus half the size,
			// truncated to int before scaling. A centre at 10 with width 5 gives corner 7.
			int i_x = scaleToZoom((int)(aBlob.getX()-(aBlob.getWidth()/2.0)));
			int i_y = scaleToZoom((int)(aBlob.getY()-(aBlob.getHeight()/2.0)));
			modeSet(aBlob,l_mode);
			g.drawImage(img,i_x,i_y,scaleToZoom(aBlob.getWidth()),scaleToZoom(aBlob.getHeight()),null);
			modeUnSet(l_mode);
			return aBlob;
		}
		finally
		{
			releaseGraphics();
		}
	}

	public synchronized Object view( RufStroke aStroke, long l_perspective, long l_mode
		) throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();
			// The stroke's absolute coordinates, start point included, are scaled as whole arrays
			// and drawn as one polyline.
			int[] i_xPoints = scaleToZoom(aStroke.getAbsoluteXWithStart());
			int[] i_yPoints = scaleToZoom(aStroke.getAbsoluteYWithStart());

			modeSet(aStroke,l_mode);
			g.drawPolyline(i_xPoints,i_yPoints,i_yPoints.length);
			modeUnSet(l_mode);
			return aStroke;
		}
		finally
		{
			releaseGraphics();
		}
	}

	public synchronized Object view( BasicToken aBasicToken, long l_perspective, long l_mode
		) throws ViewingException
	{
		return view(aBasicToken.getPose(),l_perspective,l_mode);
	}

	public synchronized Object view( CurvilinearConnector aCurvilinearConnector, long l_perspective, long l_mode
	    )
	{
		try
		{
			// Draws the connector graphic when it is a CurvilinearObject or a PenStroke, then any
			// Arrowhead terminators; other terminator types are skipped. Any Throwable raised
			// while drawing is caught and dropped, so a failure simply ends the drawing.
			ICurvilinearObject connector_graphic = aCurvilinearConnector.getConnectorGraphic();
			if (
				connector_graphic instanceof CurvilinearObject
			)
			{
				view((CurvilinearObject)connector_graphic,l_perspective,l_mode);
			}
			else
			if (
				connector_graphic instanceof PenStroke
			)
			{
				view((PenStroke)connector_graphic,l_perspective,l_mode);
			}

			ICurvilinearConnectorTerminator terminator = aCurvilinearConnector.getTailTerminator();
			if (
				terminator != null
			)
			{
				if (
					terminator instanceof Arrowhead
				)
				{
					view((Arrowhead)terminator,l_perspective,l_mode);
				}
			}

			terminator = aCurvilinearConnector.getHeadTerminator();
			if (
				terminator != null
			)
			{
				if (
					terminator instanceof Arrowhead
				)
				{
					view((Arrowhead)terminator,l_perspective,l_mode);
				}
			}
		}
		catch(
            Throwable exception
		)
		{
		
		}
	
	
		return aCurvilinearConnector;
	}

	public synchronized Object view( CurvilinearObject aCurvilinearObject, long l_perspective, long l_mode
		) throws ViewingException
	{
		try
		{
			Graphics  g = getGraphics();

			Graphics2D g2d = (Graphics2D)g;

			// The width-2 stroke is set for everything drawn below and stays on the shared
			// Graphics afterwards.
			g2d.setStroke(m_width2_stroke);

			// Perspective 0 draws the curve array in the class colour when the mode is 0, and in
			// the mode otherwise.
			if (
				l_perspective == 0L
			) // then we will display it based on its class
			{
				if (
					l_mode == 0L
				)
				{
					Color typesColor = getClassColor(aCurvilinearObject.getClass());

					if (
						typesColor != null
					)
					{
						l_mode = typesColor.getRGB() & 0x00FFFFFF;
					}
				}

				view(aCurvilinearObject.getCurveArray(),l_perspective,l_mode);
				return aCurvilinearObject;
			}

			// Otherwise bits add: POSE, a LOC marker, TOKEN (the pose as an LSegment), CURVE_ARRAY
			// or CURVE_ARRAY_DASHED, ENDS with perspective 1, and BOUNDING_BOX.
			if (
				(l_perspective & 2L) != 0
			)
			{
				view(aCurvilinearObject.getPose(),l_perspective,l_mode);
			}

			if (
				(l_perspective & 0x10L) != 0
			)
			{
				float x = aCurvilinearObject.getXLoc();
				float y = aCurvilinearObject.getYLoc();

				int i_x = scaleToZoom(x);
				int i_y = scaleToZoom(y);
				modeSet(aCurvilinearObject,l_mode);
				g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,sm_i_pointViewDiameter);
				modeUnSet(l_mode);
			}
			if (
				(l_perspective & 1L) != 0
			)
			{
				view((LSegment)aCurvilinearObject.getPose(),l_perspective,l_mode);
			}
			if (
				(l_perspective & 8L) != 0
			)
			{
				view(aCurvilinearObject.getCurveArray(),l_perspective,l_mode);
			}
			if (
				(l_perspective & 0x1000000L) != 0
			)
			{
				view(aCurvilinearObject.getCurveArray(),l_perspective,l_mode);
			}
			if (
				(l_perspective & 0x40L) != 0
			)
			{
				EndToken head_et = aCurvilinearObject.getHeadEnd();	
				EndToken tail_et = aCurvilinearObject.getTailEnd();
				// If the head end is a SimpleEndToken, the tail is cast to one as well, so both
				// must be of that type; otherwise both ends use the EndToken overload.
				if (
					head_et instanceof SimpleEndToken
				)
				{
					SimpleEndToken head_set = (SimpleEndToken)head_et;
					SimpleEndToken tail_set = (SimpleEndToken)tail_et;
					view(head_set,1L,l_mode);
					view(tail_set,1L,l_mode);
				}
				else
				{
					view(head_et,1L,l_mode);
					view(tail_et,1L,l_mode);
				}
			}
			if (
				(l_perspective & 0x20L) != 0
			)
			{
				view(aCurvilinearObject.m_bbox,l_perspective,l_mode);
			}
		}
		finally
		{
			releaseGraphics();
		}

		return aCurvilinearObject;
	}
	
	public synchronized Object view(FlowFieldObject aFFO, long l_perspective, long l_mode)
    {
		// Point-shaped objects get a marker, oriented points get a 5-pixel circle with an 8-pixel
		// direction line, and anything else is drawn through its pose's own view.
		if (
			aFFO.getShapeDimensionality() == FlowFieldObject.SHAPE_POINT
		)
		{
			try
			{
				Graphics g = getGraphics();
				int i_x = scaleToZoom(aFFO.getXLoc());
				int i_y = scaleToZoom(aFFO.getYLoc());
			    
				modeSet(aFFO,l_mode);
				g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
					   sm_i_pointViewDiameter,sm_i_pointViewDiameter);
				modeUnSet(l_mode);
			}
			finally
			{
				releaseGraphics();
			}


			return aFFO;
		}
		else
		if (
			aFFO.getShapeDimensionality() == FlowFieldObject.SHAPE_ORIENTED_POINT
		)
		{
			try
			{
				Graphics g = getGraphics();
				int i_x = scaleToZoom(aFFO.getXLoc());
				int i_y = scaleToZoom(aFFO.getYLoc());
				float f_cos = Fmath.cos(aFFO.getPoseOr());
				float f_sin = Fmath.sin(aFFO.getPoseOr());

				modeSet(aFFO,l_mode);
				g.drawOval(i_x-2,i_y-2,4,4);
				g.drawLine(i_x-Fmath.ceil(4.0f*f_cos),i_y+Fmath.ceil(4.0f*f_sin),
					   i_x+Fmath.ceil(4.0f*f_cos),i_y-Fmath.ceil(4.0f*f_sin));
				modeUnSet(l_mode);
			}
			finally
			{
				releaseGraphics();
			}

			return aFFO;
		}
		else // otherwise view it like its pose
		{
			return aFFO.getPose().view(l_perspective,l_mode);
		}
    }

	public synchronized Object view(TokenPairCluster aTPC, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		// modeSet runs for every perspective, but modeUnSet runs only inside the branch where the
		// pose is drawn, that is for perspective 0 or POSE.
		modeSet(aTPC,l_mode);
		if (
			l_perspective == 0L || (l_perspective & 2L) != 0
		)
		{
			view(aTPC.getPose(),l_perspective,l_mode);
			modeUnSet(l_mode);
		}
		return aTPC;
	}

	public synchronized Object view(TokenPair aTP, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		modeSet(aTP,l_mode);
		if (
			l_perspective == 0L || (l_perspective & 2L) != 0
		)
		{
			view(aTP.getPose(),l_perspective,l_mode);
			modeUnSet(l_mode);
		}
		return aTP;
	}

	public synchronized Object view(RectilinearTokenPair anRTP, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		view((TokenPair)anRTP,l_perspective,l_mode);
		return anRTP;
	}

	public synchronized Object view(ExtendedEdge anEE, long l_perspective, long l_mode)
	{
		// SUPPORT (4194304) alone marks each supporting object's location with a point marker one
		// pixel larger than usual; the objects must implement ITokenPose. Other perspectives draw
		// the edge's arc through its own view.
		if (
			l_perspective == 4194304L
		)
		{
			try
			{
				Graphics g = getGraphics();

				modeSet(anEE,l_mode);
				Enumeration iterator = anEE.getSupportObjects().elements();
				while (
					iterator.hasMoreElements()
				)
				{
					Object object = iterator.nextElement();

					ITokenPose support_itp = (ITokenPose)object;
						
					int i_x = scaleToZoom(support_itp.getXLoc());
					int i_y = scaleToZoom(support_itp.getYLoc());
					
					g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
						   sm_i_pointViewDiameter+1,sm_i_pointViewDiameter+1);
				}
				modeUnSet(l_mode);
				return anEE;
			}
			finally
			{
				releaseGraphics();
			}
		}

		return anEE.getArc().view(l_perspective,l_mode);
	}


	public synchronized Object view(ExtendedHalfEdge anEHE, long l_perspective, long l_mode)
	{
		if (
			l_perspective == 4194304L
		)
		{
			try
			{
				Graphics g = getGraphics();

				modeSet(anEHE,l_mode);
				Enumeration iterator = anEHE.getSupportObjects().elements();

				while (
					iterator.hasMoreElements()
				)
				{
					Object object = iterator.nextElement();

					ITokenPose support_itp = (ITokenPose)object;
						
					int i_x = scaleToZoom(support_itp.getXLoc());
					int i_y = scaleToZoom(support_itp.getYLoc());
					
					g.drawOval(i_x-sm_i_pointViewRadius,i_y-sm_i_pointViewRadius,
						   sm_i_pointViewDiameter+1,sm_i_pointViewDiameter+1);
				}
				modeUnSet(l_mode);
				return anEHE;
			}
			finally
			{
				releaseGraphics();
			}
		}
		else
		if (
			l_perspective == 2048L
		)
		{
			try
			{
				// BOUNDARY (2048) alone asks the half edge to build its boundary display arrays,
				// then draws them as one polyline of the stored length.
				anEHE.doBoundaryDisplayXYArrays();
				Graphics g = getGraphics();

				modeSet(anEHE,l_mode);
				g.drawPolyline(anEHE.m_boundary_display_x_array,anEHE.m_boundary_display_y_array,anEHE.m_boundary_display_npoints);
				modeUnSet(l_mode);
			}
			finally
			{
				releaseGraphics();
			}
			return anEHE;
		}

		return anEHE.getArc().view(l_perspective,l_mode);
	}

	public synchronized Object view(River aRiver, long l_perspective, long l_mode
		) throws ViewingException
	{
		// Perspective 0 draws each river point of the support sequence in the class colour or the
		// mode; non-zero bits add POSE, TOKEN, PATH (0x40000) and ENDS.
		if (
			l_perspective == 0L // then we will display it based on its class
		)
		{
			if (
				l_mode == 0L
			)
			{
				Color typesColor = getClassColor(aRiver.getClass());

				if (
					typesColor != null
				)
				{
					l_mode = typesColor.getRGB() & 0x00FFFFFF;
				}
			}

			Enumeration iterator = aRiver.getSupportSeq().elements();
			while (
				iterator.hasMoreElements()
			)
			{
				RiverPoint rpoint = (RiverPoint)iterator.nextElement();

				view(rpoint,l_perspective,l_mode);
			}

			return aRiver;
		}

		if (
			(l_perspective & 2L) != 0
		)
		{
			view(aRiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 1L) != 0
		)
		{
			view((LSegment)aRiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40000L) != 0
		)
		{
		    view(aRiver.getPath(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40L) != 0
		)
		{
			view(aRiver.getHeadEnd(),1L,l_mode);
			view(aRiver.getTailEnd(),1L,l_mode);
		}
		return aRiver;
	}

	public synchronized Object view(BORiver aBORiver, long l_perspective, long l_mode
	    ) throws ViewingException
	{
		if (
			l_perspective == 0L // then we will display it based on its class
		)
		{
			if (
				l_mode == 0L
			)
			{
				Color typesColor = getClassColor(aBORiver.getClass());

				if (
					typesColor != null
				)
				{
					l_mode = typesColor.getRGB() & 0x00FFFFFF;
				}
			}

			// Same as the River view, except that a null support sequence draws nothing under
			// perspective 0.
			if (
				aBORiver.getSupportSeq() != null
			)
			{
				Enumeration iterator = aBORiver.getSupportSeq().elements();
				while (
					iterator.hasMoreElements()
				)
				{
					RiverPoint rpoint = (RiverPoint)iterator.nextElement();

					view(rpoint,l_perspective,l_mode);
				}

				return aBORiver;
			}
			else
			{
				return aBORiver;
			}
		}

		if (
			(l_perspective & 2L) != 0
		)
		{
			view(aBORiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 1L) != 0
		)
		{
			view((LSegment)aBORiver.getPose(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40000L) != 0
		)
		{
		    view(aBORiver.getPath(),l_perspective,l_mode);
		}
		if (
			(l_perspective & 0x40L) != 0
		)
		{
			view(aBORiver.getHeadEnd(),1L,l_mode);
			view(aBORiver.getTailEnd(),1L,l_mode);
		}
		return aBORiver;
	}

	// -- public: view methods ---------------------------------------------


	// VoronoiRidge viewing
	public synchronized Object view(VoronoiRidgeSegment aVRSegment,
                                   long l_perspective, long l_mode)
										 throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();

			// simply view this view based on the perspective, as well as the mode.
			if (l_perspective == 0) // if no perspective is set
			{
				// default view: draw both the Delaunay link and the Voronoi segment
				modeSet(aVRSegment, s.green);
				// The Delaunay link joins the two link points, and the Voronoi segment drawn next
				// joins the two Voronoi endpoints, each under its own set/unset pair.
				g.drawLine(scaleToZoom(aVRSegment.getDelLinkPoint1().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint1().getYf()),
							scaleToZoom(aVRSegment.getDelLinkPoint2().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint2().getYf()));
				modeUnSet(l_mode);

				modeSet(aVRSegment, s.blue);
				g.drawLine(scaleToZoom(aVRSegment.getVoronoiEndpoint1().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint1().getYf()),
							scaleToZoom(aVRSegment.getVoronoiEndpoint2().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint2().getYf()));
				modeUnSet(l_mode);
			}


			// ------------------------------------------------------
			// Delaunay lines
			if ((l_perspective & 0x2000000L) != 0)
			{
				// DELAUNAY_LINK (0x2000000) and VORONOI_EDGE (0x4000000) each add one part, so
				// perspective 0 and those two bits together give the same picture.
				modeSet(aVRSegment, s.green);
				g.drawLine(scaleToZoom(aVRSegment.getDelLinkPoint1().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint1().getYf()),
							scaleToZoom(aVRSegment.getDelLinkPoint2().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint2().getYf()));
				modeUnSet(l_mode);
			}

			// Voronoi lines
			if ((l_perspective & 0x4000000L) != 0)
			{
				modeSet(aVRSegment, s.blue);
				g.drawLine(scaleToZoom(aVRSegment.getVoronoiEndpoint1().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint1().getYf()),
							scaleToZoom(aVRSegment.getVoronoiEndpoint2().getXf()), scaleToZoom(aVRSegment.getVoronoiEndpoint2().getYf()));
				modeUnSet(l_mode);
			}


			// ------------------------------------------------------
			// SEGMENTS
			if ((l_perspective & 0x20000L) != 0 ||
			    (l_perspective & 0x40000L) != 0)
			{
				// INTERNAL or EXTERNAL draws the Delaunay link in the caller's mode colour.
				modeSet(aVRSegment, l_mode);


				g.drawLine(scaleToZoom(aVRSegment.getDelLinkPoint1().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint1().getYf()),
							scaleToZoom(aVRSegment.getDelLinkPoint2().getXf()), scaleToZoom(aVRSegment.getDelLinkPoint2().getYf()));

				modeUnSet(l_mode);
			}


		}
		finally
		{
			releaseGraphics();
		}

		return aVRSegment;
	}


	// ClosedPath viewing
	public synchronized Object view(ClosedPathObject aClosedPathObject,
                                   long l_perspective, long l_mode)
										throws ViewingException
   {
		// Default view
		if (l_perspective == 0)
		{

			// use the color registered for the class
			if (l_mode == 0) // that is, if mode has not been explicitly set by view() calling program
			{
			    Color cpo_color = getClassColor(aClosedPathObject.getClass());
			   	if (cpo_color != null)
				{
			        l_mode = cpo_color.getRGB() & 0x00ffffff;
			    }
			}

			view(aClosedPathObject.getPath(), l_perspective, l_mode);
			return aClosedPathObject;
		}

		// TOKEN and PATH both draw the path, so a perspective with both draws it twice;
		// CURVE_ARRAY draws the object's group.
		if ((l_perspective & 1L) != 0)
			view(aClosedPathObject.getPath(), l_perspective, l_mode);


		if ((l_perspective & 2L) != 0)
			view(aClosedPathObject.getPose(), l_perspective, l_mode);

		if ((l_perspective & 0x40000L) != 0)
			view(aClosedPathObject.getPath(), l_perspective, l_mode);

		if ((l_perspective & 8L) != 0)
			view(aClosedPathObject.getGroup(), l_perspective, l_mode);

		return aClosedPathObject;
	}





	// SimpleEndToken viewing
	public synchronized Object view(SimpleEndToken aSimpleEndToken, long l_perspective, long l_mode)
		throws ViewingException
	{
		try
		{
			Graphics g = getGraphics();

			// Perspective 0 or TOKEN draws the endpoint as a point and the end's arc, both with
			// perspective 1, which the Point and Arc views treat as their default drawing. LABEL
			// writes the token's text, and BOUNDING_BOX draws the box. Only the first matching
			// branch runs.
			if (l_perspective == 0 || (l_perspective & 1L) != 0)
			{
				view((Point)aSimpleEndToken.getEndpoint(), 1L, l_mode);
				view(aSimpleEndToken.getArc(), 1L, l_mode);
			}
			else
				if ((l_perspective & 0x4000L) != 0)
				{

					// get the string and string dimensions
					java.awt.FontMetrics fMetrics = g.getFontMetrics();
					String str_label = aSimpleEndToken.toString();

					// get the rectangle bounding the string

					Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label, g);
					// The width comes from the font's string bounds, so the string's centre falls
					// on the location; the baseline is at the location's y.
					int i_stringWidth = (int)rect_stringBounds.getWidth();

					// center the string horizontally on the token's location
					int i_x = scaleToZoom(aSimpleEndToken.getXLoc());
					int i_y = scaleToZoom(aSimpleEndToken.getYLoc());

					i_x = i_x - (i_stringWidth/2);  // take half of width off the x position

					g.drawString(str_label, i_x, i_y);

				}
				else
					if ((l_perspective & 0x20L) != 0)
					{

						BoundingBox bbox = aSimpleEndToken.getBoundingBox();
						bbox.view(0L, l_mode);

					}


		}
		finally
		{
			releaseGraphics();
		}

		return aSimpleEndToken;
	}


	// Wedge viewing
	public synchronized Object view(Wedge aWedge,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();

			// before we start drawing, we must first calculate a few points and angles.
			float tipX = (float)aWedge.getTipX();
			float tipY = (float)aWedge.getTipY();
			float or = aWedge.getOr();
			float sideLength = (float)aWedge.getSideLength();
			// Side endpoints run backward from the tip along the orientation plus and minus half
			// the internal angle, with the sine sign flipped for the screen. Tip (0,0),
			// orientation 0, angle π/2 and side 10 give sides ending near (-7.07,-7.07) and
			// (-7.07,7.07).
			float internalAngle = (float)aWedge.getInternalAngle();

			// Calculate the left side's and right side's endpoints:
			float leftX = tipX - (sideLength * Fmath.cos(or - internalAngle/2f));
			float leftY = tipY + (sideLength * Fmath.sin(or - internalAngle/2f));
			float rightX = tipX - (sideLength * Fmath.cos(or + internalAngle/2f));
			float rightY = tipY + (sideLength * Fmath.sin(or + internalAngle/2f));


			// draw the two sides of the wedge

			modeSet(aWedge, l_mode);
			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
				        scaleToZoom(leftX), scaleToZoom(leftY));

			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
					    scaleToZoom(rightX), scaleToZoom(rightY));
			modeUnSet(l_mode);

		}
		finally
		{
			releaseGraphics();
		}


		return aWedge;
	}


	// ArrowheadGraphicObject viewing
	public synchronized Object view(ArrowheadGraphicObject anArrowheadGraphicObject,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		return view(anArrowheadGraphicObject.getArrowhead(), l_perspective, l_mode);
	}

	// Arrowhead viewing
	public synchronized Object view(Arrowhead anArrowhead,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();


			float tipX = (float)anArrowhead.getTipX();
			float tipY = (float)anArrowhead.getTipY();
			float or = anArrowhead.getOr();
			float sideLength = anArrowhead.getPose().getLength();
			// The side length is the pose length. The shaft runs straight back from the tip along
			// the orientation for that same length.
			float internalAngle = (float)anArrowhead.getInternalAngle();

			// Calculate the left side's and right side's endpoints:
			float leftX = tipX - (sideLength * Fmath.cos(or - internalAngle/2f));
			float leftY = tipY + (sideLength * Fmath.sin(or - internalAngle/2f));
			float rightX = tipX - (sideLength * Fmath.cos(or + internalAngle/2f));
			float rightY = tipY + (sideLength * Fmath.sin(or + internalAngle/2f));

			// Calculate the arrow's 'shaft' endpoint.
			float shaftX = tipX - (sideLength * Fmath.cos(or));
			float shaftY = tipY + (sideLength * Fmath.sin(or));


			modeSet(anArrowhead, l_mode);
			// Draw the lines that form the arrowhead, giving them the tip, the left side, the right side, and the shaft.
			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
				        scaleToZoom(leftX), scaleToZoom(leftY));

			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
					    scaleToZoom(rightX), scaleToZoom(rightY));

			g.drawLine(scaleToZoom(tipX), scaleToZoom(tipY),
					    scaleToZoom(shaftX), scaleToZoom(shaftY));
			modeUnSet(l_mode);

		}
		finally
		{
			releaseGraphics();
		}

		return anArrowhead;
	}



	// JunctionObject viewing
	//

	// radius of the circle drawn for a junction, before zooming
	public static int m_s_i_junction_object_view_radius = 3;

	public synchronized Object view(JunctionObject aJunctionObject, long l_perspective, long l_mode)
		throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();


			modeSet(aJunctionObject, l_mode);
			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(m_width2_stroke);

			// A circle of radius 3 model units around the location, so it grows with zoom; the
			// corner and size are scaled separately. LABEL instead writes the object's text
			// centred on the location.
			if (l_perspective == 0 || (l_perspective & 1L) != 0)
			{
				g.drawOval(
					scaleToZoom(aJunctionObject.getXLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(aJunctionObject.getYLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius));
			}
			else
				if ((l_perspective & 0x4000L) != 0)
				{
					// get the string and string dimensions
					java.awt.FontMetrics fMetrics = g.getFontMetrics();
					String str_label = aJunctionObject.toString();

					// get the rectangle bounding the string

					Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label, g);
					int i_stringWidth = (int)rect_stringBounds.getWidth();

					// center the string horizontally on the junction's location
					int i_x = scaleToZoom(aJunctionObject.getXLoc());
					int i_y = scaleToZoom(aJunctionObject.getYLoc());

					i_x = i_x - (i_stringWidth/2);  // take half of width off the x position

					g.drawString(str_label, i_x, i_y);
				}

			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}


		return aJunctionObject;

	}


	// MatchableJunctionObject viewing
	public synchronized Object view(MatchableJunctionObject aMatchableJunctionObject, long l_perspective, long l_mode)
		throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();

			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(m_width2_stroke);
			modeSet(aMatchableJunctionObject, l_mode);

			// Perspective 0 or TOKEN draws the circle, LABEL writes the name, and
			// BEST_INTERPRETATION (0x800) draws the interpretation chosen for display, through
			// joDisplayInterpretation on the same Graphics.
			if (l_perspective == 0 || (l_perspective & 1L) != 0)
			{
				g.drawOval(
					scaleToZoom(aMatchableJunctionObject.getXLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(aMatchableJunctionObject.getYLoc() - m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius),
					scaleToZoom(2 * m_s_i_junction_object_view_radius));
			}
			else
				if ((l_perspective & 0x4000L) != 0)
				{
					// get the string and string dimensions
					java.awt.FontMetrics fMetrics = g.getFontMetrics();
					String str_label = aMatchableJunctionObject.toString();

					// get the rectangle bounding the string
					Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label, g);
					int i_stringWidth = (int)rect_stringBounds.getWidth();

					// center the string horizontally on the junction's location
					int i_x = scaleToZoom(aMatchableJunctionObject.getXLoc());
					int i_y = scaleToZoom(aMatchableJunctionObject.getYLoc());

					i_x = i_x - (i_stringWidth/2);  // take half of width off the x position

					g.drawString(str_label, i_x, i_y);
				}
				else
					if ((l_perspective & 0x800L) != 0)
					{
						// draw the interpretation chosen for display
						joDisplayInterpretation(g, aMatchableJunctionObject.getInterpIndexToDisplay(true),
						                        aMatchableJunctionObject.m_end_array, aMatchableJunctionObject.m_i_degree,
						                        aMatchableJunctionObject.getXLoc(), aMatchableJunctionObject.getYLoc());
					}

			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}

		return aMatchableJunctionObject;
	}


	// MatchableRectilinearJunctionObject viewing
	//

	// length of each arm drawn for a rectilinear junction, before zooming
	public static int m_s_i_matchable_rect_object_view_radius = 6;
	public static final float jo_end_display_length = 20.0F;

	public static void setMRJOViewRadius(int val)
	{
		m_s_i_matchable_rect_object_view_radius = val;
	}

	public synchronized Object view(MatchableRectilinearJunctionObject aMatchableRectJunctionObject,
                                   long l_perspective, long l_mode)
                                      throws ViewingException
	{
		try
		{
			java.awt.Graphics g = getGraphics();

			Graphics2D g2d = (Graphics2D)g;
			g2d.setStroke(m_width2_stroke);

			// size of the small circle marking a single-arm junction, in screen pixels
			int circle_hr = 2;
			int circle_r = 4;
			// The circle size is fixed in pixels, 4 below zoom 4 and 6 from zoom 4 upward, while
			// the arm length r is in model units and scales with zoom.
			if (getZoom() >= 4.0F)
			{
				circle_hr = 3;
				circle_r = 6;
			}

			modeSet(aMatchableRectJunctionObject, l_mode);

			float x = aMatchableRectJunctionObject.getXLoc();
			float y = aMatchableRectJunctionObject.getYLoc();
			// Screen axes: +x points right and +y points down. Type 4 draws left and down arms,
			// and type 12 draws all four; a type outside 0 to 12 draws nothing.
			int r = m_s_i_matchable_rect_object_view_radius;

			// types 0-3: a single arm with a circle at the junction
			// types 4-7: two arms (corners), 8-11: three arms (tees), 12: four arms (cross)
			if (aMatchableRectJunctionObject.m_type == 0)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 1)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 2)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 3)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawOval(scaleToZoom(x) - circle_hr, scaleToZoom(y) - circle_hr, circle_r, circle_r);
			}
			else if (aMatchableRectJunctionObject.m_type == 4)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 5)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
			}
			else if (aMatchableRectJunctionObject.m_type == 6)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
			}
			else if (aMatchableRectJunctionObject.m_type == 7)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
			}
			else if (aMatchableRectJunctionObject.m_type == 8)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 9)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 10)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
			}
			else if (aMatchableRectJunctionObject.m_type == 11)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
			}
			else if (aMatchableRectJunctionObject.m_type == 12)
			{
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x - r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x + r), scaleToZoom(y));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y + r));
				g.drawLine(scaleToZoom(x), scaleToZoom(y), scaleToZoom(x), scaleToZoom(y - r));
			}

			modeUnSet(l_mode);
		}
		finally
		{
			releaseGraphics();
		}

		return aMatchableRectJunctionObject;
	}


	// Draws interpretation interp_index of a junction of degree jo_degree,
	// whose ends are held in end_array, centered at (loc_x, loc_y).
	public void joDisplayInterpretation(Graphics g, int interp_index,
                                       EndToken[] end_array, int jo_degree,
                                       float loc_x, float loc_y)
    {
		// The array of interpretations to pick interp_index from depends on
		// the degree of the junction.
		MatchableJunctionObject.JDIInterp[] jdi_interps = null;

		// The ends stored with the junction, in order:
		//   2j: end1 and end2
		//   3j: end1, end2, and end3
		//   4j: end1, end2, end3, and end4
		SimpleEndToken end1;
		SimpleEndToken end2;
		SimpleEndToken end3;
		SimpleEndToken end4;

		// end_array[0] is read whatever the degree, so at least one end must exist, and every end
		// used must be a SimpleEndToken.
		end1 = (SimpleEndToken)end_array[0];

		end2 = null;
		end3 = null;
		end4 = null;

		// Only degrees 2 and 3 select an interpretation table. For any other degree jdi_interps
		// stays null and nothing is drawn below.
		if (jo_degree == 2)
			jdi_interps = MatchableJunctionObject.jdi_interps_2j;
		else
		if (jo_degree == 3)
			jdi_interps = MatchableJunctionObject.jdi_interps_3j;

		// Set up the rest of the ends if the degree calls for them.
		if (jo_degree >= 2)
			end2 = (SimpleEndToken)end_array[1];
		// End slots are filled up to degree 4, but only degrees 2 and 3 select a table.
		// interp_index must be a valid index of the chosen table.
		if (jo_degree >= 3)
			end3 = (SimpleEndToken)end_array[2];
		if (jo_degree >= 4)
			end4 = (SimpleEndToken)end_array[3];

		// Now call the function which does the actual drawing
		if (jdi_interps != null)
			joDrawInterpretationStrokes(g, loc_x, loc_y, end1, end2, end3, end4,
			                            jdi_interps[interp_index]);

	}

    public void joDrawInterpretationStrokes(Graphics g,
					    float loc_x,float loc_y,
					    SimpleEndToken end1,
					    SimpleEndToken end2,
					    SimpleEndToken end3,
					    SimpleEndToken end4,
					    MatchableJunctionObject.JDIInterp jdi_interp) {
         // Each row of the interpretation table is one stroke. The ends are placed at indices 1 to
         // 4, so a row's 1-based end references index them directly and slot 0 stays null.
         int[][] jdi_stroke_table=jdi_interp.m_jdi_items;
         int table_size=jdi_stroke_table.length;
	 // the stroke instructions index the ends starting at 1
	 SimpleEndToken[] end_array=new SimpleEndToken[5];
	 end_array[1]=end1;
	 end_array[2]=end2;
	 end_array[3]=end3;
	 end_array[4]=end4;
         for (int i=0; i<table_size; i++) {
            int[] stroke_instructions=jdi_stroke_table[i];
            drawInterpretationStroke(g,stroke_instructions,
				     loc_x,loc_y,end_array);
	    }
    }

    public void drawInterpretationStroke(Graphics g,
					 int[] stroke_instructions,
					 float loc_x,float loc_y,
					 SimpleEndToken[] end_array){
	// Localize the shape
	float x_offset=stroke_instructions[5];
	float y_offset=stroke_instructions[6];
	// Draw the shape
	switch (stroke_instructions[0]) {
	  case 0:
	      joDrawFreeEnd(g,loc_x,loc_y,end_array[stroke_instructions[1]],
		      x_offset,y_offset);
	      break;
	  case 1:
	      joDrawL(g,loc_x,loc_y,
		      end_array[stroke_instructions[1]],
		      end_array[stroke_instructions[2]],
		      x_offset,y_offset);
	      break;
	  case 2:
	      joDrawStraight(g,loc_x,loc_y,
			     end_array[stroke_instructions[1]],
			     end_array[stroke_instructions[2]],
			     x_offset,y_offset);
	      break;
	  case 3:
	      joDrawT(g,loc_x,loc_y,
		      end_array[stroke_instructions[1]],
		      end_array[stroke_instructions[2]],
		      end_array[stroke_instructions[3]],
		      x_offset,y_offset);
	      break;
	  case 4:
	      joDrawY(g,loc_x,loc_y,
		      end_array[stroke_instructions[1]],
		      end_array[stroke_instructions[2]],
		      end_array[stroke_instructions[3]],
		      x_offset,y_offset);
	      break;
	  case 5:
	      joDrawQuad(g,loc_x,loc_y,
			 end_array[stroke_instructions[1]],
			 end_array[stroke_instructions[2]],
			 end_array[stroke_instructions[3]],
			 end_array[stroke_instructions[4]],
			 x_offset,y_offset);
	      break;
	}
    }

    public void joDrawFreeEnd(Graphics g,
			      float loc_x,float loc_y,
			      SimpleEndToken end,
			      float x_offset,float y_offset) {
        float endx,endy;
	float x1,y1,x2,y2;
	float DRAW_LINE_LENGTH=(float) 20;
	// Each end is shown as a 20-unit stub from the junction: x is the location minus 20 times the
	// cosine, y the location plus 20 times the sine. Orientation 0 puts the far point 20 units
	// left, and π/2 puts it 20 units below on screen. A 4-unit circle marks the shifted location.
	endx = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end.getEndpointOrientation());
	endy = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end.getEndpointOrientation());
	x1 = endx + x_offset;
	y1 = endy + y_offset;
	x2 = loc_x + x_offset;
	y2 = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(x2),scaleToZoom(y2));
	g.drawOval(scaleToZoom(x2-2),scaleToZoom(y2-2),
		   scaleToZoom(4),scaleToZoom(4));
    }

    public void joDrawL(Graphics g,
			float loc_x, float loc_y,
			SimpleEndToken end1,
			SimpleEndToken end2,
			float x_offset,float y_offset) {
        float end1x,end1y,end2x,end2y;
	float x1,y1,x2,y2,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	// Both stubs are built as in joDrawFreeEnd and meet at the shifted location, forming an L or
	// V.
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());

	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	xm = loc_x + x_offset;
	ym = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x2),scaleToZoom(y2),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    public void joDrawStraight(Graphics g,
			       float loc_x, float loc_y,
			       SimpleEndToken end1,
			       SimpleEndToken end2,
			       float x_offset,
			       float y_offset) {
        float end1x,end1y,end2x,end2y;
	float x1,y1,x2,y2;
	float DRAW_LINE_LENGTH=(float) 20;
	// Joins the two stub ends directly, so the line passes near the location instead of bending at
	// it.
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());

	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(x2),scaleToZoom(y2));
    }

    public void joDrawT(Graphics g,
			float loc_x, float loc_y,
			SimpleEndToken end_b1,
			SimpleEndToken end_b2,
			SimpleEndToken end_s,
			float x_offset,float y_offset) {
        float endb1x,endb1y,endb2x,endb2y,endsx,endsy;
	float b1x,b1y,b2x,b2y,sx,sy,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	// Three stubs: two for the bar and one for the stem.
	endb1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end_b1.getEndpointOrientation());
	endb1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end_b1.getEndpointOrientation());
	endb2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end_b2.getEndpointOrientation());
	endb2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end_b2.getEndpointOrientation());
	endsx = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end_s.getEndpointOrientation());
	endsy = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end_s.getEndpointOrientation());
	// Localize the shape
	b1x = endb1x + x_offset;
	b1y = endb1y + y_offset;
	b2x = endb2x + x_offset;
	b2y = endb2y + y_offset;
	sx =  endsx + x_offset;
	sy =  endsy + y_offset;

	// Compute the stem point for the jdi case
	xm = (b1x + b2x)/2;
	// The stem runs from its stub to the midpoint of the bar, not to the junction location.
	ym = (b1y + b2y)/2;
	// draw
	g.drawLine(scaleToZoom(b1x),scaleToZoom(b1y),
		   scaleToZoom(b2x),scaleToZoom(b2y));
	g.drawLine(scaleToZoom(sx),scaleToZoom(sy),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    public void joDrawY(Graphics g,
		      float loc_x, float loc_y,
		      SimpleEndToken end1,
		      SimpleEndToken end2,
		      SimpleEndToken end3,
		      float x_offset, float y_offset) {
        float end1x,end1y,end2x,end2y,end3x,end3y;
	float x1,y1,x2,y2,x3,y3,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	// Three stubs meeting at the shifted location.
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());
	end3x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end3.getEndpointOrientation());
	end3y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end3.getEndpointOrientation());
	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	x3 = end3x + x_offset;
	y3 = end3y + y_offset;
	xm = loc_x + x_offset;
	ym = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x2),scaleToZoom(y2),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x3),scaleToZoom(y3),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    public void joDrawQuad(Graphics g,
			   float loc_x, float loc_y,
			   SimpleEndToken end1,
			   SimpleEndToken end2,
			   SimpleEndToken end3,
			   SimpleEndToken end4,
			   float x_offset,float y_offset) {
        float end1x,end1y,end2x,end2y,end3x,end3y,end4x,end4y;
	float x1,y1,x2,y2,x3,y3,x4,y4,xm,ym;
	float DRAW_LINE_LENGTH=(float) 20;
	// Four stubs meeting at the shifted location.
	end1x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end1.getEndpointOrientation());
	end1y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end1.getEndpointOrientation());
	end2x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end2.getEndpointOrientation());
	end2y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end2.getEndpointOrientation());
	end3x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end3.getEndpointOrientation());
	end3y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end3.getEndpointOrientation());
	end4x = loc_x - DRAW_LINE_LENGTH*Fmath.cos(end4.getEndpointOrientation());
	end4y = loc_y - -DRAW_LINE_LENGTH*Fmath.sin(end4.getEndpointOrientation());
	// Localize the shape
	x1 = end1x + x_offset;
	y1 = end1y + y_offset;
	x2 = end2x + x_offset;
	y2 = end2y + y_offset;
	x3 = end3x + x_offset;
	y3 = end3y + y_offset;
	x4 = end4x + x_offset;
	y4 = end4y + y_offset;
	xm = loc_x + x_offset;
	ym = loc_y + y_offset;
	// draw
	g.drawLine(scaleToZoom(x1),scaleToZoom(y1),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x2),scaleToZoom(y2),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x3),scaleToZoom(y3),
		   scaleToZoom(xm),scaleToZoom(ym));
	g.drawLine(scaleToZoom(x4),scaleToZoom(y4),
		   scaleToZoom(xm),scaleToZoom(ym));
    }

    /**
     * Distance, in model units, passed to modelEndTerminationViewPoint for every junction end view
     * point drawn by the model views.
     */
    public static float m_mj_end_view_length = 5f;
    public static void setModelJunctionEndViewLength(float end_view_length) {
	m_mj_end_view_length = end_view_length;
    }

    /** Internal View routine for the display of a ModelJunction
     *  <p>
     * The ModelJunction is displayed by:
     *
     * <ol>
     * <li> superimposing the pose,
     * <li> drawing its end view lines,
     * <li> possibly displaying the mapped Matchable,
     * <li> possibly displaying its name
     * </ol>
     *
     * @param aModelJunction the ModelJunction to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
public synchronized Object view(ModelJunction aModelJunction,long l_perspective,long l_mode)
throws ViewingException {
	// super-impose the model's pose
	Pose pose_delegate = aModelJunction.getPose();
	Graphics g;
	// The Graphics is taken before the try, so the finally only runs once it is held.
	g = getGraphics();
	try {
	modeSet(aModelJunction,l_mode);
	view(pose_delegate,l_perspective,l_mode);

	// draw a line from the junction to each end termination view point
	int i_xj = scaleToZoom(aModelJunction.getXLoc()),i_yj = scaleToZoom(aModelJunction.getYLoc());

	// One line per end, from the junction location to that end's view point.
	for ( int end_i=0; end_i<aModelJunction.m_i_degree; end_i++) {
	    Point end_termination_view_point = aModelJunction.modelEndTerminationViewPoint(end_i,m_mj_end_view_length);
	    int i_vp_x = scaleToZoom(end_termination_view_point.getXf());
	    int i_vp_y = scaleToZoom(end_termination_view_point.getYf());
	    g.drawLine(i_xj,i_yj,i_vp_x,i_vp_y);
	}

	//////////////////////////////////////////
	// Now draw additional diagnostic/debugging info
	//////////////////////////////////////////

	// possibly draw a line to the mapped matchable junction object
	// model junctions are mapped onto matchables
	// but not necessarily mapped by matchables
	if ( (l_perspective & 0x1000L) != 0 ) {
	    // MAPPING (0x1000) draws a light gray line to the mapped matchable junction, if any; the
	    // gray stays until modeUnSet. Otherwise LABEL writes the name centred on the location.
	    MatchableJunctionObject mapped_jo = aModelJunction.getMatchableJunctionObjectMappedOnto();
	    if ( mapped_jo != null ) {
		// draw a line to the mapped junction point
		i_xj = scaleToZoom(aModelJunction.getXLoc());
		i_yj = scaleToZoom(aModelJunction.getYLoc());
		int i_vp_x = scaleToZoom(mapped_jo.getXLoc());
		int i_vp_y = scaleToZoom(mapped_jo.getYLoc());
		g.setColor(Color.lightGray);
		g.drawLine(i_xj,i_yj,i_vp_x,i_vp_y);
	    }
	}
	// possibly draw the name
	else if ( (l_perspective & 0x4000L) != 0 ) {
	    // draw the name centered
	    FontMetrics fMetrics = g.getFontMetrics();

	    String str_label = aModelJunction.toString();
	    Rectangle2D rect_stringBounds = fMetrics.getStringBounds(str_label,g);
	    int i_stringWidth = (int)rect_stringBounds.getWidth();

	    int i_x = scaleToZoom(aModelJunction.getXLoc());
	    int i_y = scaleToZoom(aModelJunction.getYLoc());

	    i_x = i_x - (i_stringWidth/2);
	    g.drawString(str_label,i_x,i_y);
	}

	modeUnSet(l_mode);
	return aModelJunction;
	} finally {
	    releaseGraphics();
	}
    }

/** Internal View routine for the display of a ModelRectilinearJunction
 *  <p>
 * The ModelRectilinearJunction is displayed by delegating to its mapped
 * MatchableRectilinearJunctionObject.
 *
 * @param aModelRectJunction the ModelRectilinearJunction to view
 * @param l_perspective the perspective into the hierarchy for viewing
 * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
 * @exception ViewingException An exception caught on the viewing
 */
public synchronized Object view(ModelRectilinearJunction aModelRectJunction,long l_perspective,long l_mode)
throws ViewingException {
        // Drawing is delegated entirely to the mapped matchable object, which must not be null.
        MatchableRectilinearJunctionObject mapped_jo = aModelRectJunction.m_mapped_matchable_rect_junction_object;
	getGraphics();
	try {
	modeSet(aModelRectJunction,l_mode);

        // simply delegate the viewing to its MatchableRectilinearJunctionObject
	view(mapped_jo,l_perspective,l_mode);

	modeUnSet(l_mode);
	return aModelRectJunction;
	} finally {
	    releaseGraphics();
	}
    }

    /** Internal View routine for the display of a ModelCurvilinearObject
     *  <p>
     * The ModelCurvilinearObject is displayed by:
     *
     * <ol>
     * <li> superimposing the pose,
     * <li> possibly displaying its hierarchy,
     * <li> possibly displaying its supporting ModelSlots or the mapped object
     * </ol>
     *
     * @param aModelCurvilinearObject the ModelCurvilinearObject to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
public synchronized Object view(ModelCurvilinearObject aModelCurvilinearObject,long l_perspective,long l_mode)
throws ViewingException {
    	// super-impose the model's pose
    	Pose pose_delegate = aModelCurvilinearObject.getPose();
    	Graphics g = getGraphics();
	try {
	// The pose is drawn with no modeSet for this object, so only the pose view's own colour
	// handling applies.
	view(pose_delegate, l_perspective, l_mode);
	// pass along the hierarchy to any po-groups.
	if ( (l_perspective == 0L) ||
	     ((l_perspective & 0x2000L) != 0) ) {
	    // Perspective 0 or SLOTS (0x2000) recurses into child curvilinear objects and junctions
	    // with perspective 0, and joins each junction end's view point to its model end token.
	    // m_mj_list is read only when m_mco_list is non-null.
	    if ( aModelCurvilinearObject.m_mco_list != null ) {
		Enumeration iterator = aModelCurvilinearObject.m_mco_list.elements();
		while ( iterator.hasMoreElements() ) {
		    ModelCurvilinearObject mco = (ModelCurvilinearObject)iterator.nextElement();
		    view(mco,0L,l_mode);
		}
		// draw a line between all of the junction
		// structure end points and the end token points: this doesn't belong with the
		// pose, it belongs with the entities contributing the pos groups.
		iterator = aModelCurvilinearObject.m_mj_list.elements();
		while ( iterator.hasMoreElements() ) {
		    ModelJunction mj =
			(ModelJunction)iterator.nextElement();
		    view(mj,0L,l_mode);
		    // draw a line from each end termination view point of the
		    // junction to its model end token.
		    // NOTE THIS CODE IS DUPLICATED IN view(ModelPolyline)
		    // it should be utilized to share the code.
		    for ( int end_i=0; end_i<mj.m_i_degree; end_i++) {
			Point end_termination_view_point = mj.modelEndTerminationViewPoint(end_i,m_mj_end_view_length);
			int i_xj =  scaleToZoom(end_termination_view_point.getXf());
			int i_yj = scaleToZoom(end_termination_view_point.getYf());
			int i_xe = scaleToZoom(mj.m_met_array[end_i].getXLoc());
			int i_ye = scaleToZoom(mj.m_met_array[end_i].getYLoc());
			g.drawLine(i_xj,i_yj,i_xe,i_ye);
		    }
		}
	    }
	}

	//////////////////////////////////////////
	// Now draw additional diagnostic/debugging info
	//////////////////////////////////////////

	// possibly draw a line to the mapped object
	if ( (l_perspective & 0x1000L) != 0 ) {
	    // MAPPING: with children, the supporting model slots are drawn; without children, a light
	    // gray line goes to the mapped RCO, if there is one.
	    RufConcreteObject mapped_rco = aModelCurvilinearObject.getMappedRCOCO();
	    // do not draw the real object connected to a parent po.  only draw a line to
	    // an un-owned rco.
	    if ( aModelCurvilinearObject.m_mco_list != null ) {
		// now delegate the view to the supporting model slots:
		Enumeration iterator =
		    aModelCurvilinearObject.getSupportingModelSlots().elements();
		while (iterator.hasMoreElements()) {
		    IModelSlot ms = (IModelSlot)iterator.nextElement();
		    view(ms,l_perspective,l_mode);
		}
	    } else if ( mapped_rco != null ) {
		// draw a line to the mapped object's point
		int i_xj = scaleToZoom(aModelCurvilinearObject.getXLoc());
            	int i_yj = scaleToZoom(aModelCurvilinearObject.getYLoc());
            	int i_vp_x = scaleToZoom(mapped_rco.getXLoc());
            	int i_vp_y = scaleToZoom(mapped_rco.getYLoc());
		g.setColor(Color.lightGray);
		g.drawLine(i_xj,i_yj,i_vp_x,i_vp_y);
	    }
	}
	return aModelCurvilinearObject;
	} finally {
	    releaseGraphics();
	}
    }

    /** Internal View routine for the display of a ModelEndToken
     * <p>
     * The ModelEndToken is displayed by superimposing the pose.
     *
     * @param aModelEndToken the ModelEndToken to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
    public synchronized Object view(ModelEndToken aModelEndToken,long l_perspective,long l_mode)
throws ViewingException {
	// super-impose the model's pose
	Pose pose_delegate = aModelEndToken.getPose();
	// Only the pose is drawn, with the caller's perspective and mode.
	view(pose_delegate, l_perspective, l_mode);
	return aModelEndToken;
    }

    /** Internal View routine for the display of a ModelPolyline
     *  <p>
     * The ModelPolyline is displayed by:
     *
     * <ol>
     * <li> displaying a small circle at its location,
     * <li> possibly displaying its hierarchy,
     * <li> possibly displaying its supporting ModelSlots
     * </ol>
     *
     * @param aModelPolyline the ModelPolyline to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception thrown on the viewing
     */
public synchronized Object view(ModelPolyline aModelPolyline,long l_perspective, long l_mode)
throws ViewingException {
try {
       Graphics g = getGraphics();

	// apply the viewing mode
	modeSet(aModelPolyline,l_mode);

	int i_xj = scaleToZoom(aModelPolyline.getXLoc());
	int i_yj = scaleToZoom(aModelPolyline.getYLoc());
	// The location is marked with a fixed 5-pixel circle.
	g.drawOval(i_xj - 2, i_yj - 2, 4, 4);
	// Perspective 0 or SLOTS draws children, junction links and end tokens; CONSTITUENTS/MAPPING
	// (4096) alone draws the supporting model slots.
	if ( (l_perspective == 0L) ||
	     ((l_perspective & 0x2000L) != 0) ) {
	    Enumeration iterator = aModelPolyline.m_mco_list.elements();
	    while ( iterator.hasMoreElements() ) {
		ModelCurvilinearObject mco = (ModelCurvilinearObject)iterator.nextElement();
		view(mco,0L,l_mode);
	    }

	    // draw a line between all of the junction
	    // structure end points and the end token points:
	    iterator = aModelPolyline.m_mj_list.elements();
	    while ( iterator.hasMoreElements() ) {
		ModelJunction mj =
		    (ModelJunction)iterator.nextElement();
		view(mj,0L,l_mode);

		// draw a line from each end termination view point of the
		// junction to its model end token.
		for ( int end_i=0; end_i<mj.m_i_degree; end_i++) {
		    Point end_termination_view_point = mj.modelEndTerminationViewPoint(end_i,m_mj_end_view_length);
		    i_xj = scaleToZoom(end_termination_view_point.getXf());
		    i_yj = scaleToZoom(end_termination_view_point.getYf());
		    int i_xe = scaleToZoom(mj.m_met_array[end_i].getXLoc());
		    int i_ye = scaleToZoom(mj.m_met_array[end_i].getYLoc());
		    g.drawLine(i_xj,i_yj,i_xe,i_ye);
		}
	    }
	    // pass along the hierarchy to the end tokens:
	    iterator = aModelPolyline.m_met_list.elements();
	    while ( iterator.hasMoreElements() ) {
		ModelEndToken met = (ModelEndToken)iterator.nextElement();
		view(met,0L,l_mode);
	    }
	} else if ( l_perspective == 4096L ) {
		// now delegate the view to the supporting model slots:
		Enumeration iterator =
		    aModelPolyline.getSupportingModelSlots().elements();
		while (iterator.hasMoreElements()) {
		    IModelSlot ms = (IModelSlot)iterator.nextElement();
		    view(ms,l_perspective,l_mode);
	     }
	}
	modeUnSet(l_mode);
	return aModelPolyline;

}
finally {
  releaseGraphics();
  }

   }

    /** Internal View routine for the display of a ModelSlot.
     *  <p>
     * The library instanceof's to that view type and delegates.
     *
     * @param anIModelSlot the IModelSlot to view
     * @param l_perspective the perspective into the hierarchy for viewing
     * @param l_mode the mode value for viewing.  It can be used for such things as filled, double thickness, etc.
     * @exception ViewingException An exception caught on the viewing
     */
    public Object view(IModelSlot anIModelSlot, long l_perspective, long l_mode)
    throws ViewingException {
	// The checks are independent ifs, so an object matching several types is drawn by each
	// matching overload. This method is not synchronized, but every overload it calls is.
	if ( anIModelSlot instanceof ModelJunction )
	    view((ModelJunction)anIModelSlot,l_perspective,l_mode);
	if ( anIModelSlot instanceof ModelEndToken )
	    view((ModelEndToken)anIModelSlot,l_perspective,l_mode);
	if ( anIModelSlot instanceof ModelCurvilinearObject )
	    view((ModelCurvilinearObject)anIModelSlot,l_perspective,l_mode);
	return anIModelSlot;
    }

	// **************
	// ModelPolygon
	// **************

	synchronized public Object view(ModelPolygon aModelPolygon, long l_perspective, long l_mode)
			throws ViewingException
		{
			try
			{
				Graphics	g = getGraphics();
				modeSet(aModelPolygon, l_mode);
		
				// Same structure as the ModelPolyline view: location circle, hierarchy under 0 or
				// SLOTS, supporting slots under 4096 alone.
				int	i_xj = scaleToZoom(aModelPolygon.getXLoc());
				int	i_yj = scaleToZoom(aModelPolygon.getYLoc());
				g.drawOval(i_xj-2, i_yj-2, 4, 4);
				
				if (l_perspective == 0 || (l_perspective & 0x2000L) != 0)
				{
					Enumeration	iterator = aModelPolygon.m_mco_list.elements();
					while (iterator.hasMoreElements())
					{
						ModelCurvilinearObject	mco = (ModelCurvilinearObject)iterator.nextElement();
						view(mco, 0, l_mode);
					}
			
					iterator = aModelPolygon.m_mj_list.elements();
					while (iterator.hasMoreElements())
					{
						ModelJunction	mj = (ModelJunction)iterator.nextElement();
						view(mj, 0, l_mode);
						
						for (int end_i = 0; end_i < mj.m_i_degree; end_i++)
						{
							Point	end_termination_view_point = mj.modelEndTerminationViewPoint(end_i, m_mj_end_view_length);
							i_xj = scaleToZoom(end_termination_view_point.getXf());
							i_yj = scaleToZoom(end_termination_view_point.getYf());
						
							int	i_xe = scaleToZoom(mj.m_met_array[end_i].getXLoc());
							int	i_ye = scaleToZoom(mj.m_met_array[end_i].getYLoc());
							g.drawLine(i_xj, i_yj, i_xe, i_ye);
						}
					}
					
					iterator = aModelPolygon.m_met_list.elements();
					while (iterator.hasMoreElements())
					{
						ModelEndToken	met = (ModelEndToken)iterator.nextElement();
						view(met, 0, l_mode);
					}
				}
				else
				if (l_perspective == 4096L)
				{
					Enumeration	iterator = aModelPolygon.getSupportingModelSlots().elements();
					while (iterator.hasMoreElements())
					{
						IModelSlot	ms = (IModelSlot)iterator.nextElement();
						view(ms, l_perspective, l_mode);
					}
				}
				
				modeUnSet(l_mode);
				
			} finally {releaseGraphics();}

			return aModelPolygon;
		}


	// ***************************
	// GraphLatticeNode
	// ***************************


	synchronized public Object view(GraphLatticeNode aGraphLatticeNode,
									long l_perspective, long l_mode)
			throws ViewingException
		{
			if (aGraphLatticeNode == null)
			{
				DebugOutput.println("null graphLatticeNode");
				return null;
			}
	
			// LATTICE (1048576) alone draws a circle as wide as the pose at the pose's location,
			// and stores the pose's bounding box on the node as a side effect.
			if (l_perspective == 1048576L)
			{
				// draw a circle at the node pose location
				Pose	pose = aGraphLatticeNode.m_pose;
				aGraphLatticeNode.m_bbox = pose.getPoseBoundingBox();
				try
				{
					Graphics	g = getGraphics();
		
					float	f_radius = pose.getWidth()/2.0f;
					float	f_rectX = pose.getXf()-f_radius;
					float	f_rectY = pose.getYf()-f_radius;
					float	f_widthHeight = 2.0f*f_radius;
			
					modeSet(aGraphLatticeNode, l_mode);
		
					g.drawOval(	scaleToZoom(f_rectX), 
								scaleToZoom(f_rectY), 
								scaleToZoom(f_widthHeight), 
								scaleToZoom(f_widthHeight));
			
					modeUnSet(l_mode);
				}
				finally {releaseGraphics();}
		
				return aGraphLatticeNode;
			}
			
			ModelRectilinearJunctionDataGraph mapped_DG = aGraphLatticeNode.m_reference_MRJDG_subgraph;
			
			// Without a mapped data graph nothing is drawn; degree-1 nodes are also described in
			// the debug output. Otherwise the data graph's box is copied to the node and the graph
			// draws itself.
			if (mapped_DG == null)
			{
				DebugOutput.println("null mapped_DataGraph");
				if (aGraphLatticeNode.m_degree == 1)
				{
					DebugOutput.println("primitive type nodes");
					aGraphLatticeNode.describe();
				}
				return aGraphLatticeNode;
			}
			else
				aGraphLatticeNode.m_bbox = aGraphLatticeNode.m_reference_MRJDG_subgraph.m_bbox;


			try
			{
				getGraphics();
				
				modeSet(aGraphLatticeNode, l_mode);
		
				// have data graph do the job.
				mapped_DG.view(l_perspective, l_mode);
		
				modeUnSet(l_mode);
			}
			finally {releaseGraphics();}
	
			return aGraphLatticeNode;
		}
	
	// ****************************
	// ModelJunctionDataGraph
	// ****************************


	synchronized public Object view(ModelJunctionDataGraph aModelJunctionDataGraph,
									long l_perspective,
									long l_mode
									)
			throws ViewingException
		{
			ModelJunction[]	mj_array = aModelJunctionDataGraph.getModelJunctionArray();
			if (mj_array == null) return aModelJunctionDataGraph;
	
	
			try
			{
				Graphics	g = getGraphics();
	
				modeSet(aModelJunctionDataGraph, l_mode);
		
				// Only the first getNumMJNodes entries are drawn. For end e of junction i,
				// m_link_array[i] holds the partner junction index at 2e and the partner end index
				// at 2e+1.
				int	num_model_mjs = aModelJunctionDataGraph.getNumMJNodes();
	
	
				// draw the model junctions.
				for (int gln_mj_i = 0; gln_mj_i < num_model_mjs; gln_mj_i++)
				{
					ModelJunction	mj = mj_array[gln_mj_i];
					view(mj, l_perspective, l_mode);
					
					// make links.
					for (int mj_end = 0; mj_end < mj.m_i_degree; mj_end++)
					{
						// end termination point of this junction end
						Point	end_termination_view_point = mj.modelEndTerminationViewPoint(mj_end, m_mj_end_view_length);
						// End 1 of junction 0, for example, reads m_link_array[0][2] and
						// m_link_array[0][3], and a line joins the two ends' view points.
						int	i_mj_x = scaleToZoom(end_termination_view_point.getXf());
						int	i_mj_y = scaleToZoom(end_termination_view_point.getYf());
			
						// get the outboard modelJunction and end linked to this end.
						int	outboard_mj_i = aModelJunctionDataGraph.m_link_array[gln_mj_i][mj_end*2];
						int	outboard_mj_end = aModelJunctionDataGraph.m_link_array[gln_mj_i][mj_end*2+1];
		
						ModelJunction	outboard_mj = mj_array[outboard_mj_i];
						end_termination_view_point = outboard_mj.modelEndTerminationViewPoint(outboard_mj_end, m_mj_end_view_length);
						int	i_omj_x = scaleToZoom(end_termination_view_point.getXf());
						int	i_omj_y = scaleToZoom(end_termination_view_point.getYf());
			
						g.drawLine(i_mj_x, i_mj_y, i_omj_x, i_omj_y);
					}
				}
	
				modeUnSet(l_mode);
				return aModelJunctionDataGraph;

			}	
			finally {releaseGraphics();}
		}

	synchronized public Object view(ModelRectilinearJunctionDataGraph aMRJDG,
									long l_perspective,
									long l_mode
									)
			throws ViewingException
		{
			if (aMRJDG.m_mrj_array == null)
			{
				DebugOutput.println("null mrj array - view MRJDG");
				return aMRJDG;
			}
			
			try
			{
				Graphics	g = getGraphics();
	
				// Links come first, with mode 0 so they take the class colour, between mapped
				// locations, for each of the four link slots whose entry is not -1.
				int	num_model_mjs = aMRJDG.getJunctionCount();
	
				// draw the links between the model junctions.
				modeSet(aMRJDG, 0L);
		
				for (int mrj_index = 0; mrj_index < num_model_mjs; mrj_index++)
					for (int i = 0; i < 4; i++)
						if (aMRJDG.m_link_array[mrj_index][i] != -1)
						{
							ModelRectilinearJunction	this_mrj = aMRJDG.m_mrj_array[mrj_index];
							int	partner_mrj_index = aMRJDG.m_link_array[mrj_index][i];
							ModelRectilinearJunction	partner_mrj = aMRJDG.m_mrj_array[partner_mrj_index];
							
							g.drawLine(	scaleToZoom(this_mrj.getMappedXLoc()),
										scaleToZoom(this_mrj.getMappedYLoc()),
										scaleToZoom(partner_mrj.getMappedXLoc()),
										scaleToZoom(partner_mrj.getMappedYLoc()));
						}
				modeUnSet(0L);
		
				modeSet(aMRJDG, l_mode);
				
				// Then each junction's mapped matchable object draws itself with the caller's
				// perspective and mode.
				for (int mrj_index = 0; mrj_index < num_model_mjs; mrj_index++)
				{

					ModelRectilinearJunction	mrj = aMRJDG.m_mrj_array[mrj_index];
					
					MatchableRectilinearJunctionObject	mrjo = mrj.m_mapped_matchable_rect_junction_object;

					// this draws the junctions.					
					mrjo.view(l_perspective, l_mode);
				}
				modeUnSet(l_mode);

				return aMRJDG;

			}			
			finally {releaseGraphics();}
		}
	
	
	// ****************************
	// GraphNodetoDataMapping
	// ****************************

	synchronized public Object view(GraphNodeMapping aGraphNodetoDataMapping,
									long l_perspective,
									long l_mode
									)
			throws ViewingException
		{
			try
			{
				Graphics	g = getGraphics();
				Graphics2D	g2d = (Graphics2D) g;
				g2d.setStroke(m_width2_stroke);
	
				modeSet(aGraphNodetoDataMapping, l_mode);
				
				ModelRectilinearJunctionDataGraph	data_graph = aGraphNodetoDataMapping.m_data_graph;
				int[]	gln_to_dg_mapping = aGraphNodetoDataMapping.m_gln_to_dg_mapping;
				
				// Each lattice node index maps to a data graph junction index, and the mapped
				// matchable object of that junction is drawn.
				for (int gln_index = 0; gln_index < gln_to_dg_mapping.length; gln_index++)
				{
					int	dg_index = gln_to_dg_mapping[gln_index];
					ModelRectilinearJunction	mrj = data_graph.m_mrj_array[dg_index];
					MatchableRectilinearJunctionObject	mrjo = mrj.m_mapped_matchable_rect_junction_object;
					
					// this draws the mapped junctions.					
					mrjo.view(l_perspective, l_mode);
				}

				modeUnSet(l_mode);

				return aGraphNodetoDataMapping;
			}
			finally {releaseGraphics();}

		}

	synchronized public Object view(BasicBPMRFNode aBasicBPMRFNode,
									long l_perspective, 
									long l_mode)
			throws ViewingException
		{
			int i_x = scaleToZoom(aBasicBPMRFNode.getXLoc());
			int i_y = scaleToZoom(aBasicBPMRFNode.getYLoc());

			try
			{
				Graphics	g = getGraphics();

				modeSet(aBasicBPMRFNode, l_mode);

				// Two centred lines are drawn: the node's text with its baseline 5 pixels above
				// the location, and its belief vector 5 pixels below.
				FontMetrics	fMetrics = g.getFontMetrics();
				String	str_label = aBasicBPMRFNode.toString();
				Rectangle2D	rect_stringBounds = fMetrics.getStringBounds(str_label, g);
				int	i_stringWidth = (int)rect_stringBounds.getWidth();
				int	i_xdr = i_x-i_stringWidth/2;
				int	i_ydr = i_y-5;
				g.drawString(str_label, i_xdr, i_ydr);

				str_label = aBasicBPMRFNode.beliefVectorToString();
				rect_stringBounds = fMetrics.getStringBounds(str_label, g);
				i_stringWidth = (int)rect_stringBounds.getWidth();
				i_xdr = i_x-i_stringWidth/2;
				i_ydr = i_y+5;
				g.drawString(str_label, i_xdr, i_ydr);


				// draw bounding oval.
				i_xdr = i_x-(i_stringWidth+20)/2;
				
				// The oval is 40 pixels tall and 20 pixels wider than the belief vector string,
				// centred on the location.
				g.drawOval(i_xdr, i_y-20, i_stringWidth+20, 40);

				modeUnSet(l_mode);
			}
			finally {releaseGraphics();}
			
			return aBasicBPMRFNode;
		}

	// ****************************
	// InteriorContourMRFNode
	// ****************************


	synchronized public Object view(InteriorContourMRFNode aContourInteriorMRFNode,
									long l_perspective, 
									long l_mode)
			throws ViewingException
		{
		
			// The arc's length is saved before the try, so the finally can restore it on every
			// path.
			Arc	arc = aContourInteriorMRFNode.getArc();

			double	arc_length_storage = arc.getArcLength();

			try
			{
				Graphics	g = getGraphics();
		
				modeSet(aContourInteriorMRFNode, l_mode);

				// Any perspective except LINKS (128) draws the contour.
				if (l_perspective != 128L)
				{
					double	d_x = arc.getArcXLoc();
					double	d_y = arc.getArcYLoc();
					
					// shorten the displayed arc by subtracting off the lengths of the
					// end tokens of the curvilinearObject that corresponds to this contour.
					// The original length is restored afterwards.

					arc_length_storage = arc.getArcLength();
					double	viewing_arc_length;
					double	end_length = ((SimpleEndToken)aContourInteriorMRFNode.getCurvilinearObject().getTailEnd()).getArc().getArcLength();
					// An arc of length 50 with an end arc of length 8 is drawn 34 long. The tail
					// end must be a SimpleEndToken.
					viewing_arc_length = arc_length_storage - end_length*2;
					arc.setArcLength((float)viewing_arc_length); // global effect
					
					double	d_curvature = arc.getCurvature();
					double	d_arc_length = arc.getArcLength();
					// The extent is recomputed from length and curvature, so the shortened length
					// gives a proportionally smaller sweep.
					double	d_extent = d_arc_length*d_curvature;
					double	d_halfExtent = d_extent/2.0;
					double	d_orient = arc.getOrientation();
		
					int	dominant_state = aContourInteriorMRFNode.setStateToDominantBelief();

		
					// mark the contour with an indicator for its dominant belief state.
					if (dominant_state == 0)
						drawContourTypeIndicator(arc, 0, g);
		
					// Dominant states 0, 1 and 2 choose indicators 0, 1 and 2; other states draw
					// no indicator.
					if (dominant_state == 1) 
						drawContourTypeIndicator(arc, 1, g);
					else 
						if (dominant_state == 2) 
							drawContourTypeIndicator(arc, 2, g);
					
		
		
					// draw the selected configuration.
					if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent)
					{
						double	d_len = arc.getArcLength();
						double	d_halfx = d_len/2.0*Fmath.cos(d_orient);
						double	d_halfy = d_len/2.0*Fmath.sin(d_orient);
						
						 // add 1 pixel for width2
						g.drawLine(scaleToZoom(d_x-d_halfx), scaleToZoom(d_y+d_halfy), scaleToZoom(d_x+d_halfx), scaleToZoom(d_y-d_halfy));
						// The second to fourth lines are shifted one pixel in x, in y, or both, to
						// thicken the stroke.
						g.drawLine(scaleToZoom(d_x-d_halfx)+1, scaleToZoom(d_y+d_halfy), scaleToZoom(d_x+d_halfx)+1, scaleToZoom(d_y-d_halfy));
						g.drawLine(scaleToZoom(d_x-d_halfx), scaleToZoom(d_y+d_halfy)+1, scaleToZoom(d_x+d_halfx), scaleToZoom(d_y-d_halfy)+1);
						g.drawLine(scaleToZoom(d_x-d_halfx)+1, scaleToZoom(d_y+d_halfy)+1, scaleToZoom(d_x+d_halfx)+1, scaleToZoom(d_y-d_halfy)+1);
		
					}
					else
					{
						Circle	acirc = new Circle();
						// The second and third arcs are shifted one pixel and made 2 pixels
						// smaller, so they run just inside the first and thicken it.
						Geometry.circleParametersFromArcSpec(arc, acirc);
						double	d_xRectCenter = acirc.getCenterX();
			                double	d_yRectCenter = acirc.getCenterY();
				        double	d_radius = acirc.getRadius();
				            double	d_widthHeight = 2*d_radius;
		
						// draw lower left of bounding rectangle at (d_xRectCenter-d_radius, d_yRectCenter-d_radius)
		
						// length of arc to draw is the sweepStart-sweepEnd, 
						// or if extent is negative the sweepEnd-sweepStart,
						// which for emphasis we then draw as
						// the super-imposition of three arcs
		
						g.drawArc(
							scaleToZoom(d_xRectCenter-d_radius), scaleToZoom(d_yRectCenter-d_radius), 
							scaleToZoom(d_widthHeight), scaleToZoom(d_widthHeight), 
							Fmath.round(Fmath.rtoD(d_orient-Fmath.sign(d_extent)*(Math.PI/2.0)-d_halfExtent)), 
							Fmath.round(Fmath.rtoD(d_extent)));
		
						// add 1 pixel for width2
						g.drawArc(
							scaleToZoom(d_xRectCenter-d_radius), scaleToZoom(d_yRectCenter-d_radius)+1, 
							scaleToZoom(d_widthHeight), scaleToZoom(d_widthHeight)-2, 
							Fmath.round(Fmath.rtoD(d_orient-Fmath.sign(d_extent)*(Math.PI/2.0)-d_halfExtent)), 
							Fmath.round(Fmath.rtoD(d_extent)));
		
						// add 1 pixel for width2
						g.drawArc(
							scaleToZoom(d_xRectCenter-d_radius)+1, scaleToZoom(d_yRectCenter-d_radius)+1, 
							scaleToZoom(d_widthHeight)-2, scaleToZoom(d_widthHeight)-2, 
							Fmath.round(Fmath.rtoD(d_orient-Fmath.sign(d_extent)*(Math.PI/2.0)-d_halfExtent)), 
							Fmath.round(Fmath.rtoD(d_extent)));
					}
		
					modeUnSet(l_mode);
				}
			}
			finally {arc.setArcLength((float)arc_length_storage); releaseGraphics();}
			
			return aContourInteriorMRFNode;
		}

    /**
    * @return always the given node
    */
    public synchronized Object view( VirtualContourMRFNode aVirtualContourMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        Arc arc = aVirtualContourMRFNode.getArc();
        double arc_length_storage = arc.getArcLength();
        int dominant_state =
          aVirtualContourMRFNode.setStateToDominantBelief();
        // State 0 draws nothing and returns before the Graphics is taken.
        if ( dominant_state == 0 ) {
            // draw nothing here in this case
            return aVirtualContourMRFNode;
        }
        try {
            Graphics g = getGraphics();
            modeSet( aVirtualContourMRFNode, l_mode );
            // for convenience, get at most commonly used parms
            double d_x      = arc.getArcXLoc();
            double d_y      = arc.getArcYLoc();
            arc_length_storage = arc.getArcLength();
            double viewing_arc_length = arc_length_storage;
            arc.setArcLength( (float)viewing_arc_length );
            double d_curvature = arc.getCurvature();
            double   d_arc_length      = (double) arc.getArcLength();
            double   d_extent      = d_arc_length * d_curvature;    // rads
            double   d_halfExtent = d_extent / 2.0;       // rads
            double   d_orient      = arc.getOrientation();
            // States 1 and 4, 2 and 5, and 3 and 6 map onto indicators 0, 1 and 2.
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

            // Same line or triple-arc drawing as the interior contour view, without shortening the
            // arc.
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
                        Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        Fmath.round(Fmath.rtoD(d_extent)));
                // redraw slightly shifted to thicken the line
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight) - 2,
                        Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        Fmath.round(Fmath.rtoD(d_extent)));
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius) + 1,
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight) - 2,
                        scaleToZoom(d_widthHeight) - 2,
                        Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        Fmath.round(Fmath.rtoD(d_extent)));
            }
            modeUnSet( l_mode );
        } finally {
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
            double d_curvature = arc.getCurvature();
            double   d_arc_length      = (double) arc.getArcLength();
            double   d_extent      = d_arc_length * d_curvature;    // rads
            double   d_halfExtent = d_extent / 2.0;       // rads
            double   d_orient      = arc.getOrientation();
            // Same drawing as the virtual contour view, with states 1, 2 and 3 mapped onto
            // indicators 0, 1 and 2.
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
                        Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        Fmath.round(Fmath.rtoD(d_extent)));
                // redraw slightly shifted to thicken the line
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight) - 2,
                        Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        Fmath.round(Fmath.rtoD(d_extent)));
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius) + 1,
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight) - 2,
                        scaleToZoom(d_widthHeight) - 2,
                        Fmath.round(Fmath.rtoD(d_orient
                                      - (Fmath.sign(d_extent) * Math.PI/2.0)
                                      - d_halfExtent)),
                        Fmath.round(Fmath.rtoD(d_extent)));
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
        view( rgo, l_perspective, l_mode );
        return aNullVirtualContourMRFNode;
    }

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
    public static void setContourInterpDashLength( double val ) {
        CONTOUR_INTERP_AMODAL_DASH_LENGTH = val;
    }

    /**
     * @return always the given node
     */
    public synchronized Object view( EndContourMRFNode aContourEndMRFNode,
                                     long l_perspective,
                                     long l_mode ) throws ViewingException {
        int dominant_state =
                aContourEndMRFNode.setStateToDominantBelief();
        try {
            Graphics g = getGraphics();
            modeSet(aContourEndMRFNode, l_mode);
            Arc arc = aContourEndMRFNode.getEndToken().getArc();
            // for convenience, get at most commonly used parms
            double d_x = arc.getArcXLoc();
            double d_y = arc.getArcYLoc();
            double d_extent = arc.getAngularExtent();
            double d_arclength = arc.getArcLength();
            // Extension dashes are a sixth of the end arc's length, so an arc 12 long gives dashes
            // 2 long; extensions reach about six dash lengths past the arc end.
            double dash_length = d_arclength / 6.0;
            double d_halfExtent = d_extent / 2.0; // rads

            double d_orient = arc.getOrientation();
            // LINKS (128) draws only lines from this end token to each neighbouring end contour
            // node's token.
            if (l_perspective == 128L) {
                // draw only a line to each partner end
                SimpleEndToken set = aContourEndMRFNode.getEndToken();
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

            // The twelve states group by state mod 3: multiples of 3 give indicator 0, those with
            // remainder 1 give 1, and those with remainder 2 give 2.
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
                double extend_dy = -dash_length * Fmath.sin(d_orient);
                // States 3 to 5 extend the end with one solid line, and states 6 to 8 with three
                // dashes separated by one-dash gaps; other states add no extension. Extensions
                // start from the end at +halfx along the orientation.
                if (dominant_state == 3 ||
                        dominant_state == 4 ||
                        dominant_state == 5) {
                    int dxsp = (int) extend_dx; int dysp = (int) extend_dy;
                    g.drawLine(
                            scaleToZoom(d_x + dxsp + d_halfx), scaleToZoom(d_y + dysp -  d_halfy),
                            scaleToZoom(d_x + dxsp + d_halfx + 6 * extend_dx), scaleToZoom(d_y + dysp - d_halfy + 6 * extend_dy));


                } else if (dominant_state == 7 ||
                        dominant_state == 6 ||
                        dominant_state == 8) {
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
                        Fmath.round(Fmath.rtoD(d_orient
                                - (Fmath.sign(d_extent) * (float) (Math.PI/2.0))
                                - d_halfExtent)),

                        Fmath.round(Fmath.rtoD(d_extent)));

                // redraw slightly shifted to thicken the line
                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius),
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight),
                        scaleToZoom(d_widthHeight) - 2,
                        Fmath.round(Fmath.rtoD(d_orient
                                - (Fmath.sign(d_extent) * (float) (Math.PI/2.0))
                                - d_halfExtent)),

                        Fmath.round(Fmath.rtoD(d_extent)));

                g.drawArc(
                        scaleToZoom(d_xRectCenter - d_radius)+1,
                        scaleToZoom(d_yRectCenter - d_radius) + 1,
                        scaleToZoom(d_widthHeight) - 2,
                        scaleToZoom(d_widthHeight) - 2,
                        Fmath.round(Fmath.rtoD(d_orient
                                - (Fmath.sign(d_extent) * (float) (Math.PI/2.0))
                                - d_halfExtent)),

                        Fmath.round(Fmath.rtoD(d_extent)));

                if (dominant_state == 4
                        || dominant_state == 3
                        || dominant_state == 5 ) {
                    // extend arc continues as extended arc with greater angular extent
                    double extend_theta_start = d_orient - Fmath.sign(d_extent) * (float) (Math.PI/2.0) + Fmath.sign(d_extent) * ((arc.getArcLength()/2.0) + dash_length) / d_radius;
                    // The solid extension continues the same circle: it starts one dash length
                    // past the arc's end and sweeps six dash lengths of angle, capped at π/4.
                    double extend_theta_extent = Fmath.sign(d_extent) * Fmath.min((6 * dash_length) / d_radius, Fmath.min(6 * dash_length / d_radius, (float) (Math.PI/4.0)));

                    g.drawArc(
                            scaleToZoom(d_xRectCenter - d_radius),
                            scaleToZoom(d_yRectCenter - d_radius),
                            scaleToZoom(d_widthHeight),
                            scaleToZoom(d_widthHeight),
                            Fmath.round(Fmath.rtoD(extend_theta_start)),
                            Fmath.round(Fmath.rtoD(extend_theta_extent)));

                } else if ( dominant_state == 7
                        || dominant_state == 6
                        || dominant_state == 8 ) {
                    // extension drawn as dashes along the same circle

                    double theta_st = d_orient -
                                        Fmath.sign(d_extent)*(float) (Math.PI/2.0) + d_halfExtent;
                    // Dashed case: angles step by dash_length/radius from the arc's end; dashes
                    // span steps 1 to 2, 3 to 4 and 5 to 6, drawn as chords.
                    double dtheta = Fmath.sign(d_extent) * dash_length / d_radius;
                    double theta1 =  theta_st + dtheta;
                    double theta2 =  theta_st + 2 * dtheta;
                    int i_x1 = scaleToZoom(d_xRectCenter + d_radius * Fmath.cos(theta1));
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

  /**
   * Size in pixels, not scaled by zoom, of the caret and of the radius of the indicator-2 circle.
   */
  public final static float contour_carrot_dim = 10f;
  public static void setDrawShading(boolean val) {
    m_draw_shading = val;
  }

  /**
   * Indicator 2 draws a circle at the arc's location. Indicators 0 and 1 shade one side of the arc
   * and draw a caret; indicator 1 turns the caret by π and shades the other side.
   */
  public void drawContourTypeIndicator(Arc arc, int indicator, Graphics g) {
    float x0 = arc.getArcXLoc();
    float y0 = arc.getArcYLoc();
    int i_x = scaleToZoom(x0);
    int i_y = scaleToZoom(y0);
    if (indicator == 2) {
      int r = (int) contour_carrot_dim;
      g.drawOval(i_x - r, i_y - r, (2 * r), (2 * r));
      return;
    } else {
      float or = (float) arc.getOrientation();
      if (indicator == 1) {
        or += (float) Math.PI;
        // The shared shading extent is rewritten here, 20 for indicator 1 and -20 for indicator 0.
        // Other indicators keep whatever extent was set before.
        setShadingExtent(20);
      } else if (indicator == 0) {
        setShadingExtent(-20);
      }
      // negative angular extent: flip the shading side
      if (arc.getAngularExtent() < -msd_draw_arc_straight_extent) {
        // Arcs curving the negative way beyond the straight threshold flip the sign of the extent.
        setShadingExtent(-m_shading_extent);
      }

      if (m_draw_shading) {
        // SHADED (134217728) goes through the arc's own view with mode 0.
        arc.view(134217728L, 0L); // draw all of arc
      }
      // Caret: the apex lies 1.5 caret lengths from the location, opposite (dx, dy), and the arms
      // end at (dx+dy, dy-dx) and (dx-dy, dy+dx). At orientation 0, dx is 0 and dy is 10, so the
      // apex is 15 pixels above and the arms end at (10,10) and (-10,10) relative to the location.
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
   * Same handle layout as the RotateScaleDragRectangle view: eight boxes, then two rotater
   * circles.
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
        // Each mark spans 7 by 7 pixels around the scaled position, whatever the zoom.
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
      // getGraphics here only holds the Graphics open for the nested views; the object it returns
      // is not used.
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
      // Same pattern as the NLNode view: the connector and the label are each drawn through their
      // own view when present.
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
    // Every group, and every perspective other than that case, draws each supporting item through
    // the item's own view.
    while (iterator.hasMoreElements()) {
      PPDRoot item = (PPDRoot) iterator.nextElement();
      item.view(l_perspective, l_mode);
    }
    return aGroup;
  }

  public synchronized Object view(UnidirectionalLink aUnidirectionalLink, long l_perspective, long l_mode) throws ViewingException {
    // draw a line from the subject to each token the link points to
    if ((l_perspective == 0L) || ((l_perspective & 1L) != 0L)) {
      // Subject and targets must implement ITokenLoc. A single target draws one segment; otherwise
      // a MetadataLink draws one segment per target, and other link types with no target draw
      // nothing.
      ITokenLoc subject = (ITokenLoc) aUnidirectionalLink.getSubject();
      ITokenLoc to_token = (ITokenLoc) aUnidirectionalLink.getLinkToToken();
      if (to_token != null) {
        viewLineSegment(subject, to_token, l_perspective, l_mode);
      } else {
        if (aUnidirectionalLink instanceof MetadataLink) {
          MetadataLink a_metadata_link = (MetadataLink) aUnidirectionalLink;
          Enumeration iterator = (a_metadata_link.getLinkToTokens() == null) ? null : a_metadata_link.getLinkToTokens().elements();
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
      // Draws a segment between the two related objects' locations when ro1 is present.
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
      // The near-approach points are drawn under bit 4 (ARC), and only when both exist.
      Point ro1_nearest_approach_point = aGenericBidirectionalLink.getRCO1NearApproachPoint();
      Point ro2_nearest_approach_point = aGenericBidirectionalLink.getRCO2NearApproachPoint();
      if ((ro1_nearest_approach_point != null) && (ro2_nearest_approach_point != null)) {
        viewLineSegment(ro1_nearest_approach_point, ro2_nearest_approach_point, l_perspective, l_mode);
      }
    }

    return aGenericBidirectionalLink;
  }
  /**
   * A palette of eighteen named colours for telling curves apart.
   */
  static Color[] sm_curveColors = { MapsUtilsColors.maroon, MapsUtilsColors.slateblue, MapsUtilsColors.turquoise,
      MapsUtilsColors.darkolivegreen, MapsUtilsColors.rosybrown, MapsUtilsColors.darkkhaki,
      MapsUtilsColors.darkgoldenrod, MapsUtilsColors.indianred, MapsUtilsColors.tan,
      MapsUtilsColors.olivedrab, MapsUtilsColors.purple, MapsUtilsColors.brown, MapsUtilsColors.gold,
      MapsUtilsColors.deepskyblue, MapsUtilsColors.olive, MapsUtilsColors.darkseagreen,
      MapsUtilsColors.darkviolet, MapsUtilsColors.steelblue,
  };

  /**
   * Builds a temporary LineSegment and draws it through its own view; the overloads below differ
   * only in how the endpoints are given.
   */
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
      // The matched-unview flag is forced to true around the unView call and then restored, so the
      // temporary segment is unviewed with the flag on whatever the caller had set.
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
    // The endpoints come from the two objects' locations.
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
    circle.view(0L, l_mode);
  }

  public void unViewCircle(float x, float y, float radius){
    Circle circle = new Circle(x, y, radius);
    // Same save, force and restore of the matched-unview flag as in unViewLineSegment.
    boolean b_matching = getAllowMatchedUnView();
    setAllowMatchedUnView(true);
    circle.unView();
    setAllowMatchedUnView(b_matching);
  }
}
