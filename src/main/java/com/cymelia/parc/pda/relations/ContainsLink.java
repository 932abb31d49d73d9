/*
 * Records a one-way link from an object to an object it contains, the reverse direction of the
 * contained-by link. The constructor attaches it to neither object.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class ContainsLink extends UnidirectionalLink {
    static final long serialVersionUID = -4053842346966652258L;

    public ContainsLink(RufObject subject, RufObject contained_object) {
        m_subject = subject;
        m_link_to_token = contained_object;
    }

    public void describe() {
        DebugOutput.println(toString() + " from " + m_subject.toString()
                + " to " + m_link_to_token.toString());
    }
}
