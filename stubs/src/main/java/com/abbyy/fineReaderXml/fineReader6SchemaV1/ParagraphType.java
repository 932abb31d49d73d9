// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a paragraph <par> of <line>s.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import org.w3c.dom.Element;

public class ParagraphType extends ElementBinding {
    ParagraphType(Element e) { super(e); }

    public LineType[] getLineArray() { return children("line", LineType::new, LineType[]::new); }
}
