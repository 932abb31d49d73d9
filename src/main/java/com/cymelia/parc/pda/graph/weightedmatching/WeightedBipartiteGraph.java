/*
 * Bipartite graph that also has edge weights, loaded by setGraph from a cost matrix.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

public interface WeightedBipartiteGraph
        extends BipartiteGraph, WeightedGraph {
public void setGraph(int fromsize,int tosize,String name,long[][] cost,long missing);

  }
