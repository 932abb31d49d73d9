package com.cymelia.parc.pda.tokens;
import com.cymelia.parc.pda.gui.UtilityViewWindow;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.graphicObjects.CircleGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.LineGraphicObject;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * A junction of m_i_degree stroke ends that can be matched as an IRelationCosts token. It builds a
 * vector of pairwise end relations and draws candidate interpretations of the junction into a
 * UtilityViewWindow cell.
 */
public class MatchableJunctionObject
    extends JunctionObject implements IRelationCosts   {


  public int m_i_degree; /**< This is the degree of the junction:
			    number of strokes involved in the junction. */

  public class RelationCostStruct {
    public int m_interpretation_index;
    public JunctionPrototypeInterpretation m_jpi;
    public float m_interpretation_cost;
    public RelationCostStruct (int interpretation_index, JunctionPrototypeInterpretation jpi, float interpretation_cost) { m_interpretation_index = interpretation_index; m_jpi = jpi; m_interpretation_cost = interpretation_cost; }
  }

  /**
   * These tables hold the interpretations for 2-end and 3-end junctions, indexed by
   * RelationCostStruct.m_interpretation_index. They are null until assigned.
   */
  public static JDIInterp[] jdi_interps_2j;
  public static JDIInterp[] jdi_interps_3j;
  
  /**
   * One interpretation of a junction. Each item is one stroke instruction in the layout read by
   * drawInterpretationStroke.
   */
  public static class JDIInterp {
    public int[][] m_jdi_items;
    public JDIInterp (int[] item1) { 
      m_jdi_items = new int[1][];
      (m_jdi_items)[0] = item1;
    }
    public JDIInterp (int[] item1, int[] item2) { 
      m_jdi_items = new int[2][]; 
      (m_jdi_items)[0] = item1;
      (m_jdi_items)[1] = item2;
    }
    public JDIInterp (int[] item1, int[] item2, int[] item3) { 
      m_jdi_items = new int[3][];
      (m_jdi_items)[0] = item1;
      (m_jdi_items)[1] = item2;
      (m_jdi_items)[2] = item3;
    }
    public JDIInterp (int[] item1, int[] item2, int[] item3, int[] item4) { 
      m_jdi_items = new int[4][];
      (m_jdi_items)[0] = item1;
      (m_jdi_items)[1] = item2;
      (m_jdi_items)[2] = item3;
      (m_jdi_items)[3] = item4;
    }
  }

  
  /**
   * Draws the selected interpretation around the cell point and prints its cost 35 pixels below
   * it.
   */
  public void displayThisInterpretation (RelationCostStruct rcs, UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y) {
    SimpleEndToken end1 = (SimpleEndToken)(m_end_array[0]);
    SimpleEndToken end2 = null; 
    SimpleEndToken end3 = null;
    SimpleEndToken end4 = null;
    JDIInterp[] jdi_interps = (JDIInterp[])null; 


    int interp_index = (rcs.m_interpretation_index);
    float interp_cost = (rcs.m_interpretation_cost);

    int end1x = (int)(cell_loc_x - 20.0F * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y = (int)(cell_loc_y - 20.0F * -Fmath.sin(end1.getEndpointOrientation())); 
 
    // The degree decides which interpretation table m_interpretation_index refers to.
    if (m_i_degree==2) { 
      jdi_interps = jdi_interps_2j; 
    }
    else if (m_i_degree==3) {
      jdi_interps = jdi_interps_3j;
    }

    // Ends beyond the degree stay null, and only the strokes that name them would touch them.
    if (m_i_degree>=2) end2 = (SimpleEndToken)(m_end_array[1]);
    if (m_i_degree>=3) end3 = (SimpleEndToken)(m_end_array[2]);
    if (m_i_degree>=4) end4 = (SimpleEndToken)(m_end_array[3]);
    
    drawInterpretationStrokes (uvw, cell_loc_x, cell_loc_y, 
			       (SimpleEndToken)end1, (SimpleEndToken)end2, (SimpleEndToken)end3, (SimpleEndToken)end4, 
			       (JDIInterp)(jdi_interps[interp_index]));
    uvw.addGraphicObject(new StringGraphicObject(cell_loc_x, cell_loc_y+25+10, (String)(new String(""+interp_cost))));

  }

  /**
   * Draws every stroke of one interpretation, in table order, into the same cell.
   */
  public void drawInterpretationStrokes (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, 
					 SimpleEndToken end1, SimpleEndToken end2, SimpleEndToken end3, SimpleEndToken end4, 
					 JDIInterp jdi_interp) {

    // Each end is drawn 20 pixels from the cell centre, on the side opposite its endpoint
    // orientation. The sine term is negated twice, so y grows downward on screen. If cos is 1 and
    // sin is 0, end1 lands at (cell_loc_x-20, cell_loc_y).
    int end1x = (int)(cell_loc_x - 20.0F * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y = (int)(cell_loc_y - 20.0F * -Fmath.sin(end1.getEndpointOrientation())); 
	   int end2x=0, end2y=0, end3x=0, end3y=0, end4x=0, end4y=0;

    int[][] jdi_stroke_table = jdi_interp.m_jdi_items;

    if (end2!=null) {
      end2x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end2.getEndpointOrientation())); 
      end2y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end2.getEndpointOrientation())); 
    }
    if (end3!=null) {
      end3x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end3.getEndpointOrientation())); 
      end3y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end3.getEndpointOrientation())); 
    }
    if (end4!=null) {
      end4x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end4.getEndpointOrientation())); 
      end4y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end4.getEndpointOrientation())); 
    }


    int table_size = jdi_stroke_table.length;
    int[] stroke_instructions;
    // Slot 0 stays null. The stroke instruction indices are 1-based end numbers, so instruction
    // value 1 means end1, and a table entry of 0 would pass null to a draw routine.
    SimpleEndToken[] end_array = new SimpleEndToken[5]; /* declared as length 5 to conform with jdi_stroke_table rep. */
    end_array[1] = (SimpleEndToken)end1;
    end_array[2] = (SimpleEndToken)end2;
    end_array[3] = (SimpleEndToken)end3;
    end_array[4] = (SimpleEndToken)end4;

    for (int i=0;i<table_size;i++) {
      stroke_instructions =(int[])(jdi_stroke_table[i]);
      drawInterpretationStroke (uvw, stroke_instructions, cell_loc_x, cell_loc_y, end_array);
    }
  }



  public void drawInterpretationStroke (UtilityViewWindow uvw, int[] stroke_instructions, 
					int cell_loc_x, int cell_loc_y, SimpleEndToken[] end_array) {
      /* stroke_instructions: [0] stroke type, [1]..[4] indices into end_array,
         [5],[6] how far to offset this stroke out from the junction center. */

    int x_offset = (int)((stroke_instructions)[5]); 
    // Indices 5 and 6 are read for every stroke type, so each instruction array must hold at least
    // 7 entries even when the type uses fewer ends.
    int y_offset = (int)((stroke_instructions)[6]);
    
    // Type 0 is a free end, 1 an L, 2 a straight, 3 a T, 4 a Y and 5 a four-way meeting. Any other
    // type draws nothing.
    switch ((int)((stroke_instructions)[0])) {
    case 0: 
      drawFreeEnd (uvw, cell_loc_x, cell_loc_y, 
		   end_array[stroke_instructions[1]], x_offset, y_offset);
      break; 
    case 1: 
      drawL (uvw, cell_loc_x, cell_loc_y, 
	     end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], x_offset, y_offset);
      break; 
    case 2: 
      drawStraight (uvw, cell_loc_x, cell_loc_y, 
		    end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], x_offset, y_offset);
      break; 
    case 3: 
      drawT (uvw, cell_loc_x, cell_loc_y, 
	     end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], end_array[stroke_instructions[3]], x_offset, y_offset);
      break; 
    case 4: 
      drawY (uvw, cell_loc_x, cell_loc_y, 
	     end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], end_array[stroke_instructions[3]], x_offset, y_offset);
      break; 
    case 5: 
      drawQuad (uvw, cell_loc_x, cell_loc_y, 
		end_array[stroke_instructions[1]], end_array[stroke_instructions[2]], end_array[stroke_instructions[3]], end_array[stroke_instructions[4]], x_offset, y_offset);
      break; 
    default: 
      break; 
    }
  }

  public static void drawFreeEnd (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end, int x_offset, int y_offset) {
    int endx =  (int)(cell_loc_x - 20.0F * Fmath.cos(end.getEndpointOrientation())); 
    int endy =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end.getEndpointOrientation())); 
    int x1, y1, x2, y2;
    x1 = endx + x_offset; 
    y1 = endy + y_offset;
    x2 = cell_loc_x + x_offset; 
    y2 = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, x2, y2));
    // The small circle of radius 2 marks the shifted junction centre where this end stops.
    uvw.addGraphicObject (new CircleGraphicObject (x2, y2, 2.0F));
  }

  public static void drawL (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end2.getEndpointOrientation())); 
    int x1, y1, x2, y2, xm, ym;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    xm = cell_loc_x + x_offset;
    ym = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x2, y2, xm, ym));
  }
  
  public static void drawStraight (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end2.getEndpointOrientation())); 
    int x1, y1, x2, y2;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, x2, y2));
  }
  
  public static void drawT (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, 
			    SimpleEndToken end_b1, SimpleEndToken end_b2, SimpleEndToken end_s, int x_offset, int y_offset) {
    int endb1x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end_b1.getEndpointOrientation())); 
    int endb1y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end_b1.getEndpointOrientation())); 
    int endb2x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end_b2.getEndpointOrientation())); 
    int endb2y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end_b2.getEndpointOrientation())); 
    int endsx =  (int)(cell_loc_x - 20.0F * Fmath.cos(end_s.getEndpointOrientation())); 
    int endsy =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end_s.getEndpointOrientation())); 
    int b1x, b1y, b2x, b2y, sx, sy, xm, ym;
    b1x = endb1x + x_offset; 
    b1y = endb1y + y_offset;
    b2x = endb2x + x_offset; 
    b2y = endb2y + y_offset;
    sx = endsx + x_offset; 
    sy = endsy + y_offset;
    // The stem meets the midpoint of the bar, not the junction centre. Offsets are added before
    // averaging, so the midpoint is already shifted. Integer division truncates, so (3+6)/2 gives
    // 4.
    xm = (b1x+b2x)/2;
    ym = (b1y+b2y)/2;
    uvw.addGraphicObject (new LineGraphicObject (b1x, b1y, b2x, b2y));
    uvw.addGraphicObject (new LineGraphicObject (sx, sy, xm, ym));
  }
  
  public static void drawY (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, SimpleEndToken end3, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end2.getEndpointOrientation())); 
    int end3x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end3.getEndpointOrientation())); 
    int end3y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end3.getEndpointOrientation())); 
    int x1, y1, x2, y2, x3, y3, xm, ym;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    x3 = end3x + x_offset; 
    y3 = end3y + y_offset;
    xm = cell_loc_x + x_offset;
    ym = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x2, y2, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x3, y3, xm, ym));
  }
  
  public static void drawQuad (UtilityViewWindow uvw, int cell_loc_x, int cell_loc_y, SimpleEndToken end1, SimpleEndToken end2, SimpleEndToken end3, SimpleEndToken end4, int x_offset, int y_offset) {
    int end1x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end1.getEndpointOrientation())); 
    int end1y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end1.getEndpointOrientation())); 
    int end2x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end2.getEndpointOrientation())); 
    int end2y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end2.getEndpointOrientation())); 
    int end3x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end3.getEndpointOrientation())); 
    int end3y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end3.getEndpointOrientation())); 
    int end4x =  (int)(cell_loc_x - 20.0F * Fmath.cos(end4.getEndpointOrientation())); 
    int end4y =  (int)(cell_loc_y - 20.0F * -Fmath.sin(end4.getEndpointOrientation())); 
    int x1, y1, x2, y2, x3, y3, x4, y4, xm, ym;
    x1 = end1x + x_offset; 
    y1 = end1y + y_offset;
    x2 = end2x + x_offset; 
    y2 = end2y + y_offset;
    x3 = end3x + x_offset; 
    y3 = end3y + y_offset;
    x4 = end4x + x_offset; 
    y4 = end4y + y_offset;
    xm = cell_loc_x + x_offset;
    ym = cell_loc_y + y_offset;
    uvw.addGraphicObject (new LineGraphicObject (x1, y1, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x2, y2, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x3, y3, xm, ym));
    uvw.addGraphicObject (new LineGraphicObject (x4, y4, xm, ym));
  }


  public float[] m_f_relation_vector = null; /**< every matchable token knows how to give an array of relations. */
  
  /**
   * These lookup tables are indexed by degree and by end-index pair. They are null until assigned
   * from outside this class, and must be filled before any relation vector is built.
   */
  public static int[]  relation_vector_size_table;
  public static int[][] relation_vector_starting_index_table_degree_2;
  public static int[][] relation_vector_starting_index_table_degree_3;
  public static int[][] relation_vector_starting_index_table_degree_4;
  

  
  /**
   * Prints nothing but a notice until the vector has been built.
   */
  public void printRelationVector () {
    if (m_f_relation_vector==null) {
      DebugOutput.println ("relation vector null, run stuffRelationVector())");
      return;
    }
    ArrayUtils.print1dArray (m_f_relation_vector);
  }
  
  public float[] stuffRelationVector () {
    
    // The vector is allocated only on the first call and reused afterwards. Every call overwrites
    // it and returns the same array, not a copy.
    if (m_f_relation_vector == null) {
      (m_f_relation_vector) = new float[relation_vector_size_table[m_i_degree]]; 
    }
    
    return stuffRelationVector (m_f_relation_vector);
  }
  
  /**
   * The caller's array must hold at least relation_vector_size_table[m_i_degree] entries. It is
   * filled in place and returned.
   */
  public float[] stuffRelationVector (float[] relation_vector) {
    
    SimpleEndToken end_a, end_b;
    int relation_vector_index = 0;
    float proximity_quality, alignment_quality;

    // Only pairs with a < b are visited, so each unordered pair is written once. Degree 3 gives 3
    // pairs and 6 floats, and degree 4 gives 6 pairs and 12 floats. With a degree below 2 nothing
    // is written.
    for (int end_index_a = 0; end_index_a < m_i_degree; end_index_a++) { 
      end_a = (SimpleEndToken)(m_end_list.get(end_index_a));
      for (int end_index_b = end_index_a+1; end_index_b < m_i_degree; end_index_b++) { 
	end_b = (SimpleEndToken)(m_end_list.get(end_index_b));
	
	// The two values for a pair sit side by side: proximity at the starting index and alignment at
	// index + 1. The degree table must leave room for both.
	relation_vector_index = lookupRelationVectorStartingIndex (end_index_a, end_index_b);
	
	proximity_quality = TokenGeometry.twoEndsProximityQualitySatyagraha (end_a, end_b, false);
	alignment_quality = TokenGeometry.twoEndsAlignmentQualitySatyagraha (end_a, end_b, false);
	
	(relation_vector)[relation_vector_index]   = (float)proximity_quality;
	(relation_vector)[relation_vector_index+1] = (float)alignment_quality; 
      }
    }
    
    return relation_vector;
  }
  
  /**
   * The order of the two end indices does not matter, because they are swapped so the smaller
   * comes first. Degrees other than 2, 3 and 4 return -1.
   */
  public int lookupRelationVectorStartingIndex (int end_index_a, int end_index_b) {
    
    if (end_index_a>end_index_b) {
      int deux = end_index_b;
      end_index_b = end_index_a;
      end_index_a = deux;
    }
    
    switch (m_i_degree) {
    case 2: return (relation_vector_starting_index_table_degree_2[end_index_a][end_index_b]);
    case 3: return (relation_vector_starting_index_table_degree_3[end_index_a][end_index_b]);
    case 4: return (relation_vector_starting_index_table_degree_4[end_index_a][end_index_b]);
    default: return -1;
    }  
 
  }

  /**
   * The labels assume the tables lay out pairs in the order 1-2, 1-3, 2-3 for degree 3, and 1-2
   * through 3-4 for degree 4.
   */
  public void tellRelationVector () {   // debugging method.
    float[] relation_vector = stuffRelationVector();
    if (m_i_degree == 2) {
      DebugOutput.println("1-2: "+relation_vector[0]+" "+relation_vector[1]);
    }
    else if (m_i_degree == 3) {
      DebugOutput.println("1-2: "+relation_vector[0]+" "+relation_vector[1]
			  +"  1-3: "+relation_vector[2]+" "+relation_vector[3]
			  +"  2-3: "+relation_vector[4]+" "+relation_vector[5]);
    }
    else if (m_i_degree == 4) {
      DebugOutput.println("1-2: "+relation_vector[0]+" "+relation_vector[1]
			  +"  1-3: "+relation_vector[2]+" "+relation_vector[3]
			  +"  1-4: "+relation_vector[4]+" "+relation_vector[5]
			  +"  2-3: "+relation_vector[6]+" "+relation_vector[7]
			  +"  2-4: "+relation_vector[8]+" "+relation_vector[9]
			  +"  3-4: "+relation_vector[10]+" "+relation_vector[11]);
    }  
  }  


  public void acceptMappingByAnIModelSlot (IModelSlot ims_object) {
    if (!(ims_object instanceof ModelJunction))
      DebugOutput.println("A MatchableJunctionObject can only accept mappings by ModelJunctions");
    acceptModelJunctionMapping ((ModelJunction)ims_object);
  }
  
  public void removeMappingByAnIModelSlot (IModelSlot ims_object) {
    if (!(ims_object instanceof ModelJunction))
      DebugOutput.println("A MatchableJunctionObject can only remove mappings by ModelJunctions");
    withdrawModelJunctionMapping ((ModelJunction)ims_object);
  }

  public void clearAllIModelSlotMappings () {
    DebugOutput.println ("clearAllIModelSlotMappings() not implemented for MatchableJunctionObject"); 
  }


}/// end class MatchableJunctionObject
