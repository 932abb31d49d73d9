package com.cymelia.parc.pda.util;
import com.iba.imageconversion.BMPEncoder;
import com.iba.imageconversion.JPGEncoder;
import com.iba.imageconversion.PCXEncoder;
import com.iba.imageconversion.PNGEncoder;
import com.lanbetix.pda.imageUtils.ImageUtils;
import com.cymelia.parc.pda.geometry.AlphaColorImage2;
import com.cymelia.parc.pda.geometry.Bitmap;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * This class defines a number of generic functions that are available publicly.
 */
public abstract class Util {

    ////////////
    //  FILE  //
    ////////////

    /**
     * Strips a file's extension from its filename (and returns only the first portion).
     * @param filename_with_extension a filename that contains a "."
     * @return the first part of the filename, up to the ".", but without the ".".
     */
    public static String stripExtensionFromFilename(String filename_with_extension) {
        // The name must contain a "."; with none, lastIndexOf gives -1 and substring throws. Only
        // the last extension is removed: "a.tar.gz" gives "a.tar".
        int dot_index = filename_with_extension.lastIndexOf(".");
        String stripped = filename_with_extension.substring(0,dot_index);
        return stripped;
    } // stripExtensionFromFilename

    /**
     * Get the extension of a filepath, such as example.htm -> "htm"
     * @param filepath  a filename/filepath
     * @return the filename's extension, NOT including the period, or null if there is no period.
     *         I.e., for example.htm, you would get "htm".
     */
    public static String getFilenameExtension(String filepath) {
        // The last dot is used, so "a.tar.gz" gives "gz". A trailing dot, as in "name.", gives the
        // empty string rather than null.
        int last_dot_index = filepath.lastIndexOf(".");
        if (last_dot_index < 0) {
            return null;
        }
        String extension = filepath.substring(last_dot_index + 1);
        return extension;
    } // getFilenameExtension

    /**
     * Given a filepath, such as C:\abc\def\myfile.txt, this method will return the part after the last separator,
     * such as myfile.txt, above.  If the path contains no separator, the whole path is returned.
     * @param filepath  the full pathname of a file, including directories
     * @return  a string containing the filepath minus all the directory stuff
     */
    public static String extractFilenameFromFilepath(String filepath) {
        // With no separator, lastIndexOf gives -1, so the substring starts at 0 and the whole path
        // is returned. Only File.separator for the running platform is recognized.
        int last_sep_index = filepath.lastIndexOf(File.separator);
        String filename = filepath.substring(last_sep_index + 1);
        return filename;
    } // extractFilenameFromFilepath


    ///////////////////////////////
    // IMAGE FILENAME EXTENSIONS //
    ///////////////////////////////

    public static boolean filenameIsImageFileFormat(String filename) {
        String extension = getFilenameExtension(filename);
        if (extension == null) {
            return false;
        }
        // Lowercasing lets "JPG" and "Jpg" match, which the exact-case list from
        // createListingOfImageExtensions would not.
        extension = extension.toLowerCase(); // make it lowercase, for easy comparison
        if (extension.equals("jpg")) {
            return true;
        } else if (extension.equals("tif")) {
            return true;
        } else if (extension.equals("tiff")) {
            return true;
        } else if (extension.equals("pnm")) {
            return true;
        } else if (extension.equals("pgm")) {
            return true;
        } else if (extension.equals("png")) {
            return true;
        } else if (extension.equals("bmp")) {
            return true;
        }
        return false;   // must not be an image format that we recognized
    } // filenameIsImageFileFormat

    public static String[] createListingOfImageExtensions() {
        // Each extension appears in lower and upper case because isFilenameExtensionInList
        // compares with equals. Mixed case such as "Jpg" matches neither entry.
        String[] image_ext_array = new String[12];
        image_ext_array[0] = "jpg";
        image_ext_array[1] = "JPG";
        image_ext_array[2] = "tif";
        image_ext_array[3] = "TIF";
        image_ext_array[4] = "tiff";
        image_ext_array[5] = "TIFF";
        image_ext_array[6] = "png";
        image_ext_array[7] = "PNG";
        image_ext_array[8] = "gif";
        image_ext_array[9] = "GIF";
        image_ext_array[10] = "bmp";
        image_ext_array[11] = "BMP";
        return image_ext_array;
    } // createListingOfImageExtensions


    /**
     * Determines whether the specified filename is a member of a list that includes the filename's extension.
     * @param filename  the name of the file whose extension is to be tested.
     * @param extension_listing listing of possible extensions.
     * @return  true if the filename's extension is in the listing; false otherwise.
     */
    public static boolean isFilenameExtensionInList(String filename, String[] extension_listing) {
        // file_ext is null when the filename has no dot; equals(null) is false, so such names are
        // never in the list.
        String file_ext = getFilenameExtension(filename);
        for (int i = 0; i < extension_listing.length; i++) {
            String test_ext = extension_listing[i];
            // A leading dot is dropped so that ".png" and "png" in the listing both match. A null
            // entry in the listing would throw.
            if (test_ext.indexOf(".") == 0) {
                test_ext = test_ext.substring(1);
            }
            if (test_ext.equals(file_ext)) {
                return true;
            }
        }
        return false;
    } // isFilenameExtensionInList


    /////////////
    // STRINGS //
    /////////////

    /**
     * Returns a boolean, true if the string contains any of the strings in the listed_string_array, and false if not.
     * @param target_string the string being targeted
     * @param listed_string_array the array of possible strings contained in the target string
     * @return  a boolean indicating whether the target string contains any element from the second argument
     */
    public static boolean doesStringContainListedString(String target_string, String[] listed_string_array) {
        // A null or empty listing gives false. An empty string in the listing matches any target,
        // since contains("") is true. A null target throws once the listing is non-empty.
        if (listed_string_array == null) {
            return false;
        }

        for (int i = 0; i < listed_string_array.length; i++) {
            String test_string = listed_string_array[i];
            if (target_string.contains(test_string)) {
                return true;
            }
        }
        return false;
    } // doesStringContainListedString


    /**
     * Reads in a text file and parses the text into lines, which are returned as elements of an array list of Strings.
     *
     * @param filepath path and name of input text file
     * @return an ArrayList containing Strings of the input text file, one line per element.
     */
    public static ArrayList<String> readAndParseStringListFile(String filepath) {

        FileInputStream fis = null;
        InputStreamReader isr = null;

        ArrayList<String> string_list = new ArrayList<String>();

        try {
            fis = new FileInputStream(filepath);
            isr= new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);
            String text_line = br.readLine();
            while (text_line != null) {
                string_list.add(text_line);
                text_line = br.readLine();
            } //end while text_line is not null

        } // end try block
        catch (Exception e) { // ignore exception
        }

        return string_list;
    } // end of readAndParseStringListFile


    /**
     * Converts the input string list as an array into the output string list as an ArrayList.
     * @param string_list the strings to copy
     * @return an ArrayList holding the same strings in the same order
     */
    public static ArrayList<String> stringListToArrayList(String[] string_list) {
        ArrayList<String> string_al = new ArrayList<String>();
        for (int i = 0; i < string_list.length; i++) {
            string_al.add(string_list[i]);
        }
        return string_al;
    } // stringListToArrayList



    ////////////////
    //  XML FILES //
    ////////////////

    /**
     * Calls other version of removeIllegalCharactersFromXMLFiles to do directory traversal, with true for recursion.
     * @param dirpath the directory to traverse
     * @return the number of xml files that were cleaned and written successfully
     */
    public static int removeIllegalCharactersFromXMLFiles(String dirpath) {
        return removeIllegalCharactersFromXMLFiles(dirpath, true);
    } // removeIllegalCharactersFromXMLFiles


    /**
     * Descends the directory structure rooted at dir_pathname, walking through xml files and applying
     * the removeIllegalCharactersFromXMLFileInPlace to any such nodes.
     * @param dir_pathname the directory to traverse
     * @param recursive whether subdirectories are traversed as well
     * @return number of xml files that were cleaned and written successfully
     */
    public static int removeIllegalCharactersFromXMLFiles(String dir_pathname, boolean recursive) {
        int count = 0;
        DebugOutput.println(dir_pathname + " ");
        File dir_file = new File(dir_pathname);
        // listFiles returns null when dir_pathname is not a readable directory, and the length
        // access then throws NullPointerException.
        File[] file_listing = dir_file.listFiles();
        for (int file_i = 0; file_i < file_listing.length; file_i++) {
            File this_file_or_dir = file_listing[file_i];
            String this_file_or_dir_pathname = this_file_or_dir.getAbsolutePath();
            // When recursive is false, subdirectories fall through to the else branch and are
            // judged by name like files.
            if (this_file_or_dir.isDirectory() && recursive) {
                count += removeIllegalCharactersFromXMLFiles(this_file_or_dir_pathname, recursive);
            } else { // a file; see if it is an xml
                // only paths containing ".xml" are processed
                if (this_file_or_dir_pathname.indexOf(".xml") > 0) {
                    // The test is on the absolute path and needs only ".xml" somewhere after the
                    // first character, so "notes.xml.bak" is processed too. Only successful
                    // rewrites are counted.
                    if (removeIllegalCharactersFromXMLFileInPlace(this_file_or_dir_pathname)) {
                        count++;
                    }
                } // end if is xml file
            } // end if file
        } // end for file_i
        return count;
    } // removeIllegalCharactersFromXMLFiles


    /**
     * Removes ill-formed, binary character representations from the file specified by the filepath.
     * @param xml_filepath the xml file to clean in place
     * @return  true if the file was read and written, false on error.
     */
    public static boolean removeIllegalCharactersFromXMLFileInPlace(String xml_filepath) {
        return removeIllegalCharactersFromXMLFile(xml_filepath, xml_filepath);
    } // removeIllegalCharactersFromXMLFileInPlace


    /**
     * Removes ill-formed, binary character representations from the file specified by the first filepath
     * and saves the result in the second filepath (which may be the same as the first filepath).
     * Character references &#x1; through &#x8; are treated as invalid XML.
     * @param from_xml_filepath original filepath containing XML (possibly containing bad chars)
     * @param to_xml_filepath   filepath into which corrected XML should be written
     * @return  true if the file was read and written, false on error.
     */
    public static boolean removeIllegalCharactersFromXMLFile(String from_xml_filepath, String to_xml_filepath) {
        FileInputStream fis = null;
        InputStreamReader isr = null;

        // The whole file is read into this builder before any output is opened. That is what lets
        // from and to be the same path: the FileWriter below truncates the target, so reading must
        // be finished first.
        StringBuilder string_builder = new StringBuilder("");
        BufferedWriter bw = null;


        int count = 0;

        try {
            fis = new FileInputStream(from_xml_filepath);
            isr= new InputStreamReader(fis);

            BufferedReader br = new BufferedReader(isr);
            String text_line = br.readLine();
            while (text_line != null) {
                String cleaned_text_line = cleanInvalidXmlChars(text_line);
                // Every line gets "\n" whatever it ended with. CRLF files come out with LF only,
                // and a file with no final newline gains one.
                string_builder.append(cleaned_text_line + "\n");
                text_line = br.readLine();
            } //end while text_line is not null

        } // end try block
        catch (Exception e) {
            DebugOutput.println("Util.removeIllegalCharactersFromXMLFile got an exception " + e.toString());
            // A read failure returns before the output file is created, so the target is left
            // untouched.
            return false;
        }

        String cleaned_xml_string = string_builder.toString();

        File output_file = new File(to_xml_filepath);
        try {
            FileWriter fw = new FileWriter(output_file);
            bw = new BufferedWriter(fw);
            bw.write(cleaned_xml_string);
        } // end try writing to output file block
        catch (Exception e) {
            DebugOutput.println("Util.removeIllegalCharactersFromXMLFile unable to write to file " + to_xml_filepath);
            return false;
        } finally {

            // Closing the BufferedWriter also flushes it; without the close, buffered text would
            // not reach the file.
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception e) {
                    DebugOutput.println("Util.removeIllegalCharactersFromXMLFile unable to close output stream");
                }
            }
        } // end of finally clause


        return true;
    } // removeIllegalCharactersFromXMLFile

    /**
     * Replaces ill-formed, binary character representations (&#x1; through &#x8;) in the input string.
     *
     * @param xml_string the string to clean
     * @return the string with each such character reference replaced by "!?!"
     */
    public static String cleanInvalidXmlChars(String xml_string) {
        // This matches only a single hex digit 1 to 8 after a lowercase x. For example "&#x3;"
        // becomes "!?!", while "&#x0B;", "&#x10;" and "&#X3;" are left as they are.
        String regex1 = "&#x[1-8];";
        String cleaned_xml_string = xml_string.replaceAll(regex1, "!?!");
        return cleaned_xml_string;
    } // cleanInvalidXmlChars


    /**
     * Given an XML string and a filepath, stores the XML into that file.
     * @param xml_string the XML to write
     * @param filepath the file to write to
     * @return true if the file was written, false on error
     */
    public static boolean writeXMLStringToFile(String xml_string, String filepath) {
        try{
            // Create file
            FileWriter fstream = new FileWriter(filepath);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(xml_string);
            //Close the output stream
            out.close();
            return true;
        } catch (Exception e){//Catch exception if any
            System.err.println("Error: " + e.getMessage());
            return false;
        }
    } // writeXMLStringToFile



    ////////////////
    //  IMAGES    //
    ////////////////

    public static boolean ms_ok_to_use_jaicodecs;

    /**
     * Set the ms_ok_to_use_jaicodecs flag, which indicates whether jaicodecs can be used
     * to read and write images.
     *
     * @param val the desired value of the ms_ok_to_use_jaicodecs flag
     */
    public static void setOKToUseJAICodecs(boolean val) {
        // The flag is static, so it is shared by every caller. It starts false, so the
        // filename-based saves and loadBufferedImage skip JAI until this is called with true.
        ms_ok_to_use_jaicodecs = val;
    } // setOKToUseJAICodecs

    public static BufferedImage loadBufferedImage(String filename) throws IOException {
        BufferedImage bimg = null;
        // Names ending in .jpg or .png skip ImageIO and go straight to the JAI or Toolkit paths
        // below. The test is on the lowercased name, so ".JPG" skips it too.
        if (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".png")) {
            // skip the try
        } else {
            try{
                bimg = ImageIO.read(new File(filename));
            } catch (Exception e) {
                // Only IOException is rethrown. Any other exception leaves bimg null and falls
                // through to the JAI and Toolkit attempts, as does ImageIO returning null for an
                // unknown format.
                if (e instanceof IOException) {
                    throw new IOException("Image " + filename + " could not be loaded");
                }
            } // end try and catch clause for basic loading
        } // end if jpg or png; else
        // JAI is tried only when the static flag has been set and haveJAI() holds.
        if (bimg == null && ms_ok_to_use_jaicodecs && haveJAI()) {
            bimg = JAICodecs.load(filename);
        }
        if (bimg == null) {
            try {
                Image image = Toolkit.getDefaultToolkit().createImage(filename);
                bimg = ImageUtils.extractBufferedImage(image);
            } catch (Exception e2) {
                throw new IOException("Image " + filename + " could not be loaded");
            }
        } // end if bimg is null

        return bimg;
    } // loadBufferedImage



    /**
     * Requests group 4 compression for TIFF files saved through the JAI codecs.
     * Group 4 compression only applies to images that have 1 bit per pixel, such as
     * scanned pages of text.
     */
    public static void setGroup4TiffCompressionOn() {
        // The value 4 selects group 4. It is held by JAICodecs and applies to later JAI TIFF
        // saves.
        JAICodecs.setTiffCompressionType(4);
    } // setGroup4TiffCompressionOn

    public static void saveAwtImage(OutputStream oStream, Image image, String file_type) {
        Util.saveAwtImage(oStream, image, file_type,false);
    }

    public static void saveAwtImage(OutputStream oStream, Image image, String file_type,boolean turn_white_transparent) {
        if (image != null) {
            // This overload does not consult ms_ok_to_use_jaicodecs. Without JAI it always throws,
            // and when JAICodecs.save returns false it returns with no fallback encoder tried.
            if(haveJAI()){
                if(JAICodecs.save(image, oStream, file_type,"",turn_white_transparent)){
                    return; // done with save, since JAI codecs code saved it
                }
            }
            else {
                throw new RuntimeException("Unknown file type in " + file_type + " in Util.saveAwtImage");
            }
        } else { // null image
            throw new RuntimeException("null image passed to Util.saveAwtImage");
        }// end null image test
    } // saveAwtImage
    /**
     * Saves the specified AWT image to the specified filename, choosing the encoding from
     * file_type.  Handles png, bmp, gif, jpg and pcx when the JAI codecs do not save it.
     */
    public static void saveAwtImage(String filename, Image image, String file_type) {
        Util.saveAwtImage(filename, image, file_type,false);
    }
    public static void saveAwtImage(String filename, Image image, String file_type,boolean turn_white_transparent) {
        if (image != null) {
            // The non-short-circuit & means haveJAI() is evaluated even when the flag is false.
            if (haveJAI() & ms_ok_to_use_jaicodecs) {
                if (JAICodecs.save(image, filename, file_type,turn_white_transparent)) {
                    return; // done with save, since JAI codecs code saved it
                }
            } // otherwise fall back to the encoders below
            // file_type is matched with endsWith, so it needs the dot: ".png" or "name.png" match,
            // but "png" alone does not. Only all-lowercase or all-uppercase extensions are
            // recognized.
            if (file_type.endsWith(".png") || file_type.endsWith(".PNG")) { // use PNG encoding
                PNGEncoder png = new PNGEncoder();
                png.setImage(image);
                png.setFilename(filename);
                png.triggerAction(); // write image
            } else if (file_type.endsWith(".bmp") || file_type.endsWith(".BMP")) {
                BMPEncoder bmp = new BMPEncoder();
                bmp.setImage(image);
                bmp.setFilename(filename);
                bmp.triggerAction();
            } else if (file_type.endsWith(".gif") || file_type.endsWith(".GIF")) {
                // quantize to 256 colors, keeping the original alpha, then write as GIF
                AlphaColorImage2 aci2_image = new AlphaColorImage2(image);
                if (turn_white_transparent) {
                    aci2_image.setWhitePixelsToTransparent();
                }
                // The copy is taken before quantizing so the alpha from before quantizing,
                // including any white made transparent just above, can be put back after
                // quantize(256) has reduced the colors.
                AlphaColorImage2 aci2_copy = new AlphaColorImage2(aci2_image);
                aci2_image.quantize(256);
                aci2_image.setAlphaAccordingToACI2(aci2_copy);
                ImageProducer producer = aci2_image.getJavaImage();
                Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);
                Util.writeNormalGIF(awt_image, filename);
            } else if (file_type.endsWith(".jpg") || file_type.endsWith(".JPG")) { // use JPG encoding
                JPGEncoder jpg = new JPGEncoder();
                jpg.setImage(image);
                jpg.setFilename(filename);
                // JPEG quality 75 is applied on both fallback paths.
                jpg.setQuality(75);
                jpg.triggerAction(); // write image
            } else if (file_type.endsWith(".pcx") || file_type.endsWith(".PCX")) { // use PCX encoding
                PCXEncoder pcx = new PCXEncoder();
                pcx.setImage(image);
                pcx.setMode(2);
                pcx.setFilename(filename);
                pcx.triggerAction(); // write image
            } else { // unrecognized file type
                // The message shows filename, although the branch was chosen from file_type.
                throw new RuntimeException("Unknown file type in " + filename + " in Util.saveAwtImage");
            } // end handle various filename extensions
        } else { // null image
            throw new RuntimeException("null image passed to Util.saveAwtImage");
        }// end null image test
    } // saveAwtImage

    public static void saveAwtImage(String filename, Image image) {
        // This defaults to dpm 0.0 and white turned transparent, unlike the three-argument String
        // overload, which passes false for transparency.
        saveAwtImage(filename,image,0.0, true);
    } // saveAwtImage

    public static void saveAwtImage(String filename, Image image, double dpm, boolean transparent_white) {
        if (image != null) {
            if (haveJAI() & ms_ok_to_use_jaicodecs) {
                if (JAICodecs.save(image, filename, dpm, transparent_white)) {
                    return; // done with save, since JAI codecs code saved it
                }
            } // otherwise fall back to the encoders below
            // Here the encoding is chosen from filename's own extension, with the same exact-case
            // rule as the file_type overload.
            if (filename.endsWith(".png") || filename.endsWith(".PNG")) { // use PNG encoding
                PNGEncoder png = new PNGEncoder();
                png.setImage(image);
                png.setFilename(filename);
                png.triggerAction(); // write image
            } else if (filename.endsWith(".bmp") || filename.endsWith(".BMP")) {
                BMPEncoder bmp = new BMPEncoder();
                bmp.setImage(image);
                bmp.setFilename(filename);
                bmp.triggerAction();
            } else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {
                AlphaColorImage2 aci2_image = new AlphaColorImage2(image);
                if (transparent_white) {
                    aci2_image.setWhitePixelsToTransparent();
                }
                // The copy is taken before quantizing so the alpha from before quantizing,
                // including any white made transparent just above, can be put back after
                // quantize(256) has reduced the colors.
                AlphaColorImage2 aci2_copy = new AlphaColorImage2(aci2_image);
                aci2_image.quantize(256);
                aci2_image.setAlphaAccordingToACI2(aci2_copy);
                ImageProducer producer = aci2_image.getJavaImage();
                Image awt_image = Toolkit.getDefaultToolkit().createImage(producer);
                Util.writeNormalGIF(awt_image, filename);
            } else if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) { // use JPG encoding
                JPGEncoder jpg = new JPGEncoder();
                jpg.setImage(image);
                jpg.setFilename(filename);
                jpg.setQuality(75);
                jpg.triggerAction(); // write image
            } else if (filename.endsWith(".pcx") || filename.endsWith(".PCX")) { // use PCX encoding
                PCXEncoder pcx = new PCXEncoder();
                pcx.setImage(image);
                pcx.setMode(2);
                pcx.setFilename(filename);
                pcx.triggerAction(); // write image
            } else { // unrecognized file type
                throw new RuntimeException("Unknown file type in " + filename + " in Util.saveAwtImage");
            } // end handle various filename extensions
        } else { // null image
            throw new RuntimeException("null image passed to Util.saveAwtImage");
        }// end null image test
    } // saveAwtImage


    //////////////
    //  BIT NAMES
    //////////////

    /**
     * Input a bit mask and a listing of names; return a listing of the strings associated with the bits in the mask.
     * @param l_mask A long containing a bit string to be queried
     * @param strings the names, one per bit, starting with the lowest bit
     * @return the names whose bits are set in the mask
     */
    public static String[] extractNames(long l_mask, String[] strings) {
        int i_size = 0;
        long l_walker = 1L;
        int i;
        // The count stops at 64 because a long holds 64 bits; names past the 64th are never
        // returned. For example, mask 5 (binary 101) with {"a","b","c"} gives {"a","c"}.
        for (i = 0; (i < strings.length) && (i < 64); i++) {
            if ((l_walker & l_mask) != 0L) {
                i_size++;
            }
            l_walker <<= 1;
        }
        // The first pass only counts set bits so the result array is sized exactly; both passes
        // must use the same bounds or the second overruns it.
        String[] str_return = new String[i_size];
        int i_returnIndex = 0;
        l_walker = 1;
        for (i = 0; (i < strings.length) && (i < 64); i++) {
            if ((l_walker & l_mask) != 0L) {
                str_return[i_returnIndex] = strings[i];
                i_returnIndex++;
            }
            l_walker <<= 1;
        }
        return str_return;
    } // extractNames


    //////////////
    // BITMAPS  //
    //////////////

    public static Bitmap timeLoadImageReturnBitmap(String filename) {
        // This is wall-clock milliseconds, so it includes any file I/O and decoding time.
        long start_time = System.currentTimeMillis();
        Bitmap bitmap = loadImageReturnBitmap(filename);
        long stop_time = System.currentTimeMillis();
        DebugOutput.println(" time: " + (stop_time - start_time));
        return bitmap;
    } // timeLoadImageReturnBitmap

    public static Bitmap loadImageReturnBitmap(String str_filename) {
        Image awtImage = loadAwtImage(str_filename);
        return awtImageToBitmap(awtImage);
    } // loadImageReturnBitmap

    public static Bitmap awtImageToBitmap(Image awtImage) {
        // A null image gives a null Bitmap, so a failed loadAwtImage in loadImageReturnBitmap
        // passes null through.
        if (awtImage == null) {
            return null;
        }
        Bitmap bitmap;
        byte image_format = Bitmap.determineAwtImageFormat(awtImage);
        // Any format other than 0 goes through AlphaColorImage2. Only in that branch can the
        // processing type be set to 2.
        if (image_format == 0) {
            bitmap = new Bitmap(awtImage, 0.0F, 0.0F);
        }
        else { // needs color or tricolor image to hold Alpha
            AlphaColorImage2 acimage;
            if (awtImage instanceof BufferedImage) {
                acimage = new AlphaColorImage2((BufferedImage) awtImage);
            } else {
                acimage = new AlphaColorImage2(awtImage);
            }
            bitmap = new Bitmap(acimage, 0.0F, 0.0F);
            if (acimage.containsTransparentPixel()) { // set to processing type 2
                bitmap.setImageProcessingType(2);
            }
        }
        return bitmap;
    } // awtImageToBitmap


    //////////////////////////
    //  READABLE FILE TEST  //
    //////////////////////////

    public static boolean readableFileExists(String str_filename) {
        File aFile = new File(str_filename);
        if (aFile.exists() && aFile.isFile() && aFile.canRead()) {
            return true;
        } else {
            return false;
        } // end if file exists, is a file & can be read
    } // readableFileExists


    /**
     * If the specified filename exists and represents a file (rather than a folder),
     * regardless of whether the file can be read, this method returns true; otherwise,
     * it returns false.
     *
     * @param str_filename the filepath of the file
     * @return true if the file exists, false otherwise.
     */
    public static boolean fileExists(String str_filename) {
        File aFile = new File(str_filename);
        if (aFile.exists() && aFile.isFile()) {
            return true;
        } else {
            return false;
        } // end if file exists & is a file
    } // fileExists


    /**
     * If a directory of the given name exists, and the current process can write to it,
     * true is returned; otherwise, false.
     *
     * @param str_filename  The filepath to the directory in question.
     * @return  true if the directory exists and is writeable; false otherwise.
     */
    public static boolean writeableDirExists(String str_filename) {
        File aFile = new File(str_filename);
        // The test is !isFile() rather than isDirectory(), so anything that exists and is not a
        // regular file passes.
        if (aFile.exists() && (! aFile.isFile()) && aFile.canWrite()) {
            return true;
        } else {
            return false;
        } // end if dir exists & can be written to
    } // writeableDirExists


    /**
     * If a directory of the given name exists, and the current process can read from it,
     * true is returned; otherwise, false.  This method also returns false if the specified
     * path is not to a directory but to a file.
     *
     * @param str_filename  The filepath to the directory in question.
     * @return  true if the directory exists and is readable; false otherwise.
     */
    public static boolean readableDirExists(String str_filename) {
        File aFile = new File(str_filename);
        // The test is !isFile() rather than isDirectory(), so anything that exists and is not a
        // regular file passes.
        if (aFile.exists() && (! aFile.isFile()) && aFile.canRead()) {
            return true;
        } else {
            return false;
        } // end if dir exists & can be read
    } // readableDirExists



    /**
     * If a file of the given name exists and writing to it is permitted, the file is deleted
     * and true is returned; otherwise false is returned.
     *
     * @param str_filename The filepath to the file in question.
     * @return true if the file exists and is writeable
     */
    public static boolean deleteFile(String str_filename) {
        File aFile = new File(str_filename);
        // True is returned once these checks pass; the boolean from delete() is not consulted.
        if (aFile.exists() && aFile.isFile() && aFile.canWrite()) {
            aFile.delete();
            return true;
        } else {
            return false;
        } // end if file exists, is a file & can be written to
    } // deleteFile


} // Util class
