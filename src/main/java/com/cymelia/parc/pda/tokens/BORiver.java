package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.OrderedSetIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.geometry.RiverPoint;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.math.Fplot;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.BORiverSupportRole;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.ruf.RufBlob;
import com.cymelia.parc.pda.ruf.RufMolecule;
import com.cymelia.parc.pda.ruf.RufSpace;
import com.cymelia.parc.pda.ruf.RufTextGroup;
import com.cymelia.parc.pda.ruf.RufTextLine;
import com.cymelia.parc.pda.ruf.RufTextRun;
import com.cymelia.parc.pda.ruf.RufTextWord;
import com.cymelia.parc.pda.ruf.RufTreeNode;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/** This is a class for clusters of bitmap objects which are related as a
 * collective entity because they are strung together like beads along an airy
 * path.  Once formed, it is readily apparent that the quality known as
 * "riverness" holds throughout this group of bo entities, not just at the headmost
 * and tailmost bo token.  This fact is what we reason as making words easy
 * to see in text.
 *<p>
 * A river is a linear entity, and so extends (recursively) from an
 * icoConnector at the head end and to an icoConnector at the tail end.
 * The BitmapObject at the head end, according to a local affinity
 * link is "waiting"  for an icoconnector, and likewise the BitmapObject
 * at the tail end is "waiting" for a head icoconnector
 * as well.  The very tailmost BitmapObject
 * in a river is itself an icoConnector, with another waiting tail icoconnector,
 * and perhaps with a predecessor.
 * <p>
 */
public class BORiver extends CurvilinearObject
{

	// Interpretation of this river: TEXT_WORD_INTERP or TEXT_LINE_INTERP
   public int m_i_interp = TEXT_LINE_INTERP;

	/** Before being forged in the RufMolecule Factory, the river
 * keeps an ordered list of the BitmapObject entities which are its
 * constituents.
 */
   public DList m_member_bo_list;
		
	public DList m_isolated_member_bo_list;
	
	public DList m_member_bo_river_list;
	
	  /** Forward reference to the BitmapObject at the end of the
 * river segment where a head icoconnector waits to be luringly exposed.
 */
  public BitmapObject m_head_end_bo;

	  /**
	   * Analogous to the head_end_bo
	   */
  public BitmapObject m_tail_end_bo;

	/** Width will either evolve or be shaped by the 'river.
	 */
   public float m_head_end_width;

	/**
	   * Analogous to the head_end_width.
	   */
   public float m_tail_end_width;

	  /**
	   * The initial seed_bo is just the initial
	   * BitmapObject which was the germ for a river.  It
	   * may or may not remain a member of the river's member
	   * BitmapObjects.
	   */
	  public BitmapObject m_seed_bo;



    /**
     * m_i_interp starts at 1, so every river counts as a line until deliverWordGroups marks the
     * rivers it builds with TEXT_WORD_INTERP.
     */
    public static final int TEXT_WORD_INTERP = 0;
    public static final int TEXT_LINE_INTERP = 1;


  /**
   * Seeds a one-bo river at the bo's centre, with the head and tail ends on the same point facing
   * opposite ways. This constructor does not set m_pose, so fitPose must run before anything reads
   * it: extendHTAggressively, scoring, mopping up.
   */
  public BORiver( BitmapObject initial_bo, float initial_width,
						float initial_orientation )
    {
		RiverPoint initial_rpoint = new RiverPoint(
			   initial_bo.getXLoc(), initial_bo.getYLoc(),
			   initial_orientation, initial_width );
		
		m_seed_bo = initial_bo;
		
		setSupportSeq( new SupportSeq( initial_rpoint, false ) );  // not closed curve
		// The bbox is a square of half-side width around the seed centre. A centre of (50,40) with
		// width 6 gives (44,34) to (56,46).
		m_bbox = new BoundingBox( 
			  initial_bo.getXLoc() - initial_width, initial_bo.getYLoc() - initial_width, 
			  initial_bo.getXLoc() + initial_width, initial_bo.getYLoc() + initial_width );
		Arc arc = new Arc(
				initial_bo.getXLoc(), initial_bo.getYLoc(), initial_orientation, initial_width,
				0 );
		OrientedPoint op =
				new OrientedPoint( initial_bo.getXLoc(), initial_bo.getYLoc(), initial_orientation );
		m_head_end = new SimpleEndToken( arc, op );
		// Every end token gets this river as its primary parent. findAligningBORiverPairs recovers
		// the river from an end through getPrimaryParent, so any code that replaces an end must do
		// the same.
		m_head_end.setPrimaryParent( this );
		((SimpleEndToken) m_head_end).m_or = initial_orientation;
		// The tail orientation is the head orientation plus pi, brought back into range by
		// within_180_Bounds.
		float opp_or = Fmath.within_180_Bounds( initial_orientation + (float)Math.PI );
		arc = new Arc( initial_bo.getXLoc(), initial_bo.getYLoc(), opp_or, initial_width, 0 );
		op  =
				new OrientedPoint( initial_bo.getXLoc(), initial_bo.getYLoc(), opp_or );
		m_tail_end = new SimpleEndToken( arc, op );
		m_tail_end.setPrimaryParent( this );
		((SimpleEndToken) m_tail_end).m_or = opp_or;
		
		m_head_end_width = initial_width;
		m_tail_end_width = initial_width;
		
		m_member_bo_list = new DList();
		// Members are kept in tail-to-head order: head extensions append, and tail extensions
		// insert at index 0.
		m_member_bo_list.add( initial_bo );
		
		// head_end_bo and tail_end_bo will point at the initial bo
		// to start off with, but will promptly be updated when the
		// river is extended, whether at the head or tail.
		m_head_end_bo = initial_bo;
		m_tail_end_bo = initial_bo;
   }




  /**
   * Builds a river from a ready list of bos. The list itself becomes m_member_bo_list and is
   * reordered in place by the sort, so a caller still holding it sees the new order. It must not
   * be empty, since the end bos are read at positions 0 and size-1.
   */
  public BORiver( DList member_bo_list )
  {
      m_member_bo_list = member_bo_list;

      // fitPose must come first, because the end tokens and the bbox are all derived from m_pose.
      fitPose();
      SimpleEndToken[] pose_ends = SimpleEndToken.returnSimpleEndsOfLSegment( m_pose );
      m_tail_end = pose_ends[0];
      m_tail_end.setPrimaryParent( this );
      m_head_end = pose_ends[1];
      m_head_end.setPrimaryParent( this );
	  m_bbox = new BoundingBox( m_pose );

      ProjXSortPredicate proj_x_sort_predicate = new ProjXSortPredicate( m_pose );
      // Sorting by projection onto the pose axis puts the tail-most bo at index 0 and the
      // head-most bo last. This matches pose_ends[0] as the tail and pose_ends[1] as the head.
      Sorting.sort( m_member_bo_list, proj_x_sort_predicate );
      m_tail_end_bo = (BitmapObject) m_member_bo_list.at( 0 );
      m_head_end_bo = (BitmapObject) m_member_bo_list.at( m_member_bo_list.size() - 1 );
   }






  /**
   * Builds a river at a bare point. Unlike the other constructors it sets no member list, seed or
   * end bos, so describe, extendHead and extendTail need those filled in before use.
   */
  public BORiver( float initial_x_loc, float initial_y_loc, 
						float initial_orientation, float initial_width )
    {
		
		Point initial_point = new Point( initial_x_loc, initial_y_loc );
		RiverPoint initial_rpoint = new RiverPoint(
			initial_point, initial_orientation, initial_width );
		
		setSupportSeq( new SupportSeq( initial_rpoint, false ) );  // not closed curve
		m_bbox = new BoundingBox( 
			initial_x_loc - initial_width, initial_y_loc - initial_width, 
			initial_x_loc + initial_width, initial_y_loc + initial_width );
		Arc arc = new Arc(
					initial_x_loc, initial_y_loc, initial_orientation, initial_width,
					0 );
		OrientedPoint op =
		        new OrientedPoint( initial_point, initial_orientation );
		m_head_end = new SimpleEndToken( arc, op );
		m_head_end.setPrimaryParent( this );
		((SimpleEndToken) m_head_end).m_or = initial_orientation;
		float opp_or = Fmath.within_180_Bounds( initial_orientation + (float)Math.PI );
		arc = new Arc( initial_x_loc, initial_y_loc, opp_or, initial_width, 0 );
		op  =
				 new OrientedPoint( initial_point, opp_or );
		m_tail_end = new SimpleEndToken( arc, op );
		m_tail_end.setPrimaryParent( this );
		((SimpleEndToken) m_tail_end).m_or = opp_or;
		
		m_head_end_width = initial_width;
		m_tail_end_width = initial_width;
		
   }





	@Override
	public void describe()
	{
			DebugOutput.println( toString() + " Head End: " + m_head_end.toString() 
						+ " Tail End: " + m_tail_end.toString() + " BO members:"  );
							
			Enumeration iterator = m_member_bo_list.elements();
			while( iterator.hasMoreElements() )
			{
					BitmapObject bo = (BitmapObject) iterator.nextElement();
					DebugOutput.print( " " + bo.toString() );
			}
			DebugOutput.println( "" );
			
			// A null role set is treated as having no roles.
			OrderedSet roles = getRelationsOfType( "Role" );
			if ( roles != null )
			{
					iterator = roles.elements();
					while( iterator.hasMoreElements() )
					{
							Role role = (Role) iterator.nextElement();
							role.describe();
					}
			}
	}



	public DList getMemberBOs()
	{
		return m_member_bo_list;
	}


    /**
     * This flag is static, so it affects every river: when it is true, extendHead and extendTail
     * take at most one step per call.
     */
    public static boolean stop_mode = false;
    public static void setStopMode( boolean val ){ stop_mode = val; }
	
	/**
	 * Extend both ends of the river.
	 */
	public void extendHT()
	{
		// The head is extended as far as it goes before the tail starts, and each side recurses on
		// its own.
		extendHead();
		extendTail();
	}





	



	/** Extend the river to take in another BitmapObject.
	 */
       public RiverPoint extendHead()
	{
		RiverPoint head_rpoint			   = (RiverPoint) m_support_seq.getHead();
			
		SimpleEndToken existing_head_end   = (SimpleEndToken) m_head_end;					
					
		BitmapObject[] extension_bo_passer = new BitmapObject[1];

		// If an icoconnector can be found compatible with the head
		// end of the river, then a new RiverPoint is derived.
		RiverPoint extension_rpoint =
			   extendHeadOrTail( existing_head_end, m_head_end_bo, m_head_end_width,
								 extension_bo_passer );

		if(  extension_rpoint != null )
		{
			// The new point is made the head of the support sequence before the arc fit, so it is
			// among the endmost points used.
			m_support_seq.addHead( extension_rpoint );
			
			DList n_endmost_rpoints = m_support_seq.getHeadN( 5 );
			Path tmp_path =
					   new Path( n_endmost_rpoints );
					
			// The end is re-derived from a circular arc through at most the five headmost points.
			// This smooths the end direction over recent steps rather than following the last step
			// alone.
			Arc arc = tmp_path.fitArc();

			OrientedPoint op_head = new OrientedPoint();
			OrientedPoint op_tail = new OrientedPoint();

			// Note that op_tail is found properly via head, that
			// is the termini are reversed because, we are dealing with the
			// head side of the arc.
			Geometry.endpointsOfCircularArc( arc, op_head, op_tail );
			
		       SimpleEndToken new_head_end = new SimpleEndToken( arc,
							          op_tail );
			// The arc endpoint orientation is reconciled with the previous head orientation by
			// jiveOrientation_180. It then replaces the 9999f placeholder orientation that
			// extendHeadOrTail gave the new point.
			new_head_end.m_or = Geometry.jiveOrientation_180(
						op_tail.getOr(),
						existing_head_end.getEndpointOrientation() );
			extension_rpoint.setOr( new_head_end.m_or );

			m_head_end = new_head_end;
			m_head_end.setPrimaryParent( this );
			
			m_head_end_bo = extension_bo_passer[0]; 
			m_member_bo_list.add( m_head_end_bo );
			
			// The head width is the mean width of those same endmost points; widths 6, 8 and 10
			// give 8.
			m_head_end_width = averageRiverpointsWidths( n_endmost_rpoints );
			
			// This block only displays when tell is set; no river state changes inside it.
			if( tell )
			{
					RiverPoint end_display_rpoint =
						    new RiverPoint( op_tail, m_head_end_width );
					end_display_rpoint.view( 0L, s.cyan );
					extension_rpoint.view( 0L, s.yellow );
					s.viewTokens( m_member_bo_list,
							  32L, s.green );
					m_head_end.view( 0L, s.green );
					op_tail.view( 0L, s.blue );
					s.pause();
					tmp_path.unView( 0L );
					op_tail.unView( 0L );
					m_head_end.unView( 0L );
					extension_rpoint.unView( 0L );
					end_display_rpoint.unView( 0L );
			}
		}
		
		// Recursion continues until no bo fits, adding one bo per level. With stop_mode false the
		// final return value is therefore null. With stop_mode true at most one step is taken, and
		// the new point or null is returned.
		if( extension_rpoint != null && ! stop_mode )
			return extendHead();
		else
			return extension_rpoint;
	}




	   /** Extend the tail end of the BORiver, refine the tail_end, and
 * add the new BitmapObject as a member of the BORiver.
 */
       public RiverPoint extendTail()
	{
		RiverPoint tail_rpoint             =
			(RiverPoint) m_support_seq.getTail();
		
		SimpleEndToken existing_tail_end   =
			(SimpleEndToken) m_tail_end;					
			
		BitmapObject[] extension_bo_passer = new BitmapObject[1];

		// If an icoconnector can be found compatible with the
		// tail end of the river, then a new RiverPoint is derived.
		RiverPoint extension_rpoint        =
			   extendHeadOrTail( existing_tail_end, m_tail_end_bo, m_tail_end_width,
			   extension_bo_passer );
		
		if( extension_rpoint != null )
		  {
			// These are the same steps as extendHead, on the tail side: a five-point arc fit, a
			// reconciled orientation and a mean width.
			m_support_seq.addTail( extension_rpoint );

			DList n_endmost_rpoints            =
					   m_support_seq.getTailN( 5 );
			Path tmp_path                      =
					       new Path( n_endmost_rpoints );
					
			Arc arc                            =
				tmp_path.fitArc();

			OrientedPoint op_head              =
				   new OrientedPoint();
			OrientedPoint op_tail              =
				   new OrientedPoint();

			// Note that op_tail is found by supplying head to the
			// arc, that is the termini are reversed because, we are dealing
			// with the tail side of the river.
			Geometry.endpointsOfCircularArc( arc, op_tail, op_head );
			
			SimpleEndToken new_tail_end        =
				new SimpleEndToken( arc, op_tail );		
			new_tail_end.m_or =
				Geometry.jiveOrientation_180(
						    op_tail.getOr(),
							existing_tail_end.getEndpointOrientation() );
			extension_rpoint.setOr( new_tail_end.m_or );
			m_tail_end = new_tail_end;
			m_tail_end.setPrimaryParent( this );
			
			// Inserting at index 0 keeps the member list in tail-to-head order.
			m_tail_end_bo                      =
				extension_bo_passer[0]; 
			// Note that for the tail, we stick it into the members
			// list at the beginning.
			m_member_bo_list.insert( 0, m_tail_end_bo );
			
			m_tail_end_width                   =
				   averageRiverpointsWidths( n_endmost_rpoints );
				
			if( tell )
			{
					RiverPoint end_display_rpoint =
						    new RiverPoint( op_tail, m_tail_end_width );
					end_display_rpoint.view( 0L, s.cyan );
					extension_rpoint.view( 0L, s.yellow );
					s.viewTokens( m_member_bo_list,
							  32L, s.green );
					m_tail_end.view( 0L, s.green );
					op_tail.view( 0L, s.blue );
					s.pause();
					tmp_path.unView( 0L );
					op_tail.unView( 0L );
					m_tail_end.unView( 0L );
					extension_rpoint.unView( 0L );
					end_display_rpoint.unView( 0L );
			}
		  }

		// This uses the same recursion rule as extendHead, so with stop_mode false the result is
		// null.
		if( extension_rpoint != null && ! stop_mode )
			return extendTail();
		else
			return extension_rpoint;
	}






	/** Find the average with of a number of river point segments. */
     public static float averageRiverpointsWidths( DList rpoint_list )
	{
		float sum = 0;
		Enumeration iterator = rpoint_list.elements();
		while( iterator.hasMoreElements() )
		{
				RiverPoint rpoint = (RiverPoint) iterator.nextElement();
				sum += rpoint.getWidth();
        }
		// An empty list gives 5 rather than dividing by zero; widths 4, 6 and 8 give 6.
		if( rpoint_list.size() == 0 ) return 5;
		return sum / rpoint_list.size();
    }



    /**
     * This is a static display switch shared by every river; doesBitmapObjectFitRiverChannel also
     * logs while it is set.
     */
    public static boolean tell = false;
	public static void setTell( boolean val ){ tell = val; }

		/* These are all tuning parameters which should be exposed
		* through the dialog.
		*/
	 public static float REACH_DISTANCE_RATIO         =   3.0f; 	
		
	 public static float alpha = 0.5f;

	 public static final int BO_FITS_FINE            = 0;

     public static final int BO_DOES_NOT_FIT         = 1;
	
	 public static final int BO_QUESTIONABLE_FIT     = 2;


	/** The notion here is that when extending a river into its immediately
 * following adjacent BitmapObject, the interpolated orientation of the
 * new river point is quite intuitively at the mean of the two end
 * orientations, and the extent is a little farther out horizontally
 * and perpendicular to this by the angle between the two orientations.
 * It is impossible to fit a BO without knowing its fine orientation,
 * but a best attempt here compares the extreme and the mean extents
 * as computed with the vector expressing the next bo's duplobox.
 */
    public RiverPoint extendHeadOrTail( SimpleEndToken end_token,
			 BitmapObject end_bo, float end_width,
			 BitmapObject[] extension_bo_passer )
	{
			// Only the end bo's two affinity links are tried, so each call has at most one
			// candidate. A link must point within 80 degrees of the end orientation after
			// wrapping: a link at 0.3 rad against an end at 0.1 rad differs by 0.2 and passes.
			BitmapObject end_bo_headward_neighbor = null;
			BitmapObject end_bo_tailward_neighbor = null;
			BitmapObject candidate_extension_bo = null;
			// To step through the affinities to neighbors in order to limit
			// the field of bo entities to what's reasonable to be considered
			// before fitting, etc.		  
				if( end_bo.m_headward_affinity_link != null &&
					Fmath.abs( Fmath.within_180_Bounds(
								end_bo.m_headward_affinity_link.getOrientation() -
								end_token.getEndpointOrientation() ) ) <
				1.39626f )   // 1.39626f is 80 degrees
						// (extending north is top of affinity link)
						// and pi/2 or 1.57 radians is going eastward
						// The affinity link was initially created 
						// with the order of its arguments to get this 
						// result which is unimportant to most other code.
				{
						// Candidate is headward neighbor.
						candidate_extension_bo =
								   (BitmapObject) end_bo.m_headward_affinity_link.getLinkedToToken( end_bo );
				}
		
				// This is checked after the headward link, so when both links qualify the tailward
				// neighbour wins.
				if( end_bo.m_tailward_affinity_link != null &&
					Fmath.abs( Fmath.within_180_Bounds(
						end_bo.m_tailward_affinity_link.getOrientation() -
						end_token.getEndpointOrientation() ) ) < 
					1.39626f )
					   // 1.04719f is 60 degrees, 1.39626f is 80 degrees, 1.9f is within 110 degrees (v.v. extreme) 
				{
						// Candidate is tailward neighbor.
						candidate_extension_bo = (BitmapObject)
							end_bo.m_tailward_affinity_link.getLinkedToToken( end_bo );
				}
		
		// When there is no candidate, or the candidate fails the channel test, the method returns
		// null and leaves extension_bo_passer untouched.
		if( candidate_extension_bo == null )
		{
				return null;
		}
		
		
		int channel_fit_report = doesBitmapObjectFitRiverChannel( end_token, end_width,
																  candidate_extension_bo );
		
		if( channel_fit_report != BO_FITS_FINE )
		{
				return null;
		}
		
		// If we fall through here, then we are finally definitely extending the
		// (head or tail) of this riverSegment.
		extension_bo_passer[0] = candidate_extension_bo;
		
		// Compute the extreme ys, that is, project points from the
		// BO onto the seed river's end axis.
		float min_proj_y = 99999f;
		float max_proj_y = -999999f;
		
		float cos_theta = Fmath.cos( end_token.getEndpointOrientation() );
		float sin_theta = Fmath.sin( end_token.getEndpointOrientation() );
		
		// Unlike doesBitmapObjectFitRiverChannel there is no fallback to pose corners here, so the
		// candidate must have a perimeter approximation.
		Enumeration iterator = 
				    candidate_extension_bo.getPerimeterApproximation().
				       getPoints().elements();
		
		while( iterator.hasMoreElements() )
		{
				Point perimeter_point = (Point) iterator.nextElement();
				float dx = perimeter_point.getXf() - end_token.getXLoc();
				float dy = end_token.getYLoc() - perimeter_point.getYf();
				// proj_y is the signed offset across the end axis. dy is end minus point, the
				// reverse of dx; at orientation 0, proj_y reduces to point y minus end y.
				float proj_y = dx * sin_theta - dy * cos_theta;
				
				if( proj_y < min_proj_y ) min_proj_y = proj_y;
				if( proj_y > max_proj_y ) max_proj_y = proj_y;
				
		}
		
		// The new point's width is the candidate's spread across the axis. Its position is the
		// centre-to-centre distance along the axis plus the midpoint of that spread across it. At
		// orientation 0, with the end at (10,20), the candidate centre at (18,20) and offsets from
		// -3 to 5, this gives width 8, a cross offset of 1, and the point (18,21).
		float target_width = max_proj_y - min_proj_y;
		
		float target_y_deviation = (max_proj_y + min_proj_y) / 2f;
		float target_x_deviation =
				Geometry.twoPointDistance( end_token.getXLoc(), end_token.getYLoc(),
						candidate_extension_bo.getXLoc(),
						candidate_extension_bo.getYLoc() );
		float target_x = end_token.getXLoc() + target_x_deviation * cos_theta 
		  + target_y_deviation * sin_theta;
		float target_y = end_token.getYLoc() - target_x_deviation * sin_theta
		  + target_y_deviation * cos_theta;
		
		// Note that the orientation is a lie and needs to be refined
		// according to the series.

		RiverPoint extension_rpoint = new RiverPoint( 
			target_x, target_y, 9999f, target_width );

		return extension_rpoint;
	}





		
		/** An adventure into fancier closer shape fitting.
		 */
	     public static float EXTREME_FIT_WIDTH_FACTOR   =           1.5f;

		/** A gentler measure than the extreme fit - this keeps
 * the mean fit extent close to the local end_width.
 */
	     public static float MEAN_FIT_WIDTH_FACTOR      =           0.4f;

		// Those rpoints of the river that are too far away will barf
		// too easily if MEAN_FIT_WIDTH_FACTOR is super low
	             public static float BOUNDED_EXTENT_WIDTH_FACTOR =           0.45f;


	/**
	 * Classifies bo against a channel of the given width centred on ref_token's axis, using
	 * ref_token's pose orientation, and returns only BO_FITS_FINE or BO_DOES_NOT_FIT. With width
	 * 10: offsets all within 4.5 fit at once, any offset beyond 15 fails, and otherwise the mean
	 * offset must lie within 4.
	 */
	public static int doesBitmapObjectFitRiverChannel( ITokenPose ref_token,
					   float width, BitmapObject bo )
		{
				/* We find out if a bo fits within the bounds
				* of a river end in ways which have ascending arbitrariness.
				*/
				
				// Here we fit a rectangle to the bitmap, unless the bo
				// has perimeter point approximations available, in which
				// case we use those.
				float min_proj_y = 99999f;
				float max_proj_y = -999999;
				float proj_y_sum = 0;
				
				if( tell )
				{ 
					DebugOutput.println( "does BO " + bo.toString() + " fit channel end_token: " +
							ref_token.toString() + " width: " + width ); 
				}
				
				float cos_theta = Fmath.cos( ref_token.getPoseOr() );
				float sin_theta = Fmath.sin( ref_token.getPoseOr() );
                DList point_list;
                // Perimeter points are preferred; without them the four corners of the bo's pose
                // are used.
                if (bo.getPerimeterApproximation() != null)
                    point_list = bo.getPerimeterApproximation().getPoints();
                else
                {
                    point_list = bo.getPose().returnCornerPoints();
                }
				Enumeration  iterator = point_list.elements();
				// With no points the extremes keep their starting values, so the extreme test
				// rejects the bo before the mean divides by n, for any width under 666666.
				float n = point_list.size();

				while( iterator.hasMoreElements() )
				{
						Point perimeter_point = (Point) iterator.nextElement();
						float dx = perimeter_point.getXf() - ref_token.getXLoc();
						float dy = ref_token.getYLoc() - perimeter_point.getYf();
						float proj_y = dx * sin_theta - dy * cos_theta;
						
						min_proj_y = Fmath.min(proj_y, min_proj_y );
						max_proj_y = Fmath.max(proj_y, max_proj_y );
						
						proj_y_sum += proj_y;
				}
				
				// We first check to see if the extremes of the bo all fit  not too awfully
				// close to the river end token.  If it fits well inside here, then
				// we say all is good:
				if( Fmath.max(Fmath.abs( min_proj_y ), Fmath.abs( max_proj_y )) 
							< width * BOUNDED_EXTENT_WIDTH_FACTOR )
				{
						if( tell ) DebugOutput.println( " min_proj_y: " + min_proj_y +
							" max_proj_y: " + max_proj_y + " BO_FITS_FINE" );
						return BO_FITS_FINE;
				}
							
				// In cases where we aren't clearly good, we check the extremes again.
				if ( Fmath.max(Fmath.abs( min_proj_y), Fmath.abs(max_proj_y) ) 
								> width * EXTREME_FIT_WIDTH_FACTOR )
				{
						if( tell )
						{ 
								 DebugOutput.println( " min_proj_y: " + min_proj_y + 
											" max_proj_y: " + max_proj_y + 
										" BO_DOES_NOT_FIT" ); 
						}
						return BO_DOES_NOT_FIT;
				}
						
				// This is reached only when the widest offset lies between the two bounds; the bo
				// must then sit centred in the channel, not merely be thin.
				float proj_y_mean = proj_y_sum / n;
				
				if( Fmath.abs( proj_y_mean ) > width * MEAN_FIT_WIDTH_FACTOR )
				{
						if( tell )
						{ 
								DebugOutput.println( " proj_y_mean: " + proj_y_mean + 
											" > width " + width + " * MEAN_WIDTH_FACTOR " + 
											MEAN_FIT_WIDTH_FACTOR + "  " + 
											width * MEAN_FIT_WIDTH_FACTOR +
											"  BO_DOES_NOT_FIT" ); 
						}
						return BO_DOES_NOT_FIT;
				}
				
				if( tell )
				{
						DebugOutput.println( " BO_FITS FINE" );
				}
				return BO_FITS_FINE;
		}






       /**
        * Seeds one river from each untraced bo that has an affinity link, extends it both ways,
        * fits its pose and registers its support roles. All its members are then marked traced so
        * they seed no further river. A bo with no affinity link starts no river.
        */
       public static DList findBORivers( DList bo_list )
	{
		// Index the bos so that traced ones can be marked by gindex.
		RufObject[] gindex_array = RufObject.gindexTokens( bo_list );
		// traced_p_array is indexed both by loop position and by getGindex, so gindexTokens must
		// give each bo a gindex equal to its position in the returned array.
		boolean[] traced_p_array = new boolean[ gindex_array.length ];		
		
		int nbos = bo_list.size();
		
		DList bors_list = new DList();
		
		for( int i = 0; i < nbos; i++ )
		{
			if( traced_p_array[i] )
			{
				continue;
			}
			else
			{
					traced_p_array[i] = true;
					BitmapObject bo = (BitmapObject) gindex_array[i];
					if ( bo.m_headward_affinity_link != null ||
						 bo.m_tailward_affinity_link != null )
					{
							BORiver bor = initializeBORiverForBO( bo );
							bor.extendHT();
							// fitPose must follow extension, because the seed constructor leaves
							// m_pose unset and later steps read it.
							bor.fitPose();
							
							bor.tellBOsSupportRoles();
																
							// Tag the traced_p_array for the bor
							Enumeration iterator = bor.m_member_bo_list.elements();
							while( iterator.hasMoreElements() )
							{
									bo  = (BitmapObject) iterator.nextElement();
									int bo_gindex = bo.getGindex();
									traced_p_array[ bo_gindex ] = true;
							}
							bors_list.add( bor );
					}
			}
			
		}
		
		return bors_list;
	}
	


	

	/**
	 * Creates one BORiverSupportRole per member. The role objects are not kept; later lookups find
	 * them through getRelationsOfType.
	 */
	public void tellBOsSupportRoles()
	{
		Enumeration iterator = m_member_bo_list.elements();
		while( iterator.hasMoreElements() )
		{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				BORiverSupportRole role = new BORiverSupportRole( bo, this );
		}
	}



	/**
	 * With both links, the tailward orientation is first reconciled with the headward one so the
	 * mean is not taken across opposite directions; 0.2 and 0.4 give 0.3. With neither link the
	 * orientation stays 0.
	 */
	public static BORiver initializeBORiverForBO( BitmapObject bo )
	{
		float or = 0;
        float min_proj_y = 9999999f;
        float max_proj_y = -999999f;
        if ( bo.m_headward_affinity_link != null && bo.m_tailward_affinity_link != null )
        	or = 
           (bo.m_headward_affinity_link.getOrientation() + 
            Geometry.jiveOrientation_180( bo.m_tailward_affinity_link.getOrientation(),
            							  bo.m_headward_affinity_link.getOrientation() ) )/ 2f;
		else
		{
				if ( bo.m_headward_affinity_link != null )
					or = bo.m_headward_affinity_link.getOrientation();
				else
				{
						if( bo.m_tailward_affinity_link != null )
								or = bo.m_tailward_affinity_link.getOrientation();
				}
		}

		float cos_theta = Fmath.cos( or );
		float sin_theta = Fmath.sin( or );
		float dx, dy, proj_y;
		
		// All quadrants
		BoundingBox bbox = bo.getBoundingBox();
		// The width is the bbox's extent across the chosen orientation, taken from its four
		// corners. At orientation 0 proj_y is corner y minus centre y, so the width equals the
		// bbox height; at pi/2 it equals the bbox width.
		dx = bbox.getUL_X() - bo.getXLoc();
		dy = bo.getYLoc() - bbox.getUL_Y() ; 
		proj_y = dx * sin_theta - dy * cos_theta;
		
		if( proj_y < min_proj_y ) min_proj_y = proj_y;
		if( proj_y > max_proj_y ) max_proj_y = proj_y;
		
		dx = bbox.getUL_X() - bo.getXLoc();
		dy = bo.getYLoc() - bbox.getLR_Y(); 
		proj_y = dx * sin_theta - dy * cos_theta;
		
		if( proj_y < min_proj_y ) min_proj_y = proj_y;
		if( proj_y > max_proj_y ) max_proj_y = proj_y;
		
		dx = bbox.getLR_X() - bo.getXLoc();
		dy = bo.getYLoc() - bbox.getUL_Y(); 
		proj_y = dx * sin_theta - dy * cos_theta;
		
		if( proj_y < min_proj_y ) min_proj_y = proj_y;
		if( proj_y > max_proj_y ) max_proj_y = proj_y;
		
		dx = bbox.getLR_X() - bo.getXLoc();
		dy = bo.getYLoc() - bbox.getLR_Y(); 
		proj_y = dx * sin_theta - dy * cos_theta;
		
		if( proj_y < min_proj_y ) min_proj_y = proj_y;
		if( proj_y > max_proj_y ) max_proj_y = proj_y;
		
		// Now we make a new river around the seed bo
		float width = max_proj_y - min_proj_y;
		
		BORiver bor = new BORiver( bo, width, or );
		return bor;
	}


	/** Whenever fitting the pose of the BORiver, we're really calculating m_pose
	 * as a Pose, and recording the resulting pose in the BORiver's ICO attribute.
	 */
    public Pose fitPose()
	{
		float width_sum = 0;
		float n = 0;
		DList total_perimeter_point_list = new DList();
		Enumeration iterator = m_member_bo_list.elements();
		while( iterator.hasMoreElements() )
		{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				
				if( bo.getPerimeterApproximation() != null )
				{
						// The bo's point list is cloned so that its own list is not handed to
						// nappend. Bos without a perimeter approximation contribute their bbox
						// corners instead.
						total_perimeter_point_list =
						      Util.nappend( total_perimeter_point_list,
								    (DList) bo.getPerimeterApproximation().
							                 getPoints().clone() );
				}
				else
				{
						total_perimeter_point_list =
								Util.nappend( total_perimeter_point_list,
											  bo.getBoundingBox().returnCornerPoints() );
				}
		}	

		m_pose = Pose.fitPose( total_perimeter_point_list );
		// Align the pose with the head end orientation.
		if( m_head_end != null )
		{
			m_pose.jivePose_90( ((SimpleEndToken) m_head_end).getEndpointOrientation() );
		}
		// When a support sequence exists, the mean of its RiverPoint widths replaces the fitted
		// width; widths 6, 8 and 10 give 8.
		if( getSupportSeq() != null )
		{
	    	iterator = getSupportSeq().elements();
			while( iterator.hasMoreElements() )
			{
					RiverPoint rpoint = (RiverPoint) iterator.nextElement();
					width_sum += rpoint.getWidth();
					n++;
			}
			m_pose.setWidth( width_sum / n );
		}
		
		// Note that we don't say anything about setting the (orphaned)
		// head_end to have the same or as the supportSeq whenever that
		// is available.
		
		return m_pose;
	}





		/**
		 * Just take every BORiver in the river list and extend them both ends
		 * as far as they can go.  This is good when the rivers have all
		 * settled down and corresponds to a thinking on the spot opportunity.
		 * It can help to refine character elements and create corresponding
		 * and aligning rivers by linking them in proximity to the limit and
		 * helping to assure that the limit is an inclusive one in the case
		 * of partial detections corresponding to holes in the image.
		 */
    public static void extendBORsAggressively( DList bor_list )
	{
			Enumeration iterator = bor_list.elements();
			while( iterator.hasMoreElements() )
			{
					BORiver bor = (BORiver) iterator.nextElement();
					bor.extendHTAggressively( );
			}
	}








		// Extend each end in turn by the nearest aligned, fitting neighbor
		// reached through bov ridge segment links, until none is found.

  public void extendHTAggressively()
	{
		// The head is grown to exhaustion before the tail. Each step refits the pose, so the width
		// used to judge the next candidate can change between steps.
		boolean continue_p = true;
		while( continue_p )
		{
			continue_p = extendHeadAggressively();
		}
		
		continue_p = true;
		while( continue_p )
		{
			continue_p = extendTailAggressively();
		}
	}

	/**
	 * Candidates are bos reached by Voronoi ridge links from the head-end bo, and m_pose must
	 * already be fitted. A candidate must lie within 60 degrees of the head orientation, be closer
	 * than the pose width, fit a channel of pose width, and be the nearest such bo. With pose
	 * width 12, two passing links at distances 7 and 10 give the one at 7.
	 */
	public boolean extendHeadAggressively()
	{
		DList root_token_head_points = new DList();
			float nearest_distance = 1000000;
			BitmapObject nearest_aligned_bo = null;
			SimpleEndToken head_end_token =
					   (SimpleEndToken) getHeadEnd();
			OrderedSet bovrs_links = m_head_end_bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
			if( bovrs_links != null )
			{
					Enumeration bovrs_link_iterator = bovrs_links.elements();
					while( bovrs_link_iterator.hasMoreElements() )
					{
							BitmapObjectVoronoiRidgeSegmentLink bovrs_link =
									   (BitmapObjectVoronoiRidgeSegmentLink) bovrs_link_iterator.nextElement();
								float this_distance = bovrs_link.getDistance();
								
								BitmapObject this_bo =
										   (BitmapObject) bovrs_link.getLinkedToToken( m_head_end_bo );
								
								if( Fmath.abs( Fmath.within_180_Bounds( bovrs_link.getOrientation() -
										head_end_token.getEndpointOrientation() ) ) < 1.04719f &&
										this_distance < m_pose.getWidth() &&
										doesBitmapObjectFitRiverChannel( head_end_token, m_pose.getWidth(), this_bo ) ==
											 BO_FITS_FINE &&
										this_distance < nearest_distance )
								{
										nearest_distance = this_distance;
										nearest_aligned_bo = this_bo;
								}
							}
			}
			
			if( nearest_aligned_bo == null )
					return false;
					
			/* If we find something, we add it */
			m_member_bo_list.add( nearest_aligned_bo );
			// The role is not stored here; later lookups find it through getRelationsOfType.
			BORiverSupportRole new_bor_support_role =
					   new BORiverSupportRole( nearest_aligned_bo, this );
			// After the refit, only the head end token is replaced from the new pose; the tail end
			// token keeps its previous value.
			fitPose();
			m_bbox = new BoundingBox( m_pose );
			SimpleEndToken[] pose_ends = SimpleEndToken.returnSimpleEndsOfLSegment( m_pose );
			m_head_end = pose_ends[1];
			m_head_end.setPrimaryParent( this );
								
			m_head_end_bo = nearest_aligned_bo;
			
			return true;		
	}




	/**
	 * This mirrors extendHeadAggressively: it searches from m_tail_end_bo, inserts the new bo at
	 * index 0, and replaces only the tail end token.
	 */
	public boolean extendTailAggressively()
	{
		DList root_token_head_points = new DList();
			float nearest_distance = 1000000;
			BitmapObject nearest_aligned_bo = null;
			SimpleEndToken tail_end_token =
					   (SimpleEndToken) getTailEnd();
			OrderedSet bovrs_links = m_tail_end_bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
			if( bovrs_links != null )
			{
					Enumeration bovrs_link_iterator = bovrs_links.elements();
					while( bovrs_link_iterator.hasMoreElements() )
					{
							BitmapObjectVoronoiRidgeSegmentLink bovrs_link =
									   (BitmapObjectVoronoiRidgeSegmentLink) bovrs_link_iterator.nextElement();
								float this_distance = bovrs_link.getDistance();
								
								BitmapObject this_bo =
										   (BitmapObject) bovrs_link.getLinkedToToken( m_tail_end_bo );
								
								if( Fmath.abs( Fmath.within_180_Bounds( bovrs_link.getOrientation() -
										tail_end_token.getEndpointOrientation() ) ) < 1.04719f &&
										this_distance < m_pose.getWidth() &&
										doesBitmapObjectFitRiverChannel( tail_end_token, m_pose.getWidth(), this_bo ) ==
											 BO_FITS_FINE &&
										this_distance < nearest_distance )
								{
										nearest_distance = this_distance;
										nearest_aligned_bo = this_bo;
								}
							}
			}
			
			if( nearest_aligned_bo == null )
					return false;
					
			/* If we find something, we add it */
			m_member_bo_list.insert( 0, nearest_aligned_bo );
			BORiverSupportRole new_bor_support_role =
					   new BORiverSupportRole( nearest_aligned_bo, this );
			fitPose();
			m_bbox = new BoundingBox( m_pose );
			SimpleEndToken[] pose_ends = SimpleEndToken.returnSimpleEndsOfLSegment( m_pose );
			m_tail_end = pose_ends[0];
			m_tail_end.setPrimaryParent( this );
								
			m_tail_end_bo = nearest_aligned_bo;
			
			return true;		
	}




	/** We have a class here to encapsulate a score between BORivers
 * in order to decide which ones should go together.
 */
    public static class BORiverPair extends PPDRoot
	{
			/**
			 * Wherever pairs are built, their order follows PPDRoot.ms_ppdid_comparator.
			 * riverPairListContainsBORPair matches order exactly, so it relies on this to detect
			 * repeats.
			 */
			BORiver m_bor1;
			BORiver m_bor2;
			float m_compatibility_score;

        BORiverPair( BORiver bor1, BORiver bor2, float compatibility_score )
	{
			m_bor1 = bor1;
			m_bor2 = bor2;
			m_compatibility_score = compatibility_score;
	}

    public BORiver getBOR1(){ return m_bor1; }
    public BORiver getBOR2(){ return m_bor2; }
    public float getCompatibilityScore(){ return m_compatibility_score; }
			
		@Override
		public void describe()
		{
				DebugOutput.println( toString() + " m_bor1: " + 
							m_bor1.toString() + " m_bor2: " +
							m_bor2.toString() + " " +
							m_compatibility_score );
		}
	}



	public static void printBORiverPairs( DList borpair_list ) 
	{
			Enumeration iterator = borpair_list.elements();
			while( iterator.hasMoreElements() )
			{
					BORiverPair borpair = (BORiverPair) iterator.nextElement();
					DebugOutput.println( borpair.toString() + " m_bor1: " + 
							borpair.m_bor1.toString() + " m_bor2: " +
							borpair.m_bor2.toString() + " compatibility_score: " +
							borpair.m_compatibility_score );
			}
	}

 
	public static void showBORiverPairs( DList borpair_list ) 
	{
			Enumeration iterator = borpair_list.elements();
			while( iterator.hasMoreElements() )
			{
					BORiverPair borpair = (BORiverPair) iterator.nextElement();
					DList merged_bo_members = 
							Util.setUnion( borpair.m_bor1.m_member_bo_list,
										   borpair.m_bor2.m_member_bo_list );
					BORiver merged_bor =
							new BORiver( merged_bo_members );
					borpair.m_bor1.view( 2, s.pink );
					borpair.m_bor2.view( 2, s.pink );
					merged_bor.view( 2, s.green );
			}
	}




		/** For any two BORivers, calculate a score of 'mergeability.  Now we are
 * factoring in the two BORivers' leftmost's ability to be linked into the
 * rightmost as well as vice versa.
 */
  public static float twoBORiversAlignmentCompatibilityScore(
			 BORiver bor1, BORiver bor2 )
	{
		return twoBORiversAlignmentCompatibilityScore( bor1, bor2, false );
	}
		

		
		/** Very tell-y */
  public static float twoBORiversAlignmentCompatibilityScore(
			 BORiver bor1, BORiver bor2, boolean tell )
		{

				// Most important is how square their axes are
				// We sort of do this by factoring in their leftmost's
				// ability to be merged into the rightmost as well
				// as vice versa.
			float[] arc_length_passer = new float[1];
			
			// If either pose lies inside the other within tolerance 0.2, the pair scores the full
			// 1 and the other terms are skipped.
			if( Geometry.doesPoseFitWithinPose( bor1.getPose(), bor2.getPose(), 0.2f ) ||
				Geometry.doesPoseFitWithinPose( bor2.getPose(), bor1.getPose(), 0.2f ) )
			{
					// tell here is the parameter, which hides the static field of the same name.
					if ( tell )
							DebugOutput.println( "one pose fits within the other" );
					return 1;
			}
			
			float raw_arc_max_dev = twoBORiversArcMaxDev( bor1, bor2, arc_length_passer, tell );
			float arc_length = arc_length_passer[0];
			
			// The factor falls linearly from 1 at zero deviation; a deviation of 0.03 gives 0.7.
			float arc_max_dev_factor =
				Fmath.max( 0f, 1f - ( 10f * raw_arc_max_dev ));			
				// A max_dev of 0.1 means you rate 0.
			
				// Making sure 'arc_length' isn't some crazy quantity compared
				// to the lengths of the two poses.
			float gap_size =
				Fmath.max( 0f, arc_length - bor1.m_pose.getLength() - bor2.m_pose.getLength() );
				// Allowing it to be perhaps up to three times as large as
				// the average pose width.
			float average_width = ( bor1.m_pose.getWidth() + bor2.m_pose.getWidth() ) / 2f;
			// Any gap beyond one average width is penalized, and the factor reaches 0 at a gap of
			// three average widths. With widths 8 and 12 (average 10), lengths 30 and 40 and an
			// arc length of 95: the gap is 25, the tolerated gap 15, the ratio 1.5, and the factor
			// 0.25.
			float toleranced_gap_size = Fmath.max( 0f, gap_size - average_width ); 
			float toleranced_gap_width_ratio = toleranced_gap_size / average_width;
			float gap_size_factor = Fmath.max( 0f, 1f - ( toleranced_gap_width_ratio / 2f ) );

				// Size growth is not factored into the score; both terms stay at 1.
			float raw_size_growth_compatibility = 1;
			float size_growth_factor =
				 1;

			// Each factor lies between 0 and 1, so the score does too.
			float result = ( arc_max_dev_factor * gap_size_factor * size_growth_factor );
			
			if( tell )
			{
					DebugOutput.println( "arc_max_dev: " + raw_arc_max_dev + " : " +
						arc_max_dev_factor + "   gap_size: " + gap_size + "  average_width: " +
						average_width + " : " + gap_size_factor );
			}
			return result;
		}

		


		
	/** We are looking to merge two rivers, without it being discretely
 * formalized as to whether the rivers can be merged right at the ends.
 * In other words, we're looking out to fit two modestly inaccurate
 * (and fallible) poses to each other.
 */
  public static float twoBORiversArcMaxDev( BORiver bor1, BORiver bor2 )
	{
		float[] arc_length_passer = new float[1];
		return twoBORiversArcMaxDev( bor1, bor2, arc_length_passer, false );
	}

		/** Tell-y
		 */
  public static float twoBORiversArcMaxDev( BORiver bor1, BORiver bor2, boolean show )
	{
		float[] arc_length_passer = new float[1];
		return twoBORiversArcMaxDev( bor1, bor2, arc_length_passer, show );
	}





  /**
   * Takes the deviation of the best arc through both poses from Pose.twoPosesArcMaxDev. When one
   * pose is short enough that its width might be its true long direction, that pose is also tried
   * turned 90 degrees and the smaller deviation is kept. arc_length_passer ends up holding the arc
   * length that belongs to the returned deviation.
   */
  public static float twoBORiversArcMaxDev( BORiver bor1, BORiver bor2,
															 float[] arc_length_passer, boolean show )
		{

				Pose pose1 = bor1.m_pose;
				Pose pose2 = bor2.m_pose;
				
				float straight = Pose.twoPosesArcMaxDev( pose1, pose2, arc_length_passer, show );
				float straight_arc_length = arc_length_passer[0];
				
			
				// If short axes remain a best fit.
				if( pose1.getWidth() * 1.5f > pose2.getLength() )
				{
						// This branch is reached when pose2's length is under 1.5 times pose1's
						// width, for example width 10 and length 12. Only pose2 is rotated here;
						// the check on pose1 below runs only when this one fails.
						float turning_smaller =
								   Pose.twoPosesArcMaxDev( pose1, 
								pose2.returnNewPoseRotatedBy_90(),
								arc_length_passer, show );
						float turning_smaller_arc_length = arc_length_passer[0];
						
						if( turning_smaller < straight )
						{
								return turning_smaller;
						}
						else	
						{
								// The rotated call overwrote the passer, so the straight arc
								// length is put back.
								arc_length_passer[0] = straight_arc_length;
								return straight;
						}
				}
				else if( pose2.getWidth() * 1.5f > pose1.getLength() )
				{

						float turning_smaller =
								Pose.twoPosesArcMaxDev( pose1.returnNewPoseRotatedBy_90(), pose2,
								arc_length_passer, show );
						float turning_smaller_arc_length = arc_length_passer[0];

						if( turning_smaller < straight )
						{
								return turning_smaller;
						}
						else	
						{
								arc_length_passer[0] = straight_arc_length;
								return straight;
						}
				}
				else
					return straight;
		}
		
	/**
	 * Gives the ratio of width growth to length growth for a merge. A merged length of 60 over a
	 * longest part of 40 is 1.5, and a merged width of 12 over a widest part of 10 is 1.2, giving
	 * 0.8. Lower values mean the merge grows mostly along its length. A full merged BORiver is
	 * built just to measure this.
	 */
	public static float twoBORiversMergeCompatibilityCostBySizeGrowth( BORiver bor1, BORiver bor2 )
	{
		DList merged_bo_members = 
				Util.setUnion( bor1.m_member_bo_list,
							   bor2.m_member_bo_list );
		BORiver merged_bor =
				new BORiver( merged_bo_members );

		
		float length_increase_ratio =
			merged_bor.getPose().getLength() /
			Fmath.max( bor1.getPose().getLength(), bor2.getPose().getLength() );
			
		float width_increase_ratio =
			merged_bor.getPose().getWidth() /
			Fmath.max( bor1.getPose().getWidth(), bor2.getPose().getWidth() );

			// We factor things out between length and width.
		return width_increase_ratio / (length_increase_ratio);
	}	
			
		
		
	/** We are using this to decide not to merge clusters which would
 * result in long and shpindly guys.
 */
  public static boolean longerBORiverSpanEncompassesShorterBORiver(
			 BORiver bor1, BORiver bor2 )
	{
		Pose pose1 = bor1.getPose();
		Pose pose2 = bor2.getPose();
		
		Point proj_point = new Point();
		Pose long_pose, short_pose;
		// When the lengths are equal, pose2 is taken as the long pose.
		if( pose1.getLength() > pose2.getLength() )
		{
			long_pose = pose1;
			short_pose = pose2;			
		}
		else
		{
			long_pose = pose2;
			short_pose = pose1;
		}
		
		float long_pose_hlength = long_pose.getLength() / 2f;
		DList corner_point_list = short_pose.returnCornerPoints();
		Enumeration iterator = corner_point_list.elements();
		while( iterator.hasMoreElements() )
		{
				Point corner_point = (Point) iterator.nextElement();
				Geometry.projectPointOntoAxis( long_pose, corner_point, proj_point );
				// The test fails as soon as any corner of the short pose projects beyond half the
				// long pose's length along its axis; a long length of 40 allows projections up to
				// 20.
				if ( Fmath.abs( proj_point.getXf() ) > long_pose_hlength )
						return false;
		}
		
		return true;
	}
		

	
	/** Get the set of bo ridge segment links in search of BORiver
 * objects already founded by the BitmapObject objects
 * enclosed in this snap of the blackboard.
 */
 public static DList findBORiverPairsThatShareSupport( DList bo_list )
	{
		// Only bos that support two or more rivers yield pairs. Each unordered pair of roles on a
		// bo is visited once, stored in ppdid comparator order, and skipped if that ordered pair
		// is already listed, so rivers sharing several bos give one pair.
		DList river_pair_list = new DList();
		
		Enumeration  iterator = bo_list.elements();
		while( iterator.hasMoreElements() )
		{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				
				OrderedSet supported_boriver_roles = bo.getRelationsOfType( "BORiverSupportRole" );
				
				if( supported_boriver_roles != null &&
					supported_boriver_roles.size() > 1 )
				{
						OrderedSetIterator lit1 = supported_boriver_roles.elements();
						// lit1 is substantially more seductive than the iterator would have us believe,
						// with a number of really useful methods, but retests 'hasMoreElements when
						// looking forward.
						while( lit1.hasMoreElements()  )
						{
								BORiverSupportRole bor_support_role =
										   (BORiverSupportRole) lit1.nextElement();
								BORiver bor1 = (BORiver) bor_support_role.getSupportedObject();
								OrderedSetIterator lit2 =
										   (OrderedSetIterator) lit1.clone();
								// lit2 will be enumerating just after lit1.  So if lit1
								// points on its third property, lit2 is pointing on its
								// fourth entry, as a conceptual copy of lit1.
								while( lit2.hasMoreElements() )
								{
										bor_support_role =
												   (BORiverSupportRole) lit2.nextElement();
										BORiver bor2 = (BORiver) bor_support_role.getSupportedObject();
										if( bor1 != bor2 )
										{
												if( PPDRoot.ms_ppdid_comparator.execute( bor1, bor2 ) )
												{
														if( ! riverPairListContainsBORPair(
																	   river_pair_list, bor1, bor2 ) )
														{
																// The score is always computed with bor1 first,
																// whatever order the pair is stored in.
																float compatibility_score =
																	   twoBORiversAlignmentCompatibilityScore(
																				  bor1, bor2 ); 
																BORiverPair borpair =
																		   new BORiverPair(
																					  bor1, bor2, compatibility_score );
																river_pair_list.add( borpair );
														}
												}
												else
												{
														if( ! riverPairListContainsBORPair(
																	   river_pair_list, bor2, bor1 ) )
														{
																float compatibility_score =
																	   twoBORiversAlignmentCompatibilityScore(
																				  bor1, bor2 ); 
																BORiverPair borpair =
																		   new BORiverPair( bor2, bor1,
																					  compatibility_score );
																river_pair_list.add( borpair );
														}
												}
										}
								}
						}
				}
		}
		return river_pair_list;
	}
		
	
  public static boolean riverPairListContainsBORPair( DList river_pair_list,
			 BORiver bor1, BORiver bor2 )
		{
				Enumeration iterator = river_pair_list.elements();
				while( iterator.hasMoreElements() )
				{
						BORiverPair river_pair =
								(BORiverPair) iterator.nextElement();
						if( river_pair.m_bor1 == bor1 &&
							river_pair.m_bor2 == bor2 )
						{
								return true;
						}
				}
				return false;
		}



	public static DList bestFirstMergeCompatibleOverlappingBORiverPairs( DList borpair_list,
															DList bor_list )
	{
		return bestFirstMergeCompatibleOverlappingBORiverPairs( borpair_list, bor_list, false );
	}
		
		
  /**
   * Repeatedly merges the best-scoring pair until mergeBestCompatibleOverlappingBORiverPair
   * returns null. bor_list is changed in place: each round removes both merged rivers and adds the
   * merged one. The passers are overwritten every round.
   */
  public static DList bestFirstMergeCompatibleOverlappingBORiverPairs( DList borpair_list,
			 DList bor_list,
			 boolean tell )
	{
		BORiver[] new_bor_passer = new BORiver[1];
		BORiver[] obsolete_bor_passer = new BORiver[2];

		while( borpair_list != null )
		{
			borpair_list =
				mergeBestCompatibleOverlappingBORiverPair( borpair_list, new_bor_passer,
						obsolete_bor_passer );
			if( borpair_list != null )
			{
				bor_list.remove( obsolete_bor_passer[0] );
				bor_list.remove( obsolete_bor_passer[1] );
				bor_list.add( new_bor_passer[0] );
				
				if( tell )
				{
					obsolete_bor_passer[0].view( 2, s.green );
					obsolete_bor_passer[1].view( 2, s.green );
					new_bor_passer[0].view( 2, s.blue );
					DebugOutput.println( "obsolete BORivers: " +
						obsolete_bor_passer[0].toString() + " " +
							obsolete_bor_passer[1].toString() +
							" new BORiver: " + new_bor_passer[0].toString() );
					s.pause();
					obsolete_bor_passer[0].unView( 2 );
					obsolete_bor_passer[1].unView( 2 );
					new_bor_passer[0].unView( 2 );
				}
			}
		}
		
		return bor_list;
	}



		
		
  /**
   * Merging stops once the best remaining pair scores under this value, in both the shared-support
   * and the aligning merge loops.
   */
  public static float SHARED_SUPPORT_MERGE_COMPATIBILITY_SCORE_THRESHOLD = 0.6f;
		
  /**
   * Returns null to stop, either when no pairs remain or when the best score is below
   * SHARED_SUPPORT_MERGE_COMPATIBILITY_SCORE_THRESHOLD. Otherwise it fills the passers and returns
   * the updated pair list.
   */
  public static DList mergeBestCompatibleOverlappingBORiverPair( DList original_borpair_list,
					 BORiver[] new_bor_passer,
					 BORiver[] obsolete_bor_passer )
	{
		DList borpair_list = original_borpair_list;
		Enumeration iterator = borpair_list.elements();
		if( borpair_list.size() == 0 )
			return null;
		
		BORiverPair borpair
			          = returnMaximumCompatibilityScoreBORPair( borpair_list );
		
		if( borpair.m_compatibility_score <
				 SHARED_SUPPORT_MERGE_COMPATIBILITY_SCORE_THRESHOLD )
		{
			return null;
		}
		
		// Merge two Rivers into supported boriver.
		BORiver obsolete_bor1 = borpair.m_bor1;
		BORiver obsolete_bor2 = borpair.m_bor2;
		obsolete_bor_passer[0] = obsolete_bor1;
		obsolete_bor_passer[1] = obsolete_bor2;
		
		DList merged_bo_members = 
				Util.setUnion( obsolete_bor1.m_member_bo_list,
							   obsolete_bor2.m_member_bo_list );
		BORiver merged_bor =
				new BORiver( merged_bo_members );
		new_bor_passer[0] = merged_bor;
		
		// Now go through the master BO list and update according to replacing properly
		// these two BORivers
		tellBOsAboutReplacedSupportedBORivers( merged_bo_members,
					obsolete_bor1, obsolete_bor2, merged_bor );
					
		// Now go through the riverPairList and kill all pairs containing the
		// two obsolete BORivers, and calculate new pairs for the new_bor.
		borpair_list = removeBORiverPairsContainingObsoleteBORivers( 
						     borpair_list, obsolete_bor1, obsolete_bor2 );
						
		// Now find BORRiverPairs for the newly merged BORiver
		DList borpairs_with_newly_merged_bor =
				findBORiverPairsThatShareSupport( merged_bo_members );
		// The order matters here. Roles are moved to the merged river and stale pairs removed
		// before new pairs are searched, so the search through merged_bo_members sees the merged
		// river and not the obsolete ones.
		borpair_list =
				Util.nappend( borpairs_with_newly_merged_bor, borpair_list );
		
		return borpair_list;
	}
		
		
		
  /**
   * Returns a new list containing no pair that involves either river; the input list is left as it
   * is.
   */
  public static DList removeBORiverPairsContainingObsoleteBORivers(
						DList borpair_list,
						BORiver obsolete_bor1, BORiver obsolete_bor2 )
	{
		Enumeration iterator = borpair_list.elements();
		DList ok_borpair_list = new DList();
		while( iterator.hasMoreElements() )
		{
				BORiverPair borpair = (BORiverPair) iterator.nextElement();
				if( borpair.m_bor1 == obsolete_bor1 || borpair.m_bor1 == obsolete_bor2 ||
					borpair.m_bor2 == obsolete_bor1 || borpair.m_bor2 == obsolete_bor2 )
					{
					}
					else
					{
						ok_borpair_list.add( borpair );
					}
		}
		return ok_borpair_list;
	}
		
		

  /**
   * The strict comparison keeps the first of several equal scores. An empty list gives null, so
   * callers check the size first.
   */
  public static BORiverPair returnMaximumCompatibilityScoreBORPair(
			 DList borpair_list )
	{
		Enumeration iterator = borpair_list.elements();
		float best_score = -21000000;
		BORiverPair best_borpair = null;
		while( iterator.hasMoreElements() )
				{
						BORiverPair borpair = (BORiverPair) iterator.nextElement();
						if( borpair.m_compatibility_score > best_score )
						{
								best_score = borpair.m_compatibility_score;
								best_borpair = borpair;
						}
				}
		return best_borpair;
	}
		
		

/** For a merging of two BORiver actors, tell the BitmapObject actors
 * to drop their obsolete Cluster supports and add the new one.
 */
  public static void tellBOsAboutReplacedSupportedBORivers( DList bo_list, 
			 BORiver old_bor1, BORiver old_bor2, BORiver replacing_bor )
	{
		Enumeration bo_iterator = bo_list.elements();
		while( bo_iterator.hasMoreElements() )
		{
				BitmapObject bo = (BitmapObject) bo_iterator.nextElement();
				OrderedSet supported_boriver_roles = bo.getRelationsOfType( "BORiverSupportRole" );
				if( supported_boriver_roles != null )
				{
						OrderedSetIterator lit1 = supported_boriver_roles.elements();
						// lit1 is substantially more seductive than the iterator would have us believe,
						// with a number of really useful methods, but retests 'hasMoreElements when
						// looking forward.
						while( lit1.hasMoreElements()  )
						{
								BORiverSupportRole bor_support_role =
										   (BORiverSupportRole) lit1.nextElement();
								BORiver supported_boriver = (BORiver) bor_support_role.getSupportedObject();
								if( supported_boriver == old_bor1 || supported_boriver == old_bor2 )
								{
										bo.removeRelation( bor_support_role );
								}
						}
				}
				// Every bo in bo_list gets a role for replacing_bor, whether or not it supported
				// an old river; callers pass the union of both rivers' members.
				BORiverSupportRole new_bor_support_role = new BORiverSupportRole( bo, replacing_bor );
		}
	}
		
		
	/** This is a repair mechanism for the Plane looking to clean out an
	 * unwanted river.
	 */
	public void removeSelfFromSupportingBitmapObjects()
	{
			Enumeration iterator = m_member_bo_list.elements();
			while( iterator.hasMoreElements() )
			{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
						
				removeBORiverSupportRoleForBitmapObject( bo, this );
			}
	}
		
	/** Provide the rinse and repeat envelope for the Plane to
	 * use to dissociate a removed BORiver from its supporting BitmapObjects.
	 */
	public static void removeBORiverSupportRoleForBitmapObject( BitmapObject bo,
														 BORiver bor )
	{
		// Removes every role on bo whose supported object is bor, compared by identity.
		OrderedSet supported_boriver_roles = bo.getRelationsOfType( "BORiverSupportRole" );
		if( supported_boriver_roles != null )
		{
				OrderedSetIterator lit1 = supported_boriver_roles.elements();
				// lit1 is substantially more seductive than the iterator would have us believe,
				// with a number of really useful methods, but retests 'hasMoreElements when
				// looking forward.
				while( lit1.hasMoreElements()  )
				{
						BORiverSupportRole bor_support_role =
								   (BORiverSupportRole) lit1.nextElement();
						BORiver supported_boriver = (BORiver) bor_support_role.getSupportedObject();
						if( supported_boriver == bor )
						{
								bo.removeRelation( bor_support_role );
						}
				}
		}
	}
		
		
		
  /**
   * This filters pairs only when findAligningBORiverPairs first builds them; the merge loop stops
   * on SHARED_SUPPORT_MERGE_COMPATIBILITY_SCORE_THRESHOLD.
   */
  public static float ALIGNING_BO_MERGE_COMPATIBILITY_SCORE_THRESHOLD = 0.6f;
  public static void setAligningBOMergeScoreThreshold( float val )
	{
			ALIGNING_BO_MERGE_COMPATIBILITY_SCORE_THRESHOLD = val;
	}
		
		
	/** Unlike the 'perform Forced Sausage grouping which uses the lingering
	 * influence of culled or ushered-to-the-bottom bov ridges, here we
	 * just check for pairs of river ends which are in fact naturally enough
	 * aligned, and merge them.
	 */
  public static DList performAlignmentGroupingOnBORivers( DList bo_river_list )
	{
		// On each call, total_borpairs_list is replaced by a copy of the initial pairs, and pairs
		// rebuilt during merging are appended to it. bo_river_list is changed in place and
		// returned.
		DList borpairs_list =  findAligningBORiverPairs( bo_river_list );

		// Store the total_borpairs_list before merging takes place so that we
		// can talk on the fly.
		total_borpairs_list = 
			(DList) borpairs_list.clone();
		
		// This destructively pares down the borpairs list.
		DList new_bor_list =  bestFirstMergeCompatibleAligningBORiverPairs( borpairs_list, bo_river_list );
		
		return new_bor_list;
	}




  public static DList findAligningBORiverPairs( DList bo_river_list )
	{
	            // A fresh blackboard is built on every call, so ends left from earlier calls are
	            // not present.
	            SSBlackboard ssb = new SSBlackboard( s.getImageWidth(),
                                        s.getImageHeight() );
		return findAligningBORiverPairs( bo_river_list, ssb );
	}


  public static DList findAligningBORiverPairs( DList bo_river_list, SSBlackboard ssb )
	{
		DList ends_list = gatherICOsEnds_dl( bo_river_list );
		
		DList river_pair_list = new DList();

		ssb.addTokens( ends_list );
		Enumeration iterator = ends_list.elements();
		while( iterator.hasMoreElements() )
		{
				// Hook every end to the blackboard in order to find its nearest neighbors
				SimpleEndToken this_end = (SimpleEndToken) iterator.nextElement();
				BORiver this_bor = (BORiver) this_end.getPrimaryParent();
				// The search radius is four times the owning river's pose width, so each end
				// searches at its own river's scale; width 10 gives 40.
				float neighbor_distance_threshold = this_bor.m_pose.getWidth() * 4;
				
				DList nearby_ends_list = ssb.findTokensWithinDistanceOfToken( this_end,
										 neighbor_distance_threshold,
										 SSBlackboard.All_Scales );
				
				Enumeration neighbor_end_iterator = nearby_ends_list.elements();
				while( neighbor_end_iterator.hasMoreElements() )
				{
						SimpleEndToken neighbor_end = (SimpleEndToken) neighbor_end_iterator.nextElement();
						BORiver neighbor_bor = (BORiver) neighbor_end.getPrimaryParent();
						if( this_bor == neighbor_bor )
							continue;
						
						if( PPDRoot.ms_ppdid_comparator.execute( this_bor, neighbor_bor ) )
						{
							// Order them increasingly by the ordering indicator function on their ppdids
							if( ! riverPairListContainsBORPair(
										   river_pair_list, this_bor, neighbor_bor ) )
							{
									// Pairs where one river's span encloses the other are not
									// proposed.
									if( ! longerBORiverSpanEncompassesShorterBORiver( this_bor, neighbor_bor ) )
									{
						// Only pairs scoring at least
						// ALIGNING_BO_MERGE_COMPATIBILITY_SCORE_THRESHOLD are kept.
						float compatibility_score =
								   twoBORiversAlignmentCompatibilityScore(
								  this_bor, neighbor_bor ); 
								  
										if( compatibility_score >= ALIGNING_BO_MERGE_COMPATIBILITY_SCORE_THRESHOLD )
										{
								BORiverPair borpair =
										   new BORiverPair(
													this_bor, neighbor_bor, compatibility_score );
								river_pair_list.add( borpair );
										}
										}
							}
					}
					else
					{
							if( ! riverPairListContainsBORPair(
										   river_pair_list, neighbor_bor, this_bor ) )
							{
									if( ! longerBORiverSpanEncompassesShorterBORiver( this_bor, neighbor_bor ) )
									{

						float compatibility_score =
								   twoBORiversAlignmentCompatibilityScore(
								  					this_bor, neighbor_bor ); 
										if( compatibility_score >= ALIGNING_BO_MERGE_COMPATIBILITY_SCORE_THRESHOLD )
										{
								BORiverPair borpair =
										   new BORiverPair( neighbor_bor, this_bor, 
													compatibility_score );
								river_pair_list.add( borpair );
										}
										}
							}
						}
				}
		}
		return river_pair_list;
	}
		

 /**
  * Repeatedly merges the best pair until null comes back, changing bor_list in place each round.
  */
 public static DList bestFirstMergeCompatibleAligningBORiverPairs( DList borpair_list,
														  DList bor_list )
 {
         BORiver[] new_bor_passer = new BORiver[1];
         BORiver[] obsolete_bor_passer = new BORiver[2];

         while( borpair_list != null )
         {
             borpair_list =
                 mergeBestCompatibleAligningBORiverPair( borpair_list, new_bor_passer,
                                                         obsolete_bor_passer );
             if( borpair_list != null )
             {
                 bor_list.remove( obsolete_bor_passer[0] );
                 bor_list.remove( obsolete_bor_passer[1] );
                 bor_list.add( new_bor_passer[0] );
             }
         }

         return bor_list;
 }



	// This just accumulates all the aligning-merge pairs, so that they can
	// be told about after merging.
  public static DList total_borpairs_list = new DList();
  public static boolean tell_merge = false;
  public static void setTellMerge( boolean val ){ tell_merge = val; }

  /**
   * This differs from the shared-support version in how pairs are rebuilt: pairs involving the
   * obsolete rivers are re-pointed at the merged river and rescored, not searched again through
   * shared bos.
   */
  public static DList mergeBestCompatibleAligningBORiverPair(
			 DList original_borpair_list,
			 BORiver[] new_bor_passer,
			 BORiver[] obsolete_bor_passer )
	{
		DList borpair_list = original_borpair_list;
		Enumeration iterator = borpair_list.elements();
		if( borpair_list.size() == 0 )
			return null;
		
		BORiverPair borpair
			= returnMaximumCompatibilityScoreBORPair( borpair_list );
			
		if( borpair.m_compatibility_score <
				 SHARED_SUPPORT_MERGE_COMPATIBILITY_SCORE_THRESHOLD )
		{
			return null;
		}
		
		// Merge two Rivers into aligning boriver.
		BORiver obsolete_bor1 = borpair.m_bor1;
		BORiver obsolete_bor2 = borpair.m_bor2;
		obsolete_bor_passer[0] = obsolete_bor1;
		obsolete_bor_passer[1] = obsolete_bor2;
		
		DList merged_bo_members = 
				Util.setUnion( obsolete_bor1.m_member_bo_list,
							   obsolete_bor2.m_member_bo_list );
		BORiver merged_bor =
				new BORiver( merged_bo_members );
		new_bor_passer[0] = merged_bor;
		
		// Now go through the master BO list and update according to replacing properly
		// these two BORivers
		tellBOsAboutReplacedSupportedBORivers( merged_bo_members,
					obsolete_bor1, obsolete_bor2, merged_bor );
					
		// Now go through the riverPairList and kill all pairs containing the
		// two obsolete BORivers, and calculate new pairs for the new_bor.
		borpair_list = updateBORiverPairListForNewMergedBOR( 
						     borpair_list, obsolete_bor1, obsolete_bor2, merged_bor );
		
        if( tell_merge )
        {
            borpair.describe();
            merged_bor.view( 2, s.orange );
            s.pause();
            merged_bor.unView( 2 );
        }

		return borpair_list;
	}
		
		
		
  /**
   * The pair between the two merged rivers is dropped. A pair with one obsolete river becomes a
   * pair of the replacement and the other river, ordered by ms_ppdid_comparator and rescored.
   * Rebuilt pairs are not held to a threshold here, because the merge loop applies it. Untouched
   * pairs are kept.
   */
  public static DList updateBORiverPairListForNewMergedBOR( DList borpair_list,
					BORiver obsolete_bor1, BORiver obsolete_bor2,
					BORiver new_replacement_bor )
	{
		Enumeration iterator = borpair_list.elements();
		DList ok_and_new_borpair_list = new DList();
		BORiverPair new_borpair = null;
		while( iterator.hasMoreElements() )
		{
				BORiverPair borpair = (BORiverPair) iterator.nextElement();
				if( borpair.m_bor1 == obsolete_bor1 || borpair.m_bor1 == obsolete_bor2 ||
					borpair.m_bor2 == obsolete_bor1 || borpair.m_bor2 == obsolete_bor2 )
					{
							if( ( borpair.m_bor1 == obsolete_bor1 &&
								  borpair.m_bor2 == obsolete_bor2 ) ||
								( borpair.m_bor1 == obsolete_bor2 &&
								  borpair.m_bor2 == obsolete_bor1 ) )
							{
								// Don't save out this one			
							}
							else if( borpair.m_bor1 == obsolete_bor1 ||
									 borpair.m_bor1 == obsolete_bor2 )
							{
									// bor1 is obsolete, so pair the replacement with bor2
									if( PPDRoot.ms_ppdid_comparator.execute( new_replacement_bor, 
														 borpair.m_bor2 ) )
									{
											new_borpair =
													new BORiverPair( new_replacement_bor, borpair.m_bor2,
														twoBORiversAlignmentCompatibilityScore(
														   new_replacement_bor, borpair.m_bor2
														) );
									}
									else
									{
											new_borpair =
													new BORiverPair( borpair.m_bor2, new_replacement_bor,
														twoBORiversAlignmentCompatibilityScore(
														   new_replacement_bor, borpair.m_bor2
														) );
									}
									ok_and_new_borpair_list.add( new_borpair );
							}
							else if( borpair.m_bor2 == obsolete_bor1 ||
									 borpair.m_bor2 == obsolete_bor2 )
							{
									// bor2 is obsolete, so pair the replacement with bor1
									if( PPDRoot.ms_ppdid_comparator.execute( new_replacement_bor,
														 borpair.m_bor1 ) )
									{
											new_borpair =
													new BORiverPair( new_replacement_bor, borpair.m_bor1,
													     twoBORiversAlignmentCompatibilityScore(
															new_replacement_bor, borpair.m_bor1
															) );
									}
									else
									{
											new_borpair =
													new BORiverPair( borpair.m_bor1, new_replacement_bor,
													     twoBORiversAlignmentCompatibilityScore(
															new_replacement_bor, borpair.m_bor1
															) );
									}
									ok_and_new_borpair_list.add( new_borpair );
									
							}
					}
					else
					{
							// A borpair which neither obsolete bor is a party to is
							// just saved out as it was totally innocent.
							ok_and_new_borpair_list.add( borpair );
					}
					
					if( new_borpair != null )
					{
							total_borpairs_list.add( new_borpair );
							new_borpair = null;
					}
			}
		return ok_and_new_borpair_list;
	}
              
        
	/** We look for BitmapObject entities that are bound by
	 * this river extent and that haven't found their way 
	 * into the river comprised list.
	 */
	public static void mopUpContainedBOs( DList bor_list )
	{
			Enumeration iterator = bor_list.elements();
			while( iterator.hasMoreElements() )
			{
					BORiver bor = (BORiver) iterator.nextElement();
					bor.mopUpContainedBOs();
			}
	}
	
	
  /**
   * Takes in bos, reached by ridge links from current members, that are closer than the pose width
   * and fit the channel around this river's pose. Only neighbours of the members present at the
   * start count; newly taken bos are not searched from in the same pass. Afterwards the pose,
   * ends, bbox and member order are rebuilt as in the list constructor.
   */
  public void mopUpContainedBOs()
	{
		Enumeration iterator = m_member_bo_list.elements();
		// The width comes from the pose as it was before this pass and is not updated as bos are
		// added.
		float width = getPose().getWidth();
		DList mopped_up_bos = new DList();
		while( iterator.hasMoreElements() )
		{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				OrderedSet links = bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
				if( links != null )
				{
						Enumeration link_iterator = links.elements();
						while( link_iterator.hasMoreElements() )
						{
								BitmapObjectVoronoiRidgeSegmentLink link =
										   (BitmapObjectVoronoiRidgeSegmentLink) link_iterator.nextElement();
								BitmapObject link_to_bo =
										   (BitmapObject) link.getLinkedToToken( bo );
								// mopped_up_bos is checked as well, so a bo linked from two
								// members is taken only once.
								if( ! m_member_bo_list.contains( link_to_bo ) && 
									! mopped_up_bos.contains( link_to_bo ) )
								{
										if( link.getDistance() <  	width &&
										doesBitmapObjectFitRiverChannel( this, width, link_to_bo ) ==
													   BO_FITS_FINE )
										{
												// Now we have a good match and we mop things up.
												mopped_up_bos.add( link_to_bo );
												BORiverSupportRole new_support = 
														   new BORiverSupportRole( link_to_bo, this );
										}
								}
						}
				}
		}
		m_member_bo_list = Util.nappend( m_member_bo_list, mopped_up_bos );
		
		// Now a complete repeat of the riverExtension fitting technique...
		fitPose();				
		SimpleEndToken[] pose_ends = SimpleEndToken.returnSimpleEndsOfLSegment( m_pose );
		m_tail_end = pose_ends[0];
		m_tail_end.setPrimaryParent( this );
		m_head_end = pose_ends[1];
		m_head_end.setPrimaryParent( this );
		m_bbox = new BoundingBox( m_pose );
		
		// Re-sorting restores tail-to-head member order, which appending the new bos would
		// otherwise break.
		ProjXSortPredicate proj_x_sort_predicate = new ProjXSortPredicate( m_pose );
		Sorting.sort( m_member_bo_list, proj_x_sort_predicate );
		m_tail_end_bo = (BitmapObject) m_member_bo_list.at( 0 );
		m_head_end_bo = (BitmapObject) m_member_bo_list.at( m_member_bo_list.size() - 1 );
		
	}

	
    /**
     * Works on a copy of bors and returns it minus the dropped rivers; bors itself is not changed.
     * For each pair of rivers sharing a bo, the one chosen by returnObsoleteBOROfTwo is dropped
     * and its roles removed. A pair that includes an already dropped river is skipped.
     */
    public static DList pruneOutWeakestLatticeOverlappingBORivers( DList bors, DList bos )
	{
		// Now we go think about whether lattice rivers' bos overlaps... and killem before too much damage
		DList obsolete_bor_list = new DList();
		DList ok_bor_list = (DList) bors.clone();
			
		DList overlapping_bor_pairs =
			findBORiverPairsThatShareSupport( bos );
		
		DebugOutput.println( "pruneOutWeakestLatticeOverlappingBORivers" );
		Enumeration bor_pair_iterator = overlapping_bor_pairs.elements();
		while( bor_pair_iterator.hasMoreElements() )
		{
			BORiverPair bor_pair = (BORiverPair)
				bor_pair_iterator.nextElement();
				
				bor_pair.describe();
				
			BORiver bor1 = bor_pair.m_bor1;
			BORiver bor2 = bor_pair.m_bor2;
			
			if( obsolete_bor_list.contains( bor1 ) ||
				obsolete_bor_list.contains( bor2 ) )
			{
					continue;
			}
			
			BORiver obsolete_bor = returnObsoleteBOROfTwo( bor1, bor2 );
			if( obsolete_bor == bor1 )
			{
					obsolete_bor_list.add( bor1 );
							// This might help in interpreting the test of containment
							// in the previous statement.
					bor1.removeSelfFromSupportingBitmapObjects();
								// Take the bo_river_support_roles from self as well
								// and remove self from main ok bor_list
					ok_bor_list.remove( bor1 );
			}
			else
			{
				obsolete_bor_list.add( bor2 );
					// This might help in interpreting the test of containment
					// in the previous statement.
				bor2.removeSelfFromSupportingBitmapObjects();
					// do as above
				ok_bor_list.remove( bor2 );
			}
		}
		
		return ok_bor_list;
	}
		
		
	/**
	 * Launch safely just as if from within the shade of
	 * the BORiver class.  However, this the purest general means
	 * for deciding if two river objects 'double as rivers when approaching
	 * the Lattice.
	 */
  public static BORiver returnObsoleteBOROfTwo( BORiver bor1, BORiver bor2 )
	{
		// When one span encloses the other, the shorter river is dropped, or bor1 if the lengths
		// are equal. Otherwise the river whose pose orientation is further from 0 is dropped: 0.3
		// rad loses to 0.05 rad, and bor1 goes on a tie.
		if( longerBORiverSpanEncompassesShorterBORiver( bor1, bor2 ) )
		{
			Pose pose1 = bor1.getPose();
			Pose pose2 = bor2.getPose();
			if( pose1.getLength() > pose2.getLength() )
			{
				return bor2;
			}
			else
				return bor1;
		}
		else if( Fmath.abs( bor1.getPoseOr() ) < Fmath.abs( bor2.getPoseOr() ) )
			return bor2;
		else
			return bor1;
	}



    /**
     * Besides returning the word rivers, this fills each line river's m_member_bo_river_list with
     * its words and its m_isolated_member_bo_list with the members that fell into no word.
     * writeObjectToRufSpace reads both lists for TEXT_LINE_INTERP rivers, and
     * deliverWordGroupsFromTextLines sets neither.
     */
    public static DList deliverWordGroupsFromTextLinesOld( DList bors )
	{
		DList word_group_list = new DList();
		Enumeration iterator = bors.elements();
		
		while( iterator.hasMoreElements() )
		{
				// The riverness of lines makes the motion along them regular
				// and variance is almost always typographical and so is desired
				// as a part of the granular structure of the level BORivers form.
				BORiver text_run_bor = (BORiver) iterator.nextElement();
				DList these_words =
						   text_run_bor.deliverWordGroups( false );
				text_run_bor.m_member_bo_river_list = (DList)
					these_words.clone();
				// This starts from a copy of all members and strikes out each bo that landed in a
				// word, leaving the isolated ones.
				text_run_bor.m_isolated_member_bo_list = (DList)
					text_run_bor.m_member_bo_list.clone();
				Enumeration iter2 = these_words.elements();
				while( iter2.hasMoreElements() )
						{
								BORiver word_group = (BORiver) iter2.nextElement();
								Enumeration iter3 = word_group.m_member_bo_list.elements();
								while( iter3.hasMoreElements() )
								{
										BitmapObject bo = (BitmapObject) iter3.nextElement();
										text_run_bor.m_isolated_member_bo_list.remove( bo );
								}
						}
			
				word_group_list = Util.nappend( these_words, word_group_list );
		}
		return word_group_list;
	}
	

  /**
   * This version builds the spacing histogram from this river alone and then splits it. With no
   * dip above index 0, no group is started and an empty list comes back. Inside the loop a
   * finished group of one bo is dropped, but a final group of one is still delivered.
   */
  public DList deliverWordGroups( boolean show )
	{
		Enumeration iterator = m_member_bo_list.elements();
	    BitmapObject next_bo = null;
		float space_sum = 0;
		float[] space_histogram = new float[ 100 ];
		
	    float width = getPose().getWidth(); // sort of a nominal width
				
		DList bor_list = new DList();
		DList working_on_bo_group = new DList();
		// As in the two-argument version, m_member_bo_list must not be empty here.
		next_bo = (BitmapObject) iterator.nextElement();
		while( iterator.hasMoreElements() )
		{
				BitmapObject bo = next_bo;
				next_bo = (BitmapObject) iterator.nextElement();
				OrderedSet links = bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
				if( links != null )
				{
						Enumeration link_iterator = links.elements();
						while( link_iterator.hasMoreElements() )
						{
								BitmapObjectVoronoiRidgeSegmentLink link =
										   (BitmapObjectVoronoiRidgeSegmentLink) link_iterator.nextElement();
								BitmapObject link_to_bo =
										   (BitmapObject) link.getLinkedToToken( bo );
								if( link_to_bo == next_bo )
								{
									int this_distance_index_value =
										Fmath.min( 99,  (int) ( 10 * 
											TokenGeometry.sizeLengthToScale(  link.getDistance() ) ) );
											space_histogram[ this_distance_index_value ] += 1;
								}
						}
				}
		}
		
		// The histogram is smoothed before the dip search so that isolated bins do not each count
		// as a peak.
		ArrayUtils.convolveArrayWithGaussian( space_histogram,
			space_histogram, 100, 1.25f, ArrayUtils.NORMALIZED_FILTER );
		// This if for a look if desiring to 'plot up the histogram
		float[] dip_magnitude_passer = new float[1];
		int biggest_dip_index = findBiggestDipBetweenPeaks( space_histogram,
					dip_magnitude_passer );
		if( show )
		{
				Fplot.fplot( space_histogram );				
				if( biggest_dip_index > 0 )
				{
						DebugOutput.println( "biggest dip index: " +
									biggest_dip_index + " val: " +
									space_histogram[ biggest_dip_index ] +
									" dip magnitude: " + dip_magnitude_passer[0] );
						float[] show_array = new float[100];
						show_array[ biggest_dip_index ] = 1;
						Fplot.fplot( show_array );
				}
				else
						DebugOutput.println( "no biggest dip" );
		}
		
		if( biggest_dip_index > 0 )
		{
		iterator = m_member_bo_list.elements();
		next_bo = (BitmapObject) iterator.nextElement();
		working_on_bo_group.add( next_bo );
		while( iterator.hasMoreElements() )
		{
				BitmapObject bo = next_bo;
				next_bo = (BitmapObject) iterator.nextElement();
				OrderedSet links = bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
				if( links != null )
				{
						Enumeration link_iterator = links.elements();
						while( link_iterator.hasMoreElements() )
						{
								BitmapObjectVoronoiRidgeSegmentLink link =
										   (BitmapObjectVoronoiRidgeSegmentLink) link_iterator.nextElement();
								BitmapObject link_to_bo =
										   (BitmapObject) link.getLinkedToToken( bo );
								if( link_to_bo == next_bo )
								{
							  int this_distance_index_value =
										Fmath.min( 99,  (int) ( 10 * 
											TokenGeometry.sizeLengthToScale(  link.getDistance() ) ) );
			if( this_distance_index_value <  biggest_dip_index )
			{
							working_on_bo_group.add( next_bo );
							continue;
			}
							else
							{
									if( working_on_bo_group.size() > 1 )
									{
						// If the previous space was greater than the canonical
						// value it is assumed that to effectively render a BORiver from the
						// working_on_bo_group, so we deliver a BORiver and adopt the
						// group as a new un-rendered BORiver, working_on_bo_group
												BORiver new_bor =
												new BORiver( working_on_bo_group );
												new_bor.m_i_interp = TEXT_WORD_INTERP;
												bor_list.add( new_bor );
									}
									working_on_bo_group = new DList();
									working_on_bo_group.add( next_bo );
							}
							
						}
				}
		}
		}
		}
		if( working_on_bo_group.size() >= 1  ) // it can really just be one
		{
			BORiver new_bor =
					new BORiver( working_on_bo_group );
			new_bor.m_i_interp = TEXT_WORD_INTERP;
			bor_list.add( new_bor );
		}
		
		return bor_list;
	}

	/**Find the largest area delta between two peaks of a graph as
 * a basis for making an intelligent cut in any bimodal histogram.
 */
      public static float THRESHOLD_FOR_ANY_TWO_PEAKS =      0.5f;
      public static float DIP_MAGNITUDE_THRESHOLD     =      0.025f;
     public static float[] m_space_histogram;
     
	/**
	 * Returns the histogram index of the deepest valley that has a local maximum on each side, or
	 * -1 when that valley's depth is under DIP_MAGNITUDE_THRESHOLD. The array is first normalized
	 * to sum to one, so the threshold is measured against fractions of the total.
	 * dip_magnitude_passer is written only when an index is returned, and callers treat only
	 * results above 0 as a dip.
	 */
	public static int findBiggestDipBetweenPeaks( float[] array, float[] dip_magnitude_passer )
	{
		int length = array.length;
		float last_val = 0;
		// last_deriv starts negative and last_val starts at 0, so the first rise in the array is
		// recorded as a minimum unless it is at index 0. Equal neighbouring values change neither state, so a flat top or
		// floor is recorded at its last sample before the turn.
		int last_deriv = -1;
		int[] local_min_index_array =    new int[20];
		int[] local_max_index_array =    new int[20];
		int min_indicator_index = 0;
		int max_indicator_index = 0;
		
		ArrayUtils.normalizeArraySumToOne(  array );
		
		for( int i = 0; i < length; i++ )
	    {
			float val = array[ i ];
			if( last_deriv > 0 && val < last_val )
			{
				// We use i - 1 because it really is the maximal point on our
				// discrete sum
				local_max_index_array[ max_indicator_index ] = i - 1;
				max_indicator_index++;
				last_deriv = -1;
			}
			if( last_deriv < 0 && val > last_val )
			{
				if( i > 0 )
				{
				local_min_index_array[ min_indicator_index ] = i - 1;
				min_indicator_index++;
				}
				last_deriv = 1;
			}
			last_val = val;
		}
		
		int n_mins = min_indicator_index;
		int n_maxes = max_indicator_index;
		float best_dip_magnitude = 0;
		int best_index = -1;
		for( min_indicator_index = 0;
			 min_indicator_index < n_mins;
			 min_indicator_index++ )
		{
			int min_index = local_min_index_array[ min_indicator_index ];
			float min_value = array[ min_index ];
			
			int left_max_indicator_index = 0;
			// Every maximum left of the minimum is paired with every maximum right of it, not just
			// the nearest two. A valley is therefore scored against the tallest peaks on either
			// side.
			while( left_max_indicator_index < n_maxes &&
				   local_max_index_array[ left_max_indicator_index ] < min_index )
			{
				int left_max_index = local_max_index_array[ left_max_indicator_index ];
				float left_max_value = array[ left_max_index ];
				
				for( int right_max_indicator_index = left_max_indicator_index + 1;
					 right_max_indicator_index < n_maxes;
					 right_max_indicator_index++ )
				{
					if( local_max_index_array[ right_max_indicator_index ] > min_index )
					{
						int right_max_index = local_max_index_array[ right_max_indicator_index ];
						float right_max_value = array[ right_max_index ];
						// We just add up the vertical elevation of the dip between
						// the two maximums.  Simple 'rise only.  yep.
						float this_dip_magnitude = 
							( left_max_value - min_value ) +
							( right_max_value - min_value );
						// Depth is the rise from the minimum to each of the two peaks, added
						// together. Peaks of 0.30 and 0.20 around a minimum of 0.05 give 0.25 +
						// 0.15 = 0.40.
						if( this_dip_magnitude > best_dip_magnitude )
						{
							best_dip_magnitude = this_dip_magnitude;
							best_index = min_index;
						}
					}
				}
				left_max_indicator_index++;
			}
		}
		
		// With DIP_MAGNITUDE_THRESHOLD at 0.025, a valley whose two rises add to less than 2.5% of
		// the normalized mass counts as no dip.
		if( best_dip_magnitude < DIP_MAGNITUDE_THRESHOLD )
		{
				return -1;
		}
		else
		{
				dip_magnitude_passer[0] = best_dip_magnitude;
				return best_index;
		}
	}


  /**
   * One break index is estimated across all lines, so spacing from every line is pooled. When no
   * dip is found (index not above 0), no word groups are returned at all.
   */
  public static DList deliverWordGroupsFromTextLines( DList bors )
	{

		DList word_group_list = new DList();
		Enumeration iterator = bors.elements();

                // The break index is estimated once over all the text lines.
		int dip_index = estimateWordGroupBreakIndex( bors, false );

                if( dip_index > 0 )
                {
                    while( iterator.hasMoreElements() )
                    {
                            // The riverness of lines makes the motion along them regular
                            // and variance is almost always typographical and so is desired
                            // as a part of the granular structure of the level BORivers form.
                            BORiver bor = (BORiver) iterator.nextElement();
                            DList these_words =
                                    bor.deliverWordGroups( dip_index, false );
                            word_group_list = Util.nappend( these_words, word_group_list );
                    }
                }

		return word_group_list;
	}

  public DList deliverWordGroups( int dip_index, boolean show )
	{
		DList bor_list = new DList();
		DList working_on_bo_group = new DList();

		Enumeration bo_iterator = m_member_bo_list.elements();
			// we already sort of know that the member list is sorted by x..
			// more importantly that the span of the BORiver is rotated
			// in the direction of the text BORiver's long axis
		BitmapObject next_bo = (BitmapObject) bo_iterator.nextElement();
		working_on_bo_group.add( next_bo ); // Starter component
                /*
                 * this code calculates the distance of bo to next_bo
                 * if the distance is less than the ideal one then adds it
                 * to the working_on_bo_group
                 */
		while( bo_iterator.hasMoreElements() )
		{
				BitmapObject bo = next_bo;
				next_bo = (BitmapObject) bo_iterator.nextElement();
				OrderedSet links = bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
				if( links != null )
				{
						Enumeration link_iterator = links.elements();
						while( link_iterator.hasMoreElements() )
						{
								BitmapObjectVoronoiRidgeSegmentLink link =
										   (BitmapObjectVoronoiRidgeSegmentLink) link_iterator.nextElement();
								BitmapObject link_to_bo =
										   (BitmapObject) link.getLinkedToToken( bo );
								// Only a ridge link running from bo straight to next_bo is used.
								// If next_bo has no such link from its predecessor, it is neither
								// added to the current word nor used to start a new one, so it
								// ends up in no group.
								if( link_to_bo == next_bo )
								{
									// Bins must be computed exactly as in
									// estimateWordGroupBreakIndex, since dip_index was found on
									// that scale.
									int this_distance_index_value =
									Fmath.min( 99,  (int) ( 10 *
									TokenGeometry.sizeLengthToScale(  link.getDistance() ) ) );
									if( show )
									{
									   DebugOutput.println( "bo: " + bo.toString() + " next_bo: " +
										next_bo.toString() + " this_distance: " + link.getDistance() +
									" this_distance_index_value: " + this_distance_index_value );
									}

            			// A space whose bin is below dip_index keeps next_bo in the current word;
            			// a bin at or above it ends the word. A finished group of a single bo is
            			// dropped rather than delivered.
            			if( this_distance_index_value <  dip_index)
            				{
            					if( show )
            					{ DebugOutput.println( "space is small, adding to working_on_bo_group" ); }
            					working_on_bo_group.add( next_bo );
            					continue;
            			}
            			else
            			{
            											if( working_on_bo_group.size() > 1 )
            											{
            							// If the previous space was greater than the canonical
            							// value it is assumed that to effectively render a BORiver from the
            							// working_on_bo_group, so we deliver a BORiver and adopt the
            							// group as a new un-rendered BORiver, working_on_bo_group
            										if( show )
            										{
            										DebugOutput.println( "space is large, delivering BORiver" );
            										}

            												BORiver new_bor =
            												   new BORiver( working_on_bo_group );
            												new_bor.m_i_interp = TEXT_WORD_INTERP;
            												bor_list.add( new_bor );
            												working_on_bo_group = new DList();
            												working_on_bo_group.add( next_bo );
            									  }
            												else
                                                {
            												working_on_bo_group = new DList();
            												working_on_bo_group.add( next_bo );
                                                }
            							}
            						}
            				}
            		}
		}
		if( show )
		{
		DebugOutput.println( "finishing up with working_on_bo_group" );
		s.printRawList( working_on_bo_group );
		}
		// The last group is delivered only when it has two or more bos, matching the drop rule
		// inside the loop.
		if( working_on_bo_group.size() > 1  )
		{
				BORiver new_bor =
						   new BORiver( working_on_bo_group );
				new_bor.m_i_interp = TEXT_WORD_INTERP;
				bor_list.add( new_bor );
		}
		return bor_list;
	}


	/** Estimate, over all the given text lines, the histogram index of
	 * the spacing between neighboring bos that separates letter spaces
	 * from word spaces.  Returns -1 if no clear dip is found.
	 */
  public static int estimateWordGroupBreakIndex( DList bor_list, boolean show )
	{
		float space_sum = 0;
		float[] space_histogram = new float[ 100 ];
		averagePoseWidths( bor_list );
		new DList();
		Enumeration bor_iterator = bor_list.elements();
		while( bor_iterator.hasMoreElements() )
		{
				BORiver bor = (BORiver) bor_iterator.nextElement();
				// Rivers with a null member list are skipped. A non-null list must hold at least
				// one bo, because nextElement runs before the first hasMoreElements test.
				if( bor.m_member_bo_list != null )
				{
						Enumeration bo_iterator = bor.m_member_bo_list.elements();
						BitmapObject next_bo = (BitmapObject) bo_iterator.nextElement();
						while( bo_iterator.hasMoreElements() )
						{
								BitmapObject bo = next_bo;
								next_bo = (BitmapObject) bo_iterator.nextElement();
								OrderedSet links = bo.getRelationsOfType( "BitmapObjectVoronoiRidgeSegmentLink" );
								if( links != null )
								{
										Enumeration link_iterator = links.elements();
										while( link_iterator.hasMoreElements() )
										{
												BitmapObjectVoronoiRidgeSegmentLink link =
														   (BitmapObjectVoronoiRidgeSegmentLink) link_iterator.nextElement();
												BitmapObject link_to_bo =
														   (BitmapObject) link.getLinkedToToken( bo );
												if( link_to_bo == next_bo )
												{
														// Spacing goes into a bin of tenths of the
														// sizeLengthToScale value, capped at 99 so it stays
														// inside the 100 bins. A scale of 2.37 lands in bin
														// 23, and any scale of 9.9 or more lands in bin 99.
														int this_distance_index_value =
															Fmath.min( 99,  (int) ( 10 *
																TokenGeometry.sizeLengthToScale(  link.getDistance() ) ) );
														space_histogram[ this_distance_index_value ] += 1;
												}
										}
								}
						}
				}
		}
		
		// m_space_histogram is the same array object that is smoothed and searched next, not a
		// copy of the raw counts. Any in-place change made by those calls is visible through it.
		m_space_histogram = space_histogram;
		ArrayUtils.convolveArrayWithGaussian( space_histogram,
			space_histogram, 100, 1.25f, ArrayUtils.NORMALIZED_FILTER );
		float[] dip_magnitude_passer = new float[1];
		int biggest_dip_index = findBiggestDipBetweenPeaks( space_histogram,
					dip_magnitude_passer );
		if( show )
		{
				Fplot.fplot( space_histogram );				
				if( biggest_dip_index > 0 )
				{
						DebugOutput.println( "biggest dip index: " +
									biggest_dip_index + " val: " +
									space_histogram[ biggest_dip_index ] +
									" dip magnitude: " + dip_magnitude_passer[0] );
						float[] show_array = new float[100];
						show_array[ biggest_dip_index ] = 1;
						Fplot.fplot( show_array );
				}
				else
						DebugOutput.println( "no biggest dip" );
		}
		return biggest_dip_index;
	}


  public static float averagePoseWidths( DList bor_list )
	{
		float pose_sum = 0;
		Enumeration iterator = bor_list.elements();
		// An empty list gives 0.
		if( bor_list.size() == 0 )
			return 0;
		while( iterator.hasMoreElements() )
		{
				BORiver bor = (BORiver) iterator.nextElement();
				pose_sum += bor.getPose().getWidth();
		}
		return pose_sum / bor_list.size();
	}

		
	
  @Override
  public float distanceTo( float i_x, float i_y )
	{
           // This measures distance to the nearer of the two end tokens, not to the body; with
           // ends at (0,0) and (100,0), the point (110,0) gives 10.
           return Fmath.min( Geometry.twoPointDistance( i_x, i_y,
                                            getHeadEnd().getXLoc(),
                                            getHeadEnd().getYLoc() ),
					  Geometry.twoPointDistance( i_x, i_y,
                                           getTailEnd().getXLoc(),
                                           getTailEnd().getYLoc() ) );
	}
	

	/** Make a BORiver for each bitmap object proximity cluster from its
 * supporting atoms, and tell those atoms about their support role.
 */
  public static DList makeBORiversFromClusters( DList cluster_list )
	{
		Enumeration iterator = cluster_list.elements();
		DList bor_list = new DList();
		while( iterator.hasMoreElements() )
		{
				SimpleBitmapObjectProximityCluster sc = (SimpleBitmapObjectProximityCluster)
					iterator.nextElement();
					
				DList supporting_bo_list = sc.getSupportAtoms();
				// The cluster's support-atom list becomes the river's member list and is sorted in
				// place by the constructor.
				BORiver bor = new BORiver( supporting_bo_list );
				bor.tellBOsSupportRoles();
				bor_list.add( bor );
		}
		
		return bor_list;
	}




	/** Merge each pair of BORivers whose alignment compatibility score
 * is above 0.2 into a new BORiver.
 */
  public static DList mergeCompatibleBORiverPairs( DList bor_pair_list )
	{
		Enumeration iterator = bor_pair_list.elements();
		BORiver[] bor_pair;
		DList merged_bor_list = new DList();
		while( iterator.hasMoreElements() )
		{
                        // Each element is a two-element BORiver array.
            bor_pair = (BORiver[]) iterator.nextElement();
			BORiver bor1 = bor_pair[0];
			BORiver bor2 = bor_pair[1];
			// The original rivers are left out of the returned list but keep their support roles
			// on their bos; only the merged river's roles are added.
			if( twoBORiversAlignmentCompatibilityScore( bor1, bor2 ) > 0.2 )
			{
					DList merged_bo_members =
							Util.setUnion( bor1.m_member_bo_list,
										   bor2.m_member_bo_list );
					BORiver merged_bor = new BORiver( merged_bo_members );
					// New hooks to merged properly
					merged_bor.tellBOsSupportRoles();
					merged_bor_list.add( merged_bor );
			}
		}

		return merged_bor_list;
	}



/** These methods provided all Ruf objects with an access path to
 * writing themselves out in the repository.  The behaviors tree
 * methods call is ultimately the RufTreeNode.writeRufSelf.
 */
@Override
public RufTreeNode writeObjectToRufSpace( RufSpace ruf_space, int target_formality )
{
    RufMolecule ruf_mosp = null;
    // A river already written at this formality returns its cached node. A word river reached both
    // directly and through its line is therefore written only once.
    RufTreeNode ruf_tree_node = getRufTreeNode( target_formality );
    if( ruf_tree_node != null )
    {
        return ruf_tree_node;
    }
	
	// Formality 1 writes a word as a RufTextGroup and a line as a RufTextRun; formality 2 writes a
	// RufTextWord and a RufTextLine. Member bos are written first and linked as constituents in
	// both directions.
	if( m_i_interp == TEXT_WORD_INTERP )
	{
		if( target_formality == sm_i_ROUGH )
		{
			DebugOutput.println( "writing " + toString() + " to RufSpace as a RufTextGroup" );
			RufTextGroup ruf_text_group = convertToOldRufTextGroup();
			ruf_mosp = ruf_text_group;
			Enumeration iterator = m_member_bo_list.elements();
			while( iterator.hasMoreElements() )
			{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				RufBlob ruf_blob =
					(RufBlob) bo.writeObjectToRufSpace( 
                                            ruf_space, target_formality ); 
				ruf_text_group.addConstituent( ruf_blob );
				ruf_blob.addConstituentOf( ruf_text_group );
			}
			
		}		
		else if( target_formality == sm_i_FORMAL )
		{
			DebugOutput.println( "writing " + toString() + " to RufSpace as a RufTextWord" );
			RufTextWord ruf_text_word = convertToOldRufTextWord();
			ruf_mosp = ruf_text_word;
			Enumeration iterator = m_member_bo_list.elements();
			while( iterator.hasMoreElements() )
			{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				RufBlob ruf_blob =
					(RufBlob) bo.writeObjectToRufSpace( 
                                            ruf_space, target_formality ); 
				ruf_text_word.addConstituent( ruf_blob );
								ruf_blob.addConstituentOf( ruf_text_word );
			}
		}
	}
	else if( m_i_interp == TEXT_LINE_INTERP )
	{
		if( target_formality == sm_i_ROUGH )
		{
			DebugOutput.println( "writing " + toString() + " to RufSpace as a RufTextRun" );
			RufTextRun ruf_text_run = convertToOldRufTextRun();
			ruf_mosp = ruf_text_run;
			// Line rivers write only their isolated members as blobs, then each word river in
			// m_member_bo_river_list. Both lists are filled by deliverWordGroupsFromTextLinesOld,
			// and they must not be null when a TEXT_LINE_INTERP river is written.
			Enumeration iterator = m_isolated_member_bo_list.elements();
			while( iterator.hasMoreElements() )
			{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				RufBlob ruf_blob =
					(RufBlob) bo.writeObjectToRufSpace( 
                                            ruf_space, target_formality );
				ruf_text_run.addConstituent( ruf_blob );
								ruf_blob.addConstituentOf( ruf_text_run );
			}
			
			iterator = m_member_bo_river_list.elements();
			while( iterator.hasMoreElements() )
			{
				BORiver bor = (BORiver) iterator.nextElement();
				// The cast requires every word river to carry TEXT_WORD_INTERP, which
				// deliverWordGroups sets on the rivers it builds.
				RufTextGroup ruf_text_group = (RufTextGroup)
				bor.writeObjectToRufSpace(
	               ruf_space, target_formality );
				ruf_text_run.addConstituent( ruf_text_group );			
								ruf_text_group.addConstituentOf( ruf_text_run );
			}
		}
		else if( target_formality == sm_i_FORMAL )
		{
			DebugOutput.println( "writing " + toString() + " to RufSpace as a RufTextLine" );
			RufTextLine ruf_text_line = convertToOldRufTextLine();
			ruf_mosp = ruf_text_line;
			Enumeration iterator = m_isolated_member_bo_list.elements();
			while( iterator.hasMoreElements() )
			{
				BitmapObject bo = (BitmapObject) iterator.nextElement();
				RufBlob ruf_blob =
					(RufBlob) bo.writeObjectToRufSpace( 
                                            ruf_space, target_formality );
				ruf_text_line.addConstituent( ruf_blob );
								ruf_blob.addConstituentOf( ruf_text_line );
			}
			
			iterator = m_member_bo_river_list.elements();
			while( iterator.hasMoreElements() )
			{
				BORiver bor = (BORiver) iterator.nextElement();
				RufTextWord ruf_text_word = (RufTextWord)
				      bor.writeObjectToRufSpace(
	               ruf_space, target_formality );
				ruf_text_line.addConstituent( ruf_text_word );		
								ruf_text_word.addConstituentOf( ruf_text_line );
			}
		}
	}
	
	ruf_space.addMolecule( ruf_mosp );
    setRufTreeNode( ruf_mosp );
    
	return ruf_mosp;
}

public RufTextGroup convertToOldRufTextGroup()
{
	// Returns an empty group; writeObjectToRufSpace adds its constituents.
	RufTextGroup ruf_text_group = new RufTextGroup();
	return ruf_text_group;
}

public RufTextWord convertToOldRufTextWord()
{
	RufTextWord ruf_text_word = new RufTextWord();
	return ruf_text_word;
}

public RufTextRun convertToOldRufTextRun()
{
	RufTextRun ruf_text_run = new RufTextRun();
	return ruf_text_run;
}

public RufTextLine convertToOldRufTextLine()
{
	RufTextLine ruf_text_line = new RufTextLine();
	return ruf_text_line;
}




	
	/**
	 * Writes out a textfile with the BORivers poses as text strings
	 */
  public static boolean writeBORiversPosesToFile( String str_filename,
			         DList bor_list )
	{
		// Writes one line per river: x, y, orientation, length and aspect ratio, separated by
		// spaces. Returns false only when opening the file or closing it throws.
		File file = new File( str_filename );
        FileWriter file_writer;
		BufferedWriter buffered_file_writer;
		PrintWriter print_writer;
		try
		{
            file_writer = new FileWriter( file );
            buffered_file_writer = new BufferedWriter( file_writer );
			print_writer =
				
				new PrintWriter( buffered_file_writer );
		}
		catch( Exception e )
		{
			DebugOutput.println( "unable to open file writer for " +
				       str_filename + " : " + e.getMessage() );
			return false;
		}

        Enumeration iterator = bor_list.elements();
		
		while( iterator.hasMoreElements() )
		{
			BORiver bor = (BORiver) iterator.nextElement();
			Pose pose = bor.getPose();
			String pose_string =
				new String( pose.getXf() + " " + pose.getYf() + " " +
				pose.getOr() + " " + pose.getLength() + " " + pose.getAspectRatio() );
			DebugOutput.println( pose_string );
			print_writer.println( pose_string );
		}
		
		print_writer.flush();
		try
		{
			// Closing the PrintWriter already closes the writers it wraps, so the later close
			// calls have no effect.
			print_writer.close();
			buffered_file_writer.close();
			file_writer.close();
		}
		catch( Exception e )
		{
			DebugOutput.println( "Exception 2 in closing files: " + e.getMessage() );
			return false;
		}

		return true;
	}



}
