/*
 * Records that an object takes part in a containment as the container, and attaches itself to that
 * object when built. It pairs with the containee role, which records the contained side. The
 * subject field is inherited from the parent class.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.ContainmentObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class ContainerRole extends Role {
    ContainmentObject m_supported_object;
    
    static final long serialVersionUID = -4053842346966651158L;

    public ContainerRole(RufObject container_subject, ContainmentObject containment_object) {
        m_subject = container_subject;
        m_supported_object = containment_object;
        m_subject.addRelation(this);
    }

    public ContainmentObject getSupportedContainmentObject() {
        return m_supported_object;
    }

    public RufObject getSupportedObject() {
        return m_supported_object;
    }

    public void describe() {
        DebugOutput.println(toString() + " ContainerRole "
                + m_subject.toString() + " to "
                + m_supported_object.toString());
    }
}
