/*
 * Wraps an open line in an OpenLineGraphic element and adds no fields of its own. Load and
 * resolveIds each fetch the OpenLine child and pass it to the superclass. Save creates the
 * OpenLineGraphic element and lets the superclass write the OpenLine element inside it, so the
 * saved nesting matches what loading looks up.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufOpenLineGraphic extends RufOpenLine {
  
  public RufOpenLineGraphic() {
  }
  
  /**
   * Creates a <tt>RufOpenLineGraphic</tt> object from the relevant
   * part of a DOM tree.
   * @see #Load( Element, Element, RufLoaderMap )
   */
  public RufOpenLineGraphic( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Load( domElement, null, loaderMap );
  }
  
  
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element openLineElement;
    
    openLineElement = DomUtil.getChild( domElement, "OpenLine", true );
    super.resolveIds( openLineElement, loaderMap );
  }
  
  
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element openLineElement;
    
    openLineElement = DomUtil.getChild( domElement, "OpenLine", true );
    // When called with null, the OpenLineGraphic element becomes the most specific element seen by
    // every superclass Load.
    super.Load( openLineElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }
  
  
  protected void Save( DocumentImpl theDocImpl, Element partOfElement, int i_level ) throws SavingException {
    Element openLineGElement;
    
    openLineGElement = new ElementImpl( theDocImpl, "OpenLineGraphic" );
    partOfElement.appendChild( openLineGElement );
    
    super.Save( theDocImpl, openLineGElement, i_level + 1 );
  }


  static final long serialVersionUID = -3083053207928350319L;
}
