/*
 * Round-trips four chars, an int and a string through TextSerializer and TextDeserializer over an
 * in-memory string, checking that space, newline and brace characters survive and that values come
 * back in write order.
 */
package FenteVia;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class TextSerializerTest {

    /** Writes with a TextSerializer into a string and reads it back with a TextDeserializer. */
    @Test
    public void charsIncludingSpaceAndNewlineReadBackInOrder() {
        StringWriter out = new StringWriter();
        TextSerializer serializer = new TextSerializer();
        serializer.m_out = out;
        serializer.write('a').write(' ').write('\n').write('{').write(7).write("two words");
        // Closed before out.toString() is taken, so all the written text is in the string the
        // deserializer reads.
        serializer.close();

        TextDeserializer deserializer = new TextDeserializer();
        deserializer.m_in = new StringReader(out.toString());
        assertEquals('a', deserializer.readChar());
        assertEquals(' ', deserializer.readChar());
        assertEquals('\n', deserializer.readChar());
        assertEquals('{', deserializer.readChar());
        assertEquals(7, deserializer.readInt());
        assertEquals("two words", deserializer.readString());
    }
}
