/*
 * Records a one-way link from one simple end token to another that carries a single float
 * alignment salience. The salience can be changed after construction. It can also be read through
 * the named-parameter lookup under the name alignment_salience, so callers can query link types
 * generically.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

public class AlignmentAssertionLink extends UnidirectionalLink {
    float m_alignment_salience;

    static final long serialVersionUID = 6488354109413467160L;

    public AlignmentAssertionLink(SimpleEndToken subject, SimpleEndToken link_to_token, float alignment_salience) {
        m_subject = subject;
        m_link_to_token = link_to_token;
        m_alignment_salience = alignment_salience;
    }

    public float getAlignmentSalience() {
        return m_alignment_salience;
    }

    public void setAlignmentSalience(float salience) {
        m_alignment_salience = salience;
    }

    @Override
    public float getNamedLinkFloatParameterValue(String parameter_name) {
        if ("alignment_salience".equals(parameter_name)) {
            return m_alignment_salience;
        }
        // Any other name yields zero; for example, asking this link for "corner_salience" returns
        // 0 rather than failing.
        return 0F;
    }

    @Override
    public void describe() {
        DebugOutput.println(toString() + " from " + m_subject.toString()
                + " to " + m_link_to_token.toString() + " alignment_salience:"
                + m_alignment_salience);
    }
}
