package com.cymelia.parc.pda.structureLocator.oneShot;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.structureLocator.InvoicePages;

public class OneShotInvoiceProcessingBatchTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	String ocrDir = TOCRRecognizeImage.m_image_dir;

	@After public void clearSettings()
		{
		TOCRRecognizeImage.m_image_dir = ocrDir;
		System.clearProperty("OneShotInvoiceProcessingBatch.dir");
		System.clearProperty("OneShotInvoiceProcessingBatch.trainingDir");
		System.clearProperty("OneShotMultiPageInvoiceProcessingBatch.dir");
		System.clearProperty("OneShotMultiPageInvoiceProcessingBatch.trainingDir");
		}

	@Test public void annotatesTheRecordsFoundOnEachPage() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		new File(dir, "LearAnnotations").mkdir();
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		System.setProperty("OneShotInvoiceProcessingBatch.dir", dir.getPath());
		System.setProperty("OneShotInvoiceProcessingBatch.trainingDir", dir.getPath());
		OneShotInvoiceProcessingBatch.main(new String[0]);
		String annotation = new String(Files.readAllBytes(new File(dir, "LearAnnotations/page1.annotation").toPath()));
		// the reference row and the two records found below it
		assertTrue(annotation, annotation.contains("record: 3"));
		}

	@Test public void theMultiPageBatchMarksTheRecordsOfEveryPage() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		InvoicePages.write(dir, "page2", new String[][] {{"SPRING", "16", "1.20"}, {"WASHER", "50", "0.10"}});
		System.setProperty("OneShotMultiPageInvoiceProcessingBatch.dir", dir.getPath());
		System.setProperty("OneShotMultiPageInvoiceProcessingBatch.trainingDir", dir.getPath());
		OneShotMultiPageInvoiceProcessingBatch.main(new String[0]);
		assertTrue(new File(dir, "results/page2_BestCombination.png").exists());
		}
	}
