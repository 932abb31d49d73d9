package com.cymelia.parc.pda.graphlattice11;

import com.lanbetix.pda.CollectionUtils.SortablePair;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** The graph lattice consists of sets of graph lattice nodes (at a given level) and connections between
 * representative glns at one level to those at adjacent levels, if any.
 */
public class GraphLattice extends RufConcreteObject {

  public ArrayList<HashSet<GraphLatticeNode>> m_graph_lattice_nodes = null; // entire set of GLNs, level 1, level2, level3 ...
  public ArrayList<HashSet<GraphLatticeNode>> m_candidate_graph_lattice_nodes = null; // entire set of candidate GLNs, level 1,2,3...
  public ArrayList<HashSet<GraphLatticeNode>> m_accepted_graph_lattice_nodes = null; // subset of glns selected via learning process

  /**
   * Upper bound, inclusive, for every loop over levels. Levels are numbered from 1.
   */
  public int m_total_levels_so_far; // total levels seen so far

  public boolean m_use_only_accepted_nodes_for_match_count_vectors = false;
  
  /**
   * Static layout settings shared by all lattices and read by show().
   */
  public static int height_blank_between_levels;
  public static int graph_lattice_display_width; // pixels
  public static int graph_lattice_display_height; // pixels
  public static int bitmap_display_wideth; // pixels
  public static int horizontal_interval_amount; // pixels

  /** Parses from xml doc. */
  public static GraphLattice parseGraphLatticeFromXMLDocument(Document doc) {

    // The loop below appends to the three per-level lists, so this constructor must leave them
    // allocated.
    GraphLattice gl = new GraphLattice(false); // empty unlinked gl

    // get levels, NodeList info for gln id's, GraphLatticeNode info, and Strut info

    NodeList gl_nodelist = doc.getElementsByTagName("GraphLattice");
    // Only the first GraphLattice element is read; any later ones are ignored.
    Node gl_node = gl_nodelist.item(0);
    // Sets how many levels are filled below; each level from 1 up to this count must appear in
    // both the AcceptedGLNodes and CandidateGLNodes lists.
    final int num_levels = DOMUtils.getNodeIntAttributeOfName(gl_node,"num_levels");
    gl.m_total_levels_so_far = num_levels;
    final String use_only_accepted_string = DOMUtils.getNodeAttributeOfName(gl_node,"use_only_accepted_p");
    // Only the exact string "true" turns the flag on; any other value leaves it false.
    if(use_only_accepted_string.equals("true")){
      gl.m_use_only_accepted_nodes_for_match_count_vectors = true;
    }

    // parse accepted glnodes XmlID
    final NodeList accepted_glnodes_nodelist = doc.getElementsByTagName("AcceptedGLNodes");
    final Node accepted_glnodes_node = accepted_glnodes_nodelist.item(0);
    // parse accepted glns node
    final ArrayList<ArrayList<Integer>> accepted_gln_xmlid_by_level_al = parseXMLGLNodesNode(accepted_glnodes_node);


    // parse candidate glnodes
    final NodeList candidate_glnodes_nodelist = doc.getElementsByTagName("CandidateGLNodes");
    final Node candidate_glnodes_node = candidate_glnodes_nodelist.item(0);
    // parse candidate glns node
    final ArrayList<ArrayList<Integer>> candidate_gln_xmlid_by_level_al = parseXMLGLNodesNode(candidate_glnodes_node);

    // parse the info in the GraphLatticeNodes node
    final NodeList glns_nodelist = doc.getElementsByTagName("GraphLatticeNodes");
    final Node glns_node = glns_nodelist.item(0); //Node
    final HashMap<Integer,GraphLatticeNode> xmlid_to_gln_hm = GraphLatticeNode.parseGLNsNodeList(glns_node);

    // parse the info in the struts (nb Struts refer to xml ids in the datastructure handed to them)
    final NodeList struts_nodelist = doc.getElementsByTagName("Struts");
    final Node struts_node = struts_nodelist.item(0);
    // Struts resolve their node references through the xml-id map, so the nodes must be parsed
    // before the struts.
    final HashMap<Integer,Strut> xmlid_to_strut_hm = Strut.parseStrutNodeList(struts_node, xmlid_to_gln_hm);

    // The strut map is only counted here; this method does not store it on the lattice.
    DebugOutput.println("num struts: " + xmlid_to_strut_hm.size());

    // add GLNodes to their various accepted, candidate, and lattice sets
    for (int level_i=1; level_i <= num_levels; level_i++) {
      // One empty set per list is appended before any node of this level is added, so each list
      // holds exactly one set per level processed so far.
      gl.m_graph_lattice_nodes.add( new HashSet<GraphLatticeNode>());
      gl.m_candidate_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>());
      gl.m_accepted_graph_lattice_nodes.add(new HashSet<GraphLatticeNode>() );
      // The per-level id lists keep a null at index 0, so index level_i is level level_i itself.
      final ArrayList<Integer> accepted_gln_xmlids_at_level = accepted_gln_xmlid_by_level_al.get(level_i);
      final ArrayList<Integer> candidate_gln_xmlids_at_level = candidate_gln_xmlid_by_level_al.get(level_i);
      for (final int gln_xml_id : accepted_gln_xmlids_at_level) {
        final GraphLatticeNode accepted_gln = xmlid_to_gln_hm.get(gln_xml_id);
        // Accepted nodes go into the lattice before they are accepted. The same node objects may
        // come back in the candidate loop, because both loops look them up in one map.
        gl.addGraphLatticeNodeToLattice(accepted_gln,true);
        gl.acceptGraphLatticeNode(accepted_gln);
      }
      for (final int gln_xml_id : candidate_gln_xmlids_at_level) {
        final GraphLatticeNode candidate_gln = xmlid_to_gln_hm.get(gln_xml_id);
        gl.addGraphLatticeNodeToLattice(candidate_gln,true);
      }
        
    }
   
    return gl;
  } // parseGraphLatticeFromXMLDocument

  /** Parses the xml ids of the nodes in each level's NodeList child of 'glnodes_node'. */
  public static ArrayList<ArrayList<Integer>> parseXMLGLNodesNode(Node glnodes_node) {
    // Index 0 holds a null so that list index equals level number, e.g. level 2 is at index 2.
    final ArrayList<ArrayList<Integer>> by_level_xml_id_al = new ArrayList<ArrayList<Integer>>(); // by level number; col 0 is null bec there's no level 0
    by_level_xml_id_al.add(null); // level 0 doesn't have accepted nodes
    // The level count is the number of NodeList children, so the levels must be numbered 1 to n
    // with no gaps. A missing number makes get(0) below fail.
    final int n_levels = DOMUtils.getChildNodesOfTagName(glnodes_node, "NodeList").size();
    for (int level_i=1; level_i <= n_levels; level_i++) {
      // Matches the level attribute against the plain decimal text, so a value written as "01"
      // would not match level 1.
      final ArrayList<Node> level_i_node_al = DOMUtils.getChildNodesOfTagNameAndAttribute(glnodes_node,"NodeList","level",new String(level_i + ""));
      final Node level_i_node = level_i_node_al.get(0);
      final String node_xml_ids_string = DOMUtils.getNodeAttributeOfName(level_i_node, "nodes");
      ArrayList<Integer> xml_id_al;
      // An empty nodes attribute gives an empty list, not a parse of "", so a level with no nodes
      // is still valid.
      if (node_xml_ids_string.length() == 0) { // level doesn't have accepted nodes
        xml_id_al = new ArrayList<Integer>();
      }
      else {
        xml_id_al = Util.parseNumbersInStringToIntArrayList(node_xml_ids_string);
      }
      by_level_xml_id_al.add(xml_id_al);
    }
    return by_level_xml_id_al;
  }

  /** Displays GLNodes in order from level 2 up, using 'sample_mrjdgs' for graphical data. */
  public void displayGLNodes(ArrayList<ModelRectilinearJunctionDataGraph> sample_mrjdgs) {
    displayGLNodes(2,sample_mrjdgs);
  }

  /** Displays GLNodes in order from 'starting_level' up, using 'sample_mrjdgs' for graphical data. When a gln has
      no mappings, the next sample mrjdgs are matched until one gives it a mapping.  */
  public void displayGLNodes(int starting_level, ArrayList<ModelRectilinearJunctionDataGraph> sample_mrjdgs) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    // Clearing first means every mapping shown comes from a sample matched during this call.
    clearAllMappings();
    // The sample list must not be empty, or get(0) throws.
    mrjdg = sample_mrjdgs.get(mrjdg_index); last_mrjdg = mrjdg;
    matchMRJDGWithGLNodesSweepUpward(mrjdg);
    // now display mappings betw all glns and mrjdgs
    for (int level_i=starting_level; level_i <= m_total_levels_so_far; level_i++) { // for each level
      final HashSet<GraphLatticeNode> glns_at_level = getNodesAtLevel(level_i);
      for (final Iterator<GraphLatticeNode> gln_iterator = glns_at_level.iterator(); gln_iterator.hasNext(); ) {
        final GraphLatticeNode gln = gln_iterator.next();
        ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
        // Further samples are matched without clearing, so mappings build up. mrjdg_index never
        // goes back, so each sample is used at most once across all nodes.
        while (gln_mapping_sets.size() == 0) { // if no mapping, change sample mrjdg
          mrjdg_index++;
          if (mrjdg_index >= sample_mrjdgs.size()) {
            DebugOutput.println("unable to find a sample mrjdg to display " + gln.toString());
            break;
          }        
          mrjdg = sample_mrjdgs.get(mrjdg_index);
          DebugOutput.println("mapping " + mrjdg.toString() + " for GLN " + gln.toString());        
          matchMRJDGWithGLNodesSweepUpward(mrjdg);
          gln_mapping_sets = gln.getAllMappingSets();
        }
        if (gln_mapping_sets.size() > 0) {
          final GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);
          final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
          graph_node_mapping = mapping_list.get(0);
          // The graph shown is the one the first mapping belongs to, which may be an earlier
          // sample than the one just matched.
          mrjdg = graph_node_mapping.getDataGraph();
        }
        // The data graph is redrawn only when it changes, compared by reference.
        if (mrjdg != last_mrjdg) {
          s.clearDisplay();
          mrjdg.view(); last_mrjdg = mrjdg;
        }
        // Removing the previous mapping keeps one red mapping on screen at a time.
        if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
        graph_node_mapping.view(0,s.red);
        last_graph_node_mapping = graph_node_mapping;
        DebugOutput.println(gln.toString() + " " + mrjdg.toString());
        s.pause(); // show new and removed mappings, pause while displaying
      }
    }
  }


  public void displayGLNodesAndFirstMapping(Collection<GraphLatticeNode> gln_list) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    // now display mappings betw all glns and mrjdgs
    for (final Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator(); gln_iterator.hasNext(); ) {
      final GraphLatticeNode gln = gln_iterator.next();
      ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
      // Nodes with no mappings are skipped without any output.
      if (gln_mapping_sets.size() > 0) {
        final GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);
        final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
        graph_node_mapping = mapping_list.get(0);
        mrjdg = graph_node_mapping.getDataGraph();
        if (mrjdg != last_mrjdg) {
          s.clearDisplay();
          mrjdg.view(); last_mrjdg = mrjdg;
        }
        if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
        graph_node_mapping.view(0,s.red);
        last_graph_node_mapping = graph_node_mapping;
        DebugOutput.println(gln.toString() + " " + mrjdg.toString() + "  " + gln.getMappingCount() + " mappings to " + gln.getDataGraphsMappedToCount()  + " data graphs");        
        s.pause(); // show new and removed mappings, pause while displaying
      }
    }
  }

  
  
  /** Displays how glns in the graph lattice map onto the mrjdg, if at all */
  public void displayGLNodesMappingOntoMRJDG(ModelRectilinearJunctionDataGraph mrjdg) {
    final HashSet<GraphLatticeNode> gln_list = getGLNsThatMatchToDataGraph(mrjdg); // returns glns that match to mrjdg
    displayGLNodesMappingOntoMRJDG(gln_list,mrjdg);
  }

  /** Displays in red only those graph lattice nodes expected_to_match_glns that don't match 'mrjdg'. */
  public void displayGLNodesThatDontMappOntoMRJDG(HashSet<GraphLatticeNode> expected_to_match_glns,ModelRectilinearJunctionDataGraph mrjdg) {
    final HashSet<GraphLatticeNode> matching_glns = getGLNsThatMatchToDataGraph(mrjdg); // returns glns that match to mrjdg
    final HashSet<GraphLatticeNode> nonmatching_glns = Util.setDifference(expected_to_match_glns, matching_glns);
    displayGLNodesMappingOntoMRJDG(nonmatching_glns,mrjdg);
  }

  /** Sum of weight of glns, where the weight is the inverse of the number of data graphs that it maps to
      (1000 if it maps to none). */
  public static double sumGLNsWeights(Collection<GraphLatticeNode> gln_list) {
    double weight_sum = 0;
    for (final Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator(); gln_iterator.hasNext(); ) {
      final GraphLatticeNode gln = gln_iterator.next();
      final int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
      double weight;
      if (ref_dgs_mapped_count == 0) { weight = 1000; DebugOutput.println(gln.toString() + " " + weight);} else { weight = 1.0/ref_dgs_mapped_count; };
      weight_sum += weight;
    }
    return weight_sum;
  } 

  /** Displays graph lattice nodes onto mrjdg. But mappings displayed are not necessarily
      those from created from this glnode => mrjdg mappinging, they can come from a diff 'clear all mappings' time. */
  public void displayGLNodesMappingOntoMRJDG(Collection<GraphLatticeNode> gln_list,ModelRectilinearJunctionDataGraph mrjdg) {
    int mrjdg_index = 0; 
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    double weight_sum = 0;

    for (final Iterator<GraphLatticeNode> gln_iterator = gln_list.iterator(); gln_iterator.hasNext(); ) {
      final GraphLatticeNode gln = gln_iterator.next();
      final GraphNodeMappingSet gln_mapping_set = gln.getMappingSetForDataGraph(mrjdg);
      // Nodes with no mapping set for this data graph are reported and left out of weight_sum.
      if (gln_mapping_set == null) {
        DebugOutput.println("gln "+ gln.toString() + " does not map onto " + mrjdg.toString());
        continue;
      }
      final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
      graph_node_mapping = mapping_list.get(0);
      if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
      graph_node_mapping.view(0,s.red);
      last_graph_node_mapping = graph_node_mapping;
      final int ref_dgs_mapped_count = gln.getDataGraphsMappedToCount();
      double weight;
      // Same weight rule as sumGLNsWeights.
      if (ref_dgs_mapped_count == 0) { weight = 1000; } else { weight = 1.0/ref_dgs_mapped_count; };
      weight_sum += weight;
      DebugOutput.println(gln.toString() + " size " + gln.getSubgraphSize() + "   weight: " + Util.truncateDoubleString(weight, 4));        
      s.pause(); // show new and removed mappings, pause while displaying
    }
    DebugOutput.println("weight_sum: " + Util.truncateDoubleString(weight_sum, 4));
  }

  /** Displays graph node mappings onto mrjdg. */
  public void displayGraphNodeMappingsOntoMRJDG(Collection<GraphNodeMapping> gnm_list,ModelRectilinearJunctionDataGraph mrjdg) {
    int mrjdg_index = 0; 
    GraphNodeMapping last_gnm = null;
    for (final Iterator<GraphNodeMapping> gnm_iterator = gnm_list.iterator(); gnm_iterator.hasNext(); ) {
      final GraphNodeMapping gnm = gnm_iterator.next();
      // Mappings onto other data graphs are skipped, compared by reference.
      if (gnm.getDataGraph() != mrjdg) { continue; }
      if (last_gnm != null) { last_gnm.unView(); }
      gnm.view(0,s.red);
      last_gnm = gnm;
      DebugOutput.println(gnm.toString());        
      s.pause(); // show new and removed mappings, pause while displaying
    }
  }
  
  /** Displays the first mapping of each gln in 'gln_sps_list' onto mrjdg, printing the weight paired with the gln.
      Pauses after each mapping. */
  public void displayGLNodesMappingOntoMRJDGPrintWeights(ArrayList<SortablePair<Double,GraphLatticeNode>> gln_sps_list,
                                                         ModelRectilinearJunctionDataGraph mrjdg) 
  {
    int mrjdg_index = 0; 
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
   
    for (final Iterator<SortablePair<Double,GraphLatticeNode>> gln_sps_iterator = gln_sps_list.iterator(); gln_sps_iterator.hasNext(); ) {
      final SortablePair<Double,GraphLatticeNode> gln_sps = gln_sps_iterator.next();
      // The printed weight is the key from the pair, not recomputed from the node.
      final double weight = gln_sps.sortKey;
      final GraphLatticeNode gln = gln_sps.value;
      final GraphNodeMappingSet gln_mapping_set = gln.getMappingSetForDataGraph(mrjdg);
      if (gln_mapping_set == null) {
        DebugOutput.println("gln "+ gln.toString() + " does not map onto " + mrjdg.toString());
        continue;
      }
      final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
      graph_node_mapping = mapping_list.get(0);
      if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
      graph_node_mapping.view(0,s.red);
      last_graph_node_mapping = graph_node_mapping;
      DebugOutput.println(mrjdg.toString() + "   " + gln.toString() + " size: " + gln.getSubgraphSize() + "  weight: " + Util.truncateDoubleString(weight, 4));
      s.pause(); // show new and removed mappings, pause while displaying
    }
  }

  /** Displays the first mapping of each gln in 'gln_sps_list' onto its data graph, printing the weight paired with
      the gln, and pausing after each one. */
  public void displayGLNodesAndFirstMappingPrintWeights(ArrayList<SortablePair<Double,GraphLatticeNode>> gln_sps_list) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping graph_node_mapping = null; GraphNodeMapping last_graph_node_mapping = null;
    // now display mappings betw all glns and mrjdgs
    for (final Iterator<SortablePair<Double,GraphLatticeNode>> gln_sps_iterator = gln_sps_list.iterator(); gln_sps_iterator.hasNext(); ) {
      final SortablePair<Double,GraphLatticeNode> gln_sps = gln_sps_iterator.next();
      final double weight = gln_sps.sortKey;
      final GraphLatticeNode gln = gln_sps.value;
      final ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
      if (gln_mapping_sets.size() > 0) {
        final GraphNodeMappingSet gln_mapping_set = gln_mapping_sets.get(0);
        final ArrayList<GraphNodeMapping> mapping_list = gln_mapping_set.getMappingList();
        graph_node_mapping = mapping_list.get(0);
        mrjdg = graph_node_mapping.getDataGraph();
        if (mrjdg != last_mrjdg) {
          s.clearDisplay();
          mrjdg.view(); last_mrjdg = mrjdg;
        }
        if (last_graph_node_mapping != null) { last_graph_node_mapping.unView(); }
        graph_node_mapping.view(0,s.red);
        last_graph_node_mapping = graph_node_mapping;
        DebugOutput.println(mrjdg.toString() + "   " + gln.toString() + " size: " + gln.getSubgraphSize() + "  weight: " + Util.truncateDoubleString(weight, 4));
        s.pause(); // show new and removed mappings, pause while displaying
      }
    }
  }

  
  
  /** Shows each of the mappings of a graph lattice node onto data graphs. */
  public void displayAGraphLatticeNodesMappings(GraphLatticeNode gln) {
    int mrjdg_index = 0; ModelRectilinearJunctionDataGraph mrjdg; ModelRectilinearJunctionDataGraph last_mrjdg = null;
    GraphNodeMapping gnm = null; GraphNodeMapping last_gnm = null;
    ArrayList<GraphNodeMappingSet>  gln_mapping_sets = gln.getAllMappingSets();
    if (gln_mapping_sets.size() == 0) {
      DebugOutput.println("gln "+ gln.toString() + "  has no mappings");
      return;
    }
    for (final Iterator<GraphNodeMappingSet> gnms_iterator = gln_mapping_sets.iterator(); gnms_iterator.hasNext(); ) {
      final GraphNodeMappingSet gnms = gnms_iterator.next();
      mrjdg = gnms.getDataGraph();
      // Redraws only when the data graph changes between mapping sets.
      if (mrjdg != last_mrjdg) { // get a new mrjdg
        s.clearDisplay();
        mrjdg.view(); 
        DebugOutput.println(gln.toString() + " " + mrjdg.toString());
        last_mrjdg = mrjdg;
      }
      final ArrayList<GraphNodeMapping> mapping_list = gnms.getMappingList();
      for (final Iterator<GraphNodeMapping> mapping_iterator = mapping_list.iterator(); mapping_iterator.hasNext(); ) {
        gnm = mapping_iterator.next();
        gnm.view(0,s.red);
        DebugOutput.print("    " + gnm.toString());
        s.pause(); // show new and removed mappings, pause while displaying
        // Each mapping is removed after its pause, so only one shows at a time.
        gnm.unView();
      }
    }
  }  
  
  
  /** Shows the graph lattice nodes, laid out by level. */
  public void show() { show(s.blue); }

  /** Shows the graph lattice nodes, laid out by level and colored by which file types ("barchart", "r0",
      "titleblock") they match to. */
  public void show(long l_mode) {
    int total_level=m_total_levels_so_far;
    // Example: a height of 600 over 3 levels gives 200 per level. With a 20 pixel blank between
    // levels, each level gets 180 pixels of drawing height.
    double temp_height = (double) graph_lattice_display_height/total_level;
    double height_for_each_level =temp_height-height_blank_between_levels;
    // horizontal_interval_amount divides the display width into equal slots. Both divisions are
    // done in double, so a zero divisor gives infinity, not an exception.
    double width_for_each_horiz_interval = (double) graph_lattice_display_width/horizontal_interval_amount;
    int count=0;
    int temp_barchart_match_counts=0;int temp_taxform_match_count=0;int temp_titleblock_match_count=0;
    
    for(int i=1;i<=total_level;i++){
      getNodesAtLevel(i);
      // All node poses are set before any node is drawn.
      setPoseForAllNodesAtLevel(i, height_for_each_level, width_for_each_horiz_interval,
                              horizontal_interval_amount, height_blank_between_levels, bitmap_display_wideth);
    }
    for(int i=1;i<=total_level;i++){
      HashSet<GraphLatticeNode> nodes_at_this_level=getNodesAtLevel(i);
      for(Iterator<GraphLatticeNode> gln_iterator = nodes_at_this_level.iterator(); gln_iterator.hasNext();){
        GraphLatticeNode node = gln_iterator.next();
        temp_barchart_match_counts=node.getTotalMatchCountOfCertainFileType("barchart");
        temp_taxform_match_count=node.getTotalMatchCountOfCertainFileType("r0");
        temp_titleblock_match_count=node.getTotalMatchCountOfCertainFileType("titleblock");
        
        // The color shows which file types a node matches. Red means only titleblock, green only
        // barchart, and magenta only r0. Yellow covers no matches as well as matches to more than
        // one type.
        if(temp_barchart_match_counts==0&&temp_taxform_match_count==0&&temp_titleblock_match_count!=0)
        {
          l_mode=s.red;
        }else if(temp_barchart_match_counts!=0&&temp_taxform_match_count==0&&temp_titleblock_match_count==0)
        {
          l_mode=s.green;
        }else if(temp_barchart_match_counts==0&&temp_taxform_match_count!=0&&temp_titleblock_match_count==0)
        {
          l_mode=s.magenta;
        }else
        {
          l_mode=s.yellow;
        }
        node.view(1048576L, l_mode);
        count++;
      }
    }
    DebugOutput.println("count "+count);
  }
  
  
} // class GraphLattice
