package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * @see RufRoot
 */

public class RufChoice extends RufTreeNode {

    public RufChoice()
    {
    }

    public RufChoice(Element domElement, RufLoaderMap loaderMap,
		     RufAlternative partOf)
	throws LoadingException
    {
	// The owning alternative is recorded before loading.
	addConstituentOf(partOf);
	Load(domElement, null,loaderMap);
    }

    // method from RufRoot, called by loading code after object is made
    public void resolveIds(Element domElement, RufLoaderMap loaderMap)
	throws LoadingException
    {
	// A Choice reads its data from the element itself rather than from a child, so resolveIds and
	// Load pass it straight through.
	super.resolveIds(domElement, loaderMap);
    }


    // method from RufRoot, called to initialize from the dom
    public void Load(Element domElement, Element mostSpecificElement,
		     RufLoaderMap loaderMap)
	throws LoadingException
    {
	super.Load(domElement, mostSpecificElement, loaderMap);
    }

    // method from RufRoot, called when saving the dom
    protected void Save(DocumentImpl theDocImpl,
			Element alternativeElement,
			int i_level)
	throws SavingException
    {
	// A choice with no constituents writes no Choice element at all.
	if (getConstituents() == null) return;
    
	Element choiceElement = new ElementImpl(theDocImpl, "Choice");
	alternativeElement.appendChild(choiceElement);

	super.Save(theDocImpl, choiceElement, i_level + 1);
    }

    static final long serialVersionUID = -4457034807775686908L;
  
}
