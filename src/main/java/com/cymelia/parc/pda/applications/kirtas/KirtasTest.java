/*
 * Evaluates and hand-labels page-corner records for scanned book images. Batch runs go through
 * book directories under the shrunk image directory. For each page they read corner records from
 * the matching "corners" directory under the sample directory, using filename suffixes picked by
 * the current test condition, and add correct, error and reject counts to a BatchRecord. All
 * settings are public static fields, and setExtensionsForOutputTestCondition must run for the
 * chosen condition before any record is read; batchTestI and singleTest call it on entry.
 * batchTestCollectRecords sweeps confidence threshold against distance tolerance, and
 * printBatchTestTable prints that grid. A separate mouse-driven mode steps through pages, lets
 * clicks move corners and toggle spine position and difficulty, and writes the edited record when
 * the page advances.
 */
package com.cymelia.parc.pda.applications.kirtas;

import com.objectspace.jgl.BinaryFunction;
import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.gui.InteractionPane;
import com.cymelia.parc.pda.math.Fmath;
import com.cymelia.parc.pda.tokens.graphicObjects.SimpleRectangleGraphicObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;

/**
 * Has no instance state: every setting, directory list and groundtruthing cursor is a static
 * field, so all callers in one JVM share and overwrite the same configuration.
 */
public class KirtasTest
{
  /**
   * Used to build every path, so nested entries such as "CaryCollection"+filesep+"Cundall" match
   * the platform separator.
   */
  private static String filesep = File.separator;
  /**
   * Read once when the class loads, from the KirtasDataDir system property, with a fixed default
   * path as fallback. The property must therefore be set before the class is first touched;
   * setting it later has no effect on this or the two derived directories below.
   */
  public static String m_top_dir = System.getProperty("KirtasDataDir", "s:" + filesep + "data" + filesep + "kirtas");
  /**
   * Holds a "corners" subdirectory per book with the per-page corner record text files. Batch
   * tests read them, and SET_DIFFICULTY and groundtruthing write them.
   */
  public static String m_sample_dir =  m_top_dir + filesep + "samples_for_cropping";
  /**
   * Holds the reduced page JPEGs. Page filenames listed here become the stems of record filenames
   * in the sample dir, e.g. page "p01.jpg" pairs with corners/p01.jpg_corners.txt.
   */
  public static String m_shrunk_dir =  m_top_dir + filesep + "shrunk_for_cropping";

  /**
   * Book directory names relative to both m_shrunk_dir and m_sample_dir; any of these lists can be
   * passed as book_dir_name_list.
   */
  public static String[] m_all = {"AJMD",
                                  "AJMD2",
                                  "AJMD3",
                                  "AJMD4",
                                  "CaryCollection" + filesep + "BookbinderVol1",
                                  "CaryCollection" + filesep + "Cundall",
                                  "CaryCollection" + filesep + "DibdinVol1",
                                  "CaryCollection" + filesep + "EncycloPrint",
                                  "CaryCollection" + filesep + "EnemiesofBooks",
                                  "CaryCollection" + filesep + "PalmerRey",
                                  "CCISelections",
                                  "Colgate",
                                  "Diable",
                                  "IceCream",
                                  "InternationalLaw",
                                  "Kingfisher",
                                  "Mantra",
                                  "PEDS",
                                  "PostcolonialMelancholia",
                                  "RadioDaze" + filesep + "70YearsofRadioTubesandValves",
                                  "RadioDaze" + filesep + "CollectorsGuidetoAntiqueRadios",
                                  "RadioDaze" + filesep + "RadioManufacturersofthe1920s",
                                  "RadioDaze" + filesep + "Schematics",
                                  "RobertBermudes",
                                  "SIG-Handbook196",
                                  "Sample1",
                                  "Sample10",
                                  "Sample11",
                                  "Sample12",
                                  "Sample2",
                                  "Sample3",
                                  "Sample4",
                                  "Sample5",
                                  "Sample6",
                                  "Sample7",
                                  "Sample8",
                                  "Sample9",
                                  "SocialBeing",
                                  "ThroughMyEyes",
                                  "Truelove",
  };

  /**
   * Default list for the no-argument performGroundtruthing; compared with m_all it leaves out the
   * four AJMD entries, Diable and PEDS.
   */
  public static String[] m_collections = {
                                  "CaryCollection" + filesep + "BookbinderVol1",
                                  "CaryCollection" + filesep + "Cundall",
                                  "CaryCollection" + filesep + "DibdinVol1",
                                  "CaryCollection" + filesep + "EncycloPrint",
                                  "CaryCollection" + filesep + "EnemiesofBooks",
                                  "CaryCollection" + filesep + "PalmerRey",
                                  "CCISelections",
                                  "Colgate",
                                  "IceCream",
                                  "InternationalLaw",
                                  "Kingfisher",
                                  "Mantra",
                                  "PostcolonialMelancholia",
                                  "RadioDaze" + filesep + "70YearsofRadioTubesandValves",
                                  "RadioDaze" + filesep + "CollectorsGuidetoAntiqueRadios",
                                  "RadioDaze" + filesep + "RadioManufacturersofthe1920s",
                                  "RadioDaze" + filesep + "Schematics",
                                  "RobertBermudes",
                                  "SIG-Handbook196",
                                  "Sample1",
                                  "Sample10",
                                  "Sample11",
                                  "Sample12",
                                  "Sample2",
                                  "Sample3",
                                  "Sample4",
                                  "Sample5",
                                  "Sample6",
                                  "Sample7",
                                  "Sample8",
                                  "Sample9",
                                  "SocialBeing",
                                  "ThroughMyEyes",
                                  "Truelove",
  };

  /**
   * Entries here join their subdirectories with a literal forward slash instead of filesep, so
   * paths built from them contain that character whatever the platform separator is.
   */
  public static String[] m_samples_clean_dir_list = {
                                  "CaryCollection/BookbinderVol1",
                                  "CaryCollection/Cundall",
                                  "CaryCollection/DibdinVol1",
                                  "CaryCollection/EncycloPrint",
                                  "CaryCollection/PalmerRey",
                                  "Colgate",
                                  "IceCream",
                                  "InternationalLaw",
                                  "Mantra",
                                  "PostcolonialMelancholia",
                                  "RadioDaze/70YearsofRadioTubesandValves",
                                  "RadioDaze/CollectorsGuidetoAntiqueRadios",
                                  "RadioDaze/RadioManufacturersofthe1920s",
                                  "RadioDaze/Schematics",
                                  "Sample1",
                                  "Sample6",
                                  "Sample7",
                                  "Sample8",
                                  "Sample9",
                                  "Sample10",
                                  "Sample11",
                                  "Sample12",
                                  "SocialBeing",
                                  "ThroughMyEyes",
                                  "Truelove",
  };

  /**
   * Also uses forward slashes, and includes CaryCollection/Caracteres, which none of the other
   * lists contain.
   */
  public static String[] m_samples_difficult_dir_list = {
                                  "CaryCollection/Caracteres",
                                  "CaryCollection/EnemiesofBooks",
                                  "CCISelections",
                                  "Kingfisher",
                                  "RobertBermudes",
                                  "Sample2",
                                  "Sample3",
                                  "Sample4",
                                  "Sample5",
                                  "SIG-Handbook196"
  };

  /**
   * Input list for jeff(); it holds AJMD2 to AJMD4 but not plain AJMD.
   */
  public static String[] m_ajmds = {
                                  "AJMD2",
                                  "AJMD3",
                                  "AJMD4",
  };

  /**
   * Small preset lists, usable as book_dir_name_list for batchTest or performGroundtruthing.
   */
  public static String[] m_subcollection = {
                                  "Colgate",
                                  "IceCream",
  };

  public static String[] m_peds = {
                                  "PEDS",
  };

  public static String[] m_diable = {
                                  "Diable",
  };

  /**
   * When true, batchTestI loads, rotates and views each page image with overlays and calls s.pause
   * after every page. batchTest(String[]) and batchTestCollectRecords force it false, and
   * singleTest forces it true only for its own run.
   */
  public static boolean m_display_test = false;

  // Hmm, might be better as an enum type

  public static final int GROUNDTRUTH_STATS = 1;
  /**
   * Together with GROUNDTRUTH_STATS these codes run consecutively from 1 to 15, which lets them
   * index m_current_output_test_condition_description_strings directly.
   */
  public static final int GROUNDTRUTH_VS_VP75_C = 2;
  public static final int GROUNDTRUTH_VS_V1P0_PPD = 3;
  public static final int GROUNDTRUTH_VS_PPD_REALTIME = 4;
  public static final int VP75_C_VS_V1P0_PPD = 5;
  public static final int SET_DIFFICULTY = 6;
  public static final int GROUNDTRUTH_VS_V1P05_PPD = 7;
  public static final int GROUNDTRUTH_VS_V1P05_C = 8;
  public static final int V1P05_PPD_VS_V1P05_C = 9;
  public static final int V1P05_PPD_VS_V1P05_TEST_PPD = 10;
  public static final int V1P05_TEST_PPD_VS_V1P05_PPD = 11;
  public static final int GROUNDTRUTH_VS_V1P1_PPD = 12;
  public static final int V1P1_PPD_VS_V1P1_C = 13;
  public static final int V1P1_C_VS_V1P1_PPD = 14;
  public static final int GROUNDTRUTH_VS_V1P1_C = 15;

  /**
   * Indexed by condition code, with slot 0 as a placeholder, so code 12 prints
   * "GROUNDTRUTH_VS_V1P1_PPD". A code outside 0..15 makes the lookups in batchTestCollectRecords
   * and singleTest throw ArrayIndexOutOfBoundsException.
   */
  public static String[]  m_current_output_test_condition_description_strings =
           { "Nothing",
             "GROUNDTRUTH_STATS",
             "GROUNDTRUTH_VS_VP75_C",
             "GROUNDTRUTH_VS_V1P0_PPD",
             "GROUNDTRUTH_VS_PPD_REALTIME",
             "VP75_C_VS_V1P0_PPD",
             "SET_DIFFICULTY",
             "GROUNDTRUTH_VS_V1P05_PPD",
             "GROUNDTRUTH_VS_V1P05_C",
             "V1P05_PPD_VS_V1P05_C",
             "V1P05_PPD_VS_V1P05_TEST_PPD",
             "V1P05_PPD_TEST_VS_V1P05_PPD",
             "GROUNDTRUTH_VS_V1P1_PPD",
             "V1P1_PPD_VS_V1P1_C",
             "V1P1_C_VS_V1P1_PPD",
             "GROUNDTRUTH_VS_V1P1_C"
           };

  /**
   * Suffix appended to a page image filename to find the first record in the corners dir; when
   * null, no first record is read.
   */
  public static String m_current_test1_version_extension;
  /**
   * Suffix for the second record. It is null for GROUNDTRUTH_STATS and SET_DIFFICULTY, and the
   * literal "REALTIME" makes the comparison run BookCornerDetect live instead of relying on a
   * file.
   */
  public static String m_current_test2_version_extension;

  /**
   * Starting condition. Both suffix fields stay null until setExtensionsForOutputTestCondition
   * runs, which batchTestI and singleTest do before reading anything.
   */
  public static int m_current_output_test_condition = GROUNDTRUTH_VS_V1P1_PPD;

  public static final int CLEAN_ONLY = 1; // ignore test images scored DIFFICULT
  public static final int DIFFICULT_ONLY = 2; //  only test images scored DIFFICULT
  public static final int ALL_CLEAN_AND_DIFFICULT = 3;

  /**
   * Checked by batchTestI and singleTest to skip pages, and stored in each BatchRecord so the log
   * shows which setting produced it.
   */
  public static int m_test_clean_or_difficult = CLEAN_ONLY;

  // Below, difficulty may be CLEAN, DIFFICULT, UNKNOWN_DIFFICULTY.  It will not be left unset
  // (it is set below, unlike clean_or_difficult, because that is used to select which book dirs get tested

  public static int m_set_what_difficulty_for_book_dir = BookPage.DIFFICULT;

  // PURE CONVENIENCE
  public static void setDisplayTest (boolean val) {m_display_test = val;}

  /**
   * Direct overrides of the suffixes. batchTestI and singleTest call
   * setExtensionsForOutputTestCondition on entry, which replaces whatever was set here.
   */
  public static void setCurrentTest1VersionExtension (String val) {m_current_test1_version_extension = val;}
  public static void setCurrentTest2VersionExtension (String val) {m_current_test2_version_extension = val;}

  /**
   * Same effect as setExtensionsForOutputTestCondition; both the condition and its suffix pair
   * change together.
   */
  public static void setTestWhatOutput (int val) {setExtensionsForOutputTestCondition (val);}

  // This *MUST* be done to get m_current_test1_version_extension and m_current_test2_version_extension set appropriately
  public static void setExtensionsForOutputTestCondition (int val) {

    // Saving the old code lets an unrecognized value leave the condition and both suffixes exactly
    // as they were, e.g. passing 99 logs a message and keeps condition 12.
    int storage = m_current_output_test_condition;

    m_current_output_test_condition = val;

    // Each branch sets a pair of suffixes. "_corners.txt" is the file that groundtruthing writes,
    // which is why every condition named GROUNDTRUTH_* takes it as the first record.
    if (m_current_output_test_condition == GROUNDTRUTH_STATS) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = null;
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_VP75_C) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "_detected.txt";
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_V1P0_PPD) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "_ppdv1p0.txt";
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_PPD_REALTIME) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "REALTIME";       // special code
    } else if (m_current_output_test_condition == VP75_C_VS_V1P0_PPD) {
      m_current_test1_version_extension = "_detected.txt";
      m_current_test2_version_extension = "_ppdv1p0.txt";
    } else if (m_current_output_test_condition == SET_DIFFICULTY) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = null;
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_V1P05_PPD) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "_ppdv1p05.txt";
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_V1P05_C) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "_detected-1.05.txt";
    } else if (m_current_output_test_condition == V1P05_PPD_VS_V1P05_C) {
      m_current_test1_version_extension = "_ppdv1p05.txt";
      m_current_test2_version_extension = "_detected-1.05.txt";
    } else if (m_current_output_test_condition == V1P05_PPD_VS_V1P05_TEST_PPD) {
      m_current_test1_version_extension = "_ppdv1p05.txt";
      m_current_test2_version_extension = "_ppdv1p05_test.txt";
    } else if (m_current_output_test_condition == V1P05_TEST_PPD_VS_V1P05_PPD) {
      m_current_test1_version_extension = "_ppdv1p05_test.txt";
      m_current_test2_version_extension = "_ppdv1p05.txt";
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_V1P1_PPD) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "_ppdv1p1.txt";
    } else if (m_current_output_test_condition == V1P1_PPD_VS_V1P1_C) {
      m_current_test1_version_extension = "_ppdv1p1.txt";
      m_current_test2_version_extension = "_detected-1.1.txt";
    } else if (m_current_output_test_condition == V1P1_C_VS_V1P1_PPD) {
      m_current_test1_version_extension = "_detected-1.1.txt";
      m_current_test2_version_extension = "_ppdv1p1.txt";
    } else if (m_current_output_test_condition == GROUNDTRUTH_VS_V1P1_C) {
      m_current_test1_version_extension = "_corners.txt";
      m_current_test2_version_extension = "_detected-1.1.txt";
    } else {
      DebugOutput.println ("unrecognized output test condidtion "+val);
      m_current_output_test_condition = storage;
      return;
    }
  }

  /**
   * Takes any int without checking; only the value CLEAN_ONLY changes behaviour in the comparison
   * code below.
   */
  public static void setTestCleanOrDifficult (int val) {m_test_clean_or_difficult = val;}

  // Note: This can be set for all images in a book_dir

  public static void setWhichDifficulty (int val) {
    // Accepts only the three BookPage difficulty codes. Any other value is logged and the previous
    // setting stays in force for the next SET_DIFFICULTY run.
    if (val == BookPage.DIFFICULT) {
      m_set_what_difficulty_for_book_dir = BookPage.DIFFICULT;
      return;
    }
    if (val == BookPage.CLEAN) {
      m_set_what_difficulty_for_book_dir = BookPage.CLEAN;
      return;
    }
    if (val == BookPage.UNKNOWN_DIFFICULTY) {
      m_set_what_difficulty_for_book_dir = BookPage.UNKNOWN_DIFFICULTY;
      return;
    }
    DebugOutput.println ("cannot set m_set_what_difficulty_for_book_dir to illegal difficulty "+val);
  }

  /**
   * Distance in the coordinates of the stored corner records, i.e. full-size image pixels. A page
   * whose corner distance exceeds it is counted as an error, e.g. at 60 a distance of 61.5 fails.
   */
  public static double m_corner_loc_distance_tol = 60.0;
  public static void setCornerLocDistanceTol (double val) {m_corner_loc_distance_tol = val;}

  /**
   * Pages whose second record has spine or free-edge confidence below this value are rejected. At
   * the default 0.0, a page is rejected only if a confidence is negative.
   */
  public static double m_confidence_threshold = 0.0;
  public static void setConfidenceThreshold (double val) {m_confidence_threshold = val;}

  /**
   * Unlike the array overload, this leaves m_display_test unchanged. Both overloads write the
   * record to "nolog2.text" relative to the working directory, overwriting the last run.
   */
  public static void batchTest (String book_dir_name) {

    String[] book_dir_name_list = new String [1];
    book_dir_name_list[0] = book_dir_name;
    BatchRecord br = batchTestI (book_dir_name_list);
    br.writeToXMLFile ("nolog2.text");
  }

  public static void batchTest (String[] book_dir_name_list) {                          // COMMON
    setDisplayTest (false);
    BatchRecord br = batchTestI (book_dir_name_list);
    br.writeToXMLFile ("nolog2.text");
  }

  /**
   * Lists the JPEG pages of each book dir (through JPEGFilenameFilter), reads one or two records
   * per page, and then, depending on the condition, counts difficulties, rewrites difficulty, or
   * compares corners. Returns the BatchRecord with its counts filled in. If any exception escapes,
   * the stack trace is printed and the record is returned without this method setting its counts.
   */
  public static BatchRecord batchTestI (String[] book_dir_name_list) {                          // COMMON

      // These placeholder names show up in "missing" messages only if a record is reported before
      // its real filename has been built.
      String gt_bp_file_name = " no_gt_bp_file_name";
      String test1_bp_file_name = " no_test1_bp_file_name";
      String test2_bp_file_name = " no_test2_bp_file_name";
      int dir_i, page_j;
      int correct_count = 0;
      int error_count = 0;
      int n_tabulated = 0;
      BookPage gt_bp  = null;
      BookPage test1_bp = null;
      BookPage test2_bp = null;

      // Only the GROUNDTRUTH_STATS branch updates these four counters, and they are only printed,
      // never stored in the record.
      int clean_count = 0;
      int difficult_count = 0;
      int unknown_count = 0;
      int unscored_difficulty_count = 0;
      // Pages rejected for low confidence; they are also added to n_tabulated, so they appear as
      // the reject fraction in printBatchTestTable.
      int reject_count = 0;

      // The record captures the settings at entry; its four counts are filled in only at the end
      // of a run that completes.
      BatchRecord br = new BatchRecord (book_dir_name_list, m_current_output_test_condition,
                                        m_test_clean_or_difficult, m_confidence_threshold, m_corner_loc_distance_tol);

      try {

        // Re-derives both suffixes from the current condition, so the values used always match
        // m_current_output_test_condition.
        setExtensionsForOutputTestCondition (m_current_output_test_condition);

          for (dir_i = 0;  dir_i < book_dir_name_list.length; dir_i++) { 

          String image_dirname =
              m_shrunk_dir + filesep + book_dir_name_list[dir_i];
          String bookpage_data_dirname =
              m_sample_dir + filesep + book_dir_name_list[dir_i] + filesep + "corners";

          // File.list returns null for a missing directory; the length access below then throws,
          // and the catch ends the whole batch, not just this directory.
          File image_dir = new File (image_dirname);
          JPEGFilenameFilter fnf = new JPEGFilenameFilter();
          String[] page_name_list = image_dir.list (fnf);

          DebugOutput.println (" ");
          DebugOutput.print (bookpage_data_dirname+" ");

          // For each page, record paths are the page filename plus a suffix inside "corners". With
          // condition 12, page "p7.jpg" reads corners/p7.jpg_corners.txt and
          // corners/p7.jpg_ppdv1p1.txt.
          for (page_j = 0 ; page_j < page_name_list.length; page_j++) {

            DebugOutput.print (".");

            String page_image_filename = image_dirname + filesep + page_name_list[page_j];

            if (m_current_test1_version_extension != null) {
              test1_bp_file_name =
                  bookpage_data_dirname + filesep + page_name_list[page_j] + m_current_test1_version_extension;
              test1_bp = BookPage.readBookPageFromFile (test1_bp_file_name);
            }

            if (m_current_test2_version_extension != null) {
              test2_bp_file_name =
                  bookpage_data_dirname + filesep + page_name_list[page_j] + m_current_test2_version_extension;
              test2_bp = BookPage.readBookPageFromFile (test2_bp_file_name);
            }

            // Marks a spine-position mismatch so the page's corner distances are not judged as
            // well; the mismatch has already been counted once as an error.
            boolean sp_error = false;

            // If the image fails to load in display mode, the page is skipped before any counting,
            // so it does not appear in n_tabulated.
            if (m_display_test) {
              s.clearDisplay ();

              Image awt_image = Util.loadAwtImage(page_image_filename);

              if (awt_image == null) {
                DebugOutput.println ("unable to load image "+page_image_filename);
                continue;
              }

              AlphaColorImage2 aci2 = new AlphaColorImage2(awt_image);
              Bitmap shrunk_bitmap = new Bitmap (aci2, 0f, 0f);

              // Portrait images are turned to landscape, the same rotation
              // advancePageSetupNextGroundtruthingBitmapAndBookPage applies before corners are
              // labelled, so overlays are drawn on the view they were recorded against.
              if (shrunk_bitmap.getWidth() < shrunk_bitmap.getHeight()) {
                shrunk_bitmap = shrunk_bitmap.rotate90 (0);
              }
              shrunk_bitmap.view();
            }

            // Counts only the difficulty stored in the first record. A missing record and an
            // unrecognized difficulty code both count as unscored; a missing record also skips the
            // display pause.
            if  (m_current_output_test_condition == GROUNDTRUTH_STATS) {
              if (test1_bp == null) {
                unscored_difficulty_count++;
                DebugOutput.println ("no groundtruth file: "+test1_bp_file_name);
                continue;
              }
              if (m_display_test) displayBookPageGroundtruth (test1_bp);
              if (test1_bp.getDifficulty() == BookPage.CLEAN) clean_count++;
              else if (test1_bp.getDifficulty() == BookPage.DIFFICULT) difficult_count++;
              else if (test1_bp.getDifficulty() == BookPage.UNKNOWN_DIFFICULTY) {
                unknown_count++;
                DebugOutput.println ("unknown difficulty: "+test1_bp_file_name);
              } else {
                unscored_difficulty_count++;
                DebugOutput.println ("unscored difficulty: "+test1_bp_file_name);
              }
            } else if (m_current_output_test_condition == SET_DIFFICULTY) {
              DebugOutput.println (test1_bp_file_name+" ");
              if (test1_bp == null) {
                DebugOutput.println ("could not read gt_data_file_name "+test1_bp_file_name);
                continue;
              }
              if (m_display_test) displayBookPageGroundtruth (test1_bp);
              test1_bp.setDifficulty (m_set_what_difficulty_for_book_dir);
              test1_bp.writePseudoXMLToFile (test1_bp_file_name);
            } else {

              // Every remaining condition sets a non-null second suffix, so equals is never called
              // on null here. For REALTIME, the record read above with that suffix is replaced by
              // live detection on the shrunk page image.
              if (m_current_test2_version_extension.equals("REALTIME")) {
                BookCornerDetect.setDisplayTestMode (false);
                test2_bp = BookCornerDetect.loadImageFindApproximateCornersThenRefine (page_image_filename);
              } 

              // A separate hand-labelled record is read only when neither compared record is the
              // "_corners.txt" one. For GROUNDTRUTH_VS_* conditions the first record is already
              // the ground truth, gt_bp stays null, and those pages go to the two-record branch
              // further down.
              gt_bp = null;
              if (m_current_output_test_condition == V1P05_TEST_PPD_VS_V1P05_PPD ||
                  m_current_output_test_condition == V1P05_PPD_VS_V1P05_TEST_PPD ||
                  m_current_output_test_condition == V1P05_PPD_VS_V1P05_C ||
                  m_current_output_test_condition == V1P1_PPD_VS_V1P1_C ||
                  m_current_output_test_condition == V1P1_C_VS_V1P1_PPD ||
                  m_current_output_test_condition == VP75_C_VS_V1P0_PPD) {
                gt_bp_file_name = bookpage_data_dirname + filesep + page_name_list[page_j] + "_corners.txt";
                gt_bp = BookPage.readBookPageFromFile (gt_bp_file_name);
              }

              // A missing record still adds to n_tabulated without adding to error, reject or
              // correct, so it lowers the correct fraction. For example, 10 tabulated with 8
              // correct and 1 missing reads as 0.8 correct.
              if (test1_bp == null || test2_bp == null) {
                if (test1_bp == null) DebugOutput.println ("missing test bp file "+test1_bp_file_name);
                if (test2_bp == null) DebugOutput.println ("missing test2 bp file "+test2_bp_file_name);
                n_tabulated++;
                 continue;
              }

              if (m_display_test) {
                if (gt_bp != null) gt_bp.displayBookPageCorners (3, s.red);
                test1_bp.displayBookPageCorners (3, s.magenta);
                test2_bp.displayBookPageCorners (2, s.green);
              }

              // The order matters. The difficulty filter comes first, and pages it skips are not
              // tabulated. The confidence test comes next, and pages it rejects are tabulated and
              // counted as rejects. The spine mismatch comes last; it counts an error but falls
              // through to tabulation. At threshold 0.4, a spine confidence of 0.3 rejects the
              // page even if its corners match.
              if (m_test_clean_or_difficult == CLEAN_ONLY && (test1_bp.getDifficulty() == BookPage.DIFFICULT ||
                                                              (gt_bp != null && gt_bp.getDifficulty() == BookPage.DIFFICULT))) { // do not test difficult images if only CLEAN is set
                continue;
              } else if (test2_bp.getSpineConfidence() < m_confidence_threshold || test2_bp.getFreeEdgeConfidence() < m_confidence_threshold) {
                reject_count++;
                n_tabulated++;
                continue;
              } else if (test1_bp.getSpinePosition() != test2_bp.getSpinePosition()) {
                DebugOutput.println (" ");
                DebugOutput.print (test1_bp_file_name+" !!!!   spine position error !!!! ");
                sp_error = true;
                error_count++;
              }
    
              n_tabulated++;
    
              // With ground truth, the second record is charged an error only if its worst corner
              // exceeds the tolerance, is worse than the first record's, and is worse by more than
              // 5. At tolerance 60, distances of 70 and 74 count as correct because 4 is not over
              // 5, while 20 and 80 count as an error.
              if (gt_bp != null) {        // ie ground truth testing
                if (!sp_error) {
    
                double max_dist1 = BookPage.maxCornerDistBetweenBPs (gt_bp, test1_bp);
                double max_dist2 = BookPage.maxCornerDistBetweenBPs (gt_bp, test2_bp);

                // allows test to display images which had error (and later
                // hit keystroke, to make sure the answer is kosher)

                if (max_dist2 > m_corner_loc_distance_tol && max_dist2 > max_dist1 && max_dist2 - max_dist1 > 5.0) 
                  {
                    DebugOutput.println (" ");
                    DebugOutput.print (book_dir_name_list[dir_i]+filesep + page_name_list[page_j]+
                                       " test corner_dist: "+Util.truncateDoubleString(max_dist2,2)+" > "+" ref corner_dist: "+Util.truncateDoubleString(max_dist1,2));
                    error_count++;
                    // This local is always true, so each such error page is reloaded and shown
                    // with all three overlays, then s.pause is called. If the image fails to load,
                    // the loop moves to the next page and the end-of-page pause is skipped.
                    boolean stop_for_program_comparison = true;
                    if (stop_for_program_comparison) {
                      s.clearDisplay ();

                      Image awt_image = Util.loadAwtImage(page_image_filename);

                      if (awt_image == null) {
                        DebugOutput.println ("unable to load image "+page_image_filename);
                        continue;
                      }

                      AlphaColorImage2 aci2 = new AlphaColorImage2(awt_image);
                      Bitmap shrunk_bitmap = new Bitmap (aci2, 0f, 0f);

                      if (shrunk_bitmap.getWidth() < shrunk_bitmap.getHeight()) {
                        shrunk_bitmap = shrunk_bitmap.rotate90 (0);
                      }
                      shrunk_bitmap.view();
                      if (gt_bp != null) gt_bp.displayBookPageCorners (3, s.red);
                      test1_bp.displayBookPageCorners (3, s.magenta);
                      test2_bp.displayBookPageCorners (2, s.green);
                      s.pause();
                    }
                  } else {
                    correct_count++; 
                  }
                }
              } else if (!sp_error) {              //  ie comparing two programs, no ground truth available
                double max_corner_dist = BookPage.maxCornerDistBetweenBPs (test1_bp, test2_bp);
                if (max_corner_dist > m_corner_loc_distance_tol) {
                  DebugOutput.println (" ");
                  DebugOutput.print (book_dir_name_list[dir_i]+filesep + page_name_list[page_j]+
                                     " max_corner_dist: "+Util.truncateDoubleString(max_corner_dist,2));
                  error_count++;
                } else {
                  correct_count++; 
                }
              }
            }
            if (m_display_test) s.pause();
          }
        }

        // SET_DIFFICULTY and GROUNDTRUTH_VS_PPD_REALTIME print no summary here, but the REALTIME
        // counts are still stored in the record below.
        if  (m_current_output_test_condition == GROUNDTRUTH_STATS) {
          DebugOutput.println ("clean_count: "+clean_count+
				" difficult_count: "+difficult_count +
				" unknown_count: "+unknown_count +
				" unscored_difficulty count: "+unscored_difficulty_count);
        } else if (
                   m_current_output_test_condition == GROUNDTRUTH_VS_V1P0_PPD || m_current_output_test_condition == GROUNDTRUTH_VS_VP75_C ||
                   m_current_output_test_condition == GROUNDTRUTH_VS_V1P05_C || m_current_output_test_condition == GROUNDTRUTH_VS_V1P05_PPD ||
                   m_current_output_test_condition == GROUNDTRUTH_VS_V1P1_PPD || m_current_output_test_condition == GROUNDTRUTH_VS_V1P1_C ||
                   m_current_output_test_condition == V1P05_PPD_VS_V1P05_C || m_current_output_test_condition == V1P1_C_VS_V1P1_PPD ||
                   m_current_output_test_condition == V1P1_PPD_VS_V1P1_C || m_current_output_test_condition == V1P05_PPD_VS_V1P05_TEST_PPD ||
                   m_current_output_test_condition == V1P05_TEST_PPD_VS_V1P05_PPD
                  ) {
          DebugOutput.println (" ");
          DebugOutput.println (  
                               " n_tabulated: "+n_tabulated+
                               " correct_count: "+correct_count+
                               " error_count: "+error_count+
                               " reject_count: "+reject_count
                                );
        }

        // For GROUNDTRUTH_STATS and SET_DIFFICULTY these four counts stay zero, because those
        // branches never touch them.
        br.setNumTabulated (n_tabulated);
        br.setCorrectCount (correct_count);
        br.setRejectCount (reject_count);
        br.setErrorCount (error_count);
        return br;

      }
      catch (Exception e) {
        DebugOutput.println (" exception e ");
        e.printStackTrace();
      }
      return br;
    }


  /**
   * Confidence thresholds 0.0, 0.2, 0.4 and 0.6 fill rows 0 to 3. Tolerances 20 to 120 in steps of
   * 20 fill columns 0 to 5, and 150, 200, 250 and 400 fill columns 6 to 9. Every cell is a full
   * batchTestI run whose record is also written to a file; row 4 of the 5 by 10 array is never
   * assigned and stays null.
   */
  public static BatchRecord[][] batchTestCollectRecords (String[] book_dir_name_list, String log_string_stem) {

    BatchRecord[][] br_array = new BatchRecord[5][10];

    DebugOutput.println ("collecting batchTest records for m_current_output_test_condition: "+
                         m_current_output_test_condition_description_strings[m_current_output_test_condition]+
                         " m_test_clean_or_difficult: "+m_test_clean_or_difficult);
    // Calls s.resetPauser and then s.pause once before the sweep, after the settings have been
    // printed.
    s.resetPauser();
    s.pause();

    setDisplayTest (false);
    BookCornerDetect.setDisplayTestMode (false);

    int ct_index = 0;
    for (int ct=0; ct<=6; ct=ct+2) {
        // ct counts tenths, so ct=4 gives a threshold of 0.4. The log filename uses the raw ct,
        // e.g. stem "clean" with ct=4 and dt=60 gives test-records/clean-4-60.txt under m_top_dir.
        double confidence_threshold = (double) ct/10;
        setConfidenceThreshold (confidence_threshold);
        int dt_index = 0;
        for (int dt=20; dt<=120; dt=dt+20) {
            setCornerLocDistanceTol (dt);
            DebugOutput.println (" confidence_threshold: "+confidence_threshold+" corner_loc_distance_tol: "+dt);
            String log_string = new String (m_top_dir+filesep + "test-records"+
                                            filesep + log_string_stem + "-" + ct + "-" + dt + ".txt");
            BatchRecord br = batchTestI (book_dir_name_list);
            br.writeToXMLFile (log_string);
            br_array[ct_index][dt_index] = br;
            dt_index++;
          }

        // also do :

        setCornerLocDistanceTol (150);
        DebugOutput.println (" confidence_threshold: "+confidence_threshold+" corner_loc_distance_tol: "+150);
        String log_string = new String (m_top_dir+filesep + "test-records"+
                                        filesep + log_string_stem + "-" + ct + "-" + 150 + ".txt");
        // The four wider tolerances sit outside the inner loop because they don't follow its step
        // of 20; each one fills a fixed column from 6 to 9 in the same row.
        BatchRecord br = batchTestI (book_dir_name_list);
        br.writeToXMLFile (log_string);
        br_array[ct_index][6] = br;

        setCornerLocDistanceTol (200);
        DebugOutput.println (" confidence_threshold: "+confidence_threshold+" corner_loc_distance_tol: "+200);
        log_string = new String (m_top_dir+filesep + "test-records"+
                                 filesep + log_string_stem + "-" + ct + "-" + 200 + ".txt");
        br = batchTestI (book_dir_name_list);
        br.writeToXMLFile (log_string);
        br_array[ct_index][7] = br;

        setCornerLocDistanceTol (250);
        DebugOutput.println (" confidence_threshold: "+confidence_threshold+" corner_loc_distance_tol: "+250);
        log_string = new String (m_top_dir+filesep + "test-records"+
                                 filesep + log_string_stem + "-" + ct + "-" + 250 + ".txt");
        br = batchTestI (book_dir_name_list);
        br.writeToXMLFile (log_string);
        br_array[ct_index][8] = br;

        setCornerLocDistanceTol (400);
        DebugOutput.println (" confidence_threshold: "+confidence_threshold+" corner_loc_distance_tol: "+400);
        log_string = new String (m_top_dir+filesep + "test-records"+
                                 filesep + log_string_stem + "-" + ct + "-" + 400 + ".txt");
        br = batchTestI (book_dir_name_list);
        br.writeToXMLFile (log_string);
        br_array[ct_index][9] = br;

        ct_index++;
      }

    return br_array;
  }

  /**
   * Expects the grid from batchTestCollectRecords and reads rows 0 to 3 and columns 0 to 9. Each
   * cell prints correct/reject/error as fractions of n_tabulated: 50 tabulated with 40 correct, 5
   * rejected and 5 errors prints 0.8, 0.1 and 0.1, each truncated to two places with no leading
   * zero. With n_tabulated at 0, the double division yields NaN.
   */
  public static void printBatchTestTable (BatchRecord[][] br_array) {

      // The ten header columns are the distance tolerances, in the same order as the grid columns.
      DebugOutput.println (
                           "         20           40           60           80          100           120          150           200          250          400"
                            );

      DebugOutput.println (" ");
      int ct_index = 0;
      for (int ct=0; ct<=6; ct=ct+2) {
        double confidence_threshold = (double) ct/10;
        DebugOutput.print (Util.truncateDoubleString (confidence_threshold, 1)+" ");
        int dt_index = 0;
          for (int dt=20; dt<=120; dt=dt+20) {

            BatchRecord br = br_array[ct_index][dt_index];
            int num_tabulated = br.m_num_tabulated;
            int correct_count = br.m_correct_count;
            int reject_count = br.m_reject_count;
            int error_count = br.m_error_count;

            // Casting to double before dividing keeps the fraction; int division would give 0 for
            // any count below n_tabulated.
            double correct_frac = (double) correct_count/num_tabulated;
            double reject_frac = (double) reject_count/num_tabulated;
            double error_frac = (double) error_count/num_tabulated;

            DebugOutput.print (
			       " " + Util.truncateDoubleStringNoLeadingZero (correct_frac, 2)+
			       "/" + Util.truncateDoubleStringNoLeadingZero (reject_frac, 2)+
			       "/" + Util.truncateDoubleStringNoLeadingZero (error_frac, 2)+
                               " "
                               );
            dt_index++;
        }
        // also do :
        BatchRecord br = br_array[ct_index][6];
        // Columns 6 to 9 repeat the same cell printing for tolerances 150, 200, 250 and 400.
        int num_tabulated = br.m_num_tabulated;
        int correct_count = br.m_correct_count;
        int reject_count = br.m_reject_count;
        int error_count = br.m_error_count;

        double correct_frac = (double) correct_count/num_tabulated;
        double reject_frac = (double) reject_count/num_tabulated;
        double error_frac = (double) error_count/num_tabulated;

        DebugOutput.print (
			   " " + Util.truncateDoubleStringNoLeadingZero (correct_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (reject_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (error_frac, 2)+
                               " "
                               );
        br = br_array[ct_index][7];
        num_tabulated = br.m_num_tabulated;
        correct_count = br.m_correct_count;
        reject_count = br.m_reject_count;
        error_count = br.m_error_count;

        correct_frac = (double) correct_count/num_tabulated;
        reject_frac = (double) reject_count/num_tabulated;
        error_frac = (double) error_count/num_tabulated;

        DebugOutput.print (
			   " " + Util.truncateDoubleStringNoLeadingZero (correct_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (reject_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (error_frac, 2)+
                               " "
                               );

        br = br_array[ct_index][8];
        num_tabulated = br.m_num_tabulated;
        correct_count = br.m_correct_count;
        reject_count = br.m_reject_count;
        error_count = br.m_error_count;

        correct_frac = (double) correct_count/num_tabulated;
        reject_frac = (double) reject_count/num_tabulated;
        error_frac = (double) error_count/num_tabulated;

        DebugOutput.print (
			   " " + Util.truncateDoubleStringNoLeadingZero (correct_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (reject_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (error_frac, 2)+
                               " "
                               );

        br = br_array[ct_index][9];
        num_tabulated = br.m_num_tabulated;
        correct_count = br.m_correct_count;
        reject_count = br.m_reject_count;
        error_count = br.m_error_count;

        correct_frac = (double) correct_count/num_tabulated;
        reject_frac = (double) reject_count/num_tabulated;
        error_frac = (double) error_count/num_tabulated;

        DebugOutput.print (
			   " " + Util.truncateDoubleStringNoLeadingZero (correct_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (reject_frac, 2)+
			   "/" + Util.truncateDoubleStringNoLeadingZero (error_frac, 2)+
                               " "
                               );
        DebugOutput.println (" ");
        ct_index++;
      }
   }

  /**
   * Checks one page under the current condition with display forced on, and restores the earlier
   * display setting in finally, including on the early returns. Unlike batchTestI, it reads no
   * separate ground-truth record and counts nothing; it only prints a spine mismatch or a maximum
   * corner distance above the tolerance.
   */
  public static void singleTest (String book_name, String page_name) {

    boolean display_test_storage = m_display_test;
    setDisplayTest (true);
    try {

    String test1_bp_file_name = " no_test1_bp_file_name";
    String test2_bp_file_name = " no_test2_bp_file_name";
    BookPage test1_bp = null;
    BookPage test2_bp = null;

    setExtensionsForOutputTestCondition (m_current_output_test_condition);

    DebugOutput.println ("singleTesting "+
                         m_current_output_test_condition_description_strings[m_current_output_test_condition]);

    String image_dirname =
        m_shrunk_dir + filesep + book_name;
    String bookpage_data_dirname =
        m_sample_dir + filesep + book_name + filesep + "corners";
 
    File image_dir = new File (image_dirname);
    DebugOutput.println (bookpage_data_dirname+" image_dir: "+image_dir);

    String page_image_filename = image_dirname + filesep + page_name;

    if (m_current_test1_version_extension != null) {
      test1_bp_file_name =
          bookpage_data_dirname + filesep + page_name + m_current_test1_version_extension;
      // Each read has its own catch, so one failed record does not stop the other from loading and
      // being reported.
      try {
        test1_bp = BookPage.readBookPageFromFile (test1_bp_file_name);
      } catch (Exception e) {
        DebugOutput.println ("Unable to read test1 BookPage from file "+test1_bp_file_name);
      }
    }

    if (m_current_test2_version_extension != null) {
      test2_bp_file_name =
          bookpage_data_dirname + filesep + page_name + m_current_test2_version_extension;
      try {
        test2_bp = BookPage.readBookPageFromFile (test2_bp_file_name);
      } catch (Exception e) {
        DebugOutput.println ("Unable to read test2 BookPage from file "+test2_bp_file_name);
      }
    }

    if (m_display_test) {
      s.clearDisplay ();

      Image awt_image = Util.loadAwtImage(page_image_filename);

      if (awt_image == null) {
        DebugOutput.println ("unable to load image "+page_image_filename);
        return;
      }

      AlphaColorImage2 aci2 = new AlphaColorImage2(awt_image);
      Bitmap shrunk_bitmap = new Bitmap (aci2, 0f, 0f);

      if (shrunk_bitmap.getWidth() < shrunk_bitmap.getHeight()) {
        shrunk_bitmap = shrunk_bitmap.rotate90 (0);
      }
      shrunk_bitmap.view();
    }

    if  (m_current_output_test_condition == GROUNDTRUTH_STATS) {
      if (test1_bp == null) {
        DebugOutput.println ("no groundtruth file: "+test1_bp_file_name);
        return;
      }
      if (m_display_test) displayBookPageGroundtruth (test1_bp);
      // The difficulty code is used directly as an index into BookPage.m_difficulty_string_array.
      DebugOutput.println ("difficulty: "+BookPage.m_difficulty_string_array[test1_bp.getDifficulty()]);
    } else if (m_current_output_test_condition == SET_DIFFICULTY) {
      DebugOutput.println (test1_bp_file_name+" ");
      if (test1_bp == null) {
        DebugOutput.println ("could not read gt_data_file_name "+test1_bp_file_name);
        return;
      }
      if (m_display_test) displayBookPageGroundtruth (test1_bp);
      test1_bp.setDifficulty (m_set_what_difficulty_for_book_dir);
      test1_bp.writePseudoXMLToFile (test1_bp_file_name);
    } else {

      if (m_current_test2_version_extension.equals("REALTIME")) {
        BookCornerDetect.setDisplayTestMode (false);
        test2_bp = BookCornerDetect.loadImageFindApproximateCornersThenRefine (page_image_filename);
      } 

      if (test1_bp == null || test2_bp == null) {
        if (test1_bp == null) DebugOutput.println ("missing test bp file "+test1_bp_file_name);
        if (test2_bp == null) DebugOutput.println ("missing test2 bp file "+test2_bp_file_name);
        return;
      }

      if (m_display_test) {
        test1_bp.displayBookPageCorners (3, s.red);
        test2_bp.displayBookPageCorners (2, s.green);
      }

      // Same order as the batch filters, but only the first record's difficulty is checked, and
      // every check ends the method instead of counting.
      if (m_test_clean_or_difficult == CLEAN_ONLY &&
          test1_bp.getDifficulty() == BookPage.DIFFICULT) { // do not test difficult images if only CLEAN is set
        return;
      } else if (test2_bp.getSpineConfidence() < m_confidence_threshold ||
                 test2_bp.getFreeEdgeConfidence() <  m_confidence_threshold) {
        return;
      } else if (test1_bp.getSpinePosition() != test2_bp.getSpinePosition()) {
        DebugOutput.println (test1_bp_file_name+" !!!!   spine position error !!!! ");
        return;
      }
    
          double max_corner_dist = BookPage.maxCornerDistBetweenBPs (test1_bp, test2_bp);
          if (max_corner_dist > m_corner_loc_distance_tol) {
            DebugOutput.println (test1_bp_file_name+" max_corner_dist: "+max_corner_dist);
          }
        }
    } finally {
      setDisplayTest (display_test_storage);
    }
  }

  /**
   * Measures the distance from each of the four corners of grd_bp to the matching corner of bp,
   * prints every distance above distance_threshold, and returns true only if all four are strictly
   * below it. A distance exactly equal is neither printed nor passing: at threshold 10, dulc of
   * 10.0 gives false with no output for that corner. The result depends only on these distances.
   */
  public static boolean createTestLog 
    (BookPage grd_bp, BookPage bp, BufferedWriter bw, double distance_threshold) {

    boolean result = false;
    int near_thresh = 20;
    int far_thresh = 200;

    double dulc = grd_bp.getUlc().distanceTo (bp.getUlc().getXf(), bp.getUlc().getYf());
    double durc = grd_bp.getUrc().distanceTo (bp.getUrc().getXf(), bp.getUrc().getYf());
    double dllc = grd_bp.getLlc().distanceTo (bp.getLlc().getXf(), bp.getLlc().getYf());
    double dlrc = grd_bp.getLrc().distanceTo (bp.getLrc().getXf(), bp.getLrc().getYf());

    if (dulc > distance_threshold) DebugOutput.print (" ul: "+Util.truncateDoubleString (dulc, 3));
    if (durc > distance_threshold) DebugOutput.print (" ur: "+Util.truncateDoubleString (durc, 3));
    if (dllc > distance_threshold) DebugOutput.print (" ll: "+Util.truncateDoubleString (dllc, 3));
    if (dlrc > distance_threshold) DebugOutput.print (" lr: "+Util.truncateDoubleString (dlrc, 3));

    if (dulc < distance_threshold &&
        dllc < distance_threshold &&
        durc < distance_threshold &&
        dlrc < distance_threshold) return true;

    return false;
  }

  /**
   * Draws ground truth at size 3 in red, the same style batchTestI uses for gt_bp.
   */
  public static void displayBookPageGroundtruth (BookPage gt_bp) {
    gt_bp.displayBookPageCorners (3, s.red);
  }

  /**
   * Records hold full-size coordinates, so each corner is divided by
   * BookCornerDetect.m_shrunk_from_orig_factor to land on the shrunk bitmap. With a factor of 4,
   * (800,1200) is drawn at (200,300); the float getters make this float division.
   */
  public static void displayCOutputBookPage (BookPage bp) {
    int shrink_factor = BookCornerDetect.m_shrunk_from_orig_factor;
    Point ulc_shrunk = new Point (bp.getUlc().getXf()/shrink_factor, bp.getUlc().getYf()/shrink_factor);
    Point urc_shrunk = new Point (bp.getUrc().getXf()/shrink_factor, bp.getUrc().getYf()/shrink_factor);
    Point llc_shrunk = new Point (bp.getLlc().getXf()/shrink_factor, bp.getLlc().getYf()/shrink_factor);
    Point lrc_shrunk = new Point (bp.getLrc().getXf()/shrink_factor, bp.getLrc().getYf()/shrink_factor);

    s.viewCircle(ulc_shrunk.getXf(), ulc_shrunk.getYf(), 6f, s.green);
    s.viewCircle(urc_shrunk.getXf(), urc_shrunk.getYf(), 6f, s.green);
    s.viewCircle(llc_shrunk.getXf(), llc_shrunk.getYf(), 6f, s.green);
    s.viewCircle(lrc_shrunk.getXf(), lrc_shrunk.getYf(), 6f, s.green);
  }

  // Groundtruthing toggle buttons, placed at hardcoded screen coordinates

  public static BoundingBox m_toggle_spine_position_bbox = new BoundingBox (30, 450, 70, 490);
  /**
   * Each BoundingBox is the click area for the rectangle drawn with it. The box values
   * 30,450,70,490 are the rectangle's x and y plus its 40 by 40 size, and the other two buttons
   * follow the same pattern at x 130 and 330.
   */
  public static SimpleRectangleGraphicObject m_toggle_spine_position_srgo =
    new SimpleRectangleGraphicObject (30f, 450f, 40f, 40f);

  public static BoundingBox m_toggle_difficulty_bbox = new BoundingBox (130, 450, 170, 490);
  public static SimpleRectangleGraphicObject m_toggle_difficulty_srgo =
    new SimpleRectangleGraphicObject (130f, 450f, 40f, 40f);

  public static BoundingBox m_advance_page_bbox = new BoundingBox (330, 450, 370, 490);
  public static SimpleRectangleGraphicObject m_advance_page_srgo =
    new SimpleRectangleGraphicObject (330f, 450f, 40f, 40f);

  // Groundtruthing state, allows any image dir to be groundtruthed

  public static String[] m_groundtruthing_book_dir_name_list;
  /**
   * The cursor pair points into m_groundtruthing_book_dir_name_list and into the current shrunk
   * dir's listing. A page index of -1 means "before the first page", because advancing increments
   * it before use.
   */
  public static int m_groundtruthing_dir_i;
  public static int m_groundtruthing_page_i;
  /**
   * True when the current page's record has been edited or no record file existed; advancing
   * writes m_new_bp_for_gt only when this is set.
   */
  public static boolean mb_groundtruth_updated;

  /**
   * Kept so the corner-click handler can redraw the same bitmap after each edit.
   */
  public static Bitmap m_bitmap_for_gt;
  public static BookPage m_existing_bp_for_gt;
  /**
   * Every click edits this record, while m_existing_bp_for_gt keeps what was read from file.
   */
  public static BookPage m_new_bp_for_gt;

  /**
   * Target of the write on advance, so it must refer to the page currently shown.
   */
  public static String m_gt_file_pathname;

  // handles all images in *shrunk dirs* 

  public static void setGroundtruthingDirI (int val) {m_groundtruthing_dir_i = val;}
  public static void setGroundtruthingPageI (int val) {m_groundtruthing_page_i = val;}

  /**
   * Labels every directory in m_collections, starting at its first page.
   */
  public static void performGroundtruthing () {performGroundtruthing (m_collections);}
  /**
   * Starts at the first directory and page index -1, so the first page shown is index 0.
   */
  public static void performGroundtruthing (String book_dir_name) {
    String[] book_dir_name_list = new String[1];
    book_dir_name_list[0] = book_dir_name;
    performGroundtruthing (book_dir_name_list,0,-1);
  }
  public static void performGroundtruthing (String book_dir_name, int dir_i, int page_i) {
    String[] book_dir_name_list = new String[1];
    book_dir_name_list[0] = book_dir_name;
    performGroundtruthing (book_dir_name_list, dir_i, page_i);
  }
  public static void performGroundtruthing (String[] book_dir_name_list) {
    performGroundtruthing (book_dir_name_list,0,-1);
  }
  /**
   * Installs the mouse handler, sets the cursor, and shows the next page. page_i is the index just
   * before the page to show, so (list, 2, 4) opens page index 5 of directory index 2.
   */
  public static void performGroundtruthing (String[] book_dir_name_list, int dir_i, int page_i) {

    m_groundtruthing_book_dir_name_list = book_dir_name_list;
    InteractionPane iw = s.getInteractionPane ();
    iw.setMouseFunction (mousePerformGroundtruthingFunction);

    m_groundtruthing_dir_i = dir_i;
    m_groundtruthing_page_i = page_i;
    advancePageSetupNextGroundtruthingBitmapAndBookPage ();
  }

  /**
   * Moves the cursor one page forward, recursing past exhausted directories and non-JPEG entries.
   * It then loads and rotates the image, reads the existing record and detection output, draws
   * them with the buttons, and resets all per-page state.
   */
  public static void advancePageSetupNextGroundtruthingBitmapAndBookPage () {

    if (m_groundtruthing_dir_i >= m_groundtruthing_book_dir_name_list.length) {
      DebugOutput.println (" all done with m_groundtruthing_book_dir_name_list "+m_groundtruthing_book_dir_name_list.length);
      return;
    }

    String book_dirname = m_groundtruthing_book_dir_name_list[m_groundtruthing_dir_i];

    String shrunk_full_dirname = new String (m_shrunk_dir + filesep + book_dirname);
    String gt_full_dirname = new String (m_sample_dir + filesep  +  book_dirname + filesep + "corners");

    File shrunk_dir = new File (shrunk_full_dirname);
    File gt_dir = new File (gt_full_dirname);

    // Unlike batchTestI this listing is unfiltered, so non-JPEG entries are dropped by the
    // extension check below, each through one recursive call. A missing directory ends the
    // session. An empty one returns without moving to the next directory, so the session also
    // stops there.
    String[] page_file_list = shrunk_dir.list ();
    if (page_file_list == null) {
      DebugOutput.println ("page_file_list for dir "+shrunk_full_dirname+" is null");
      return;
    }
    if (page_file_list.length < 1) return;
    
    int n_pages = page_file_list.length;

    // The increment comes before the bounds check, which is why a starting index of -1 shows page
    // 0.
    m_groundtruthing_page_i++;

    if (m_groundtruthing_page_i >= n_pages) {
      DebugOutput.println ("Directory "+shrunk_full_dirname+" exhausted, advancing to next dir");
      m_groundtruthing_dir_i++;
      m_groundtruthing_page_i = -1;
      DebugOutput.println (" advancing 1 "+ m_groundtruthing_page_i+" n_pages "+n_pages);
      advancePageSetupNextGroundtruthingBitmapAndBookPage ();
      return;
    }

    String page_name = page_file_list[m_groundtruthing_page_i]; 
    // The extension is taken from the first period, so "page.01.jpg" gives ".01.jpg" and is
    // skipped as not a JPEG.
    int period_index = page_name.indexOf (".");

    if (period_index < 0) {
      DebugOutput.println ("page_name "+page_name+" is not a .jpg");
      DebugOutput.println (" advancing 2 "+page_name);
      advancePageSetupNextGroundtruthingBitmapAndBookPage ();
      return;
    }
    String ext = page_name.substring (period_index);
    if (! (ext.equals (".jpg") || ext.equals (".JPG"))) {
      DebugOutput.println ("page_name "+page_name+" is not a .jpg");
      DebugOutput.println (" advancing 2 "+page_name);
      advancePageSetupNextGroundtruthingBitmapAndBookPage ();
      return;
    }

    String page_image_pathname = new String (shrunk_full_dirname + filesep + page_name); 
    String gt_file_pathname = new String (gt_dir + filesep + page_name + "_corners.txt"); 
    // The detection output under "_detected.txt" is only drawn in green for reference; it is never
    // written.
    String c_output_pathname = new String (gt_dir + filesep + page_name + "_detected.txt"); 
    m_gt_file_pathname = gt_file_pathname;

    DebugOutput.println ("dir_i: "+m_groundtruthing_dir_i+
                         " page_i: "+m_groundtruthing_page_i+"  "+
                         page_image_pathname+filesep+page_name);

    Image awt_image = Util.loadAwtImage(page_image_pathname);

    if (awt_image == null) {
      DebugOutput.println ("unable to load image "+page_image_pathname);
      return;
    }

    AlphaColorImage2 aci2 = new AlphaColorImage2(awt_image);
    Bitmap shrunk_aci2_bitmap = new Bitmap (aci2, 0f, 0f);

    if (shrunk_aci2_bitmap.getWidth() < shrunk_aci2_bitmap.getHeight()) {
      DebugOutput.println ("rotating to landscape");
      shrunk_aci2_bitmap = shrunk_aci2_bitmap.rotate90(0);
    }

    BookPage c_output_bp = null;
    // Both reads share one try, so if the ground-truth read throws, the detection record is not
    // attempted and no green overlay appears.
    try {
      m_existing_bp_for_gt = BookPage.readBookPageFromFile (gt_file_pathname);
      c_output_bp = BookPage.readBookPageFromFile (c_output_pathname);
    }  catch (Exception e) {
      DebugOutput.println ("unable to read groundtruth file "+gt_file_pathname);
    }  

    // A missing record is replaced by a blank BookPage with the flag already set, so advancing
    // writes a file even if nothing was clicked.
    mb_groundtruth_updated = false;  // see if necessary to write out
    if (m_existing_bp_for_gt == null) {
      DebugOutput.println ("groundtruth file is null for "+gt_file_pathname);
      // display a blank existing gt_bp
      mb_groundtruth_updated = true;
      m_existing_bp_for_gt = new BookPage ();
    }

    if (m_existing_bp_for_gt == null) m_existing_bp_for_gt = new BookPage();

    m_bitmap_for_gt = shrunk_aci2_bitmap;

    // The new record is built from the existing one, and all edits target it, so
    // m_existing_bp_for_gt stays as read from file.
    m_new_bp_for_gt = new BookPage (m_existing_bp_for_gt);

    s.clearDisplay ();
    shrunk_aci2_bitmap.view ();
    displayBookPageGroundtruth (m_existing_bp_for_gt);
    if (c_output_bp != null) displayCOutputBookPage (c_output_bp);

    drawToggleGTValuesButtons ();

    // to get the flavor of it:
    DebugOutput.println ("existing spine_position: "+
                         BookCornerDetect.m_spine_position_string_array[m_existing_bp_for_gt.getSpinePosition()]);
    // Spine position and difficulty codes index the name arrays directly; a code outside their
    // range throws here.
    DebugOutput.println ("existing difficulty: "+
                         BookPage.m_difficulty_string_array[m_existing_bp_for_gt.getDifficulty()]);
  }

  /**
   * Called after every full redraw, both when a page is set up and after each corner click, so the
   * three buttons stay visible.
   */
  public static void drawToggleGTValuesButtons () {
    m_toggle_spine_position_srgo.view();
    m_toggle_difficulty_srgo.view();
    m_advance_page_srgo.view();
  }

  /**
   * Installed by performGroundtruthing. The first argument is the current selection list and the
   * second is the MouseEvent. It always returns null.
   */
  public static BinaryFunction mousePerformGroundtruthingFunction = new BinaryFunction() {
      @Override
      public Object execute(Object dl_selections_object, Object ev_object) {
        MouseEvent ev = (MouseEvent) ev_object;
        InteractionPane iw = s.getInteractionPane ();
        iw.getDisplayObjects ();

        // Raw event coordinates, not adjusted for zoom; the button boxes are tested against these,
        // so the buttons respond at fixed screen positions.
        Point mouse_click_point = new Point (ev.getX(), ev.getY());
        double zoom_factor = iw.getZoom();   // else must make sure mouse_click_point is transformed out of zoom space
        int shrink_factor = BookCornerDetect.m_shrunk_from_orig_factor;

        // Corners are edited only when the first selected object is a Bitmap. The button checks
        // below run either way.
        if ((dl_selections_object != null) && (dl_selections_object instanceof DList)) {
          DList dl_selections = (DList) dl_selections_object;
        if (dl_selections.size() >= 1 && dl_selections.at(0) instanceof Bitmap) {
          Bitmap bitmap = (Bitmap) dl_selections.at(0);

          // The displayed image corners in screen units are the bitmap size times the zoom; the
          // image is assumed to sit at the origin.
          double im_ul_x = 0.0;
          double im_ul_y = 0.0;
          double im_ur_x = bitmap.getWidth()*zoom_factor;
          double im_ur_y = 0.0;
          double im_ll_x = 0.0;
          double im_ll_y = bitmap.getHeight()*zoom_factor;
          double im_lr_x = bitmap.getWidth()*zoom_factor;
          double im_lr_y = bitmap.getHeight()*zoom_factor;
          double im_mouse_x = ev.getX();
          double im_mouse_y = ev.getY();

          double ul_dist = Geometry.twoPointDistance (im_mouse_x, im_mouse_y, im_ul_x, im_ul_y);

          double ur_dist = Geometry.twoPointDistance (im_mouse_x, im_mouse_y, im_ur_x, im_ur_y);

          double ll_dist = Geometry.twoPointDistance (im_mouse_x, im_mouse_y, im_ll_x, im_ll_y);

          double lr_dist = Geometry.twoPointDistance (im_mouse_x, im_mouse_y, im_lr_x, im_lr_y);

          // Picks the image corner nearest the click. Ties go to ul, then ur, ll and lr, because
          // min_dist is compared against the same values in that order. On a 400 by 300 bitmap at
          // zoom 1, a click at (380,20) is about 28.3 from the upper right corner, so that corner
          // is chosen.
          double min_dist = Fmath.min (ul_dist, Fmath.min (ur_dist, Fmath.min (ll_dist, lr_dist)));

          // the screen coords are in the units of the displayed bitmap, we have to change coordinates to put them back in terms of the
          // full scale image, since BookPage corners refer to full size images
          Point new_point = new Point (shrink_factor*im_mouse_x/zoom_factor, shrink_factor*im_mouse_y/zoom_factor);

          // Dividing by zoom undoes the screen scaling and multiplying by the shrink factor
          // restores full-size units. Continuing the example with a factor of 4, the upper right
          // corner becomes (1520,80).
          if (min_dist == ul_dist) {
            m_new_bp_for_gt.setUlc (new_point);
          } else if (min_dist == ur_dist) {
            m_new_bp_for_gt.setUrc (new_point);
          } else if (min_dist == ll_dist) {
            m_new_bp_for_gt.setLlc (new_point);
          } else if (min_dist == lr_dist) {
            m_new_bp_for_gt.setLrc (new_point);
          }
          mb_groundtruth_updated = true;

          s.clearDisplay ();
          m_bitmap_for_gt.view ();
          displayBookPageGroundtruth (m_new_bp_for_gt);
          drawToggleGTValuesButtons ();
        }}       
        // a button which forwards one image

        if (m_advance_page_bbox.contains (mouse_click_point)) {
          // if the groundtruth was updated, write it to file
          if (mb_groundtruth_updated) {
            // The edited record must be written before advancing, because the advance replaces the
            // path, bitmap and both records with the next page's.
            m_new_bp_for_gt.writePseudoXMLToFile (m_gt_file_pathname);
          }
          advancePageSetupNextGroundtruthingBitmapAndBookPage ();
        }

        // These button checks run after the corner handling above and regardless of its outcome.
        if (m_toggle_spine_position_bbox.contains (mouse_click_point)) {
          mb_groundtruth_updated = true;
          // Alternates between 1 and 2; any other stored value becomes 1.
          if (m_new_bp_for_gt.getSpinePosition() == 1) {
            m_new_bp_for_gt.setSpinePosition (2);
          } else if (m_new_bp_for_gt.getSpinePosition() == 2) {
            m_new_bp_for_gt.setSpinePosition (1);
          } else {
            m_new_bp_for_gt.setSpinePosition (1);
          }
          DebugOutput.println ("new spine_position: "+
                               BookCornerDetect.m_spine_position_string_array[m_new_bp_for_gt.getSpinePosition()]);
        }

        if (m_toggle_difficulty_bbox.contains (mouse_click_point)) {
          mb_groundtruth_updated = true;
          // Alternates between CLEAN and DIFFICULT; any other value, including UNKNOWN_DIFFICULTY,
          // becomes DIFFICULT.
          if (m_new_bp_for_gt.getDifficulty() == BookPage.CLEAN) {
            m_new_bp_for_gt.setDifficulty (BookPage.DIFFICULT);
          } else if (m_new_bp_for_gt.getDifficulty() == BookPage.DIFFICULT) {
            m_new_bp_for_gt.setDifficulty (BookPage.CLEAN);
          } else {
            m_new_bp_for_gt.setDifficulty (BookPage.DIFFICULT);
          }
          DebugOutput.println ("new difficulty: "+
                               BookPage.m_difficulty_string_array[m_new_bp_for_gt.getDifficulty()]);
        }
        return null;
      }
    };

    /**
     * Preset run: tolerance 8 and condition V1P1_PPD_VS_V1P1_C over m_ajmds, with the record
     * written to "nolog2.text". Both settings remain in the static fields after it returns.
     */
    public static void jeff () {

      setCornerLocDistanceTol (8);
      setTestWhatOutput(V1P1_PPD_VS_V1P1_C);
      batchTest (m_ajmds);
    }

}
