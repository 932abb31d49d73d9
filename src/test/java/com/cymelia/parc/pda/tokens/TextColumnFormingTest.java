/*
 * Forms lines and columns from loose text objects and checks that three words on one baseline come
 * back as a single text line, with no column wrapped around it.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.objectspace.jgl.DList;

import org.junit.Test;

public class TextColumnFormingTest {

    @Test
    public void wordsOnOneLineFormThatLineAndNoColumn() {
        DList tos = new DList();
        // All three words share the vertical band 20–40 and are 10 apart horizontally.
        tos.add(new TextObject("one", new BoundingBox(10f, 20f, 50f, 40f)));
        tos.add(new TextObject("two", new BoundingBox(60f, 20f, 100f, 40f)));
        tos.add(new TextObject("three", new BoundingBox(110f, 20f, 170f, 40f)));

        DList fields = TextColumn.formTextLinesAndColumnsFromITextObjects(tos);

        assertEquals(1, fields.size());
        assertTrue(fields.at(0) instanceof TextLine);
        assertEquals(3, ((TextLine) fields.at(0)).getSupportTOs().size());
    }
}
