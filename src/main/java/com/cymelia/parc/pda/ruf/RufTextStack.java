package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

/**
 * RUF text stack element.<p>
 *
 * Its schema is:
 *   <pre>&lt; ELEMENT TextStack (Text) >
 *&lt; ATTLIST TextStack
 *        LineHeight CDATA #REQUIRED
 *        LineSpacing CDATA #REQUIRED
 *        Justification (none | left | right | center | justify ) #IMPLIED
 *        Indentation NMTOKENS #IMPLIED
 *        xsi:type CDATA #IMPLIED
 *&gt;</pre>
 *
 * Note that all attributes are in the <root> element.
 */
public class RufTextStack extends RufText
{
    /**
     * Default constructor.
     *
     */
    public RufTextStack()
    {
        super();
    }

    /**
     * Constructor from a parsed RUF file. Calls Load().
     *
     * @param domElement           DOM Element to Load RufTextStack from
     * @param loaderMap            The LoaderMap of Id's to objects
     * @exception  LoadingException The LoadingException
     */
    public RufTextStack(Element domElement, RufLoaderMap loaderMap) throws LoadingException
    {
        super();

        // Null marks this TextStack element as the most specific one for the superclass chain.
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
        // required
        m_d_lineHeight = DomUtil.getDouble(domElement, "LineHeight", true);

        // required
        m_d_lineSpacing = DomUtil.getDouble(domElement, "LineSpacing", true);

        // optional
        String str_justification = DomUtil.getString(domElement, "Justification", false);
        // Justification is matched case-sensitively; a value outside the five names, or an absent
        // or empty attribute, leaves the current value, sm_i_NONE on a new object.
        if(str_justification != null && str_justification.length() > 0)
        {
            if(str_justification.equals("none")) m_i_justification = sm_i_NONE;
            else if(str_justification.equals("left")) m_i_justification = sm_i_LEFT;
            else if(str_justification.equals("right")) m_i_justification = sm_i_RIGHT;
            else if(str_justification.equals("center")) m_i_justification = sm_i_CENTER;
            else if(str_justification.equals("justify")) m_i_justification = sm_i_JUSTIFY;
        }

        // optional
        String str_indents = DomUtil.getString(domElement, "Indentation", false);
        // Absent or empty Indentation leaves m_indents as it was, null on a new object; otherwise
        // the vector is replaced, not merged.
        if(str_indents != null && str_indents.length() > 0)
        {
            // Capacity estimate: n integer tokens need at least 2n-1 characters, so length/2+1 is
            // never below the count. "10 20 30" has length 8, capacity 5, three values.
            m_indents = new Vector<Integer>((str_indents.length()/2) + 1);
            StringTokenizer tokenizer = new StringTokenizer(str_indents);
            while(tokenizer.hasMoreTokens())
            {
                String str_in = tokenizer.nextToken();
                // Integer.valueOf throws NumberFormatException, not LoadingException, for a token
                // such as "1.5"; indents parsed before it stay in the new vector.
                m_indents.addElement(Integer.valueOf(str_in));
            }
        }

        // Load contents ...
        super.Load(DomUtil.getChild(domElement, "Text", true),
                   (mostSpecificElement == null)? domElement : mostSpecificElement,
                   loaderMap);
    }

    /**
     * Saves this subclassed RufTextStack to a DOM element of a RUF file being
     * built. Extends this method from superclass. Calls Save for superclass.
     *
     * @param  theDocImpl          DOM Document being saved to (can be used to create DOM Elements, etc.)
     * @param  partOfElement       DOM Element to save this object in
     * @param  i_level             indentation depth of this element
     * @exception  SavingException The SavingException
     */
    protected void Save(DocumentImpl theDocImpl, Element partOfElement, int i_level) throws SavingException
    {
        Element textStackElement = new ElementImpl(theDocImpl, "TextStack");
        // Attributes are set before super.Save; the Text content goes inside TextStack, one level
        // deeper.
        partOfElement.appendChild(textStackElement);

        // required LineHeight
        textStackElement.setAttribute("LineHeight", Double.toString(m_d_lineHeight));

        // required LineSpacing
        textStackElement.setAttribute("LineSpacing", Double.toString(m_d_lineSpacing));

        // optional Justification
        String str_justification = null;
        // No default case: a justification outside 0 to 4 writes no attribute, and a fresh load
        // then yields sm_i_NONE. sm_i_NONE itself is written explicitly as "none".
        switch(m_i_justification)
        {
        case sm_i_NONE: str_justification = "none"; break;
        case sm_i_LEFT: str_justification = "left"; break;
        case sm_i_RIGHT: str_justification = "right"; break;
        case sm_i_CENTER: str_justification = "center"; break;
        case sm_i_JUSTIFY: str_justification = "justify"; break;
        }
        if(str_justification != null)
            textStackElement.setAttribute("Justification", str_justification);

        // optional Indentation
        if(m_indents != null && m_indents.size() > 0)
        {
            String str_indents = "";
            // Elements are cast to Integer, so a vector given to setIndents must hold only
            // Integers. Indents 0, 5 and 10 are written as "0 5 10".
            for(Enumeration enumerator = m_indents.elements(); enumerator.hasMoreElements(); )
            {
                Integer i_indent = (Integer)enumerator.nextElement();
                str_indents += (i_indent.toString() + " ");
            }
            textStackElement.setAttribute("Indentation", str_indents.trim());
        }

        // <root> fields saved in parent
        super.Save(theDocImpl, textStackElement, i_level + 1);
    }


    //------------------//
    // Accessor methods //
    //--------------------------------------------------//

    /**
     * Accessor - returns line (glyph) height.
     */
    public double getLineHeight()
    {
        // Returns -1.0 on an object neither loaded nor set.
        return m_d_lineHeight;
    }

    /**
     * Mutator - sets line (glyph) height.
     *
     * @param d_lineHeight Line (glyph) height
     */
    public void setLineHeight(double d_lineHeight)
    {
        m_d_lineHeight = d_lineHeight;
    }

    /**
     * Accessor - returns line spacing amount.
     */
    public double getLineSpacing()
    {
        return m_d_lineSpacing;
    }

    /**
     * Mutator - sets line spacing amount.
     *
     * @param d_lineSpacing Line spacing amount
     */
    public void setLineSpacing(double d_lineSpacing)
    {
        m_d_lineSpacing = d_lineSpacing;
    }

    /**
     * Accessor - returns justification.
     *
     * @return an int representing justification
     */
    public int getJustification()
    {
        return m_i_justification;
    }

    /**
     * Mutator - sets justification.
     *
     * @param i_justification An integer representing justification
     */
    public void setJustification(int i_justification)
    {
        // No range check; Save writes only the values 0 to 4.
        m_i_justification = i_justification;
    }

    /**
     * Accessor - returns vector of indentation amounts.
     *
     * @return vector of indentations each level
     */
    public Vector getIndents()
    {
        // Returns the live vector; changes to it alter what Save writes.
        return m_indents;
    }

    /**
     * Mutator - sets indentation amounts.
     *
     * @param indents Vector of indentations each level
     */
    public void setIndents(Vector indents)
    {
        m_indents = indents;
    }


    //------------//
    // Attributes //
    //--------------------------------------------------//

    /** The line (glyph) height. */
    protected double m_d_lineHeight = -1.0;

    /** Inter line spacing amount. */
    protected double m_d_lineSpacing = -1.0;

    /** Justification. */
    protected int m_i_justification = sm_i_NONE;

    /** Vector of indentations each level. */
    protected Vector m_indents;


    //-----------//
    // Constants //
    //--------------------------------------------------//

    /** Values for m_i_justification. */
    public final static int sm_i_NONE = 0;
    /**
     * These are case labels in Save and must stay distinct constants; Load maps the schema names
     * onto them.
     */
    public final static int sm_i_LEFT = 1;
    public final static int sm_i_RIGHT = 2;
    public final static int sm_i_CENTER = 3;
    public final static int sm_i_JUSTIFY = 4;

    static final long serialVersionUID = -4407045154053729998L;

}
