// Stand-in for the SK.gnome.twain library's TwainManager. No scanner is driven: the selected source
// delivers the image file named by the system property "twain.scan.file"; without it there is no
// source (null), as when no scanner is attached.
package SK.gnome.twain;

import java.io.File;

public class TwainManager {
    public static final String SCAN_FILE_PROPERTY = "twain.scan.file";

    /** The source to scan from, or null when none is set up; parent (a window) is not used. */
    public static TwainSource selectSource(Object parent) throws TwainException {
        String path = System.getProperty(SCAN_FILE_PROPERTY);
        if (path == null || path.isEmpty()) return null;
        File scan = new File(path);
        if (!scan.isFile()) throw new TwainException("no scan file " + scan);
        return new TwainSource(scan);
    }

    /** Releases the sources; the file sources hold nothing open. */
    public static void close() throws TwainException {
    }
}
