package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

public class CurvilinearRepairLink extends UnidirectionalLink {

    // no fields, the link itself signals that the subject and the recipient
    // are two end tokens of the same path repairable as a single curvilinear
    // line

    static final long serialVersionUID = -3431219133475219140L;

    /**
     * The constructor does not register the link with either end token.
     */
    public CurvilinearRepairLink(SimpleEndToken subject, SimpleEndToken link_to_token) {
        m_subject = subject;
        m_link_to_token = link_to_token;
    }

    public void describe() {
        DebugOutput.println(toString() + " from " + m_subject.toString()
                + " to " + m_link_to_token.toString());
    }
}
