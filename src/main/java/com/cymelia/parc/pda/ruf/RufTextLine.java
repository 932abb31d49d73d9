package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.StringTokenizer;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RUF text line element.<p>
 *
 * Its schema is:
 *   <pre>&lt; ELEMENT TextLine (Text, Chars?) >
 *&lt; ATTLIST TextLine
 *        Kind CDATA #IMPLIED
 *        xsi:type CDATA #IMPLIED
 *&gt;</pre>
 *
 * Kind may be one of: Bulleted, Underlined
 *
 * Note that all attributes are in the <root> element.
 */
public class RufTextLine extends RufText
{
    /**
     * Default constructor.
     *
     */
    public RufTextLine()
    {
        super();
    }

    /**
     * Constructor from a parsed RUF file. Calls Load().
     *
     * @param domElement           DOM Element to Load RufTextLine from
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public RufTextLine(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        super();

        // Null marks this TextLine element as the most specific one for the superclass chain.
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
    public void Load(Element domElement,
                     Element mostSpecificElement,
                     RufLoaderMap loaderMap) throws LoadingException
    {
        // Kind is a whitespace-separated list matched ignoring case; "underlined BULLETED" sets
        // both flags, and a repeated token is harmless. Any other token throws, possibly after an
        // earlier flag was already set.
        String str_kinds = DomUtil.getString(domElement, "Kind", false);
        // An absent or empty Kind leaves both flags unchanged, false on a new object.
        if(str_kinds != null && str_kinds.length() > 0)
        {
            StringTokenizer tokenizer = new StringTokenizer(str_kinds);
            while(tokenizer.hasMoreTokens())
            {
                String str_kind = tokenizer.nextToken();
                if(str_kind.equalsIgnoreCase("Bulleted")) m_b_bulleted = true;
                else if(str_kind.equalsIgnoreCase("Underlined")) m_b_underlined = true;
                else throw new LoadingException("Unknown TextLine kind " + str_kind, domElement);
            }
        }

        // Kind is parsed before the Text content, so a bad kind aborts the load before the
        // superclass reads anything.
        super.Load(DomUtil.getChild(domElement, "Text", true),
                   (mostSpecificElement == null)? domElement : mostSpecificElement,
                   loaderMap);

        // Chars is optional and trimmed; when absent the field keeps its previous value, null on a
        // new object.
        Element charsElement = DomUtil.getChild(domElement, "Chars", false);
        if(charsElement != null)
            m_str_chars = (DomUtil.getText(charsElement, 0, false)).trim();
    }

    /**
     * Saves this subclassed RufTextLine to a DOM element of a RUF file being
     * built. Calls Save in the <root> parent.
     *
     * @param  theDocImpl          DOM Document being saved to (can be used to create DOM Elements, etc.)
     * @param  partOfElement       DOM Element to save this object in
     * @param  i_level             indentation depth of this element
     * @exception  SavingException The SavingException
     */
    protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) throws SavingException
    {
        Element textLineElement = new ElementImpl(theDocImpl, "TextLine");
        partOfElement.appendChild(textLineElement);

        // The flags combine with a non-short-circuit or, same result as ||; with neither set no
        // Kind attribute is written.
        if(m_b_underlined|m_b_bulleted)
        {
            String str_kind = "";
            if(m_b_underlined) str_kind = "Underlined";
            // Both flags give "Underlined Bulleted"; one flag gives that word alone after the
            // trim. Load accepts either order, so the flags survive a round trip.
            if(m_b_bulleted) str_kind += " Bulleted";
            textLineElement.setAttribute("Kind", str_kind.trim());
        }

        // <root> fields saved in parent
        super.Save(theDocImpl, textLineElement, i_level + 1);

        // Chars is appended after super.Save so it follows the Text child, as the schema (Text,
        // Chars?) orders them. Null or empty chars write no element and reload as null.
        if(m_str_chars != null && m_str_chars.length() != 0)
        {
            Element charsElement = new ElementImpl(theDocImpl, "Chars");
            textLineElement.appendChild(charsElement);
            DomUtil.addText(charsElement, m_str_chars);
        }
    }


    //------------------//
    // Accessor methods //
    //--------------------------------------------------//

    /**
     * Get the chars for TextLine.
     */
    public String getChars()
    {
        return m_str_chars;
    }

    /**
     * Set TextLine chars
     *
     * @param str_chars New chars for TextLine
     */
    public void setChars(String str_chars)
    {
        // Stored as given; Load trims, so surrounding whitespace does not survive a save and
        // reload.
        m_str_chars = str_chars;
    }

    /**
     * Get the underlined property for TextLine.
     */
    public boolean getUnderlined()
    {
        return m_b_underlined;
    }

    /**
     * Set TextLine underlined
     *
     * @param b_underlined New b_underlined for TextLine
     */
    public void setUnderlined(boolean b_underlined)
    {
        m_b_underlined = b_underlined;
    }

    /**
     * Get the bulleted property for TextLine.
     */
    public boolean getBulleted()
    {
        return m_b_bulleted;
    }

    /**
     * Set TextLine bulleted
     *
     * @param b_bulleted New b_bulleted for TextLine
     */
    public void setBulleted(boolean b_bulleted)
    {
        m_b_bulleted = b_bulleted;
    }


    //------------//
    // Attributes //
    //--------------------------------------------------//

    /**
     * The text line's textual content.
     */
    private String m_str_chars;

    /** Is text line underlined? */
    private boolean m_b_underlined = false;

    /** Is text line bulleted? */
    private boolean m_b_bulleted = false;

    static final long serialVersionUID = 2157822408433404524L;
}
