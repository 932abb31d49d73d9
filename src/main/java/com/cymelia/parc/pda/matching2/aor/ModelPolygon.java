package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * This is a subclass of ModelDef that is composed/instantiated as a
 * segmented polygon of <code>ModelCurvilinearObject</code>s joined by
 * moving corner junctions, which can be used during the process of
 * map matching in order to represent a corresponding group of data
 * curvilinear objects.
 */
public class ModelPolygon extends ModelDef
{

  /**
   * Not final: the constructor lays out every new polygon from this pose, so reassigning it
   * changes all polygons built afterwards. Its length of 150 becomes a radius of 75 in
   * initializeToOverallPose.
   */
  public static Pose initial_overall_pose =
			new Pose ( 400.0f , 100.0f , 0.0f , 150.0f , 1.0f );
  
  public DList m_mco_list;
  public DList m_met_list;
  public DList m_mj_list;


	/**
	 * constructor, given the number of ModelCurvilinearObject segments
	 * making up the polygon.
	 *
	 * @param n_segments	The number of ModelCurvilinearObject segments
	 * making up the polygon
	 */
	public ModelPolygon ( int n_segments )
  {
    super ();
    setSelfSelectable ( true );

	// the polygon is composed such that a single
	// junction will continuously be defined to be linked according
	// to its "tail-end" to the "head-end" of one mco, and linked
	// according to its "head-end" to the "tail-end" of the next mco.

	initializeModelSlotsAndLinkages ( n_segments );
    // Must follow initializeModelSlotsAndLinkages, because it reads m_mco_list. With n_segments
    // below 1 the lists stay null, and m_mco_list.size() there throws NullPointerException.
    initializeToOverallPose ( initial_overall_pose );
  }

  /**
   * This routine initializes each ModelSlot (the ModelCurvilinearObjects,
   * their ends and the ModelJunctions), and sets up their mutual linkages
   * into a closed polygon.
   */
  public void initializeModelSlotsAndLinkages ( int n_segments )
  {
	// the polygon is composed such that a single
	// junction will continuously be defined to be linked according
	// to its "tail-end" to the "head-end" of one mco, and linked
	// according to its "head-end" to the "tail-end" of the next mco.

	// if n_segments is less than 1, don't bother elaborating
	if ( n_segments < 1 )
		return;

	// make the DLists that will contain the model segments being constructed
    m_mco_list = new DList ();
    m_met_list = new DList ();
    m_mj_list = new DList ();

	// start by having one mco
	ModelCurvilinearObject last_mco =
			new ModelCurvilinearObject ( this );
	ModelCurvilinearObject first_mco = last_mco; // remembered to close the polygon at the end

    m_mco_list.add ( last_mco );
    m_met_list.add ( last_mco.getTailEnd () );
    m_met_list.add ( last_mco.getHeadEnd () );

	// add additional segments
	int segment_number;
	ModelJunction mjunction;

	// Starts at 2 because the first mco already exists. For n segments this adds n-1 junctions and
	// 2(n-1) ends, so m_met_list ends up with 2n ends.
	for ( segment_number = 2 ; segment_number <= n_segments ; segment_number ++ ) {
		ModelCurvilinearObject next_mco =
				new ModelCurvilinearObject ( this , true );
  
		m_mco_list.add ( next_mco );
		m_met_list.add ( next_mco.getTailEnd () );
		m_met_list.add ( next_mco.getHeadEnd () );

        mjunction = new ModelJunction ( this , ModelJunction.MJ_TYPE_L );
		m_mj_list.add ( mjunction );

		mjunction.linkShapeModelEnd (
				last_mco.getHeadEnd () ,
				1
			);

		mjunction.linkShapeModelEnd (
				next_mco.getTailEnd () ,
				0
			);

		last_mco = next_mco;

	} // end add additional segments


  
    // The closing junction joins the last head to the first tail, giving n junctions for n
    // segments. With one segment it links the single mco's head to its own tail.
    mjunction = new ModelJunction ( this , ModelJunction.MJ_TYPE_L );
    m_mj_list.add ( mjunction );

	mjunction.linkShapeModelEnd (
		last_mco.getHeadEnd () ,
		1
	  );

		mjunction.linkShapeModelEnd (
				first_mco.getTailEnd () ,
				0
			);
  
  	// Order here is mcos, then ends, then junctions. describe rebuilds the list in the same order.
  	m_supporting_model_slot_list = Util.append (
				m_mco_list , Util.append (
				m_met_list , m_mj_list ) );

  } // initializeModelSlotsAndLinkages


	/**
	 * initializeToOverallPose ()
	 * This routine initializes the overall pose for the model polygon.
	 *
	 * This is a method that
	 * does a major simultaneous reorientation of the model slots in a
	 * Model, bringing them back to order and to a particular radius around
	 * some center.
	 *
	 * @param overall_pose	The pose by which to initialize the Model's SCO's
	 */
	public void initializeToOverallPose ( Pose overall_pose )
	{
		int n_segments = m_mco_list.size ();
		float or = overall_pose.getOr ();

		// the radius of the circle from which to circumscribe the polygon
		float r = overall_pose.getLength () / 2;

		// dtheta is the angle between each successive corner of the polygon
		// (according to the number of segments).
		float dtheta = 2 * (float) Math.PI / n_segments;
		// next, compute the segment length
		float segment_length = 2 * r * Fmath.tan ( dtheta / 2 );

		// The y term is subtracted, so a growing angle turns the other way from the y axis. Each
		// mco is centred on the circle at angle or.
		float x = overall_pose.getXf() + r * Fmath.cos ( or ) ;
		float y = overall_pose.getYf() - r * Fmath.sin ( or ) ;

		// Pose would be derived from r and or.
		Enumeration iterator = m_mco_list.elements ();
		while ( iterator.hasMoreElements () ) {
			ModelCurvilinearObject mco = (ModelCurvilinearObject) iterator.nextElement () ;
			mco.setPose ( new Pose (
					x , y ,
					// the mco should be perpendicular to the angle of a corner,
					// i.e., the aor of the mco should be for the corner angle
					// minus 90 degrees.
					or - (float) Math.PI/2 ,
					segment_length ,
					0.1f
				) );

			// Each later segment sits dtheta further round in decreasing angle. The list order
			// therefore matches the head-to-tail linkage order.
			or = or - dtheta;
			x = overall_pose.getXf() + r * Fmath.cos ( or ) ;
			y = overall_pose.getYf() - r * Fmath.sin ( or ) ;

		}

		// now re-construct the junctions based on where the previously manufactured mco's ends are
		iterator = m_mj_list.elements ();
		while ( iterator.hasMoreElements () ) {
			ModelJunction mjunction = (ModelJunction) iterator.nextElement () ;
			// Runs only after every mco has its pose, since junction poses come from the linked
			// mco ends.
			mjunction.initializePoseFromLinkedModelSlotEnds ( false );
		}

		// Set after the slots are laid out. The bounding box is computed last from the finished
		// model.
		m_pose_delegate = new Pose ( overall_pose );
		initializeBoundingBox ();

	} // end initializeToOverallPose


  	/**
	 * re-initializes the poses of all junctions from their linked model ends
	 *
	 * @param b_reassign_met_linkage passed on to each junction's
	 *  initializePoseFromLinkedModelSlotEnds
	 */
	public void reinitializeMJsPoses ( boolean b_reassign_met_linkage )
	{
		Enumeration iterator = m_mj_list.elements ();
		while ( iterator.hasMoreElements () ) {
			ModelJunction mjunction = (ModelJunction) iterator.nextElement () ;
			mjunction.initializePoseFromLinkedModelSlotEnds ( b_reassign_met_linkage );
		}

	} // end reinitializeMJsPoses


	/**
	 * Needs at least one mco. The loop prints one group per further mco and takes ends from the
	 * start of m_met_list. The one junction left over after the loop is printed at the end.
	 */
	public void describe ()
	{
		Enumeration mco_iterator = m_mco_list.elements ();
		ModelCurvilinearObject mco = (ModelCurvilinearObject)(mco_iterator.nextElement ());
		DebugOutput.print ( toString () + "  " + mco.toString () );
		Enumeration mj_iterator = m_mj_list.elements ();
		Enumeration met_iterator = m_met_list.elements ();

		while ( mco_iterator.hasMoreElements () )
		{
			mco = (ModelCurvilinearObject)(mco_iterator.nextElement ());
			ModelJunction mj = (ModelJunction)(mj_iterator.nextElement ());
			ModelEndToken met1 = (ModelEndToken)(met_iterator.nextElement ());
			ModelEndToken met2 = (ModelEndToken)(met_iterator.nextElement ());
			DebugOutput.print ( " " + met1.toString () + " " + mj.toString () + " " + met2.toString () + " " + mco.toString () );
		}

		ModelJunction mj = (ModelJunction)(mj_iterator.nextElement ());
		DebugOutput.println ( " " + mj.toString () );

        // A side effect of printing: the supporting slot list is rebuilt, in the same order as in
        // initializeModelSlotsAndLinkages.
        m_supporting_model_slot_list = Util.append (
				m_mco_list , Util.append (
				m_met_list , m_mj_list ) );

	} // end describe ()


	/**
	 * Order is mcos, junctions, ends. That differs from m_supporting_model_slot_list, which holds
	 * mcos, ends, junctions.
	 */
	public DList gall () {
		DList all_list =
				Util.append (
				m_mco_list ,
				Util.append ( m_mj_list ,
				m_met_list ) );
		return all_list;
	}
	
	/**
	 * Mcos and junctions only; the ends are left out.
	 */
	public DList gal () {
		DList all_list =
				Util.append ( m_mco_list , m_mj_list );
		return all_list;
	}
	
	/**
	 * Take a "picture" of its current state and return it without
	 * affecting the state of this object. It is almost like
	 * a copy constructor, but offset according to the given
	 * x_offset and y_offset parameters.
	 */
	public ModelPolygon duplicateSelf ( float x_offset , float y_offset )
	{
		// Deep copy by serialization, so every object reachable from this model must be
		// serializable.
		ModelPolygon duplicate_mpg = (ModelPolygon) (Util.cloneBySerialization ( this ));
		// need to sever the pointers between the data it was mapped
		// onto since after the deep cloning the now new ModelSlots,
		// MJs, etc. point to nothing since
		// the DataSlots (nor the "adjacent" data gobs) were not actually
		// serialized/cloned.
		duplicate_mpg.withdrawSlotsMappingsOntoData ();
		// Offset applied only after the copy's data mappings are withdrawn; the original is not
		// moved.
		duplicate_mpg.translate ( x_offset , y_offset );
		return duplicate_mpg;
	}

	/**
	 * Same as duplicateSelf, but returned as ModelDef for callers working with the base type.
	 */
	public ModelDef duplicateSelfMDef ( float x_offset , float y_offset )
	{
		ModelPolygon duplicate_mpg = (ModelPolygon) (Util.cloneBySerialization ( this ));
		// need to sever the pointers between the data it was mapped
		// onto since after the deep cloning the now new ModelSlots,
		// MJs, etc. point to nothing since
		// the DataSlots (nor the "adjacent" data gobs) were not actually
		// serialized/cloned.
		duplicate_mpg.withdrawSlotsMappingsOntoData ();
		duplicate_mpg.translate ( x_offset , y_offset );
		return duplicate_mpg;
	}

  
}
