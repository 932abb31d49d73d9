/*
 * Implements the whole bipartite graph interface on top of one edge test that a subclass supplies,
 * so the subclass only decides whether each possible edge exists. Nodes 0..fromSize-1 form the
 * from side and the rest form the to side. Every from/to pair has a fixed edge number, and all
 * iteration walks these numbers, skipping those whose test fails. init must run before any other
 * call, since all numbering rests on the two sizes.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

import java.awt.Graphics;
import java.awt.Point;
import java.io.PrintStream;

public abstract class BipartiteGraphFromEdgeTest
  implements BipartiteGraph {

  int fromSize;
  int toSize;

  public abstract boolean edgeTest(int edge);

  abstract public void setEdge(int nodeFrom, int nodeTo);

  void init(int fromSize, int toSize) {
    this.fromSize = fromSize;
    this.toSize = toSize;
  }


  public int getFromSize() { return fromSize; }
  public int getToSize() { return toSize; }

  public int edgeRange() { return fromSize * toSize; }
  public int nodeSize() {
    return  fromSize + toSize;
  }

  /**
   * Edge numbers run row by row, edge = from * toSize + (to - fromSize); with 2 from and 3 to
   * nodes, edge 4 gives from 4/3 = 1 and to 4%3 + 2 = 3.
   */
  public int from(int edge) {
    return edge / toSize;
  }

  public int to(int edge) {
    return (edge % toSize) + fromSize;
  }

  public int edge(int nodeFrom, int nodeTo) {
    // Only a from-side source and a to-side target can have an edge; any other pair gets -1, as an
    // absent edge does.
    if ((nodeFrom >= fromSize) || (nodeTo < fromSize)) return -1;
    int possible = computeEdgeNumber(nodeFrom, nodeTo);
    if (edgeTest(possible)) return possible;
    else return -1;
  }

  public int computeEdgeNumber(int nodeFrom, int nodeTo) {
    return nodeFrom * toSize + (nodeTo - fromSize);
  }


  public int firstEdgeFrom(int nodeFrom) {
    if (nodeFrom >= getFromSize()) return -1;
    int result =  nodeFrom * toSize;
    if (edgeTest(result)) return result;
    else return siblingAroundFrom(result);
  }

  /**
   * Walks along the source's row; reaching a multiple of toSize means the next number belongs to
   * the next from node, so the row is done.
   */
  public int siblingAroundFrom(int edge) {
    int next = edge + 1;
    if (next % toSize == 0) return -1;
    if (edgeTest(next)) return next;
    else return siblingAroundFrom(next);

  }

  /**
   * A to node's column starts at edge number nodeTo - fromSize, its pair with from node 0, and
   * steps by toSize; a from-side node gives a negative start and -1.
   */
  public int firstEdgeTo(int nodeTo) {
    int result = nodeTo - fromSize;
    if (result < 0) return -1;
    if (edgeTest(result)) return result;
    else return siblingAroundTo(result);
  }

  public int siblingAroundTo(int edge) {
    int next = edge + toSize;
    if (next >= fromSize * toSize) return -1;
    if (edgeTest(next)) return next;
    else return siblingAroundTo(next);

  }


  /**
   * The loop covers all nodes, but firstEdgeFrom gives -1 for to-side nodes, so only from rows
   * receive 1 entries.
   */
  public int[][] getAdjacencyMatrix() {
    int size = fromSize+toSize;
    int[][] result = new int[size][size];
    for (int from = 0; from < size; from++) {
      for (int edge  = firstEdgeFrom(from); edge != -1; edge = siblingAroundFrom(edge)) {
        result[from][to(edge)] = 1;
      }
    }
    return result;
  }

    public void printGraph(PrintStream strm) {
      strm.println("========================================");
      for (int from = 0; from < nodeSize(); from++) {
        int edge = firstEdgeFrom(from);
        if (edge != -1) {
          strm.print("[" + from +", *]:  ");
          while (edge != -1) {
            strm.print(" [" + from + ", " + to(edge) + "] ");
            edge = siblingAroundFrom(edge);
          }
          strm.println();
        }
      }
      strm.println("----------------------------------------");
      for (int to = 0; to < nodeSize(); to++) {
        int edge = firstEdgeTo(to);
        if (edge != -1) {
          strm.print("[*, " + to + "]:  ");
          while (edge != -1) {
            strm.print(" [" + from(edge) + ", " + to + "] ");
            edge = siblingAroundTo(edge);
          }
          strm.println();
        }
      }
      strm.println("========================================");
    }


 static int graphScale = 100;

    /**
     * From nodes sit at x = -graphScale and to nodes at +graphScale, each column centred on y = 0;
     * 3 from nodes get y values 100, 0 and -100.
     */
    private Point position(int node) {
      if (node < fromSize) return new Point(-graphScale,
           (fromSize -1) * graphScale / 2 - node * graphScale);
      else return new Point(graphScale,
           (toSize-1) * graphScale / 2 - (node - fromSize) * graphScale);
    }

    public void drawGraph(Graphics g) {
      for (int node = 0; node < nodeSize(); node++)
        g.drawOval(position(node).x, position(node).y, 2,2);
      for (int from = 0; from < nodeSize(); from++) {
        Point posFrom = position(from);
        int edge = firstEdgeFrom(from);
        while (edge != -1) {
          Point posTo = position(to(edge));
          g.drawLine(posFrom.x, posFrom.y, posTo.x, posTo.y);
          edge = siblingAroundFrom(edge);
        }
      }
    }

}
