/*
 * Grows a bipartite matching by augmenting paths until none is left. The constructor starts from a
 * greedy matching. computeMatching then searches depth-first from every free from node along
 * alternating paths; once a reached from node has a free neighbour, the path is flipped and the
 * search restarts. matching pairs node numbers on both sides. exposed caches a free neighbour per
 * from node, and label records each reached from node's predecessor.
 */
package com.cymelia.parc.pda.graph.weightedmatching;

public class BipartiteMatching {

  BipartiteGraph bg;
  int[] matching;
  /**
   * exposed[f] is a free to node adjacent to f, or -1 only when f has none; to nodes never become
   * free again, so a -1 stays true.
   */
  int[] exposed;
  int[] label;
  int[] stack; // For non recursive traverse


    public BipartiteMatching(BipartiteGraph bg) {
    this.bg = bg;
    matching = new int[bg.nodeSize()];
    exposed = new int[bg.getFromSize()];
    label = new int[bg.getFromSize()];
    stack = new int[bg.getFromSize()]; // Note we know the stack will never have more than
                                       // from size elements on it as nodes never repeat.
    greedyInitMatching();
  }

  private void greedyInitMatching() {
    for (int node = 0; node < bg.nodeSize(); node++) {
      matching[node] = -1;
    }
    for (int from = 0; from < bg.getFromSize(); from++) {
      int edge = bg.firstEdgeFrom(from);
      while(matching[from] == -1 && edge != -1) {
        if (matching[bg.to(edge)] == -1) {
          matching[from] = bg.to(edge);
          matching[bg.to(edge)] = from;
        }
        else edge = bg.siblingAroundFrom(edge);
      }
    }
  }

  private void initExposed(int from) {
    exposed[from] = -1;
    int edge = bg.firstEdgeFrom(from);
    while (exposed[from] == -1 && edge != -1) {
      if (matching[bg.to(edge)] == -1) exposed[from] = bg.to(edge);
      else edge = bg.siblingAroundFrom(edge);
    }
  }


  public void computeMatching() {
    for (int from = 0; from < bg.getFromSize(); from++) {
      initExposed(from);
    }
    // Each augmentation restarts the search from scratch.
    search:
    while (true) {
      int stackPointer = 0;
      for (int from = 0; from < bg.getFromSize(); from++) {
        label[from] = -1;
        if (matching[from] == -1) {
          if (exposed[from] != -1) {
            startAugmentPath(from);
            continue search;
          }
          else stack[stackPointer++] = from;
        }
      }
      while (stackPointer > 0) {
        int visit = stack[--stackPointer];
        int edge = bg.firstEdgeFrom(visit);
        while(edge != -1) {
          int to = bg.to(edge);
          int next = matching[to];
          // Each neighbour of visit is matched here, since a free one would have set exposed, so
          // next is a from node; visit's own partner is skipped, and the label keeps each node
          // from being pushed twice.
          if ((next != visit) && (label[next] == -1)) {
            label[next] = visit;
            if (exposed[next] != -1) {
              startAugmentPath(next);
              continue search;
            }
            else {
              stack[stackPointer++] = next;
            }
          }
          edge = bg.siblingAroundFrom(edge);
        }
      }
      return;
    }
  }

  private void startAugmentPath(int node) {
    int changed = exposed[node];
    augmentPath(node);
    // Restored so that the loop below includes node itself; the loop rechecks every from node
    // whose cached free node is the one just matched.
    exposed[node] = changed;
    int edge = bg.firstEdgeTo(changed);
    while (edge != -1) {
      int from = bg.from(edge);
      if (exposed[from] == changed) initExposed(from);
      edge = bg.siblingAroundTo(edge);
    }
  }

  private void augmentPath(int node) {
    if (label[node] == -1) {
      matching[node] = exposed[node];
      matching[exposed[node]] = node;
    }
    else {
      // For root r, then t1, then f1 with f1 exposed to e: f1 takes e, exposed[r] becomes t1, and
      // the recursion matches r with t1.
      exposed[label[node]] = matching[node];
      matching[node] = exposed[node];
      matching[exposed[node]] = node;
      augmentPath(label[node]);
    }
    exposed[node] = -1;
  }

  public int[] getMatching() {
    return matching;
  }

  public static void main(String[] args) {
    BipartiteGraphImpl bg = new BipartiteGraphImpl();
    bg.generateRandom(5, 7, 0.15, 770165282L);
    bg.printGraph(System.out);
    BipartiteMatching bm = new BipartiteMatching(bg);
    bm.computeMatching();

    int[] mf = bm.getMatching();
    for (int from = 0; from < bg.nodeSize(); from++) {
       System.out.println("< " + from + ", " + mf[from] + " >");
    }

  }

}
