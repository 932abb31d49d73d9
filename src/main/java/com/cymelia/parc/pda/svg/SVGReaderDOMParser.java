/*
 * Builds an SVG reader around a DOM document that the constructor loads eagerly from a file.
 * getObjects only reports whether that load produced a document: it returns an empty list when it
 * did not, and null when it did.
 */
package com.cymelia.parc.pda.svg;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.gui.DisplayPanel;
import com.cymelia.parc.pda.util.DOMUtils;
import com.cymelia.parc.pda.util.DebugOutput;

import java.io.File;
import java.net.URL;

import org.w3c.dom.Document;

public class SVGReaderDOMParser 
{
	//-----------------------------
    // Fields
	//-----------------------------
	File m_file;
	URL m_url;
	String m_data_string;
	Document m_dom_document;

	//-----------------------------
    // Construction
	//-----------------------------
    public SVGReaderDOMParser(String filename, DisplayPanel dp)
    {
      m_file = new File(filename);
      m_url = null;
      m_data_string = null;
      // The DOM is read here, once, so a missing or unreadable file shows up later as a null
      // m_dom_document.
      m_dom_document = DOMUtils.readXMLDocumentFromFile(filename);
    }

    public DList getObjects()
    {
   	  if(m_dom_document == null)
   	  {
         DebugOutput.println("SVGReader.getObjects() sees a null m_dom_document");	   		
	     return new DList();
   	  }
   	  else
   	  {
   	  	// A loaded document yields null, not a list, so callers must handle both an empty list and
   	  	// null.
   	  	return null;
   	  }
    }
}
