package com.cymelia.parc.pda.graphlattice11;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Nodes are kept per level in three lists: all, candidate and accepted. Levels are numbered from 1
 * and used directly as list indices, so each list needs at least m_total_levels_so_far + 1
 * entries.
 */
public class GraphLattice extends RufConcreteObject {

  // lists of nodes, indexed by level:

  public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes;

  public ArrayList<HashSet<GraphLatticeNode>> m_candidate_graph_lattice_nodes;

  public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes;


  // normalized junction count vector for each MRJDG
  public HashMap<ModelRectilinearJunctionDataGraph, double[]> m_mrjdg_jnmcv_hm;


  public int m_total_levels_so_far;


  // clusters of MRJDGs, and the cluster each MRJDG belongs to
  public ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_list;

  /**
   * MRJDGs that fell between the two thresholds.
   */
  public ArrayList<ModelRectilinearJunctionDataGraph> m_unknown_cluster_membership_mrjdgs;

  /**
   * All members of one cluster map to the same list object.
   */
  public HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>> m_mrjdg_cluster_hm;

  public HashMap<ModelRectilinearJunctionDataGraph, Integer> m_mrjdg_cluster_index_hm;

  /**
   * MRJDGs placed in a cluster, in placement order; undecided ones are not included.
   */
  public ArrayList<ModelRectilinearJunctionDataGraph> m_mrjdg_list;


  public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;


  @Override
  public void describe() {
    DebugOutput.println("Total Levels: " + m_total_levels_so_far);

    printNodeCountAtEachLevel();

    // The accepted count is shown only when match count vectors use accepted nodes alone.
    if (m_use_only_accepted_nodes_for_match_count_vectors == false) 
      DebugOutput.println("Total node count: " + getNodeCount());

    else
      DebugOutput.println("Total node count: " + getNodeCount() + 
	                  "     accepted node count: " + getAcceptedNodeCount());

    DebugOutput.println("nodes at levels 10+ : " + getNodeCountAtLevelsAtAndAbove(10));

    int total_matching_count = getTotalMatchCount();
    int matching_file_count = getMatchingFileCount();


    DebugOutput.println("\nTotal Match Count: " + total_matching_count);
    DebugOutput.println("File Matching Count: " + matching_file_count);

    DebugOutput.println("Strut Count: " + getTotalStrutCount());

    // With no nodes, this double division gives NaN or Infinity instead of throwing.
    DebugOutput.println("Average Mappings/Node: " + (double)total_matching_count /
			(double)getNodeCount());
  }






  // return nodes at levels 2 and above with at least
  // n_threshold associated MappingSets
  public ArrayList<GraphLatticeNode> returnNodesWithAtLeastNMappingSets(int n_threshold) {

    ArrayList<GraphLatticeNode> ok_node_list = new ArrayList<GraphLatticeNode>();

    // skip level 1
    int level_i = 2;

    // Levels 2 through m_total_levels_so_far, inclusive.
    while (level_i <= m_total_levels_so_far) {

      ArrayList<GraphLatticeNode> this_level_ok_node_list = returnNodesAtLevelWithAtLeastNMappingSets(n_threshold, level_i);

      ok_node_list.addAll(this_level_ok_node_list);

      level_i++;
    }

    return ok_node_list;
  }


  public ArrayList<GraphLatticeNode> returnNodesAtLevelWithAtLeastNMappingSets(int n_threshold, 
                                                                                                                                int level) {
    ArrayList<GraphLatticeNode> ok_nodes = new ArrayList<GraphLatticeNode>();

    HashSet<GraphLatticeNode> nodes_at_level = getNodesAtLevel(level);
    Iterator<GraphLatticeNode> gln_iterator = nodes_at_level.iterator();

    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();

      // The threshold is inclusive.
      if (gln.getAllMappingSets().size() >= n_threshold) {
	ok_nodes.add(gln);
      }
    }

    return ok_nodes;
  }



  // given a combined set of training examples and two individual sets of
  // training examples, find out which nodes have 
  // mappings from all the examples, including those
  // trained with only a single example model
  // e.g., if there are 10 examples in one class and 10 examples in another
  // and a model for image with both of them gets trained with all
  // 20 examples, then we find out which nodes were matched from all
  // 20
  public static ArrayList<GraphLatticeNode> findIntersectingNodesAtLevel(GraphLattice glboth, int level, GraphLattice gl1,
							   GraphLattice gl2) {

    ArrayList<GraphLattice> all_gls = new ArrayList<GraphLattice>();

    all_gls.add(gl1);
    all_gls.add(gl2);

    return findIntersectingNodesAtLevel(glboth, level, all_gls);
  }


  // we passed in all of the examples in gl_combined
  // we are now looking for nodes that have mappings
  // in every graphlattice that was used to train with a subset of the examples

  public static ArrayList<GraphLatticeNode> findIntersectingNodesAtLevel(GraphLattice gl_combined, int level, 
    ArrayList<GraphLattice> gl_list) {

    ArrayList<GraphLatticeNode> all_have_glns = new ArrayList<GraphLatticeNode>();

    // An empty gl_list returns no nodes rather than every node.
    if (gl_list.size() < 1) return all_have_glns;

    // level must not exceed gl_combined's level count, or the set is null.
    Iterator<GraphLatticeNode> gln_iterator = gl_combined.getNodesAtLevel(level).iterator();

    while (gln_iterator.hasNext()) {
      GraphLatticeNode gln = gln_iterator.next();

      boolean ok_p = true;

      Iterator<GraphLattice> gl_iterator = gl_list.iterator();

      while (gl_iterator.hasNext()) {
	GraphLattice gl = gl_iterator.next();

        // A null result is read as gl having no equivalent node. Checking stops at the first
        // lattice lacking one.
        if (gl.isEquivalentGLNAlreadyThere(gln) == null) {
	  ok_p = false;
          break;
	}
      }

      if (ok_p == true) {
	all_have_glns.add(gln);
      }
    }
    
    return all_have_glns;
  }



  /**
   * Returns the nodes of glboth at level that have an equivalent in neither gl1 nor gl2. glboth
   * comes last here, unlike findIntersectingNodesAtLevel.
   */
  public static ArrayList<GraphLatticeNode> findNodesAtLevelNotCoveredBySingleTrainedGLs(int level, 
		             GraphLattice gl1, GraphLattice gl2, GraphLattice glboth) {

     ArrayList<GraphLatticeNode> nc_nodes = new ArrayList<GraphLatticeNode>();

     HashSet<GraphLatticeNode> glboth_l_nodes = glboth.getNodesAtLevel(level);

     Iterator<GraphLatticeNode> glb_iterator = glboth_l_nodes.iterator();

     while (glb_iterator.hasNext()) {
       GraphLatticeNode glboth_node = glb_iterator.next();

       if ((gl1.isEquivalentGLNAlreadyThere(glboth_node) != null) ||
	   (gl2.isEquivalentGLNAlreadyThere(glboth_node) != null)) {

	 // OK, we found it, leave it alone

       }
       else {
	 nc_nodes.add(glboth_node);
       }
     }

     return nc_nodes;
  }




  /**
   * A HashSet, so a node present at several levels appears once.
   */
  public HashSet<GraphLatticeNode> getAllNodes() {

    HashSet<GraphLatticeNode> all_nodes_hs = new HashSet<GraphLatticeNode>();

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      HashSet<GraphLatticeNode> this_level_nodes = getNodesAtLevel(level_i);

      all_nodes_hs.addAll(this_level_nodes);

      level_i++;
    }

    return all_nodes_hs;
  }



  public HashSet<GraphLatticeNode> getAllAcceptedNodes() {

    HashSet<GraphLatticeNode> all_accepted_nodes_hs = new HashSet<GraphLatticeNode>();

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      HashSet<GraphLatticeNode> this_level_accepted_nodes = getAcceptedNodesAtLevel(level_i);

      all_accepted_nodes_hs.addAll(this_level_accepted_nodes);

      level_i++;
    }

    return all_accepted_nodes_hs;
  }



  public HashSet<GraphLatticeNode> getAllCandidateNodes() {

    HashSet<GraphLatticeNode> all_candidate_nodes_hs = new HashSet<GraphLatticeNode>();

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      HashSet<GraphLatticeNode> this_level_candidate_nodes = getCandidateNodesAtLevel(level_i);

      all_candidate_nodes_hs.addAll(this_level_candidate_nodes);

      level_i++;
    }

    return all_candidate_nodes_hs;
  }




  public HashSet<GraphLatticeNode>  getNodesAtLevel(int level) {

    // A level above m_total_levels_so_far gives null, not an empty set. Callers here iterate the
    // result directly, so they must stay in range.
    if (level > m_total_levels_so_far) return null; 

    HashSet<GraphLatticeNode> nodes_at_this_level = m_graph_lattice_nodes.get(level);

    return nodes_at_this_level;
  }



  /**
   * No upper bound check here; an out-of-range level throws from the list.
   */
  public HashSet<GraphLatticeNode>  getAcceptedNodesAtLevel(int level) {

    HashSet<GraphLatticeNode> accepted_nodes_at_this_level = m_accepted_graph_lattice_nodes.get(level);

    return accepted_nodes_at_this_level;
  }



  public HashSet<GraphLatticeNode>  getCandidateNodesAtLevel(int level) {

    HashSet<GraphLatticeNode> candidate_nodes_at_this_level = m_candidate_graph_lattice_nodes.get(level);

    return candidate_nodes_at_this_level;
  }


  public void clearAllNodesMappings() {

    int level_i = 1;
   
    while (level_i <= m_total_levels_so_far) {

      clearAllNodesMappingsAtLevel(level_i);

      level_i++;
    }
  }




  /**
   * Reads the list directly, so level must index an existing entry.
   */
  public void clearAllNodesMappingsAtLevel(int level) {

    HashSet<GraphLatticeNode> nodes_this_level = m_graph_lattice_nodes.get(level);

    Iterator<GraphLatticeNode> gln_iterator = nodes_this_level.iterator();

    while (gln_iterator.hasNext()) {
      
      GraphLatticeNode node = gln_iterator.next();

      node.clearAllMappings(false);
    }
  }




  // lays out the nodes of one level in rows of horizontal_interval_amount nodes,
  // setting each node's pose and bounding box
  public void setPoseForAllNodesAtLevel(int level, double height_for_each_level,
                                                    double width_for_each_horiz_interval,
                                                    int horizontal_interval_amount,
                                                    int height_blank_between_levels, int start_pt_X) {

    HashSet<GraphLatticeNode> all_nodes_this_level = getNodesAtLevel(level);

    Iterator<GraphLatticeNode> gln_iterator = all_nodes_this_level.iterator();


    int node_amount_this_level = all_nodes_this_level.size();

    // number_of_vertical_intervals is the truncated quotient plus one
    int number_of_vertical_intervals = 
    (int)((double)node_amount_this_level / horizontal_interval_amount) + 1;

    double height_for_each_vertical_interval = height_for_each_level / number_of_vertical_intervals;

    // Level 1 starts at 100, and each further level moves down by a level height plus the blank.
    // For example, height 200, blank 50, level 3: 250 * 2 + 100 = 600.
    double start_point_Y = (double)((height_for_each_level + height_blank_between_levels) * (level - 1)) + 100.0f;
 
    double start_point_X = start_pt_X;

    int current_horizontal_interval_count = 0;

    float Loc_X = (float)start_point_X;
    float Loc_Y = (float)start_point_Y;

    float length;

    // node size is the smaller of the row height and the column width
    if (height_for_each_vertical_interval < width_for_each_horiz_interval)
      length = (float)height_for_each_vertical_interval;
    else
      length = (float)width_for_each_horiz_interval;

    DebugOutput.println("level " + level + " length " + length);

    // Nodes are placed in HashSet iteration order, so which node gets which cell is not fixed.
    while (gln_iterator.hasNext()) {
      GraphLatticeNode node = gln_iterator.next();
      
      Pose pose = node.getPose();
   
      pose.setLoc(Loc_X, Loc_Y);
      pose.setLength(length);
      pose.setWidth(length);

      // Built after the pose is updated so the box matches the new location and size.
      node.m_bbox = new BoundingBox(pose);

      current_horizontal_interval_count++;

      // After horizontal_interval_amount nodes, return to the left edge and move down one row.
      if (current_horizontal_interval_count == horizontal_interval_amount) {

	current_horizontal_interval_count = 0;
        Loc_X = (float)start_point_X;
        
        Loc_Y += height_for_each_vertical_interval;
      }
      else {
	
        float new_Loc_X = (float)(Loc_X + width_for_each_horiz_interval);
        float new_Loc_Y = Loc_Y;  // same Y coordinate

        Loc_X = new_Loc_X;
        Loc_Y = new_Loc_Y;
      }

    }
  }




	
  public double m_cluster_dist_threshold = 1.0;
  public void setClusterDistThreshold(double val) {m_cluster_dist_threshold = val;}

  // a distance below (or a similarity above) this value adds an MRJDG to an existing cluster
  public double m_clear_cluster_dist_threshold = 0.5;
  public void setClearClusterDistThreshold(double val) {m_clear_cluster_dist_threshold = val;}

  // a distance above (or a similarity below) this value starts a new cluster
  public double m_clear_not_cluster_dist_threshold = 0.4;
  public void setClearNotClusterDistThreshold(double val) {m_clear_not_cluster_dist_threshold = val;}

  // once this number of files have been added to a cluster, adding additional files will not grow the model,
  // but they will still be added to the ModelRectilinearJunctionDataGraph list being built
  public int m_cluster_size_to_not_grow_graphlattice = 100000;
  public void setClusterSizeToNotGrowGraphlattice(int val) {m_cluster_size_to_not_grow_graphlattice = val; }

  public int m_cluster_core_size = 20;
  public void setClusterCoreSize(int val) {m_cluster_core_size = val; }


  /**
   * With the default thresholds of 0.5 and 0.4, a similarity from 0.4 to 0.5 is left undecided. A
   * distance is either below 0.5 or above 0.4, so under distance scoring nothing is undecided.
   * This method always treats best_dist as a distance, whatever m_dist_score_p says. Each call
   * resets the cluster state.
   */
  public void expandToLevelSelectivelyWhileClustering(int expand_to_level, 
             ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {

    ModelRectilinearJunctionDataGraph mrjdg = null;

    int mrjdg_count = 1;

    double[] best_dist_passer = new double[1];

    m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph, Integer>();

    m_unknown_cluster_membership_mrjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();

    m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    
    while (mrjdg_iterator.hasNext()) {
      mrjdg = mrjdg_iterator.next();

      DebugOutput.println((mrjdg_count++) + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());

      ModelRectilinearJunctionDataGraph closest_mrjdg;
	
      closest_mrjdg = findClosestKnownMRJDG(mrjdg, best_dist_passer);

      double best_dist = best_dist_passer[0];

      if (best_dist < m_clear_cluster_dist_threshold) {
	
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	cluster.add(mrjdg);

	// Added before expanding so that matchMRJDGs below also matches the new MRJDG.
	m_mrjdg_list.add(mrjdg);

	// Every member maps to the same list object, so adding through any member updates the whole
	// cluster.
	m_mrjdg_cluster_hm.put(mrjdg, cluster);

	DebugOutput.println(" adding to cluster ");	

	Util.printRawList(cluster);

	// The cluster already holds mrjdg here, so growth stops once the cluster reaches the cap;
	// 100000 by default.
	if (cluster.size() < m_cluster_size_to_not_grow_graphlattice) {
          DebugOutput.println(" growing graphlattice ");
	  expandToLevelSelectively(expand_to_level, mrjdg);
	  matchMRJDGs(m_mrjdg_list);
	}
      }
      else if (best_dist > m_clear_not_cluster_dist_threshold) {

	ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
	// start a new cluster
	cluster.add(mrjdg);
	m_mrjdg_list.add(mrjdg);
	m_mrjdg_cluster_hm.put(mrjdg, cluster);
	m_mrjdg_cluster_list.add(cluster);

	DebugOutput.println(" starting a new cluster ");
        DebugOutput.println(" growing graphlattice ");
	expandToLevelSelectively(expand_to_level, mrjdg);
	matchMRJDGs(m_mrjdg_list);
      }

      else {

	DebugOutput.println(" cannot tell about membership in an existing cluster");

        DebugOutput.println(" growing graphlattice ");
	// grow the model with this MRJDG, then look for the closest known MRJDG again
	expandToLevelSelectively(expand_to_level, mrjdg);
	matchMRJDGs(m_mrjdg_list);

	closest_mrjdg = findClosestKnownMRJDG(mrjdg, best_dist_passer);

        best_dist = best_dist_passer[0];

        if (best_dist < m_clear_cluster_dist_threshold) {
	
	  ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	  cluster.add(mrjdg);

	  m_mrjdg_list.add(mrjdg);

	  m_mrjdg_cluster_hm.put(mrjdg, cluster);

	  DebugOutput.println(" Now found a matching cluster, adding to cluster ");	

	  Util.printRawList(cluster);
	}

	else if (best_dist > m_clear_not_cluster_dist_threshold) {
	  
	  ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();
	
	  cluster.add(mrjdg);

	  m_mrjdg_list.add(mrjdg);

	  m_mrjdg_cluster_hm.put(mrjdg, cluster);

	  m_mrjdg_cluster_list.add(cluster);

	  DebugOutput.println("Now we see this mrjdg is different, so starting a new cluster ");
	}
	
	else {

	  DebugOutput.println("Still cannot determine cluster membership or not ");
	  m_unknown_cluster_membership_mrjdgs.add(mrjdg);
	}
      }
    }

  }




  public boolean m_dist_score_p = false;
  public boolean m_similarity_score_p = true; // else use distance measure

  /**
   * Keeps the two flags opposite; set them through here so exactly one is true.
   */
  public void setDistScoreP(boolean val) { 
     m_dist_score_p = val; 
     m_similarity_score_p = !(val);
  }


  /**
   * Single pass in list order: each MRJDG is compared only with MRJDGs already placed, so results
   * depend on input order. Undecided MRJDGs never enter m_mrjdg_list and are never compared
   * against later.
   */
  public void formClustersExhaustive(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {

    ModelRectilinearJunctionDataGraph mrjdg = null;

    int mrjdg_count = 1;

    double[] best_dist_passer = new double[1];

    m_mrjdg_cluster_list = new ArrayList<ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_hm = new HashMap<ModelRectilinearJunctionDataGraph, ArrayList<ModelRectilinearJunctionDataGraph>>();

    m_mrjdg_cluster_index_hm = new HashMap<ModelRectilinearJunctionDataGraph, Integer>();

    m_unknown_cluster_membership_mrjdgs = new ArrayList<ModelRectilinearJunctionDataGraph>();

    m_mrjdg_list = new ArrayList<ModelRectilinearJunctionDataGraph>();

    // junction count vectors of the MRJDGs, used for the distances below
    buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    
    while (mrjdg_iterator.hasNext()) {
      mrjdg = mrjdg_iterator.next();

      DebugOutput.println((mrjdg_count++) + " " + mrjdg.toString() + "  " + mrjdg.getImageFilename());

      ModelRectilinearJunctionDataGraph closest_mrjdg;
	
      closest_mrjdg = findClosestKnownMRJDG(mrjdg, best_dist_passer, m_mrjdg_list, m_mrjdg_jnmcv_hm);

      double best_dist = best_dist_passer[0];

      // The test flips with the score kind: a distance must be small, a similarity large.
      if ((m_dist_score_p && best_dist < m_clear_cluster_dist_threshold)
	  ||
	  (m_similarity_score_p && best_dist > m_clear_cluster_dist_threshold)) {
	
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	cluster.add(mrjdg);

	m_mrjdg_list.add(mrjdg);

	m_mrjdg_cluster_hm.put(mrjdg, cluster);

	DebugOutput.println(" adding to cluster ");	

	Util.printRawList(cluster);
      }
      else if ((m_dist_score_p && best_dist > m_clear_not_cluster_dist_threshold)
	       ||
	       (m_similarity_score_p && best_dist < m_clear_not_cluster_dist_threshold)) {

	ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();

	cluster.add(mrjdg);
	m_mrjdg_list.add(mrjdg);
	m_mrjdg_cluster_hm.put(mrjdg, cluster);
	m_mrjdg_cluster_list.add(cluster);

	DebugOutput.println(" starting a new cluster ");
      }

      else {

	DebugOutput.println(" cannot tell about membership in an existing cluster");

	m_unknown_cluster_membership_mrjdgs.add(mrjdg);
      }
    }
  }





  /**
   * Unlike the other clustering methods, this does not reset the cluster lists and maps. It
   * appends to them, so they must already be allocated, and repeated calls accumulate clusters.
   */
  public void formClusters(ArrayList<ModelRectilinearJunctionDataGraph> mrjdg_list) {

    ModelRectilinearJunctionDataGraph mrjdg;
    ModelRectilinearJunctionDataGraph closest_mrjdg = null;

    int mrjdg_count = 0;

    double[] best_dist_passer = new double[1];

    // junction count vectors of the MRJDGs, used for the distances below
    buildMRJDGJunctionNormalizedCountVectorHashmap(mrjdg_list);

    Iterator<ModelRectilinearJunctionDataGraph> mrjdg_iterator = mrjdg_list.iterator();
    
    while (mrjdg_iterator.hasNext()) {
      mrjdg = mrjdg_iterator.next();

      mrjdg_count++;

      // when scoring by distance, start with a huge number; when scoring by
      // similarity, start with a very big negative number
      double best_cluster_dist;

      // If no cluster exists yet, the sentinel survives the loop. 10,000,000 is above any sane
      // distance threshold and -10,000,000 below any similarity threshold, so the first MRJDG
      // always starts a new cluster.
      if (m_dist_score_p)
	best_cluster_dist = (double)10000000;
      else 
	best_cluster_dist = (double)-10000000;

      Iterator<ArrayList<ModelRectilinearJunctionDataGraph>> cluster_iterator = m_mrjdg_cluster_list.iterator();

      while (cluster_iterator.hasNext()) {
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = cluster_iterator.next();

	ModelRectilinearJunctionDataGraph this_cluster_closest_mrjdg = 
	        findClosestKnownMRJDG(mrjdg, best_dist_passer, cluster, m_mrjdg_jnmcv_hm);

        double best_dist = best_dist_passer[0];

        // Strict comparison, so on a tie the cluster found first is kept.
        if ((m_dist_score_p && best_dist < best_cluster_dist)
	    ||
	    (m_similarity_score_p && best_dist > best_cluster_dist)) {

	  best_cluster_dist = best_dist;
	  closest_mrjdg = this_cluster_closest_mrjdg;
	}
      }

      if ((m_dist_score_p && best_cluster_dist < m_clear_cluster_dist_threshold)
	  ||
	  (m_similarity_score_p && best_cluster_dist > m_clear_cluster_dist_threshold)){
	
	ArrayList<ModelRectilinearJunctionDataGraph> cluster = m_mrjdg_cluster_hm.get(closest_mrjdg);

	cluster.add(mrjdg);

	m_mrjdg_list.add(mrjdg);

	m_mrjdg_cluster_hm.put(mrjdg, cluster);

	DebugOutput.println(mrjdg_count + " adding " + mrjdg.toString() + " to cluster  of size " 
			                    + cluster.size() + "     "
	                                    + Util.truncateDoubleString(best_cluster_dist,4) + "   " + closest_mrjdg.toString());	
      }

      else if ((m_dist_score_p && best_cluster_dist > m_clear_not_cluster_dist_threshold)
	       ||
	       (m_similarity_score_p && best_cluster_dist < m_clear_not_cluster_dist_threshold)) {

	ArrayList<ModelRectilinearJunctionDataGraph> cluster = new ArrayList<ModelRectilinearJunctionDataGraph>();

	cluster.add(mrjdg);
	m_mrjdg_list.add(mrjdg);
	m_mrjdg_cluster_hm.put(mrjdg, cluster);
	m_mrjdg_cluster_list.add(cluster);

	DebugOutput.println(mrjdg_count + " starting a new cluster " + Util.truncateDoubleString(best_cluster_dist,4));
      }

      else {

	DebugOutput.println(" cannot tell about membership in an existing cluster " + mrjdg.toString() + "  " +
	                    Util.truncateDoubleString(best_cluster_dist,4));

	m_unknown_cluster_membership_mrjdgs.add(mrjdg);
      }
    }
  }








}
