/*
 * Directed graph whose nodes split into a from side and a to side.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

public interface BipartiteGraph extends DirectedGraph {

  public int getFromSize();

  public int getToSize();

}
