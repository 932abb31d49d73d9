/*
 * Runs InvoiceFieldClustering.main with the train and test folders both set to one generated
 * invoice folder. The page's result image must be named with the score 1.0. The OCR directory and
 * both properties are restored after each test.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.structureLocator.InvoicePages;

public class InvoiceFieldClusteringTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	String ocrDir = TOCRRecognizeImage.m_image_dir;

	@After public void clearSettings()
		{
		TOCRRecognizeImage.m_image_dir = ocrDir;
		System.clearProperty("InvoiceFieldClustering.trainDir");
		System.clearProperty("InvoiceFieldClustering.testDir");
		}

	@Test public void findsEveryGroundTruthRecordOfTheTestPage() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		// The annotations folder is made in advance, in the folder the run reads.
		new File(dir, "LearAnnotations").mkdir();
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		// Train and test folders are the same, so the test page is also the training page.
		System.setProperty("InvoiceFieldClustering.trainDir", dir.getPath());
		System.setProperty("InvoiceFieldClustering.testDir", dir.getPath());
		InvoiceFieldClustering.main(new String[0]);
		// the page's match score against its ground truth is in the result's name
		assertTrue(new File(dir, "results/page1_BestCombination_1.0.png").exists());
		}
	}
