/*
 * Lists directory entries filtered by a simple wildcard pattern, writes an array or list as one
 * space-separated line to a file, and creates directories. Both dirlist overloads and the
 * one-argument dirlistext lead into the two-argument dirlistext. It calls matches on each entry
 * name first and type on the joined path only afterwards, so an entry the pattern rejects is never
 * inspected on disk.
 */
package LorroNo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemUtils
{
	/**
	 * Joins DirName and entry names in dirlistext; the same separator is used whatever the
	 * platform.
	 */
	public static final String sPathSeparator = "/";

	public enum FileType{File, Dir}
	/**
	 * Names starting with a dot never match, even with an empty pattern, which otherwise keeps
	 * every name. A pattern is read as "*suffix" or "prefix*": "*.txt" keeps "a.txt" by comparing
	 * its last 4 characters with ".txt". The length checks keep the substring indices from going
	 * negative or past the end.
	 */
	static boolean matches(String filename, String regex)
	{
		if (filename.length() > 0 && filename.startsWith("."))
			return false;
		
		if (regex.length() == 0)
			return true;
		
		if (regex.startsWith("*"))
		{
			if (filename.length() < regex.length() - 1)
				return false;
			if (filename.substring(filename.length() - regex.length() + 1).equals(regex.substring(1)))
			{
				return true;
			}
			else
				return false;
		}
		if (regex.endsWith("*"))
		{
			if (filename.length() < regex.length() - 1)
				return false;
			if (filename.substring(0, regex.length() - 1).equals(regex.substring(0, regex.length() - 1)))
			{
				return true;
			}
			else
				return false;
		}
		// Reached only for a non-empty pattern with * at neither end; a leading * is tested first,
		// so "*" alone compares an empty suffix and keeps every non-dot name. The throw ends the
		// method even if fail returns.
		EbartAssertions.fail("the only supported regular expressions are those that start or end with *");
		throw new RuntimeException();
	}
	/**
	 * Entries that are neither a directory nor a regular file, such as a path that no longer
	 * exists, are rejected rather than given a type.
	 */
	static FileType type(String FullFileName)
	{
		File f = new File(FullFileName);
		if (f.isDirectory())
			return FileType.Dir;
		else if (f.isFile())
			return FileType.File;
		else
		{
			EbartAssertions.fail("don't know how to deal with other file types");
			throw new RuntimeException();
		}
	}
	/**
	 * Returns bare entry names, not full paths, paired with their type and sorted with
	 * ComparatorFirstLessThan. File.list gives null when DirName is not a listable directory, and
	 * that case yields an empty list instead of an error.
	 */
	public static ArrayList<PairComparableByFirst<String, FileType> > dirlistext(String DirName, String RegexToKeep)
	{
		ArrayList<PairComparableByFirst<String, FileType> > ret = new ArrayList<PairComparableByFirst<String, FileType> >();
		
		File dir = new File(DirName);
		String[] children = dir.list();
		if (children != null)
		{
			// Go over the entire directory contents and process one-by-one
			for (int i=0; i<children.length; i++)
			{
				String filename = children[i];
				if (matches(filename, RegexToKeep))
				{
					ret.add(new PairComparableByFirst<String, FileType>(filename, type(DirName + sPathSeparator + filename)));
				}
			}
		}
		Collections.sort(ret, new ComparatorFirstLessThan());
		return ret;
	}
	
	public static ArrayList<PairComparableByFirst<String, FileType> > dirlistext(String DirName)
	{
		return dirlistext(DirName, "");
	}

	/**
	 * Same filtering and order as dirlistext, keeping only the names.
	 */
	public static ArrayList<String> dirlist(String DirName, String RegexToKeep)
	{
		ArrayList<PairComparableByFirst<String, FileType> > lst = dirlistext(DirName, RegexToKeep);
		ArrayList<String> ret = new ArrayList<String>(lst.size());
		for (int i = 0; i < lst.size(); i++)
		{
			ret.add(lst.get(i).first);
		}
		return ret;
	}
	public static ArrayList<String> dirlist(String DirName)
	{
		return dirlist(DirName, "");
	}
	
	/**
	 * Overwrites the file with every value followed by a space, then one line break. A failure to
	 * open is only reported on standard error, and the finally block closes the writer so the
	 * buffered text is flushed.
	 */
	public static void WriteDoubleArrayToFile(double[] arr, String filename)
	{
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(filename))));
			for (int i = 0; i < arr.length; i++)
			{
				pw.print(arr[i] + " ");
			}
			pw.println();
		} catch (IOException e1) {
			System.err.println("Cannot write to " + filename);
		}
		finally{
			if (pw != null)
				pw.close();
		}
	}

	/**
	 * Same single-line format as WriteDoubleArrayToFile, using each element's string form.
	 */
	public static <T> void WriteListToFile(List<T> arr, String filename)
	{
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new BufferedWriter(new FileWriter(new File(filename))));
			for (int i = 0; i < arr.size(); i++)
			{
				pw.print(arr.get(i) + " ");
			}
			pw.println();
		} catch (IOException e1) {
			System.err.println("Cannot write to " + filename);
		}
		finally{
			if (pw != null)
				pw.close();
		}
	}
	

	/**
	 * mkdirs also creates any missing parent directories; its result is not checked.
	 */
	public static void MakeSureDirExists(String dir)
	{
		File fDir = new File(dir);
		if (!fDir.exists())
			fDir.mkdirs();
	}
}
