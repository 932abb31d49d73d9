/*
 * Stores a bipartite graph as one boolean per possible edge number, so the edge test is an array
 * lookup; edges come from setEdge or random generation.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

import java.util.Random;

public class BipartiteGraphImpl
  extends BipartiteGraphFromEdgeTest
  implements BipartiteGraph {

  boolean[] edges;

  public boolean edgeTest(int edge) { return edges[edge]; }

  public void setEdge(int nodeFrom, int nodeTo) {
    edges[computeEdgeNumber(nodeFrom, nodeTo)] = true;
  }


  /**
   * Also allocates the edge array, so edges stays null and every edge test fails until init runs,
   * for example through generateRandom.
   */
  void init(int fromSize, int toSize) {
    super.init(fromSize, toSize);
    edges = new boolean[fromSize * toSize];
  }

  public void generateRandom(int fromSize, int toSize, double probability, Random rand) {
    init(fromSize, toSize);
    for (int i = 0; i < fromSize * toSize; i++) {
      // nextDouble lies in [0, 1), so probability 1 keeps every edge.
      edges[i] = rand.nextDouble() <= probability;
    }
  }

  public void generateRandom(int fromSize, int toSize, double probability) {
    generateRandom(fromSize, toSize, probability, new Random());
  }

  public void generateRandom(int fromSize, int toSize, double probability, long seed) {
    generateRandom(fromSize, toSize, probability, new Random(seed));
  }



}
