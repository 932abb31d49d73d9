/*
 * Records a one-way link from an object to the object that contains it. Unlike the role classes,
 * its constructor does not register the link on either object.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class ContainedByLink extends UnidirectionalLink {
    static final long serialVersionUID = -4053842346966651158L;

    public ContainedByLink(RufObject subject, RufObject containing_object) {
        m_subject = subject;
        m_link_to_token = containing_object;
    }

    public void describe() {
        DebugOutput.println(toString() + " from " + m_subject.toString()
                + " to " + m_link_to_token.toString());
    }
}
