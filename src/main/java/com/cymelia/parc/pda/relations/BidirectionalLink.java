package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Symmetric link between two objects. m_ro1 and m_ro2 must be set before use, and neither object
 * sees the link until registerSelfWithLinkedObjects is called.
 */
public abstract class BidirectionalLink extends Relation {
    public RufObject m_ro1;

    public RufObject m_ro2;
    
    static final long serialVersionUID = -3622877365177196163L;

    public void print() {
        DebugOutput.println(" this link type has no print method yet");
    }

    public void describe() {
        DebugOutput.println(" this link type has no describe method yet");
    }

    public RufObject getRO1() {
        return m_ro1;
    }

    public RufObject getRO2() {
        return m_ro2;
    }

    /**
     * Returns the token that is linked to
     * @param ro a RufObject known to the particular BidirectionalLink instance
     * @return null if called with an Object that is not among those known
     *         to this link
     */
    public RufObject getLinkedToToken(RufObject ro) {
        // Matches by identity, not equals. If both ends are the same object, that same object is
        // returned.
        if (ro == m_ro1) {
            return m_ro2;
        } else if (ro == m_ro2) {
            return m_ro1;
        } else {
            return null;
        }
    }

    /**
     * Both ends must be non-null. Afterwards the link is listed in both objects' relations.
     */
    public void registerSelfWithLinkedObjects() {
        m_ro1.addRelation(this);
        m_ro2.addRelation(this);
    }

    public void removeSelfFromLinkedTokens() {
        m_ro1.removeRelation(this);
        m_ro2.removeRelation(this);
    }

    /**
     * This method is meant to be overridden
     */
    public float getNamedLinkFloatParameterValue(String parameter_name) {
        // Every parameter name gets this value unless a subclass overrides the method.
        return -1.010101F;
    }
}
