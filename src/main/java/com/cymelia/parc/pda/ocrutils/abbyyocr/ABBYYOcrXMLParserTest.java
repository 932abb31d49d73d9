/*
 * Parses the result file at the shared ABBYY XML path with zero offsets and rotated text kept; the
 * test passes when nothing is thrown.
 */
package com.cymelia.parc.pda.ocrutils.abbyyocr;

import java.io.IOException;

import junit.framework.TestCase;

import org.apache.xmlbeans.XmlException;

public class ABBYYOcrXMLParserTest extends TestCase {

    public static void testParsing() throws XmlException, IOException {
      //1. test parsing of abbyy output xml
      String xmlfile = ABBYYOcrJobSubmission.m_abbyy_xml_file;
      ABBYYOcrXMLParser.getTosFromAbbyyXMLFile( xmlfile, 0.0f, 0.0f, true );
    }

}
