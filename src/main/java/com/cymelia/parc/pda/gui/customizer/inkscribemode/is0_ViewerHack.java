/*
 * Draws bitmaps and pen paths at the current zoom, replacing the base viewer's two view methods.
 * Both methods take the graphics at the start and release them in a finally block, and each
 * returns the object it was given. A set top bit in the mode marks the item as highlighted. A
 * highlighted bitmap draws its highlight image beneath itself, and a highlighted pen path draws a
 * selection-colour outline under the path.
 */
package com.cymelia.parc.pda.gui.customizer.inkscribemode;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.viewer.GraphicsViewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageFilter;
import java.util.Enumeration;

/**
 * <p>Title: InkScribe for Customizer</p>
 * <p>Description: A modified GraphicsViewer for bitmaps and pen paths</p>
 */

public class is0_ViewerHack extends GraphicsViewer {

    public is0_ViewerHack(DisplayPanel dp) {
        super(dp);
    }

    public synchronized Object view(
        Bitmap aBitmap,
        long l_perspective,
        long l_mode)
        throws ViewingException {
        try {
            Graphics g = getGraphics();

            //image creation
            Image img;

            // image kind 0 gets white made transparent
            if (aBitmap.getImageKind() == Bitmap.sm_by_BINARY){
                ImageFilter alphafilter = new TransparentWhiteBinary();
                img = aBitmap.getFilteredAwtImage(alphafilter);
                
                // MediaTracker blocks until the filtered image has been produced, so it is
                // complete before drawing; if the wait is interrupted, the unfiltered image is
                // used instead.
                MediaTracker tracker = new MediaTracker(m_component);
                tracker.addImage(img, 0);

                try {
                    tracker.waitForID(0);
                } catch (InterruptedException e) {
                    img = aBitmap.getAwtImage();
                }
            }
            else
                img = aBitmap.getAwtImage();


            // modeSet and modeUnSet bracket the drawing, but modeUnSet sits in the try body, so an
            // exception before it skips it, while releaseGraphics still runs.
            modeSet(aBitmap, l_mode);

            //upper left corner
            int i_x = scaleToZoom(aBitmap.getBoundingBoxUpperLeftX());
            // scaleToZoom converts model coordinates and sizes into screen pixels.
            int i_y = scaleToZoom(aBitmap.getBoundingBoxUpperLeftY());

            //dimensions
            int i_width = scaleToZoom(aBitmap.getWidth());
            int i_height = scaleToZoom(aBitmap.getHeight());

            //highlighting
            if ((l_mode & 0x8000000000000000L) != 0) {
            //get image depending on highlight state
                Image auxImg = aBitmap.getHighlightAwtImage();

            //upper left corner
                int i_hx = scaleToZoom(aBitmap.getHighlightBoundingBoxUpperLeftX());
                int i_hy = scaleToZoom(aBitmap.getHighlightBoundingBoxUpperLeftY());

            //dimensions
                int i_hwidth = scaleToZoom(aBitmap.getHighlightWidth());
                int i_hheight = scaleToZoom(aBitmap.getHighlightHeight());

                // The highlight image is drawn first, so the bitmap itself paints over it.
                g.drawImage(auxImg, i_hx, i_hy, i_hwidth, i_hheight, null);
            }

            //draw image
            g.drawImage(img, i_x, i_y, i_width, i_height, null);

            modeUnSet(l_mode);

            return aBitmap;
        } finally {
            releaseGraphics();
        }
    }

    /**
      * Interprets the PenPath and draws it
      * @param aPenPath the pen path to be drawn
      * @param l_perspective the viewing perspective
      * @param l_mode the drawing mode
      */
    public synchronized Object view(
        PenPath aPenPath,
        long l_perspective,
        long l_mode)
        throws ViewingException {

        // In the 2097152 perspective, each point of a highlighted path is circled with an oval 2 *
        // RADIUS = 6 pixels across.
        final int RADIUS = 3;
        int i_x, i_y;

        try {
            Graphics g = getGraphics();

            int i_length = aPenPath.size();
            // An empty path draws nothing and returns at once; the finally block still releases
            // the graphics.
            if (i_length <= 0)
                return aPenPath;

            // Both arrays are reused by every polyline pass, and each pass rewrites all i_length
            // entries before drawing.
            int[] i_xPoints = new int[i_length];
            int[] i_yPoints = new int[i_length];

            Enumeration enumerator = aPenPath.elements();

            Color typesColor = aPenPath.getColorAsColor();

            //highlighted
            long l_mode_to_draw_path = l_mode;

            // For a highlighted path, the colour's 24 RGB bits replace the mode later passed to
            // each point, which drops the highlight bit. Example: opaque red, with getRGB
            // 0xFFFF0000, sign-extends when cast to long and masks to 0xFF0000.
            if ((l_mode & 0x8000000000000000L) != 0) {
                //we use the path's own color
                if (typesColor != null)
                    l_mode_to_draw_path = (long) (typesColor.getRGB()) & 0xffffffL;

                g.setColor(getSelectionColor());

                if (l_perspective == 2097152L) {
                    // An Enumeration cannot be rewound, so a new one is taken before every pass
                    // over the points.
                    enumerator = aPenPath.elements();
                    for (int j = 0; j < i_length; j++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_x = scaleToZoom(aPoint.getXf());
                        i_y = scaleToZoom(aPoint.getYf());
                        g.drawOval(i_x - RADIUS, i_y - RADIUS, 2 * RADIUS, 2 * RADIUS);
                    }
                }
                else {
                    //draw the polyline 4 times, offset diagonally by one pixel, for selection
                    //left up
                    enumerator = aPenPath.elements();
                    for (int j = 0; j < i_length; j++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        // Coordinates are zoomed and rounded before the one-pixel offset, so the
                        // outline stays one pixel wide at any zoom.
                        i_xPoints[j] =
                            Fmath.round(aPoint.getXf() * this.m_f_zoomFactor) - 1;
                        i_yPoints[j] =
                            Fmath.round(aPoint.getYf() * this.m_f_zoomFactor) - 1;
                    }
                    g.drawPolyline(i_xPoints, i_yPoints, i_length);

                    //left down
                    enumerator = aPenPath.elements();
                    for (int j = 0; j < i_length; j++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_xPoints[j] =
                            Fmath.round(aPoint.getXf() * this.m_f_zoomFactor) - 1;
                        i_yPoints[j] =
                            Fmath.round(aPoint.getYf() * this.m_f_zoomFactor) + 1;
                    }
                    g.drawPolyline(i_xPoints, i_yPoints, i_length);

                    //right up
                    enumerator = aPenPath.elements();
                    for (int j = 0; j < i_length; j++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_xPoints[j] =
                            Fmath.round(aPoint.getXf() * this.m_f_zoomFactor) + 1;
                        i_yPoints[j] =
                            Fmath.round(aPoint.getYf() * this.m_f_zoomFactor) - 1;
                    }
                    g.drawPolyline(i_xPoints, i_yPoints, i_length);

                    //right down
                    enumerator = aPenPath.elements();
                    for (int j = 0; j < i_length; j++) {
                        Point aPoint = (Point) enumerator.nextElement();
                        i_xPoints[j] =
                            Fmath.round(aPoint.getXf() * this.m_f_zoomFactor) + 1;
                        i_yPoints[j] =
                            Fmath.round(aPoint.getYf() * this.m_f_zoomFactor) + 1;
                    }
                    g.drawPolyline(i_xPoints, i_yPoints, i_length);
                }
            }

            //the drawing itself
            g.setColor(typesColor);

            // An unhighlighted path passes the caller's mode to each point unchanged.
            if (l_perspective == 2097152L) {
                enumerator = aPenPath.elements();
                for (int j = 0; j < i_length; j++) {
                    Point aPoint = (Point) enumerator.nextElement();
                    // In the point perspective, each point draws itself with the path's drawing mode.
                    aPoint.view(0, l_mode_to_draw_path);
                }
            }
            else {
                enumerator = aPenPath.elements();
                for (int j = 0; j < i_length; j++) {
                    Point aPoint = (Point) enumerator.nextElement();
                    // The path is drawn last at its exact rounded coordinates, over the four
                    // offset copies, so only the one-pixel fringe of the outline shows.
                    i_xPoints[j] =
                        Fmath.round(aPoint.getXf() * this.m_f_zoomFactor);
                    i_yPoints[j] =
                        Fmath.round(aPoint.getYf() * this.m_f_zoomFactor);
                }
                g.drawPolyline(i_xPoints, i_yPoints, i_length);
            }
            return aPenPath;
        } finally {
            releaseGraphics();
        }
    }

}
