/*
 * Orders PPDRoot objects by ascending integer id, both as a less-than predicate for JGL algorithms
 * and as a standard three-way java.util Comparator.
 */
package com.cymelia.parc.pda.ppd;

import com.objectspace.jgl.BinaryPredicate;

import java.util.Comparator;

class IdComparator implements BinaryPredicate, Comparator {

    public IdComparator() {
        super();
    }

    /**
     * Determine if the lhs id is less than the rhs id.
     */
    public boolean execute(Object lhs, Object rhs) {
        // A null on either side counts as not less, so a null never sorts before anything under
        // this predicate.
        if ((lhs == null) || (rhs == null)) {
            return false;
        }
        return ((PPDRoot) lhs).getId() < ((PPDRoot) rhs).getId();
    }
    
    public int compare(Object o1, Object o2) {
        PPDRoot po1 = (PPDRoot)o1;
        PPDRoot po2 = (PPDRoot)o2;
        if (po1.getId() < po2.getId()) return -1;
        else if (po1.getId() == po2.getId()) return 0;
        else return 1;
    }

}
