/*
 * Shows a weighted bipartite graph as a plain bipartite graph that keeps only edges whose weight
 * equals the sum of the two arrays' weights for their endpoints; the arrays are kept by reference,
 * so later writes change the graph.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

public class AdmissibleBipartiteGraphImpl
  extends BipartiteGraphFromEdgeTest
  implements BipartiteGraph {

  WeightedBipartiteGraph wbg;
  long [] fromWeights;
  long [] toWeights;
  int fromSize;

  public AdmissibleBipartiteGraphImpl
    (WeightedBipartiteGraph wbg, long [] fW, long [] tW) {
    super.init(wbg.getFromSize(), wbg.getToSize());
    this.wbg = wbg;
    this.fromWeights = fW;
    this.toWeights = tW;
    this.fromSize = wbg.getFromSize();
  }


  public boolean edgeTest(int edge) {
    int f = from(edge);
    int t = to(edge);
    // To nodes are numbered after the from nodes, so t - fromSize indexes toWeights; with 4 from
    // nodes, node 5 uses toWeights[1].
    if (fromWeights[f]+ toWeights[t-fromSize] == wbg.edgeWeight(edge)) return true;
    else return false;
  }

  public void setEdge(int nodeFrom, int nodeTo) {
    System.out.println("Error: cannot set edges in AdmissibleBipartiteGraphImpl");
    System.exit(-1);
  }


}
