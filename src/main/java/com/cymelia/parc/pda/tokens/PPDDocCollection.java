package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;

public class PPDDocCollection extends PPDRoot implements
	IDocCollection {
    /**
     * @uml.property name="m_documents"
     * @uml.associationEnd multiplicity="(0 -1)" ordering="true" elementType="com.cymelia.parc.pda.tokens.IDocument"
     */
    public ArrayList<IDocument> m_documents; //ArrayList is serializeable

    /**
     * m_documents stays null until setDocuments is called, and then this throws
     * NullPointerException.
     */
    public void describe(){
	DebugOutput.println(toString()+"  num documents:: "+m_documents.size());
	
    }
	
	public PPDDocCollection() {
		super();
	}

    /**
     * @uml.property name="m_documents"
     */
    public ArrayList<IDocument> getDocuments() {
	// Returns the field itself, so callers' changes to the list change this collection.
	return m_documents;
    }

    /**
     * Setter of the property <tt>m_documents</tt>
     * @param document_list to set
     * @uml.property  name="m_documents"
     */
    public void setDocuments(ArrayList<IDocument> document_list) {
	m_documents = document_list;
    }

}
