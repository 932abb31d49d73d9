/*
 * Extends an item with a list of constituent tree nodes. In XML the list is a space-separated set
 * of ids in the Constituents attribute of a Molecule element that wraps the Item element. Ids can
 * only be turned back into objects once every root is in the loader map. So Load reads just the
 * Item part, and resolveIds later builds the list and links each constituent back to this
 * molecule.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufMolecule extends RufItem  {
  
  public RufMolecule() {
  }

  /**
   * Creates a <tt>RufMolecule</tt> object from the relevant
   * part of a DOM tree.
   * @see #Load( Element, Element, RufLoaderMap )
   */
  public RufMolecule( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Load( domElement, null, loaderMap );
  }
  
  
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element itemElement;
    RufTreeNode anode;

    Vector constituents = DomUtil.getRootsVector( domElement, "Constituents", false, loaderMap );
    if( constituents != null ) {
      // On the first resolution the resolved vector is adopted as is, and each member is told it
      // belongs to this molecule. If a list already exists, each resolved node goes through
      // addConstituent instead.
      if( m_constituents == null ) {
	m_constituents = constituents;
	// Now let each constituent know about us:
	Enumeration en=m_constituents.elements();
	while( en.hasMoreElements() ){
	  anode = (RufTreeNode)en.nextElement();
	  anode.addConstituentOf( this );
	}
      }
      else {
	Enumeration en = constituents.elements();
	while( en.hasMoreElements() ) {
	  anode = (RufTreeNode)en.nextElement();
	  addConstituent( anode );
	}
      }
    } else
      DebugOutput.println( "Warning: Molecule with no constituents" );
    
    itemElement = DomUtil.getChild( domElement, "Item", true );
    super.resolveIds( itemElement, loaderMap );
  }
  
  
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element itemElement;
    
    itemElement = DomUtil.getChild( domElement, "Item", true );
    super.Load( itemElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }

  
  protected void Save( DocumentImpl theDocImpl, Element moleculesElement, int i_level ) throws SavingException {
    Element molecElement;
    
    molecElement = new ElementImpl( theDocImpl, "Molecule" );
    moleculesElement.appendChild( molecElement );
    
    // Constituents
    if( m_constituents != null ) {
      String str_idrefs = "";
      Enumeration en_constituents = m_constituents.elements();
      while( en_constituents.hasMoreElements() )
        str_idrefs += ((RufRoot)en_constituents.nextElement()).getIdString() + " ";
      // Each id is followed by a space, so trim drops only the trailing one; two constituents with
      // ids A and B give "A B".
      molecElement.setAttribute( "Constituents", str_idrefs.trim() );
      // The superclass Save runs with m_constituents set to null, and the finally block restores
      // it even if that Save throws. Code synchronized on this molecule never sees the null.
      synchronized (this) {
	// Hide the constituents from the superclass save, then restore them
	Vector temp=m_constituents;
	m_constituents=null;
	try {
	  super.Save( theDocImpl, molecElement, i_level + 1 );
	} finally {
	  m_constituents=temp;
	}
      }
    }
    else
      super.Save( theDocImpl, molecElement, i_level + 1 );
  }
  
  
  static final long serialVersionUID = -4975906961765689560L;
}
