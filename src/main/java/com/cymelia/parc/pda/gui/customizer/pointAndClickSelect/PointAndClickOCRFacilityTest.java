/*
 * Checks that OCR on a sample image returns text objects whose first item starts with the expected
 * word.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.Util;

import junit.framework.TestCase;

public class PointAndClickOCRFacilityTest extends TestCase {

    /**
     * Test <code>performOCROnBitmapReturnTextObjects</code> method.
     */
    
    public static void testPerformOCROnBitmapReturnTextObjects() {
	
	String sourceFile = "C:\\Program Files\\ABBYY FineReader Engine 7.1\\Samples\\SampleImages\\sample.tif";
	Bitmap bitmap = Util.loadImageReturnBitmap(sourceFile);
	
	GeneralOCRFacility.setOCRMethod(GeneralOCRFacility.ABBYY);
	GeneralOCRFacility.initializeOCRFacility();
	
	DList dlist;
	// The facility is unloaded in finally so it is released even when recognition throws; the
	// exception still fails the test.
	try {
	    dlist = GeneralOCRFacility.performOCROnBitmapReturnTextObjects(bitmap);
	} finally {
	    GeneralOCRFacility.unloadOCRFacility();
	}
	
	// Only the first text object returned is examined, and the assertion requires its text to
	// begin with "Local", not merely contain it.
	TextObject to = (TextObject)dlist.front();
	String text = to.getText();
	
	assertTrue("Text correctly OCR'd",text.indexOf("Local")==0);	
	    
    }
}
