package com.cymelia.parc.pda.tokens;

/* End token carrying a scale range. */

public class SimpleEndPerScale extends SimpleEndToken {

    /**
     * Scale range bounds; nothing here keeps min_scale at or below max_scale.
     */
    float min_scale;
    float max_scale;

    static final long serialVersionUID = 7400828388139490807L;

}
