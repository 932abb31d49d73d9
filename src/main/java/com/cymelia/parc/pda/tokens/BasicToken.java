/*
 * Holds a location-and-orientation pose together with a bounding box so the pair can be moved as
 * one token. Most constructors build the pose first and derive the box from it; the bounding-box
 * constructor works the other way, copying the box and deriving a horizontal pose from it. The
 * rigid transforms apply each move to both pose and box so they stay aligned, while the
 * single-field setters touch only the pose. Static helpers turn lists of points, boxes or poses
 * into token lists and collect each token's location as a sample point linked back to its token.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;

import java.util.Enumeration;

/**
 * basic token with a pose and a bounding box
 */
public class BasicToken extends RufConcreteObject implements ITokenPose, IRigidPoseTransform, IDelaunay, IVoronoiRidgeSegment
{
	/**
	 * These are per-instance fields, so they are set before any constructor body runs and can be
	 * used there; the scale default is passed through TokenGeometry.scaleToSizeLength before it
	 * becomes the pose length.
	 */
	float	default_x_loc			= 100.0f, 
			default_y_loc			= 100.0f, 
			default_orientation		= 0.0f, 
			default_scale_loc		= 1.0f, 
			default_aspect_ratio	= 1.0f; 

	static final long serialVersionUID = -2624165137930692761L;

	public BasicToken()
	{
		m_pose = new Pose(default_x_loc, default_y_loc, default_orientation, TokenGeometry.scaleToSizeLength(default_scale_loc), default_aspect_ratio);
		// The box is built from the pose, so the pose has to be assigned before this line.
		m_bbox = new BoundingBox(m_pose);
	}
	
	public BasicToken(IPoint ipoint)
	{
		m_pose = new Pose(ipoint.getXf(), ipoint.getYf(), default_orientation, TokenGeometry.scaleToSizeLength(default_scale_loc), default_aspect_ratio);
		m_bbox = new BoundingBox(m_pose);
	}
	
	public BasicToken(float x, float y, float or, float scale_loc, float aspect_ratio)
	{
		m_pose = new Pose(x, y, or, TokenGeometry.scaleToSizeLength(scale_loc), aspect_ratio);
		m_bbox = new BoundingBox(m_pose);
	}
	
	public BasicToken(float x, float y, float or, float scale_loc)
	{
		m_pose = new Pose(x, y, or, TokenGeometry.scaleToSizeLength(scale_loc), default_aspect_ratio);
		m_bbox = new BoundingBox(m_pose);
	}

	public BasicToken(int x, int y, float or, float scale_loc)
	{
		m_pose = new Pose((float) x, (float) y, or, TokenGeometry.scaleToSizeLength(scale_loc), default_aspect_ratio);
		m_bbox = new BoundingBox(m_pose);
	}

	public BasicToken(Pose pose)
	{
		// The caller's Pose is stored as is, not copied, so later changes to that object move this
		// token's pose while the box keeps the shape it got here.
		m_pose = pose;
		m_bbox = new BoundingBox(m_pose);
	}
	
	public BasicToken(IBoundingBox ibbox)
	{
		m_bbox = new BoundingBox(ibbox);
		// The order is reversed here: the box is copied first and the pose is derived from it with
		// a horizontal orientation.
		m_pose = new Pose(m_bbox, Geometry.HORIZONTAL);
	}
	
	
	
	// --------------- ITokenPose methods -----------------
	
	public Pose getPose()
	{
		return m_pose;
	}

	public void setXLoc(float x_loc)
	{
		// Only the pose moves; m_bbox keeps its old position until one of the transforms below is
		// used.
		m_pose.setX(x_loc);
	}
	
	public void setYLoc(float y_loc)
	{
		m_pose.setY(y_loc);
	}
	
	public void setLoc(float x_loc, float y_loc)
	{
		m_pose.setX(x_loc);
		m_pose.setY(y_loc);
	}
	
	public void setPoseOr(float or)
	{
		m_pose.setOr(or);
	}
	
	public void setPoseScaleLoc(float scale_loc)
	{
		// The value is a scale setting, not a length; it is converted the same way as in the
		// constructors.
		m_pose.setLength(TokenGeometry.scaleToSizeLength(scale_loc));
	}
	
	// --------------- ITokenPose methods -----------------
	
	
	// --------------- IRigidPoseTransform methods -----------------
	public float getXf()
	{
		return m_pose.getXf();
	}
	
	public float getYf()
	{
		return m_pose.getYf();
	}

	public void translate(float dx, float dy)
	{
		// Pose and box get the same offset so they stay aligned.
		m_pose.translate(dx, dy);
		m_bbox.translate(dx, dy);
	}

	public void rotate(float dtheta, Point pivot)
	{
		m_pose.rotate(dtheta, pivot);
		m_bbox.rotate(dtheta, pivot);
	}

	public void scale(float mag_factor, Point center)
	{
		m_pose.scale(mag_factor, center);
		m_bbox.scale(mag_factor, center);
	}
	
	public void getDefaultPivotCenter(Point pivot)
	{
		// Writes into the caller's Point instead of allocating one, unlike the overload below.
		pivot.setX(getXLoc());
		pivot.setY(getYLoc());
	}

	public Point getDefaultPivotCenter()
	{
		Point pivot_center = new Point(getXLoc(), getYLoc());
		return pivot_center;
	}
	
	
	// --------------- IVoronoiRidgeSegment methods -----------------
	public float distanceTo(float i_x, float i_y)
	{
		// Measures only to the pose centre, so the size of the bounding box does not affect the
		// result.
		return Geometry.twoPointDistance(i_x, i_y, m_pose.getXf(), m_pose.getYf());
	}
	
	
	/**
	 * constructs a DList of BasicToken, one located at each point
	 * 
	 * @param ipoint_list a list of IPoint elements
	 * @return the result DList, containing one BasicToken per IPoint
	 */
	public static DList ipointsToBasicTokens(DList ipoint_list)
	{
		Enumeration iterator = ipoint_list.elements();
		DList bt_list = new DList();
		while (iterator.hasMoreElements())
		{
			IPoint ipoint = (IPoint) iterator.nextElement();
			// Each element must be an IPoint or the cast throws; an empty input list gives an
			// empty result list.
			BasicToken bt = new BasicToken(ipoint);
			bt_list.add(bt);
		}
		return bt_list;
	}
	
	/**
	 * constructs a DList of BasicToken, one for each bounding box
	 * 
	 * @param ibbox_list a list of IBoundingBox elements
	 * @return the result DList, containing one BasicToken per IBoundingBox
	 */
	public static DList iBBoxesToBasicTokens(DList ibbox_list)
	{
		Enumeration iterator = ibbox_list.elements();
		DList bt_list = new DList();
		while (iterator.hasMoreElements())
		{
			IBoundingBox ibbox = (IBoundingBox) iterator.nextElement();
			BasicToken bt = new BasicToken(ibbox);
			bt_list.add(bt);
		}
		return bt_list;
	}
	
	/**
	 * constructs a DList of BasicToken, one for each pose
	 * 
	 * @param pose_list a list of Pose elements
	 * @return the result DList, containing one BasicToken per Pose
	 */
	public static DList posesToBasicTokens(DList pose_list)
	{
		Enumeration iterator = pose_list.elements();
		DList bt_list = new DList();
		while (iterator.hasMoreElements())
		{
			Pose pose = (Pose) iterator.nextElement();
			BasicToken bt = new BasicToken(pose);
			bt_list.add(bt);
		}
		return bt_list;
	}
	
	// ------------------- sampling ---------------------------------
	public static DList gatherBTsSamplePoints(DList bt_list)
	{
		DList result_list = new DList();
		for (Enumeration iterator = bt_list.elements(); iterator.hasMoreElements();)
		{
			BasicToken bt = (BasicToken) iterator.nextElement();
			Point point = new Point(bt.getXLoc(), bt.getYLoc());
			// The owner link lets code that receives only the point find the token it was sampled
			// from.
			point.setOwningObject(bt);
			result_list.add(point);
		}
		return result_list;
	}

}
