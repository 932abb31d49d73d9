package com.cymelia.parc.pda.ocrutils.abbyyocr;

import com.objectspace.jgl.DList;
import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.abbyy.RecognizeImageFile;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.xmlbeans.XmlException;

/** class that handles Abbyy OCR related calls to the Abbyy library and
 * file system
 *
 * External initialization: constants for Abbyy
 * RecognizeImageFile.LoadEngine must be called prior to calling methods
 * in this class.
 */
public class ABBYYOcrJobSubmission {

    /** separator for files names depending on OS: on "nix platforms it is /" */
    private static String separator = File.separator;

    /** default directory for the image and result files; can be overridden
     * with the AbbyyImageDir system property.
     */

    public static String m_default_image_dir =  "c:" + separator + "temp" + separator;

    /**
     * Read once when the class is loaded. The value must end with a separator, because file names
     * are appended to it directly.
     */
    public static String m_image_dir = System.getProperty("AbbyyImageDir", m_default_image_dir);

    /**
     * Fixed at class load from m_image_dir, so changing m_image_dir later does not move this file.
     * Every OCR run writes here and overwrites the previous result.
     */
    public static String m_abbyy_xml_file=m_image_dir + "abbyy.xml";

    private static boolean m_inited = false;

    /** the assumed extension for an image file, externally changeable */
    public static String m_local_image_file_type = "tif";

    /**
     * Initializes the ABBYY engine if it is not loaded yet.
     */
    public static void initABBYY(){
        // Loads the engine at most once. A second call does nothing until unloadABBYY has run.
        if (!m_inited) {
            RecognizeImageFile.LoadEngine();
            m_inited = true;
        }
    }

    /**
     * Unloads ABBYY Engine
     */
    public static void unloadABBYY() {
        // Unloads only what initABBYY loaded, so a second call does nothing.
        if (m_inited) {
            RecognizeImageFile.UnLoadEngine();
            m_inited = false;
        }
    }


    /**
     * Calls Abbyy OCR.
     * Inputs:
     * @param file_name name of the image_file
     * @return the name of an XML file that will have the XML tags resulting
     * from the Abbyy OCR call; assumes the result XML file will be in the same
     * directory as the image file, with the same name as the image file
     * but with the extension .xml
     *
     */
    public static String performAbbyyOCROnImageFileAndSaveToXML(String file_name)
                                                   throws Util.TimeOutException, IOException {

        // Example: an existing c:/scans/page1.tif gives image c:/scans/page1.tif and result
        // c:/scans/page1.xml. A name without an extension gets m_local_image_file_type, and a name
        // that does not exist as given is looked up in m_image_dir.
        File file = new File(file_name);
        String extension = FileIO.getExtension(file);
        String[] exts = new String[1];
        exts[0] = extension;
        String base_file_name =  FileIO.basename(file, exts);
        if (extension.equals(""))
            extension = m_local_image_file_type;
        String path_name = file.getAbsoluteFile().getParent();
        if (!file.exists())
            path_name = m_image_dir;
        String image_file_name = path_name + separator + base_file_name + "." + extension;
        String xml_file_name = path_name + separator + base_file_name + ".xml";
        performAbbyyOCROnImageFile(image_file_name);
        // copy the result, replacing empty blockType values with Picture
        BufferedReader br = new BufferedReader(new FileReader(m_abbyy_xml_file));
        // The engine always writes to the shared m_abbyy_xml_file, so the result is copied next to
        // the image before the next run overwrites it.
        BufferedWriter bw = new BufferedWriter(new FileWriter(xml_file_name));
        String line = "";
        while ((line=br.readLine()) != null) {
            // The parser turns only Text and Table blocks into tokens. Marking an empty blockType
            // as Picture gives it a value and keeps it out of the tokens.
            if (line.contains("blockType=\"\"")) {
               line = line.replaceAll("blockType=\"\"","blockType=\"Picture\"");
            }
            bw.write(line);
            bw.newLine();
        }
        br.close();
        bw.close();
        return xml_file_name;
    }

    /**
     * Calls the XML parser
     * @param file_name the name of the Abbyy tag file to parse
     * @return a list of tokens produced by the parser
     *
     */
    public static DList parseAbbyyOCRResultReturnTextObjects(
                            String file_name, boolean process_rotation)
              throws XmlException, IOException {
        // No offset is applied to the tokens read here.
        return ABBYYOcrXMLParser.getTosFromAbbyyXMLFile( file_name, 0.0f,
                                                         0.0f, process_rotation );
    }

    /** performs Abbyy OCR
     * and then unpacks the results from it.
     * Parameters:
     * @param image_file_name : the absolute dos file name of the image file
     *
     * uses the const m_abbyy_xml_file to write the XML results of the Abbyy application
     *
     */
    public static DList performAbbyyOCROnImageFileReturnTextObjects(String image_file_name,
                                                            float x_offset, float y_offset,
                                                            boolean process_rotation)
                            throws Exception  {
        performAbbyyOCROnImageFile(image_file_name);
        DList tos =
            ABBYYOcrXMLParser.getTosFromAbbyyXMLFile(m_abbyy_xml_file, x_offset, y_offset,
                                                     process_rotation);
        return tos;
    }

    /** runs Abbyy
     * Parameters:
     * @param image_file_name : absolute dos file name of the image file
     *
     * uses m_abbyy_xml_file to write the XML results of the Abbyy application
     */
    public static void performAbbyyOCROnImageFile(String image_file_name)
                                         throws Util.TimeOutException {
        // delete any previous result file
        File f1 = new File(m_abbyy_xml_file);
        // Remove the previous result first, so the wait below can only be satisfied by the file
        // this run writes.
        if (f1.exists()) {
            f1.delete();
        }
        try {
          DebugOutput.println("Calling RecognizeImageFile");
          RecognizeImageFile.RecognizeImageFile(image_file_name, RecognizeImageFile.TextType.TT_Normal, RecognizeImageFile.FileExportFormat.FEF_XML, m_abbyy_xml_file);
        }
        catch (Exception e) {
          // A failure here is not rethrown. The engine is unloaded, and the caller learns of the
          // failure only through the wait below.
          DebugOutput.println(" problem in performAbbyyOCROnImageFile, so Unloaded Engine");
          RecognizeImageFile.UnLoadEngine();
          m_inited = false;
          e.printStackTrace();
        }

        DebugOutput.println(" AA, waiting for " + m_abbyy_xml_file);
        // Blocks until the engine has written its result file; the wait is bounded by the second
        // argument.
        Util.waitForFile(m_abbyy_xml_file,20);

    }


    public static void checkXMLFileReplaceInvalidBlockType(String filename)
        throws Exception {
        String filename2 = "c:/temp/abbyy2.xml";
        String[] cmd =
	  {"c:\\cygwin\\bin\\bash.exe",
	   "-c",
	   "c:/cygwin/bin/sed.exe -f c:/temp/sed.txt c:/temp/abbyy.xml > " + filename2 };
        String[] cmd2 =
            {"c:\\cygwin\\bin\\bash.exe",
             "-c",
             "c:/cygwin/bin/mv.exe c:/temp/abbyy2.xml c:/temp/abbyy.xml"
            };
        // exec does not wait for the process, so the wait for filename2 is what puts the edit
        // before the move. The method returns without waiting for the move.
        Runtime.getRuntime().exec(cmd);
        Util.waitForFile(filename2,20);
        Runtime.getRuntime().exec(cmd2);
    }

    public static String getImageDir(){
      return m_image_dir;
    }

    /** performs Abbyy OCR on an image whose data is in a bitmap
     * and then unpacks the results from it
     * @param bitmap Bitmap image to run OCR on
     * @param resolution_dpm resolution in DPM for Abbyy to use
     * @return TextObjects (TOs) representing OCR output
     *
     */

    public static DList performAbbyyOCROnBitmapReturnTextObjects(
                             Bitmap bitmap, int resolution_dpm)
                            throws Exception  {
        // Rotation is off here, so table text that is not in normal orientation is dropped.
        return performAbbyyOCROnBitmapReturnTextObjects( bitmap,
                     resolution_dpm, false );
    }


    /** performs Abbyy OCR on an image whose data is in a bitmap
     * and then unpacks the results from it
     * @param bitmap Bitmap image to run OCR on
     * @return TextObjects (TOs) representing OCR output
     *
     */
    public static DList performAbbyyOCROnBitmapReturnTextObjects(
                             Bitmap bitmap, int resolution_dpm,
                             boolean process_rotation)
                            throws Exception  {
        /** first, save the image portion of the selection to
         *  local disk
         */
        String image_file_name =
                  m_image_dir + "abbyy_input" + "." + m_local_image_file_type;
        // Delete any earlier input so the file the engine reads is the one saved just below.
        File f2 = new File(image_file_name);
        if (f2.exists())
            f2.delete();
        Util.saveAwtImage( image_file_name,
                           bitmap.getAwtImage2(), resolution_dpm, false );
        DebugOutput.println("image file saved: " + image_file_name + " at " +  resolution_dpm + " dpm");
        // The parser gets no offsets; the bitmap origin is applied once, below.
        DList tos =  performAbbyyOCROnImageFileReturnTextObjects(
                          image_file_name, 0.0f, 0.0f,
                          process_rotation );
        /** now, offset the tokens inside the Abbyy/ABBYY OCR in position
         * to overlap the image in the space
         */
        float x_offset = bitmap.getX();
        float y_offset = bitmap.getY();
        Enumeration iterator = tos.elements();
        while (iterator.hasMoreElements()) {
            TextObject to = (TextObject) iterator.nextElement();
            to.translate(x_offset, y_offset);
        }
        return tos;
    }

    /**
     * A canary call in the coal mine to see if Abbyy works...
     * @return true if Abbyy is "up", otherwise false
     */
    public static boolean canary() {
        String[] cmd = new String[1];
        cmd[0] = "c:\\Program Files\\ABBYY FineReader Engine 7.1\\Samples\\Visual C++ (Raw)\\CLEI\\Debug\\clei.exe";
        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            // Both output streams of the child are drained on their own threads. Otherwise a full
            // pipe can block the child, and waitFor never returns.
            StreamGobbler errorGobbler = new
                          StreamGobbler(proc.getErrorStream(), "ERROR");
            StreamGobbler outputGobbler = new
                          StreamGobbler(proc.getInputStream(), "OUTPUT");
            errorGobbler.start();
            outputGobbler.start();
            // Only exit code 0 counts as up. Any exception, such as a missing executable, counts
            // as down.
            int exitVal = proc.waitFor();
            if (exitVal == 0)
                return true;
            else
                return false;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isInited() {
        return m_inited;
    }

    /**
     * Lets a caller record that the engine was loaded or unloaded elsewhere, so initABBYY and
     * unloadABBYY act on the right state.
     */
    public static void setInited(boolean inited) {
        m_inited = inited;
    }

    public static void setLocalImageFileType(String file_type_extension) {
        m_local_image_file_type = file_type_extension;
    }
}
