/*
 * Default deserializer that records an element's qualified name as its token and gathers its text
 * into a string, ignoring values from child elements.
 */
package com.cymelia.parc.pda.serialization;

import org.xml.sax.Attributes;

public class BaseDeserializer implements IDeserializer {
    private String mToken;
    private String mContent;
    
    public Object getObject() {
        return mContent;
    }
    public String getToken() {
        return mToken;
    }
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) {
        // Content is reset here, so the text from one element never carries into the next.
        mToken= qName; mContent= "";
    }
    public void endElement(String namespaceURI, String sName, String qName, Attributes attrs) {
    }
    public void setValue(String token,Object value) {
    }
    public void setContent(String s) {
        // SAX may deliver one element's text in several chunks, so each chunk is appended.
        mContent+= s;
    }
}
