package com.cymelia.parc.pda.clustering;

import com.cymelia.parc.pda.util.DebugOutput;

/**
 * A node in a binary tree of boolean arrays, branching on each array
 * element from the lowest index on.
 *
 */


public class TTN
{

    /**
       The number of arrays added to the tree rooted at this node.
    */
    int m_size;

    /**
       Branches followed when the next array element is false or true.
    */
    public TTN m_false_branch = null;
    public TTN m_true_branch = null;

    /**
     * An empty root with size 0. testArrayAndAdd fills it and counts each new array on this node.
     */
    public TTN() { m_size = 0; }

    /** Make a tree with a list.  Only need to take the array to make this. */
    public TTN(boolean[] array)
    {
	TTN last_ttn = this;
	for (int i = 0; i < array.length; i++) {
	    TTN ith_ttn = new TTN();
	    if (!array[i]) last_ttn.m_false_branch = ith_ttn;
	    else last_ttn.m_true_branch = ith_ttn;
	    last_ttn = ith_ttn;
	}
	// Counts the one array just stored. The nodes of the chain below keep size 0.
	m_size = 1;
    }

    /**
     * Builds the chain for array[starting_i..] under this node. This node stands for element
     * starting_i - 1. Its size stays 0.
     */
    public TTN (boolean[] array, int starting_i)
    {
	TTN last_ttn = this;
	for (int i = starting_i; i < array.length; i++) {
	    TTN ith_ttn = new TTN();
	    if (!array[i]) last_ttn.m_false_branch = ith_ttn;
	    else last_ttn.m_true_branch = ith_ttn;
	    last_ttn = ith_ttn;
	}
    }

    /**
       Test this array against this tree; insert it into tree if not present.
       Return true if the array was already present in the tree.
    */
    public boolean testArrayAndAdd(boolean[] array)
    {
	// Arrays are matched by path only. A shorter array that is a prefix of a stored one reaches
	// its end and reports true without being added.
	TTN current_ttn = this;
	for (int i = 0; i < array.length; i++) {
	    if (!array[i]) {
		if (current_ttn.m_false_branch == null) {
		    current_ttn.m_false_branch = new TTN(array, i + 1);
		    // Only the node the call started on is counted, never the nodes passed on the way.
		    m_size++;
		    return false;
		}
		else current_ttn = current_ttn.m_false_branch;
	    }
	    else {
		if (current_ttn.m_true_branch == null) {
		    current_ttn.m_true_branch = new TTN(array, i + 1);
		    m_size++;
		    return false;
		}
		else current_ttn = current_ttn.m_true_branch;
	    }
	}
	// if we made it here, the whole thing has been run, so they are equal
	return true;
    }

    /**
       Check for a containing thing; don't add a branch.  Return true if
       this array is already contained in the set.
     */
    public boolean testArray(boolean[] array)
    {
	TTN current_ttn = this;
	for (int i = 0; i < array.length; i++) {
	    if (!array[i]) {
		if (current_ttn.m_false_branch == null)
		    return false;
		else current_ttn = current_ttn.m_false_branch;
	    }
	    else {
		if (current_ttn.m_true_branch == null)
		    return false;
		else current_ttn = current_ttn.m_true_branch;
	    }
	}
	// if we made it here, the whole thing has been run, so they are equal
	return true;
    }

    public int size() { return m_size; }

    public void describe()
    {
	DebugOutput.println(this.toString() + " fb: " + m_false_branch + " tb: " + m_true_branch);
    }

}
