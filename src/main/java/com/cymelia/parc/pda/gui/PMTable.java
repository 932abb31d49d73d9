/*
 * Maps each IPPDRoot to a flat long array of (perspective, mode) pairs: even indexes hold
 * single-bit perspectives and odd indexes hold their modes. The multi-bit set and unset methods
 * split a mask into single bits and delegate to the single-bit versions, which grow or shrink the
 * array by one pair. Readers scan the even slots; a root with no pairs has no table entry, so
 * lookups on it give false or 0.
 */
package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.ppd.IPPDRoot;

import java.io.Serializable;
import java.util.Hashtable;

/**
 *  A table indexed by IPPDRoot: each entry is an array of
 *  (view perspective, mode) pairs of longs for that IPPDRoot.
 *  Returns null/0 or does nothing rather than throwing errors.
 */
public class PMTable implements Serializable {
    public boolean hasViewSinglePerspective(
            IPPDRoot aRoot, long l_perspective) {
        long[] pmarray = (long[]) m_hashTable.get(aRoot);
        if (pmarray == null) return false;
        int i_length = pmarray.length;
        for (int i=0; i<i_length; i+=2) {
            // Exact equality, so a multi-bit l_perspective matches only if that very value was
            // stored as one entry.
            if (pmarray[i] == l_perspective) return true;
        }
        return false;
    }
    
    public long getViewSinglePerspectiveMode(
            IPPDRoot aRoot, long l_perspective) {
        long[] pmarray = (long[]) m_hashTable.get(aRoot);
        if (pmarray == null) return 0L;
        int i_length = pmarray.length;
        for (int i=0; i<i_length; i+=2) {
            if (pmarray[i] == l_perspective) return pmarray[i+1];
        }
        return 0L;
    }
    
    /** set of perspectives enabled for aRoot */
    public long getViewPerspectives(IPPDRoot aRoot) {
        long[] pmarray = (long[]) m_hashTable.get(aRoot);
        if (pmarray == null) return 0L;
        long l_perspective = 0L;
        int i_length = pmarray.length;
        for (int i=0; i<i_length; i+=2) {
            // Example: pairs for perspectives 1 and 4 give 1 | 4 = 5.
            l_perspective |= pmarray[i];
        }
        return l_perspective;
    }
    
    public boolean hasViewPerspectives(IPPDRoot aRoot) {
        if (m_hashTable.get(aRoot) != null) return true;
        return false;
    }
    
    /** may return null */
    public long[] getPMArray(IPPDRoot aRoot) {
        // The returned array is the stored one, so writing into it changes the table, but a later
        // add or remove replaces it with a new array.
        return (long[]) m_hashTable.get(aRoot);
    }
    
    public void setViewPerspectiveMode(
            IPPDRoot aRoot, long l_perspective, long l_mode) {
        long l_mask = 1L;
        // Visits bits 0 through 62; the loop ends when the mask reaches bit 63, so that top bit is
        // never split out. Example: l_perspective 5 calls the single-bit setter with 1 and then
        // with 4.
        do {
            long l_singlebit = l_mask & l_perspective;
            if (l_singlebit != 0L) {
                setViewSinglePerspectiveMode(aRoot, l_singlebit, l_mode);
            }
            l_mask <<= 1;
        }
        while (l_mask != smf_l_lastLongBit);
    }
    
    public void setViewSinglePerspectiveMode(
            IPPDRoot aRoot, long l_perspective, long l_mode) {
        long[] pmarray = (long[]) m_hashTable.get(aRoot);
        // A root's first pair creates a two-slot array.
        if (pmarray == null) {
            pmarray = new long[2];
            pmarray[0] = l_perspective;
            pmarray[1] = l_mode;
            m_hashTable.put(aRoot, pmarray);
            return;
        }
        int i_length = pmarray.length;
        for (int i=0; i<i_length; i+=2) {
            if (pmarray[i] == l_perspective) {
                // An existing perspective has its mode overwritten in place, so the same
                // perspective never appears twice.
                pmarray[i+1] = l_mode;
                return;
            }
        }
        // Otherwise the pairs are copied into an array two slots longer, the new pair goes at the
        // end, and the table entry is replaced.
        int i_newLength = i_length + 2;
        long[] newpmarray = new long[i_newLength];
        System.arraycopy(pmarray, 0, newpmarray, 0, i_length);
        newpmarray[i_newLength-2] = l_perspective;
        newpmarray[i_newLength-1] = l_mode;
        m_hashTable.put(aRoot, newpmarray);
    }
    
    public void unsetViewPerspectiveMode(
            IPPDRoot aRoot, long l_perspective) {
        long l_mask = 1L;
        do {
            long l_singlebit = l_mask & l_perspective;
            if (l_singlebit != 0L) {
                unsetViewSinglePerspectiveMode(aRoot, l_singlebit);
            }
            l_mask <<= 1;
        }
        while (l_mask != smf_l_lastLongBit);
    }
    
    public void unsetViewSinglePerspectiveMode(
            IPPDRoot aRoot, long l_perspective) {
        long[] pmarray = (long[]) m_hashTable.get(aRoot);
        if (pmarray == null) return;
        int i_length = pmarray.length;
        for (int i=0; i<i_length; i+=2) {
            if (pmarray[i] == l_perspective) {
                // Removing the only pair drops the root from the table, which keeps
                // hasViewPerspectives false for it.
                if (i_length == 2) {
                    m_hashTable.remove(aRoot);
                    return;
                }
                // else create new array
                int i_newLength = i_length - 2;
                long[] newpmarray = new long[i_newLength];
                // Example: removing 4 from [1,a,4,b,8,c] at i=2 copies [1,a] and then [8,c]; when
                // the pair is last, i equals the new length and the second copy is skipped.
                System.arraycopy(pmarray, 0, newpmarray, 0, i);
                if (i != i_newLength)
                    System.arraycopy(pmarray, i+2, newpmarray, i,
                            i_newLength - i);
                m_hashTable.put(aRoot, newpmarray);
                return;
            }
        }
    }
    
    /**
     * Replaces the map with a fresh Hashtable rather than emptying the old one.
     */
    public void clear() { m_hashTable = new Hashtable(); }
    public void remove(IPPDRoot aRoot) { m_hashTable.remove(aRoot);}
    protected Hashtable m_hashTable = new Hashtable();
    static final long smf_l_lastLongBit = 1L << 63L;
    static final long serialVersionUID = -1423407278962127964L;
}
