package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * A symbol adds no data of its own. It is saved as a Symbol element wrapping the parent content,
 * and loaded from its Molecule child.
 */
public class RufSymbol extends RufMolecule {
  // serialVersionUID for serialization
  static final long serialVersionUID = -8542314089562981760L;

  public RufSymbol() {}

  /**
   * Create a RufSymbol from XML format
   *
   * @param domElement Root XML (DOM-) element to read from
   * @exception LoadingException if something went wrong
   * @see RufSpace.Load
   */
  public RufSymbol(Element domElement, RufLoaderMap loaderMap)
      throws LoadingException {
    Load(domElement, null, loaderMap);
  }

  public void resolveIds(Element domElement, RufLoaderMap loaderMap)
      throws LoadingException {
    // References are resolved from the Molecule child, matching Load.
    super.resolveIds(DomUtil.getChild(domElement, "Molecule", true), loaderMap);
  }

  public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap)
      throws LoadingException
  {
    // The outermost element is passed on as mostSpecificElement unless a subclass already supplied
    // one.
    super.Load(DomUtil.getChild(domElement, "Molecule", true), 
               mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap);
  }

  /**
   Store ourself into XML format, adding to DOM-element "partOfElement".
   @param theDocImpl Destination XML (DOM-) document
   @param partOfElement DOM-Element to add the information to
   @param i_level Recursion level, used to indent the XML output
   @exception SavingException if something went wrong
   @see RufSpace.Save
  */
  protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level)
      throws SavingException {
    
    Element symbolElement = new ElementImpl(theDocImpl, "Symbol");
    partOfElement.appendChild(symbolElement);
    super.Save(theDocImpl, symbolElement, i_level+1);
  }
}
