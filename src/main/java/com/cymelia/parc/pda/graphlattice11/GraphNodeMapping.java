package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Vertex;
import com.cymelia.parc.pda.matching2.aor.ModelRectilinearJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.MatchableRectilinearJunctionObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Maps each junction of one GraphLatticeNode subgraph to a junction of one data graph. It also
 * stores the mapped junctions' normalized geometry so that two mappings can be compared cheaply.
 */
public class GraphNodeMapping extends PPDRoot implements Cloneable {
  public int m_subgraph_size;
  public GraphLatticeNode m_gln;
  public ModelRectilinearJunctionDataGraph m_data_graph;
  // m_gln_to_dg_mapping[i] gives dg index given gln index
  public int[] m_gln_to_dg_mapping;
  // useful for going the other way -- from data graph index to GraphLatticeNode
  // index
  public HashMap<Integer, Integer> m_dg_junction_to_gln_mapping = new HashMap<>();

  public Vertex m_junction_centroid;
  // relative dx,dy's normalized to the larger of the x and y extents
  public float[] m_junction_normalized_dx_array, m_junction_normalized_dy_array;
  public double m_jnd_sum;
  public int m_jnd_sum_index;

  public GraphNodeMapping() {
  }

  /**
   * The geometry is computed here from a freshly allocated mapping array, so it reflects that
   * array and not later mapGLNSubgraphIndexToDataGraphIndex calls. Call
   * computeGeometricConfiguration again once every entry is filled in.
   */
  public GraphNodeMapping(GraphLatticeNode gln, ModelRectilinearJunctionDataGraph data_graph) {
    m_dg_junction_to_gln_mapping = new HashMap<>();
    m_gln_to_dg_mapping = new int[gln.getSubgraphSize()];
    m_gln = gln;
    m_data_graph = data_graph;
    m_subgraph_size = gln.getSubgraphSize();
    //
    // now, deal with computing relative geometric configuration
    //
    computeGeometricConfiguration();
  }

  /**
   * The array is kept by reference, not copied, so the caller must not reuse it for another
   * mapping; matchGraphLatticeNodeToDataGraph allocates a new one after each success.
   */
  public GraphNodeMapping(GraphLatticeNode gln, ModelRectilinearJunctionDataGraph data_graph, int[] gln_to_dg_mapping) {
    m_gln_to_dg_mapping = gln_to_dg_mapping;
    m_subgraph_size = gln.getSubgraphSize();
    m_gln = gln;
    m_data_graph = data_graph;
    //
    // also build the reverse lookup table
    //
    m_dg_junction_to_gln_mapping = new HashMap<>();
    // The reverse table assumes distinct data graph indices; a repeated index keeps only the last
    // lattice index.
    for (int i = 0; i < m_subgraph_size; ++i)
      m_dg_junction_to_gln_mapping.put(gln_to_dg_mapping[i], i);

    //
    // now, deal with computing relative geometric configuration
    //
    computeGeometricConfiguration();
  }

  public int getThisMappingSize() {
    return m_subgraph_size;
  }

  /**
   * This updates both directions but leaves the centroid, offsets and bin untouched.
   */
  public void mapGLNSubgraphIndexToDataGraphIndex(int gln_junction_index, int data_graph_junction_index) {
    m_gln_to_dg_mapping[gln_junction_index] = data_graph_junction_index;
    // now do the reverse mapping
    m_dg_junction_to_gln_mapping.put(data_graph_junction_index, gln_junction_index);
  }

  public int lookupDGIndexFromGLNIndex(int gln_index) {
    return m_gln_to_dg_mapping[gln_index];
  }

  /**
   * Returns -1 when the data graph junction takes no part in this mapping.
   */
  public int lookupGLNIndexFromDGIndex(int dg_index) {
    Object mapped_value = m_dg_junction_to_gln_mapping.get(dg_index);
    if (mapped_value == null)
      return -1;
    return ((Integer) mapped_value).intValue();
  }

  public int getSubgraphSize() {
    return m_subgraph_size;
  }

  public double getJNDSum() {
    return m_jnd_sum;
  }

  public int getJNDSumIndex() {
    return m_jnd_sum_index;
  }

  public GraphLatticeNode getGraphLatticeNode() {
    return m_gln;
  }

  public GraphLatticeNode getGLN() {
    return m_gln;
  }

  public ModelRectilinearJunctionDataGraph getDataGraph() {
    return m_data_graph;
  }

  public Object clone() {
    GraphNodeMapping new_gnm = new GraphNodeMapping(m_gln, m_data_graph);
    new_gnm.m_dg_junction_to_gln_mapping = (HashMap) m_dg_junction_to_gln_mapping.clone();
    new_gnm.m_jnd_sum = m_jnd_sum;
    new_gnm.m_jnd_sum_index = m_jnd_sum_index;
    // A single-junction mapping never gets a centroid, and its offset arrays are already {0} from
    // the constructor, so only the mapping itself needs copying there.
    int degree = m_gln.getSubgraphSize();
    new_gnm.m_gln_to_dg_mapping = new int[degree];
    if (m_junction_centroid != null) {
      new_gnm.m_junction_centroid = new Vertex(m_junction_centroid);
      new_gnm.m_junction_normalized_dx_array = new float[degree];
      new_gnm.m_junction_normalized_dy_array = new float[degree];
      for (int i = 0; i < degree; ++i) {
        new_gnm.m_gln_to_dg_mapping[i] = m_gln_to_dg_mapping[i];
        new_gnm.m_junction_normalized_dx_array[i] = m_junction_normalized_dx_array[i];
        new_gnm.m_junction_normalized_dy_array[i] = m_junction_normalized_dy_array[i];
      }
      return new_gnm;
    } else {
      for (int i = 0; i < degree; ++i) {
        new_gnm.m_gln_to_dg_mapping[i] = m_gln_to_dg_mapping[i];
      }
      return new_gnm;
    }
  }

  public void describe() {
    DebugOutput.println(toString() + ": mapping from " + m_gln.toString() + " to data graph "
        + m_data_graph.toString());
  }

  public void describe(boolean enhanced_p) {
    DebugOutput.println(toString() + ": mapping from " + m_gln.toString() + " to data graph "
        + m_data_graph.toString());
    ArrayUtils.print1dArray(m_gln_to_dg_mapping);
  }

  // now, deal with computing relative geometric configuration, assuming that
  // the mapping has just been made (precondition)
  //
  public void computeGeometricConfiguration() {
    // The min/max seeds of ±1e7 assume junction coordinates lie inside that range.
    float x_sum = 0.0f, y_sum = 0.0f, x_min = 1e7f, y_min = 1e7f, x_max = -1e7f, y_max = -1e7f;
    long debug_draw_color = s.red;
    // A single junction gets zero offsets and bin 0 and no centroid, which avoids dividing by a
    // zero extent.
    if (m_subgraph_size == 1) {
      // set first one to be relative to itself
      m_junction_normalized_dx_array = new float[1];
      m_junction_normalized_dy_array = new float[1];
      m_junction_normalized_dx_array[0] = 0.0f;
      m_junction_normalized_dy_array[0] = 0.0f;
      m_jnd_sum_index = 0;
      return;
    }

    for (int gln_index = 0; gln_index < m_subgraph_size; ++gln_index) {
      int dg_junction_index = m_gln_to_dg_mapping[gln_index];
      ModelRectilinearJunction mrj = m_data_graph.m_mrj_array[dg_junction_index];
      MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
      float x = mrjo.getXLoc();
      float y = mrjo.getYLoc();
      x_sum += x;
      y_sum += y;
      x_min = Fmath.min(x, x_min);
      y_min = Fmath.min(y, y_min);
      x_max = Fmath.max(x, x_max);
      y_max = Fmath.max(y, y_max);
    }
    float x_centroid = x_sum / m_subgraph_size;
    float y_centroid = y_sum / m_subgraph_size;
    m_junction_centroid = new Vertex(x_centroid, y_centroid);
    // Dividing by the larger extent keeps every offset within [-1, 1] whatever the absolute size.
    float norm_factor = Fmath.max(x_max - x_min, y_max - y_min);

    m_junction_normalized_dx_array = new float[m_subgraph_size];
    m_junction_normalized_dy_array = new float[m_subgraph_size];
    m_jnd_sum = 0;
    for (int gln_index = 0; gln_index < m_subgraph_size; ++gln_index) {
      int dg_junction_index = m_gln_to_dg_mapping[gln_index];
      ModelRectilinearJunction mrj = m_data_graph.m_mrj_array[dg_junction_index];
      MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
      float x = mrjo.getXLoc();
      float y = mrjo.getYLoc();
      float dx = x - x_centroid;
      float dy = y - y_centroid;
      //
      // the sum of the absolute normalized offsets depends on how the
      // junctions are laid out (e.g. on a line versus on a diagonal), so
      // configurations of the same size can land in neighbouring bins
      //
      float dx_norm = dx / norm_factor;
      float dy_norm = dy / norm_factor;
      m_jnd_sum += (double) Fmath.abs(dx_norm);
      m_jnd_sum += (double) Fmath.abs(dy_norm);
      m_junction_normalized_dx_array[gln_index] = dx_norm;
      m_junction_normalized_dy_array[gln_index] = dy_norm;
    }
    // bin the sum into one of 10 bins (0-9)
    //
    m_jnd_sum_index = Fmath.min(9, Fmath.round(10.0 * (m_jnd_sum - 1.0) / ((double) m_subgraph_size / 2.0)));
  }

  //
  // returns abs-relative-(dx,dy)-based score
  //
  public double scoreAgainstOtherMappingForGeometricConsistency(GraphNodeMapping other_gnm) {
    // Both mappings must have the same subgraph size, and junctions are paired by lattice index.
    // The cost is the worst over all junctions and both axes. For offsets 0.4 vs 0.2: absolute
    // 0.2, half-relative 0.25, so 0.2 counts.
    double max_dx = 0, max_dy = 0, cost = 0;
    for (int j_index = 0; j_index < m_subgraph_size; ++j_index) {
      double this_dx = Fmath.abs(m_junction_normalized_dx_array[j_index]
          - other_gnm.m_junction_normalized_dx_array[j_index]);
      double this_dy = Fmath.abs(m_junction_normalized_dy_array[j_index]
          - other_gnm.m_junction_normalized_dy_array[j_index]);
      double this_rel_dx = this_dx == 0 ? 0 : this_dx
          / Fmath.max(Fmath.abs(m_junction_normalized_dx_array[j_index]),
              Fmath.abs(other_gnm.m_junction_normalized_dx_array[j_index]));
      double this_rel_dy = this_dy == 0 ? 0 : this_dy
          / Fmath.max(Fmath.abs(m_junction_normalized_dy_array[j_index]),
              Fmath.abs(other_gnm.m_junction_normalized_dy_array[j_index]));
      //
      // take either absolute or (halved) relative depending on which is lower
      //
      double fdx = Fmath.min(this_dx, this_rel_dx / 2);
      double fdy = Fmath.min(this_dy, this_rel_dy / 2);
      max_dx = Fmath.max(fdx, max_dx);
      max_dy = Fmath.max(fdy, max_dy);
    }
    cost = Fmath.max(max_dx, max_dy); // i.e. max(absolute-relative
                                      // distance-center max)
    return cost;
  }

  /**
   * Centroids closer than this distance add no cost. These statics are shared by every mapping.
   */
  public static double m_distance_cost_tolerance = 200;

  public static void setDistanceCostTolerance(double val) {
    m_distance_cost_tolerance = val;
  }

  /**
   * Cost per unit of distance beyond the tolerance. For example, a distance of 300 gives
   * (300-200)*0.01 = 1.0.
   */
  public static double m_distance_cost_factor = 0.01;

  public static void setDistanceCostFactor(double val) {
    m_distance_cost_factor = val;
  }

  public static double findBestMappingCorrespondenceScore(GraphNodeMappingSet gnms1, GraphNodeMappingSet gnms2) {
    GraphNodeMapping[] matching_gnm_passer = new GraphNodeMapping[2];
    // matching_gnm_passer outputs which mappings in the lists were the winners
    return findBestMappingCorrespondenceScore(gnms1, gnms2, matching_gnm_passer);
  }

  /**
   * Compares every pair from the two sets, skipping pairs whose bins differ by more than 1. When
   * no pair qualifies, it returns 1e9 and puts null into both passer slots. The passer needs
   * length >= 2.
   */
  public static double findBestMappingCorrespondenceScore(GraphNodeMappingSet gnms1, GraphNodeMappingSet gnms2,
      GraphNodeMapping[] matching_gnm_passer) {
    GraphNodeMapping best_gnm1 = null, best_gnm2 = null;
    double best_cost = 1000000000;
    Iterator<GraphNodeMapping> gnms1_iterator = gnms1.getMappingList().iterator();
    while (gnms1_iterator.hasNext()) {
      GraphNodeMapping gnm1 = gnms1_iterator.next();
      Iterator<GraphNodeMapping> gnms2_iterator = gnms2.getMappingList().iterator();
      while (gnms2_iterator.hasNext()) {
        GraphNodeMapping gnm2 = gnms2_iterator.next();
        //
        // check for distance between centroids of mappings
        //
        double this_distance = Geometry.twoPointDistance(gnm1.m_junction_centroid, gnm2.m_junction_centroid);
        double this_distance_cost = Fmath.max(0.0, this_distance - m_distance_cost_tolerance)
            * m_distance_cost_factor;
        //
        // if the distance cost alone is greater than the best, then no point
        // in checking
        // by computing the configuration cost (which is much more expensive)
        //
        if (this_distance_cost > best_cost || Fmath.abs(gnm1.getJNDSumIndex() - gnm2.getJNDSumIndex()) > 1)
          continue; // next gnm2
        //
        // now compute geometry cost (by far the more expensive)
        //
        double this_configuration_cost = gnm1.scoreAgainstOtherMappingForGeometricConsistency(gnm2);
        double this_cost = this_distance_cost + this_configuration_cost;
        if (this_cost < best_cost) {
          best_cost = this_cost;
          best_gnm1 = gnm1;
          best_gnm2 = gnm2;
        }
      }
    }
    matching_gnm_passer[0] = best_gnm1;
    matching_gnm_passer[1] = best_gnm2;
    return best_cost;
  }

  //
  // check if there exists an acceptable mapping between gnms1
  // and gnms2 without bothering to find the best, just the first one found
  // (so it is NOT NECESSARILY THE BEST!!!), stopping as soon as one
  // qualifies
  //
  public static boolean doesThereExistAnAcceptableMapping(GraphNodeMappingSet gnms1, GraphNodeMappingSet gnms2,
      double correspondence_score_threshold) {
    GraphNodeMapping best_gnm1 = null, best_gnm2 = null;
    double best_cost = 1000000000;
    Iterator<GraphNodeMapping> gnms1_iterator = gnms1.getMappingList().iterator();
    while (gnms1_iterator.hasNext()) {
      GraphNodeMapping gnm1 = gnms1_iterator.next();
      Iterator<GraphNodeMapping> gnms2_iterator = gnms2.getMappingList().iterator();
      while (gnms2_iterator.hasNext()) {
        GraphNodeMapping gnm2 = gnms2_iterator.next();
        //
        // check for distance between centroids of mappings
        //
        double this_distance = Geometry.twoPointDistance(gnm1.m_junction_centroid, gnm2.m_junction_centroid);
        double this_distance_cost = Fmath.max(0.0, this_distance - m_distance_cost_tolerance)
            * m_distance_cost_factor;
        //
        // if the distance cost alone is greater than the threshold, then no
        // point in computing the configuration cost (which is much more
        // expensive)
        //
        if (this_distance_cost > correspondence_score_threshold
            || Fmath.abs(gnm1.getJNDSumIndex() - gnm2.getJNDSumIndex()) > 1)
          continue; // next gnm2
        //
        // now compute geometry cost (by far the more expensive)
        //
        double this_configuration_cost = gnm1.scoreAgainstOtherMappingForGeometricConsistency(gnm2);
        double this_cost = this_distance_cost + this_configuration_cost;
        if (this_cost < correspondence_score_threshold)
          return true;
      }
    }
    // fell through, no acceptable secondary matching found
    return false;
  }

  public boolean drawSelfNotView() {
    return true;
  }

  /**
   * Only GraphicsViewerInternal viewers are drawn; any other viewer gets null. The finally block
   * releases the graphics even if a junction's view throws.
   */
  public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
    if (viewer instanceof GraphicsViewerInternal) {
      Graphics g;
      GraphicsViewerInternal gv = (GraphicsViewerInternal) viewer;
      try {
        g = gv.getGraphics();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(gv.m_width2_stroke);
        gv.modeSet(this, l_mode);
        ModelRectilinearJunctionDataGraph data_graph = m_data_graph;
        int[] gln_to_dg_mapping = m_gln_to_dg_mapping;
        // go through junction indices in mapping
        for (int gln_index = 0; gln_index < gln_to_dg_mapping.length; ++gln_index) {
          int dg_index = gln_to_dg_mapping[gln_index];
          ModelRectilinearJunction mrj = data_graph.m_mrj_array[dg_index];
          MatchableRectilinearJunctionObject mrjo = mrj.m_mapped_matchable_rect_junction_object;
          // return value discarded
          mrjo.view(l_perspective, l_mode);
        }
        gv.modeUnSet(l_mode);
        return this;
      } finally {
        gv.releaseGraphics();
      }
    } else
      return null;
  }
}
