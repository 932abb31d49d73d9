package com.cymelia.parc.pda.structureLocator.baseline;

import AlriNex.CColor;
import AlriNex.CColorImage;
import AlriNex.TextToImageConverter;

import LorroNo.CMatrix;
import LorroNo.EbartAssertions;
import LorroNo.FileUtils;
import LorroNo.Pair;
import LorroNo.statistics;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.swingUtils.DialogFrame;
import com.lanbetix.pda.swingUtils.ImagePaneWithAccessories;
import com.lanbetix.pda.swingUtils.SelectionPane;
import com.lanbetix.pda.swingUtils.ZoomLensOverLay;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tableUtils.CTableCell;
import com.cymelia.parc.pda.tableUtils.CTableInPage;
import com.cymelia.parc.pda.tableUtils.DimensionGetter;
import com.cymelia.parc.pda.tableUtils.ImageParsingStructure;
import com.cymelia.parc.pda.tableUtils.RepeatedStructureMatchingScore;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tableUtils.TableTextObject;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.InputMismatchException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/*
   Input is "images" and "gt" dirs, output is "results" dir
*/

public class BaselineInvoiceProcessingSinglePage 
{	
	/**
	 * Sorts lists of record matches top to bottom. Each list must be non-empty, and its first
	 * match must have a record with at least one field, or the assertions fail.
	 */
	public static class MatchComparatorByVerticalPosition implements Comparator<ArrayList<RecordMatch> >
	{
		/** orders match lists by the top of the bounding box of their first matching record */
		public int compare(ArrayList<RecordMatch> arr1, ArrayList<RecordMatch> arr2) 
		{
			EbartAssertions.isTrue(!arr1.isEmpty(), "");
			EbartAssertions.isTrue(!arr2.isEmpty(), "");
			EbartAssertions.isTrue(arr1.get(0).matchingRecord() != null, "");
			EbartAssertions.isTrue(arr2.get(0).matchingRecord() != null, "");
			EbartAssertions.gr(arr1.get(0).matchingRecord().nFields(), 0, "");
			EbartAssertions.gr(arr2.get(0).matchingRecord().nFields(), 0, "");
			
			// The record's extent is the union of all its field boxes, so a record counts as
			// starting at its highest field, not its first one.
			Rectangle r1 = new Rectangle(arr1.get(0).matchingRecord().field(0).getBoundingBox().rectangle()); // copy to avoid modifying the original
			for (int i = 1; i < arr1.get(0).matchingRecord().nFields(); i++)
			{
				r1.add(arr1.get(0).matchingRecord().field(i).getBoundingBox().rectangle());
			}
			
			Rectangle r2 = new Rectangle(arr2.get(0).matchingRecord().field(0).getBoundingBox().rectangle()); // copy to avoid modifying the original
			for (int i = 1; i < arr2.get(0).matchingRecord().nFields(); i++)
			{
				r2.add(arr2.get(0).matchingRecord().field(i).getBoundingBox().rectangle());
			}
			
			// let's use the topmost y rect coordinate a mesure of 'verticalness'
			Integer y1 = r1.y;
			Integer y2 = r2.y;
			// Only the top edge is compared. Two records whose unions start on the same row
			// compare equal, whatever their heights or x positions.
			return y1.compareTo(y2);         
		}
	}



	/**
	 * Order matters: bootstrap reads reference rows from the existing gt XML and writes
	 * .annotation files; the conversion then rebuilds the gt XML and PNG from those annotation
	 * files.
	 */
	public static void main(String[] args)
	{
		String DirName;
		
		DirName = System.getProperty("BaselineInvoiceProcessingSinglePage.dir", "C:\\work\\debug\\VendorInvoiceSmall");
		
		bootstrap(DirName);
		
		// load annotations from the annotation tool
		learAnnotationsToXML(DirName);
	}
	
	/**
	 * Scores the page's own repeated records against the gt table. It expects "images" and "gt"
	 * subdirectories under DirName and writes everything into "results".
	 */
	public static void runBatch(String DirName)
	{
		String ToDir = DirName + File.separator + "results";
		{
			File fileToDir = new File(ToDir);
			if (!fileToDir.exists()) 
			{
				fileToDir.mkdirs();
			}
		}
		
		BaselineRecordModelParams params = BaselineRecordModelParams.getParams(System.getProperty("BaselineInvoiceProcessingSinglePage.trainingDir", "S:\\projects\\RepeatedStructureFinding\\AllSampleInvoiceTables_Duplicate_ForBaselineTraining")); 
		
		ArrayList<String> ChildrenSorted = FileUtils.dir(DirName + File.separator + "images");
		ArrayList<Float> MatchingScores = new ArrayList<Float>();
		
		// At most the first 1000 images in the listing are processed.
		for (int iFile = 0; iFile < Math.min(ChildrenSorted.size(), 1000); iFile++) 
		{
			String imageFile = ChildrenSorted.get(iFile);
			
			String imagePath = DirName + File.separator + "images" + File.separator + imageFile;
			
			String XMLFileName = FileIO.basename(imageFile, ImageUtils.loadableImageFormats()) + ".xml";
			
			String CurrDebugInfoSubdir = ToDir + File.separator + FileUtils.removeExtension(imageFile) + "_DebugInfoSubdir";
			{
				File fileCurrDebugInfoSubdir = new File(CurrDebugInfoSubdir);
				// Any debug output left from an earlier run for this image is removed, so the
				// subdirectory only ever holds the current run's output.
				if (fileCurrDebugInfoSubdir.exists())
				{
					FileIO.deleteDirTree(fileCurrDebugInfoSubdir);
				}
				fileCurrDebugInfoSubdir.mkdirs();
			}
			
			// load image to create CMatrix
			BufferedImage bimg = null;
			try 
			{
				bimg = ImageUtils.loadBufferedImage(imagePath);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			CTableInPage gt = CTableInPage.FromFile(DirName+File.separator+"gt"+File.separator+XMLFileName);
			
			// get reference blocks
			ITextField[] refBlocks = gt.getBlocksForRow(0);
			
			// GT used for scoring, ie GT skipping the first record (the reference one)
			CTableInPage gtForScoreComputation = gt.shallowCopy();
			// Row 0 of the gt is the reference record the model is given, so it is dropped from
			// the table used for scoring. Only the records the model has to find are scored.
			gtForScoreComputation.removeRow(0);
						
			// make computed features
			if (bimg == null)
			{
				continue;
			}
			Context ReferenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg));
			// This is a single page, so candidates are searched in the same context the reference
			// record came from.
			Context CandidateContext = ReferenceContext;
			
			// The scoring copy's text is matched to this run's OCR boxes, so cell contents compare
			// against the same tokenization the parsed table uses.
			gtForScoreComputation.adaptTableText(ReferenceContext.m_textBoxes, ReferenceContext.m_averageTextHeight);
			
			// find best combination of duplicates
			BaselineRecordModel rm = new BaselineRecordModel(refBlocks, ReferenceContext, params); 

			
			ArrayList<CColor> colors = new ArrayList<CColor>();
			colors.add(new CColor(0,255,0));
			colors.add(new CColor(0,0,255));
			
			ArrayList<RecordMatch> bestGlobalCombination = rm.findBestGlobalCombination(CandidateContext);
			
			// next, aggregate all the records into a table and reorganize... 
			CTableInPage tableParsed = TableParsingUtils.recordMatchesToTable(bestGlobalCombination, ReferenceContext.m_textBoxes, bimg, imagePath);

			// ok, now compute the matching score against GT, collecting the mismatched cells for visualization
			ImageParsingStructure ips = new ImageParsingStructure(ReferenceContext.m_textBoxes);
			HashSet<Pair<Integer, Integer> > mismatchedCoords = new HashSet<Pair<Integer, Integer> >();
			float ms = RepeatedStructureMatchingScore.calculate(gtForScoreComputation, tableParsed, ips.m_averageTextHeight, mismatchedCoords, true);
			
			DebugOutput.println("For file "+imageFile+": match score: "+ms+".");
			MatchingScores.add(ms);
			
			CColorImage BestImg = new CColorImage(bimg);
			
			for (int r = 0; r < tableParsed.m_nRows; r++)
			{
				// Record colours alternate green, blue, green... by row index, so neighbouring
				// records can be told apart.
				CColor currRecordColor = colors.get(r % colors.size());
				
				for (int c = 0; c < tableParsed.m_nCols; c++)
				{
					if (tableParsed.m_cells.get(r, c) != null)
					{
						Rectangle rect = tableParsed.m_cells.get(r, c).m_bbox.rectangle();
						
						
						CColor currFieldColor;
						// Cells the scorer reported as mismatched are drawn red instead of their
						// record colour. The key must match the (row, col) pairs filled in by
						// calculate.
						if (mismatchedCoords.contains(new Pair<Integer, Integer>(r, c)))
						{
							currFieldColor = CColor.red; // mismatched color
						}
						else
						{
							currFieldColor = currRecordColor; // ok color
						}
						
						BestImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, currFieldColor, 5);
						// The column number (1-based) is stamped 5 px below the cell's top edge,
						// starting at its horizontal centre.
						BestImg.PutSub
							(
								rect.y + 5,
								rect.x + rect.width/2,
								(CMatrix)TextToImageConverter.string2imageColor
								(
									Integer.toString(c + 1),
									36, 
									java.awt.Color.blue
								)
							);
					}
				}
			}
			
			// Reference blocks are outlined in red with a thinner line (3 vs 5), so they stay
			// visible under the parsed cells.
			for (int i = 0; i < refBlocks.length; i++)
			{
				Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
				BestImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255, 0, 0), 3);
			}
			
			Bitmap bmp = new Bitmap(BestImg);
			// The score goes into the file name, so outputs can be ranked by score straight from a
			// directory listing.
			bmp.writeToPNGFile(ToDir + File.separator + FileUtils.removeExtension(imageFile) + "_BestCombination_" + ms + ".png");
		}
		
		float AvgMatchScore = (float)statistics.mean(MatchingScores);
		DebugOutput.println("Average matching score: "+AvgMatchScore+" +- "+  statistics.stdev(MatchingScores));
	}
	
	/**
	 * Returns the largest value dg derives from each block's height and width. Returns -1 when
	 * there are no blocks.
	 */
	static float LargestDimension(ITextField[] ReferenceBlocks, DimensionGetter dg)
	{
		float ret = -1;
		
		for (int i = 0; i < ReferenceBlocks.length; i++)
		{
			float d = dg.get(ReferenceBlocks[i].getBoundingBox().getHeight(), ReferenceBlocks[i].getBoundingBox().getWidth());
			if (d > ret)
			{
				ret = d;
			}
		}
				
		return ret;
	}


	/* Read a list of box bounds from an XML file or, failing that, from a text file. The text file should
	contain 4 float numbers per line, representing the left, top, right and bottom edges of the box
	*/
	public static List<BoundingBox> readBBoxes(File f) throws FileNotFoundException
	{
		// Any failure to read XML, not just a format error, falls through to the plain text
		// format.
		try
		{
			List<BoundingBox> boxList = (List<BoundingBox>) FileIO.readFromXMLfileUTF8(f);
			return boxList;
		}
		catch (Exception e)
		{
			// maybe we can read them in free form text format?
		}
		
		// else, try the old format
		List<BoundingBox> boxList = new ArrayList<BoundingBox>(32); // arbitrary
		
		// format should be 4 numbers in a line: left, top, right, bottom, repeated for every box
		Scanner sc = new Scanner(f);
		try
		{
			// Boxes are read four floats at a time. The first token that is not a float, or an
			// incomplete final group, ends the read. Boxes read before that point are kept and the
			// partial group is dropped. So "1 2 3 4 5 6" gives one box.
			while(sc.hasNext())
			{
				BoundingBox bbox = new BoundingBox(sc.nextFloat(), sc.nextFloat(), sc.nextFloat(), sc.nextFloat());
				boxList.add(bbox);
			}
		}
		catch(InputMismatchException e)
		{
			// ok, bail at some point
		}
		catch(NoSuchElementException e)
		{
			// ok, bail at some point
		}
		finally
		{
			sc.close();
		}

		// An unreadable or empty file still gives a list, possibly empty. Only a missing file
		// throws FileNotFoundException from the Scanner.
		return boxList;
	}


	/* Write a list of box bounds to an XML file
	*/
	public static void writeBBoxes(File f, List<BoundingBox> boxList) throws IOException
	{
		FileIO.writeToXMLFileUTF8(boxList, f);
	}


	/* allow the user to interactively define a list of boxes for the given image on disk
	 */
	public static List<BoundingBox> acquireBoxesUserInput(File imgFile) throws IOException
	{
		// The strategy for allowing user to specify bounding boxes is to use the existing GUI mechanisms for specifying
		// polygons, and to convert these into bounding boxes.

		CColorImage OrigBmp = CColorImage.imread(imgFile.getPath());
		CColorImage CroppedBmp = new CColorImage((CMatrix)OrigBmp);
		
		Bitmap bmp = new Bitmap(CroppedBmp);
		
		BufferedImage bimg = bmp.getBufferedImage();
		
		// next create a GUI for annotating this image
		SelectionPane spane = new SelectionPane();			
		spane.setOpaque(false);
		
		ImagePaneWithAccessories _imagePane = new ImagePaneWithAccessories (bimg, null, spane);		
		
		ZoomLensOverLay _paneToShow = new ZoomLensOverLay(_imagePane);
		
		DialogFrame inputFrame = new DialogFrame(imgFile.getPath(), _paneToShow, "Next image");
		// Blocks until the user closes the dialog. Only then are the drawn selections read.
		inputFrame.waitTillClose();			

		// figure out what the user drew, and hopefully they drew only boxes!
		List<Shape> rectangles = spane.getBasicSelectionListener().getPolygonSelections();
		List<BoundingBox> bboxList = new ArrayList<BoundingBox>(rectangles.size());
		
		for (Shape s : rectangles)
		{
			// Each shape is reduced to its axis-aligned bounds, so a non-rectangular polygon
			// becomes the rectangle enclosing it.
			Rectangle2D r = s.getBounds2D();
			BoundingBox bbox = new BoundingBox(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
			bboxList.add(bbox);
		}
		
		return bboxList;				

	}
	
	
	/* Identifies the reference tokens in the GT. These are the "centers" for episodes, a.k.a. the
		header token in a record */
	public static ArrayList<ITextField> getReferenceBlocksAsArrayList(String FromDir, String ItemsFileName)
	{
		// read items file
		File fieldBoxesFile = new File(FromDir+File.separator+"items"+File.separator+ItemsFileName); 
		
		// image used for OCR and, if needed, for acquiring user input
		File imageFile = new File(FromDir+File.separator+"images"+File.separator+ItemsFileName.substring(0, ItemsFileName.length() - 4) + ".png");
		
		// have to load bitmaps the oldfashioned way, using ImageUtils.loadBufferedImage
		BufferedImage bimg = null;
		// The image name above replaces the last four characters of the items file name with
		// ".png". For example, "inv1.txt" becomes "inv1.png", so the items name must carry a
		// four-character extension.
		try 
		{
			bimg = ImageUtils.loadBufferedImage(imageFile.getPath());
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if (bimg == null)
		{
			throw new RuntimeException("Could not load image " + imageFile);
		}
		Bitmap bmp = new Bitmap(bimg, 0, 0);
		
		Bitmap BinaryBmp = bmp.thresholdBitmap(); // what's a good level to take here?
		ArrayList<ITextField> TextBoxes = new ArrayList<ITextField>();
		TextBoxes.addAll(TableParsingUtils.runOCR(BinaryBmp));
		
		float AverageTextHeight = TableParsingUtils.averageTextHeight(TextBoxes);
		
		// list of the blocks in the reference record
		ArrayList<ITextField> blocks = new ArrayList<ITextField>();
		
		// get bboxes either from disk or user input
		List<BoundingBox> fieldBoxList;
		try
		{
			// Only a missing items file leads to user input. An existing but unparseable file
			// yields an empty or partial box list with no prompt.
			fieldBoxList = readBBoxes(fieldBoxesFile);				
		}
		catch (IOException e)
		{
			DebugOutput.println("Could not read fieldBoxes from " + fieldBoxesFile); 
			
			try 
			{
				fieldBoxList = acquireBoxesUserInput(imageFile);
			}
			catch (IOException e1) 
			{
				throw new RuntimeException("Could not acquire user annotation for " + imageFile);
			}

			try
			{
				// Caches the user's boxes as XML, so the next run reads them from disk instead of
				// asking again. A failed write is logged and not fatal.
				writeBBoxes(fieldBoxesFile, fieldBoxList);
			}
			catch(IOException e1)
			{
				DebugOutput.println("Failed to cache field boxes in " + fieldBoxesFile);
			}
		}
		
		for (BoundingBox bbox : fieldBoxList)
		{
			// A token counts for a box if it lies within half the average text height of it.
			ArrayList<ITextField> tokens = TableParsingUtils.tokensInBbox(bbox, TextBoxes, AverageTextHeight / 2);
			// One block is added per box, in box order, even when nothing was recognised. This
			// keeps the field count and order equal to the annotated boxes.
			if (tokens.isEmpty()) 
			{
				// this happens sometimes (eg when OCR is totally off), in which case use a placeholder field
				blocks.add(new EmptyPlaceholderToken()); 
			}
			else
			{
				String str = TableParsingUtils.textObjectsToText(tokens, AverageTextHeight);
				
				blocks.add(new TextBundle(str, BoundingBox.unionObjectsBoundingBoxes(tokens)));
			}
		}
		
		return blocks;			
	}
	
	/* Identifies the reference tokens in the GT. These are the "centers" for episodes, a.k.a. the
	header token in a record */
	public static ITextField [] getReferenceBlocks(String FromDir, String ItemsFileName)
	{
		return getReferenceBlocksAsArrayList(FromDir, ItemsFileName).toArray(new ITextField[0]);
	}
	
	/**
	 * Converts each .annotation file in "LearAnnotations" into a gt XML and a cell image. Each
	 * file holds a header line, a "file: " line and a blank line, then repeated five-line groups.
	 */
	public static void learAnnotationsToXML(String dir)
	{
		String annotationsDir = dir + File.separator + "LearAnnotations";

		String gtDir = dir + File.separator + "gt";

		ArrayList<String> ChildrenSorted = FileUtils.dir(annotationsDir);
		
		for (int iFile = 0; iFile < ChildrenSorted.size(); iFile++) 
		{
			String baseFileName = ChildrenSorted.get(iFile);
			String filePath = annotationsDir + File.separator + baseFileName;

			Scanner sc = null;
			try
			{
				sc = new Scanner(new BufferedInputStream(new FileInputStream(filePath)));
				
				sc.nextLine(); // skip header
				
				String filenameLine = sc.nextLine();
				// The image path comes from inside the annotation file, converted from cygwin to
				// Windows form, not from the annotation file's name.
				String imgFilename = FileUtils.cygwinPathToWindowsPath(filenameLine.substring("file: ".length()));
								
				sc.nextLine(); // empty
				
				// load image to create CMatrix
				BufferedImage bimg = null;
				try 
				{
					bimg = ImageUtils.loadBufferedImage(imgFilename);
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				if (bimg == null)
				{
					continue;
				}
				ImageParsingStructure ips = new ImageParsingStructure(new CColorImage(bimg)); // must do before creating the table
				
				// record all text boxes in the image
				CTableInPage table = new CTableInPage();
				table.m_TextObjects = new ArrayList<TableTextObject>();
				
				for (int i = 0; i < ips.m_textBoxes.size(); i++)
				{
					EbartAssertions.isTrue(ips.m_textBoxes.get(i) instanceof TextObject, "");
					TableTextObject tto = new TableTextObject((TextObject)ips.m_textBoxes.get(i), i);
					EbartAssertions.isTrue(tto.getText() != null, "");
					table.m_TextObjects.add(tto);
				}
				
				table.m_ips = ips;
				
				// read lines describing cells and content
				ArrayList<ArrayList<CTableCell> > cells = new ArrayList<ArrayList<CTableCell> >();
				
				int iLastRecordIndex = 0;
				// The table extent starts inverted (min at MAX_VALUE, max at 0), so the first
				// non-empty cell sets it. If every cell is empty, these sentinels are what get
				// stored.
				int upperLeftX = Integer.MAX_VALUE, upperLeftY = Integer.MAX_VALUE, lowerRightX = 0, lowerRightY = 0;
				int nCols = 0;
				
				while (sc.hasNext())
				{
					sc.nextLine(); // 'object: <num>' // not used
					String bboxLine = sc.nextLine();
					
					// The bbox line is "x,y,width,height", with optional spaces after the commas.
					// For example, "178,121,302,24" is x=178, y=121, w=302, h=24.
					Scanner s3 = new Scanner(bboxLine.substring("bbox: ".length())).useDelimiter(", *");
					
					int x = s3.nextInt(), y = s3.nextInt(), width = s3.nextInt(), height = s3.nextInt();
					
					Rectangle currCellExpanded = new Rectangle(x, y, width, height);
					
					// expand to catch any text not producing an overlap with the original cell (small tolerance to eliminate word-level inconsistencies with available TextObject's)
					currCellExpanded.grow
					(
						Math.round(ips.m_averageTextHeight / 3), 
						Math.round(ips.m_averageTextHeight / 3) // arbitrary tolerance
					); 
					
					// collect text boxes for the current cell 
					ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
					for (int i = 0; i < table.m_TextObjects.size(); i++)
					{
						// A token belongs to the cell only if its whole box fits inside the grown
						// cell. With an average text height of 30 the cell grows by 10 px on each
						// side, so 20 px in total per dimension.
						if (currCellExpanded.contains(table.m_TextObjects.get(i).getBBox().rectangle()))
						{
							tokensForCurrCell.add(table.m_TextObjects.get(i));
						}
					}
					
					// if the cell is empty, DON'T update the total table bbox limits 
					if (!tokensForCurrCell.isEmpty())
					{
						if (x < upperLeftX)
						{
							upperLeftX = x;
						}
						if (y < upperLeftY)
						{
							upperLeftY = y;
						}
						if (x + width > lowerRightX)
						{
							lowerRightX = x + width;
						}
						if (y + height > lowerRightY)
						{
							lowerRightY = y + height;
						}
					}
					
					// The stored cell keeps the annotated, ungrown rectangle. The grown one is
					// used only to collect tokens.
					Rectangle currCell = new Rectangle(x, y, width, height);
					CTableCell cell = new CTableCell(new BoundingBox(currCell), tokensForCurrCell, ips.m_averageTextHeight);
					
					String line1 = sc.nextLine();
					String line2 = sc.nextLine();

					// one of these must have 'record: <num>' and another one 'field: <num>'
					
					String recordLine, fieldLine;

					// The record and field lines may come in either order. Anything else trips the
					// assertions.
					if (line1.startsWith(new String("record")))
					{
						EbartAssertions.isTrue(line2.startsWith(new String("field")), "");
						recordLine = line1;
						fieldLine = line2;
					}
					else
					{
						EbartAssertions.isTrue(line1.startsWith(new String("field")), "");
						EbartAssertions.isTrue(line2.startsWith(new String("record")), "");
						recordLine = line2;
						fieldLine = line1;
					}
					
					s3 = new Scanner(recordLine.substring("record: ".length()));
					
					int iRecord = s3.nextInt();
					
					// Records must appear in increasing index order, and a new row starts whenever
					// the index changes. Gaps such as 1 then 3 are allowed and still give
					// consecutive rows.
					if (iRecord != iLastRecordIndex)
					{
						EbartAssertions.ge(iRecord, iLastRecordIndex+1, "");
						iLastRecordIndex = iRecord;
						cells.add(new ArrayList<CTableCell>());
					}
					
					int iCurrRecordIndex = cells.size();
					
					s3 = new Scanner(fieldLine.substring("field: ".length()));
					
					int iField = s3.nextInt();
					
					cells.get(iCurrRecordIndex - 1).add(cell);
					// Fields of a record must be numbered 1, 2, 3... in the order they appear,
					// because the field number must equal the row's length after adding the cell.
					EbartAssertions.eq(iField, cells.get(iCurrRecordIndex - 1).size(), "");
					
					if (iField > nCols)
					{
						nCols = iField;
					}
					
					// Consumes the blank line that ends each object group.
					sc.nextLine();
				}
				
				sc.close();
				
				table.m_xFrom = upperLeftX;
				table.m_yFrom = upperLeftY;
				table.m_xTo = lowerRightX;
				table.m_yTo = lowerRightY;
				
				table.m_image = bimg;
				
				table.m_nRows = cells.size();
				table.m_nCols = nCols;
				table.m_source = imgFilename;

				table.m_cells = new CMatrix(cells.size(), nCols);
				
				for (int ir = 0; ir < cells.size(); ir++)
				{
					// Every record must have exactly nCols fields, where nCols is the highest
					// field number seen, so the table is rectangular.
					EbartAssertions.eq(cells.get(ir).size(), nCols, "");
					for (int ic = 0; ic < nCols; ic++)
					{
						table.m_cells.set(ir, ic, cells.get(ir).get(ic)); 
					}
				}

				// final output writing
				table.writeAsXml(gtDir + File.separator + FileUtils.removeExtension(baseFileName) + ".xml");
				table.saveAsCellImage(gtDir + File.separator + FileUtils.removeExtension(baseFileName) + ".png");
			}
			catch(IOException e)
			{
				EbartAssertions.fail("Error reading file " + filePath);
			}
			finally
			{
				if (sc != null)
				{
					sc.close();
				}
			}
		}
	}

	// This is to bootstrap the manual annotation tool. The format written is as follows
	//
	//########## NEW FILE ##########
	//file: <cygwin path of the image>
	//
	//object: 1
	//bbox: 178,121,302,24
	//record: 5
	//field: 3
	//
	//object: 2
	//bbox: 500,121,301,24
	//record: 5
	//field: 4
	
	public static void bootstrap(String DirName)
	{
		// Writes one .annotation file per image to seed the manual annotation tool. It needs the
		// existing gt XML for each image, because its row 0 supplies the reference record.
		String ToDir = DirName + File.separator + "results";
		{
			File fileToDir = new File(ToDir);
			if (!fileToDir.exists()) 
			{
				fileToDir.mkdirs();
			}
		}
		
		BaselineRecordModelParams params = BaselineRecordModelParams.getParams(System.getProperty("BaselineInvoiceProcessingSinglePage.trainingDir", "S:\\projects\\RepeatedStructureFinding\\AllSampleInvoiceTables_Duplicate_ForBaselineTraining")); 
		
		ArrayList<String> ChildrenSorted = FileUtils.dir(DirName + File.separator + "images");
		
		for (int iFile = 0; iFile < ChildrenSorted.size(); iFile++) 
		{
			String imageFile = ChildrenSorted.get(iFile);
			
			String imagePath = DirName + File.separator + "images" + File.separator + imageFile;
			
			String XMLFileName = FileIO.basename(imageFile, ImageUtils.loadableImageFormats()) + ".xml";
			
			// load image to create CMatrix
			BufferedImage bimg = null;
			try 
			{
				bimg = ImageUtils.loadBufferedImage(imagePath);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			CTableInPage gt = CTableInPage.FromFile(DirName+File.separator+"gt"+File.separator+XMLFileName);
						
			// get reference blocks
			ITextField[] refBlocks = gt.getBlocksForRow(0);			
						
			// make computed features
			if (bimg == null)
			{
				continue;
			}
			Context ReferenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg));
			Context CandidateContext = ReferenceContext;
			
			// find best combination of duplicates
			BaselineRecordModel rm = new BaselineRecordModel(refBlocks, ReferenceContext, params); 

			ArrayList<RecordMatch> bestGlobalCombination = rm.findBestGlobalCombination(CandidateContext);
			String sDBFilename = DirName + File.separator + "LearAnnotations" + File.separator + FileUtils.removeExtension(imageFile) + ".annotation";
			new File(sDBFilename).getParentFile().mkdirs();
			
			try
			{
				BufferedWriter o = new BufferedWriter(new FileWriter(new File(sDBFilename)));
				
				o.write("########## NEW FILE ##########");
				o.newLine();
				o.write("file: " + FileUtils.windowsPathToCygwinPath(DirName + File.separator + "images" + File.separator + imageFile));
				o.newLine();
				o.newLine();
				
				int iCurrObjIndex = 1, iCurrRecordIndex = 1;
				
				// Row -1 writes the reference record first, as record 1. Found matches follow as
				// records 2, 3... This keeps it as row 0 when the annotations are converted back
				// to gt.
				for (int iRow = -1; iRow < bestGlobalCombination.size(); iRow++)
				{
					Record r;
					
					if (iRow == -1)
					{
						r = new Record(refBlocks);
					}
					else
					{
						r = bestGlobalCombination.get(iRow).matchingRecord();
					}
					
					for (int iField = 0; iField < r.nFields(); iField++)
					{
						Rectangle rect = r.field(iField).getBoundingBox().rectangle();
						
						o.write("object: " + Integer.toString(iCurrObjIndex));
						o.newLine();
						o.write("bbox: " + Integer.toString(rect.x) + "," + Integer.toString(rect.y) + "," + Integer.toString(rect.width) + "," + Integer.toString(rect.height));
						o.newLine();
						o.write("record: " + Integer.toString(iCurrRecordIndex));
						o.newLine();
						// Field numbers are written 1-based and consecutive, which is what the
						// conversion back to XML asserts.
						o.write("field: " + Integer.toString(iField + 1));
						o.newLine();
						o.newLine();
						
						iCurrObjIndex++;
					}
					
					iCurrRecordIndex++;
				}
				
				o.close();
			}
			catch(IOException e)
			{
				EbartAssertions.fail("Error writing file " + sDBFilename);		
			}
		}
	}
}
