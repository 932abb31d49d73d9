/*
 * Builds per-object neighbourhood descriptors for point tokens placed at an image location; a
 * token can be a point, an oriented point or a full pose. It keeps four kinds of state built from
 * neighbours. The first is a vote histogram over log-spaced distance and 180-degree orientation,
 * fed from the Delaunay neighbour list and smoothed by averaging with neighbours' tables. The
 * second is a 40-bin circular array of neighbour distance by direction, built from external
 * Voronoi ridge segments and scored for edge, bar and end shapes. The third is an edge-strength
 * array used to test whether two quad neighbours are edge compatible. The fourth is a set of
 * preferred-pair-partner chains. clearVoronoiRidgeSegmentLinks must run before any segment is
 * added, and stuffNeighborDistArray must run before establishLocalEdgeAndBarProperties, which
 * reads its result. Display bitmaps, mouse functions and several debug switches are static and
 * shared by all instances.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.DListIterator;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.clustering.SimpleBitmapObjectProximityCluster;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Circle;
import com.cymelia.parc.pda.geometry.DelaunayEdge;
import com.cymelia.parc.pda.geometry.DelaunayGraphPoint;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.geometry.IDelaunay;
import com.cymelia.parc.pda.geometry.IPoint;
import com.cymelia.parc.pda.geometry.LSegment;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.relations.BitmapObjectVoronoiRidgeSegmentLink;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Acts as a leaf of the simple clustering tree: child getters return null, leafLevel_p returns
 * true, and the support and stability getters return fixed values.
 */
public class FlowFieldObject extends RufConcreteObject implements ITokenPose,IBoundingBox,IPoint,IDelaunay,ISimpleCluster,IVoronoiRidgeSegment {

    public static final int SHAPE_POINT = 0;
    public static final int SHAPE_ORIENTED_POINT = 1;
    public static final int SHAPE_POSE = 2;
    /**
     * Static, so every constructor overwrites it for all instances, and getShapeDimensionality
     * reports the kind of the most recently constructed object rather than this one.
     */
    public static int m_shape_dimensionality = SHAPE_POINT;

    /**
     * Full pose: the orientation, length and width/length ratio are kept, and the bounding box is
     * derived from that pose.
     */
    public FlowFieldObject (float x_loc, float y_loc, float or, float length, float width_length_ratio) {
        m_shape_dimensionality = SHAPE_POSE;
	m_pose = new Pose(x_loc,y_loc,or,length,width_length_ratio);
	m_bbox = new BoundingBox(m_pose);
    }

    /**
     * Plain point: orientation 0 and unit length and ratio, so the bounding box is built around a
     * unit pose at the location.
     */
    public FlowFieldObject (float x_loc, float y_loc) {
        m_shape_dimensionality = SHAPE_POINT;
	m_pose = new Pose(x_loc,y_loc,0.0f,1.0f,1.0f);
	m_bbox = new BoundingBox(m_pose);
    }

    /**
     * Oriented point: keeps the orientation but uses unit length and ratio.
     */
    public FlowFieldObject (float x_loc, float y_loc, float or) {
        m_shape_dimensionality = SHAPE_ORIENTED_POINT;
	m_pose = new Pose(x_loc,y_loc,or,1.0f,1.0f);
	m_bbox = new BoundingBox(m_pose);
    }
    
    public int getShapeDimensionality () {
	return m_shape_dimensionality;
    }


    // Bins for the histograms of distance and angle of FlowFieldObject neighbors.
    //
    public static int m_n_distance_bins = 11;
    /**
     * Orientation bins span 180 degrees, so a direction and its opposite fall in the same bin
     * after folding.
     */
    public static int m_n_or_bins = 11;
    /**
     * 11 x 11 = 121 cells, laid out row by distance: the index is dist_bin * m_n_or_bins + or_bin.
     */
    public static int m_hist_size = m_n_distance_bins * m_n_or_bins;


    /**
     * Distances at or below this land in distance bin 0 after clamping.
     */
    public static float m_min_bin_distance = 20.0f;

    /**
     * Distances at or above this land in the last distance bin (10).
     */
    public static float m_max_bin_distance = 200.0f;

  
    // Orientation width of one bin over 180 degrees.
    //
    public static float m_bin_dor = 3.1415927f / m_n_or_bins;


    // Weights of votes are normalized in the following way:
    //
    // perpendicular weighting is biased to 2/3 of the total.  Assign votes to an angularly symmetric fan
    // of +/- 60 degrees.
    public static float m_bin_perp_weighting = 0.666f / (  2.09439f / (m_bin_dor)   );

    /**
     * 0.333 / 11 ≈ 0.0303 per distance bin; because the alignment vote goes into all 11 distance
     * bins, one neighbour adds about 0.333 in total. The perpendicular weight above works out to
     * 0.666 / (2.09439 / 0.2856) ≈ 0.0908 per vote.
     */
    public static float m_bin_alignment_dist_weighting = 0.333f / m_n_distance_bins;

    
    /**
     * Log of the smallest binned distance; bin centres are log-evenly spaced from here.
     */
    public static float m_b_min = Fmath.log(m_min_bin_distance); 
    /**
     * Log step per bin: (log 200 - log 20) / 10 = log(10) / 10, so adjacent bin centres differ by
     * a factor of 10^0.1 ≈ 1.259 whatever the log base.
     */
    public static float m_q = ( Fmath.log(m_max_bin_distance) - m_b_min) / (m_n_distance_bins - 1);

    /**
     * Replaced wholesale by the compute*Neighbors* methods; holds neighbour objects, which the
     * histogram methods cast to FlowFieldObject.
     */
    public DList m_neighbor_list = new DList();
    /**
     * Per-object table of weighted votes, indexed dist_bin * m_n_or_bins + or_bin.
     */
    public float [] m_hist_table = new float [m_hist_size];

    /**
     * Every element of ffo_list must be a FlowFieldObject, or the cast throws ClassCastException.
     */
    public static void clearHistTables (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.clearHistTable();
	}
    }

/**
 * clear the hist table
 *
 */
    public void clearHistTable () {
	for (int i=0;i<m_hist_size;i++) m_hist_table[i] = 0.0f;
    }

    public float [] getHistTable () {
	return m_hist_table;
    }

    /**
     * Maps a distance to the nearest log-spaced bin: 20 gives bin 0, 200 gives bin 10, and sqrt(20
     * * 200) ≈ 63.2 gives bin 5.
     */
    public static int distToBin(float distance) {
	float f_bin = (Fmath.log(distance) - m_b_min) / m_q;

	//Lets take the round function too
	int i_bin = Fmath.round(f_bin);

	// Clamps to 0..10, so anything nearer than 20 shares bin 0 and anything beyond 200 shares bin
	// 10.
	i_bin = Fmath.max(0,Fmath.min(m_n_distance_bins-1,i_bin));

	return i_bin;
    }

    /**
     * Inverse of distToBin at bin centres: bin 5 gives exp(5q + log 20) ≈ 63.2. Fractional bins
     * are accepted.
     */
    public static float binToDist(float dist_bin) {
	float distance = Fmath.exp((m_q * dist_bin) + m_b_min);
	return distance;
    }

    /**
     * After folding with Fmath.within_90_Bounds, maps -π/2..π/2 linearly onto bins 0..10 with
     * rounding: -π/2 gives 0, 0 gives 5, π/2 gives 10.
     */
    public static int orTo180Bin (float or) {
	or = Fmath.within_90_Bounds(or);
	// The divisor is m_n_or_bins - 1, so the two end bins sit exactly at ±π/2 instead of being
	// bin-wide intervals.
	int bin = Fmath.round((or + 1.5707964f) / 3.1415927f * (float) (m_n_or_bins - 1));
	return bin;
    }

    /**
     * Inverse of orTo180Bin: bin 0 gives -π/2, bin 5 gives 0, bin 10 gives π/2.
     */
    public static float binTo180Or (float or_bin) {
	float or = (or_bin / (float) (m_n_or_bins - 1)) * 3.1415927f - 1.5707964f;
	return or;
    }

    /**
     * Renders this object's own table.
     */
    public Bitmap histTableToBitmap () {
	return histTableToBitmap(m_hist_table);
    }

    /**
     * Converts a table into an opaque grey image, scaling so that the table's largest value
     * becomes 255.
     */
    public static Bitmap histTableToBitmap (float [] hist_table) {
	
	float max_value = ArrayUtils.maxValueIn1dArray(hist_table);
	float scaling_factor = 255f/max_value;

	int [] int_array = new int [m_hist_size];

	//Create the c_image
	for (int i = 0; i < m_hist_size; i++) {
	    // Rounds and clamps to 0..255 before the byte cast; the byte may come out negative (200
	    // becomes -56).
	    byte byte_val = (byte) (int) Fmath.max(0.0f,Fmath.min(255.0f,Fmath.round(hist_table[i] * scaling_factor)));
	    //Just display the grey level
	    int int_val = 0x00ff & byte_val;
	    // The 0xff mask has already restored 0..255 (-56 back to 200); here the same grey goes
	    // into red, green and blue, under full alpha.
	    int final_int_val = 0xff000000 | (int_val << 16) | (int_val << 8) | int_val;
	    int_array[i] = final_int_val;
	}
	
	AlphaColorImage2 aci2 = new AlphaColorImage2 (int_array,m_n_distance_bins,m_n_or_bins);

	// The bitmap is placed at 100, 100 in display coordinates.
	Bitmap bitmap = new Bitmap(aci2,100.0f,100.0f);
	
	return bitmap;
    }

    /**
     * Casts one unit vote at the raw direction and distance, with no perpendicular shift and no
     * fan.
     */
    public void addDataToHistTableSimple (float or, float distance) {
	float val = 1.0f;

	int or_bin = FlowFieldObject.orTo180Bin(or);
	int dist_bin = FlowFieldObject.distToBin(distance);
	m_hist_table[dist_bin*m_n_or_bins + or_bin] += val;
    }


    /**
     * Unit-weight version of addDataToHistTable without the alignment votes. The fan loop runs
     * i_dor = 1..4 (11 / 2 = 5 is exclusive), so it reaches about ±65 degrees.
     */
    public void addDataToHistTablePerp (float or, float distance, boolean tell) {
	
	float val = 1.0f;

	// Votes go to the direction perpendicular to the line toward the neighbour, not to the line
	// itself.
	float or_perp = or + 1.5707964f;

	int or_bin = FlowFieldObject.orTo180Bin(or_perp);
	int dist_bin = FlowFieldObject.distToBin(distance);
	m_hist_table[dist_bin*m_n_or_bins + or_bin] += val;
	if (tell) DebugOutput.println("or: " + or + " distance: " + distance + " or_perp: " + or_perp + " or_bin: " + or_bin + " dist_bin: " + dist_bin );

	//Compute the effects of a bind to many directions from the first.
	for(int i_dor = 1;i_dor<m_n_or_bins/2;i_dor++){
	    //for each dor compute dist and couple of orientations.
	    float dor = i_dor * m_bin_dor;
	    // Distance projected onto the tilted direction: for distance 100 and three bins (dor ≈
	    // 0.857) this gives 100 * cos(0.857) ≈ 65.5.
	    float dist_perp = distance * Fmath.cos(dor);
	        
	    // Fan votes whose projected distance falls below 20 are dropped instead of being clamped
	    // into bin 0.
	    if (dist_perp >= m_min_bin_distance) {
		dist_bin = FlowFieldObject.distToBin(dist_perp);

		or_perp = or + 1.5707964f+dor;
		or_bin = FlowFieldObject.orTo180Bin(or_perp);
		m_hist_table[dist_bin*m_n_or_bins + or_bin] += val;
		if (tell) DebugOutput.println("++or_perp: " + or_perp + " or_bin: " + or_bin + " dist_perp: " + dist_perp + " dist_bin: " + dist_bin );
		    
		or_perp = or + 1.5707964f-dor;
		or_bin = FlowFieldObject.orTo180Bin(or_perp);
		m_hist_table[dist_bin*m_n_or_bins + or_bin] += val;
		if (tell) DebugOutput.println("--or_perp: " + or_perp + " or_bin: " + or_bin + " dist_perp: " + dist_perp + " dist_bin: " + dist_bin);
	    }

	}

    }

    /**
     * Weighted voting: each neighbour adds m_bin_perp_weighting to the perpendicular bin and to a
     * symmetric fan around it, then a thin alignment vote along its own direction over every
     * distance bin. Totals per neighbour stay near 0.666 + 0.333 unless fan votes are dropped for
     * short projected distances.
     */
    public void addDataToHistTable (float or, float distance, boolean tell) {

	// Rotates the direction to the neighbour by 90 degrees; orTo180Bin folds the result back into
	// ±90 degrees.
	float or_perp = or + 1.5707964f;

	int or_bin = FlowFieldObject.orTo180Bin(or_perp);
	int dist_bin = FlowFieldObject.distToBin(distance);
	m_hist_table[dist_bin*m_n_or_bins + or_bin] += m_bin_perp_weighting;
	if (tell) DebugOutput.println("or: " + or + " distance: " + distance + " or_perp: " + or_perp + " or_bin: " + or_bin + " dist_bin: " + dist_bin );

	//Compute the effects of a bind to many directions from the first.
	for(int i_dor = 1;i_dor*m_bin_dor<1.04719f;i_dor++){
	    //make a vote for the pipe ie equidistant at some + - angle.
	    float dor = i_dor * m_bin_dor;
	        
	    // Same cosine projection as in addDataToHistTablePerp; the vote keeps the neighbour's
	    // offset along the tilted direction.
	    float dist_perp = distance * Fmath.cos(dor);
	    
	    // Fan votes are skipped when the projected distance is under 20, so short links contribute
	    // only the centre vote.
	    if (dist_perp >= m_min_bin_distance ) {
		dist_bin = FlowFieldObject.distToBin(dist_perp);

		or_perp = or + 1.5707964f+dor;
		or_bin = FlowFieldObject.orTo180Bin(or_perp);
		m_hist_table[dist_bin*m_n_or_bins + or_bin] += m_bin_perp_weighting;
		if (tell) DebugOutput.println("++or_perp: " + or_perp + " or_bin: " + or_bin + " dist_perp: " + dist_perp + " dist_bin: " + dist_bin );
		    
		or_perp = or + 1.5707964f-dor;
		or_bin = FlowFieldObject.orTo180Bin(or_perp);
		m_hist_table[dist_bin*m_n_or_bins + or_bin] += m_bin_perp_weighting;
		if (tell) DebugOutput.println("--or_perp: " + or_perp + " or_bin: " + or_bin + " dist_perp: " + dist_perp + " dist_bin: " + dist_bin );
	    }
	}

	//Compute alignment effects on evenly spaced distance bins.
	or_bin = FlowFieldObject.orTo180Bin(or);
	// Adds the alignment weight to every distance row in the neighbour's own direction bin, so
	// alignment does not depend on distance.
	for (dist_bin=0;dist_bin<m_n_distance_bins;dist_bin++) {
	    m_hist_table[dist_bin*m_n_or_bins + or_bin] += m_bin_alignment_dist_weighting;
	}
	
    }

    /**
     * Returns a fresh two-element array: [0] is the direction to the neighbour in radians and [1]
     * the distance, both from TokenGeometry.
     */
    public float [] orientationAndDistanceToNeighbor (ITokenLoc neighbor) {
	float [] data_passer = new float [2];
	float dist = TokenGeometry.tokenDistanceToToken(this,neighbor);

	//In radians
	float or = TokenGeometry.tokenDirToToken(this,neighbor);
	data_passer[0] = or;
	
	data_passer[1] = dist;

	return data_passer;
    }

    /**
     * Fills a caller-supplied two-element array, so one buffer can serve a whole neighbour loop
     * without allocating.
     */
    public void orientationAndDistanceToNeighbor (ITokenLoc neighbor,float [] data_passer) {
	float dist = TokenGeometry.tokenDistanceToToken(this,neighbor);

	//In radians
	float or = TokenGeometry.tokenDirToToken(this,neighbor);
	data_passer[0] = or;

	data_passer[1] = dist;
    }

/**
 * add neighbor data to hist table
 *
 * @param neighbor_ffo FFO
 */
    public void addNeighborDataToHistTable (FlowFieldObject neighbor_ffo) {
	// Single-neighbour version, with debug printing switched on (tell = true).
	float [] data_passer = new float [2];
	orientationAndDistanceToNeighbor(neighbor_ffo,data_passer);
	addDataToHistTable(data_passer[0],data_passer[1],true);
    }

/**
 * add neighbor data to hist table
 *
 */
    public void addNeighborDataToHistTable () {
	// Reads m_neighbor_list, so a compute*Neighbors* method must have run first; votes accumulate
	// on top of whatever the table already holds.
	Enumeration iterator = m_neighbor_list.elements();
	float [] data_passer = new float [2];
	while(iterator.hasMoreElements()) {
	    FlowFieldObject neighbor_ffo = (FlowFieldObject) iterator.nextElement();
	    orientationAndDistanceToNeighbor(neighbor_ffo,data_passer);
	    addDataToHistTable(data_passer[0],data_passer[1],false);
	}
    }

/**
 * print the neighbor data that goes into the hist table
 *
 */
    public void tellNeighborDataForHistTable () {
	// Prints the raw (unrotated) direction and distance bins for each neighbour; nothing is added
	// to the table.
	Enumeration iterator = m_neighbor_list.elements();
	float [] data_passer = new float [2];
	while(iterator.hasMoreElements()) {
	    FlowFieldObject neighbor_ffo = (FlowFieldObject) iterator.nextElement();
	    orientationAndDistanceToNeighbor(neighbor_ffo,data_passer);
	    float or = data_passer[0];
	    float dist = data_passer[1];
	    int or_bin = FlowFieldObject.orTo180Bin(or);
	    int dist_bin = FlowFieldObject.distToBin(dist);
	    DebugOutput.println(this.toString() + " - " + neighbor_ffo.toString() + " or: " + or + " " + or_bin + " dist: " + dist + " " + dist_bin);
	}
    }

    /**
     * Call clearHistTables first if the tables should reflect only this pass, since votes
     * accumulate.
     */
    public static void addNeighborDataToFFOsHistTables (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.addNeighborDataToHistTable();
	}
    }

    /**
     * average each hist table with all its neighbors
     * second argument determines how much of self to take. 0.0f - takes 0 of self, 1.0f takes all of self.
     *
     * @param ffo_list a list of FFOs
     * @param alpha a fraction
     */
    public static void averageInFFOsNeighborsHistTables (DList ffo_list, float alpha) {
	// Tables are overwritten in place in list order, so an FFO later in the list may mix in
	// neighbours' tables that were already averaged during this pass.
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.averageInNeighborsHistTables(alpha,ffo.getNeighborList());
	}
    }


    /**
     * average this hist table with all the listed tables
     * first argument determine how much of self to take. 0.0f - takes 0 of self, 1.0f takes all of self.
     *
     * @param alpha a fraction
     * @param neighbor_ffo_list a list or neighbors
     */   
    public void averageInNeighborsHistTables (float alpha, DList neighbor_ffo_list) {
	// Each neighbour gets an equal share of the remaining weight: alpha 0.5 with 4 neighbours
	// gives 0.125 each. With no neighbours the neighbour loop never runs, so the table is only
	// scaled by alpha.
	float alpha_neighbor = (1f - alpha) / (neighbor_ffo_list.size());
	Enumeration iterator = neighbor_ffo_list.elements();
	int i;
	for (i = 0; i < m_hist_size; i++) {
	    // Scales self first, so neighbour contributions add onto alpha * own value.
	    m_hist_table[i] = m_hist_table[i] * alpha;
	}
	while(iterator.hasMoreElements()) {
	    FlowFieldObject neighbor_ffo = (FlowFieldObject) iterator.nextElement();
	    float [] neighbor_hist_table = neighbor_ffo.getHistTable();
	    for (i = 0; i < m_hist_size; i++) {
		// Neighbour tables are read but not changed.
		m_hist_table[i] += alpha_neighbor * neighbor_hist_table[i];
	    }    
	}
    }

/**
 * average all the hist tables together
 *
 * @return a [] - ave hist table
 */
    public static float [] averageFFOsHistTables (DList ffo_list) {
	// Element-wise mean over all FFOs' tables; the result is a new array. An empty list divides 0
	// by 0 and fills every cell with NaN.
	float [] ave_hist_table = new float [m_hist_size];
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    float [] ffo_hist_table = ffo.getHistTable();
	    for (int i = 0; i < m_hist_size; i++) {
		ave_hist_table[i] += ffo_hist_table[i];
	    } 
	}
	float n = ffo_list.size();
	for (int i = 0; i < m_hist_size; i++) {
	    // n is a float, so this is a true division.
	    ave_hist_table[i] /= n;
	}  
	return ave_hist_table;
    }

/**
 * using the Delaunay links from this guy to establish the neighbor list
 * Note: IDelaunay only
 */
    public void computeNeighborsFromDelaunayLinks () {
	m_neighbor_list = new DList();
	// m_dgp comes from the superclass and must be a DelaunayGraphPoint already placed in the
	// triangulation.
	DelaunayEdge starting_edge = ((DelaunayGraphPoint) m_dgp).getDelaunayEdge();
	DelaunayEdge this_edge = starting_edge;
	// Starting edge's destination is the first neighbour.
	DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt();
	IDelaunay neighbor_object = neighbor_dgp.getRefObject(); 
	// Graph points with no referenced object are skipped.
	if (neighbor_object != null) {
	    m_neighbor_list.add(neighbor_object);
	}
	// Onext steps to the next edge around the same origin; the walk stops on returning to the
	// starting edge, so each incident edge is visited once.
	for(this_edge = this_edge.Onext();this_edge != starting_edge;this_edge = this_edge.Onext()) {
	    neighbor_dgp = this_edge.getDestPt();
	    neighbor_object = neighbor_dgp.getRefObject(); 
	    if (neighbor_object != null) {
		m_neighbor_list.add(neighbor_object);
	    }
	}
    }

/**
 * using the Delaunay links from this guy to establish the quad-neighbor list
 * Note: IDelaunay only
 */
public void computeQuadNeighborsFromDelaunayLinks () {
	// Builds the Delaunay neighbours plus, for each of them, one more point reached by crossing to
	// the neighbour (Sym) and turning two edges around it (Onext twice). Duplicates are filtered
	// with contains, which is a linear scan.
	m_neighbor_list = new DList();
	DelaunayEdge starting_edge = ((DelaunayGraphPoint) m_dgp).getDelaunayEdge();
	DelaunayEdge this_edge = starting_edge;
	DelaunayGraphPoint neighbor_dgp = this_edge.getDestPt();
	IDelaunay neighbor_object = neighbor_dgp.getRefObject(); 
	if (neighbor_object != null) {
	    m_neighbor_list.add(neighbor_object);
	}
	// The quad point belongs to the starting edge; it is added only if it is new and has a
	// referenced object.
	DelaunayGraphPoint quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
	IDelaunay quad_object = quad_dgp.getRefObject(); 
	if ((quad_object != null) && (!m_neighbor_list.contains(quad_object))) {
	    m_neighbor_list.add(quad_object);
	}

	for(this_edge = this_edge.Onext();this_edge != starting_edge;this_edge = this_edge.Onext()) {
	    neighbor_dgp = this_edge.getDestPt();
	    neighbor_object = neighbor_dgp.getRefObject(); 
	    if (neighbor_object != null) {
		if (!m_neighbor_list.contains(neighbor_object)) {
		    m_neighbor_list.add(neighbor_object);
		}
		// Quad points are looked up only for neighbours that have a referenced object.
		quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
		quad_object = quad_dgp.getRefObject(); 
		if ((quad_object != null) && (!m_neighbor_list.contains(quad_object))) {
		    m_neighbor_list.add(quad_object);
		}
	    }
	}
    }

/**
 * start the neighbor list from the VRS linked objects and add the quad neighbor
 * across each pair of adjacent Delaunay edges whose ends are both VRS linked
 */
public void computeQuadNeighborsFromVRSLinks () {
	// Starts from a clone of the VRS-linked objects, so clearVoronoiRidgeSegmentLinks and the
	// external segment additions must have run; the linked list itself is not changed.
	m_neighbor_list = (DList) m_vrs_linked_objects.clone();
	DelaunayEdge starting_edge = ((DelaunayGraphPoint) m_dgp).getDelaunayEdge();
	DelaunayEdge this_edge = starting_edge;
	DelaunayGraphPoint cw_neighbor_dgp = this_edge.getDestPt();
	IDelaunay cw_neighbor_object = cw_neighbor_dgp.getRefObject(); 
	DelaunayGraphPoint ccw_neighbor_dgp = this_edge.Onext().getDestPt();
	IDelaunay ccw_neighbor_object = ccw_neighbor_dgp.getRefObject(); 
	// A quad point is added only when both neighbours bounding the current wedge (this edge's
	// destination and the next edge's destination) are VRS linked.
	if (m_vrs_linked_objects.contains(cw_neighbor_object) && m_vrs_linked_objects.contains(ccw_neighbor_object)) {
	    DelaunayGraphPoint quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
	    IDelaunay quad_object = quad_dgp.getRefObject(); 
	    if ((quad_object != null) && (!m_neighbor_list.contains(quad_object))) {
		m_neighbor_list.add(quad_object);
	    }
	}

	for(this_edge = this_edge.Onext();this_edge != starting_edge;this_edge = this_edge.Onext()) {
	    // Slides the wedge one edge: the previous counterclockwise neighbour becomes the new
	    // clockwise one, so each destination is looked up once per step.
	    cw_neighbor_dgp = ccw_neighbor_dgp;
	    cw_neighbor_object = ccw_neighbor_object;
	    ccw_neighbor_dgp = this_edge.Onext().getDestPt();
	    ccw_neighbor_object = ccw_neighbor_dgp.getRefObject(); 
	    if (m_vrs_linked_objects.contains(cw_neighbor_object) && m_vrs_linked_objects.contains(ccw_neighbor_object)) {
		DelaunayGraphPoint quad_dgp = this_edge.Sym().Onext().Onext().getDestPt();
		IDelaunay quad_object = quad_dgp.getRefObject(); 
		if ((quad_object != null) && (!m_neighbor_list.contains(quad_object))) {
		    m_neighbor_list.add(quad_object);
		}
	    }
	}
    }

    /**
     * Replaces the list instead of clearing it, so a list previously handed out by getNeighborList
     * keeps its contents.
     */
    public void clearNeighborList () {
	m_neighbor_list = new DList();
    }

/**
 * the current neighbor list
 *
 * @return a DList - list of neighbor objects
 */
    public DList getNeighborList () {
	return m_neighbor_list;
    }

    /**
     * Each FFO's m_dgp must be set before this runs.
     */
    public static void computeFFOsNeighborsFromDelaunayLinks (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.computeNeighborsFromDelaunayLinks();
	}
    }

    /**
     * Quad version of computeFFOsNeighborsFromDelaunayLinks for a whole list.
     */
    public static void computeFFOsQuadNeighborsFromDelaunayLinks (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.computeQuadNeighborsFromDelaunayLinks();
	}
    }

    /**
     * Screen position of the shared histogram display.
     */
    public static int m_hist_table_display_x_offset = 20;
    public static int m_hist_table_display_y_offset = 20;
    /**
     * Each histogram cell is drawn as a 20 x 20 pixel block, giving a 220 x 220 image.
     */
    public static int m_hist_table_display_scale_factor = 20;

    /**
     * Shared across all instances: created on the first showHistTable call and rewritten in place
     * afterwards.
     */
    public static Bitmap m_show_hist_table_bitmap = null;
    /**
     * Last table passed to showHistTable.
     */
    public static float [] m_last_hist_table;

    public Bitmap showHistTable () {
	return FlowFieldObject.showHistTable(m_hist_table);
    }

/**
 * use show hist table to turn the table into a display image.
 * 
 * Note: self static bitmap will be shared, not a good thing if we want to show more than one table at a time
 * Update: When you click on it it can show the approrpiate values of dist and or.
 *
 * @return a Bitmap
 */
public static Bitmap showHistTable (float [] hist_table) {
	
	// Scales to the table's own maximum, so shading compares cells within one table, not across
	// tables.
	float max_value = ArrayUtils.maxValueIn1dArray(hist_table);
	float scaling_factor = 255f/max_value;

	m_last_hist_table = hist_table;

	int [] bitmap_int_array;
	// The first call allocates 121 * 20 * 20 pixels; later calls reuse the existing image's pixel
	// array, so only one table is visible at a time.
	if (m_show_hist_table_bitmap == null) {
	    bitmap_int_array = new int [m_hist_size * m_hist_table_display_scale_factor * m_hist_table_display_scale_factor];
	    AlphaColorImage2 aci2 = new AlphaColorImage2 (bitmap_int_array,m_n_distance_bins * m_hist_table_display_scale_factor, m_n_or_bins * m_hist_table_display_scale_factor);
	    m_show_hist_table_bitmap = new Bitmap(aci2, (float) m_hist_table_display_x_offset,(float) m_hist_table_display_y_offset);
	}
	else {
	    AlphaColorImage2 aci2 = (AlphaColorImage2) m_show_hist_table_bitmap.getJiglImage();
	    bitmap_int_array = aci2.getData();
	}

	int dist_bin,or_bin;
	for (dist_bin = 0; dist_bin < m_n_distance_bins; dist_bin++) {
	    for (or_bin = 0; or_bin < m_n_or_bins; or_bin++) {

		// Same row-by-distance layout as m_hist_table.
		int i = dist_bin * m_n_or_bins + or_bin;

		byte byte_val = (byte) (int) Fmath.max(0.0f,Fmath.min(255.0f,Fmath.round(hist_table[i] * scaling_factor)));
		
		//Just display the grey level
		int int_val = 0x00ff & byte_val;
		// Same opaque grey packing as histTableToBitmap.
		int final_int_val = 0xff000000 | (int_val << 16) | (int_val << 8) | int_val;

		// Flips rows so distance bin 0 is drawn at the bottom of the image.
		int dist_bin_invert = m_n_distance_bins - 1 - dist_bin;

		for (int y = dist_bin_invert*m_hist_table_display_scale_factor; y < (dist_bin_invert+1)*m_hist_table_display_scale_factor; y++) {
		    for (int x = or_bin*m_hist_table_display_scale_factor; x < (or_bin+1)*m_hist_table_display_scale_factor; x++) {
			// The row stride is 11 * 20 = 220 pixels: dist_bin 10, or_bin 2 becomes the block y =
			// 0..19, x = 40..59.
			bitmap_int_array[y*m_n_or_bins*m_hist_table_display_scale_factor + x] = final_int_val;
		    }
		}
	    }
	}
	
	// Cached images are flushed because the pixel array was changed directly.
	m_show_hist_table_bitmap.flushImageCaches();
	m_show_hist_table_bitmap.view();

	return m_show_hist_table_bitmap;
    }

    // ----------------------------------------------------------------
    // -------------- BEGIN portray orientation distance ---------------------------
    // ----------------------------------------------------------------

public static void mouseIllustrateHistTableValue () {
    // Installs the click handler that turns a click on the shared histogram display into a drawn
    // example.
    iw = s.getInteractionPane();
    iw.setMouseFunction(illustrateHistTableValueInvocationFunction);
    DebugOutput.println("in mouseIllustrateHistTableValue");
}

/**
 * Turns the click position relative to the shared histogram bitmap into bins: 20 pixels per bin
 * across for orientation, and rows counted from the bottom for distance, to match the flipped
 * drawing. It then converts the bins to an angle and a distance and draws them.
 */
public static BinaryFunction illustrateHistTableValueInvocationFunction = new BinaryFunction() {
	public Object execute (Object arg,Object arg2) {
	    MouseEvent ev = (MouseEvent) arg2;
	    DList args = (DList) arg;
	    iw = s.getInteractionPane();
	    // A null argument list means no object was hit; nothing is drawn.
	    if (arg == null) return(null);
	    Object arg_object = args.at(0);
	    int or_bin = (int) ((ev.getX() - m_show_hist_table_bitmap.getX()) / m_hist_table_display_scale_factor);
	    int dist_bin = (int) (m_n_distance_bins - ((ev.getY() - m_show_hist_table_bitmap.getY()) / m_hist_table_display_scale_factor));
	    float or = FlowFieldObject.binTo180Or((float) or_bin);
	    float dist = FlowFieldObject.binToDist((float) dist_bin);
	    DebugOutput.println("or: " + or_bin + " " + or + " " + Fmath.rToD(or) +" dist: " + dist_bin + " " + dist);
	    portrayOrDistRelation (or,dist);
	    return(arg_object);
	}
    };

    /**
     * Display pane shared by all the mouse functions here; each handler refreshes it before use.
     */
    public static InteractionPane iw;

    /**
     * Segments from the previous portrayal, removed before new ones are drawn.
     */
    public static LSegment m_portray_ref_object = null;
    public static LSegment m_portray_neighbor_object = null;
    /**
     * Fixed screen anchor for the reference segment.
     */
    public static float m_ref_object_x_loc = 100f;
    public static float m_ref_object_y_loc = 400f;
    /**
     * Draws a 200-pixel reference segment at orientation or and a parallel one dist away in the
     * perpendicular direction, matching how addDataToHistTable votes.
     */
    public static void portrayOrDistRelation (float or, float dist) {
	if (m_portray_ref_object != null) m_portray_ref_object.unView();
	if (m_portray_neighbor_object != null) m_portray_neighbor_object.unView();
	m_portray_ref_object = new LSegment(m_ref_object_x_loc,m_ref_object_y_loc,or,200.0f);
	// Subtracting the sine makes positive angles point up on screen, the same convention as the
	// rest of this class.
	float neighbor_x = m_ref_object_x_loc + dist * Fmath.cos(or+1.5707964f);
	float neighbor_y = m_ref_object_y_loc - dist * Fmath.sin(or+1.5707964f);
	m_portray_neighbor_object = new LSegment(neighbor_x,neighbor_y,or,200.0f);
	m_portray_ref_object.view(0L,s.blue);
	m_portray_neighbor_object.view(0L,s.green);
	iw.repaintTheDisplayPanelYouTurkey();
    }

    // ----------------------------------------------------------------
    // -------------- END  portray orientation distance ---------------------------
    // ----------------------------------------------------------------


    // ----------------------------------------------------------------
    // ------- BEGIN support, stability, location, unary relaitons -----
    // ---------------------------------------------------------------

    public float getXf () {return getXLoc();}
    /**
     * getXf and getYf expose the pose location so that this object can be used as an IPoint.
     */
    public float getYf () {return getYLoc();}
    /**
     * The bounding box is rebuilt after moving, because it is derived from the pose and is not
     * updated by setX or setY.
     */
    public void setLocation (float x, float y){
	m_pose.setX(x);
	m_pose.setY(y);
	m_bbox = new BoundingBox(m_pose);
    }

    /**
     * Fixed large score returned for this leaf.
     */
    public double getScore () {
        return 10000000.0;
    }
    
    /**
     * A leaf supports only itself.
     */
    public int getSupportSize () {
	return 1;
    }
    
    /**
     * The support getters return null, so callers must check for null before iterating.
     */
    public DList getSupportAtoms () {
	return null;
    }
    
    public DList getSortedSupportAtoms () {
	return null;
    }
    
    public SupportL getSupportAtomsSupportL () {
	return null;
    }
    
    public Enumeration elements () {
	return null;
    }

    /**
     * Parent in the cluster tree; null until setParent is called.
     */
    ISimpleCluster m_parent_cluster = null;

    public ISimpleCluster getParent () {
	return m_parent_cluster;
    }

    public void setParent (ISimpleCluster parent_cluster) {
	m_parent_cluster = parent_cluster;
    }
    
    public ISimpleCluster getChild1 () {
	return null;
    }

    public ISimpleCluster getChild2 () {
	return null;
    }
    
    /**
     * Always a leaf: there are no children.
     */
    public boolean leafLevel_p () {
	return true;
    }
    
    public void setTopLevelSupportedCluster (ISimpleCluster isc) {
	m_top_level_supported_cluster = isc;
    }
    
    public ISimpleCluster getTopLevelSupportedCluster () {
	return m_top_level_supported_cluster;
    }
    
    /**
     * Fixed stability value for a leaf.
     */
    public float getNodeStability () {
	return 1000000.0f;
    }

    /**
     * Cluster hypotheses this object currently supports.
     */
    public DList m_supported_hypotheses  = new DList ();
    public ISimpleCluster m_top_level_supported_cluster;

    public DList clearSupportedHypotheses () {
	// Returns the new empty list it installs.
	return m_supported_hypotheses = new DList ();
    }

    public DList getSupportedHypotheses () {
	return m_supported_hypotheses;
    }

    public void addSupportedHypothesis (ISimpleCluster ic) {
	// No duplicate check; adding the same hypothesis twice stores it twice.
	m_supported_hypotheses.add(ic);
    }

    public void removeSupportedHypothesis (ISimpleCluster ic) {
	m_supported_hypotheses.remove(ic);
    }



    // ----------------------------------------------------------------
    // ---------- BEGIN get FFOs from IpointObjects -------------------
    // ----------------------------------------------------------------

public static DList objectsLocsToFlowFieldObjects (DList object_list) {
	// Makes plain point FFOs (SHAPE_POINT) from any mix of objects. The checks run in order
	// IPoint, ITokenLoc, Bitmap; objects matching none are skipped silently.
	DList ffo_list = new DList();
	Enumeration iterator = object_list.elements();
	while (iterator.hasMoreElements()) {
	    Object object = iterator.nextElement();
	    if (object instanceof IPoint) {
		IPoint ipoint = (IPoint) object;
		FlowFieldObject ffo = new FlowFieldObject(ipoint.getXf(),ipoint.getYf());
		ffo_list.add(ffo);
	    }
	    else if (object instanceof ITokenLoc) {
		ITokenLoc itoken_loc = (ITokenLoc) object;
		FlowFieldObject ffo = new FlowFieldObject(itoken_loc.getXLoc(),itoken_loc.getYLoc());
		ffo_list.add(ffo);
	    }

	    else if (object instanceof Bitmap) {
		Bitmap bitmap = (Bitmap) object;
		// A bitmap is represented by its centre: x + width / 2, y + height / 2.
		FlowFieldObject ffo = new FlowFieldObject(bitmap.getX() + bitmap.getWidth()/2.0f,bitmap.getY() + bitmap.getHeight()/2.0f);
		ffo_list.add(ffo);
	    }

	}	
    return ffo_list;
}

/**
 * Must run on every FFO before Voronoi ridge segments are added, since the lists start out null.
 */
public static void clearFFOsVoronoiRidgeSegmentLinks (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while(iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.clearVoronoiRidgeSegmentLinks();
	}
}

    // Part of IVoronoiRidgeSegment interface

    public transient DList m_vrs_linked_objects;
    /**
     * Transient, so these lists are left out of Java serialization and are null until
     * clearVoronoiRidgeSegmentLinks runs.
     */
    public transient DList m_internal_vrs_list;
    /**
     * Ridge segments between this and another FFO; stuffNeighborDistArray sorts this list in place
     * by direction.
     */
    public transient DList m_external_vrs_list;

/**
 * reset the vrs adjiacency links to nothing.
 */
    public void clearVoronoiRidgeSegmentLinks () {
	// The internal list is reset as well.
	m_internal_vrs_list = new DList();
	// The external list and the linked-object list are reset together, so the linked objects stay
	// consistent with the external segments.
	m_external_vrs_list = new DList();
	m_vrs_linked_objects = new DList();
	// A freshly cleared object is its own top-level supported cluster.
	m_top_level_supported_cluster = this;
    }

/**
 * add a VRS to the current internal list
 *
 * @param vrs a VoronoiRidgeSegment
 */
    public void addInternalVoronoiRidgeSegment (VoronoiRidgeSegment vrs) {
	m_internal_vrs_list.add(vrs);
    }

/**
 * Stores the segment and records whichever endpoint is not this as a linked object. For a segment
 * with m_ffo1 == this, m_ffo2 is linked. If neither end is this, the segment is still stored but
 * nothing is linked.
 */
public void addExternalVoronoiRidgeSegment (VoronoiRidgeSegment vrs) {
	m_external_vrs_list.add(vrs);
	if (vrs.m_ffo1 == this) {
	    addVRSLinkedObject(vrs.m_ffo2);
	}
	else if (vrs.m_ffo2 == this) {
	    addVRSLinkedObject(vrs.m_ffo1);
	}
	else {
	    DebugOutput.println("adding External vrs " + vrs.toString() + " to FlowFieldObject " + this.toString() + " but neither vrs.m_ffo1 or vrs.m_ffo2 is " + this.toString());
	}
    }

/**
 * internal list of VRSs
 *
 * @return a DList - queue of VRSs
 */
    public DList getInternalVoronoiRidgeSegments () {
	return m_internal_vrs_list;
    }

/**
 * external list of VRSs
 *
 * @return a DList - queue of VRSs
 */
    public DList getExternalVoronoiRidgeSegments () {
	return m_external_vrs_list;
    }

/**
 * mark that this has been linked through a voronoi ridge segment to the given guy
 *
 * @param object an IVoronoiRidegSegment
 */
    public void addVRSLinkedObject (IVoronoiRidgeSegment object) {
	// contains keeps each linked object unique; it is a linear scan.
	if (!m_vrs_linked_objects.contains(object)) m_vrs_linked_objects.add(object);
    }
    
/**
 * things connected with voronoi ridge segments uses a list of IVoronoiRidgeSegments
 *
 * @return a DList - list of linked IVoronoiRidgeSegments
 */
    public DList getVRSLinkedObjects () {
	return m_vrs_linked_objects;
    }

/**
 * (type) -- float [] array contains fraction VRS endpoints with the following range of sides.
 *
 * @return a float[] - fraction VRS endpoints with the following range of sides
 */
    public float [] getCompleteVRSSNDistHistogram () {
	// Null until figureCompleteVRSSNDistanceHistogram has run successfully.
	return m_complete_vrs_sndist_histogram;
    }

/**
 * vrs side vote distance hist table, normalized to sum to 1. 
 *
 * @return a float[] - sum to 1.
 */
    public float [] getNormalizedCompleteVRSSNDistHistogram () {
	// The 50-element normalized copy made by figureCompleteVRSSNDistanceHistogram.
	return m_normalized_complete_vrs_sndist_histogram;
    }

    /**
     * Every element of bo_list must be a BitmapObject.
     */
    public static void consolidateBOsVoronoiRidgeSegmentsIntoBOLinks (DList bo_list) {
	Enumeration iterator = bo_list.elements();
	while (iterator.hasMoreElements()) {
	    BitmapObject bo = (BitmapObject) iterator.nextElement();
	    bo.consolidateVoronoiRidgeSegmentsIntoBOLinks();
	}
    }

    /**
     * Static switch shared by all instances.
     */
    public static boolean explain_ffo_links = false;
    public static void setExplainFFOLinks(boolean val) {
	explain_ffo_links = val;
    }

public void printBOVRSLinks () {
    // getRelationsOfType comes from the superclass and is looked up by type name.
    OrderedSet links = getRelationsOfType("BitmapObjectVoronoiRidgeSegmentLink");
    Enumeration iterator = links.elements();
    while (iterator.hasMoreElements()) {
	BitmapObjectVoronoiRidgeSegmentLink link  = (BitmapObjectVoronoiRidgeSegmentLink) iterator.nextElement();
	link.describe();
    }
}

/**
 * collect the chain of parent clusters above this one, printing each
 *
 * @return a DList - the parent clusters, nearest first
 */
    public DList gatherAncestors () {
	// Requires a parent: the first toString call has nothing to work on when getParent returns
	// null. Every ancestor must be a SimpleBitmapObjectProximityCluster, or the cast throws.
	DList list = new DList();
	SimpleBitmapObjectProximityCluster sbopc  = (SimpleBitmapObjectProximityCluster) getParent();
	list.add(sbopc);
	DebugOutput.println(sbopc.toString() + " " + sbopc.getSupportAtoms().size() + " " + sbopc.getScore() + " " + sbopc.getNodeStability());
	// Walks parent links until one returns null; a cycle in the parent chain would never end.
	while (sbopc.getParent() != null) {
	    sbopc = (SimpleBitmapObjectProximityCluster) sbopc.getParent();
	    list.add(sbopc);
	    DebugOutput.println(sbopc.toString() + " " + sbopc.getSupportAtoms().size() + " " + sbopc.getScore() + " " + sbopc.getNodeStability());
	}
	return list;
    }

    /**
     * Kept symmetric by determinePreferredPairPartners, which adds each accepted pair to both
     * partners' lists.
     */
    public DList m_dl_preferred_pair_partners = new DList();
    /**
     * Set on FFOs already put into a chain, so collectChainsOfPreferredPairPartners starts each
     * chain once.
     */
    public boolean m_b_chain_collection_marker;
/**
 * Ellipse semi-major axis as a multiple of the pair distance.
 */
public static final float ms_local_orientation_pair_distance_ellipse_a_factor = 2.0f;
/**
 * Ellipse semi-minor axis as a multiple of the pair distance.
 */
public static final float ms_local_orientation_pair_distance_ellipse_b_factor = 1.0f;
    // ----------------- BEGIN chain code  ----------------
public void clearPreferredPairPartnersList () {
    m_dl_preferred_pair_partners = new DList();
}
public DList getPreferredPairPartners () {
    return m_dl_preferred_pair_partners;
}
public static void clearChainCollectionMarkers (DList ffo_list) {
    Enumeration iterator = ffo_list.elements();
    while (iterator.hasMoreElements()) {
	FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	ffo.m_b_chain_collection_marker = false;
    }
}
public static DList collectChainsOfPreferredPairPartners (DList ffo_list) {
    // Markers are cleared first, so chains are recollected from scratch on every call.
    clearChainCollectionMarkers(ffo_list);
    Enumeration iterator = ffo_list.elements();
    DList chain_list = new DList();
    while (iterator.hasMoreElements()) {
	FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	if (!ffo.m_b_chain_collection_marker) {
	    DList ppp_list = ffo.getPreferredPairPartners();
	    int nppps = ppp_list.size();
	    // FFOs with no partner belong to no chain.
	    if (nppps == 0) continue;
	    // FFOs with more than two partners are reported and skipped; they start no chain.
	    if (nppps > 2) {
		DebugOutput.println("wow, more than two preferred pair partners for " + ffo.toString());
		Util.printRawList(ffo.getPreferredPairPartners());
		continue;
	    }
	    if (nppps == 1) { // we are an end so just find the rest of the chain
		DList chain = new DList();
		ffo.m_b_chain_collection_marker = true;
		chain.add(ffo);
		// A one-partner FFO is a chain end, so one trace from it reaches the other end.
		tracePPPChain(ffo,ffo,(FlowFieldObject) ppp_list.at(0),chain);
		chain_list.add(chain);
		continue;
	    }
	    // two partners: we are in the middle, so trace both ways
	    DList chain = new DList();
	    ffo.m_b_chain_collection_marker = true;
	    chain.add(ffo);
	    // From a middle FFO, chain is [ffo, a1, ..., endA] after the first trace; reversing gives
	    // [endA, ..., a1, ffo], and the second trace appends b1, ..., endB, so the list reads end
	    // to end.
	    tracePPPChain(ffo,ffo,(FlowFieldObject) ppp_list.at(0),chain);
	    chain.reverse();
	    tracePPPChain(ffo,ffo,(FlowFieldObject) ppp_list.at(1),chain);
	    chain_list.add(chain);
	}
    }
    return chain_list;
}
/**
 * Recursive: appends next_ffo and moves on to its partner other than last_ffo. It stops at an end
 * (one partner), on reaching starting_ffo (a closed loop), or after printing when next_ffo has 0
 * or more than 2 partners or when neither partner is last_ffo. The recursion depth equals the
 * chain length.
 */
public static void tracePPPChain (FlowFieldObject starting_ffo, FlowFieldObject last_ffo, FlowFieldObject next_ffo,DList chain) {
    // Returning to the start means the chain is a closed loop.
    if (next_ffo == starting_ffo) return;
    DList ppps = next_ffo.getPreferredPairPartners();
    if (ppps.size() == 1) { // we are an end so we are done
	next_ffo.m_b_chain_collection_marker = true;
	chain.add(next_ffo);
	return;
    }
    if (ppps.size() == 2) { // we are in the middle keep on trucking
	// The partner equal to last_ffo is where the trace came from, so the walk continues through
	// the other one.
	if (ppps.at(0) == last_ffo) {
	    next_ffo.m_b_chain_collection_marker = true;
	    chain.add(next_ffo);
	    tracePPPChain(starting_ffo,next_ffo,(FlowFieldObject) ppps.at(1),chain);
	}
        else if (ppps.at(1) == last_ffo) {
	    next_ffo.m_b_chain_collection_marker = true;
	    chain.add(next_ffo); 
	    tracePPPChain(starting_ffo,next_ffo,(FlowFieldObject) ppps.at(0),chain);
	}
	else {
	    DebugOutput.println("tracePPPChain confused   starting_ffo: " + starting_ffo.toString() + " last_ffo: " + last_ffo.toString() + " next_ffo: " + next_ffo.toString() + "    ");
	    Util.printRawList(chain);
	}
    }
    else {
	DebugOutput.println("tracePPPChain found an ffo with 0 or > 2 preferred pair partners: " + next_ffo.toString() + "    ");
	Util.printRawList(ppps);
    }
}
public static void determineFFOsPreferredPairPartners (DList ffo_list) {
    Enumeration iterator = ffo_list.elements();
    while (iterator.hasMoreElements()) {
	FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	ffo.determinePreferredPairPartners();
    }
}
public static void viewFFOsPPPs (DList ffo_list, long mode) {
    Enumeration iterator = ffo_list.elements();
    while (iterator.hasMoreElements()) {
	FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	ffo.viewPPPs(mode);
    }
}
public void viewPPPs (long mode) {
    Enumeration iterator = m_dl_preferred_pair_partners.elements();
    while (iterator.hasMoreElements()) {
	FlowFieldObject partner_ffo = (FlowFieldObject) iterator.nextElement();
	s.M_viewLineSegment((ITokenLoc) this,(ITokenLoc) partner_ffo,mode);
    }
}
//Warning this does not prune it only adds
public DList determinePreferredPairPartners () {
    // Candidates are the VRS-linked objects, which must all be FlowFieldObjects.
    Enumeration iterator = m_vrs_linked_objects.elements();
    FlowFieldObject nearest = null;
    FlowFieldObject second_nearest = null;
    // Squared-distance sentinels: objects farther than sqrt(1e7) ≈ 3162 are never picked.
    float nearest_dist = 10000000f;
    float second_nearest_dist = 10000000f;
    while (iterator.hasMoreElements()) {
	FlowFieldObject itl_partner = (FlowFieldObject) iterator.nextElement();
	float this_dist = TokenGeometry.tokenDistanceSquaredToToken(this,itl_partner);
	// Keeps the two smallest: squared distances 25, 9, 16 in that order leave nearest 9 and second
	// 16.
	if (this_dist < nearest_dist) {
	    second_nearest_dist = nearest_dist;
	    second_nearest = nearest;
	    nearest_dist = this_dist;
	    nearest = itl_partner;
	}
	else if (this_dist < second_nearest_dist) {
	    second_nearest_dist = this_dist;
	    second_nearest = itl_partner;
	}
    }
    float [] ellipse_params;
    if (nearest != null) {
	// A candidate is accepted only if no other VRS-linked object of this FFO, nor of the
	// candidate, lies inside the ellipse around the pair.
	if (!m_dl_preferred_pair_partners.contains(nearest)) {
	    ellipse_params = figureEllipseParamsForPotentialPreferredPairPartners(this,nearest);
	    if (!objectMaraudsEllipse(ellipse_params,this,nearest,getVRSLinkedObjects())) {
		if (!objectMaraudsEllipse(ellipse_params,this,nearest,nearest.getVRSLinkedObjects())) {
		    if (!m_dl_preferred_pair_partners.contains(nearest)) m_dl_preferred_pair_partners.add(nearest);
		    // The link is recorded on both sides to keep the partner relation symmetric.
		    if (!nearest.getPreferredPairPartners().contains(this)) nearest.getPreferredPairPartners().add(this);
		}
	    }
	}
    }
    // The second nearest is tested with the same ellipse rule, so an FFO can gain up to two
    // partners per call.
    if (second_nearest != null) {
	if (!m_dl_preferred_pair_partners.contains(second_nearest)) {
	    ellipse_params = figureEllipseParamsForPotentialPreferredPairPartners(this,second_nearest);
	    if (!objectMaraudsEllipse(ellipse_params,this,second_nearest,getVRSLinkedObjects())) {
		if (!objectMaraudsEllipse(ellipse_params,this,second_nearest,second_nearest.getVRSLinkedObjects())) {
		    if (!m_dl_preferred_pair_partners.contains(second_nearest)) m_dl_preferred_pair_partners.add(second_nearest);
		    if (!second_nearest.getPreferredPairPartners().contains(this)) second_nearest.getPreferredPairPartners().add(this);
		}
	    }
	}	
    }
    return m_dl_preferred_pair_partners;
}

    /**
     * Returns true when any listed object other than t1 and t2 (compared by identity) lies
     * strictly inside the ellipse, that is, when its distances to the two foci add up to less than
     * params[4].
     */
    public static boolean objectMaraudsEllipse (float [] ellipse_params, ITokenLoc t1, ITokenLoc t2, DList nearby_object_list) {
	Enumeration iterator = nearby_object_list.elements();
	while (iterator.hasMoreElements()) {
	    ITokenLoc itl = (ITokenLoc) iterator.nextElement();
	    float mtx = itl.getXLoc();
	    float mty = itl.getYLoc();
	    if (itl != t1) {
		if (itl != t2) {
		    if ( (Fmath.sqrt(Fmath.square(mtx - ellipse_params[0]) + Fmath.square(mty - ellipse_params[1]) ) + 
			  Fmath.sqrt(Fmath.square(mtx - ellipse_params[2]) + Fmath.square(mty - ellipse_params[3]) ) ) < ellipse_params[4]) return true;
		}
	    }
	}
	return false;
    }

    /**
     * Returns [f1x, f1y, f2x, f2y, 2a]. With pair distance d, a = 2d, b = d and the focal offset
     * is sqrt(a² - b²) = sqrt(3) d. For d = 10: a = 20, b = 10, foci 17.32 from the midpoint, sum
     * limit 40.
     */
    public float [] figureEllipseParamsForPotentialPreferredPairPartners (ITokenLoc p1, ITokenLoc p2) {
	float [] ellipse_params = new float [5];
	// One Point is reused for both foci, so each focus is copied out before the next transform
	// overwrites it.
	Point point = new Point();
	float distance = TokenGeometry.tokenDistanceToToken(p1,p2);

	float ellipse_a = distance * ms_local_orientation_pair_distance_ellipse_a_factor;
	float ellipse_b = distance * ms_local_orientation_pair_distance_ellipse_b_factor;
	float ellipse_f = Fmath.sqrt(Fmath.square(ellipse_a) -  Fmath.square(ellipse_b));
	// This is the full major axis 2a, the focal-distance sum that marks the ellipse boundary.
	float ellipse_r = 2.0f * ellipse_a;

	float cx = (p1.getXLoc() + p2.getXLoc()) / 2.0f;  //ellipse center x and y  mid point between ffos
	float cy = (p1.getYLoc() + p2.getYLoc()) / 2.0f;

	// The x difference is reversed to match the screen-up angle convention. atan yields -π/2..π/2,
	// which is enough for an axis; a vertical pair divides by zero, giving ±infinity, and atan
	// returns ±π/2.
	float orientation = Fmath.atan((p2.getYLoc() - p1.getYLoc()) / (p1.getXLoc() - p2.getXLoc()));  //ellipse orientation from pair members

	// Places the local offset (0, +f) in the frame centred at the midpoint with that orientation
	// into image coordinates.
	Geometry.transformDXYToFrame(cx,cy,orientation,0f,ellipse_f,point);
	ellipse_params[0] = point.getXf();  //first focus
	ellipse_params[1] = point.getYf(); 

        Geometry.transformDXYToFrame(cx,cy,orientation,0f,-ellipse_f,point);
	ellipse_params[2] = point.getXf();  //second focus
	ellipse_params[3] = point.getYf();

	ellipse_params[4] = ellipse_r; //ellipse major radius

	return ellipse_params;
    }

    // ----------------------------------------------------------
    // ---------------------- END chaining code -----------------------------
    // ----------------------------------------------------------

    // ----------------- BEGIN ccwise and radial neighbor dist array code  ----------------

public static int m_N_NEIGHBOR_DIST_BINS = 40; // number of bins to divide in neigbor distance histogram array
/**
 * 2π / 40 ≈ 0.157 rad (9 degrees) per direction bin.
 */
public static float m_neighbor_dist_histogram_bin_width = 6.2831855f / m_N_NEIGHBOR_DIST_BINS;
/**
 * About 0.0785 rad; bin 0 covers directions within this of 0, on both sides of the 0/2π seam.
 */
public static float m_neighbor_dist_histogram_bin_halfwidth = m_neighbor_dist_histogram_bin_width / 2.0f;
/**
 * Indexed 0..39 by direction from this FFO, bin 0 centred on direction 0; filled by
 * stuffNeighborDistArray and read by interpretNeighborDistArray and
 * establishLocalEdgeAndBarProperties.
 */
public float [] m_neighbor_dist_array = null; //  a lookup table here that maps orientation (into the correct bins)  to distance 
/**
 * Gap filling writes this value plus 0, 1, 2 or 3 depending on which pass filled a gap wider than
 * 180 degrees, so the stored value shows which branch wrote it.
 */
public static final float M_NEIGHBOR_DIST_ARRAY_MAX_DIST = 1000.0f;  // the assumption is that nothing is farther than this from this ffo.
public static final float nonsense_large_dist = 1010101.0f;  // a large distance -- bigger than anything that would get stuffed in the array when disambiguating


/**
 * Requires each FFO's external ridge-segment list to be set, and interprets each array right after
 * filling it.
 */
public static void stuffFFOsNeighborDistArrays (DList ffo_list) {
    Enumeration iterator = ffo_list.elements();
    while (iterator.hasMoreElements()) {
	FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	ffo.stuffNeighborDistArray();
	ffo.interpretNeighborDistArray(false);
    }
}
/**
 * For each occupied direction bin, stores the shortest Delaunay link length among the ridge
 * segments in that bin. Empty bins between two occupied bins are filled from the circle through
 * this FFO and the two bounding neighbours, or with a large marker when the gap exceeds 180
 * degrees. The leading part of bin 0 and the wrap-around gap are done last.
 */
public void stuffNeighborDistArray () {
    VoronoiRidgeSegment ccw_vrs = null;
    VoronoiRidgeSegment best_vrs_in_first_nonempty_bin_beyond_bin_0 = null;
    int safety_count = 0;
    Circle circle = new Circle();
    float [] dist_passer = new float [1];
    int [] bin_passer = new int [1];
    int first_nonempty_bin_beyond_bin_0 = -1;

    if (m_neighbor_dist_array == null) m_neighbor_dist_array = new float [m_N_NEIGHBOR_DIST_BINS]; // don't bother initializing it to zero because everything will be overwritten

    // The direction comparator is static and shared, so its reference object must be set right
    // before each sort.
    VoronoiRidgeSegment.m_VRSDC_direction_comparator.setRefObject(this);
    // Sorts the external list in place; later passes depend on increasing direction order.
    Sorting.sort(m_external_vrs_list,VoronoiRidgeSegment.m_VRSDC_direction_comparator);


    // Walk the vrses in direction order: skip those in bin 0 at the start of the list,
    // take the nearest vrs of each nonempty bin and fill the empty bins between two
    // neighboring nonempty bins from a circle through both neighbors and this object.
    // Bin 0 and the wrap-around gap are done last.

    int cw_bin_index;

    DListIterator vrs_list_ptr = m_external_vrs_list.begin();
    // On an empty list the array keeps its previous contents; a freshly allocated one stays all
    // zero.
    if (!vrs_list_ptr.hasMoreElements()) { //should never happen
	DebugOutput.println("!!!! StuffNeighborDistArray " + this.toString() + " vrs_list_ptr has no more elements and we haven't even started");
	return;
    }
    VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) vrs_list_ptr.get();
    // Direction in radians, compared against limits in 0..2π.
    float vrs_dir = vrs.getDirToObject_0_to_360(this);
    // skip past bin 0 on this side
    safety_count = 0;
    // Segments just counterclockwise of 0 belong to bin 0; they are skipped here and handled after
    // the main pass together with those just below 2π.
    while (vrs_dir < m_neighbor_dist_histogram_bin_halfwidth) { // still in bin 0 on this side
	vrs_list_ptr.advance();
	if (vrs_list_ptr.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) vrs_list_ptr.get();
	    vrs_dir = vrs.getDirToObject_0_to_360(this);
	}
	else { //find first bin did not have any more
	    DebugOutput.println("!!!! StuffNeighborDistArray " + this.toString() + " vrs_list_ptr has no more elements and we haven't found the first bin");
	    return;
	}
	// Hard stop after about 990 skipped segments.
	if (safety_count++ > 990) {
	    DebugOutput.println("!!!! StuffNeighborDistArray safety_count overflow A for " + this.toString());
	    return;
	}
    }
    if (!vrs_list_ptr.hasMoreElements()) {
	DebugOutput.println("!!!! StuffNeighborDistArray " + this.toString() + " vrs_list_ptr has no more elements and we have only found the first bin");
	return;
    }

    // vrs_list_ptr is now ready to sort into the bins beyond bin 0
    float bin_0_dist = nonsense_large_dist;
    // Consumes every segment of the first bin past bin 0 and leaves the iterator at the next bin's
    // first segment.
    VoronoiRidgeSegment cw_vrs = chooseNearestVRSInBin(vrs_list_ptr,bin_passer,dist_passer);
    cw_bin_index = bin_passer[0];
    int ccw_bin_index;
    m_neighbor_dist_array[cw_bin_index] = dist_passer[0];
    while(vrs_list_ptr.hasMoreElements()) {
	// Remembered so the gap from the last bin back round to this one can be filled at the end.
	if (best_vrs_in_first_nonempty_bin_beyond_bin_0 == null) {
	    best_vrs_in_first_nonempty_bin_beyond_bin_0 = cw_vrs;
	    first_nonempty_bin_beyond_bin_0 = cw_bin_index;
	}

	// find the ccw by searching neighbors
	ccw_vrs = chooseNearestVRSInBin(vrs_list_ptr,bin_passer,dist_passer);
	ccw_bin_index = bin_passer[0];
	// Index 40 means a direction of at least 2π minus the half width, that is, the clockwise half
	// of bin 0. For direction 6.25: (int)(40 * 6.3285 / 6.2832) = 40.
	if (ccw_bin_index == m_N_NEIGHBOR_DIST_BINS) { // wrapped around into bin 0
	    bin_0_dist = dist_passer[0];
	    break;
	}
	m_neighbor_dist_array[ccw_bin_index] = dist_passer[0]; // fill this one in directly

	// Adjacent bins leave nothing to fill.
	if (ccw_bin_index > cw_bin_index + 1) {
	    // More than 20 empty bins means no neighbour in over 180 degrees, so the gap gets the
	    // fixed marker distance instead of a circle fit.
	    if (ccw_bin_index - cw_bin_index > m_N_NEIGHBOR_DIST_BINS / 2) { // a gap wider than 180 degrees
		for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++)       m_neighbor_dist_array[bin_index] = M_NEIGHBOR_DIST_ARRAY_MAX_DIST;
		cw_vrs = ccw_vrs;
		cw_bin_index = ccw_bin_index;
		continue;
	    }
	    // The other end of each bounding segment is the neighbour used for the circle.
	    IPoint cw_object = cw_vrs.m_ffo1 == this ? cw_vrs.m_ffo2 : cw_vrs.m_ffo1;
	    IPoint ccw_object = ccw_vrs.m_ffo1 == this ? ccw_vrs.m_ffo2 : ccw_vrs.m_ffo1;
	    Geometry.fitCircleToThreePoints(ccw_object,this,cw_object,circle);
	    // Direction from this FFO to the circle centre, in the same screen-up convention (y
	    // reversed).
	    float circle_center_dir = Fmath.atan2(getYf() - circle.getYf(),circle.getXf() - getXf());
	    float radius_squared = Fmath.square(circle.getRadius());
	    float bin_dir,dist,theta,phi;
	    for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++) {

		bin_dir = neighborDistBinIndexToDir(bin_index);

		theta = circle_center_dir - bin_dir;
		phi = 3.1415927f - 2f * theta;
		// This FFO lies on the circle, so the chord from it toward bin_dir has length 2R
		// cos(theta); the formula sqrt(2R²(1 - cos(π - 2θ))) equals that. With R = 50: θ = 0 gives
		// 100 and θ = 60 degrees gives 50.
		dist =  Fmath.sqrt(2f * radius_squared * (1f - Fmath.cos(phi)));
		m_neighbor_dist_array[bin_index] = dist;
	    }
	}
	cw_vrs = ccw_vrs;
	cw_bin_index = ccw_bin_index;
    }

    // now pick the nearest of the bin 0 vrses at the start of the list
    vrs_list_ptr = m_external_vrs_list.elements();
    // Restarts at the list head to rescan the leading bin-0 segments; bin 0 takes the minimum of
    // these and any wrapped segment found above.
    vrs = (VoronoiRidgeSegment) vrs_list_ptr.get();
    vrs_dir = vrs.getDirToObject_0_to_360(this);
    while (vrs_dir < m_neighbor_dist_histogram_bin_halfwidth) {
	float vrs_dist = vrs.getDelLinkLength();
	if (vrs_dist < bin_0_dist) {
	    bin_0_dist = vrs_dist;
	    // The nearest bin-0 segment becomes the bounding neighbour for both gaps around bin 0.
	    ccw_vrs = vrs;
	}
	vrs_list_ptr.advance();
	if (vrs_list_ptr.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) vrs_list_ptr.get();
	    vrs_dir = vrs.getDirToObject_0_to_360(this);
	}
	else {
	    break;
	}
    }
    // Bin 0 is empty: a single gap runs from the last occupied bin to the first occupied bin past
    // 0, using indices above 39 taken mod 40. With cw = 35 and first = 3, ccw = 43 and bins 36..39
    // and 0..2 are filled.
    if(bin_0_dist == nonsense_large_dist) {
	ccw_bin_index = m_N_NEIGHBOR_DIST_BINS + first_nonempty_bin_beyond_bin_0;
	ccw_vrs = best_vrs_in_first_nonempty_bin_beyond_bin_0;
	if (ccw_bin_index > cw_bin_index + 1) {
	    if (ccw_bin_index - cw_bin_index > m_N_NEIGHBOR_DIST_BINS / 2) {
		for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++)       m_neighbor_dist_array[bin_index % m_N_NEIGHBOR_DIST_BINS] = M_NEIGHBOR_DIST_ARRAY_MAX_DIST + 1f;
		return;
	    }
	    IPoint cw_object = cw_vrs.m_ffo1 == this ? cw_vrs.m_ffo2 : cw_vrs.m_ffo1;
	    IPoint ccw_object = ccw_vrs.m_ffo1 == this ? ccw_vrs.m_ffo2 : ccw_vrs.m_ffo1;
	    Geometry.fitCircleToThreePoints(ccw_object,this,cw_object,circle);
	    float circle_center_dir = Fmath.atan2(getYf() - circle.getYf(),circle.getXf() - getXf());
	    float radius_squared = Fmath.square(circle.getRadius());
	    float bin_dir,dist,theta,phi;
	    for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++) {
		bin_dir = neighborDistBinIndexToDir(bin_index);
		theta = circle_center_dir - bin_dir;  
		phi = 3.1415927f - 2f * theta;
		dist =  Fmath.sqrt(2f * radius_squared * (1f - Fmath.cos(phi)));
		m_neighbor_dist_array[bin_index % m_N_NEIGHBOR_DIST_BINS] = dist;
	    }	    
	}
    }
    else {
	// Bin 0 is occupied: close the gap from the last occupied bin up to it (as index 40), then the
	// gap from it to the first occupied bin past 0.
	m_neighbor_dist_array[0] = bin_0_dist;
	ccw_bin_index = m_N_NEIGHBOR_DIST_BINS;
	if (ccw_bin_index > cw_bin_index + 1) {
	    if (ccw_bin_index - cw_bin_index > m_N_NEIGHBOR_DIST_BINS / 2) {
		for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++)       m_neighbor_dist_array[bin_index % m_N_NEIGHBOR_DIST_BINS] = M_NEIGHBOR_DIST_ARRAY_MAX_DIST + 2f;
	    }
	    else {
		IPoint cw_object = cw_vrs.m_ffo1 == this ? cw_vrs.m_ffo2 : cw_vrs.m_ffo1;
		IPoint ccw_object = ccw_vrs.m_ffo1 == this ? ccw_vrs.m_ffo2 : ccw_vrs.m_ffo1;
		Geometry.fitCircleToThreePoints(ccw_object,this,cw_object,circle);
		float circle_center_dir = Fmath.atan2(getYf() - circle.getYf(),circle.getXf() - getXf());
		float radius_squared = Fmath.square(circle.getRadius());
		float bin_dir,dist,theta,phi;
		for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++) {
		    bin_dir = neighborDistBinIndexToDir(bin_index);
		    theta = circle_center_dir - bin_dir;
		    phi = 3.1415927f - 2f * theta;
		    dist =  Fmath.sqrt(2f * radius_squared * (1f - Fmath.cos(phi)));
		    m_neighbor_dist_array[bin_index % m_N_NEIGHBOR_DIST_BINS] = dist;
		}	    
	    }
	}
	// Second gap, from bin 0 to the first occupied bin past 0; the indices stay below 40, so no
	// wrap is needed.
	cw_bin_index = 0;
	cw_vrs = ccw_vrs;
	ccw_bin_index = first_nonempty_bin_beyond_bin_0;
	ccw_vrs = best_vrs_in_first_nonempty_bin_beyond_bin_0;
	if (ccw_bin_index > cw_bin_index + 1) {
	    if (ccw_bin_index - cw_bin_index > m_N_NEIGHBOR_DIST_BINS / 2) {
		for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++)       m_neighbor_dist_array[bin_index] = M_NEIGHBOR_DIST_ARRAY_MAX_DIST + 3f;
		return;
	    }
	    IPoint cw_object = cw_vrs.m_ffo1 == this ? cw_vrs.m_ffo2 : cw_vrs.m_ffo1;
	    IPoint ccw_object = ccw_vrs.m_ffo1 == this ? ccw_vrs.m_ffo2 : ccw_vrs.m_ffo1;
	    Geometry.fitCircleToThreePoints(ccw_object,this,cw_object,circle);
	    float circle_center_dir = Fmath.atan2(getYf() - circle.getYf(),circle.getXf() - getXf());
	    float radius_squared = Fmath.square(circle.getRadius());
	    float bin_dir,dist,theta,phi;
	    for (int bin_index = cw_bin_index + 1;bin_index < ccw_bin_index;bin_index++) {
		bin_dir = neighborDistBinIndexToDir(bin_index);
		theta = circle_center_dir - bin_dir;  
		phi = 3.1415927f - 2f * theta;
		dist =  Fmath.sqrt(2f * radius_squared * (1f - Fmath.cos(phi)));
		m_neighbor_dist_array[bin_index] = dist;
		
	    }	    
	}
    }
}

/**
 * Starting at the iterator's current segment, consumes every segment whose direction is below the
 * upper edge of that segment's bin and returns the one with the shortest Delaunay link. The bin
 * index and that length go out through the passers. The iterator is left at the next bin's first
 * segment, or exhausted.
 */
public VoronoiRidgeSegment chooseNearestVRSInBin (DListIterator vrs_list_ptr, int [] bin_passer, float [] best_dist_passer) {
    if (!vrs_list_ptr.hasMoreElements()) {
	DebugOutput.println("Error in gatherVRSsInBin: vrs_list_passer has no more elements");
    }
    VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) vrs_list_ptr.get();
    VoronoiRidgeSegment best_vrs = vrs;
    float best_dist = vrs.getDelLinkLength();
    float vrs_dist;
    float vrs_dir = vrs.getDirToObject_0_to_360(this);
    // For direction 0.30: (int)(40 * 0.3785 / 6.2832) = 2; the bin centre is 0.314 and the upper
    // limit 0.393.
    int bin_index = dirToNeighborDistBinIndex(vrs_dir);
    bin_passer[0] = bin_index;
    float bin_dir = neighborDistBinIndexToDir(bin_index);
    float current_bin_max_or = bin_dir + m_neighbor_dist_histogram_bin_halfwidth;
    // The wrap bin runs up to exactly 2π, so every remaining segment at the end of the list falls
    // into it.
    if(vrs_dir >= 6.2831855f - m_neighbor_dist_histogram_bin_halfwidth) current_bin_max_or = 6.2831855f;
    if (vrs_dir > current_bin_max_or) {
	DebugOutput.println("should not be in chooseNearest when we're already past the current_bin_max_or");
 	DebugOutput.println("starting chooseNearest this: " + toString() + " vrs: " + vrs.toString() + "best_dist: " + best_dist + " vrs_dir: " + vrs_dir + " bin_index: " + bin_index + " current_bin_max_or: " + current_bin_max_or);
	best_dist_passer[0] = best_dist; 
	s.pause();
	return best_vrs;
    }
    while (vrs_dir < current_bin_max_or) {
	vrs_dist = vrs.getDelLinkLength();
	if (vrs_dist < best_dist) {
	    best_dist = vrs_dist;
	    best_vrs = vrs;
	}
	vrs_list_ptr.advance();
	if (vrs_list_ptr.hasMoreElements()) {
	    vrs = (VoronoiRidgeSegment) vrs_list_ptr.get();
	    vrs_dir = vrs.getDirToObject_0_to_360(this);
	    bin_index = dirToNeighborDistBinIndex(vrs_dir);
	}
	else { 
	    best_dist_passer[0] = best_dist; 
	    return best_vrs;
	}
    }
    best_dist_passer[0] = best_dist; 
    return best_vrs;
}

// ----------Manages circularly myopic orientation distance storage and retrieval:
public static int dirToNeighborDistBinIndex(float  dir) {  //0f to 2*Pi
    return (int) (m_N_NEIGHBOR_DIST_BINS * (dir + m_neighbor_dist_histogram_bin_halfwidth) / 6.2831855f);  // centers the bin 0 at 0f
}
/**
 * Bin centre: bin 10 gives π/2 and bin 40 gives 2π.
 */
public static float neighborDistBinIndexToDir(int bin_index) {
    return bin_index * 6.2831855f / (float) m_N_NEIGHBOR_DIST_BINS;
}
/**
 * Draws a ray from this FFO to the stored distance in that bin's direction; y is subtracted so
 * angles run counterclockwise on screen.
 */
public void showBinDist (int bin_index, long color) {
    float or = neighborDistBinIndexToDir(bin_index);
    float dist= m_neighbor_dist_array[bin_index];
    float dx= dist * Fmath.cos(or);
    float dy= dist * Fmath.sin(or);
    s.M_viewLineSegment(getXf(),getYf(),getXf()+ dx,getYf()- dy,color);
}
public void drawNeighborDistArray () {
	drawNeighborDistArray(s.pink);
}
/**
 * Draws the distance array as a closed polygon, starting from bin 39 so the first edge joins it to
 * bin 0. If an interpretation exists it then draws the edge, bar and end segments from their
 * stored orientations and scales.
 */
public void drawNeighborDistArray (long mode_color) {
	Point ccw_point = new Point();
	Point cw_point = new Point();
	float bin_dir = neighborDistBinIndexToDir(m_N_NEIGHBOR_DIST_BINS - 1);
	float bin_dist = m_neighbor_dist_array[m_N_NEIGHBOR_DIST_BINS - 1];
	ccw_point.setX(getXf() + bin_dist * Fmath.cos(bin_dir));
	ccw_point.setY(getYf() - bin_dist * Fmath.sin(bin_dir));
	for (int bin_index = 0; bin_index < m_N_NEIGHBOR_DIST_BINS; bin_index++) {
	    cw_point.setX(ccw_point.getXf());
	    cw_point.setY(ccw_point.getYf());
	    bin_dir = neighborDistBinIndexToDir(bin_index);
	    bin_dist = m_neighbor_dist_array[bin_index];
	    ccw_point.setX(getXf() + bin_dist * Fmath.cos(bin_dir));
	    ccw_point.setY(getYf() - bin_dist * Fmath.sin(bin_dir));
	    s.M_viewLineSegment(cw_point,ccw_point,mode_color);
	}
	if (m_lobe_interpretation_vector != null) {
	    float best_edge_or = m_lobe_interpretation_vector[0];
	    float best_edge_max_scale = m_lobe_interpretation_vector[1];
	    float best_edge_val = m_lobe_interpretation_vector[2];
	    float best_bar_or = m_lobe_interpretation_vector[3];
	    float best_bar_max_scale = m_lobe_interpretation_vector[4];
	    float best_bar_val = m_lobe_interpretation_vector[5];
	    float best_end_or = m_lobe_interpretation_vector[6];
	    float best_end_max_scale = m_lobe_interpretation_vector[7];
	    float best_end_val = m_lobe_interpretation_vector[8];
	    // The edge segment is centred half its length along the edge direction, so it reaches from
	    // this FFO outward.
	    float x = getXf() + best_edge_max_scale * Fmath.cos(best_edge_or) / 2.0f;
	    float y = getYf() - best_edge_max_scale * Fmath.sin(best_edge_or) / 2.0f;
	    LSegment edge_ls = new LSegment(x,y,best_edge_or,best_edge_max_scale);
	    // The bar is centred on this FFO, with twice its scale as length.
	    LSegment bar_ls = new LSegment(getXf(),getYf(),best_bar_or,best_bar_max_scale*2.0f);
	    // The end segment is offset opposite its direction, so it lies behind this FFO.
	    x = getXf() - best_end_max_scale * Fmath.cos(best_end_or) / 2.0f;
	    y = getYf() + best_end_max_scale * Fmath.sin(best_end_or) / 2.0f;
	    LSegment end_ls = new LSegment(x,y,best_end_or,best_end_max_scale);
	    edge_ls.view(0L,s.blue);
	    bar_ls.view(0L,s.magenta);
	    end_ls.view(0L,s.green);
	}
}
/**
 * Recomputes the same endpoints as drawNeighborDistArray to unview them, so it must run before the
 * array or the interpretation vector changes.
 */
public void unDrawNeighborDistArray () {
	Point ccw_point = new Point();
	Point cw_point = new Point();
	float bin_dir = neighborDistBinIndexToDir(m_N_NEIGHBOR_DIST_BINS - 1);
	float bin_dist = m_neighbor_dist_array[m_N_NEIGHBOR_DIST_BINS - 1];
	ccw_point.setX(getXf() + bin_dist * Fmath.cos(bin_dir));
	ccw_point.setY(getYf() - bin_dist * Fmath.sin(bin_dir));
	for (int bin_index = 0; bin_index < m_N_NEIGHBOR_DIST_BINS; bin_index++) {
	    cw_point.setX(ccw_point.getXf());
	    cw_point.setY(ccw_point.getYf());
	    bin_dir = neighborDistBinIndexToDir(bin_index);
	    bin_dist = m_neighbor_dist_array[bin_index];
	    ccw_point.setX(getXf() + bin_dist * Fmath.cos(bin_dir));
	    ccw_point.setY(getYf() - bin_dist * Fmath.sin(bin_dir));
	    s.M_unViewLineSegment(cw_point,ccw_point);
	}
	if (m_lobe_interpretation_vector != null) {
	    float best_edge_or = m_lobe_interpretation_vector[0];
	    float best_edge_max_scale = m_lobe_interpretation_vector[1];
	    float best_edge_val = m_lobe_interpretation_vector[2];
	    float best_bar_or = m_lobe_interpretation_vector[3];
	    float best_bar_max_scale = m_lobe_interpretation_vector[4];
	    float best_bar_val = m_lobe_interpretation_vector[5];
	    float best_end_or = m_lobe_interpretation_vector[6];
	    float best_end_max_scale = m_lobe_interpretation_vector[7];
	    float best_end_val = m_lobe_interpretation_vector[8];
	    float x = getXf() + best_edge_max_scale * Fmath.cos(best_edge_or) / 2.0f;
	    float y = getYf() - best_edge_max_scale * Fmath.sin(best_edge_or) / 2.0f;
	    LSegment edge_ls = new LSegment(x,y,best_edge_or,best_edge_max_scale);
	    LSegment bar_ls = new LSegment(getXf(),getYf(),best_bar_or,best_bar_max_scale*2.0f);
	    x = getXf() - best_end_max_scale * Fmath.cos(best_end_or) / 2.0f;
	    y = getYf() + best_end_max_scale * Fmath.sin(best_end_or) / 2.0f;
	    LSegment end_ls = new LSegment(x,y,best_end_or,best_end_max_scale);
	    edge_ls.unView();
	    bar_ls.unView();
	    end_ls.unView();
	}
}
public static void mouseViewNeighborDistArrays () {
	iw = s.getInteractionPane();
	iw.setMouseFunction(viewNeighborDistArrayInvocationFunction);
	DebugOutput.println("in viewNeighborDistArray");
}
/**
 * Last FFO clicked; shared by the neighbour-distance and edge-strength viewers.
 */
public static FlowFieldObject last_view_ffo = null;
/**
 * On an FFO click: undraws the previous FFO, draws this one and prints its edge, bar and end
 * scores. It reads m_lobe_interpretation_vector, so interpretNeighborDistArray must have run for
 * that FFO.
 */
public static BinaryFunction viewNeighborDistArrayInvocationFunction = new BinaryFunction() {
	public Object execute (Object arg,Object arg2) {
	    MouseEvent ev = (MouseEvent) arg2;
	    DList args = (DList) arg;
	    FlowFieldObject ffo = null;
	    iw = s.getInteractionPane();
	    if (arg == null) return(null);
	    Object arg_object = args.at(0);
	    if (arg_object instanceof FlowFieldObject) {
		ffo = (FlowFieldObject) arg_object;
		if (last_view_ffo != null) last_view_ffo.unDrawNeighborDistArray();
		ffo.drawNeighborDistArray();
		DebugOutput.println(" edge: " + ffo.m_lobe_interpretation_vector[2] + " bar: " + ffo.m_lobe_interpretation_vector[5] + " end: " + ffo.m_lobe_interpretation_vector[8]) ;
		last_view_ffo = ffo;
	    }
	    return ffo;
	}
    };

public float distanceTo (float x, float y) {
    return Geometry.twoPointDistance(x,y,getXf(),getYf());
}

/**
 * Nine values in three triples for edge, bar and end: orientation, scale and score, in that order.
 */
public float [] m_lobe_interpretation_vector;

/**
 * Same sort as the first step of stuffNeighborDistArray.
 */
public void sortVRSs () {
    VoronoiRidgeSegment.m_VRSDC_direction_comparator.setRefObject(this);
    Sorting.sort(m_external_vrs_list,VoronoiRidgeSegment.m_VRSDC_direction_comparator);
}

/**
 * Tries each of the 40 bin directions as a centre, over four 10-bin (90-degree) sectors. N is
 * centred on the candidate direction, S is opposite it, and E and W lie on either side. Edge =
 * mean(N) / max(S), bar = min(mean N, mean S) / max(min E, min W), end = min(min N, min E, min W)
 * / min(S). The best centre for each score is kept; ties keep the earlier direction.
 */
public void interpretNeighborDistArray (boolean tell) {
	float best_edge_val = 0.0f;
	float best_edge_or = 0.0f;
	float best_edge_max_scale = 0.0f;
	float best_bar_val = 0.0f;
	float best_bar_or = 0.0f;
	float best_bar_max_scale = 0.0f;
	float best_end_val = 0.0f;
	float best_end_or = 0.0f;
	float best_end_max_scale = 0.0f;
	int N_start,E_start,S_start,W_start;
	int N_bin_0,E_bin_0,S_bin_0,W_bin_0;
	// 40 / 4 = 10 bins per sector.
	int quarter_dist = m_N_NEIGHBOR_DIST_BINS / 4;
	int eighth_dist = m_N_NEIGHBOR_DIST_BINS / 8;
 	int center_index = 0;
	// Offsets 35, 5, 15 and 25: N covers center-5..center+4 (centred on center), E center+5..+14,
	// S center+15..+24, W center+25..+34, all mod 40.
	N_bin_0 = (eighth_dist * 7);
	E_bin_0 = (eighth_dist * 1);
	S_bin_0 = (eighth_dist * 3);
	W_bin_0 = (eighth_dist * 5);
	N_start = center_index + N_bin_0;
	E_start = center_index + E_bin_0;
	S_start = center_index + S_bin_0;
	W_start = center_index + W_bin_0;
	
	// Call for each bin center
	for (;center_index < m_N_NEIGHBOR_DIST_BINS;center_index++,N_start++,E_start++,S_start++,W_start++) {
		// Each start advances by one per centre, so a single reset at 40 is enough.
		if (N_start == m_N_NEIGHBOR_DIST_BINS) N_start = 0;
		if (E_start == m_N_NEIGHBOR_DIST_BINS) E_start = 0;
		if (S_start == m_N_NEIGHBOR_DIST_BINS) S_start = 0;
		if (W_start == m_N_NEIGHBOR_DIST_BINS) W_start = 0;
		float N_min = 1000000.0f;
		float E_min = 1000000.0f;
		float W_min = 1000000.0f;
		float S_min = 1000000.0f;
		float S_max = 0.0f;
		float N_sum = 0.0f;
		float S_sum = 0.0f;
		if (tell) DebugOutput.println("center: " + center_index + " N_start: " + N_start + " E_start: " + E_start + " S_start: " + S_start + " W_start: " + W_start);
		//Support starts at center_index
		for(int i = 0,N_bin = N_start,E_bin = E_start,S_bin = S_start,W_bin = W_start;i < quarter_dist;i++,N_bin++,E_bin++,S_bin++,W_bin++) {
			// Sector bins also advance by one, so the same single reset wraps them.
			if (N_bin == m_N_NEIGHBOR_DIST_BINS) N_bin = 0;
			if (E_bin == m_N_NEIGHBOR_DIST_BINS) E_bin = 0;
			if (S_bin == m_N_NEIGHBOR_DIST_BINS) S_bin = 0;
			if (W_bin == m_N_NEIGHBOR_DIST_BINS) W_bin = 0;
			N_min = Fmath.min(N_min,m_neighbor_dist_array[N_bin]);
			E_min = Fmath.min(E_min,m_neighbor_dist_array[E_bin]);
			W_min = Fmath.min(W_min,m_neighbor_dist_array[W_bin]);
			S_min = Fmath.min(S_min,m_neighbor_dist_array[S_bin]);
			S_max = Fmath.max(S_max,m_neighbor_dist_array[S_bin]);
			N_sum += m_neighbor_dist_array[N_bin];
			S_sum += m_neighbor_dist_array[S_bin];
		}
		N_sum /= (float) quarter_dist;
		S_sum /= (float) quarter_dist;

		//Interpret support
		float edge_val = N_sum / S_max;
		// Example: N bins all 100 and S at most 25 gives an edge score of 4.
		if (edge_val > best_edge_val) {
			best_edge_val = edge_val;
			best_edge_or = neighborDistBinIndexToDir(center_index);
			best_edge_max_scale = N_sum;
			if (tell) DebugOutput.println("EDGE or: " + best_edge_or + " N_sum: " + N_sum + " S_max: " + S_max);
		}

		float bar_val = Fmath.min(N_sum,S_sum) / Fmath.max(E_min,W_min);
		if (bar_val > best_bar_val) {
			best_bar_val = bar_val;
			best_bar_or = neighborDistBinIndexToDir(center_index);
			best_bar_max_scale = Fmath.min(N_sum,S_sum);
			if (tell) DebugOutput.println("BAR or: " + best_bar_or + " N_sum: " + N_sum + " S_sum: " + S_sum + " E_min: " + E_min + " W_min: " + W_min);
		}
		
		float end_val = Fmath.min(N_min,Fmath.min(E_min,W_min)) / S_min;
		if (end_val > best_end_val) {
			best_end_val = end_val;
			best_end_or = neighborDistBinIndexToDir(center_index);
			best_end_max_scale = Fmath.min(E_min,W_min);
			if (tell) DebugOutput.println("END or: " + best_end_or + " N_min: " + N_min + " E_min: " + E_min + " W_min: " + W_min + " S_min: " + S_min);
		}

	}							
	// Allocated once and overwritten on every call.
	if (m_lobe_interpretation_vector == null) m_lobe_interpretation_vector = new float [9];
	m_lobe_interpretation_vector[0] = best_edge_or;
	m_lobe_interpretation_vector[1] = best_edge_max_scale;
	m_lobe_interpretation_vector[2] = best_edge_val;
	m_lobe_interpretation_vector[3] = best_bar_or;
	m_lobe_interpretation_vector[4] = best_bar_max_scale;
	m_lobe_interpretation_vector[5] = best_bar_val;
	m_lobe_interpretation_vector[6] = best_end_or;
	m_lobe_interpretation_vector[7] = best_end_max_scale;
	m_lobe_interpretation_vector[8] = best_end_val;
}

/**
 * Requires stuffed neighbour-distance arrays.
 */
public static void interpretFFOsNeighborDistArrays (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
		FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
		ffo.interpretNeighborDistArray(false);
	}
}

    // -------------------------------------------------------------
    // ----------------- END ccw neighbor dist array code. -------------------
    // -------------------------------------------------------------

    // --------- ---------------------------------------------------------------------------
    // --------- BEGIN  orientation distance edgel strength/perp bar strength array -----
    // -------------------------------------------------------------------------------------


    // Bins over distance and direction for the edge strength array.
    //
    public static int m_n_eb_distance_bins = 15;
    /**
     * 36 direction bins spanning the full circle, unlike the 180-degree histogram above.
     */
    public static int m_n_eb_or_bins = 36;
    /**
     * 36 x 15 = 540 cells, indexed dist_bin * m_n_eb_or_bins + dir_bin.
     */
    public static int m_eb_array_size = m_n_eb_or_bins * m_n_eb_distance_bins;

    public static float m_min_eb_bin_distance = 20f;
    /**
     * The edge-strength array reaches out to 500, farther than the 200 of the histogram.
     */
    public static float m_max_eb_bin_distance = 500.0f;

    public static float m_eb_bin_dor = 3.1415927f / m_n_eb_or_bins;
  
    public static float m_b_eb_min = Fmath.log(m_min_eb_bin_distance); 
    /**
     * Adjacent distance bins differ by a factor of (500 / 20)^(1/14) ≈ 1.258.
     */
    public static float m_eb_q = (Fmath.log(m_max_eb_bin_distance) - m_b_eb_min) / (m_n_eb_distance_bins - 1);

    /**
     * Filled by establishLocalEdgeAndBarProperties and clamped to 0..1.
     */
    public float [] m_or_dist_edge_strength_array;
    public float [] m_or_dist_bar_strength_array;

    /**
     * 20 gives bin 0, 500 gives bin 14, and 100 gives log(5) / log(25) * 14 = 7; the result is
     * clamped to 0..14.
     */
    public static int distToEBBin(float distance) {
	float f_bin = (Fmath.log(distance) - m_b_eb_min) / m_eb_q;

	//Lets take the round function too
	int i_bin = Fmath.round(f_bin);

	i_bin = Fmath.max(0,Fmath.min(m_n_eb_distance_bins-1,i_bin));

	return i_bin;
    }


    /**
     * Inverse at bin centres: bin 7 gives 100.
     */
    public static float binToEBDist(float dist_bin) {
	float distance = Fmath.exp((m_eb_q * dist_bin) + m_b_eb_min);
	return distance;
    }


    /**
     * After Fmath.within_180_Bounds, maps -π..π linearly onto 0..35 with rounding: -π/2 gives
     * round(8.75) = 9 and π/2 gives round(26.25) = 26. Both -π and π are end bins (0 and 35).
     */
    public static int orTo360Bin (float or) {
	or = Fmath.within_180_Bounds(or);
	int bin = Fmath.round((or + 3.1415927f) / 6.2831855f * (float) (m_n_eb_or_bins - 1));
	return bin;
    }


    /**
     * Inverse of orTo360Bin: bins are 2π / 35 apart, starting from -π at bin 0.
     */
    public static float binTo360Or (float or_bin) {
	float or = (or_bin / (float) (m_n_eb_or_bins - 1)) * 6.2831855f - 3.1415927f;
	return or;
    }

/**
 * stuff the edge an dbar arrays for everybody
 * @param ffo_list a DList
 */
public static void establishFFOsLocalEdgeAndBarProperties (DList ffo_list) {
	Enumeration iterator = ffo_list.elements();
	while (iterator.hasMoreElements()) {
	    FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
	    ffo.establishLocalEdgeAndBarProperties();
	}
}

    /**
     * Null until stuffEdgeCompatibleFFOs runs.
     */
    public DList m_edge_compatible_FFOs = null;
    public static final float INTERNAL_EDGE_LENGTH_SUM_SPINE_LENGTH_SUM_RATIO_THRESHOLD = 0.2f;
    public static final float ASPECT_RATIO_THRESHOLD_FOR_INTERNAL_LINKS_SUFFICIENT = 0.5f;

    /**
     * When 0 or more, every cell is overwritten with this value after the support votes and before
     * the vetoes, so only the vetoes and clipping shape the result.
     */
    public static int show_veto_val = -1;
    public static void setShowVeto(int val) {
	show_veto_val = val;
    }

    /**
     * Turns the veto pass of establishLocalEdgeAndBarProperties on or off for all instances.
     */
    public static boolean veto_p = true;
    public static void setVeto(boolean val) {
	veto_p = val;
    }


    /**
     * Static, although it is set through an instance method; it selects the one segment whose
     * votes are printed.
     */
    public static VoronoiRidgeSegment tell_vrs = null;
    public void setTellVRS (VoronoiRidgeSegment vrs) {
	tell_vrs = vrs;
    }

/**
 * Each external neighbour casts support over about ±90 degrees around the direction away from it,
 * cosine weighted, from its link-length bin outward. It then casts a cosine-weighted veto over
 * about ±90 degrees toward itself across the same distance range. The sum is clipped to 0..1, and
 * in each direction cells at or beyond the neighbour-distance array's value are zeroed.
 */
public void establishLocalEdgeAndBarProperties () {

	// Reuses the array when it exists, zeroing it first, since votes accumulate.
	if (m_or_dist_edge_strength_array != null) {
	    for (int i = 0;i < m_eb_array_size;i++) m_or_dist_edge_strength_array[i] = 0.0f;
	}
	else {
	    m_or_dist_edge_strength_array = new float [m_eb_array_size];
	}

	// The direction loop runs i = 0..18, so 19 bins from center-9 to center+9, about ±90 degrees
	// at 10 degrees per bin.
	int half_n_eb_or_bins = m_n_eb_or_bins / 2;

	//Put in support
	Enumeration iterator = getExternalVoronoiRidgeSegments().elements();
	while (iterator.hasMoreElements()) {
	    VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) iterator.nextElement();
	    float vrs_dist = vrs.getDelLinkLength();
	    float vrs_dir = vrs.getDirToObject_0_to_360(this);
	    // Support goes to the side facing away from the neighbour.
	    float opposite_vrs_dir = Fmath.within_360_Bounds(vrs_dir + 3.1415927f);
	    int min_dist_bin = distToEBBin(vrs_dist);
	    int center_dir_bin = orTo360Bin(opposite_vrs_dir);
	    int starting_dir_bin = center_dir_bin - m_n_eb_or_bins / 4;
	    // Starting bins below 0 are wrapped once; the loop wraps upward by 36.
	    if (starting_dir_bin < 0) starting_dir_bin += m_n_eb_or_bins;
	    for(int i = 0,dir_bin = starting_dir_bin;i <= half_n_eb_or_bins;i++,dir_bin++) {
		if (dir_bin >= m_n_eb_or_bins) dir_bin -= m_n_eb_or_bins;
		float phi = Fmath.within_180_Bounds(binTo360Or(dir_bin) - opposite_vrs_dir);
		float strength_at_dir = Fmath.max(0f,(Fmath.cos(phi)));
		for (int dist_bin = min_dist_bin;dist_bin < m_n_eb_distance_bins;dist_bin++) {
		    float dist = binToEBDist(dist_bin);
		    // Ramps from 0 at the link length to 1 at twice that: for a link of 50, a bin at 75
		    // gets 0.5 and one at 100 or beyond gets 1. Bins below the link length get 0.
		    float dist_strength_factor = Fmath.max(0f,Fmath.min(1f,(dist - vrs_dist) / (vrs_dist))); 
		    float strength = strength_at_dir * dist_strength_factor;
		    m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] += strength;
		    if (vrs == tell_vrs) {
			DebugOutput.println("vrs: " + vrs.toString() + " vrs_dist: " + dist + " dir_bin: " + dir_bin + " dir_bin_dir: " + binTo360Or(dir_bin) + " vrs_dir: " + vrs_dir + " opposite_vrs_dir: " + opposite_vrs_dir + " phi: " + phi + " strength_at_dir: " + strength_at_dir + " dist_bin: " + dist_bin + " dist: "+ dist + " dist_strength_factor: " + dist_strength_factor + " strength: " + strength);
		    }
		}
	    }
	}
	if (show_veto_val > -1) {
	    for (int dir_bin = 0;dir_bin < m_n_eb_or_bins;dir_bin++) {
		for (int dist_bin = 0;dist_bin < m_n_eb_distance_bins;dist_bin++) {
		    m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] = show_veto_val;
		}
	    }
	}

	//Put in vetos
	if (veto_p) {
	    iterator = getExternalVoronoiRidgeSegments().elements();
	    while (iterator.hasMoreElements()) {
		VoronoiRidgeSegment vrs = (VoronoiRidgeSegment) iterator.nextElement();
		float vrs_dist = vrs.getDelLinkLength();
		float vrs_dir = vrs.getDirToObject_0_to_360(this);

		int min_dist_bin = distToEBBin(vrs_dist);
		int center_dir_bin = orTo360Bin(vrs_dir);
		int starting_dir_bin = center_dir_bin - m_n_eb_or_bins / 4;
		if (starting_dir_bin < 0) starting_dir_bin += m_n_eb_or_bins;
		for(int i = 0,dir_bin = starting_dir_bin;i <= half_n_eb_or_bins;i++,dir_bin++) {
		    if (dir_bin >= m_n_eb_or_bins) dir_bin -= m_n_eb_or_bins;
		    float phi = Fmath.within_180_Bounds(binTo360Or(dir_bin) - vrs_dir);
		    // Each neighbour subtracts up to 1 per cell in its own direction; after clipping, one
		    // veto can cancel up to a full unit of support there.
		    float veto_strength_at_dir = Fmath.max(0f,(Fmath.cos(phi)));
		    for (int dist_bin = min_dist_bin;dist_bin < m_n_eb_distance_bins;dist_bin++) {
			m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] -= veto_strength_at_dir;
		    }
		}
	    }
	}
	
	//Now clean the map a little. 
	for (int i=0;i<m_eb_array_size;i++)  m_or_dist_edge_strength_array[i] = Fmath.max(0.0f,Fmath.min(1.0f,m_or_dist_edge_strength_array[i]));

	// Directions from binTo360Or run over -π..π and are shifted into 0..2π for the
	// neighbour-distance bins; % 40 folds index 40 into bin 0. dir_bin 0 (-π) becomes π and maps
	// to bin 20.
	for (int dir_bin = 0;dir_bin < m_n_eb_or_bins;dir_bin++) {
	    //Convert to a direction from 0 to 2pi and zero everything beyond the neighbor distance in that direction
	    float dir = binTo360Or(dir_bin);
	    float veto_dir = dir;
	    if (veto_dir < 0f) veto_dir += 6.2831855f;
	    int neighbor_dist_bin_index = dirToNeighborDistBinIndex(veto_dir) % m_N_NEIGHBOR_DIST_BINS;
	    float min_neighbor_veto_dist = m_neighbor_dist_array[neighbor_dist_bin_index];
	    int min_veto_dist_bin = distToEBBin(min_neighbor_veto_dist);
	    // Zeroes from the bin holding the neighbour distance outward; since distToEBBin rounds,
	    // the cell containing that distance is zeroed too.
	    for (int dist_bin = min_veto_dist_bin;dist_bin < m_n_eb_distance_bins;dist_bin++) m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] = 0f;
	}

}

public Bitmap edgeDistStrengthArrayToBitmap () {
	return edgeDistStrengthArrayToBitmap(m_or_dist_edge_strength_array);
}

public static Bitmap edgeDistStrengthArrayToBitmap (float [] array) {
	// Scaling uses the maximum of the first m_eb_array_size values only.
	float max_value = ArrayUtils.maxValueIn1dArray(array,0,m_eb_array_size);
	float scaling_factor = 255f/max_value;

	int [] int_array = new int [m_eb_array_size];

	//Create the c_image
	for (int i = 0; i < m_eb_array_size; i++) {
	    byte byte_val = (byte) (int) Fmath.max(0.0f,Fmath.min(255.0f,Fmath.round(array[i] * scaling_factor)));
	    //Just display the grey level
	    int int_val = 0x00ff & byte_val;
	    int final_int_val = 0xff000000 | (int_val << 16) | (int_val << 8) | int_val;
	    int_array[i] = final_int_val;
	}
	
	// Same grey packing as histTableToBitmap, with the 36 direction bins and the 15 distance bins
	// as the image dimensions.
	AlphaColorImage2 aci2 = new AlphaColorImage2 (int_array,m_n_eb_or_bins,m_n_eb_distance_bins);

	Bitmap bitmap = new Bitmap(aci2,100.0f,100.0f);
	
	return bitmap;
}

/**
 * Strongest edge value over all distances in the bin for dir.
 */
public float maxEdgeStrengthAtOr (float dir) {
	int dir_bin = orTo360Bin(dir);
	float max_strength = 0.0f;
	for (int dist_bin = 0;dist_bin < m_n_eb_distance_bins;dist_bin++) {
	    max_strength = Fmath.max(max_strength,m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin]);
	}
	return max_strength;
}

    //Passer return
public float maxEdgeStrengthAtOr (float dir, float [] dist_passer) {
	int dir_bin = orTo360Bin(dir);
	float max_strength = 0.0f;
	int dist_bin_at_max_strength = 0;

	for (int dist_bin = 0;dist_bin < m_n_eb_distance_bins;dist_bin++) {
	    if (m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] >= max_strength) {
		max_strength = m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin];
		dist_bin_at_max_strength = dist_bin;
	    }
	}

	dist_passer[0] = binToEBDist(dist_bin_at_max_strength);
	return max_strength;
}

    public static int m_eb_array_display_x_offset = 20;
    public static int m_eb_array_display_y_offset = 20;
    /**
     * 10-pixel blocks, so the shared display is 360 x 150 pixels.
     */
    public static int m_eb_array_display_scale_factor = 10;

    /**
     * Shared: created once and rewritten in place, like the histogram display.
     */
    public static Bitmap m_show_eb_array_bitmap = null;
    public static float [] m_last_eb_array;

    public Bitmap showEBArray () {
	return FlowFieldObject.showEBArray(m_or_dist_edge_strength_array);
    }

    public static Bitmap showEBArray (float [] eb_array) {
	
	// A fixed scale of 1 is enough, since establishLocalEdgeAndBarProperties clips every cell to
	// 0..1.
	float max_value = 1.0f;
	float scaling_factor = 255f/max_value;

	m_last_eb_array = eb_array;

	int [] bitmap_int_array;
	if (m_show_eb_array_bitmap == null) {
	    bitmap_int_array = new int [m_eb_array_size * m_eb_array_display_scale_factor * m_eb_array_display_scale_factor];
	    AlphaColorImage2 aci2 = new AlphaColorImage2 (bitmap_int_array,m_n_eb_or_bins * m_eb_array_display_scale_factor, m_n_eb_distance_bins * m_eb_array_display_scale_factor);
	    m_show_eb_array_bitmap = new Bitmap(aci2, (float) m_eb_array_display_x_offset,(float) m_eb_array_display_y_offset);
	}
	else {
	    AlphaColorImage2 aci2 = (AlphaColorImage2) m_show_eb_array_bitmap.getJiglImage();
	    bitmap_int_array = aci2.getData();
	}

	int dist_bin,or_bin;
	for (dist_bin = 0; dist_bin < m_n_eb_distance_bins; dist_bin++) {
	    for (or_bin = 0; or_bin < m_n_eb_or_bins; or_bin++) {

		int i = dist_bin * m_n_eb_or_bins + or_bin;

		byte byte_val = (byte) (int) Fmath.max(0.0f,Fmath.min(255.0f,Fmath.round(eb_array[i] * scaling_factor)));
		
		//Just display the grey level
		int int_val = 0x00ff & byte_val;
		int final_int_val = 0xff000000 | (int_val << 16) | (int_val << 8) | int_val;

		// Rows are flipped so distance bin 0 is at the bottom.
		int dist_bin_invert = m_n_eb_distance_bins - 1 - dist_bin;

		for (int y = dist_bin_invert*m_eb_array_display_scale_factor; y < (dist_bin_invert+1)*m_eb_array_display_scale_factor; y++) {
		    for (int x = or_bin*m_eb_array_display_scale_factor; x < (or_bin+1)*m_eb_array_display_scale_factor; x++) {
			// The row stride is 36 * 10 = 360 pixels.
			bitmap_int_array[y*m_n_eb_or_bins*m_eb_array_display_scale_factor + x] = final_int_val;
		    }
		}
	    }
	}
	
	m_show_eb_array_bitmap.flushImageCaches();
	m_show_eb_array_bitmap.view();

	return m_show_eb_array_bitmap;
}

public static void mouseViewEBArrays () {
	iw = s.getInteractionPane();
	iw.setMouseFunction(viewEBArrayInvocationFunction);
	DebugOutput.println("in viewEBArrays");
}

public static LSegment m_s_last_view_lsegment = null;
/**
 * Two modes. A click on an FFO shows its edge-strength array and remembers that FFO. A click on
 * the display bitmap turns the position into bins (10 pixels per bin, distance rows counted from
 * the bottom), prints the remembered FFO's strength there and draws a matching segment. The bitmap
 * mode needs an earlier FFO click.
 */
public static BinaryFunction viewEBArrayInvocationFunction = new BinaryFunction() {
	public Object execute (Object arg,Object arg2) {
	    MouseEvent ev = (MouseEvent) arg2;
	    DList args = (DList) arg;
	    FlowFieldObject ffo = null;
	    iw = s.getInteractionPane();
	    if (arg == null) return(null);
	    Object arg_object = args.at(0);
	    if (arg_object instanceof FlowFieldObject) {
		ffo = (FlowFieldObject) arg_object;
		ffo.showEBArray();
		last_view_ffo = ffo;
		return ffo;
	    }
	    else if (arg_object instanceof Bitmap) {
		Bitmap display_bitmap = (Bitmap) arg_object;
		int dir_bin = (int) ((ev.getX() - display_bitmap.getX()) / m_eb_array_display_scale_factor);
		int dist_bin = (int) (m_n_eb_distance_bins - ((ev.getY() - display_bitmap.getY()) / m_eb_array_display_scale_factor));
		float dir = FlowFieldObject.binTo360Or((float) dir_bin);
		float dist = FlowFieldObject.binToEBDist((float) dist_bin);
		DebugOutput.println("dir: " + dir_bin + " " + dir + " " + Fmath.rToD(dir) + " dist: " + dist_bin + " " + dist + " strength: " + last_view_ffo.m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] );
		// Only the latest segment stays drawn.
		if (m_s_last_view_lsegment != null) {
		    m_s_last_view_lsegment.unView();
		    iw.repaintTheDisplayPanelYouTurkey();
		}
		// The segment is anchored half the distance along dir from the remembered FFO.
		float x = last_view_ffo.getXf() + dist * Fmath.cos(dir) / 2.0f;
		float y = last_view_ffo.getYf() - dist * Fmath.sin(dir) / 2.0f;
		LSegment edge_ls = new LSegment(x,y,dir,dist);
		edge_ls.view(0L,s.blue);
		m_s_last_view_lsegment = edge_ls;
		return display_bitmap;
	    }
	    return null;
	}
    };

    // -------------------------------------------------------------------------------------
    // ------------- END orientation distance edgel strength array --------------------------------
    // -------------------------------------------------------------------------------------

    // -------------------------------------------------------------------------------------
    // ------------- BEGIN ffo pairwise test for edge compatibility ---------------------------
    // -------------------------------------------------------------------------------------

public static final float m_sf_compatibility_dir_radius = 0.52359f;
/**
 * (int)(0.52359 / 0.15708) = 3 bins. The loops below run from center-3 up to center+2, six bins in
 * all.
 */
public static final int m_sf_dir_bin_radius = (int) (m_sf_compatibility_dir_radius / m_neighbor_dist_histogram_bin_width);

/**
 * edge compatibility of two FFOs: the best product of their edge strengths within a window
 * around the direction perpendicular to the line joining them, or around its opposite
 *
 * @param dir_passer receives the winning direction
 * @return a float - the compatibility
 */
public static float twoFFOsPairwiseEdgeCompatibility (FlowFieldObject ffo1, FlowFieldObject ffo2, float [] dir_passer) {
	float ffo1_dir_compatibility = 0.0f;
	float ffo2_dir_compatibility = 0.0f;
	float ffo1_odir_compatibility = 0.0f;
	float ffo2_odir_compatibility = 0.0f;
	float dir_compatibility = 0.0f;
	float odir_compatibility = 0.0f;
	// Looks perpendicular to the line joining the two FFOs, where an edge passing between them
	// would lie.
	float dir = Fmath.within_180_Bounds(TokenGeometry.tokenDirToToken(ffo1,ffo2) + 1.5707964f);
	int center_dir_bin = FlowFieldObject.orTo360Bin(dir);
	int dir_bin;
	for (int ddir_bin = center_dir_bin - m_sf_dir_bin_radius;ddir_bin < center_dir_bin + m_sf_dir_bin_radius;ddir_bin++) {
	    // Window bins past either end of 0..35 wrap around once.
	    if (ddir_bin < 0) dir_bin = ddir_bin + m_n_eb_or_bins; 
	    else if (ddir_bin > m_n_eb_or_bins - 1) dir_bin = ddir_bin - m_n_eb_or_bins; 
	    else dir_bin = ddir_bin;
	    for (int dist_bin = 0;dist_bin < m_n_eb_distance_bins;dist_bin++) {
		// Products are compared cell by cell, so both FFOs must be strong at the same direction
		// and distance bin; the best product over all distances is kept.
		float this_compatibility = ffo1.m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin] * ffo2.m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + dir_bin];
		dir_compatibility = Fmath.max(this_compatibility,dir_compatibility);
	    }
	}
	// The opposite perpendicular is tested the same way, since the edge direction has two senses.
	float odir = Fmath.within_180_Bounds(dir + 3.1415927f);
	int center_odir_bin = FlowFieldObject.orTo360Bin(odir);
	int odir_bin;
	for (int oddir_bin = center_odir_bin - m_sf_dir_bin_radius;oddir_bin < center_odir_bin + m_sf_dir_bin_radius;oddir_bin++) {
	    if (oddir_bin < 0) odir_bin = oddir_bin + m_n_eb_or_bins; 
	    else if (oddir_bin > m_n_eb_or_bins - 1) odir_bin = oddir_bin - m_n_eb_or_bins; 
	    else odir_bin = oddir_bin;
	    for (int dist_bin = 0;dist_bin < m_n_eb_distance_bins;dist_bin++) {
		float this_compatibility = ffo1.m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + odir_bin] * ffo2.m_or_dist_edge_strength_array[dist_bin * m_n_eb_or_bins + odir_bin];
		odir_compatibility = Fmath.max(this_compatibility,odir_compatibility);
	    }
	}
	float dir_compatibility_score = dir_compatibility;
	float odir_compatibility_score = odir_compatibility;
	// The comparison is strict, so ties, including both zero, return the opposite direction.
	if (dir_compatibility_score > odir_compatibility_score) {
	    dir_passer[0] = dir;
	    return dir_compatibility_score;
	}
	else {
	    dir_passer[0] = odir;
	    return odir_compatibility_score;
	}
    }

/**
 * what is my best linkage partners among my quad neighbors (uses already stuffed ffo dist arrays)
 * 
 * @return a DList //The array of FFOs that are edge compatible with self.
 */
public DList getEdgeCompatibleFFOs () { 
    return m_edge_compatible_FFOs;
}

/**
 * Recomputes this FFO's neighbour list from the VRS quad neighbours, replacing any earlier one.
 * The edge-strength arrays of this FFO and of every neighbour must already be built. The threshold
 * is inclusive.
 */
public DList stuffEdgeCompatibleFFOs (float threshold) { 
    m_edge_compatible_FFOs = new DList();
    float [] dir_passer = new float [1];
    computeQuadNeighborsFromVRSLinks();
    DList neighbor_list = getNeighborList();
    Enumeration iterator = neighbor_list.elements();
    while (iterator.hasMoreElements()) {
        FlowFieldObject neighbor_ffo = (FlowFieldObject) iterator.nextElement();
        float compatibility = twoFFOsPairwiseEdgeCompatibility(this,neighbor_ffo,dir_passer);
        if (compatibility >= threshold) {
	    m_edge_compatible_FFOs.add(neighbor_ffo);
	}
    }
    return m_edge_compatible_FFOs;
}

/**
 * stuff the edge compatible ffos array for a list of ffos
 * @param ffo_list a DList
 */
public static void stuffEdgeCompatibleFFOs (DList ffo_list, float threshold) {
    // Each call replaces that FFO's neighbour list and compatible list.
    Enumeration iterator = ffo_list.elements();
    while(iterator.hasMoreElements()) {
        FlowFieldObject ffo = (FlowFieldObject) iterator.nextElement();
        ffo.stuffEdgeCompatibleFFOs(threshold);
    }
}

/**
 * get the list of edge compatible ffo-pairs for a list of ffos
 * @param ffos a DList
 * @param threshold minimum compatibility for a pair
 */
public static DList findEdgeCompatiblePairs (DList ffos,float threshold) {
    // Returns two-element lists [ffo1, ffo2], with the threshold inclusive. Each FFO's neighbour
    // list is replaced by its VRS quad neighbours as a side effect.
    DList pair_list = new DList();
    float [] dir_passer = new float [1];
    Enumeration iterator = ffos.elements();
    while (iterator.hasMoreElements()) {
        FlowFieldObject ffo1 = (FlowFieldObject) iterator.nextElement();
	ffo1.computeQuadNeighborsFromVRSLinks();
        DList neighbor_list = ffo1.getNeighborList();
	Enumeration iterator2 = neighbor_list.elements();
	while (iterator2.hasMoreElements()) {
	    FlowFieldObject ffo2 = (FlowFieldObject) iterator2.nextElement();
	    // Only ordered pairs for which PPDRoot.ms_ppdid_comparator returns true are tested.
	    if (PPDRoot.ms_ppdid_comparator.execute(ffo1,ffo2)) {
		float compatibility = FlowFieldObject.twoFFOsPairwiseEdgeCompatibility(ffo1,ffo2,dir_passer);
		if (compatibility >= threshold) {
		    DList pair = new DList();
		    pair.add(ffo1);
		    pair.add(ffo2);
		    pair_list.add(pair);
		}
	    }
	}
    }
    return pair_list;
}

/**
 * show the pairs using the ITokenLocIs associated with the items on the list
 */
public static void showPairs (DList pair_list) {
    // Default colour for the pair lines.
    showPairs(pair_list,s.magenta);
}
/**
 * show the pairs using the ITokenLocIs associated with the items on the list
 * @param pair_list list of pairs
 * @param mode for line 
 */
public static void showPairs (DList pair_list,long mode) {
        // Each element must be a DList whose first two entries are FlowFieldObjects.
        Enumeration iterator = pair_list.elements();
	while (iterator.hasMoreElements()) {
	    DList pair = (DList) iterator.nextElement();
	    FlowFieldObject ffo1 = (FlowFieldObject) pair.at(0);
	    FlowFieldObject ffo2 = (FlowFieldObject) pair.at(1);
	    s.M_viewLineSegment((ITokenLoc) ffo1,(ITokenLoc) ffo2,mode);
	}
}
/**
 * unshow the pairs using the ITokenLocIs associated with the items on the list
 * @param pair_list list of pairs
 */
public static void unShowPairs (DList pair_list) {
    // Removes the lines drawn by showPairs for the same list.
    Enumeration iterator = pair_list.elements();
    while (iterator.hasMoreElements()) {
	DList pair = (DList) iterator.nextElement();
	FlowFieldObject ffo1 = (FlowFieldObject) pair.at(0);
	FlowFieldObject ffo2 = (FlowFieldObject) pair.at(1);
	s.M_unViewLineSegment((ITokenLoc) ffo1,(ITokenLoc) ffo2);
    }
}

    // -------------------------------------------
    // ---------- END pairwise edge compatibility ------------
    // -------------------------------------------


public float [] m_complete_vrs_sndist_histogram;
/**
 * Same histogram scaled to sum to one; a new 50-element array on each call.
 */
public float [] m_normalized_complete_vrs_sndist_histogram;

public void figureCompleteVRSSNDistanceHistogram () {
    VoronoiRidgeSegment shortest_vrs = null;
    float min_dist = 10000000.0f;

    // Returns early, leaving both histograms unchanged, when the ridge-segment lists were never
    // set up or are empty.
    if (m_external_vrs_list == null) {
	DebugOutput.println("cannot setup VRSSNDistHistogram for " + this.toString() + " until voronoi links have been established");
	return;
    }
    if (m_external_vrs_list.size() == 0) {
	DebugOutput.println("trying to setup VRSSNDistHistogram for " + this.toString() + " but there are no voronoi links ");
	return;
    }
    m_complete_vrs_sndist_histogram = VoronoiRidgeSegment.compileVRSSNDistanceHistogram(m_external_vrs_list);
    m_normalized_complete_vrs_sndist_histogram = new float [50];
    // Writes the normalized values into the fresh array; the raw histogram is kept alongside.
    ArrayUtils.normalizeArraySumToOne(m_complete_vrs_sndist_histogram,m_normalized_complete_vrs_sndist_histogram);
}

}
