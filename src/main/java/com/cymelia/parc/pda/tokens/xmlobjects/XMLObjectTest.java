/*
 * Manual round-trip checks for the XML form of OCR results. Each method selects the TOCR OCR
 * method, runs OCR on the bitmap, writes the result to a fixed Windows temp path and then reads
 * the file back.
 */
package com.cymelia.parc.pda.tokens.xmlobjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.Page;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;

import java.io.IOException;

public class XMLObjectTest {

    public static void testTextObject(Bitmap b) throws IOException {
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
        DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(b);
        
        TextObject.writeTextObjectsToXMLFile(tos, "c:\\temp\\testtos.xml");
        
        // The value read back is discarded, so this check only shows that reading the file does
        // not throw.
        TextObject.readTextObjectsFromXMLFile("c:\\temp\\testtos.xml");
    }
    
    public static void testPage(Bitmap b) throws IOException {
        GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.TOCR);
        DList tos = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(b);
        
        // The page takes the bitmap's width and height as its size.
        Page page = new Page(b.getWidth(), b.getHeight(), tos);
        
        Page.writePageToXMLFile(page, "c:\\temp\\testpage.xml");
        
        Page page2 = Page.readPageFromXMLFile("c:\\temp\\testpage.xml");
        
        // Only the first zone of the reloaded page is passed on.
        s.viewTokens(((PageZone) page2.getPageZones().at(0)).getTextObjects(), 0L, s.red);
    }
}
