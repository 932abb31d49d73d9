package com.cymelia.parc.pda.util;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Static helpers for file, jar, string and time handling.
 */
public abstract class Util {

	// if all strings in must_contain_strings are present, and none in
	// must_not_contain_strings are present add the string to the output list.
	public static ArrayList filterStrings(ArrayList string_list,
			ArrayList must_contain_strings, ArrayList must_not_contain_strings) {
		// A null constraint list means no constraint, and an empty must-contain list lets every
		// string through; matching is by plain substring, so "ab" satisfies "b".
		ArrayList ok_strings = new ArrayList();
		for (int i = 0; i < string_list.size(); i++) {
			String string = (String) string_list.get(i);
			boolean ok_p = true;
			if (must_contain_strings != null) {
				for (int j = 0; j < must_contain_strings.size(); j++) {
					String must_string = (String) must_contain_strings.get(j);
					if (string.indexOf(must_string) < 0) {
						ok_p = false;
						break;
					}
				}
			}
			// The must-not-contain list is only checked once all required substrings are present.
			if (ok_p) {
				if (must_not_contain_strings != null) {
					for (int j = 0; j < must_not_contain_strings.size(); j++) {
						String must_not_string = (String) must_not_contain_strings
								.get(j);
						if (string.indexOf(must_not_string) >= 0) {
							ok_p = false;
							break;
						}
					}
				}
				if (ok_p)
					ok_strings.add(string);
			}
		}
		return ok_strings;
	}

	public static void writeStringToFile(String filename, String aContents)
			throws FileNotFoundException, IOException {

		File aFile = new File(filename);

		if (aFile == null)
			throw new IllegalArgumentException("File should not be null.");

		Writer output = null;

		try {
			// use buffering
			output = new BufferedWriter(new FileWriter(aFile));
			output.write(aContents);
		} finally {
			if (output != null)
				output.close();
		}
	}

	public static boolean writeStringListToFile(List<String> string_list,
			String pathname) {
		Writer buffered_writer = null;
		File aFile = new File(pathname);
		if (aFile == null)
			throw new IllegalArgumentException("File should not be null.");
		try {
			buffered_writer = new BufferedWriter(new FileWriter(aFile));
			for (int i = 0; i < string_list.size(); i++) {
				// Every string, the last one included, is written with a trailing newline.
				String string = (String) string_list.get(i) + "\n";
				buffered_writer.write(string);
			}
			return true;
		} catch (Exception e) {
			DebugOutput.println("writeStringListToFile unable to write to file "
					+ pathname);
			return false;
		} finally {
			if (buffered_writer != null) {
				try {
					buffered_writer.close();
				} catch (Exception e) {
					DebugOutput
							.println("writeStringListToFile unable to close output stream");
				}
			}
		}
	}

	public static boolean createDirPathIfItDoesntExist(String target_dirpath) {
		return createDirPathIfItDoesntExist(target_dirpath, false);
	}

	public static boolean createDirPathIfItDoesntExist(String target_dirpath,
			boolean verbose) {
		// Both slash kinds split the path and the pieces are rejoined with File.separator; empty
		// pieces are skipped, so "a//b" creates a and then a/b. An empty path makes nextToken
		// throw NoSuchElementException.
		StringTokenizer st = new StringTokenizer(target_dirpath, "/\\");
		String dirpath = st.nextToken();
		File dir = new File(dirpath);
		if (!dir.exists()) {
			if (verbose)
				DebugOutput.println("creating diretory " + dirpath);
			// mkdir makes only the last level, which is why the path is built up one segment at a
			// time.
			dir.mkdir();
		}
		while (st.hasMoreTokens()) {
			String next_segment = st.nextToken();
			dirpath = dirpath + File.separator + next_segment;
			dir = new File(dirpath);
			if (!dir.exists()) {
				if (verbose)
					DebugOutput.println("creating diretory " + dirpath);
				dir.mkdir();
			}
		}
		// Returns true whether or not any mkdir succeeded.
		return true;
	}

	public static ArrayList<String> readStringListFromFile(String pathname) {
		ArrayList string_array = new ArrayList();
		FileInputStream fis;
		InputStreamReader isr;
		String text_line;
		try {
			fis = new FileInputStream(pathname);
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			text_line = br.readLine();
			while (text_line != null) {
				string_array.add(text_line);
				text_line = br.readLine();
			}
			fis.close();
			return string_array;

		} catch (Exception e) {
			System.out.println("Error while reading " + pathname);
		}
		// On a read error the lines read so far are returned rather than null, so a missing file
		// looks like an empty one.
		return string_array;
	}

	/**
	 * Each pick is uniform over the items still left, so every ordering is equally likely; the
	 * input list is left unchanged.
	 */
	public static ArrayList randomizeListOrder(List collection) {
		Random random = new Random();
		ArrayList temp_al = new ArrayList();
		ArrayList ret_al = new ArrayList();
		int size = collection.size();
		for (int i = 0; i < size; i++)
			temp_al.add(collection.get(i));
		for (int n = size; n > 0; n--) {
			int ri = random.nextInt(n);
			ret_al.add(temp_al.get(ri));
			temp_al.remove(ri);
		}
		return ret_al;
	}

	public static List randomlySelectItemsFromList(List list, int n_items) {
		// A negative n_items gives HashSet a negative capacity, which throws
		// IllegalArgumentException.
		HashSet hset = new HashSet(n_items * 2);
		ArrayList outlist = new ArrayList();
		int list_size = list.size();
		int count = 0;
		Random random = new Random();
		if (n_items > list_size) {
			DebugOutput.println("you've asked for " + n_items
					+ " items from a list of size only " + list_size);
			return null;
		}
		// Here the list must be an ArrayList, because of the cast for clone.
		if (n_items == list_size)
			return (List) ((ArrayList) list).clone();
		// Indices are drawn at random until n_items distinct ones are found; this always ends
		// because n_items is below list_size here.
		while (count < n_items) {
			int try_i = random.nextInt(list_size);
			if (!hset.contains(try_i)) {
				outlist.add(list.get(try_i));
				hset.add(try_i);
				count++;
			}
		}
		return outlist;
	}

	public static void waitNMilliseconds(int n_millis) {
		long start_time = System.currentTimeMillis();
		long current_time = System.currentTimeMillis();
		// Busy-waits on the wall clock, keeping a CPU busy, and cannot be interrupted.
		while (current_time - start_time < n_millis) {
			current_time = System.currentTimeMillis();
		}
	}

	public static String readTextFileAsString(String filename, int max_lines) {
		String message_string;
		int n_lines = 0;
		File file;
		InputStreamReader isr;
		FileInputStream fis;
		message_string = "";
		file = new File(filename);
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String text_line = br.readLine();
			while (text_line != null) {
				// Blank lines are dropped and do not count toward max_lines.
				if (text_line.length() == 0) {
					text_line = br.readLine();
					continue;
				}
				message_string += text_line + "\n";
				text_line = br.readLine();
				// The post-increment check lets at most max_lines + 2 non-blank lines through;
				// max_lines 0 keeps 2.
				if (n_lines++ > max_lines)
					break;
			}
		} catch (Exception e) {
			DebugOutput.println("error reading " + filename);
			// Null means a read error; an empty or all-blank file gives "".
			return null;
		}
		return message_string;

	}

	public static String readTextFileAsString(String filename) {
		String message_string;
		File file;
		InputStreamReader isr;
		FileInputStream fis;
		message_string = "";
		file = new File(filename);
		try {
			fis = new FileInputStream(file);
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String text_line = br.readLine();
			while (text_line != null) {
				if (text_line.length() == 0) {
					text_line = br.readLine();
					continue;
				}
				message_string += text_line + "\n";
				text_line = br.readLine();
			}
		} catch (Exception e) {
			DebugOutput.println("error reading " + filename);
			return null;
		}
		return message_string;

	}

	public static boolean appendStringToFile(String file_path,
			String string_to_append) {
		File file = new File(file_path);
		try {
			// The true flag opens the file for appending; it is created if absent.
			FileWriter file_writer = new FileWriter(file, true);
			BufferedWriter buffered_writer = new BufferedWriter(file_writer);
			buffered_writer.write(string_to_append + "\n");
			buffered_writer.close();
		} catch (Exception e) {
			DebugOutput.println("Exception in Util.appendStringToFile"
					+ e.toString());
			return false;
		}	
		return true;		
	}
	
	public static String insertCharForTabOrMoreThanOneSpace(String string,
			String char_to_insert) {
		String new_string = "";
		int index_last = 0;
		while (index_last >= 0) {
			int tab_index = string.indexOf("\t", index_last);
			int space_index = string.indexOf(" ", index_last);
			if ((tab_index < 0) && (space_index < 0)) {
				new_string += string.substring(index_last);
				break;
			} else {
				// A tab starts a run, so char_to_insert goes before it and the whole run of tabs
				// and spaces is kept after it; "a\tb" with "|" gives "a|\tb".
				if ((tab_index >= 0)
						&& ((space_index < 0) || (space_index >= tab_index))) {
					// a tab before a space
					new_string += string.substring(index_last, tab_index);
					new_string += char_to_insert;
					int index = tab_index + 1;
					while ((string.charAt(index) == ' ')
							|| (string.charAt(index) == '\t'))
						index++;
					if (index >= 0)
						new_string += string.substring(tab_index, index);
					index_last = index;
				} else if ((space_index >= 0)
						&& ((tab_index < 0) || (tab_index >= space_index))) {
					// a space before a tab
					new_string += string.substring(index_last, space_index);
					// A single space is copied as is; a space followed by more whitespace gets
					// char_to_insert first, so "a  b" gives "a|  b".
					if ((string.charAt(space_index + 1) == ' ')
							|| (string.charAt(space_index + 1) == '\t'))
						new_string += char_to_insert;
					int index = space_index + 1;
					while ((string.charAt(index) == ' ')
							|| (string.charAt(index) == '\t'))
						index++;
					if (index >= 0)
						new_string += string.substring(space_index, index);
					index_last = index;
				} else
					DebugOutput.println("Shouldn't be here tab_index: + "
							+ tab_index + " space_index: " + space_index);
			}
		}
		return new_string;
	}

	public static int countStringNonSpaceChars(String string) {
		int count = 0;
		for (int i = 0; i < string.length(); i++) {
			char char_i = string.charAt(i);
			// Only ' ' is skipped; tabs and other whitespace are counted.
			if (char_i != ' ')
				count++;
		}
		return count;
	}

	public static String removeSpacesFromString(String from_string) {
		String to_string = "";
		for (int i = 0; i < from_string.length(); i++) {
			char char_i = from_string.charAt(i);
			if (char_i != ' ')
				to_string += char_i;
		}
		return to_string;
	}

	public static String getDateTimeString() {
		return getDateTimeString("-");
	}

	public static String getDateTimeStringUnderscore() {
		return getDateTimeString("_", false);
	}
	
	public static String getDateTimeString(String separation_char) {
		GregorianCalendar gc = new GregorianCalendar();

		String date_time_string = new String(gc.get(Calendar.YEAR)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MONTH) + 1, 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.DATE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(
						gc.get(Calendar.HOUR), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MINUTE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.SECOND), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MILLISECOND),
						3));

		return date_time_string;
	}

	public static String getDateTimeString(String separation_char, boolean include_milliseconds_p) {
		GregorianCalendar gc = new GregorianCalendar();

		String date_time_string = new String(gc.get(Calendar.YEAR)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MONTH) + 1, 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.DATE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(
						gc.get(Calendar.HOUR), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.MINUTE), 2)
				+ separation_char
				+ formatIntForNDigitsLeadingZeros(gc.get(Calendar.SECOND), 2));
		if (include_milliseconds_p)
			date_time_string += (separation_char + formatIntForNDigitsLeadingZeros(gc.get(Calendar.MILLISECOND),
							3));

		return date_time_string;
	}

	public static String createDurationPrintString(long duration) {
		// 3723456 ms gives 1:2:3.456. Only the milliseconds are padded, and hours do not wrap at
		// 24.
		long seconds = duration / 1000;
		long milliseconds = duration - seconds * 1000;
		long minutes = seconds / 60;
		seconds -= minutes * 60;
		long hours = minutes / 60;
		minutes -= hours * 60;
		String string = new String(hours + ":" + minutes + ":" + seconds + "."
				+ formatIntForNDigitsLeadingZeros((int) milliseconds, 3));
		return string;
	}

	public static DList removeSubList(DList list1, DList list2) {
		Enumeration it = list2.elements();
		while (it.hasMoreElements())
			list1.remove(it.nextElement());
		return list1;
	}

	// returns the elements of tos whose bounding box equals none of the
	// bounding boxes of the elements of dns
	public static DList removeSubListRCOs(DList tos, DList dns) {
		if ((tos == null) || (dns == null))
			return null;
		DList non_dns = new DList();
		Enumeration it = tos.elements();
		while (it.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject) it.nextElement();
			Enumeration it2 = dns.elements();
			boolean found = false;
			while (it2.hasMoreElements()) {
				RufConcreteObject rco2 = (RufConcreteObject) it2.nextElement();
				// Containment in both directions means the two bounding boxes are equal.
				if (rco.getBoundingBox().contains(rco2.getBoundingBox())
						&& rco2.getBoundingBox()
								.contains(rco.getBoundingBox())) {
					found = true;
					break;
				}
			}
			if (!found) {
				non_dns.add(rco);
			}
		}
		// A new list is returned and tos is left unchanged; null comes back if either input is
		// null.
		return non_dns;
	}

	// invoke a given method on all elements of a given list (reflection based
	// messaging)
	public static void updateListWithMethod(DList list, String string,
			Class[] parameters, Object[] args) {
		Enumeration it = list.elements();
		while (it.hasMoreElements()) {
			Object o = it.nextElement();
			if (o != null) {
				try {
					// The method is looked up on each element's own class, so mixed element types
					// are handled. Only public methods, inherited ones included, are found. A
					// failure on one element is printed and the rest are still processed.
					Method m = o.getClass().getMethod(string, parameters);
					m.invoke(o, args);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void waitForFile(String filename, int seconds)
	// throws an exception if the file hasn't shown up in n seconds.
			throws TimeOutException {
		File file = new File(filename);
		int n = 0;
		while (true) {
			// The file is checked before each one-second sleep. With seconds 0 the timeout comes
			// after two sleeps, so the wait is about seconds + 2 seconds.
			if (file.exists() == true)
				return;
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (n++ > seconds) {
				throw new Util.TimeOutException();
			}
		}
	}

	static public class TimeOutException extends Exception {

		public TimeOutException() {
			super("Time Out Exception");
		}
	}

	public static JarEntry getJarEntry(String jar_filepath, String jar_entry_name)
	{
		JarFile jar_file;
		try {
		  jar_file = new JarFile(jar_filepath);
		} catch (Exception e) {
		  DebugOutput.println("Util.listJarEntriesWithExtension " +  jar_filepath + " got exception " + e.toString());
		  // Null means the jar could not be opened or holds no entry with that name.
		  return null;
		}
		JarEntry jar_entry = jar_file.getJarEntry(jar_entry_name);
		return jar_entry;	  
	}

	public static ArrayList<String> listJarEntriesWithExtension(
			String jar_filepath, String target_extension) {
		ArrayList<String> ok_jar_entry_names = new ArrayList<String>();
		ArrayList<String> jar_entry_names = listJarEntries(jar_filepath);
		Iterator<String> jar_entry_name_iterator = jar_entry_names.iterator();
		while (jar_entry_name_iterator.hasNext()) {
			String jar_entry_name = jar_entry_name_iterator.next();
			// The extension may match anywhere in the name, so "x.class.bak" is kept for ".class".
			if (jar_entry_name.indexOf(target_extension) >= 0) {
				ok_jar_entry_names.add(jar_entry_name);
			}
		}
		return ok_jar_entry_names;
	}

	public static ArrayList<String> listJarEntries(String jar_filepath) {
		ArrayList<String> name_al = new ArrayList();
		JarFile jar_file;
		try {
			jar_file = new JarFile(jar_filepath);
		} catch (Exception e) {
			DebugOutput.println("Util.listJarEntriesWithExtension "
					+ jar_filepath + " got exception " + e.toString());
			// Null, not an empty list, when the jar cannot be opened.
			return null;
		}
		if (jar_file == null)
			return null;
		Enumeration<JarEntry> jar_entries = jar_file.entries();
		while (jar_entries.hasMoreElements()) {
			JarEntry jar_entry = jar_entries.nextElement();
			String jar_entry_name = jar_entry.getName();
			name_al.add(jar_entry_name);
		}
		return name_al;
	}

	public static String readStringFromJarFile(String jar_filepath,
			String jar_entry_name) {
		JarFile jar_file;
		try {
			jar_file = new JarFile(jar_filepath);
		} catch (Exception e) {
			DebugOutput
					.println("Util.readStringFromJarFile " + jar_filepath
							+ " got exception " + e.toString());
			return null;
		}
		// The entry is looked up through a second JarFile opened on the same path.
		JarEntry jar_entry = getJarEntry(jar_filepath, jar_entry_name);
		if (jar_entry == null) {
			DebugOutput.println("Util.readStringFromJarFile "
					+ jar_filepath + " could not fine jar_entry "
					+ jar_entry_name);
			return null;
		}
		InputStream input_stream;
		try {
			input_stream = jar_file.getInputStream(jar_entry);
		} catch (Exception e) {
			DebugOutput.println("Util.readStringFromJarFile "
					+ jar_filepath + " got exception trying to getInputStream("
					+ jar_entry_name + ") " + e.toString());
			return null;
		}
		// Decodes with the platform default charset.
		InputStreamReader input_stream_reader = new InputStreamReader(
				input_stream);
		char the_char;
		StringBuffer string_buffer = new StringBuffer();
		try {
			for (int the_int = input_stream_reader.read(); the_int >= 0; the_int = input_stream_reader
					.read()) {
				the_char = (char) the_int;
				string_buffer.append(the_char);
			}
		} catch (Exception e) {
			// On a read error the characters read so far are still returned.
			DebugOutput.println("Util.readStringFromJarFile "
					+ jar_filepath + " got exception reading" + e.toString());
		}
		String the_string = string_buffer.toString();
		return the_string;
	}

}
