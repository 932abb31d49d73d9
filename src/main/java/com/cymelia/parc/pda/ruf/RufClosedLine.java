package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
    Closed population of atoms connected into a geometric figure.
    (I.e., has two ends that come together).
    <p>
    @see RufRoot
*/

public class RufClosedLine extends RufMolecule {
    /** Constructor with no dom argument. */
    public RufClosedLine() {
	// Only this constructor creates line data up front. The DOM constructor gets it from Load, and
	// the getters below assume it is present.
	m_lineData = new RufLineData();
    }

    public RufClosedLine(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	Load(domElement, null,loaderMap);
    }

    // method from RufRoot, called by loading code after object is made
    public void resolveIds(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	super.resolveIds(DomUtil.getChild(domElement,"Molecule",true),loaderMap);
    }

    // method from RufRoot, called to initialize from the dom
    public void Load(Element domElement, Element mostSpecificElement,
		     RufLoaderMap loaderMap)
	throws LoadingException
    {
	// LineData is required and is read before the Molecule child.
	Element ldataElement = DomUtil.getChild(domElement,"LineData",true);
	m_lineData = new RufLineData(ldataElement,loaderMap);
	super.Load(DomUtil.getChild(domElement,"Molecule",true),
		   mostSpecificElement != null ?
		   mostSpecificElement : domElement, loaderMap);
    }

    /** Method from RufRoot, called when saving the dom. */
    protected void Save(DocumentImpl theDocImpl,
			Element partOfElement,
			int i_level)
	throws SavingException
    {
	Element closedLineElement = new ElementImpl(theDocImpl, "ClosedLine");
	partOfElement.appendChild(closedLineElement);

	super.Save(theDocImpl, closedLineElement, i_level + 1);
	// Line data is appended after the molecule content inside the ClosedLine element.
	m_lineData.Save(theDocImpl, closedLineElement, i_level + 1);
    }

    /**
     * Kind, width and colour belong to the line data, so these accessors just delegate.
     */
    public int getKind() {
	return m_lineData.getKind();
    }

    public void setKind(int i_kind) {
	m_lineData.setKind(i_kind);
    }

    public double getWidth() {
	return m_lineData.getWidth();
    }

    public void setWidth(double d_width) {
	m_lineData.setWidth(d_width);
    }

    public String getColor() {
	return m_lineData.getColor();
    }

    public void setColor(String str_color) {
	m_lineData.setColor(str_color);
    }

    protected RufLineData m_lineData;
  static final long serialVersionUID = -5544222759545312530L;
}
