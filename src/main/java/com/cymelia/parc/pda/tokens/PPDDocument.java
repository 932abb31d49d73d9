package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;

public class PPDDocument extends PPDRoot implements IDocument
{
	/**
	 * @uml.property name="m_pages"
	 * @uml.associationEnd multiplicity="(0 -1)" ordering="true" elementType="com.cymelia.parc.pda.tokens.IPage"
	 */
	public ArrayList<IPage> m_pages;  //ArrayList is serializeable

	public void describe()
	{
		// Always prints the literal "null" as metadata.
		String metadata_string="null";
		
		// m_pages is null until setPages is called, so this throws NullPointerException on a fresh
		// document.
		DebugOutput.println(toString()+" metadata: "+metadata_string+" num pages:: "+m_pages.size());
	
	}
	
	public PPDDocument() {
		super();
	}

	/**
	 * @uml.property  name="m_pages"
	 */
	public ArrayList<IPage> getPages()
	{
	    return m_pages;
	}

	/**
	 * Setter of the property <tt>m_pages</tt>
	 * @param page_list to set
	 * @uml.property  name="m_pages"
	 */
	public void setPages(ArrayList<IPage> page_list)
	{
	    m_pages = page_list;
	}

	public int getPageCount() {
		return m_pages.size();
	}

	/**
	 * Zero-based. An index outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public IPage getPageOfIndex(int page_index) {
		return m_pages.get(page_index);
	}

}
