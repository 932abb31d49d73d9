package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;

/** establishes protocol for RufObjects that have alternative sets of support,
 * which can be swapped for one another.
 */

public interface IAlternativeSupport {

    /** swap Role-specific Formality related support links.
     * @param replacement is an object of the same class as the support_token
     * @param support_token is a support token of the lower-level object
     */

    public void swapRoleSpecificFormalityRelations( RufObject replacement, RufObject support_token );

    /** swap the old atomic support objects for the new ones
     */
    void swapAtomicSupportForAlternativeFormality( DList old_objects, DList new_objects );
}
