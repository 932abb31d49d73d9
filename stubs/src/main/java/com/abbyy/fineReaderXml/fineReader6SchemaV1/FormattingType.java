// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a <formatting> run of
// characters (<charParams>).
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import org.w3c.dom.Element;

public class FormattingType extends ElementBinding {
    FormattingType(Element e) { super(e); }

    public CharParamsType[] getCharParamsArray() { return children("charParams", CharParamsType::new, CharParamsType[]::new); }
}
