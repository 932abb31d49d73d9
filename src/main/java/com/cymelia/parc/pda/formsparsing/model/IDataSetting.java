package com.cymelia.parc.pda.formsparsing.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *   
 * There are six basic types of data in a field:
 * no data (X)
 * data with no indicator by ROI (R)
 * data with no indicator by binary IAT (has/has not data) (B)
 * data with no indicator by multi-template IAT (which data) (A)
 * data with ROI indicator (D)
 * data with text indicator (T)
 * This interface is used to 
 * to get a text representation for data from the data setting 
 * one of these types
 */

public interface IDataSetting {
	
	/**
	 * Writes this data setting under parent_element in doc and returns its text form.
	 */
	public abstract String toXML(Document doc, Element parent_element);

	
}
