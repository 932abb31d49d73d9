package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.Node;

/**
 * A BoundingBox is defined by a upper left and lower right corner.  All of the
 * values of the points on a bounding box are inclusive.  That is you should be
 * able to draw a line from (ul_x, ul_y) to (ul_x, lr_y) or (lr_x, lr_y) and
 * expect all values along the way to be on the bounding box.  The are class that
 * implement IBoundingBox should return the smallest BoundingBox possible that
 * contains all of the points on the edges of the object.
 */
public class BoundingBox extends GeometryDataObject implements IBoundingBox, IRigidPoseTransform {

	/** upperLeft x coordinate of this bounding box */
    private float m_f_upperLeftX;
	
	/** upperLeft y coordinate of this bounding box */
    private float m_f_upperLeftY;
	
	/** lowerRight x coordinate of this bounding box */
    private float m_f_lowerRightX;
	
	/** lowerRight y coordinate of this bounding box */
    private float m_f_lowerRightY;
    
	/** is this bounding box valid (sensical) ? */
	private boolean m_b_valid = false;

    /**
     * Codes returned by figureQualitativeHorizOverlap and figureQualitativeVertOverlap. 1 and 6
     * mean disjoint ranges.
     */
    public static final transient int OVERLAP_CASE_1 = 1;
    public static final transient int OVERLAP_CASE_2 = 2;
    public static final transient int OVERLAP_CASE_3 = 3;
    public static final transient int OVERLAP_CASE_4 = 4;
    public static final transient int OVERLAP_CASE_5 = 5;
    public static final transient int OVERLAP_CASE_6 = 6;
    static final long serialVersionUID = 1638478991829640886L;

    /**
     * Creates a new BoundingBoxDataObject from the 4 corner points.
     *
     * @param upperLeftX the upper left x of the bounding box.
     * @param upperLeftY the upper left y of the bounding box.
     * @param lowerRightX the lower right x of the bounding box.
     * @param lowerRightY the lower right y of the bounding box.
     */
    public BoundingBox(float f_upperLeftX, float f_upperLeftY, float f_lowerRightX, float f_lowerRightY) {
		// Unlike the other numeric constructors, this one keeps zero-width or zero-height boxes as
		// given.
		m_f_upperLeftX = f_upperLeftX;
		m_f_upperLeftY = f_upperLeftY;
		m_f_lowerRightX = f_lowerRightX;
		m_f_lowerRightY = f_lowerRightY;
		m_b_valid = true;
    }
    
    /**
     * Creates a new BoundingBoxDataObject from the 4 corner points.
     *
     * @param upperLeftX the upper left x of the bounding box.
     * @param upperLeftY the upper left y of the bounding box.
     * @param lowerRightX the lower right x of the bounding box.
     * @param lowerRightY the lower right y of the bounding box.
     */
    public BoundingBox(double d_upperLeftX, double d_upperLeftY, double d_lowerRightX, double d_lowerRightY) {
		m_f_upperLeftX = (float)d_upperLeftX;
		m_f_upperLeftY = (float)d_upperLeftY;
		m_f_lowerRightX = (float)d_lowerRightX;
		m_f_lowerRightY = (float)d_lowerRightY;
		m_b_valid = true;
		ensureNonzeroBBoxDimensions();		
    }
    
    /**
     * Creates a new BoundingBoxDataObject from the 4 corner points.
     *
     * @param upperLeftX the upper left x of the bounding box.
     * @param upperLeftY the upper left y of the bounding box.
     * @param lowerRightX the lower right x of the bounding box.
     * @param lowerRightY the lower right y of the bounding box.
     */
    public BoundingBox(int i_upperLeftX, int i_upperLeftY, int i_lowerRightX, int i_lowerRightY) {
		m_f_upperLeftX = i_upperLeftX;
		m_f_upperLeftY = i_upperLeftY;
		m_f_lowerRightX = i_lowerRightX;
		m_f_lowerRightY = i_lowerRightY;
		m_b_valid = true;
		ensureNonzeroBBoxDimensions();
    }
    
    public BoundingBox()
    {
		// The -1 corners together with the valid flag set to false mark a box that has not been
		// set yet.
		m_f_upperLeftX = -1;
		m_f_upperLeftY = -1;
		m_f_lowerRightX = -1;
		m_f_lowerRightY = -1;
		m_b_valid = false;
    }
	
    public BoundingBox(Rectangle r)
    {
		// For example Rectangle(10,20,30,40) gives (10,20)-(40,60).
		m_f_upperLeftX = (float)r.x;
		m_f_upperLeftY = (float)r.y;
		m_f_lowerRightX = (float)(r.x + r.width);
		m_f_lowerRightY = (float)(r.y + r.height);
		m_b_valid = true;
		ensureNonzeroBBoxDimensions();
    }
	
	/*
	 * This copy constructor uses the delegate pattern to get the values to copy
	 * from the source.
	 */
    public BoundingBox(IBoundingBox source)
    {
		// Values are copied as given, with no zero-size widening.
		m_f_upperLeftX = source.getBoundingBoxUpperLeftX();
		m_f_upperLeftY = source.getBoundingBoxUpperLeftY();
		m_f_lowerRightX = source.getBoundingBoxLowerRightX();
		m_f_lowerRightY = source.getBoundingBoxLowerRightY();
		m_b_valid = source.getIsValid();
    }

    /*
     * Similar to the copy constructor above but makes the BoundingBox 
     * bigger by the value 'expansion_amount' in each direction (left, right, up and down).
     */
    public BoundingBox(IBoundingBox source, float expansion_amount)
    {
		// A negative expansion_amount shrinks the box.
		m_f_upperLeftX = source.getBoundingBoxUpperLeftX() - expansion_amount;
		m_f_upperLeftY = source.getBoundingBoxUpperLeftY() - expansion_amount;
		m_f_lowerRightX = source.getBoundingBoxLowerRightX() + expansion_amount;
		m_f_lowerRightY = source.getBoundingBoxLowerRightY() + expansion_amount;
		m_b_valid = source.getIsValid();
    }

    /*
	 * This copy constructor uses the delegate pattern to get the values to copy
	 * from the source.
	 */
    public BoundingBox(BoundingBox source)
    {
		m_f_upperLeftX = source.m_f_upperLeftX;
		m_f_upperLeftY = source.m_f_upperLeftY;
		m_f_lowerRightX = source.m_f_lowerRightX;
		m_f_lowerRightY = source.m_f_lowerRightY;
		m_b_valid = source.getIsValid();
    }

    /*
     * Similar to the copy constructor above but makes the BoundingBox 
     * bigger by the value 'expansion_amount' in each direction (left, right, up and down).
     */
    public BoundingBox(BoundingBox source, float expansion_amount)
    {
		m_f_upperLeftX = source.m_f_upperLeftX - expansion_amount;
		m_f_upperLeftY = source.m_f_upperLeftY - expansion_amount;
		m_f_lowerRightX = source.m_f_lowerRightX + expansion_amount;
		m_f_lowerRightY = source.m_f_lowerRightY + expansion_amount;
		m_b_valid = source.getIsValid();
    }

	public static void copyBoundingBoxDelegate(IBoundingBox source, IBoundingBox dest)
	{
		// Works for any implementer through its setters. Validity is copied, and no widening is
		// applied.
		dest.setBoundingBoxUpperLeftX(source.getBoundingBoxUpperLeftX());
		dest.setBoundingBoxUpperLeftY(source.getBoundingBoxUpperLeftY());
		dest.setBoundingBoxLowerRightX(source.getBoundingBoxLowerRightX());
		dest.setBoundingBoxLowerRightY(source.getBoundingBoxLowerRightY());
		dest.setIsValid(source.getIsValid());
	}

    /**
     * Constructs a BoundingBox from a Pose.  The BoundingBox is constructed using
     * the corner points of the Pose.  The BoundingBox will be the smallest BoundingBox
     * that can contain the Pose.  Hence the BoundingBox will be larger than the
     * Pose for Poses that are rotated off 0 degrees.
     *
     * @param Pose the Pose used to construct the BoundingBox.
     */
    public BoundingBox(Pose pose) {
		// Moving toward the +length end adds dxl to x and subtracts dyl from y. For example,
		// length 10 and width 4 at orientation 0 give x in [x-5, x+5] and y in [y-2, y+2]. At pi/2
		// they give x in [x-2, x+2] and y in [y-5, y+5].
		float cos_or = Fmath.cos(pose.getOr());
		float sin_or = Fmath.sin(pose.getOr());
		float hlength = pose.getLength() / 2;
		float hwidth = pose.getWidth() / 2;
		float dxl = cos_or * hlength;
		float dyl = sin_or * hlength;
		float dxw = sin_or * hwidth;
		float dyw = cos_or * hwidth;
		float x1 = pose.getXf() - dxl - dxw;
		float y1 = pose.getYf() + dyl - dyw;
		float x2 = pose.getXf() - dxl + dxw;
		float y2 = pose.getYf() + dyl + dyw;
		float x3 = pose.getXf() + dxl - dxw;
		float y3 = pose.getYf() - dyl - dyw;
		float x4 = pose.getXf() + dxl + dxw;
		float y4 = pose.getYf() - dyl + dyw;
		m_f_upperLeftX = Fmath.min(x1, Fmath.min(x2, Fmath.min(x3, x4)));
		m_f_upperLeftY = Fmath.min(y1, Fmath.min(y2, Fmath.min(y3, y4)));
		m_f_lowerRightX = Fmath.max(x1, Fmath.max(x2, Fmath.max(x3, x4)));
		m_f_lowerRightY = Fmath.max(y1, Fmath.max(y2, Fmath.max(y3, y4)));
		m_b_valid = true;
		ensureNonzeroBBoxDimensions();		
    }

	/**
	 * Constructs a lineBoundingBox from a LineSegment.  The LineBoundingBox is constructed using
     * the corner points of the LineSegment's two points.  
     *
     * @param LineSegment the Line used to construct the BoundingBox.
     */
    public BoundingBox(LSegment lsegment)
	{
		float cos_or = Fmath.cos(lsegment.getOr());
		float sin_or = Fmath.sin(lsegment.getOr());
		float hlength = lsegment.getLength() / 2;
		// A fixed half-width of 2 gives even a horizontal or vertical segment a thickness of 4.
		// For example, a horizontal segment of length 10 at (0,0) gives x -5..5 and y -2..2.
		float hwidth = 2;  //give a bit fudge
		float dxl = cos_or * hlength;
		float dyl = sin_or * hlength;
		float dxw = sin_or * hwidth;
		float dyw = cos_or * hwidth;
		float x1 = lsegment.getXf() - dxl - dxw;
		float y1 = lsegment.getYf() + dyl - dyw;
		float x2 = lsegment.getXf() - dxl + dxw;
		float y2 = lsegment.getYf() + dyl + dyw;
		float x3 = lsegment.getXf() + dxl - dxw;
		float y3 = lsegment.getYf() - dyl - dyw;
		float x4 = lsegment.getXf() + dxl + dxw;
		float y4 = lsegment.getYf() - dyl + dyw;
		m_f_upperLeftX = Fmath.min(x1, Fmath.min(x2, Fmath.min(x3, x4)));
		m_f_upperLeftY = Fmath.min(y1, Fmath.min(y2, Fmath.min(y3, y4)));
		m_f_lowerRightX = Fmath.max(x1, Fmath.max(x2, Fmath.max(x3, x4)));
		m_f_lowerRightY = Fmath.max(y1, Fmath.max(y2, Fmath.max(y3, y4)));
		m_b_valid = true;
		ensureNonzeroBBoxDimensions();		
    }
    
	 /**
     * Updates the boundingbox of the boundingbox based on the given pose.
     * The BoundingBox will be the smallest BoundingBox that can contain 
     * the Pose. Hence, the BoundingBox will be larger than the
     * Pose for Poses that are rotated off 0 degrees.
     *
     * @param Pose the Pose used to construct the BoundingBox.
     */
    public static void updateBoundingBoxDelegateForPose(BoundingBox bbox, Pose pose)
    {
		// Same corner math as the Pose constructor, but it writes through the setters into an
		// existing box.
		float cos_or = Fmath.cos(pose.getOr());
		float sin_or = Fmath.sin(pose.getOr());
		float hlength = pose.getLength() / 2;
		float hwidth = pose.getWidth() / 2;
		float dxl = cos_or * hlength;
		float dyl = sin_or * hlength;
		float dxw = sin_or * hwidth;
		float dyw = cos_or * hwidth;
		float x1 = pose.getXf() - dxl - dxw;
		float y1 = pose.getYf() + dyl - dyw;
		float x2 = pose.getXf() - dxl + dxw;
		float y2 = pose.getYf() + dyl + dyw;
		float x3 = pose.getXf() + dxl - dxw;
		float y3 = pose.getYf() - dyl - dyw;
		float x4 = pose.getXf() + dxl + dxw;
		float y4 = pose.getYf() - dyl + dyw;
		bbox.setBoundingBoxUpperLeftX(Fmath.min(x1, Fmath.min(x2, Fmath.min(x3, x4))));
		bbox.setBoundingBoxUpperLeftY(Fmath.min(y1, Fmath.min(y2, Fmath.min(y3, y4))));
		bbox.setBoundingBoxLowerRightX(Fmath.max(x1, Fmath.max(x2, Fmath.max(x3, x4))));
		bbox.setBoundingBoxLowerRightY(Fmath.max(y1, Fmath.max(y2, Fmath.max(y3, y4))));
		bbox.setIsValid(true);
		bbox.ensureNonzeroBBoxDimensions();
    }
    
    /**
     * Update this bounding box based on rotated pose
     * 
     * @param Pose the Pose used to construct the BoundingBox.
     */
    public void updateBoundingBoxDelegateForPose(Pose pose)
    {
		float cos_or = Fmath.cos(pose.getOr());
		float sin_or = Fmath.sin(pose.getOr());
		float hlength = pose.getLength() / 2;
		float hwidth = pose.getWidth() / 2;
		float dxl = cos_or * hlength;
		float dyl = sin_or * hlength;
		float dxw = sin_or * hwidth;
		float dyw = cos_or * hwidth;
		float x1 = pose.getXf() - dxl - dxw;
		float y1 = pose.getYf() + dyl - dyw;
		float x2 = pose.getXf() - dxl + dxw;
		float y2 = pose.getYf() + dyl + dyw;
		float x3 = pose.getXf() + dxl - dxw;
		float y3 = pose.getYf() - dyl - dyw;
		float x4 = pose.getXf() + dxl + dxw;
		float y4 = pose.getYf() - dyl + dyw;
		m_f_upperLeftX = Fmath.min(x1, Fmath.min(x2, Fmath.min(x3, x4)));
		m_f_upperLeftY = Fmath.min(y1, Fmath.min(y2, Fmath.min(y3, y4)));
		m_f_lowerRightX = Fmath.max(x1, Fmath.max(x2, Fmath.max(x3, x4)));
		m_f_lowerRightY = Fmath.max(y1, Fmath.max(y2, Fmath.max(y3, y4)));
		m_b_valid = true;
		ensureNonzeroBBoxDimensions();
    }
    
    
    /**
     * Create a new bounding box from self, but translated and scaled.
     * The range of the values stay the same.
     * 
     * @param translation in x and y values
     * @param scaling_factor
     * @return new translated and scale bounding box
     */
    public BoundingBox createTranslatedAndScaledCopyOfSelf(Point translation, double scaling_factor)
    {
    	// Scaling is about the origin and is followed by the translation. For example (1,2)-(3,4)
    	// with translation (10,0) and factor 2 gives (12,4)-(16,8). The float constructor does no
    	// widening, and validity is copied afterwards.
    	float new_ul_x = (float)(translation.getXf() + (this.getUL_X() * scaling_factor));
    	float new_ul_y = (float)(translation.getYf() + (this.getUL_Y() * scaling_factor));
    	float new_lr_x = (float)(translation.getXf() + (this.getLR_X() * scaling_factor));
    	float new_lr_y = (float)(translation.getYf() + (this.getLR_Y() * scaling_factor));
    	BoundingBox new_bbox = new BoundingBox(new_ul_x, new_ul_y, new_lr_x, new_lr_y);
    	new_bbox.setIsValid(this.getIsValid());
    	return new_bbox;
    }
    
    	
    /**
     * Translate a bounding box (by the amount given in name).
     */
    public void translate(float f_x, float f_y)
    {
		// Size is unchanged, so no widening is needed.
		m_f_upperLeftX += f_x;
		m_f_upperLeftY += f_y;
		m_f_lowerRightX += f_x;
		m_f_lowerRightY += f_y;
    }


    /**
     * Rotates the DataSelection by the amount given in radians about the specified pivot point.
     * The bbox will be the smallest bounding box that can contain the original bounding box.
     *
     * @param f_dorientation signed rotation in radians.
     * @param pivot The point in real coordinates which is the rotation center
     */
    public void rotate(float f_dorientation, Point pivot)
    {
	
		// all four corners are rotated so that the new bbox encloses the rotated box
		Point p_UL = new Point(m_f_upperLeftX, m_f_upperLeftY);
		Point p_LR = new Point(m_f_lowerRightX, m_f_lowerRightY);
		Point p_UR = new Point(m_f_lowerRightX, m_f_upperLeftY);
		Point p_LL = new Point(m_f_upperLeftX, m_f_lowerRightY);

		Geometry.rotateLoc(p_UL, f_dorientation, pivot);
		Geometry.rotateLoc(p_LR, f_dorientation, pivot);
		Geometry.rotateLoc(p_UR, f_dorientation, pivot);
		Geometry.rotateLoc(p_LL, f_dorientation, pivot);

		// Validity is left as it was, and no zero-size widening is done here.
		m_f_upperLeftX = Fmath.min(Fmath.min(p_UL.getXf(), p_LR.getXf()), Fmath.min(p_UR.getXf(), p_LL.getXf()));
		m_f_upperLeftY = Fmath.min(Fmath.min(p_UL.getYf(), p_LR.getYf()), Fmath.min(p_UR.getYf(), p_LL.getYf()));
		m_f_lowerRightX = Fmath.max(Fmath.max(p_UL.getXf(), p_LR.getXf()), Fmath.max(p_UR.getXf(), p_LL.getXf()));
		m_f_lowerRightY = Fmath.max(Fmath.max(p_UL.getYf(), p_LR.getYf()), Fmath.max(p_UR.getYf(), p_LL.getYf()));
    }
 
    /**
     * Rotates the DataSelection by 90 degrees
     *
     * @param rotation direction rotation. 0 for CCW and 1 for CW
     * @param Pivot The rotation center
     **/
    public void rotate90(int direction, Point pivot)
    {
		// A quarter turn maps the box exactly onto an axis-aligned box, so unlike rotate() it
		// neither grows nor loses size.
		float pivot_x = pivot.getXf();
		float pivot_y = pivot.getYf();

		float ulx = m_f_upperLeftX - pivot_x;
		float uly = m_f_upperLeftY - pivot_y;

		float lrx = m_f_lowerRightX - pivot_x;
		float lry = m_f_lowerRightY - pivot_y;

		float ulx1 = ulx, uly1 = uly, lrx1 = lrx, lry1 = lry;
		// The corners are reassigned so that ul stays the minimum. Relative to the pivot, CW maps
		// (x,y) to (y,-x). For example (0,0)-(2,1) about (0,0) becomes (0,-2)-(1,0).
		if (direction == 1) {	      // CW
		    ulx1 = uly; uly1 = -lrx;
		    lrx1 = lry; lry1 = -ulx;

		} else if (direction == 0) {  // CCW
		    ulx1 = -lry; uly1 = ulx;
		    lrx1 = -uly; lry1 = lrx;
		} else {
		    DebugOutput.println("rotate90: unkown direction");	      
		    return;
		}

		m_f_upperLeftX = ulx1 + pivot_x;
		m_f_upperLeftY = uly1 + pivot_y;

		m_f_lowerRightX = lrx1 + pivot_x;
		m_f_lowerRightY = lry1 + pivot_y;
    }

	
    /**
     * Scales all of the points in this BoundingBox by the passed 
	 * value (i.e. magFactor) relative to the passed point. 
	 * For instance if 0,0 is passed as the center, the BoundingBox 
	 * will also be moved towards or away from 0,0.
     */
    public void scale(float f_magFactor, Point center)
    {
		// Only the two stored corners are scaled about center.
		Point p_UL = new Point(m_f_upperLeftX, m_f_upperLeftY);
		Point p_LR = new Point(m_f_lowerRightX, m_f_lowerRightY);
		Geometry.scaleLoc(p_UL, f_magFactor, center);
		Geometry.scaleLoc(p_LR, f_magFactor, center);
		m_f_upperLeftX = p_UL.getXf();
		m_f_upperLeftY = p_UL.getYf();
		m_f_lowerRightX = p_LR.getXf();
		m_f_lowerRightY = p_LR.getYf();
		ensureNonzeroBBoxDimensions();
    }

    /**
     * Scales the passed BoundingBox by the given factor around 0,0,
	 * and also the corner of the BoundingBox.
	 * This BoundingBox is changed as well.
     */
    public void scale(float f_magFactor) {
		// Non-positive factors are ignored. Scaling is about the origin, so the box moves too. For
		// example (1,2)-(3,4) times 2 gives (2,4)-(6,8).
		if (f_magFactor <=0) return;
		m_f_upperLeftX *= f_magFactor;
		m_f_upperLeftY *= f_magFactor;
		m_f_lowerRightX *= f_magFactor;
		m_f_lowerRightY *= f_magFactor;
		ensureNonzeroBBoxDimensions();
	}

	// Now that IBoundingBox is implemented by several classes, all of which 
	// can now be returned in (a copy of) BoundingBox form.
	public static ArrayList<BoundingBox> scaleIBBoxes (List<IBoundingBox> ibbox_list, float scale_factor)
    {
		return scaleIBBoxes(ibbox_list, scale_factor, new Point(0.0f,0.0f));
	}

	public static ArrayList<BoundingBox> scaleIBBoxes (List<IBoundingBox> ibbox_list, float scale_factor,
            Point center)
	{
    	// Each input is copied before scaling, so the input boxes are untouched and order is kept.
    	ArrayList<BoundingBox> new_bbox_list = new ArrayList<BoundingBox>();
    	for (int i=0; i<ibbox_list.size(); i++) {
    		IBoundingBox ibbox = ibbox_list.get(i);
    		BoundingBox new_bbox = new BoundingBox(ibbox);
    		new_bbox.scale(scale_factor,center);
    		new_bbox_list.add(new_bbox);
    	}
        return new_bbox_list;
	}
		
    /**
     * Get the default rotation pivot center of a BoundingBox.
     * The center of a bounding box is the center of an enclosing
     * BoundingBox. 
     *
     * @param Point Will be the center of the bounding box when the function returns
     */
    public void getDefaultPivotCenter(Point pivot)
    {
		// For example (2,4)-(6,10) gives (4,7).
		pivot.setX((m_f_lowerRightX - m_f_upperLeftX)/2 + m_f_upperLeftX);
		pivot.setY((m_f_lowerRightY - m_f_upperLeftY)/2 + m_f_upperLeftY);
    }

    /**
     * Get the default rotation pivot center of a BoundingBox.
     * The center of a bounding box is the center of an enclosing
     * BoundingBox.
     *
     * @return Point The center of the bounding box
     */
    public Point getDefaultPivotCenter()
    {
		return new Point((m_f_lowerRightX - m_f_upperLeftX)/2 + m_f_upperLeftX, (m_f_lowerRightY - m_f_upperLeftY)/2 + m_f_upperLeftY);
    }

    public final float getBoundingBoxUpperLeftX() {return m_f_upperLeftX;}
	public void setBoundingBoxUpperLeftX(float f_x) {m_f_upperLeftX=f_x;}
	/**
	 * Narrowed to float.
	 */
	public void setBoundingBoxUpperLeftX(double f_x) {m_f_upperLeftX=(float)f_x;}
	
    public final float getBoundingBoxUpperLeftY() {return m_f_upperLeftY;}
	public void setBoundingBoxUpperLeftY(float f_y) {m_f_upperLeftY=f_y;}
	public void setBoundingBoxUpperLeftY(double f_y) {m_f_upperLeftY=(float)f_y;}
	
    public final float getBoundingBoxLowerRightX() {return m_f_lowerRightX;}
	public void setBoundingBoxLowerRightX(float f_x) {m_f_lowerRightX=f_x;}
	public void setBoundingBoxLowerRightX(double f_x) {m_f_lowerRightX=(float)f_x;}
	
    public final float getBoundingBoxLowerRightY() {return m_f_lowerRightY;}
	public void setBoundingBoxLowerRightY(float f_y) {m_f_lowerRightY=f_y;}
	public void setBoundingBoxLowerRightY(double f_y) {m_f_lowerRightY=(float)f_y;}

    /**
     * Set upperLeftX, upperLeftY, lowerRightX, and lowerRightY
     * @param upperLeftX the upper left x of the bounding box.
     * @param upperLeftY the upper left y of the bounding box.
     * @param lowerRightX the lower right x of the bounding box.
     * @param lowerRightY the lower right y of the bounding box.
     */
    public void setValues(float ul_x, float ul_y, float lr_x, float lr_y)
	{
		// Neither validity nor zero-size widening is touched.
		m_f_upperLeftX = ul_x;
		m_f_upperLeftY = ul_y;
		m_f_lowerRightX = lr_x;
		m_f_lowerRightY = lr_y;
    }

    /**
     * Only exact equality is widened, and only the lower right corner moves. For example
     * (5,5)-(5,8) becomes (5,5)-(5.1,8). Boxes with inverted corners are left as they are.
     */
    public void ensureNonzeroBBoxDimensions() {
		if (m_f_upperLeftX == m_f_lowerRightX) {
		    m_f_lowerRightX += 0.1f;
		}
		if (m_f_upperLeftY == m_f_lowerRightY) {
		    m_f_lowerRightY += 0.1f;
		}
    }

    public final float getUL_X() { return m_f_upperLeftX; }
    public final float getUL_Y() { return m_f_upperLeftY; }
    public final float getLR_X() { return m_f_lowerRightX; }
    public final float getLR_Y() { return m_f_lowerRightY; }
	
	// Implementing interface IBoundingBox
	public BoundingBox getBoundingBox() { return this; }
	
	// Implementing interface IBoundingBox
	public BoundingBox getBBox() { return this; }

    public final void setUL_X(float f_x) { m_f_upperLeftX=f_x; }
    public final void setUL_Y(float f_y) { m_f_upperLeftY=f_y; }
    public final void setLR_X(float f_x) { m_f_lowerRightX=f_x; }
    public final void setLR_Y(float f_y) { m_f_lowerRightY=f_y; }

    /**
     * Returns the distance between the closest point on the edge of the object
     * to the point given.
     *
     * @param f_x the x value to find minimum distance to
     * @param f_y the y value to find minimum distance to
     */
    public float distanceTo(float f_x, float f_y)
	{ 
		// A point inside or on the box is at distance 0. Elsewhere the nearest of the four edges
		// decides.
		if (Geometry.rectContainsPoint(m_f_upperLeftX, m_f_upperLeftY, m_f_lowerRightX, m_f_lowerRightY, f_x, f_y))
	    	return 0;
		else 
			return distanceToSide(f_x, f_y);
    }

    public float distanceToSide(float f_x, float f_y)
    {
		Point p_Target = new Point(f_x, f_y);
		Point p_Result = new Point();
		Point p_UL = new Point(m_f_upperLeftX, m_f_upperLeftY);
		Point p_UR = new Point(m_f_lowerRightX, m_f_upperLeftY);
		Point p_LL = new Point(m_f_upperLeftX, m_f_lowerRightY);
		Point p_LR = new Point(m_f_lowerRightX, m_f_lowerRightY);
		float f_newDistance;
		//upper edge
		Geometry.pointOnLineSegmentNearestPoint(p_UL, p_UR, p_Target, p_Result);
		// p_Result is reused by each edge query. For example, for box (0,0)-(10,10) and point
		// (13,14) the nearest point is (10,10), at distance 5.
		float f_minDistance = Geometry.twoPointDistance(p_Result, p_Target);
		//lower edge
		Geometry.pointOnLineSegmentNearestPoint(p_LL, p_LR, p_Target, p_Result);
		f_newDistance = Geometry.twoPointDistance(p_Result, p_Target);
		if (f_newDistance < f_minDistance) 
	    	f_minDistance = f_newDistance;
		//right edge
		Geometry.pointOnLineSegmentNearestPoint(p_UR, p_LR, p_Target, p_Result);
		f_newDistance = Geometry.twoPointDistance(p_Result, p_Target);
		if (f_newDistance < f_minDistance) 
	    	f_minDistance = f_newDistance;
		//left edge
		Geometry.pointOnLineSegmentNearestPoint(p_UL, p_LL, p_Target, p_Result);
		f_newDistance = Geometry.twoPointDistance(p_Result, p_Target);
		if (f_newDistance < f_minDistance) 
	    	f_minDistance = f_newDistance;
		return f_minDistance;
    }

    /**
     * Returns the width of the BoundingBox
     */
    public final float getWidth() { return (m_f_lowerRightX-m_f_upperLeftX); }

    /**
     * Returns the height of the BoundingBox
     */
    public final float getHeight() { return (m_f_lowerRightY-m_f_upperLeftY); }

    /**
     * Returns the area of the BoundingBox
     */
    public final float getArea() { return (m_f_lowerRightY-m_f_upperLeftY)*(m_f_lowerRightX-m_f_upperLeftX); }

    /**
     * Returns the center point of the BoundingBox
     */
    public final Point getCenter() { 
		return new Point(m_f_upperLeftX+getWidth()/2, m_f_upperLeftY+getHeight()/2); 
    }

    /**
     * Floor all of the coordinates of this bounding box
     */
    public final void floor() {
		// Flooring can collapse a thin box. For example x 1.2..1.7 floors to 1..1, which is then
		// widened to 1..1.1.
		m_f_upperLeftX = Fmath.floor(m_f_upperLeftX);
		m_f_upperLeftY = Fmath.floor(m_f_upperLeftY);
		m_f_lowerRightX = Fmath.floor(m_f_lowerRightX);
		m_f_lowerRightY = Fmath.floor(m_f_lowerRightY);
		ensureNonzeroBBoxDimensions();
    }
	
    /**
     * Describes the bounding box geometry to the debug output
     */
    public void describe() {
		DebugOutput.println("(" + "(" + m_f_upperLeftX + ", " + m_f_upperLeftY + ")" + ",("
					+ m_f_lowerRightX + ", " + m_f_lowerRightY + ")" + ")");
    }

    /**
     * Return the describe string of this Bounding Box
     *
     * @return String describing the BoundingBox
     */
    public String describeString()
    {
		return new String("(" + "(" + m_f_upperLeftX + ", " + m_f_upperLeftY + ")" + ",("
					+ m_f_lowerRightX + ", " + m_f_lowerRightY + ")" + ")");
    }

    public boolean containsPoint(IPoint aPoint)
	{
	return Geometry.rectContainsPoint(m_f_upperLeftX, m_f_upperLeftY, m_f_lowerRightX, m_f_lowerRightY, aPoint.getXf(), aPoint.getYf());
    }
    
    public boolean contains(IBoundingBox bb)
    {
    	if (this instanceof IBoundingBox) {
    		IBoundingBox bbox = (IBoundingBox)this;
    		return Geometry.rectContainsRect(bbox.getBoundingBoxUpperLeftX(), bbox.getBoundingBoxUpperLeftY(),
    				bbox.getBoundingBoxLowerRightX(), bbox.getBoundingBoxLowerRightY(),
    				bb.getBoundingBoxUpperLeftX(), bb.getBoundingBoxUpperLeftY(),
    				bb.getBoundingBoxLowerRightX(), bb.getBoundingBoxLowerRightY());
    	}
    	return false;
    }
    
    public boolean containedBy(IBoundingBox bb)
    {
    	if (this instanceof IBoundingBox) {
    		IBoundingBox bbox = (IBoundingBox)this;
    		return Geometry.rectContainsRect(bb.getBoundingBoxUpperLeftX(), bb.getBoundingBoxUpperLeftY(),
    				bb.getBoundingBoxLowerRightX(), bb.getBoundingBoxLowerRightY(),
    				bbox.getBoundingBoxUpperLeftX(), bbox.getBoundingBoxUpperLeftY(),
    				bbox.getBoundingBoxLowerRightX(), bbox.getBoundingBoxLowerRightY());
    	}
    	return false;
    }
    
	public boolean containsPoint(float x, float y)
	{
		// Widened to double and checked by the double overload.
		return containsPoint((double)x, (double)y);
	}
	
	public boolean containsPoint(double x, double y)
	{
		return Geometry.rectContainsPoint(m_f_upperLeftX, m_f_upperLeftY, m_f_lowerRightX, m_f_lowerRightY, x, y);
	}
	
    public boolean containsPoint(Point point)
    {
		return Geometry.rectContainsPoint(m_f_upperLeftX, m_f_upperLeftY, m_f_lowerRightX, m_f_lowerRightY, point.getXf(), point.getYf());
    }

    public static DList returnIBBoxesContainingPoint( Point point, DList IBBox_list)
	{
		DList ok_ibboxes = new DList();
		Enumeration iterator = IBBox_list.elements();
		IBoundingBox ibbox;
		while (iterator.hasMoreElements()) {
	    	ibbox = (IBoundingBox)iterator.nextElement();
	    	if (ibbox.containsPoint(point)) 
				ok_ibboxes.add(ibbox);
		}
		return ok_ibboxes;
    }   
    
    public static ArrayList<IBoundingBox> returnIBBoxesContainingPointAl( Point point, ArrayList<IBoundingBox> IBBox_al)
	{
		ArrayList<IBoundingBox> ok_ibboxes = new ArrayList<IBoundingBox>();
		Iterator<IBoundingBox> iterator = IBBox_al.iterator();
		IBoundingBox ibbox;
		while (iterator.hasNext()) {
	    	ibbox = iterator.next();
	    	if (ibbox.containsPoint(point)) 
				ok_ibboxes.add(ibbox);
		}
		return ok_ibboxes;
    }
	
    public static boolean locIsInIBBoxInList( Point point, Collection<? extends IBoundingBox> ibbox_col)
	{
		Iterator<? extends IBoundingBox> iterator = ibbox_col.iterator();
		IBoundingBox ibbox;
		while (iterator.hasNext()) {
	    	ibbox = iterator.next();
	    	if (ibbox.containsPoint(point)) {
				return true;
	    	}
		}
		return false;
    }
    
    public static boolean locIsInIBBoxInList( Point point, Collection<? extends IBoundingBox> ibbox_col, int extra_width)
	{
		Iterator<? extends IBoundingBox> iterator = ibbox_col.iterator();
		IBoundingBox ibbox;
		while (iterator.hasNext()) {
	    	ibbox = iterator.next();
	    	// Only x is expanded. For example x 10..20 with extra_width 3 tests 7..23, and y is
	    	// unchanged.
	    	BoundingBox expanded_bbox = 
	    		new BoundingBox(ibbox.getUL_X() - extra_width, ibbox.getUL_Y(),
	    				ibbox.getLR_X() + extra_width, ibbox.getLR_Y());
	    	if (expanded_bbox.containsPoint(point)) {
				return true;
	    	}
		}
		return false;
    }
    
    public static boolean locIsInIBBoxInList( Point point, DList ibbox_dl)
	{
		Enumeration iterator = ibbox_dl.elements();
		IBoundingBox ibbox;
		while (iterator.hasMoreElements()) {
	    	ibbox = (IBoundingBox)iterator.nextElement();
	    	if (ibbox.containsPoint(point)) {
				return true;
	    	}
		}
		return false;
    }
    
    public static boolean locIsInIBBoxInList( Point point, DList ibbox_dl, int extra_width)
	{
		Enumeration iterator = ibbox_dl.elements();
		IBoundingBox ibbox;
		while (iterator.hasMoreElements()) {
	    	ibbox = (IBoundingBox)iterator.nextElement();
	    	BoundingBox expanded_bbox = 
	    		new BoundingBox(ibbox.getUL_X() - extra_width, ibbox.getUL_Y(),
	    				ibbox.getLR_X() + extra_width, ibbox.getLR_Y());
	    	if (expanded_bbox.containsPoint(point)) {
				return true;
	    	}
		}
		return false;
    }
    
    /**
     * doesBoundingBoxIntersectIBBoxInList
     * @param test_ibbox
     * @param ibbox_dl
     * @return true, if test_ibbox intersects any bounding box in the list, false, otherwise.
     */
    public static boolean doesBoundingBoxIntersectIBBoxInList(IBoundingBox test_ibbox, DList ibbox_dl)
    {
    	Enumeration iterator = ibbox_dl.elements();
    	IBoundingBox ibbox;
    	while (iterator.hasMoreElements()) {
    		ibbox = (IBoundingBox)iterator.nextElement();
    		// Touching boxes count as intersecting.
    		BoundingBox bb = BoundingBox.intersectBoundingBoxes(test_ibbox, ibbox);
    		if (bb != null) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static DList returnIBBoxesContainingPoint( float x, float y, DList IBBox_list)
	{
		return returnIBBoxesContainingPoint((double)x, (double)y, IBBox_list);
	}

    public static DList returnIBBoxesContainingPoint( int x, int y, DList IBBox_list)
	{
		return returnIBBoxesContainingPoint((double)x, (double)y, IBBox_list);
	}

    public static DList returnIBBoxesContainingPoint( double x, double y, DList IBBox_list)
	{
		DList ok_ibboxes = new DList();
		Enumeration iterator = IBBox_list.elements();
		IBoundingBox ibbox;
		while (iterator.hasMoreElements()) {
			ibbox = (IBoundingBox)iterator.nextElement();
			// The double coordinates are narrowed back to float for each box's test.
			if (ibbox.containsPoint((float)x, (float)y)) 
			ok_ibboxes.add(ibbox);
		}
		return ok_ibboxes;
    }

    public static boolean bboxContainsBbox( IBoundingBox ibbox1, IBoundingBox ibbox2)
	{
		// Comparisons are inclusive, so a box contains itself.
		if ((ibbox1.getUL_X() <= ibbox2.getUL_X()) && (ibbox1.getUL_Y() <= ibbox2.getUL_Y()) &&
				(ibbox1.getLR_X() >= ibbox2.getLR_X()) && (ibbox1.getLR_Y() >= ibbox2.getLR_Y())) 
			return true;
		else return false;
    }
    
    public static float sumIBBoxesAreas( DList ibbox_list)
	{
    	return sumIBBoxesAreas(ibbox_list.elements());
    }
    
    public static float sumIBBoxesAreas( Hashtable ibbox_ht)
	{
    	// Hashtable.elements() yields the values, so the values must be boxes.
    	return sumIBBoxesAreas(ibbox_ht.elements());
    }
    
    public static float sumIBBoxesAreas( Enumeration iterator)
	{
		float area_sum = 0;
		IBoundingBox ibbox;
		while (iterator.hasMoreElements()) {            
			ibbox = (IBoundingBox)iterator.nextElement();
	    	// Overlaps are counted once per box. An empty input sums to 0.
	    	float area = (ibbox.getLR_Y() - ibbox.getUL_Y()) * (ibbox.getLR_X() - ibbox.getUL_X());
			area_sum += area;
		}
		return area_sum;
    }

    /**
     * grow equally around this bounding box.
     */
    public void grow(float f_growth)
	{
		// A negative value shrinks the box. Shrinking by more than half the width crosses the
		// corners, and no widening is applied.
		m_f_upperLeftX -= f_growth;
		m_f_upperLeftY -= f_growth;
		m_f_lowerRightX += f_growth;
		m_f_lowerRightY += f_growth;
    }

    public static BoundingBox unionObjectsBoundingBoxes(DList object_list)
	{
		return unionObjectsBoundingBoxes(object_list, true);
    }

    public static BoundingBox unionObjectsBoundingBoxes(Collection object_set)
	{
		return unionObjectsBoundingBoxes(object_set, true);
    }

	public static BoundingBox unionBoundingBoxes(IBoundingBox bbox1, IBoundingBox bbox2)
	{
		// Built from the default constructor and then widened if flat. For example (0,0)-(2,2) and
		// (5,1)-(6,3) give (0,0)-(6,3).
		BoundingBox bbox = new BoundingBox();
		bbox.setBoundingBoxUpperLeftX(Fmath.min(bbox1.getBoundingBoxUpperLeftX(), bbox2.getBoundingBoxUpperLeftX()));
		bbox.setBoundingBoxUpperLeftY(Fmath.min(bbox1.getBoundingBoxUpperLeftY(), bbox2.getBoundingBoxUpperLeftY()));
		bbox.setBoundingBoxLowerRightX(Fmath.max(bbox1.getBoundingBoxLowerRightX(), bbox2.getBoundingBoxLowerRightX()));
		bbox.setBoundingBoxLowerRightY(Fmath.max(bbox1.getBoundingBoxLowerRightY(), bbox2.getBoundingBoxLowerRightY()));
		bbox.ensureNonzeroBBoxDimensions();
		return bbox;
	}
	
    // passing true to this method overloading means to ignore non-bbox
    // objects in list
    public static BoundingBox unionObjectsBoundingBoxes(DList object_list, boolean b_ignoreNonBbox)
	{
		// The first box found seeds a copy, so no input object is modified. Null elements are
		// skipped. A non-box element is logged and skipped when b_ignoreNonBbox is true; otherwise
		// the whole result is null. A list with no boxes gives null.
		if (object_list == null) return null;
		if (object_list.size() == 0) return null;
		BoundingBox bbox = null;
		Object object;
		IBoundingBox ibox;
		Enumeration iterator = object_list.elements();
		while (iterator.hasMoreElements()) {
			object = iterator.nextElement();
			if (object == null) continue;
			if (!(object instanceof IBoundingBox)) {
				if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
				} else return null;
	   		} else {
	    		bbox = new BoundingBox((IBoundingBox)object);
	    		break;
			}
		}
		if (bbox == null) return null;
		while (iterator.hasMoreElements()) {
			object = iterator.nextElement();
			if (object == null) continue;
			if (!(object instanceof IBoundingBox)) {
				if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
				} else return null;
			} else {
				ibox = (IBoundingBox)object;
				// Elements whose getBoundingBox() is null are left out of the union after the
				// seed.
				if (ibox.getBoundingBox() == null) {
		   	 		continue;
				} else {
		   	 		bbox.setBoundingBoxUpperLeftX(Fmath.min(bbox.getBoundingBoxUpperLeftX(), ibox.getBoundingBoxUpperLeftX()));
		   	 		bbox.setBoundingBoxUpperLeftY(Fmath.min(bbox.getBoundingBoxUpperLeftY(), ibox.getBoundingBoxUpperLeftY()));
		   	 		bbox.setBoundingBoxLowerRightX(Fmath.max(bbox.getBoundingBoxLowerRightX(), ibox.getBoundingBoxLowerRightX()));
		   	 		bbox.setBoundingBoxLowerRightY(Fmath.max(bbox.getBoundingBoxLowerRightY(), ibox.getBoundingBoxLowerRightY()));
				}
			}
		}
		// Sometimes, this gets passed would-be Lines whose Y min = Y max.
		bbox.ensureNonzeroBBoxDimensions();
		return bbox;
	}
	
    public static BoundingBox unionObjectsBoundingBoxes(Collection object_hset, boolean b_ignoreNonBbox)
	{
    	// Same rules as the DList overload, and an empty collection also gives null.
    	if (object_hset == null) return null;
		BoundingBox bbox = null;
		Object object;
		IBoundingBox ibox;
		Iterator iterator = object_hset.iterator();
		while (iterator.hasNext()) {
			object = iterator.next();
			if (object == null) continue;
			if (!(object instanceof IBoundingBox)) {
				if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
				} else return null;
	   		} else {
	    		bbox = new BoundingBox((IBoundingBox)object);
	    		break;
			}
		}
		if (bbox == null) return null;
		while (iterator.hasNext()) {
			object = iterator.next();
			if (object == null) continue;
			if (!(object instanceof IBoundingBox)) {
				if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
				} else return null;
			} else {
				ibox = (IBoundingBox)object;
				if (ibox.getBoundingBox() == null) {
		   	 		continue;
				} else {
		   	 		bbox.setBoundingBoxUpperLeftX(Fmath.min(bbox.getBoundingBoxUpperLeftX(), ibox.getBoundingBoxUpperLeftX()));
		   	 		bbox.setBoundingBoxUpperLeftY(Fmath.min(bbox.getBoundingBoxUpperLeftY(), ibox.getBoundingBoxUpperLeftY()));
		   	 		bbox.setBoundingBoxLowerRightX(Fmath.max(bbox.getBoundingBoxLowerRightX(), ibox.getBoundingBoxLowerRightX()));
		   	 		bbox.setBoundingBoxLowerRightY(Fmath.max(bbox.getBoundingBoxLowerRightY(), ibox.getBoundingBoxLowerRightY()));
				}
			}
		}
		// Sometimes, this gets passed would-be Lines whose Y min = Y max.
		bbox.ensureNonzeroBBoxDimensions();
		return bbox;
	}
	
    public static BoundingBox unionObjectsBoundingBoxes(DList object_list, BoundingBox bbd_result)
	{
    	return unionObjectsBoundingBoxes(object_list, true, bbd_result);
    }
    
    public static BoundingBox unionObjectsBoundingBoxes(DList object_list, boolean b_ignoreNonBbox, BoundingBox bbox)
	{
		// The caller's box is filled in and returned. A null list sets its corners to -1. An empty
		// list leaves its earlier values in place. A rejected element returns null after the box
		// may already have been changed.
		if (object_list == null) {
			// Set 'fake' vales to indicate that union is not a valid bbox
			bbox.setBoundingBoxUpperLeftX(-1);
			bbox.setBoundingBoxUpperLeftY(-1);
			bbox.setBoundingBoxLowerRightX(-1);
			bbox.setBoundingBoxLowerRightY(-1);
			return bbox;
		}
		Object object;
		IBoundingBox ibox;
		Enumeration iterator = object_list.elements();
		while (iterator.hasMoreElements()) {
			object = iterator.nextElement();
			if (!(object instanceof IBoundingBox)) {
				if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
				} else return null;
	   		} else {
				copyBoundingBoxDelegate((IBoundingBox)object, bbox);
	    		break;
			}
		}
		if (bbox == null) return null;
		while (iterator.hasMoreElements()) {
				object = iterator.nextElement();
				if (!(object instanceof IBoundingBox)) {
				if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
				} else return null;
			} else {
				ibox = (IBoundingBox)object;
				if (ibox.getBoundingBox() == null) {
		   	 		continue;
				} else {
		   	 		bbox.setBoundingBoxUpperLeftX(Fmath.min(bbox.getBoundingBoxUpperLeftX(), ibox.getBoundingBoxUpperLeftX()));
		   	 		bbox.setBoundingBoxUpperLeftY(Fmath.min(bbox.getBoundingBoxUpperLeftY(), ibox.getBoundingBoxUpperLeftY()));
		   	 		bbox.setBoundingBoxLowerRightX(Fmath.max(bbox.getBoundingBoxLowerRightX(), ibox.getBoundingBoxLowerRightX()));
		   	 		bbox.setBoundingBoxLowerRightY(Fmath.max(bbox.getBoundingBoxLowerRightY(), ibox.getBoundingBoxLowerRightY()));
				}
			}
		}
		// Sometimes, this gets passed would-be Lines whose Y min = Y max.
		bbox.ensureNonzeroBBoxDimensions();
		return bbox;
	}
	
	/*
	 * unionTwoIBoundingBoxes -- returns a new smallest bbox containing ibbox1 and ibbox2
	 */
	public static BoundingBox unionTwoIBoundingBoxes( IBoundingBox ibbox1, IBoundingBox ibbox2) {
		// Uses the float constructor, which marks the result valid and does no zero-size widening.
		BoundingBox union_bbox =
			new BoundingBox(Fmath.min(ibbox1.getUL_X(),ibbox2.getUL_X()),
					Fmath.min(ibbox1.getUL_Y(),ibbox2.getUL_Y()),
					Fmath.max(ibbox1.getLR_X(),ibbox2.getLR_X()),
					Fmath.max(ibbox1.getLR_Y(),ibbox2.getLR_Y()));
		return union_bbox;
	}
	
	/* <pairwiseIntersections>
	 * 
	 * Plane-sweep over the x coordinates of the boxes; returns the set of
	 * intersections of all pairs of overlapping boxes.
	 */
	public static Set<IBoundingBox> pairwiseIntersections(Set<IBoundingBox> bboxes)
	{
		final int[] next_seq = new int[1];
		abstract class XMark implements IXMark {
			IBoundingBox m_bbox;
			int m_i_seq;
			public XMark(IBoundingBox bbox)
			{
				m_bbox = bbox;
				m_i_seq = next_seq[0]++;
			}
			public IBoundingBox getBBox()
			{
				return m_bbox;
			}
			boolean isStart() { return false; }
		}
		class MyComparator implements Comparator<IXMark> {
			public int compare(IXMark o1, IXMark o2) {
				float diff = o1.getValue() - o2.getValue();
				if (diff == 0) {
					XMark m1 = (XMark)o1;
					XMark m2 = (XMark)o2;
					if (m1.isStart() != m2.isStart()) return m1.isStart() ? -1 : 1;
					return m1.m_i_seq - m2.m_i_seq;
				}
				if (diff > 0) return 1;
				else return -1;
			}
		}

		// comparator used to sort x-cooridinates in sweep line algorithm
		Comparator<IXMark> comparator = new MyComparator();
		
		// sortedXs will keep x-marks in order of their x coordinates.
		SortedSet<IXMark> sortedXs = new TreeSet<IXMark>(comparator);
		
		for (IBoundingBox bbox: bboxes) {
			// an x-event at the left-x-coordinate of a box will add the box to the set of active boxes
			class XStart extends XMark {
				public XStart(IBoundingBox bbox)
				{
					super(bbox);
				}
				boolean isStart() { return true; }
				public void action(SortedSet<IXMark> sorted_xs, Set<IBoundingBox> active_set, 
						Set<IBoundingBox> inter_set)
				{
					active_set.add(m_bbox);
				}
				public float getValue()
				{
					return m_bbox.getUL_X();
				}
			}
			sortedXs.add(new XStart(bbox));
			// an x-event at the right-x-coordinate value will remove the box from the active set.
			// In addition, any intersections of this box with boxes in the active set
			// are added to the intersection set.
			class XEnd extends XMark {
				public XEnd(IBoundingBox bbox)
				{
					super(bbox);
				}
				public void action(SortedSet<IXMark> sorted_xs, Set<IBoundingBox> active_set, 
						Set<IBoundingBox> inter_set)
				{
					active_set.remove(m_bbox);
					for (IBoundingBox bbox: active_set) {
						BoundingBox intersection = intersectBoundingBoxes(m_bbox,bbox);
						if (intersection != null) {
							inter_set.add(intersection);
						}
					}
				}
				public float getValue()
				{
					return m_bbox.getLR_X();
				}
			}
			sortedXs.add(new XEnd(bbox));
		}
		// Set of active bounding boxes maintained during sweeping
		Set<IBoundingBox> activeSet = new HashSet<IBoundingBox>();   
		// Set of resulting intersections
		Set<IBoundingBox> interSet = new HashSet<IBoundingBox>();
		// Marks are visited in increasing x. A start mark adds its box to the active set. An end
		// mark removes its box and intersects it with every box still active, so each overlapping
		// pair is reported once, when the first of the two ends.
		for (IXMark xmark: sortedXs) {
			// depending on the mark type, action with add to the active set
			// or compute intersection. 
			xmark.action(sortedXs,activeSet,interSet);
		}
		return interSet;
	}
	
    // passing true to this method overloading means to ignore non-bbox
    // objects in list
    public static BoundingBox intersectObjectsBoundingBoxes(DList object_list, boolean b_ignoreNonBbox, BoundingBox bbox)
	{
		// The caller's box receives the running intersection. It returns null as soon as the
		// corners cross, and a single-element list yields a plain copy of that element.
		if (object_list == null) {
			// Set 'fake' vales to indicate that the intersection is not a valid bbox
			bbox.setBoundingBoxUpperLeftX(-1);
			bbox.setBoundingBoxUpperLeftY(-1);
			bbox.setBoundingBoxLowerRightX(-1);
			bbox.setBoundingBoxLowerRightY(-1);
			return bbox;
		}
		IBoundingBox ibox;
		Enumeration iterator = object_list.elements();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (!(object instanceof IBoundingBox)) {
		    	if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
		    	} else return null;
	    	} else {
		    	copyBoundingBoxDelegate((IBoundingBox)object, bbox);
		    	break;
	    	}
		}
		if (bbox == null) return null;
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (!(object instanceof IBoundingBox)) {
		    	if (b_ignoreNonBbox) {
		    		DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    		continue;
		    	} else return null;
	    	} else {
		    	ibox = (IBoundingBox)object;
		    	bbox.setBoundingBoxUpperLeftX(Fmath.max(bbox.getBoundingBoxUpperLeftX(), ibox.getBoundingBoxUpperLeftX()));
		    	bbox.setBoundingBoxUpperLeftY(Fmath.max(bbox.getBoundingBoxUpperLeftY(), ibox.getBoundingBoxUpperLeftY()));
		    	bbox.setBoundingBoxLowerRightX(Fmath.min(bbox.getBoundingBoxLowerRightX(), ibox.getBoundingBoxLowerRightX()));
		    	bbox.setBoundingBoxLowerRightY(Fmath.min(bbox.getBoundingBoxLowerRightY(), ibox.getBoundingBoxLowerRightY()));
		    	// Test for no intersection
			if ((bbox.getBoundingBoxUpperLeftX() > bbox.getBoundingBoxLowerRightX()) || (bbox.getBoundingBoxUpperLeftY() > bbox.getBoundingBoxLowerRightY())) return null;
	    	}
		}
		bbox.ensureNonzeroBBoxDimensions();
		return bbox;
	}

	// The intersection of 2 bboxes is also the mutual overlap of the two bboxes.
	public static BoundingBox intersectBoundingBoxes(IBoundingBox bbox1, IBoundingBox bbox2) {
		return intersectObjectsBoundingBoxes(bbox1, bbox2);
	}
	
	// Intersection of exactly two bboxes; returns null if they don't overlap.
	public static BoundingBox intersectObjectsBoundingBoxes(IBoundingBox bbox1, IBoundingBox bbox2) {
		// For example (0,0)-(10,10) and (5,5)-(20,20) give (5,5)-(10,10), while (0,0)-(4,4) and
		// (5,5)-(9,9) give null.
		BoundingBox bbox = new BoundingBox();
    	bbox.setBoundingBoxUpperLeftX(Fmath.max(bbox1.getBoundingBoxUpperLeftX(), bbox2.getBoundingBoxUpperLeftX()));
    	bbox.setBoundingBoxUpperLeftY(Fmath.max(bbox1.getBoundingBoxUpperLeftY(), bbox2.getBoundingBoxUpperLeftY()));
    	bbox.setBoundingBoxLowerRightX(Fmath.min(bbox1.getBoundingBoxLowerRightX(), bbox2.getBoundingBoxLowerRightX()));
    	bbox.setBoundingBoxLowerRightY(Fmath.min(bbox1.getBoundingBoxLowerRightY(), bbox2.getBoundingBoxLowerRightY()));
    	// Corners that merely meet are kept as an overlap, so boxes touching along an edge
    	// intersect. Their zero width is then widened to 0.1 below.
    	if ((bbox.getBoundingBoxUpperLeftX() > bbox.getBoundingBoxLowerRightX()) || (bbox.getBoundingBoxUpperLeftY() > bbox.getBoundingBoxLowerRightY())) return null;
    	bbox.ensureNonzeroBBoxDimensions();
   	return bbox;
	}

	/**
     * trimBoundingBoxToEnclosingBBox -- if bbox is not contained in
     * enclosing_bbox, it will be reduced ("trimmed") so that it's new
     * coordinates do not exceed those of enclosing_bbox.
     *
     * @param bbox - bbox to be trimmed
     * @param enclosing_bbox - bbox to use as a maximum bound
     */
    public static void trimBoundingBoxToEnclosingBBox(IBoundingBox bbox,
			       IBoundingBox enclosing_bbox)
	{
		// The box is clipped in place. A box disjoint from enclosing_bbox ends with crossed
		// corners rather than null. For example (0,0)-(20,20) trimmed to (5,5)-(10,10) becomes
		// (5,5)-(10,10).
		bbox.setBoundingBoxUpperLeftX(Fmath.max(bbox.getBoundingBoxUpperLeftX(), enclosing_bbox.getBoundingBoxUpperLeftX()));
		bbox.setBoundingBoxUpperLeftY(Fmath.max(bbox.getBoundingBoxUpperLeftY(), enclosing_bbox.getBoundingBoxUpperLeftY()));
		bbox.setBoundingBoxLowerRightX(Fmath.min(bbox.getBoundingBoxLowerRightX(), enclosing_bbox.getBoundingBoxLowerRightX()));
		bbox.setBoundingBoxLowerRightY(Fmath.min(bbox.getBoundingBoxLowerRightY(), enclosing_bbox.getBoundingBoxLowerRightY()));
    }

    /**
     * trimBoundingBoxToEnclosingBBox -- if this bbox is not contained in
     * enclosing_bbox, it will be reduced ("trimmed") so that it's new
     * coordinates do not exceed those of enclosing_bbox.
     *
     * @param enclosing_bbox - bbox to use as a maximum bound
     */
    public void trimBoundingBoxToEnclosingBBox(IBoundingBox enclosing_bbox)
	{
		setBoundingBoxUpperLeftX(Fmath.max(getBoundingBoxUpperLeftX(), enclosing_bbox.getBoundingBoxUpperLeftX()));
		setBoundingBoxUpperLeftY(Fmath.max(getBoundingBoxUpperLeftY(), enclosing_bbox.getBoundingBoxUpperLeftY()));
		setBoundingBoxLowerRightX(Fmath.min(getBoundingBoxLowerRightX(), enclosing_bbox.getBoundingBoxLowerRightX()));
		setBoundingBoxLowerRightY(Fmath.min(getBoundingBoxLowerRightY(), enclosing_bbox.getBoundingBoxLowerRightY()));
    }
	
    public static int averageBoundingBoxesHeight(DList object_list)
	{
		// Non-box elements are skipped. An empty list gives 0, and the average is rounded by
		// Fmath.round.
		if (object_list == null) return 0;
		int i_count = 0;	
		float f_sum = 0f;
		Enumeration iterator = object_list.elements();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (!(object instanceof IBoundingBox)) continue;
	    	i_count++;
	    	f_sum += ((IBoundingBox)object).getBoundingBoxLowerRightY() - ((IBoundingBox)object).getBoundingBoxUpperLeftY();
		}
		if (i_count == 0) return 0;
		else return Fmath.round(f_sum/i_count);
    }
    
    public static float averageBoundingBoxesHeight(Collection collection)
	{
		// Non-box elements are skipped and an empty collection gives 0. The average is returned
		// unrounded.
		if (collection == null) return 0.0f;
		int i_count = 0;	
		float f_sum = 0f;
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (!(object instanceof IBoundingBox)) continue;
	    	i_count++;
	    	f_sum += ((IBoundingBox)object).getBoundingBoxLowerRightY() - ((IBoundingBox)object).getBoundingBoxUpperLeftY();
		}
		if (i_count == 0) return 0;
		else return (f_sum/(float)i_count);
    }
    
    public static int maxBoundingBoxesHeight(DList object_list)
	{
		if (object_list == null) return 0;
		float f_height;
		// Starting at 0 means the result is never negative.
		float f_max = 0f;
		Enumeration iterator = object_list.elements();
		while (iterator.hasMoreElements()) {
			Object object = iterator.nextElement();
			if (!(object instanceof IBoundingBox)) continue;
	    	f_height = ((IBoundingBox)object).getBoundingBoxLowerRightY() - ((IBoundingBox)object).getBoundingBoxUpperLeftY();
	    	if (f_height > f_max) f_max = f_height;
		}
		return Fmath.round(f_max);
    }

	/*
     * Arrange the bounding boxes of all of the words into 1-pixel-wide bins
     * according to their height. 
	 */
    public static int[] histogramBoundingBoxesHeight(DList ibbox_list, int max_height) {
		return histogramBoundingBoxesHeight(Util.dListToArrayList(ibbox_list), max_height);
    }
    
    /**
     *  Similar to the one above, just the argument is a Collection.
     */
    public static int[] histogramBoundingBoxesHeight(Collection collection, int max_height) {
		if (collection == null) return null;
		int[] hist_array = new int[max_height];
		int height;
		// Heights are truncated to int, and anything at or above max_bin shares the last bin. For
		// example, with max_height 50 a height of 7.9 goes to bin 7 and a height of 80 to bin 49.
		// max_height must be at least 1 and heights non-negative, or the index is out of range.
		int max_bin = max_height - 1; //collect histogram from 0 to max_height - 1; the last element of the array records all the bbox heights that are greater than max_bin.
	
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (!(object instanceof IBoundingBox))
				continue;
			height = (int)(((IBoundingBox)object).getBoundingBoxLowerRightY() - ((IBoundingBox)object).getBoundingBoxUpperLeftY());
			height = Fmath.min(height, max_bin);
			hist_array[height]++;
		}
		return hist_array;
    }

    /**
     * Arrange the bounding boxes of all of the words into 1-pixel-wide bins
     * according to their width. 
     */
    public static int[] histogramBoundingBoxesWidth(DList ibbox_list, int max_width) {
		return histogramBoundingBoxesWidth(Util.dListToArrayList(ibbox_list), max_width);
    }
    
    public static int[] histogramBoundingBoxesWidth(Collection collection, int max_width) {
		if (collection == null) return null;
		int[] hist_array = new int[max_width];
		int width;
		// Same binning as the height histogram. For example, with max_width 50 a width of 80 lands
		// in bin 49.
		int max_bin = max_width - 1;
	
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (!(object instanceof IBoundingBox))
				continue;
			width = (int)(((IBoundingBox)object).getBoundingBoxLowerRightX() - ((IBoundingBox)object).getBoundingBoxUpperLeftX());
			width = Fmath.min(width, max_bin);
			hist_array[width]++;
		}
		return hist_array;
    }
	
	/* <<returnBoundingBoxesCornerPoints>>
	 * Returns a Dlist of Points corresponding to the corners 
	 * all of the BBoxes in the passed DList.
	 */
    public static DList returnBoundingBoxesCornerPoints(DList ibbox_list)
	{
    	DList corner_points = new DList();
		IBoundingBox ibbox;
		Enumeration iterator = ibbox_list.elements();
		while (iterator.hasMoreElements()) {
			ibbox = (IBoundingBox) iterator.nextElement();
			BoundingBox bbox = ibbox.getBoundingBox();
			DList this_corner_points = bbox.returnCornerPoints();
			corner_points = Util.nappend(corner_points,this_corner_points);
		}
		return corner_points;    
	}
	
	/* <<returnObjectsBoundingBoxes>>
	 * 
	 * Create a new dlist containing copies of the bounding boxes of all the objects.
	 */
    public static DList returnObjectsBoundingBoxes(DList ibbox_list)
	{
    	DList bbox_list = new DList();
    	IBoundingBox ibbox;
    	Enumeration iterator = ibbox_list.elements();
    	while (iterator.hasMoreElements()) {
    		ibbox = (IBoundingBox) iterator.nextElement();
    		BoundingBox new_bbox = new BoundingBox(ibbox.getBoundingBox());
    		bbox_list.add(new_bbox);
    	}
    	return bbox_list;    
	}

    /**
     * Returns a DList with 4 corner Points of the BoundingBox.
     *
     */
    public DList returnCornerPoints()
	{
    	DList point_list = new DList();
		// Corners come in the order UL, LL, LR, UR.
		point_list.add(new Point(m_f_upperLeftX, m_f_upperLeftY));
		point_list.add(new Point(m_f_upperLeftX, m_f_lowerRightY));
		point_list.add(new Point(m_f_lowerRightX, m_f_lowerRightY));
		point_list.add(new Point(m_f_lowerRightX, m_f_upperLeftY));
		return point_list;    
    }
    
    
    /**
     * Returns a BoundingBox corresponding to the overall bounding box
	 * of the given points. 
     */
    public static BoundingBox returnBoundingBoxOfIPoints(DList ipoint_list)
	{
		IPoint ipoint;
		// The sentinels make an empty list return (1e7,1e7)-(-1e7,-1e7), with crossed corners. A
		// single point gives a zero-size box, which the float constructor does not widen.
		float min_x = 10000000, min_y = 10000000, max_x = -10000000 , max_y = -10000000;
	
		Enumeration iterator = ipoint_list.elements();
		while (iterator.hasMoreElements()) {
			ipoint = (IPoint) iterator.nextElement();
			min_x = Fmath.min(ipoint.getXf(), min_x);
			min_y = Fmath.min(ipoint.getYf(), min_y);
			max_x = Fmath.max(ipoint.getXf(), max_x);
			max_y = Fmath.max(ipoint.getYf(), max_y);
		}
		return new BoundingBox(min_x, min_y, max_x, max_y);
    }
	
    public void invalidate() { m_b_valid = false; }
	public boolean bboxIsValid() { return m_b_valid; }
	public boolean getIsValid() { return m_b_valid; }
	public void setIsValid(boolean val) { m_b_valid = val; }
	
	public boolean isEmpty()
	{
		// Emptiness is judged on the rounded Rectangle, which is empty when its width or height is
		// not positive. A box 0.4 wide rounds to width 0 and counts as empty.
		return rectangle().isEmpty();
	}
	
	public static boolean bboxIsEmpty(BoundingBox bbox)
	{
		if (bbox == null) {
			return true;
		} else if (bbox.isEmpty()) {
			return true;
		} else
		return false;
	}
		
	/**
	 * Searches for a BoundingBox in the BoundingBoxes collection that matches the passed one.
	 * Returns that BoundingBox, or null if there's no match.  The two boxes will be 'matched' 
	 * if the ratio of their intersection divided by the max of the areas of the two boxes is greater
	 * than the threshold.
	 */
	public static IBoundingBox findMatchingBoundingBox(Set<? extends IBoundingBox> bboxes, IBoundingBox bbox, float threshold)
	{
		float bboxArea = bbox.getBoundingBox().getArea();
		float bestRatio = 0f;
		IBoundingBox bestMatch = null;
		for(IBoundingBox bb : bboxes){
			BoundingBox intersection = intersectBoundingBoxes(bb, bbox);
			if(intersection == null)
				continue;
			// Two filters apply: the intersection must cover at least half of bbox, and
			// intersection / larger area must reach threshold. For example, bbox area 100,
			// candidate area 200 and intersection 80 pass the first filter with a ratio of 0.4.
			// The ratio never exceeds 1.
			if(intersection.getArea() < bboxArea * 0.5) // the intersection must cover at least half of bbox
				continue;
			float ratio = intersection.getArea() / Fmath.max(bboxArea, bb.getBoundingBox().getArea());
			// The strict comparison keeps the first of equal best ratios in the set's iteration
			// order. An empty set returns null.
			if((ratio >= threshold) && (bestRatio < ratio)){ 
				bestRatio = ratio;
				bestMatch =  bb;
			}
		}
		return bestMatch;
	}
	
	/*
	 * Use to figure out if two BoundingBoxes are much similar.
	 * similar to the one above.
	 */
	public static float figureIntersectionAreaRatio(IBoundingBox ibbox1, IBoundingBox ibbox2)
	{
		// Touching boxes yield a widened sliver rather than null. Two boxes sharing an edge 10
		// long get an intersection area of 10 * 0.1 = 1, not 0.
		BoundingBox intersection = intersectBoundingBoxes(ibbox1, ibbox2);
		if (intersection == null) return (float)0;
		float intersection_area = intersection.getArea();
		float ibbox1_area = ibbox1.getBoundingBox().getArea();
		float ibbox2_area = ibbox2.getBoundingBox().getArea();
		float ratio = intersection_area / Fmath.max(ibbox1_area, ibbox2_area);
		return ratio;
	}
	
	public boolean intersects(IBoundingBox other) 
	{	
		BoundingBox intersection = intersectBoundingBoxes(this, other);
		if (intersection == null) return false; 
		else return true;
	}

	/*
	 * Used to find out the qualitative horizontal range overlap between two BoundingBoxes.
	 * 
	 */
	public static int figureQualitativeHorizOverlap(IBoundingBox ibbox_A, IBoundingBox ibbox_B) 
	{
	    // Codes compare the y ranges of A against B. 1 means A ends before B starts, and 6 means A
	    // starts after B ends. 2 means A starts first and ends first. 3 means A starts first and
	    // ends at or after B's end. 4 means A starts at or after B and ends before B's end. 5
	    // means A starts at or after B and ends at or after B's end. Touching ranges fall into 2
	    // to 5, not 1 or 6.
	    if ((ibbox_A.getLR_Y() < ibbox_B.getUL_Y())){
	    	return OVERLAP_CASE_1;
	    }else if (ibbox_A.getUL_Y() > ibbox_B.getLR_Y()){
	    	return OVERLAP_CASE_6;
	    }else if (ibbox_A.getUL_Y() < ibbox_B.getUL_Y()){
	    	if (ibbox_A.getLR_Y() < ibbox_B.getLR_Y()){
	    		return OVERLAP_CASE_2;
	    	}else{
	    		return OVERLAP_CASE_3;
	    	}
	    }else{
	    	if (ibbox_A.getLR_Y() < ibbox_B.getLR_Y()){
	    		return OVERLAP_CASE_4;
	    	}else{
	    		return OVERLAP_CASE_5;
	    	}
	    }
	}

	/*
	 * Used to find out the qualitative proportion of height covered between two BoundingBoxes.
	 *
	 */
	public static float figureHorizOverlapProportion(IBoundingBox ibbox_A, IBoundingBox ibbox_B)
	{
		// Cases 3 and 4 (one range within the other) give 1.0. Partial overlaps give overlap /
		// (overlap + the smaller protrusion). For example A y 0..10 and B y 5..20 give 5 / (5 + 5)
		// = 0.5. Ranges that only touch give 0.
		if ((ibbox_A.getLR_Y() < ibbox_B.getUL_Y()) || 
				(ibbox_A.getUL_Y() > ibbox_B.getLR_Y())) {
			return 0.0f;
		} else if (ibbox_A.getUL_Y() < ibbox_B.getUL_Y()) {
			if (ibbox_A.getLR_Y() < ibbox_B.getLR_Y()) {
				float overlap = ibbox_A.getLR_Y() - ibbox_B.getUL_Y();
				float extending_dist = Fmath.min( ibbox_B.getUL_Y() - ibbox_A.getUL_Y(),
						ibbox_B.getLR_Y() - ibbox_A.getLR_Y());
				return (overlap / (overlap + extending_dist));
			} else {
				return 1.0f;
			}
		} else {
			if (ibbox_A.getLR_Y() < ibbox_B.getLR_Y()) {
				return 1.0f;
			} else {
				float overlap = ibbox_B.getLR_Y() - ibbox_A.getUL_Y();
				float extending_dist = Fmath.min( ibbox_A.getUL_Y() - ibbox_B.getUL_Y(),
						ibbox_A.getLR_Y() - ibbox_B.getLR_Y());
				return (overlap / (overlap + extending_dist));
			}
		}
	}
	
	/* A variation of figureHorizOverlapProportion. The return value has the same meaning
	 * as the one above, except that when ibbox_A starts at or below the top of ibbox_B and
	 * reaches at or below the bottom of ibbox_B, the proportion is returned negated.
	 */
	public static float figureHorizOverlapProportionWithSign(IBoundingBox ibbox_A, IBoundingBox ibbox_B)
	{
		if ((ibbox_A.getLR_Y() < ibbox_B.getUL_Y()) || 
				(ibbox_A.getUL_Y() > ibbox_B.getLR_Y())) {
			return 0.0f;
		} else if (ibbox_A.getUL_Y() < ibbox_B.getUL_Y()) {
			if (ibbox_A.getLR_Y() < ibbox_B.getLR_Y()) {
				float overlap = ibbox_A.getLR_Y() - ibbox_B.getUL_Y();
				float extending_dist = Fmath.min( ibbox_B.getUL_Y() - ibbox_A.getUL_Y(),
						ibbox_B.getLR_Y() - ibbox_A.getLR_Y());
				return (overlap / (overlap + extending_dist));
			} else {
				return 1.0f;
			}
		} else {
			if (ibbox_A.getLR_Y() < ibbox_B.getLR_Y()) {
				return 1.0f;
			} else {
				// Identical ranges reach this branch with a protrusion of 0, so they return -1.0.
				// For example A y 5..20 and B y 0..10 return -0.5.
				float overlap = ibbox_B.getLR_Y() - ibbox_A.getUL_Y();
				float extending_dist = Fmath.min( ibbox_A.getUL_Y() - ibbox_B.getUL_Y(),
						ibbox_A.getLR_Y() - ibbox_B.getLR_Y());
				return -(overlap / (overlap + extending_dist));
			}
		}
	}
	
	public static float figureIntersectProportion(IBoundingBox ibbox_A, IBoundingBox ibbox_B) 
	{
		// The result is the intersection area over the smaller box's area, so a box inside a
		// larger one scores 1. For example areas 100 and 400 with an intersection of 50 give 0.5.
		float height_a = ibbox_A.getLR_Y() - ibbox_A.getUL_Y();
		float height_b = ibbox_B.getLR_Y() - ibbox_B.getUL_Y();
		float width_a = ibbox_A.getLR_X() - ibbox_A.getUL_X();
		float width_b = ibbox_B.getLR_X() - ibbox_B.getUL_X();
		float area_a = width_a * height_a;
		float area_b = width_b * height_b;
		
		BoundingBox bb = intersectBoundingBoxes(ibbox_A, ibbox_B);
		if (bb == null) {
			return 0.0f;
		}
		
		return (bb.getArea()/ Math.min(area_a, area_b));
	}
	
	/*
	 * A simple function. Can be used to differentiate if two BoundingBoxes are similar.
	 */
	public static double figureIBBoxesSimilarity(IBoundingBox ibbox1, IBoundingBox ibbox2)
	{
		double similarity_score;
	    BoundingBox union_bbox = 
	    	BoundingBox.unionTwoIBoundingBoxes(ibbox1, ibbox2);
	    // Identical boxes score 1. For example (0,0)-(10,10) and (10,0)-(20,10) give (100 + 100) /
	    // (2 * 200) = 0.5, and the score falls toward 0 as the boxes move apart.
	    similarity_score = (ibbox1.getBoundingBox().getArea() + ibbox2.getBoundingBox().getArea())/
						(2 * union_bbox.getArea());
	    return similarity_score;
	}
	
	/*
	 * Used to find out the qualitative vertical range overlap between two BoundingBoxes. 
	 */
	public static int figureQualitativeVertOverlap(IBoundingBox ibbox_A, IBoundingBox ibbox_B)
	{
	    // Same case numbering as figureQualitativeHorizOverlap, applied to x ranges.
	    if ((ibbox_A.getLR_X() < ibbox_B.getUL_X())){
	    	return OVERLAP_CASE_1;
	    }else if (ibbox_A.getUL_X() > ibbox_B.getLR_X()){
	    	return OVERLAP_CASE_6;
	    }else if (ibbox_A.getUL_X() < ibbox_B.getUL_X()){
	    	if (ibbox_A.getLR_X() < ibbox_B.getLR_X()){
	    		return OVERLAP_CASE_2;
	    	}else{
	    		return OVERLAP_CASE_3;
	    	}
	    }else{
	    	if (ibbox_A.getLR_X() < ibbox_B.getLR_X()){
	    		return OVERLAP_CASE_4;
	    	}else{
	    		return OVERLAP_CASE_5;
	    	}
	    } 
	}
	
	/*
	 * Used to find out the qualitative proportion of width covered between two BoundingBoxes.
	 *
	 */
	public static float figureVertOverlapProportion(IBoundingBox ibbox_A, IBoundingBox ibbox_B)
	{
		// Same rule as figureHorizOverlapProportion, along x.
		if ((ibbox_A.getLR_X() < ibbox_B.getUL_X()) || 
				(ibbox_A.getUL_X() > ibbox_B.getLR_X())) {
			return 0.0f;
		} else if (ibbox_A.getUL_X() < ibbox_B.getUL_X()) {
			if (ibbox_A.getLR_X() < ibbox_B.getLR_X()) {
				float overlap = ibbox_A.getLR_X() - ibbox_B.getUL_X();
				float extending_dist = Fmath.min( ibbox_B.getUL_X() - ibbox_A.getUL_X(),
						ibbox_B.getLR_X() - ibbox_A.getLR_X());
				return (overlap / (overlap + extending_dist));
			} else {
				return 1.0f;
			}
		} else {
			if (ibbox_A.getLR_X() < ibbox_B.getLR_X()) {
				return 1.0f;
			} else {
				float overlap = ibbox_B.getLR_X() - ibbox_A.getUL_X();
				float extending_dist = Fmath.min( ibbox_A.getUL_X() - ibbox_B.getUL_X(),
						ibbox_A.getLR_X() - ibbox_B.getLR_X());
				return (overlap / (overlap + extending_dist));
			}
		}
	}
	
	/** 
	 * Reference to two BoundingBoxes, and create a new BoundingBox which located on 
	 * the vertical overlapped portion.
	 */
	public static BoundingBox unionBoundingBoxesWithVerticalOverlappedPortion(IBoundingBox ibbox_A, IBoundingBox ibbox_B)
	{
		// The result takes the overlap of the x ranges and the union of the y ranges. For example
		// (0,0)-(10,5) and (6,8)-(20,12) give (6,0)-(10,12). Boxes disjoint in x return the
		// invalid default box with -1 corners, not null.
		BoundingBox bb = new BoundingBox();
		if (ibbox_A.getLR_X() < ibbox_B.getUL_X()) {
			return bb;
		} else if (ibbox_A.getUL_X() > ibbox_B.getLR_X()) {
			return bb;
		}
		float llx = Math.min(ibbox_A.getLR_X(), ibbox_B.getLR_X());
		float ulx = Math.max(ibbox_A.getUL_X(), ibbox_B.getUL_X());
		float uly = Math.min(ibbox_A.getUL_Y(), ibbox_B.getUL_Y());
		float lly = Math.max(ibbox_A.getLR_Y(), ibbox_B.getLR_Y());
		bb = new BoundingBox(ulx, uly, llx, lly);
		return bb;
	}
	
	/**
	 * figureAlignmentProportion 
	 * Returns the misalignment of the two boxes relative to the smaller height, capped at 1.
	 */
	public static float figureAlignmentProportion (IBoundingBox ibbox_A, IBoundingBox ibbox_B, int alignment) 
	{			
		float height_a = ibbox_A.getLR_Y() - ibbox_A.getUL_Y();
		float height_b = ibbox_B.getLR_Y() - ibbox_B.getUL_Y();
		float width_a = ibbox_A.getLR_X() - ibbox_A.getUL_X();
		float width_b = ibbox_B.getLR_X() - ibbox_B.getUL_X();
		
		// Boxes disjoint in x score the maximum of 1.0. Otherwise the edge or center offset is
		// divided by the smaller height and capped at 1. For example heights 10 and 20 with left
		// edges 3 apart give 0.3 for alignment 1.
		if (ibbox_A.getLR_X() < ibbox_B.getUL_X()) {
			return 1.0f;
		} else if (ibbox_A.getUL_X() > ibbox_B.getLR_X()) {
			return 1.0f;
		}
		
		switch(alignment) {
			case 0 : {
				/**
				 * 0: compares the right edges of the two boxes
				 */
				return Math.min(1.0f,Math.abs(ibbox_A.getLR_X() - ibbox_B.getLR_X())/Math.min(height_a,height_b));
			}			
			case 1 : {
				/**
				 * 1: compares the left edges of the two boxes
				 */
				return Math.min(1.0f,Math.abs(ibbox_A.getUL_X() - ibbox_B.getUL_X())/Math.min(height_a,height_b));
			}
			case 2 : {
				/**
				 * 2: compares the horizontal centers of the two boxes
				 */
				return Math.min(1.0f,Math.abs((ibbox_A.getUL_X() + width_a/2.0f) - (ibbox_B.getUL_X() + width_b/2.0f))/Math.min(height_a,height_b));
			}
			// Unknown alignment codes also give 1.0.
			default : return 1.0f;		
		}
		
	}
	
	/** <twoIBBoxNearestDistance>
	 * Returns the minimum distance between the bounding boxes, or 0 if they intersect.
	 */
	public static double twoIBBoxNearestDistance( IBoundingBox ibbox1, IBoundingBox ibbox2)
	{
		// If they intersect, return distance of 0.
		if (intersectObjectsBoundingBoxes(ibbox1, ibbox2) != null) return 0.0;  
		
		double dist;
		int horiz_q_overlap = figureQualitativeHorizOverlap(ibbox1, ibbox2);
		int vert_q_overlap = figureQualitativeVertOverlap(ibbox1, ibbox2);
		
		// Horizontal codes compare y ranges and vertical codes compare x ranges. Because the boxes
		// are known to be disjoint, they are separated along at least one axis. When they are
		// separated along both, the distance runs corner to corner; otherwise it is the gap along
		// one axis.
		if (horiz_q_overlap == OVERLAP_CASE_6) {
			if (vert_q_overlap == OVERLAP_CASE_6) { 
				dist = Geometry.twoPointDistance(ibbox1.getUL_X(), ibbox1.getUL_Y(), 
						ibbox2.getLR_X(), ibbox2.getLR_Y());
			} else if (vert_q_overlap == OVERLAP_CASE_1) {
				dist = Geometry.twoPointDistance(ibbox1.getLR_X(), ibbox1.getUL_Y(), 
						ibbox2.getUL_X(), ibbox2.getLR_Y());
			} else {
				// Must be only a vertical but not a horizontal intersection
				dist = ibbox1.getUL_Y() - ibbox2.getLR_Y();
			}
		} else if (horiz_q_overlap == OVERLAP_CASE_1) {
			if (vert_q_overlap == OVERLAP_CASE_6) {
				dist = Geometry.twoPointDistance(ibbox1.getUL_X(), ibbox1.getLR_Y(), 
						ibbox2.getLR_X(), ibbox2.getUL_Y());
			} else if (vert_q_overlap == OVERLAP_CASE_1) {
				// For example (0,0)-(2,2) and (5,6)-(7,8) are case 1 on both axes, and the
				// distance from (2,2) to (5,6) is 5.
				dist = Geometry.twoPointDistance(ibbox1.getLR_X(), ibbox1.getLR_Y(), 
						ibbox2.getUL_X(), ibbox2.getUL_Y());
			} else {
				// Must be only a vertical but not a horizontal intersection
				dist = ibbox2.getUL_Y() - ibbox1.getLR_Y();
			}
		} else {
			if (vert_q_overlap == OVERLAP_CASE_6) { 
				dist = ibbox1.getUL_X() - ibbox2.getLR_X();
			} else if (vert_q_overlap == OVERLAP_CASE_1) 
				dist = ibbox2.getUL_X() - ibbox1.getLR_X();	    
			else {
				DebugOutput.println("Problem in twoIBBoxNearestDistance(" + ibbox1.toString() + ", " + 
					ibbox2.toString() + ")" + " not intersecting " + 
					"but neither is above or below or left or right of the other");
				// Reached only when neither axis separates the boxes, which the intersection test
				// above should already have caught. The 100000 is returned as a large distance.
				dist = 100000;
			}
		}
		return dist;
	}

	public static float twoBoundingBoxesMaxDifference( IBoundingBox ibbox1, IBoundingBox ibbox2)
	{
		float max_diff = Fmath.max(Fmath.abs(ibbox1.getUL_X() - ibbox2.getUL_X()), 
				Fmath.max(Fmath.abs(ibbox1.getUL_Y() - ibbox2.getUL_Y()),
						Fmath.max(Fmath.abs(ibbox1.getLR_X() - ibbox2.getLR_X()), 
								Fmath.abs(ibbox1.getLR_Y() - ibbox2.getLR_Y()))));
		return max_diff;
	}
	
	/**
	 * <filterIBBoxesBySizeTolAND> -- this method partitions a given DList of IBoundingBoxes
	 * into two DLists, with the first DList's elements all with both width and height
	 * within the specified max and min range values and the second DList's elements all 
	 * outside of this range (i.e. they are either smaller than min or larger than max).  
     *
     */
	public static DList[] filterIBBoxesBySizeTolAND( DList ibbox_list, float min_width, float max_width, float min_height, float max_height)
	{
		// First partition the list into those below both minimums and those not       
        DList[] min_limit_partition = filterIBBoxesBySize( ibbox_list, min_width, min_height);
        // Only the subset above both minimums can still be within tolerance
        DList within_tol_ibboxes = min_limit_partition[3];
        // filterIBBoxesBySize puts a value equal to its threshold in the "above" group. So here a
        // box is within tolerance when min <= width < max and min <= height < max. For example,
        // with min 5 and max 10, width 5 is in and width 10 is out. The outside list is grouped by
        // partition, not kept in input order.
        DList outside_tol_ibboxes = Util.nappend( min_limit_partition[0], min_limit_partition[1]);
        outside_tol_ibboxes = Util.nappend( outside_tol_ibboxes, min_limit_partition[2]);
        // Now repartition the within_tol_ibboxes at the maximum limits
        DList[] max_limit_subpartition = filterIBBoxesBySize( within_tol_ibboxes, max_width, max_height);
        within_tol_ibboxes = max_limit_subpartition[0];
        outside_tol_ibboxes = Util.nappend( outside_tol_ibboxes, max_limit_subpartition[1]);
        outside_tol_ibboxes = Util.nappend( outside_tol_ibboxes, max_limit_subpartition[2]);
        outside_tol_ibboxes = Util.nappend( outside_tol_ibboxes, max_limit_subpartition[3]);        
        // Now put the two lists to return into an array and return that
        DList[] ret = new DList[2];
        ret[0] = within_tol_ibboxes;
        ret[1] = outside_tol_ibboxes;
        return ret;
	}

	/**
	 * <filterIBBoxesBySizeTolOR> -- this method partitions a given DList of IBoundingBoxes
	 * into two DLists, with the first DList's elements all with either width or height
	 * within the specified max and min range values and the second DList's elements all 
	 * outside of this range (i.e. they are either smaller than min or larger than max).  
     *
     */
	public static DList[] filterIBBoxesBySizeTolOR( DList ibbox_list, float min_width, float max_width, float min_height, float max_height)
	{
		DList within_tol_ibboxes = new DList();
        DList outside_tol_ibboxes = new DList();
		IBoundingBox ibbox;
		Enumeration iterator = ibbox_list.elements();
		while (iterator.hasMoreElements()) {
	    	ibbox = (IBoundingBox)iterator.nextElement();
	    	float width = ibbox.getLR_X() - ibbox.getUL_X();
	    	float height = ibbox.getLR_Y() - ibbox.getUL_Y();
	    	// The bounds are strict at both ends. One dimension in range is enough.
	    	if (((width > min_width) && (width < max_width)) || 
	    			((height > min_height) && (height < max_height))){
        	within_tol_ibboxes.add(ibbox);
		} else {
			outside_tol_ibboxes.add(ibbox);
		}
	}
	// Now put the two lists to return into an array and return that
	DList[] ret = new DList[2];
	ret[0] = within_tol_ibboxes;
	ret[1] = outside_tol_ibboxes;
	return ret;
    }
	
    /**
	 * <filterIBBoxesBySizeTolAND> -- this method partitions a given ArrayList of IBoundingBoxes
	 * into two ArrayLists, with the first one's elements all with both width and height
	 * within the specified max and min range values and the second one's elements all 
	 * outside of this range (i.e. they are either smaller than min or larger than max).  
     *
     */
	public static <T extends IBoundingBox> ArrayList<T>[] filterIBBoxesBySizeTolAND( ArrayList<T> ibbox_list, float min_width, float max_width, float min_height, float max_height)
	{
		ArrayList<T> within_tol_bboxes = new ArrayList<T>();
        ArrayList<T> outside_tol_bboxes = new ArrayList<T>();
        ArrayList[] ret = new ArrayList[2];
        
        float width, height;
        Iterator<T> ibbox_iterator = ibbox_list.iterator();
        while (ibbox_iterator.hasNext()) {
        	T ibbox = ibbox_iterator.next();
        	
        	width = ibbox.getLR_X() - ibbox.getUL_X();
        	height = ibbox.getLR_Y() - ibbox.getUL_Y();
        	
        	// The bounds are strict at both ends, so a width equal to min_width or max_width is
        	// outside.
        	if ((width > min_width) && (width < max_width) && 
    			(height > min_height) && (height < max_height))
        	{
            	within_tol_bboxes.add(ibbox);
            } else {
            	outside_tol_bboxes.add(ibbox);
            }
    	}
        
        ret[0] = within_tol_bboxes;
        ret[1] = outside_tol_bboxes;
        return ret;
    }
	
	/**
	 * <filterIBBoxesBySizeTolOR> -- this method partitions a given ArrayList of IBoundingBoxes
	 * into two ArrayLists, with the first one's elements all with either width or height
	 * within the specified max and min range values and the second one's elements all 
	 * outside of this range (i.e. they are either smaller than min or larger than max).  
     *
     */
	public static <T extends IBoundingBox> ArrayList<T>[] filterIBBoxesBySizeTolOR( ArrayList<T> ibbox_list, float min_width, float max_width, float min_height, float max_height)
	{
		ArrayList<T> within_tol_bboxes = new ArrayList<T>();
        ArrayList<T> outside_tol_bboxes = new ArrayList<T>();
        ArrayList[] ret = new ArrayList[2];
        
        float width, height;
        Iterator<T> ibbox_iterator = ibbox_list.iterator();
        while (ibbox_iterator.hasNext()) {
        	T ibbox = ibbox_iterator.next();
        	
        	width = ibbox.getLR_X() - ibbox.getUL_X();
        	height = ibbox.getLR_Y() - ibbox.getUL_Y();
        	
        	// The bounds are strict at both ends. One dimension in range is enough.
        	if (((width > min_width) && (width < max_width)) || 
    			((height > min_height) && (height < max_height))) {
        		within_tol_bboxes.add(ibbox);
            } else {
            	outside_tol_bboxes.add(ibbox);
            }
    	}
        
        ret[0] = within_tol_bboxes;
        ret[1] = outside_tol_bboxes;
        return ret;
    }
    
	/**
     * <filterIBBoxesBySize> -- this method partitions a given DList of IBoundingBoxes
     * into four(4) DLists--based on each's height and width.  The threshold values
     * for each are given in width_threshold and height_threshold.
     *
     * @param ibbox_list - DList of IBoundingBoxes to partition
     * @param width_threshold - width threshold for the partition
     * @param height_threshold - height threshold for the partition
     * @return DList[] 0 = bb ibboxes, 1 = ba ibboxes, 2 = ab ibboxes, 3 = aa ibboxes where
     * 'b' means below threshold, and 'a' means above (first letter width, second height).
     * I.e. ba means below width threshold but above height threshold, etc.
     */
    public static DList[] filterIBBoxesBySize( DList ibbox_list, float width_threshold, float height_threshold)
	{
		DList[] ret = new DList[4];
		DList ret_bb = new DList();
		DList ret_ba = new DList();
		DList ret_ab = new DList();
		DList ret_aa = new DList();
		float width, height;
		IBoundingBox ibbox;
		Enumeration iterator = ibbox_list.elements();
		while (iterator.hasMoreElements()) {
	    	ibbox = (IBoundingBox)iterator.nextElement();
	    	width = ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX();
	    	height = ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY();
	    	// A value equal to its threshold counts as above.
	    	if (width < width_threshold) {
			if (height < height_threshold) {
		    	ret_bb.add(ibbox);
			} else {
		    	ret_ba.add(ibbox);
			}
	    	} else {
			if (height < height_threshold) {
		    	ret_ab.add(ibbox);
			} else {
		    	ret_aa.add(ibbox);
			}
	    	}
		}
		ret[0] = ret_bb;
		ret[1] = ret_ba;
		ret[2] = ret_ab;
		ret[3] = ret_aa;
		return ret;
    }

	/**
	 * Returns the subset of objects in the passed DList whose BoundingBoxes all have both 
	 * width AND height values within the AND'ed range given.
	 */
	public static DList filterIBBoxesBySizeRangeAND(DList ibbox_list, float min, float max)
	{
		DList ret = new DList();
		IBoundingBox ibbox;
                Enumeration iterator = ibbox_list.elements();
                while (iterator.hasMoreElements()) 
		{
                    ibbox = (IBoundingBox)iterator.nextElement();
                    // One min/max pair bounds both dimensions, inclusive at both ends.
                    if	(((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) >= min) && 
                        ((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) <= max) && 
                        ((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) >= min) && 
                        ((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) <= max)) 
                    {
                        ret.add(ibbox);
                    }
                }
                return ret;
	 }
	
	/**
	 * Returns the subset of objects in the passed DList whose BoundingBoxes have either 
	 * width OR height values within the OR'ed range given.
	 */
	public static DList filterIBBoxesBySizeRangeOR(DList ibbox_list, float min, float max)
	{
		DList ret = new DList();
		IBoundingBox ibbox;
		Enumeration iterator = ibbox_list.elements();
		while (iterator.hasMoreElements()) 
		{
			ibbox = (IBoundingBox)iterator.nextElement();
			// One min/max pair bounds both dimensions, inclusive at both ends. One dimension in
			// range is enough.
			if	((((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) >= min) && 
					((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) <= max)) || 
					(((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) >= min) && 
							((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) <= max)))
			{
				ret.add(ibbox);
			}
		}
		return ret;
	}
	
	/**
	 * filterIBBoxesBySizeRangeAND returns the subset of objects in the passed ArrayList 
	 * whose BoundingBoxes all have both 
	 * width AND height values within the AND'ed range given.
	 */
	public static <T extends IBoundingBox> ArrayList<T> filterIBBoxesBySizeRangeAND(ArrayList<T> ibbox_list, float min, float max)
	{
		ArrayList<T> ret = new ArrayList<T>();
		Iterator<T> iterator = ibbox_list.iterator();
        while (iterator.hasNext()) 
		{
            T ibbox = iterator.next();
            if	(((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) >= min) && 
            		((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) <= max) && 
                    ((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) >= min) && 
                    ((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) <= max)) 
            {
                ret.add(ibbox);
            }
        }
        return ret;
	 }
	
	/**
	 * Returns the subset of objects in the passed ArrayList whose BoundingBoxes have either 
	 * width OR height values within the OR'ed range given.
	 */
	public static <T extends IBoundingBox> ArrayList<T> filterIBBoxesBySizeRangeOR(ArrayList<T> ibbox_list, double min, double max)
	{
		ArrayList<T> ret = new ArrayList<T>();
		Iterator<T> iterator = ibbox_list.iterator();
		while (iterator.hasNext()) 
		{
			T ibbox = iterator.next();
			if	((((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) >= min) && 
					((ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX()) <= max)) || 
					(((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) >= min) && 
							((ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY()) <= max)))
			{
				ret.add(ibbox);
			}
		}
		return ret;
	}
	
	public static <T extends IBoundingBox> ArrayList<T>[] filterIBBoxesByHeight( ArrayList<T> ibbox_list, float min_height, float max_height)
    {
        ArrayList<T> within_tol = new ArrayList<T>();
        ArrayList<T> outside_tol = new ArrayList<T>();
        ArrayList[] ret = new ArrayList[2];
        
        float height;
        Iterator<T> iterator = ibbox_list.iterator();
		while (iterator.hasNext())	
		{
			T ibbox = iterator.next();
			height = ibbox.getBoundingBoxLowerRightY() - ibbox.getBoundingBoxUpperLeftY();
			// Inclusive at both ends.
			if (height >= min_height && height <= max_height) {
				within_tol.add(ibbox);
			} else {
				outside_tol.add(ibbox);
			}
		}
        
        ret[0] = within_tol;
        ret[1] = outside_tol;
		return ret;
	}
	
	public static <T extends IBoundingBox> ArrayList<T>[] filterIBBoxesByWidth( ArrayList<T> ibbox_list, float min_width, float max_width)
	{
        ArrayList<T> within_tol = new ArrayList<T>();
        ArrayList<T> outside_tol = new ArrayList<T>();
        ArrayList[] ret = new ArrayList[2];
        
        float width;
        Iterator<T> iterator = ibbox_list.iterator();
        while(iterator.hasNext())	
		{
			T ibbox = iterator.next();
			width = ibbox.getBoundingBoxLowerRightX() - ibbox.getBoundingBoxUpperLeftX();
			// Inclusive at both ends.
			if (width >= min_width && width <= max_width) {
				within_tol.add(ibbox);
			} else {
				outside_tol.add(ibbox);
			}
		}
        
        ret[0] = within_tol;
        ret[1] = outside_tol;
		return ret;
	}
	
	/**
     * <filterIBBoxesByArea> -- this method partitions a given DList of IBoundingBoxes
     * into two DLists--based on each's area.  The threshold value for the area is 
     * given as area_threshold.
     * @param ibbox_list
     * @param area_threshold
     * @return DList[] 0 = ibboxes_below_threshold, 1 = ibboxes_above_threshold
     */
    public static DList[] filterIBBoxesByArea( DList ibbox_list, float area_threshold)
	{
		DList[] ret = new DList[2];
		DList ret_below_th = new DList();
		DList ret_above_th = new DList();
	
		Enumeration iterator = ibbox_list.elements();
		while (iterator.hasMoreElements()) 	
		{
			IBoundingBox ibbox = (IBoundingBox)iterator.nextElement();
			float area = (ibbox.getLR_Y() - ibbox.getUL_Y()) * (ibbox.getLR_X() - ibbox.getUL_X());
			// An area equal to the threshold goes to the below list.
			if (area <= area_threshold) {
				ret_below_th.add(ibbox);
			} else {
				ret_above_th.add(ibbox);
			}
		}
		ret[0] = ret_below_th;
		ret[1] = ret_above_th;
		return ret;
	}
    
    public static DList[] filterIBBoxesByArea( DList ibbox_list, float min_area, float max_area)
	{
        DList within_tol_ibboxes = new DList();
        DList outside_tol_ibboxes = new DList();
        float width, height, area;
        IBoundingBox ibbox;
        Enumeration iterator = ibbox_list.elements();
        while (iterator.hasMoreElements()) {
	    	ibbox = (IBoundingBox)iterator.nextElement();
	    	width = ibbox.getLR_X() - ibbox.getUL_X();
	    	height = ibbox.getLR_Y() - ibbox.getUL_Y();
	    	area = width * height;
	    	// Areas equal to min_area or max_area are within tolerance.
	    	if ((area < min_area) || (area > max_area)) {
	    		outside_tol_ibboxes.add(ibbox);
			} else {
				within_tol_ibboxes.add(ibbox);	
			}
        }
        DList[] ret = new DList[2];
        ret[0] = within_tol_ibboxes;
        ret[1] = outside_tol_ibboxes;
        return ret;
	}
	
	/**
	 * This method partitions a given ArrayList of IBoundingBoxes
	 * into two ArrayLists, using the intersection proportion and a threshold 
	 * value. Elements of ibbox_list that overlap some box of ibbox_to_overlap_list
	 * by more than the threshold go to the first list, all others to the second.
     *
     */
	public static <T extends IBoundingBox, S extends IBoundingBox> ArrayList<T>[] filterIBBoxesByBBoxListOverlap(ArrayList<T> ibbox_list, ArrayList<S> ibbox_to_overlap_list, float intersect_proportion_threshold)
	{
		ArrayList<T> within_tol = new ArrayList<T>();
        ArrayList<T> outside_tol = new ArrayList<T>();
        ArrayList[] ret = new ArrayList[2];
        
        for(Iterator<T> iterator = ibbox_list.iterator(); iterator.hasNext(); ) {
        	boolean overlap = false;
            T ibbox = iterator.next();
			for(Iterator<S> iterator_bb = ibbox_to_overlap_list.iterator(); iterator_bb.hasNext() ;) {
				S bb = iterator_bb.next();
				// The first overlap partner strictly above the threshold is enough. An empty
				// overlap list sends every box to the outside list, and each input box lands in
				// exactly one list.
				if(figureIntersectProportion(ibbox,bb) > intersect_proportion_threshold) {
					within_tol.add(ibbox);
					overlap = true;
					break;
				}
			}
			if(!overlap) {
				outside_tol.add(ibbox);
			}
        }
        
        ret[0] = within_tol;
        ret[1] = outside_tol;
		return ret;
	}
	
	/**
	 * This method partitions a given ArrayList of IBoundingBoxes
	 * into two ArrayLists, using a horizontal overlap metric and a threshold 
	 * value. Elements of ibbox_list that intersect some box of ibbox_to_overlap_list
	 * with a signed horizontal overlap above the threshold or negative go to the
	 * first list, all others to the second.
     *
     */
	public static <T extends IBoundingBox, S extends IBoundingBox> ArrayList<T>[] filterIBBoxesByHorizontalBoxListOverlap(ArrayList<T> ibbox_list, ArrayList<S> ibbox_to_overlap_list, float intersect_proportion_threshold)
	{
		ArrayList<T> within_tol = new ArrayList<T>();
        ArrayList<T> outside_tol = new ArrayList<T>();
        ArrayList[] ret = new ArrayList[2];
        
        for(Iterator<T> iterator = ibbox_list.iterator(); iterator.hasNext(); ) {
        	boolean overlap = false;
            T ibbox = iterator.next();
			for(Iterator<S> iterator_bb = ibbox_to_overlap_list.iterator(); iterator_bb.hasNext() ;) {
				S bb = iterator_bb.next();
				if(BoundingBox.intersectBoundingBoxes(ibbox, bb) == null) {
					continue;
				} else{
					float overlap_proportion =  figureHorizOverlapProportionWithSign(ibbox,bb);
					// A negative value accepts every case-5 overlap, whatever the threshold.
					if((overlap_proportion > intersect_proportion_threshold) || (overlap_proportion < 0)) {
						within_tol.add(ibbox);
						overlap = true;
						break;
					}
				}
				
			}
			
			if(!overlap) {
				outside_tol.add(ibbox);
			}
        }
        
        ret[0] = within_tol;
        ret[1] = outside_tol;
		return ret;
	}
	
	public Point2D[] getEdgeCenters() {
		// Indices 0 to 3 are edge midpoints (top, right, bottom, left). Indices 4 to 7 are corners
		// (UL, UR, LR, LL).
		Point2D.Float[] p = new Point2D.Float[8];
		
		p[0] = new Point2D.Float((getUL_X() + getLR_X()) / 2.0f, getUL_Y());
		p[1] = new Point2D.Float(getLR_X(), (getUL_Y() + getLR_Y()) / 2.0f);
		p[2] = new Point2D.Float((getUL_X() + getLR_X()) / 2.0f, getLR_Y());
		p[3] = new Point2D.Float(getUL_X(), (getUL_Y() + getLR_Y()) / 2.0f);
		p[4] = new Point2D.Float(getUL_X(), getUL_Y());
		p[5] = new Point2D.Float(getLR_X(), getUL_Y());
		p[6] = new Point2D.Float(getLR_X(), getLR_Y());
		p[7] = new Point2D.Float(getUL_X(), getLR_Y());
		
		return p;
	}
	
	
	public Line2D[] getEdges() {
		Line2D.Float[] p = new Line2D.Float[4];
		
		// The edges run top, right, bottom, left, each starting where the previous one ends.
		p[0] = new Line2D.Float(getUL_X(), getUL_Y(), getLR_X(), getUL_Y());
		p[1] = new Line2D.Float(getLR_X(), getUL_Y(), getLR_X(), getLR_Y());
		p[2] = new Line2D.Float(getLR_X(), getLR_Y(), getUL_X(), getLR_Y());
		p[3] = new Line2D.Float(getUL_X(), getLR_Y(), getUL_X(), getUL_Y());
		
		return p;
	}
	
	public static  BoundingBox findLeftMostBB(DList object_list)
	{
		Object object;
		Enumeration iterator = object_list.elements();
		float minx = Float.MAX_VALUE;
		BoundingBox bb = new BoundingBox();
		while (iterator.hasMoreElements()) {
			object = iterator.nextElement();
			if (!(object instanceof IBoundingBox)) {
		    	DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
		    	return null;
	    	} else {
	    		// The strict comparison keeps the first of equal minima. An empty list gives the
	    		// invalid default box, and any non-box element gives null. The object's own box is
	    		// returned, not a copy.
	    		if(minx > ((IBoundingBox)object).getBoundingBoxUpperLeftX()) {
	    			minx = ((IBoundingBox)object).getBoundingBoxUpperLeftX();
	    			bb = ((IBoundingBox)object).getBoundingBox();
	    		}
	    	}
		}
		return bb;
	}
	
 	public static BoundingBox findRightMostBB(DList object_list)
 	{
 		Object object;
 		Enumeration iterator = object_list.elements();	
 		float maxx = -Float.MAX_VALUE;
 		BoundingBox bb = new BoundingBox();
 		while (iterator.hasMoreElements()) {
 	    object = iterator.nextElement();
		if (!(object instanceof IBoundingBox)) {
	    	DebugOutput.println("Warning: " + object.getClass().getName() + " doesn't implement IBoundingBox");
	    	return null;
		} else {
			// Same rules as findLeftMostBB, using the right edge.
			if(maxx < ((IBoundingBox)object).getBoundingBoxLowerRightX()) {
				maxx = ((IBoundingBox)object).getBoundingBoxLowerRightX();
				bb = ((IBoundingBox)object).getBoundingBox();
			}
		}
    	}
    	return bb;
		
	}
 	
 	
 	public static BoundingBox unionBoundingBoxesWithHorizontalOverlappedPortion(BoundingBox bbox_A, BoundingBox bbox_B)
 	{
 		float uly,lly,llx,ulx;
 		// The result takes the union of the x ranges and the overlap of the y ranges. Ranges that
 		// only touch give zero height, which is widened to 0.1. Boxes disjoint in y return null.
 		if (bbox_A.getLR_Y() < bbox_B.getUL_Y()) {
 			return null; //if there is no overlapped portion, just return null.
 		} else if (bbox_A.getUL_Y() > bbox_B.getLR_Y()) {
 			return null;
 		} else {
 			ulx = Math.min(bbox_A.getUL_X(), bbox_B.getUL_X());
 			llx = Math.max(bbox_A.getLR_X(), bbox_B.getLR_X());
 			uly = Math.max(bbox_A.getUL_Y(), bbox_B.getUL_Y());
 			lly = Math.min(bbox_A.getLR_Y(), bbox_B.getLR_Y());
 			BoundingBox bbox = new BoundingBox(ulx, uly, llx, lly);
 			bbox.ensureNonzeroBBoxDimensions();
 			return bbox;
 		}
 			
 	}
 	
 	//ibbox_B only overlaps with the vertical center part of ibbox_A. 
 	//Split each bbox in bbs_list to remove these overlapping.
 	public static DList splitBoundingBoxesToRemoveHorizontalOverLapping(DList bbs, IBoundingBox ibbox_B) {
	    DList splitedbbs = new DList();
	    Enumeration iterator = bbs.elements();
	    float uly,lly;
	    while (iterator.hasMoreElements()) {
	      BoundingBox ibbox_A = (BoundingBox) iterator.nextElement();
	      if(intersectBoundingBoxes(ibbox_A, ibbox_B) == null) {
	      	splitedbbs.add(ibbox_A);
	      } else {
	      	// Elements must be BoundingBox instances because of the cast. Non-intersecting boxes
	      	// are passed through as the same object.
	      	if((ibbox_A.getUL_Y() >= ibbox_B.getUL_Y()) && (ibbox_A.getLR_Y() <= ibbox_B.getLR_Y())){
	      	    //ibbox_B covers the whole vertical extent of ibbox_A, drop this bbox.
	      	 	continue; 
	      	} else {
	      		// The parts of A above and below B's y range are kept. For example A y 0..20
	      		// against B y 5..10 gives pieces 0..5 and 10..20.
	      		uly = Math.max(ibbox_A.getUL_Y(), ibbox_B.getUL_Y());
	      	    lly = Math.min(ibbox_A.getLR_Y(), ibbox_B.getLR_Y()); 
	      	  	if(ibbox_A.getUL_Y() < uly) {
	      	  		BoundingBox bbox = new BoundingBox(ibbox_A.getUL_X(), ibbox_A.getUL_Y(), ibbox_A.getLR_X(), uly);
	      	  		bbox.ensureNonzeroBBoxDimensions();
	      	  		splitedbbs.add(bbox);
	      	  	}
	      	  	if(ibbox_A.getLR_Y() > lly) {
	      	  		BoundingBox bbox = new BoundingBox(ibbox_A.getUL_X(), lly, ibbox_A.getLR_X(), ibbox_A.getLR_Y());
	      	  		bbox.ensureNonzeroBBoxDimensions();
	      	  		splitedbbs.add(bbox);
	      	  	}
	      	 }
	      }
	    }
	    return splitedbbs;
  	}
	
 	public static BoundingBox removeVerticalOverLapping(BoundingBox bbox_A, BoundingBox bbox_B) {
		// case 1: the right edge of bbox_B lies within bbox_A's x range; keep the part right of bbox_B
 		if(bbox_B.getLR_X() >= bbox_A.getUL_X() && bbox_B.getLR_X() <= bbox_A.getLR_X()) {
 			BoundingBox new_bbox = new BoundingBox(bbox_B.getLR_X(), bbox_A.getUL_Y(), bbox_A.getLR_X(), bbox_A.getLR_Y());
 			new_bbox.ensureNonzeroBBoxDimensions();
 			return new_bbox;
 		} else if(bbox_B.getUL_X() >= bbox_A.getLR_X()) {
 			//case 2: bbox_B starts at or right of the right edge of bbox_A
 			BoundingBox new_bbox = new BoundingBox(bbox_A.getUL_X(), bbox_A.getUL_Y(), bbox_B.getUL_X(), bbox_A.getLR_Y());
 			new_bbox.ensureNonzeroBBoxDimensions();
 			return new_bbox;
 		} else {
 			// case 3: no handling, just return bbox_A
 			return bbox_A;
 		}
	}
 	
 	/** <writeBoundingBoxesToTextFile>
   	 * Writes the bounding boxes to a text file, one line per box:
   	 * "ul_x ul_y lr_x lr_y".
   	 */
   	public static boolean writeBoundingBoxesToTextFile(String file_path, DList ibbox_list) {
   		PrintWriter pw = null;
   		BufferedWriter bw;
   		File file = new File(file_path);
   		try {
   			// An existing file is overwritten.
   			FileWriter fw = new FileWriter(file);
   			bw = new BufferedWriter(fw);
   			pw = new PrintWriter(bw);
   		} catch (Exception e) {
   			DebugOutput.println("unable to open file writer for " + file_path + " : " + e.getMessage());
   			return false;
   		}
   		
   		IBoundingBox ibbox;
   		Enumeration iterator = ibbox_list.elements();
   		while (iterator.hasMoreElements()) {	
   			ibbox = (IBoundingBox) iterator.nextElement();
   			float ul_x = ibbox.getUL_X();
   			float ul_y = ibbox.getUL_Y();
   			float lr_x = ibbox.getLR_X();
   			float lr_y = ibbox.getLR_Y();
   			pw.println(ul_x + " " + ul_y + " " + lr_x + " " + lr_y );
   		}
   		try {
		   	// Closing the BufferedWriter also closes the FileWriter under it.
		   	bw.flush();
		   	bw.close();
   		} catch (Exception e) {
   			DebugOutput.println("problem closing bw for " + file_path + " : " + e.getMessage());
   			return false;
   		}
   		return true;
   	}
    //Check if a line segment intersects any edge of this bbox.
    public boolean isIntersectWithLineSegment(LineSegment lnseg)
    {
    	
    	Point ulpt = new Point(this.getUL_X(),this.getUL_Y());
    	Point llpt = new Point(this.getUL_X(),this.getLR_Y());
    	Point lrpt = new Point(this.getLR_X(),this.getLR_Y());
    	Point urpt = new Point(this.getLR_X(),this.getUL_Y());
    	
    	LineSegment   leftEdge = new LineSegment(ulpt,llpt);
		LineSegment botEdge = new LineSegment(llpt,lrpt);
		LineSegment rightEdge = new LineSegment(lrpt,urpt);
		LineSegment   topEdge = new LineSegment(ulpt,urpt);
		
    	// Only the four edges are tested, so the answer depends on the segment meeting an edge
    	// rather than on lying inside.
    	if (LineSegment.intersectionOfTwoLineSegments(lnseg,leftEdge) != null)
    	{	
    		return true;
    	}
    	
    	if (LineSegment.intersectionOfTwoLineSegments(lnseg,botEdge) != null)
    	{	
    		return true;
    	}
    	    	
    	if (LineSegment.intersectionOfTwoLineSegments(lnseg,rightEdge) != null)
    	{	
    		return true;
    	}
    	
    	if (LineSegment.intersectionOfTwoLineSegments(lnseg,topEdge) != null)
    	{	
    		return true;
    	}
    	
    	return false;
    }
    
    
    public boolean isPassThroughWithLineSegmentVertically(LineSegment lnseg) {
    	if(isIntersectWithLineSegment(lnseg)) {  //only a segment that intersects the bbox can pass through it
    		float minY = Math.min(lnseg.m_f_y1, lnseg.m_f_y2);
    		float maxY = Math.max(lnseg.m_f_y1, lnseg.m_f_y2);
    		// The segment must reach strictly beyond both the top and the bottom.
    		if((minY < this.m_f_upperLeftY) && (maxY > this.m_f_lowerRightY)) {
    			return true;
    		}
    	}
    	return false;
    }
    
  public boolean isPassThroughWithLineSegmentHorizontally(LineSegment lnseg) {
    	if(isIntersectWithLineSegment(lnseg)) {  //only a segment that intersects the bbox can pass through it
    		float minX = Math.min(lnseg.m_f_x1, lnseg.m_f_x2);
    		float maxX = Math.max(lnseg.m_f_x1, lnseg.m_f_x2);
    		// The segment must reach strictly beyond both the left and the right.
    		if((minX < this.m_f_upperLeftX) && (maxX > this.m_f_lowerRightX)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public Rectangle rectangle() {
        return rectangle(this);
    }
    
    /**
     * Corner and size are rounded separately, so the far edge can shift. For example ul 1.4 and lr
     * 3.6 give x 1 and width round(2.2) = 2, so the right edge lands at 3, not 4.
     */
    public static Rectangle rectangle(IBoundingBox b) {
        return new Rectangle(Math.round(b.getBoundingBoxUpperLeftX()), Math.round(b.getBoundingBoxUpperLeftY()),
                             Math.round(b.getBoundingBoxLowerRightX()-b.getBoundingBoxUpperLeftX()), Math.round(b.getBoundingBoxLowerRightY()-b.getBoundingBoxUpperLeftY()));
    }
    
    public boolean equals(Object obj)
    {
    	if (obj == null)
    		return false;
    		
    		if (this == obj) return true;
    		
    		if (obj instanceof BoundingBox) {
    			BoundingBox cust = (BoundingBox)obj;
    			// The four corners are compared exactly as floats. Validity is not compared.
    			if(cust.getUL_X() == this.getUL_X() && cust.getLR_X() == this.getLR_X() && cust.getUL_Y() == this.getUL_Y() && cust.getLR_Y() == this.getLR_Y()){
    				return true;
    			}else{
    				return false;
    			}
    			
    		} else {
    			return false;
    		}
    }
      
    public String constructXMLString (int indent) 
	{
		return constructXMLString(indent, 2); //default 2 digits
	}
    
    public String constructXMLString (int indent, int precision_digits) 
	{
    	// The attribute names must stay in step with parseBoundingBoxFromDOMNode.
    	String string = new String(Util.getNSpacesString(indent) + "<BBox ul_x=\"" + Util.truncateFloatString(getUL_X(), precision_digits) +
		    "\" ul_y=\"" + Util.truncateFloatString(getUL_Y(), precision_digits) + "\" lr_x=\"" + Util.truncateFloatString(getLR_X(), precision_digits) +
		    "\" lr_y=\"" + Util.truncateFloatString(getLR_Y(), precision_digits) + "\"/>\n");
		return string;
	}
    
	public static BoundingBox parseBoundingBoxFromDOMNode(Node bbox_node)
	{
		String ul_x_str = DOMUtils.getNodeAttributeOfName(bbox_node, "ul_x");
		String ul_y_str = DOMUtils.getNodeAttributeOfName(bbox_node, "ul_y");
		String lr_x_str = DOMUtils.getNodeAttributeOfName(bbox_node, "lr_x");
		String lr_y_str = DOMUtils.getNodeAttributeOfName(bbox_node, "lr_y");
		// A malformed number makes Float.parseFloat throw NumberFormatException. The float
		// constructor keeps zero-size boxes as given.
		float ul_x = Float.parseFloat(ul_x_str);
		float ul_y = Float.parseFloat(ul_y_str);
		float lr_x = Float.parseFloat(lr_x_str);
		float lr_y = Float.parseFloat(lr_y_str);
		BoundingBox bbox = new BoundingBox(ul_x, ul_y, lr_x, lr_y);
		return bbox;
	}
	
	public static int[][] computeProjectionProfilesOfIBBoxes(Collection<? extends IBoundingBox> ibbox_col, int width, int height)
	{
		int[][] res  = new int[2][];
		int[] horiz_profile_array = new int[height];
		int[] vert_profile_array = new int[width];
		Iterator<? extends IBoundingBox> ibbox_iterator = ibbox_col.iterator();
		while (ibbox_iterator.hasNext()) {
			IBoundingBox ibbox = ibbox_iterator.next();
			// Rounded ends are both inclusive. For example x 2.4..4.6 adds one to columns 2
			// through 5. All coordinates must round into 0..width-1 and 0..height-1, or an
			// ArrayIndexOutOfBoundsException is thrown.
			int xx_stop = Fmath.round(ibbox.getLR_X());
			for(int xx=Fmath.round(ibbox.getUL_X()); xx<=xx_stop; xx++)
				vert_profile_array[xx]++;
			int yy_stop = Fmath.round(ibbox.getLR_Y());
			for(int yy=Fmath.round(ibbox.getUL_Y()); yy<=yy_stop; yy++)
				horiz_profile_array[yy]++;
		}
		// res[0] is indexed by y (one count per row) and res[1] by x (one count per column).
		res[0] = horiz_profile_array;
		res[1] = vert_profile_array;
		return res;
	}
	
	protected interface IXMark {
		// depending on the mark type, we will add to the active set 
		// or compute intersection.
		// The parameters to multiple dispatch methods are sorted_xs, 
		// active_set (set of active boxes) and inter_set.
		void action( SortedSet<IXMark> sorted_xs, 
				Set<IBoundingBox> active_set, Set<IBoundingBox> inter_set);
		/**
		 * The x coordinate at which this mark is processed during the sweep.
		 */
		float getValue();
		IBoundingBox getBBox();
	}

	/** Shows the box in the given colour: the colour's RGB is the view mode, as in s.red. */
	public Object view(int i_perspective, java.awt.Color color) {
		return view((long) i_perspective, color.getRGB() & 0xffffffL);
	}

}
