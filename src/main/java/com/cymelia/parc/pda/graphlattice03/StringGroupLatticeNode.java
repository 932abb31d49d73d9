package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.Array;
import com.objectspace.jgl.BinaryPredicate;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.math.ArrayUtils;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A trie-derived string with the doc locations where it occurs and the sets of left and right
 * parent nodes. It also keeps the entropies over those parents that feed the wordiness score.
 */
public class StringGroupLatticeNode extends RufObject {


	public StringGroupVocabulary.TrieNode m_parent_tn; // the node that points to

	// this one
	public char m_branch_symbol; // the extra symbol that extends the string at the
	// m_parent_tn to the string at this m_gl_node

	// need the following attributes for all 3 strategies (lightweight SGLN's almost)
	public int m_doc_loc_index_array[]; // an array of locations in the doc vector where this string occurs
	/**
	 * This is the count of stored locations, not the highest index; slots from this position on
	 * hold -1.
	 */
	public int m_max_doc_loc_index = 0;  // describes how many doc_loc_indices there are at
	// this SGLN

	// need the following attributes for strategy 0 (build parents into
	// SGLN immediatly)
	public Hashtable m_left_parent_sgln_ht; // the parent node of this SGLN
	public Hashtable m_right_parent_sgln_ht; // for strategy 0, during the trie build we need to remember all
	// non-unique parents that any n SGLN has built under it (there is one sgln
	// for each string of length L, but there may be more than one of length M<L
	// which points to it w/ a different suffix, so for situations where we have
	// multiple possible parents, we want to keep all possible parents
	public StringGroupLatticeNode m_left_child_sgln;
	public StringGroupLatticeNode m_right_child_sgln;

	double m_left_parent_probs[]; // the position here corresponds to the position in the m_left_parent_sgln_ht list
	// of sgln's.  The value tells the probability (as valid a word link one can hope to get)
	// that this sgln points directly to that parent

	double m_right_parent_probs[]; // the position here corresponds to the position in the m_right_parent_sgln_ht list
	// of sgln's.  The value tells the probability (as valid a word link one can hope to get)
	// that this sgln points directly to that parent

	double m_left_parent_entropy; // the entropy on this node's parent links (as measured by the probability of getting
	// to any particular parent
	double m_right_parent_entropy; // the entropy on this node's right parent links (as measured by the probability of getting
	// to any particular parent


	// scratch buffer shared by all nodes for building strings in getString()
	public static int ms_temp_char_array_len = 1000;
	/**
	 * Shared by every node and every getString() call, so overlapping calls from different threads
	 * would overwrite each other's characters. Strings longer than the buffer cannot be built.
	 */
	public static char ms_temp_char_array[] = new char[ms_temp_char_array_len];


	/**
	 * Starts with 50 location slots, all -1, and empty parent tables.
	 */
	public StringGroupLatticeNode(char symbol, StringGroupVocabulary.TrieNode parent_tn) {
		// Set up the presumed location in the trie that was used to identify
		// this branch. Then create a Hashtable for each of the left and right
		// parents as we see entries in the trie that
		// prove to belong in each respective set
		m_branch_symbol = symbol;
		m_parent_tn = parent_tn;
		m_left_parent_sgln_ht = new Hashtable();
		m_right_parent_sgln_ht = new Hashtable();

		m_doc_loc_index_array = new int[50];
		// mark them all as unused to begin with
		ArrayUtils.setArrayValues(m_doc_loc_index_array, -1);

	}


	//********************************************************************************************************************
	//										BASE INFO ACCESSOR FUNCTIONS
	//********************************************************************************************************************
	public int getOccurrenceCount() {
		return m_max_doc_loc_index;
	}


	/**
	 * Returns the whole backing array, unused -1 slots included; only the first
	 * getOccurrenceCount() entries are real. Growth in addDocLocIndex replaces the array, so a
	 * reference held from here stops seeing new entries.
	 */
	public int [] getOccurrenceLocArray() {
		return m_doc_loc_index_array;
	}


	//********************************************************************************************************************
	//										STRATEGY 0 PARENT LINKING FUNCTIONS
	//********************************************************************************************************************


	public void addDocLocIndex(int index_loc) {
		//if the array is full, need to grow it
		if (m_max_doc_loc_index >= m_doc_loc_index_array.length) {
			// Grows in steps of 50. Adding the 51st location copies the 50 existing ones into a
			// 100-slot array and fills slots 50..99 with -1. The new value then goes into slot 50.
			int old_doc_loc_index_array[] = m_doc_loc_index_array;

			//create a larger array based on the old size + 50
			m_doc_loc_index_array = new int[old_doc_loc_index_array.length + 50];

			//copy over all the info in the old
			int i;
			for (i = 0; i < m_max_doc_loc_index; i++) m_doc_loc_index_array[i] = old_doc_loc_index_array[i];

			//set the remainder of the indices to -1s
			for (i = m_max_doc_loc_index; i < m_doc_loc_index_array.length; i++) m_doc_loc_index_array[i] = -1;
		}

		//set the index value in the next available slot
		m_doc_loc_index_array[m_max_doc_loc_index] = index_loc;

		//increment the number of entries we hold
		m_max_doc_loc_index++;
	}


	/**
	 * The parent is both key and value, so adding a parent already present keeps one entry.
	 */
	public void addSGLNLeftParent(StringGroupLatticeNode left_parent_sgln) {
		//the LHS of the parents is added to a Hashtable to ensure unique members
		m_left_parent_sgln_ht.put(left_parent_sgln, left_parent_sgln);
	}

	public void addSGLNRightParent(StringGroupLatticeNode right_parent_sgln) {
		//the RHS of the parents is added to a Hashtable to ensure unique members
		m_right_parent_sgln_ht.put(right_parent_sgln, right_parent_sgln);
	}


	public void setLeftChildSGLN(StringGroupLatticeNode left_child_sgln) {
		//the left side children is just a pointer to that item
		m_left_child_sgln = left_child_sgln;
	}

	public void setRightChildSGLN(StringGroupLatticeNode right_child_sgln) {
		//the right side of children is just a pointer to that item
		m_right_child_sgln = right_child_sgln;
	}



	/**
	 * Builds a new list on each call, in the Hashtable's enumeration order, which the probability
	 * arrays follow.
	 */
	public DList getLeftParents() {
		//create a DList that we will populate with the left parents
		DList list = new DList();

		//recover the list of the parents of this SGLN
		Enumeration iterator = m_left_parent_sgln_ht.elements();
		  while (iterator.hasMoreElements()) {
			  //add this parent to the returned list
			  list.add(iterator.nextElement());
		  }

		return list;
	}


	public DList getRightParents() {
		//create a DList that we will populate with the right parents
		DList list = new DList();

		//recover the list of the parents of this SGLN
		Enumeration iterator = m_right_parent_sgln_ht.elements();
		  while (iterator.hasMoreElements()) {
			  //add this parent to the returned list
			  list.add(iterator.nextElement());
		  }

		return list;
	}


	public StringGroupLatticeNode getLeftChildSGLN() {
		return m_left_child_sgln;
	}

	public StringGroupLatticeNode getRightChildSGLN() {
		return m_right_child_sgln;
	}


	public double getLeftParentEntropy() {
		return m_left_parent_entropy;
	}

	public double getRightParentEntropy() {
		return m_right_parent_entropy;
	}





	/**
	 * On each side, a parent's probability is its occurrence count over the sum of that side's
	 * parent counts, and the entropy sums -p log p. Parents with counts 3 and 1 give p = .75 and
	 * .25, and a single parent gives p = 1 and entropy 0. No parents gives entropy 0 and an empty
	 * array, while counts summing to 0 give NaN. Counts are read at call time, so later additions
	 * to a parent leave these values stale.
	 */
	public void computeParentLinkEntropies() {
		//@@@@ NOTE THAT WE COMPUTE PROBABILITIES USING THE STARTING OCCURRENCE COUNT
		//THEN USE THIS STARTING OCCURRENCE COUNT TO COMPUTE PROBABILITIES..
		//FOR THE REST OF THE ALGORITHM WE USE THESE VALUES

		DList parent_list = getLeftParents();
		int num_parents = parent_list.size();
		m_left_parent_probs = new double[num_parents];

		//find the total number of occurrences at all the parents
		int occurrence_sum = 0;
		m_left_parent_entropy = 0;
		Enumeration iterator = parent_list.elements();
		while (iterator.hasMoreElements()) {
			StringGroupLatticeNode parent_sgln = (StringGroupLatticeNode) iterator.nextElement();
			int occurrence_count = parent_sgln.getOccurrenceCount();
			occurrence_sum+=occurrence_count;
		}

		//repeat to calculate and store the probability for all the parents
		iterator = parent_list.elements();
		// Position i in m_left_parent_probs matches position i in parent_list, and so the
		// Hashtable's enumeration order at this call.
		for (int i = 0; iterator.hasMoreElements(); i++) {
			StringGroupLatticeNode parent_sgln = (StringGroupLatticeNode) iterator.nextElement();
			int occurrence_count = parent_sgln.getOccurrenceCount();

			double prob = occurrence_count/(double) occurrence_sum;
			m_left_parent_probs[i] = prob;

			//H_term = -P(this_parent) * log(P(this_parent))
			double this_h_term = (-prob * Fmath.log(prob));
			m_left_parent_entropy+=this_h_term;
		}


		parent_list = getRightParents();
		num_parents = parent_list.size();
		m_right_parent_probs = new double[num_parents];

		//find the total number of occurrences at all the parents
		occurrence_sum = 0;
		m_right_parent_entropy = 0;
		iterator = parent_list.elements();
		while (iterator.hasMoreElements()) {
			StringGroupLatticeNode parent_sgln = (StringGroupLatticeNode) iterator.nextElement();
			int occurrence_count = parent_sgln.getOccurrenceCount();
			occurrence_sum+=occurrence_count;
		}

		//repeat to calculate and store the probability for all the parents
		iterator = parent_list.elements();
		for (int i = 0; iterator.hasMoreElements(); i++) {
			StringGroupLatticeNode parent_sgln = (StringGroupLatticeNode) iterator.nextElement();
			int occurrence_count = parent_sgln.getOccurrenceCount();

			double prob = occurrence_count/(double) occurrence_sum;
			m_right_parent_probs[i] = prob;

			//H_term = -P(this_parent) * log(P(this_parent))
			double this_h_term = (-prob * Fmath.log(prob));
			m_right_parent_entropy+=this_h_term;
		}
	}



	//********************************************************************************************************************
	//												DISPLAY FUNCTIONS
	//********************************************************************************************************************
	public String getString() {
		// Rebuilds the whole string by climbing parent trie nodes to the root, writing into
		// ms_temp_char_array from its end backwards. The root's own branch symbol is written but
		// left out of the result.
		int i;
		//recover the symbol that indicates this branch
		char char_symbol;

		//the string is built backwards from the end of the shared scratch char array
		i = ms_temp_char_array_len - 1;

		//recover the trie node that we understand this branch to start at
		StringGroupVocabulary.TrieNode parent = m_parent_tn;

		//first append the symbol that defines the specific extension this SGLN represents
		ms_temp_char_array[i] = m_branch_symbol;
		i--;
		//for each of the TrieNode parents of this sgln
		while (parent != null) {
			//recover the char that defined this link to the parent
			char_symbol = parent.getBranchSymbol();
			//grab the symbol that represents this link
			ms_temp_char_array[i] = char_symbol;
			i--;
			//climb up the trienode branch till we get to the start
			parent = parent.getParent();
		}

		//now make the string from the chars
		i+=2;
		// With a 1000-char buffer, branch 'c' under trie nodes 'b' then 'a' then the root puts
		// 'c', 'b', 'a' in slots 999, 998, 997 and the root's symbol in 996. i ends at 995, so
		// i+=2 gives 997 and the string is "abc".
		String ret_string = new String(ms_temp_char_array, i, ms_temp_char_array_len-i);
		return ret_string;
	}



	/**
	 * Prints each node's string and occurrence count on one debug line.
	 */
	public static void tellSGLNsStrings(DList sgln_list) {
		Enumeration iterator;
		String string;

		iterator = sgln_list.elements();
		while (iterator.hasMoreElements()) {
			StringGroupLatticeNode sgln = (StringGroupLatticeNode)iterator.nextElement();
			string = sgln.getString();

			//print this string with an appending space
			DebugOutput.print("  " + string + " " + sgln.getOccurrenceCount() + " ");
		}
		//final newline
		DebugOutput.println(" ");
	}


	public void tellStringE() {
		String string = getString();
		DebugOutput.println(" (" + string + " " + getOccurrenceCount() + " " +
				" H:("
				+ Util.truncateDoubleString(getLeftParentEntropy(),5)
				+ ", "
				+ Util.truncateDoubleString(getRightParentEntropy(),5)
				+ ", "
				+ Util.truncateDoubleString((getLeftParentEntropy() + getRightParentEntropy()),5)
				+ "))"
				);
	}

	/**
	 * Like tellSGLNsStrings, but also prints the wordiness score and the left, right and summed
	 * parent entropies, each passed through truncateDoubleString with 5.
	 */
	public static void tellSGLNsStringsE(DList sgln_list) {
		Enumeration iterator;
		String string;

		iterator = sgln_list.elements();
		while (iterator.hasMoreElements()) {
			StringGroupLatticeNode sgln = (StringGroupLatticeNode)iterator.nextElement();
			string = sgln.getString();

			//print this string with an appending space
			DebugOutput.print(" (" + string + " " + sgln.getOccurrenceCount() + " " +
					  " WS: " + Util.truncateDoubleString(sgln.getWordinessScore(),5) +
					  " H:(" + Util.truncateDoubleString(sgln.getLeftParentEntropy(),5)
			                + ", "
			                + Util.truncateDoubleString(sgln.getRightParentEntropy(),5)
			                + ", "
			                + Util.truncateDoubleString(sgln.getLeftParentEntropy()+sgln.getRightParentEntropy(),5)
			                + "))");
		}
		//final newline
		DebugOutput.println(" ");
	}







	//********************************************************************************************************************
	//												SORTING FUNCTIONS
	//********************************************************************************************************************
	public static final BinaryPredicate m_occurrence_count_comparator = new OccurrenceCountComparator();
	public static final BinaryPredicate m_wordiness_score_comparator = new WordinessScoreComparator();

	/**
	 * Returns a new list sorted by occurrence count, highest first; the input list keeps its
	 * order.
	 */
	public static DList sortSGLNsByOccurrenceCount(DList sgln_list) {
		//create the DList that we will contain the results in
		DList res = new DList();

		//create an array to sort the items in
		int i = 0;
		int len = sgln_list.size();
		Array node_array = new Array(len);

		//run over the list, adding the items one at a time
		Enumeration iterator = sgln_list.elements();
		while (iterator.hasMoreElements()) {
			StringGroupLatticeNode sgln = (StringGroupLatticeNode)iterator.nextElement();
			node_array.put(i++, sgln);
		}

		//sort the items using the comparator
		Sorting.sort(node_array, m_occurrence_count_comparator);


		//copy the items into our new DList
		for (i = 0; i < len; i++)
			res.add(node_array.at(i));

		//return the sorted DList
		return res;
	}


	/**
	 * Returns a new list sorted with WordinessScoreComparator; the input list keeps its order.
	 */
	public static DList sortSGLNsByWordinessScore(DList sgln_list) {
		//create the DList that we will contain the results in
		DList res = new DList();

		//create an array to sort the items in
		int i = 0;
		int len = sgln_list.size();
		Array node_array = new Array(len);

		//run over the list, adding the items one at a time
		Enumeration iterator = sgln_list.elements();
		while (iterator.hasMoreElements()) {
			StringGroupLatticeNode sgln = (StringGroupLatticeNode)iterator.nextElement();
			node_array.put(i++, sgln);
		}

		//sort the items using the comparator
		Sorting.sort(node_array, m_wordiness_score_comparator);


		//copy the items into our new DList
		for (i = 0; i < len; i++)
			res.add(node_array.at(i));

		//return the sorted DList
		return res;
	}

	//********************************************************************************************************************
	//**********************************************SCORING FUNCTIONS*****************************************************
	//********************************************************************************************************************

	// this number will scale the occurrence count input into the scoring function,
	// if it is:
	//  0 - we are rewarding only for semantic info
	//    1 - we are rewarding both semantic and occurrence info
	//    > 1 - we are basically ignoring the semantic input
	public static double m_wordiness_score_occurrence_count_weight = 1;

	/**
	 * Static, so the weight changes for all nodes at once.
	 */
	public static void setWordinessScoreOccurrenceCountWeight(double val) {
		m_wordiness_score_occurrence_count_weight = val;
	}


	/**
	 * The derived score is left entropy times right entropy times string length, times .1 if the
	 * string occurs fewer than 2 times. Entropies 1.0 and 0.5 on a 4-character string seen 3 times
	 * give 2.0, and seen once give 0.2.
	 */
	public double getWordinessScore() {
		// Give a single score to the groupings out of the entropy scores

		//how many times did we see this grouping of characters, as opposed to some significantly
		//different string of characters..
		double occurrence_count = getOccurrenceCount();
		// if the item occurs only once, we take it to be a sign of garbage
		// and reduce it to the 1/10 value
		double occurrence_count_score;
		// Counts of 0 and 1 both take the .1 factor.
		if (occurrence_count < 2) occurrence_count_score = .1;
		else occurrence_count_score = 1.;

		//how different are the areas occurring immediately to the left and immediately to the right
		//of this string of characters?
		//for wordiness, we measure this by the left and the right context entropies multiplied
		//we call it the cross-word entropy
		double cross_word_entropy = m_left_parent_entropy * m_right_parent_entropy;


		double string_length = getString().length();


		double score = cross_word_entropy * string_length * occurrence_count_score;

		// the computed score is currently unused; always returns 1
		return 1;


	}


}
