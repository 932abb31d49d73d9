/*
 * Builds objects from a SAX parse by keeping one deserializer per open element. On each start tag
 * it gets a new deserializer for the tag name from the context, starts it and pushes it. Text goes
 * to the deserializer on top of the stack. On each end tag it pops and ends that deserializer,
 * takes its token and object, and passes them to the new top, which belongs to the parent element.
 * m_curDser holds the last deserializer started or finished, so after the root closes it gives
 * access to the root's object.
 */
package com.cymelia.parc.pda.serialization;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PdaSAXHandler
extends DefaultHandler
{
    // Tokens
    static public String m_debug_string;

    /**
     * Element tag names; a tag only gets a special deserializer when a class is registered under
     * the same string in dserCtx.
     */
    static public String sDocInfo			= "DEWSessionInfo";
    static public String sCategory		= "Category";
    static public String sDataField		= "DataField";
    static public String sROIDataValue	= "ROIDataValue";
    static public String sTextFieldDataValue= "TextFieldDataValue";
    static public String sIATRegistration	= "IATRegistration";
    static public String sIATRegistrationMark	= "IATRegistrationMark";
    static public String sIATIndicator	= "IATIndicatorModel";
    static public String sTextFieldIndicator	= "TextFieldIndicatorModel";
    static public String sTextBundle		= "TextBundle";
    static public String sTextObject		= "TextObject";
    static public String sBitmapObject	= "BitmapObject";
    static public String sPreprocessingOption	= "PreprocessingOption";
    static public String sTextLine		= "TextLine";
    static public String sTextColumn	= "TextColumn";
    static public String sHausdorffSetting = "HausdorffSetting";
    static public String sTextFieldDataSetting = "TextFieldDataSetting";
    static public String sInnerRectangle		= "InnerRectangle";
    static public String sSearchRectangle		= "SearchRectangle";
    static public String sBoundingRectangle		= "BoundingRectangle";
    static public String sBoundingBox		= "BoundingBox";
    static public String sReferencePoint		= "ReferencePoint";
    static public String sPNG 			= "PNG";

    /**
     * Used for the whole parse; register deserializers before parsing, because one is created at
     * each start tag.
     */
    public DeserializationContext dserCtx=
        new DeserializationContext();

    public IDeserializer m_curDser= null;
    //
    ///////////////////////////////////////////////////////////////////////
    // SAX Parser methods
    ///////////////////////////////////////////////////////////////////////
    public void startDocument()
    throws SAXException
    {
    }

    public void endDocument()
    throws SAXException
    {
    }

    public void startElement (String namespaceURI, String sName, // simple name
            String qName,				 // qualified name
            Attributes attrs)
    throws SAXException
    {
        IDeserializer dser;
        try {
            // A failed lookup, such as a registered class that cannot be instantiated, becomes a
            // SAXException that keeps only the message.
            dser= dserCtx.getDeserializer(qName);
            m_curDser= dser;
        } catch (Exception e) {
            throw new SAXException(e.getLocalizedMessage());
        }
        // The deserializer is started before it is pushed, so it has its attributes before any
        // text or child value reaches it.
        dser.startElement(namespaceURI,sName,qName,attrs);
        dserCtx.pushDeserializer(dser);
    }

    public void endElement (String namespaceURI, String sName, // simple name
            String qName			  // qualified name
    )
    throws SAXException 
    {
        IDeserializer dser;
        Object value;
        String token;

        dser= dserCtx.popDeserializer();
        // SAX gives no attributes at an end tag, so null is passed.
        dser.endElement(namespaceURI,sName,qName,null);
        token= dser.getToken();
        m_curDser= dser;
        value= dser.getObject();
        // hand the finished element's value to its parent
        dser= dserCtx.getDeserializer();
        // After the root element the stack is empty, and its value is kept only through m_curDser.
        if (dser != null)
            dser.setValue(token,value);
    } //end end element

    public IDeserializer getCurDser() {
        return m_curDser;
    }

    public void characters (char buf [], int offset, int len) {
        String s= new String(buf, offset, len);
        IDeserializer dser= dserCtx.getDeserializer();
        // Whitespace between child elements also arrives here and is given to the enclosing
        // element's deserializer.
        dser.setContent(s);
    }

    /**
     * Creates a new instance for the name instead of reading the stack; on failure it prints the
     * trace and returns null.
     */
    public IDeserializer getDeserByName(String name) {
        try {
            return dserCtx.getDeserializer(name);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
