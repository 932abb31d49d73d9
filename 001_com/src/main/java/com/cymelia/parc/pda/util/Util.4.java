package com.cymelia.parc.pda.util;

import com.iba.imageconversion.BMPDecoder;
import com.iba.imageconversion.GIFDecoder;
import com.iba.imageconversion.JPGDecoder;
import com.iba.imageconversion.PCXDecoder;
import com.iba.imageconversion.PNGDecoder;
import com.objectspace.jgl.DList;
import com.objectspace.jgl.Stack;
import com.cymelia.parc.pda.geometry.Bitmap;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers only. Being abstract, the class itself cannot be instantiated.
 */
public abstract class Util {

    public static int m_max_date_pattern_length;
    // each entry: name, pattern length, regex, then year start/end, month start/end, day start/end offsets
    public static String[][] m_date_regex_spec_list;

    /**
     * Indexed by pattern length. A slot stays null when no pattern has that length.
     */
    public static ArrayList<ArrayList<String>> m_date_pattern_length_pattern_name_al;
    public static HashMap<String, String> m_pattern_name_regex_hm;
    public static HashMap<String, int[]> m_pattern_name_ymd_indices_hm;


    public static void constructPatternNameRegexpHashMap() {
        m_pattern_name_regex_hm         = new HashMap<String,String> ();
        m_pattern_name_ymd_indices_hm   = new HashMap<String,int[]>  ();
        m_date_pattern_length_pattern_name_al = new ArrayList<ArrayList<String>>();

        // add as many null elements as necessary.
        for (int i = 0;  i <= m_max_date_pattern_length;  i ++) {
            m_date_pattern_length_pattern_name_al.add(null);
        }


        for (int i = 0;  i < m_date_regex_spec_list.length;  i ++) {
            String[] name_pattern_spec = m_date_regex_spec_list[i];
            String   pattern_name      = name_pattern_spec[0];
            int      pattern_length    = Integer.parseInt(name_pattern_spec[1]);
            String   regex             = name_pattern_spec[2];

            // pattern_length must be at most m_max_date_pattern_length, or this get throws
            // IndexOutOfBoundsException.
            ArrayList<String> pattern_per_length_al = m_date_pattern_length_pattern_name_al.get(pattern_length);
            if (pattern_per_length_al == null) {
                pattern_per_length_al = new ArrayList<String> ();
                m_date_pattern_length_pattern_name_al.set(pattern_length, pattern_per_length_al);
            }
            pattern_per_length_al.add(pattern_name);

            m_pattern_name_regex_hm.put(pattern_name, regex);

            // These six values are offsets from the start of a match, in the order year start/end,
            // month start/end, day start/end. Ends are inclusive: a four-digit year at the start
            // of the match has offsets 0 and 3.
            int[] ymd_index_array = new int[6];
            ymd_index_array[0] = Integer.parseInt(name_pattern_spec[3]) ;
            ymd_index_array[1] = Integer.parseInt(name_pattern_spec[4]) ;
            ymd_index_array[2] = Integer.parseInt(name_pattern_spec[5]) ;
            ymd_index_array[3] = Integer.parseInt(name_pattern_spec[6]) ;
            ymd_index_array[4] = Integer.parseInt(name_pattern_spec[7]) ;
            ymd_index_array[5] = Integer.parseInt(name_pattern_spec[8]) ;
            m_pattern_name_ymd_indices_hm.put(pattern_name, ymd_index_array);
        }
    }


    public static void printDatesFoundInString(String text_string) {
        ArrayList<String[]> match_string_arrays = findDatesInString(text_string);
        for (int i = 0;  i < match_string_arrays.size();  i ++) {
            String[] match_string_array = match_string_arrays.get(i);
            DebugOutput.println(match_string_array[0] + " y:" + match_string_array[1] + " m:" + match_string_array[2] + " d:" + match_string_array[3]);
        }
    }

    /**
     * One { text, year, month, day } array per match, in the order findIndicesOfDateInString
     * returns them.
     */
    public static ArrayList<String[]> findDatesInString(String text_string) {
        ArrayList<String[]> match_string_arrays = new ArrayList<String[]> ();
        ArrayList<int[]> indices_of_dates = findIndicesOfDateInString(text_string);
        Iterator<int[]> indices_iterator = indices_of_dates.iterator();
        while (indices_iterator.hasNext()) {
            int[] indices = indices_iterator.next();
            String[] match_string_array = extractMatchStringDescription(text_string, indices);
            match_string_arrays.add(match_string_array);
        }
        return match_string_arrays;
    }

    // returns { whole date string, year, month, day }
    public static String[] extractMatchStringDescription(String text_string, int[] date_indices) {
        int date_start = date_indices[0];
        int date_end   = date_indices[1];
        int ys = date_indices[2];
        int ye = date_indices[3];
        int ms = date_indices[4];
        int me = date_indices[5];
        int ds = date_indices[6];
        int de = date_indices[7];
        // Every end index is inclusive, hence the + 1 on each substring.
        String date_string = text_string.substring(date_start, date_end + 1);
        String year_str    = text_string.substring(ys, ye + 1);
        // A two-character year is widened using the last two digits of the current year as the
        // pivot. If the current year is 2024, "24" becomes 2024 but "25" becomes 1925.
        if (ye - ys == 1) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int decade = year % 100;
            int year_str_year = Integer.parseInt(year_str);
            if (decade >= year_str_year) {
                year = 2000 + year_str_year;
            }
            else {
                year = 1900 + year_str_year;
            }

            year_str = new String(year + "");
        }
        String month_str   = text_string.substring(ms, me + 1);
        // A one-character month or day is padded, so "3" becomes "03". Dates found by different
        // patterns then compare equal as strings.
        if (ms == me) month_str = "0" + month_str;
        String day_str     = text_string.substring(ds, de + 1);
        if (ds == de) day_str   = "0" + day_str;
        String[] match_string_array = new String[4];
        match_string_array[0] = date_string;
        match_string_array[1] = year_str;
        match_string_array[2] = month_str;
        match_string_array[3] = day_str;
        return match_string_array;
    }

    public static ArrayList<int[]> findIndicesOfDateInString(String string) {
        ArrayList<int[]> ret_array_list = new ArrayList<int[]> ();
        int len = string.length();
        // The tables are built on first use. m_date_regex_spec_list and m_max_date_pattern_length
        // must already be set at that point.
        if (m_pattern_name_regex_hm == null) {
            constructPatternNameRegexpHashMap();
        }
        // No position or length stops the search after a match. Every pattern that matches at
        // every start is returned, so results can overlap and one position can give several
        // entries. Longest-first only fixes their order within a position.
        for (int pos_i = 0;  pos_i < len;  pos_i ++) {
            // try the longest patterns first
            for (int pattern_length = m_date_pattern_length_pattern_name_al.size() - 1;  pattern_length >= 0;  pattern_length --) {
                if (pos_i + pattern_length <= len) {
                    String substring = string.substring(pos_i, pos_i + pattern_length);
                    ArrayList<String> pattern_name_al = m_date_pattern_length_pattern_name_al.get(pattern_length);
                    if (pattern_name_al != null) {
                        Iterator<String> pattern_name_iterator = pattern_name_al.iterator();
                        while (pattern_name_iterator.hasNext()) {
                            String pattern_name = pattern_name_iterator.next();
                            String regexp = m_pattern_name_regex_hm.get(pattern_name);
                            // String.matches needs the whole fixed-length substring to match the
                            // regex, not just a part of it.
                            if (substring.matches(regexp)) {
                                int[] ymd_index_array = m_pattern_name_ymd_indices_hm.get(pattern_name);
                                int[] ret_array = new int[8];
                                ret_array[0] = pos_i; // beginning of whole parse
                                ret_array[1] = pos_i + pattern_length - 1; // end of whole parse
                                ret_array[2] = pos_i + ymd_index_array[0];
                                ret_array[3] = pos_i + ymd_index_array[1];
                                ret_array[4] = pos_i + ymd_index_array[2];
                                ret_array[5] = pos_i + ymd_index_array[3];
                                ret_array[6] = pos_i + ymd_index_array[4];
                                ret_array[7] = pos_i + ymd_index_array[5]; // end of day part
                                ret_array_list.add(ret_array);
                            }
                        }
                    }
                }
            }
        }
        return ret_array_list;
    }


    public static boolean doDateSubstringIndicesMatchDate(String text_string_1, int[] date_snip_1,
                                                          String text_string_2, int[] date_snip_2) {
        String[] snip1_data = extractMatchStringDescription(text_string_1, date_snip_1);
        String[] snip2_data = extractMatchStringDescription(text_string_2, date_snip_2);

        // compare year, month and day
        for (int i = 1;  i < 4;  i ++) {
            if (! snip1_data[i].equals(snip2_data[i])) {
                return false;
            }
        }

        return true;
    }


    public static int findFirstIndexOfDateInString(String string) {
        int len = string.length();
        if (m_pattern_name_regex_hm == null) {
            constructPatternNameRegexpHashMap();
        }
        for (int pos_i = 0;  pos_i < len;  pos_i ++) {
            // pattern lengths from 4 upwards
            for (int pattern_length = 4;  pattern_length < m_date_pattern_length_pattern_name_al.size();  pattern_length ++) {
                if (pos_i + pattern_length <= len) {
                    String substring = string.substring(pos_i, pos_i + pattern_length);
                    ArrayList<String> pattern_name_al = m_date_pattern_length_pattern_name_al.get(pattern_length);
                    if (pattern_name_al != null) {
                        Iterator<String> pattern_name_iterator = pattern_name_al.iterator();
                        while (pattern_name_iterator.hasNext()) {
                            String pattern_name = pattern_name_iterator.next();
                            String regexp = m_pattern_name_regex_hm.get(pattern_name);
                            if (substring.matches(regexp)) {
                                return pos_i;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }



    public static void printRawList(DList list) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Enumeration iterator = list.elements();
        DebugOutput.println(" " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasMoreElements())  {
            DebugOutput.print(" " + iterator.nextElement().toString());
            // A line break is written after every 10 elements.
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(DList list, String intro_string) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Enumeration iterator = list.elements();
        DebugOutput.println(intro_string + " : " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasMoreElements())  {
            DebugOutput.print(" " + iterator.nextElement().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(List list, String intro_string) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Iterator iterator = list.iterator();
        DebugOutput.println(intro_string + " : " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(List list) {
        int cnt = 1;
        if (list == null) {
            DebugOutput.println (" ( list is null )");
            return;
        }
        Iterator iterator = list.iterator();
        DebugOutput.println(" " + list.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }



    public static void printRawList(Collection collection, String intro_string) {
        int cnt = 1;
        if (collection == null) {
            DebugOutput.println (" ( collection is null )");
            return;
        }
        Iterator iterator = collection.iterator();
        DebugOutput.println(intro_string + " : " + collection.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }

    public static void printRawList(Collection collection) {
        int cnt = 1;
        if (collection == null) {
            DebugOutput.println (" ( collection is null )");
            return;
        }
        Iterator iterator = collection.iterator();
        DebugOutput.println(" " + collection.size() + " elements:");
        System.out.flush();
        while (iterator.hasNext())  {
            DebugOutput.print(" " + iterator.next().toString());
            if ((cnt++) % 10 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }


    public static void printRawStack(Stack stack) {
        int cnt = 1;
        if (stack == null) {
            DebugOutput.println (" ( stack is null )");
            return;
        }
        Enumeration iterator = stack.elements();
        DebugOutput.println(" " + stack.size() + " elements:");
        System.out.flush();
        while (iterator.hasMoreElements())  {
            DebugOutput.print(" " + iterator.nextElement().toString());
            // A stack breaks its lines after every 20 elements, not 10.
            if ((cnt++) % 20 == 0) DebugOutput.print("\n");
        }
        DebugOutput.print("\n");
    }


    /**
     * Appends in enumeration order. The existing contents of lst are kept.
     */
    public static void add(DList lst,DList elems) {
    	Enumeration enumerator=elems.elements();
    	while (enumerator.hasMoreElements()) lst.add(enumerator.nextElement());
    }

    public static void add(DList lst, Object[] elems) {
    	int n=elems.length;
    	for(int i=0;i<n;i++) lst.add(elems[i]);
    }

    public static void add(Vector lst,DList elems) {
    	Enumeration enumerator=elems.elements();
    	while (enumerator.hasMoreElements()) lst.addElement(enumerator.nextElement());
    }

    public static void add(Vector lst, Object[] elems) {
    	int n=elems.length;
    	for(int i=0;i<n;i++) lst.addElement(elems[i]);
    }

    /**
     * Same result as vectorToDList, element order preserved.
     */
    public static DList vectorToList(Vector vector) {
        return vectorToDList(vector);
    }

    public static DList vectorToDList(Vector vector) {
        DList list = new DList();
        for (int i = 0;  i < vector.size(); i ++) {
            list.add(vector.elementAt(i));
        }
        return list;
    }



    public static Vector dlistToVector(DList list) {
        Vector vec= new Vector();
        int len =list.size();
        for (int i=0;i<len;i++){
            vec.addElement(list.at(i));
        }
        return vec;
    }


    public static Vector dlist2vector(DList lst) {
        Vector vec= new Vector();
        int len =lst.size();
        for (int i=0;i<len;i++){
            vec.addElement(lst.at(i));
        }
        return vec;
    }



    // convert radians to degrees in the range zero to 360
    public static double radiansToDegrees(double d_radians) {
        // IEEEremainder gives a value in [-180, 180], and shifting negatives by 360 brings the
        // result into [0, 360). For example, -PI/2 gives -90, which becomes 270.
        double d_degrees = Math.IEEEremainder(Math.toDegrees(d_radians), 360.0);
        if (d_degrees < 0.0) {
            d_degrees += 360.0;
        }
        return d_degrees;
    }


    /**
     * An interrupt only ends the sleep early. It is not passed on, and Thread.sleep has already
     * cleared the thread's interrupt status.
     */
    public static void sleep(long l_msec) {
        try {
            Thread.sleep(l_msec);
        }
        catch (InterruptedException iex) {
        }
    }


    public static Image CopyAwtImage(Image img,
                                     int i_width, int i_height) {
        return CopyAwtImage(img, 0, 0, i_width, i_height);
    }


    public static Image CopyAwtImage(Image img,
                                     int i_ulx, int i_uly,
                                     int i_width, int i_height) {

        // make an array of ints to hold the pixel values
        int[]          i_pixels = new int[i_width * i_height];

        // make a pixel gatherer
        PixelGrabber   grabber  = new PixelGrabber(img, i_ulx, i_uly,
                                                   i_width, i_height,
                                                   i_pixels, 0, i_width);

        // gather image pixels
        try {
            grabber.grabPixels();
        } catch (InterruptedException e) {
            DebugOutput.println("interrupted waiting for pixels!");
            // Returns null on interrupt or when the grab ends with ABORT. Callers must handle a
            // null image.
            return null;
        }
        if ((grabber.status() & ImageObserver.ABORT) != 0) {
            DebugOutput.println ("image fetch aborted or errored");
            return null;
        }

        // create new image from pixel array
        MemoryImageSource miSource = new MemoryImageSource(i_width, i_height,
                                                            ColorModel.getRGBdefault(), // default color model
                                                            i_pixels, 0,                // pixel array
                                                            i_width);                   // scan line stride

        // create an awt Image from it
        Image imgReturn = Toolkit.getDefaultToolkit().createImage(miSource);

        // make new image tracker
        MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
        tracker.addImage(imgReturn, 0); // track our offscreen image

        // wait for new image to be gathered
        try {
            // If this wait is interrupted, the image is still returned, possibly before it is
            // fully built.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }
        return imgReturn;
    }


    public static Image loadAwtImage(String filename) {
        Image image = null;   // must stay null if we don't have built-in support for this type.

        File file = new File(filename);
        if (! file.exists()) {
            DebugOutput.println("Util.loadAwtImage: " + filename + " does not exist");
            return null;
        }

        // if this throws an exception, image stays null and the subsequent loaders are tried
        try {
            image = loadBufferedImage(filename);
        }
        catch (Exception e) {
            DebugOutput.println("error calling loadBufferedImage(" + filename + ")");
            image = null;
        }

        if (image != null) {
            return image;
        }

        if (Util.haveJAI()) {
            image = JAICodecs.load(filename);
            if (image != null) {
                return image;
            }
        }

        try {
            // Suffixes match only in all-lower or all-upper case, so ".Bmp" finds no decoder.
            // ".jpeg" and ".tiff" have no branch here either. With no matching branch the result
            // is null.
            if (filename.endsWith(".bmp") || filename.endsWith(".BMP")) {
                BMPDecoder bmp = new BMPDecoder();
                bmp.setFilename(filename);
                bmp.triggerAction();
                image = bmp.getImage();
            }
            else if (filename.endsWith(".pcx") ||
                     filename.endsWith(".PCX")) {
                PCXDecoder pcx = new PCXDecoder();
                pcx.setFilename(filename);
                pcx.triggerAction();
                image = pcx.getImage();
            }
            else if (filename.endsWith(".png") || filename.endsWith(".PNG")) {
                PNGDecoder png = new PNGDecoder();
                png.setFilename(filename);
                png.triggerAction();
                image = png.getImage();
            }
            else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {
                GIFDecoder gif = new GIFDecoder();
                gif.setFilename(filename);
                gif.triggerAction();
                image = gif.getImage();
            }
            else if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) {
                JPGDecoder jpg = new JPGDecoder();
                jpg.setFilename(filename);
                jpg.triggerAction();
                image = jpg.getImage();
            }
            else if (filename.endsWith(".tif") || filename.endsWith(".TIF")) {
                image = readTiffImageFromFile(filename);
            }

            // make sure it is loaded completely before returning
            if (image != null ) {
                MediaTracker tracker = new MediaTracker(Bitmap.getDummyComponent());
                tracker.addImage(image, 0);
                try {
                    tracker.waitForID(0);
                }
	            catch (InterruptedException e) {
                }
            }
            return image;

        }
        catch (Exception e) {
            // Any exception from a suffix decoder or the TIFF reader is reported and turned into a
            // null return.
            DebugOutput.println("Warning: Got " + e + "During Util.loadAwtImage");
            return null;
        }
    }


    public static boolean stringHasImageSuffix(String filename) {
        if (filename.endsWith(".png")  || filename.endsWith(".PNG") ||
            filename.endsWith(".jpg")  || filename.endsWith(".JPG") ||
            filename.endsWith(".jpeg") || filename.endsWith(".JPEG") ||
            filename.endsWith(".gif")  || filename.endsWith(".GIF") ||
            filename.endsWith(".tif")  || filename.endsWith(".TIF") ||
            filename.endsWith(".tiff") || filename.endsWith(".TIFF")) {
            return true;
        }
        return false;
    }

    public static boolean stringHasNumericExtension(String filename) {
        // With no dot, lastIndexOf gives -1 and the whole name is parsed, so "123" counts as
        // numeric. parseInt also accepts a sign, so "a.-5" is true. "a." gives an empty extension
        // and is false.
        int dot_index = filename.lastIndexOf(".");
        String extension = filename.substring(dot_index + 1);
        try {
            Integer.parseInt(extension);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }


    public static boolean stringHasExtension(String filename, String ext) {
        int dot_index = filename.lastIndexOf(".");
        if (dot_index < 0) {
            return false;
        }
        // The extension keeps its dot, so ext must include it, for example ".png". The comparison
        // is case-sensitive.
        String extension = filename.substring(dot_index);
        if (extension.equals(ext)) {
            return true;
        }
        return false;
    }



    public static String[] m_image_filename_extensions;

    /**
     * Strips at the first entry of m_image_filename_extensions, in array order, that occurs
     * anywhere after position 0, not only at the end. "photo.png" with ".png" gives "photo". A
     * name that is only the extension is returned unchanged.
     */
    public static String stripImageFilenameExtension(String filename_with_extension) {
        for (int ext_i = 0;  ext_i < m_image_filename_extensions.length;  ext_i ++) {
            String extension = m_image_filename_extensions[ext_i];

            int index = filename_with_extension.lastIndexOf(extension);
            if (index > 0) {
                String stripped_filename = filename_with_extension.substring(0, index);
                return stripped_filename;
            }
        }
        return filename_with_extension;
    }


}
