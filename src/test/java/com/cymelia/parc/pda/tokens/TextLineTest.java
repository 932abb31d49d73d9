/*
 * Checks how a text line orders its support words, builds a line from possible characters, and
 * strips X marks.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.objectspace.jgl.DList;

import java.util.ArrayList;

import org.junit.Test;

public class TextLineTest {

    /**
     * Every word is 40 wide and lies on the band y 10–30, so only x sets its place in a line.
     */
    private static TextObject word(String text, float x) {
        return new TextObject(text, new BoundingBox(x, 10f, x + 40f, 30f));
    }

    @Test
    public void aWordAddedLeftOfTheLineComesFirstInItsSupport() {
        TextObject right = word("world", 100f);
        TextObject left = word("hello", 0f);
        TextLine tl = new TextLine(right);
        // The left word is added after the line was started from the right one, yet it must come
        // first: support is kept in x order, not in order of addition.
        tl.addSupportTO(left);
        assertSame(left, tl.getSupportTOs().at(0));

        TextObject right2 = word("world", 100f);
        TextObject left2 = word("hello", 0f);
        TextLine tl2 = new TextLine(right2);
        DList tos = new DList();
        tos.add(left2);
        // The same ordering must hold for the bulk add that creates no roles.
        tl2.addSupportTOsDontCreateRoles(tos);
        assertSame(left2, tl2.getSupportTOs().at(0));
    }

    @Test
    public void aSingleObjectThatMightBeCharsMakesALineOfThatObject() {
        ArrayList<TextObject> tos = new ArrayList<TextObject>();
        tos.add(word("A", 0f));
        // A single object must still yield a line holding just that object.
        TextLine tl = TextLine.constructTextLineFromTextObjectsThatMightBeChars(tos, 5.0);
        assertEquals(1, tl.getSupportTOs().size());
        assertEquals("A", ((ITextObject) tl.getSupportTOs().at(0)).getText());
    }

    @Test
    public void aLineOfOnlyAnXMarkStripsToNoLine() {
        TextLine tl = new TextLine(word("X", 0f));
        // A line holding only an X has nothing left after stripping, and the result is null.
        assertNull(tl.stripLeadingAndTrailingXs(null));
    }
}
