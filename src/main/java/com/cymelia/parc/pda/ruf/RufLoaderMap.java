package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * <p>
 * This class is used by the RUF load methods. For each <tt>RufRoot</tt> instance loaded
 * from a <tt>.ruk</tt> or <tt>.rut</tt> file the saver associates the instance with the
 * enclosing <tt>&lt;Root&gt;</tt> tag and assigns the instance an id. The loader
 * maintains an association between id strings and DOM elements,
 * and another between id strings and corresponding <tt>RufRoot</tt> instances.
 * Once loaded and assigned to the <tt>RufLoaderMap</tt>, the
 * parsed <tt>RufRoot</tt>'s <tt>{@link RufTreeNode#resolveIds(Element, RufLoaderMap)}</tt>
 * method can be invoked to resolve forward references.
 * 
 * <p>
 * Each <tt>RufRoot</tt> contains a reference to its enclosing DOM element
 * in order to be able to find references to other elements later if necessary
 * and in order to resolve ambiguities between the DTDs used within various
 * sections of a DTM tree.
 * 
 * <p>
 * Note in particular that all references to a <tt>RufRoot</tt> should always
 * reference its <tt>GeomRef</tt> so that the saver can simply delegate a Ruf
 * file dump to the <tt>RufRoot</tt> map's <tt>Root</tt> to see all other referenced
 * <tt>RufRoot</tt>s as well. References may also be contained in the <tt>SpectrumRef</tt>
 * subelement. 
 * 
 * <p>
 * FIXME: Also, when defining pointers, we should first consult the known
 * IDs from other pages and consider them as destinations for the pointer before
 * we search our page. If an original page item is deleted, a moved or renamed
 * item of the same type may be a good destination for the pointer.
 */
public class RufLoaderMap {

  
  /**
   * Associates <tt>rufRoot</tt> and <tt>domElement</tt> with
   * <tt>str_id</tt> in the <tt>RufLoaderMap</tt>.
   * 
   * @param str_id The id attached to references to the <tt>RufRoot</tt>.
   * @param rufRoot The <tt>RufRoot</tt> item that was loaded.
   * @param domElement The <tt>&lt;Root&gt;<tt> element where <tt>rufRoot</tt> was loaded from.
   */
  public void add( String str_id, RufRoot rufRoot, Element domElement ) {
    // A second add with the same id replaces the earlier pair. A null id, root or element throws
    // NullPointerException from the Hashtable.
    m_idRufDom.put( str_id, new RufDomPair( rufRoot, domElement ) );
  }


  /**
   * Resolves element references made by the <tt>RufRoot</tt> objects
   * in the <tt>RufLoaderMap</tt>. Basically it calls the
   * <tt>{@link RufRoot#resolveIds(Element, RufLoaderMap)}</tt> method on every
   * <tt>RufRoot</tt> in the <tt>RufLoaderMap</tt>.
   */
  public void resolveIds() throws LoadingException {
    RufDomPair rdPair;
    
    // Pairs come back in hash order, not in the order they were added. Each root's resolveIds must
    // therefore not depend on other roots having been resolved first.
    Enumeration en_pairs = m_idRufDom.elements();
    while( en_pairs.hasMoreElements() ) {
      rdPair = (RufDomPair)en_pairs.nextElement();
      rdPair.m_rufRoot.resolveIds( rdPair.m_domElement, this );
    }
  }

  
  /**
   * Returns the <tt>RufRoot</tt> with <tt>str_id</tt>, or <tt>null</tt> if there is none.
   */
  public RufRoot getRufRoot( String str_id ) {
    RufDomPair rdPair;
    
    // An unknown id gives null, so callers must handle references that do not resolve.
    if( (rdPair = (RufDomPair)m_idRufDom.get( str_id )) == null )
      return null;
    
    return rdPair.m_rufRoot;
  }


  /**
   * Map from <tt>&lt;Id&gt;</tt> strings to <tt>RufDomPairs</tt>.
   * These are used during loading to resolve all element references from within
   * <tt>RufRoot</tt>s. Note that the <tt>&lt;Id&gt;</tt> of each <tt>RufRoot</tt>
   * is first found in the <tt>&lt;Root&gt;</tt> element. If a <tt>&lt;Root&gt;</tt>
   * element does not have an <tt>&lt;Id&gt;</tt> element, then the element following
   * the <tt>&lt;Root&gt;</tt> is used to calculate the <tt>&lt;Id</tt> at load
   * time (See <tt>{@link RufTreeNode#getIdString()}</tt>).
   */
  private Hashtable m_idRufDom = new Hashtable( 256 );
}
