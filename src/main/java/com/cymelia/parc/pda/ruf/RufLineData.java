package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/** 
 * This class is used to represent data that appear within a <tt>DrawingTldData</tt>
 * section, namely, line data. The line data consists of the pen kind, the pen width, 
 * and the pen color.
 * 
 * <p>
 * <tt>RufLineData</tt> objects are created by the one-arg constructor
 * from the relevant part of a DOM tree, or by the default constructor. They can be
 * loaded with the <tt>{@link #Load(Element, Element, RufLoaderMap)}</tt> method. Their
 * element forward references must be resolved by the <tt>{@link #resolveIds(Element, RufLoaderMap)}</tt>
 * method.
 * 
 * <p>
 * Once created, <tt>RufLineData</tt> objects are loaded and have their element forward
 * references resolved, those objects that have ids can be given to a <tt>RufLoaderMap</tt>
 * if necessary for future forward reference resolution. Forward references may
 * be made to objects with ambiguous DTDs as long as the references contain enough
 * information in sub-elements or attributes to determine the more specific type
 * of the referenced element. <tt>RufRoot</tt>s may contain references to
 * any of their child <tt>RufTreeNode</tt>s, however they only contain references
 * to their parent <tt>RufTreeNode</tt>s on a voluntary basis.
 * 
 * <p>
 * Once loaded, <tt>RufLineData</tt> objects provide accessor methods to their
 * child tree nodes. Once instantiated, <tt>RufLineData</tt> objects can
 * be saved to DOM trees or Ruf XML file streams. When a <tt>RufRoot</tt> is
 * saved, its element forward references should be converted into an ID-based
 * system. The id of any element may be referenced before that element's
 * definition has appeared in the XML stream. ID strings that actually start
 * with integers are illegal so all IDs should be prefixed with underscores.
 * All ids are cacluated by the static <tt>getIdString( Object o )</tt>
 * method.
 * 
 * <p>
 * The DTD for a <tt>&lt;LineData&gt;</tt> element is:
 * <pre>
 * &lt;!ELEMENT LineData (Root)&gt;
 * &lt;!ATTLIST LineData
 *           Kind  ( solid | dashed ) #IMPLIED
 *           Width (%number;)         #REQUIRED
 *           Color (%string;)         #IMPLIED
 * </pre>
 * @see RufRoot
 */

public class RufLineData extends RufRoot {
  
  public RufLineData() {
  }
  
  
  /**
   * Creates a <tt>RufLineData</tt> object from the relevant
   * part of a DOM tree.
   * @see #Load( Element, Element, RufLoaderMap )
   */
  public RufLineData( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Load( domElement, null, loaderMap );
  }
  
  
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element rootElement;
    
    rootElement = DomUtil.getChild( domElement, "Root", true ); // NOTE: Single child named 'Root'
    super.resolveIds( rootElement, loaderMap );
  }
  
  
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    String str_kind;
    String str_color;
    Element rootElement;

    str_kind = DomUtil.getString( domElement, "Kind", false );
    // Kind is optional and defaults to solid when absent or empty. Any value other than solid or
    // dashed aborts the load.
    if( str_kind != null && str_kind.length() > 0 )
      if( str_kind.equals( "solid" ) )
        m_i_kind = sm_i_SOLID;
      else if( str_kind.equals( "dashed" ) )
        m_i_kind = sm_i_DASHED;
      else
        throw new LoadingException( "Unknown LineData kind " +  str_kind, domElement );
    else
      m_i_kind = sm_i_SOLID;

    // Width is required, unlike Kind and Color, and has no fallback.
    m_d_width = DomUtil.getDouble( domElement, "Width", true );
    
    str_color = DomUtil.getString( domElement, "Color", false );
    // An absent or empty Color falls back to black, the same as the field default.
    if( str_color != null && str_color.length() > 0 )
      m_str_color = str_color;
    else
      m_str_color = "black";

    
    // The RufRoot part comes from the single Root child, the same child that resolveIds reads.
    rootElement = DomUtil.getChild( domElement, "Root", true );
    super.Load( rootElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }

  
  protected void Save( DocumentImpl theDocImpl, Element partOfElement, int i_level ) throws SavingException {
    Element dataElement;
    
    dataElement = new ElementImpl( theDocImpl, "LineData" );
    partOfElement.appendChild( dataElement );

    // Kind
    if( m_i_kind == sm_i_SOLID )
      dataElement.setAttribute( "Kind", "solid" );
    else if( m_i_kind == sm_i_DASHED )
      dataElement.setAttribute( "Kind", "dashed" );

    // Width
    dataElement.setAttribute( "Width", Double.toString( m_d_width ) );

    // Color
    dataElement.setAttribute( "Color", m_str_color );
    
    super.Save( theDocImpl, dataElement, i_level + 1 );
  }
  
  // RufLineData accessors
  //
  public int getKind() {
    return m_i_kind;
  }
  
  public void setKind( int i_kind ) {
    m_i_kind = i_kind;
  }
  
  public double getWidth() {
    return m_d_width;
  }
  
  public void setWidth( double d_width ) {
    m_d_width = d_width;
  }
  
  public String getColor() {
    return m_str_color;
  }
  
  public void setColor( String str_color ) {
    m_str_color = str_color;
  }
  

  /**
   * These defaults match what Load uses when Kind or Color is missing. Width has a field default
   * of 1.0 but no load default.
   */
  private int m_i_kind = sm_i_SOLID;
  private double m_d_width = 1.0;
  private String m_str_color = "black";


  /**
   * Stored kind codes. Only these two values survive a Save and Load round trip by name.
   */
  public static final int sm_i_SOLID = 0;
  public static final int sm_i_DASHED = 1;
  
  
  static final long serialVersionUID = -7785823936818039165L;
}
