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

import javax.swing.JComponent;

/**
 * Viewer that draws onto the Graphics of a Swing component, with zoom scaling,
 * mode colours, per-class colours and session perspective mapping.
 */
public class GraphicsViewerInternal extends Viewer {

    /**
     * Several names share one bit and cannot be told apart. view(Arc) compares a perspective with
     * ==, so a combination of bits falls through to the default drawing.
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
     * Sets every bit from 31 to 63, so it overlaps none of the single-bit perspectives above.
     */
    public static final long UNMATCHED   = 0xFFFFFFFF80000000L;

    // session perspectives
    public static final long SESSION_LATEST = 0x0000000000000001L;
    /**
     * One bit per session. These values reuse the low perspective bits (SESSION_LATEST equals
     * TOKEN), so they only mean sessions in the mapping methods below.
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
     * getRGB carries alpha in the top byte. Masking keeps only the 24 RGB bits, so these values
     * fit the mode colour field and never set the highlight bit.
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

    public static long[] sm_l_colors =
        { sm_l_red, sm_l_green, sm_l_pink, sm_l_blue, sm_l_gray, 
          sm_l_orange, sm_l_cyan, sm_l_gray, sm_l_magenta, sm_l_yellow};

    protected Graphics m_graphics = null;
    private int m_i_graphicsRefs = 0;
    public float m_f_zoomFactor = 1.0f;
    // colour saved by modeSet and restored by modeUnSet
    private Color m_color;
    protected static Color sm_selectionColor = Color.green;
    public JComponent m_component;
    private HashMap m_classColorTable = new HashMap();
    protected boolean m_b_allowMatchedUnView = true;

    /**
     * Leaves m_component null, so getGraphics throws until a component is supplied.
     */
    public GraphicsViewerInternal() {
    }

    public GraphicsViewerInternal(JComponent component) {
        m_component = component;
        m_graphics = null;
    }

    @Override
    public int getViewWidth() {
        // The component must be a DisplayPanel, or this cast throws ClassCastException.
        return ((DisplayPanel) m_component).getWidth();
    }

    @Override
    public int getViewHeight() {
        return ((DisplayPanel) m_component).getHeight();
    }

    /**
     * Example: 3.3 at zoom 1.5 is 4.95 before Fmath.round turns it into the int coordinate.
     */
    public int scaleToZoom(float f_value) {
        return (int)Fmath.round(f_value * m_f_zoomFactor);
    }

    public int scaleToZoom(double value) {
        return (int)Fmath.round(value * m_f_zoomFactor);
    }

    protected static int sm_i_pointViewDiameter = 4;
    protected static int sm_i_pointViewRadius = 2;

    /**
     * The diameter is kept at twice the radius only through this setter.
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

    @Override
    public void indicateActivity(String str_text, int i_beats) {
    }

    @Override
    public void setActivityIndicatorVisible(boolean b_visible) {
    }

    // reference counted access to the component's graphics
    public synchronized Graphics getGraphics() {
        if (m_graphics == null) {
            m_graphics = m_component.getGraphics();
            m_i_graphicsRefs = 0;
        }
        m_i_graphicsRefs++;
        return m_graphics;
    }

    public synchronized void releaseGraphics() {
        // Extra releases clamp at zero instead of going negative. Dropping the reference does not
        // dispose the Graphics; the next getGraphics fetches a fresh one from the component.
        m_i_graphicsRefs--;
        if (m_i_graphicsRefs <= 0) {
            m_i_graphicsRefs = 0;
            m_graphics = null;
        }
    }

    /**
     * An installed Graphics starts at count zero, so one get and one release drop it again. A
     * release with no get drops it at once.
     */
    public synchronized void setGraphics(Graphics graphics) {
        m_graphics = graphics;
        m_i_graphicsRefs = 0;
    }

    public synchronized float getZoom() {
        return m_f_zoomFactor;
    }

    public synchronized void setZoom(float f_zoomFactor) {
        m_f_zoomFactor = f_zoomFactor;
    }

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
        m_color = g.getColor();
        if ((l_mode & 0x8000000000000000L) != 0) {
            g.setColor(sm_selectionColor);
        } else if (l_mode != 0) {
            // Example: mode sm_l_red (0xff0000) gives new Color(0xff0000), an opaque red.
            int i_color = (int)(l_mode & 0x00ffffff);
            g.setColor(new Color(i_color));
        } else {
            Color typesColor = getClassColor(anItem.getClass());
            if (typesColor != null)
                g.setColor(typesColor);
            else
                g.setColor(Color.black);
        }
    }

    public void modeUnSet(long l_mode) {
        try {
            Graphics g = getGraphics();
            modeUnSet(l_mode, g);
        } finally {
            releaseGraphics();
        }
    }

    /**
     * Restores the colour saved by the most recent modeSet, whatever the mode.
     */
    private void modeUnSet(long l_mode, Graphics g) {
        g.setColor(m_color);
    }

    /**
     * Returns a new array of the same length and leaves the input untouched. An empty array gives
     * an empty array.
     */
    int[] scaleToZoom(int[] i_values) {
        int i_length = i_values.length;
        int[] i_return = new int[i_values.length];
        for (int i = 0; i < i_length; i++)
            i_return[i] = (int)Fmath.round(i_values[i] * m_f_zoomFactor);
        return i_return;
    }

    int[] scaleToZoom(float[] f_values) {
        int i_length = f_values.length;
        int[] i_return = new int[f_values.length];
        for (int i = 0; i < i_length; i++)
            i_return[i] = (int)Fmath.round(f_values[i] * m_f_zoomFactor);
        return i_return;
    }

    public int scaleToZoom(int i_value) {
        return (int)Fmath.round(i_value * m_f_zoomFactor);
    }

    public boolean getAllowMatchedUnView() {
        return m_b_allowMatchedUnView;
    }

    public void setAllowMatchedUnView(boolean b_allowMatchedUnView) {
        m_b_allowMatchedUnView = b_allowMatchedUnView;
    }

    public synchronized Color getClassColor(Class theClass) {
        return (Color)m_classColorTable.get(theClass);
    }

    // a null colour removes the class from the table
    public synchronized void setClassColor(Class theClass, Color theColor) {
        if (theColor == null)
            m_classColorTable.remove(theClass);
        else
            m_classColorTable.put(theClass, theColor);
    }

    /**
     * Returns the live table, so changes made through it affect later colour lookups.
     */
    public synchronized HashMap getClassColorTable() {
        return m_classColorTable;
    }

    public synchronized void setClassColorTable(HashMap colorTable) {
        m_classColorTable = colorTable;
    }

    /**
     * The sign selects the side the shading is drawn on, and the magnitude is the band count at
     * zoom 1.
     */
    public static int m_shading_extent = 10;

    public static void setShadingExtent(int val) {
        m_shading_extent = val;
    }

    /**
     * Unknown values, including combinations such as SESSION_0|SESSION_1, are logged and fall back
     * to "latest".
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
     * The match is exact and case-sensitive, and a null string throws NullPointerException.
     * Unknown strings are logged and map to SESSION_LATEST.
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
     * An arc this flat has radius length/extent, which is very large, so it is drawn as a straight
     * chord instead of through drawArc.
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
	try {
    	    Graphics g = getGraphics();
	    double d_x = anArc.getArcXLoc(),  d_y = anArc.getArcYLoc();
	    if (l_perspective == LOC) {
		modeSet(anArc, l_mode);

		int i_x = scaleToZoom(d_x);
		int i_y = scaleToZoom(d_y);
		// With radius 2 and diameter 4, the oval box starts at (x-1, y-1) and is 6 wide and 7
		// tall.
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
		
		int shading_extent_sign = Fmath.sign(m_shading_extent);
		int abs_shading_extent = Fmath.abs(m_shading_extent);
		// The band count is |m_shading_extent| times zoom, and extent 0 draws nothing. Example:
		// extent 10 at zoom 1.5 gives 15 bands. Lightness runs 155 + 100*k/15, from 155 at k=0 to
		// 248 at k=14. Each band's grey replaces the modeSet colour, which modeUnSet restores
		// afterwards.
		for (int shade_extent = 0;
		     shade_extent < abs_shading_extent * m_f_zoomFactor;
		     shade_extent++) {
		    int i_shading_lightness =
			155 + (int)(100 * (float)(shade_extent) /
				    (float)(abs_shading_extent * m_f_zoomFactor));
		    // The same value in all three channels gives a grey, e.g. 200 gives 0xC8C8C8.
		    int i_shading_color = ((0xff & i_shading_lightness) << 16) |
					  ((0xff & i_shading_lightness) << 8 ) |
					   (0xff & i_shading_lightness);
		    Color color = new Color(i_shading_color);
		    g.setColor(color);
		    
		    if (d_extent <= msd_draw_arc_straight_extent &&
			d_extent >= -msd_draw_arc_straight_extent)
		    {
			double d_len = anArc.getArcLength();
			double d_halfx = (d_len/2.) * Fmath.cos(d_orient);
			double d_halfy = (d_len/2.) * Fmath.sin(d_orient);
			// Dividing by zoom makes band k sit k screen pixels away after scaling. The (sin, cos)
			// offset is perpendicular to the line direction (cos, -sin). The sign of
			// m_shading_extent picks the side.
			double x_offset = shading_extent_sign * shade_extent /
					  m_f_zoomFactor * Fmath.sin(d_orient);
			double y_offset = shading_extent_sign * shade_extent /
					  m_f_zoomFactor * Fmath.cos(d_orient);
			
			// Four copies shifted by one model unit in x and y thicken each band. The shift
			// happens before scaling, while the curved case below shifts by one screen pixel after
			// scaling.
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
			Geometry.circleParametersFromArcSpec(anArc, acirc);
			
			double d_xRectCenter = acirc.getCenterX();
			double d_yRectCenter = acirc.getCenterY();
			// Band k moves the circle outward, or inward for a negative shading extent, by k
			// screen pixels.
			double d_radius =
			    acirc.getRadius() + shading_extent_sign *
						shade_extent / m_f_zoomFactor;
			double d_widthHeight = 2 * d_radius;
			
			g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
				  scaleToZoom(d_yRectCenter - d_radius),
				  scaleToZoom(d_widthHeight),
				  scaleToZoom(d_widthHeight),
				  (int)Fmath.round(Fmath.rToD(d_orient -
						Fmath.sign(d_extent)*(Math.PI/2) -
							  d_halfExtent)),
				  (int)Fmath.round(Fmath.rToD(d_extent)));
			g.drawArc(scaleToZoom(d_xRectCenter - d_radius)+1,
				  scaleToZoom(d_yRectCenter - d_radius),
				  scaleToZoom(d_widthHeight),
				  scaleToZoom(d_widthHeight),
				  (int)Fmath.round(Fmath.rToD(d_orient -
						Fmath.sign(d_extent)*(Math.PI/2) -
							  d_halfExtent)),
				  (int)Fmath.round(Fmath.rToD(d_extent)));
			g.drawArc(scaleToZoom(d_xRectCenter - d_radius),
				  scaleToZoom(d_yRectCenter - d_radius)+1,
				  scaleToZoom(d_widthHeight),
				  scaleToZoom(d_widthHeight),
				  (int)Fmath.round(Fmath.rToD(d_orient -
						Fmath.sign(d_extent)*(Math.PI/2) -
							  d_halfExtent)),
				  (int)Fmath.round(Fmath.rToD(d_extent)));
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
	    if (d_extent <= msd_draw_arc_straight_extent && d_extent >= -msd_draw_arc_straight_extent) {
		// The public modeSet and private modeUnSet reach the same cached Graphics because this
		// method still holds its reference.
		modeSet(anArc, l_mode);
		
		double d_len = anArc.getArcLength();
		double d_halfx = (d_len/2.) * Fmath.cos(d_orient);
		double d_halfy = (d_len/2.) * Fmath.sin(d_orient);
		
		// The start gets +halfy and the end -halfy because screen y grows downward. Example:
		// orientation 0 gives a horizontal line of length d_len centred on the arc location.
		g.drawLine(scaleToZoom(d_x-d_halfx), scaleToZoom(d_y+d_halfy),
			   scaleToZoom(d_x+d_halfx), scaleToZoom(d_y-d_halfy));
		
		modeUnSet(l_mode, g);
		return anArc;

	    } 
	    {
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
			  (int)Fmath.round(Fmath.rToD(d_orient -
					Fmath.sign(d_extent)*(Math.PI/2) - d_halfExtent)),
			  (int)Fmath.round(Fmath.rToD(d_extent)));
		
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
	    
	    if (aBitmap.getImageDepth() == 0) {
		ImageFilter alphafilter = new TransparentWhiteBinary();
		img = aBitmap.getFilteredAwtImage(alphafilter);
    	    }
	    else {
		img = aBitmap.getAwtImage();
	    }
	    modeSet(aBitmap, l_mode);
	    // The position is moved half a unit before scaling. Example: x 10 at zoom 2 gives 19.
	    int i_x = scaleToZoom(aBitmap.getX()-.5f);
	    int i_y = scaleToZoom(aBitmap.getY()-.5f);
	    int i_width = scaleToZoom(aBitmap.getWidth());
	    int i_height = scaleToZoom(aBitmap.getHeight());

	    // highlight bit
	    if ( (l_mode & 0x8000000000000000L) != 0 ) {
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
		Color bgColor = new Color((int)(l_mode & 0x00ffffff));
		g.drawImage(img, i_x, i_y, i_width, i_height, bgColor, null);
	    }
	    else {
		g.drawImage(img, i_x, i_y, i_width, i_height, null);
		// Tested with &, so any perspective carrying the 0x20 bit also views the bounding box.
		// This happens only on the branch without a background colour.
		if ( (l_perspective & BOUNDING_BOX) != 0 )
		    aBitmap.getBoundingBox().view(l_perspective, l_mode);
	    }
	    modeUnSet(l_mode);
    
	    return aBitmap;
	} finally {
	    releaseGraphics();
	}
    }
}
