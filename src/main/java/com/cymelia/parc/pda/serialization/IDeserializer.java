/*
 * Builds one object from one XML element: start, text chunks, values from finished children, end,
 * then getObject and getToken.
 */
package com.cymelia.parc.pda.serialization;

import org.xml.sax.Attributes;

public interface IDeserializer
{
    Object getObject();
    String getToken();

    void startElement (String namespaceURI, String sName,
            String qName, Attributes attrs);
    void endElement (String namespaceURI, String sName,
            String qName, Attributes attrs);
    void setValue(String token,Object value);
    void setContent(String s);
}
