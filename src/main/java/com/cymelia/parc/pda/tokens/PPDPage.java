package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.Viewer;

import java.util.ArrayList;

/**
 * One page: its image, text objects, text fields and a back reference to the document that owns
 * it.
 */
public class PPDPage extends PPDRoot implements
		com.cymelia.parc.pda.tokens.IPage {
	/**
	 * @uml.property  name="m_bitmap"
	 * @uml.associationEnd  inverse="m_owning_page_zone:com.cymelia.parc.pda.tokens.Bitmap"
	 */
	public Bitmap m_bitmap;

	/**
	 * @uml.property  name="m_text_objects"
	 * @uml.associationEnd  ordering="true" elementType="com.cymelia.parc.pda.tokens.ITextObject"
	 */
	public ArrayList<ITextObject> m_text_objects;  //ArrayList is serializable

	/**
	 * @uml.property  name="m_text_fields"
	 * @uml.associationEnd  ordering="true" elementType="com.cymelia.parc.pda.tokens.TextField"
	 */
	public ArrayList<ITextField> m_text_fields;//ArrayList is serializable

	/**
	 * @uml.property  name="m_owning_document"
	 * @uml.associationEnd  inverse="m_page_zones:com.cymelia.parc.pda.tokens.IDocument"
	 */
	public IDocument m_owning_document;

	/**
	 * Leaves every field null. Set the lists before describe, which dereferences both.
	 */
	public PPDPage() {
		;
	}

	/**
	 * Stores the given lists themselves, so the caller and the page share them.
	 */
	public PPDPage(Bitmap bitmap, ArrayList<ITextObject> text_objects,
			ArrayList<ITextField> text_fields, IDocument owning_document) {
		m_bitmap = bitmap;
		m_text_objects = text_objects;
		m_text_fields = text_fields;
		m_owning_document = owning_document;
	}

	public void describe(){
	String owning_doc_string;
	
	// Only the owning document is checked for null. Null text object or text field lists throw
	// below.
	if (m_owning_document!=null)
	    owning_doc_string=m_owning_document.toString();
	else 
	    owning_doc_string="null";
	
	DebugOutput.println(toString()+" owning_document: "+owning_doc_string+" num ITextObjects: "+m_text_objects.size()+" num ITextFields, "+m_text_fields.size());
	
    }
	
	/**
	 * @uml.property  name="m_bitmap"
	 */
	public Bitmap getPageImage() {
		return m_bitmap;
	}

	/**
	 * Setter of the property <tt>m_bitmap</tt>
	 * 
	 * @param bitmap
	 *            to set
	 * @uml.property name="m_bitmap"
	 */
	public void setPageImage(Bitmap bitmap) {
		m_bitmap = bitmap;
	}

	/**
	 * @uml.property  name="m_text_objects"
	 */
	public ArrayList<ITextObject> getTextObjects() {
		// Returns the stored list itself, not a copy.
		return m_text_objects;
	}

	/**
	 * Setter of the property <tt>m_text_objects</tt>
	 * 
	 * @param text_objects
	 *            to set
	 * @uml.property name="m_text_objects"
	 */
	public void setTextObjects(ArrayList<ITextObject> text_objects) {
		m_text_objects = text_objects;
	}

	/**
	 * Returns the m_text_fields.
	 * 
	 * @return ArrayList
	 * @uml.property  name="m_text_fields"
	 */
	public ArrayList<ITextField> getTextFields() {
		// Returns the stored list itself, not a copy.
		return m_text_fields;
	}

	/**
	 * Sets the m_text_fields.
	 * 
	 * @param text_fields
	 *            The m_text_fields to set
	 * @uml.property  name="m_text_fields"
	 */
	public void setTextFields(ArrayList<ITextField> text_fields) {
		m_text_fields = text_fields;
	}

	/**
	 * @uml.property  name="m_owning_document"
	 */
	public IDocument getOwningDocument() {
		return m_owning_document;
	}

	/**
	 * Setter of the property <tt>m_owning_document</tt>
	 * 
	 * @param owning_document
	 *            to set
	 * @uml.property name="m_owning_document"
	 */
	public void setOwningDocument(IDocument owning_document) {
		m_owning_document = owning_document;
	}

	public Object drawSelf(Viewer viewer, long l_perspective, long l_mode) {
		//TODO: fill this in
		DebugOutput.println("the drawSelf method for PPDPage has yet to be written");
		return this;
	}

}
