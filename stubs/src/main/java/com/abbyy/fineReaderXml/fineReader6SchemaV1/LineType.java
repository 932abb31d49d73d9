// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a <line> of <formatting> runs.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import org.w3c.dom.Element;

public class LineType extends ElementBinding {
    LineType(Element e) { super(e); }

    public FormattingType[] getFormattingArray() { return children("formatting", FormattingType::new, FormattingType[]::new); }
}
