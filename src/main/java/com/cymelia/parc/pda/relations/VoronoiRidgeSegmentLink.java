package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/** A bidirectional link between two RufConcreteObjects (RCOs) that is
associated with one or more VoronoiRidgeSegments (VRSs). This link is
 always with classes that are descendants of RufConcreteObject.

@see com.cymelia.parc.pda.tokens.VoronoiRidgeSegment
*/

public class VoronoiRidgeSegmentLink extends BidirectionalLink {
   
    // Member Fields
    
    /**
     * the orientation of the link
     */
    float m_orientation; 
 
    /**
     * A rough distance measure between the two points 
     */
    float m_distance;

    /** 
     * The VoronoiRidgeSegements that are associated with this link */
    DList m_vrs_list;

    /** The affinity measure of the link, -1 until it is set.
     * @see figureLocalizedAffinity()
     */ 
     float m_localized_affinity = -1;

    /**
     * Version id for serialization.
     */
     public static final long serialVersionUID = -4053488346994350058L;
    
    // Methods
    
     /** Constructor
         Takes the two RCOs, the distance, the orientation and the VRS list to assign as fields.
         @param rco1 one of the
         com.cymelia.parc.pda.tokens.RufConcreteObjects (RCOs)
         @param rco2 the other
         com.cymelia.parc.pda.tokens.RufConcreteObjects (RCOs)
         @param distance the average distance of all the VRSs to the link 
         @param orientation the average orientation of all the VRSs associated with the link
         @param vrs_list the list of all VRSs ot be associated with this link
    */   
    public VoronoiRidgeSegmentLink(RufConcreteObject rco1, RufConcreteObject rco2, 
				   float distance, float orientation, DList vrs_list) {
	
	m_ro1 = rco1;
	m_ro2 = rco2;
	m_distance = distance;
	m_orientation = orientation;
	// The list is stored as given, and getVRSs returns this same reference.
	m_vrs_list = vrs_list;

    }
    
    /** Accessor
	@return the distance between the two points.
    */
    public float getDistance() {
    	return m_distance;
    }

    /** Accessor
	@return the orientation of the segment.
    */
    public float getOrientation() {
	return m_orientation;
    }

    /** Accessor
	
	@return the list of the VoronoiRidgeSegments that this link is associated with
    */
    public DList getVRSs() {
	return m_vrs_list;
    }
    
    /**
       Getter
       @return the affinity measure of the link
    */
    public float getLocalizedAffinity() {
     	return m_localized_affinity;
    }

    /**
       Setter
       @param affinity the affinity measure to be assigned to the link
    */
    public void setLocalizedAffinity(float affinity) {
     	m_localized_affinity = affinity;
    }

    /** Accessor

	@return the VoronoiRidgeSegment (VRS) in the list whose DEL part 
              is the smallest.
   */
    public VoronoiRidgeSegment getSmallestLengthVRS() {
	
	// A link built with a null list has no VRSs, so there is no smallest one.
	if(m_vrs_list == null) {
	    return null;
	}
	else {
	    Enumeration iterator = m_vrs_list.elements();
	    // Only segments whose DEL length is below 1000000 can be chosen. An empty list, or one
	    // whose segments are all at least that long, returns null. Among equal lengths, the first
	    // one in the list wins.
	    float min_length = 1000000;
	    VoronoiRidgeSegment min_length_vrs = null;
	    
	    while(iterator.hasMoreElements()) {
		VoronoiRidgeSegment vrs = (VoronoiRidgeSegment)iterator.nextElement();
		if(vrs.getDelLinkLength() < min_length) {
		    min_length = vrs.getDelLinkLength();
		    min_length_vrs = vrs;
		}
	    }
	    
	    return min_length_vrs;
	}
    }
   
       
    /**
     * Assist with debugging. Describe itself to the DebugOutput stream.
     */
    @Override
    public void describe() {
	DebugOutput.println(this.toString() + " between " + m_ro1.toString() + " and " + m_ro2.toString() + 
			    " distance:" + m_distance + " orientation: " + m_orientation + " " + (m_vrs_list == null ? 0 : m_vrs_list.size()) +" VRSs");
    }

    /**
     * Return the distance from the (x,y) point to the center of the two RCOs
     * @param i_x x coordinate of the point
     * @param i_y y coordinate of the point
     * @return distance to the midpoint between the locations of the two RCOs
     */
    @Override
    public float distanceTo(float i_x, float i_y) {
	// The coordinate sum is taken in double before halving. Links between (10,20) and (30,40) give
	// a midpoint of (20,30).
	double mid_x = ((RufConcreteObject)m_ro1).getXLoc() + ((RufConcreteObject)m_ro2).getXLoc();
	mid_x = mid_x / 2;
	double mid_y = ((RufConcreteObject)m_ro1).getYLoc() + ((RufConcreteObject)m_ro2).getYLoc();
	mid_y = mid_y / 2;
        return (float)Geometry.twoPointDistance(mid_x, mid_y, i_x, i_y);
    }

    /**
       figure out all the VRS Links free from duplicates
       @param rcos all the RCOs in consideration 
       @return all VoronoiRidgeSegmentLink relations among the RufConcreteObjects
    */   
    public static DList getRCOsVRSLinks(DList rcos) {
	// The raw list gathered from all the RCOs can hold the same link more than once. Duplicates
	// are removed before returning.
	DList links_raw = RufObject.getRufObjectsRelationsOfTypeAsDList(rcos,"VoronoiRidgeSegmentLink");
	DList links_unduplicated = Util.removePPDRootDuplicates(links_raw);
	return links_unduplicated;
    }
    
    /**
     * Prune VRS Links by defficient overlap between the two RCOs but 
     based on the orientation of the link - vertical or horizontal
     * @param vrsls_list problem fully having VRL links
     * @param horiz_or_vert 202 for horizontal, anything else for vertical
     * @param overlap_proportion_threshold the minimum overlap proportion the two RCOs need to have
     * @return the modified copy list of the links
     */
    public static DList pruneVRSLsByDirection(DList vrsls_list, int horiz_or_vert, float overlap_proportion_threshold) {

	// Builds a new list and leaves vrsls_list unchanged. A link is kept when its overlap
	// proportion reaches the threshold, and equality passes.
	Enumeration iterator = vrsls_list.elements();
	DList ok_vrsls = new DList();

	while(iterator.hasMoreElements()) {
	    // consider each link
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
	    RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
	    float overlap_proportion;
	    if(horiz_or_vert == Geometry.HORIZONTAL) {
		overlap_proportion = BoundingBox.figureHorizOverlapProportion(rco1.getBoundingBox(), rco2.getBoundingBox());
	    }
	    else {
		overlap_proportion = BoundingBox.figureVertOverlapProportion(rco1.getBoundingBox(), rco2.getBoundingBox());
	    }
	    if(overlap_proportion >= overlap_proportion_threshold) {
		ok_vrsls.add(vrsl);
	    }
	}
	
	return ok_vrsls;

    }


    /**
     * Prune VRS Links by defficient overlap between the two RCOs but 
     based on the orientation of the link - vertical or horizontal
     * @param vrsls_list problem fully having VRL links
     * @param horiz_or_vert 202 for horizontal, anything else for vertical
     * @param overlap_proportion_threshold the minimum overlap proportion the two RCOs need to have
     * @return the modified copy list of the links
     */
    public static ArrayList<VoronoiRidgeSegmentLink> pruneVRSLsByDirection(ArrayList<VoronoiRidgeSegmentLink> vrsls_list, int horiz_or_vert, float overlap_proportion_threshold) {

	// The ArrayList form applies the same rule as the DList version: a new list holds links whose
	// overlap is at least the threshold.
	Iterator<VoronoiRidgeSegmentLink> vrsl_iterator = vrsls_list.iterator();
	ArrayList<VoronoiRidgeSegmentLink> ok_vrsls = new ArrayList<VoronoiRidgeSegmentLink>();

	while(vrsl_iterator.hasNext()) {
	    // consider each link
	    VoronoiRidgeSegmentLink vrsl = vrsl_iterator.next();
	    RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
	    RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
	    float overlap_proportion;
	    if(horiz_or_vert == Geometry.HORIZONTAL) {
		overlap_proportion = BoundingBox.figureHorizOverlapProportion(rco1.getBoundingBox(), rco2.getBoundingBox());
	    }
	    else {
		overlap_proportion = BoundingBox.figureVertOverlapProportion(rco1.getBoundingBox(), rco2.getBoundingBox());
	    }
	    if(overlap_proportion >= overlap_proportion_threshold) {
		ok_vrsls.add(vrsl);
	    }
	}
	
	return ok_vrsls;

    }



    
    /**
     * Prune VRS Links based on whether or not the 
     * minimum distance link between the two ROs inlcuding bounding boxes,
     * passes through a third RufConcreteOBject.  If that
     * is the case, remove that relation between the two.  
     * @param ro_list the DList of RufConcreteObjects. Assume (without
     testing for it) that it contains only RufConcreteObjects.
     */
    public static void pruneVRSLsOccludedByOtherRCOs(DList ro_list) {
	
	// For every RCO, each of its VoronoiRidgeSegmentLinks is tested. The test draws the shortest
	// line between the two linked bounding boxes and checks whether any other RCO's bounding box
	// edge crosses that line.
	Enumeration ro_iterator = ro_list.elements(); 


	// consider each RCO 
	while(ro_iterator.hasMoreElements()) {
	    RufObject ro = (RufObject)ro_iterator.nextElement();
	    
	    // RCOs that have no VoronoiRidgeSegmentLink relation at all are passed over.
	    if(ro.getRelationsOfType("VoronoiRidgeSegmentLink") == null) {
		continue;
	    }
	    else {
		OrderedSet set_return = ro.getRelationsOfType("VoronoiRidgeSegmentLink");
	    
		// look at all VRSLs associated with the current RCO
		Enumeration os_iterator = set_return.elements();
		
		// consider each VRSL
		while(os_iterator.hasMoreElements()) {
		    VoronoiRidgeSegmentLink vrs = (VoronoiRidgeSegmentLink)os_iterator.nextElement();
		    vrs.view();

		    RufConcreteObject rco1 = (RufConcreteObject)vrs.getRO1();
		    RufConcreteObject rco2 = (RufConcreteObject)vrs.getRO2();
		    BoundingBox bb1 = rco1.getBoundingBox(); 
		    BoundingBox bb2 = rco2.getBoundingBox(); 
		    
		    Point2D edge_centers1[] = bb1.getEdgeCenters();
		    Point2D edge_centers2[] = bb2.getEdgeCenters();
		    Line2D edges1[] = bb1.getEdges();
		    Line2D edges2[] = bb2.getEdges();
		    
		    // for figuring out the smallest distance
		    int index11 = 0;
		    int index12 = 0;
		    int index21 = 0;
		    int index22 = 0;
		    double min_distance = Double.MAX_VALUE;
		    double min_distance2 = Double.MAX_VALUE;
		    // consider the edges of each of the two RCOs
		    for(int i=0; i<edge_centers1.length; i++) {
			for(int j=0; j<edges2.length; j++) {
			    double distance = edges2[j].ptSegDist(edge_centers1[i].getX(), edge_centers1[i].getY()); 
			    if(min_distance > distance) {
				min_distance = distance;
				index11 = i;
				index12 = j;
			    }
			}
		    }
		    for(int i=0; i<edges1.length; i++) {
			for(int j=0; j<edge_centers2.length; j++) {
			    double distance = edges1[i].ptSegDist(edge_centers2[j].getX(), edge_centers2[j].getY()); 
			    if(min_distance2 > distance) {
				min_distance2 = distance;
				index21 = i;
				index22 = j;
			    }
			}
		    }
		    // what is the minimum distance - which of the two?
		    // the smaller one will tehn be used to construct the line within which occlusion will be tested
		    Point2D closest_p1, p1, p2;
	  
		    // Use whichever direction gave the shorter gap: an edge center of one box against an
		    // edge of the other. Ties go to the first box's edge centers.
		    if(min_distance <= min_distance2) {
			closest_p1 = edge_centers1[index11];
			p1 = edges2[index12].getP1();
			p2 = edges2[index12].getP2();
		    }
		    else {
			closest_p1 = edge_centers2[index22];
			min_distance = min_distance2;
			p1 = edges1[index21].getP1();
			p2 = edges1[index21].getP2();
		    }
		    
		    // now figure out the point on line (p1, p2) at which we'll draw a line

		    double distance1 = p1.distance(closest_p1.getX(), closest_p1.getY());
		    double distance2 = p2.distance(closest_p1.getX(), closest_p1.getY());
		    Point2D closest_p2;
	       
		    // When the shortest distance equals the distance to an edge endpoint, that endpoint is
		    // used directly instead of the ratio formula below.
		    if(min_distance == distance1)
			closest_p2 = p1;
		    else if (min_distance == distance2)
			closest_p2 = p2;
		    else {
			// Project closest_p1 onto the edge (p1, p2). Its foot splits the edge in the ratio
			// l1:l2, where l1 and l2 are the legs left after removing min_distance from each
			// endpoint distance. For example, with p1=(0,0), p2=(10,0), closest_p1=(3,4) and
			// min_distance 4: distance1=5 and distance2=sqrt(65), so l1=3, l2=7, lamda=3/7, and
			// the point is (3,0).
			double l2 = Math.sqrt(distance2 * distance2 - min_distance * min_distance);
			double l1 = Math.sqrt(distance1 * distance1 - min_distance * min_distance);
			double lamda = l1 / l2;
			double x = (p1.getX() + lamda*p2.getX()) / (1+lamda);
			double y = (p1.getY() + lamda*p2.getY()) / (1+lamda);
			closest_p2 = new Point2D.Float((float)x, (float)y);
		    }
    		    
		    Line2D.Double link_line = new Line2D.Double(closest_p1.getX(), closest_p1.getY(), closest_p2.getX(), closest_p2.getY()); 
		    Enumeration it = ro_list.elements();
		    
		    // now consider all the RCOs 
	    
		    while(it.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)it.nextElement();
			Line2D[] edges = rco.getBoundingBox().getEdges();

			// consider each edge of the current RCO to see if it intersects 
			// if so, remove the link and stop checking this RCO's edges
			for(int i=0; i<edges.length; i++) {
			    // The two linked RCOs are skipped because the link line starts on an edge of one
			    // box and ends on an edge of the other. Their own edges would always meet it. A
			    // single crossing edge of any third RCO is enough to drop the link from both RCOs.
			    if(!(rco.equals(rco1) || rco.equals(rco2)) && 
			       edges[i].intersectsLine(link_line) ) {
				rco1.removeRelation(vrs);
				rco2.removeRelation(vrs);
				vrs.view(0,s.white);
				break;
			    }
			}
		    }
		}
	    }
	}
    }


    /**
     * Prune VRS Links by defficient alignment between the two RCOs 
     * @param vrsls_list problem fully having VRL links
     * @param alignment the alignment to be measured
     * @param alignment_proportion_threshold the maximum alignment proportion allowed
     * @return the modified copy list of the links
     */
    public static DList pruneVRSLsByAlignment(DList vrsls_list, int alignment, float alignment_proportion_threshold) {

	Enumeration iterator = vrsls_list.elements();
	DList ok_vrsls = new DList();

	while(iterator.hasMoreElements()) {
	    // consider each link
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
	    RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
	    // Unlike the overlap pruning, this is an upper bound: links with an alignment proportion
	    // at or below the threshold are kept.
	    float overlap_proportion = BoundingBox.figureAlignmentProportion(rco1.getBoundingBox(), rco2.getBoundingBox(),alignment);
	    if(overlap_proportion <= alignment_proportion_threshold) {
		ok_vrsls.add(vrsl);
	    }
	}
	
	return ok_vrsls;

    }


     /**
     * Prune VRS Links by defficient overlapping alignment between the two RCOs 
     * @param vrsls_list problem fully having VRL links
     * @param orientation 202 for horizontal, anything else for vertical
     * @param overlapping_proportion_threshold the minimum overlap proportion the two RCOs need to have
     * @return the modified copy list of the links
     */
    public static DList pruneVRSLsByOverlappingAlignment(DList vrsls_list, int orientation,float overlapping_proportion_threshold) {

	Enumeration iterator = vrsls_list.elements();
	DList ok_vrsls = new DList();

	while(iterator.hasMoreElements()) {
	    // consider each link
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
	    RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
	    rco1.view();
	    float overlap_proportion;
	    if(orientation == Geometry.HORIZONTAL) {
			overlap_proportion = BoundingBox.figureHorizOverlapProportion(rco1.getBoundingBox(), rco2.getBoundingBox());
	    }
	    else {
			overlap_proportion = BoundingBox.figureVertOverlapProportion(rco1.getBoundingBox(), rco2.getBoundingBox());
	    }
	    // Equality with the threshold passes. The input list is left unchanged.
	    if(overlap_proportion >= overlapping_proportion_threshold) {
		ok_vrsls.add(vrsl);
	    }
	}
	
	return ok_vrsls;
    }

    /**
     * Get all the RCOs in the VSRLs
     * @param vrsls_list problem fully having VRL links
     * @return all the RCOs in the list of the links (no duplicates)
     */
    public static DList getRCOsFromVRSLAsDList(DList vrsls_list) {
	Enumeration iterator = vrsls_list.elements();
	DList rcos = new DList();
	while(iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
	    RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
	    // Each RCO appears once, in the order it is first met. The contains check makes this
	    // quadratic in the number of RCOs.
	    if(!rcos.contains(rco1)) {
		rcos.add(rco1);
	    }
	    if(!rcos.contains(rco2)) {
		rcos.add(rco2);
	    }
	}
	return rcos;
    }
    

     /**
     * Prune VRS Links whose two RCOs' union bounding box intersects any of the given RCOs 
     * @param vrsls_list problem fully having VRL links
     * @param lines the RufConcreteObjects with which the links are not allowed to intersect
     * @return the list of the links that intersect none of the lines in DList lines,
     * or a copy of the whole list if lines is null or empty.
     * The (remaining) links can intersect anything - even each other
     */
     public static DList pruneVRSLsByRCOs(DList vrsls_list, DList lines) {
	
	Enumeration iterator = vrsls_list.elements();
	DList ok_vrsls = new DList();

	// With nothing to test against, every link passes. A clone is returned so the result is never
	// the caller's own list.
	if(lines == null || lines.size() == 0)
	    return (DList)vrsls_list.clone();

	while(iterator.hasMoreElements()) {
	    // consider every link
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    RufConcreteObject rco1 = (RufConcreteObject)vrsl.getRO1();
	    RufConcreteObject rco2 = (RufConcreteObject)vrsl.getRO2();
	    // The test uses the union box spanning both RCOs, not the line between them. Any overlap
	    // of that union with one of the given objects rejects the link.
	    BoundingBox bb = BoundingBox.unionBoundingBoxes(rco1, rco2);
	    Enumeration it = lines.elements();
	    boolean overlap_found = false;
	    while(it.hasMoreElements()) {
		RufConcreteObject bo = (RufConcreteObject)it.nextElement();
		if(BoundingBox.intersectBoundingBoxes(bo.getBoundingBox(), bb) != null) {
		    overlap_found = true;
		    break;
		}
	    }

	    if(!overlap_found) {
		ok_vrsls.add(vrsl);
	    }
	}
	
	return ok_vrsls;
	
    }


    /**
     * Histogram the VRSL distances for the RCOs 
     * @param vrsl_list problem fully having VRL links
     * @param max_dist the number of bins; larger distances go into the last bin
     * @return a histogram array
     */
    public static int[] histogramVRSLDistances(DList vrsl_list, int max_dist) {
	

	int[] hist_array = new int[max_dist];
	Enumeration iterator = vrsl_list.elements();
	while(iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    // Distances at or beyond the last bin are clamped into it. For example, with max_dist 10,
	    // a distance of 25 is counted in bin 9. max_dist must be at least 1 when the list is
	    // non-empty, or the index is out of range.
	    int dist = Fmath.min(max_dist-1,Fmath.round(vrsl.getDistance()));
	    hist_array[dist]++;
	}
	return hist_array;
    }

    /**
     * Prune VRS Links by distance between the two RCOs 
     * @param vrsl_list problem fully having VRL links
     * @param max_distance the maximum distance allowed
     * @return a dlist for the links that pass the threshold
     */
    public static DList thresholdPruneVRSLinksByDistance(DList vrsl_list, float max_distance) {
	
	Enumeration iterator = vrsl_list.elements();
	DList ok_list = new DList();
	
	while(iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    // The bound is inclusive, and the input list is not modified.
	    if(vrsl.getDistance() <= max_distance) {
		ok_list.add(vrsl);
	    }
	}
	
	return ok_list;
    }

    /**
     * Prune VRS Links by distance relative to the taller of the two BitmapObjects.
     * Links not between two BitmapObjects are dropped.
     * @param vrsl_list problem fully having VRL links
     * @param max_distance_percent the maximum distance allowed as a proportion of the height
     * @return a dlist for the links that pass the threshold
     */
    public static DList thresholdPruneVRSLinksByRelativeDistance(DList vrsl_list, float max_distance_percent) {
 	
 	Enumeration iterator = vrsl_list.elements();
 	DList ok_list = new DList();
 	
 	while(iterator.hasMoreElements()) {
 	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
 	    RufObject ro1 = vrsl.getRO1();
 	    RufObject ro2 = vrsl.getRO2();
 	    if(BitmapObject.class.isInstance(ro1)) {
			BitmapObject bo = (BitmapObject)ro1;
			float max_distance1 = bo.getBoundingBoxLowerRightY() - bo.getBoundingBoxUpperLeftY();
			if(BitmapObject.class.isInstance(ro2)) {
			    BitmapObject bo1 = (BitmapObject)ro2;
			    float max_distance2 = bo1.getBoundingBoxLowerRightY() - bo1.getBoundingBoxUpperLeftY();
			    // The allowed distance scales with the taller of the two boxes. For example, with
			    // heights 20 and 30 and max_distance_percent 0.5, links up to distance 15 are
			    // kept. A link is kept only when both ends are BitmapObjects.
			    if(vrsl.getDistance() <= max_distance_percent * Math.max(max_distance1, max_distance2)) {
			    	ok_list.add(vrsl);
			    }
			}
	    }
	}
 	
 	return ok_list;
    }

    /**
     * Set the affinity measure on the VRSLs.  for the RCOs 
     * @param vrsl_list problem fully having VRL links
     * @param val the affinity measure
     */
     public static void setVRSLsAffinityValues(DList vrsl_list, float val) {
	Enumeration iterator = vrsl_list.elements();
	while(iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl = (VoronoiRidgeSegmentLink)iterator.nextElement();
	    // Overwrites any affinity already set, including one from figureLocalizedAffinity.
	    vrsl.setLocalizedAffinity(val);
	}
    }

    /**
       figure out the affinity measure from the link distance: 1/(distance+1)
    */
    public void figureLocalizedAffinity(){ 
	// Adding 1 keeps the measure finite at zero distance. Distance 0 gives affinity 1, and
	// distance 3 gives 0.25.
	setLocalizedAffinity(1/(getDistance()+1)); 
    }


    /** 
     * Remove duplicated VRS Links - what are here refered as duplicates
     are the cases where two links connect the same RCOs 
     * @param links the List of links to be checked
     * @return the list of unduplicated links
     */
    static public DList removeDuplicatedVRSLinks(DList links) {
	
	// loop through the linkss vector
	for(int i=0; i<links.size(); i++){
	    VoronoiRidgeSegmentLink link = (VoronoiRidgeSegmentLink)links.at(i);
	    RufConcreteObject to1 = (RufConcreteObject)link.getRO1();
	    RufConcreteObject to2 = (RufConcreteObject)link.getRO2();
	    if(to1.equals(to2)) {
		links.remove(i);
		// Step back after a removal so the element that slid into slot i is checked too.
		i--;
		continue;
	    }
	    // now check for repetitions
	    for(int j=(i+1); j<links.size(); j++) {
		VoronoiRidgeSegmentLink link2 = (VoronoiRidgeSegmentLink)links.at(j);
		RufConcreteObject to21 = (RufConcreteObject)link2.getRO1();
		RufConcreteObject to22 = (RufConcreteObject)link2.getRO2();
		// if the two are the same remove 
		if((to1.equals(to21) && to2.equals(to22)) || 
		   (to1.equals(to22) && to2.equals(to21))) {
		    links.remove(j);
		    // Step back so the element that moved into slot j is not skipped.
		    j--;
		}
	    }
	}
	return links;
    }

    static public ArrayList<VoronoiRidgeSegmentLink> removeDuplicatedVRSLinks(ArrayList<VoronoiRidgeSegmentLink> links) {
 	
 	// loop through the linkss vector
 	for(int i=0; i<links.size(); i++){
 	    VoronoiRidgeSegmentLink vrs_link = links.get(i);
 	    RufConcreteObject to1 = (RufConcreteObject)vrs_link.getRO1();
 	    RufConcreteObject to2 = (RufConcreteObject)vrs_link.getRO2();
 	    if(to1.equals(to2)) {
 		links.remove(i);
 		// Step back so the element shifted into slot i is examined.
 		i--;
 		continue;
 	    }
 	    // now check for repetitions
 	    for(int j=(i+1); j<links.size(); j++) {
 		VoronoiRidgeSegmentLink vrs_link2 = links.get(j);
 		RufConcreteObject to21 = (RufConcreteObject)vrs_link2.getRO1();
 		RufConcreteObject to22 = (RufConcreteObject)vrs_link2.getRO2();
 		// if the two are the same remove 
 		if((to1.equals(to21) && to2.equals(to22)) || 
 		   (to1.equals(to22) && to2.equals(to21))) {
 		    links.remove(j);
 		    // Step back so the element shifted into slot j is examined.
 		    j--;
 		}
 	    }
 	}
 	return links;
     }
}
