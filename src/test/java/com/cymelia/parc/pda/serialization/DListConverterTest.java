/*
 * Checks that a DList holding strings and an Integer survives XStreamSerialization's toXML and
 * fromXMLContent with its size, order and element values kept.
 */
package com.cymelia.parc.pda.serialization;

import static org.junit.Assert.assertEquals;

import com.objectspace.jgl.DList;

import org.junit.Test;

public class DListConverterTest {

    @Test
    public void dListRoundTripsThroughXmlInOrder() {
        DList list = new DList();
        list.add("b");
        list.add(3);
        list.add("a");
        String xml = XStreamSerialization.toXML(list);
        DList back = (DList) XStreamSerialization.fromXMLContent(xml);
        assertEquals(3, back.size());
        assertEquals("b", back.at(0));
        assertEquals(3, back.at(1));
        assertEquals("a", back.at(2));
    }
}
