/*
 * Records that a shaft and one of its end tokens together support an arrowhead, with one of the
 * two chosen as the subject. The two constructors take the same three objects in different
 * argument order. That order decides which side becomes the subject and which object the relation
 * is registered on. getSubject reads the flags set at construction to return that side.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.Arrowhead;
import com.cymelia.parc.pda.tokens.EndToken;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class ArrowheadSupportRole extends RufObjectSupportRole {
    /**
     * Either constructor leaves exactly one of these two flags true, and together they pick what
     * getSubject returns.
     */
    boolean b_subject_is_shaft = false;

    boolean b_subject_is_end = false;

    ICurvilinearObject m_shaft;

    EndToken m_end;

    Arrowhead m_supported_arrowhead;
    
    static final long serialVersionUID = -2973342456552597214L;

    public ArrowheadSupportRole(ICurvilinearObject supporting_shaft,
            EndToken supporting_end, Arrowhead supported_arrowhead) {

        m_shaft = supporting_shaft;

        m_end = supporting_end;

        b_subject_is_shaft = true;
        b_subject_is_end = false;
        m_supported_arrowhead = supported_arrowhead;

        ((RufObject) m_shaft).addRelation(this);
    }

    public ArrowheadSupportRole(EndToken supporting_end,
            ICurvilinearObject supporting_shaft, Arrowhead supported_arrowhead) {

        m_shaft = supporting_shaft;
        m_end = supporting_end;

        b_subject_is_shaft = false;
        b_subject_is_end = true;
        m_supported_arrowhead = supported_arrowhead;

        m_end.addRelation(this);
    }

    public void print() {
        describe();
    }

    public void describe() {
        DebugOutput.println("ROSR " + toString() + " "
                + getSubject().toString() + " supports "
                + m_supported_arrowhead.toString());
    }

    public RufObject getSubject() {
        if (b_subject_is_shaft) {
            // The cast is needed because the shaft is held through the curvilinear interface
            // rather than as an object type.
            return (RufConcreteObject) m_shaft;
        } else {
            return m_end;
        }
    }

    public RufObject getSubjectRO() {
        return getSubject();
    }

    public ICurvilinearObject getShaft() {
        return m_shaft;
    }

    public EndToken getEnd() {
        return m_end;
    }

    public RufObject getSupportedObject() {
        return m_supported_arrowhead;
    }

    public RufObject getSupportedRO() {
        return m_supported_arrowhead;
    }

}
