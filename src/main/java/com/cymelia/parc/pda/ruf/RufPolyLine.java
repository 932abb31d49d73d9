/*
 * Maps a PolyLine element that holds only one required OpenLineGraphic child onto the
 * RufOpenLineGraphic state. Loading unwraps that child and hands it to the superclass, and saving
 * writes an empty PolyLine element and lets the superclass nest its own element inside it.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufPolyLine extends RufOpenLineGraphic {

	//
	// Constructor
	//
	public RufPolyLine() {
	}
	
	public RufPolyLine(Element rufElement, RufLoaderMap idElementMap) throws LoadingException {
		this();
		Load(rufElement, null, idElementMap);
	}

	//
	// Implementation of virtual methods from RufRoot
	//
	public void resolveIds(Element rufElement, RufLoaderMap idElementMap) throws LoadingException {
		super.resolveIds(DomUtil.getChild(rufElement, "OpenLineGraphic", true), idElementMap);
	}		

		// load in this class then the super class
	public void Load(Element rufElement, Element mostSpecificElement, RufLoaderMap idElementMap)
		throws LoadingException {
		
		// mostSpecificElement is null only on the outermost call, so passing the PolyLine element
		// down keeps the id map pointing at it rather than at the inner OpenLineGraphic.
		super.Load(DomUtil.getChild(rufElement, "OpenLineGraphic", true), ((mostSpecificElement == null)? rufElement : mostSpecificElement),idElementMap);
	}
	
	protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) 
		throws SavingException {
		// save in this class then the super class
		Element newElement = new ElementImpl(theDocImpl, "PolyLine");
		partOfElement.appendChild(newElement);
		super.Save(theDocImpl, newElement, i_level+1);
	}

	// serializable guarantee
	static final long serialVersionUID = -2610309296634628559L;
}
