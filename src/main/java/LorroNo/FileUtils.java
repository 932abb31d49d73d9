package LorroNo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

/**
 * basic file utils; dir() returns the names in a directory, skipping hidden ones, sorted by name
 */
public class FileUtils {
	public static ArrayList<String> dir(String DirName)
	{
		File dir = new File(DirName);
		// list() returns null if DirName is not a directory or cannot be read; that case yields an
		// empty list.
		String[] children = dir.list();
		ArrayList<String> ChildrenSorted = new ArrayList<String>();
		
	    if (children != null) {
	        for (int i=0; i < children.length; i++) {
	        	String BaseFilename = children[i];
	            // Any name starting with a dot counts as hidden.
	            if (BaseFilename.startsWith("."))
	            	continue;
	            ChildrenSorted.add(children[i]);
	        }
	    }
	    
	    // Natural String order, so case-sensitive: "B" sorts before "a".
	    Collections.sort(ChildrenSorted);
	    return ChildrenSorted;
	}
	
	// extracts filename without path
	public static String basename(String path)
	{
	    File f = new File(path);
	    return f.getName();
	}

	/**
	 * Cuts at the last dot: "a.tar.gz" gives "a.tar". index > 0 keeps a leading-dot name such as
	 * ".profile" unchanged.
	 */
	public static String removeExtension(String filename)
	{
	    int index = filename.lastIndexOf('.');
	    
	    if (index > 0) {
	        return filename.substring(0, index);
	    }
	    
	    return filename;   
	}
	
	/**
	 * newExtension must carry its own dot: ("a.txt", ".csv") gives "a.csv".
	 */
	public static String replaceExtension(String filename, String newExtension)
	{
		return removeExtension(filename) + newExtension;
	}
	
	/**
	 * Returns lines without terminators. If the file cannot be opened, EbartAssertions.fail
	 * throws.
	 */
	public static ArrayList<String> loadLinesFromFile(String filename) {
		ArrayList<String> lines = new ArrayList<String>();
		try
		{
		    Scanner sc =
		    new Scanner(new BufferedInputStream(new FileInputStream(filename)));

		    while (sc.hasNextLine())
		    {
		    	String line = sc.nextLine();
		    	lines.add(line);
		    }

		    sc.close();
		}
		catch (IOException e) {
			EbartAssertions.fail("Error reading file " + filename);
		}
		return lines;
	}
	
	/**
	 * Expects a drive letter at index 0 and a colon at index 1. "C:\foo\bar" becomes
	 * "/cygdrive/c/foo/bar". A path without a drive letter is returned as it is.
	 */
	public static String windowsPathToCygwinPath(String path) {
		if (path.length() < 2 || path.charAt(1) != ':') return path;
		String letterDrive = path.substring(0,1);
		String cygwinLetterDrive = "/cygdrive/" + letterDrive.toLowerCase();
		String folderPath = path.substring(2);
		String cygwinFolderPath = folderPath.replace('\\', '/'); // must escape the backslash!
		return cygwinLetterDrive + cygwinFolderPath;
	}
	
	/**
	 * Expects "/cygdrive/" (10 characters) followed by the drive letter at index 10. Everything
	 * after it has '/' replaced by '\'. Any other path is returned as it is.
	 */
	public static String cygwinPathToWindowsPath(String path) {
		if (!path.startsWith("/cygdrive/")) return path;
		String cygwinLetterDrive = path.substring(10,11);
		String winLetterDrive = cygwinLetterDrive.toUpperCase() + ":\\";
		String cygwinFolderPath = path.substring(path.startsWith("/", 11) ? 12 : 11);
		String winFolderPath = cygwinFolderPath.replace('/', '\\');
		return winLetterDrive + winFolderPath;		
	}
}
