package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is a SAX parser event listener for the point and click
 * configuration parameters.
 */
public class PointAndClickControlSAXHandler extends DefaultHandler {
    /**
     * Keys are tag names. Values are String, Double, Integer or Boolean depending on the tag,
     * boxed automatically.
     */
    Hashtable m_hashtable = new Hashtable();
    
    String m_tag_name;
    String m_string_val;
    int i;
    int m_int_val;
    double m_double_val;
    boolean m_boolean_val;
    
    /**
     * Return a hashtable containing the configuration parameters
     */
    public Hashtable getHashtable() { return m_hashtable;}

    /**
     * Start tags need no handling
     */
    public void startElement(String namespaceURI, String sName,
			     String qName, Attributes attrs) {
    }

    /**
     * When an end tag is encountered, if it is a valid parameter then the value
     * is saved in the hashtable
     */
    public void endElement(String namespaceURI, String sName, String qName) {
	// ocr method is a string and is therefore copied directly
	if (qName.equals("ocr_method")) {
	    // The value is the text from the most recent characters call, already trimmed.
	    m_hashtable.put(qName, m_string_val);
	} else if (qName.equals("resolution_dpi")) {
	    // Text that is not a number makes parseDouble throw NumberFormatException, which
	    // propagates out of endElement.
	    m_double_val = Double.parseDouble(m_string_val);
	    m_hashtable.put(qName, m_double_val);
	} else if (qName.equals("web_service_port")) {
	    m_int_val = Integer.parseInt(m_string_val);
	    m_hashtable.put(qName, m_int_val);
	} else if (qName.equals("selection_region_inches_up_from_click") ||
		   qName.equals("selection_region_inches_down_from_click") ||
		   qName.equals("selection_region_inches_left_from_click") ||
		   qName.equals("selection_region_inches_right_from_click")) {
	    m_double_val = Double.parseDouble(m_string_val);
	    m_hashtable.put(qName, m_double_val);
	} else if (qName.equals("auto_determine_resolution")) {
	    // parseBoolean gives true only for "true" in any letter case; any other text gives false.
	    m_boolean_val = Boolean.parseBoolean(m_string_val);
	    m_hashtable.put(qName, m_boolean_val);
	} else if (qName.equals("data")) { 
	    DebugOutput.println("end of reading data from control parameters file");
	} else {
	    // Unrecognized tags are only logged and never stored.
	    DebugOutput.println("Unrecognized tag in parsing control parameters: "+qName);
	}
    }


    /**
     * Record the contents of the parameter value.
     */
    public void characters(char[] characters, int start, int length) {

	// Each call replaces the previous text. If SAX splits one value across several calls, only the
	// last chunk is kept.
	m_string_val = new String(characters, start, length);
	m_string_val = m_string_val.trim();
    }
}
