// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a table <row> of <cell>s,
// each holding <text>s.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import org.w3c.dom.Element;

public class TableRowType extends ElementBinding {
    TableRowType(Element e) { super(e); }

    public Cell[] getCellArray() { return children("cell", Cell::new, Cell[]::new); }

    public static class Cell extends ElementBinding {
        Cell(Element e) { super(e); }

        public TextType[] getTextArray() { return children("text", TextType::new, TextType[]::new); }
    }
}
