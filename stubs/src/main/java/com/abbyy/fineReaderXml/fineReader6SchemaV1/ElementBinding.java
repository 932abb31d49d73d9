// Part of the stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): the DOM
// element a bound type reads, and the lookups by local name that the bound types share.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class ElementBinding {
    protected final Element element;

    protected ElementBinding(Element element) {
        this.element = element;
    }

    public Node getDomNode() {
        return element;
    }

    /** The root element of an XML file, which must be named rootName (any namespace). */
    static Element parseRoot(File file, String rootName) throws XmlException, IOException {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            root = f.newDocumentBuilder().parse(file).getDocumentElement();
        } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
            throw new XmlException(file + ": " + e.getMessage(), e);
        }
        if (!rootName.equals(root.getLocalName()))
            throw new XmlException(file + ": root element is " + root.getLocalName() + ", not " + rootName);
        return root;
    }

    protected String attribute(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    protected boolean booleanAttribute(String name) {
        String v = attribute(name);
        return v != null && (v.trim().equals("true") || v.trim().equals("1"));
    }

    protected BigInteger integerAttribute(String name) {
        String v = attribute(name);
        return v == null ? null : new BigInteger(v.trim());
    }

    /** The child elements with the given local name, bound by make. */
    protected <T> T[] children(String name, Function<Element, T> make, IntFunction<T[]> array) {
        List<T> list = new ArrayList<>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName())) list.add(make.apply((Element) n));
        return list.toArray(array.apply(0));
    }
}
