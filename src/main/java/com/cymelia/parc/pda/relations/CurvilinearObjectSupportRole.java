/*
 * Records that an object supports a curvilinear object and registers itself on the supporting
 * object at construction. The supported object is kept under its interface type and cast to
 * RufObject when returned as a general object, so getSupportedObject works only if it is also a
 * RufObject.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class CurvilinearObjectSupportRole extends Role {
    RufObject m_subject;
    ICurvilinearObject m_supported_object;
    
    static final long serialVersionUID = -2973042456252598214L;

    public CurvilinearObjectSupportRole(RufObject support_ro, ICurvilinearObject supported_ico) {
        m_subject = support_ro;
        m_supported_object = supported_ico;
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
        return (RufObject) m_supported_object;
    }

    public RufObject getSubjectRO() {
        return m_subject;
    }

    public ICurvilinearObject getSupportedICO() {
        return m_supported_object;
    }
}
