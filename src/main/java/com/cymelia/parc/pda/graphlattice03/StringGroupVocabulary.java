/*
 * Builds and queries a vocabulary of substrings that keeps a separate character trie for each
 * string length. For a string of length n, the walk starts at root
 * m_string_group_layer_n_vocabulary[n], passes its first n-1 chars through inner TrieNodes, and
 * its last char leads to a StringGroupLatticeNode leaf; new leaves are also appended to
 * m_all_sglns[n]. getOrCreateSGLN is the only place that inserts, and getSGLN does the same walk
 * without creating anything. buildVocabularyForDataString records each window's position,
 * linkSGLNsBetweenLayers joins each substring to the one-char-longer substrings around it, and
 * computeSGLNParentEntropies, the sorts, pruneLowEntropySGLNs and parseDataString then read the
 * per-length lists and nodes.
 */
package com.cymelia.parc.pda.graphlattice03;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A vocabulary of substrings kept as one trie per string length,
 * with a list of the string group lattice nodes at each length.
 */
public class StringGroupVocabulary extends RufObject{

	/**
	 * Used only as the initial capacity of each TrieNode's child Hashtable; it does not limit
	 * which chars can be stored as keys.
	 */
	public static int ms_symbol_set_size = 26;
	/**
	 * Longest string length held by a vocabulary made with the no-arg constructor; arrays get one
	 * extra slot so that index equals string length.
	 */
	public static int m_default_max_depth = 20;
	/**
	 * Counts inner TrieNodes created through constructors that are given this vocabulary; leaves
	 * and nodes made by addChildBranch(char) are not counted.
	 */
	public int m_tn_count = 0;

	/**
	 * Leaf nodes for each string length, in insertion order until a sort method replaces the list;
	 * every slot gets a list in the constructor.
	 */
	public DList[] m_all_sglns;

	/**
	 * Trie root for each string length, created lazily by getOrCreateSGLN the first time a string
	 * of that length is added.
	 */
	public TrieNode[] m_string_group_layer_n_vocabulary;
	/**
	 * Holds the vocabulary built by the most recent extractWordsFromString call.
	 */
	public static StringGroupVocabulary m_sgv;
	
	/**
	 * max_depth is the longest string length the vocabulary can hold; getOrCreateSGLN and getSGLN
	 * return null for anything longer.
	 */
	public StringGroupVocabulary(int max_depth){
		m_string_group_layer_n_vocabulary = new TrieNode[max_depth + 1];
		m_all_sglns = new DList [ max_depth + 1];
		for (int i = 0; i <= max_depth; i++){
			m_all_sglns[i] = new DList();
		}
	}

	public StringGroupVocabulary(){
		m_string_group_layer_n_vocabulary = new TrieNode[m_default_max_depth + 1];
		m_all_sglns = new DList [ m_default_max_depth + 1];
		for (int i = 0; i <= m_default_max_depth; i++){
			m_all_sglns[i] = new DList();
		}
	}


//____ readTextFileAsDataString method group ____________


//-------------- readTextFileAsDataString -----------
//* read a file into a string as a block of data
//* static

    public static String readTextFileAsDataString(String filename){
        // Opens the file read-only; if it cannot be opened or read, a message is printed and null
        // is returned.
        RandomAccessFile raf = null;
        try{
        	raf = new RandomAccessFile(filename, "r");
        }catch(Exception e){
        	DebugOutput.println("could not find file " + filename);
        	return null;
        }
        
        long length;
        byte[] byte_buffer;
        try {
        	length = raf.length();
        	int length_int = (int) length;
        	byte_buffer = new byte[length_int];
            raf.read(byte_buffer);
        }catch(Exception e){
        	DebugOutput.println("could not read a string from file " + filename);
        	return null;
        }finally{
        	try{
        		raf.close();
        	}catch(Exception e){
        	}
        }
        
        // The bytes are decoded with the platform default charset.
        String string = new String(byte_buffer);
        
        return string;
	}

	
//-------------- massageString -----------
//return a string which only contains lowercase alphanumeric characters

	public static String massageString(String orig_string){
		// orig_i scans the input while new_i marks the next free slot in char_buf; the output is
		// never longer than the input, so the buffer cannot overflow. Example: "Ab-3 c" becomes
		// "ab3c".
		int orig_i = 0;
		int new_i = 0;
		int ll = orig_string.length();

		char new_char, orig_char;
		char[] char_buf = new char[ll];
				
		while (orig_i < ll){
			orig_char = orig_string.charAt(orig_i);
			
			if ( !Character.isLetterOrDigit(orig_char) ){
				orig_i++;
			}else{
				new_char = Character.toLowerCase(orig_char);
				char_buf[new_i] = new_char;

				new_i++;
				orig_i++;
			}
		}
		String new_string = new String(char_buf, 0, new_i);
		return new_string;
	}


//-------------- extractWordsFromString -----------
//* replace all non-alphanumerics in the string with spaces
//* builds a vocabulary (a StringGroupVocabulary) for the stripped-down string
//* creates a DList of the unique words in the string 
//* returns the list of words in the order in which they
//  first occurred in the string
//  note: each word in the list is a string on a node of an sglnlattice
//  along the data string
//* static

	public static DList extractWordsFromString(String string){
		// Example: "The cat, the dog." becomes "the cat  the dog " plus a trailing space, and the
		// result is [the, cat, dog], because the second "the" is already in the vocabulary. The
		// list holds Strings, not nodes, and words longer than the default maximum depth get null
		// from getOrCreateSGLN and are left out.
		int len = string.length();
		DList word_list = new DList();
		boolean[] newly_added_passer = new boolean[1];	
		
		char thechar;
		char[] char_array = new char[len];
		for (int string_i = 0; string_i < len; string_i++){
			thechar = string.charAt(string_i);
			if ( Character.isLetterOrDigit(thechar) ){
				char_array[string_i] = Character.toLowerCase(thechar);		

			}else{
				char_array[string_i] = ' ';
			}
		}
		StringGroupVocabulary sgv = new StringGroupVocabulary();
		
		// Non-alphanumerics become spaces one for one, and one space is appended so that the last
		// word is also followed by a space.
		string = new String(char_array) + " ";
		len = string.length();

		// Skips leading spaces so that left starts at the first word; for an all-space string ll
		// reaches len.
		int ll = 0;
		Using_string_elements:
		while (true){
			if (ll < len && string.charAt(ll) == ' '){
				ll++;
			}else{
				break Using_string_elements;
			}
		}
		int left = ll;
		
	
		// The appended space means any word has a space after it; if no word exists, indexOf
		// returns -1 and the loop is skipped.
		int right = string.indexOf(' ', left);

		
		Using_all_the_words:
		while (right > 0){
			String word_string = string.substring(left, right);
			word_string = word_string.trim();
			word_string = word_string.toLowerCase();
			StringGroupLatticeNode sgln;
			
			if (word_string.length() > 0){
				sgln = sgv.getOrCreateSGLN( word_string, newly_added_passer );
				if (sgln != null){
					// Only a word's first occurrence creates its leaf, so the list keeps
					// first-appearance order and holds no duplicates.
					if (newly_added_passer[0]){
						word_list.add( word_string );
					}
				}
			}
			left = right + 1;
			Pass_the_spaces:
			while (true){
				// Skips the run of spaces after a word; reaching the end of the string means no
				// words remain, so the outer loop ends.
				if (left < len && string.charAt(left) == ' '){
					left++;
					if (left >= len){
						break Using_all_the_words;
					}
				}else{
					break Pass_the_spaces;
				}
			}
			right = string.indexOf(' ', left);
		}

		m_sgv = sgv;
		return word_list;
	}

//-------------- getAllSGLNs -----------
	
	public DList getAllSGLNs(){
		// Joins the per-length lists from length 1 upward, so the result is ordered by length and
		// then by each list's current order; each list is cloned before being passed to
		// Util.nappend.
		DList all_sglns = new DList();

		for (int i = 1; i < m_all_sglns.length; i++){
			DList this_level_sglns = m_all_sglns[i];
			DList this_level_sglns_copy = (DList) this_level_sglns.clone();
			all_sglns = Util.nappend(all_sglns, this_level_sglns_copy);
		}
		
		return all_sglns;
		
	}
//--------------------- getAllStrings ------------------------
//make a list of Strings, taking the string of every SGLN in the vocab

	public DList getAllStrings(){
		DList all_sglns = getAllSGLNs();
		DList string_list = new DList();
		
		Enumeration iterator = all_sglns.elements();
		while (iterator.hasMoreElements()){
			StringGroupLatticeNode sgln = (StringGroupLatticeNode) iterator.nextElement();
			String string = sgln.getString();
			string_list.add(string);
		}
		
		return string_list;
		
	}



//--------------------- buildVocabularyForDataString ------------------------
//make SGLN's for all the substrings of the given length

	public void buildVocabularyForDataString(String data_string, int substring_length){
		// Slides a window [ii, jj] of substring_length chars across the data and records each
		// window's start on its node. Example: "abcab" with length 2 gives ab@0, bc@1, ca@2, ab@3,
		// so three leaves are created and "ab" gets positions 0 and 3. substring_length must be
		// between 1 and the maximum depth.
		int ll0 = data_string.length();
		int ii = 0;
		int jj = substring_length - 1;
		StringGroupLatticeNode sgln;
		int starting_tn_count = m_tn_count;
		boolean[] newly_added_passer = new boolean[1];	

		Iterate_over_all_substrings_of_ll_chars:
		while (jj < ll0){
			sgln = getOrCreateSGLN(data_string, ii, jj, newly_added_passer);
			sgln.addDocLocIndex(ii);
			ii++;
			jj++;
			
		}
		// Reports the new inner trie nodes, not the new leaves.
		DebugOutput.println("added " + (m_tn_count - starting_tn_count) + " nodes");
  
	}



	
//--------------------- getOrCreateSGLN ------------------------
//add a node for a single string to the trie depicting the vocabulary
	
	public static boolean[] m_newly_added_passer = new boolean[1];
	

	/**
	 * This overload and the one below take the whole string, from index 0 to length-1.
	 */
	public StringGroupLatticeNode getOrCreateSGLN(String string, boolean[] newly_added_passer){
		return getOrCreateSGLN(string, 0, string.length() - 1, newly_added_passer);
	}

	/**
	 * Without a caller's array, the shared static m_newly_added_passer receives the flag, and any
	 * later call on any vocabulary may overwrite it.
	 */
	public StringGroupLatticeNode getOrCreateSGLN(String string){
		return getOrCreateSGLN(string, 0, string.length() - 1, m_newly_added_passer);
	}
		
	public StringGroupLatticeNode getOrCreateSGLN(String string, int ii, int jj){
		return getOrCreateSGLN(string, ii, jj, m_newly_added_passer);
	}
		
	/**
	 * depth picks the trie for this length; chars ii..jj-1 pass through inner nodes, created when
	 * missing, and char jj selects the leaf. Example: "cat" walks root[3] → 'c' → 'a' → leaf 't'.
	 * Because each length has its own trie, lookups before the last char always return TrieNodes
	 * and the last one always returns a leaf.
	 */
	public StringGroupLatticeNode getOrCreateSGLN(String string, int ii, int jj, boolean[] newly_added_passer){
		char current_char;
		TrieNode current_tn;
		int depth = jj - ii + 1;
		
		// A too-long string prints a message, calls s.pause() and returns null without setting
		// newly_added_passer, so the array keeps its earlier value.
		if (depth > (m_string_group_layer_n_vocabulary.length - 1) ){
			DebugOutput.println("string length to: " + jj + " - from: " + ii + " = " + (jj - ii) + " is too long for this vocabulary of max depth " + m_string_group_layer_n_vocabulary.length);
			s.pause();
			return null;
		}
		TrieNode next_tn;
		RufObject next_ro;
		current_tn = m_string_group_layer_n_vocabulary[depth];
		next_tn = null;

		StringGroupLatticeNode sgln = null;
		
		if (current_tn == null){
			current_tn = new TrieNode(this);
			m_string_group_layer_n_vocabulary[depth] = current_tn;
		}
		

		
		Iterate_over_characters:
		for (int i = ii; i < jj; i++){
			current_char = string.charAt(i);
			next_ro = current_tn.getChild(current_char);
			if (next_ro == null){
				next_tn = current_tn.addChildBranch(current_char, this);
			}else{
				next_tn = (TrieNode) next_ro;
			}
			current_tn = next_tn;
		}

		current_char = string.charAt(jj);
		next_ro = current_tn.getChild(current_char);
		if (next_ro == null){
			sgln = current_tn.addChildSGLN(current_char);
			// A new leaf is also added to its length's list so that the sorts, prunes and link
			// passes can reach it.
			m_all_sglns[depth].add(sgln);
			newly_added_passer[0] = true;
		}else{
			sgln = (StringGroupLatticeNode) next_ro;
			newly_added_passer[0] = false;
		}
		
		return sgln;
	}
	
 
//--------------------- getSGLN ------------------------
//return the node for a single string in the trie depicting the vocabulary
	
	public StringGroupLatticeNode getSGLN(String string){
		return getSGLN(string, 0, string.length() - 1);
	}
	
	/**
	 * Same walk as getOrCreateSGLN but read-only: it returns null when the length is too long, the
	 * root is missing, or any branch or the final leaf is absent.
	 */
	public StringGroupLatticeNode getSGLN(String string, int ii, int jj){
		char current_char;
		TrieNode current_tn;
		int depth = jj - ii + 1;
		
		if (depth > (m_string_group_layer_n_vocabulary.length - 1) ){
			DebugOutput.println("string length to: " + jj + " - from: " + ii + " = " + (jj - ii) + " is too long for this vocabulary of max depth " + m_string_group_layer_n_vocabulary.length);
			s.pause();
			return null;
		}
		TrieNode next_tn;
		RufObject next_ro;
		current_tn = m_string_group_layer_n_vocabulary[depth];
		next_tn = null;

		StringGroupLatticeNode sgln = null;
		
		if (current_tn == null){
			return null;
		}
		m_string_group_layer_n_vocabulary[depth] = current_tn;
		
		Iterate_over_characters:
		for (int i = ii; i < jj; i++){
			current_char = string.charAt(i);
			next_ro = current_tn.getChild(current_char);
			if (next_ro == null){
				return null;
			}else{
				next_tn = (TrieNode) next_ro;
			}
			current_tn = next_tn;
		}

		current_char = string.charAt(jj);
		next_ro = current_tn.getChild(current_char);
		if (next_ro == null){
			return null;
		}else{
			sgln = (StringGroupLatticeNode) next_ro;
		}
		
		return sgln;
	}
	
	
//--------------------- sortSGLNsByOccurrenceCount ------------------------

	public void sortSGLNsByOccurrenceCount(){
		DList sgln_list;
		// Each level's list is replaced by the list that StringGroupLatticeNode returns, so later
		// code sees the sorted order.
		for (int depth = 1; depth < m_all_sglns.length; depth++){
			sgln_list = m_all_sglns[depth];
			if (sgln_list != null){
				m_all_sglns[depth] = StringGroupLatticeNode.sortSGLNsByOccurrenceCount(sgln_list);
				
			}
		}
	}

//--------------------- sortSGLNsByWordinessScore ------------------------

	public void sortSGLNsByWordinessScore(){
		DList sgln_list;
		for (int depth = 1; depth < m_all_sglns.length; depth++){
			sgln_list = m_all_sglns[depth];
			if (sgln_list != null){
				m_all_sglns[depth] = StringGroupLatticeNode.sortSGLNsByWordinessScore(sgln_list);
				
			}
		}
	}

//--------------------- tellVocabulary ------------------------

	public void tellVocabulary(int depth){
		DList sgln_list = m_all_sglns[depth];
		if (sgln_list != null){
			StringGroupLatticeNode.tellSGLNsStrings(sgln_list);
		}
	}

//--------------------- tellVocabulary ------------------------

	public void tellVocabulary(int depth, int firstn){
		// Takes at most firstn nodes from the front of the level's list; after a sort, these are
		// the highest-ranked ones.
		DList sgln_list = m_all_sglns[depth];
		if (sgln_list != null){
			DList first_sglns = new DList();
			Enumeration iterator = sgln_list.elements();
			while (iterator.hasMoreElements() && first_sglns.size() < firstn){
				first_sglns.add(iterator.nextElement());
			}
			StringGroupLatticeNode.tellSGLNsStrings(first_sglns);
		}
	}

//--------------------- linkSGLNsBetweenLayers ------------------------
//build links between SGLNs at depth lower to those at depth lower + 1

	public void linkSGLNsBetweenLayers(String data_string){
		// Lower lengths run from 2 to max-3, so each parent length, lower+1, still fits in the
		// vocabulary; with the default of 20 that means 2..18.
		for (int i = 2; i < m_string_group_layer_n_vocabulary.length - 2; i++){
			linkSGLNsBetweenLayers(data_string, i);
		}

	}
	
	/**
	 * For each window of lower_ll chars at ii..jj, the left parent adds the char before it
	 * (ii-1..jj) and the right parent adds the char after it (ii..jj+1). The first window has only
	 * a right parent and the last only a left parent. Example: "abcd" with 2 links ab→abc, then
	 * bc→abc and bcd, then cd→bcd. Missing nodes are created, and the links are made once per
	 * occurrence.
	 */
	public void linkSGLNsBetweenLayers(String data_string, int lower_ll){
		int ll0 = data_string.length();
		int ii = 0;
		int jj = lower_ll - 1;

		StringGroupLatticeNode lower_sgln = getOrCreateSGLN(data_string, 0, lower_ll - 1);
		StringGroupLatticeNode left_parent_sgln = null;
		StringGroupLatticeNode right_parent_sgln = getOrCreateSGLN(data_string, 0, lower_ll);
		lower_sgln.addSGLNRightParent(right_parent_sgln);
		right_parent_sgln.setLeftChildSGLN(lower_sgln);
		
		ii = 1;
		jj = lower_ll;
		
		Link_everything_in_between:
		while (jj < (ll0 - 1)){
			lower_sgln = getOrCreateSGLN(data_string, ii, jj);
			left_parent_sgln = getOrCreateSGLN(data_string, ii - 1, jj);
			right_parent_sgln = getOrCreateSGLN(data_string, ii, jj + 1);
			
			lower_sgln.addSGLNLeftParent(left_parent_sgln);
			lower_sgln.addSGLNRightParent(right_parent_sgln);
			left_parent_sgln.setRightChildSGLN(lower_sgln);
			right_parent_sgln.setLeftChildSGLN(lower_sgln);
			ii++;
			jj++;
			

		}
		
		lower_sgln = getOrCreateSGLN(data_string, ll0 - lower_ll, ll0 - 1);
		left_parent_sgln = getOrCreateSGLN(data_string, ll0 - lower_ll - 1, ll0 - 1);
		lower_sgln.addSGLNLeftParent(left_parent_sgln);
		left_parent_sgln.setRightChildSGLN(lower_sgln);
		
		
	}
	
//--------------------- computeSGLNParentEntropies ------------------------

	public void computeSGLNParentEntropies(){
		Enumeration iterator;
		DList sglns_at_depth;
		StringGroupLatticeNode sgln;
		
		// Layers run from 2 to length-2 of the root array; each layer's list exists from the
		// constructor, so it is never null here.
		int max_vocab_depth_m1 = m_string_group_layer_n_vocabulary.length - 1;
		
		for (int layer = 2; layer < max_vocab_depth_m1; layer++){
			sglns_at_depth = m_all_sglns[layer];
			iterator = sglns_at_depth.elements();
			while (iterator.hasMoreElements()){
				sgln = (StringGroupLatticeNode) iterator.nextElement();
				sgln.computeParentLinkEntropies();
			}
		}
		
	}
	
//--------------------- pruneLowEntropySGLNs ------------------------
//return the nodes at a level whose occurrence count and parent arc entropies
//reach the given thresholds

	public DList pruneLowEntropySGLNs(int level, int occurrence_count_threshold, double left_min_h_threshold, double right_min_h_threshold, double sum_min_h_threshold){
		// A node is kept only if its count and each entropy reach their thresholds and the sum of
		// the two entropies reaches sum_min_h_threshold; equal values pass. Example: entropies 0.5
		// and 0.7 pass a sum threshold of 1.0 but not 1.3. The vocabulary's lists are left
		// unchanged.
		DList ok_sglns = new DList();
		StringGroupLatticeNode sgln;

		if (m_all_sglns[level] == null){
			return ok_sglns;
		}
		Enumeration iterator = m_all_sglns[level].elements();
		while (iterator.hasMoreElements()){
			sgln = (StringGroupLatticeNode) iterator.nextElement();
			if (sgln.getOccurrenceCount() < occurrence_count_threshold){
				continue;
			}
			if (sgln.getLeftParentEntropy() < left_min_h_threshold){
				continue;
			}
			if (sgln.getRightParentEntropy() < right_min_h_threshold){
				continue;
			}
			if ((sgln.getLeftParentEntropy() + sgln.getRightParentEntropy()) < sum_min_h_threshold){
				continue;
			}else{
				ok_sglns.add(sgln);
			}
		}
		
		
		return ok_sglns;
	}
	


//--------------------- showSGLNOccurrences ------------------------
//print some of the occurrences of a string in the string from which they came
	
	public void showSGLNOccurrences(String target_string, String source_string, int substring_left_extension, int substring_right_extension){
		// Does nothing if target_string is not in the vocabulary.
		StringGroupLatticeNode sgln = getSGLN(target_string);
		if (sgln != null){
			showSGLNOccurrences(sgln, source_string, substring_left_extension, substring_right_extension);
		}
		
	}
	
	public void showSGLNOccurrences(StringGroupLatticeNode sgln, String source_string, int substring_left_extension, int substring_right_extension){
		int occurrence_index;
		int[] occurrence_array = sgln.getOccurrenceLocArray();
		Display_a_bunch_of_occurrences:
			for (int i = 0; i < occurrence_array.length; i++){
			occurrence_index = occurrence_array[i];
			// The occurrence array is read up to its first negative entry.
			if (occurrence_index < 0) {break Display_a_bunch_of_occurrences;}
			// The shown window is widened by the extensions and clipped to the source. Example:
			// occurrence 10 of "cat" with extensions 2 and 4 prints source[8, 17).
			int start = Fmath.max(0, occurrence_index - substring_left_extension);
			int end = Fmath.min(source_string.length(), occurrence_index + sgln.getString().length() + substring_right_extension);
			String substring = source_string.substring(start, end);
			DebugOutput.println(substring + " ");
			
		}

	}
	
	//--------------------- parseDataString ------------------------
//parse a data string into substrings no larger than that specified by
// vocabulary layer maximum string length
// return a dlist of the substrings

	public DList parseDataString(String datastring){

		// score_array[k] holds the best total score found for splitting the prefix ending at k,
		// and best_sgln_array[k] holds the node ending that split. Each known substring starting
		// at ii adds wordiness times length to score_array[ii-1]; that entry is final by then,
		// because every substring ending at ii-1 starts earlier. Unset entries count as 0.
		int len = datastring.length();
		double[] score_array = new double[len] ;
		StringGroupLatticeNode[] best_sgln_array = new StringGroupLatticeNode[len];
		double this_sgln_score;
		double this_future_score;
		int future_ii;
		DList sgln_list = new DList();

		Find_best_paths_of_sglns_from_ii_to_nn:
		for (int ii = 0; ii < len; ii++){
			StringGroupLatticeNode sgln;
			
			Follow_each_substring_of_that_path:
			for (int substring_length = 1; substring_length < m_string_group_layer_n_vocabulary.length; substring_length++){
				future_ii = ii + substring_length - 1;
				if (future_ii >= len) {break Follow_each_substring_of_that_path;}
				sgln = getSGLN( datastring, ii, future_ii);
				if (sgln != null){
					this_sgln_score = sgln.getWordinessScore() * sgln.getString().length();
					this_future_score = (ii > 0 ? score_array[ii - 1] : 0) + this_sgln_score;
					// With >=, a later candidate wins a tie. Example: "abc" with "a", "b" and "c"
					// scoring 1 each and "bc" scoring 2 gives score[0]=1, score[1]=2 and
					// score[2]=1+4=5 through "bc"; "c" would only give 3.
					if (this_future_score >= score_array[future_ii]){
						score_array[future_ii] = this_future_score;
						best_sgln_array[future_ii] = sgln;
					}
					
				}
			}
			
		}
		
		DebugOutput.println("final score: " + score_array[datastring.length() - 1]);
		
		// Backtracks from the last index, stepping back by each chosen node's length and pushing
		// it to the front, so the list ends up in string order; the "abc" example yields [a, bc].
		// An index with no node stops the walk and leaves a partial list.
		Find_best_words_from_string_index_0:
		for(int ending_i = len - 1; ending_i >= 0; ){

			StringGroupLatticeNode sgln = best_sgln_array[ending_i];
			if (sgln == null){
				DebugOutput.println("ending_i: " + ending_i + " best_sgln_array[ending_i]: " + best_sgln_array[ending_i]);
				break;
			}else{
				ending_i -= sgln.getString().length();
			}
			sgln_list.pushFront( sgln );
			
		}
		
		return sgln_list;
		
	}
	

	/**
	 * An inner trie node: m_children maps a char either to another TrieNode or, at a string's last
	 * char, to a StringGroupLatticeNode leaf, which is why lookups return RufObject.
	 */
	public static class TrieNode extends RufObject{
		public Hashtable m_children;
		public TrieNode m_parent;
		public char m_branch_symbol;
		
		public TrieNode (TrieNode parent, char branch_symbol){
			m_parent = parent;
			m_children = new Hashtable(ms_symbol_set_size);	
			m_branch_symbol = branch_symbol;
		}
		public TrieNode (TrieNode parent, char branch_symbol, StringGroupVocabulary sgv){
			m_parent = parent;
			m_children = new Hashtable(ms_symbol_set_size);	
			m_branch_symbol = branch_symbol;
			sgv.m_tn_count++;
		}
		public TrieNode (StringGroupVocabulary sgv){
			m_parent = null;
			m_children = new Hashtable(ms_symbol_set_size);	
			sgv.m_tn_count++;
		}

		public RufObject getChild(char symbol){
			// The char is autoboxed to a Character key, which matches the keys stored by the add
			// methods.
			return (RufObject) m_children.get(symbol);
			

		}

		public TrieNode getParent(){
			return m_parent;

		}

		/**
		 * Unlike the overload below, this one does not increase any vocabulary's m_tn_count.
		 */
		public TrieNode addChildBranch(char symbol){
			TrieNode new_child_tn = new TrieNode(this, symbol);
			m_children.put(symbol, new_child_tn);
			return new_child_tn;

		}
		public TrieNode addChildBranch(char symbol, StringGroupVocabulary sgv){
			TrieNode new_child_tn = new TrieNode(this, symbol, sgv);
			m_children.put(symbol, new_child_tn);
			return new_child_tn;

		}
		/**
		 * The leaf is given its symbol and this node as parent; put replaces any child already
		 * under that symbol, so getOrCreateSGLN calls this only after getChild returned null.
		 */
		public StringGroupLatticeNode addChildSGLN(char symbol){
			StringGroupLatticeNode new_child_sgln = new StringGroupLatticeNode(symbol, this);
			m_children.put(symbol, new_child_sgln);
			return new_child_sgln;

		}

		public char getBranchSymbol(){
			return m_branch_symbol;
		}

	}



}
