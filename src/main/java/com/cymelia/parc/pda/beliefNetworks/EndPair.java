/*
 * Pairs two end tokens with a score and a type code. The constructor chosen decides which left-of
 * flags are set: none for alignments, one for color-edge pairs and two for modal-overlap pairs. A
 * type that doesn't match its constructor is only reported through debug output, and the pair is
 * still built with the given type.
 */
package com.cymelia.parc.pda.beliefNetworks;

import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

class EndPair {
  SimpleEndToken m_end1;
  SimpleEndToken m_end2;
  /**
   * Score that EndPairScoreComparator sorts on, lowest first.
   */
  double m_Ecs;
  int m_type;
  /**
   * Flags left unset by a constructor keep Java's default of false.
   */
  boolean m_end2_left_of_end1;
  boolean m_end1_left_of_end2;
  // for an alignment no interesting attributes
  public static int ALIGNMENT_TYPE = 1;
  // for a color edge: color edge end left of ridge 
  public static int COLOR_EDGE_MODAL_ALIGNMENT_WITH_TERMINATION_TYPE = 2;
  // for an amodal termination: both relative alignments
  public static int END_TERMINATION_MODAL_OVERLAP_TYPE = 3;

  public EndPair(SimpleEndToken end1,
                 SimpleEndToken end2,
                 double ecs,
                 int type) {
    m_end1 = end1;
    m_end2 = end2;
    m_Ecs = ecs;
    m_type = type;
  }


  public EndPair(SimpleEndToken color_edge_end,
                 SimpleEndToken ridge_end,
                 double ecs,
                 boolean b_color_edge_left_of_ridge_end,
                 int type) {
    // The color-edge end always goes in end1 and the ridge end in end2, so the single flag reads
    // as end1 left of end2.
    m_end1 = color_edge_end;
    m_end2 = ridge_end;
    m_Ecs = ecs;
    m_type = type;
    if(type != COLOR_EDGE_MODAL_ALIGNMENT_WITH_TERMINATION_TYPE) {
        DebugOutput.println("unexpected EndPair type " + type +
                           " but only one left-of boolean argument");
    }
    // m_end2_left_of_end1 stays false here.
    m_end1_left_of_end2 = b_color_edge_left_of_ridge_end;
  }

  public EndPair(SimpleEndToken end1,
                 SimpleEndToken end2,
                 double ecs,
                 boolean end2_left_of_end1,
                 boolean end1_left_of_end2,
                 int type) {
    m_end1 = end1;
    m_end2 = end2;
    m_Ecs = ecs;
    m_type = type;
    // Only END_TERMINATION_MODAL_OVERLAP_TYPE is expected to carry both relative alignments.
    if(type != END_TERMINATION_MODAL_OVERLAP_TYPE) {
        DebugOutput.println("unexpected EndPair type " + type +
                           " but two left-of boolean arguments");
    }
    m_end2_left_of_end1 = end2_left_of_end1;
    m_end1_left_of_end2 = end1_left_of_end2;
  }

  public int getType() { return m_type; }
  public void describe() {
    DebugOutput.println("Endpair end1: " + m_end1.toString() +
                            " end2: " + m_end2.toString() +
                            " Ecs: " + m_Ecs +
                            " type: " + m_type +
                            " E1LE2: " + m_end1_left_of_end2 +
                            " E2LE1: " + m_end2_left_of_end1);
  }
}
