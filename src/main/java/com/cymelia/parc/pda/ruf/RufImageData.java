package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/** 
 * This class is used to represent data that appear within a <tt>DrawingTldData</tt>
 * section, namely the <tt>&lt;Data&gt;</tt> subsection of an <tt>&lt;ImageData&gt;</tt>
 * section.
 * 
 * <p>
 * <tt>RufImageData</tt> objects are created by the one-arg constructor
 * from the relevant part of a DOM tree, or by the default constructor. They can be
 * loaded with the <tt>{@link #Load(Element, Element, RufLoaderMap)}</tt> method. Their
 * element forward references must be resolved by the <tt>{@link #resolveIds(Element, RufLoaderMap)}</tt>
 * method.
 * 
 * <p>
 * Once created, <tt>RufImageData</tt> objects are loaded and have their element forward
 * references resolved, those objects that have ids can be given to a <tt>RufLoaderMap</tt>
 * if necessary for future forward reference resolution. Forward references may
 * be made to objects with ambiguous DTDs as long as the references contain enough
 * information in sub-elements or attributes to determine the more specific type
 * of the referenced element. <tt>RufRoot</tt>s may contain references to
 * any of their child <tt>RufTreeNode</tt>s, however they only contain references
 * to their parent <tt>RufTreeNode</tt>s on a voluntary basis.
 * 
 * <p>
 * Once loaded, <tt>RufImageData</tt> objects provide accessor methods to their
 * child tree nodes. Once instantiated, <tt>RufImageData</tt> objects can
 * be saved to DOM trees or Ruf XML file streams. When a <tt>RufRoot</tt> is
 * saved, its element forward references should be converted into an ID-based
 * system. The id of any element may be referenced before that element's
 * definition has appeared in the XML stream. ID strings that actually start
 * with integers are illegal so all IDs should be prefixed with underscores.
 * All ids are cacluated by the static <tt>getIdString( Object o )</tt>
 * method.
 * 
 * <p>
 * The DTD for such a <tt>&lt;ImageData&gt;</tt> element is:
 * <pre>
 * &lt;!-- Data subelement of ImageData --&gt;
 * &lt;!ELEMENT Data   (Base64, Root)&gt;
 * &lt;!-- Raw Binary geometry data, encoded as a Base64 stream --&gt;
 * &lt;!ELEMENT Base64 (#PCDATA)*&gt;
 * </pre>
 * @see RufRoot
 */
public class RufImageData extends RufRoot {


  /**
   * The binary data for this <tt>RufImageData</tt>.
   */
  byte[] m_by_bytes;


  static final long serialVersionUID = -6857162349500723838L;

  
  /**
   * Creates an uninitialized <tt>RufImageData</tt> object.
   */
  public RufImageData() {
  }
  
  
  /**
   * Creates a <tt>RufImageData</tt> object from the relevant
   * part of a DOM tree.
   * @see #Load( Element, Element, RufLoaderMap )
   */
  public RufImageData( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Load( domElement, null, loaderMap );
  }
  
  
  /**
   * Resolves all element references made by this <tt>RufRoot</tt> sub-object. Possibly
   * adds this <tt>RufRoot</tt>, and all of its affiliates to a <tt>RufLoaderMap</tt>
   * for future reference resolution by other <tt>RufRoots</tt>.
   * @see RufLoaderMap
   */
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element rootElement;
    
    rootElement = DomUtil.getChild( domElement, "Root", true ); // NOTE: Single child named 'Root'
    super.resolveIds( rootElement, loaderMap );
  }

  
  /**
   * Loads persistent members from the <tt>domElement</tt>.
   * The DTD defining <tt>RufRoot</tt>'s portion of the <tt>&lt;ImageData&gt;</tt>'s
   * contents is as follows:
   * <pre>
   * &lt;!ELEMENT ImageData   (Data*, Root)&gt;
   * &lt;!ATTLIST ImageData   id     CDATA     #IMPLIED  &gt;
   * </pre>
   * @see RufRoot#Load( Element, Element, RufLoaderMap )
   */
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element base64Element;
    String str_base64;
    Element rootElement;
    
    // Both the Base64 child and its text are fetched with the required flag.
    base64Element = DomUtil.getChild( domElement, "Base64", true );
    str_base64 = DomUtil.getText( base64Element, 0, true );
    // The decoded bytes replace any data this object held before.
    m_by_bytes = base64.Decode( str_base64.getBytes() );
    
    rootElement = DomUtil.getChild( domElement, "Root", true );
    // The RufRoot part comes from the single Root child, the same child that resolveIds reads.
    super.Load( rootElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }

  
  /**
   * Saves persistent members to the <tt>domElement</tt>.
   * The DTD defining <tt>RufRoot</tt>'s portion of the <tt>&lt;ImageData&gt;</tt>'s
   * contents is as follows:
   * <pre>
   * &lt;!ELEMENT ImageData   (Data*, Root)&gt;
   * &lt;!ATTLIST ImageData   id     CDATA     #IMPLIED  &gt;
   * </pre>
   * @see RufRoot#Save( DocumentImpl, Element, int )
   */
  protected void Save( DocumentImpl theDocImpl, Element imageDataElement, int i_level ) throws SavingException {
    Element dataElement;
    Element base64Element;
    Vector VnumBytes;
    byte[] by_encoded;
    int i_numbytes;
    String str_base64;
    
    // With no bytes nothing is written at all, not even the RufRoot part, so a RufImageData
    // without data is left out of the saved document.
    if( m_by_bytes == null )
      return;
    
    dataElement = new ElementImpl( theDocImpl, "ImageData" );
    imageDataElement.appendChild( dataElement );
    // The Root part is saved into the new element before the Base64 child is appended.
    super.Save( theDocImpl, dataElement, i_level + 1 );
    
    // Base64 representation of the raw data
    base64Element = new ElementImpl( theDocImpl, "Base64" );
    dataElement.appendChild( base64Element );
    
    // Encode reports the count of valid output bytes in element 0 of this vector. Only that prefix
    // of the returned buffer is Base64 text, so the String is cut to i_numbytes.
    VnumBytes = new Vector( 1 );
    by_encoded = base64.Encode( m_by_bytes, VnumBytes );
    i_numbytes = ((Integer)VnumBytes.elementAt( 0 )).intValue();
    str_base64 = new String( by_encoded, 0, i_numbytes );
    DomUtil.addText( base64Element, str_base64 );
  }
  
  
  /**
   * Returns the binary data representation of this <tt>RufImageData</tt>.
   */
  public byte[] getBytes() {
    // Returns the stored array itself, so changing its contents changes this object's data.
    return m_by_bytes;
  }
  
  
  /**
   * Sets the binary data representation of this <tt>RufImageData</tt>.
   */
  public void setBytes( byte[] by_bytes ) {
    // The array is kept as given, including null. A null array makes Save write nothing.
    m_by_bytes = by_bytes;
  }
}
