/*
 * Records that a bitmap object supports a river object and registers itself on the bitmap object
 * at construction, so the relation is found from that side. Both ends are exposed as general
 * objects or under their concrete types. print and describe produce the same debug line.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.BORiver;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class BORiverSupportRole extends Role {
    BitmapObject m_subject;

    BORiver m_supported_object;
    
    static final long serialVersionUID = -2973342456552597214L;

    public BORiverSupportRole(BitmapObject bo, BORiver bor) {
        m_subject = bo;
        m_supported_object = bor;
        m_subject.addRelation(this);
    }

    @Override
    public void print() {
        describe();
    }

    @Override
    public void describe() {
        DebugOutput.println("BORSR " + toString() + " "
                + m_subject.toString() + " supports "
                + m_supported_object.toString());
    }

    public RufObject getSubject() {
        return m_subject;
    }

    public RufObject getSupportedObject() {
        return m_supported_object;
    }

    public BitmapObject getSubjectBO() {
        return m_subject;
    }

    public BORiver getSupportedBORiver() {
        return m_supported_object;
    }
}
