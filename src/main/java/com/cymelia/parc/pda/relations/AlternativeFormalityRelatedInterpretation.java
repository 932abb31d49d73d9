/*
 * Relates two objects as alternative interpretations of each other that differ in formality. The
 * static helper builds the relation in both directions: it makes one instance per object, with
 * that object as subject, and adds it to that object's relations, so each side can find the other
 * from its own relations. removeSelfFromSubjectToken detaches a single instance from its subject,
 * and the reverse instance stays on the other object.
 */
package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.DebugOutput;

public class AlternativeFormalityRelatedInterpretation extends Relation {
    RufObject m_subject;

    RufObject m_related_to_object;

    static final long serialVersionUID = -3629877265177196163L;

    public AlternativeFormalityRelatedInterpretation() {
    }

    public AlternativeFormalityRelatedInterpretation(RufObject o1, RufObject o2) {

        m_subject = o1;
        m_related_to_object = o2;
    }

    @Override
    public void print() {
        DebugOutput.println("AlternativeFormalityRelatedInterpretation from "
                + m_subject.toString() + " to "
                + m_related_to_object.toString());
    }

    @Override
    public void describe() {
        DebugOutput.println("AlternativeFormalityRelatedInterpretation from "
                + m_subject.toString() + " to "
                + m_related_to_object.toString());
    }

    /**
     * @return Returns the subject.
     */
    public RufObject getSubject() {
        return m_subject;
    }

    /**
     * @return Returns the related_to_object.
     */
    public RufObject getRelatedToObject() {
        return m_related_to_object;
    }

    public void removeSelfFromSubjectToken() {
        m_subject.removeRelation(this);
    }

    /**
     * Two separate instances are needed because each holds its own subject. For objects A and B, A
     * receives the A-to-B relation and B receives the B-to-A relation.
     */
    public static void tellObjectsThatTheyAreAlternativeFormalityRelatedInterps(
            RufObject subject, RufObject related_object) {

        AlternativeFormalityRelatedInterpretation relation_12 = new AlternativeFormalityRelatedInterpretation(
                subject, related_object);
        subject.addRelation(relation_12);

        AlternativeFormalityRelatedInterpretation relation_21 = new AlternativeFormalityRelatedInterpretation(
                related_object, subject);
        related_object.addRelation(relation_21);
    }
}
