/*
 * Records a one-way link between two simple end tokens that carries a corner salience fixed at
 * construction. No setter exists here, so the value is only read through its getter or printed by
 * describe.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

public class CornerAssertionLink extends UnidirectionalLink {
    float m_corner_salience;

    static final long serialVersionUID = -4053888346966650058L;

    public CornerAssertionLink(SimpleEndToken subject, SimpleEndToken link_to_token, float corner_salience) {
        m_subject = subject;
        m_link_to_token = link_to_token;
        m_corner_salience = corner_salience;
    }

    public float getCornerSalience() {
        return m_corner_salience;
    }

    public void describe() {
        DebugOutput.println(toString() + " from " + m_subject.toString()
                + " to " + m_link_to_token.toString()
                + " corner_salience:" + m_corner_salience);
    }
}
