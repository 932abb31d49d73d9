/*
 * Writes a page of two words to XML and reads it back, checking the element names used for page
 * and word and that size, text and boxes survive.
 */
package com.cymelia.parc.pda.tokens.xmlobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.Page;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.TextObject;
import com.objectspace.jgl.DList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLObjectsRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pageWithWordsIsWrittenWithTheAliasesAndReadBack() throws Exception {
        DList words = new DList();
        words.add(new TextObject("Hello", new BoundingBox(10, 20, 60, 40)));
        words.add(new TextObject("world", new BoundingBox(70, 20, 120, 40)));
        File file = new File(tmp.getRoot(), "page.xml");

        // The page is 200 by 100, and the words sit on one band at y 20–40.
        Page.writePageToXMLFile(new Page(200, 100, words), file.getPath());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The raw text must open with a Page element and hold each word as a Word element with a
        // text attribute.
        assertTrue(xml, xml.startsWith("<Page>") && xml.contains("<Word text=\"Hello\""));

        Page back = Page.readPageFromXMLFile(file.getPath());
        // A page 200 wide comes back with a right edge of 199 and a bottom edge of 99, one less
        // than its size.
        assertEquals(199f, back.getBBox().getBoundingBoxLowerRightX(), 0);
        assertEquals(99f, back.getBBox().getBoundingBoxLowerRightY(), 0);
        // The words are read back into the first page zone, in their written order.
        DList tos = ((PageZone) back.getPageZones().at(0)).getTextObjects();
        assertEquals(2, tos.size());
        TextObject second = (TextObject) tos.at(1);
        assertEquals("world", second.getText());
        assertEquals(70f, second.getBoundingBox().getBoundingBoxUpperLeftX(), 0);
        assertEquals(40f, second.getBoundingBox().getBoundingBoxLowerRightY(), 0);
    }
}
