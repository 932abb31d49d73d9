/*
 * Records a one-way link between two simple end tokens that carries four rotation factors:
 * clockwise and counterclockwise, each for the inside and the outside. The values can be given
 * separately or as an array, and are read back through getters or printed by describe.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.SimpleEndToken;
import com.cymelia.parc.pda.util.DebugOutput;

public class ClosureJunctionAssertionLink extends UnidirectionalLink {
    float m_inside_CW_rot_f;
    float m_inside_CCW_rot_f;
    float m_outside_CW_rot_f;
    float m_outside_CCW_rot_f;

    static final long serialVersionUID = 4954816653282213298L;

    public ClosureJunctionAssertionLink(SimpleEndToken subject, SimpleEndToken link_to_token, float inside_CW_rot_f, float inside_CCW_rot_f, float outside_CW_rot_f, float outside_CCW_rot_f) {
        m_subject = subject;
        m_link_to_token = link_to_token;

        m_inside_CW_rot_f = inside_CW_rot_f;
        m_inside_CCW_rot_f = inside_CCW_rot_f;
        m_outside_CW_rot_f = outside_CW_rot_f;
        m_outside_CCW_rot_f = outside_CCW_rot_f;
    }

    /**
     * The array must hold at least four values in the order inside CW, inside CCW, outside CW,
     * outside CCW. A shorter array throws ArrayIndexOutOfBoundsException, and extra entries are
     * ignored. For example, {0.1, 0.2, 0.3, 0.4} sets inside CW to 0.1 and outside CCW to 0.4.
     */
    public ClosureJunctionAssertionLink(SimpleEndToken subject, SimpleEndToken link_to_token, float [] parameters) {
        m_subject = subject;
        m_link_to_token = link_to_token;
        m_inside_CW_rot_f = parameters[0];
        m_inside_CCW_rot_f = parameters[1];
        m_outside_CW_rot_f = parameters[2];
        m_outside_CCW_rot_f = parameters[3];
    }

    /**
     * @return Returns the inside_CW_rot_f.
     */
    public float getInside_CW_rot_f() {
        return m_inside_CW_rot_f;
    }

    /**
     * @return Returns the inside_CCW_rot_f.
     */
    public float getInside_CCW_rot_f() {
        return m_inside_CCW_rot_f;
    }

    /**
     * @return Returns the outside_CW_rot_f.
     */
    public float getOutside_CW_rot_f() {
        return m_outside_CW_rot_f;
    }

    /**
     * @return Returns the outside_CCW_rot_f.
     */
    public float getOutside_CCW_rot_f() {
        return m_outside_CCW_rot_f;
    }

    public void describe() {
        DebugOutput.println(toString() + " from " + m_subject.toString()
                + " to " + m_link_to_token.toString() + " (inside_CW:" 
                + m_inside_CW_rot_f + " inside_CCW:" + m_inside_CCW_rot_f
                + " outside_CW:" + m_outside_CW_rot_f + " outside_CCW:"
                + m_outside_CCW_rot_f + ")");
    }
}
