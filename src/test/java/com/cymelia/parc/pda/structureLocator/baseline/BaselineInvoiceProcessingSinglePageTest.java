/*
 * Drives BaselineInvoiceProcessingSinglePage.main with a training folder and a page folder given
 * as system properties. The first test gives the page ground truth that holds only its first row,
 * and expects the run to rewrite gt/page1.xml with all three rows. The second test checks that the
 * run creates the LearAnnotations folder itself and writes the page's annotation there. The OCR
 * directory and both properties are restored after each test.
 */
package com.cymelia.parc.pda.structureLocator.baseline;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.structureLocator.InvoicePages;
import com.cymelia.parc.pda.tableUtils.CTableInPage;

public class BaselineInvoiceProcessingSinglePageTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	String ocrDir = TOCRRecognizeImage.m_image_dir;

	@After public void clearSettings()
		{
		TOCRRecognizeImage.m_image_dir = ocrDir;
		System.clearProperty("BaselineInvoiceProcessingSinglePage.dir");
		System.clearProperty("BaselineInvoiceProcessingSinglePage.trainingDir");
		}

	@Test public void groundTruthOfTheFirstRowIsCompletedWithTheOtherRecords() throws Exception
		{
		// The training folder gets the full ground truth and invoices gets the same page image.
		// The firstRow folder only serves to produce a one-row XML.
		File training = tmp.newFolder("training"), dir = tmp.newFolder("invoices"), firstRow = tmp.newFolder("firstRow");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(training, "page1", InvoicePages.ROWS);
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		// Made in advance here, unlike in the second test, which checks that main creates it.
		new File(dir, "LearAnnotations").mkdir();
		// the page's ground truth holds only its first line item
		InvoicePages.write(firstRow, "page1", new String[][] {InvoicePages.ROWS[0]});
		// Overwrites the three-row XML with the one-row one. The image still shows all three rows
		// for the run to find.
		Files.copy(new File(firstRow, "gt/page1.xml").toPath(), new File(dir, "gt/page1.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("BaselineInvoiceProcessingSinglePage.dir", dir.getPath());
		System.setProperty("BaselineInvoiceProcessingSinglePage.trainingDir", training.getPath());
		BaselineInvoiceProcessingSinglePage.main(new String[0]);
		CTableInPage gt = CTableInPage.FromFile(new File(dir, "gt/page1.xml").getPath());
		// Row index 2, column 0 is the third item's description in ROWS.
		assertEquals(3, gt.m_nRows);
		assertEquals("BOLT", gt.getTextField(2, 0).getText());
		}

	@Test public void theFirstBootstrapMakesTheAnnotationsFolder() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		System.setProperty("BaselineInvoiceProcessingSinglePage.dir", dir.getPath());
		// No LearAnnotations folder is made beforehand, so the annotation file can exist only if
		// main creates the folder.
		System.setProperty("BaselineInvoiceProcessingSinglePage.trainingDir", dir.getPath());
		BaselineInvoiceProcessingSinglePage.main(new String[0]);
		assertTrue(new File(dir, "LearAnnotations/page1.annotation").exists());
		}
	}
