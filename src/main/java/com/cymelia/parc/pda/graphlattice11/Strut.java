/*
 * A Strut links a parent GraphLatticeNode to the child it supports, recording a junction mapping
 * table, a primitive index and an extension array of at most five entries.
 * writeAsXMLToBufferedWriter emits one <Strut> element and parseStrutNodeList reads such elements
 * back. While parsing, parent and child are looked up in a map of already-parsed nodes and the
 * strut is registered on both, so nodes must be parsed before struts. The static gather methods
 * collect the child or parent nodes from groups of struts.
 */
package com.cymelia.parc.pda.graphlattice11;

import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

public class Strut extends PPDRoot
	{

	public Strut(GraphLatticeNode parent_gln, GraphLatticeNode child_gln, 
			int[] extension, int primitive_index, int[] junction_mapping_table)
		{
		m_parent = parent_gln;
		m_child = child_gln;
		m_junction_mapping_table = junction_mapping_table;

		// An array of five or fewer entries is kept by reference, so later changes the caller
		// makes to it show through here.
		if (extension.length > 5) // only record first 5
			{
			int[] extension5 = new int[5];
			ArrayUtils.copy1dArray2(extension, extension5);
			m_extension = extension5;
			}
		else
			m_extension = extension;

		m_primitive_index = primitive_index;
		}
	
	public void describe() // for debugging
		{
		DebugOutput.println(toString() + " " +m_parent.toString() + " supports " + m_child.toString() + " with primitive index " + m_primitive_index + " with extension ");
		ArrayUtils.print1dArray(m_extension);
		}
	
	/**
	 * Returns each strut's child in the map's value order, which HashMap leaves undefined; a child
	 * reached by several struts appears once per strut.
	 */
	public static ArrayList<GraphLatticeNode> gatherUpwardGLNsFromStruts(HashMap<String, Strut> struts_hm)
		{
		ArrayList<GraphLatticeNode> gln_list = new ArrayList<GraphLatticeNode>();
		Iterator<Strut> strut_iterator = struts_hm.values().iterator();
		while(strut_iterator.hasNext())
			{
			Strut strut = strut_iterator.next();
			GraphLatticeNode gln = strut.m_child;
			gln_list.add(gln);
			}
		return gln_list;
		}
	
	/**
	 * Null slots are skipped, so the list can be shorter than the array; parents appear in array
	 * order.
	 */
	public static ArrayList<GraphLatticeNode> gatherDownwardGLNsFromStruts(Strut[] strut_array)
		{
		ArrayList<GraphLatticeNode> gln_list = new ArrayList<GraphLatticeNode>();
		for (int i = 0; i < strut_array.length; i++)
			{
			Strut strut = strut_array[i];
			if (strut != null)
				{
				GraphLatticeNode gln = strut.m_parent;
				gln_list.add(gln);
				}
			}
		return gln_list;
		}
	
	/**
	 * Writes one self-closing element on one line, for example a table {2, -1} as jmt="[2 -1]",
	 * followed by exactly five extension entries. A write error is printed to stderr and not
	 * rethrown, so part of the line may already have been written.
	 */
	public void writeAsXMLToBufferedWriter(BufferedWriter bw, String str_indentation)
		{
		try
			{
			bw.write(str_indentation + "<Strut id=\"" + getId() + "\" parent=\"" + m_parent.getId() + "\" child=\"" + m_child.getId() + "\" pi=\"" + m_primitive_index + "\"");
			String jmt_string = "[";
			// The first entry is written before the loop so spaces fall only between entries,
			// which needs a table with at least one entry.
			jmt_string += m_junction_mapping_table[0];
			for (int i = 1; i < m_junction_mapping_table.length; i++)
				{
				jmt_string += " ";
				jmt_string += m_junction_mapping_table[i];
				}
			jmt_string += "]";
			bw.write(" jmt=\"" + jmt_string + "\"");
			bw.write("  ext=\"[" + m_extension[0] + " " + m_extension[1] + " " + m_extension[2] + " " + m_extension[3] + " " + m_extension[4] + "]\"/>\n");
			}
		catch (Exception e)
			{
			System.err.println("Error: " + e.getMessage());
			}
		}
	
	/**
	 * Returns struts keyed by their XML id; the id map must hold every parent and child id that is
	 * referenced. A repeated strut id replaces the earlier entry in the returned map, but both
	 * struts stay registered on their nodes.
	 */
	public static HashMap<Integer, Strut> parseStrutNodeList(Node struts_node, HashMap<Integer, GraphLatticeNode> xml_id_to_gln_hm)
		{
		HashMap<Integer, Strut> xml_id_to_strut_hm = new HashMap<Integer, Strut>();
		int count = 0;
		ArrayList<Node> strut_node_al = DOMUtils.getChildNodesOfTagName(struts_node, "Strut");
		Iterator<Node> strut_node_iterator = strut_node_al.iterator();
		while (strut_node_iterator.hasNext())
			{
			Node strut_node = strut_node_iterator.next();
			int strut_xml_id = DOMUtils.getNodeIntAttributeOfName(strut_node, "id");
			int parent_gln_xml_id = DOMUtils.getNodeIntAttributeOfName(strut_node, "parent");
			int child_gln_xml_id = DOMUtils.getNodeIntAttributeOfName(strut_node, "child");
			int primitive_index = DOMUtils.getNodeIntAttributeOfName(strut_node, "pi");
			String jmt_string = DOMUtils.getNodeAttributeOfName(strut_node, "jmt");
			// Drops the first and last characters, the brackets written by
			// writeAsXMLToBufferedWriter, so "[2 1 -1]" becomes "2 1 -1" before parsing.
			jmt_string = jmt_string.substring(1);
			jmt_string = jmt_string.substring(0, jmt_string.length() - 1);
			int[] junction_mapping_table = Util.parseNumbersInStringToIntArray(jmt_string);
			String ext_string = DOMUtils.getNodeAttributeOfName(strut_node, "ext");
			ext_string = ext_string.substring(1);
			ext_string = ext_string.substring(0, ext_string.length() - 1);
			int[] extension = Util.parseNumbersInStringToIntArray(ext_string);
			GraphLatticeNode parent_gln = xml_id_to_gln_hm.get(parent_gln_xml_id);
			GraphLatticeNode child_gln = xml_id_to_gln_hm.get(child_gln_xml_id);
			Strut strut = new Strut(parent_gln, child_gln, extension, primitive_index, junction_mapping_table);
			// The parent holds the strut as upward and the child as downward, matching
			// gatherUpwardGLNsFromStruts returning children.
			parent_gln.addUpwardStrut(strut);
			child_gln.addDownwardStrut(strut);
			xml_id_to_strut_hm.put(strut_xml_id, strut);
			count++;
			}
		DebugOutput.println("parsed " + count + " struts");
		return xml_id_to_strut_hm;
		}
	
	public GraphLatticeNode m_parent;
	public GraphLatticeNode m_child;
	public int[] m_junction_mapping_table; // e.g. {2 1 -1}: parent junction 0 = supported junction 2 (child junction 2), parent junction1 = supported junction 1, parent junction2 has no child
	public int[] m_extension; // at most 5 entries are kept
	public int m_primitive_index;
	}
