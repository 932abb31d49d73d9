package com.cymelia.parc.pda.viewer;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.applications.titleblock.TitleBlockDescriptorTextLine;
import com.cymelia.parc.pda.clustering.ClusterablePoint;
import com.cymelia.parc.pda.clustering2.SimpleClusterNode;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.gui.customizer.scanscribe_02.RotateScaleDragRectangle;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolygonGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.PolylineGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.image.ImageFilter;
import java.util.Enumeration;

import javax.swing.JComponent;

/**
 * Class GraphicsViewerInternal is a class providing a general API to view
 sorts of objects.
 */
public class GraphicsViewerInternal extends Viewer {

    /*****************************************************************************
	*
	*
	* Instance variables.
	*
	*****************************************************************************/
    /**
    * The current zoom factor of this viewer.
    * All coordinate are multiplied by m_f_zoomFactor before painting them in Viewer.viewer.
    */
    public float m_f_zoomFactor =1.0f;
    
    /**
     * The color used to paint selection information.
    */
    protected static Color sm_selectionColor=Color.green;
    
    /**
     * The component into which drawing is done.
    */
    public JComponent m_component;
    
    /*****************************************************************************
	*
	*
	* Methods.
	*
	*****************************************************************************/


    static protected int sm_i_pointViewDiameter = 4;
    /**
     * Kept at half of sm_i_pointViewDiameter so the outline circles drawn for points are centred
     * on the point.
     */
    static protected int sm_i_pointViewRadius = 2;

    public synchronized Object view(TitleBlockDescriptorTextLine aTBDTL, long l_perspective, long l_mode) throws ViewingException {


        try {


            Graphics g = this.getGraphics();

            this.modeSet(aTBDTL, l_mode);

            Bitmap bitmap = aTBDTL.getBitmap();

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

            // A depth-0 bitmap is passed through TransparentWhiteBinary before drawing. The
            // MediaTracker waits until the filtered image is fully produced, so drawImage does not
            // paint a partial image. If the wait is interrupted, the unfiltered image is drawn
            // instead.
            if (bitmap.getImageDepth() == 0) {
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

            // The top bit of l_mode turns on a marker. With bit 62 also set, the highlight image
            // is drawn at its own scaled bounding box. Otherwise a rectangle is drawn one pixel
            // outside the bitmap: a 30x8 bitmap at (10,20), zoom 1, gets a frame from (9,19) to
            // (40,28).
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

            // Orientation 101 gets a red frame and 202 a blue one, drawn before the image so the
            // image is painted over it. Any other value draws no frame.
            switch (aTBDTL.getDominantOrientation()) {
                case 101 :
                    g.setColor(Color.RED);
                    g.drawRect(i_x, i_y, i_width, i_height);
                    break;
                case 202 :
                    g.setColor(Color.BLUE);
                    g.drawRect(i_x, i_y, i_width, i_height);
                    break;
            }
            g.drawImage(img, i_x, i_y, i_width, i_height, null);

            // The label is the text id, if it is not -1, then " -- ", then the OCR text, e.g. "7
            // -- ABC". The y passed to drawChars is the baseline, so the label sits just above the
            // bitmap's top edge.
            String text = "";

            if (aTBDTL.getTextId() != -1)
                text += aTBDTL.getTextId() + " -- ";

            if (aTBDTL.getOCRText() != null)
                text += aTBDTL.getOCRText();

            if (text != "") {
                g.setColor(Color.DARK_GRAY);
                g.drawChars(text.toCharArray(), 0, text.length(), i_x, i_y);
            }


            this.modeUnSet(l_mode);
        } finally {
            // Runs whether or not drawing throws, so the graphics obtained above are always
            // released.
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

        // A field that draws itself returns non-null, and then nothing more is drawn here.
        if (aTF.drawSelf(getDefaultViewer(), l_perspective, l_mode) != null) {
            return aTF;
        }

        modeSet(aTF, l_mode);

        // A non-zero perspective without bit 0x20 draws the supporting text objects, and only when
        // bit 0x400000 is set. A zero perspective or bit 0x20 draws the bounding box instead. The
        // pose is drawn in every case.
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
     * Draws the eight resize boxes, then the two rotater circles, all with the caller's
     * perspective and mode.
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
                // Handle size is fixed in pixels and does not follow the zoom; only the centre is
                // scaled.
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

            // Draws a 4-pixel circle plus a line of about 20 pixels through the point along its
            // orientation. The sine is subtracted from y because screen y grows downward, so a
            // positive angle tilts the line upward to the right. Orientation 0 gives a horizontal
            // line from x-10 to x+10.
            float f_cos = Fmath.cos(anOrPoint.getOr()), f_sin = Fmath.sin(anOrPoint.getOr());

            this.modeSet(anOrPoint, l_mode);
            g.drawOval(i_x - 2, i_y - 2, 4, 4);
            g.drawLine(i_x - (int) (Fmath.ceil(10 * f_cos)), i_y + (int) (Fmath.ceil(10 * f_sin)),
                i_x + (int) (Fmath.ceil(10 * f_cos)), i_y - (int) (Fmath.ceil(10 * f_sin)));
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
            // Only the width is scaled by the zoom here, so the half width is in pixels. The two
            // lines drawn below run along the orientation, offset by the half width on either side
            // of the point. For width 10, zoom 1, orientation 0 they run from (x-5,y-5) to
            // (x+5,y-5) and from (x-5,y+5) to (x+5,y+5).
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
    
    /**
     * Shared strokes: width 1, and width 2 for paths and polygons.
     */
    public BasicStroke m_width1_stroke = new BasicStroke(1.0f);
    public BasicStroke m_width2_stroke = new BasicStroke(2.0f);

    public synchronized Object view(PenPath aPenPath, long l_perspective, long l_mode) throws ViewingException {

        try {
            int i_x_coords[], i_y_coords[];
            int i_length;
            Graphics g = this.getGraphics();
            Graphics2D g2d = (Graphics2D)g;
         	// Antialiasing and quality rendering are set on the graphics before any pen path
         	// drawing.
         	RenderingHints rh = new RenderingHints(RenderingHints.KEY_ANTIALIASING, //ANTIALIASING
                         RenderingHints.VALUE_ANTIALIAS_ON);
            rh.put(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY); //RENDERING
            g2d.setRenderingHints(rh);

            i_length = aPenPath.size();

            // An empty path returns before any mode is set.
            if (i_length <= 0)
                return aPenPath;

            i_x_coords = new int[i_length];
            i_y_coords = new int[i_length];

            Color typesColor = aPenPath.getColorAsColor();
            long l_mode_to_draw_path=l_mode;
            

            // For a selected path (bit 62), the mode used for the path itself becomes the path's
            // RGB colour with the alpha byte removed, e.g. 0xFFFF0000 gives 0x00FF0000. The
            // selection marks themselves use sm_selectionColor.
            if ((l_mode & 0x4000000000000000L) != 0) {
                if (typesColor != null) {
                    l_mode_to_draw_path =   typesColor.getRGB()&0x00FFFFFF;
                }
                
                g.setColor(sm_selectionColor);
                
                // Perspective 2097152 (0x200000) treats the path as separate points. Selection
                // then draws a 6-pixel circle around each point instead of an outline.
                if (l_perspective != 2097152L && l_perspective != 2097152L) {

                    // selection outline: the path drawn four times, shifted diagonally by one pixel
                    Enumeration enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {

                        Point aPoint = (Point) enumerator.nextElement();

                        // The four passes use offsets (-1,-1), (-1,+1), (+1,-1) and (+1,+1),
                        // giving a halo around the path drawn afterwards. A point at (10.4,20.6)
                        // at zoom 2 rounds to (21,41), and its copies land at (20,40), (20,42),
                        // (22,40) and (22,42).
                        i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor)-1;
                        i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor)-1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);

                    enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor)-1;
                        i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor)+1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);

                    enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor)+1;
                        i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor)-1;
                    }
                    g.drawPolyline(i_x_coords, i_y_coords, i_length);

                    enumerator = aPenPath.elements();
                    for (int i = 0; i < i_length; i++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor)+1;
                        i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor)+1;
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
                
            // Bit 61 is always added to the mode passed to modeSet for the path, whether or not it
            // is selected.
            l_mode_to_draw_path |= 0x2000000000000000L;
            
            modeSet(aPenPath, l_mode_to_draw_path);
            g2d.setStroke(m_width2_stroke);

            if (l_perspective != 2097152L && l_perspective != 2097152L) {
                // A single point is drawn through the point's own view with perspective 0, instead
                // of as a polyline.
                if (aPenPath.size() == 1) {
                    Enumeration enumerator = aPenPath.elements();
                    Point aPoint = (Point) enumerator.nextElement();
                    aPoint.view(0, l_mode);
                    return aPenPath;
                }

                Enumeration enumerator = aPenPath.elements();
                for (int i = 0; i < i_length; i++) {

                    Point aPoint = (Point) enumerator.nextElement();

                    i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                    i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor);
                }

                g.drawPolyline(i_x_coords, i_y_coords, i_length);
                modeUnSet(l_mode);     
                return aPenPath;
            } else
            {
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

            // Perspective 2097152 draws each vertex through the point's own view; any other value
            // draws one polyline.
            if (l_perspective == 2097152L || l_perspective == 2097152L) {

	            for (int i = 0; i < i_length; i++) {
	
	                Point aPoint = (Point) enumerator.nextElement();
	    			aPoint.view(0, l_mode);
    	        }
			    return aPath;
        	} else
            for (int i = 0; i < i_length; i++) {

                Point aPoint = (Point) enumerator.nextElement();

                i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor);
            }
            modeSet(aPath, l_mode);
            g.drawPolyline(i_x_coords, i_y_coords, i_length);
            modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();

        }

        return aPath;
    }

    /**
     * A clusterable point is drawn as a 4-pixel circle at its scaled position.
     */
    public synchronized Object view(ClusterablePoint aCpoint, long l_perspective, long l_mode) throws ViewingException {

        try {
            Graphics g = this.getGraphics();
            int i_x = scaleToZoom(aCpoint.getXf());
            int i_y = scaleToZoom(aCpoint.getYf());

            modeSet(aCpoint, l_mode);

            g.drawOval(i_x - 2, i_y - 2, 4, 4);
            modeUnSet(l_mode);
        } finally {
            this.releaseGraphics();
        }

        return aCpoint;
    }

    /**
     * A cluster node draws only its cluster object and returns the node itself.
     */
    public synchronized Object view(SimpleClusterNode anSCN, long l_perspective, long l_mode) throws ViewingException {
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

            // With perspective bit 0x200 and zoom 4 or more, the point becomes a filled disc, one
            // unit across at the current zoom but never smaller than sm_i_pointViewDiameter. Below
            // zoom 4, or without the bit, it is a 4-pixel outline circle.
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

        // A pose whose length is under 0.00001 is drawn with perspective 16 instead of the
        // caller's perspective.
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

            // Perspective 2097152 draws only the vertices. Otherwise drawPolygon closes the
            // outline from the last vertex back to the first, with the width-2 stroke.
            if (l_perspective == 2097152L || l_perspective == 2097152L) {

	            for (int i = 0; i < i_length; i++) {
	
	                Point aPoint = (Point) enumerator.nextElement();
	    			aPoint.view(0, l_mode);
    	        }
			    return aPolygon;
        	} else
            for (int i = 0; i < i_length; i++) {

                Point aPoint = (Point) enumerator.nextElement();
                
                
                i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor);
            }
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

                i_x_coords[i] = (int) Fmath.round(aPoint.getXf() * m_f_zoomFactor);
                i_y_coords[i] = (int) Fmath.round(aPoint.getYf() * m_f_zoomFactor);
            }
            // The mode is set on the path, not on the graphic object, before drawing it with the
            // width-2 stroke.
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

        // A polygon graphic object is drawn exactly as its polygon.
        return view(aPolygonGraphicObject.getPolygon(), l_perspective, l_mode);

    }

}
