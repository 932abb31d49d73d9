/*
 * Builds a weighted bipartite graph from a cost matrix and a missing value, runs the weighted
 * matching on it, prints the matching weight and returns the matcher.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

public class Util {
  static WeightedBipartiteMatching weighted_match(int fromsize,int tosize,long[][] cost,int missing){
   
      WeightedBipartiteGraphImpl wg = new WeightedBipartiteGraphImpl();        
      wg.setGraph(fromsize,tosize,"matching",cost,missing);
      WeightedBipartiteMatching wbm = new 
      WeightedBipartiteMatching(wg);
      wbm.computeMatching();
      wbm.getMatching();
      System.out.println("Matching Weight " + wbm.getMatchingWeight());
      return wbm;
    }
}
