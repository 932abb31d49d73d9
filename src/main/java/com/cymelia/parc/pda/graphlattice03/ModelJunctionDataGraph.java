package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.matching2.aor.ModelJunction;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.MatchableJunctionObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

/**
 * Graph form of a set of ModelJunctions. Node i is m_mj_array[i] and its type is
 * m_junction_type_array[i]. m_link_array[i] holds its links as (partner node, partner end) pairs,
 * with at most m_i_max_junction_degree_supported ends per node.
 */
public class ModelJunctionDataGraph extends RufObject {

	public int m_i_num_mj_nodes = 0; // number of nodes in graph
	public DList m_model_junctions; // ModelJunction objects out of which Graph is
								// formed

	public ModelJunction m_mj_array[]; // we make this so we can have a mapping from
								// indices to mj's and vice versa
	public int m_junction_type_array[]; // each entry should be one of ModelJunction
									// types

	// for each node, one pair of ints per end: the index of the partner node
	// linked on that end, followed by the index of the partner's end being
	// linked to; -1 means no link
	public int m_link_array[][];

	/**
	 * Sets the row width of m_link_array to twice this value when a graph is built. Ends past this
	 * many are dropped when linking, and the printing loop reads the current value, not the width
	 * the rows were built with.
	 */
	public static int m_i_max_junction_degree_supported = 4;

	/**
	 * Static, so every construction overwrites it with that graph's junction list.
	 */
	public static DList mjs;

	/**
	 * Builds the graph from raw data RCOs, with node indices following the order of the list from
	 * assignBestSingleModelJunctions. If a partner lookup fails, the constructor logs and returns
	 * at once. Every link not yet filled then stays -1, and the types of later nodes stay 0.
	 */
	public ModelJunctionDataGraph(DList rco_list) {
		int this_mj_index = 0;

		// given a list of real data RCO's, we find the best set of ModelJunction
		// jobjects
		m_model_junctions = MatchableJunctionObject.assignBestSingleModelJunctions(rco_list);

		// for efficiency, we now tell each matchable JO about all the possible
		// ModelJunctions
		// it should accept at the end of a mapping to keep its role in the
		// mapping efficient
		ModelJunction.tellMappedMatchableJunctionObjectsToAcceptMappings(m_model_junctions);

		mjs = m_model_junctions;
		s.viewTokens(mjs);



		// if this was to be zipped up, we would have to be able to control our
		// index placement
		// to make it easier to reassemble

		// log the number of these nodes in the lattice
		m_i_num_mj_nodes = m_model_junctions.size();

		// create the arrays to contain the info about this lattice
		m_mj_array = new ModelJunction[m_i_num_mj_nodes];
		m_junction_type_array = new int[m_i_num_mj_nodes];
		// Each row has two slots per end, so with the limit of 4 a row is 8 ints. Row 3 = {7, 2,
		// -1, ...} means end 0 of node 3 links to end 2 of node 7.
		m_link_array = new int[m_i_num_mj_nodes][2 * m_i_max_junction_degree_supported];

		// run over the array setting each link int to -1, which means invalid
		for (this_mj_index = 0; this_mj_index < m_i_num_mj_nodes; this_mj_index++) {
			for (int partner_mj_index = 0; partner_mj_index < m_i_max_junction_degree_supported; partner_mj_index++) {
				m_link_array[this_mj_index][partner_mj_index * 2] = -1;
				m_link_array[this_mj_index][partner_mj_index * 2 + 1] = -1;
			}
		}

		//run over the modeljunctions, saving each one in the m_mj_array, so m_model_junctions
		// and m_mj_array can now be used to move between one and the other
		// also, save the index of this mj in it so tempindex
		Enumeration iterator = m_model_junctions.elements();
		// Every node must get its temp index before the linking loop below runs. A partner can sit
		// later in the list, and its getTempIndex() is read there.
		this_mj_index = 0;
		while (iterator.hasMoreElements()) {
			ModelJunction this_mj = (ModelJunction) iterator.nextElement();
			m_mj_array[this_mj_index] = this_mj;
			this_mj.setTempIndex(this_mj_index);
			this_mj_index++;
		}

		// now run all over the mj's to extract the data we want
		for (this_mj_index = 0; this_mj_index < m_i_num_mj_nodes; this_mj_index++) {
			ModelJunction this_mj = m_mj_array[this_mj_index];

			m_junction_type_array[this_mj_index] = this_mj.getType();


			// get the corresponding mapped matchable junction object
			MatchableJunctionObject this_mj_mapped_jo = (MatchableJunctionObject) this_mj.getMappedRCO();

			// run all over the degree of this modeljunction, initializing the
			// link_array with info about every branch this mj has
			int max_degree = this_mj.getDegree();
			// Ends beyond the supported degree get no slot, so those branches are left out of the
			// link array.
			if (this_mj.getDegree() > m_i_max_junction_degree_supported) {
				DebugOutput
						.println("ModelJunction "
								+ this_mj.toString()
								+ " is of degree "
								+ this_mj.getDegree()
								+ " which is > m_i_max_junction_degree_supported "
								+ m_i_max_junction_degree_supported);
				// but we can live by just going only as far as we can go
				max_degree = m_i_max_junction_degree_supported;
			}
			for (int this_mj_end_index = 0; this_mj_end_index < max_degree; this_mj_end_index++) {
				// for each end of this mj we want to take the requester node on
				// that end
				EndToken this_mj_end = this_mj_mapped_jo.m_end_array[this_mj.m_i_end_mapping[this_mj_end_index]];

				// from the requester end, get the supplier (assuming only
				// one) and from that the parent body
				EndToken partner_end = this_mj_end.getParentsOtherEnd();
				// The partner end must belong to exactly one MatchableJunctionObject, and that
				// object must be mapped by exactly one ModelJunction; anything else stops the
				// build.
				DList jo_list = partner_end.getJunctionsParticipatedIn_dl();
				// retrieve the (assumingly!) single MatchableJunctionObject
				// JungleInstantiation from the supplier end
				if (jo_list.size() != 1) {
					DebugOutput.println("Problem: expect partner_end " + partner_end.toString()
							+ " to participate in 1 MatchableJunctionObject, but instead it participates in "
							+ jo_list.size());
					Util.printRawList(jo_list);
					return;
				}
				MatchableJunctionObject partner_jo = (MatchableJunctionObject) jo_list.at(0);

				// we want the mj that has this jo mapped to it
				DList partner_end_jo_mapped_mj_list = partner_jo.getMappedModelJunctions_dl();

				if (partner_end_jo_mapped_mj_list.size() != 1) {
					DebugOutput.println("Problem: expect partner_end MatchableJunctionObject "
							+ partner_jo.toString()
							+ " to be mapped by 1 ModelJunction, but instead it is mapped by "
							+ partner_end_jo_mapped_mj_list.size());
					Util.printRawList(partner_end_jo_mapped_mj_list);
					return;
				}
				ModelJunction partner_mj = (ModelJunction) partner_end_jo_mapped_mj_list.at(0);

				// get the index of the of the partner_end in the partner mj
				// which will be between 0 and the degree of that junction
				int partner_mj_end_index = partner_mj.whatIsTheIndexOfThisEnd(partner_end);
				// -1 means partner_mj does not hold partner_end, so no link can be written and the
				// build stops here.
				if (partner_mj_end_index == -1) {
					DebugOutput.println("cannot find the partner_mj_end_index of partner_end "
							+ partner_end.toString() + " partner_jo: " + partner_jo.toString() + " partner_mj: "
							+ partner_mj.toString() + " this_mj_mapped_jo: " + this_mj_mapped_jo
							+ " this_mj_end_index: " + this_mj_end_index);
					return;
				}

				// get the index of the mj partnerto be used for this branch
				// note that m_mj_array[partner_mj_index] should hold the same
				// partner_mj
				int partner_mj_index = partner_mj.getTempIndex();

				// refer from this mj to the partner mj on this end index
				m_link_array[this_mj_index][this_mj_end_index * 2] = partner_mj_index;

				// refer to the end of the partner mj being linked to
				m_link_array[this_mj_index][this_mj_end_index * 2 + 1] = partner_mj_end_index;
			}
		}
	}



	/**
	 * Takes only the node count, types and links from the lattice node; m_mj_array and
	 * m_model_junctions stay null in this form.
	 */
	public ModelJunctionDataGraph(GraphLatticeNode gln) {
			//get the number of nodes
		m_i_num_mj_nodes = gln.getNumMJNodes();
		m_junction_type_array = ArrayUtils.copy1dArray(gln.getJunctionTypeArray());
		m_link_array = ArrayUtils.copy2dArray(gln.getLinkArray());

	}


	public int getNumMJNodes() {
		return m_i_num_mj_nodes;
	}


	public DList getModelJunctions() {
		return m_model_junctions;
	}


	/**
	 * These getters hand out the graph's own arrays, so writes through them change this graph.
	 */
	public ModelJunction [] getModelJunctionArray() {
		return m_mj_array;
	}

	public int [] getJunctionTypeArray() {
		return m_junction_type_array;
	}

	public int [][] getLinkArray() {
		return m_link_array;
	}




	/**
	 * A limit of 1000000000 means print every node.
	 */
	public void printLinkArray() {
		printLinkArray(false, 1000000000);
	}

	public void printLinkArray(boolean b_print_names) {
		printLinkArray(b_print_names,  1000000000);
	}

	/**
	 * Prints one column per node for the first print_firstn nodes: an index or name row, a type
	 * row, then two rows per end. The first row of each pair is the partner node, the second the
	 * partner's end. The type row reads m_mj_array, so it needs the junctions from the list-based
	 * constructor.
	 */
	public void printLinkArray(boolean b_print_names, int print_firstn) {
		//find the number of nodes we intend to print
		int print_n = Fmath.min(m_i_num_mj_nodes,  print_firstn);

		//set this to scale incase too big or too small
		int names_field_width = 10;
		// Each cell is the value padded to width-1 plus one trailing space, so columns line up at
		// the field width. The row labels are all 7 characters wide for the same reason.
		int no_names_field_width = 4;

		//print the header line
		DebugOutput.print("index: ");
		for (int i = 0; i < print_n; i++) {
			if (b_print_names) {
				DebugOutput.print(Util.formatStringForNSpaces(m_mj_array[i].toString(), names_field_width-1) + " ");
			}
			else DebugOutput.print(Util.formatIntForNSpaces(i, no_names_field_width-1) + " ");
		}
		DebugOutput.println(" ");


		//print the type line
		DebugOutput.print("type:  ");
		for (int i = 0; i < print_n; i++) {
			if (b_print_names) {
				DebugOutput.print(Util.formatIntForNSpaces(m_mj_array[i].getType(), names_field_width-1) +
						" ");
			}
			else DebugOutput.print(Util.formatIntForNSpaces(m_mj_array[i].getType(), no_names_field_width-1) + " ");
		}
		// No newline here, because the first pass of the end loop below supplies it.
		DebugOutput.print("------------------");


		//run all over the ends we have to print, one line per end
		for (int this_end_index = 0; this_end_index < m_i_max_junction_degree_supported*2; this_end_index++) {
			//go to the next line for each new end index
			DebugOutput.println(" ");

			//if we are printing the first of the pair of end structures to print
			// (what we are linked to), print the outer end tag
			if (this_end_index%2 == 0) {
				DebugOutput.print("end" + (this_end_index/2) + ":  ");

				//run all over the indices
				for (int i = 0; i < print_n; i++) {
					if (b_print_names) {
						//print the name of the node linked to on this end
						//unless that end is not valid, in which case print a space-filling placeholder
						if (m_link_array[i][this_end_index] == -1)
							DebugOutput.print(Util.formatStringForNSpaces(null, names_field_width));
						else
							DebugOutput.print(Util.formatStringForNSpaces(m_mj_array[m_link_array[i][this_end_index]].toString(), names_field_width-1) + " ");
					}
					else {
						//print the index of the node linked to on this end
						//unless that end is not valid, in which case print a space-filling placeholder
						if (m_link_array[i][this_end_index] == -1)
							DebugOutput.print(Util.formatStringForNSpaces(null, no_names_field_width));
						else
							DebugOutput.print(Util.formatIntForNSpaces(m_link_array[i][this_end_index] , no_names_field_width-1)
									    + " ");
					}
				}
			}
			else if (this_end_index%2 != 0) {
				//if we are printing the 2nd end structure of this pair (what end of the node we are linked to)
				DebugOutput.print("       ");

				for (int i = 0; i < print_n; i++) {
					if (b_print_names) {
						//unless that end is not valid, in which case print a space-filling placeholder
						if (m_link_array[i][this_end_index] == -1)
							DebugOutput.print(Util.formatStringForNSpaces(null, names_field_width));
						else
							DebugOutput.print(Util.formatIntForNSpaces(m_link_array[i][this_end_index], names_field_width-1) + " ");
					}
					else {
						//unless that end is not valid, in which case print a space-filling placeholder
						if (m_link_array[i][this_end_index] == -1)
							DebugOutput.print(Util.formatStringForNSpaces(null, no_names_field_width));
						else
							DebugOutput.print(Util.formatIntForNSpaces(m_link_array[i][this_end_index], no_names_field_width-1) + " ");
					}
				}
			}
		}
		//if we are done printing all the info for this node, then a blank line
		DebugOutput.println(" ");


	}



	//*********************************************************************************************
	//formats the two ints as " [a, b]", padding each with leading spaces up to num_digits
	public String createFormattedPrintStringSunSucks(int [] two_int_array, int num_digits) {
		// Only the first two elements are read. A value with more digits than num_digits gets no
		// padding and is not cut short.
		int int1 = two_int_array[0];
		int int2 = two_int_array[1];
		int int1_numdigits = Fmath.numIntDigits(int1);
		int int2_numdigits = Fmath.numIntDigits(int2);
		String string = new String(" [");
		//add enough spaces to fill up any empty digits for the first int
		for (int i = int1_numdigits; i < num_digits; i++) string = new String(string + " ");
		string = new String(string + int1 + ", ");

		for (int i = int2_numdigits; i < num_digits; i++) string = new String(string + " ");
		string = new String(string + int2 + "]");

		return string;
	}
	//*********************************************************************************************

}
