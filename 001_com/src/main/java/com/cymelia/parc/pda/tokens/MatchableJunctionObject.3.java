package com.cymelia.parc.pda.tokens;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;

/**
 * Holds the static tables used to match junctions: the prototype interpretations for each junction
 * degree, the item arrays for degrees 2 and 3, and the index tables for pairwise relations. The
 * tables are cross-indexed by degree and by position, so a change to one must be matched in the
 * others.
 */
public class MatchableJunctionObject extends JunctionObject implements IRelationCosts {

  /**
   * There is one interpretation for degree 1. The length of this array must equal entry 1 of the
   * count table.
   */
  public static final JunctionPrototypeInterpretation[] DEGREE_1_PROTOTYPE_INTERPRETATIONS =
  {MatchableJunctionObject.JPI_F1};

  public static final JunctionPrototypeInterpretation JPI_F1F2 =
  new JunctionPrototypeInterpretation( "JPI_F1F2", 2,
              new ModelJunction( 0, MatchableJunctionObject.JPI_F1F2_1F_mapping ),
              new ModelJunction( 0, MatchableJunctionObject.JPI_F1F2_2F_mapping ) );

  /**
   * Mapping entries are 0-based branch indices below the degree. The digits in the names are
   * 1-based, so I12 covers indices {0, 1}.
   */
  public static final int[] JPI_I12_1I_mapping = { 0, 1 };
  public static final JunctionPrototypeInterpretation JPI_I12 =
  new JunctionPrototypeInterpretation( "JPI_I12", 2,
              new ModelJunction( 2, JPI_I12_1I_mapping ) );
  /**
   * This uses the same two branches as I12 and differs only in type code, 1 instead of 2.
   */
  public static final int[] JPI_L12_1L_mapping = { 0, 1 };
  public static final JunctionPrototypeInterpretation JPI_L12 =
  new JunctionPrototypeInterpretation( "JPI_L12", 2,
              new ModelJunction( 1, JPI_L12_1L_mapping ) );

  /**
   * The length must stay 3 to match entry 2 of the count table.
   */
  public static final JunctionPrototypeInterpretation[] DEGREE_2_PROTOTYPE_INTERPRETATIONS =
  {JPI_F1F2, JPI_I12, JPI_L12};

  /**
   * In a fully separated reading, each branch is its own single-index F junction.
   */
  public static final int[] JPI_F1F2F3_1F_mapping = { 0 };
  public static final int[] JPI_F1F2F3_2F_mapping = { 1 };
  public static final int[] JPI_F1F2F3_3F_mapping = { 2 };

  public static final JunctionPrototypeInterpretation JPI_F1F2F3 =
  new JunctionPrototypeInterpretation( "JPI_F1F2F3", 3,
              new ModelJunction( 0, JPI_F1F2F3_1F_mapping ),
              new ModelJunction( 0, JPI_F1F2F3_2F_mapping ),
              new ModelJunction( 0, JPI_F1F2F3_3F_mapping ) );

  /**
   * T and Y take three indices, and the order of the indices is part of the data.
   */
  public static final int[] JPI_T123_1T_mapping = { 0, 1, 2 };
  public static final JunctionPrototypeInterpretation JPI_T123 =
  new JunctionPrototypeInterpretation( "JPI_T123", 3,
              new ModelJunction( 3, JPI_T123_1T_mapping ) );

  /**
   * This is a rotation of T123: name 231 gives {1, 2, 0}. Each rotation is a separate
   * interpretation with its own entry in the degree-3 list.
   */
  public static final int[] JPI_T231_1T_mapping = { 1, 2, 0 };
  public static final JunctionPrototypeInterpretation JPI_T231 =
  new JunctionPrototypeInterpretation( "JPI_T231", 3,
              new ModelJunction( 3, JPI_T231_1T_mapping ) );

  public static final int[] JPI_T312_1T_mapping = { 2, 0, 1 };
  public static final JunctionPrototypeInterpretation JPI_T312 =
  new JunctionPrototypeInterpretation( "JPI_T312", 3,
              new ModelJunction( 3, JPI_T312_1T_mapping ) );

  public static final int[] JPI_Y123_1Y_mapping = { 0, 1, 2 };
  public static final JunctionPrototypeInterpretation JPI_Y123 =
  new JunctionPrototypeInterpretation( "JPI_Y123", 3,
              new ModelJunction( 4, JPI_Y123_1Y_mapping ) );

  public static final int[] JPI_I23F1_1I_mapping = { 1, 2 };
  public static final int[] JPI_I23F1_1F_mapping = { 0 };

  public static final JunctionPrototypeInterpretation JPI_I23F1 =
  new JunctionPrototypeInterpretation( "JPI_I23F1", 3,
              new ModelJunction( 2, JPI_I23F1_1I_mapping ),
              new ModelJunction( 0, JPI_I23F1_1F_mapping ) );

  public static final int[] JPI_I13F2_1I_mapping = { 0, 2 };
  public static final int[] JPI_I13F2_1F_mapping = { 1 };

  public static final JunctionPrototypeInterpretation JPI_I13F2 =
  new JunctionPrototypeInterpretation( "JPI_I13F2", 3,
              new ModelJunction( 2, JPI_I13F2_1I_mapping ),
              new ModelJunction( 0, JPI_I13F2_1F_mapping ) );

  public static final int[] JPI_I12F3_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12F3_1F_mapping = { 2 };

  public static final JunctionPrototypeInterpretation JPI_I12F3 =
  new JunctionPrototypeInterpretation( "JPI_I12F3", 3,
              new ModelJunction( 2, JPI_I12F3_1I_mapping ),
              new ModelJunction( 0, JPI_I12F3_1F_mapping ) );

  public static final int[] JPI_L23F1_1L_mapping = { 1, 2 };
  public static final int[] JPI_L23F1_1F_mapping = { 0 };

  public static final JunctionPrototypeInterpretation JPI_L23F1 =
  new JunctionPrototypeInterpretation( "JPI_L23F1", 3,
              new ModelJunction( 1, JPI_L23F1_1L_mapping ),
              new ModelJunction( 0, JPI_L23F1_1F_mapping ) );

  /**
   * An L pair that wraps past the last branch is written in cyclic order. L13 is always {2, 0}
   * here, never {0, 2}.
   */
  public static final int[] JPI_L13F2_1L_mapping = { 2, 0 };
  public static final int[] JPI_L13F2_1F_mapping = { 1 };

  public static final JunctionPrototypeInterpretation JPI_L13F2 =
  new JunctionPrototypeInterpretation( "JPI_L13F2", 3,
              new ModelJunction( 1, JPI_L13F2_1L_mapping ),
              new ModelJunction( 0, JPI_L13F2_1F_mapping ) );

  public static final int[] JPI_L12F3_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12F3_1F_mapping = { 2 };

  public static final JunctionPrototypeInterpretation JPI_L12F3 =
  new JunctionPrototypeInterpretation( "JPI_L12F3", 3,
              new ModelJunction( 1, JPI_L12F3_1L_mapping ),
              new ModelJunction( 0, JPI_L12F3_1F_mapping ) );

  public static final int[] JPI_I13L12_1I_mapping = { 0, 2 };
  public static final int[] JPI_I13L12_1L_mapping = { 0, 1 };

  public static final JunctionPrototypeInterpretation JPI_I13L12 =
  new JunctionPrototypeInterpretation( "JPI_I13L12", 3,
              new ModelJunction( 2, JPI_I13L12_1I_mapping ),
              new ModelJunction( 1, JPI_I13L12_1L_mapping ) );

  public static final int[] JPI_I12L23_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12L23_1L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_I12L23 =
  new JunctionPrototypeInterpretation( "JPI_I12L23", 3,
              new ModelJunction( 2, JPI_I12L23_1I_mapping ),
              new ModelJunction( 1, JPI_I12L23_1L_mapping ) );

  public static final int[] JPI_I23L13_1I_mapping = { 1, 2 };
  public static final int[] JPI_I23L13_1L_mapping = { 2, 0 };

  public static final JunctionPrototypeInterpretation JPI_I23L13 =
  new JunctionPrototypeInterpretation( "JPI_I23L13", 3,
              new ModelJunction( 2, JPI_I23L13_1I_mapping ),
              new ModelJunction( 1, JPI_I23L13_1L_mapping ) );

  public static final int[] JPI_I12L13_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12L13_1L_mapping = { 2, 0 };

  public static final JunctionPrototypeInterpretation JPI_I12L13 =
  new JunctionPrototypeInterpretation( "JPI_I12L13", 3,
              new ModelJunction( 2, JPI_I12L13_1I_mapping ),
              new ModelJunction( 1, JPI_I12L13_1L_mapping ) );

  public static final int[] JPI_I23L12_1I_mapping = { 1, 2 };
  public static final int[] JPI_I23L12_1L_mapping = { 0, 1 };

  public static final JunctionPrototypeInterpretation JPI_I23L12 =
  new JunctionPrototypeInterpretation( "JPI_I23L12", 3,
              new ModelJunction( 2, JPI_I23L12_1I_mapping ),
              new ModelJunction( 1, JPI_I23L12_1L_mapping ) );

  public static final int[] JPI_I13L23_1I_mapping = { 2, 0 };
  public static final int[] JPI_I13L23_1L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_I13L23 =
  new JunctionPrototypeInterpretation( "JPI_I13L23", 3,
              new ModelJunction( 2, JPI_I13L23_1I_mapping ),
              new ModelJunction( 1, JPI_I13L23_1L_mapping ) );

  public static final int[] JPI_L13L23_1L_mapping = { 2, 0 };
  public static final int[] JPI_L13L23_2L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_L13L23 =
  new JunctionPrototypeInterpretation( "JPI_L13L23", 3,
              new ModelJunction( 1, JPI_L13L23_1L_mapping ),
              new ModelJunction( 1, JPI_L13L23_2L_mapping ) );

  public static final int[] JPI_L12L13_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12L13_2L_mapping = { 2, 0 };

  public static final JunctionPrototypeInterpretation JPI_L12L13 =
  new JunctionPrototypeInterpretation( "JPI_L12L13", 3,
              new ModelJunction( 1, JPI_L12L13_1L_mapping ),
              new ModelJunction( 1, JPI_L12L13_2L_mapping ) );

  public static final int[] JPI_L12L23_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12L23_2L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_L12L23 =
  new JunctionPrototypeInterpretation( "JPI_L12L23", 3,
              new ModelJunction( 1, JPI_L12L23_1L_mapping ),
              new ModelJunction( 1, JPI_L12L23_2L_mapping ) );

  /**
   * All three branch pairs are L, listed in cyclic order: {0,1}, {2,0}, {1,2}.
   */
  public static final int[] JPI_L12L13L23_1L_mapping = { 0, 1 };
  public static final int[] JPI_L12L13L23_2L_mapping = { 2, 0 };
  public static final int[] JPI_L12L13L23_3L_mapping = { 1, 2 };

  public static final JunctionPrototypeInterpretation JPI_L12L13L23 =
  new JunctionPrototypeInterpretation( "JPI_L12L13L23", 3,
              new ModelJunction( 1, JPI_L12L13L23_1L_mapping ),
              new ModelJunction( 1, JPI_L12L13L23_2L_mapping ),
              new ModelJunction( 1, JPI_L12L13L23_3L_mapping ) );

  public static final int[] JPI_I12L13L23_1I_mapping = { 0, 1 };
  public static final int[] JPI_I12L13L23_1L_mapping = { 2, 0 };
  public static final int[] JPI_I12L13L23_2L_mapping = { 1, 2 };

  static {
    // The rest of the degree-3 entries, all of degree 4, and the lookup tables are built here.
    JPI_I12L13L23 =
    new JunctionPrototypeInterpretation( "JPI_I12L13L23", 3,
                new ModelJunction( 2, JPI_I12L13L23_1I_mapping ),
                new ModelJunction( 1, JPI_I12L13L23_1L_mapping ),
                new ModelJunction( 1, JPI_I12L13L23_2L_mapping ) );

    // Each mapping must be assigned before the interpretation built from it reads it.
    JPI_I23L12L13_1I_mapping = new int[] { 1, 2 };
    JPI_I23L12L13_1L_mapping = new int[] { 0, 1 };
    JPI_I23L12L13_2L_mapping = new int[] { 2, 0 };

    JPI_I23L12L13 =
    new JunctionPrototypeInterpretation( "JPI_I23L12L13", 3,
                new ModelJunction( 2, JPI_I23L12L13_1I_mapping ),
                new ModelJunction( 1, JPI_I23L12L13_1L_mapping ),
                new ModelJunction( 1, JPI_I23L12L13_2L_mapping ) );

    JPI_I13L12L23_1I_mapping = new int[] { 0, 2 };
    JPI_I13L12L23_1L_mapping = new int[] { 0, 1 };
    JPI_I13L12L23_2L_mapping = new int[] { 1, 2 };

    JPI_I13L12L23 =
    new JunctionPrototypeInterpretation( "JPI_I13L12L23", 3,
                new ModelJunction( 2, JPI_I13L12L23_1I_mapping ),
                new ModelJunction( 1, JPI_I13L12L23_1L_mapping ),
                new ModelJunction( 1, JPI_I13L12L23_2L_mapping ) );

    JPI_I12I13_1I_mapping = new int[] { 0, 1 };
    JPI_I12I13_2I_mapping = new int[] { 2, 0 };

    JPI_I12I13 =
    new JunctionPrototypeInterpretation( "JPI_I12I13", 3,
                new ModelJunction( 2, JPI_I12I13_1I_mapping ),
                new ModelJunction( 2, JPI_I12I13_2I_mapping ) );

    JPI_I12I23_1I_mapping = new int[] { 0, 1 };
    JPI_I12I23_2I_mapping = new int[] { 1, 2 };

    JPI_I12I23 =
    new JunctionPrototypeInterpretation( "JPI_I12I23", 3,
                new ModelJunction( 2, JPI_I12I23_1I_mapping ),
                new ModelJunction( 2, JPI_I12I23_2I_mapping ) );

    JPI_I13I23_1I_mapping = new int[] { 2, 0 };
    JPI_I13I23_2I_mapping = new int[] { 1, 2 };

    JPI_I13I23 =
    new JunctionPrototypeInterpretation( "JPI_I13I23", 3,
                new ModelJunction( 2, JPI_I13I23_1I_mapping ),
                new ModelJunction( 2, JPI_I13I23_2I_mapping ) );

    // There are 27 entries, grouped as 5 whole-junction readings, 3 I+F, 3 L+F, 6 I+L, 3 L+L, 1
    // L+L+L, 3 I+L+L and 3 I+I. The count must equal entry 3 of the count table.
    DEGREE_3_PROTOTYPE_INTERPRETATIONS = new JunctionPrototypeInterpretation[]
    {JPI_F1F2F3, JPI_T123, JPI_T231, JPI_T312, JPI_Y123,
     JPI_I23F1, JPI_I13F2, JPI_I12F3,
     JPI_L23F1, JPI_L13F2, JPI_L12F3,
     JPI_I13L12, JPI_I12L23, JPI_I23L13, JPI_I12L13, JPI_I23L12, JPI_I13L23,
     JPI_L13L23, JPI_L12L13, JPI_L12L23,
     JPI_L12L13L23,
     JPI_I12L13L23, JPI_I23L12L13, JPI_I13L12L23,
     JPI_I12I13, JPI_I12I23, JPI_I13I23};

    JPI_F1F2F3F4_1F_mapping = new int[] { 0 };
    JPI_F1F2F3F4_2F_mapping = new int[] { 1 };
    JPI_F1F2F3F4_3F_mapping = new int[] { 2 };
    JPI_F1F2F3F4_4F_mapping = new int[] { 3 };

    JPI_F1F2F3F4 =
    new JunctionPrototypeInterpretation( "JPI_F1F2F3F4", 4,
                new ModelJunction( 0, JPI_F1F2F3F4_1F_mapping ),
                new ModelJunction( 0, JPI_F1F2F3F4_2F_mapping ),
                new ModelJunction( 0, JPI_F1F2F3F4_3F_mapping ),
                new ModelJunction( 0, JPI_F1F2F3F4_4F_mapping ) );

    // Q is the only model junction that takes all four indices.
    JPI_Q1234_1Q_mapping = new int[] { 0, 1, 2, 3 };
    JPI_Q1234 =
    new JunctionPrototypeInterpretation( "JPI_Q1234", 4,
                new ModelJunction( 5, JPI_Q1234_1Q_mapping ) );

    // The three T indices skip index 2, which F takes. They are written in cyclic order, so name
    // 241 gives {1, 3, 0}.
    JPI_T241F3_1T_mapping = new int[] { 1, 3, 0 };
    JPI_T241F3_1F_mapping = new int[] { 2 };

    JPI_T241F3 =
    new JunctionPrototypeInterpretation( "JPI_T241F3", 4,
                new ModelJunction( 3, JPI_T241F3_1T_mapping ),
                new ModelJunction( 0, JPI_T241F3_1F_mapping ) );

    JPI_T123F4_1T_mapping = new int[] { 0, 1, 2 };
    JPI_T123F4_1F_mapping = new int[] { 3 };

    JPI_T123F4 =
    new JunctionPrototypeInterpretation( "JPI_T123F4", 4,
                new ModelJunction( 3, JPI_T123F4_1T_mapping ),
                new ModelJunction( 0, JPI_T123F4_1F_mapping ) );

    JPI_T234F1_1T_mapping = new int[] { 1, 2, 3 };
    JPI_T234F1_1F_mapping = new int[] { 0 };

    JPI_T234F1 =
    new JunctionPrototypeInterpretation( "JPI_T234F1", 4,
                new ModelJunction( 3, JPI_T234F1_1T_mapping ),
                new ModelJunction( 0, JPI_T234F1_1F_mapping ) );

    // Name 134 is stored as the rotation {2, 3, 0}, not {0, 2, 3}.
    JPI_T134F2_1T_mapping = new int[] { 2, 3, 0 };
    JPI_T134F2_1F_mapping = new int[] { 1 };

    JPI_T134F2 =
    new JunctionPrototypeInterpretation( "JPI_T134F2", 4,
                new ModelJunction( 3, JPI_T134F2_1T_mapping ),
                new ModelJunction( 0, JPI_T134F2_1F_mapping ) );

    JPI_L12L34_1L_mapping = new int[] { 0, 1 };
    JPI_L12L34_2L_mapping = new int[] { 2, 3 };

    JPI_L12L34 =
    new JunctionPrototypeInterpretation( "JPI_L12L34", 4,
                new ModelJunction( 1, JPI_L12L34_1L_mapping ),
                new ModelJunction( 1, JPI_L12L34_2L_mapping ) );

    JPI_L23L14_1L_mapping = new int[] { 1, 2 };
    // Pair 14 wraps, so it is written {3, 0}, the same as every L14 mapping in degree 4.
    JPI_L23L14_2L_mapping = new int[] { 3, 0 };

    JPI_L23L14 =
    new JunctionPrototypeInterpretation( "JPI_L23L14", 4,
                new ModelJunction( 1, JPI_L23L14_1L_mapping ),
                new ModelJunction( 1, JPI_L23L14_2L_mapping ) );

    JPI_I13F2F4_1I_mapping = new int[] { 0, 2 };
    JPI_I13F2F4_1F_mapping = new int[] { 1 };
    JPI_I13F2F4_2F_mapping = new int[] { 3 };

    JPI_I13F2F4 =
    new JunctionPrototypeInterpretation( "JPI_I13F2F4", 4,
                new ModelJunction( 2, JPI_I13F2F4_1I_mapping ),
                new ModelJunction( 0, JPI_I13F2F4_1F_mapping ),
                new ModelJunction( 0, JPI_I13F2F4_2F_mapping ) );

    JPI_I24F1F3_1I_mapping = new int[] { 1, 3 };
    JPI_I24F1F3_1F_mapping = new int[] { 0 };
    JPI_I24F1F3_2F_mapping = new int[] { 2 };

    JPI_I24F1F3 =
    new JunctionPrototypeInterpretation( "JPI_I24F1F3", 4,
                new ModelJunction( 2, JPI_I24F1F3_1I_mapping ),
                new ModelJunction( 0, JPI_I24F1F3_1F_mapping ),
                new ModelJunction( 0, JPI_I24F1F3_2F_mapping ) );

    JPI_L12F3F4_1L_mapping = new int[] { 0, 1 };
    JPI_L12F3F4_1F_mapping = new int[] { 2 };
    JPI_L12F3F4_2F_mapping = new int[] { 3 };

    JPI_L12F3F4 =
    new JunctionPrototypeInterpretation( "JPI_L12F3F4", 4,
                new ModelJunction( 1, JPI_L12F3F4_1L_mapping ),
                new ModelJunction( 0, JPI_L12F3F4_1F_mapping ),
                new ModelJunction( 0, JPI_L12F3F4_2F_mapping ) );

    JPI_L23F1F4_1L_mapping = new int[] { 1, 2 };
    JPI_L23F1F4_1F_mapping = new int[] { 0 };
    JPI_L23F1F4_2F_mapping = new int[] { 3 };

    JPI_L23F1F4 =
    new JunctionPrototypeInterpretation( "JPI_L23F1F4", 4,
                new ModelJunction( 1, JPI_L23F1F4_1L_mapping ),
                new ModelJunction( 0, JPI_L23F1F4_1F_mapping ),
                new ModelJunction( 0, JPI_L23F1F4_2F_mapping ) );

    JPI_L34F1F2_1L_mapping = new int[] { 2, 3 };
    JPI_L34F1F2_1F_mapping = new int[] { 0 };
    JPI_L34F1F2_2F_mapping = new int[] { 1 };

    JPI_L34F1F2 =
    new JunctionPrototypeInterpretation( "JPI_L34F1F2", 4,
                new ModelJunction( 1, JPI_L34F1F2_1L_mapping ),
                new ModelJunction( 0, JPI_L34F1F2_1F_mapping ),
                new ModelJunction( 0, JPI_L34F1F2_2F_mapping ) );

    JPI_L14F2F3_1L_mapping = new int[] { 3, 0 };
    JPI_L14F2F3_1F_mapping = new int[] { 1 };
    JPI_L14F2F3_2F_mapping = new int[] { 2 };

    JPI_L14F2F3 =
    new JunctionPrototypeInterpretation( "JPI_L14F2F3", 4,
                new ModelJunction( 1, JPI_L14F2F3_1L_mapping ),
                new ModelJunction( 0, JPI_L14F2F3_1F_mapping ),
                new ModelJunction( 0, JPI_L14F2F3_2F_mapping ) );

    JPI_L14L34F2_1L_mapping = new int[] { 3, 0 };
    JPI_L14L34F2_2L_mapping = new int[] { 2, 3 };
    JPI_L14L34F2_1F_mapping = new int[] { 1 };

    JPI_L14L34F2 =
    new JunctionPrototypeInterpretation( "JPI_L14L34F2", 4,
                new ModelJunction( 1, JPI_L14L34F2_1L_mapping ),
                new ModelJunction( 1, JPI_L14L34F2_2L_mapping ),
                new ModelJunction( 0, JPI_L14L34F2_1F_mapping ) );

    JPI_L12L14F3_1L_mapping = new int[] { 0, 1 };
    JPI_L12L14F3_2L_mapping = new int[] { 3, 0 };
    JPI_L12L14F3_1F_mapping = new int[] { 2 };

    JPI_L12L14F3 =
    new JunctionPrototypeInterpretation( "JPI_L12L14F3", 4,
                new ModelJunction( 1, JPI_L12L14F3_1L_mapping ),
                new ModelJunction( 1, JPI_L12L14F3_2L_mapping ),
                new ModelJunction( 0, JPI_L12L14F3_1F_mapping ) );

    JPI_L12L23F4_1L_mapping = new int[] { 0, 1 };
    JPI_L12L23F4_2L_mapping = new int[] { 1, 2 };
    JPI_L12L23F4_1F_mapping = new int[] { 3 };

    JPI_L12L23F4 =
    new JunctionPrototypeInterpretation( "JPI_L12L23F4", 4,
                new ModelJunction( 1, JPI_L12L23F4_1L_mapping ),
                new ModelJunction( 1, JPI_L12L23F4_2L_mapping ),
                new ModelJunction( 0, JPI_L12L23F4_1F_mapping ) );

    JPI_L23L34F1_1L_mapping = new int[] { 1, 2 };
    JPI_L23L34F1_2L_mapping = new int[] { 2, 3 };
    JPI_L23L34F1_1F_mapping = new int[] { 0 };

    JPI_L23L34F1 =
    new JunctionPrototypeInterpretation( "JPI_L23L34F1", 4,
                new ModelJunction( 1, JPI_L23L34F1_1L_mapping ),
                new ModelJunction( 1, JPI_L23L34F1_2L_mapping ),
                new ModelJunction( 0, JPI_L23L34F1_1F_mapping ) );

    JPI_I13L23F4_1I_mapping = new int[] { 0, 2 };
    JPI_I13L23F4_1L_mapping = new int[] { 1, 2 };
    JPI_I13L23F4_1F_mapping = new int[] { 3 };

    JPI_I13L23F4 =
    new JunctionPrototypeInterpretation( "JPI_I13L23F4", 4,
                new ModelJunction( 2, JPI_I13L23F4_1I_mapping ),
                new ModelJunction( 1, JPI_I13L23F4_1L_mapping ),
                new ModelJunction( 0, JPI_I13L23F4_1F_mapping ) );

    JPI_I13L12F4_1I_mapping = new int[] { 0, 2 };
    JPI_I13L12F4_1L_mapping = new int[] { 0, 1 };
    JPI_I13L12F4_1F_mapping = new int[] { 3 };

    JPI_I13L12F4 =
    new JunctionPrototypeInterpretation( "JPI_I13L12F4", 4,
                new ModelJunction( 2, JPI_I13L12F4_1I_mapping ),
                new ModelJunction( 1, JPI_I13L12F4_1L_mapping ),
                new ModelJunction( 0, JPI_I13L12F4_1F_mapping ) );

    JPI_I24L23F1_1I_mapping = new int[] { 1, 3 };
    JPI_I24L23F1_1L_mapping = new int[] { 1, 2 };
    JPI_I24L23F1_1F_mapping = new int[] { 0 };

    JPI_I24L23F1 =
    new JunctionPrototypeInterpretation( "JPI_I24L23F1", 4,
                new ModelJunction( 2, JPI_I24L23F1_1I_mapping ),
                new ModelJunction( 1, JPI_I24L23F1_1L_mapping ),
                new ModelJunction( 0, JPI_I24L23F1_1F_mapping ) );

    JPI_I24L34F1_1I_mapping = new int[] { 1, 3 };
    JPI_I24L34F1_1L_mapping = new int[] { 2, 3 };
    JPI_I24L34F1_1F_mapping = new int[] { 0 };

    JPI_I24L34F1 =
    new JunctionPrototypeInterpretation( "JPI_I24L34F1", 4,
                new ModelJunction( 2, JPI_I24L34F1_1I_mapping ),
                new ModelJunction( 1, JPI_I24L34F1_1L_mapping ),
                new ModelJunction( 0, JPI_I24L34F1_1F_mapping ) );

    JPI_I13L34F2_1I_mapping = new int[] { 0, 2 };
    JPI_I13L34F2_1L_mapping = new int[] { 2, 3 };
    JPI_I13L34F2_1F_mapping = new int[] { 1 };

    JPI_I13L34F2 =
    new JunctionPrototypeInterpretation( "JPI_I13L34F2", 4,
                new ModelJunction( 2, JPI_I13L34F2_1I_mapping ),
                new ModelJunction( 1, JPI_I13L34F2_1L_mapping ),
                new ModelJunction( 0, JPI_I13L34F2_1F_mapping ) );

    JPI_I13L14F2_1I_mapping = new int[] { 0, 2 };
    JPI_I13L14F2_1L_mapping = new int[] { 3, 0 };
    JPI_I13L14F2_1F_mapping = new int[] { 1 };

    JPI_I13L14F2 =
    new JunctionPrototypeInterpretation( "JPI_I13L14F2", 4,
                new ModelJunction( 2, JPI_I13L14F2_1I_mapping ),
                new ModelJunction( 1, JPI_I13L14F2_1L_mapping ),
                new ModelJunction( 0, JPI_I13L14F2_1F_mapping ) );

    JPI_I24L12F3_1I_mapping = new int[] { 1, 3 };
    JPI_I24L12F3_1L_mapping = new int[] { 0, 1 };
    JPI_I24L12F3_1F_mapping = new int[] { 2 };

    JPI_I24L12F3 =
    new JunctionPrototypeInterpretation( "JPI_I24L12F3", 4,
                new ModelJunction( 2, JPI_I24L12F3_1I_mapping ),
                new ModelJunction( 1, JPI_I24L12F3_1L_mapping ),
                new ModelJunction( 0, JPI_I24L12F3_1F_mapping ) );

    JPI_I24L14F3_1I_mapping = new int[] { 1, 3 };
    JPI_I24L14F3_1L_mapping = new int[] { 3, 0 };
    JPI_I24L14F3_1F_mapping = new int[] { 2 };

    JPI_I24L14F3 =
    new JunctionPrototypeInterpretation( "JPI_I24L14F3", 4,
                new ModelJunction( 2, JPI_I24L14F3_1I_mapping ),
                new ModelJunction( 1, JPI_I24L14F3_1L_mapping ),
                new ModelJunction( 0, JPI_I24L14F3_1F_mapping ) );

    // The four L pairs go round the whole cycle: {0,1}, {1,2}, {2,3}, {3,0}.
    JPI_L12L23L34L14_1L_mapping = new int[] { 0, 1 };
    JPI_L12L23L34L14_2L_mapping = new int[] { 1, 2 };
    JPI_L12L23L34L14_3L_mapping = new int[] { 2, 3 };
    JPI_L12L23L34L14_4L_mapping = new int[] { 3, 0 };

    JPI_L12L23L34L14 =
    new JunctionPrototypeInterpretation( "JPI_L12L23L34L14", 4,
                new ModelJunction( 1, JPI_L12L23L34L14_1L_mapping ),
                new ModelJunction( 1, JPI_L12L23L34L14_2L_mapping ),
                new ModelJunction( 1, JPI_L12L23L34L14_3L_mapping ),
                new ModelJunction( 1, JPI_L12L23L34L14_4L_mapping ) );

    JPI_I13I24_1I_mapping = new int[] { 0, 2 };
    JPI_I13I24_2I_mapping = new int[] { 1, 3 };

    JPI_I13I24 =
    new JunctionPrototypeInterpretation( "JPI_I13I24", 4,
                new ModelJunction( 2, JPI_I13I24_1I_mapping ),
                new ModelJunction( 2, JPI_I13I24_2I_mapping ) );

    // There are 28 entries. The count must equal entry 4 of the count table.
    DEGREE_4_PROTOTYPE_INTERPRETATIONS = new JunctionPrototypeInterpretation[]
    {JPI_F1F2F3F4, JPI_Q1234,
     JPI_T241F3, JPI_T123F4, JPI_T234F1, JPI_T134F2,
     JPI_L12L34, JPI_L23L14,
     JPI_I13F2F4, JPI_I24F1F3,
     JPI_L12F3F4, JPI_L23F1F4, JPI_L34F1F2, JPI_L14F2F3,
     JPI_L14L34F2, JPI_L12L14F3, JPI_L12L23F4, JPI_L23L34F1,
     JPI_I13L23F4, JPI_I13L12F4,
     JPI_I24L23F1, JPI_I24L34F1, JPI_I13L34F2, JPI_I13L14F2,
     JPI_I24L12F3, JPI_I24L14F3,
     JPI_L12L23L34L14,
     JPI_I13I24};

    // Entry d must equal the length of the interpretation array at index d of jpi_array_array.
    // Entry 5 is 0, but jpi_array_array only has entries up to degree 4.
    num_prototype_interpretations_per_junction_degree_table = new int[] {
      0, // this should never be referenced, but just in case: give it a value of 0 (indicating a 0 degree junction)
      1, // single junction token
      3, // degree 2
      27,  // degree 3
      28,  // degree 4
      0
    };

    // This is indexed directly by junction degree. Index 0 is null, so degree 0 must not be looked
    // up.
    jpi_array_array = new JunctionPrototypeInterpretation[][] {
      null,
      DEGREE_1_PROTOTYPE_INTERPRETATIONS,
      DEGREE_2_PROTOTYPE_INTERPRETATIONS,
      DEGREE_3_PROTOTYPE_INTERPRETATIONS,
      DEGREE_4_PROTOTYPE_INTERPRETATIONS
    };

    //-------------------------------------------------------
    // The JDIInterps
    // 2 jd junction interpretations
    //-------------------------------------------------------
    jdi_I12_item1 = new int[] { 2, 1, 2, -1, -1, 0, 0 };
    // Each item has 7 ints. Entry 0 uses the same type codes as the model junctions. Entries 1 to
    // 4 are 1-based branch numbers, padded with -1. Entries 5 and 6 are signed values. Unlike the
    // 0-based mappings, branch 1 here is index 0.
    jdi_I12 =
      new JDIInterp( jdi_I12_item1 );

    jdi_L12_item1 = new int[] { 1, 1, 2, -1, -1, 0, 0 };
    jdi_L12 =
      new JDIInterp( jdi_L12_item1 );

    // The two F items differ only in the sign of entry 5: -5 and 5.
    jdi_F1F2_item1 = new int[] { 0, 1, -1, -1, -1, -5, 0 };
    jdi_F1F2_item2 = new int[] { 0, 1, -1, -1, -1, 5, 0 };
    jdi_F1F2 =
      new JDIInterp( jdi_F1F2_item1, jdi_F1F2_item2 );

    // There are 3 entries, the same as the degree-2 interpretation count.
    jdi_interps_2j = new JDIInterp[]
    { jdi_I12, jdi_L12, jdi_F1F2 };

    //-------------------------------------------------------
    // The JDIInterps
    // 27 3j junction type interpretations
    //-------------------------------------------------------
    jdi_F1F2F3_item1 = new int[] { 0, 1, -1, -1, -1, -3, 0 };
    // The three F items have the same layout and differ only in branch number and in the signed
    // values of entries 5 and 6.
    jdi_F1F2F3_item2 = new int[] { 0, 2, -1, -1, -1, 3, -3 };
    jdi_F1F2F3_item3 = new int[] { 0, 3, -1, -1, -1, 3, 3 };
    jdi_F1F2F3 =
      new JDIInterp( jdi_F1F2F3_item1,
                     jdi_F1F2F3_item2,
                     jdi_F1F2F3_item3 );

    jdi_T123_item1 = new int[] { 3, 1, 2, 3, -1, 0, 0 };
    jdi_T123 =
      new JDIInterp( jdi_T123_item1 );

    // This is the 1-based form of the T231 mapping {1, 2, 0}: branches 2, 3, 1.
    jdi_T231_item1 = new int[] { 3, 2, 3, 1, -1, 0, 0 };
    jdi_T231 =
      new JDIInterp( jdi_T231_item1 );

    // This list holds T132 in the position where the degree-3 interpretation array holds T312. Do
    // not assume the names match by position.
    jdi_T132_item1 = new int[] { 3, 1, 3, 2, -1, 0, 0 };
    jdi_T132 =
      new JDIInterp( jdi_T132_item1 );

    jdi_Y123_item1 = new int[] { 4, 1, 2, 3, -1, 0, 0 };
    jdi_Y123 =
      new JDIInterp( jdi_Y123_item1 );

    jdi_I23F1_item1 = new int[] { 2, 2, 3, -1, -1, 3, 0 };
    jdi_I23F1_item2 = new int[] { 0, 1, -1, -1, -1, -3, 0 };
    jdi_I23F1 =
      new JDIInterp( jdi_I23F1_item1, jdi_I23F1_item2 );

    jdi_I13F2_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13F2_item2 = new int[] { 0, 2, -1, -1, -1, 0, -3 };
    jdi_I13F2 =
      new JDIInterp( jdi_I13F2_item1, jdi_I13F2_item2 );

    jdi_I12F3_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12F3_item2 = new int[] { 0, 3, -1, -1, -1, 0, 3 };
    jdi_I12F3 =
      new JDIInterp( jdi_I12F3_item1, jdi_I12F3_item2 );

    jdi_L23F1_item1 = new int[] { 1, 2, 3, -1, -1, 3, 0 };
    jdi_L23F1_item2 = new int[] { 0, 1, -1, -1, -1, -3, 0 };
    jdi_L23F1 =
      new JDIInterp( jdi_L23F1_item1, jdi_L23F1_item2 );

    jdi_L13F2_item1 = new int[] { 1, 1, 3, -1, -1, 0, 3 };
    jdi_L13F2_item2 = new int[] { 0, 2, -1, -1, -1, 0, -3 };
    jdi_L13F2 =
      new JDIInterp( jdi_L13F2_item1, jdi_L13F2_item2 );

    jdi_L12F3_item1 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_L12F3_item2 = new int[] { 0, 3, -1, -1, -1, 0, 3 };
    jdi_L12F3 =
      new JDIInterp( jdi_L12F3_item1, jdi_L12F3_item2 );

    jdi_I13L12_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13L12_item2 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_I13L12 =
      new JDIInterp( jdi_I13L12_item1, jdi_I13L12_item2 );

    jdi_I12L23_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12L23_item2 = new int[] { 1, 2, 3, -1, -1, 0, 3 };
    jdi_I12L23 =
      new JDIInterp( jdi_I12L23_item1, jdi_I12L23_item2 );

    jdi_I23L13_item1 = new int[] { 2, 2, 3, -1, -1, 3, 0 };
    jdi_I23L13_item2 = new int[] { 1, 1, 3, -1, -1, -3, 0 };
    jdi_I23L13 =
      new JDIInterp( jdi_I23L13_item1, jdi_I23L13_item2 );

    jdi_I12L13_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12L13_item2 = new int[] { 1, 1, 3, -1, -1, 0, 3 };
    jdi_I12L13 =
      new JDIInterp( jdi_I12L13_item1, jdi_I12L13_item2 );

    jdi_I23L12_item1 = new int[] { 2, 2, 3, -1, -1, 0, 3 };
    jdi_I23L12_item2 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_I23L12 =
      new JDIInterp( jdi_I23L12_item1, jdi_I23L12_item2 );

    jdi_I13L23_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13L23_item2 = new int[] { 1, 2, 3, -1, -1, 0, -3 };
    jdi_I13L23 =
      new JDIInterp( jdi_I13L23_item1, jdi_I13L23_item2 );

    jdi_L13L23_item1 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_L13L23_item2 = new int[] { 1, 2, 3, -1, -1, 3, -3 };
    jdi_L13L23 =
      new JDIInterp( jdi_L13L23_item1, jdi_L13L23_item2 );

    jdi_L12L13_item1 = new int[] { 1, 1, 2, -1, -1, 0, -3 };
    jdi_L12L13_item2 = new int[] { 1, 1, 3, -1, -1, 0, 3 };
    jdi_L12L13 =
      new JDIInterp( jdi_L12L13_item1, jdi_L12L13_item2 );

    jdi_L12L23_item1 = new int[] { 1, 1, 2, -1, -1, -3, 0 };
    jdi_L12L23_item2 = new int[] { 1, 2, 3, -1, -1, 3, 0 };
    jdi_L12L23 =
      new JDIInterp( jdi_L12L23_item1, jdi_L12L23_item2 );

    jdi_L12L13L23_item1 = new int[] { 1, 1, 2, -1, -1, -3, -3 };
    jdi_L12L13L23_item2 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_L12L13L23_item3 = new int[] { 1, 2, 3, -1, -1, 3, 0 };
    jdi_L12L13L23 =
      new JDIInterp( jdi_L12L13L23_item1,
                     jdi_L12L13L23_item2,
                     jdi_L12L13L23_item3 );

    jdi_I12L13L23_item1 = new int[] { 2, 1, 2, -1, -1, 0, -3 };
    jdi_I12L13L23_item2 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_I12L13L23_item3 = new int[] { 1, 2, 3, -1, -1, 3, 3 };
    jdi_I12L13L23 =
      new JDIInterp( jdi_I12L13L23_item1,
                     jdi_I12L13L23_item2,
                     jdi_I12L13L23_item3 );

    jdi_I23L12L13_item1 = new int[] { 2, 2, 3, -1, -1, 3, 0 };
    jdi_I23L12L13_item2 = new int[] { 1, 1, 2, -1, -1, -3, -3 };
    jdi_I23L12L13_item3 = new int[] { 1, 1, 3, -1, -1, -3, 3 };
    jdi_I23L12L13 =
      new JDIInterp( jdi_I23L12L13_item1,
                     jdi_I23L12L13_item2,
                     jdi_I23L12L13_item3 );

    jdi_I13L12L23_item1 = new int[] { 2, 1, 3, -1, -1, 0, 3 };
    jdi_I13L12L23_item2 = new int[] { 1, 1, 2, -1, -1, -3, -3 };
    jdi_I13L12L23_item3 = new int[] { 1, 2, 3, -1, -1, 3, -3 };
    jdi_I13L12L23 =
      new JDIInterp( jdi_I13L12L23_item1,
                     jdi_I13L12L23_item2,
                     jdi_I13L12L23_item3 );

    jdi_I12I13_item1 = new int[] { 2, 1, 2, -1, -1, 0, 3 };
    jdi_I12I13_item2 = new int[] { 2, 1, 3, -1, -1, 0, -3 };
    jdi_I12I13 =
      new JDIInterp( jdi_I12I13_item1, jdi_I12I13_item2 );

    jdi_I12I23_item1 = new int[] { 2, 1, 2, -1, -1, 0, 3 };
    jdi_I12I23_item2 = new int[] { 2, 2, 3, -1, -1, 0, -3 };
    jdi_I12I23 =
      new JDIInterp( jdi_I12I23_item1, jdi_I12I23_item2 );

    jdi_I13I23_item1 = new int[] { 2, 1, 2, -1, -1, 0, 3 };
    jdi_I13I23_item2 = new int[] { 2, 2, 3, -1, -1, 0, -3 };
    jdi_I13I23 =
      new JDIInterp( jdi_I13I23_item1, jdi_I13I23_item2 );

    // There are 27 entries, the same as the degree-3 interpretation count.
    jdi_interps_3j = new JDIInterp[]
      { jdi_F1F2F3,
        jdi_T123, jdi_T231, jdi_T132, jdi_Y123,
        jdi_I23F1, jdi_I13F2, jdi_I12F3,
        jdi_L23F1, jdi_L13F2, jdi_L12F3,
        jdi_I13L12, jdi_I12L23, jdi_I23L13, jdi_I12L13, jdi_I23L12, jdi_I13L23,
        jdi_L13L23, jdi_L12L13, jdi_L12L23,
        jdi_L12L13L23,
        jdi_I12L13L23, jdi_I23L12L13, jdi_I13L12L23,
        jdi_I12I13, jdi_I12I23, jdi_I13I23 };

    //-------------------------------------------------------
    // Constant pool type relation info
    //-------------------------------------------------------
    relation_vector_size_table = new int[] {
      0, // 0 not used
      0, // single junction tokens
      2, // degree 2
      6, // degree 3
      12, // degree 4
    };

    // Each unordered branch pair (i, j) with i < j owns two consecutive slots, starting at the
    // value stored at [i][j]. Cells on and below the diagonal are -1. The value is twice the
    // pair's position in the upper-right table, so for degree 4, (1, 3) is 2 * 4 = 8.
    relation_vector_starting_index_table_degree_2 = new int[][]
      {{-1, 0},
       {-1, -1}
      };

    // With 3 pairs at 2 slots each, there are 6 slots, matching entry 3 of the relation vector
    // size table.
    relation_vector_starting_index_table_degree_3 = new int[][]
      {{-1, 0, 2},
       {-1, -1, 4},
       {-1, -1, -1},
      };

    // The last pair (2, 3) starts at 10 and uses slots 10 and 11, which fill the 12 slots for
    // degree 4.
    relation_vector_starting_index_table_degree_4 = new int[][]
      {{-1, 0, 2,  4},
       {-1, -1 , 6, 8},
       {-1, -1 , -1, 10},
       {-1, -1 , -1, -1},
      };

    m_tell_assign =
    false;

    //-------------------------------------------------------
    // Cost factor constants
    //-------------------------------------------------------
    CONSTRAINT_DISSATISFACTION_COST_FACTOR =
    4F;

    // Entry n is n(n-1)/2, the number of unordered branch pairs. For example, degree 5 gives 10,
    // and the table covers degrees 0 to 7.
    n_pairs_per_degree_table = new int[] {
                                 0, 0, 1, 3, 6, 10, 15, 21
    };

    //-------------------------------------------------------
    // upper-right triangle index tables
    //-------------------------------------------------------
    upperRightTableIndex_2 = new int[][] {
      {-1, 0},
      {-1, -1}};

    // Each table numbers the pairs i < j in row-major order from 0 up to n(n-1)/2 - 1. Cells on
    // and below the diagonal are -1. The row must be the smaller index of the pair.
    upperRightTableIndex_3 = new int[][] {
      {-1, 0, 1},
      {-1, -1, 2},
      {-1, -1, -1}};

    upperRightTableIndex_4 = new int[][] {
      {-1, 0, 1, 2},
      {-1, -1, 3, 4},
      {-1, -1, -1, 5},
      {-1, -1, -1, -1}};

    // From degree 5 on, the all -1 last row is left out, so row n-1 does not exist. For example,
    // [1][3] is 5, and the last cell [3][4] is 9, which is 10 pairs minus one.
    upperRightTableIndex_5 = new int[][] {
      {-1, 0, 1,  2,  3},
      {-1, -1, 4,  5,  6},
      {-1, -1, -1, 7,  8},
      {-1, -1, -1, -1, 9}};

    upperRightTableIndex_6 = new int[][] {
      {-1, 0, 1,  2,   3, 4},
      {-1, -1, 5,  6,  7, 8},
      {-1, -1, -1, 9,  10, 11},
      {-1, -1, -1, -1, 12, 13},
      {-1, -1, -1, -1, -1, 14}};

    // For degree 7, [5][6] is 20, which is the 21 pairs from the count table minus one.
    upperRightTableIndex_7 = new int[][] {
      {-1, 0, 1,  2,   3, 4,   5},
      {-1, -1, 6,  7,  8, 9,   10},
      {-1, -1, -1, 11, 12, 13, 14},
      {-1, -1, -1, -1, 15, 16, 17},
      {-1, -1, -1, -1, -1, 18, 19},
      {-1, -1, -1, -1, -1, -1, 20}};
  }
}
