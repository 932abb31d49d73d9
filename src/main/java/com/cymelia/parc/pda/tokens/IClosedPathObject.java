package com.cymelia.parc.pda.tokens;

import java.util.HashSet;

/** return a HashSet of RufObjects that are contained within this one, or return null.
 */

public interface IClosedPathObject {

    /**
     * Takes candidate objects and returns those enclosed here, or null.
     */
    public HashSet returnEnclosedObjects( HashSet objects );
}
