/*
 * Graph with numbered nodes and edges, where edges are found by their endpoints, walked out of a
 * source or into a target by first and sibling calls, and printed or drawn.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

import java.awt.Graphics;
import java.io.PrintStream;

public interface DirectedGraph {

  public int nodeSize();

  public int edgeRange();

  public int edge(int nodeFrom, int nodeTo);

  public int from(int edge);

  public int to(int edge);

  public void setEdge(int nodeFrom, int nodeTo);

  public int firstEdgeFrom(int nodeFrom);

  public int siblingAroundFrom(int edge);

  public int firstEdgeTo(int nodeTo);

  public int siblingAroundTo(int edge);

  public int[][] getAdjacencyMatrix();

  public void drawGraph(Graphics g);

  public void printGraph(PrintStream strm);


}
