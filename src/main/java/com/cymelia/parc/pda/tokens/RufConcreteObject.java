package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IDelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Describes a visual glyph object with a Pose (location, orientation, and
 * scale) and a BoundingBox.
 */
public class RufConcreteObject extends RufObject implements
		ITokenPose, ITokenBoundingBox, IBoundingBox, IVoronoiRidgeSegment,
		IPoint, IDelaunay {
    public ConnectedFigure2 m_cf2;

    /**
     * Every instance starts with its own BoundingBox. getBoundingBox and getBBox return this same
     * object, not a copy.
     */
    public BoundingBox m_bbox = new BoundingBox();

    public RufConcreteObject() {
    }

    public RufConcreteObject( ConnectedFigure2 cf2) {
	m_cf2 = cf2;
    }

    public RufConcreteObject(float x_loc, float y_loc) {
	// This replaces the default Pose. The other constructors keep the Pose created by the field
	// initializer.
	m_pose = new Pose(x_loc, y_loc);
    }

    public ConnectedFigure2 getConnectedFigure2() {
	return m_cf2;
    }

    public float getXf() {
	return getPose().getXf();
    }

    public double getX() {
	return getPose().getX();
    }

    public float getYf() {
	return getPose().getYf();
    }

    public double getY() {
	return getPose().getY();
    }

    public float getXLoc() {
	return getPose().getXf();
    }

    public float getYLoc() {
	return getPose().getYf();
    }

    public com.cymelia.parc.pda.geometry.Point getLoc() {
	return getPose();
    }

    public float getPoseOr() {
	return m_pose.getOr();
    }

    public float getPoseScaleLoc() {
	return TokenGeometry.sizeLengthToScale(getPose().getLength());
    }

    public float getPoseSize() {
	return getPose().getLength();
    }

    public float getPoseLength() {
	return getPose().getLength();
    }

    public float getPoseWidth() {
	return getPose().getWidth();
    }

    public float getPoseAspectRatio() {
	return getPose().getAspectRatio();
    }

    public Pose getPose() {
	return m_pose;
    }

    // ----------------------------------------------------------------------

    public static DList gatherRCOsLocPoints(DList rco_list) {
	DList result_list = new DList();
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    Point point = new Point(rco.getXLoc(),rco.getYLoc());
	    // The owning object lets callers map each point back to its RCO. One point is made per
	    // RCO, in list order, duplicates included.
	    point.setOwningObject(rco);
	    result_list.add(point);
	}

	return result_list;
    }

    // ----------------------------------------------------------------------

    public static ArrayList<Point> gatherRCOsLocPoints(
	    ArrayList<? extends RufConcreteObject> rco_list) {
	ArrayList<Point> result_list = new ArrayList<Point>();
	for (Iterator<? extends RufConcreteObject> rco_iterator = rco_list
		.iterator(); rco_iterator.hasNext();) {
	    RufConcreteObject rco = rco_iterator.next();
	    Point point = new Point(rco.getXLoc(),rco.getYLoc());
	    point.setOwningObject(rco);
	    result_list.add(point);
	}

	return result_list;
    }

    // ----------------------------------------------------------------------

    public static DList gatherRCOsLocPointsNoDuplicates(DList rco_list) {
	DList result_list = new DList();
	// The table is keyed on both x and y and holds every point stored so far. A repeat of any
	// earlier location is dropped. For example, (1,2),(1,3),(1,2) keeps only the first two.
	// Initial capacity is 1.5 times the list size.
	Hashtable ht = new Hashtable((int) (rco_list.size() * 1.5));

	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    // Keys are the text of both coordinates, so 0.0 and -0.0 give different keys.
	    String loc_key = rco.getXLoc() + "," + rco.getYLoc();
	    Point ht_point = (Point) ht.get(loc_key);
	    if (ht_point == null) {
		Point point = new Point(rco.getXLoc(),rco.getYLoc());
		ht.put(loc_key, point);
		point.setOwningObject(rco);
		result_list.add(point);
	    }
	}

	return result_list;
    }
    
    
   /**
    * For each RufConcreteObject in rco_list, this method constructs a Point
    * slightly inside the midpoint of each side of the rco's bounding box.
    * @param rco_list
    * @return DList of object locations, with rco tokens pointers referenced by the Point objects.
    */
   public static DList gatherRCOsBBoxMidpointLocPointsDL( DList rco_list  ) {
	DList result_list = new DList();
	
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    
	    BoundingBox bbox = rco.getBoundingBox();
	    
	    float mid_x = (bbox.getUL_X() + bbox.getLR_X()) / 2f;
	    float mid_y = (bbox.getUL_Y() + bbox.getLR_Y()) / 2f;
	    
	    // Four points are added per RCO, in the order top, left, right, bottom, each moved 0.01
	    // toward the centre. This assumes UL_Y is less than LR_Y. For a box from (0,0) to (10,4)
	    // the points are (5,0.01), (0.01,2), (9.99,2) and (5,3.99).
	    Point point = new Point( mid_x,  bbox.getUL_Y()+.01f); // midpoint top
	    point.setOwningObject(rco);
	    result_list.add(point);
	    
	    point = new Point( bbox.getUL_X()+.01f,  mid_y); // left midpoint
	    point.setOwningObject(rco);
	    result_list.add(point);
	    
	    point = new Point( bbox.getLR_X()-.01f,  mid_y); // right midpoint
	    point.setOwningObject(rco);
	    result_list.add(point);

	    point = new Point( mid_x,  bbox.getLR_Y()-.01f); // midpoint below
	    point.setOwningObject(rco);
	    result_list.add(point);
}
	
	return result_list;
   }
    
    
   /**
    * For each RufConcreteObject in rco_list, this method constructs a Point
    * slightly inside the midpoint of each side of the rco's bounding box.
    * @param rco_list
    * @return ArrayList of object locations, with rco tokens pointers referenced by the Point objects.
    */
   public static ArrayList<Point> gatherRCOsBBoxMidpointLocPoints( ArrayList<RufConcreteObject>  rco_list) {
       ArrayList<Point> result_list = new ArrayList<Point>();
	
       Iterator<RufConcreteObject>rco_iterator = rco_list.iterator();
       while (rco_iterator.hasNext()) {
	    RufConcreteObject rco = rco_iterator.next();
	    BoundingBox bbox = rco.getBoundingBox();
	    
	    float mid_x = (bbox.getUL_X() + bbox.getLR_X()) / 2f;
	    float mid_y = (bbox.getUL_Y() + bbox.getLR_Y()) / 2f;
	    
	    // The same four points and order as the DList version. A box narrower than 0.02 puts the
	    // left and right points past each other.
	    Point point = new Point( mid_x, bbox.getUL_Y()+.01f); // midpoint top; offset slightly inward
	    point.setOwningObject(rco);
	    result_list.add(point);
	    
	    point = new Point( bbox.getUL_X()+.01f,  mid_y); // left midpoint
	    point.setOwningObject(rco);
	    result_list.add(point);
	    
	    point = new Point( bbox.getLR_X()-.01f,  mid_y); // right midpoint
	    point.setOwningObject(rco);
	    result_list.add(point);

	    point = new Point( mid_x,  bbox.getLR_Y()-.01f); // midpoint below
	    point.setOwningObject(rco);
	    result_list.add(point);
	}

	return result_list;
    }

    
    
    // ----------------------------------------------------------------------

    /**
     * Take coordinates from the corners of the bounding boxes and set them to
     * the Loc coordinates of new Point objects. Set the OwningObject of each
     * new Point to the RCO. Does NOT recognize successive objects with
     * duplicate values.
     */
    public static DList gatherRCOsBBoxCornerPoints(DList rco_list) {
	return gatherRCOsBBoxCornerPoints( rco_list.elements() );
    }
    public static DList gatherRCOsBBoxCornerPoints(Hashtable rco_ht) {
	    return gatherRCOsBBoxCornerPoints( rco_ht.elements() );
    }

    /**
     * Take coordinates from the corners of the bounding boxes and set them to
     * the Loc coordinates of new Point objects. Set the OwningObject of each
     * new Point to the RCO. Does NOT recognize successive objects with
     * duplicate values.
     */
    public static DList gatherRCOsBBoxCornerPoints( Enumeration rco_iterator ) {
	DList result_list = new DList();

	// A null enumeration yields null rather than an empty list. An empty enumeration yields an
	// empty list.
	if (rco_iterator == null) return null;
	
	while (rco_iterator.hasMoreElements()) {
	    RufConcreteObject rco = (RufConcreteObject) rco_iterator.nextElement();
	    BoundingBox bbox = rco.getBoundingBox();
	    // Corners are added per RCO in the order UL, UR, LL, LR. A point shared by two boxes
	    // appears once for each box.
	    Point point = new Point(bbox.getUL_X(), bbox.getUL_Y());
	    point.setOwningObject(rco);
	    result_list.add(point);

	    point = new Point(bbox.getLR_X(), bbox.getUL_Y());
	    point.setOwningObject(rco);
	    result_list.add(point);

	    point = new Point(bbox.getUL_X(), bbox.getLR_Y());
	    point.setOwningObject(rco);
	    result_list.add(point);

	    point = new Point(bbox.getLR_X(), bbox.getLR_Y());
	    point.setOwningObject(rco);
	    result_list.add(point);
	}

	return result_list;
    }

    // ----------------------------------------------------------------------

    // implementation of IBoundingBox interface
    public float getBoundingBoxUpperLeftX() {
	return m_bbox.getBoundingBoxUpperLeftX();
    }

    public float getBoundingBoxUpperLeftY() {
	return m_bbox.getBoundingBoxUpperLeftY();
    }

    public float getBoundingBoxLowerRightX() {
	return m_bbox.getBoundingBoxLowerRightX();
    }

    public float getBoundingBoxLowerRightY() {
	return m_bbox.getBoundingBoxLowerRightY();
    }

    public float getUL_X() {
	return m_bbox.getBoundingBoxUpperLeftX();
    }

    public float getUL_Y() {
	return m_bbox.getBoundingBoxUpperLeftY();
    }

    public float getLR_X() {
	return m_bbox.getBoundingBoxLowerRightX();
    }

    public float getLR_Y() {
	return m_bbox.getBoundingBoxLowerRightY();
    }

    public void setBoundingBoxUpperLeftX(float f_x) {
	m_bbox.setBoundingBoxUpperLeftX(f_x);
    }

    public void setBoundingBoxUpperLeftY(float f_y) {
	m_bbox.setBoundingBoxUpperLeftY(f_y);
    }

    public void setBoundingBoxLowerRightX(float f_x) {
	m_bbox.setBoundingBoxLowerRightX(f_x);
    }

    public void setBoundingBoxLowerRightY(float f_y) {
	m_bbox.setBoundingBoxLowerRightY(f_y);
    }

    public BoundingBox getBoundingBox() {
	return m_bbox;
    }

    public BoundingBox getBBox() {
	return m_bbox;
    }

    /**
     * Returns the box just stored. The box is shared, not copied, so later changes through either
     * reference affect this object.
     */
    public BoundingBox setBoundingBox(BoundingBox bbox) {
	return m_bbox = bbox;
    }

    public boolean bboxIsValid() {
	return m_bbox.bboxIsValid();
    }

    public boolean getIsValid() {
	return m_bbox.getIsValid();
    }

    public void setIsValid(boolean val) {
        	m_bbox.setIsValid( val );
        }
    
    public boolean containsPoint(float x, float y) {
	return m_bbox.containsPoint(x, y);
    }

    public boolean containsPoint(Point point) {
	return m_bbox.containsPoint(point);
    }

    // ----------------------------------------------------------------------

    
    /**
     * The CompositeObject associated with this RCO, if any.
     */
    public CompositeObject m_associated_composite_object = null;

    public CompositeObject getAssociatedCompositeObject() {
	return m_associated_composite_object;
    }

    public void setAssociatedCompositeObject( CompositeObject co ) {
	m_associated_composite_object = co;
    }

    // Temporary int value for use as a sort key.
    public int m_i_temp_int;
    public void setTempInt( int val ) { m_i_temp_int = val; }
    public int getTempInt(){return m_i_temp_int;}

    /**
     * Sort a DList of RCOs such that they are aligned with the same order
     * as the reference list containing the same objects.
     */
    public static void alignRCOsOrderWithReferenceDList( DList rco_list, DList reference_list) {
	// Each reference object gets its position as its temp int, starting at 0. Objects in rco_list
	// but not in reference_list keep whatever temp int they had before.
	int int_val = 0;
	for (java.util.Enumeration iterator = reference_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    // This overwrites m_i_temp_int on every reference object, so any earlier sort key stored
	    // there is lost.
	    rco.setTempInt( int_val++ );
	}

	// rco_list itself is reordered by the temp keys, and reference_list is left as it was.
	Sorting.sort( rco_list, tempIntComparator );	
    }

    public static BinaryPredicate tempIntComparator = new tempIntComparator();

   public static BinaryPredicate x_loc_comparator =  new XLocComparator();
    
    public static BinaryPredicate y_loc_comparator = new YLocComparator();
 
    // ----------------------------------------------------------------------

    /* Implementation of ITokenPose */
    public Pose m_pose = new Pose();

    // ----------------------------------------------------------------------

    /* A cache of TokenPairs connected with this token */
    public DList m_token_pair_list;

    public void clearTokenPairList() {
	m_token_pair_list = new DList();
    }

    /**
     * clearTokenPairList must be called first, because the list starts out null.
     */
    public void addTokenPair(TokenPair tp) {
	m_token_pair_list.add(tp);
    }

    public void removeTokenPair(TokenPair tp) {
	m_token_pair_list.remove(tp);
    }

    public DList getTokenPairList() {
	return m_token_pair_list;
    }

    public static void clearRCOsTokenPairLists(DList rco_list) {
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    rco.clearTokenPairList();
	}
    }

    // ----------------------------------------------------------------------

    /* An internal record of which groups include this RCO */
    public DList m_supported_groups;

    public void clearSupportedGroups() {
	m_supported_groups = new DList();
    }

    /**
     * The list is created here on first use. removeSupportedGroup has no such check and needs a
     * prior add or clear.
     */
    public void addSupportedGroup(RufObject ro) {
	if (m_supported_groups == null)
	    m_supported_groups = new DList();
	m_supported_groups.add(ro);
    }

    public void removeSupportedGroup(RufObject ro) {
	// Requires m_supported_groups to have been created by addSupportedGroup or
	// clearSupportedGroups.
	m_supported_groups.remove(ro);
    }

    public DList getSupportedGroups() {
	return m_supported_groups;
    }

    public static void clearRCOsSupportedGroups(DList rco_list) {
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    rco.clearSupportedGroups();

	}
    }

    // ----------------------------------------------------------------------

    /* Implementation of IDelaunay */

    public IDelaunayGraphPoint m_dgp;

    public IDelaunayGraphPoint getIDelaunayGraphPoint() {
	return m_dgp;
    }

    public void setIDelaunayGraphPoint(IDelaunayGraphPoint dgp) {
	m_dgp = dgp;
    }

    public DList getDelaunayNeighborsDL() {
	// Requires m_dgp to have been set through setIDelaunayGraphPoint.
	return Util.arrayListToDList(m_dgp
		.computeIDGPDelaunayNeighborsFromDelaunayLinks());
    }

    public <T extends IDelaunay> ArrayList<T> getDelaunayNeighbors() {
	// The cast is unchecked. The caller's choice of T is not verified, and a mismatch shows up
	// only when an element is used.
	return (ArrayList<T>) m_dgp
		.computeIDGPDelaunayNeighborsFromDelaunayLinks();
    }

    public DList getDelaunayQuadNeighborsDL() {
	return Util.arrayListToDList(m_dgp
		.computeIDGPDelaunayQuadNeighborsFromDelaunayLinks());
    }

    public <T extends IDelaunay> ArrayList<T> getDelaunayQuadNeighbors() {
	return (ArrayList<T>) m_dgp
		.computeIDGPDelaunayQuadNeighborsFromDelaunayLinks();
    }

    // ----------------------------------------------------------------------

    /* Implementation of IVoronoiRidgeSegment */

    /**
     * Voronoi ridge segments of this object (internal and external), and the
     * objects linked to it through external segments.
     */
    public transient DList m_internal_vrs_list;

    public transient DList m_external_vrs_list;

    public transient DList m_vrs_linked_objects;

    public static void clearRCOsVoronoiRidgeSegmentLinks(DList rco_list) {
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    rco.clearVoronoiRidgeSegmentLinks();
	}
    }

    /**
     * The three lists start out null, so this must run before any add or get call on them. It also
     * drops relations named VoronoiRidgeSegmentLink, so earlier consolidation results do not pile
     * up.
     */
    public void clearVoronoiRidgeSegmentLinks() {
	m_internal_vrs_list = new DList();
	m_external_vrs_list = new DList();
	m_vrs_linked_objects = new DList();
	removeRelationsOfType("VoronoiRidgeSegmentLink");
    }

    public void addInternalVoronoiRidgeSegment(VoronoiRidgeSegment vrs) {
	m_internal_vrs_list.add(vrs);
    }

    public void addExternalVoronoiRidgeSegment(VoronoiRidgeSegment vrs) {
	m_external_vrs_list.add(vrs);
	// A segment that names this at neither end is still appended to the external list, but no
	// linked object is recorded for it.
	if (vrs.m_rco1 == this) {
	    addVRSLinkedObject(vrs.m_rco2);
	} else if (vrs.m_rco2 == this) {
	    addVRSLinkedObject(vrs.m_rco1);
	} else {
	    DebugOutput
		    .println("Adding External vrs " + vrs.toString()
			    + " to RufConcrete Object " + this.toString() +
			    " but neither vrs.m_rco1 or vrs.m_rco2 is " + this.toString());
	}
    }

    public DList getInternalVoronoiRidgeSegments() {
	return m_internal_vrs_list;
    }

    public DList getExternalVoronoiRidgeSegments() {
	return m_external_vrs_list;
    }

    public void addVRSLinkedObject(IVoronoiRidgeSegment object) {
	// Linked objects are kept distinct. Several segments to the same partner record it only once,
	// with a linear search per add.
	if (m_vrs_linked_objects.contains(object) == false) {
	    m_vrs_linked_objects.add(object);
	}
    }

    public DList getVRSLinkedObjects() {
	return m_vrs_linked_objects;
    }

    // ----------------------------------------------------------------------

    public static void consolidateVoronoiRidgeSegmentsIntoVRSLinks(
	    DList rco_list) {
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    rco.consolidateVoronoiRidgeSegmentsIntoVRSLinks();
	}
    }

    // ----------------------------------------------------------------------

    /**
     Consolidates multiple VoronoiRidgeSegments projecting from one RCO to 
     another into a SINGLE VRS Link object. The distance and orientation parameters
     of this new VRSLink are averaged from the parameters of the individual VoronoiRidgeSegment
     objects projecting to it (oriented according to the point of view which
     is gathering the information from them).
     */
    public void consolidateVoronoiRidgeSegmentsIntoVRSLinks() {
	DList partner_rcos_covered_already = new DList();
	// These accumulators are reset for each partner group, so they never carry across partners.
	float distance_sum = 0, orientation_sum = 0, n = 0;
	DList vrs_list = new DList();

	for (java.util.Enumeration vrs_iterator = m_external_vrs_list
		.elements(); vrs_iterator.hasMoreElements();) {

	    VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) vrs_iterator
		    .nextElement();

	    RufConcreteObject partner_rco = null;
	    // This assumes this is one endpoint. If m_rco1 is not this, m_rco1 is taken as the partner
	    // whatever m_rco2 is.
	    if (vrs.m_rco1 == this) {
		partner_rco = (RufConcreteObject) vrs.m_rco2;
	    } else {
		partner_rco = (RufConcreteObject) vrs.m_rco1;
	    }

	    // A partner is grouped once, at its first segment. Later segments to it were already
	    // absorbed by the inner scan and are skipped here.
	    if (partner_rcos_covered_already.contains(partner_rco) == false) {
		partner_rcos_covered_already.add(partner_rco);

		vrs_list = new DList();
		vrs_list.add(vrs);

		distance_sum = vrs.m_del_link_length;
		// The y difference is this minus partner while the x difference is partner minus this, so
		// y is flipped against x. A partner at smaller y and equal x gives atan2 a positive first
		// argument and zero second argument.
		float ref_orientation = Fmath.atan2(
			(double) (getYLoc() - partner_rco.getYLoc()),
			(double) (partner_rco.getXLoc() - getXLoc()));
		// Every orientation added to the sum is adjusted against the same ref_orientation, so all
		// terms share one reference before they are averaged.
		orientation_sum = Geometry.jiveOrientation_180(
			vrs.m_del_link_orientation, ref_orientation);

		n = 1;

		// The clone copies the outer iterator at its current position, so the inner scan starts
		// just after vrs and only sees later segments. Earlier segments to the same partner cannot
		// exist here, because the first segment seen for a partner starts its group and the
		// covered list skips the rest. The cast holds only while elements() on a DList yields a
		// DListIterator.
		for (java.util.Enumeration vrs_iterator2 = (java.util.Enumeration) ((DListIterator) vrs_iterator)
			.clone(); vrs_iterator2.hasMoreElements();) {
		    RufConcreteObject partner_rco2 = null;
		    VoronoiRidgeSegment vrs2 = (VoronoiRidgeSegment) vrs_iterator2
			    .nextElement();
		    if (vrs2.m_rco2 == partner_rco) {
			partner_rco2 = (RufConcreteObject) vrs2.m_rco2;
		    }
		    if (vrs2.m_rco1 == partner_rco) {
			partner_rco2 = (RufConcreteObject) vrs2.m_rco1;
		    }
		    if (vrs2.m_rco2 == partner_rco) {
			partner_rco2 = (RufConcreteObject) vrs2.m_rco2;
		    }
		    if (partner_rco2 != null) {
			distance_sum += vrs2.m_del_link_length;
			float this_orientation = Geometry.jiveOrientation_180(
				vrs2.m_del_link_orientation,
				ref_orientation);
			orientation_sum += this_orientation;
			n++;
			vrs_list.add(vrs2);
		    }
		}

		// n is at least 1 here because the group always holds its first segment. For example,
		// lengths 4 and 6 give a distance of 5.
		float link_distance = distance_sum / n;

		// The mean orientation is brought back into bounds after the division, since the adjusted
		// terms need not lie within them.
		float link_orientation = Fmath.within_180_Bounds(orientation_sum
			/ n);
		VoronoiRidgeSegmentLink vrs_link = new VoronoiRidgeSegmentLink(
			this, partner_rco, link_distance, link_orientation,
			vrs_list);
		// The link is attached only to this RCO. When every RCO in a list runs this, each pair
		// gets one link from each side.
		addRelation(vrs_link);
	    }
	}
    }

    // ----------------------------------------------------------------------

    /**
     * Consolidates the midpoint sampled Voronoi ridge segments of each
     * RufConcreteObject in rco_list into VRS links.
     */

    public static void consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(
	    DList rco_list) {
	for (java.util.Enumeration iterator = rco_list.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject rco = (RufConcreteObject) iterator
		    .nextElement();
	    rco.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks();
	}
    }

    // ----------------------------------------------------------------------

    /**
     * Groups the external Voronoi ridge segments by partner RCO into a single
     * VoronoiRidgeSegmentLink. The link distance is the shortest Delaunay link
     * length among the grouped segments, and the link orientation is the
     * direction from this RCO to the partner. A link is only created from the
     * RCO with the lower id, and it registers itself with its linked objects.
     */
    public void consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks() {
	DList partner_rcos_covered_already = new DList();
	float min_dist;
	DList vrs_list = new DList();
	for (java.util.Enumeration vrs_iterator = m_external_vrs_list
		.elements(); vrs_iterator.hasMoreElements();) {

	    VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) vrs_iterator
		    .nextElement();

	    RufConcreteObject partner_rco = null;
	    if (vrs.m_rco1 == this) {
		partner_rco = (RufConcreteObject) vrs.m_rco2;
	    } else {
		partner_rco = (RufConcreteObject) vrs.m_rco1;
	    }

	    if (partner_rcos_covered_already.contains(partner_rco) == false) {
		partner_rcos_covered_already.add(partner_rco);

		vrs_list = new DList();
		vrs_list.add(vrs);

		// The link distance is the shortest Delaunay link length in the group, not the mean used
		// by consolidateVoronoiRidgeSegmentsIntoVRSLinks.
		min_dist = vrs.m_del_link_length;
		float orientation = Fmath.atan2(
			(double) (getYLoc() - partner_rco.getYLoc()),
			(double) (partner_rco.getXLoc() - getXLoc()));

		// The clone starts just after vrs, so each partner's group is built from its first segment
		// plus every later segment that names that partner at either end.
		for (java.util.Enumeration vrs_iterator2 = (java.util.Enumeration) ((DListIterator) vrs_iterator)
			.clone(); vrs_iterator2.hasMoreElements();) {
		    RufConcreteObject partner_rco2 = null;
		    VoronoiRidgeSegment vrs2 = (VoronoiRidgeSegment) vrs_iterator2
			    .nextElement();
		    if (vrs2.m_rco1 == partner_rco) {
			partner_rco2 = (RufConcreteObject) vrs2.m_rco1;
		    }

		    if (vrs2.m_rco2 == partner_rco) {
			partner_rco2 = (RufConcreteObject) vrs2.m_rco2;
		    }
		    if (partner_rco2 != null) {
			if (vrs2.m_del_link_length < min_dist) {
			    min_dist = vrs2.m_del_link_length;
			}
			vrs_list.add(vrs2);
		    }
		}

		float link_distance = min_dist;
		float link_orientation = orientation;
		// Both RCOs of a pair run this loop over their own external segments, so the id test keeps
		// exactly one link per pair. When the ids are equal, no link is made.
		if (this.getId() < partner_rco.getId()) {
		    VoronoiRidgeSegmentLink vrs_link = createVoronoiRidgeSegmentLink(
			    partner_rco, link_distance, link_orientation,
			    vrs_list);
		    vrs_link.registerSelfWithLinkedObjects();
		}
	    }
	}
    }

    public static void consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks(
	    ArrayList< RufConcreteObject> rco_list) {
	for ( Iterator<RufConcreteObject> rco_iterator = rco_list.iterator(); rco_iterator.hasNext();){
	    RufConcreteObject rco = rco_iterator.next();
	    rco.consolidateMidpointSampledVoronoiRidgeSegmentsIntoVRSLinks();
	}
    }

    // ----------------------------------------------------------------------

    public VoronoiRidgeSegmentLink createVoronoiRidgeSegmentLink(
	    RufConcreteObject partner_rco, float link_distance,
	    float link_orientation, DList vrs_list) {
	return new VoronoiRidgeSegmentLink(this, partner_rco, link_distance,
		link_orientation, vrs_list);
    }

    /**
     * Method to sort a DList of tcs according to a supplied comparator object.
     * The DList is not altered. Instead this method returns a new DList
     * implementing the sorting.
     */
    public static DList sortRCODList(DList tcs, Comparator comp) {
	// TreeSet keeps only one of any elements the comparator ranks as equal (compare returns 0), so
	// the result can be shorter than tcs.
	TreeSet<RufConcreteObject> tcs_set = new TreeSet<RufConcreteObject>(comp);

	for (java.util.Enumeration iterator = tcs.elements(); iterator
		.hasMoreElements();) {
	    RufConcreteObject tc = (RufConcreteObject) iterator
		    .nextElement();
	    tcs_set.add(tc);
	}

	DList ret = new DList();

	for (RufConcreteObject tc : tcs_set) {
	    ret.add(tc);
	}

	return ret;
    }

    public static class XComparater implements BinaryPredicate {
	int field = 0;

	public XComparater() {
	}

	public boolean execute(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    RufConcreteObject rufc1 = (RufConcreteObject) o1;
	    RufConcreteObject rufc2 = (RufConcreteObject) o2;
	    s1 = rufc1.getBoundingBoxUpperLeftX();
	    s2 = rufc2.getBoundingBoxUpperLeftX();
	    // The comparison is strict, so boxes with equal left edges are never reported as before
	    // each other.
	    if (s1 < s2)
		return true;
	    else
		return false;
	}
    }

    // ----------------------------------------------------------------------

    public static class YComparater implements BinaryPredicate {
	int field = 0;

	public YComparater() {
	}

	public boolean execute(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    RufConcreteObject rufc1 = (RufConcreteObject) o1;
	    RufConcreteObject rufc2 = (RufConcreteObject) o2;
	    s1 = rufc1.getBoundingBoxUpperLeftY();
	    s2 = rufc2.getBoundingBoxUpperLeftY();
	    if (s1 < s2)
		return true;
	    else
		return false;
	}
    }

    // ----------------------------------------------------------------------

    public static class HeightComparaterDec implements BinaryPredicate {
	int field = 0;

	public HeightComparaterDec() {
	}

	public boolean execute(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    RufConcreteObject rufc1 = (RufConcreteObject) o1;
	    RufConcreteObject rufc2 = (RufConcreteObject) o2;
	    s1 = rufc1.getBoundingBox().getHeight();
	    s2 = rufc2.getBoundingBox().getHeight();
	    // Taller boxes sort first. Equal heights are never reported as before each other.
	    if (s1 > s2)
		return true;
	    else
		return false;
	}
    }

    // ----------------------------------------------------------------------

    public static class HorizontalObjComparator implements BinaryPredicate {
	int field = 0;

	public HorizontalObjComparator() {
	}

	public boolean execute(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    RufConcreteObject rufc1 = (RufConcreteObject) o1;
	    RufConcreteObject rufc2 = (RufConcreteObject) o2;

	    // assumes that rufc1.getBoundingBox and rufc2.getBoundingBox
	    // are not null
	    if (BoundingBox.figureHorizOverlapProportion(rufc1.getBoundingBox(),
		    rufc2.getBoundingBox()) > 0.5) {
		// order by proceeding to the right
		s1 = rufc1.getBoundingBoxUpperLeftX();
		s2 = rufc2.getBoundingBoxUpperLeftX();
		if (s1 < s2)
		    return true;
		else
		    return false;
	    } else {
		// order by proceeding to the bottom
		s1 = rufc1.getBoundingBoxUpperLeftY();
		s2 = rufc2.getBoundingBoxUpperLeftY();
		if (s1 < s2)
		    return true;
		else
		    return false;
	    }
	}
    }

    // ----------------------------------------------------------------------

    public static HorizontalObjComparator m_horizontal_obj_comparator = new HorizontalObjComparator();

    public static class HorizontalSetObjComparator implements Comparator {
	public HorizontalSetObjComparator() {
	}

	public int compare(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    RufConcreteObject rufc1 = (RufConcreteObject) o1;
	    RufConcreteObject rufc2 = (RufConcreteObject) o2;
	    // The same split as HorizontalObjComparator, but it returns 1 whenever the first key is
	    // not smaller, including equal keys.
	    if (BoundingBox.figureHorizOverlapProportion(rufc1.getBoundingBox(),
		    rufc2.getBoundingBox()) > 0.5) {
		// order by proceeding to the right
		s1 = rufc1.getBoundingBoxUpperLeftX();
		s2 = rufc2.getBoundingBoxUpperLeftX();
		if (s1 < s2)
		    return -1;
		else
		    return 1;
	    } else {
		// order by proceeding to the bottom
		s1 = rufc1.getBoundingBoxUpperLeftY();
		s2 = rufc2.getBoundingBoxUpperLeftY();
		if (s1 < s2)
		    return -1;
		else
		    return 1;
	    }
	}
    }

    // ----------------------------------------------------------------------

    public static class VerticalObjComparator implements BinaryPredicate {
	int field = 0;

	public VerticalObjComparator() {
	}

	public boolean execute(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    RufConcreteObject rufc1 = (RufConcreteObject) o1;
	    RufConcreteObject rufc2 = (RufConcreteObject) o2;

	    // assumes that rufc1.getBoundingBox and rufc2.getBoundingBox
	    // are not null
	    if (BoundingBox.figureVertOverlapProportion(rufc1.getBoundingBox(),
		    rufc2.getBoundingBox()) > 0.5) {
		// order by proceeding to the top
		s1 = rufc1.getBoundingBoxLowerRightY();
		s2 = rufc2.getBoundingBoxLowerRightY();
		if (s1 > s2)
		    return true;
		else
		    return false;
	    } else {
		// order by proceeding to the right
		s1 = rufc1.getBoundingBoxUpperLeftX();
		s2 = rufc2.getBoundingBoxUpperLeftX();
		if (s1 < s2)
		    return true;
		else
		    return false;
	    }
	}
    }

    // ----------------------------------------------------------------------

    public static VerticalObjComparator m_vertical_obj_comparator = new VerticalObjComparator();

    // ----------------------------------------------------------------------

    public static class HorizontalColumnComparator implements BinaryPredicate {
	double threshold = 0;

	public HorizontalColumnComparator(double thresh) {
	    threshold = thresh;
	}

	public boolean execute(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    IBoundingBox rufc1 = (IBoundingBox) o1;
	    IBoundingBox rufc2 = (IBoundingBox) o2;

	    // assumes that rufc1.getBoundingBox and rufc2.getBoundingBox
	    // are not null
	    if (BoundingBox.figureVertOverlapProportion(rufc1.getBoundingBox(),
		    rufc2.getBoundingBox()) > threshold) {
		// order by proceeding to the bottom
		s1 = rufc1.getBoundingBoxLowerRightY();
		s2 = rufc2.getBoundingBoxLowerRightY();
		if (s1 < s2)
		    return true;
		else
		    return false;
	    } else {
		// order by proceeding to the right
		s1 = rufc1.getBoundingBoxUpperLeftX();
		s2 = rufc2.getBoundingBoxUpperLeftX();
		if (s1 < s2)
		    return true;
		else
		    return false;
	    }
	}
    }

    // ----------------------------------------------------------------------

    /**
     * Set based sorting for two IBoundingBox Objects. Similar to
     * HorizontalColumnComparator.
     */

    public static class HorizontalSetColumnComparator implements Comparator {
	double threshold = 0;

	public HorizontalSetColumnComparator(double thresh) {
	    threshold = thresh;
	}

	public int compare(Object o1, Object o2) {
	    float s1 = 0, s2 = 0;
	    float s3 = 0, s4 = 0;
	    IBoundingBox rufc1 = (IBoundingBox) o1;
	    IBoundingBox rufc2 = (IBoundingBox) o2;

	    if (BoundingBox.figureVertOverlapProportion(rufc1.getBoundingBox(),
		    rufc2.getBoundingBox()) > threshold) {
		// order by proceeding to the bottom
		s1 = rufc1.getBoundingBoxLowerRightY();
		s2 = rufc2.getBoundingBoxLowerRightY();
		if (s1 < s2)
		    return -1;
		else
		    return 1;
	    } else {
		// order by proceeding to the right
		s1 = rufc1.getBoundingBoxUpperLeftX();
		s2 = rufc2.getBoundingBoxUpperLeftX();
		if (s1 < s2)
		    return -1;
		else
		    return 1;
	    }
	}
    }
}
