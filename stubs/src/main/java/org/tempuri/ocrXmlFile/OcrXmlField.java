// Stand-in for the XMLBeans binding of the outside "OcrXmlFile" forms-OCR schema: one field, with a
// name and an optional zone (see OcrXmlFileDocument).
package org.tempuri.ocrXmlFile;

import java.util.List;
import org.w3c.dom.Element;

public class OcrXmlField {
    private final Element element;

    OcrXmlField(Element element) { this.element = element; }

    public String getName() { return OcrXmlFileDocument.value(element, "Name"); }

    /** The field's zone, or null when it has none. */
    public Zone getZone() {
        List<Element> zones = OcrXmlFileDocument.children(element, "Zone");
        return zones.isEmpty() ? null : new Zone(zones.get(0));
    }
}
