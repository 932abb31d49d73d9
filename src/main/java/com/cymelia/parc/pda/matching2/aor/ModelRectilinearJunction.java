package com.cymelia.parc.pda.matching2.aor;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The model-side counterpart of a rectilinear junction. It is built either from an abstract type
 * alone or by wrapping a data MatchableRectilinearJunctionObject.
 */
public class ModelRectilinearJunction extends RufConcreteObject
{

  // keep track of the type of this corner, i.e., slope
  // orientation of "neighboring" corner segments
  public int m_type;

  // keep track of the number of ends it has
  public int m_degree;

  /**
   * One ModelEndToken per data end, across all directions. The same tokens also sit in
   * m_end_orientation_to_model_end_mapping.
   */
  public DList mrj_MET_list;

  // the data junction object encapsulated by this model junction;
  // set by the constructor taking a MatchableRectilinearJunctionObject
  public MatchableRectilinearJunctionObject m_mapped_matchable_rect_junction_object;

  // One DList of ModelEndTokens per end orientation (index in the array),
  // filled from the mapped junction object's orientation-to-end mapping.
  public DList[] m_end_orientation_to_model_end_mapping;

    /**
	 * Index mapping of the ends of this junction.
	 */
	public int[] mrj_i_end_mapping;

	/**
	 * This is kept track of for use in an algorithm where each model
	 * configuration is stored in a relational structure indexed by integers.
	 * When the m_i_temp_index value is -1,
	 * it indicates that no index has been assigned yet, therefore
	 * setTempIndex () should be used
	 * to set it appropriately before queried via getTempIndex ().
	 */
	public int m_i_temp_index;
 

// the following are the MRJ types, "F" is short for "free", "L" is short
//  for "L-junction type", and "T" is short for "T-junction."

  static public final int MJ_TYPE_F_W = 0;
  static public final int MJ_TYPE_F_N = 1;
  static public final int MJ_TYPE_F_E = 2;
  static public final int MJ_TYPE_F_S = 3;

  static public final int MJ_TYPE_L_EN = 4;
  static public final int MJ_TYPE_L_SE = 5;
  static public final int MJ_TYPE_L_WS = 6;
  static public final int MJ_TYPE_L_WN = 7;

  static public final int MJ_TYPE_T_WEN = 8; // down_T
  static public final int MJ_TYPE_T_SEN = 9; // left_T
  static public final int MJ_TYPE_T_WSE = 10; // up_T
  static public final int MJ_TYPE_T_WSN = 11; // right_T

  static public final int MJ_TYPE_cross = 12;

  /**
   * Indexed by the MJ_TYPE_ constants 0 to 12. Entry order must match their values, or describe
   * prints the wrong name.
   */
  static public final String[] ms_primitive_type_string_array =
      { "left_end" ,  // aka "F-W"
        "up_end" , // aka "F-N"
        "right_end" , // aka "F-E"
        "down_end" , // aka "F-S"

        "ur_L" , // aka "L-EN"
        "lr_L" , // aka "L-SE"
        "ll_L" , // aka "L-WS"
        "ul_L" , // aka "L-WN"

        "down_T" , // aka "T-WEN"
        "left_T" , // aka "T-SEN"
        "up_T" , // aka "T-WSE"
        "right_T" , // aka "T-WSN"

        "cross" };
  

  /**
   * constructor for manufacturing a ModelRectilinearJunction that corresponds
   * to abstract type definitions
   */
  public ModelRectilinearJunction ( int type )
  {
	// type indexes MatchableRectilinearJunctionObject.ms_junction_type_to_degree_array, so it must
	// be a valid index there. This constructor leaves the mapped object null, so describe and
	// getMapped* cannot be used on such an instance.
	m_type = type;
	m_degree = MatchableRectilinearJunctionObject.ms_junction_type_to_degree_array [ type ];
	mrj_MET_list = new DList ();
	// -1 marks that no index has been assigned yet.
	setTempIndex ( -1 );

  }
 

  /**
   * constructor for encapsulating an instantiated a_matchableRectilinearJunctionObject
   * which is connected to others in an ensemble (possibly just one of an ensemble)
   */
  public ModelRectilinearJunction ( MatchableRectilinearJunctionObject a_matchableRectilinearJunctionObject )
  {
	m_mapped_matchable_rect_junction_object = a_matchableRectilinearJunctionObject;
    m_type = a_matchableRectilinearJunctionObject.m_type;
	// -1 marks that no index has been assigned yet.
	setTempIndex ( -1 );

	// When the data object has no orientation mapping, m_degree stays 0 and both end containers
	// stay null.
	if ( a_matchableRectilinearJunctionObject.m_end_orientation_to_end_mapping != null )
	{
		m_degree = a_matchableRectilinearJunctionObject.m_degree;
		mrj_MET_list = new DList ();
		// request resources for the housing of the ModelEndTokens sorted
		// according to their orientation
    	m_end_orientation_to_model_end_mapping = new DList [ 4 ];
    	for ( int i = 0 ; i < 4 ; i ++ )
			m_end_orientation_to_model_end_mapping [ i ] = new DList ();
    	// copy of the data junction's end list (not used further)
		ArrayList temp_MRJO_end_list = null;
		if ( a_matchableRectilinearJunctionObject.m_end_list != null )
			temp_MRJO_end_list = (ArrayList) (a_matchableRectilinearJunctionObject.m_end_list.clone ());

		if ( a_matchableRectilinearJunctionObject.m_end_orientation_to_end_mapping != null )
		{
			// request resources for the housing of the ModelEndTokens sorted
		  // according to their orientation
			m_end_orientation_to_model_end_mapping = new DList [ 4 ];
		    for ( int i = 0 ; i < 4 ; i ++ )
				m_end_orientation_to_model_end_mapping [ i ] = new DList ();
      
			// Cloning the array copies only the array. The ArrayLists inside are the data object's
			// own, and are only read here.
			ArrayList [] temp_direction_to_end_mapping = (ArrayList []) (a_matchableRectilinearJunctionObject.m_end_orientation_to_end_mapping.clone ());

			// map data end to model end at orientation direction (position in array)
			for ( int direction = 0 ; direction < temp_direction_to_end_mapping.length ; direction ++ )
			{
		      	Iterator<EndToken> et_iterator = temp_direction_to_end_mapping [ direction ].iterator ();
				while ( et_iterator.hasNext () )
				{
					SimpleEndToken end =
							(SimpleEndToken) ( et_iterator.next () );
					ModelEndToken model_end = new ModelEndToken ( end );

					// Each new model end goes into both the flat list and the bucket for its
					// direction.
					mrj_MET_list.add ( model_end );
				
					m_end_orientation_to_model_end_mapping [ direction ].add ( model_end );
				
				}
				
			} // end foreach direction
			
		} // if m_end_orientation_to_end_mapping != null

	} // if m_end_orientation_to_end_mapping != null

	// Back link from the data object. A later wrapper built on the same object replaces it.
	a_matchableRectilinearJunctionObject.m_mrjo_mapped_model_rect_junction = this;
	// The same BoundingBox object as the data junction, so changes to either box show in both.
	m_bbox = a_matchableRectilinearJunctionObject.m_bbox;
	m_pose = new Pose ( m_bbox , Geometry.HORIZONTAL );

  }


	public void describe ()
	{
		// Needs the wrapping constructor, since it dereferences the mapped object. m_type must
		// also be in 0 to 12.
		DebugOutput.println (
				"tempIndex " + m_i_temp_index +
				" type: " + m_type + " : " + ms_primitive_type_string_array [ m_type ] +
				" loc: (" + m_mapped_matchable_rect_junction_object.getXLoc () + " , " +
	  				m_mapped_matchable_rect_junction_object.getYLoc () + ")" +
				""
			);
  
	} // end describe ()


  /**
   * getType ()
   * Get the type of the ModelJunction it corresponds to
   * @returns The type of the ModelJunction
   */
  public int getType ()
  {
	return m_type;
  }


  /**
   * getDegree ()
   * Get the degree of the ModelJunction it corresponds to
   * @returns The degree of the ModelJunction
   */
  public int getDegree ()
  {
	return m_degree;
  }



	/**
	 * setTempIndex ( )
	 * Sets the index of this junction used in an algorithm where each model
	 * configuration is stored in a relational structure indexed by integers.
	 * @param this_mj_index The insertion index of this proxy model configuration
	 * used in the indexing algorithm
	 */
	public void setTempIndex ( int this_mj_index )
	{
		m_i_temp_index = this_mj_index;

	} // end setTempIndex ()


	/**
	 * getTempIndex ()
	 * Gets the index of this junction used in an algorithm where each model
	 * configuration is stored in a relational structure indexed by integers.
	 * @return The insertion index of this proxy model configuration
	 * used in the indexing algorithm, or -1 if none was set
	 */
	public int getTempIndex ()
	{
		return m_i_temp_index;
	}
	
  /**
   * getMappedXLoc ()
   * Get the x-coordinate of the mapped MatchableRectilinearJunctionObject
   * @returns The x-coordinate of the mapped MatchableRectilinearJunctionObject
   */
  public float getMappedXLoc ()
  {
	// Throws NullPointerException on an instance built from a type alone, since no object is
	// mapped.
	return m_mapped_matchable_rect_junction_object.getXLoc ();
  }

  /**
   * getMappedYLoc ()
   * Get the y-coordinate of the mapped MatchableRectilinearJunctionObject
   * @returns The y-coordinate of the mapped MatchableRectilinearJunctionObject
   */
  public float getMappedYLoc ()
  {
	return m_mapped_matchable_rect_junction_object.getYLoc ();
  }


	/**
	 * getMRJO
	 * gets the actual data MatchableRectilinearJunctionObject whose attributes this
   *  construct represents.
	 * @return The actual data MatchableRectilinearJunctionObject that this MC represents.
	 */
	public MatchableRectilinearJunctionObject getMRJO ()
	{
		return m_mapped_matchable_rect_junction_object;
	}
  
}
