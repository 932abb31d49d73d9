/*
 * Records that an object supports a composite object and registers itself on the supporting object
 * at construction, so it is found through that object's relations. Both ends are available as
 * general objects, and the composite also under its concrete type. print simply delegates to
 * describe.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.CompositeObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class CompositeObjectSupportRole extends Role {
    RufObject m_subject;

    CompositeObject m_supported_object;
    
    static final long serialVersionUID = -2973342456552597214L;

    public CompositeObjectSupportRole(RufObject ro, CompositeObject cmpo) {
        m_subject = ro;
        m_supported_object = cmpo;
        m_subject.addRelation(this);
    }

    @Override
    public void print() {
        describe();
    }

    @Override
    public void describe() {
        DebugOutput.println("COSR " + toString() + " "
                + m_subject.toString() + " supports "
                + m_supported_object.toString());
    }

    public RufObject getSubject() {
        return m_subject;
    }

    public RufObject getSupportedObject() {
        return m_supported_object;
    }

    public RufObject getSubjectRO() {
        return m_subject;
    }

    public CompositeObject getSupportedCMPO() {
        return m_supported_object;
    }
}
