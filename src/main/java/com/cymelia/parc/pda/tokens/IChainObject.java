package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.relations.SupportSeq;

/** Implemented by the end tokens and middle segments of a chain of Primitive tokens.
 */

public interface IChainObject {

    public SupportSeq getSupportSeq();

    /**
     * Direct support objects, alongside the SupportSeq accessors.
     */
    public DList getDirectSupportObjects();

    public void setSupportSeq( SupportSeq support_seq );  
}
