// Stand-in for the XMLBeans binding of the outside "OcrXmlFile" forms-OCR schema (tempuri namespace):
// <OcrXmlFile FormType="..."><OcrFields><OcrField Name="..."><Zone Left Top Width Height/></OcrField>
// ...</OcrFields></OcrXmlFile>, read through the DOM. Names match in any case and namespace; a value may
// be an attribute or a child element's text.
package org.tempuri.ocrXmlFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class OcrXmlFileDocument {
    private final OcrXmlFile file;

    private OcrXmlFileDocument(Element root) {
        file = new OcrXmlFile(root);
    }

    public OcrXmlFile getOcrXmlFile() {
        return file;
    }

    public static final class Factory {
        public static OcrXmlFileDocument parse(File f) throws XmlException, IOException {
            Element root;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                root = dbf.newDocumentBuilder().parse(f).getDocumentElement();
            } catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
                throw new XmlException(f + ": " + e.getMessage(), e);
            }
            if (!"OcrXmlFile".equalsIgnoreCase(root.getLocalName()))
                throw new XmlException(f + ": root element is " + root.getLocalName() + ", not OcrXmlFile");
            return new OcrXmlFileDocument(root);
        }
    }

    public static class OcrXmlFile {
        private final Element element;

        OcrXmlFile(Element element) { this.element = element; }

        public String getFormType() { return value(element, "FormType"); }

        /** The fields list; an absent one reads as empty. */
        public OcrFields getOcrFields() { return new OcrFields(children(element, "OcrFields")); }

        public static class OcrFields {
            private final List<Element> lists;

            OcrFields(List<Element> lists) { this.lists = lists; }

            public OcrXmlField[] getOcrFieldArray() {
                List<OcrXmlField> fields = new ArrayList<>();
                for (Element list : lists)
                    for (Element e : children(list, "OcrField", "OcrXmlField")) fields.add(new OcrXmlField(e));
                return fields.toArray(new OcrXmlField[0]);
            }
        }
    }

    /** Child elements with one of the local names, in any case. */
    static List<Element> children(Element parent, String... names) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                for (String name : names)
                    if (name.equalsIgnoreCase(n.getLocalName())) { list.add((Element) n); break; }
        return list;
    }

    /** The attribute, else the child element's text, of that name in any case; null when neither is there. */
    static String value(Element e, String name) {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            String local = a.getLocalName() != null ? a.getLocalName() : a.getName();
            if (name.equalsIgnoreCase(local)) return a.getValue();
        }
        List<Element> c = children(e, name);
        return c.isEmpty() ? null : c.get(0).getTextContent().trim();
    }
}
