package com.cymelia.parc.pda.geometry;

import java.util.Vector;

/**
 * The Guibas &amp; Stolfi quad-edge store: a list of DelaunayEdges in groups of four, each group
 * being an edge, its Rot, its Sym and its invRot in that order, with the MakeEdge and Splice
 * operators.
 */
public class DelaunayQuadEdge extends Vector<DelaunayEdge> {

  private static final long serialVersionUID = 1L;

  public DelaunayQuadEdge() {
    super();
  }

  /**
   * Makes a new edge group, appends its four edges and returns the primal edge. The edge forms
   * its own origin ring, and its dual edges form one ring between its two faces.
   */
  public DelaunayEdge MakeDelaunayQuadEdge() {
    DelaunayEdge[] q = new DelaunayEdge[4];
    for (int i = 0; i < 4; i++) {
      q[i] = new DelaunayEdge();
    }
    for (int i = 0; i < 4; i++) {
      q[i].SetRot(q[(i + 1) % 4]);
      addElement(q[i]);
    }
    q[0].SetOnext(q[0]);
    q[1].SetOnext(q[3]);
    q[2].SetOnext(q[2]);
    q[3].SetOnext(q[1]);
    return q[0];
  }

  /**
   * Joins the origin rings of a and b when they are apart and splits them when they are one, with
   * the matching change of their left faces.
   */
  public void Splice(DelaunayEdge a, DelaunayEdge b) {
    DelaunayEdge alpha = a.Onext().Rot();
    DelaunayEdge beta = b.Onext().Rot();
    DelaunayEdge t1 = b.Onext();
    DelaunayEdge t2 = a.Onext();
    DelaunayEdge t3 = beta.Onext();
    DelaunayEdge t4 = alpha.Onext();
    a.SetOnext(t1);
    b.SetOnext(t2);
    alpha.SetOnext(t3);
    beta.SetOnext(t4);
  }
}
