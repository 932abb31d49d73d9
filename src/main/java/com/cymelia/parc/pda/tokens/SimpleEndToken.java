package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.beliefNetworks.ContourMRFNode;
import com.cymelia.parc.pda.geometry.Arc;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveArrayIterator;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IRigidPoseTransform;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.OrientedPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Spine;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.Relation;
import com.cymelia.parc.pda.relations.UnidirectionalLink;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class SimpleEndToken extends EndToken implements ITokenPose, IRigidPoseTransform
{
	/*************************  Static Interface ********************/
	
	public static final int END_SAMPLE_DISTANCE= 5; 
	/**
	 * Multiplied by TokenGeometry.SMALLEST_FEATURE_SIZE and rounded to give the end sample count
	 * in the fixed fit.
	 */
	public static final float ARCEND_SAMPLE_DISTANCE_FACTOR= 4.0f; 
	static final long serialVersionUID = -6201920120815500646L;
	
	/*************************  Instance Variables ********************/
	
	public Arc m_arc; 
	public OrientedPoint m_op_endpoint; 
	/**
	 * Moved together with the token in translate when set.
	 */
	public ContourMRFNode m_cmrfn;
	public float m_or; // complemented orientation of arcend pointing AWAY from arc 
	public float m_pose_or; // internally stored orientation 
	
	/*************************  Constructor ********************/
	
	public SimpleEndToken()
	{
		m_arc= null; 
		m_op_endpoint= null; 
	}
	
	/**
	 * m_pose_or is the arc-to-endpoint orientation difference bounded to 180. m_or is the
	 * direction from the arc location to the endpoint, with y subtracted the other way round, so y
	 * grows downward.
	 */
	public SimpleEndToken(
			Arc arc_init,
			OrientedPoint op_endpoint)
    {
		m_arc= arc_init; 
		m_op_endpoint= op_endpoint;
		// store orientation as difference from arc end orientation 
		m_pose_or= (float) Geometry.jiveOrientation_180( 
					m_arc.getOr(), 
					m_op_endpoint.getOr() ); 
		// compute cached orientation 
		m_or= 
			Fmath.atan2( arc_init.getArcYLoc() - op_endpoint.getYf(), 
						 op_endpoint.getXf() - arc_init.getArcXLoc() ); 
		m_bbox= m_arc.figureBoundingBox(); 
	}
	
	/**
	 * Same as above, but the caller supplies m_or instead of having it computed from the geometry.
	 */
	public SimpleEndToken(
			Arc arc_init,
			OrientedPoint op_endpoint,
			float or )
	{
		m_arc= arc_init; 
		m_op_endpoint= op_endpoint; 
	
		m_pose_or= (float) Geometry.jiveOrientation_180( 
			m_arc.getOr(), 
			m_op_endpoint.getOr() ); 
			
		m_or= or; 
		m_bbox= m_arc.figureBoundingBox(); 
	}
	
	/**
	 * The arc is centred half a length behind the point, with y flipped. Example: point (10,10),
	 * orientation 0, length 4 gives centre (8,10).
	 */
	public SimpleEndToken(
			OrientedPoint op_endpoint,
			float length)
	{
		m_op_endpoint= op_endpoint;
		m_or= op_endpoint.getOr();
		// construct short arc ending at point
		float center_x = op_endpoint.getXf() - (length/2) * Fmath.cos(op_endpoint.getOr());
		float center_y = op_endpoint.getYf() + (length/2) * Fmath.sin(op_endpoint.getOr());
		m_arc = new Arc( center_x, center_y,
						 op_endpoint.getOr(), 
						 length, 
						 0.0 // lags are all zero
						); 
		m_bbox = m_arc.figureBoundingBox(); 
	}
	
	/*************************  Constructors of ES from other geometry ********************/
	
	/********/ /** returns an array of 2 simple ends (0 is tail, 1 is head) for an Lsegment ********/	
	public static SimpleEndToken[] returnSimpleEndsOfLSegment(LSegment lsegment)
	{
		// Each arc is half the segment long and centred a quarter length from the segment
		// location, with its endpoint at half length. Example: location (0,0), orientation 0,
		// length 8 gives a tail centre (-2,0) and end (-4,0) facing pi, and a head centre (2,0)
		// and end (4,0).
		SimpleEndToken[] ret = new SimpleEndToken[2];
		float cos_or = Fmath.cos(lsegment.getOr()); 
		float sin_or = Fmath.sin(lsegment.getOr()); 
		float xhalf, yhalf, or_end, xend, yend; 
		float lsegment_hlength = lsegment.getLength()/2.0f; 
		float lsegment_qlength = lsegment.getLength()/4.0f; 
		 
		xhalf = lsegment.getXf() - lsegment_qlength*cos_or;		// approx mid for tail 
		yhalf = lsegment.getYf() + lsegment_qlength*sin_or;
		xend = lsegment.getXf() - lsegment_hlength*cos_or;		// endpoint of tail 
		yend = lsegment.getYf() + lsegment_hlength*sin_or;
		// Adding pi can leave the 180 bounds, so the tail orientation is wrapped back into range.
		or_end = Fmath.within_180_Bounds(lsegment.getOr()+(float)Math.PI);	// back facing orientation at tail end point
		// make arc spanning tail end of lsegment 
		Arc tail_arc = new Arc(xhalf,yhalf,or_end,lsegment_hlength,0.0); 
		OrientedPoint tail_op = new OrientedPoint(xend,yend,or_end); 
		SimpleEndToken tail_set = new SimpleEndToken(tail_arc, tail_op); 
		
		xhalf = lsegment.getXf() + lsegment_qlength*cos_or;		// approx mid for head  
		yhalf = lsegment.getYf() - lsegment_qlength*sin_or;
		xend = lsegment.getXf() + lsegment_hlength*cos_or;		// endpoint of head 
		yend = lsegment.getYf() - lsegment_hlength*sin_or;
		or_end = lsegment.getOr();	// lsegment orientation at head end point
		// make arc spanning head end of lsegment 
		Arc head_arc = new Arc(xhalf,yhalf,or_end,lsegment_hlength,0.0); 
		OrientedPoint head_op = new OrientedPoint(xend,yend,or_end); 
		SimpleEndToken head_set = new SimpleEndToken(head_arc, head_op); 
		
		ret[0] = tail_set;
		ret[1] = head_set;
		return ret;
	}

	
	/** returns the simple end fit to either the first or last point of the curvearray */
	public static SimpleEndToken fitSimpleEndToCurveArray(CurveArray ca, int which_end)
	{
		// A Spine is trimmed of invalid ends before fitting; other curve arrays are fit as given.
		if (ca instanceof Spine)
		{
			Spine s = (Spine) ca; 
			Spine s2 = s.trimOffInvalidEnds(); 
			return (fitSimpleEndToCurveArray_Aux(s2, which_end));
		}
		else
		{
			return (fitSimpleEndToCurveArray_Aux(ca, which_end));
		}
	}
	
	
	/** returns the simple end fit to either the first or last point of the curvearray */
	private static SimpleEndToken fitSimpleEndToCurveArray_Aux(CurveArray ca, int which_end)
	{
		Point p_ca_end;
		CurveArrayIterator ca_iterator; 
		Arc arc; 
		
		OrientedPoint op_arc_h = new OrientedPoint(); 
		OrientedPoint op_arc_t = new OrientedPoint(); 
		// Sample count is at least END_SAMPLE_DISTANCE but never more than the curve has, so a
		// curve with fewer than 5 points is fit over all of its points.
		int ca_end_sample_distance = 
				Fmath.min(ca.getNumberOfPoints(), 
					      Fmath.max( END_SAMPLE_DISTANCE, 
					      			 Fmath.round(ARCEND_SAMPLE_DISTANCE_FACTOR * TokenGeometry.SMALLEST_FEATURE_SIZE) ) ); 

	  		// Only 2 selects the first point; every other value fits the last point.
	  		if (which_end == Geometry.TAIL)		// fit at the start of the curve array
	  		{
	  			p_ca_end = ca.getFirstPoint();
				ca_iterator = new CurveArrayIterator(ca, 0, ca_end_sample_distance - 1);
	  		}
	  		else
	  		{
	  			p_ca_end = ca.getLastPoint();
				ca_iterator = new CurveArrayIterator(ca, 
													 ca.getNumberOfPoints() - ca_end_sample_distance,
													 ca.getNumberOfPoints() - 1);
	  		}
		arc= ca.fitArc(ca_iterator);
		// Only the start end is reversed, so the orientation compared below refers to the end
		// being fit.
		if (which_end == Geometry.TAIL)
			arc.reverseArcOrientation(); 
			
		// find the endpoint of the arc that is nearest the endpoint of the curve array surface being fit 
		OrientedPoint op_endpoint;
		Geometry.endpointsOfCircularArc(arc, op_arc_h, op_arc_t); 
		// A tie goes to the tail. The tail point's orientation is turned by pi so that the chosen
		// endpoint faces outward, like the head does. op_arc_t is a fresh local, so changing it in
		// place affects nothing else.
		if ( Geometry.twoPointDistanceSquared(op_arc_h, p_ca_end) <  
			 Geometry.twoPointDistanceSquared(op_arc_t, p_ca_end) )
		{	
			op_endpoint = op_arc_h; 	// head is nearer
		}
		else
		{
			op_endpoint = op_arc_t; 	// tail is nearer
			op_endpoint.setOr(Fmath.within_180_Bounds(op_endpoint.getOr()+(float)Math.PI)); 
				// reverse direction 
		}
		
		// Moves the endpoint a hundred-thousandth of the way toward the arc location; the weights
		// sum to 1. Example: endpoint x 100, arc x 0 gives 99.999.
		op_endpoint.setX(0.99999f*op_endpoint.getXf() + 1e-05f*arc.getArcXLoc());
		op_endpoint.setY(0.99999f*op_endpoint.getYf() + 1e-05f*arc.getArcYLoc());
		
		return (new SimpleEndToken(arc, op_endpoint));  
	}
	
	/**
	 * Same fit as the private helper, except that the window is a fraction of the curve's points
	 * and a Spine is fit without trimming its invalid ends.
	 */
	public static SimpleEndToken fitSimpleEndToCurveArray(
			CurveArray ca, 
			int which_end,
			float total_arcend_sample_distance_factor )
	{
		Point p_ca_end;
		CurveArrayIterator ca_iterator; 
		Arc arc; 
		
		OrientedPoint op_arc_h = new OrientedPoint(); 
		OrientedPoint op_arc_t = new OrientedPoint(); 
	    
		// Sample count scales with curve length. Example: 100 points at factor 0.1 gives 10; at
		// 0.02 it gives max(5, 2) = 5; a 3 point curve gives 3.
		int ca_end_sample_distance = 
				Fmath.min(ca.getNumberOfPoints(), 
					      Fmath.max( END_SAMPLE_DISTANCE, 
					      			 (int) ( total_arcend_sample_distance_factor * ca.getNumberOfPoints() ) ) ); 

	  	if (which_end == Geometry.TAIL)		// fit at the start of the curve array
	  	{
	  		p_ca_end = ca.getFirstPoint();
			ca_iterator = new CurveArrayIterator(ca, 0, ca_end_sample_distance - 1);
	  	}
	  	else
	  	{
	  		p_ca_end = ca.getLastPoint();
			ca_iterator = new CurveArrayIterator(ca, 
												 ca.getNumberOfPoints() - ca_end_sample_distance,
												 ca.getNumberOfPoints() - 1);
	  	}
		arc= ca.fitArc(ca_iterator);
		if (which_end == Geometry.TAIL)
			arc.reverseArcOrientation(); 
			
		// find the endpoint of the arc that is nearest the endpoint of the curve array surface being fit 
		OrientedPoint op_endpoint;
		Geometry.endpointsOfCircularArc(arc, op_arc_h, op_arc_t); 
		if ( Geometry.twoPointDistanceSquared(op_arc_h, p_ca_end) <  
			 Geometry.twoPointDistanceSquared(op_arc_t, p_ca_end) )
		{	
			op_endpoint = op_arc_h; 	// head is nearer
		}
		else
		{
			op_endpoint = op_arc_t; 	// tail is nearer
			op_endpoint.setOr(Fmath.within_180_Bounds(op_endpoint.getOr()+(float)Math.PI)); 
				// reverse direction 
		}
		
		op_endpoint.setX(0.99999f*op_endpoint.getXf() + 1e-05f*arc.getArcXLoc());
		op_endpoint.setY(0.99999f*op_endpoint.getYf() + 1e-05f*arc.getArcYLoc());
		
		return (new SimpleEndToken(arc, op_endpoint));  
	}
	
	
	/*************************  main Accessors for ITokenPose ********************/
	
	@Override
	public float getXLoc() { return (m_op_endpoint.getXf()); }
	@Override
	public float getYLoc()  { return (m_op_endpoint.getYf()); }
	@Override
	public OrientedPoint getLoc() { return (m_op_endpoint); }
	
	/**
	 * This is the orientation difference, not the outward direction; that comes from
	 * getEndpointOrientation.
	 */
	@Override
	public float getPoseOr()  { return (m_pose_or); }		// pose orientation difference !!!
	
	@Override
	public float getPoseScaleLoc()  { return ( TokenGeometry.sizeLengthToScale(m_arc.getArcLength()) ); }	
	@Override
	public float getPoseSize() { return (m_arc.getArcLength()); } 		// use arc length as size 
	@Override
	public float getPoseLength() { return (m_arc.getArcLength()); }		// use arc length as length 
	@Override
	public float getPoseWidth() { return (0.0f); }		// simple ends have 0 width 
	@Override
	public float getPoseAspectRatio() { return (0.0f); }  // simple ends have a 0 scale free aspect ratio 
	
	/*************************  rigid motion methods ********************/
	@Override
	public void translate(float f_x, float f_y)
	{	
		if ( m_arc != null )	m_arc.translate(f_x, f_y); 
		if ( m_op_endpoint != null ) m_op_endpoint.translate(f_x, f_y);
		if ( m_cmrfn != null) m_cmrfn.translate(f_x, f_y); 
		// The bounding box is moved only while it is valid.
		if ( m_bbox != null && bboxIsValid() ) m_bbox.translate(f_x, f_y);
		
		// Both orientations are recomputed from the moved geometry, which needs m_arc and
		// m_op_endpoint to be set despite the null checks above.
		m_pose_or= (float) Geometry.jiveOrientation_180( 
					m_arc.getOr(), 
					m_op_endpoint.getOr() ); 
		
		m_or= 
			Fmath.atan2( m_arc.getArcYLoc() - m_op_endpoint.getYf(), 
						 m_op_endpoint.getXf() - m_arc.getArcXLoc() ); 	
	}
	
	@Override
	public void rotate(float f_dorientation, Point pivot)
	{
		DebugOutput.println( "IRigidPoseTransform method rotate not yet implemented on SimpleEndToken"); 
	}
	
	@Override
	public void scale(float f_magFactor, Point center)
	{
		DebugOutput.println( "IRigidPoseTransform method scale not yet implemented on SimpleEndToken"); 
	}
	
	@Override
	public void getDefaultPivotCenter(Point pivot)
	{
		// The pivot is the endpoint, not the arc location.
		pivot.setX(m_op_endpoint.getXf()); 
		pivot.setY(m_op_endpoint.getYf()); 
	}
	
	@Override
	public Point getDefaultPivotCenter()
	{
		Point pivot = new Point( m_op_endpoint.getXf(), m_op_endpoint.getYf() ); 
		return (pivot); 
	}
	
	
	/*************************  miscellaneous accessors ********************/
	public OrientedPoint getEndpoint() { return (m_op_endpoint); }
	@Override
	public float getEndpointOrientation() { return (m_or); }
	public Arc getArc() { return (m_arc); }
							
	@Override
	public float distanceTo(float i_x, float i_y)
	{
		return ( Geometry.twoPointDistance( i_x, i_y,
												  m_op_endpoint.getXf(), m_op_endpoint.getYf() ) ); 
	}
	
	public void setContourMRFNode(ContourMRFNode cmrfn) { m_cmrfn= cmrfn; }
	public ContourMRFNode getContourMRFNode() { return (m_cmrfn); }
	
	@Override
	public void describe()
	{
		if ( m_primary_parent != null ) 
			DebugOutput.println( 
				toString() + 
				"( " + getXLoc() + ", " + getYLoc() + ") " + 
				getEndpointOrientation() + 
				" parent: " + m_primary_parent.toString() ); 
		else
			DebugOutput.println( 
				toString() + 
				"( " + getXLoc() + ", " + getYLoc() + ") " + 
				getEndpointOrientation() + " no parent "); 
		
		// Only UnidirectionalLink relations are printed; with no relations, only the header line
		// is printed.
		OrderedSet links = getRelationsOfType("Relation"); 
		if (links == null) return; 
		
		Enumeration iterator = links.elements(); 
		while (iterator.hasMoreElements())
		{
			Relation relation= (Relation) iterator.nextElement(); 
			if ( relation instanceof UnidirectionalLink )
			{
				UnidirectionalLink link = (UnidirectionalLink) relation; 
				link.describe(); 
			}
		}	
	}
	
	/********************************  PARSING METHODS USING LINKS ***********************/
	/********/ /** general end link partner finding method for arbitrary groupspec including switchable ********/	
	@Override
	public SimpleEndToken findSingleEndLinkPartner(GroupSpec group_spec)
	{
		// dispatch on the groupspec and call the corresponding inner loop of linkpartner finding for it 
		return( (SimpleEndToken) group_spec.dispatchFindQualifiedPartnersFunction_SingleResult(this) ); 
	}


	/********/ /** find relationship link partner by checking all links and
	 		   requiring at least the best link to be clearly the best ********/
	 		   
	public SimpleEndToken	 
		 	findUnambiguousEndLinkPartner(
		   		DipoleChainGroupSpec group_spec, boolean reflexive_p, boolean tell)
	{
		OrderedSet links_of_type= getRelationsOfType( group_spec.getLinkType() );
		if ( links_of_type == null ) return null; 
		
		SimpleEndToken best_partner = this.findClearlyBestChainLinkPartner(links_of_type, group_spec, tell); 
		// In reflexive mode, the partner's own non-reflexive choice must be this token. Passing
		// false keeps the recursion one level deep.
		if ( reflexive_p == false ) return (best_partner); 
		else 
		{
			if ( best_partner == null ) return null; 
			SimpleEndToken best_partner_likes_whom = best_partner.findUnambiguousEndLinkPartner(
												group_spec, false /*reflexive_p*/, tell );
			if ( best_partner_likes_whom == this )   // reflexive match 
			{
				return (best_partner); 
			}
			else return null;  
		}
	}


	/********/ /** find the link partner that is much higher scoring than others, and hence
				   is the only one to clear the parameter_threshold 
				   
				   as a special case if the parameter value threshold is negative,
				   then the score is considered a cost, i.e.lowest cost not highest value counts as best 
				   
				   extras can be switched in for debugging ********/
	public SimpleEndToken findClearlyBestChainLinkPartner(
											OrderedSet link_list, 
											DipoleChainGroupSpec group_spec, 
											boolean tell)
	{
		UnidirectionalLink best_link = null,
						   second_best_link = null; 
		float this_link_score,
					  best_link_score,
					  second_best_link_score, 
					  parameter_value_threshold=
					  		group_spec.getParameterValueThreshold(),
					  parameter_ratio_threshold=
						group_spec.getParameterRatioThreshold(); 
		boolean score_is_cost_p; 
		// A negative threshold switches to cost mode, and its absolute value is then used as the
		// limit. In cost mode, links costing 100000 or more can never become best.
		if ( parameter_value_threshold < 0.0f ) 
		{
			parameter_value_threshold = - parameter_value_threshold; 
			best_link_score= 100000.0f; 	// initialize to impossibly high cost 
			second_best_link_score= 100000.0f; 
			score_is_cost_p= true; 
		}
		else
		{
			// In value mode, a link scoring 0 or less never becomes best, so only positive scores
			// can win.
			best_link_score = 0.0f; 				// initialize to impossibly low value 
			second_best_link_score = 0.0000001f; 
			score_is_cost_p= false; 
		}
		
		if (tell) DebugOutput.println("findClearlyBestChainLinkPartner   score_is_cost_p: " + score_is_cost_p); 
		if ( link_list == null ) return null;  
		Enumeration link_list_iterator = link_list.elements();
		while ( link_list_iterator.hasMoreElements() )		// iterate through the links
		{
			UnidirectionalLink this_link = (UnidirectionalLink) 
								link_list_iterator.nextElement(); 
			if (tell) this_link.describe(); 
			this_link_score= 
				this_link.getNamedLinkFloatParameterValue( group_spec.getLinkParameterName() ); 
			if (tell) DebugOutput.println("this_link_score: " + this_link_score); 
			
			if ( score_is_cost_p )			// low score is good 
			{
				if ( this_link_score < best_link_score )								
				{
					second_best_link = best_link; 
					second_best_link_score= best_link_score; 
					best_link= this_link; 
					best_link_score= this_link_score; 
				}
				else if ( this_link_score < second_best_link_score )	
				{															
			  		second_best_link= this_link;
			  		second_best_link_score= this_link_score;
				}
			}
			else							// high score is good 
			{			
				if ( this_link_score > best_link_score )								
				{
					second_best_link = best_link; 
					second_best_link_score= best_link_score; 
					best_link= this_link; 
					best_link_score= this_link_score; 
				}
				else if ( this_link_score > second_best_link_score )	
				{															
			  		second_best_link= this_link;
			  		second_best_link_score= this_link_score;
				}
			}
		}
	
		if (tell) DebugOutput.println("best_link_score: " + best_link_score + " second: " + second_best_link_score); 
		if ( best_link == null ) return null;  
		// The best link must also pass the absolute threshold: at most the limit for costs, at
		// least the limit for values.
		if ( (   score_is_cost_p 
				   && best_link_score > parameter_value_threshold 
			 	  )
						||
			 ( ! score_is_cost_p 
				   && best_link_score < parameter_value_threshold 
			 	  ) ) 
		{
			if (tell) 
				if ( score_is_cost_p ) 	
					DebugOutput.println( 
					"best_link_score " + best_link_score + " > parameter_value_threshold " + 
					parameter_value_threshold); 
				else 
					DebugOutput.println( 
					"best_link_score " + best_link_score + " < parameter_value_threshold " + 
					parameter_value_threshold); 
			return null; 
		}
	
		// Only one link beat the initial scores, so there is no ratio to test.
		if ( second_best_link == null )	// if it's not contested then it's easy it is the best  
		{
			if (tell) DebugOutput.println("no second_best, yes clear link");	
			return ( (SimpleEndToken) best_link.getLinkToToken() ); 
		}
	
		// Rejects a best link that does not beat the runner-up by the ratio. Example with ratio 2:
		// costs 1 and 1.5 give 1.5 < 2, so null; values 10 and 4 give 2.5, so the best is kept.
		if (   (   score_is_cost_p 
					&& second_best_link_score / best_link_score < parameter_ratio_threshold
				   )
						||
			   (   ! score_is_cost_p 
					&& best_link_score / second_best_link_score < parameter_ratio_threshold
				  )	)
		{
			if (tell) 
				DebugOutput.println( 
				"second_best_link_score " + second_best_link_score + 
				" / best_link_score " + best_link_score + " = " +
				second_best_link_score / best_link_score + 
				" < parameter_ratio_threshold " + parameter_ratio_threshold); 
			return null; 
		}
	
		if (tell) DebugOutput.println("yes clear link");
		return ( (SimpleEndToken) best_link.getLinkToToken() ); 
	}


/********/ /** returns the partner of the first link of the group spec's link type,
 			or null if there are no links of that type ********/	
 			
	public RufObject	 
		 	returnFirstLinkPartner(
		   		DipoleChainGroupSpec group_spec, boolean tell)
	{
		OrderedSet links_of_type= getRelationsOfType( group_spec.getLinkType() );
		if ( links_of_type == null ) return null; 
		
		// The partner is taken from the first link in the set's order.
		UnidirectionalLink link= (UnidirectionalLink) links_of_type.start().nextElement(); 
		RufObject partner= link.getLinkToToken(); 
		return (partner); 
	}
}
