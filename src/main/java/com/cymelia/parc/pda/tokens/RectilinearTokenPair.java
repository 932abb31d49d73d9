package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

/**
 * Holds a pair of objects plus the overlap classifiers; the OVERLAP_CASE values are shared by the
 * horizontal and vertical tests.
 */
public class RectilinearTokenPair extends TokenPair {
	
	public static final int OVERLAP_CASE_1 = 1;  // Completely Left of other
	public static final int OVERLAP_CASE_2 = 2;  // Left overlap
	public static final int OVERLAP_CASE_3 = 3;  // Left of object covers all of object
	public static final int OVERLAP_CASE_4 = 4;  // Object covers all of overlap
	public static final int OVERLAP_CASE_5 = 5;  // Right overlap
	public static final int OVERLAP_CASE_6 = 6;  // Completely Right of other

    
    //-----------------------------------------------------------------------
    
    public RectilinearTokenPair(RufConcreteObject rco1, RufConcreteObject rco2) {
        m_rco1 = rco1;
        m_rco2 = rco2;
        
        m_pose = initializePoseFromTwoPoses(rco1,rco2);
        m_bbox.updateBoundingBoxDelegateForPose(m_pose);
    }

    //- class method, rco_list must be linked to VRS links.
    public static DList returnRectilinearTokenPairsForLinkedRCOs(DList rco_list) {
        // Every element must implement IVoronoiRidgeSegment, but only the first is checked;
        // rco_list must be non-empty.
        DList tp_list = new DList();
    
	// error checking   
	if(((IVoronoiRidgeSegment)rco_list.at(0)).getVRSLinkedObjects() == null) {
	    DebugOutput.println("must form VornoiRidgeSegment links before calling returnRectilinearTokenPairsForLinkedRCOs");
	    return tp_list;
	}
	    
	// clear the token pair vector for the RCOs
	RufConcreteObject.clearRCOsTokenPairLists(rco_list);	    
	
	// Token pair lists are cleared first, so each call rebuilds them rather than adding to old
	// ones.
	for(Enumeration iterator1 = rco_list.elements() ; iterator1.hasMoreElements() ; ) { 
	    RufConcreteObject rco1 = (RufConcreteObject)(iterator1.nextElement());

	    for(Enumeration iterator2 = ((IVoronoiRidgeSegment)rco1).getVRSLinkedObjects().elements() ; iterator2.hasMoreElements() ; ) { 
		RufConcreteObject rco2 = (RufConcreteObject)(iterator2.nextElement());
            
		if( PPDRoot.ms_ppdid_comparator.execute(rco1,rco2) ) {  // only process each pair once
		    int horiz_overlap = figureQualitativeHorizOverlap(rco1.getBoundingBox(), rco2.getBoundingBox());
		    int vert_overlap = figureQualitativeVertOverlap(rco1.getBoundingBox(), rco2.getBoundingBox());
		    
		    // Pairs apart on both axes (diagonal neighbours) get no token pair; an overlap on
		    // either axis is enough.
		    if( ((horiz_overlap == OVERLAP_CASE_1) || (horiz_overlap == OVERLAP_CASE_6)) &&
			((vert_overlap == OVERLAP_CASE_1) || (vert_overlap == OVERLAP_CASE_6)) ) {
			
			// do nothing
		    }
		    else {
			TokenPair tp = new RectilinearTokenPair(rco1,rco2); // per token pair
                    
			// add token pair to each RCO.
			rco1.addTokenPair(tp);
			rco2.addTokenPair(tp);
		    
			// add token pair to outgoing return list
			tp_list.add(tp);
		    }	    
		}
	    }
	}
	
	return tp_list;	
    }

    /**
     * Strict comparisons mean touching edges count as overlap. For A [0,10] and B [5,20] the
     * result is case 2, for A [0,25] case 3, for A [5,10] case 4, and equal boxes give case 5.
     */
    static public int figureQualitativeHorizOverlap(BoundingBox bbox_A, BoundingBox bbox_B) {
	// Completely Left of other
	if ( bbox_A.getLR_X() < bbox_B.getUL_X() ) {
	    return OVERLAP_CASE_1;
	}
	
	// Completely Right of other
	if ( bbox_A.getUL_X() > bbox_B.getLR_X() ) {
	    return OVERLAP_CASE_6;
	}
	
	if ( bbox_A.getUL_X() < bbox_B.getUL_X()) {
	    
	    // Left overlap
	    if ( bbox_A.getLR_X() < bbox_B.getLR_X() ) {    
		return OVERLAP_CASE_2;		
	    }
	    //Left of object covers all of object
	    else {
		return OVERLAP_CASE_3;
	    }
		    
	}
	else {
	    // Object covers all of overlap
	    if ( bbox_A.getLR_X() < bbox_B.getLR_X() ) {
		return OVERLAP_CASE_4;		
	    }
	    else {
		return OVERLAP_CASE_5;
	    }
	}
    }
    
    /**
     * Same rules as the horizontal test on Y, so touching edges also count as overlap here.
     */
    static public int figureQualitativeVertOverlap(BoundingBox bbox_A, BoundingBox bbox_B) {
	
	// Completely above other
	if ( bbox_A.getLR_Y() < bbox_B.getUL_Y() ) {
	    return OVERLAP_CASE_1;
	}
	
	// Completely below other
	if ( bbox_A.getUL_Y() > bbox_B.getLR_Y() ) {
	    return OVERLAP_CASE_6;
	}
	
	if ( bbox_A.getUL_Y() < bbox_B.getUL_Y()) {
	    
	    // Above overlap
	    if ( bbox_A.getLR_Y() < bbox_B.getLR_Y() ) {    
		return OVERLAP_CASE_2;		
	    }
	    //Above of object covers all of object
	    else {
		return OVERLAP_CASE_3;
	    }
		    
	}
	else {
	    // Object covers all of overlap
	    if ( bbox_A.getLR_Y() < bbox_B.getLR_Y() ) {
		return OVERLAP_CASE_4;		
	    }
	    else {
		return OVERLAP_CASE_5;
	    }
	}
    }
    
}
