/*
 * Runs BaselineInvoiceProcessingMultiPage.main end to end on a generated invoice folder. The run
 * is configured only by two system properties and the static OCR image directory. The first test
 * expects saved params and a best-combination image for the page. The second adds a non-image file
 * to images and still expects the result to carry the page's name. These settings are JVM-wide, so
 * they are captured when the test object is built and restored after each test.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.structureLocator.InvoicePages;

public class BaselineInvoiceProcessingMultiPageTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Captured per test, because JUnit builds a new instance for each test method before the test
	 * changes the value.
	 */
	String ocrDir = TOCRRecognizeImage.m_image_dir;

	@After public void clearSettings()
		{
		TOCRRecognizeImage.m_image_dir = ocrDir;
		System.clearProperty("BaselineInvoiceProcessingMultiPage.dir");
		System.clearProperty("BaselineInvoiceProcessingMultiPage.trainingDir");
		}

	@Test public void trainsOnTheGroundTruthAndMarksTheRecordsOfEveryPage() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		// OCR output goes to a folder inside the temporary root, so it is deleted with the rule.
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		System.setProperty("BaselineInvoiceProcessingMultiPage.dir", dir.getPath());
		// Training and processing use the same folder, so the page is trained on its own ground
		// truth.
		System.setProperty("BaselineInvoiceProcessingMultiPage.trainingDir", dir.getPath());
		BaselineInvoiceProcessingMultiPage.main(new String[0]);
		assertTrue(new File(dir, "params.xml").exists());
		assertTrue(new File(dir, "results/page1_BestCombination.png").exists());
		}

	@Test public void aFileThatIsNoImageDoesNotShiftThePageNames() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		// sorts before the page
		Files.write(new File(dir, "images/Thumbs.db").toPath(), new byte[] {1, 2, 3});
		System.setProperty("BaselineInvoiceProcessingMultiPage.dir", dir.getPath());
		System.setProperty("BaselineInvoiceProcessingMultiPage.trainingDir", dir.getPath());
		BaselineInvoiceProcessingMultiPage.main(new String[0]);
		// The result must be named after page1, not after the rejected file that was listed first.
		assertTrue(new File(dir, "results/page1_BestCombination.png").exists());
		}
	}
