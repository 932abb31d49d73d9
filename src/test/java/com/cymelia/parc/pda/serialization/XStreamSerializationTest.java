/*
 * Writes a BoundingBox to a UTF-8 XML file through XStreamSerialization and reads it back,
 * checking each corner coordinate exactly.
 */
package com.cymelia.parc.pda.serialization;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.geometry.BoundingBox;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A project object written to an XML file and read back through the shared XStream. */
public class XStreamSerializationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void boundingBoxRoundTripsThroughAnXmlFile() throws Exception {
        File file = new File(tmp.getRoot(), "box.xml");
        // Values such as 1.5 and 40.25 are exact in float, so the zero delta below catches any
        // loss in the written text.
        XStreamSerialization.toXMLUTF8(new BoundingBox(1.5f, 2f, 30f, 40.25f), file);
        BoundingBox back = (BoundingBox) XStreamSerialization.fromXMLUTF8(file);
        assertEquals(1.5f, back.getBoundingBoxUpperLeftX(), 0f);
        assertEquals(2f, back.getBoundingBoxUpperLeftY(), 0f);
        assertEquals(30f, back.getBoundingBoxLowerRightX(), 0f);
        assertEquals(40.25f, back.getBoundingBoxLowerRightY(), 0f);
    }
}
