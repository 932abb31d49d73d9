package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * Class RufArrow
 */
public class RufArrow extends RufMolecule {
  /**
   * Shaft and heads are not set by Load. They are filled in only by resolveIds, from the ids in
   * the Shaft, NorthHead and SouthHead attributes.
   */
  protected RufOpenLine m_shaft;
  protected RufArrowhead m_northHead;
  protected RufArrowhead m_southHead;
  static final long serialVersionUID = 260745721015932724L;

  /** Create a RufArrow from scratch.
   */
  public RufArrow () {
    //Nop, but needed semantics
  } /* RufArrow */


  /** Load a  RufArrow from a DOM Element.
   *
   * @param domElement, the DOMElement to load from
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are any of several loading problems
   *            loading this from the associated DOMElement
   */
  public RufArrow(Element domElement,
                  RufLoaderMap loaderMap)
         throws LoadingException {
    super();
    Load (domElement, null, loaderMap);
  } /* RufArrow */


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
    // Shaft is required. The id must name a RufOpenLine, or the cast throws ClassCastException.
    // Likewise, the head ids must name RufArrowheads.
    m_shaft = (RufOpenLine) DomUtil.getRoot(domElement, "Shaft", true, loaderMap);
    m_northHead = (RufArrowhead) DomUtil.getRoot(domElement, "NorthHead", false, loaderMap);
    m_southHead = (RufArrowhead) DomUtil.getRoot(domElement, "SouthHead", false, loaderMap);
    // Either head may be missing, but not both.
    if (m_northHead == null && m_southHead == null)
      throw new LoadingException("No heads on Arrow",
                           domElement);
    // Molecule data sits in a required Molecule child, the same child that Load reads.
    super.resolveIds(DomUtil.getChild (domElement, "Molecule", true), loaderMap);
  } /* resolveIds */


  /** Load the element and its children from a DOM tree.
   *
   * @param domElement, the DOMElement giving the definition of this RufArrow
   * @param mostSpecificElement, another DOMElement that has more specific information about this
   * @param loaderMap, a hash table of ids and corresponding Rufs
   * @exception LoadingException, to be thrown when there are any of several loading problems
   *            loading this from the associated DOMElement
   */
  public void Load (Element domElement,
                    Element mostSpecificElement,
                    RufLoaderMap loaderMap)
         throws LoadingException {
    // domElement itself stays the most specific element. Only the Molecule child is passed down as
    // the definition.
    super.Load(DomUtil.getChild (domElement, "Molecule", true),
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
    Element elArrow =
        new ElementImpl (theDocImpl, "Arrow");
    partOfElement.appendChild(elArrow);
    // These attribute names must match the ones read in resolveIds, or saved arrows will not load
    // back.
    if (m_shaft != null)
        elArrow.setAttribute("Shaft", m_shaft.getIdString());
    if (m_northHead != null)
        elArrow.setAttribute("NorthHead", m_northHead.getIdString());
    if (m_southHead != null)
        elArrow.setAttribute("SouthHead", m_southHead.getIdString());
    // The molecule data is written inside the Arrow element, one level deeper.
    super.Save (theDocImpl, elArrow, i_level+1);
  } /* Save */


  /** Return the RufOpenLine that is the shaft of this.
   *
   */
  public RufOpenLine getShaft() {
      return m_shaft;
  } /* getShaft */


  /** Set the shaft of this.
   *
   * @param shaft, the new shaft of this
   */
  public void setShaft (RufOpenLine shaft) {
      m_shaft = shaft;
  } /* setShaft */


  /** Return the RufArrowhead that is the north head of this.
   *
   */
  public RufArrowhead getNorthHead() {
      return m_northHead;
  } /* getNorthHead */


  /** Set the north headr of this.
   *
   * @param northHead, the new north head of this
   */
  public void setNorthHead (RufArrowhead northHead) {
      m_northHead = northHead;
  } /* setNorthHead */


  /** Return the RufArrowhead that is the south head of this.
   *
   */
  public RufArrowhead getSouthHead() {
      return m_southHead;
  } /* getSouthHead */


  /** Set the south headr of this.
   *
   * @param southHead, the new south head of this
   */
  public void setSouthHead (RufArrowhead southHead) {
      m_southHead = southHead;
  } /* setSouthHead */
}
