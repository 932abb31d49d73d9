/*
 * Holds the position, orientation and ScaleLoc value shared by item subclasses, and moves them
 * between fields and the X, Y, Orientation and ScaleLoc attributes of an Item element. Subclasses
 * find the Item child of their own element and pass it here. Unlike them, this class hands that
 * same element, not a child, to the tree node superclass for loading and ID resolution. Save
 * creates the Item element and gives it to the superclass as the parent to write into.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public abstract class RufItem extends RufTreeNode {
  
  
  public RufItem() {
  }
  
  
  public void resolveIds( Element domElement, RufLoaderMap loaderMap ) throws LoadingException {
    super.resolveIds( domElement, loaderMap );
  }
  
  
  public void Load( Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap ) throws LoadingException {
    m_d_x = DomUtil.getDouble( domElement, "X", true );
    m_d_y = DomUtil.getDouble( domElement, "Y", true );
    m_d_orientation = DomUtil.getDouble( domElement, "Orientation", true );
    m_d_scaleLoc = DomUtil.getDouble( domElement, "ScaleLoc", true );
    // When a subclass calls this, mostSpecificElement is already set to the subclass's outer
    // element; only a direct call with null makes the Item element itself the most specific.
    super.Load( domElement, mostSpecificElement == null ? domElement : mostSpecificElement, loaderMap );
  }

  
  protected void Save( DocumentImpl theDocImpl, Element partofElement, int i_level ) throws SavingException {
    Element itemElement;
    
    itemElement = new ElementImpl( theDocImpl, "Item" );
    partofElement.appendChild( itemElement );

    // X
    itemElement.setAttribute( "X", Double.toString( m_d_x ) );

    // Y
    itemElement.setAttribute( "Y", Double.toString( m_d_y ) );

    // Orientation
    itemElement.setAttribute( "Orientation", Double.toString( m_d_orientation ) );

    // ScaleLoc
    itemElement.setAttribute( "ScaleLoc", Double.toString( m_d_scaleLoc ) );
    
    super.Save( theDocImpl, itemElement, i_level + 1 );
  }
  
  
  // RufItem accessors
  //
  public double getX() {
    return m_d_x;
  }
  
  public void setX( double d_x ) {
    m_d_x =d_x;
  }
  
  public double getY() {
    return m_d_y;
  }
  
  public void setY( double d_y ) {
    m_d_y = d_y;
  }

  public double getOrientation() {
    return m_d_orientation;
  }
  
  public void setOrientation( double d_orientation ) {
    m_d_orientation = d_orientation;
  }

  public double getScaleLoc() {
    return m_d_scaleLoc;
  }
  
  public void setScaleLoc( double d_scaleLoc ) {
    m_d_scaleLoc = d_scaleLoc;
  }


  /**
   * All four start at -1 until Load or a setter sets them.
   */
  protected double m_d_x = -1;
  protected double m_d_y = -1;
  protected double m_d_orientation = -1;
  protected double m_d_scaleLoc = -1;


  static final long serialVersionUID = -1976298022605766756L;
}
