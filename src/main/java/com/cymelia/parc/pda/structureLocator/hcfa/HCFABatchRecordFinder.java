/*
 * Runs a batch test of HCFA record matching over a data directory with images, originals, items
 * and results subdirectories. For each image it registers the matching original through
 * TemplateFormParser to get an x shift and scale, OCRs the image into a Context, moves that
 * context into model coordinates, and asks HCFARecordModel for candidate record matches. The
 * top-sorted match is scored against ground-truth field boxes read from the .pts file under items.
 * Per-image PNGs and the timing and score statistics for all registered images are the outputs.
 * Boxes go into model coordinates by subtracting the x shift and then dividing by the scale, and
 * come back by the reverse steps; the static m_bDebug flag gates the extra debug images and
 * logging.
 */
package com.cymelia.parc.pda.structureLocator.hcfa;

import AlriNex.CColor;
import AlriNex.CColorImage;
import AlriNex.TextToImageConverter;

import LorroNo.CMatrix;
import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.EditDistance;
import LorroNo.FileUtils;
import LorroNo.Pair;
import LorroNo.statistics;
import LorroNo.strings;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.formsparsing.TemplateFormParser;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.MatchComparatorByScore;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.tableUtils.DimensionGetter;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.PPDTextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.InputMismatchException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class HCFABatchRecordFinder {

	/**
	 * Command-line arguments are ignored; the directory comes only from the system property read
	 * in run.
	 */
	public static void main(String args[]) {
        run();
	}

	
	
    public static void run()
    {
    	// The data directory can be overridden with the HCFABatchRecordFinder.dir system property;
    	// the hard-coded path is used only when the property is unset.
    	String DirName = System.getProperty("HCFABatchRecordFinder.dir", "C:\\work\\TableParsing\\SimpleTableProprietaryDatasets\\hcfa\\HCFAMisc");
        String ToDir = DirName + File.separator + "results";
    	File fileToDir = new File(ToDir);
		if (!fileToDir.exists())
            fileToDir.mkdirs();
		
    	
    	// Read model params from saved file if available, else create de novo on the fly.
    	HCFARecordModelParams params = HCFARecordModelParams.readParamsFromXMLOrRecomputeIfNecessary(DirName);
    	params.describe();
    	
        ArrayList<String> ChildrenSorted = FileUtils.dir(DirName + File.separator + "images");
        ArrayList<Float> MatchingTimes = new ArrayList<Float>();
        ArrayList<ArrayList<Float>> MatchingScores = new ArrayList<ArrayList<Float>>();
        // At most the first 1000 entries of the images directory are processed.
        for(int iFile = 0;iFile < Math.min(ChildrenSorted.size(), 1000); ++iFile)
        {
            String imageFile = ChildrenSorted.get(iFile);
            // Cuts the last four characters, assuming a dot plus three-letter extension, so
            // "form1.tif" gives "form1"; the same cut names the .pts file and every output PNG.
            String CurrDebugInfoSubdir = ToDir + File.separator + imageFile.substring(0,imageFile.length() - 4) + "_DebugInfoSubdir";
            File fileCurrDebugInfoSubdir = new File(CurrDebugInfoSubdir);
            // Debugging: delete stuff from previous runs of same file
            if (fileCurrDebugInfoSubdir.exists())
            {
            	FileIO.deleteDirTree(fileCurrDebugInfoSubdir);
            }
            // Each image gets an empty debug subdirectory, even when m_bDebug is false and nothing
            // is written into it.
            fileCurrDebugInfoSubdir.mkdirs(); // always (re)create it
			                
            BufferedImage bimg = null;
		    try {
		    	bimg = ImageUtils.loadBufferedImage(DirName + File.separator + "images" + File.separator + imageFile);
		    } catch (IOException e) {
		        e.printStackTrace();
		        // An unreadable image is skipped before anything is recorded, so MatchingTimes and
		        // MatchingScores stay the same length.
		        continue;
		    }
		    
		    BufferedImage bimgOrig = null;
		    try {
		    	String origImageFilename = imageFile;
		    	// The original image's name is the image name without its first two characters
		    	origImageFilename = origImageFilename.substring(2);
		        // For example, the working image "a_scan.png" pairs with the original "scan.png".
		        bimgOrig = ImageUtils.loadBufferedImage(DirName + File.separator + "originals" + File.separator + origImageFilename);
		    } catch (IOException e) {
		        e.printStackTrace();
		        continue;
		    }

		    // A fresh parser per image; registration is measured on the original image, not on the
		    // working image that is OCRed below.
		    TemplateFormParser tfp = new TemplateFormParser();
		    tfp.setupForHCFA();
		    tfp.preRunHCFAParsingReturnPageInterpretation(new Bitmap(new CColorImage(bimgOrig)));		    
		    
		    // If registration finds no location, the image is skipped silently: no timing, no
		    // score and no PNG are produced for it.
		    if (tfp.m_global_registration_loc != null)
		    {
			    // Only the x shift and scale enter the coordinate mapping; the y shift is used
			    // only for drawing the debug registration line.
			    float xShift = tfp.m_global_registration_loc.getXf();
			    float yShift = tfp.m_global_registration_loc.getYf();
			    float scale = (float) (tfp.m_global_scaling_factor);
		    	DebugOutput.println("Curr image x shift: " + xShift + ", y shift: " + yShift + ", scale: " + scale);
		    	if(m_bDebug)
		    	{
			    	CColorImage imgOrig = new CColorImage(bimgOrig);	    	
			        drawRegistrationLine(imgOrig,xShift,yShift,scale);
			        
			        Bitmap bmpOrig = new Bitmap(imgOrig);
			        bmpOrig.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "OriginalImageRegistration.png");
		    	}
		    	
		    	// Timing starts here and stops at the elapsedTime call, so it covers OCR, context
		    	// setup, matching and sorting, but not reading the ground truth.
		    	StopWatch.reset();
		        Context CandidateContext = new Context(params.m_RefBlocks, TableParsingUtils.runOCRReturnChars(bimg));
		        // Word spacing is taken from the original image, while the text boxes come from
		        // OCR of the working image.
		        CandidateContext.reestimateWordSpacing(bimgOrig); // Important!		        
		        
		        if(m_bDebug)
		        {
			        CColorImage TextBoxesImg = new CColorImage(bimg);	    	        
			        for(int i = 0;i < CandidateContext.m_textBoxes.size(); ++i)
			        {
				        Rectangle rect = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();
					    // DrawRectangle takes the row range first and then the column range: top,
					    // bottom, left, right.
					    TextBoxesImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(0.0f,0.0f,255.0f), 1);					    			        
			        }
			        Bitmap bmp;
			        bmp = new Bitmap(TextBoxesImg);
			        bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + imageFile.substring(0,imageFile.length() - 4) + "_TextBoxes.png");
		        }
		        
			    // The context moves to model coordinates only after the text-box debug image is
			    // drawn, so that image still shows raw image coordinates.
			    CandidateContext.translateAndScale(xShift, scale);
		        HCFARecordModel rm = new HCFARecordModel(params);
			    rm.setVerbosity(m_bDebug);
		        ArrayList<RecordMatch> matches = rm.findAllBestMatches(CandidateContext);

		        // After sorting, index 0 is treated as the best match everywhere below, so the
		        // comparator's order decides which match is scored and drawn.
		        Collections.sort(matches,new MatchComparatorByScore());
		        
		        // The stopwatch value is divided by 1000, so 2500 becomes 2.5 seconds.
		        float secToParse = StopWatch.elapsedTime() / 1000f;
                MatchingTimes.add(secToParse);
                
	            // read ground truth block bounding boxes
		        ITextField GTBlocks[];
		        {
			        // Ground truth uses the same context, shift and scale, so its boxes and texts
			        // come from the same OCR tokens and coordinates as the candidates.
			        GTBlocks = readGTFields(DirName + File.separator + "items" + File.separator + imageFile.substring(0,imageFile.length() - 4) + ".pts",CandidateContext, xShift, scale);
		        }
		        
		        ArrayList<Float> ms = new ArrayList<Float>();
		        // With no matches, an empty score list is still appended to MatchingScores for
		        // this image.
		        if (!matches.isEmpty())
		        {		        	
		        	ms = matchScore(GTBlocks,matches.get(0).matchingRecord().fields());
		        }		        
	            DebugOutput.println("match scores: " + ms + ", " + secToParse + " sec to parse.");	            
	            MatchingScores.add(ms);
		        
	    	    if (m_bDebug)
	    	    {
		    	    Bitmap bmp;
		            CColorImage AnnotImg = new CColorImage(bimg);
		            // Ground-truth boxes are in model coordinates, so they are mapped back before
		            // being drawn over the working image.
		            annotateImage(unTranslatedAndScaled(new Record(GTBlocks), xShift, scale),AnnotImg,CColor.red);
		            bmp = new Bitmap(AnnotImg);
		            bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + imageFile.substring(0,imageFile.length() - 4) + "_GroundTruth.png");
		            
		            // Create the matching score alone.
		            RecordMatch CurrMatch = rm.createNewRecordMatchFromFields(GTBlocks,CandidateContext);
		            DebugOutput.println("Ground truth score: " + CurrMatch.toString());

		            // Write out every candidate match with its score
		            for(int iMatch = 0;iMatch < matches.size(); ++iMatch)
		            {
		            	CColorImage CurrMatchImg = new CColorImage(bimg);	    	        
		            	EbartAssertions.isTrue(matches.get(iMatch).matchingRecord()!= null,"");
		            	EbartAssertions.gr(matches.get(iMatch).matchingRecord().nFields(),0,"");
		            	DebugOutput.println("Candidate " + (iMatch) + ": " + matches.get(iMatch).toString());
			            annotateImage(unTranslatedAndScaled(matches.get(iMatch).matchingRecord(), xShift, scale), CurrMatchImg, new CColor(255.0f,0.0f,0.0f));
			            bmp = new Bitmap(CurrMatchImg);			                
			            // The two-digit index from int2str keeps the candidate files in rank
			            // order, and the normalized score is appended to each name.
			            bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + imageFile.substring(0,imageFile.length() - 4) + 
				        		               "_Match" + LorroNo.strings.int2str(iMatch, 2) + 
				        		               "_score" + matches.get(iMatch).m_NormalizedFinalScore + ".png");
		            }
		            
		            rm.printCandidateFields();
	    	    }
	    	    
		        CColorImage refImg, BestImg;
		        refImg = new CColorImage(bimg);
	            // The working image is stacked above a white image of the same size; the best
	            // match is drawn in blue over this stack.
	            BestImg = AlriNex.ImageUtils.vcat(new CColorImage(bimg)
                                                          ,new CColorImage(refImg.nRows(),refImg.nCols(),CColor.white)
                                                          ,CColor.white);
	            
	            if (!matches.isEmpty())
	            {
	                annotateImage(unTranslatedAndScaled(matches.get(0).matchingRecord(), xShift, scale), BestImg, new CColor(0.0f,0.0f,255.0f));

	                ITextField refBlocksAdj[] = new ITextField[params.m_RefBlocks.length];
	                for(int i = 0;i < params.m_RefBlocks.length; ++i)
	                {
	                	// Each reference box is raised by 1500 pixels before drawing, so a box
	                	// with y=2000 is drawn at y=500 on refImg.
	                	Rectangle r = new Rectangle(params.m_RefBlocks[i].getBoundingBox().rectangle());
	                	r.y -= 1500;
	                	ITextField b = TableParsingUtils.copyTextField(params.m_RefBlocks[i]);
	                	BoundingBox.copyBoundingBoxDelegate(new BoundingBox(r), b.getBoundingBox());
	                	refBlocksAdj[i] = b;
	                }
	                // refImg carries reference annotations only when matches exist; otherwise it
	                // stays the plain working image.
	                annotateImage(unTranslatedAndScaled(new Record(refBlocksAdj), xShift, scale), refImg, new CColor(255.0f,0.0f,0.0f));
	            }
	            

	            // The final composite stacks refImg, the annotated best-match image, a 10x10 white
	            // spacer, and a scale strip: a 1x100 white block beside a blue block whose size is
	            // the rounded average text height by the word spacing.
	            BestImg = AlriNex.ImageUtils.vcat(refImg
			                                         ,BestImg
			                                         ,new CColorImage(10,10,new CColor(255.0f, 255.0f, 255.0f))
			 		                                 ,AlriNex.ImageUtils.hcat(new CColorImage(1,100,new CColor(255.0f, 255.0f, 255.0f))
			 		                                                                 ,new CColorImage(Math.round(CandidateContext.m_averageTextHeight), 
			 		                                                                	              Math.round(CandidateContext.m_wordSpacing), 
			 		                                                                	              new CColor(0.0f,0.0f,255.0f))
			 		                                                                 ,new CColor(255.0f, 255.0f, 255.0f))
                                                     ,new CColor(255.0f, 255.0f, 255.0f));

	            Bitmap bmp = new Bitmap(BestImg);	   
	            // The file name embeds the score list's string form, such as
	            // "_BestCombination_[0.95, 0.8].png", or "[]" when there was no match.
	            bmp.writeToPNGFile(ToDir + File.separator + imageFile.substring(0,imageFile.length() - 4) + 
	        		                     "_BestCombination_" + ms + ".png");
	            
                
		    }
        }
        DebugOutput.println("Average matching time: " + statistics.mean(MatchingTimes)
                                      + " +- " + statistics.stdev(MatchingTimes) + " sec; all values: " + MatchingTimes);
        
        
        // Score statistics come from statistics.means and stdevs over the lists of scores, which
        // include empty lists from images with no match.
        DebugOutput.println("Average matching score: " + statistics.means(MatchingScores)
                                      + " +- " + statistics.stdevs(MatchingScores) + "; all values: " + MatchingScores);
    }

    // Compute a score for the output match relative to ground truth
    private static ArrayList<Float> matchScore(ITextField[] GTBlocks, ITextField[] match)
    {
    	ArrayList<Float> ret = new ArrayList<Float>();
    	
    	if(GTBlocks == null)
    		return ret;
    	
    	EbartAssertions.eq(GTBlocks.length, match.length,"");
    	// Add up the total number of errors, and normalize
    	// to string lengths, so that e.g. Gender is not weighed
    	// equally with the street address
    	int nTotalMismatches = 0;
    	int nMaxTotalMismatches = 0;
    	int nCorrectFields = 0;
    	for(int i = 0;i < GTBlocks.length; ++i)
    	{
    		Rectangle rGT;
    		// A null ground-truth field is treated as an empty box with empty text; match fields
    		// are assumed non-null.
    		if(GTBlocks[i] == null)
    			rGT = new Rectangle(0,0,0,0);
    		else
    			rGT = GTBlocks[i].getBoundingBox().rectangle();
    		Rectangle rMatch = match[i].getBoundingBox().rectangle();
    		String sGT;
    		if(GTBlocks[i] == null)
    			sGT = "";
    		else
    			sGT = strings.filterWhitespace(GTBlocks[i].getText());
    		String sMatch = strings.filterWhitespace(match[i].getText());
    		// The most a field can mismatch is the longer whitespace-free text, so GT "SMITH"
    		// against "SMYTH" gives an edit distance of 1 out of a maximum of 5.
    		int nCurrMaxMism = Math.max(sGT.length(), sMatch.length());
    		int nCurrMism = 0;
    		// Fields empty in both count as correct; a field present in
    		// only one of them counts as fully mismatched.
    		if(rGT.height <= 0 && rMatch.height <= 0)
    		{
    			nCurrMism = 0;
    		}
    		else if(rGT.height > 0 && rMatch.height > 0)
    		{
    			// The edit distance is capped at the maximum so that no field contributes more
    			// than its own share.
    			nCurrMism = Math.min(EditDistance.distance(sGT,sMatch), nCurrMaxMism);
    		}
    		else
    				nCurrMism = nCurrMaxMism;
    		
    		if(m_bDebug && nCurrMism > 0)
    			DebugOutput.println("Block " + i + ": gt is '" + sGT + "', parse is '" + sMatch + "', " 
    					            + nCurrMism + " mismatches out of " + nCurrMaxMism + " maximum possible.");
    		
    		nTotalMismatches += nCurrMism;
    		nMaxTotalMismatches += nCurrMaxMism;
    		
    		if(nCurrMism == 0)
    			++nCorrectFields;
    	}
    	
    	// For example, 3 mismatches out of a total maximum of 60 give (60-3)/60 = 0.95.
    	if(nMaxTotalMismatches > 0)
    		ret.add((nMaxTotalMismatches - nTotalMismatches) * 1.0f / nMaxTotalMismatches);
    	else
    		// Degenerate case: return 100% accuracy as score
    		ret.add(1.0f);
    	
    	
    	// A field counts as correct whenever its mismatch is zero; this includes a box present on
    	// only one side when both whitespace-free texts are empty. With zero fields the float
    	// division gives NaN.
    	ret.add(nCorrectFields * 1.0f / GTBlocks.length);
    	
    	
    	return ret;
    }

    /**
     * Returns the largest value that dg.get yields from the height and width of each block's box,
     * or -1 for an empty array.
     */
    static float LargestDimension(ITextField ReferenceBlocks[], DimensionGetter dg)
    {
    	float ret = -1;
    	for(int i = 0;i < ReferenceBlocks.length; ++i)
    	{
    		float d = dg.get(ReferenceBlocks[i].getBoundingBox().getHeight(), ReferenceBlocks[i].getBoundingBox().getWidth());
    		if(d > ret)
    			ret = d;
    	}
    	return ret;
    }
    
    /**
     * Reads lines of the form "fieldName x1 y1 x2 y2", as written by rewriteBoxes, into a list
     * indexed by field number. Fields absent from the file keep a default BoundingBox, and a
     * repeated name overwrites the earlier box.
     */
    public static List<BoundingBox> readBBoxes(File f) throws FileNotFoundException
    {
    	HCFARecordModelParams rm = new HCFARecordModelParams();
    	ArrayList<BoundingBox> boxList = new ArrayList<BoundingBox>(HCFARecordModelParams.m_nHCFAFields);
    	for(int i = 0;i < HCFARecordModelParams.m_nHCFAFields; ++i)
    	{
    		boxList.add(new BoundingBox());
    	}
    	Scanner sc = new Scanner(f);	
    	try 
    	{
    		while(sc.hasNext())
			{
			    String fieldName = sc.next();
			    BoundingBox bbox = new BoundingBox(sc.nextFloat(),sc.nextFloat(),sc.nextFloat(),sc.nextFloat());
			    // Placement is by field index, not by file order, so lines may appear in any
			    // order.
			    boxList.set(rm.getIndexForFieldName(fieldName), bbox);
			}
    	}catch(java.util.InputMismatchException e)
    	{
    		// intended
    	}catch(java.util.NoSuchElementException e)
    	{
    		// Unintended, but problem at the file, not here
    	}finally
    	{
    		sc.close();	
    	}				
    	return boxList;
    }
    
    /**
     * Builds one ground-truth field per box from readBBoxes: each box is moved into model
     * coordinates, and the field takes its text from the OCR tokens inside that box. The result
     * has exactly one entry per box read.
     */
    private static ITextField[] readGTFields(String ItemsFullFileName, Context candidateContext, float xShift, float scale)
    {
        File fieldBoxesFile = new File(ItemsFullFileName);
        List<BoundingBox> fieldBoxList = new ArrayList<BoundingBox>();
        try
        {
        	fieldBoxList = readBBoxes(fieldBoxesFile);
        }catch(FileNotFoundException e)
        {
        	e.printStackTrace();
        	EbartAssertions.fail("Could not read field boxes from " + fieldBoxesFile.getPath());
        }

        ArrayList<ITextField> blocks = new ArrayList<ITextField>();
        for(Iterator<BoundingBox> itrBB = fieldBoxList.iterator(); itrBB.hasNext();)
        {
        	BoundingBox bbox = itrBB.next();
        	// The box is changed in place; the list belongs to this method alone, so nothing else
        	// sees the change.
        	bbox.translate(-xShift, 0.0f);
        	bbox.scale(1.0f / scale);
        	
        	// What tokens are in this bbox?
        	ArrayList<ITextField> tokens = TableParsingUtils.tokensInBbox(bbox, candidateContext.m_textBoxes, candidateContext.m_averageTextHeight / 2.0f);
        	if(tokens.isEmpty())
        	{
        		// A box with no tokens becomes an EmptyPlaceholderToken rather than null, which
        		// keeps field indices aligned with the model's fields.
        		blocks.add(new EmptyPlaceholderToken());
        		continue;
        	}
        	// Take the max-area line as the value of this field
        	ArrayList<ArrayList<ITextField>> tokenLines = TableParsingUtils.tokensToLines(tokens, candidateContext.m_averageTextHeight);
        	ArrayList<ITextField> line;
        	if (tokenLines.size() > 1)
        	{
        		ArrayList<Double> textAreaPerLine = TableParsingUtils.computeTextAreaPerLine(tokenLines);
            	// With several lines, the line with the largest total text area wins, for example
            	// a value line over a smaller caption line.
            	line = tokenLines.get(CollectionUtils.iMaxElement(textAreaPerLine));
        	}else
        	{
        		// common case: a single line
        		line = tokenLines.get(0);        		
        	}
        	    	
        	String str = PPDTextField.composeStringFromITextFields(line);
        	// The field's box is the union of the chosen line's token boxes, not the annotated
        	// box, so it can be smaller than the ground-truth region.
        	blocks.add(new TextBundle(str, BoundingBox.unionObjectsBoundingBoxes(line)));
        }
        return blocks.toArray(new ITextField[0]);
    }

    
    /**
     * Maps boxes into model coordinates in place, using the same two steps as readGTFields; a null
     * array and null elements are skipped.
     */
    public static void translateAndScale(ITextField[] blocks,
			float xShift, float scale) {
    	if(blocks == null)
    		return;
    	for(int i = 0;i < blocks.length; ++i)
    	{
    		if(blocks[i] != null)
    		{
		        blocks[i].getBoundingBox().translate(-xShift, 0.0f);
		        blocks[i].getBoundingBox().scale(1.0f / scale);
    		}
    	}    	
	}
    
    /**
     * Returns copies mapped back to image coordinates, applying the inverse steps in reverse
     * order: scale first, then add the x shift. Unlike translateAndScale it does not skip nulls.
     */
    public static ITextField[] unTranslatedAndScaled(ITextField[] blocks,
			float xShift, float scale) {
    	
    	ITextField[] ret = new ITextField[blocks.length];
    	for(int i = 0;i < blocks.length; ++i)
    	{
    		ITextField f = TableParsingUtils.copyTextField(blocks[i]);
    		BoundingBox bbox = f.getBoundingBox();
		    bbox.scale(scale);
		    bbox.translate(xShift, 0.0f);
		    ret[i] = f;
    	}    	
    	return ret;
	}
    
    public static Record unTranslatedAndScaled(Record rec, float xShift, float scale) 
    {    	
    	return new Record(unTranslatedAndScaled(rec.fields(),xShift,scale));
	}
    
    /**
     * Draws each real field's box in clr and writes its 1-based index in blue, at size 36, centred
     * 5 pixels below the box; null and placeholder fields are skipped.
     */
    public static void annotateImage(Record match, CColorImage OrigImg, CColor clr)
    {
	    for(int i = 0;i < match.nFields(); ++i)
	    {
	    	if(match.field(i) != null && !(match.field(i) instanceof EmptyPlaceholderToken))
	    	{
	    	    Rectangle rect = match.field(i).getBoundingBox().rectangle();
	    	    OrigImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, clr, 1);
	    	    CColorImage text = TextToImageConverter.string2imageColor(Integer.toString(i + 1), 36, Color.blue);
	    	    OrigImg.PutSub(rect.y + rect.height + 5, rect.x + rect.width / 2 - text.nCols() / 2, (CMatrix) text);
	    	}
	    }
   	
    }
    
    // Registration line that by specification
    // should be located at about x=400..1510, y=1480 pixels
    private static final int m_registrationXFrom = 400;
    /**
     * Model-space x end of the registration line; the line is mapped to image space in
     * drawRegistrationLine.
     */
    private static final int m_registrationXTo = 1510;
    private static final int m_registrationY = 1480;
    /**
     * Maps the model-space line to the image as coordinate times scale plus shift; with scale 0.5,
     * xShift 20 and yShift 10, it is drawn at row 750 from column 220 to 775.
     */
    private static void drawRegistrationLine(CColorImage img, float xShift, float yShift, float scale)
    {
    	img.DrawHorizontalLine(Math.round(m_registrationY * scale + yShift)
    			              ,Math.round(m_registrationXFrom * scale + xShift)
    			              ,Math.round(m_registrationXTo * scale + xShift)
    			              ,new CColor(0.0f, 128.0f, 0.0f)
    			              ,3);    	    	
    }
    
    // Utility that rewrites box files, prefixing each box with its field name.
    public static void rewriteBoxes() throws FileNotFoundException, InputMismatchException, NoSuchElementException, IOException
    {
    	
    	// Source and target directories come from system properties, with hard-coded defaults; the
    	// target directory must already exist, since it is not created here.
    	String FromDir = System.getProperty("HCFABatchRecordFinder.rewriteFromDir", "C:\\work\\TableParsing\\SimpleTableProprietaryDatasets\\hcfa\\HCFAEmpireTrainingTiny\\items");
    	String ToDir = System.getProperty("HCFABatchRecordFinder.rewriteToDir", "C:\\work\\TableParsing\\SimpleTableProprietaryDatasets\\hcfa\\HCFAEmpireTrainingTiny\\items16");
    	HCFARecordModelParams rm = new HCFARecordModelParams();
    	ArrayList<String> ChildrenSorted = FileUtils.dir(FromDir);
        for(int iFile = 0;iFile < ChildrenSorted.size(); ++iFile)
    	{	
    		ArrayList<BoundingBox> boxList = new ArrayList<BoundingBox>();    		
    		Scanner sc = new Scanner(new File(FromDir + File.separator + ChildrenSorted.get(iFile)));    			
	        try {
	        while(sc.hasNext())
	    	{
	    	    // Input files hold bare groups of four floats, with no field names.
	    	    BoundingBox bbox = new BoundingBox(sc.nextFloat(),sc.nextFloat(),sc.nextFloat(),sc.nextFloat());
	      	    boxList.add(bbox);			    
	    	}
	        } finally {
	        sc.close();
	        }
	        // Each input file must hold exactly 14 boxes, and the i-th box takes the i-th name
	        // from m_itemNames.
	        EbartAssertions.eq(boxList.size(),14,"");
	        BufferedWriter o = new BufferedWriter(new FileWriter(new File(ToDir + File.separator + ChildrenSorted.get(iFile))));
	    	for(int iField = 0; iField < boxList.size(); ++iField)
	    	{
	    		BoundingBox box = boxList.get(iField);
			    o.write(rm.m_itemNames[iField] + " " 
	    				+ Float.toString(box.getBoundingBoxUpperLeftX()) + " " 
	    				+ Float.toString(box.getBoundingBoxUpperLeftY()) + " " 
	    				+ Float.toString(box.getBoundingBoxLowerRightX()) + " " 
	    				+ Float.toString(box.getBoundingBoxLowerRightY()));
			    o.newLine();
	    	}
	    	o.close();
    	}
    }
    
    /**
     * OCRs the image and keeps each whole box unless its x-span contains a field boundary from
     * fillTableFieldBoundaries; a box that does is replaced by its parts.
     */
    private static ArrayList<ITextField> textBoxesForImage(BufferedImage bimg,
			float xShift, float scale, 
			ITextField[] refBlocks,
            String CurrDebugInfoSubdir) 
    {
    	ArrayList<Pair<ITextField, ArrayList<ITextField>>> boxes = TableParsingUtils.runOCRReturnBoth(bimg);
    	
    	ArrayList<Float> boundaries = fillTableFieldBoundaries(refBlocks, xShift, scale);
		
		ArrayList<ITextField> ret = new ArrayList<ITextField>();
    	for(int i = 0;i < boxes.size(); ++i)
    	{
    		boolean bIntersects = false;
    		for(int j = 0;j < boundaries.size(); ++j)
    		{
    			// Only the x extent is tested: the boundaries are vertical lines, so a box is
    			// split when a column edge passes through it horizontally.
    			if(Geometry.intervalContainsPoint(boxes.get(i).first.getBoundingBoxUpperLeftX(), 
    					                          boxes.get(i).first.getBoundingBoxLowerRightX(), 
    					                          boundaries.get(j)))
    			{
    				bIntersects = true;
    				break;
    			}
    		}
    		if(bIntersects)
    		{
    			// The box crosses a field boundary: use its parts instead
    			ret.addAll(boxes.get(i).second);
    		}
    		else
    			ret.add(boxes.get(i).first);
    	}
    	
    	if(m_bDebug)
    	{
	    	CColorImage img = new CColorImage(bimg);
	    	for(int i = 0;i < boundaries.size(); ++i)
		        img.DrawVerticalLine(Math.round(boundaries.get(i)), new CColor(0.0f,0.0f,255.0f), 2);
	    	Bitmap bmp = new Bitmap(img);
	        bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + "boundaries.png");
	    	
    	}
    	return ret;
	}

	/**
	 * Collects the inner column edges of the reference blocks, mapped to image x as x times scale
	 * plus shift. The outer left edge of the first block and the outer right edge of the last are
	 * left out. For three blocks the order is right0, left1, right1, left2, giving 2(n-1) values.
	 */
	public static ArrayList<Float> fillTableFieldBoundaries(ITextField[] refBlocks, float xShift, float scale) 
	{
		ArrayList<Float> boundaries = new ArrayList<Float>();
		for(int i = 0;i < refBlocks.length; ++i)
		{
			if(i != 0)
				boundaries.add(refBlocks[i].getBoundingBoxUpperLeftX() * scale + xShift);
			if(i != refBlocks.length - 1)
				boundaries.add(refBlocks[i].getBoundingBoxLowerRightX() * scale + xShift);
		}
		return boundaries;
	}

	
    /**
     * Static switch that gates debug images, per-field mismatch logging and the verbosity of the
     * model.
     */
    private static boolean m_bDebug = false; 
}
