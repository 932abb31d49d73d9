package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RUF Text Word element.<p>
 *
 * Its schema is:
 *   <pre>&lt; ELEMENT TextWord (Text, Chars?) >
 *&lt; ATTLIST TextWord
 *        xsi:type CDATA #IMPLIED
 *&gt;</pre>
 *
 * Note that all attributes are in the <root> element.
 */
public class RufTextWord extends RufText
{
    /**
     * Default constructor.
     *
     */
    public RufTextWord()
    {
        super();
    }

    /**
     * Constructor from a parsed RUF file. Calls Load().
     *
     * @param domElement           DOM Element to Load RufTextWord from
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public RufTextWord(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        super();

        // Null marks this TextWord element as the most specific one for the superclass chain.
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
        // Ids are resolved from the nested Text child; TextWord has no links of its own.
        super.resolveIds(DomUtil.getChild(domElement, "Text", true), loaderMap);
    }

    /**
     * Extends superclass Load(). Inits attributes from DOM element.<p>
     *
     * @param domElement           DOM Element that (corresponds to) the (subclassed) element to be Loaded
     * @param mostSpecificElement  DOM Element that (corresponds to) the most subclassed element of this object
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public void Load(Element domElement, Element mostSpecificElement, RufLoaderMap loaderMap) throws LoadingException
    {
        // Unlike TextLine, the superclass loads first and TextWord has no attributes of its own;
        // only the optional Chars child follows.
        super.Load(DomUtil.getChild(domElement, "Text", true),
                   (mostSpecificElement == null)? domElement : mostSpecificElement,
                   loaderMap);

        Element charsElement = DomUtil.getChild(domElement, "Chars", false);
        if(charsElement != null)
        {
            // Surrounding whitespace is trimmed; without a Chars child the field keeps its
            // previous value, null on a new object.
            m_str_chars = (DomUtil.getText(charsElement, 0, false)).trim();
        }
    }

    /**
     * Saves this subclassed RufTextWord to a DOM element of a RUF file being
     * built. Extends this method from superclass. Calls Save for superclass.
     *
     * @param  theDocImpl          DOM Document being saved to (can be used to create DOM Elements, etc.)
     * @param  partOfElement       DOM Element to save this object in
     * @param  i_level             indentation depth of this element
     * @exception  SavingException The SavingException
     */
    protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) throws SavingException
    {
        Element textWordElement = new ElementImpl(theDocImpl, "TextWord");
        // Attached before super.Save so the Text content nests inside TextWord, one level deeper.
        partOfElement.appendChild(textWordElement);

        // <root> fields saved in parent
        super.Save(theDocImpl, textWordElement, i_level + 1);

        // Chars is appended after the Text child written by super.Save, matching the schema order
        // (Text, Chars?). Null or empty chars write nothing and reload as null.
        if(m_str_chars != null && m_str_chars.length() != 0)
        {
            Element charsElement = new ElementImpl(theDocImpl, "Chars");
            textWordElement.appendChild(charsElement);
            DomUtil.addText(charsElement, m_str_chars);
        }
    }


    //------------------//
    // Accessor methods //
    //--------------------------------------------------//

    /**
     * Get TextWord's chars.
     */
    public String getChars()
    {
        return m_str_chars;
    }

    /**
     * Set TextWord's chars.
     *
     * @param str_chars New chars for TextWord
     */
    public void setChars(String str_chars)
    {
        // Stored untrimmed; Load trims, so leading or trailing whitespace is lost on reload.
        m_str_chars = str_chars;
    }


    //------------//
    // Attributes //
    //--------------------------------------------------//

    /**
     * The text word's textual content.
     */
    private String m_str_chars;

    static final long serialVersionUID = 6187085235275750790L;
}
