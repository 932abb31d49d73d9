package com.cymelia.parc.pda.tokens;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.matching2.aor.IModelSlot;
import com.cymelia.parc.pda.matching2.aor.IRelationCosts;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Junction object that can be scored against model junctions. Costs are read from
 * m_f_relation_vector, and the static per-degree tables below must be filled before any scoring
 * method runs.
 */
public class MatchableJunctionObject extends JunctionObject implements IRelationCosts {

  /**
   * Indexes the per-degree static tables; assignPrototypeInterpretationCosts handles only degrees
   * up to 4.
   */
  public int m_i_degree;
  
  /**
   * Holds one cost per prototype interpretation of this degree, in the order of
   * jpi_array_array[m_i_degree].
   */
  public float[] m_interpretation_cost_array = null;
  
  public ArrayList<ModelJunction> m_mapped_model_junctions = null;

  public float[] m_f_relation_vector = null;

  /**
   * Indexed by degree. Entry d must not exceed the length of jpi_array_array[d].
   */
  public static int[] num_prototype_interpretations_per_junction_degree_table;

  public static JunctionPrototypeInterpretation[][] jpi_array_array;

  /**
   * Gates the debug output of the suspicious-alignment methods.
   */
  public static boolean m_tell_assign;

  /**
   * One table per degree from 2 to 7; upperRightTableIndex returns -1 for any other degree.
   */
  public static int[][] upperRightTableIndex_2;
  public static int[][] upperRightTableIndex_3;
  public static int[][] upperRightTableIndex_4;
  public static int[][] upperRightTableIndex_5;
  public static int[][] upperRightTableIndex_6;
  public static int[][] upperRightTableIndex_7;
    
  /**
   * Suspicious-alignment cost of the first mapped model junction of a known
   * type (L, I, T, Y or Q); 0 if there is none.
   */
  public float assessWithinModelSuspiciousAlignmentCost_dl(DList mapped_model_junctions)

  {
    float suspicious_alignment = 0f;

    // Only the first junction of a known type is scored, and the method returns there. Junctions
    // of other types are passed over, and an empty list gives 0.
    for(Enumeration iterator = mapped_model_junctions.elements(); iterator.hasMoreElements();)
    {
      ModelJunction mj = (ModelJunction) iterator.nextElement();
      
      switch (mj.getType())
      {
      case 1: // L junction

        int cai = mj.m_i_end_mapping[0];
        int cbi = mj.m_i_end_mapping[1];

        // Each end pair is ordered smaller index first, so a pair is looked up the same way
        // whatever order the ends are mapped in. Every case repeats this swap before each lookup.
        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        int rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        // The suspicious-alignment value sits one slot past the pair's starting index in the
        // relation vector.
        suspicious_alignment = m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type L suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case 2: // I junction

        // An I junction contributes no suspicious-alignment cost.

        if (m_tell_assign) DebugOutput.println("Within MJ type I suspicious_alignment is 0");

        return 0f;
      case 3: // T junction

        cai = mj.m_i_end_mapping[0];
        // A T junction sums the pairs (0,2) and (1,2); the pair (0,1) is not scored.
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        upperRightTableIndex(cai, cbi, m_i_degree);

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi); 
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type T suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case 4: // Y junction
        // A Y junction sums all three end pairs. For example, m_i_end_mapping {2,0,1} gives the
        // lookups (0,2), (1,2) and (0,1) after ordering.
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];
       
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }
        
        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Y suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;

      case 5: // Q junction
        // A Q junction sums five of the six end pairs, (0,1), (0,3), (1,2), (1,3) and (2,3); the
        // pair (0,2) is not included.
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[2];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Q suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      }
    }
    return suspicious_alignment;
  }
    
  /**
   * Suspicious-alignment cost of the first mapped model junction of a known
   * type (L, I, T, Y or Q); 0 if there is none.
   */
  public float assessWithinModelSuspiciousAlignmentCost(ArrayList<ModelJunction> mapped_model_junctions)

  {
    // This is the same computation as the DList version, and the two must be changed together.
    float suspicious_alignment = 0f;

    for(Iterator mj_iterator = mapped_model_junctions.iterator(); mj_iterator.hasNext();)
    {
      ModelJunction mj = (ModelJunction) mj_iterator.next();
      
      switch (mj.getType())
      {
      case 1: // L junction

        int cai = mj.m_i_end_mapping[0];
        int cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        int rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type L suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case 2: // I junction

        // An I junction contributes no suspicious-alignment cost.

        if (m_tell_assign) DebugOutput.println("Within MJ type I suspicious_alignment is 0");

        return 0f;
      case 3: // T junction

        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        upperRightTableIndex(cai, cbi, m_i_degree);

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi); 
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type T suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      case 4: // Y junction
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];
       
        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }
        
        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Y suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;

      case 5: // Q junction
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[1];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment = m_f_relation_vector[rv_index + 1];
      
        cai = mj.m_i_end_mapping[0];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[2];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[1];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        cai = mj.m_i_end_mapping[2];
        cbi = mj.m_i_end_mapping[3];

        if (cai > cbi)
        {
          int temp = cai; cai = cbi; cbi = temp;
        }

        rv_index = lookupRelationVectorStartingIndex(cai, cbi);
        suspicious_alignment += m_f_relation_vector[rv_index + 1];

        if (m_tell_assign) DebugOutput.println("Within MJ type Q suspicious_alignment: " + suspicious_alignment);

        return suspicious_alignment;
      }
    }
    return suspicious_alignment;
  }
  
  /**
   * Look up an entry of the upper right index table for the given degree.
   * @param index_a int row of the table.
   * @param index_b int column of the table.
   * @param degree int junction degree selecting the table.
   * @return the table entry, or -1 for a degree without a table.
   */
  public int upperRightTableIndex(int index_a, int index_b, int degree)
  {
    // An index outside a table's bounds throws rather than returning -1.
    switch(degree)
    {
      case 2:
        return upperRightTableIndex_2[index_a][index_b];
      case 3:
        return upperRightTableIndex_3[index_a][index_b];
      case 4:
        return upperRightTableIndex_4[index_a][index_b];
      case 5:
        return upperRightTableIndex_5[index_a][index_b];
      case 6:
        return upperRightTableIndex_6[index_a][index_b];
      case 7:
        return upperRightTableIndex_7[index_a][index_b];
      default:
        return -1;
    }
  }

  /**
   * Compute one interpretation cost per prototype interpretation of this
   * junction's degree; junctions of degree greater than 4 get an empty array.
   */
  public float[] assignPrototypeInterpretationCosts() 
  {
    JunctionPrototypeInterpretation[] jpi_array = null;

    // This runs before the degree check, so it also runs when an empty array is returned.
    stuffRelationVector();

    if (m_i_degree > 4)
    {
      DebugOutput.println("MatchableJunctionObject.gatherOkInterps cannot handle junctions of degree greater than 4");
      // The field m_interpretation_cost_array is left unchanged on this path; only the returned
      // array is empty.
      return new float[0];
    }

    // prototype interpretations for this junction's degree
    int n_prototype_interpretations = num_prototype_interpretations_per_junction_degree_table[m_i_degree];
    jpi_array = jpi_array_array[m_i_degree];
    // A new array replaces the old one on each call.
    m_interpretation_cost_array = new float[n_prototype_interpretations];

    for (int model_index = 0; model_index < n_prototype_interpretations; model_index++)
    {
      JunctionPrototypeInterpretation jpi = jpi_array[model_index];

      m_interpretation_cost_array[model_index] = 
          tallySumInterpretationCostForCurrentModelJunctionMappings(jpi.getMappedModelJunctions(), jpi.getMappingsToEnds());
    }
    // The returned array is the field itself, so changes made by the caller are seen here.
    return m_interpretation_cost_array;
  }

  @Override
  public DList getSupportedModelSlots_dl()
  {
    // This returns a converted list; the other getter returns the live field.
    return Util.arrayListToDList(m_mapped_model_junctions);
  }

  @Override
  public ArrayList<ModelJunction> getSupportedModelSlots()
  {
    // This is the live list, which can be null until one is assigned, and callers that modify it
    // change this object's mappings.
    return m_mapped_model_junctions;
  }

  @Override
  public void addSupportedModelSlot(IModelSlot ims)
  {
    // A slot that is not a ModelJunction throws ClassCastException.
    acceptModelJunctionMapping((ModelJunction) ims);
  }

  @Override
  public void withdrawSupportedModelSlot(IModelSlot ims)
  {
    withdrawModelJunctionMapping((ModelJunction) ims);
  }

  /**
   * Best single model junction of every matchable junction object in the list;
   * other objects and null results are skipped.
   */
  public static DList assignBestSingleModelJunctions(DList jo_list)
  {
    DList mj_list = new DList();

    for(Enumeration iterator = jo_list.elements(); iterator.hasMoreElements();)
    {
      Object obj = iterator.nextElement();
      // Elements that are not MatchableJunctionObject, including nulls, are skipped.
      if (obj instanceof MatchableJunctionObject)
      {
        MatchableJunctionObject jo = (MatchableJunctionObject) obj;
        ModelJunction mj = jo.assignBestSingleModelJunction();
        if (mj != null) mj_list.add(mj);
      }
    }
    return mj_list;
  }

  /**
   * Best single model junction of every matchable junction object in the list;
   * null results are skipped.
   */
  public static ArrayList<ModelJunction> assignBestSingleModelJunctions(ArrayList<MatchableJunctionObject> mjo_list)
  {
    ArrayList<ModelJunction> mj_list = new ArrayList<ModelJunction>();

    for(Iterator<MatchableJunctionObject> mjo_iterator = mjo_list.iterator(); mjo_iterator.hasNext();)
    {
      Object obj = mjo_iterator.next();
      // The instanceof test also skips null elements of the list.
      if (obj instanceof MatchableJunctionObject)
      {
        MatchableJunctionObject mjo = (MatchableJunctionObject) obj;
        ModelJunction mj = mjo.assignBestSingleModelJunction();
        if (mj != null) mj_list.add(mj);
      }
    }
    return mj_list;
  }

  public ModelJunction assignBestSingleModelJunction()
  {
    return assignBestSingleModelJunction(false);
  }

  /**
   * Degree 1 and 4 junctions get their single plausible model junction; for
   * degree 2 (L or I) and degree 3 (T or Y) the candidate with the lower
   * constraint dissatisfaction plus suspicious alignment cost wins.
   */
  public ModelJunction assignBestSingleModelJunction(boolean tell)
  {
    ArrayList<ModelJunction> mj_list = new ArrayList<ModelJunction>();
    ModelJunction mj1 = null;
    ModelJunction mj2 = null;

    // The relation vector is refreshed before any candidate is costed, because both cost terms
    // depend on it.
    stuffRelationVector();

    switch (m_i_degree)
    {
      case 1:
        return ModelJunction.returnModel_F_JunctionPlausiblyMappedToDegree1MatchableJunctionObject(this);
      case 2:
        mj1 = ModelJunction.returnModel_L_JunctionPlausiblyMappedToDegree2MatchableJunctionObject(this);
        mj2 = ModelJunction.returnModel_I_JunctionPlausiblyMappedToDegree2MatchableJunctionObject(this);
        break;
      case 3:
        mj1 = ModelJunction.returnModel_T_JunctionBestMappedToDegree3MatchableJunctionObject(this);
        mj2 = ModelJunction.returnModel_Y_JunctionPlausiblyMappedToDegree3MatchableJunctionObject(this);
        break;
      case 4:
        return ModelJunction.returnModel_Q_JunctionPlausiblyMappedToDegree4MatchableJunctionObject(this);
      default:
        break;
    }

    // The list holds only mj1, so the suspicious-alignment cost is computed for mj1 alone.
    mj_list.add(mj1);
    float mj1_cost = assessModelJunctionConstraintDissatisfaction(mj1) + assessWithinModelSuspiciousAlignmentCost(mj_list);

    // Both costs are computed again here only for printing; the decision uses mj1_cost.
    if (tell) DebugOutput.println("T: mj1 constraint dissatisfaction cost: " + assessModelJunctionConstraintDissatisfaction(mj1)
        + " mj1 suspicious alignment cost: " + assessWithinModelSuspiciousAlignmentCost(mj_list) + " total cost: " + mj1_cost);

    // The list is cleared before mj2 is scored. Otherwise mj1, as the first known-type junction,
    // would be scored again.
    mj_list.clear();
    mj_list.add(mj2);
    float mj2_cost = assessModelJunctionConstraintDissatisfaction(mj2) + assessWithinModelSuspiciousAlignmentCost(mj_list);

    if (tell) DebugOutput.println("Y: mj2 constraint dissatisfaction cost: " + assessModelJunctionConstraintDissatisfaction(mj2)
        + " mj2 suspicious alignment cost: " + assessWithinModelSuspiciousAlignmentCost(mj_list) + " total cost: " + mj2_cost);

    if (mj1_cost < mj2_cost) return mj1;
    return mj2;
  }
  
}
