// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a <block>, whose blockType
// attribute says whether it holds a <text> or table <row>s.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.w3c.dom.Element;

public class BlockType extends ElementBinding {
    BlockType(Element e) { super(e); }

    public BlockType2.Enum getBlockType() { return BlockType2.Enum.forString(attribute("blockType")); }

    /** The block's <text>, or null. */
    public TextType getText() {
        TextType[] t = children("text", TextType::new, TextType[]::new);
        return t.length == 0 ? null : t[0];
    }

    public TableRowType[] getRowArray() { return children("row", TableRowType::new, TableRowType[]::new); }

    /** The values of the blockType attribute; one Enum instance per value, so == compares them. */
    public interface BlockType2 {
        Enum TEXT = Enum.forString("Text");
        Enum TABLE = Enum.forString("Table");
        Enum PICTURE = Enum.forString("Picture");
        Enum BARCODE = Enum.forString("Barcode");

        final class Enum {
            private static final Map<String, Enum> VALUES = new ConcurrentHashMap<>();
            private final String value;

            private Enum(String value) { this.value = value; }

            public static Enum forString(String value) {
                return value == null ? null : VALUES.computeIfAbsent(value, Enum::new);
            }

            public String toString() { return value; }
        }
    }
}
