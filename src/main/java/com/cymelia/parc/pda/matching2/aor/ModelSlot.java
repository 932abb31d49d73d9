package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.TokenGeometry;

import java.util.Enumeration;

/**
 * This is an abstract class that represents a RufObject that is a part
 * (slot) of a ModelDef.
 * Each ModelSlot has a Pose and a bounding box, knows its parent model,
 * and can be mapped onto a corresponding data RufConcreteObject.
 */
public abstract class ModelSlot extends RufObject  implements IModelSlot
{

	/**
	 * The "pose" of the model slot, which is kept as a delegate.
	 */
    public Pose m_pose_delegate;
 
  	/**
	 * The bounding box delegate of the ModelSlot.
	 */
    public BoundingBox m_bbox;

	/**
	 * The Model that contains this model slot
	 */
	public ModelDef m_parent_model;
	
	/**
	 * Null until setMappedRCO is called. Subclasses decide when withdrawMappingOntoData clears it.
	 */
	public RufConcreteObject m_mapped_rco;


	/**
	 * constructor
	 * @param parent_model_def The Model that contains or will contain
	 * this ModelSlot
	 */
    public ModelSlot ( ModelDef parent_model_def )
  {
    super ();

	m_parent_model = parent_model_def;

    setSelfSelectable ( true );

  } // ModelSlot ( ModelDef parent_model )

	/**
	 * Each subclass chooses which data objects in data_list qualify, and records the mapping.
	 */
	public abstract void mapOntoNearestData ( DList data_list );


	/**
	 * get Parent Model
	 * @return The model that contains this model slot
	 */
	public ModelDef getParentModel ()
	{
		return m_parent_model;
	}

	public abstract void withdrawMappingOntoData ();

	/**
	 * @return The RufConcreteObject that this MS is
	 * associated with.
	 */
    public RufConcreteObject getMappedRCO ()
	{
		return m_mapped_rco;
	}


	/**
	 * @param rco The target RufConcreteObject that this MS will be
	 * associated with.
	 */
    public void setMappedRCO ( RufConcreteObject rco )
	{
		m_mapped_rco = rco;
	}


	/**
	 * returnNearestPoseRCOOfType	finds and returns the RCO in the given
	 * 	rco list that is of the specified class type that is nearest
	 * 	in Pose (gross-measured similarity) to this model slot's pose.
	 * 	<p>
	 * 	This is accomplished by finding the rco whose pose has the
	 * 	lowest distance "cost" given by Pose.twoPoseGrossSimilarityCost(..)
	 *
	 * @param class_type The class type of the RufConcreteObject that should
	 * 	be returned.
	 * @param rco_list A list of RCOs to search.
	 * @return The RCO in the given rco list that is nearest
	 * 	in Pose to this model slot, or null if none of the given
	 * 	class type is found.
	 */
	public RufConcreteObject returnNearestPoseRCOOfType (
				Class class_type , DList rco_list
			)
  	{

		Enumeration iterator = rco_list.elements ();

		// Only candidates costing less than 100000 can be chosen. Null is returned for an empty
		// list, for no element of class_type, or when every match costs at least that.
		RufConcreteObject best_rco = null;
		// large initial cost to kick things off
		float best_cost = 100000.0f;

		while ( iterator.hasMoreElements () )
		{
			// go through the list and consider each RCO in list
			Object object = iterator.nextElement ();
			// Exact class equality: instances of subclasses of class_type are skipped. A null
			// element would throw here.
			if ( object.getClass () == class_type )
			{
				RufConcreteObject rco = (RufConcreteObject) object;

				// compute its Pose assessed distance ("cost")
				// to this slot's pose
				float this_cost = Pose.twoPoseGrossSimilarityCost ( m_pose_delegate ,
                                                  rco.getPose () , false );

				// if the cost is less than the lowest so far,
				// keep it and its rco as the best match thus far
				if ( this_cost < best_cost )
				{
					// Strict comparison, so among equal costs the earliest candidate in the list
					// is kept.
					best_cost = this_cost;
       				best_rco = rco;
				}

			} // if these are the same class
		} // foreach

		// the best RCO among all considered
		return best_rco;

	} // returnNearestPoseRCOOfType ()


	// access methods
	public float getXLoc () { return (m_pose_delegate.getXf ()); }
	public float getYLoc () { return (m_pose_delegate.getYf ()); }
	/**
	 * Returns the pose delegate itself as a Point, so moving the returned point moves this slot.
	 */
	public Point getLoc () { return (Point) (m_pose_delegate); }
	public float getPoseOr () { return (m_pose_delegate.getOr ()); }
	/**
	 * Derived from the pose length through TokenGeometry, not stored separately.
	 */
	public float getPoseScaleLoc () { return (TokenGeometry.sizeLengthToScale ( m_pose_delegate.getLength () )); }
	/**
	 * Size and length are the same value here.
	 */
	public float getPoseSize () { return (m_pose_delegate.getLength ()); }
	public float getPoseLength () { return (m_pose_delegate.getLength ()); }
	public float getPoseWidth () { return (m_pose_delegate.getWidth ()); }
	public float getPoseAspectRatio () {
		  	return (m_pose_delegate.getAspectRatio ());
			}
	/**
	 * The live delegate, not a copy; callers changing it bypass the bounding box update.
	 */
	public Pose getPose () { return (m_pose_delegate); }


  // access methods
  public float getBoundingBoxUpperLeftX ()
  {
    return ( m_bbox.getBoundingBoxUpperLeftX () );
  }
  // access methods
  public float getUL_X () { return ( m_bbox.getBoundingBoxUpperLeftX () ); }

  public float getBoundingBoxUpperLeftY ()
  {
    return ( m_bbox.getBoundingBoxUpperLeftY () );
  }
  public float getUL_Y () { return ( m_bbox.getBoundingBoxUpperLeftY () ); }

  public float getBoundingBoxLowerRightX ()
  {
    return ( m_bbox.getBoundingBoxLowerRightX () );
  }
  public float getLR_X () { return ( m_bbox.getBoundingBoxLowerRightX () ); }

  public float getBoundingBoxLowerRightY ()
  {
    return ( m_bbox.getBoundingBoxLowerRightY () );
  }
  public float getLR_Y () { return ( m_bbox.getBoundingBoxLowerRightY () ); }

  /**
   * Simply set the upper left x coordinate of the encapsulated bounding box.
   *
   * @param f_x         float value representing new location of x coordinate
   */
  public void setBoundingBoxUpperLeftX ( float f_x )
  { m_bbox.setBoundingBoxUpperLeftX ( f_x ); }

  /**
   * Simply set the upper left y coordinate of the encapsulated bounding box.
   *
   * @param f_y         float value representing new location of y coordinate
   */
  public void setBoundingBoxUpperLeftY ( float f_y )
  { m_bbox.setBoundingBoxUpperLeftY ( f_y ); }

  /**
   * Simply set the lower right x coordinate of the encapsulated bounding box.
   *
   * @param f_x         float value representing new location of x coordinate
   */
  public void setBoundingBoxLowerRightX ( float f_x )
  { m_bbox.setBoundingBoxLowerRightX ( f_x ); }

  /**
   * Simply set the lower right y coordinate of the encapsulated bounding box.
   *
   * @param f_y         float value representing new location of y coordinate
   */
  public void setBoundingBoxLowerRightY ( float f_y )
  { m_bbox.setBoundingBoxLowerRightY ( f_y ); }

	public BoundingBox getBoundingBox () { return m_bbox; }
	/**
	 * Same object as getBoundingBox.
	 */
	public BoundingBox getBBox () { return m_bbox; }

	public boolean bboxIsValid () { return m_bbox.bboxIsValid (); }

	public boolean getIsValid () { return m_bbox.getIsValid (); }
	public void setIsValid ( boolean val ) { m_bbox.setIsValid ( val ); }
	
	public boolean containsPoint ( float x , float y )
	{
		return m_bbox.containsPoint ( x , y );
	}

	// access methods
	public boolean containsPoint ( Point point )
	{
		return m_bbox.containsPoint ( point );
	}


	/**
	 * translate ()
	 * This translates (delta_x, delta_y)
	 * @param f_x         float value representing delta_x
	 * @param f_y         float value representing delta_y
	 */
	public void translate ( float f_x , float f_y )
	{
		// A translation can be applied to the box directly. The rotation, scale and stretch
		// methods below instead rebuild the box from the pose.
		m_pose_delegate.translate ( f_x , f_y );
		m_bbox.translate ( f_x , f_y );
	}

  /**
   * rotate ()
   * This performs a rotation transformation of f_dtheta radians about the pivot.
   * @param f_dtheta         float value representing the angle of rotation (in radians) about pivot.
   * @param pivot         Position to rotate transform about.
   */
  public void rotate ( float f_dtheta , Point pivot )
  {
	m_pose_delegate.rotate ( f_dtheta , pivot );
	// The pose must change first, since the axis-aligned box is recomputed from the new pose
	// rather than transformed.
	m_bbox.updateBoundingBoxDelegateForPose ( m_pose_delegate );

  }


  /**
   * scale ()
   * This performs a size transformation of f_magFactor multiplier about the pivot.
   * @param f_magFactor         float value representing scaling multiplier.
   * @param pivot         Position to scale transform about.
   */
  public void scale ( float f_magFactor , Point pivot )
  {
	m_pose_delegate.scale ( f_magFactor , pivot );
	m_bbox.updateBoundingBoxDelegateForPose ( m_pose_delegate );

  }


  /**
   * stretchX ()
   * This performs a horizontal stretch transformation of x_scale_factor multiplier about the center.
   * @param x_scale_factor     float value representing horizontal stretch multiplier
   * @param center             Position to stretch transform about.
   */
  public void stretchX ( float x_scale_factor , Point center )
  {
	m_pose_delegate.stretchX ( x_scale_factor , center );
	m_bbox.updateBoundingBoxDelegateForPose ( m_pose_delegate );

  }


  /**
   * stretchY ()
   * This performs a vertical stretch transformation of y_scale_factor multiplier about the center.
   * @param y_scale_factor     float value representing vertical stretch multiplier
   * @param center             Position to stretch transform about.
   */
  public void stretchY ( float y_scale_factor , Point center )
  {
	m_pose_delegate.stretchY ( y_scale_factor , center );
	m_bbox.updateBoundingBoxDelegateForPose ( m_pose_delegate);

  }


  /**
   * stretch ()
   * This performs a stretch transformation of x_scale_factor (horizontally)
   * and y_scale_factor (vertically) multiplier about the center.
   * @param x_scale_factor     float value representing horizontal stretch multiplier
   * @param y_scale_factor     float value representing vertical stretch multiplier
   * @param center             Position to stretch transform about.
   */
  public void stretch ( float x_scale_factor , float y_scale_factor , Point center )
  {
	m_pose_delegate.stretch ( x_scale_factor , y_scale_factor , center );
    m_bbox.updateBoundingBoxDelegateForPose ( m_pose_delegate );

  }

	/**
	 * getDefaultPivotCenter ()
	 * 
	 * This gets the default pivot point for transformations
	 * from the Pose delegate.
	 * 
	 * @param pivot
	 *			The point in which to store the pivot center coordinates
	 */
  public void getDefaultPivotCenter ( Point pivot )
  {
	// Writes into the caller's point instead of returning a new one.
	m_pose_delegate.getDefaultPivotCenter ( pivot );
  }

	/**
	 * getDefaultPivotCenter ()
	 * 
	 * Gets the default pivot point for transformations
	 * from the Pose delegate.
	 * 
	 */
  public Point getDefaultPivotCenter ( )
  {
	return m_pose_delegate.getDefaultPivotCenter ();
  } // getDefaultPivotCenter ()


	/**
	 * @return The distance from the given point to this slot's pose location
	 */
	public float distanceTo ( float i_x , float i_y )
	{
		// Measured to the pose location, not to the nearest point of the bounding box.
		return Geometry.twoPointDistance ( i_x , i_y , m_pose_delegate.getXf () , m_pose_delegate.getYf () );

	} // end distanceTo ( i_x , i_y )

} // end class ModelSlot
