/*
 * Registers the XML names and layout that XStream uses for the word, bounding-box and page
 * wrappers on the shared XStreamSerialization.xstream instance. Call xmlOutputSetupForTextObject
 * before writing or reading, or XStream falls back to its default class-based element names.
 */
package com.cymelia.parc.pda.tokens.xmlobjects;

import com.cymelia.parc.pda.serialization.XStreamSerialization;

public class XMLObjectsSetup {
    
    /**
     * Set on the first call so that later calls are no-ops and the aliases are registered only
     * once.
     */
    private static boolean is_setup = false;
    
    /** Creates a new instance of XMLObjectsSetup */
    public XMLObjectsSetup() {
    }
    
    public static void xmlOutputSetupForTextObject() {
        if (!is_setup) {
            is_setup = true;
            
            XStreamSerialization.xstream.alias("Word", XMLTextObject.class);
            // These fields are written as XML attributes of the element instead of as child
            // elements.
            XStreamSerialization.xstream.useAttributeFor(XMLTextObject.class, "text");
            XStreamSerialization.xstream.useAttributeFor(XMLTextObject.class, "orientation");
            XStreamSerialization.xstream.alias("CharAtrribute", XMLTextObject.XMLTextAttribute.class);
            
            XStreamSerialization.xstream.alias("BoundingBox", XMLBoundingBox.class);
            XStreamSerialization.xstream.useAttributeFor(XMLBoundingBox.class, "ulX");
            XStreamSerialization.xstream.useAttributeFor(XMLBoundingBox.class, "ulY");
            XStreamSerialization.xstream.useAttributeFor(XMLBoundingBox.class, "lrX");
            XStreamSerialization.xstream.useAttributeFor(XMLBoundingBox.class, "lrY");
            
            XStreamSerialization.xstream.alias("Page", XMLPage.class);
            
            // With an implicit collection, list items are written directly under the parent, with
            // no element wrapping the attributes or wordObjects list.
            XStreamSerialization.xstream.addImplicitCollection(XMLTextObject.class, "attributes");
            XStreamSerialization.xstream.addImplicitCollection(XMLPage.class, "wordObjects");
        }
    }
    
}
