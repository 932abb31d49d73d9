/*
 * Routes each OCR request to one of three engine back ends, PRIME, ABBYY or TOCR, chosen by the
 * static m_OCR_method, and returns the recognized text objects. setOCRMethod() picks the method
 * from a JVM property or the OCRMethod line of ocr_setup.txt in the user's home directory. Most
 * entry points first call initializeOCRFacility through the shared m_inited flag; the TOCR-only
 * ArrayList and pair methods do not. The PRIME bitmap path writes a TIFF into the server
 * directory, polls until that file disappears, then parses the matching .pro output. The
 * correctTosOffset helpers shift results from image coordinates to page coordinates.
 */
package com.cymelia.parc.pda.ocrutils;

import LorroNo.EbartAssertions;
import LorroNo.Pair;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ocrutils.abbyyocr.ABBYYOcrJobSubmission;
import com.cymelia.parc.pda.ocrutils.primeocr.PrimOcrJobSubmission;
import com.cymelia.parc.pda.ocrutils.tocr.TOCRRecognizeImage;
import com.cymelia.parc.pda.tokens.TextColumn;
import com.cymelia.parc.pda.tokens.TextLine;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.Viewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.xmlbeans.XmlException;

/**
 * This is the one point for initialization, deinitialization, and access for
 * any of the specific OCR facilities we may be using.
 *
 */
public class GeneralOCRFacility {
    /**
     * Method codes double as indexes into m_ocr_name_table, so m_ocr_name_table[TOCR] is "TOCR".
     * The order of the two must stay in step.
     */
    public final static int NONE = 0;
    public final static int PRIME = 1;
    public final static int ABBYY = 2;
    public final static int TOCR = 3;
    /**
     * Shared by every dispatch method, and read fresh on each call. It stays TOCR unless
     * setOCRMethod or direct assignment changes it.
     */
    public static int m_OCR_method = TOCR;
    public static String m_ocr_name_table[] = {"none", "PRIME", "ABBYY", "TOCR"};
    /** where the PrimeOCR calls keep a copy of their input image */
    public static String m_ocr_temp_dir = System.getProperty("OCRTempDir", "C:/temp");

    /**
     * Case-insensitive search of m_ocr_name_table that returns the matching index. "abbyy" gives
     * 2, "none" gives 0, and an unknown name gives -1. name must be non-null, or toUpperCase
     * throws.
     */
    public static int lookUpOCRMethodName (String name) {
        String name_uc = name.toUpperCase();
        for (int i = 0; i < m_ocr_name_table.length; i++) {
            if (name_uc.equals(m_ocr_name_table[i].toUpperCase()))
                return i;
        }
        return -1;
    }


    /**
     * val is stored before it is used as a table index. A value outside 0..3 is therefore kept,
     * and then the debug line throws ArrayIndexOutOfBoundsException.
     */
    public static void setOCRMethod(int val) {
        m_OCR_method = val;
        DebugOutput.println ("OCR Method set to "+m_OCR_method+" "+
                             m_ocr_name_table[val]);
    }


    /**
     * Set by initializeOCRFacility and cleared only by unloadOCRFacility in the ABBYY case. The
     * lazy-init checks rely on it.
     */
    private static boolean m_inited = false;
    public static boolean isOCRFacilityInited() {
        return m_inited;
    }
    /**
     * Only PRIME and ABBYY need setup work. For TOCR or NONE the call just sets m_inited. For
     * PRIME, the server directory read from the property or setup file is stored even when it is
     * null.
     */
    public static void initializeOCRFacility() {
        String home_dir = System.getProperty("user.home");
        String ocr_setup_file_path = new String (home_dir + File.separator +
                                                 ocr_setup_filename);
        DebugOutput.println ("Initializing OCR");

        // initialize for PRIME OCR
        if (m_OCR_method == PRIME) {
            String prime_target_dir = GeneralOCRFacility.readPrimeOCRServerDir();
            GeneralOCRFacility.setPrimeOCRServerDir(prime_target_dir);
            DebugOutput.println ("Setting PrimeOCRServerDir to "+prime_target_dir);
            DebugOutput.println ("To control this, edit the file, "+
                                 ocr_setup_file_path);
        }

         // initialize ABBYY OCR
        if (m_OCR_method == ABBYY) {
            DebugOutput.println ("Initializing ABBYY ");
            ABBYYOcrJobSubmission.initABBYY();
        }
        m_inited = true;
    }


    // cleanly shuts down ABBYY
    public static void unloadOCRFacility() {
        // Unloads only when ABBYY is the method and its submission class reports itself inited.
        // For other methods m_inited stays true.
        if ( (m_OCR_method == ABBYY) && ABBYYOcrJobSubmission.isInited()) {
            ABBYYOcrJobSubmission.unloadABBYY();
            m_inited = false;
        }
    }


    // PRE: binary_bitmap contains a 1-bit image, or an image where the word
    // interiors are marked with 1's and everything else is 0.
    public static ArrayList<TextObject>
        performOCROnBitmapReturnTextObjectsAL (Bitmap binary_bitmap) {
        // 300 dpi is the default resolution for every one-argument overload in this class.
        return performOCROnBitmapReturnTextObjectsAL(binary_bitmap, 300.);
    }
    public static ArrayList<TextObject>
        performOCROnBitmapReturnTextObjectsAL (Bitmap binary_bitmap,
                                               double resolution_dpi) {
        // Only TOCR supports this ArrayList form; any other method returns null. No lazy
        // initialization is done here.
        if (m_OCR_method == TOCR) {
            return TOCRRecognizeImage.performTOCROnBitmapReturnTextObjectsAL
                (binary_bitmap, resolution_dpi);
        }
        return null;
    }

    // PRE: bitmap contains a 1-bit image, or an image where the word interiors
    // are marked with 1's and everything else is 0.
    public static DList performOCROnBitmapReturnTextObjects(Bitmap bitmap) {
        return performOCROnBitmapReturnTextObjects(bitmap, 300.);
    }
    public static DList performOCROnBitmapReturnTextObjects(Bitmap bitmap,
                                                            double resolution_dpi) {
        // Lazy init happens before dispatch, so callers need not call initializeOCRFacility first.
        if (!isOCRFacilityInited())
            initializeOCRFacility();

        if (m_OCR_method == PRIME) {
            return performPrimeOCROnBitmapReturnTextObjects(bitmap);
        }
        else if (m_OCR_method == ABBYY) {
            try {
                // ABBYY is reinitialized on every call even after lazy init. Any exception from it
                // or from recognition is printed and turned into a null result.
                ABBYYOcrJobSubmission.initABBYY();   // always reinitialize
                // ABBYY takes dots per meter: dpi times 39.37 inches per meter. At the default 300
                // dpi this is (int)11811.02 = 11811.
                int resolution_dpm = (int)(resolution_dpi * 39.3700787);
                return ABBYYOcrJobSubmission.
                    performAbbyyOCROnBitmapReturnTextObjects(bitmap, resolution_dpm);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else if (m_OCR_method == TOCR) {
            return TOCRRecognizeImage.performTOCROnBitmapReturnTextObjects
                (bitmap, resolution_dpi);
        }
        return null;
    }

    // for character segmentation
    public static DList performOCROnBitmapReturnChars(Bitmap bitmap,
                                                      double resolution_dpi) {
        // init as needed
        if (!isOCRFacilityInited())
            initializeOCRFacility();
        // Character segmentation is only wired up for TOCR. Any other method fails this assertion
        // before TOCR is called.
        EbartAssertions.isTrue(m_OCR_method == TOCR, "");
        return TOCRRecognizeImage.performTOCROnBitmapReturnChars(bitmap,
                                                                 resolution_dpi);
    }


    // PRE: binary_bitmap contains a 1-bit image, or an image where the word
    // interiors are marked with 1's and everything else is 0.
    public static ArrayList<Pair<TextObject,ArrayList<TextObject> > >
        performOCROnBitmapReturnWordsAndCharsAsPairs (Bitmap binary_bitmap) {
        return performOCROnBitmapReturnWordsAndCharsAsPairs(binary_bitmap, 300.);
    }
    public static ArrayList<Pair<TextObject,ArrayList<TextObject> > >
        performOCROnBitmapReturnWordsAndCharsAsPairs (Bitmap binary_bitmap,
                                                      double resolution_dpi) {
        // Returns one pair per word: the word object plus its character objects. Only TOCR
        // supports this, and other methods give null.
        if (m_OCR_method == TOCR) {
            return TOCRRecognizeImage.performTOCROnBitmapReturnWordsAndCharsAsPairs
                (binary_bitmap, resolution_dpi);
        }
        return null;
    }


    // PRE: binary_bitmap contains a 1-bit image, or an image where the word
    // interiors are marked with 1's and everything else is 0.
    public static ArrayList<TextObject>
        performOCROnBitmapReturnTextObjectsWithChars(Bitmap binary_bitmap) {
        return performOCROnBitmapReturnTextObjectsWithChars(binary_bitmap, 300.);
    }
    public static ArrayList<TextObject>
        performOCROnBitmapReturnTextObjectsWithChars(Bitmap binary_bitmap,
                                                     double resolution_dpi) {
        // TOCR only, and other methods give null. The name suggests each returned word also
        // carries its characters, unlike the plain AL form.
        if (m_OCR_method == TOCR) {
            return TOCRRecognizeImage.
                performTOCROnBitmapReturnTextObjectsWithChars(binary_bitmap,
                                                              resolution_dpi);
        }
        return null;
    }


    /**
     * Precedence is the OCRMethod JVM property first, then the first valid OCRMethod line in the
     * setup file. If neither is found, the current m_OCR_method is kept and instructions are
     * printed.
     */
    public static void setOCRMethod() {
        // check in JVM args first
        String ocrMethod = System.getProperty("OCRMethod");
        if (ocrMethod != null) {
            // An unrecognized property value (-1) does not stop the search; the setup file is
            // still consulted.
            int value = lookUpOCRMethodName(ocrMethod);
            if (value >= 0) {
                m_OCR_method = value;
                return;
            }
        }

        String home_dir = System.getProperty("user.home");
        String ocr_setup_file_pathname =
            new String (home_dir + File.separator+ ocr_setup_filename);
        File file = new File (ocr_setup_file_pathname);

        try {
            // A missing or unreadable file throws here, and the outer catch swallows it, so
            // control reaches the fallback messages below.
            BufferedReader buffered_reader = new BufferedReader(new FileReader(file));
            try {
            String line = buffered_reader.readLine();

            while (line != null) {
                // Lines have the form "name | value". For "OCRMethod | abbyy" the name is
                // "OCRMethod" and the method is "abbyy", which maps to 2. A line with no '|' gives
                // a null method and is skipped.
                StringTokenizer st = new StringTokenizer(line, "|");
                String name = st.hasMoreTokens() ? st.nextToken().trim() : "";
                String method = st.hasMoreTokens() ? st.nextToken().trim() : null;

                if (name.equals("OCRMethod") && (method != null)) {
                    int method_value = lookUpOCRMethodName (method);

                    // Lines with unknown method names are ignored and the scan continues, so a
                    // later valid line can still win.
                    if (method_value >= 0) {
                        m_OCR_method = method_value;
                        DebugOutput.println ("OCRMethod set to "+
                                             m_ocr_name_table[m_OCR_method]+"\"");
                        return;
                    }
                }
                line = buffered_reader.readLine();
            }
            // reached the end of the file
            }
            finally {
                buffered_reader.close();
            }
        }
        catch (Exception e) {
            // just drop through
        }
        // Reached both when nothing matched and after any read error, so the default reported is
        // whatever m_OCR_method already holds.
        System.out.println ("Could not set ocr method, default to "+
                            m_ocr_name_table[m_OCR_method]);
        System.out.println ("Please edit the file "+ocr_setup_file_pathname+
                            " and add the line with 'OCRMethod | "+
                            "[methodname(PRIME, ABBYY, TOCR)]'.");
        System.out.println ("Alternatively, set the JVM system property "+
                            "OCRMethod to an appropriate value.");
    }

    /**
     * Perform OCR on the saved image files with the current OCR method
     * and return the path to its result.
     * @throws Exception
     */
    public static String performOCROnImageFileSaveOutResult(ArrayList<SavedOCRImageInfo>
                                                                saved_ocr_image_info) throws Exception {
        try {
            // The empty-list exception is caught by this method's own catch. It is printed, the
            // facility is unloaded, and then it is rethrown to the caller.
            if(saved_ocr_image_info == null || saved_ocr_image_info.size() == 0) {
                System.out.println ("Invalid image info");
                throw new Exception();
            }
            if (!isOCRFacilityInited())
                initializeOCRFacility();

            // PRIME and ABBYY process only the first saved image. Every other value, including
            // NONE, goes to TOCR with the whole list.
            if (m_OCR_method == PRIME) {
                String file_name = saved_ocr_image_info.get(0).getFileName();
                return PrimOcrJobSubmission.ocrImageFileAndSaveToTextFile(file_name);
            }
            else if (m_OCR_method == ABBYY) {
                String file_name = saved_ocr_image_info.get(0).getFileName();
                return ABBYYOcrJobSubmission.performAbbyyOCROnImageFileAndSaveToXML(file_name);
            }
            else {
                return TOCRRecognizeImage.performTOCROnImageFileAndSaveOutResult(saved_ocr_image_info);
            }
        }
        catch (Exception e) {
            // Failure unloads ABBYY, if that is the method, so the next call starts a fresh
            // initialization before the exception propagates.
            e.printStackTrace();
            unloadOCRFacility();
            throw e;
        }
    }

    /**
     * Read the ocr result file and return the text objects inside
     * @throws org.apache.xmlbeans.XmlException
     * @throws java.io.IOException
     */
    public static DList readOCRResultFileReturnTextObjects(String ocr_result_file_name)
            throws XmlException, IOException {

        // For NONE this empty list is returned as is. PRIME fills this list in place, while ABBYY
        // and TOCR replace it with their own result.
        DList txt_objs = new DList();
        if (m_OCR_method == PRIME) {
            PrimOcrJobSubmission.parseProOutputToTextFields(ocr_result_file_name, txt_objs);
        }
        else if (m_OCR_method == ABBYY) {
            txt_objs = ABBYYOcrJobSubmission.parseAbbyyOCRResultReturnTextObjects(ocr_result_file_name, false);
        }
        else if (m_OCR_method == TOCR) {
            txt_objs = TOCRRecognizeImage.parseTOCRResultReturnTextObjects(ocr_result_file_name);
        }
        return txt_objs;
    }

    /**
     * Each engine keeps its own image directory. The else branch means NONE also resolves to the
     * TOCR directory.
     */
    public static String getOCRImageDir() {
        if (m_OCR_method == PRIME) {
            return PrimOcrJobSubmission.getImageDir();
        }
        else if (m_OCR_method == ABBYY) {
            return ABBYYOcrJobSubmission.getImageDir();
        }
        else {
            return TOCRRecognizeImage.getImageDir();
        }
    }

    /**
     * Copy an image to the ocr image directory
     * @param file the image file that wish to save
     * @throws IOException
     * @throws Util.TimeOutException
     */
    public static void copyImageToOCRImageDir(File file) throws IOException, Util.TimeOutException{
        // The base name drops the last extension: "scan.tif" becomes "scan". "scan" and ".hidden"
        // have no usable dot (index -1 or 0) and stay whole. Only PRIME uses it.
        String file_name = file.getName();
        String source_file_pathname = file.getPath();
        //get the file name without suffix
        int prefix_index = file_name.lastIndexOf(".");
        prefix_index = (prefix_index>0)?prefix_index:file_name.length();
        String base_name = file_name.substring(0, prefix_index);
        String dest_file_pathname = getOCRImageDir()+File.separator+file_name;
        //Copy the file
        String bak_file_pathname = "";
        // For PRIME the image is first written under a .bak name and renamed only after the wait.
        // This way the final image name appears only once the copy is complete.
        if(m_OCR_method == PRIME) {
            //copy to a .bak file first, it is renamed afterwards
            String file_name_prefix = PrimOcrJobSubmission.getImageDir()+
                        File.separator+base_name;
            bak_file_pathname = file_name_prefix+".bak";
            copyFile(new File(file.getPath()), new File(bak_file_pathname));
        }
        else
            copyFile(new File(source_file_pathname), new File(dest_file_pathname));
        //Ensure to wait for the file copy over
        Util.waitForFile(m_OCR_method == PRIME ? bak_file_pathname : dest_file_pathname, 20);
        if(m_OCR_method == PRIME) {
            //rename the backUp file to the file that user want to save
            File bakfile = new File(bak_file_pathname);
            // Renames the PRIME copy to the plain file name inside getOCRImageDir(), which for
            // PRIME is the same directory the .bak went into.
            bakfile.renameTo(new File(dest_file_pathname));
        }
    }

    /**
     * Byte-for-byte stream copy that overwrites dest. The output stream is closed before the input
     * stream, and both are closed even when a read or write throws.
     */
    private static void copyFile(File source, File dest) throws IOException {
        FileInputStream in = new FileInputStream(source);
        try {
            FileOutputStream out = new FileOutputStream(dest);
            try {
                // read returns -1 at end of stream, which ends the loop. The 8 KiB buffer only
                // sets the chunk size.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
    }

    /**
     * Save a bitmap image to the ocr directory which depends on the ocr method,
     * and return information on the saved images.
     * @param bitmap the bitmap to save
     * @return infos of the images saved in the ocr image directory
     * @param image_file_name file name of the saved image
     * @param resolution_dpi resolution of the bitmap
     */
    public static ArrayList<SavedOCRImageInfo>
            saveImageToDefaultOCRDir(Bitmap bitmap, String image_file_name, int resolution_dpi) {
        // Dots per meter, used only by the ABBYY save. 300 dpi gives 11811.
        int dpm = (int) (resolution_dpi * 39.3700787);
        // Directory and file name are joined with no separator, so the result is only a proper
        // path if one side supplies it. PRIME replaces this path with the one its submission
        // returns.
        String saved_image_path = GeneralOCRFacility.getOCRImageDir()+image_file_name;
        ArrayList<SavedOCRImageInfo> saved_image_infos = new ArrayList<SavedOCRImageInfo>();
        switch(m_OCR_method)
        {
            case PRIME:
                // PRIME and ABBYY save the whole bitmap as one image, so their single entry has
                // zero offsets and the bitmap's full size.
                saved_image_path = PrimOcrJobSubmission.submitImageForPrimeOCR(bitmap, image_file_name);
                saved_image_infos.add(new SavedOCRImageInfo(saved_image_path, bitmap.getWidth(),
                                                            bitmap.getHeight(), 0, 0));
                break;
            case ABBYY:
                Util.saveAwtImage(saved_image_path, bitmap.getAwtImage2(), dpm, false);
                saved_image_infos.add(new SavedOCRImageInfo(saved_image_path, bitmap.getWidth(),
                                                            bitmap.getHeight(), 0, 0));
                break;
            // TOCR may return several saved images, each with its own offset and size, which
            // replace the empty list.
            case TOCR:
                saved_image_infos = TOCRRecognizeImage.saveImageToDir(saved_image_path, bitmap, resolution_dpi);
                break;
            // Reached only for NONE or an out-of-table code. It behaves exactly like TOCR apart
            // from the message.
            default:
                System.out.println("Not supported ocr method, default to TOCR");
                saved_image_infos = TOCRRecognizeImage.saveImageToDir(saved_image_path, bitmap, resolution_dpi);
                break;
        }
        return saved_image_infos;

    }

    /**
     * Perform ocr directly from an image file
     * @return return text objects
     */
    public static DList performOCROnImageFileReturnTextObjects(File file) throws Exception{
        // Lazy init as in the bitmap path. Errors below also unload and rethrow, as in
        // performOCROnImageFileSaveOutResult.
        if (!isOCRFacilityInited())
                initializeOCRFacility();

        DList txt_objs = new DList();
        String file_name = file.getName();
        // Same extension-stripping rule as copyImageToOCRImageDir. "page1.tif" gives "page1".
        int prefix_index = file_name.lastIndexOf(".");
        prefix_index = (prefix_index>0)?prefix_index:file_name.length();
        String base_file_name = file_name.substring(0, prefix_index);

        try {
            if (m_OCR_method == PRIME) {
                // PRIME is given only the base name, with no directory or extension. ABBYY and
                // TOCR get the full path. For NONE the empty list is returned.
                String txt_file_name = PrimOcrJobSubmission.ocrImageFileAndSaveToTextFile(base_file_name);
                PrimOcrJobSubmission.parseProOutputToTextFields(txt_file_name, txt_objs);
            }
            else if (m_OCR_method == ABBYY) {
                txt_objs = ABBYYOcrJobSubmission.performAbbyyOCROnImageFileReturnTextObjects
                                        (file.getPath(), (float)0, (float)0,  false);
            }
            else if(m_OCR_method == TOCR) {
                txt_objs = TOCRRecognizeImage.performTOCROnImageFileReturnTextObjects(file.getPath());
            }

        }
        catch (Exception e) {
            e.printStackTrace();
            unloadOCRFacility();
            throw e;
        }
        return txt_objs;
    }


    /**
     * Information class for an image that has been saved in the
     * ocr directory
     */
    public static class SavedOCRImageInfo{
        /**
         * Offsets locate a saved image relative to the source bitmap. PRIME and ABBYY always store
         * 0,0 here.
         */
        private String m_image_file_name;
        private int m_image_width;
        private int m_image_height;
        private int m_xOffset;
        private int m_yOffset;

        /**
         * Stores the five values unchanged. Only the width can be modified later, through
         * setWidth.
         */
        public SavedOCRImageInfo(String name, int width, int height,
                                 int xOffset, int yOffset) {
            m_image_file_name = name;
            m_image_width = width;
            m_image_height = height;
            m_xOffset = xOffset;
            m_yOffset = yOffset;
        }

        public String getFileName() {return m_image_file_name;}
        public int getXOffset() {return m_xOffset;}
        public int getYOffset() {return m_yOffset;}
        public int getWidth() {return m_image_width;}
        public void setWidth(int width) {m_image_width = width;}
    }





    /**
     * Cache of the PRIME server directory. It is filled lazily by getPrimeOCRServerDir and
     * overwritten by setPrimeOCRServerDir, including with null.
     */
    public static String ms_prime_ocr_server_dir = null; // initialize to null

    public static String getPrimeOCRServerDir() {
        // The directory is cached only once a non-null value is read; on failure null is
        // returned and nothing is cached, so the next call reads again.
        if (ms_prime_ocr_server_dir == null) {
            ms_prime_ocr_server_dir = readPrimeOCRServerDir();
            if (ms_prime_ocr_server_dir == null) {
                DebugOutput.println ("Problem: could not read a valid prime_ocr_server_dir: "+ms_prime_ocr_server_dir);
                return null;
            }
        }
        return ms_prime_ocr_server_dir;
    }

    /**
     * File name resolved against the user.home directory. It is shared by setOCRMethod,
     * initializeOCRFacility and readPrimeOCRServerDir.
     */
    public static String ocr_setup_filename = "ocr_setup.txt";

    public static String readPrimeOCRServerDir() {
        // The system property wins over the setup file; a trailing separator is added if
        // missing.
        String primeOCRServerDir = System.getProperty("PrimeOCRServerDir");
        if (primeOCRServerDir != null) {
            if (!primeOCRServerDir.endsWith(File.separator)) {
                primeOCRServerDir = primeOCRServerDir + File.separator;
            }
            DebugOutput.println ("Will read and write files for PrimeOCR in the directory, \""+primeOCRServerDir+"\"");
            return primeOCRServerDir;
        }

        String home_dir = System.getProperty("user.home");
        String ocr_setup_file_pathname = new String (home_dir + File.separator +
                                                     ocr_setup_filename);
        File file = new File (ocr_setup_file_pathname);

        if (file == null) {
            DebugOutput.println ("could not find the file, \""+
                                 ocr_setup_file_pathname+
                                 "\" to read from to find "+
                                 "where Prime will look for images to process.");
            return null;
        }
        else if (!file.isFile() || !file.canRead()) {
            DebugOutput.println ("could not read the file, \""+
                                 ocr_setup_file_pathname+
                                 "\" to read from to find "+
                                 "where Prime will look for images to process.");
            return null;
        }

        try {
            String target_pathname = null;
            // Both the property path and the file path return a directory that ends in the
            // separator. Callers such as performPrimeOCROnBitmapReturnTextObjects rely on this.
            BufferedReader buffered_reader = new BufferedReader(new FileReader(file));
            try {
            String line = buffered_reader.readLine();

            while (line != null) {
                // Each line is split on '|'. For "PrimeOCRServerDir | /data/prime" on a '/'
                // system, the result is "/data/prime/". The first matching line wins.
                StringTokenizer st = new StringTokenizer(line, "|");
                String name = st.hasMoreTokens() ? st.nextToken().trim() : "";
                target_pathname = st.hasMoreTokens() ? st.nextToken().trim() : null;
                if (name.equals("PrimeOCRServerDir") &&
                    (target_pathname != null)) {
                    if (!target_pathname.endsWith(File.separator)) {
                        target_pathname = new String (target_pathname + File.separator);
                    }
                    DebugOutput.println ("Will read and write files for PrimeOCR in the directory, \""+target_pathname+"\"");
                    return target_pathname;
                }
                line = buffered_reader.readLine();
            }
            }
            finally {
                buffered_reader.close();
            }
        }
        catch (Exception e) {
            // just drop through
        }
        // Reached when no matching line exists or reading failed. Either way the caller receives
        // null.
        DebugOutput.println ("could not read to find "+
                             "where Prime will look for images to process.");
        DebugOutput.println ("Please edit the file "+
                             ocr_setup_file_pathname+
                             " and add the line with 'PrimeOCRServerDir | "+
                             "[pathname]'");
        DebugOutput.println ("Alternatively, set the JVM system property "+
                             "PrimeOCRServerDir to an appropriate value");
        return null;
    }



    /**
     * Fixed prefix of every PRIME job file. The job files are named prefix-datetime.tif and
     * prefix-datetime.pro.
     */
    public static String ms_prime_ocr_image_string = "general_ocr_job";

    /**
     * Replaces the cache directly, bypassing the property and file lookup. A trailing separator is
     * not added here.
     */
    public static void setPrimeOCRServerDir(String dir_name) {
        ms_prime_ocr_server_dir = dir_name;
    }

    /**
     * No lazy init is done here; the performOCROnBitmapReturnTextObjects dispatcher does it before
     * calling in. A null server directory aborts with null before any file is written.
     */
    public static DList performPrimeOCROnBitmapReturnTextObjects(Bitmap bitmap) {
        DebugOutput.println(" performing Prime OCR ");
        String prime_ocr_server_dir = getPrimeOCRServerDir();
        if (prime_ocr_server_dir == null) {
            DebugOutput.println("PROBLEM in GeneralOCRFacility: prime_ocr_server_dir is null");
            return null;
        }

        // check if there is a temp folder under ocr_dir
        String this_job_prime_ocr_image_temp_dirname = new String(prime_ocr_server_dir+File.separator+"temp");
        // Creates only the last directory level with mkdir, so the server directory itself must
        // already exist.
        File temp_dir = new File(this_job_prime_ocr_image_temp_dirname);
        if(!temp_dir.isDirectory())
            temp_dir.mkdir();

        // The timestamp ties the .tif input and the .pro output of one job together by a shared
        // name.
        String date_time_string = Util.getDateTimeString();

        // The image is first written in the temp subfolder and then renamed into the server
        // directory. This way the final .tif name only appears once the file is complete.
        String this_job_prime_ocr_image_writing_pathname =
            new String
            (prime_ocr_server_dir + File.separator + "temp" + File.separator +
             ms_prime_ocr_image_string + "-" + date_time_string + ".tif");

        // These paths join the directory and file name with no separator, so prime_ocr_server_dir
        // must already end in one; readPrimeOCRServerDir adds it when it is missing.
        String this_job_prime_ocr_image_pathname =
            new String
            (prime_ocr_server_dir + ms_prime_ocr_image_string +
             "-" + date_time_string + ".tif");
        String this_job_prime_ocr_pro_pathname =
            new String
            (prime_ocr_server_dir + ms_prime_ocr_image_string +
             "-" + date_time_string + ".pro");

        Util.saveAwtImage
            (this_job_prime_ocr_image_writing_pathname, bitmap.getAwtImage2());

        // now move the file from the writing path to the regular path
        // for PrimeOCR to see it
        File image_writing_file = new File(this_job_prime_ocr_image_writing_pathname);
        File image_file = new File(this_job_prime_ocr_image_pathname);
        // A failed rename is only logged. The final image path then does not exist, so the wait
        // loop below is skipped and parsing proceeds at once.
        if (! image_writing_file.renameTo(image_file)) {
            DebugOutput.println ("Unable to rename file from "+
                                 this_job_prime_ocr_image_writing_pathname+
                                 " to "+this_job_prime_ocr_image_pathname);
            DebugOutput.println (" The processing cannot succeed ");
        }

        // Extra debug copy of the input in m_ocr_temp_dir. It plays no part in the job itself.
        Util.saveAwtImage
            (m_ocr_temp_dir + "/prime_input.tif", bitmap.getAwtImage2());  // TEMP

        // Polls once a second while the image file still exists. The check runs after each sleep
        // and wait_count then increments, so it gives up with null when wait_count reaches 11,
        // after about 12 seconds.
        int wait_count = 0;
        int max_wait_count_seconds = 10;
        int wait_interval_milliseconds = 1000;
        try {
            Viewer.showActivityIndicator();
            // PrimeOCR removes the image once it has picked it up
            while (Util.fileExists(this_job_prime_ocr_image_pathname)) {
                Viewer.showActivity(new String("Calling Prime OCR " + wait_count));
                try { Thread.sleep(wait_interval_milliseconds); }
                catch (InterruptedException e) {
                    DebugOutput.println("GeneralOCRFacility: sleep interrupted in calling Prime OCR"); }

                // Integer arithmetic: wait_count*1000/1000 equals wait_count, so this is simply
                // wait_count > 10.
                if (((wait_count * wait_interval_milliseconds)/1000) > max_wait_count_seconds) {
                    DebugOutput.println("waited "+max_wait_count_seconds+
                                        " and got no OCR output, so quitting");
                    return null;
                }
                wait_count++;
            }
        }
        finally {
            Viewer.hideActivityIndicator();
        }
        // Parsed coordinates are relative to the submitted image. Translating by the bitmap's x
        // and y places them in the bitmap's parent coordinate space.
        DList tos = retrieveAndParsePrimeOCRProOutput
            (this_job_prime_ocr_pro_pathname, bitmap.getX(), bitmap.getY());

        // clean out the files we don't need anymore.
        Util.deleteFile(this_job_prime_ocr_pro_pathname);

        return tos;
    }

    /**
     * The return value of the parser is ignored; only the objects it adds to text_objects are
     * translated and returned.
     */
    public static DList retrieveAndParsePrimeOCRProOutput
         (String filename, float x_offset, float y_offset) {
        DList text_objects = new DList();
        // Fills text_objects in place. The list may stay empty if the .pro file holds nothing
        // usable.
        PrimOcrJobSubmission.parseProOutputToTextFields(filename, text_objects);

        Enumeration iterator = text_objects.elements();
        while(iterator.hasMoreElements()) {
            TextObject to = (TextObject) iterator.nextElement();
            to.translate(x_offset, y_offset);
        }
        return text_objects;
    }


    /**
     * Same submit, poll and parse cycle as performPrimeOCROnBitmapReturnTextObjects. The
     * differences are lazy init, creating m_ocr_temp_dir before the debug copy, and returning the
     * parsed text fields instead of the text objects.
     */
    public static DList performPrimeOCROnBitmapReturnTextField(Bitmap bitmap) {
        if (!isOCRFacilityInited())
            initializeOCRFacility();

        DebugOutput.println(" performing Prime OCR ");
        String prime_ocr_server_dir = getPrimeOCRServerDir();
        if (prime_ocr_server_dir == null) {
            DebugOutput.println("PROBLEM in GeneralOCRFacility: prime_ocr_server_dir is null");
            return null;
        }

        // check if there is a temp folder under ocr_dir
        String this_job_prime_ocr_image_temp_dirname =
            new String(prime_ocr_server_dir+File.separator+"temp");
        File temp_dir = new File(this_job_prime_ocr_image_temp_dirname);
        if (!temp_dir.isDirectory())
            temp_dir.mkdir();

        // The timestamp links this job's .tif and .pro names, as in the text-object variant.
        String date_time_string = Util.getDateTimeString();

        String this_job_prime_ocr_image_writing_pathname =
            new String(prime_ocr_server_dir + File.separator + "temp" +
                       File.separator + ms_prime_ocr_image_string +
                       "-" + date_time_string + ".tif");
        String this_job_prime_ocr_image_pathname =
            new String(prime_ocr_server_dir + ms_prime_ocr_image_string +
                       "-" + date_time_string + ".tif");
        String this_job_prime_ocr_pro_pathname =
            new String(prime_ocr_server_dir + ms_prime_ocr_image_string +
                       "-" + date_time_string + ".pro");

        Util.saveAwtImage
            (this_job_prime_ocr_image_writing_pathname, bitmap.getAwtImage2());

        // now move the file from the writing path to the regular path
        // for PrimeOCR to see it
        File image_writing_file = new File(this_job_prime_ocr_image_writing_pathname);
        File image_file = new File(this_job_prime_ocr_image_pathname);
        if (!image_writing_file.renameTo(image_file)) {
            DebugOutput.println ("Unable to rename file from "+
                                 this_job_prime_ocr_image_writing_pathname+
                                 " to "+this_job_prime_ocr_image_pathname);
            DebugOutput.println (" The processing cannot succeed ");
        }

        // mkdir creates only the last path level, so the parent of m_ocr_temp_dir must exist for
        // the debug copy to succeed.
        File c_temp_dir = new File(m_ocr_temp_dir);
        if (!c_temp_dir.isDirectory())
            c_temp_dir.mkdir();
        Util.saveAwtImage
            (m_ocr_temp_dir + "/prime_input.tif", bitmap.getAwtImage2());  // TEMP

        int wait_count = 0;
        int max_wait_count_seconds = 10;
        int wait_interval_milliseconds = 1000;
        try {
            Viewer.showActivityIndicator();
            // PrimeOCR removes the image once it has picked it up
            while (Util.fileExists(this_job_prime_ocr_image_pathname)) {
                Viewer.showActivity(new String("Calling Prime OCR " + wait_count));
                try {
                    Thread.sleep(wait_interval_milliseconds);
                }
                catch (InterruptedException e) {
                    DebugOutput.println("GeneralOCRFacility: sleep interrupted in calling Prime OCR");
                }

                if (((wait_count * wait_interval_milliseconds)/1000) > max_wait_count_seconds) {
                    DebugOutput.println("waited "+max_wait_count_seconds+
                                        " and got no OCR output, so quitting");
                    return null;
                }
                wait_count++;
            }
        }
        finally {
            Viewer.hideActivityIndicator();
        }
        // Only the .pro file is deleted here. The .tif is expected to be gone already, since the
        // loop waits for it to disappear.
        DList tfs = retrieveAndParsePrimeOCRProOutputTextField
            (this_job_prime_ocr_pro_pathname, bitmap.getX(), bitmap.getY());

        // clean out the files we don't need anymore.
        Util.deleteFile(this_job_prime_ocr_pro_pathname);

        return tfs;
    }

    /**
     * Returns the text fields (columns) from the parser, not the flat object list. Both the
     * objects and every line gathered from the columns are shifted by the offset.
     */
    public static DList retrieveAndParsePrimeOCRProOutputTextField
         (String filename, float x_offset, float y_offset) {
        DList text_objects = new DList();
        // One call yields two views of the same result: a flat list filled into text_objects and
        // the column structure it returns.
        DList text_fields =
            PrimOcrJobSubmission.parseProOutputToTextFields(filename, text_objects);

        Enumeration iterator = text_objects.elements();
        while(iterator.hasMoreElements()) {
            TextObject to = (TextObject) iterator.nextElement();
            to.translate(x_offset, y_offset);
        }
        // now deal with the text lines as well:
        DList tls = TextColumn.gatherAllTextLinesFromTextColumns(text_fields);
        // Lines are translated separately from the flat objects, so both views end up in page
        // coordinates.
        iterator = tls.elements();
        while(iterator.hasMoreElements()) {
            TextLine tl = (TextLine) iterator.nextElement();
            tl.translate(x_offset, y_offset);
        }

        return text_fields;
    }

    /**
     * Translate the OCRed objects by the given offset
     */
    public static DList correctTosOffset(DList tos, int xOffset, int yOffset) {
        // Mutates every element in place and returns the same list, so the caller's reference is
        // shifted too. An empty list is returned unchanged.
        Enumeration iterator = tos.elements();
        while(iterator.hasMoreElements()) {
            TextObject to = (TextObject) iterator.nextElement();
            to.translate(xOffset, yOffset);
        }

        return tos;
    }

    /**
     * ArrayList twin of the DList overload, with the same in-place translation and the same list
     * returned.
     */
    public static ArrayList<TextObject> correctTosOffset(ArrayList<TextObject> tos, int xOffset, int yOffset) {
        for(Iterator<TextObject> iterator = tos.iterator(); iterator.hasNext();) {
            TextObject to = iterator.next();
            to.translate(xOffset, yOffset);
        }

        return tos;
    }

    /**
     * Correct the tos containing both text and chars offsets
     */
    public static ArrayList<Pair<TextObject,ArrayList<TextObject> > >
    correctTosOffset_Pairs(ArrayList<Pair<TextObject,ArrayList<TextObject> > >tos, int xOffset, int yOffset){
        // Moves each word and each of its characters by the same offset. Word and character boxes
        // therefore stay aligned after the shift.
        for(int i=0; i<tos.size(); i++) {
            tos.get(i).first.translate(xOffset, yOffset);
            for(int j = 0; j<tos.get(i).second.size();j++) {
                tos.get(i).second.get(j).translate(xOffset, yOffset);
            }
        }
        return tos;
    }

    /**
     * Returns the raw code, which can be compared against NONE, PRIME, ABBYY and TOCR or used to
     * index m_ocr_name_table.
     */
    public static int getOCRMethod() {
        return m_OCR_method;
    }
}
