package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Class RufAlternative
 */
public class RufAlternative extends RufTreeNode {
  static final long serialVersionUID = 8584958228779982195L;

  /** Create a RufAlternative from scratch.
   */
  public RufAlternative() {
    //Nop, but needed semantics
  } /* RufAlternative */


  /** Load a  RufAlternative from a DOMElement.
   *
   * @param domElement, the DOMElement to load from
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are problems loading this from the
   *            assocciated DOMElement
   */
  public RufAlternative(Element domElement,
                        RufLoaderMap loaderMap)
         throws LoadingException {
    super();
    // With no more specific element, Load uses domElement for both roles.
    Load(domElement, null, loaderMap);
  } /* RufAlternative */


  /** Resolve the element and its children. Replace ids with pointers to the
   *  associated RufTreeNodes.
   *
   * @param domElement, the DOMElement to load from
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are any of several loading problems
   *            loading this from the associated DOMElement
   */
  public void resolveIds(Element  domElement,
                         RufLoaderMap loaderMap)
         throws LoadingException {
    super.resolveIds(domElement, loaderMap);
  } /* resolveIds */


  /** Load the element and its children from a DOM tree.
   *
   * @param domElement, the DOMElement whose children are children of this RufAlternatives's constituent RufTreeNode
   * @param mostSpecificElement, another DOMElement containing more specific info for loading this
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are any of several loading problems
   *            loading this from the associated DOMElement
   */
  public void Load (Element domElement,
                    Element mostSpecificElement,
                    RufLoaderMap loaderMap)
         throws LoadingException {
    // The base class loads first. Each Choice child then becomes a RufChoice with this as its
    // parent, added in document order.
    super.Load(domElement, (mostSpecificElement == null ? domElement : mostSpecificElement), loaderMap);
    Vector choices = DomUtil.getNamedChildren(domElement, "Choice");
    Enumeration enm = choices.elements();
    while (enm.hasMoreElements())
        addConstituent(new RufChoice((Element) enm.nextElement(), loaderMap, this));
  } /* Load */


  /** Save the element and its children to a DOM tree.
   *
   * @param theDocImpl, the DOMDocumnent associated with this Ruf
   * @param partOfElement, the DOMElement that may become the parent of the DOMElement that
   *         this will save to
   * @param i_level, how many generations this RufRoot is from the top of its RufTree
   * @exception SavingException, to be thrown when there are any of several saving problems
   *            saving to the associated DOMElement
   */
  protected void Save(DocumentImpl theDocImpl,
                      Element  partOfElement,
                      int i_level)
            throws SavingException {

        // With no constituents, no Alternative element is written at all.
        if (getConstituents() == null)
            return;

        // The element is appended first so that both the base data and the choices are written
        // inside it, one level deeper.
        Element constituentElement = new ElementImpl(theDocImpl, "Alternative");
        partOfElement.appendChild(constituentElement);

        super.Save(theDocImpl, constituentElement, i_level + 1);
        Enumeration enm = getConstituents().elements();
        // Every constituent must be a RufChoice, or this cast throws ClassCastException.
        while (enm.hasMoreElements())
            ((RufChoice) enm.nextElement()).Save(theDocImpl, constituentElement, i_level + 1);
  } /* Save */

}
