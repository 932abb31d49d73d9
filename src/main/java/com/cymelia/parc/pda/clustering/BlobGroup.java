package com.cymelia.parc.pda.clustering;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.relations.VoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.VoronoiRidgeSegment;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * A group of RufConcreteObjects treated as one object. Its pose is fitted to the corner points of
 * all constituents, and its links are split into internal and external ones.
 */
public class BlobGroup extends RufConcreteObject {

    public DList m_constituent_rcos;     //  The RufConcreteObjects in this group.

    public DList m_internal_vrs_list;    //  VoronoiRidgeSegments in constituent
                                  //  RufConcreteObjects
    public DList m_external_vrs_list;    //  VoronoiRidgeSegments that are connected
                                  //  to constituent RufConcreteObjects, but
                                  //  don't belong.
    public DList m_neighbor_rcos;        //  RufConcreteObjects that are external
                                  //  and also connected via a VRS.
    public DList m_internal_vrs_link_list; // Same as internal_vrs_list
                                  // but for the links rather than
                                  // the actual VRS.
    public DList m_external_vrs_link_list; // Same as external_vrs_list
                                  //  but for the links.

    public RufConcreteObject m_nearest_neighbor_rco; // For the largest
                                              // affinity external
                                              // VRS link (vrs_link),
                                              // this is the RCO on the
                                              // other side.
    public float m_nearest_neighbor_rco_affinity = -1;  // If there exists an external
                                                 // VRSL this will be the link
                                                 // affinity of the neighbor.





    public BlobGroup(DList constituent_rco_list) {
	// Stored as given, not copied. The membership tests below read this same list.
	m_constituent_rcos = constituent_rco_list;

	// Order matters: fitBoundingBox reads m_pose, which only fitPose sets.
	figureInternalAndExternalVRSLinkLists();
	fitPose();     // This does return corner points and fits the pose.
	fitBoundingBox();
    }


    public void figureInternalAndExternalVRSLinkLists(){
    	Enumeration constituent_iterator = m_constituent_rcos.elements();
    	m_internal_vrs_link_list = new DList();
    	m_external_vrs_link_list = new DList();
    	m_neighbor_rcos = new DList();

    	while (constituent_iterator.hasMoreElements()) {
    	    RufConcreteObject constituent_rco =
    		(RufConcreteObject) constituent_iterator.nextElement();
    	    Enumeration vrs_link_iterator =
    		constituent_rco.getRelationsOfType("VoronoiRidgeSegmentLink").elements();


    	    while (vrs_link_iterator.hasMoreElements()) {
    		VoronoiRidgeSegmentLink vrs_link =
    		    (VoronoiRidgeSegmentLink) vrs_link_iterator.nextElement();
    		// Get the RCO on the other side of the Voronoi Ridge.
    		RufConcreteObject partner_rco =
    		    (RufConcreteObject) vrs_link.getLinkedToToken(constituent_rco);
    		// A link whose partner is also a constituent is internal. It can be reached once from
    		// each of its two ends, so it may be added twice here; both link lists go through
    		// Util.removePPDRootDuplicates after the loops.
    		if (m_constituent_rcos.contains(partner_rco)){
    		    m_internal_vrs_link_list.add(vrs_link);
    		}
    		else {
    		    // Not deduplicated, so a neighbour appears once for every external link that
    		    // reaches it.
    		    m_neighbor_rcos.add(partner_rco);
    		    m_external_vrs_link_list.add(vrs_link);
    		    float neighbor_affinity =
    			vrs_link.getLocalizedAffinity();
    		    // Strict comparison, so the first link seen wins ties. With no external links, the
    		    // affinity stays at -1 and m_nearest_neighbor_rco stays null.
    		    if (neighbor_affinity > m_nearest_neighbor_rco_affinity) {
    			m_nearest_neighbor_rco_affinity = neighbor_affinity;
    			m_nearest_neighbor_rco = partner_rco;
    		    } // Done checking to see if this link is nearest neighbor
    		} // Done separating out external links
    	    } // Done iterating over links for current constituent RCO
    	} // Done iterating over constituent list

    	m_internal_vrs_link_list = Util.removePPDRootDuplicates(m_internal_vrs_link_list);
    	m_external_vrs_link_list = Util.removePPDRootDuplicates(m_external_vrs_link_list);

        }

    /**
     * Maps distance 0 to 1, distance 1 to 0.5 and distance 3 to 0.25, so larger distances give
     * smaller affinities.
     */
    public static float affinityByFormula1(float distance) {
	return (1.f / (1.f + distance));
    }


    public void fitPose(){
        DList corner_point_list = new DList();
        Enumeration constituent_iterator = m_constituent_rcos.elements();

        while (constituent_iterator.hasMoreElements()) {
            RufConcreteObject constituent_rco =
    	    (RufConcreteObject) constituent_iterator.nextElement();
            Pose constituent_pose = constituent_rco.getPose();
            // Collects the corners of every constituent pose into one list, so a single pose is
            // fitted to all of them.
            corner_point_list =
    	    Util.nappend(constituent_pose.returnCornerPoints(), corner_point_list);
        }

        m_pose = Pose.fitPose(corner_point_list);
        }




    public void fitBoundingBox(){
        m_bbox = m_pose.getPoseBoundingBox();
    }


    public DList getConstituents() { return m_constituent_rcos; }
    public DList getInternalVRSList() { return m_internal_vrs_list; }
    public DList getExternalVRSList() { return m_external_vrs_list; }

    public DList getInternalVRSLinkList() { return m_internal_vrs_link_list; }
    public DList getExternalVRSLinkList() { return m_external_vrs_link_list; }


    public float averageInternalVRSLinkAffinity() {
    	float sum = 0;
    	float count = 0;
    	Enumeration vrsl_iterator = m_internal_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    DebugOutput.println("vrsl: " + vrsl.toString() + " affinity: " +
    			    vrsl.getLocalizedAffinity());
    	    sum += vrsl.getLocalizedAffinity();
    	    count++;
    	}
    	// count is a float, so an empty internal list gives 0/0, which is NaN.
    	return sum/count;
        }

    /**
     * Static and shared by all groups. The min/max methods set it to the link that gave their
     * extreme, and the ratio methods read it right after each call.
     */
    public static VoronoiRidgeSegmentLink test_vrsl = null;
    public static VoronoiRidgeSegment
    	internal_vrs, external_vrs;


    public float minInternalVRSLinkAffinity() {
    	// Starts at 1, so with no link below 1 this returns 1 and test_vrsl keeps whatever it held
    	// before.
    	float min_affinity = 1.f;
    	Enumeration vrsl_iterator = m_internal_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    float affinity = vrsl.getLocalizedAffinity();
    	    if (affinity < min_affinity){
    		min_affinity = affinity;
    		test_vrsl = vrsl;
    	    }
    	}
    	return min_affinity;
        }


    public float maxExternalVRSLinkAffinity() {
    	// Starts at 0, so an empty list returns 0 and leaves test_vrsl unchanged.
    	float max_affinity = 0.f;
    	Enumeration vrsl_iterator = m_external_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    float affinity = vrsl.getLocalizedAffinity();
    	    if (affinity > max_affinity){
    		max_affinity = affinity;
    		test_vrsl = vrsl;
    	    }
    	}
    	return max_affinity;
        }


    public float maxVRSLinkAffinity(DList vrsl_list) {
    	float max_affinity = 0.f;
    	Enumeration vrsl_iterator = vrsl_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    float affinity = vrsl.getLocalizedAffinity();
    	    if (affinity > max_affinity){
    		max_affinity = affinity;
    		test_vrsl = vrsl;
    	    }
    	}
    	return max_affinity;
        }




    public float averageInternalToMaxExternalAffinityRatio() {
    	float avg = averageInternalVRSLinkAffinity();
    	float mxe = maxExternalVRSLinkAffinity();
    	return avg/mxe;
        }

    public float minInternalToMaxExternalAffinityRatio() {
    	test_vrsl = null;
    	float mnavg = minInternalVRSLinkAffinity();
    	// Must be read before the next max call, because that call overwrites test_vrsl.
    	internal_vrs = (test_vrsl == null) ? null : test_vrsl.getSmallestLengthVRS();
    	test_vrsl = null;
    	float mxe = maxExternalVRSLinkAffinity();
    	external_vrs = (test_vrsl == null) ? null : test_vrsl.getSmallestLengthVRS();
    	return mnavg/mxe;
        }

    public float minInternalToMaxExternalAffinityRatio(DList externalVRSLinks) {
    	test_vrsl = null;
    	float mnavg = minInternalVRSLinkAffinity();
    	internal_vrs = (test_vrsl == null) ? null : test_vrsl.getSmallestLengthVRS();
    	test_vrsl = null;
    	float mxe = maxVRSLinkAffinity(externalVRSLinks);
    	external_vrs = (test_vrsl == null) ? null : test_vrsl.getSmallestLengthVRS();
    	return mnavg/mxe;
        }


    // linkScatterplot draws, in the s-display, the negative log affinity
    // of every internal (cyan) and external (red) link against its
    // orientation, at both phi and phi + 180, together with the axes and
    // a line at the two-means threshold. Returns the negative log
    // affinities of all links.
    public float [] linkScatterplot() {
    	// Plot Axes.
    	// First the link distances which will run from 0 to 10.
    	s.viewLineSegment(sp_xmin, sp_ymin, sp_xmin, sp_ymax);
    	// Now the orientations from -180 to 180.
    	s.viewLineSegment(sp_xmin, sp_ymax, sp_xmax, sp_ymax);
    	// One entry per link, although each link is drawn twice.
    	float[] res = new float[    m_internal_vrs_link_list.size()
    		                      + m_external_vrs_link_list.size()];
    	int findex = 0;
    	Enumeration vrsl_iterator;
    	vrsl_iterator = m_internal_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    float affinity = vrsl.getLocalizedAffinity();
    	    float distance = 1.0f/affinity;
    	    float log_distance = Fmath.log(distance);
    	    // Negative so higher affinity maps to lower y.
    	    float neg_log_affinity = -Fmath.log(affinity);
    	    float orientation = vrsl.getOrientation();
    	    // Scales the bounded orientation plus pi over 2pi to the plot width; an orientation of
    	    // 0 gives 0.5 * 400 = 200, the plot centre.
    	    float xx = ((Fmath.within_180_Bounds(orientation) + 3.1415927f)/6.2831855f) *
    	               (sp_xmax - sp_xmin);
    	    // A negative log affinity of 10 fills the 400-pixel height; affinity 1 gives yy = 0,
    	    // at the bottom edge sp_ymax.
    	    float yy = ((neg_log_affinity * (sp_ymax - sp_ymin)))/10.0f;
    	    s.M_viewCircle(sp_xmin + xx, sp_ymax - yy, 4, 0, s.cyan);
    	    res[findex] = neg_log_affinity;
    	    findex++;
    	    // We need this twice, i.e. at both phi and (phi + 180) by convention.
    	    orientation = vrsl.getOrientation() + 3.1415927f;
    	    xx = ((Fmath.within_180_Bounds(orientation) + 3.1415927f)/6.2831855f) *
                        (sp_xmax - sp_xmin);
    	    s.M_viewCircle(sp_xmin + xx, sp_ymax - yy, 4, 0, s.cyan);
    	}
    	// Now do external links.
    	vrsl_iterator = m_external_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    float affinity = vrsl.getLocalizedAffinity();
    	    float distance = 1.0f/affinity;
    	    float log_distance = Fmath.log(distance);
    	    // Negative so higher affinity maps to lower y, thus higher on the plot.
    	    float neg_log_affinity = -Fmath.log(affinity);
    	    float orientation = vrsl.getOrientation();
    	    float xx = ((Fmath.within_180_Bounds(orientation) + 3.1415927f)/6.2831855f) *
    	               (sp_xmax - sp_xmin);
    	    float yy = ((neg_log_affinity * (sp_ymax - sp_ymin)))/10.0f;
    	    // External links are drawn in red.
    	    s.M_viewCircle(sp_xmin + xx, sp_ymax - yy, 4, 0, s.red);
    	    res[findex] = neg_log_affinity;
    	    findex++;
    	    // We need this twice, i.e. at both phi and (phi + 180) by convention.
    	    orientation = vrsl.getOrientation() + 3.1415927f;
    	    xx = ((Fmath.within_180_Bounds(orientation) + 3.1415927f)/6.2831855f) *
                        (sp_xmax - sp_xmin);
    	    s.M_viewCircle(sp_xmin + xx, sp_ymax - yy, 4, 0, s.red);
    	}
    	float threshold = twoMeansThreshold(res);
    	// Uses the same y scaling as the points, so the line sits at the threshold's height,
    	// spanning x from 0 to 20.
    	s.M_viewLineSegment(0,
    			    sp_ymax - (threshold *  (sp_ymax - sp_ymin))/10.f,
    			    20,
    			    sp_ymax - (threshold *  (sp_ymax - sp_ymin))/10.f,
    			    s.blue);
        return res;
    }


    public static int sp_xmin = 10;   // Origin of the scatterplot
    public static int sp_ymin = 10;   // Origin of the scatterplot
    public static int sp_xmax = 410;  // 400x400 plot
    public static int sp_ymax = 410;  // 400x400 plot

    /**
     * Returns 100 counts over the range from the data's min to its max. An empty array gives all
     * zeros.
     */
    public static float [] histogramData(float[] data_array) {
	// 100 bins and we return the count of entries from data_array that
	// are in each of the bins.
    	float []res = new float[100];
    	int findex = 0;
    	int length = data_array.length;
    	float min = 1000000.f;
    	float max = -1000000.0f;
    	for (int i = 0; i < length; i++) {
    	    min = Fmath.min(min, data_array[i]);
    	    max = Fmath.max(max, data_array[i]);
    	}
    	// Now make the hist bins by going from min to max
    	// range of 100 bins.
    	float bin_width = (max - min)/100.0f;
    	for (int i = 0; i < length; i++) {
    	    // The maximum value maps to index 100, so it is clamped into the last bin; with min 0
    	    // and max 10, the value 10 goes to bin 99 and 2.5 goes to bin 25.
    	    int bin = Fmath.min(99, (int) ((data_array[i] - min)/bin_width));
    	    res[bin] += 1;
    	}
        return res;
    }



    /* Method dominant orientation sums the second moments of the points
       (1/affinity * cos(orientation), 1/affinity * sin(orientation)) for the
       links at or above the two-means threshold, fits an ellipse to them,
       shows the resulting pose and returns the ellipse orientation.
     */
    public float dominantOrientation() {
    	float x2_sum = 0.f;
    	float xy_sum = 0.f;
    	float y2_sum = 0.f;
	// tmp counters
    	float xx;  // x_coord
    	float yy;  // y_coord
    	float distance;
    	float orientation;
    	int i = 0;
    	// Also draws the scatterplot as a side effect.
    	float[] dist_array0 = linkScatterplot();
    	float dist_threshold = Fmath.exp(twoMeansThreshold(dist_array0));
	Enumeration vrsl_iterator = m_internal_vrs_link_list.elements();
	while (vrsl_iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl =
		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
	    float affinity = vrsl.getLocalizedAffinity();
	    distance = 1.f/affinity;
	    // Only links at or above the threshold contribute. The sums are raw second moments about
	    // the origin, weighted by distance squared. Negating both coordinates (phi + 180) leaves
	    // every product unchanged, so a link's direction sign does not matter.
	    if (distance >=  dist_threshold) {
		vrsl.view(0, s.red);
		orientation = vrsl.getOrientation();
		xx = distance * Fmath.cos(orientation);
		yy = distance * Fmath.sin(orientation);
		x2_sum += xx*xx;
		xy_sum += xx*yy;
		y2_sum += yy*yy;
	    }
	}
   	// Get the external links.
	vrsl_iterator = m_external_vrs_link_list.elements();
	while (vrsl_iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl =
		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
	    float affinity = vrsl.getLocalizedAffinity();
	    distance = 1.f/affinity;
	    if (distance >=  dist_threshold) {
		vrsl.view(0, s.red);
		orientation = vrsl.getOrientation();
		xx = distance * Fmath.cos(orientation);
		yy = distance * Fmath.sin(orientation);
		x2_sum += xx*xx;
		xy_sum += xx*yy;
		y2_sum += yy*yy;
	    }
	} // Done iterating over external links
	// Now figure ellipse params from the moments.
	float [] ellipse_params = Geometry.figureEllipseParametersFromMomentOfInertia
	    (x2_sum , xy_sum , y2_sum);
	DebugOutput.println(" x2: " + x2_sum + " xy: " + xy_sum + " y2: " + y2_sum);
	ArrayUtils.print1dArray(ellipse_params);
	// Also show the new pose
	Pose pose = new Pose(getXLoc(),
			     getYLoc(),
		    ellipse_params[0], ellipse_params[1],
		    (ellipse_params[2]/ellipse_params[1]));
	pose.view(0, s.magenta);
	return ellipse_params[0];
    }



    /**
     * Same computation as dominantOrientation, but it only draws and returns nothing.
     */
    public void plotDominantOrientation() {
    	float x2_sum = 0.f;
    	float xy_sum = 0.f;
    	float y2_sum = 0.f;
	// tmp counters
    	float xx;  // x_coord
    	float yy;  // y_coord
    	float distance;
    	float orientation;
    	int i = 0;


    	float[] dist_array0 = linkScatterplot();
    	float dist_threshold = Fmath.exp(twoMeansThreshold(dist_array0));
	Enumeration vrsl_iterator = m_internal_vrs_link_list.elements();
	while (vrsl_iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl =
		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
	    float affinity = vrsl.getLocalizedAffinity();
	    distance = 1.f/affinity;
	    if (distance >=  dist_threshold) {
		vrsl.view(0, s.red);
		orientation = vrsl.getOrientation();
		xx = distance * Fmath.cos(orientation);
		yy = distance * Fmath.sin(orientation);
		x2_sum += xx*xx;
		xy_sum += xx*yy;
		y2_sum += yy*yy;
	    }
	}
   	// Get the external links.
	vrsl_iterator = m_external_vrs_link_list.elements();
	while (vrsl_iterator.hasMoreElements()) {
	    VoronoiRidgeSegmentLink vrsl =
		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
	    float affinity = vrsl.getLocalizedAffinity();
	    distance = 1.f/affinity;
	    if (distance >=  dist_threshold) {
		vrsl.view(0, s.red);
		orientation = vrsl.getOrientation();
		xx = distance * Fmath.cos(orientation);
		yy = distance * Fmath.sin(orientation);
		x2_sum += xx*xx;
		xy_sum += xx*yy;
		y2_sum += yy*yy;
	    }
	} // Done iterating over external links
	// Now figure ellipse params from the moments.
	float [] ellipse_params = Geometry.figureEllipseParametersFromMomentOfInertia
	    (x2_sum , xy_sum , y2_sum);
	DebugOutput.println(" x2: " + x2_sum + " xy: " + xy_sum + " y2: " + y2_sum);
	ArrayUtils.print1dArray(ellipse_params);
	// Also show the new pose
	Pose pose = new Pose(getXLoc(),
			     getYLoc(),
		    ellipse_params[0], ellipse_params[1],
		    (ellipse_params[2]/ellipse_params[1]));
	pose.view(0, s.magenta);
    }




    // twoMeansThreshold splits the values into two groups around a cutoff
    // and moves the cutoff to the midpoint of the two group means until it
    // settles or 20 iterations have passed. The first cutoff is the midpoint
    // of the means of the first and second halves of the array.
    public static float twoMeansThreshold(float [] dist_array) {
    	float min = 100000.f;
    	float max = -100000.f;
    	int length = dist_array.length;
    	float last_cutoff_val = -1.0f;
    	float cutoff_val;
    	// The first split is by array position, not by value, so the starting cutoff depends on
    	// the order of the array. The loop then regroups by value.
    	int cutoff = length/2; // for a first cut division point of the array.
    	float[] res;
    	float x_a, var_a, sigma_a;
    	float x_b, var_b, sigma_b;
    	res = Fmath.meanAndVariance(dist_array, 0, cutoff - 1);
    	x_a = res[0];
    	var_a = res[1];
    	sigma_a = Fmath.sqrt(var_a);
    	res = Fmath.meanAndVariance(dist_array, cutoff, length - 1);
    	x_b = res[0];
    	var_b = res[1];
   	sigma_b = Fmath.sqrt(var_b);
	// (x_a + x_b) /2
    	cutoff_val = (x_a + x_b)/2.0f;
    	DebugOutput.println("x_a: " + x_a + " sigma_a: " + sigma_a +
			    " x_b: " + x_b + " sigma_b: " + sigma_b +
			    " cutoff_val: " + cutoff_val);
    	int count = 0;
    	// Iterate over points, place in a or b based on which side of the
    	// previous cutoff they fall and then figure new mean and variance for
    	// the two sets.
    	while (cutoff_val != last_cutoff_val && count++ < 20) {
    	    last_cutoff_val = cutoff_val;
    	    float xa_sum = 0.f;
    	    float xa2_sum = 0.f;
    	    float xb_sum = 0.f;
    	    float xb2_sum = 0.f;
    	    float na = 0.f;
    	    float nb = 0.f;
    	    for (int i = 0; i < length; i++) {
    		// Values equal to the cutoff go to group b.
    		if (dist_array[i] < cutoff_val) {
    		    xa_sum += dist_array[i];
    		    xa2_sum += dist_array[i] * dist_array[i];
    		    na++;
    		}
    		else {
    		    xb_sum += dist_array[i];
    		    xb2_sum += dist_array[i] * dist_array[i];
    		    nb++;
    		}
    	    }
	    // If every value falls on one side, na or nb is 0 and that mean is NaN. The cutoff then
	    // becomes NaN; since NaN != NaN, the loop runs all 20 passes and returns NaN.
	    x_a = xa_sum/na;
	    // Computed as mean of squares minus square of mean, which rounding can make slightly
	    // negative; the sigmas are only printed.
	    var_a = xa2_sum/na - x_a*x_a;
	    sigma_a = Fmath.sqrt(var_a);

	    x_b = xb_sum/nb;
	    var_b = xb2_sum/nb - x_b*x_b;
	    sigma_b = Fmath.sqrt(var_b);

    	    cutoff_val = (x_a + x_b)/2.0f;
    	    DebugOutput.println(count + "x_a: " + x_a + " sigma_a: " + sigma_a +
     			        " x_b: " + x_b + " sigma_b: " + sigma_b +
     			        " cutoff_val: " + cutoff_val);
    	}  // Done iterating
    	return cutoff_val;
    }


    // Figures the dominant orientation of the external links and returns
    // all of the external links within +/- 45 degrees of it.
    public DList returnDominantOrientationExternalLinks() {
    	float x2_sum = 0.f;
    	float xy_sum = 0.f;
    	float y2_sum = 0.f;
    	// tmp counters
    	float xx;  // x_coord
    	float yy;  // y_coord
    	float distance;
    	float orientation;
    	DList dominant_orientation_externals = new DList();
    	int i = 0;
   	// Get the external links.
    	Enumeration vrsl_iterator = m_external_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    float affinity = vrsl.getLocalizedAffinity();
    	    // Unlike dominantOrientation, every external link is used here, with no threshold.
    	    distance = 1.f/affinity;
    	    orientation = vrsl.getOrientation();
    	    xx = distance * Fmath.cos(orientation);
    	    yy = distance * Fmath.sin(orientation);
    	    x2_sum += xx*xx;
    	    xy_sum += xx*yy;
    	    y2_sum += yy*yy;
    	} // Done iterating over external links
    	// Now figure ellipse params from the moments.
    	float [] ellipse_params = Geometry.figureEllipseParametersFromMomentOfInertia
    	    (x2_sum , xy_sum , y2_sum);
    	DebugOutput.println(" x2: " + x2_sum + " xy: " + xy_sum + " y2: " + y2_sum);
    	ArrayUtils.print1dArray(ellipse_params);

    	float dominant_orientation = ellipse_params[0];

    	// Also show the dominant orientation
    	Pose pose = new Pose(getXLoc(),
    			     getYLoc(),
    			     ellipse_params[0], ellipse_params[1],
    			     (ellipse_params[2]/ellipse_params[1]));
    	pose.view(0, s.magenta);

    	// At this point in the code, dominant orientation is set.
    	// Collect up the external links within +/- 45 degrees to a list.
    	vrsl_iterator = m_external_vrs_link_list.elements();
    	while (vrsl_iterator.hasMoreElements()) {
    	    VoronoiRidgeSegmentLink vrsl =
    		(VoronoiRidgeSegmentLink) vrsl_iterator.nextElement();
    	    orientation = vrsl.getOrientation();
    	    // Now jive orientation, and then compare to dominant_orientation.
    	    // if at most 45 degrees in absolute delta, push onto list.
    	    if (Fmath.abs(Geometry.jiveOrientation_180(orientation, dominant_orientation)
    			  - dominant_orientation) <= 0.7853982f) {
    		dominant_orientation_externals.add(vrsl);
    	    }
    	}
    	s.viewTokens(dominant_orientation_externals, 0, s.red);
    	DebugOutput.println("minMax ratio: " +
    		   minInternalToMaxExternalAffinityRatio(dominant_orientation_externals));
    	return dominant_orientation_externals;
    }

}
