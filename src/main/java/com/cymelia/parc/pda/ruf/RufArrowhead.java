package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Class RufArrowhead
 */
public class RufArrowhead extends RufSymbol {
  static final long serialVersionUID = 7068526250359601337L;

  /** Create a RufArrowhead from scratch.
   */
  public RufArrowhead () {
    //Nop, but needed semantics
  } /* RufArrowhead */


  /** Load a  RufArrowhead from a DOMElement.
   *
   * @param domElement, the DOMElement to load from
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are any of several loading problems
   *            loading this from the associated DOMElement
   */
  public RufArrowhead (Element domElement,
                       RufLoaderMap loaderMap)
         throws LoadingException {
    super();
    Load (domElement, null, loaderMap);
  } /* RufArrowhead */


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
    // The symbol data is kept in a required Symbol child. Load reads the same child, so both must
    // agree.
    super.resolveIds(DomUtil.getChild (domElement, "Symbol", true), loaderMap);
  } /* resolveIds */


  /** Load the element and its children from a DOM tree.
   *
   * @param domElement, the DOMElement giving the definition of this RufArrowhead
   * @param mostSpecificElement, another DOMElement that has more specific information about this
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are any of several loading problems
   *            loading this from the associated DOMElement
   */
  public void Load (Element domElement,
                    Element mostSpecificElement,
                    RufLoaderMap loaderMap)
         throws LoadingException {
    // The Arrowhead element itself remains the most specific element. The Symbol child supplies
    // the definition.
    super.Load(DomUtil.getChild (domElement, "Symbol", true),
               (mostSpecificElement == null ? domElement : mostSpecificElement),
               loaderMap);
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
  protected void Save (DocumentImpl theDocImpl,
                       Element  partOfElement,
                       int i_level)
            throws SavingException {
    Element elArrowhead =
        new ElementImpl (theDocImpl, "Arrowhead");
    partOfElement.appendChild(elArrowhead);
    // Appended before the base save, so the symbol data lands inside the Arrowhead element.
    super.Save (theDocImpl, elArrowhead, i_level+1);
  } /* Save */
}
