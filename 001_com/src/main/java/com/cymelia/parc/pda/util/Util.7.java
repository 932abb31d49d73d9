package com.cymelia.parc.pda.util;
import com.cymelia.parc.pda.ppd.IPPDRoot;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import lizard.tiff.Tiff;

import net.jmge.gif.Gif89EncoderPPD;

/**
 * Assorted utility methods.
 */
public abstract class Util
{
    private static final class IdSorter implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            int i_id1 = ((PPDRoot) o1).getId();
            int i_id2 = ((PPDRoot) o2).getId();
            // Ids are compared rather than subtracted, so ids of opposite sign with a large gap
            // cannot overflow and reverse the order. The sort is ascending by id. Arguments that
            // are not PPDRoot throw ClassCastException.
            return ((i_id1 == i_id2) ? 0 :
                    (i_id1 < i_id2) ? -1 : 1);
        }
    }

    /**
     *
     * Returns the first PPDRoot in a Collection whose Id string contains the
     * given target string.
     */
    public static IPPDRoot getObjectWithID(Collection<IPPDRoot> collection,
                                           String target_string)
    {
        Iterator<IPPDRoot> ippdroot_iterator = collection.iterator();

        while (ippdroot_iterator.hasNext()) {
            IPPDRoot ippdroot = ippdroot_iterator.next();

            String id_string = ippdroot.getIdString();

            // This is a substring match, not equality, and the first match in iteration order
            // wins. For example, target "12" matches an id string "112". An empty target matches
            // the first element. Null is returned when nothing matches or the collection is empty.
            if (id_string.indexOf(target_string) >= 0) {
                return ippdroot;
            }
        }
        return null;
    }

    /**
     * Prints an ASCII string which may contain newline characters to a
     * PrintWriter so that it can be a part of an HTML document.
     */
    public static void pourStringIntoPrintWriterAsHtml(String text_string,
                                                       PrintWriter html_pw)
    {
        int string_length = text_string.length();

        int substring_start = 0;
        // Each line is printed with "<br>" appended. A trailing newline adds no extra line, but
        // consecutive newlines give a bare "<br>". For example, "a\n\nb" prints "a<br>", "<br>",
        // "b<br>". An empty string prints nothing.
        while (substring_start < string_length) {
            int substring_end = text_string.indexOf('\n', substring_start);

            if (substring_end < 0) {
                substring_end = string_length;
            }

            String substring = text_string.substring(substring_start,
                                                     substring_end);

            String html_string =
                    new String(new StringBuilder(substring)
                                       .append("<br>")
                    );
            html_pw.println(html_string);

            substring_start = substring_end + 1;
        }
    }

    // --- Font helpers-------------------------------------------------------

    public static String mapFontNameForHtml(String scanscribe_font_name)
    {
        // Names are compared exactly, so case matters. Any unlisted name falls back to
        // "TimesRoman".
        if (scanscribe_font_name.equals("Dialog")) {
            return "Helvetica";
        }
        if (scanscribe_font_name.equals("SansSerif")) {
            return "Helvetica";
        }
        if (scanscribe_font_name.equals("Helvetica")) {
            return "Helvetica";
        }
        if (scanscribe_font_name.equals("Serif")) {
            return "TimesRoman";
        }
        if (scanscribe_font_name.equals("TimesRoman")) {
            return "TimesRoman";
        }
        if (scanscribe_font_name.equals("DialogInput")) {
            return "Courier";
        }
        if (scanscribe_font_name.equals("Monospaced")) {
            return "Courier";
        }
        if (scanscribe_font_name.equals("Courier")) {
            return "Courier";
        }

        return "TimesRoman";
    }


    // --- Write an image as a GIF file ---------------------------------------

    public static void writeNormalGIF(Image img, String pathname)
    {
        try {
            File output_file = new File(pathname);
            FileOutputStream file_output_stream =
                    new FileOutputStream(output_file);

            // Only frame 0 is configured, as non-interlaced. Any failure is logged and not
            // rethrown, so callers cannot tell success from failure.
            Gif89EncoderPPD gifenc = new Gif89EncoderPPD(img);
            gifenc.setComments("ScanScribe gif output");
            gifenc.getFrameAt(0).setInterlaced(false);
            gifenc.encode(file_output_stream);

            file_output_stream.close();
        }
        catch (Exception e) {
            DebugOutput.println("Unable to write gif file to " +
                               pathname + ":  "
                    + e.getMessage());
        }
    }


    // --- read a tiff --------------
    public static Image readTiffImageFromFile(String filename)
    {
        Image image = null;
        FileInputStream file_input_stream;
        try {
            file_input_stream = new FileInputStream(filename);
        }
        catch (Exception e) {
            DebugOutput.println("Unable to open file " +
                               filename +
                               " exception: "
                    + e.getMessage());
            return null;
        }

        // read the file into a Tiff object
        Tiff tiff = new Tiff();
        try {
            // A read failure is only logged, and the page count is still checked afterwards. The
            // caller receives null rather than an exception.
            tiff.readInputStream(file_input_stream);
        }
        catch (Exception e) {
            DebugOutput.println("error reading FileInputStream for filename: " +
                               filename + " exception: "
                    + e.getMessage());
        }

        int page_count = tiff.getPageCount();
        if (page_count < 1) {
            DebugOutput.println("opened tiff image " + filename +
                               " but found page count " + page_count);
        }
        else {
            // Only the first page is returned. Null is returned when the file cannot be opened or
            // no pages were found.
            image = tiff.getImage(0);
        }

        return image;
    }

    public void intToColor(int int_value)
    {
        int a, r, g, b;

        a = (int_value & 0xff000000) >> 24;
        r = (int_value & 0x00ff0000) >> 16;
        g = (int_value & 0x0000ff00) >> 8;
        b = int_value & 0x000000ff;

        DebugOutput.println("a: " + a + " r: " + r + " g: " + g + " b: " + b);
    }

    //--- Platform and user information -------------------------------------------------------------------

    public static int sm_i_user;
    public static String sm_str_javaVersion;
    public static int sm_i_javaMajorVersion;
    public static int sm_i_javaMinorVersion;

    public static int getUserNumber()
    {
        // Maps the login name, ignoring case, to a small user number. The numbers do not follow
        // the order of the checks, and any other name gives 0.
        String str_userName = System.getProperty("user.name");

        if (str_userName.equalsIgnoreCase("Abbott")) {
            return 1;
        }
        if (str_userName.equalsIgnoreCase("Brennan")) {
            return 2;
        }
        if (str_userName.equalsIgnoreCase("Corwin")) {
            return 5;
        }
        if (str_userName.equalsIgnoreCase("Delacroix")) {
            return 3;
        }
        if (str_userName.equalsIgnoreCase("Easton")) {
            return 4;
        }

        return 0;   // some other (unknown) user
    }

    public static boolean isUserFleet()
    {
        // The isUser methods read sm_i_user, not the login name, so they reflect whatever number
        // was stored there.
        if (sm_i_user == 1) {
            return true;
        }
        return false;
    }

    public static boolean isUserLank()
    {
        if (sm_i_user == 5) {
            return true;
        }
        return false;
    }

    public static boolean isUserLarner()
    {
        if (sm_i_user == 2) {
            return true;
        }
        return false;
    }

    public static boolean isUserMahoney()
    {
        if (sm_i_user == 3) {
            return true;
        }
        return false;
    }

    public static boolean isUserSaund()
    {
        if (sm_i_user == 4) {
            return true;
        }
        return false;
    }

    public static boolean isUserOther()
    {
        if (sm_i_user == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the string for Java's version.
     */
    public static String getJavaVersion()
    {
        return sm_str_javaVersion;
    }

    /**
     * Returns true if Java's version is as specified.
     */
    public static boolean isJavaVersion(String str_version)
    {
        // This is a prefix test, so "1.4" matches both "1.4.0" and "1.4.2".
        return sm_str_javaVersion.startsWith(str_version);
    }

    public static boolean isJavaVersionAtLeast14()
    {
        if ((sm_i_javaMajorVersion >= 1) && (sm_i_javaMinorVersion >= 4)) {
            return true;
        }
        return false;
    }

    /**
     * Returns Java's major version number.
     */
    public static int getJavaMajorVersion()
    {
        String str_javaVersion = System.getProperty("java.version");
        // This returns the text before the first period as a number. For example, "1.4.2" gives 1.
        // The call throws if the version has no period.
        return Integer.decode(str_javaVersion.substring(0,
                                                        str_javaVersion.indexOf('.')));
    }

    /**
     * Returns Java's minor version number.
     */
    public static int getJavaMinorVersion()
    {
        String str_javaVersion = System.getProperty("java.version");

        // This returns the text between the first and second periods. For example, "1.4.2" gives
        // 4. The call throws unless the version has at least two periods.
        int i_firstPeriodPlusOne = str_javaVersion.indexOf('.') + 1;
        return Integer.decode(str_javaVersion.substring(i_firstPeriodPlusOne,
                                                        str_javaVersion.indexOf('.',
                                                                                i_firstPeriodPlusOne)));
    }

    //--- Thread priority-------------------------------------------------

    public static boolean m_can_set_thread_priority;


    public static void setCanSetThreadPriority(boolean val)
    {
        m_can_set_thread_priority = false;
    }


    /**
     * maxOutThisThreadPriority
     * <p/>
     * Typically this is called at the start of a lengthy function as in:<br>
     * <br>
     * int orig_priority = Util.maxOutThisThreadPriority();<br>
     * <i>... do lengthy work ...</i><br>
     * Util.setThisThreadPriority(orig_priority);<br>
     * <br>
     * The current Thread's Priority is looked up and saved.<br>
     * If priorities may be set, the current Thread is changed to the max priority of its ThreadGroup.<br>
     * Return the original priority  value so it can be restored<br>
     */
    public static int maxOutThisThreadPriority()
    {
        Thread thisThread = Thread.currentThread();

        // The prior priority is returned even when priorities may not be set, so the restore call
        // pairs with this one either way.
        int i_currentPriority = thisThread.getPriority();

        if (m_can_set_thread_priority) {
            int i_maxPriority = thisThread.getThreadGroup().getMaxPriority();

            thisThread.setPriority(i_maxPriority);
        }
        return i_currentPriority;
    }

    /**
     * Sets the current Thread's priority to the specified level.  This is usually used in conjunction with
     * maxOutThisThreadPriority(), which boosts a Thread's priority to the max for the ThreadGroup it belongs to, and
     * subsequently used to restore the original priority.
     */
    public static void setThisThreadPriority(int i_priority)
    {
        if (m_can_set_thread_priority) {
            Thread.currentThread().setPriority(i_priority);
        }
    }


    // --- Make distinctive Colors ---------------------------

    public static Color[] getDistinctColors(int i_n)
    {
        float f_hue = 0.0f;
        // Hues are spaced evenly over the colour wheel at full saturation and brightness. For
        // example, i_n = 4 gives hues 0, 0.25, 0.5 and 0.75. With i_n = 0 the increment is
        // infinite but the loop never runs, so an empty array is returned.
        float f_hueInc = 1.0f / i_n;
        Color[] col_return = new Color[i_n];
        for (int i = 0; i < i_n; i++) {
            col_return[i] = Color.getHSBColor(f_hue, 1.0f, 1.0f);
            f_hue += f_hueInc;
        }
        return col_return;
    }


    static public boolean withinEpsilon(int i_value, int i_target, int i_epsilon)
    {
        // The bound is inclusive. For example, value 10, target 12 and epsilon 2 gives true.
        if (Math.abs(i_value - i_target) <= i_epsilon) {
            return true;
        }
        return false;
    }



    // --- static object holder ----------------------

    public static Object sm_tempObject;

    public static Object getStaticObject()
    {
        return sm_tempObject;
    }

    public static void setStaticObject(Object obj)
    {
        // This is a single global slot. Each call overwrites the previous object, and it is shared
        // across threads with no synchronization.
        sm_tempObject = obj;
    }

    /**
     * Opens a system resource file with its associated Windows application.
     */
    public static int showFileInWindowsApp(String str_filename)
    {
        // Returns 0 once the command is started (exec does not wait for it), -1 when the resource
        // is not found, and -2 on any exception.
        try {
            URL url = ClassLoader.getSystemResource(str_filename);
            if (url == null) {
                DebugOutput.println("URL NULL");
                return -1;
            }

            String urlstr = url.toString();
            DebugOutput.println(urlstr);

            String path;

            // This drops the 15-character "systemresource:" prefix. The "file:/" (6 characters)
            // and "/FILE" (5 characters) prefixes are then stripped below. For example,
            // "file:/C:/dir/a%20b.html" becomes "C:/dir/a b.html".
            if (urlstr.startsWith("systemresource:")) {
                path = urlstr.substring(15, urlstr.length());
            }
            else {
                path = urlstr;
            }


            if (path.startsWith("file:/")) {
                path = path.substring(6);

            }
            else if (path.startsWith("/FILE")) {
                path = path.substring(5);
            }

            // drop a "/+/" segment from the path
            int i_plusloc = path.indexOf("/+/");
            if (i_plusloc != -1) {
                path = path.substring(0, i_plusloc) + path.substring(i_plusloc + 3);
            }

            path = path.replace('\\', '/');

            path = stringReplaceAll(path, "%20", " ");

            DebugOutput.println(path);

            // try to spawn a process
            Runtime.getRuntime()
                    .exec("cmd /c \"" + path + "\"");

            return 0;
        }
        catch (Exception e) {
            DebugOutput.println("Could not exec help command.");
            DebugOutput.println(e.toString());

            return -2;
        }
    }

    /**
     * Returns -1 when the file does not exist and -2 on any exception. Otherwise it returns 0,
     * even on an unrecognised OS where nothing is launched.
     */
    public static int showFileInWindowsOrMacApp(String str_filename)
    {
        try {
            File file = new File(str_filename);

            if (!file.exists()) {
                DebugOutput.println("showFileInWindowsOrMacApp filename " +
                                   str_filename + " does not exist");
                return -1;
            }

            String filepath = file.getAbsolutePath();

            // drop a "/+/" segment from the path
            int i_plusloc = filepath.indexOf("/+/");
            if (i_plusloc != -1) {
                filepath = filepath.substring(0, i_plusloc)
                        + filepath.substring(i_plusloc + 3);
            }

            // convert all the slashes to the form of the Operating System
            filepath = filepath.replace('\\', File.separator.charAt(0));
            filepath = filepath.replace('/', File.separator.charAt(0));

            filepath = stringReplaceAll(filepath, "%20", " ");
            filepath = stringReplaceAll(filepath, "%5c", File.separator);

            // try to spawn a process
            DebugOutput.println("filepath is: " + filepath);

            String os_name = System.getProperty("os.name");

            if (os_name.startsWith("Windows")) {
                String exec_command = "cmd /c \"" + filepath + "\"";
                DebugOutput.println("execing for Windows: " + exec_command);
                Runtime.getRuntime().exec(exec_command);
            }
            else if (os_name.startsWith("Mac")) {
                DebugOutput.println("execing for Mac");
                Runtime.getRuntime().exec(new String[] {"open", "/" + filepath});
            }
            else if (os_name.startsWith("Linux")) {
                DebugOutput.println("execing for Linux");
                DebugOutput.println("execing: mozilla file:/" + filepath);
                Runtime.getRuntime().exec(new String[] {"mozilla", "file:/" + filepath});
            }

            else if (os_name.startsWith("Unix")) {
                DebugOutput.println("execing for Unix");
                DebugOutput.println("execing: mozilla file:/" + filepath);
                Runtime.getRuntime().exec(new String[] {"mozilla", "file:/" + filepath});
            }

            else {
                DebugOutput.println("Don't know how to launch application for " +
                                   filepath + " on OS " + os_name);
            }

            return 0;
        }
        catch (Exception e) {
            DebugOutput.println("Could not exec showFileInWindowsOrMacApp command.");
            DebugOutput.println(e.toString());

            return -2;
        }
    }

    /**
     * Returns 0 once a launch was attempted or the OS was unrecognised, and -2 if exec or the
     * property lookup throws.
     */
    public static int showURLInWindowsOrMacApp(String str_url)
    {
        try {
            String os_name = System.getProperty("os.name");
            DebugOutput.println("showURLInWindowsOrMacApp " + str_url);

            if (os_name.startsWith("Windows")) {
                DebugOutput.println("showURL execing for Windows");
                Runtime.getRuntime()
                        .exec(new String[] {"rundll32",
                                            "url.dll,FileProtocolHandler",
                                            str_url});
            }
            else if (os_name.startsWith("Mac")) {
                DebugOutput.println("showURL execing for Mac");
                Runtime.getRuntime().exec(new String[] {"open", str_url});
            }
            else if (os_name.startsWith("Linux")) {
                DebugOutput.println("showURL execing for Linux");
                Runtime.getRuntime().exec(new String[] {"mozilla", str_url});
            }

            else if (os_name.startsWith("Unix")) {
                DebugOutput.println("showURL execing for Unix");
                Runtime.getRuntime().exec(new String[] {"mozilla", str_url});
            }

            else {
                DebugOutput.println("Don't know how to launch application for " +
                                   str_url + " on OS " + os_name);
            }

            return 0;
        }
        catch (Exception e) {
            DebugOutput.println("Could not exec showURL command.");
            DebugOutput.println(e.toString());

            return -2;
        }
    }

    //--- String Processing Utilities ---------------------------------------
    /**
     * Returns origString with every occurrence of subString replaced by replacement.
     */
    static public String stringReplaceAll(String origString, String subString,
                                          String replacement)
    {
        int subLength = subString.length();
        int i_origLength = origString.length();

        String strReturn = new String("");
        int i_nextIndex;
        // Matches are found left to right and never overlap, and the search resumes just past each
        // replaced match. For example, ("aaa", "aa", "b") gives "ba". An empty origString returns
        // "".
        for (int i_index = 0; i_index < i_origLength; i_index = i_nextIndex + subLength) {
            i_nextIndex = origString.indexOf(subString, i_index);
            if (i_nextIndex == -1) {
                return strReturn + origString.substring(i_index);
            }
            strReturn += origString.substring(i_index, i_nextIndex)
                    + replacement;
        }

        return strReturn;
    }

    public static int getNumberOfProcessors()
    {
        // Falls back to reporting a single processor when the version check fails.
        if (isJavaVersionAtLeast14()) {
            return Runtime.getRuntime().availableProcessors();
        }
        else {
            return 1;
        }
    }


    //--- files and URLs ---------------------------------------------
    /**
     * Calls getURLContentIntoFile() after first converting the <code>str_url</code> into a filename.
     * <p/>
     * To convert the URL into the filename, the scheme part up to "://" is dropped and all "/", ":" and "%20" are
     * converted into "~", "~" and " " (respectively).
     *
     * @param str_url       URL
     * @param str_directory Directory in which to place the new file
     * @return True if succeeded, False if fails
     */
    public static boolean getURLContentIntoDirectory(String str_url,
                                                     String str_directory)
    {
        final int i_colonIndex = str_url.indexOf(':');
        String str_fileName;
        if (i_colonIndex >= 0) {
            str_fileName = str_url.substring(i_colonIndex + 3);
        }
        else {
            str_fileName = str_url;
        }

        str_fileName = stringReplaceAll(str_fileName, "/", "~");
        str_fileName = stringReplaceAll(str_fileName, ":", "~");
        str_fileName = stringReplaceAll(str_fileName, "%20", " ");

        str_fileName = str_directory + File.separator + str_fileName;

        // The first attempt sends no extra headers. Only if it throws is the download retried with
        // the browser-like headers from makeLikeIE. False is returned only when both attempts
        // fail.
        try {
            getURLContentIntoFile(str_url, str_fileName, false);
        }
        catch (Exception e) {
            try {
                getURLContentIntoFile(str_url, str_fileName, true);
            }
            catch (Exception e2) {
                DebugOutput.println(
                        "getURLContentIntoFile problem - " + e2);

                return false;
            }
        }
        return true;
    }

    public static void getURLContentIntoFile(String str_url,
                                             String str_fileName)
            throws Exception
    {
        // This two-argument form always sends the browser-like headers.
        getURLContentIntoFile(str_url, str_fileName, true);
    }

    public static void getURLContentIntoFile(String str_url,
                                             String str_fileName,
                                             boolean b_ie)
            throws Exception
    {
        BufferedInputStream bufinstream = null;
        BufferedOutputStream bufoutstream = null;

        DebugOutput.println("Getting " + str_url);

        try {
            URL theURL = new URL(str_url);
            URLConnection conn = theURL.openConnection();
            if (b_ie) {
                makeLikeIE(str_url, conn);
            }

            InputStream instream = conn.getInputStream();

            bufinstream = new BufferedInputStream(instream);
            FileOutputStream fostream = new FileOutputStream(str_fileName);
            bufoutstream = new BufferedOutputStream(fostream);

            while (true) {
                int c = bufinstream.read();
                if (c < 0) {
                    break;
                }
                bufoutstream.write(c);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // The output is closed before the input, and both are closed in finally, so they are
            // released even when the copy throws. The exception still propagates to the caller.
            if (bufoutstream != null) {
                bufoutstream.close();
            }
            if (bufinstream != null) {
                bufinstream.close();
            }
        }
        DebugOutput.println("Wrote " + str_fileName);
    }

    private static void makeLikeIE(String str_url, URLConnection conn)
    {
        // Accept any content type.
        conn.setRequestProperty("Accept", "*/*");

        // The URL itself is sent as the referrer.
        conn.setRequestProperty("Referer", str_url);

        // Ask for US English.
        conn.setRequestProperty("Accept-Language", "en-us");

        // User Agent is IE 6.0
        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705)");

        final int i_colonIndex = str_url.indexOf(':');
        String str_hostName;
        if (i_colonIndex >= 0) {
            str_hostName = str_url.substring(i_colonIndex + 3);
        }
        else {
            str_hostName = str_url;
        }
        // keep only the host part, without the path
        int i_slashIndex = str_hostName.indexOf('/');
        if (i_slashIndex >= 0) {
            str_hostName = str_hostName.substring(0, i_slashIndex);
        }
        conn.setRequestProperty("Host", str_hostName);

        // Keep the connection open for upcoming requests.
        conn.setRequestProperty("Connection", "Keep-Alive");
    }

    public static String getURLContentAsString(String str_url)
            throws Exception
    {
        return getURLContentAsString(str_url, true);
    }

    public static String getURLContentAsString(String str_url, boolean b_ie)
            throws Exception
    {
        BufferedInputStream bufinstream = null;
        StringWriter strstream = null;

        try {
            URL theURL = new URL(str_url);
            URLConnection conn = theURL.openConnection();
            if (b_ie) {
                makeLikeIE(str_url, conn);
            }

            InputStream instream = conn.getInputStream();

            bufinstream = new BufferedInputStream(instream);
            strstream = new StringWriter();

            // Each byte read becomes one char of the same value. No charset decoding is applied.
            while (true) {
                int c = bufinstream.read();
                if (c < 0) {
                    break;
                }
                strstream.write(c);
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            if (strstream != null) {
                strstream.close();
            }
            if (bufinstream != null) {
                bufinstream.close();
            }
        }

        return strstream.toString();
    }


    public static IntVector convertGeometryIntVectorToMapsUtilsIntVector(IntVector invec)
    {
        int[] i_copy = new int[invec.size()];
        invec.copyInto(i_copy);
        return new IntVector(i_copy);
    }


    /**
     * Replaces every occurrence of f_oldval in the matrix with f_newval (modifies array in place)
     */
    public static void valueReplace(float[][] f_matrix, float f_oldval,
                                    float f_newval)
    {
        int i_numA = f_matrix.length;

        for (int i = 0; i < i_numA; i++) {
            float[] f_vals = f_matrix[i];
            int i_numB = f_vals.length;

            for (int j = 0; j < i_numB; j++) {
                // Values are compared with ==, so a NaN oldval never matches, while 0.0 and -0.0
                // match each other. Rows may have different lengths.
                if (f_vals[j] == f_oldval) {
                    f_vals[j] = f_newval;
                }
            }
        }
    }

    public static float[][] copy(float[][] f_matrix)
    {
        int i_numA = f_matrix.length;
        int i_numB = f_matrix[0].length;   // assumes a non-empty matrix whose rows are all this long

        float[][] f_new = new float[i_numA][i_numB];
        for (int i = 0; i < i_numA; i++) {
            // Every row is copied to the length of row 0. A shorter row throws, and a longer one
            // is truncated.
            System.arraycopy(f_matrix[i], 0, f_new[i], 0, i_numB);
        }

        return f_new;
    }


    //--- Comparisons ---------------------------------------------------------------------------------

    /**
     * <b>This assumes that the operands are of equal length.</b>
     */
    public boolean arrayEq(PPDRoot[] a1, PPDRoot[] a2, boolean b_presorted)
    {
        // Returns true only when the intersection holds as many elements as a1.
        if (arrayIntersection(a1, a2, b_presorted).size() == a1.length) {
            return true;
        }
        return false;
    }


}
