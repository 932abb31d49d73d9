/*
 * Evaluates a repeated-record parser on document images. Ground-truth tables in a training
 * directory are turned into positive and negative field-pair examples. The positive examples are
 * clustered into subclasses by naive Bayes EM, and a field-style classifier is trained on those
 * clusters; the clusters, negatives, classifier and style model then build a
 * StyleAwareRecordModelCreator. For each test image, row 0 of its ground-truth table is the
 * reference record and the OCR text boxes form the context; candidate matches are filtered by
 * normalized score, sorted top to bottom and reduced to one combination by brute force. That
 * combination is rebuilt as a CTableInPage, scored against the remaining ground-truth rows,
 * written as an annotation file and drawn into a result image. Two static fields shared by all
 * methods switch debug images on and set the score cutoff, and helper methods read, write or
 * interactively collect field boxes and turn them into reference blocks.
 */
package com.cymelia.parc.pda.structureLocator.styles;

import AlriNex.CColor;
import AlriNex.CColorImage;
import AlriNex.TextToImageConverter;

import LorroNo.CMatrix;
import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.FileUtils;
import LorroNo.Pair;
import LorroNo.statistics;
import LorroNo.strings;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.swingUtils.DialogFrame;
import com.lanbetix.pda.swingUtils.ImagePaneWithAccessories;
import com.lanbetix.pda.swingUtils.SelectionPane;
import com.lanbetix.pda.swingUtils.ZoomLensOverLay;
import com.lanbetix.pda.util.FileIO;
import com.lanbetix.pda.util.StopWatch;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.structureLocator.AllVsAllMulticlassNaiveBayesClassifier;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.LabeledExample;
import com.cymelia.parc.pda.structureLocator.NaiveBayesEMClustering;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.oneShot.OneShotInvoiceProcessingBatch;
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
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.InputMismatchException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class InvoiceFieldClustering 
{

    /**
     * Orders groups of record matches by the top edge of the first match's record, so sorting puts
     * groups in top-to-bottom page order. Every group must be non-empty, and its first match must
     * have a record with at least one field; the assertions enforce this.
     */
    private static class MatchComparatorByVerticalPosition implements Comparator<ArrayList<RecordMatch>>
    {
        public int compare(ArrayList<RecordMatch> arr1, ArrayList<RecordMatch> arr2)
        {
            EbartAssertions.isTrue(!arr1.isEmpty(), "");
            EbartAssertions.isTrue(!arr2.isEmpty(), "");
            EbartAssertions.isTrue(arr1.get(0).matchingRecord() != null, "");
            EbartAssertions.isTrue(arr2.get(0).matchingRecord() != null, "");
            EbartAssertions.gr(arr1.get(0).matchingRecord().nFields(), 0, "");
            EbartAssertions.gr(arr2.get(0).matchingRecord().nFields(), 0, "");
            // The record's extent is the union of all its field rectangles, built by growing a
            // copy of field 0. For fields at y 120 and y 95 the union's y is 95, so a group sorts
            // by its highest field rather than by field 0.
            Rectangle r1 = new Rectangle(arr1.get(0).matchingRecord().field(0).getBoundingBox().rectangle());
            for (int i = 1; i < arr1.get(0).matchingRecord().nFields(); i++)
                r1.add(arr1.get(0).matchingRecord().field(i).getBoundingBox().rectangle());

            Rectangle r2 = new Rectangle(arr2.get(0).matchingRecord().field(0).getBoundingBox().rectangle());
            for (int i = 1; i < arr2.get(0).matchingRecord().nFields(); i++)
                r2.add(arr2.get(0).matchingRecord().field(i).getBoundingBox().rectangle());
            
            // Equal tops compare as 0, and Collections.sort is stable, so such groups keep the
            // order the filter returned them in.
            Integer y1 = r1.y;
            Integer y2 = r2.y;
            return y1.compareTo(y2);
        }
    }

    
    /**
     * Reads the training and test directories from the system properties
     * InvoiceFieldClustering.trainDir and InvoiceFieldClustering.testDir, falling back to built-in
     * defaults, and runs training followed by testing.
     */
    public static void main(String[] args)
    {
        run(System.getProperty("InvoiceFieldClustering.trainDir", "S:\\jdoe\\RepeatedStructureFinding\\PhotographedHiResReceipts\\target"), System.getProperty("InvoiceFieldClustering.testDir", "S:\\jdoe\\RepeatedStructureFinding\\PhotographedHiResReceipts\\rexall"));

    }

    
    /**
     * Training must finish first, because runTestsOnDir uses the creator to build a fresh model
     * for each test image.
     */
    public static void run(String trainDirName, String testDirName)
    {
        StyleAwareRecordModelCreator rmc = learnOrLoadCreator(trainDirName);
        runTestsOnDir(rmc, testDirName);        
    }
    
    
    /**
     * Expects dirName to hold an images subdirectory and a gt subdirectory whose XML names match
     * the image base names. Result images go to dirName/results and annotation files to
     * dirName/LearAnnotations. At most the first 1000 listed images are processed, each through
     * the same chain: load, reference record, model, candidates, filter, best combination, table
     * rebuild, scoring and output.
     */
    public static void runTestsOnDir(StyleAwareRecordModelCreator rmc, String dirName)
    {
        String ToDir = dirName + File.separator + "results";
        File fileToDir = new File(ToDir);
        if (!fileToDir.exists())
            fileToDir.mkdirs();
        
        ArrayList<String> ChildrenSorted;

        ChildrenSorted = FileUtils.dir(dirName + File.separator + "images");

        // Each list gets one value per processed image, with times in seconds, and feeds the means
        // and standard deviations printed after the loop.
        ArrayList<Float> MatchingTimesFindCandidates = new ArrayList<Float>();
        ArrayList<Float> MatchingTimesFindBestCombination = new ArrayList<Float>();
        ArrayList<Float> MatchingTimesTotal = new ArrayList<Float>();
        ArrayList<Float> MatchingScores = new ArrayList<Float>();

        for (int iFile = 0; iFile < Math.min(ChildrenSorted.size(), 1000); iFile++)
        {
            String imageFile = ChildrenSorted.get(iFile);
            String imagePath = dirName + File.separator + "images" + File.separator + imageFile;
            // The ground-truth XML name is the image name with any loadable image extension
            // stripped, so scan07.png pairs with scan07.xml.
            String XMLFileName = FileIO.basename(imageFile, ImageUtils.loadableImageFormats()) + ".xml";

            String CurrDebugInfoSubdir = ToDir + File.separator + FileUtils.removeExtension(XMLFileName) + "_DebugInfoSubdir";
            File fileCurrDebugInfoSubdir = new File(CurrDebugInfoSubdir);
            // Deleting a leftover debug directory keeps images from an earlier run from mixing
            // with this run's output.
            if (fileCurrDebugInfoSubdir.exists())
                FileIO.deleteDirTree(fileCurrDebugInfoSubdir);
            fileCurrDebugInfoSubdir.mkdirs();
            
            BufferedImage bimg = null;
            
            try
            {
                bimg = ImageUtils.loadBufferedImage(imagePath);
            }
            catch (IOException e) { e.printStackTrace(); }
            // A failed load is only printed by the catch above, so this null check turns it into a
            // stop for the whole run.
            if (bimg == null)
                throw new RuntimeException("Could not load image " + imagePath);

            CTableInPage gt = CTableInPage.FromFile(dirName + File.separator + "gt" + File.separator + XMLFileName);
            ITextField[] refBlocks = gt.getBlocksForRow(0);
            
            // Row 0 holds the reference record, so it is left out when computing the success rate
            CTableInPage gtForScoreComputation = gt.shallowCopy();
            gtForScoreComputation.removeRow(0);
            
            // The reference and candidate contexts are one object holding the reference blocks and
            // the OCR boxes of the whole image, so matches are searched on the same page the
            // reference came from.
            Context ReferenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg));
            Context CandidateContext = ReferenceContext;

            // Adapt the ground-truth text to the OCR text boxes
            gtForScoreComputation.adaptTableText(ReferenceContext.m_textBoxes, ReferenceContext.m_averageTextHeight);

            // With debug on, every OCR text box is outlined on a copy of the image, so text
            // detection can be checked apart from matching.
            if (m_bDebug)
            {
                CColorImage TextBoxesImg = new CColorImage(bimg);
                for (int i = 0; i < ReferenceContext.m_textBoxes.size(); i++)
                {
                    Rectangle rect = ReferenceContext.m_textBoxes.get(i).getBoundingBox().rectangle();
                    TextBoxesImg.DrawRectangle(rect.y, rect.y+rect.height, rect.x, rect.x+rect.width, new CColor(0.0f, 0.0f, 255.0f), 1); 
                }
                Bitmap bmp = new Bitmap(TextBoxesImg);
                bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(XMLFileName) + "_TextBoxes.png");
            }
            

            // The model is created per image because it depends on this image's reference blocks
            // and context.
            StyleAwareRecordModel rm = rmc.create(refBlocks,
                    ReferenceContext);
            
            if (m_bDebug)
            {
                CColorImage AnnotImg = new CColorImage(bimg);
                for (int i = 0; i < refBlocks.length; i++)
                {
                    Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
                    AnnotImg.DrawRectangle(rect.y, rect.y+rect.height, rect.x, rect.x+rect.width, new CColor(255.0f, 0.0f, 0.0f), 3); 
                }
                Bitmap bmp = new Bitmap(AnnotImg);
                bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(XMLFileName) + "_annotated.png");
            }
            
            
            // Successive records are drawn in these two colors in turn, so neighboring records can
            // be told apart in every output image.
            ArrayList<CColor> colors = new ArrayList<CColor>();
            colors.add(new CColor(0.0f, 255.0f, 0.0f));
            colors.add(new CColor(0.0f, 0.0f, 255.0f));

            
            // This stopwatch covers only the candidate search; the combination step is timed by
            // sw2, so the two costs are reported separately.
            StopWatch sw = new StopWatch();
            // CANDIDATE CONTEXT = REFERENCE CONTEXT FOR NOW
            ArrayList<ArrayList<RecordMatch>> matches = rm.findBestMatches(bimg, CandidateContext, m_bDebug, CurrDebugInfoSubdir);
            
            long millisecondsToFind = sw.readout();
            DebugOutput.println(millisecondsToFind + " ms to find candidate matches.");

            // Writes one image per candidate whose normalized score is at or below
            // m_setFeaturesThreshold, the same cutoff the filtered matches are asserted to exceed
            // further down. iRow advances only when an image is written, so colors alternate
            // between files, not between rows.
            if (m_bDebug)
            {
                int iRow = 0;
                for (int iMatch = 0; iMatch < matches.size(); iMatch++)
                {
                    ArrayList<RecordMatch> nextBestMatch = matches.get(iMatch);
                    // Null entries are skipped here, whereas every list in the filtered result is
                    // asserted to be non-null.
                    if (nextBestMatch != null)
                    {
                        for (int iCandidate = 0; iCandidate < nextBestMatch.size(); iCandidate++)
                        {
                            CColorImage CurrMatchImg = new CColorImage(bimg);
                            
                            if ((nextBestMatch.get(iCandidate).matchingRecord() != null) &&
                                (nextBestMatch.get(iCandidate).matchingRecord().nFields() > 0) &&
                                (nextBestMatch.get(iCandidate).m_NormalizedFinalScore <= m_setFeaturesThreshold))
                            {
                                nextBestMatch.get(iCandidate).annotateImage(CurrMatchImg, colors.get(iRow % colors.size()));
                                iRow++;

                                Bitmap bmp = new Bitmap(CurrMatchImg);
                                bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(XMLFileName) + "_BadMatch_row" + strings.int2str(iMatch, 2) + 
                                        "_candidate" + strings.int2str(iCandidate, 2) + 
                                        "_score" + nextBestMatch.get(iCandidate).m_NormalizedFinalScore + ".png");
                            }
                        }
                    }
                }
            }

            
            // Each returned group must be non-empty and start with a record that has fields,
            // because the vertical-position comparator used next asserts exactly that.
            ArrayList<ArrayList<RecordMatch>> FilteredMatches = OneShotInvoiceProcessingBatch.filterMatchesByNormalizedScore(matches, rm, CandidateContext,
                    m_setFeaturesThreshold, CurrDebugInfoSubdir, imageFile, bimg, colors, m_bDebug);

            DebugOutput.println("Filtered matches: " + FilteredMatches.size());

            
            // Groups are sorted into top-to-bottom order before the combination search runs.
            Collections.sort(FilteredMatches, new MatchComparatorByVerticalPosition());
            
            
            // Save these matches as images
            if (m_bDebug)
            {
            int iRow = 0;
            for (int iMatch = 0; iMatch < FilteredMatches.size(); iMatch++)
            {
                ArrayList<RecordMatch> nextBestMatch = FilteredMatches.get(iMatch);
                EbartAssertions.isTrue(nextBestMatch != null, "");
                for (int iCandidate = 0; iCandidate < nextBestMatch.size(); iCandidate++)
                {
                    CColorImage CurrMatchImg = new CColorImage(bimg);
                    
                    EbartAssertions.isTrue(nextBestMatch.get(iCandidate).matchingRecord() != null, "");
                    EbartAssertions.gr(nextBestMatch.get(iCandidate).matchingRecord().nFields(), 0, "");
                    // Filtered scores must be strictly above the cutoff, the complement of the <=
                    // test for bad matches, so no candidate is saved under both names.
                    EbartAssertions.gr(nextBestMatch.get(iCandidate).m_NormalizedFinalScore, m_setFeaturesThreshold, "");
                    {
                        
                        nextBestMatch.get(iCandidate).annotateImage(CurrMatchImg, colors.get(iRow % colors.size()));
                        iRow++;

                        Bitmap bmp = new Bitmap(CurrMatchImg);
                        bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(XMLFileName) + "_GoodMatch_row" + strings.int2str(iMatch, 2) + 
                                "_candidate" + strings.int2str(iCandidate, 2) + 
                                "_score" + nextBestMatch.get(iCandidate).m_NormalizedFinalScore + ".png");
                    }
                }
            }
            }
            
            StopWatch sw2 = new StopWatch();

            // The result holds one RecordMatch per parsed record, and its order becomes the row
            // order of the rebuilt table.
            ArrayList<RecordMatch> bestGlobalCombination = OneShotInvoiceProcessingBatch.findBestGlobalCombinationByBruteForce(FilteredMatches, CandidateContext);
            
            long millisecondsToFind2 = sw2.readout();
            DebugOutput.println(millisecondsToFind2 + " ms to find best combination.");

            long TimeToParse = millisecondsToFind + millisecondsToFind2;

            // Milliseconds are stored as seconds, so 2500 ms becomes 2.5.
            MatchingTimesFindCandidates.add(millisecondsToFind / 1000.0f);
            MatchingTimesFindBestCombination.add(millisecondsToFind2 / 1000.0f);
            MatchingTimesTotal.add(TimeToParse / 1000.0f);
            
            DebugOutput.println(TimeToParse + " ms total to parse.");

            
            // Now... From the bestGlobalCombination, construct a CTableInPage.
            CTableInPage tableParsed = new CTableInPage();
            
            // The parsed table is built on the same OCR boxes as the context, and each box keeps
            // its index in that list as its TableTextObject index.
            ImageParsingStructure ips = new ImageParsingStructure(ReferenceContext.m_textBoxes);
            
            tableParsed.m_TextObjects = new ArrayList<TableTextObject>(); 
            for (int i = 0; i < ips.m_textBoxes.size(); i++)
            {
                // The cast below requires every OCR box to be a TextObject.
                EbartAssertions.isTrue(ips.m_textBoxes.get(i) instanceof TextObject, "");
                TableTextObject tto = new TableTextObject(((TextObject)ips.m_textBoxes.get(i)), i);
                EbartAssertions.isTrue(tto.getText() != null, "");
                tableParsed.m_TextObjects.add(tto);
            }
            tableParsed.m_ips = ips;

            ArrayList<ArrayList<CTableCell>> cells = new ArrayList<ArrayList<CTableCell>>();
            int upperLeftX = Integer.MAX_VALUE;
            int upperLeftY = Integer.MAX_VALUE;
            int lowerRightX = 0;
            int lowerRightY = 0;
            int nCols = 0;
            // Each record becomes one table row and each field one cell. A cell holds every text
            // object whose rectangle lies wholly inside the field rectangle, so a token straddling
            // a field border lands in no cell.
            for (int iRow = 0; iRow < bestGlobalCombination.size(); iRow++)
            {
                Record r = bestGlobalCombination.get(iRow).matchingRecord();
                ArrayList<CTableCell> currRow = new ArrayList<CTableCell>();
                for (int iField = 0; iField < r.nFields(); iField++)
                {
                    Rectangle currCell = r.field(iField).getBoundingBox().rectangle();

                    ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
                    for (int i = 0; i < tableParsed.m_TextObjects.size(); i++)
                    {
                        if (currCell.contains(tableParsed.m_TextObjects.get(i).getBBox().rectangle()))
                            tokensForCurrCell.add(tableParsed.m_TextObjects.get(i));
                    }
                    // Only cells that received tokens widen the table extent. If no cell gets
                    // tokens, the extent keeps its start values Integer.MAX_VALUE and 0.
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
                        DebugOutput.println("Empty cell at row " + iRow + ", col " + iField);
                    // Empty cells are still added, so each row keeps one cell per field and column
                    // indices equal field indices.
                    CTableCell cell = new CTableCell(new BoundingBox(currCell), tokensForCurrCell, ips.m_averageTextHeight);
                    currRow.add(cell);
                }
                // nCols is the widest row. Rows of 4, 4 and 3 fields give nCols 4, and the
                // assertion below then fails on the 3-field row, so every record in the
                // combination must have the same field count.
                if (currRow.size() > nCols)
                    nCols = currRow.size();
                cells.add(currRow);
            }
            tableParsed.m_xFrom = upperLeftX;
            tableParsed.m_yFrom = upperLeftY;
            tableParsed.m_xTo = lowerRightX;
            tableParsed.m_yTo = lowerRightY;

            tableParsed.m_image = bimg;

            tableParsed.m_nRows = cells.size();
            tableParsed.m_nCols = nCols;
            tableParsed.m_source = imagePath;
            
            // Copies the row lists into the cell matrix; an empty combination gives a 0 by 0
            // matrix.
            tableParsed.m_cells = new CMatrix(cells.size(), nCols);
            for (int ir = 0; ir < cells.size(); ir++)
            {
                EbartAssertions.eq(cells.get(ir).size(), nCols, "");
                for (int ic = 0; ic < nCols; ic++)
                    tableParsed.m_cells.set(ir, ic, cells.get(ir).get(ic));
            }

            // An empty set is passed to the score calculation and later read, in the result image,
            // as (row, column) pairs of mismatched cells.
            HashSet<Pair<Integer, Integer>> mismatchedCoords = new HashSet<Pair<Integer,Integer>>();
            float ms = RepeatedStructureMatchingScore.calculate(gtForScoreComputation, tableParsed, ips.m_averageTextHeight, mismatchedCoords, true);        
            DebugOutput.println("For file " + imageFile + ": match score: " + ms + ", " + TimeToParse + " sec to parse.");
            MatchingScores.add(ms);
                        
            
            // Write the reference record and the parsed records to an annotation file
            String sDBFilename = dirName + File.separator + "LearAnnotations" + File.separator + FileUtils.removeExtension(XMLFileName) + ".annotation";
            // The annotation directory is created on demand before the writer opens the file.
            new File(sDBFilename).getParentFile().mkdirs();

            try
            {
                BufferedWriter o = new BufferedWriter(new FileWriter(new File(sDBFilename)));

                o.write("########## NEW FILE ##########");
                o.newLine();
                // The image path is written in Cygwin form.
                o.write("file: " + FileUtils.windowsPathToCygwinPath(dirName + File.separator + "images" + File.separator + imageFile));
                o.newLine(); o.newLine();
                // Object numbers run on across the whole file, record numbers step once per
                // record, and field numbers restart at 1 in each record. A 3-field reference and
                // two 3-field matches give objects 1 to 9 in records 1 to 3.
                int iCurrObjIndex = 1;
                int iCurrRecordIndex = 1;
                // Starting at -1 writes the reference record first, as record 1, before the
                // matched records.
                for (int iRow = -1; iRow < bestGlobalCombination.size(); iRow++)
                {
                    Record r;
                    if (iRow == -1)
                        r = new Record(refBlocks);
                    else
                        r = bestGlobalCombination.get(iRow).matchingRecord();
                    
                    for (int iField = 0; iField < r.nFields(); iField++)
                    {
                        Rectangle rect = r.field(iField).getBoundingBox().rectangle();
                        o.write("object: " + Integer.toString(iCurrObjIndex)); o.newLine();
                        o.write("bbox: " + 
                                Integer.toString(rect.x) + "," + Integer.toString(rect.y) + "," + Integer.toString(rect.width) + "," + Integer.toString(rect.height)); o.newLine();
                        o.write("record: " + Integer.toString(iCurrRecordIndex)); o.newLine();
                        o.write("field: " + Integer.toString(iField+1)); o.newLine();
                        o.newLine();
                        iCurrObjIndex++;
                    }
                    iCurrRecordIndex++;
                }
                
                o.close();

            }
            catch (IOException e)
            {
                // A write failure stops the run through the assertion helper instead of being
                // ignored.
                EbartAssertions.fail("Error writing file " + sDBFilename);
            }

            
            // In the result image, each parsed cell is outlined with width 5 in its row color, or
            // in red where scoring marked it mismatched, and its 1-based column number is drawn in
            // blue near its top middle. The reference blocks are then outlined on top with width
            // 3.
            CColorImage BestImg = new CColorImage(bimg);
            for (int r = 0; r < tableParsed.m_nRows; r++)
            {
                CColor currRecordColor = colors.get(r % colors.size());
                for (int c = 0; c < tableParsed.m_nCols; c++)
                {
                    if (tableParsed.m_cells.get(r, c) != null)
                    {
                        Rectangle rect = tableParsed.m_cells.get(r, c).m_bbox.rectangle();
                        
                        CColor currFieldColor;
                        if (mismatchedCoords.contains(new Pair<Integer, Integer>(r, c)))
                            currFieldColor = CColor.red;
                        else
                            currFieldColor = currRecordColor;

                        BestImg.DrawRectangle(rect.y, rect.y+rect.height, rect.x, rect.x+rect.width, currFieldColor, 5);
                        
                        BestImg.PutSub(rect.y + 5, rect.x + rect.width / 2,
                                (CMatrix)TextToImageConverter.string2imageColor(Integer.toString(c+1), 36, Color.blue));
                    }
                }
            }

            for (int i = 0; i < refBlocks.length; i++)
            {
                Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
                BestImg.DrawRectangle(rect.y, rect.y+rect.height, rect.x, rect.x+rect.width, new CColor(255.0f, 0.0f, 0.0f), 3); 
            }

            Bitmap bmp = new Bitmap(BestImg);
            // The file name carries the match score, so results can be compared from a directory
            // listing.
            bmp.writeToPNGFile(ToDir + File.separator + FileUtils.removeExtension(XMLFileName) + "_BestCombination_" + ms + ".png");
            
        }

        DebugOutput.println("Average matching time (find candidates): " + statistics.mean(MatchingTimesFindCandidates) + " +- " + statistics.stdev(MatchingTimesFindCandidates) + " sec; all values: " + MatchingTimesFindCandidates);
        DebugOutput.println("Average matching time (find best combination): " + statistics.mean(MatchingTimesFindBestCombination) + " +- " + statistics.stdev(MatchingTimesFindBestCombination) + " sec; all values: " + MatchingTimesFindBestCombination);
        DebugOutput.println("Average matching time (total): " + statistics.mean(MatchingTimesTotal) + " +- " + statistics.stdev(MatchingTimesTotal) + " sec; all values: " + MatchingTimesTotal);

        float AvgMatchScore = (float)statistics.mean(MatchingScores);
        DebugOutput.println("Average matching score: " + AvgMatchScore + " +- " + statistics.stdev(MatchingScores));
    }
    

    /**
     * Always collects training examples fresh from dirName/gt rather than reading a cache. It
     * clusters the positive examples, trains a field-style classifier on the clusters and returns
     * a creator holding the clusters, the negative examples, the classifier and the style model.
     */
    public static StyleAwareRecordModelCreator learnOrLoadCreator(String dirName)
    {
        TrainingExamplesClass trainingExamples = collectTrainingExamples(dirName);

        // ****** AUTOMATIC CLUSTERING OF FIELDS ******
        FieldMatchModel fm = new FieldMatchModel(null, null, null);
        // The count 3 is passed to the EM clustering; the loops below use c.m_nSubclasses for the
        // actual number of subclasses.
        NaiveBayesEMClustering c = new NaiveBayesEMClustering(3, trainingExamples.m_matches, fm.GetWeightPriors(), fm.getFeatureNames());
        
        // Assign each match to its most probable subclass
        ArrayList<ArrayList<CandidateMatchLabeledExample>> clusters = new ArrayList<ArrayList<CandidateMatchLabeledExample>>();
        for (int i = 0; i < c.m_nSubclasses; i++)
            clusters.add(new ArrayList<CandidateMatchLabeledExample>());
        // Each positive example goes to the subclass with the highest probability in its
        // distribution, so [0.1, 0.7, 0.2] assigns it to subclass 1.
        for (int i = 0; i < trainingExamples.m_matches.size(); i++)
            clusters.get(
                    CollectionUtils.iMaxElement(c.m_probDistrOverSubclasses.get(i))
                    ).add(trainingExamples.m_matches.get(i));


        // Reports per-cluster feature weights using the same priors and feature names the
        // clustering was built with.
        c.printClusterFeatureWeights(fm.GetWeightPriors(), fm.getFeatureNames(), dirName);

        // ********** LEARN A SIMPLE FIELD STYLE MODEL FROM ALL CLUSTERS *************
        FieldStyleModel fsm = new FieldStyleModel();
        // The set is shared across subclasses. An example equal to one already added, even under
        // another subclass, is dropped from every later list, so the first subclass containing it
        // keeps it.
        HashSet<FieldStyleLabeledExample> fieldStyleTrainEx = new HashSet<FieldStyleLabeledExample>();
        ArrayList<ArrayList<FieldStyleLabeledExample> > fieldStyleTrainExByClass = new ArrayList<ArrayList<FieldStyleLabeledExample> >();
        for (int i = 0; i < c.m_nSubclasses; i++)
        {
            ArrayList<FieldStyleLabeledExample> currTrainEx = new ArrayList<FieldStyleLabeledExample>();
            for (int j = 0; j < clusters.get(i).size(); j++)
            {
                // Each style example is labeled with subclass index i and described by
                // FieldStyleModel features of the reference-side field in its reference context.
                FieldStyleLabeledExample fsle = new FieldStyleLabeledExample(
                        clusters.get(i).get(j).getFromField(),
                        i,
                        fsm.ComputeFeatures(clusters.get(i).get(j).getFromField(), clusters.get(i).get(j).getFromContext()),
                        "");
                // duplicates are skipped
                if (fieldStyleTrainEx.add(fsle))
                    currTrainEx.add(fsle);
            }
            fieldStyleTrainExByClass.add(currTrainEx);
        }
        for (int i = 0; i < c.m_nSubclasses; i++)
        {
            DebugOutput.println("In subclass " + i + " (" + fieldStyleTrainExByClass.get(i).size() + " examples): ");
            for (int j = 0; j < fieldStyleTrainExByClass.get(i).size(); j++)
                DebugOutput.println(fieldStyleTrainExByClass.get(i).get(j).description());
            DebugOutput.println("");
        }
        
        // The classifier learns to predict a field's subclass from its style features alone.
        AllVsAllMulticlassNaiveBayesClassifier nbc = new AllVsAllMulticlassNaiveBayesClassifier(
                fieldStyleTrainEx, fsm.GetWeightPriors(), fsm.getFeatureNames());
        // The fraction correct is measured on the same examples the classifier was trained on.
        double fCorrect = nbc.computeFractionCorrect(fieldStyleTrainEx);
        DebugOutput.println("Fraction correct: " + fCorrect);
        
        
        // Negative examples are handed over unclustered, alongside the clusters of positive ones.
        StyleAwareRecordModelCreator creator = new StyleAwareRecordModelCreator(clusters, trainingExamples.m_nonMatches, dirName, nbc, fsm);
        return creator;
    }

    

    /**
     * Holds the positive and negative field-pair examples produced from the ground-truth tables.
     */
    private static class TrainingExamplesClass
    {
        public ArrayList<CandidateMatchLabeledExample> m_matches = new ArrayList<CandidateMatchLabeledExample>();
        public ArrayList<CandidateMatchLabeledExample> m_nonMatches = new ArrayList<CandidateMatchLabeledExample>();

        public TrainingExamplesClass() {}
    }
    
    // Loads cached training examples, or collects and caches them if none can be read
    private static TrainingExamplesClass collectOrLoadTrainingExamples(String dirName)
    {
        // The cache is trainEx.xml in the training directory. Any IOException on reading,
        // including a missing file, triggers a fresh collection and an attempt to write it; a
        // failed write is only logged.
        File trainExFile = new File(dirName + File.separator + "trainEx.xml");
        TrainingExamplesClass result;
        try
        {
            result = (TrainingExamplesClass)FileIO.readFromXMLfileUTF8(trainExFile);
        }
        catch (IOException e)
        {
            result = collectTrainingExamples(dirName);
            try
            {
                FileIO.writeToXMLFileUTF8(result, trainExFile);
            }
            catch (IOException e2) { DebugOutput.println("Failed: could not write to " + trainExFile); }
        }
        return result;
    }
    
    /**
     * Every ordered pair of rows (reference, candidate) is visited. Same-column fields become
     * positives when the rows differ, and different-column fields become negatives for every pair,
     * including a row paired with itself. With R rows and C columns a table yields R(R-1)C
     * positives and R·R·C(C-1) negatives; 3 rows and 4 columns give 24 and 108.
     */
    private static TrainingExamplesClass collectTrainingExamples(String dirName)
    {

        TrainingExamplesClass ret = new TrainingExamplesClass();
        
        ArrayList<String> ChildrenSorted;

        ChildrenSorted = FileUtils.dir(dirName + File.separator + "gt");

        for (int iFile = 0; iFile < ChildrenSorted.size(); iFile++)
        {
            String GTFileName = ChildrenSorted.get(iFile);

            
            CTableInPage table = CTableInPage.FromFile(dirName + File.separator + "gt" + File.separator + GTFileName);

            // Both contexts are built from the table's text objects and re-pointed to the current
            // reference row's blocks. The same two objects are shared by every example from this
            // table.
            Context ReferenceContext = new Context(table.m_TextObjects);
            Context CandidateContext = new Context(table.m_TextObjects);
            for (int iReferenceRow = 0; iReferenceRow < table.m_nRows; iReferenceRow++)
            {

                ITextField[] refBlocks = table.getBlocksForRow(iReferenceRow);
                ReferenceContext.SetReferenceBlocks(refBlocks);
                CandidateContext.SetReferenceBlocks(refBlocks);
    
                for (int iCandidateRow = 0; iCandidateRow < table.m_nRows; iCandidateRow++)
                {
                    if (iReferenceRow != iCandidateRow)
                    {
                        // Add all POSITIVE examples
                        for (int iBlock = 0; iBlock < table.m_nCols; iBlock++)
                        {
                            // The match model is built around the reference block of column
                            // iBlock, with null as its third argument.
                            FieldMatchModel fmm = new FieldMatchModel(refBlocks[iBlock], ReferenceContext, null);
                            
                            // Features compare the reference row's field with the candidate row's
                            // field in the same column.
                            double[] pos = fmm.ComputeFeatures(table.getTextField(iReferenceRow, iBlock), table.getTextField(iCandidateRow, iBlock), ReferenceContext, CandidateContext);
                            
                            ret.m_matches.add(new CandidateMatchLabeledExample(
                                    // the contexts are passed along so the match can be recomputed with access to the reference fields
                                    table.getTextField(iReferenceRow, iBlock),
                                    table.getTextField(iCandidateRow, iBlock),
                                    ReferenceContext, CandidateContext,
                                    LabeledExample.PositiveClass, pos, ""
                                        )
                                        );

                        }
                    }

                    // Add all NEGATIVE examples: pairs of fields from different columns
                    for (int iBlock = 0; iBlock < table.m_nCols; iBlock++)
                    {
                        // This loop sits outside the row-difference check. When iCandidateRow
                        // equals iReferenceRow, the negatives pair different columns of the
                        // reference row with itself.
                        FieldMatchModel fmm = new FieldMatchModel(refBlocks[iBlock], ReferenceContext, null);
                        for (int jBlock = 0; jBlock < table.m_nCols; jBlock++)
                            if (iBlock != jBlock)
                            {
                                double[] neg = fmm.ComputeFeatures(
                                        table.getTextField(iReferenceRow, iBlock),
                                        table.getTextField(iCandidateRow, jBlock),
                                        ReferenceContext, CandidateContext);
                                ret.m_nonMatches.add(new CandidateMatchLabeledExample(
                                        table.getTextField(iReferenceRow, iBlock),
                                        table.getTextField(iCandidateRow, jBlock),
                                        ReferenceContext, CandidateContext,
                                        LabeledExample.NegativeClass, neg, ""));
                            }
                    }
                }
            }
        }
        DebugOutput.println(ret.m_matches.size() + " positive examples, " + ret.m_nonMatches.size() + " negative examples.");
            
        return ret;

    }

    /**
     * Returns the largest value dg derives from any block's height and width, or -1 for an empty
     * array. If dg returned the height, blocks 12 and 30 high would give 30.
     */
    static float LargestDimension(ITextField[] ReferenceBlocks, DimensionGetter dg)
    {
        float ret = -1;
        for (int i = 0; i < ReferenceBlocks.length; i++)
        {
            float d = dg.get(ReferenceBlocks[i].getBoundingBox().getHeight(), ReferenceBlocks[i].getBoundingBox().getWidth());
            if (d > ret)
                ret = d;
        }
        return ret;
    }

    /**
     * Tries the XML form first and swallows any exception from it, then falls back to reading
     * whitespace-separated numbers as plain text.
     */
    public static List<BoundingBox> readBBoxes(File f) throws FileNotFoundException {
        try {
            @SuppressWarnings("unchecked")
			List<BoundingBox> boxList = (List<BoundingBox>)FileIO.readFromXMLfileUTF8(f);
            return boxList;
        } catch (Exception e) {
        }
        
        // Fall back to a plain text file of whitespace-separated coordinates
        List<BoundingBox> boxList = new ArrayList<BoundingBox>(32);
        // The Scanner constructor throws FileNotFoundException for a missing file, the only
        // exception that reaches callers; getReferenceBlocksAsArrayList treats it as a missing
        // annotation.
        Scanner sc = new Scanner(f);
        try {
            for (;;) {
                // Java evaluates arguments left to right, so four consecutive numbers form one
                // box. Reading stops at the first non-number or at end of input, and a trailing
                // group of fewer than four is dropped, so ten numbers give two boxes.
                BoundingBox bbox = new BoundingBox(sc.nextFloat(), sc.nextFloat(), sc.nextFloat(), sc.nextFloat());
                boxList.add(bbox);
            }
        } catch (InputMismatchException e) {
        } catch (NoSuchElementException e) {
        } finally {
            sc.close();
        }
        
        return boxList;
    }
    
    /**
     * Writes the XML form that readBBoxes tries first, so a cached file reads back directly.
     */
    public static void writeBBoxes(File f, List<BoundingBox> boxList) throws IOException {
        FileIO.writeToXMLFileUTF8(boxList, f);
    }
    
    /**
     * Shows the image in a dialog with a selection pane under a zoom lens and blocks until the
     * dialog closes. Each drawn selection then becomes the bounding box of its shape, given as
     * minimum corner then maximum corner.
     */
    public static List<BoundingBox> acquireBoxesUserInput(File imgFile) throws IOException {
        CColorImage OrigBmp = CColorImage.imread(imgFile.getPath());
        CColorImage CroppedBmp = new CColorImage((CMatrix)OrigBmp);
        Bitmap bmp = new Bitmap(CroppedBmp);
        BufferedImage bimg = bmp.getBufferedImage();

        SelectionPane spane = new SelectionPane();
        spane.setOpaque(false);
        ImagePaneWithAccessories _imagePane = new ImagePaneWithAccessories(bimg, null, spane);
        ZoomLensOverLay _paneToShow = new ZoomLensOverLay(_imagePane);
        
        DialogFrame inputFrame = new DialogFrame(imgFile.getPath(), _paneToShow, "Next image");
        // Selections are read only after this returns, so they include everything drawn before the
        // dialog closed.
        inputFrame.waitTillClose();
        
        List<Shape> rectangles = spane.getBasicSelectionListener().getPolygonSelections();
        List<BoundingBox> bboxList = new ArrayList<BoundingBox>(rectangles.size());
        for (Shape s: rectangles) {
            Rectangle2D r = s.getBounds2D();
            BoundingBox bbox = new BoundingBox(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
            bboxList.add(bbox);
        }
        return bboxList;
    }
    
    /**
     * Builds one reference block per field box for the image named after the items file. The last
     * four characters of ItemsFileName are replaced by .png, so rec01.txt maps to rec01.png.
     */
    public static ArrayList<ITextField> getReferenceBlocksAsArrayList(String FromDir, String ItemsFileName)
    {
        File fieldBoxesFile = new File(FromDir + File.separator + "items" + File.separator + ItemsFileName);
        File imageFile = new File(FromDir + File.separator + "images" + File.separator + ItemsFileName.substring(0, ItemsFileName.length()-4) + ".png");

        BufferedImage bimg = null;
        try
        {
            bimg = ImageUtils.loadBufferedImage(imageFile.getPath());
        }
        catch (IOException e) { e.printStackTrace(); }
        if (bimg == null)
            throw new RuntimeException("Could not load image " + imageFile);

        // OCR runs on a thresholded copy of the image rather than on the original pixels.
        Bitmap bmp = new Bitmap(bimg, 0.0f, 0.0f);
        Bitmap BinaryBmp = bmp.thresholdBitmap();
        
        // ********** TEXTBOX DETECTION **********
        ArrayList<ITextField> TextBoxes = new ArrayList<ITextField>();
        TextBoxes.addAll(TableParsingUtils.runOCR(BinaryBmp));
        // The average text height sets the token tolerance and the text joining below.
        float AverageTextHeight = TableParsingUtils.averageTextHeight(TextBoxes);
        
        
        ArrayList<ITextField> blocks = new ArrayList<ITextField>();
        List<BoundingBox> fieldBoxList;
        // If the box file is missing or unreadable, the user draws the boxes, and the result is
        // cached to the same path so the next run reads it.
        try {
            fieldBoxList = readBBoxes(fieldBoxesFile);
        } catch (IOException e) {
            DebugOutput.println("Could not read fieldBoxes from " + fieldBoxesFile);
            
            try {
                fieldBoxList = acquireBoxesUserInput(imageFile);
            } catch (IOException e1) {
                throw new RuntimeException("Could not acquire user annotation for " + imageFile);
            }
            
            try {
                writeBBoxes(fieldBoxesFile, fieldBoxList);
            } catch (IOException e2) {
                DebugOutput.println("Failed to cache field boxes in " + fieldBoxesFile);
            }
        }
        
        for (BoundingBox bbox: fieldBoxList)
        {
            // Tokens are gathered with a tolerance of half the average text height, so 8 for an
            // average of 16.
            ArrayList<ITextField> tokens = TableParsingUtils.tokensInBbox(bbox, TextBoxes, AverageTextHeight / 2.0f);
            // An empty box still yields a placeholder, so block i always corresponds to box i.
            if (tokens.isEmpty())
                blocks.add(new EmptyPlaceholderToken());
            else
            {
                String str = TableParsingUtils.textObjectsToText(tokens, AverageTextHeight); 
                // Otherwise the block carries the tokens joined into text and the union of their
                // bounding boxes.
                blocks.add(new TextBundle(str, BoundingBox.unionObjectsBoundingBoxes(tokens)));
            }
        }
        
        return blocks;
    }

    public static ITextField[] getReferenceBlocks(String FromDir, String ItemsFileName)
    {
        // Returns the same blocks in the same order, as an array.
        return getReferenceBlocksAsArrayList(FromDir, ItemsFileName).toArray(new ITextField[0]);
    }
    
    
    /**
     * When true, runTestsOnDir writes text-box, annotation, bad-match and good-match images into
     * each image's debug directory. The best-combination image is written either way.
     */
    private static boolean m_bDebug = false; 
    /**
     * Cutoff for RecordMatch.m_NormalizedFinalScore. It is passed to the match filter and splits
     * the bad-match and good-match debug images.
     */
    private static double m_setFeaturesThreshold = -300.0;

}
