// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a parsed FineReader XML
// file, <document><page><block .../>...</page>...</document>, read through the DOM.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import java.io.File;
import java.io.IOException;
import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Element;

public class DocumentDocument {
    private final Document document;

    private DocumentDocument(Element root) {
        document = new Document(root);
    }

    public Document getDocument() {
        return document;
    }

    public static final class Factory {
        public static DocumentDocument parse(File file) throws XmlException, IOException {
            return new DocumentDocument(ElementBinding.parseRoot(file, "document"));
        }
    }

    public static class Document extends ElementBinding {
        Document(Element e) { super(e); }

        public Page[] getPageArray() { return children("page", Page::new, Page[]::new); }

        public static class Page extends ElementBinding {
            Page(Element e) { super(e); }

            public BlockType[] getBlockArray() { return children("block", BlockType::new, BlockType[]::new); }
        }
    }
}
