package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RUF text group element.<p>
 *
 * Its schema is:
 *   <pre>&lt; ELEMENT TextGroup (Text) >
 *&lt; ATTLIST TextGroup
 *        xsi:type CDATA #IMPLIED
 *&gt;</pre>
 *
 * Note that all attributes are in the <root> element.
 */
public class RufTextGroup extends RufText
{
    /**
     * Default constructor.
     */
    public RufTextGroup()
    {
        super();
    }

    /**
     * Constructor from a parsed RUF file. Calls Load().
     *
     * @param domElement           DOM Element to Load RufTextGroup from
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public RufTextGroup(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        super();

        // Passing null makes Load treat this TextGroup element as the most specific element, which
        // it forwards up the superclass chain.
        Load(domElement, null, loaderMap);
    }

    /**
     * Sets up links between RufRoot objects.
     *
     * @param domElement           DOM Element that (corresponds to) the (subclassed) element to be Loaded
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public void resolveIds(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        // Ids are resolved from the nested Text child, not from the TextGroup element; TextGroup
        // adds no links of its own.
        super.resolveIds(DomUtil.getChild(domElement, "Text", true), loaderMap);
    }

    /**
     * <root> fields are initialized in root parent.
     *
     * @param domElement           DOM Element that (corresponds to) the (subclassed) element to be Loaded
     * @param mostSpecificElement  DOM Element that (corresponds to) the most subclassed element of this object
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap) throws LoadingException
    {
        // A subclass that already passed its own element keeps it as the most specific one; only a
        // direct load substitutes this element.
        super.Load(DomUtil.getChild(domElement, "Text", true),
                   (mostSpecificElement == null)? domElement : mostSpecificElement,
                   loaderMap);
    }

    /**
     * Saves this subclassed RufTextGroup to a DOM element of a RUF file being
     * built. Calls Save for superclass.
     *
     * @param  theDocImpl          DOM Document being saved to (can be used to create DOM Elements, etc.)
     * @param  partOfElement       DOM Element to save this object in
     * @param  i_level             indentation depth of this element
     * @exception  SavingException The SavingException
     */
    protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) throws SavingException
    {
        Element textGroupElement = new ElementImpl(theDocImpl, "TextGroup");
        // The element is attached before super.Save so the Text content written by the superclass
        // nests inside TextGroup, one indentation level deeper.
        partOfElement.appendChild(textGroupElement);

        // <root> fields saved in root parent
        super.Save(theDocImpl, textGroupElement, i_level + 1);
    }

    static final long serialVersionUID = -1956127124287265669L;
}
