/*
 * Records that one item contains a set of others, stored as a molecule inside a Containment DOM
 * element. Load reads only the nested Molecule. The container and containee references are id
 * attributes resolved later in resolveIds through the loader map, and Save writes them back as
 * ids. The getters and setters share the container and the containee vector by reference.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * @see RufRoot
 */

public class RufContainment
    extends RufMolecule
{
    public RufContainment()
    {
    }

    public RufContainment(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	Load(domElement, null, loaderMap);
    }

    // method from RufRoot, called by loading code after object is made
    public void resolveIds(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	// The cast means a Container id that names a non-RufItem object fails here with a
	// ClassCastException.
	m_container = (RufItem) DomUtil.getRoot(domElement, "Container",
						true, loaderMap);
	m_containees = DomUtil.getRootsVector(domElement, "Containees",
						false, loaderMap);
	super.resolveIds(DomUtil.getChild(domElement, "Molecule", true),
			 loaderMap);
    }

    // method from RufRoot, called to initialize from the dom
    public void Load(Element domElement, Element mostSpecificElement,
		     RufLoaderMap loaderMap)
	throws LoadingException
    {
	// Only the molecule part is read here; the id references wait for resolveIds.
	super.Load(DomUtil.getChild(domElement, "Molecule", true),
		   mostSpecificElement != null ?
		   mostSpecificElement : domElement, loaderMap);
    }

    // method from RufRoot, called when saving the dom
    // outputs the ids of the container and the containees.
    protected void Save(DocumentImpl theDocImpl,
			Element partOfElement,
			int i_level)
	throws SavingException
    {
	Element containmentElement = new ElementImpl(theDocImpl, "Containment");
	partOfElement.appendChild(containmentElement);

	if (m_container != null)
	    containmentElement.setAttribute("Container",
					    m_container.getIdString());

	// A null vector writes no Containees attribute; an empty one writes an empty value, since trim
	// leaves "".
	if (m_containees != null)
	{
	    String str_idrefs = "";

	    for (Enumeration enumerator = m_containees.elements();
		 enumerator.hasMoreElements(); )
	    {
		RufRoot root = (RufRoot) enumerator.nextElement();
		// Each element must be a RufRoot. Ids a and b build "a b ", which trim reduces to "a b".
		str_idrefs += root.getIdString() + " ";
	    }
	    containmentElement.setAttribute("Containees", str_idrefs.trim());
	}
	super.Save(theDocImpl, containmentElement, i_level + 1);
    }

    public RufItem getContainer()
    {
	return m_container;
    }

    public void setContainer(RufItem container)
    {
	m_container = container;
    }

    public Vector getContainees()
    {
	return m_containees;
    }

    public void setContainees(Vector containees)
    {
	m_containees = containees;
    }

    protected RufItem m_container;

    protected Vector m_containees;
  static final long serialVersionUID = -3124435585321194123L;
}
