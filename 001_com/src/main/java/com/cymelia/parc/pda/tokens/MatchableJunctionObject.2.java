package com.cymelia.parc.pda.tokens;
import com.cymelia.parc.pda.gui.UtilityViewWindow;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;

/**
 * Only static members are declared here, so every instance shares these tables and carries only
 * the state it inherits from JunctionObject.
 */
public class MatchableJunctionObject extends JunctionObject implements IRelationCosts
{
	/**
	 * Groups one to four int arrays; the constructor used fixes how many slots m_jdi_items has.
	 */
	public static class JDIInterp
	{
		/**
		 * Public and non-final, so any holder can replace the whole array or any slot after
		 * construction.
		 */
		public int[][] m_jdi_items;

		/**
		 * Each constructor stores the given array references without copying them, so later writes
		 * to a caller's array show through here. A null argument is kept as a null slot.
		 */
		public JDIInterp(int[] item1) {
			m_jdi_items = new int[1][];
			m_jdi_items[0] = item1;
		}
		
		public JDIInterp(int[] item1, int[] item2) {
			m_jdi_items = new int[2][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
		}

		public JDIInterp(int[] item1, int[] item2, int[] item3) {
			m_jdi_items = new int[3][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
			m_jdi_items[2] = item3;
		}

		public JDIInterp(int[] item1, int[] item2, int[] item3, int[] item4) {
			m_jdi_items = new int[4][];
			m_jdi_items[0] = item1;
			m_jdi_items[1] = item2;
			m_jdi_items[2] = item3;
			m_jdi_items[3] = item4;
		}
		
	}


	/**
	 * Each static final declared without a value must be assigned exactly once during class
	 * initialization, or the class will not compile. For the int[] and array fields, final fixes
	 * only the reference, so their contents can still be changed by any code.
	 */
	public static final JunctionPrototypeInterpretation JPI_I12L13;
	public static final int[] JPI_I23L12_1I_mapping;
	public static final int[] JPI_I23L12_1L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I23L12;
	public static final int[] JPI_I13L23_1I_mapping;
	public static final int[] JPI_I13L23_1L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L23;
	public static final int[] JPI_L13L23_1L_mapping;
	public static final int[] JPI_L13L23_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L13L23;
	public static final int[] JPI_L12L13_1L_mapping;
	public static final int[] JPI_L12L13_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L13;
	public static final int[] JPI_L12L23_1L_mapping;
	public static final int[] JPI_L12L23_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L23;

	public static final int[] JPI_L12L13L23_1L_mapping;
	public static final int[] JPI_L12L13L23_2L_mapping;
	public static final int[] JPI_L12L13L23_3L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L13L23;

	public static final int[] JPI_I12L13L23_1I_mapping;
	public static final int[] JPI_I12L13L23_1L_mapping;
	public static final int[] JPI_I12L13L23_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I12L13L23;

	public static final int[] JPI_I23L12L13_1I_mapping;
	public static final int[] JPI_I23L12L13_1L_mapping;
	public static final int[] JPI_I23L12L13_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I23L12L13;


	public static final int[] JPI_I13L12L23_1I_mapping;
	public static final int[] JPI_I13L12L23_1L_mapping;
	public static final int[] JPI_I13L12L23_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L12L23;

	public static final int[] JPI_I12I13_1I_mapping;
	public static final int[] JPI_I12I13_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I12I13;

	public static final int[] JPI_I12I23_1I_mapping;
	public static final int[] JPI_I12I23_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I12I23;

	public static final int[] JPI_I13I23_1I_mapping;
	public static final int[] JPI_I13I23_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13I23;

	
	/**
	 * A compile-time constant, so other classes compile the value 27 into their own code. Changing
	 * it means rebuilding everything that reads it.
	 */
	public static final int N_DEGREE_3_PROTOTYPE_INTERPRETATIONS = 27;
	
	/**
	 * The reference cannot be reassigned, but its elements can be overwritten from anywhere
	 * because the field is public.
	 */
	public static final JunctionPrototypeInterpretation[] DEGREE_3_PROTOTYPE_INTERPRETATIONS;
			
	/**
	 * Degree tables are declared below for degrees 2, 3 and 4, and this constant holds the largest
	 * of them. Like the other int constants here, its value is compiled into the classes that read
	 * it.
	 */
	public static final int mfi_max_junction_degree_handled = 4;
	
	/**
	 * Non-final public statics like this one are shared process-wide and can be reassigned by any
	 * class. They hold null until something assigns them.
	 */
	public static int[] num_prototype_interpretations_per_junction_degree_table;
				
	public static JunctionPrototypeInterpretation[][] jpi_array_array;

	public static final int[] JPI_F1F2F3F4_1F_mapping;
	public static final int[] JPI_F1F2F3F4_2F_mapping;
	public static final int[] JPI_F1F2F3F4_3F_mapping;
	public static final int[] JPI_F1F2F3F4_4F_mapping;
	public static final JunctionPrototypeInterpretation JPI_F1F2F3F4;

	public static final int[] JPI_Q1234_1Q_mapping;
	public static final JunctionPrototypeInterpretation JPI_Q1234;

	public static final int[] JPI_T241F3_1T_mapping;
	public static final int[] JPI_T241F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T241F3;

	public static final int[] JPI_T123F4_1T_mapping;
	public static final int[] JPI_T123F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T123F4;

	public static final int[] JPI_T234F1_1T_mapping;
	public static final int[] JPI_T234F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T234F1;

	public static final int[] JPI_T134F2_1T_mapping;
	public static final int[] JPI_T134F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_T134F2;

	public static final int[] JPI_L12L34_1L_mapping;
	public static final int[] JPI_L12L34_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L34;

	public static final int[] JPI_L23L14_1L_mapping;
	public static final int[] JPI_L23L14_2L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L23L14;

	public static final int[] JPI_I13F2F4_1I_mapping;
	public static final int[] JPI_I13F2F4_1F_mapping;
	public static final int[] JPI_I13F2F4_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13F2F4;

	public static final int[] JPI_I24F1F3_1I_mapping;
	public static final int[] JPI_I24F1F3_1F_mapping;
	public static final int[] JPI_I24F1F3_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24F1F3;

	public static final int[] JPI_L12F3F4_1L_mapping;
	public static final int[] JPI_L12F3F4_1F_mapping;
	public static final int[] JPI_L12F3F4_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12F3F4;

	public static final int[] JPI_L23F1F4_1L_mapping;
	public static final int[] JPI_L23F1F4_1F_mapping;
	public static final int[] JPI_L23F1F4_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L23F1F4;

	public static final int[] JPI_L34F1F2_1L_mapping;
	public static final int[] JPI_L34F1F2_1F_mapping;
	public static final int[] JPI_L34F1F2_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L34F1F2;

	public static final int[] JPI_L14F2F3_1L_mapping;
	public static final int[] JPI_L14F2F3_1F_mapping;
	public static final int[] JPI_L14F2F3_2F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L14F2F3;

	public static final int[] JPI_L14L34F2_1L_mapping;
	public static final int[] JPI_L14L34F2_2L_mapping;
	public static final int[] JPI_L14L34F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L14L34F2;

	public static final int[] JPI_L12L14F3_1L_mapping;
	public static final int[] JPI_L12L14F3_2L_mapping;
	public static final int[] JPI_L12L14F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L14F3;

	public static final int[] JPI_L12L23F4_1L_mapping;
	public static final int[] JPI_L12L23F4_2L_mapping;
	public static final int[] JPI_L12L23F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L23F4;

	public static final int[] JPI_L23L34F1_1L_mapping;
	public static final int[] JPI_L23L34F1_2L_mapping;
	public static final int[] JPI_L23L34F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_L23L34F1;

	public static final int[] JPI_I13L23F4_1I_mapping;
	public static final int[] JPI_I13L23F4_1L_mapping;
	public static final int[] JPI_I13L23F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L23F4;

	public static final int[] JPI_I13L12F4_1I_mapping;
	public static final int[] JPI_I13L12F4_1L_mapping;
	public static final int[] JPI_I13L12F4_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L12F4;

	public static final int[] JPI_I24L23F1_1I_mapping;
	public static final int[] JPI_I24L23F1_1L_mapping;
	public static final int[] JPI_I24L23F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L23F1;

	public static final int[] JPI_I24L34F1_1I_mapping;
	public static final int[] JPI_I24L34F1_1L_mapping;
	public static final int[] JPI_I24L34F1_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L34F1;

	public static final int[] JPI_I13L34F2_1I_mapping;
	public static final int[] JPI_I13L34F2_1L_mapping;
	public static final int[] JPI_I13L34F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L34F2;

	public static final int[] JPI_I13L14F2_1I_mapping;
	public static final int[] JPI_I13L14F2_1L_mapping;
	public static final int[] JPI_I13L14F2_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13L14F2;

	public static final int[] JPI_I24L12F3_1I_mapping;
	public static final int[] JPI_I24L12F3_1L_mapping;
	public static final int[] JPI_I24L12F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L12F3;

	public static final int[] JPI_I24L14F3_1I_mapping;
	public static final int[] JPI_I24L14F3_1L_mapping;
	public static final int[] JPI_I24L14F3_1F_mapping;
	public static final JunctionPrototypeInterpretation JPI_I24L14F3;

	public static final int[] JPI_L12L23L34L14_1L_mapping;
	public static final int[] JPI_L12L23L34L14_2L_mapping;
	public static final int[] JPI_L12L23L34L14_3L_mapping;
	public static final int[] JPI_L12L23L34L14_4L_mapping;
	public static final JunctionPrototypeInterpretation JPI_L12L23L34L14;

	public static final int[] JPI_I13I24_1I_mapping;
	public static final int[] JPI_I13I24_2I_mapping;
	public static final JunctionPrototypeInterpretation JPI_I13I24;

	/**
	 * A compile-time constant like its degree-3 counterpart, so changing it means rebuilding every
	 * class that reads it.
	 */
	public static final int N_DEGREE_4_PROTOTYPE_INTERPRETATIONS = 28;

	public static final JunctionPrototypeInterpretation[] DEGREE_4_PROTOTYPE_INTERPRETATIONS;
	
	/**
	 * The jdi_ fields below are package-private and non-final, so any class in this package can
	 * reassign them. Each stays null until it is assigned.
	 */
	static int[] jdi_I12_item1;
	static JDIInterp jdi_I12;

	static int[] jdi_L12_item1;
	static JDIInterp jdi_L12;

	static int[] jdi_F1F2_item1;
	static int[] jdi_F1F2_item2;
	static JDIInterp jdi_F1F2;

	/**
	 * This array holds references to the JDIInterp objects, not copies of them. Replacing an
	 * element does not change the jdi_ fields, and changing a shared JDIInterp shows through both.
	 */
	public static JDIInterp[] jdi_interps_2j;
	
	static final int ddf = 3;
		
	static int[] jdi_F1F2F3_item1;
	static int[] jdi_F1F2F3_item2;
	static int[] jdi_F1F2F3_item3;
	static JDIInterp jdi_F1F2F3;
	
	static int[] jdi_T123_item1;
	static JDIInterp jdi_T123;

	static int[] jdi_T231_item1;
	static JDIInterp jdi_T231;

	static int[] jdi_T132_item1;
	static JDIInterp jdi_T132;

	static int[] jdi_Y123_item1;
	static JDIInterp jdi_Y123;

	static int[] jdi_I23F1_item1;
	static int[] jdi_I23F1_item2;
	static JDIInterp jdi_I23F1;

	static int[] jdi_I13F2_item1;
	static int[] jdi_I13F2_item2;
	static JDIInterp jdi_I13F2;

	static int[] jdi_I12F3_item1;
	static int[] jdi_I12F3_item2;
	static JDIInterp jdi_I12F3;

	static int[] jdi_L23F1_item1;
	static int[] jdi_L23F1_item2;
	static JDIInterp jdi_L23F1;

	static int[] jdi_L13F2_item1;
	static int[] jdi_L13F2_item2;
	static JDIInterp jdi_L13F2;

	static int[] jdi_L12F3_item1;
	static int[] jdi_L12F3_item2;
	static JDIInterp jdi_L12F3;

	static int[] jdi_I13L12_item1;
	static int[] jdi_I13L12_item2;
	static JDIInterp jdi_I13L12;
	
	static int[] jdi_I12L23_item1;
	static int[] jdi_I12L23_item2;
	static JDIInterp jdi_I12L23;

	static int[] jdi_I23L13_item1;
	static int[] jdi_I23L13_item2;
	static JDIInterp jdi_I23L13;

	static int[] jdi_I12L13_item1;
	static int[] jdi_I12L13_item2;
	static JDIInterp jdi_I12L13;

	static int[] jdi_I23L12_item1;
	static int[] jdi_I23L12_item2;
	static JDIInterp jdi_I23L12;

	static int[] jdi_I13L23_item1;
	static int[] jdi_I13L23_item2;
	static JDIInterp jdi_I13L23;

	static int[] jdi_L13L23_item1;
	static int[] jdi_L13L23_item2;
	static JDIInterp jdi_L13L23;

	static int[] jdi_L12L13_item1;
	static int[] jdi_L12L13_item2;
	static JDIInterp jdi_L12L13;

	static int[] jdi_L12L23_item1;
	static int[] jdi_L12L23_item2;
	static JDIInterp jdi_L12L23;

	static int[] jdi_L12L13L23_item1;
	static int[] jdi_L12L13L23_item2;
	static int[] jdi_L12L13L23_item3;
	static JDIInterp jdi_L12L13L23;

	static int[] jdi_I12L13L23_item1;
	static int[] jdi_I12L13L23_item2;
	static int[] jdi_I12L13L23_item3;
	static JDIInterp jdi_I12L13L23;

	static int[] jdi_I23L12L13_item1;
	static int[] jdi_I23L12L13_item2;
	static int[] jdi_I23L12L13_item3;
	static JDIInterp jdi_I23L12L13;

		
	static int[] jdi_I13L12L23_item1;
	static int[] jdi_I13L12L23_item2;
	static int[] jdi_I13L12L23_item3;
	static JDIInterp jdi_I13L12L23;

	static int[] jdi_I12I13_item1;
	static int[] jdi_I12I13_item2;
	static JDIInterp jdi_I12I13;

	static int[] jdi_I12I23_item1;
	static int[] jdi_I12I23_item2;
	static JDIInterp jdi_I12I23;

	static int[] jdi_I13I23_item1;
	static int[] jdi_I13I23_item2;
	static JDIInterp jdi_I13I23;

	/**
	 * The same sharing applies here: this array and the jdi_ fields can point at the same
	 * JDIInterp objects.
	 */
	public static JDIInterp[] jdi_interps_3j;
		
		
	/**
	 * A single window shared by all instances, which is null until assigned. Code that reads it
	 * has to allow for that.
	 */
	public static UtilityViewWindow m_uvw;
	/**
	 * All three display values are compile-time constants, so their values are compiled into the
	 * classes that use them.
	 */
	public static final int display_cell_dim = 50;
	public static final int display_cell_spacing = 10;
	public static final float end_display_length = 20f;
	
	/**
	 * Public mutable tables. Both the references and their contents can be changed by any class,
	 * and every instance sees the change.
	 */
	public static int[] relation_vector_size_table;
	public static int[][] relation_vector_starting_index_table_degree_2;
	public static int[][] relation_vector_starting_index_table_degree_3;
	public static int[][] relation_vector_starting_index_table_degree_4;
	
	/**
	 * A static boolean defaults to false until something sets it, and the setting applies to every
	 * instance at once.
	 */
	public static boolean m_tell_assign;

	/**
	 * Non-final, so it defaults to 0.0f until assigned, and any class can change it for every
	 * instance at once.
	 */
	public static float CONSTRAINT_DISSATISFACTION_COST_FACTOR;

    /**
     * These are shared mutable tables, null until assigned, and reassigning one affects every user
     * of this class.
     */
    public static int[] n_pairs_per_degree_table;
    public static int[][] upperRightTableIndex_2;
    public static int[][] upperRightTableIndex_3;
    public static int[][] upperRightTableIndex_4;
    public static int[][] upperRightTableIndex_5;
    public static int[][] upperRightTableIndex_6;
    public static int[][] upperRightTableIndex_7;
    
}
