package com.cymelia.parc.pda.graphlattice09;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.BufferedWriter;
import java.util.HashMap;
import java.util.Iterator;

/** A Strut instance connects a downward Graph Lattice Node (m_source) to an upward
 *  Graph Lattice Node (m_target) that it supports at index m_target_node_index.
 *  
 *  The m_junction_mapping_table[] maps junction numbers from the downward node to the target node.
 *  The m_extension[] array holds at most five extension values; longer arrays are truncated.
 *  
 */
public class Strut extends PPDRoot
{
  public GraphLatticeNode m_source;
  public GraphLatticeNode m_target;
  public int[] m_extension;
  public int m_target_node_index;
  public int[] m_junction_mapping_table;
  
  public Strut(GraphLatticeNode downnode, GraphLatticeNode upnode, int[] extension, int target_node_index, int[] junction_mapping_table)
  {
    m_source = downnode;
    m_target = upnode;
    m_junction_mapping_table = junction_mapping_table;
    // Only a longer array is replaced by a new five-element array. An array of five or fewer is
    // kept by reference, not copied, so later changes by the caller show up here.
    if (extension.length > 5)
    {
      int[] extension5 = new int[5];
      ArrayUtils.copy1dArray2(extension, extension5);
      m_extension = extension5;
    }
    else
    {
      m_extension = extension;
    }
    m_target_node_index = target_node_index;
  }
  
  public void describe()
  {
    DebugOutput.println(toString() + " " + m_source.toString() + " supports "
                         + m_target.toString() + " at index " + m_target_node_index + " with extension ");
    ArrayUtils.print1dArray(m_extension);
  }
  
  
  
  /**
   * @param struts_hm a HashMap whose values are Struts
   * @return the upward GLNs (targets) of those Struts
   */
  public static DList gatherUpwardGLNsFromStruts(HashMap struts_hm)
  {
    DList gln_list = new DList();
    // The order follows HashMap iteration and is unspecified.
    for (Iterator itor = struts_hm.values().iterator(); itor.hasNext();)
    {
      Strut strut = (Strut)itor.next();
      GraphLatticeNode gln = strut.m_target;
      gln_list.add(gln);
    }
    return gln_list;
  }
  
  
  /**
   * @param strut_array an array of Struts, possibly containing null entries
   * @return the downward GLNs (sources) of the non-null Struts
   */
  public static DList gatherDownwardGLNsFromStruts(Strut[] strut_array)
  {
    DList gln_list = new DList();
    // Null entries are skipped, and the sources keep the array's index order.
    for (int i = 0; i < strut_array.length; i++)
    {
      Strut strut = strut_array[i];
      if (strut != null)
      {
        GraphLatticeNode gln = strut.m_source;
        gln_list.add(gln);
      }
    }
    return gln_list;
  }
  
  
  public void writeAsXMLToBufferedWriter(BufferedWriter bw, String str_indentation)
  {
    try
    {
      // The start tag is left open: the method ends with ">" and writes no closing Strut tag.
      bw.write(str_indentation + "<Strut source=\""  +  m_source.getId() + "\" target=\"" + m_target.getId() + "\" tni=\"" + m_target_node_index + "\"");
      String junction_mapping_string = "[";
      // Element 0 is written before the loop, so the table must hold at least one entry. For
      // example, {2, 0, 1} becomes "[2 0 1]".
      junction_mapping_string += m_junction_mapping_table[0];
      for (int i = 1; i < m_junction_mapping_table.length; i++)
      {
        junction_mapping_string += " ";
        junction_mapping_string += m_junction_mapping_table[i];
      }
      junction_mapping_string += "]";
      bw.write(" jmt=\"" + junction_mapping_string + "\"");
      // Exactly five extension values are written, so m_extension must hold at least five. A
      // shorter array throws, and the error is caught below after part of the tag is already
      // written.
      bw.write("  ext=\"[" + m_extension[0] + " " + m_extension[1] + " " + m_extension[2] + " " + m_extension[3] + " " + m_extension[4] + "]\">\n");
    }
    catch (Exception e)
    {
      // Every exception is reported on stderr and swallowed, so the caller cannot tell that the
      // output is incomplete.
      System.err.println("Error: " + e.getMessage());
    }
  }
  
  
  
}
