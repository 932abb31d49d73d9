/*
 * Maps an ellipse's major and minor axis lengths to and from an Ellipse XML element that holds its
 * superclass data inside it. Load reads the two axes as attributes of the given element, then
 * hands the ClosedLineGraphic child to the superclass Load. resolveIds follows the same child, and
 * Save builds the mirror shape: an Ellipse element whose ClosedLineGraphic part is written by the
 * superclass Save.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public class RufEllipse extends RufClosedLineGraphic {
  
  public RufEllipse() {
  }
  
  /**
   * Creates a <tt>RufEllipse</tt> object from the relevant
   * parts of a DOM tree.
   * @see #Load( Element, Element, RufLoaderMap )
   */
  public RufEllipse( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Load( domElement, null, loaderMap );
  }
  
  
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element closedLineGElement;
    
    closedLineGElement = DomUtil.getChild( domElement, "ClosedLineGraphic", true );
    super.resolveIds( closedLineGElement, loaderMap );
  }

  
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    Element closedLineGElement;
    
    m_d_majorAxis = DomUtil.getDouble( domElement, "MajorAxis", true );
    m_d_minorAxis = DomUtil.getDouble( domElement, "MinorAxis", true );
    
    closedLineGElement = DomUtil.getChild( domElement, "ClosedLineGraphic", true );
    // The outermost call passes null, so the Ellipse element becomes the most specific element and
    // is carried unchanged down every superclass Load.
    super.Load( closedLineGElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }

  
  protected void Save( DocumentImpl theDocImpl, Element partOfElement, int i_level ) throws SavingException {
    Element elipElement;
    
    elipElement = new ElementImpl( theDocImpl, "Ellipse" );
    partOfElement.appendChild( elipElement );
    
    // MajorAxis
    elipElement.setAttribute( "MajorAxis", Double.toString( m_d_majorAxis ) );
    
    // MinorAxis
    elipElement.setAttribute( "MinorAxis", Double.toString( m_d_minorAxis ) );

    // Passing elipElement as the parent puts the superclass output inside Ellipse, the same
    // nesting Load expects when it looks up the ClosedLineGraphic child.
    super.Save( theDocImpl, elipElement, i_level + 1 );
  }
  
  
  // RufEllipse accessors
  //
  public double getMajorAxis() {
    return m_d_majorAxis;
  }
  
  public void setMajorAxis( double d_majorAxis ) {
    m_d_majorAxis = d_majorAxis;
  }
  
  public double getMinorAxis() {
    return m_d_minorAxis;
  }
  
  public void setMinorAxis( double d_minorAxis ) {
    m_d_minorAxis = d_minorAxis;
  }


  /**
   * Both axes stay -1 until Load or a setter replaces them, and Save writes whatever value they
   * hold.
   */
  protected double m_d_majorAxis = -1;
  protected double m_d_minorAxis = -1;


  static final long serialVersionUID = 7424148762174142619L;
}
