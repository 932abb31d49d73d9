/*
 * Adds a width and height to RufClosedLineGraphic. Loading reads both as required attributes of
 * the Rectangle element and then unwraps its ClosedLineGraphic child for the superclass, while
 * saving writes a Rectangle element carrying both values and nests the superclass output inside
 * it.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufRectangle extends RufClosedLineGraphic {

	//
	// Constructor
	//
	public RufRectangle() {
	}
	
	public RufRectangle(Element rufElement, RufLoaderMap idElementMap) throws LoadingException {
		this();
		Load(rufElement, null, idElementMap);
	}

	//
	// Implementation of methods from RufRoot
	//
	public void resolveIds(Element rufElement, RufLoaderMap idElementMap) throws LoadingException {
		super.resolveIds(DomUtil.getChild(rufElement, "ClosedLineGraphic", true), idElementMap);
	}		

		// load in this class then the super class
	public void Load(Element rufElement, Element mostSpecificElement, RufLoaderMap idElementMap)
		throws LoadingException {
		m_d_width = DomUtil.getDouble(rufElement, "Width", true);
		m_d_height = DomUtil.getDouble(rufElement, "Height", true);

		// Passing the Rectangle element down as the most specific one lets the id map record this
		// outer element, not the inner ClosedLineGraphic.
		super.Load(DomUtil.getChild(rufElement, "ClosedLineGraphic", true), ((mostSpecificElement == null)? rufElement : mostSpecificElement), idElementMap);
	}

	protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) 
		throws SavingException {
		// save in this class then the super class
		Element newElement = new ElementImpl(theDocImpl, "Rectangle");
		partOfElement.appendChild(newElement);
		newElement.setAttribute("Width", Double.toString(m_d_width));
		newElement.setAttribute("Height", Double.toString(m_d_height));
		super.Save(theDocImpl, newElement, i_level+1);
	}


	/**
	 * Returns the rectangle's own width, which hides the superclass width; getLineWidth still
	 * reaches that one.
	 */
	public double getWidth() {
		return m_d_width;
	}
	public void setWidth(double d_width) {
		m_d_width = d_width;
	}
	public double getLineWidth() {
		return super.getWidth();
	}
	public double getHeight() {
		return m_d_height;
	}
	public void setHeight(double d_height) {
		m_d_height = d_height;
	}

	/**
	 * -1.0 marks a size not yet set or loaded, and Save writes it out unchanged.
	 */
	protected double m_d_width = -1.0;
	protected double m_d_height = -1.0;

	// serializable guarantee
	static final long serialVersionUID = 7743632578652364217L;
}
