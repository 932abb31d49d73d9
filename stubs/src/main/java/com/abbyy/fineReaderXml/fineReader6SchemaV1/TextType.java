// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): a <text> of paragraphs
// (<par>), with an orientation attribute (Normal when absent).
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.w3c.dom.Element;

public class TextType extends ElementBinding {
    TextType(Element e) { super(e); }

    public Orientation.Enum getOrientation() {
        String o = attribute("orientation");
        return o == null ? Orientation.NORMAL : Orientation.Enum.forString(o);
    }

    public ParagraphType[] getParArray() { return children("par", ParagraphType::new, ParagraphType[]::new); }

    /** The values of the orientation attribute; one Enum instance per value, so == compares them. */
    public interface Orientation {
        Enum NORMAL = Enum.forString("Normal");
        Enum ROTATED_CLOCKWISE = Enum.forString("RotatedClockwise");
        Enum ROTATED_UPSIDEDOWN = Enum.forString("RotatedUpsidedown");
        Enum ROTATED_COUNTERCLOCKWISE = Enum.forString("RotatedCounterclockwise");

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
