package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/** Holds two RufConcreteObjects.
 * The fact that the two RCOs are related is noted by a link to me which RCOs hold.
 * The quality of the combination is attached to the node (rather than the link) which points to the two nodes (which are two RCOs or whatever).
*/
public class TokenPair extends RufConcreteObject
    implements ITokenPose, IBoundingBox, IPoint, IDelaunay, ISimpleCluster {

    /* two concrete objects tied together with this TokenPair.*/
    public RufConcreteObject m_rco1;
    public RufConcreteObject m_rco2;

    public float m_quality; /* higher is better; 1 is perfectly good */  
    public float m_score_cost;

    /** A TokenPair starts out as the top of its own cluster tree.*/
    public TokenPair() {
	m_top_level_supported_cluster = this;
    }

    public TokenPair(RufConcreteObject rco1, RufConcreteObject rco2) {
	m_rco1 = rco1;
	m_rco2 = rco2;

	m_top_level_supported_cluster = this;

	/* make the pose real swiftly*/
	/* NB: bbox isn't guaranteed correct yet*/
	m_pose = initializePoseFromTwoPoses(rco1, rco2);

	/* just update the bbox normally*/
	m_bbox.updateBoundingBoxDelegateForPose(m_pose);
    }

    /**
     * Static, so turning this on prints costs for every TokenPair built afterwards.
     */
    public static boolean m_tell_quality = false;
    public static void setTellQuality(boolean val) {
	m_tell_quality = val;
    }

    /**
     * Besides returning the pose, this sets m_quality and m_score_cost, so calling it again on an
     * existing pair overwrites both.
     */
    public Pose initializePoseFromTwoPoses(RufConcreteObject rco1, RufConcreteObject rco2) {
	// The y difference is taken as rco1 minus rco2 while x is rco2 minus rco1.
	// twoRCOsBboxPoseAreaMeasure repeats this exact formula, and both union fits must use the same
	// orientation.
	float new_pose_or = Fmath.atan2(rco1.getYLoc()-rco2.getYLoc(),
					rco2.getXLoc()-rco1.getXLoc());

	/* get the poses' corner points*/
	DList pl1 = rco1.getPose().returnCornerPoints();
	DList pl2 = rco2.getPose().returnCornerPoints();

	// Measured on the separate corner lists, before they are merged below.
	float min_dist = 
	    TokenGeometry.minDistBetweenBoxes(rco1, rco2, pl1, pl2);



	/* set a potential pose*/

	/* unify all the corner points 
	 into a single set*/
	DList pl = Util.nappend(pl1, pl2);

	/* and use the symm fit routine to figure out what the pose is*/
	Pose pose = Pose.fitPose(new_pose_or, pl);

	float min_length = Fmath.min(rco1.getPose().getLength(), rco2.getPose().getLength());
	float max_length = Fmath.max(rco1.getPose().getLength(), rco2.getPose().getLength());

	/* now make a quality measure...   1.0 is full contact*/

	/* This is 0 if the bboxes of rco1 and rco2 stick right up next to each other, and grows with min_dist relative to the pose length.*/

	float dist_quality_term = min_dist / pose.getLength();
	float dist_cost_term = min_dist / pose.getWidth();

	// Not bounded below: a gap longer than the fitted pose makes quality negative. For example, a
	// gap of 3 with length 30 gives 0.9.
	float quality = 1.0f - dist_quality_term;

	m_quality = quality;

	Polygon supporting_bbox_corner_points_convex_hull = 
	    Geometry.figureConvexHullOfPoints(Util.setUnion( rco1.getBoundingBox().returnCornerPoints(), rco2.getBoundingBox().returnCornerPoints()));
	
		
			      
	Pose union_pose = 
	    Pose.fitPose(new_pose_or, supporting_bbox_corner_points_convex_hull.getPoints());
			 

	/* squared gap relative to the union pose area; 0 is good*/
	float min_distance_score_cost = (min_dist*min_dist)/(union_pose.getWidth()*union_pose.getLength());


	/* use the associated bboxes of rco1, rco2 to get another 0-1 metric; 1 is all of the bbox area is covered without overlap; so overlap or looking outside shape reduces from 1...*/
	float area_score_cost = (1.0f-twoRCOsBboxPoseAreaMeasure(rco1, rco2));
	
	// Both terms are 0 when best, so lower is better. For example, a gap of 2 in a 10x20 union
	// pose gives 4/200 = 0.02, and an area measure of 0.8 gives 0.2, so the cost is 0.11.
	m_score_cost =  (min_distance_score_cost+area_score_cost)/2.0f;

	if(m_tell_quality) {
	    DebugOutput.println(" min_dist: " 
				+ min_dist 
				+ " Pose area: " 
				+ union_pose.getWidth()*union_pose.getLength() 
				+ " min_distance_score_cost: "
				+ min_distance_score_cost
				+ " area_score_cost: "
				+ area_score_cost
				+ " final m_score_cost: "
				+ m_score_cost);
						  
	}


	return pose;
    }

	public static float twoRCOsBboxPoseAreaMeasure(RufConcreteObject rco1, RufConcreteObject rco2) {
	float new_pose_or = Fmath.atan2(rco1.getYLoc()-rco2.getYLoc(),
					rco2.getXLoc()-rco1.getXLoc());

	/* fit a union pose to the two RCOs bboxes...*/
	Polygon supporting_bbox_corner_points_convex_hull = 
	    Geometry.figureConvexHullOfPoints(Util.setUnion( rco1.getBoundingBox().returnCornerPoints(), rco2.getBoundingBox().returnCornerPoints()));
	
		
			      
	Pose union_pose = 
	    Pose.fitPose(new_pose_or, supporting_bbox_corner_points_convex_hull.getPoints());
			 

	float rco_bbox_area_sum = (rco1.getPoseLength()*rco1.getPoseWidth()+rco2.getPoseLength()*rco2.getPoseWidth());

	// Clamped at 1 so that overlapping boxes, whose areas sum past the union area, cannot push the
	// area cost below 0. For example, areas 40 + 60 over a 10x20 union give 0.5.
	float score = Fmath.min(1.0f, rco_bbox_area_sum/(union_pose.getWidth()*union_pose.getLength()));

	return score;
    }

    public float getQuality() {
	return m_quality;
    }

    public void setQuality(float val) {
	m_quality = val;
    }

    /**
     * The float cost is widened to double to fit the ISimpleCluster score.
     */
    public double getScore() {
	return m_score_cost;
    }


    /** scan through a DList and walk down it derefing each TokenPair and keep it or not.*/
    public static DList pruneTokenPairsByQualityAndUpdateRCOsLinks(DList tp_list,
								   float min_quality) {
	DList ok_list= new DList();
	Enumeration iterator = tp_list.elements();
	while (iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    if(tp.getQuality() >= min_quality) {
		ok_list.add(tp);
	    } else {
		// Unlinking from both RCOs keeps their TokenPair lists in step with the returned list. The
		// threshold is inclusive.
		tp.getRCO1().removeTokenPair(tp);
		tp.getRCO2().removeTokenPair(tp);
	    }
	}

	return ok_list;
    }

    /** scan through a DList and walk down it derefing each TokenPair and keep it or not.  We update the RCOs as we go.*/
    public static DList pruneTokenPairsByScoreCostAndUpdateRCOsLinks(DList tp_list,
								   float max_score_cost) {
	DList ok_list= new DList();
	Enumeration iterator = tp_list.elements();
	while (iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    if(tp.getScore() <= max_score_cost) {
		ok_list.add(tp);
	    } else {
		tp.getRCO1().removeTokenPair(tp);
		tp.getRCO2().removeTokenPair(tp);
	    }
	}

	return ok_list;
    }

    /**
     * Unlike the two methods above, rejected pairs stay in their RCOs' TokenPair lists.
     */
    public static DList pruneTokenPairsByScoreCost(DList tp_list,
								   float max_score_cost) {
	DList ok_list= new DList();
	Enumeration iterator = tp_list.elements();
	while (iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    if(tp.getScore() <= max_score_cost) {
		ok_list.add(tp);
	    } 
	}

	return ok_list;
    }

    /** Drops TokenPairs whose score cost is worse than the second best other TokenPair of each of their supporting RCOs by more than score_difference_threshold, and removes them from their RCOs.  Lower score cost is better.*/
    public static DList weedOutRCOsTokenPairsMuchWorseThanOthers(DList tp_list, float score_difference_threshold) {
	Enumeration iterator = tp_list.elements();


	DList ok_list = new DList();


	while(iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    float this_min_max_score_diff =
		tp.scoreDifferenceFromBestTPScoreOfSupportingRCOs();
	    // Strict comparison, so a difference exactly at the threshold is kept.
	    if(this_min_max_score_diff
	       > score_difference_threshold) {
		tp.getRCO1().removeTokenPair(tp);
		tp.getRCO2().removeTokenPair(tp);
	    } else {
		ok_list.add(tp);
	    }
	}

	return ok_list;
    }

    /** for pruning TokenPairs on score_cost for instance, we want to see if this TokenPair could be much better realized. Finds best 2 other TokenPairs from rco1, rco2, uses the worse of them to gauge quality versus this one, and returns how bad this one is in comparison.  0 means this is as good as the rest.*/
    public float scoreDifferenceFromBestTPScoreOfSupportingRCOs() {
	float max_diff_rco1 = 0.0f;
	float max_diff_rco2 = 0.0f;

	RufConcreteObject rco = getRCO1();

	Enumeration iterator = rco.getTokenPairList().elements();

	/* initialize high; 
	   if these don't get beaten,
	   the difference clamps to 0 below.*/
	float best_other_tp_score = 10000;
	float second_best_other_tp_score = 10000;


	while(iterator.hasMoreElements()) {
	    TokenPair other_tp = (TokenPair) iterator.nextElement();
	    if(other_tp != this) {
		float other_tp_score = (float) other_tp.getScore();
		if(other_tp_score < best_other_tp_score) {
		    second_best_other_tp_score = best_other_tp_score;
		    best_other_tp_score = other_tp_score;
		} else if(other_tp_score < second_best_other_tp_score){
		    second_best_other_tp_score = other_tp_score;
		}
	    }
	}

	// The second best is used rather than the best, so one strong rival alone does not condemn
	// this pair. With fewer than two other pairs, the second best stays at 10000 and the
	// difference goes negative.
	max_diff_rco1 = (float) (this.getScore() - second_best_other_tp_score);

	rco = getRCO2();

	iterator = rco.getTokenPairList().elements();

	best_other_tp_score = 10000;
	second_best_other_tp_score = 10000;

	while(iterator.hasMoreElements()) {
	    TokenPair other_tp = (TokenPair) iterator.nextElement();
	    if(other_tp != this) {
		float other_tp_score = (float) other_tp.getScore();
		if(other_tp_score < best_other_tp_score) {
		    second_best_other_tp_score = best_other_tp_score;
		    best_other_tp_score = other_tp_score;
		} else if(other_tp_score < second_best_other_tp_score){
		    second_best_other_tp_score = other_tp_score;
		}
	    }
	}

	max_diff_rco2 = (float) (this.getScore() - second_best_other_tp_score);

	// A pair counts as much worse only if it is worse on both sides, so the smaller of the two
	// differences is used and floored at 0. For example, with this score 0.5, rco1's others at 0.1
	// and 0.2 give 0.3, but rco2 with only one other leaves its second best at 10000, giving a
	// negative value and so a result of 0.
	float min_max_diff = Fmath.max(0.0f, Fmath.min(max_diff_rco1, max_diff_rco2));
	return min_max_diff;
    }

    /** Chooses the good, stable left-over TokenPairs: score cost within score_cost_threshold, and either no parent or a parent whose score cost is higher by more than stability_threshold.*/
    public static DList extractSalientRemainingTokenPairs(DList tp_list, float score_cost_threshold, float stability_threshold) {
	DList ok_list = new DList();
	Enumeration iterator = tp_list.elements();
	while(iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    // The parent must be worse by strictly more than stability_threshold. A pair with no
	    // parent passes on its score alone.
	    if(tp.getScore() <= score_cost_threshold
	       &&
		(tp.getParent() == null
		 ||
		 (tp.getParent().getScore()-tp.getScore() >  stability_threshold))) {
		ok_list.add(tp);
	    }
	}
	return ok_list;
    }

    public RufConcreteObject getRCO1() {
	return m_rco1;
    }

    public RufConcreteObject getRCO2() {
	return m_rco2;
    }

    public float m_salience_value;

    public float getSalienceValue() {
	return m_salience_value;
    }

    public float figureSalienceValue() {
	// Cost near 0 gives nearly the full pose length; for example, cost 0.2 and length 50 give 40.
	// A cost above 1 gives a negative value.
	m_salience_value = ((1.0f-m_score_cost)*m_pose.getLength()); 
	return m_salience_value;
    }


    public void describe() {
	String parent_string;
	if(getParent() != null) {
	    parent_string = getParent().toString();
	} else {
	    parent_string = " none";
	}

	DebugOutput.println(toString() + " score_cost: " +
			    m_score_cost 
			    +
			    " RCOs: "
			    +
			    getRCO1().toString()
			    +
			    " "
			    +
			    getRCO2().toString()
			    +
			    " parent: " 
			    +
			    parent_string);
    }

    /** Creates a TokenPair for each pair of VRS-linked BitmapObjects in bo_list, adds it to both BitmapObjects, and returns a DList of them. */
    public static DList returnTokenPairsForLinkedBOs(DList bo_list) {
	DList tp_list    = new DList();

	// Only the first BitmapObject is checked for VRS links.
	if(((BitmapObject) bo_list.at(0)).getVRSLinkedObjects() == null) {
	    DebugOutput.println("must form VornoiRidgeSegment links before calling returnTokenPairsForLinkedBOs");
	    
	    return tp_list;
	} else {
	    /* if they're properly linked, start the creation of TokenPairs, clear the RCOs' TokenPair lists...*/
	    BitmapObject.clearRCOsTokenPairLists(bo_list);

	}
	    
	    
	Enumeration iterator1 = bo_list.elements();
	while(iterator1.hasMoreElements()) {
	    BitmapObject bo1 = (BitmapObject) iterator1.nextElement();
	    Enumeration iterator2 = bo1.getVRSLinkedObjects().elements();
	    while(iterator2.hasMoreElements()) {
		BitmapObject bo2 = (BitmapObject) iterator2.nextElement();
		/* only add one TokenPair for each pair made with this order...form in ppd ID order...*/
		if(PPDRoot.ms_ppdid_comparator.execute(bo1, bo2)) {
		    TokenPair tp = new TokenPair(bo1, bo2);
		    
		    bo1.addTokenPair(tp);
		    bo2.addTokenPair(tp);
		
		    tp_list.add(tp);
		}

	    }

	}
	
	return tp_list;


    }
    
    public DList m_other_token_pairs_sharing_my_rcos_list= new DList();

    public void clearOtherTokenPairsLinks(){
	m_other_token_pairs_sharing_my_rcos_list= new DList();
	// The top-level cluster is reset to this pair, the same state as after construction.
	m_top_level_supported_cluster = this;
    }


    /** Lots of relations between TokenPairs hinge on when they share objects.*/
    public DList getOtherTokenPairsSharingMyRCOsList() {
	return m_other_token_pairs_sharing_my_rcos_list;
    }

    public void addOtherTokenPairSharingMyRCOs(TokenPair tp) {
	m_other_token_pairs_sharing_my_rcos_list.add(tp);
    }

    /** find other TokenPairs that share RCOs with me and make them my list; this TokenPair itself is removed from it.*/
    public void stuffOtherTokenPairsSharingMyRCOsList() {

	// Must run only after every pair has been added to its RCOs. This pair sits in both RCOs'
	// lists and is removed so that the list holds only the others.
	DList related_tp_list = Util.setUnion(getRCO1().getTokenPairList(), getRCO2().getTokenPairList());

	related_tp_list.remove(this);

	m_other_token_pairs_sharing_my_rcos_list = related_tp_list;

	
    }

    /** stuff lists in all these things*/
    public static void stuffOtherTokenPairsSharingTokenPairsRCOsLists(DList token_pair_list) {
	Enumeration iterator = token_pair_list.elements();
	while(iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    tp.stuffOtherTokenPairsSharingMyRCOsList();
	}
    }


    /** Finds the first TokenPair in tp_list with one of tp1's objects in it.
     if none found, returns null.*/
    public static TokenPair findTokenPairInListSharingRCOWithTokenPair(DList tp_list,
								       TokenPair tp1) {

	Enumeration iterator = tp_list.elements();
	RufConcreteObject rco1 = tp1.getRCO1();
	RufConcreteObject rco2 = tp1.getRCO2();
	TokenPair tp;
	while (iterator.hasMoreElements()) {
	    tp = (TokenPair) iterator.nextElement();
	    // Matching is by reference. The first match in list order is returned, and this can be tp1
	    // itself if it is in tp_list.
	    if(tp.getRCO1() == rco1
	       ||
	       tp.getRCO2() == rco1
	       ||
	       tp.getRCO1() == rco2
	       ||
	       tp.getRCO2() == rco2) {
		return tp;
	    }
	}

	return null;
    }

    /** find a single pair of TokenPairs, one from each DList, that share an RCO; null if none.*/
    public static TokenPair[] findTokenPairsSharingRCO(DList tp_list1,
						       DList tp_list2) {


	Enumeration iterator1 = tp_list1.elements();
	Enumeration iterator2;
	TokenPair tp1, tp2;
	RufConcreteObject rco1, rco2;
	while (iterator1.hasMoreElements()) {
	    tp1 = (TokenPair) iterator1.nextElement();
	    rco1 = tp1.getRCO1();
	    rco2 = tp1.getRCO2();
	    iterator2 = tp_list2.elements();
	    while (iterator2.hasMoreElements()) {
		tp2 = (TokenPair) iterator2.nextElement();
		// If the same pair is in both lists, it matches itself.
		if(tp2.getRCO1() == rco1
		   ||
		   tp2.getRCO2() == rco1
		   ||
		   tp2.getRCO1() == rco2
		   ||
		   tp2.getRCO2() == rco2) {
		    TokenPair[] result = new TokenPair[2];
		    result[0] = tp1;
		    result[1] = tp2;
		    return result;
		}
	    }
	}

	return null;
    }
    
    /* returns the single TokenPair both RCOs hold, or null if there isn't exactly one*/
    public TokenPair findTokenPairLinkingRCOs(RufConcreteObject rco1, RufConcreteObject rco2) {
	DList intersection = Util.setIntersection(rco1.getTokenPairList(), rco2.getTokenPairList());
	// Also null when the two RCOs share more than one pair.
	if(intersection.size() == 1) {
	    return (TokenPair) intersection.at(0);
	} else {
	    DebugOutput.println(" cannot find a single TokenPair linking " +
				rco1.toString() + " and " +
				rco2.toString());
	    return null;
	}
    }

    /** for two TokenPairs, find their units.  The non-shared units get sorted to the front, and the common one to the back.  Returns false if they share none.*/
    public static boolean sortCommonRCOsForTwoTokenPairs(TokenPair tp1, TokenPair tp2, RufConcreteObject[] RCO_passer) {
	if(tp1.getRCO1() == tp2.getRCO1()) {
	    RCO_passer[0] = tp1.getRCO2();
	    RCO_passer[1] = tp2.getRCO2();
	    RCO_passer[2] = tp1.getRCO1();
	    return true;
	} else if (tp1.getRCO1() == tp2.getRCO2()) {
	    RCO_passer[0] = tp1.getRCO2();
	    RCO_passer[1] = tp2.getRCO1();
	    RCO_passer[2] = tp1.getRCO1();
	    return true;
	} else if (tp1.getRCO2() == tp2.getRCO1()) {
	    RCO_passer[0] =  tp1.getRCO1();
	    RCO_passer[1] =  tp2.getRCO2();
	    RCO_passer[2] =  tp1.getRCO2();
	    return true;
	} else if(tp1.getRCO2() == tp2.getRCO2()) {
	    RCO_passer[0] =  tp1.getRCO1();
	    RCO_passer[1] =  tp2.getRCO1();
	    RCO_passer[2] =  tp1.getRCO2();
	    return true;
	} else {
	    return false;
	}

    }


    /** IPoint x coordinate: the pose's x location.*/
    public float getXf() {
	return getXLoc();
    }
    
 
    /** IPoint y coordinate: the pose's y location.*/
    public float getYf() {
	return getYLoc();
    }


    /* -------- ITokenPose implementation --------------*/
    public void setLocation(float x, float y) {
	m_pose.setX(x);
	m_pose.setY(y);

	// Builds a new box from the moved pose instead of the delegate update used in the constructor.
	m_bbox = new BoundingBox(m_pose);
    }

    public float distanceTo(float i_x, float i_y) {
	return Geometry.twoPointDistance(i_x,i_y,m_pose.getXf(),m_pose.getYf());
    }

    
    /* from ISimpleCluster return 1*/
    public int getSupportSize() {
	return 1;
    }

    /** null support atoms...*/
    public DList getSupportAtoms() {
	return null;
    }

    /** null sorted support atoms...*/
    public DList getSortedSupportAtoms() {
	return null;
    }

    /** null support atoms SupportL...*/
    public SupportL getSupportAtomsSupportL() {
	return null;
    }

    /** null elements Enumeration .*/
    public Enumeration elements() {
	return null;
    }
   




    ISimpleCluster m_parent_cluster = null;
    
    public ISimpleCluster getParent() {
	return m_parent_cluster;

    }

    public void setParent(ISimpleCluster parent_cluster) {
	m_parent_cluster = parent_cluster; 
    }
   
    public ISimpleCluster getChild1() {
	return null;
    }

    public ISimpleCluster getChild2() {
	return null;
    }

    public boolean leafLevel_p() {
	return true;
    }

    /** public to avoid needless boring passThrough work.*/
    public ISimpleCluster m_top_level_supported_cluster;

    public void setTopLevelSupportedCluster(ISimpleCluster isc) {
	m_top_level_supported_cluster = isc;
    }

    public ISimpleCluster getTopLevelSupportedCluster() {
	return m_top_level_supported_cluster;
    }

    public void clearTopLevelSupportedCluster() {
	m_top_level_supported_cluster = this;
    }

    public static void clearTopLevelSupportedClusters(DList tp_list) {
	Enumeration iterator = tp_list.elements();
	while(iterator.hasMoreElements()) {
	    TokenPair tp = (TokenPair) iterator.nextElement();
	    tp.clearTopLevelSupportedCluster();
	}
    }

    public float getNodeStability() {
	/* suboptimal */
	return 1.0e6f;
    }

    public DList m_supported_hypotheses= new DList();

    public DList clearSupportedHypotheses() {
	return m_supported_hypotheses = new DList();
    }

    public DList  getSupportedHypotheses() {
	return m_supported_hypotheses;
    }

    public void addSupportedHypothesis(ISimpleCluster ic) {
	m_supported_hypotheses.add( ic);
    }

    public void removeSupportedHypothesis( ISimpleCluster ic) {
	m_supported_hypotheses.remove( ic);
    }





}
