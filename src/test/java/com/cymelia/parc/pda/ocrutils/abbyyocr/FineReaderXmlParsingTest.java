package com.cymelia.parc.pda.ocrutils.abbyyocr;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.TextObject;
import com.objectspace.jgl.DList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FineReaderXmlParsingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String ch(char c, int l, boolean wordStart) {
        return "<charParams l=\"" + l + "\" t=\"5\" r=\"" + (l + 8) + "\" b=\"25\" wordStart=\"" + wordStart
            + "\" wordFromDictionary=\"true\" charConfidence=\"55\">" + c + "</charParams>";
    }

    @Test
    public void wordsOfTextBlocksAndUnrotatedTableCellsBecomeTextObjects() throws Exception {
        String line = "<par><line baseline=\"25\" l=\"0\" t=\"5\" r=\"100\" b=\"25\"><formatting lang=\"English\">";
        File xml = tmp.newFile("abbyy.xml");
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<document xmlns=\"http://www.abbyy.com/FineReader_xml/FineReader6-schema-v1.xml\" version=\"1.0\">"
            + "<page width=\"200\" height=\"100\" resolution=\"300\">"
            + "<block blockType=\"Text\" l=\"0\" t=\"0\" r=\"100\" b=\"30\"><text>" + line
            + ch('H', 0, true) + ch('i', 10, false) + ch('y', 30, true) + ch('o', 40, false) + ch('u', 50, false)
            + "</formatting></line></par></text></block>"
            + "<block blockType=\"Table\"><row><cell><text orientation=\"RotatedClockwise\">" + line
            + ch('X', 70, true) + "</formatting></line></par></text></cell></row></block>"
            + "<block blockType=\"Picture\"/></page></document>").getBytes(StandardCharsets.UTF_8));

        DList tos = ABBYYOcrXMLParser.getTosFromAbbyyXMLFile(xml.getPath(), 100f, 1000f, false);
        assertEquals(2, tos.size());
        assertEquals("Hi", ((TextObject) tos.at(0)).getText());
        TextObject you = (TextObject) tos.at(1);
        assertEquals("you", you.getText());
        BoundingBox bb = you.getBoundingBox();
        assertEquals(130f, bb.getBoundingBoxUpperLeftX(), 0f);
        assertEquals(1005f, bb.getBoundingBoxUpperLeftY(), 0f);
        assertEquals(158f, bb.getBoundingBoxLowerRightX(), 0f);

        // With rotation processing, the rotated table cell's word is read as well.
        DList all = ABBYYOcrXMLParser.getTosFromAbbyyXMLFile(xml.getPath(), 0f, 0f, true);
        assertEquals("X", ((TextObject) all.at(2)).getText());
    }
}
