/*
 * Records that a curvilinear object supports a closed path object and registers itself on the
 * curvilinear object when built. A static helper collects, for one object, the closed paths it
 * supports by walking that object's relations of this type.
 */
package com.cymelia.parc.pda.relations;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.ICurvilinearObject;
import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

public class ClosedPathSupportRole extends Role {
    ICurvilinearObject m_subject;

    ClosedPathObject m_supported_object;

    static final long serialVersionUID = -2973342456552597214L;

    /**
     * The subject is held as an interface but cast to RufObject to register the relation, so it
     * must be a RufObject.
     */
    public ClosedPathSupportRole(ICurvilinearObject co, ClosedPathObject cpo) {
        m_subject = co;
        m_supported_object = cpo;
        ((RufObject) m_subject).addRelation(this);
    }

    public void print() {
        describe();
    }

    public void describe() {
        DebugOutput.println("CPSR " + toString() + " "
                + m_subject.toString() + " supports "
                + m_supported_object.toString());
    }

    public RufObject getSubject() {
        return (RufObject) m_subject;
    }

    public RufObject getSupportedObject() {
        return m_supported_object;
    }

    public ICurvilinearObject getSubjectCO() {
        return m_subject;
    }

    public ClosedPathObject getSupportedCPO() {
        return m_supported_object;
    }

    /**
     * Each relation found must be a ClosedPathSupportRole, and its supported closed path is
     * appended in enumeration order. Returns null, not an empty list, when the type lookup yields
     * null, so callers must check for it.
     */
    public static DList getSupportedCPOs(RufObject ro,
            OrderedSet cpo_support_role_relations) {
        OrderedSet relations = ro
                .getRelationsOfType("ClosedPathSupportRole");

        DList dlist_return = new DList();
        relations = ro.getRelationsOfType("ClosedPathSupportRole");

        if (relations != null) {
            for (Enumeration iterator = relations.elements(); iterator
                    .hasMoreElements();) {
                ClosedPathSupportRole cpsr = (ClosedPathSupportRole) iterator
                        .nextElement();
                dlist_return.add(cpsr.getSupportedCPO());

            }
            return dlist_return;
        } else {
            return null;
        }

    }

}
