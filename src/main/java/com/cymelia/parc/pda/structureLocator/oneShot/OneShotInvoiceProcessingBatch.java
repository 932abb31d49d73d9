/*
 * Runs one-shot record extraction over a folder of invoice images and writes the results as
 * annotations and images. For each image, row 0 of the ground-truth table supplies one reference
 * record. OCR of the same image supplies the context. The record model proposes candidate matches
 * per row, which are filtered, sorted top to bottom, and reduced by a sliding three-row
 * brute-force search to one non-overlapping match per row. The chosen records become table cells,
 * an annotation file and an overlay image, and timing statistics are printed at the end. Helpers
 * load or interactively acquire field boxes for reference blocks, and convert annotation files
 * back into ground-truth XML and cell images.
 */
package com.cymelia.parc.pda.structureLocator.oneShot;

import AlriNex.CColor;
import AlriNex.CColorImage;
import AlriNex.TextToImageConverter;

import LorroNo.CMatrix;
import LorroNo.CollectionUtils;
import LorroNo.EbartAssertions;
import LorroNo.FileUtils;
import LorroNo.Pair;
import LorroNo.Triple;
import LorroNo.math;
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
import com.cymelia.parc.pda.optimization.DPwithBFLS.MultipleInstanceFinder_RecordMatch;
import com.cymelia.parc.pda.structureLocator.Context;
import com.cymelia.parc.pda.structureLocator.Record;
import com.cymelia.parc.pda.structureLocator.RecordMatch;
import com.cymelia.parc.pda.structureLocator.RecordModel;
import com.cymelia.parc.pda.tableUtils.CTableCell;
import com.cymelia.parc.pda.tableUtils.CTableInPage;
import com.cymelia.parc.pda.tableUtils.DimensionGetter;
import com.cymelia.parc.pda.tableUtils.ImageParsingStructure;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.InputMismatchException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Every member is static, so the two fields at the end act as shared settings for every call to
 * run and the filtering step.
 */
public class OneShotInvoiceProcessingBatch {
  
  /**
   * Orders candidate lists by the top edge of their first candidate's record; run sorts the
   * filtered rows with it before the windowed search, which assumes neighbouring list entries are
   * neighbouring rows on the page.
   */
  public static class MatchComparatorByVerticalPosition implements Comparator<ArrayList<RecordMatch>> {
    @Override
    public int compare(ArrayList<RecordMatch> arr1, ArrayList<RecordMatch> arr2) {
      // Each list must hold at least one candidate whose record has at least one field, otherwise
      // an assertion fails.
      EbartAssertions.isTrue(!arr1.isEmpty(), "");
      EbartAssertions.isTrue(!arr2.isEmpty(), "");
      EbartAssertions.isTrue(arr1.get(0).matchingRecord() != null, "");
      EbartAssertions.isTrue(arr2.get(0).matchingRecord() != null, "");
      EbartAssertions.gr(arr1.get(0).matchingRecord().nFields(), 0, "");
      EbartAssertions.gr(arr2.get(0).matchingRecord().nFields(), 0, "");
      // Builds the union of all field rectangles of the first candidate; for fields with tops at
      // y=120 and y=100 the union starts at y=100.
      Rectangle r1 = new Rectangle(arr1.get(0).matchingRecord().field(0).
                                   getBoundingBox().rectangle());
      for (int i = 1; i < arr1.get(0).matchingRecord().nFields(); i++) {
        r1.add(arr1.get(0).matchingRecord().field(i).getBoundingBox().rectangle());
      }
      Rectangle r2 = new Rectangle(arr2.get(0).matchingRecord().field(0).
                                   getBoundingBox().rectangle());
      for (int i = 1; i < arr2.get(0).matchingRecord().nFields(); i++) {
        r2.add(arr2.get(0).matchingRecord().field(i).getBoundingBox().rectangle());
      }
      // Only the top edge is compared, so records that start at the same y compare equal whatever
      // their height or x position.
      Integer y1 = r1.y;
      Integer y2 = r2.y;
      return y1.compareTo(y2);
      
    }
    
  }
  
  /**
   * The input folder comes from a system property and falls back to a fixed default path when the
   * property is unset.
   */
  public static void main(String[] args) {
    String DirName = System.getProperty("OneShotInvoiceProcessingBatch.dir", "C:\\work\\debug\\AcmeInvoiceSmall");
    run(DirName);
  }
  
  /**
   * Expects images, gt and results subfolders under DirName; LearAnnotations is created as needed.
   * Each image is processed independently, and the timing and score lists collect one entry per
   * image that loaded.
   */
  public static void run(String DirName) {

    // Creates the results folder up front so the overlay images written at the end of each
    // iteration have a target.
    String ToDir = DirName + File.separator + "results";
    File fileToDir = new File(ToDir);
    if (!fileToDir.exists()) {
      fileToDir.mkdirs();
    }
    
    // Model parameters are loaded from a training folder named by another system property, with a
    // default path.
    OneShotRecordModelParams params = OneShotRecordModelParams.
      getParams(System.getProperty("OneShotInvoiceProcessingBatch.trainingDir", "S:\\projects\\TableParsing2009\\SimpleTablesDatasets\\AllLabInvoiceTables_Duplicate_ForBaselineTraining"));
    params.describe();
    
    ArrayList<String> ChildrenSorted = FileUtils.dir(DirName + File.separator + "images");
    ArrayList<Float> MatchingTimesFindCandidates = new ArrayList<Float>();
    ArrayList<Float> MatchingTimesFindBestCombination = new ArrayList<Float>();
    ArrayList<Float> MatchingTimesTotal = new ArrayList<Float>();
    ArrayList<Float> MatchingScores = new ArrayList<Float>();
    
    // At most the first 1000 entries are processed, in the order FileUtils.dir returns them.
    for (int iFile = 0; iFile < Math.min(ChildrenSorted.size(), 1000); iFile++) {
      String imageFile = ChildrenSorted.get(iFile);
      String imagePath = DirName + File.separator + "images" + File.separator + imageFile;
      
      // The ground-truth file shares the image's base name with an .xml extension, for example
      // invoice7.png maps to invoice7.xml.
      String XMLFileName = FileIO.basename(imageFile, ImageUtils.loadableImageFormats()) + ".xml";
      
      String CurrDebugInfoSubdir = ToDir + File.separator + FileUtils.removeExtension(imageFile) + "_DebugInfoSubdir";
      File fileCurrDebugInfoSubdir = new File(CurrDebugInfoSubdir);
      // The per-image debug folder is wiped and recreated so debug images from an earlier run
      // never mix with the current ones.
      if (fileCurrDebugInfoSubdir.exists()) {
        FileIO.deleteDirTree(fileCurrDebugInfoSubdir);
      }
      fileCurrDebugInfoSubdir.mkdirs();
      
      BufferedImage bimg = null;
      // An unreadable image is reported and skipped, so it adds nothing to any of the statistics
      // lists.
      try {
        bimg = ImageUtils.loadBufferedImage(imagePath);
      }
      catch (IOException e) {
        e.printStackTrace();
        continue;
      }
      
      CTableInPage gt = CTableInPage.FromFile(DirName + File.separator + "gt" + File.separator + XMLFileName);
      // Row 0 of the ground truth is the single labelled example the one-shot model learns from.
      ITextField[] refBlocks = gt.getBlocksForRow(0);
      
      CTableInPage gtForScoreComputation = gt.shallowCopy();
      gtForScoreComputation.removeRow(0);
      
      // The context pairs the reference blocks with the OCR text boxes of this image; the
      // candidate context is the same object, so candidates are searched in the very page the
      // example came from.
      Context ReferenceContext = new Context(refBlocks, TableParsingUtils.runOCR(bimg));
      Context CandidateContext = ReferenceContext;
      
      gtForScoreComputation.adaptTableText(ReferenceContext.m_textBoxes, ReferenceContext.m_averageTextHeight);

      // Debug output: every OCR text box is drawn in blue, one pixel thick.
      if (m_bDebug) {
        CColorImage TextBoxesImg = new CColorImage(bimg);
        for (int i = 0; i < ReferenceContext.m_textBoxes.size(); i++) {
          Rectangle rect = ReferenceContext.m_textBoxes.get(i).getBoundingBox().rectangle();
          TextBoxesImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(0.0f, 0.0f, 255.0f), 1);
        }
        Bitmap bmp = new Bitmap(TextBoxesImg);
        bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(imageFile) + "_TextBoxes.png");
      }
      
      // Builds the record model from the one reference record, its context and the loaded
      // parameters.
      OneShotRecordModel rm = new OneShotRecordModel(refBlocks, ReferenceContext, params);

      // Debug output: reference blocks are drawn in red, three pixels thick.
      if (m_bDebug) {
        CColorImage AnnotImg = new CColorImage(bimg);
        for (int i = 0; i < refBlocks.length; i++) {
          Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
          AnnotImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255.0f, 0.0f, 0.0f), 3);
        }
        Bitmap bmp = new Bitmap(AnnotImg);
        bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(imageFile) + "_annotated.png");
        
      }
      // Two colours, green then blue, alternate between consecutive records in the final overlay;
      // the filtering step also uses the first one for its debug images.
      ArrayList<CColor> colors = new ArrayList<CColor>();
      colors.add(new CColor(0.0f, 255.0f, 0.0f));
      colors.add(new CColor(0.0f, 0.0f, 255.0f));
      
      StopWatch sw = new StopWatch();
      // Candidate generation is timed on its own, separately from the combination search below.
      ArrayList<ArrayList<RecordMatch>> matches = rm.findBestMatches(bimg, CandidateContext, m_bDebug, CurrDebugInfoSubdir, false);
      long millisecondsToFind = sw.readout();
      DebugOutput.println(millisecondsToFind + " ms to find candidate matches.");

        
      // Keeps at most ten feasible candidates per row and drops rows that end up with none, which
      // the brute-force search requires.
      ArrayList<ArrayList<RecordMatch>> FilteredMatches = 
        filterMatchesByNormalizedScore(matches, rm, CandidateContext, m_setFeaturesThreshold, 
            CurrDebugInfoSubdir, imageFile, bimg, colors, m_bDebug);
          
      DebugOutput.println("Filtered matches: " + FilteredMatches.size());
      // Sorting top to bottom matters because the windowed search only compares adjacent rows for
      // overlap and fixes each window's first row from the previous window.
      Collections.sort(FilteredMatches, new MatchComparatorByVerticalPosition());
      
      StopWatch sw2 = new StopWatch();
      ArrayList<RecordMatch> bestGlobalCombination = 
        findBestGlobalCombinationByBruteForce(FilteredMatches, CandidateContext);

      long millisecondsToFind2 = sw2.readout();
      DebugOutput.println(millisecondsToFind2 + " ms to find best combination.");

      long TimeToParse = millisecondsToFind + millisecondsToFind2;
      // Milliseconds are divided by 1000 so the printed statistics are in seconds.
      MatchingTimesFindCandidates.add(millisecondsToFind / 1000.0f);
      MatchingTimesFindBestCombination.add(millisecondsToFind2 / 1000.0f);
      MatchingTimesTotal.add(TimeToParse / 1000.0f);
      DebugOutput.println(TimeToParse + " ms total to parse.");

      // The parsed table reuses every OCR text box as a table text object, numbered by its
      // position in the list.
      CTableInPage tableParsed = new CTableInPage();
      ImageParsingStructure ips = new ImageParsingStructure(ReferenceContext.m_textBoxes);
      tableParsed.m_TextObjects = new ArrayList<TableTextObject>();
      for (int i = 0; i < ips.m_textBoxes.size(); i++) {
        EbartAssertions.isTrue(ips.m_textBoxes.get(i) instanceof TextObject, "");
        TableTextObject tto = new TableTextObject((TextObject) ips.m_textBoxes.get(i), i);
        EbartAssertions.isTrue(tto.getText() != null, "");
        tableParsed.m_TextObjects.add(tto);
      }
      tableParsed.m_ips = ips;
      ArrayList<ArrayList<CTableCell>> cells = new ArrayList<ArrayList<CTableCell>>();
      // Extent starts inverted (MAX_VALUE and 0) so the first non-empty cell sets it.
      int upperLeftX = Integer.MAX_VALUE;
      int upperLeftY = Integer.MAX_VALUE;
      int lowerRightX = 0;
      int lowerRightY = 0;
      
      int nCols = 0;
            
      // Each chosen match becomes one table row, with one cell per record field in field order.
      for (int iRow = 0; iRow < bestGlobalCombination.size(); iRow++) {
        
        Record r = bestGlobalCombination.get(iRow).matchingRecord();
        
        ArrayList<CTableCell> currRow = new ArrayList<CTableCell>();
        for (int iField = 0; iField < r.nFields(); iField++) {
          Rectangle currCell = r.field(iField).getBoundingBox().rectangle();
          
          ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
          for (int i = 0; i < tableParsed.m_TextObjects.size(); i++) {
            // A token belongs to a cell only when its box lies wholly inside the cell rectangle;
            // no margin is added here.
            if (currCell.contains(tableParsed.m_TextObjects.get(i).getBBox().rectangle())) {
              tokensForCurrCell.add(tableParsed.m_TextObjects.get(i));
            }
          }
          // Only cells that contain tokens widen the table extent; if every cell is empty the
          // extent keeps its starting values.
          if (!tokensForCurrCell.isEmpty()) {
            if (currCell.x < upperLeftX) {
              upperLeftX = currCell.x;
            }
            if (currCell.y < upperLeftY) {
              upperLeftY = currCell.y;
            }
            if (currCell.x + currCell.width > lowerRightX) {
              lowerRightX = currCell.x + currCell.width;
            }
            if (currCell.y + currCell.height > lowerRightY) {
              lowerRightY = currCell.y + currCell.height;
            }            
          }
          else {
            DebugOutput.println("Empty cell at row " + iRow + ", col " + iField);
          }
          // Empty cells are still added, so column positions stay aligned with field indices.
          CTableCell cell = new CTableCell(new BoundingBox(currCell), tokensForCurrCell, ips.m_averageTextHeight);
          currRow.add(cell);
        }
        // The column count is the widest row.
        if (currRow.size() > nCols) {
          nCols = currRow.size();
        }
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
      tableParsed.m_cells = new CMatrix(cells.size(), nCols);
      for (int ir = 0; ir < cells.size(); ir++) {
        // Every row must have exactly nCols cells, so all chosen records need the same number of
        // fields or this assertion fails.
        EbartAssertions.eq(cells.get(ir).size(), nCols, "");
        for (int ic = 0; ic < nCols; ic++) {
          tableParsed.m_cells.set(ir, ic, cells.get(ir).get(ic));
        }
      }
      
      HashSet<Pair<Integer, Integer>> mismatchedCoords = new HashSet<Pair<Integer, Integer>>();
      float ms = 0;
      DebugOutput.println("For file " + imageFile + ": match score: " + ms + ", " + TimeToParse + " sec to parse.");
      MatchingScores.add(ms);
      
      // The annotation file uses a line-based format that learAnnotationsToXML parses back, so the
      // line order and prefixes here must stay in step with that reader.
      String sDBFilename  = DirName + File.separator + "LearAnnotations" + File.separator + 
      FileUtils.removeExtension(imageFile) + ".annotation";
      new File(sDBFilename).getParentFile().mkdirs();
      
      try {
        BufferedWriter o = new BufferedWriter(new FileWriter(new File(sDBFilename)));
        o.write("########## NEW FILE ##########");
        o.newLine();
        // The image path is stored in Cygwin form after a six-character prefix; the reader strips
        // that prefix and converts the path back.
        o.write("file: " + FileUtils.windowsPathToCygwinPath(DirName + File.separator + "images" +
            File.separator + imageFile));
        o.newLine();
        o.newLine();
        
        // Object indices run across all records starting at 1, while field numbers restart at 1 in
        // each record.
        int iCurrObjIndex = 1;
        int iCurrRecordIndex = 1;
        // Index -1 writes the reference record first, so it becomes record 1 and thus row 0 of the
        // ground truth after conversion, the row run takes its reference blocks from.
        for (int iRow = -1; iRow < bestGlobalCombination.size(); iRow++) {
          Record r;
          if (iRow == -1) {
            r = new Record(refBlocks);
          }
          else {
            r = bestGlobalCombination.get(iRow).matchingRecord();
          }
          for (int iField = 0; iField < r.nFields(); iField++) {
            Rectangle rect = r.field(iField).getBoundingBox().rectangle();
            o.write("object: " + Integer.toString(iCurrObjIndex));
            o.newLine();
            // The box is written as x,y,width,height separated by commas; the reader splits on a
            // comma followed by optional spaces.
            o.write("bbox: " + Integer.toString(rect.x) + "," + Integer.toString(rect.y) + "," +
                Integer.toString(rect.width) + "," + Integer.toString(rect.height));
            o.newLine();
            o.write("record: " + Integer.toString(iCurrRecordIndex));
            o.newLine();
            o.write("field: " + Integer.toString(iField + 1));
            o.newLine();
            o.newLine();
            iCurrObjIndex++;
          }
          iCurrRecordIndex++;
        }
        o.close();
      }
      catch (IOException e) {
        // A write failure is turned into an assertion failure rather than skipping the file.
        EbartAssertions.fail("Error writing file " + sDBFilename);
      }
      
      // The final overlay is drawn on a fresh copy of the page image.
      CColorImage BestImg = new CColorImage(bimg);
      
      for (int r = 0; r < tableParsed.m_nRows; r++) {
        // The colour depends on row parity: rows 0, 2, 4 are green and rows 1, 3 are blue.
        CColor currRecordColor = colors.get(r % colors.size());
        for (int c = 0; c < tableParsed.m_nCols; c++) {
          if (tableParsed.m_cells.get(r, c) != null) {
            Rectangle rect = tableParsed.m_cells.get(r, c).m_bbox.rectangle();
            CColor currFieldColor;
            if (mismatchedCoords.contains(new Pair<Integer, Integer> (r, c))) {
              currFieldColor = CColor.red;
            }
            else {
              currFieldColor = currRecordColor;
            }
            BestImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, currFieldColor, 5);
            // Each cell gets its 1-based column number as a 36-point blue label placed 5 pixels
            // below its top edge, centred horizontally.
            BestImg.PutSub(rect.y + 5, rect.x + rect.width / 2, (CMatrix) TextToImageConverter.string2imageColor(Integer.toString(c + 1), 36, Color.blue));
          }
        }
      }
      
      // Reference blocks are drawn last so their red outlines stay visible over the cell outlines.
      for (int i = 0; i < refBlocks.length; i++) {
        Rectangle rect = refBlocks[i].getBoundingBox().rectangle();
        BestImg.DrawRectangle(rect.y, rect.y + rect.height, rect.x, rect.x + rect.width, new CColor(255.0f, 0.0f, 0.0f), 3);
      }

      Bitmap bmp = new Bitmap(BestImg);
      // The match score is embedded in the output file name.
      bmp.writeToPNGFile(ToDir + File.separator + FileUtils.removeExtension(imageFile) + "_BestCombination_" + ms + ".png");
      
    }
    
    // The statistics cover only images that loaded, since skipped files added no entries.
    DebugOutput.println("Average matching time (find candidates): " +
        statistics.mean(MatchingTimesFindCandidates) + " +- " + statistics.stdev(MatchingTimesFindCandidates) +
        " sec; all values: " + MatchingTimesFindCandidates);
    DebugOutput.println("Average matching time (find best combination): " +
        statistics.mean(MatchingTimesFindBestCombination) + " +- " + statistics.stdev(MatchingTimesFindBestCombination) +
        " sec; all values: " + MatchingTimesFindBestCombination);
    DebugOutput.println("Average matching time (total): " +
        statistics.mean(MatchingTimesTotal) + " +- " + statistics.stdev(MatchingTimesTotal) +
        " sec; all values: " + MatchingTimesTotal);

    float AvgMatchScore = (float) statistics.mean(MatchingScores);
    
    DebugOutput.println("Average matching score: " + AvgMatchScore + " +- " +
        statistics.stdev(MatchingScores)); 
  }

  /**
   * A candidate passes when its first tuple feature, binned by math.ValueToBin with 100, lands in
   * a bin below 5 and its normalized final score exceeds the threshold, which run sets to -2000.
   */
  public static boolean bRecordMatchIsFeasible(RecordMatch match, RecordModel rm, Context CandidateContext, double setFeaturesThreshold) {
    ITextField[] CandidateMatchBlocks = new ITextField[match.matchingRecord().nFields()];
    for (int i = 0; i < match.matchingRecord().nFields(); i++) {
      CandidateMatchBlocks[i] = match.matchingRecord().field(i);
    }
    // Features are computed from the candidate's own fields against the candidate context through
    // the record model's tuple model.
    double[] FullRecordFeatures = rm.tupleModel().ComputeFeatures(match.matchingRecord().fields(), 
        CandidateContext);
    
    if (math.ValueToBin(100, FullRecordFeatures[0]) < 5 && match.m_NormalizedFinalScore > setFeaturesThreshold) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns a new outer list; each kept row holds the feasible candidates in their original order.
   * The matches argument is left unchanged.
   */
  public static ArrayList<ArrayList<RecordMatch>> filterMatchesByNormalizedScore(
      ArrayList<ArrayList<RecordMatch>> matches, RecordModel rm, Context CandidateContext, double setFeaturesThreshold,
      String CurrDebugInfoSubdir, String imageFile, BufferedImage bimg, ArrayList<CColor> colors, boolean bDebug) {
    
    ArrayList<ArrayList<RecordMatch>> FilteredMatches = new ArrayList<ArrayList<RecordMatch>>();
    
    for (int iRow = 0; iRow < matches.size(); iRow++) {
      ArrayList<RecordMatch> CurrMatches = new ArrayList<RecordMatch>();
      // At most the first ten candidates of each row are examined; a row with 25 candidates
      // contributes at most 10.
      for (int iCandidate = 0; iCandidate < Math.min(matches.get(iRow).size(), 10); iCandidate++) {
        // Logging of candidate data is limited to the first ten rows to keep output bounded.
        if (iRow < 10) {
          DebugOutput.println("For row " + iRow + ", candidate " + iCandidate + ", the data is " +
              matches.get(iRow).get(iCandidate).toString());
        }
        if (bRecordMatchIsFeasible(matches.get(iRow).get(iCandidate), rm, CandidateContext, setFeaturesThreshold)) {
          CurrMatches.add(matches.get(iRow).get(iCandidate));
          if (bDebug) {
            CColorImage CurrMatchImg = new CColorImage(bimg);
            // In debug mode both kept and rejected candidates are saved as images, drawn in
            // colors.get(0), so colors must not be empty then.
            matches.get(iRow).get(iCandidate).annotateImage(CurrMatchImg, colors.get(0));
            Bitmap bmp = new Bitmap(CurrMatchImg);
            bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(imageFile) + 
                "_GoodMatch_row" + strings.int2str(iRow, 2) +
                "_candidate" + strings.int2str(iCandidate, 2) + 
                "_score" + matches.get(iRow).get(iCandidate).m_NormalizedFinalScore + ".png");
          }
        }
        else {
          if (bDebug) {
            CColorImage CurrMatchImg = new CColorImage(bimg);
            matches.get(iRow).get(iCandidate).annotateImage(CurrMatchImg, colors.get(0));
            Bitmap bmp = new Bitmap(CurrMatchImg);
            bmp.writeToPNGFile(CurrDebugInfoSubdir + File.separator + FileUtils.removeExtension(imageFile) + 
                "_BadMatch_row" + strings.int2str(iRow, 2) +
                "_candidate" + strings.int2str(iCandidate, 2) + 
                "_score" + matches.get(iRow).get(iCandidate).m_NormalizedFinalScore + ".png");
          }
        }
      }
      // Rows with no feasible candidate are dropped, so output row i may correspond to a later
      // input row.
      if (!CurrMatches.isEmpty()) {
        FilteredMatches.add(CurrMatches);
      }
    }
    return FilteredMatches;
  }
  
  /**
   * Returns the largest value dg yields for any block's height and width, or -1 when the array is
   * empty.
   */
  static float LargestDimension(ITextField[] ReferenceBlocks, DimensionGetter dg) {
    float ret = -1;
    for (int i = 0; i < ReferenceBlocks.length; i++) {
      float d = dg.get(ReferenceBlocks[i].getBoundingBox().getHeight(), ReferenceBlocks[i].getBoundingBox().getWidth());
      if (d > ret) {
        ret = d;
      }
    }
    return (ret);
  }
  
  /**
   * Reads field boxes first as an XML-serialised list; if that fails for any reason, the file is
   * read again as plain whitespace-separated numbers.
   */
  public static List<BoundingBox> readBBoxes(File f) throws FileNotFoundException {
    try {
      List<BoundingBox> boxList = (List<BoundingBox>) FileIO.readFromXMLfileUTF8(f);
      return boxList;  
    } catch (Exception e) {
      List<BoundingBox> boxList = new ArrayList<BoundingBox>(32); 
      // A missing file makes the Scanner constructor throw FileNotFoundException, which
      // propagates; getReferenceBlocksAsArrayList relies on this to fall back to user input.
      Scanner sc = new Scanner(f);
      
      try {
        while (sc.hasNext()) {
          // Four numbers form one box, passed in file order to the constructor; a trailing
          // incomplete group throws before add, so it is dropped.
          BoundingBox bbox = new BoundingBox(sc.nextFloat(), sc.nextFloat(), sc.nextFloat(), sc.nextFloat());
          boxList.add(bbox);
        }
      } catch (InputMismatchException e1) {} 
      catch (NoSuchElementException e1) {} 
      finally {
        sc.close();
      }
      return boxList;
    }
  }
  
  /**
   * Writes the list as UTF-8 XML, the format readBBoxes tries first.
   */
  public static void writeBBoxes(File f, List<BoundingBox> boxList) throws IOException {
    FileIO.writeToXMLFileUTF8(boxList, f);
  }
  
  /**
   * Shows the image in a modal dialog with a zoom lens, and returns one box per shape the user
   * drew; the list is empty if nothing was drawn.
   */
  public static List<BoundingBox> acquireBoxesUserInput(File imgFile) throws IOException {
    CColorImage OrigBmp = CColorImage.imread(imgFile.getPath());
    CColorImage CroppedBmp = new CColorImage((CMatrix) OrigBmp);
    Bitmap bmp = new Bitmap(CroppedBmp);
    BufferedImage bimg = bmp.getBufferedImage();
    SelectionPane spane = new SelectionPane();
    spane.setOpaque(false);
    ImagePaneWithAccessories _imagePane = new ImagePaneWithAccessories(bimg, null, spane);
    ZoomLensOverLay _paneToShow = new ZoomLensOverLay(_imagePane);
    DialogFrame inputFrame = new DialogFrame(imgFile.getPath(), _paneToShow, "Next image");
    // Blocks until the dialog is closed, so the selections are read only after the user is done.
    inputFrame.waitTillClose();
    List<Shape> rectangles = spane.getBasicSelectionListener().getPolygonSelections();
    List<BoundingBox> bboxList = new ArrayList<BoundingBox>(rectangles.size());
    for (Shape s : rectangles) {
       Rectangle2D r = s.getBounds2D();
       // Each shape is reduced to its axis-aligned bounds, passed as min x, min y, max x, max y.
       BoundingBox  bbox = new BoundingBox(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
       bboxList.add(bbox);
    }
    return bboxList;
  }
  
  /**
   * Builds one reference block per field box, in box order, for the image whose name is the items
   * file name minus its last four characters plus .png; invoice3.txt maps to invoice3.png.
   */
  public static ArrayList<ITextField> getReferenceBlocksAsArrayList(String FromDir, String ItemsFileName) {
    File fieldBoxesFile = new File(FromDir + File.separator + "items" + File.separator + ItemsFileName);
    File imageFile = new File(FromDir + File.separator + "images" + File.separator + 
        ItemsFileName.substring(0, ItemsFileName.length() - 4) + ".png");
    
    BufferedImage bimg = null;
    try {
      bimg = ImageUtils.loadBufferedImage(imageFile.getPath());
    }
    catch (IOException e) {
      e.printStackTrace();
      // An unreadable image is fatal here, unlike in run, because no reference blocks can exist
      // without it.
      throw new RuntimeException("Could not load image " + imageFile, e);
    }
    
    Bitmap bmp = new Bitmap(bimg, 0.0f, 0.0f);
    // OCR runs on a thresholded copy of the image; the average text height of its result sets the
    // matching tolerance below.
    Bitmap BinaryBmp = bmp.thresholdBitmap();
    
    ArrayList<ITextField> TextBoxes = new ArrayList<ITextField>();
    TextBoxes.addAll(TableParsingUtils.runOCR(BinaryBmp));
    float AverageTextHeight = TableParsingUtils.averageTextHeight(TextBoxes);

    ArrayList<ITextField> blocks = new ArrayList<ITextField>();
    
    List<BoundingBox> fieldBoxList;
    // If the box file cannot be read, the user draws the boxes, and the result is cached to the
    // same path so later calls skip the dialog.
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
        // A cache write failure is only logged; the boxes just acquired are still used.
        DebugOutput.println("Failed to cache field boxes in " + fieldBoxesFile);
      }

    }
    
    for (BoundingBox bbox : fieldBoxList) {
      
      ArrayList<ITextField> tokens = 
        TableParsingUtils.tokensInBbox(bbox, TextBoxes, AverageTextHeight/2);
      
      // A box with no tokens still yields a placeholder, so block i always corresponds to box i.
      if (tokens.isEmpty()) {
        blocks.add(new EmptyPlaceholderToken());
      }
      else {
        String str = TableParsingUtils.textObjectsToText(tokens, AverageTextHeight);
        // Otherwise the tokens' joined text and the union of their boxes form one text bundle.
        blocks.add(new TextBundle(str, BoundingBox.unionObjectsBoundingBoxes(tokens)));
      }
    }
    
    return blocks;
  }

  public static ITextField[] getReferenceBlocks(String FromDir, String ItemsFileName) {
    return getReferenceBlocksAsArrayList(FromDir, ItemsFileName).toArray(new ITextField[0]);
  }
  
  /**
   * Converts every annotation file into a ground-truth table XML and a cell image under gt. It
   * expects exactly the layout run writes: a header line, a file line, a blank line, then five
   * lines per object.
   */
  private static void learAnnotationsToXML(String dir) {
    String annotationsDir = dir + File.separator + "LearAnnotations";
    String gtDir = dir + File.separator + "gt";
    
    ArrayList<String> ChildrenSorted = FileUtils.dir(annotationsDir);
    
    for (int iFile = 0; iFile < ChildrenSorted.size(); iFile++) {
      String baseFileName = ChildrenSorted.get(iFile);
      String filePath = annotationsDir + File.separator + baseFileName;
      
      try {
        Scanner sc = new Scanner(new BufferedInputStream(new FileInputStream(filePath)));
        // Skips the header line, reads the image path after the six-character file prefix, and
        // skips the blank line.
        sc.nextLine();
        String filenameLine = sc.nextLine();
        String imgFilename = FileUtils.cygwinPathToWindowsPath(filenameLine.substring(6));
        sc.nextLine();

        BufferedImage bimg = null;
        try {
          bimg = ImageUtils.loadBufferedImage(imgFilename);
        }
        catch (IOException e) {
          e.printStackTrace();
          sc.close();
          // A load failure closes the scanner and rethrows, so the outer catch reports it as an
          // assertion failure.
          throw e;
        }
        
        // Candidate tokens come from the text boxes of an ImageParsingStructure built on the
        // loaded image.
        ImageParsingStructure ips = new ImageParsingStructure(new CColorImage(bimg));
        CTableInPage table = new CTableInPage();
        table.m_TextObjects = new ArrayList<TableTextObject>();
        for (int i = 0; i < ips.m_textBoxes.size(); i++) {
          EbartAssertions.isTrue(ips.m_textBoxes.get(i) instanceof TextObject, "");
          TableTextObject tto = new TableTextObject((TextObject) ips.m_textBoxes.get(i), i);
          EbartAssertions.isTrue(tto.getText() != null, "");
          table.m_TextObjects.add(tto);
        }
        table.m_ips = ips;
        ArrayList<ArrayList<CTableCell>> cells = new ArrayList<ArrayList<CTableCell>>();
        int iLastRecordIndex = 0;
        int upperLeftX = Integer.MAX_VALUE;
        int upperLeftY = Integer.MAX_VALUE;
        int lowerRightX = 0;
        int lowerRightY = 0;
        
        int nCols = 0;
        
        while (sc.hasNext()) {
          // Skips the object line; the bbox values follow a six-character prefix.
          sc.nextLine();
          String bboxLine = sc.nextLine();
          Scanner s3 = new Scanner(bboxLine.substring(6)).useDelimiter(", *");
          int x = s3.nextInt();
          int y = s3.nextInt();
          int width = s3.nextInt();
          int height = s3.nextInt();
          
          Rectangle currCellExpanded = new Rectangle(x, y, width, height);
          // The box is enlarged by a third of the average text height on every side when
          // collecting tokens; with a height of 12, a 100×20 box at (50,40) becomes 108×28 at
          // (46,36).
          currCellExpanded.grow(Math.round(ips.m_averageTextHeight/3), Math.round(ips.m_averageTextHeight/3));
          
          ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
          for (int i = 0; i < table.m_TextObjects.size(); i++) {
            if (currCellExpanded.contains(table.m_TextObjects.get(i).getBBox().rectangle())) {
              tokensForCurrCell.add(table.m_TextObjects.get(i));
            }
          }
          // The table extent uses the unenlarged box, and only boxes that caught at least one
          // token widen it.
          if (!tokensForCurrCell.isEmpty()) {
            if (x < upperLeftX) {
              upperLeftX = x;
            }
            if (y < upperLeftY) {
              upperLeftY = y;
            }
            if (x + width > lowerRightX) {
              lowerRightX = x + width;
            }
            if (y + height > lowerRightY) {
              lowerRightY = y + height;
            }            
          }
          
          Rectangle currCell = new Rectangle(x, y, width, height);
          CTableCell cell = new CTableCell(new BoundingBox(currCell), tokensForCurrCell, ips.m_averageTextHeight);
          
          String s1 = sc.nextLine();
          String s2 = sc.nextLine();
          String recordLine, fieldLine;
          
          // The record and field lines may come in either order; any other content fails an
          // assertion.
          if (s1.startsWith("record")) {
            EbartAssertions.isTrue(s2.startsWith("field"), "");
            recordLine = s1;
            fieldLine = s2;
          }
          else {
            EbartAssertions.isTrue(s1.startsWith("field"), "");
            EbartAssertions.isTrue(s2.startsWith("record"), "");
            recordLine = s2;
            fieldLine = s1;
          }
          
          // The record number follows the eight-character record prefix.
          s3 = new Scanner(recordLine.substring(8));
          int iRecord = s3.nextInt();
          // A new row starts whenever the record number changes; numbers must increase, so all
          // fields of one record must be contiguous, though gaps in numbering are allowed.
          if (iRecord != iLastRecordIndex) {
            EbartAssertions.ge(iRecord, iLastRecordIndex + 1, "");
            iLastRecordIndex = iRecord;
            cells.add(new ArrayList<CTableCell>());
          }
          int iCurrRecordIndex = cells.size();
          // The field number follows the seven-character field prefix.
          s3 = new Scanner(fieldLine.substring(7));
          int iField = s3.nextInt();
          cells.get(iCurrRecordIndex - 1).add(cell);
          
          // Field numbers must run 1, 2, 3 and so on within a record, matching the cell's position
          // in its row.
          EbartAssertions.eq(iField, cells.get(iCurrRecordIndex - 1).size(), "");
          if (iField > nCols) {
            nCols = iField;
          }
          // Consumes the blank line that ends each object.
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
        for (int ir = 0; ir < cells.size(); ir++) {
          // Every record must have as many fields as the widest one, otherwise an assertion fails.
          EbartAssertions.eq(cells.get(ir).size(), nCols, "");
          for (int ic = 0; ic < nCols; ic++) {
            table.m_cells.set(ir, ic, cells.get(ir).get(ic));
          }
        }
        // Both outputs share the annotation file's base name.
        table.writeAsXml(gtDir + File.separator + FileUtils.removeExtension(baseFileName) + ".xml");
        table.saveAsCellImage(gtDir + File.separator + FileUtils.removeExtension(baseFileName) + ".png");
      }
      catch (IOException e) {
        EbartAssertions.fail("Error reading file " + filePath);
      }
    }
  }
  
  /**
   * Picks at most one candidate per row, processing rows in windows of up to three consecutive
   * rows. Within each window it tries every combination and keeps the best non-overlapping one,
   * committing only part of each window. Rows never committed to a candidate are left out of the
   * result. The choice favours, in order: more chosen rows, less uncovered text area, then higher
   * total score.
   */
  public static ArrayList<RecordMatch> findBestGlobalCombinationByBruteForce(
      ArrayList<ArrayList<RecordMatch>> matches, Context CandidateContext) {
    // Per-row choice: a value of 0 or more is a candidate index, -1 means the row is skipped, and
    // -2 means no decision has been committed yet.
    ArrayList<Integer> BestGlobalCombination = CollectionUtils.newArray(matches.size(), -2);
    
    // Windows slide by one row; with five rows they are [0,2], [1,3], [2,4], and with one row the
    // single window is [0,0]. With no rows the loop does not run and an empty list is returned.
    for (int iTo = Math.max(0, Math.min(2, matches.size() - 1)); iTo < matches.size(); iTo++) {
      int iFrom = Math.max(0, iTo - 2);
      // Except in the first window, position 0 is held at the value committed by the previous
      // window and is never incremented.
      int iFirstToInc = 1;
      if (iFrom == 0) {
        iFirstToInc = 0;
      }
      
      Triple <Integer, Double, Double> BestCombinationParams = 
        new Triple<Integer, Double, Double> (-1, Double.NaN, Double.NaN);
      
      // Window positions start at -1, except the last, which starts at 0; the all-skipped
      // combination is therefore never tested, and every tested combination chooses at least one
      // row.
      ArrayList<Integer> BestCombination = CollectionUtils.newArray(iTo - iFrom + 1, -1);
      BestCombination.set(iTo - iFrom, 0);
      ArrayList<Integer> CurrCombination = CollectionUtils.newArray(iTo - iFrom + 1, -1);
      CurrCombination.set(iTo - iFrom, 0);
      // Copies the committed choice for the window's first row when that row is fixed.
      for (int i = 0; i < iFirstToInc; i++) {
        CurrCombination.set(i, BestGlobalCombination.get(iFrom + i));
      }
      boolean bContinue = true;
      //every row in the current window must offer at least one candidate match
      
      for (int iRow = iFrom; iRow <= iTo; iRow++) {
        EbartAssertions.isTrue(!matches.get(iRow).isEmpty(), "");
      }
      // Enumerates combinations like an odometer over positions iFirstToInc and onward, each
      // ranging from -1 to its row's last candidate index.
      while (bContinue) {

        DebugOutput.println("For rows [" + iFrom + ", " + iTo + "]: testing combination " + CurrCombination);
        
        // Each chosen row is represented by the union rectangle of its record's fields, in window
        // order.
        ArrayList<Rectangle> rows = new ArrayList<Rectangle>();
        for (int iRow = iFrom; iRow <= iTo; iRow++) {
          if (CurrCombination.get(iRow - iFrom) >= 0) {
            Rectangle curr = new Rectangle(
                matches.get(iRow).get(CurrCombination.get(iRow - iFrom)).matchingRecord().
                field(0).getBoundingBox().rectangle());
            for (int iBlock = 1; iBlock < matches.get(iRow).get(CurrCombination.get(iRow - iFrom)).
                matchingRecord().nFields(); iBlock++) {
              curr.add(matches.get(iRow).get(CurrCombination.get(iRow - iFrom)).
                  matchingRecord().field(iBlock).getBoundingBox().rectangle());
            }
            rows.add(curr);
          }
        }
        boolean bOverlapsExist = false;
        // Only consecutive chosen rows are tested for intersection, including the fixed first row
        // when it holds a candidate.
        for (int i = 0; i < rows.size() - 1; i++) {
          if (rows.get(i).intersects(rows.get(i+1))) {
            bOverlapsExist = true;
            break;
          }
        }
        if (!bOverlapsExist) {
          // Accumulates the bounding extent of every chosen field.
          int TopLeftX = Integer.MAX_VALUE, TopLeftY = Integer.MAX_VALUE,
              BottomRightX = Integer.MIN_VALUE, BottomRightY = Integer.MIN_VALUE;
          ArrayList<Boolean> bIsCovered = 
            CollectionUtils.newArray(CandidateContext.m_textBoxes.size(), false);
          for (int iRow = iFrom; iRow <= iTo; iRow++) {
            if (CurrCombination.get(iRow - iFrom) >= 0) {
              for (int iBlock = 0; iBlock < matches.get(iRow).get(CurrCombination.get(iRow - iFrom)).matchingRecord().nFields(); iBlock++) {
                Rectangle blk = new Rectangle(matches.get(iRow).get(CurrCombination.get(iRow - iFrom)).
                    matchingRecord().field(iBlock).getBoundingBox().rectangle());
                
                if (blk.x < TopLeftX) {
                  TopLeftX = blk.x;
                }
                if (blk.y < TopLeftY) {
                  TopLeftY = blk.y;
                }
                if (blk.x + blk.width > BottomRightX) {
                  BottomRightX = blk.x + blk.width;
                }
                if (blk.y + blk.height > BottomRightY) {
                  BottomRightY = blk.y + blk.height;
                }
                //enlarge the block so that text boxes near its border count as covered
                blk.grow(Math.round(CandidateContext.m_averageTextHeight/3),
                         Math.round(CandidateContext.m_averageTextHeight/3));
                for (int i = 0; i < CandidateContext.m_textBoxes.size(); i++) {
                  if (blk.contains(CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle())) {
                    bIsCovered.set(i, true);
                  }
                }
              }
            }
          }
                    
          // The search area is the chosen fields' extent, enlarged by the same third of the text
          // height.
          Rectangle TotalArea = new Rectangle(TopLeftX, TopLeftY, BottomRightX - TopLeftX, 
              BottomRightY - TopLeftY);
          TotalArea.grow(Math.round(CandidateContext.m_averageTextHeight/3),
                         Math.round(CandidateContext.m_averageTextHeight/3));
          // Sums the pixel areas of uncovered text boxes lying wholly inside the search area; a
          // missed 40×10 box adds 400.
          double UnexplainedArea = 0.0;
          for (int i = 0; i < CandidateContext.m_textBoxes.size(); i++) {
            Rectangle r = CandidateContext.m_textBoxes.get(i).getBoundingBox().rectangle();
            if (!bIsCovered.get(i) && TotalArea.contains(r)) {
              UnexplainedArea += 
                r.width * r.height;
            }
          }
          // nBlocks counts chosen rows, not fields.
          double TotalScore = 0;
          int nBlocks = 0;
          for (int i = iFrom; i <= iTo; i++) {
            if (CurrCombination.get(i - iFrom) >= 0) {
              TotalScore += matches.get(i).get(CurrCombination.get(i - iFrom)).m_NormalizedFinalScore;
              nBlocks++;
            }
          }
          
          // The first evaluated combination always wins, which also keeps the initial NaN values
          // out of the comparisons; after that, more rows win, then less unexplained area, then a
          // higher score.
          if (BestCombinationParams.first < 0 || 
              (nBlocks > BestCombinationParams.first) ||
              (nBlocks == BestCombinationParams.first && 
                  UnexplainedArea < BestCombinationParams.second) ||
              (nBlocks == BestCombinationParams.first && 
                  UnexplainedArea == BestCombinationParams.second && 
                  TotalScore > BestCombinationParams.third)) {
            BestCombinationParams = 
              new Triple<Integer, Double, Double> (nBlocks, UnexplainedArea, TotalScore);
            // A copy is stored because CurrCombination keeps changing.
            BestCombination = new ArrayList<Integer> ();
            BestCombination.addAll(CurrCombination);
          }
        }
        else {
          DebugOutput.println("Overlaps exist");
        }
        int iToInc;
        //find the rightmost position that can still be incremented, skipping positions that are
        //exhausted or fixed (values below -1)
        for (iToInc = CurrCombination.size() - 1; 
             iToInc >= iFirstToInc && (CurrCombination.get(iToInc) == matches.get(iFrom + iToInc).size() - 1 ||
                                       CurrCombination.get(iToInc) < -1); iToInc--) {}
        // For two rows with two candidates each, starting at (-1,0), the sequence is (-1,1),
        // (0,-1), (0,0), (0,1), (1,-1), (1,0), (1,1); the search stops when every position is
        // exhausted.
        if (iToInc >= iFirstToInc) {
          CurrCombination.set(iToInc, CurrCombination.get(iToInc) + 1);
          iToInc++;
          for (; iToInc < CurrCombination.size(); iToInc++) {
            if (CurrCombination.get(iToInc) >= -1) {
              CurrCombination.set(iToInc, -1);
            }
          }
        }
        else {
          bContinue = false;
        }
        if (!bContinue) {
          break;
        }
      }
      DebugOutput.println("Best was " + BestCombination);
      // Only the middle row of an inner window is committed; the first window also commits its
      // leading rows and the last also its trailing ones. With five rows: [0,2] commits 0–1, [1,3]
      // commits 2, [2,4] commits 3–4.
      int iSetFrom;
      if (iFrom == 0) {
        iSetFrom = 0;
      }
      else {
        iSetFrom = iFrom + 1;
      }

      int iSetTo;
      if (iTo == matches.size() - 1) {
        iSetTo = iTo;
      }
      else {
        iSetTo = iTo - 1;
      }
      // If every combination overlapped, nothing is committed and the affected rows keep their
      // previous value, -2 if never set.
      if (BestCombinationParams.first >= 0) {
        for (int i = iSetFrom; i <= iSetTo; i++) {
          BestGlobalCombination.set(i, BestCombination.get(i - iFrom));
        }
      }
    }
    DebugOutput.println("Best global combination: " + BestGlobalCombination);
    // Rows holding -1 or -2 are left out; the rest keep their sorted order.
    ArrayList<RecordMatch> ret = new ArrayList<RecordMatch>();
    for (int iRow = 0; iRow < BestGlobalCombination.size(); iRow++) {
      if (BestGlobalCombination.get(iRow) >= 0) {
        ret.add(matches.get(iRow).get(BestGlobalCombination.get(iRow)));
      }
    }
    return ret;
  }
  
  /**
   * Flattens all candidate rows into one list and hands it, together with the reference blocks and
   * the candidate text boxes, to MultipleInstanceFinder_RecordMatch, returning its selection.
   */
  public static ArrayList<RecordMatch> findBestGlobalCombinationByDP(ArrayList<ArrayList<RecordMatch>> matches, 
      ITextField[] refBlocks, Context CandidateContext) {
    ArrayList<RecordMatch> matchesCollapsed = new ArrayList<RecordMatch>();
    for (int i = 0; i < matches.size(); i++) {
      matchesCollapsed.addAll(matches.get(i));
    }
    ArrayList<ITextField> refBlocksArray = new ArrayList<ITextField>();
    for (int i = 0; i < refBlocks.length; i++) {
      refBlocksArray.add(refBlocks[i]);
    }
    MultipleInstanceFinder_RecordMatch mif = 
      new MultipleInstanceFinder_RecordMatch(matchesCollapsed, refBlocksArray, 
          CandidateContext.m_textBoxes);
    return mif.findBestMultipleMatches();
  }
  
  /**
   * When true, run and the filtering step write debug images for every image and candidate.
   */
  private static boolean m_bDebug = true;
  /**
   * Threshold on the normalized final score used by the feasibility test.
   */
  private static double m_setFeaturesThreshold = -2000;
}
