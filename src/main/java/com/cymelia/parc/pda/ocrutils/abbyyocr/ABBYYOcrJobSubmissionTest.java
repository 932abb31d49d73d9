/*
 * JUnit tests that run ABBYY OCR end to end on a sample TIFF, once from the file path and once
 * from a bitmap loaded from it. Each test loads the engine before the OCR call and unloads it in a
 * finally block, so an exception does not leave the engine loaded.
 */
package com.cymelia.parc.pda.ocrutils.abbyyocr;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.Util;

import junit.framework.TestCase;

public class ABBYYOcrJobSubmissionTest extends TestCase {

    public static void testPerformAbbyyOCROnImageFileReturnTextObjects()
                                            throws Exception {
      //1. test with an image file
      String full_image_file_name =
          "C:\\Program Files\\ABBYY FineReader Engine 7.1\\Samples\\SampleImages\\sample.tif";
      DList tos = null;
      ABBYYOcrJobSubmission.initABBYY();
      try {
      tos = ABBYYOcrJobSubmission.performAbbyyOCROnImageFileReturnTextObjects(
                              full_image_file_name, 0.0f, 0.0f, true);
      } finally {
      ABBYYOcrJobSubmission.unloadABBYY();
      }
    }

    /** tests OCR of a bitmap loaded from the sample image and checks
     * the text of the first token
     */
    public static void testPerformOCROnBitmapReturnTextObjects() throws Exception {
     Bitmap bitmap = null;
     String full_image_file_name =
         "C:\\Program Files\\ABBYY FineReader Engine 7.1\\Samples\\SampleImages\\sample.tif";
     bitmap = Util.loadImageReturnBitmap(full_image_file_name);
     DList dlist = null;
     ABBYYOcrJobSubmission.initABBYY();
     try {
     // The bitmap is saved to disk with this resolution_dpm value before OCR, and true keeps
     // rotated table text.
     dlist = ABBYYOcrJobSubmission.performAbbyyOCROnBitmapReturnTextObjects(bitmap, 5906, true);
     } finally {
     ABBYYOcrJobSubmission.unloadABBYY();
     }
     // front() is the first token in document order, so this checks that the first recognized word
     // starts with Local.
     TextObject to = (TextObject)dlist.front();
     String text = to.getText();
     assertTrue("Text correctly OCR'd", text.indexOf("Local") == 0);
   }

}
