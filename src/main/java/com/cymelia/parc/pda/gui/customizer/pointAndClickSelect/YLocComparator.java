package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.BinaryPredicate;
import com.cymelia.parc.pda.tokens.ITokenLoc;

/**
 * Comparator ordering tokens by ascending y loc.
 */
class YLocComparator implements BinaryPredicate {
    /** Creates a new instance */
    protected YLocComparator() {
    }
    
    // true if pre_pred has a strictly smaller y loc than is_less_value_than
    public boolean execute (Object pre_pred, Object is_less_value_than) {
        // Both arguments are cast to ITokenLoc, so any other type throws ClassCastException.
        // Keeping the test strict leaves equal y locs unordered.
        if (((ITokenLoc)pre_pred).getYLoc() < ((ITokenLoc)is_less_value_than).getYLoc()) {
            return true;
        } else {
            // equality will also return false for strict less than..
            return false;
        } // else false
        
    } // execute
    
} /*class YLocComparator*/
