/*
 * Builds an IAT XML string with one clip that carries a base64 PNG template and a search
 * rectangle. The string is parsed with the JDK's SAX parser, using IAtSaxHandler as the content
 * handler. The test then checks the IAT the handler built: its logic text, the decoded image of
 * its single RectangleTemplate, and the rectangle turned into a bounding box.
 */
package com.cymelia.parc.pda.applications.iat;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.util.PNGCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

/** An IAT file: its logic and its clips, each with a PNG template and the rectangle it is searched in. */
public class IAtSaxHandlerTest {

    @Test
    public void iatWithOneClipIsRead() throws Exception {
        BufferedImage clip = new BufferedImage(12, 7, BufferedImage.TYPE_INT_RGB);
        // One white pixel at (3, 4) on black shows that pixel data survives encoding and decoding,
        // not only the size.
        clip.setRGB(3, 4, 0xffffff);
        String xml = "<IAT><LOGIC>A AND B</LOGIC><Clip><PNG>" + PNGCodec.getBase64PngEncoding(clip, 0) + "</PNG>"
            + "<SearchRectangle><x>10</x><y>20</y><width>30</width><height>40</height></SearchRectangle></Clip></IAT>";
        IAtSaxHandler handler = new IAtSaxHandler();

        SAXParserFactory.newInstance().newSAXParser()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);

        IAT iat = (IAT) handler.getObject();
        assertEquals("A AND B", iat.getLogic());
        assertEquals(1, iat.getTemplates().size());
        RectangleTemplate template = (RectangleTemplate) iat.getTemplates().get(0);
        assertEquals(12, template.getImage().getWidth());
        // The mask drops the alpha byte that getRGB returns in the top bits.
        assertEquals(0xffffff, template.getImage().getRGB(3, 4) & 0xffffff);
        BoundingBox roi = template.getROI();
        assertEquals(10f, roi.getBoundingBoxUpperLeftX(), 0f);
        // The box stores corners: the lower right x is 10 + 30 = 40, and the lower right y is 20 +
        // 40 = 60.
        assertEquals(40f, roi.getBoundingBoxLowerRightX(), 0f);
        assertEquals(60f, roi.getBoundingBoxLowerRightY(), 0f);
    }
}
