/*
 * Tests the one-shot invoice drivers. The first test checks that the single-page batch annotates
 * the records it finds. The second checks that the multi-page batch writes a best-combination
 * image for a second page with other items. The third calls findBestGlobalCombinationByBruteForce
 * directly with two candidate matches. The batch tests are configured by system properties and the
 * static OCR directory, and both drivers' properties are cleared after each test.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.InvoicePages;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;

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
		// The annotations folder is made in advance for the annotation file read below.
		new File(dir, "LearAnnotations").mkdir();
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		System.setProperty("OneShotInvoiceProcessingBatch.dir", dir.getPath());
		System.setProperty("OneShotInvoiceProcessingBatch.trainingDir", dir.getPath());
		OneShotInvoiceProcessingBatch.main(new String[0]);
		// Read with the platform's default charset.
		String annotation = new String(Files.readAllBytes(new File(dir, "LearAnnotations/page1.annotation").toPath()));
		// the reference row and the two records found below it
		assertTrue(annotation, annotation.contains("record: 3"));
		}

	@Test public void theMultiPageBatchMarksTheRecordsOfEveryPage() throws Exception
		{
		File dir = tmp.newFolder("invoices");
		TOCRRecognizeImage.m_image_dir = tmp.newFolder("ocr").getPath() + File.separator;
		InvoicePages.write(dir, "page1", InvoicePages.ROWS);
		// page2 has two rows with items not in page1, so its records differ from the ground-truth
		// rows of page1.
		InvoicePages.write(dir, "page2", new String[][] {{"SPRING", "16", "1.20"}, {"WASHER", "50", "0.10"}});
		System.setProperty("OneShotMultiPageInvoiceProcessingBatch.dir", dir.getPath());
		System.setProperty("OneShotMultiPageInvoiceProcessingBatch.trainingDir", dir.getPath());
		OneShotMultiPageInvoiceProcessingBatch.main(new String[0]);
		assertTrue(new File(dir, "results/page2_BestCombination.png").exists());
		}

	/**
	 * Builds a one-field record with a 100x20 box at y. The score is passed twice, and null, 0 and
	 * empty strings fill the other arguments.
	 */
	static RecordMatch match(String text, int y, double score)
		{
		return new RecordMatch(new Record(new ITextField[] {new TextBundle(text, new BoundingBox(100, y, 200, y + 20))}), null, 0, "", "", score, score, "");
		}

	/** Text below a candidate record lies outside it and does not count against it. */
	@Test public void textBelowACandidateRecordDoesNotCountAgainstIt()
		{
		// The top match at y 100 scores 2 and the lower one at y 300 scores 1.
		RecordMatch top = match("WIDGET", 100, 2), lower = match("GASKET", 300, 1);
		// The page holds both records' fields plus a TOTAL DUE line at y 500, below both.
		ArrayList<ITextField> page = new ArrayList<ITextField>(Arrays.asList(top.matchingRecord().field(0), lower.matchingRecord().field(0),
			new TextBundle("TOTAL DUE", new BoundingBox(100, 500, 300, 520))));
		ArrayList<ArrayList<RecordMatch>> matches = new ArrayList<ArrayList<RecordMatch>>();
		// A single group of candidates holding both matches.
		matches.add(new ArrayList<RecordMatch>(Arrays.asList(top, lower)));
		// assertSame requires the top match object itself, not an equal copy, as the first entry
		// of the chosen combination.
		assertSame(top, OneShotInvoiceProcessingBatch.findBestGlobalCombinationByBruteForce(matches, new Context(page)).get(0));
		}
	}
