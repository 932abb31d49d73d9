/*
 * Wraps a single PenPoint as a stroke-like token, so that one point gets the bounding-box,
 * rigid-transform, stretch and stroke-sequence behaviour of longer strokes. Every geometric call
 * is passed on to that one point, which is the dot's only geometric state. The bounding box is a
 * fixed 2x2 square around the point, and the start and stop times are both the point's time. The
 * colour is held twice, as an int on the point and as a Color here, and both setColor methods
 * update both forms. A single-point PenPath is built on first request and then reused.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.IStretch;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;

import java.awt.Color;

/**
 * PenDot exists because even a PenPoint by itself represents a meaningful object
 * (unlike a fragment of a line that is 'straight').
 * 
 * Point, Dot
 */

public class PenDot extends RufConcreteObject implements IBoundingBox, IRigidPoseTransform, IStretch, IPenStrokeOrDot {
    
    /**
     * The dot's only geometry; translate, rotate, scale, stretch and the bounding-box getters all
     * read or change this point in place.
     */
    protected PenPoint m_penPoint_point;
    
    /**
     * Stays null until getPenPath first builds it; every later call returns that same object.
     */
    protected PenPath  m_pen_path = null;
    
    /**
     * Color form of the point's int colour; both constructors and both setColor methods keep the
     * two equal.
     */
    protected Color    m_Color_theColor;
    
    /**
     * Neighbours in the sequence of strokes and dots; they stay null until the IPenStrokeOrDot
     * setters are called.
     */
    public IPenStrokeOrDot m_previous_ipsod;
    
    public IPenStrokeOrDot m_following_ipsod;

    /** interpretation status of this dot */
    public int       m_interpretation_status = 0; 

    static final long serialVersionUID = 2293102093542032535L;
    
    // CLASS CONSTRUCTOR
    public PenDot(PenPoint p) {
        // Keeps the caller's point object itself, so later transforms of this dot also move that
        // caller's point.
        m_penPoint_point = p;
        m_Color_theColor = new Color(p.getColor());
        setSelfSelectable(true);
    }
    
    public PenDot(PenPath pen_path) {
        Point point = pen_path.getCentroid(); // could this create a problem of hashtable keys?
        // Collapses the whole path to one point timestamped with the path's stop time, so
        // getStartTime and getStopTime both report when the path ended.
        m_penPoint_point = new PenPoint(point, pen_path.getStopTime());
        m_penPoint_point.setColor(pen_path.getColor());
        m_Color_theColor = new Color(pen_path.getColor());
        setSelfSelectable(true);
    }
    
    // PUBLIC METHODS
    
    public float distanceTo(float i_x, float i_y) {
        return m_penPoint_point.distanceTo(i_x, i_y);
    }
    
    /** return the one point associated with this dot */
    public PenPoint getPoint() { return m_penPoint_point; }
    public PenPoint getPenPoint() { return m_penPoint_point; }
    
    /** if just need a PenPath to pass to a library function, or for writing out,
     *  the PenDot will return a PenPath holding its single point (built once and cached)
     */
    public PenPath getPenPath() {
        if (m_pen_path!=null) return m_pen_path;
        DList point_list = new DList();
        point_list.add(m_penPoint_point);
        m_pen_path = new PenPath(point_list);
        return m_pen_path;
    }
    
    
    public void translate(float dx, float dy) {
        m_penPoint_point.translate(dx, dy);
    }
    
    public void rotate(float f_dorientation, Point pivot) {
        m_penPoint_point.rotate(f_dorientation, pivot);
    }
    
    public void scale(float f_magFactor, Point center) {
        m_penPoint_point.scale(f_magFactor, center);
    }
    
    public void getDefaultPivotCenter(Point pivot) {
        m_penPoint_point.getDefaultPivotCenter(pivot);
    }
    
    public Point getDefaultPivotCenter() {
        return m_penPoint_point.getDefaultPivotCenter();
    }

    /**
     * The box is the point plus or minus 1 on each axis, so a dot at (10, 5) gives (9, 4) to (11,
     * 6). The setters below do nothing because the box is always derived from the point.
     */
    public float getBoundingBoxUpperLeftX() { return m_penPoint_point.getXf() - 1; }
    public void  setBoundingBoxUpperLeftX() { }
    public float getBoundingBoxUpperLeftY() { return m_penPoint_point.getYf() - 1; }
    public void  setBoundingBoxUpperLeftY() { }
    public float getBoundingBoxLowerRightX() { return m_penPoint_point.getXf() + 1; }
    public void  setBoundingBoxLowerRightX() { }
    public float getBoundingBoxLowerRightY() { return m_penPoint_point.getYf() + 1; }
    public void  setBoundingBoxLowerRightY() { }
    
    public BoundingBox getBoundingBox() {
        return new BoundingBox(getBoundingBoxUpperLeftX(),
                getBoundingBoxUpperLeftY(),
                getBoundingBoxLowerRightX(),
                getBoundingBoxLowerRightY());
    }
    
    public void stretchX(float xsf, Point center) {
        m_penPoint_point.stretchX(xsf, center);
    }
    
    public void stretchY(float ysf, Point center) {
        m_penPoint_point.stretchY(ysf, center);
    }
    
    public void stretch(float xsf, float ysf, Point center) {
        m_penPoint_point.stretch(xsf, ysf, center);
    }
    
    public Color getColor() { return m_Color_theColor; }

    public void setColor(Color color) {

        // Writes the RGB int into the point as well, so the point and m_Color_theColor describe
        // the same colour.
        int int_color = color.getRGB();
        m_penPoint_point.setColor(int_color);
        m_Color_theColor = color;
    }

    public void setColor(int int_color) {
        Color color = new Color(int_color);
        m_penPoint_point.setColor(int_color);
        m_Color_theColor = color;
    }



    
    // IPENSTROKEORDOT INTERFACE METHODS
    public void setPreviousPenStrokeOrDot(IPenStrokeOrDot ipsod) { m_previous_ipsod = ipsod; }
    public void setFollowingPenStrokeOrDot(IPenStrokeOrDot ipsod) { m_following_ipsod = ipsod; }
    public IPenStrokeOrDot getPreviousPenStrokeOrDot() { return m_previous_ipsod; }
    public IPenStrokeOrDot getFollowingPenStrokeOrDot() { return m_following_ipsod; }

    /**
     * Start and stop are the same instant, so a dot has zero duration.
     */
    public long getStartTime() { return getPoint().getTime(); }
    public long getStopTime() { return getPoint().getTime(); }

    /**
     * @param val the interpretation status of this dot
     */
    public void setInterpretationStatus(int val) {
        m_interpretation_status = val;
    }
    public int getInterpretationStatus() { return m_interpretation_status; }

}
