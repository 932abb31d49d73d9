package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.ObjectIntPair;
import com.cymelia.parc.pda.util.XYTable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ConnectedFigure2 extends GeometryDataObject
	implements IBoundingBox
{    
    protected Vector<Spine> m_spines    = new Vector<>(1);
    
    protected Vector<Junction> m_junctions    = new Vector<>();

	/**
	 * Presents a collection of figures as a collection of their bitmaps, computed lazily on each
	 * next().
	 */
	public static class IterableCF2Bitmaps implements Iterable<Bitmap>
	{
		protected Iterable<ConnectedFigure2> cf2s = null;
		public IterableCF2Bitmaps(Iterable<ConnectedFigure2> cf2s)
		{
			this.cf2s = cf2s;
		}
		public Iterator<Bitmap> iterator()
		{
			return new IteratorCF2Bitmaps(cf2s.iterator());
		}
	}

	public static class IteratorCF2Bitmaps implements Iterator<Bitmap>
	{
		protected Iterator<ConnectedFigure2> itCF2 = null;
		public IteratorCF2Bitmaps(Iterator<ConnectedFigure2> cf2s)
		{
			itCF2 = cf2s;
		}

		public boolean hasNext() { return itCF2.hasNext(); }

		public Bitmap next()
		{
			return itCF2.next().getBitmap();
		}

		/**
		 * Removes the figure from the underlying collection, not just its bitmap.
		 */
		public void remove() { itCF2.remove(); };
	}

	/**
	 * Shorter spines are skipped by the validity and width walks.
	 */
	public static int SPINE_MIN_LENGTH = 4;

    public void spinesWalkDetermineLocalValidity() {
		XYTable spineTable = getSpinePointsToContourTable();
		for ( int i = 0; i < m_spines.size(); i++ ) {
			Spine aSpine = (Spine) (m_spines.elementAt(i));
			if (aSpine.getNumberOfPoints()>=SPINE_MIN_LENGTH)
				spineWalkDetermineLocalSpineValidity( aSpine, spineTable, null );
		}
    }
    
    public void spinesWalkDetermineLocalValidity( XYTable edge_cut_loc_table ) {
		XYTable spineTable = getSpinePointsToContourTable();
		for ( int i = 0; i < m_spines.size(); i++ ) {
			Spine aSpine = (Spine) (m_spines.elementAt(i));
			if (aSpine.getNumberOfPoints()>=SPINE_MIN_LENGTH)
				spineWalkDetermineLocalSpineValidity( aSpine, spineTable, edge_cut_loc_table );
		}
    }
    
    public void spineWalkDetermineLocalValidity( Spine spine ) {
		XYTable spineTable = getSpinePointsToContourTable();
		// This single-spine form uses its own minimum of 4, not SPINE_MIN_LENGTH.
		int i_spineWalkMinLength = 4;
		if (spine.getNumberOfPoints()>=i_spineWalkMinLength)
			spineWalkDetermineLocalSpineValidity( spine, spineTable, null );
    }
    
    public static float m_local_spine_validity_angle_threshold = 2.09439F;
  public static void setLocalSpineValidityAngleThreshold( float val ) {
    m_local_spine_validity_angle_threshold = val;
  }
    
    // a valid region is closed off only when more than this many spine points
    // separate it from the next valid region
    public final static int m_invalid_segment_tolerance_length = 3;
    
    public void spineWalkDetermineLocalSpineValidity( Spine aSpine, XYTable spineTable, 
					     XYTable edge_cut_loc_table )
    {
	int i_length = aSpine.getNumberOfPoints();

	// Negative indices mean "unset"; -1 specifically marks that no valid segment has started yet,
	// which the walk below tests for.
	int valid_segment_starting_index = -5, valid_segment_ending_index = -2,
	    invalid_segment_starting_index = -3, invalid_segment_ending_index = -4;

	boolean b_valid_state = false;		
	boolean b_last_spine_loc_valid = false;

	// mask out the visits of the 2 ends
	int i_start, i_end;
	// A point sitting at an end junction is left out of the walk at either end.
	if ( aSpine.getTailJunction().isEnd() )
	    i_start = 1;
	else
	    i_start = 0;
	if ( aSpine.getHeadJunction().isEnd() )
	    i_end = i_length - 2;
	else
	    i_end = i_length-1;

	Vector walkingPairs = null;
	int i_numWalked = 0;
	
	// Each walk replaces the spine's previous segment list; entries are int pairs {first, last} of
	// inclusive point indices.
	aSpine.m_valid_segment_list = new DList();
	
	Point[] spinePoints = aSpine.getPoints();
			
	// classify the starting point before walking the spine:
	{
	    // The start block takes the next point as neighbour, so the spine needs at least i_start+2
	    // points.
	    Point aSpinePoint = spinePoints[i_start];
	    Point adjacentSpinePoint = spinePoints[i_start + 1];
	    walkingPairs = (Vector)(spineTable.get( aSpinePoint.getXf(), 
						    aSpinePoint.getYf() ));
	    if ( ( walkingPairs != null ) && ( ! (walkingPairs.size() == 1) ) ) {
		walkingPairs = reducePairsSimple( aSpinePoint, adjacentSpinePoint, 
						  walkingPairs );

		ObjectIntPair pair = (ObjectIntPair)(walkingPairs.elementAt(0));
		Point pointA = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		pair = (ObjectIntPair)(walkingPairs.elementAt(1));
		Point pointB = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		// we found another line on this contour equidistant to the
		// spine point

				
		if ( ( edge_cut_loc_table != null ) &&
		     ( ( edge_cut_loc_table.get( pointA.getXf(), pointA.getYf() ) != null ) ||
		       ( edge_cut_loc_table.get( pointB.getXf(), pointB.getYf() ) != null ) ) ) {
					
		    b_valid_state = false;
		    invalid_segment_starting_index = i_start;
		    valid_segment_starting_index = -1;
					
		} else {
					
		    // The y difference is negated so the angle is measured with y growing upward; the two
		    // angles are directions from the spine point to its two contour points.
		    float angleA = Fmath.atan2( aSpinePoint.getYf() - pointA.getYf(),
					      pointA.getXf() - aSpinePoint.getXf() );
		    float angleB = Fmath.atan2( aSpinePoint.getYf() - pointB.getYf(),
					      pointB.getXf() - aSpinePoint.getXf() );
		    float abs_angle_diff = Fmath.abs( Fmath.within_180_Bounds( angleA - angleB ) );
		    // The threshold is in radians; 2.09439 is about 120 degrees, so the contour points
		    // must lie nearly opposite each other.
		    if (abs_angle_diff>m_local_spine_validity_angle_threshold) {
			// we are in business, this is a valid spine loc
			valid_segment_starting_index = i_start;
			b_valid_state = true;

		    } else {
			invalid_segment_starting_index = i_start;
			valid_segment_starting_index = -1;
			b_valid_state = false;
		    }

		}

	    } else {
				
		invalid_segment_starting_index = i_start;
		valid_segment_starting_index = -1;
		b_valid_state = false;

	    }

	}
	
	int j;
	for ( j = i_start; j <= i_end; j++ ) {
	    
	    Point aSpinePoint = spinePoints[j];
	    // The neighbour is the previous point, or point 1 at index 0, so the direction line always
	    // uses two distinct points.
	    Point adjacentSpinePoint = spinePoints[(j>0) ? j-1 : 1];
	    walkingPairs = (Vector)(spineTable.get( aSpinePoint.getXf(), 
						    aSpinePoint.getYf() ));
	    
	    if ( walkingPairs == null ) {
		
		b_last_spine_loc_valid = false;
		
	    } else {
		
		// A location with exactly one contour pair keeps the validity of the previous location.
		if ( ! (walkingPairs.size() == 1) ) {
		    
		    walkingPairs = reducePairsSimple( aSpinePoint, adjacentSpinePoint, 
						      walkingPairs );
		    ObjectIntPair pair = (ObjectIntPair)(walkingPairs.elementAt(0));
		    Point pointA = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		    pair = (ObjectIntPair)(walkingPairs.elementAt(1));
		    Point pointB = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		    // we found another line on this contour equidistant to the
		    // spine point
		    
		    if ( ( edge_cut_loc_table != null ) && 
			 ( ( edge_cut_loc_table.get( pointA.getXf(), pointA.getYf() ) != null ) ||
			   ( edge_cut_loc_table.get( pointB.getXf(), pointB.getYf() ) != null ) ) ) {
			
			b_last_spine_loc_valid = false;
			
		    } else {
			
			float angleA = Fmath.atan2( aSpinePoint.getYf() - pointA.getYf(),
					      pointA.getXf() - aSpinePoint.getXf() );
			float angleB = Fmath.atan2( aSpinePoint.getYf() - pointB.getYf(),
					      pointB.getXf() - aSpinePoint.getXf() );
			float abs_angle_diff = Fmath.abs( Fmath.within_180_Bounds( angleA - angleB ) );
			b_last_spine_loc_valid = 
			    (abs_angle_diff > 
			     m_local_spine_validity_angle_threshold);
		    }
		    
		}
		
	    }

	    if ( b_last_spine_loc_valid ) {
		if ( b_valid_state == false ) {
		    if ( valid_segment_starting_index == -1 ) {
			valid_segment_starting_index = j;
		    } else { 
			// A new valid run is split off only after a gap of more than
			// m_invalid_segment_tolerance_length points; e.g. an old run ending at 10 is closed
			// when validity returns at 14 (14-10=4>3), but at 13 it is merged and its end is
			// overwritten later.
			if (( j - valid_segment_ending_index > m_invalid_segment_tolerance_length
			      ) && (valid_segment_starting_index>-1)) {
			    // ending the old valid region and beginning a new one
			    int[] valid_segment_intpair = new int[2];
			    valid_segment_intpair[0] = valid_segment_starting_index;
			    valid_segment_intpair[1] = valid_segment_ending_index;
			    aSpine.m_valid_segment_list.add( valid_segment_intpair );
			    valid_segment_starting_index = j;
			}
		    }
		    
		    b_valid_state = true;
		}
	    } else {
		if ( b_valid_state == true ) {
		    // ending the old valid region
		    valid_segment_ending_index = j - 1;
		    b_valid_state = false;
		}
	    }
	}

	// The loop leaves j at i_end+1, so step back to the last visited point.
	j--;
	if ( b_last_spine_loc_valid ) {
	    int[] valid_segment_intpair = new int[2];
	    valid_segment_intpair[0] = valid_segment_starting_index;
	    valid_segment_intpair[1] = j;
	    aSpine.m_valid_segment_list.add( valid_segment_intpair );
	} else if ( valid_segment_starting_index < 0 ) {
	    ;
	} else if ( valid_segment_starting_index < valid_segment_ending_index ) {
	    int[] valid_segment_intpair = new int[2];
	    valid_segment_intpair[0] = valid_segment_starting_index;
	    valid_segment_intpair[1] = valid_segment_ending_index;
	    aSpine.m_valid_segment_list.add( valid_segment_intpair );
	}

    } // end spineWalkDetermineLocalSpineValidity
    

    /**
     * Scratch arrays shared by every instance and call, so calls to reducePairsSimple must not
     * overlap, and at most 10 contour pairs fit.
     */
    public static Point[] temp_points_array = new Point[10];
    public static boolean[] b_leftOfSpine = new boolean[10];
    public static boolean[] b_ok_point_p = new boolean[10];
    
    public Vector reducePairsSimple( Point aSpinePoint, Point adjacentSpinePoint, 
			       Vector contourIndexPairs )
    {
	int i_numPairs = contourIndexPairs.size();
	Point pointA;
	ObjectIntPair pair;

	// Exactly two pairs need no reduction and the same vector is returned.
	if ( i_numPairs == 2 ) {
	    return (contourIndexPairs);
	} else {
	    int i, ii, j;

	    for ( i = 0 ; i<i_numPairs; i++ ) {
		pair = (ObjectIntPair) (contourIndexPairs.elementAt(i));
		pointA = ((CurveArray) pair.m_object).getIthPoint(pair.m_int);
		
		boolean b_duplicate = false;
		for ( ii = 0; ii<i; ii++ ) {
		    // Duplicates are detected by reference, not by coordinates; only the first occurrence
		    // of a contour point is kept.
		    if ( pointA == temp_points_array[ii] ) {
			b_duplicate = true;
			break;
		    }
		}
		b_ok_point_p[i] = !b_duplicate;
		if ( b_duplicate ) {
		    continue;
		}
		temp_points_array[i] = pointA;
		b_leftOfSpine[i] =
		    Geometry.pointIsinLeftHalfPlaneDefinedByLineSegmentP( pointA,
								   aSpinePoint,
								   adjacentSpinePoint );
	    }

	    // Float.MIN_VALUE is the smallest positive float, so any positive angle beats it; if no
	    // two points lie on opposite sides of the spine, pairs 0 and 1 are returned.
	    float f_bestAngle = Float.MIN_VALUE;
	    int i_bestA = 0, i_bestB = 1;

	    for ( i = 0; i<i_numPairs; i++ ) {
		if ( ! b_ok_point_p[i] ) {
		    continue;
		}
		for ( j = i + 1 ; j<i_numPairs; j++ ) {
		    if ( ! b_ok_point_p[j] ) {
			continue;
		    }
		    // Only pairs straddling the spine direction are candidates, one contour point on each
		    // side.
		    if ( b_leftOfSpine[i] != b_leftOfSpine[j] ) {
			float f_angle = Geometry.angleBetweenTwoLines( aSpinePoint, adjacentSpinePoint, 
									temp_points_array[i], 
									temp_points_array[j] );
			if ( f_angle > f_bestAngle ) {
			    f_bestAngle = f_angle;
			    i_bestA = i;
			    i_bestB = j;
			}
		    }
		}
	    }

	    Vector v_return = new Vector(2);
	    v_return.addElement( contourIndexPairs.elementAt(i_bestA) );
	    v_return.addElement( contourIndexPairs.elementAt(i_bestB) );
	    return v_return;
	}
	
    } // end reducePairsSimple

    public static void cf2sSpinesWalkDetermineLocalWidth( DList cf2_list ) {
	Enumeration iterator = cf2_list.elements();
	ConnectedFigure2 cf2;
	
	while ( iterator.hasMoreElements() ) {
	    cf2 = (ConnectedFigure2)(iterator.nextElement());
	    cf2.spinesWalkDetermineLocalWidth();
	}
    }
    
    public void spinesWalkDetermineLocalWidth() {
	XYTable spineTable = getSpinePointsToContourTable();
	Spine aSpine;
	
	for ( int i = 0; i < m_spines.size(); i++ ) {
	    aSpine = (Spine) (m_spines.elementAt(i));
	    if (aSpine.getNumberOfPoints()>=SPINE_MIN_LENGTH)
		spineWalkDetermineLocalSpineWidth( aSpine, spineTable );
	}
    }

    public void spineWalkDetermineLocalSpineWidth( Spine aSpine, XYTable spineTable )
    {
	int i_length = aSpine.getNumberOfPoints();

	float width_sum = 0f, count = 0f;
	
	// mask out the visits of the 2 ends
	int i_start, i_end;
	if ( aSpine.getTailJunction().isEnd() )
	    i_start = 1;
	else
	    i_start = 0;
	if ( aSpine.getHeadJunction().isEnd() )
	    i_end = i_length - 2;
	else
	    i_end = i_length-1;

	// allocate the array for computed widths
	if ( aSpine.m_local_width == null )
	    aSpine.m_local_width = new float[i_length];

	Vector walkingPairs = null;
	int i_numWalked = 0;
	Point[] spinePoints = aSpine.getPoints();
			
	for ( int j = i_start; j <= i_end; j++ ) {
	    
	    Point aSpinePoint = spinePoints[j];
	    Point adjacentSpinePoint = spinePoints[(j>0) ? j-1 : 1];
	    walkingPairs = (Vector)(spineTable.get( aSpinePoint.getXf(), 
						    aSpinePoint.getYf() ));
	    
	    if ( ( walkingPairs != null ) && ( ! (walkingPairs.size() == 1) ) ) {

		walkingPairs = reducePairsSimple( aSpinePoint, adjacentSpinePoint, 
						  walkingPairs );
		ObjectIntPair pair = (ObjectIntPair)(walkingPairs.elementAt(0));
		Point pointA = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		pair = (ObjectIntPair)(walkingPairs.elementAt(1));
		Point pointB = ((CurveArray)(pair.m_object)).getIthPoint(pair.m_int);
		// we found another line on this contour equidistant to the
		// spine point
		float this_width = Geometry.twoPointDistance( pointA, pointB );
		aSpine.m_local_width[j] = this_width;
		width_sum += this_width;
		count++;

	    } 

	}
	
	// If no location had two contour pairs, count is 0 and the average is NaN.
	aSpine.m_average_width = width_sum / count;
	
    } // end spineWalkDetermineLocalSpineWidth

    
    public void bridgeBridgeableJunctions() {
	DList sbs_list = detectBridgeableSpinePairs( m_junctions );
	if ( sbs_list == null ) {
	    return;
	}
	performBridgingOfBridgeableJunctions( sbs_list );
    }
    
    public void performBridgingOfBridgeableJunctions( DList sbs_list ) {
	DListIterator iterator = (DListIterator) sbs_list.elements();
	SpineBridgeStruct sbs;

	// One-element arrays act as out parameters for the end junction and last spine reached by each
	// extension.
	Junction[] junction_passer = new Junction[1];
	Spine[] last_extension_passer = new Spine[1];

	Spine final_bridging_spine = null;

	for ( sbs = (SpineBridgeStruct) iterator.get(); sbs != null; 
	      sbs = (SpineBridgeStruct) iterator.get() ) {

	    Junction obsolete_end1_junction = null, obsolete_end2_junction = null, 
		new_end1_junction = null, new_end2_junction = null;
	    Spine last_end1_extension, last_end2_extension;

	    // The spine itself serves as the starting curve array for growing in that direction.
	    CurveArray ca1 = 
		extendBridgingInOneDirection( sbs.m_spine1, sbs.m_spine1, 
					      sbs.m_obsolete_junction, sbs_list, 
					      junction_passer, last_extension_passer );
	    // Read the passers before the second call overwrites them.
	    obsolete_end1_junction = junction_passer[0];
	    last_end1_extension = last_extension_passer[0];

	    CurveArray ca2 = 
		extendBridgingInOneDirection( sbs.m_spine2, sbs.m_spine2, 
					      sbs.m_obsolete_junction, sbs_list, 
					      junction_passer, last_extension_passer );
	    obsolete_end2_junction = junction_passer[0];
	    last_end2_extension = last_extension_passer[0];

	    // delete the obsolete junction
	    m_junctions.removeElement( sbs.m_obsolete_junction );
	    // now ravel up the spines which were attached at the obsolete junction
	    // (not including the 2 spines which will form the bridge)
	    Enumeration spine_iterator =
		sbs.m_obsolete_junction.getCurves().elements();
	    while ( spine_iterator.hasMoreElements() ) {
		Spine junction_spine = (Spine)(spine_iterator.nextElement());
		if ( junction_spine == sbs.m_spine1 )
		    continue;
		if ( junction_spine == sbs.m_spine2 )
		    continue;
		
		m_spines.removeElement( junction_spine );
	    };
	    

	    // fuse the 2 curve arrays into 1, and make a new bridging spine from it:
	    CurveArray final_bridging_ca = CurveArray.appendCurveArraysOnePointBetween( ca1, ca2, 
								sbs.m_obsolete_junction );
	    final_bridging_spine = new Spine( final_bridging_ca, 2 );
	    m_spines.addElement( final_bridging_spine );

	    // now attach the new bridging spine to new junctions that replace
	    // the obsolete end junctions

	    new_end1_junction =
		replaceJunction( obsolete_end1_junction, last_end1_extension,
				 final_bridging_spine );
	    // Both directions may reach the same junction; one replacement then serves both ends of
	    // the bridging spine.
	    if ( obsolete_end2_junction == obsolete_end1_junction ) {
		new_end2_junction = new_end1_junction;
	    } else if ( obsolete_end2_junction == null ) {
		new_end2_junction = null;
	    } else {
		new_end2_junction =
		    replaceJunction( obsolete_end2_junction, last_end2_extension,
				     final_bridging_spine );
	    }
	    final_bridging_spine.assignJunctions( new_end1_junction, new_end2_junction );
	    // The extension calls remove chained entries from sbs_list, so junctions already merged
	    // into a bridge are not bridged again.
	    iterator.advance();
	}
    }

    public static DList stupid_list = new DList();
    
    public final static int FOUR_WAY_JUNCTION_DISTANCE_THRESHOLD = 3;
    public CurveArray extendBridgingInOneDirection( CurveArray growing_ca, Spine distal_spine,
					       Junction distal_spine_proximal_bridging_junction,
					       DList cf_sbs_list,
					       Junction[] junction_passer,
					       Spine[] distal_extension_passer ) {
	// follows the chain of bridgeable junctions away from the proximal junction,
	// appending each extension spine to the growing curve array; the last
	// junction and spine reached are handed back through the passer arrays
	Spine extension_spine = null; 
		
	SpineBridgeStruct sbs;

	Junction distal_end_junction =
	    distal_spine.getSpineOtherJunction( distal_spine_proximal_bridging_junction );

	sbs = sbsListContainsJunction( cf_sbs_list, distal_end_junction );

	// The distal spine is dropped from m_spines because its points are now part of the growing
	// curve array.
	m_spines.removeElement( distal_spine );

	if ( sbs == null ) {
// end of chain:

	    junction_passer[0] = distal_end_junction;
	    distal_extension_passer[0] = distal_spine;
	    
	    return growing_ca;
	} else {
	    // else continue to grow the growing CurveArray:

	    cf_sbs_list.remove( sbs );
	    m_junctions.remove( sbs.m_obsolete_junction );

	    if ( distal_spine == sbs.m_spine1 ) {
		extension_spine = sbs.m_spine2;
	    } else if ( distal_spine == sbs.m_spine2 ) {
		extension_spine = sbs.m_spine1;
	    } else {
		// extension_spine stays null here and is then passed on.
		DebugOutput.println("problem, distal_spine " + distal_spine.toString() +
		    " is neither " + sbs.m_spine1.toString() + " nor " + 
		    sbs.m_spine2.toString() );
	    }
	    
            // now ravel up the spines which were attached at the distal end junction,
            // including neither of the two bridging spines:
            Enumeration spine_iterator = 
				distal_end_junction.getCurves().elements();
            while ( spine_iterator.hasMoreElements() ) {
				Spine junction_spine = (Spine)(spine_iterator.nextElement());
				if ( junction_spine == sbs.m_spine1 )
		    			continue;
				if ( junction_spine == sbs.m_spine2 )
		    			continue;
				m_spines.removeElement( junction_spine );
            };
	    

	    CurveArray bridging_ca = 
		CurveArray.appendClearlyAlignedCurveArrays(growing_ca,
							       extension_spine);

	    // Keeps a reference to every merged spine and curve array; nothing here clears it.
	    stupid_list.add( distal_spine );
	    stupid_list.add( extension_spine );
	    stupid_list.add( bridging_ca );

	    // Recurses once per chained junction, so a long chain means a deep call stack.
	    return extendBridgingInOneDirection( bridging_ca, extension_spine, 
					  distal_end_junction, cf_sbs_list,
					  junction_passer, distal_extension_passer );
	    
	}
	
    } // end extendBridgingInOneDirection

    public SpineBridgeStruct sbsListContainsJunction( DList sbs_list, 
						      Junction target_junction )
    {
		Enumeration iterator = 
			sbs_list.elements();
		while ( iterator.hasMoreElements() ) {
			SpineBridgeStruct sbs = (SpineBridgeStruct)(iterator.nextElement());
			if ( sbs.m_obsolete_junction == target_junction )
			    return sbs;
		}

		return null;
    }
    
    public Junction replaceJunction( Junction obsolete_junction, 
				     Spine last_extension,
				     Spine final_bridging_spine )
    {
	Enumeration iterator = (obsolete_junction.getCurves()).elements();
	Spine spine;
	// The replacement sits at the obsolete junction's coordinates truncated to int.
	Junction new_junction = 
	    new Junction( (int)(obsolete_junction.getXf()),
			  (int)(obsolete_junction.getYf()) );
	
	while ( iterator.hasMoreElements() ) {
	    spine = (Spine) (iterator.nextElement());
	    if ( spine == last_extension ) // the last extension is replaced by
		continue;                // the bridging spine
	    
	    // The spine is reattached at whichever of its ends pointed to the obsolete junction.
	    if ( obsolete_junction == spine.getTailJunction() ) {
		spine.setTailJunction( new_junction );
	    }
	    else if ( obsolete_junction == spine.getHeadJunction() ){
		spine.setHeadJunction( new_junction );
	    }
	    else {
		DebugOutput.println("expecting to replace spine " + spine.toString() +
		    "'s junction end " + obsolete_junction.toString() +
				   " but found the junctions to be T: " +
				   spine.getTailJunction().toString() +
				   "  H: " + spine.getHeadJunction().toString() );
	    }				
	    
	    new_junction.addCurve( spine );
	} // end for--all--adjacent-spines
	
	// Added after the loop so the bridging spine is always attached even though last_extension was
	// skipped.
	new_junction.addCurve( final_bridging_spine ); // this is the new spine
					       // through which this
					       // node to node connection
					       // is effected
	
	m_junctions.removeElement( obsolete_junction );
	m_junctions.addElement( new_junction );
	return new_junction;
    }

    public static class SpineBridgeStruct {
	public Spine m_spine1 = null, m_spine2 = null;

	public DList m_invalid_spines;

	public Junction m_obsolete_junction;


	public String toString()
	{
	    return new String( " SBS for " + m_obsolete_junction.toString() );
	}

	public void describe() {
	    DebugOutput.println( toString() + 
						 " spine1: " + m_spine1.toString() +
						 " spine2: " + m_spine2.toString() );
	}

    }

    /**
     * Returns null only for a null list; otherwise a possibly empty list with one entry per
     * junction that can be bridged.
     */
    public static DList detectBridgeableSpinePairs( DList junction_list ) {
	if ( junction_list == null )
	    return null;
	Enumeration iterator = junction_list.elements();
	DList sbs_list = new DList();

	while ( iterator.hasMoreElements() ) { 
	    Junction junction = (Junction) iterator.nextElement();
	    SpineBridgeStruct sbs = junctionIndicatesBridgeableSpinePair( junction );
	    if ( sbs != null ) {
		sbs_list.add( sbs );
	    }
	}

	return sbs_list;
    }

    /**
     * Same as the DList overload, for a Vector of junctions.
     */
    public static DList detectBridgeableSpinePairs( Vector junction_vector ) {
	if ( junction_vector == null )
	    return null;
	int i;
	DList sbs_list = new DList();

	for ( i = 0; i < junction_vector.size(); i++ ) { 
	    Junction junction = (Junction) junction_vector.elementAt(i);
	    SpineBridgeStruct sbs = junctionIndicatesBridgeableSpinePair( junction );
	    if ( sbs != null ) {
		sbs_list.add( sbs );
	    }
	}

	return sbs_list;
    }


}
