// Stand-in for the XMLBeans binding of ABBYY's FineReader 6 XML schema (v1): one recognised character,
// <charParams l t r b wordStart wordFromDictionary charConfidence>c</charParams>; absent flags are false,
// absent numbers null.
package com.abbyy.fineReaderXml.fineReader6SchemaV1;

import java.math.BigInteger;
import org.w3c.dom.Element;

public class CharParamsType extends ElementBinding {
    CharParamsType(Element e) { super(e); }

    public BigInteger getL() { return integerAttribute("l"); }
    public BigInteger getT() { return integerAttribute("t"); }
    public BigInteger getR() { return integerAttribute("r"); }
    public BigInteger getB() { return integerAttribute("b"); }
    public BigInteger getCharConfidence() { return integerAttribute("charConfidence"); }
    public boolean getWordStart() { return booleanAttribute("wordStart"); }
    public boolean getWordFromDictionary() { return booleanAttribute("wordFromDictionary"); }
}
