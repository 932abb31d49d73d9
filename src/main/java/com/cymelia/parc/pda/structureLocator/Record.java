/*
 * Holds an ordered set of text fields, optionally with a parallel array of names, and supports
 * lookup by name and shifting all fields vertically.
 */
package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;

public class Record {
	private ITextField[] m_fields;
	
        // names of the fields, parallel to m_fields
        public String[] m_item_names;

	public Record(ITextField[] fields, String[] item_names) {
		// Each field is rebuilt as a new TextBundle holding a new BoundingBox, so later shifts act
		// on these boxes.
		m_fields = new ITextField[fields.length];
		for (int i = 0; i < fields.length; ++i)
			m_fields[i] = new TextBundle(fields[i].getText(), new BoundingBox(
					fields[i].getBoundingBox()));

		m_item_names = item_names;
	}

	public Record(ITextField[] fields) {
		this(fields,null);
	}
	
	public ITextField[] fields() {return m_fields;}
	public int nFields() {return m_fields.length;}
	public ITextField field(int i) {return m_fields[i];}

	//This function returns the names of the items.
	public String[] getItemNames(){
		return m_item_names;
	}
	
	/**
	 * Returns the first field whose name matches, or null if none does. It needs names, which the
	 * one-argument constructor leaves null.
	 */
	public ITextField getFieldItemOfName(String field_name){	
			for (int i=0; i<m_fields.length; i++){
				if (m_item_names[i].equals(field_name))
					return m_fields[i];
			}

		return null;
	}

	public void shiftVertically(int offset){
		for (int i=0; i<m_fields.length; i++){
			// Translates only the y coordinate of each field's box, by offset.
			m_fields[i].getBoundingBox().translate(0,offset);
		}
	}
	
}
