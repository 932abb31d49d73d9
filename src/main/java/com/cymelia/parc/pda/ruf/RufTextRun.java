package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RUF Text Run element.<p>
 *
 * Its schema is:
 *   <pre>&lt; ELEMENT TextRun (Text) >
 *&lt; ATTLIST TextRun
 *        xsi:type CDATA #IMPLIED
 *&gt;</pre>
 *
 * Note that all attributes are in the <root> element.
 */
public class RufTextRun extends RufText
{
    /**
     * Default constructor.
     *
     */
    public RufTextRun()
    {
        super();
    }

    /**
     * Constructor from a parsed RUF file. Calls Load().
     *
     * @param domElement           DOM Element to Load RufTextRun from
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public RufTextRun(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        super();

        // Null marks this TextRun element as the most specific one for the superclass chain.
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
        // Ids are resolved from the nested Text child; TextRun has no links of its own.
        super.resolveIds(DomUtil.getChild(domElement, "Text", true), loaderMap);
    }

    /**
     * Extends superclass Load(). Inits attributes from DOM element.<p>
     *
     * Loads the required child Text element.
     *
     * @param domElement           DOM Element that (corresponds to) the (subclassed) element to be Loaded
     * @param mostSpecificElement  DOM Element that (corresponds to) the most subclassed element of this object
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap) throws LoadingException
    {
        // Keeps a subclass's element as most specific; only a direct load substitutes this TextRun
        // element. The superclass reads the Text child, which the schema requires.
        super.Load(DomUtil.getChild(domElement, "Text", true),
                   (mostSpecificElement == null)? domElement : mostSpecificElement,
                   loaderMap);
    }

    /**
     * Saves this subclassed RufTextRun to a DOM element of a RUF file being
     * built. Extends this method from superclass. Calls Save for superclass.
     *
     * @param  theDocImpl          DOM Document being saved to (can be used to create DOM Elements, etc.)
     * @param  partOfElement       DOM Element to save this object in
     * @param  i_level             indentation depth of this element
     * @exception  SavingException The SavingException
     */
    protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) throws SavingException
    {
        Element textRunElement = new ElementImpl(theDocImpl, "TextRun");
        // Attached before super.Save so the superclass writes the Text content inside TextRun, one
        // indentation level deeper.
        partOfElement.appendChild(textRunElement);

        // <root> fields saved in root parent
        super.Save(theDocImpl, textRunElement, i_level + 1);
    }

    static final long serialVersionUID = 3259009040931513705L;
}
