/*
 * JUnit 3 tests that run both TOCRRecognizeImage entry points on the same relative TIFF path; each
 * passes simply if the call throws nothing.
 */
package com.cymelia.parc.pda.ocrutils.tocr;

import junit.framework.TestCase;

public class TOCRRecognizeImageTest extends TestCase {

	public static void testTOCRDoJob() {
    
        String file_name = "jnis\\tocrjni\\Sample.tif";

		TOCRRecognizeImage.tocrDoJob(TOCRRecognizeImage.TIFFFILE, file_name);
	}

	public static void testTOCRDoJobReturnTextObjects() {
		
		String file_name = "jnis\\tocrjni\\Sample.tif";

		TOCRRecognizeImage.tocrDoJobReturnTextObjects(TOCRRecognizeImage.TIFFFILE, file_name);
	}

}
