package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Adds width and height to a molecule. Both are stored as required attributes on the Text element,
 * while the molecule content goes in its Molecule child.
 */
public abstract class RufText extends RufMolecule {
  // serialVersionUID for serialization
  static final long serialVersionUID = 1066058966475701496L;

  public void resolveIds(Element domElement, RufLoaderMap loaderMap)
      throws LoadingException {
    super.resolveIds(DomUtil.getChild(domElement, "Molecule", true), loaderMap);
  }

  public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap)
      throws LoadingException
  {
    // Width and Height are required on the outer element and are read before the parent loads the
    // Molecule child.
    m_d_width = DomUtil.getDouble(domElement, "Width", true);
    m_d_height = DomUtil.getDouble(domElement, "Height", true);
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

    Element textElement = new ElementImpl(theDocImpl, "Text");
    partOfElement.appendChild(textElement);
    // These attributes are what Load reads back with getDouble.
    textElement.setAttribute("Width", Double.toString(m_d_width));
    textElement.setAttribute("Height", Double.toString(m_d_height));
    super.Save(theDocImpl, textElement, i_level+1);
  }

  /**
   * Get the width of our text
   *
   * @return width
   */
  public double getWidth() {
    return m_d_width;
  }

  /**
   * Set the width of our text.
   * @param d_width width
   */
  public void setWidth(double d_width) {
    m_d_width = d_width;
  }

  /**
   * Get the height of our text
   *
   * @return height
   */
  public double getHeight() {
    return m_d_height;
  }

  /**
   * Set the height of our text
   *
   * @param d_height height
   */
  public void setHeight(double d_height) {
    m_d_height = d_height;
  }


  /** Width of text component, in pixel    */
  protected double m_d_width = -1.0;

  /** Height of text component, in pixel    */
  protected double m_d_height = -1.0;
}
