/*
 * Runs one-shot record matching over a multi-page document directory that holds gt and images
 * subfolders. Row 0 of the first ground-truth table becomes the reference record, and a
 * OneShotRecordModel built from it finds and filters candidate record matches on each page image.
 * Page coordinates are stacked vertically with a running offset, so all pages' matches and text
 * boxes share one coordinate space in allMatches and fullCandidateContext. The best global
 * combination of matches is chosen over all pages, turned into a parsed table whose cells hold the
 * text objects inside each field box, and drawn back onto each page as PNG files in the results
 * folder.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.CMatrix;
import LorroNo.EbartAssertions;
import LorroNo.FileUtils;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tableUtils.CTableCell;
import com.cymelia.parc.pda.tableUtils.CTableInPage;
import com.cymelia.parc.pda.tableUtils.ImageParsingStructure;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tableUtils.TableTextObject;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class OneShotMultiPageInvoiceProcessingBatch 
{
	/**
	 * The document directory comes from a system property, with a built-in default.
	 */
	public static void main(String argv[])
	{		
		String DirName = System.getProperty("OneShotMultiPageInvoiceProcessingBatch.dir", "C:\\work\\SampleMultiPageInvoices\\ok\\20060405000770");
		
		run(DirName);
	}

	static public void run(String DirName)
	{
		// All output goes to a results subfolder, which is created only if it does not exist.
		String ToDir = DirName + File.separator + "results"; 

		File fileToDir = new File(ToDir);
		if (!fileToDir.exists())
			fileToDir.mkdirs();
		
		// Model parameters are loaded from a training directory named by another system property.
		OneShotRecordModelParams params = OneShotRecordModelParams.getParams(System.getProperty("OneShotMultiPageInvoiceProcessingBatch.trainingDir", "S:\\projects\\TableParsing2009\\SimpleTablesDatasets\\AllSampleInvoiceTables"));
		params.describe();		
		
		float matchingTimeFindCandidates = 0, matchingTimeFindBestCombination = 0, matchingTimeTotal = 0;

		ArrayList<String> gtFilesSorted = FileUtils.dir(DirName + File.separator + "gt");
		EbartAssertions.gr(gtFilesSorted.size(), 0, "");
		// Only the first entry of the gt listing is used. Its table defines the reference record,
		// and its image is the PNG with the same base name in images.
		String XMLFileName = gtFilesSorted.get(0);				
		String imageFile = FileUtils.replaceExtension(XMLFileName, ".png");
		String imagePath = DirName + File.separator + "images" + File.separator + imageFile;						
		BufferedImage bimg = null;
		try 
		{
			bimg = ImageUtils.loadBufferedImage(imagePath);					
		} catch (IOException e) 
		{
			throw new RuntimeException("Cannot load image " + imagePath, e);
		}
		CTableInPage gt = CTableInPage.FromFile(DirName + File.separator + "gt" + File.separator + XMLFileName);
		// Row 0 of the ground-truth table supplies the reference blocks, one per field of the
		// reference record.
		ITextField[] refBlocks = gt.getBlocksForRow(0);
		Context referenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg));
		
		// Starts from the reference page's OCR boxes. Boxes from later pages are appended in the
		// loop, while page 0's boxes enter only here, so the reference image is expected to be the
		// first page of the images listing.
		Context fullCandidateContext = new Context (refBlocks, referenceContext.m_textBoxes); // we'll also collect all text objects in the large image		
				
		OneShotRecordModel rm = new OneShotRecordModel(refBlocks, referenceContext, params);
		ArrayList<ArrayList<RecordMatch>> allMatches = new ArrayList<ArrayList<RecordMatch>>();
		
		// for each page - merge in both context and matches
		ArrayList<String> pageImagesSorted = FileUtils.dir(DirName + File.separator + "images"); 
		
		// Running sum of the heights of all earlier pages. For example, with pages 3300 pixels
		// tall, page 2 is shifted by 6600.
		int currentVerticalOffset = 0; 
		
		for (int iFile=0; iFile<pageImagesSorted.size(); ++iFile)
		{
			String imageFile1 = pageImagesSorted.get(iFile);
			String imagePath1 = DirName + File.separator + "images" + File.separator + imageFile1;
			String XMLFileName1 = FileIO.basename(imageFile1, ImageUtils.loadableImageFormats()) + ".xml";

			// Each page's debug folder is deleted and recreated, so output from earlier runs does
			// not mix with the current run.
			String CurrDebugInfoSubdir = ToDir + File.separator + FileUtils.removeExtension(XMLFileName1) + "_DebugInfoSubdir"; 
			
			File fileCurrDebugInfoSubdir = new File(CurrDebugInfoSubdir);
			if (fileCurrDebugInfoSubdir.exists())
				FileIO.deleteDirTree(fileCurrDebugInfoSubdir);
			fileCurrDebugInfoSubdir.mkdirs();
									
			BufferedImage bimg1 = null;
			try 
			{
				bimg1 = ImageUtils.loadBufferedImage(imagePath1);
			} catch (IOException e) 
			{
				throw new RuntimeException("Cannot load image " + imagePath1, e);
			}
			
			Context CandidateContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg1)  );
			DebugOutput.println("For file " + imageFile1 + ": ");
			CandidateContext.describe();
			
			// When debugging is on, draws every OCR box of this page in blue. DrawRectangle takes
			// top, bottom, left, right.
			if (m_bDebug) 
			{
				CColorImage TextBoxesImg = new CColorImage(bimg1);
				for (int i=0; i<CandidateContext.m_textBoxes.size(); ++i)
				{
					Rectangle rect = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();
					TextBoxesImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(0.0F,0.0F,255.0F), 1);
				}
				Bitmap bmp = new Bitmap(TextBoxesImg);
		    	bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(XMLFileName1) + "_TextBoxes.png");
			}
			
			// When debugging is on, draws the reference blocks in red over this page, in their
			// page-0 coordinates.
			if (m_bDebug) 
			{
				// display position of reference field signatures
				CColorImage AnnotImg = new CColorImage(bimg1);
				for (int i=0; i<refBlocks.length; ++i)
				{
					Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
					AnnotImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255.0F,0.0F,0.0F), 3);
				}
				Bitmap bmp = new Bitmap(AnnotImg);
		    	bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(XMLFileName1) + "_annotated.png");
			}
			
			ArrayList<CColor> colors = new ArrayList<CColor>();
			colors.add(new CColor(0.0F,255.0F,0.0F));
			colors.add(new CColor(0.0F,0.0F,255.0F));
								
			StopWatch sw = new StopWatch();			
			// Matching runs on page-local coordinates. The final flag is false only for the first
			// page.
			ArrayList<ArrayList<RecordMatch>> matches = rm.findBestMatches (bimg1, CandidateContext, m_bDebug, CurrDebugInfoSubdir, iFile>0);					
			long millisecondsToFind = sw.readout();
			DebugOutput.println(millisecondsToFind + " ms to find candidate matches.");
			// Per-page search times are summed in seconds.
			matchingTimeFindCandidates += ((float)millisecondsToFind / 1000);
			
			// Drops candidate matches using the fixed threshold m_setFeaturesThreshold.
			ArrayList<ArrayList<RecordMatch>> FilteredMatches = OneShotInvoiceProcessingBatch.filterMatchesByNormalizedScore(matches, rm, CandidateContext, m_setFeaturesThreshold, CurrDebugInfoSubdir, imageFile1, bimg1, colors, m_bDebug);
							
			DebugOutput.println("Filtered matches: " + FilteredMatches.size());
			
			// before global combination: perform vertical shift for all candidates
			Collections.sort(FilteredMatches,	new OneShotInvoiceProcessingBatch.MatchComparatorByVerticalPosition());
			// Moves matches into the stacked space. On page 0 the offset is 0, so nothing changes.
			for (int i=0; i<FilteredMatches.size(); ++i)
				for (int j=0; j<FilteredMatches.get(i).size(); ++j)
					FilteredMatches.get(i).get(j).shiftVertically(currentVerticalOffset);
			allMatches.addAll(FilteredMatches);
									
			// Page 0 is skipped here because its boxes are already in fullCandidateContext through
			// the reference context.
			if (iFile>0) // for iFile>0, the context is page-local -> shift it by currentVerticalOffset
			{
				CandidateContext.shiftVertically(currentVerticalOffset);
				fullCandidateContext.m_textBoxes.addAll(CandidateContext.m_textBoxes);
			}
			// Updated after the page is processed, so each page is shifted only by the heights of
			// the pages before it.
			currentVerticalOffset += bimg1.getHeight();						
		} // for all page image files		
		
		StopWatch sw2 = new StopWatch();
		
		// final step: find best global match combination		
		ArrayList<RecordMatch> bestGlobalCombination = OneShotInvoiceProcessingBatch.findBestGlobalCombinationByDP(allMatches, refBlocks, fullCandidateContext);
		
		long millisecondsToFind2 = sw2.readout();
		DebugOutput.println(millisecondsToFind2 + " ms to find best combination.");
		// The combination time is one measurement, while the candidate time is the sum over pages.
		matchingTimeFindBestCombination = (float)millisecondsToFind2/1000;
		matchingTimeTotal = matchingTimeFindCandidates + matchingTimeFindBestCombination;
		
		DebugOutput.println(matchingTimeTotal + " sec total to parse.");
		
		CTableInPage tableParsed = new CTableInPage();
		
		// Builds the text structure over every stacked box, from all pages.
		ImageParsingStructure ips = new ImageParsingStructure(fullCandidateContext.m_textBoxes); 
		tableParsed.m_TextObjects = new ArrayList<TableTextObject>();
		for(int i=0; i<ips.m_textBoxes.size(); ++i)
		{
			// Each box must be a TextObject for the cast. Its list index i becomes the object's
			// index.
			EbartAssertions.isTrue(ips.m_textBoxes.get(i) instanceof TextObject, "");
			TableTextObject tto = new TableTextObject( (TextObject)(ips.m_textBoxes.get(i)), i);
			EbartAssertions.isTrue(tto.getText() != null, "");
			tableParsed.m_TextObjects.add(tto);			
		}		
		tableParsed.m_ips = ips;
				
		ArrayList<ArrayList<CTableCell>> cells = new ArrayList<ArrayList<CTableCell>>();
		// The extents start at Integer.MAX_VALUE and 0 so the first non-empty cell sets them. If
		// no cell gets any tokens, m_xFrom and m_yFrom stay Integer.MAX_VALUE and m_xTo and m_yTo
		// stay 0.
		int upperLeftX = Integer.MAX_VALUE, upperLeftY = Integer.MAX_VALUE, lowerRightX = 0, lowerRightY = 0;
		int nCols = 0;
		for (int iRow = 0; iRow < bestGlobalCombination.size(); ++iRow)
		{
			Record r = bestGlobalCombination.get(iRow).matchingRecord();
			ArrayList<CTableCell> currRow = new ArrayList<CTableCell>();
			for (int iField=0; iField<r.nFields(); ++iField)
			{
				Rectangle currCell = r.field(iField).getBoundingBox().rectangle();
				
				// collect all TextObjects whose bbox is contained in currCell
				ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
				for (int i=0; i<tableParsed.m_TextObjects.size(); ++i)
				{
					// Rectangle.contains requires the whole token box to lie inside the cell, so a
					// token crossing the cell border is left out, and a token inside two
					// overlapping cells goes to both.
					if ( currCell.contains(tableParsed.m_TextObjects.get(i).getBBox().rectangle()) )				
						tokensForCurrCell.add(tableParsed.m_TextObjects.get(i));					
				}

				// Only cells with tokens widen the table extent. Empty cells are still added to
				// the row, so column positions are kept.
				if (!tokensForCurrCell.isEmpty())
				{
					if (currCell.x < upperLeftX)
						upperLeftX = currCell.x;
					
					if (currCell.y < upperLeftY)
						upperLeftY = currCell.y;				
				
					if (currCell.x + currCell.width > lowerRightX)
						lowerRightX = currCell.x + currCell.width;
				
					if (currCell.y + currCell.height > lowerRightY)
						lowerRightY = currCell.y + currCell.height;
				}
				else
				{
					DebugOutput.println("Empty cell at row " + iRow + ", col " + iField );
				}

				CTableCell cell = new CTableCell(new BoundingBox(currCell), tokensForCurrCell, ips.m_averageTextHeight);
				currRow.add(cell);
			}
			// nCols is the largest field count of any chosen record.
			if (currRow.size() > nCols)
				nCols = currRow.size();
			cells.add(currRow);
		}

		// populate tableParsed.m_xFrom, m_yFrom, m_xTo, m_yTo

		tableParsed.m_xFrom = upperLeftX;
		tableParsed.m_yFrom = upperLeftY;
		tableParsed.m_xTo   = lowerRightX;
		tableParsed.m_yTo   = lowerRightY;
		tableParsed.m_image = null;
		tableParsed.m_nRows = cells.size();
		tableParsed.m_nCols = nCols;
		tableParsed.m_source = "";
	
		tableParsed.m_cells = new CMatrix(cells.size(), nCols);
			
		// Reads nCols cells from every row, so a row with fewer cells than the widest row makes
		// get throw IndexOutOfBoundsException.
		for (int ir=0; ir<cells.size(); ++ir)
		{
			EbartAssertions.eq(cells.get(ir).size(), nCols, "");
			for (int ic=0; ic<nCols; ++ic)
				tableParsed.m_cells.set(ir, ic, cells.get(ir).get(ic));			
		}		
		
				
		// Second pass over the pages, with the offset reset so each page's cells can be translated
		// back to page-local coordinates.
		currentVerticalOffset = 0;	
		for (int iFile=0; iFile<pageImagesSorted.size(); ++iFile)
		{
			String imageFile1 = pageImagesSorted.get(iFile);
			String imagePath1 = DirName + File.separator + "images" + File.separator + imageFile1;
			String XMLFileName1 = FileIO.basename(imageFile1, ImageUtils.loadableImageFormats()) + ".xml";
						
			BufferedImage bimg1 = null;
			try 
			{
				bimg1 = ImageUtils.loadBufferedImage(imagePath1);					
			} catch (IOException e) 
			{
				throw new RuntimeException("Cannot load image " + imagePath1, e);
			}

			ArrayList<CColor> colors = new ArrayList<CColor>();
			colors.add(new CColor(0.0F,255.0F,0.0F));
			colors.add(new CColor(0.0F,0.0F,255.0F));
			
			CColorImage BestImg = new CColorImage(bimg1);
			// Every row is drawn on every page. A cell at stacked y=3400 lands at y=100 on a page
			// with offset 3300, but stays at y=3400 on page 0, below a 3300-pixel page.
			for (int r=0; r<tableParsed.m_nRows; ++r)
			{
				// Consecutive rows alternate between green and blue (r % 2).
				CColor currRecordColor = colors.get(r % colors.size());				
				int c=0;					
				{					
					for (c=0; c<tableParsed.m_nCols; ++c)
					{
						if (tableParsed.m_cells.get(r, c) != null)
						{
							Rectangle rect = tableParsed.m_cells.get(r, c).m_bbox.rectangle();
							// Translates the cell from stacked to page-local coordinates.
							rect.translate(0, -currentVerticalOffset);				
							
							CColor currFieldColor = currRecordColor; 
							BestImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, currFieldColor, 3);
						}
					}				
				} //for c
			} // for (r)
			
			// The reference blocks are in page-0 coordinates, so they are drawn in red only on the
			// first page.
			if (iFile==0)
			{
				// display position of reference field signatures
				for (int i=0; i<refBlocks.length; ++i)
				{
					Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
					BestImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255.0F,0.0F,0.0F), 3);
				}
			}
			Bitmap bmp = new Bitmap(BestImg);
			bmp.writeToPNGFile(ToDir + File.separator + FileUtils.removeExtension(XMLFileName1) + "_BestCombination.png");
	
			// Accumulates in the same way as in the first loop, so the translation matches the
			// shift applied to the matches.
			currentVerticalOffset += bimg1.getHeight();						
		} // for all page image files
				
		DebugOutput.println("Time to find candidates: " + matchingTimeFindCandidates + ", time to find best combination: " + matchingTimeFindBestCombination + ", total matching time: " + matchingTimeTotal + " sec.");		
	} // run()
	
	/**
	 * Controls the per-page debug images and is passed on to matching and filtering.
	 */
	static private boolean m_bDebug = false; 
	/**
	 * Score threshold passed to filterMatchesByNormalizedScore.
	 */
	static private double m_setFeaturesThreshold = -1000.0;
}
