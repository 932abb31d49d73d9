// Stand-in for the XMLBeans binding of the outside "OcrXmlFile" forms-OCR schema: a field's zone
// (Left, Top, Width, Height); a missing value throws NumberFormatException.
package org.tempuri.ocrXmlFile;

import org.w3c.dom.Element;

public class Zone {
    private final Element element;

    Zone(Element element) { this.element = element; }

    public float getLeft() { return number("Left"); }
    public float getTop() { return number("Top"); }
    public float getWidth() { return number("Width"); }
    public float getHeight() { return number("Height"); }

    private float number(String name) {
        String v = OcrXmlFileDocument.value(element, name);
        if (v == null) throw new NumberFormatException("zone has no " + name);
        return Float.parseFloat(v.trim());
    }
}
