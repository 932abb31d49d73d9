package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.Random;

public class ModelPolyline extends ModelDef
{

  /**
   * Not final: every polyline built afterwards is laid out from this pose. Its length of 150 is
   * split evenly over the segments.
   */
  public static Pose m_initial_overall_pose =
			new Pose ( 200.0f , 100.0f , 0.0f , 150.0f , 0.1f );
  
  public DList m_mco_list;
  public DList m_met_list;
  public DList m_mj_list;


	/**
	 * constructor, given the number of ModelCurvilinearObject segments
	 * making up the polyline.
	 */
	public ModelPolyline ( int n_segments )
  {
    super ();
    setSelfSelectable ( true );

	// the polyline is composed such that a single
	// junction will continuously be defined to be linked according
	// to its "tail-end" to the "head-end" of one mco, and linked
	// according to its "head-end" to the "tail-end" of the next mco.

	initializeModelSlotsAndLinkages ( n_segments );
    // Must follow initializeModelSlotsAndLinkages, because it reads m_mco_list. With n_segments
    // below 1 the lists stay null, and m_mco_list.size() there throws NullPointerException.
    initializeToOverallPose ( m_initial_overall_pose );

  } // ModelPolyline constructor

  /**
   * This routine initializes each ModelSlot (the ModelCurvilinearObjects,
   * their ends and the ModelJunctions), and sets up their mutual linkages
   * into an open polyline with a junction at each free end.
   */
  public void initializeModelSlotsAndLinkages ( int n_segments )
  {
	// the polyline is composed such that a single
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
			new ModelCurvilinearObject ();

    m_mco_list.add ( last_mco );
    m_met_list.add ( last_mco.getTailEnd () );
    m_met_list.add ( last_mco.getHeadEnd () );

	ModelJunction mjunction;

	// junction at the free tail end of the first mco
	mjunction = new ModelJunction ( this , ModelJunction.MJ_TYPE_F );
	m_mj_list.add ( mjunction );

	mjunction.linkShapeModelEnd (
			last_mco.getTailEnd () ,
			0
		);

	// add additional segments

	int segment_number;
	// Starts at 2 because the first mco already exists. Each pass adds one mco, its two ends and
	// one interior junction.
	for ( segment_number = 2 ; segment_number <= n_segments ; segment_number ++ )
	{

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

	// junction at the free head end of the last mco
		mjunction = new ModelJunction ( this , ModelJunction.MJ_TYPE_F );

	// Appended last, so m_mj_list runs from the tail-free junction through the interior ones to
	// this head-free one.
	m_mj_list.add ( mjunction );

		mjunction.linkShapeModelEnd (
			last_mco.getHeadEnd () ,
			0
		  );

	// Order here is mcos, then ends, then junctions.
	m_supporting_model_slot_list = Util.append (
				m_mco_list , Util.append (
				m_met_list , m_mj_list ) );

  } // initializeModelSlotsAndLinkages


	/**
	 * initializeToOverallPose ()
	 * This routine initializes the overall pose for the model polyline.
	 *
	 * This is a method that
	 * does a major simultaneous reorientation of the model slots in a
	 * Model, laying the segments out along the overall pose with small
	 * random offsets.
	 *
	 * @param overall_pose	The pose by which to initialize the Model's SCO's
	 */
	public void initializeToOverallPose ( Pose overall_pose )
	{
		// A new unseeded Random on each call, so repeated layouts of the same pose differ.
		Random random=new Random();
		float x_delta,y_delta;

		int n_segments = m_mco_list.size ();
		float or = overall_pose.getOr ();

		// the length of each segment
		float length = overall_pose.getLength () / n_segments;

		// Centre of the first segment. Example: the default pose with 3 segments gives a length of
		// 50. The start is then (75 - 25) = 50 back along or, at x = 150, y = 100.
		float x = overall_pose.getXf() - (overall_pose.getLength () / 2 - length / 2) * Fmath.cos ( or ) ;
		float y = overall_pose.getYf() + (overall_pose.getLength () / 2 - length / 2) * Fmath.sin ( or ) ;

		Enumeration iterator = m_mco_list.elements ();
		while ( iterator.hasMoreElements () ) {
			ModelCurvilinearObject mco = (ModelCurvilinearObject) iterator.nextElement () ;
			mco.setPose ( new Pose (
					x , y ,
					or ,
					length ,
					0.1f
				) );

			// add random parameter to the polyline shape,
			x_delta=random.nextInt(10)-5;
			y_delta=random.nextInt(10)-5;

			// Each step moves one length along or, the same direction as the start offset.
			x = x + length * Fmath.cos ( or ) + x_delta;
			y = y - length * Fmath.sin ( or ) + y_delta;
		}

		// now re-construct the junctions based on where the previously manufactured mco's ends are
		iterator = m_mj_list.elements ();
		while ( iterator.hasMoreElements () ) {
			ModelJunction mjunction = (ModelJunction) iterator.nextElement () ;
			// Runs only after every mco has its pose, since junction poses come from the linked
			// mco ends.
			mjunction.initializePoseFromLinkedModelSlotEnds ( false );
		}

		// The model pose comes from initializePose here, not from overall_pose.
		initializePose ();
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
	 * Needs at least one mco. Groups start from the second mco and pair with junctions and ends
	 * from the start of their lists. The junctions left over after the loop are not printed.
	 */
	public void describe ()
	{

		Enumeration mco_iterator = m_mco_list.elements ();

		ModelCurvilinearObject mco =
				(ModelCurvilinearObject) ( mco_iterator.nextElement () );
		DebugOutput.print ( toString () + "  " + mco.toString () );

		Enumeration mj_iterator = m_mj_list.elements ();
		Enumeration met_iterator = m_met_list.elements ();

			while ( mco_iterator.hasMoreElements () )
			{
		
			mco =
					(ModelCurvilinearObject) ( mco_iterator.nextElement () );
			ModelJunction mj =
					(ModelJunction) ( mj_iterator.nextElement () );
			ModelEndToken met1 =
					(ModelEndToken) ( met_iterator.nextElement () );
			ModelEndToken met2 =
					(ModelEndToken) ( met_iterator.nextElement () );
		
			DebugOutput.print ( " " +
					met1.toString () + " " +
					mj.toString () + " " +
					met2.toString () + " " +
					mco.toString ()
				);
			}

		DebugOutput.println ( " " );

	} // end describe ()


	/**
	 * Order is mcos, junctions, ends, unlike the supporting slot list (mcos, ends, junctions).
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
	public ModelPolyline duplicateSelf ( float x_offset , float y_offset )
	{
		// Deep copy by serialization, so every object reachable from this model must be
		// serializable.
		ModelPolyline duplicate_mpl = (ModelPolyline) (Util.cloneBySerialization ( this ));
		// need to sever the pointers between the data it was mapped
		// onto since after the deep cloning the now new ModelSlots,
		// MJs, etc. point to nothing since
		// the DataSlots (nor the "adjacent" data gobs) were not actually
		// serialized/cloned.
		duplicate_mpl.withdrawSlotsMappingsOntoData ();
		duplicate_mpl.translate ( x_offset , y_offset );
		return duplicate_mpl;
	}

	/**
	 * Same as duplicateSelf, but returned as ModelDef for callers working with the base type.
	 */
	public ModelDef duplicateSelfMDef ( float x_offset , float y_offset )
	{
		ModelPolyline duplicate_mpl = (ModelPolyline) (Util.cloneBySerialization ( this ));
		// need to sever the pointers between the data it was mapped
		// onto since after the deep cloning the now new ModelSlots,
		// MJs, etc. point to nothing since
		// the DataSlots (nor the "adjacent" data gobs) were not actually
		// serialized/cloned.
		duplicate_mpl.withdrawSlotsMappingsOntoData ();
		duplicate_mpl.translate ( x_offset , y_offset );
		return duplicate_mpl;
	}

  
} // end of class ModelPolyline
