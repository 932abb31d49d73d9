package com.cymelia.parc.pda.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Utility methods.
 */
public abstract class Util {

  /**
  * Compiles a recursive list of files in a directory, e.g. for indexing.
  * Only processes files with extensions listed in include_ext_array.
  * Excludes any file containing any one of
  * the strings listed in exclude_string_array.
  *@param dir_pathname e.g. "Z:/tivo/images/format"
  *@param max_from_any_directory max number of files to compile from any directory
  *@param max_depth e.g. 4 how many levels down into subdirectories
  *@param include_ext_array e.g. { ".htm", ".html" }, or { ".jpg", ".png", ".gif" }
  *@param exclude_string_array e.g. { "_old" }, or { "_vbk-", "_vtoc-" }
  * etc.
  **/
  public static ArrayList<String> compileListOfFilesInDirectoryRecursively (
                    String dir_pathname, int max_from_any_directory, int max_depth,
                    String[] include_ext_array, String[] exclude_string_array) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname +  " ");
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    // listFiles gives null when the path is not a readable directory, and the caller then gets
    // null rather than an empty list. An existing empty directory gives an empty list.
    if (file_listing == null) {
      DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
      }
    for (int file_i=0; file_i<file_listing.length; file_i++) {
        File this_file_or_dir = file_listing[file_i];
        if (this_file_or_dir.isDirectory()) {
           // max_depth counts the levels still allowed below this one. At 0, subdirectories are
           // skipped entirely, and max_depth 2 reaches grandchildren but no further.
           if (max_depth > 0) {
             ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(
                    this_file_or_dir.getAbsolutePath(), max_from_any_directory,
                    max_depth-1, include_ext_array, exclude_string_array);
             subdir_arraylist.addAll(recursive_file_listing);
             }
           }
        else {
           String file_path = this_file_or_dir.getAbsolutePath();
           // The exclusion test gets the full absolute path, not just the file name, so a
           // directory name containing an exclude string drops every file under it.
           if (isFilenameExtensionInList(file_path, include_ext_array) &&
              !doesStringContainListedString(file_path, exclude_string_array)) {
             this_dir_file_arraylist.add(file_path);
             }
           }
        }
    // if too many files in this subdirectory, randomly choose some
    if (this_dir_file_arraylist.size() > max_from_any_directory) {
      // The cap applies to each directory on its own, before the subdirectory results are
      // appended. The total can exceed it: three directories of 50 files with a cap of 10 yield up
      // to 30 paths.
      this_dir_file_arraylist = (ArrayList) randomlySelectItemsFromList(this_dir_file_arraylist, max_from_any_directory);
      }
    // attach the subdirectory-arraylist at the end of this directory's files
    this_dir_file_arraylist.addAll(subdir_arraylist);
    // The order is this directory's own (possibly sampled) files first, then each subdirectory's
    // list in listing order.
    return this_dir_file_arraylist;
    }

/**
 * Compiles a recursive list of directories in a directory -- note that
 * this generates thousands of dubious paths.
 *@param dir_pathname e.g. "Z:/codebase/pda"
 *@param max_from_any_directory max number of files to compile from any directory
 *@param max_depth e.g. 4 how many levels down into subdirectories
 */
public static ArrayList<String> compileListOfDirectoriesInDirectoryRecursively (
                  String dir_pathname, int max_from_any_directory, int max_depth) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname +  " ");
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
    	DebugOutput.println("could not find a directory for dir_pathname " + dir_pathname);
      return null;
      }
    for (int file_i=0; file_i<file_listing.length; file_i++) {
        File this_file_or_dir = file_listing[file_i];
          if (max_depth > 0) {
            ArrayList recursive_file_listing = compileListOfFilesInDirectoryRecursively(
                   this_file_or_dir.getAbsolutePath(), max_from_any_directory,
                   max_depth-1);
            subdir_arraylist.addAll(recursive_file_listing);
            }
          else {
          	// Entries are recorded only once max_depth has reached 0. Above that, every entry is
          	// handed down a level instead.
          	this_dir_file_arraylist.add(this_file_or_dir.getAbsolutePath());
          	}
        }
    // if too many files in this subdirectory, randomly choose some
    if (this_dir_file_arraylist.size() > max_from_any_directory) {
      this_dir_file_arraylist = (ArrayList) randomlySelectItemsFromList(this_dir_file_arraylist, max_from_any_directory);
      }
    // attach the subdirectory-arraylist at the end of this directory's files
    this_dir_file_arraylist.addAll(subdir_arraylist);
    return this_dir_file_arraylist;
    }

  /**
  * uses Collections.Sort() to sort arrays of strings alphabetically
  *@param string_array e.g. File.list()
  *@return sorted_string_array
  */
  public static String[] sortStringArray (String[] string_array) {
    ArrayList<String> string_al = new ArrayList<String>();
    // The length is read before sorting, so the output has exactly as many slots as the input. A
    // null array, or a null element during the sort, throws.
    int sa_length = string_array.length;
    for (String string : string_array) {
      string_al.add(string);
      }
    // Natural String order is case-sensitive by char value, so "B" sorts before "a".
    Collections.sort(string_al);
    String[] sorted_string_array = new String[sa_length];
    for (int i=0; i<sa_length; i++) {
      String string = string_al.get(i);
      sorted_string_array[i] = string;
      }
    return sorted_string_array;
    }

  /**
  * uses Collections.Sort() to sort array of files alphabetically
  *@param file_array e.g. File.listFiles()
  *@return sorted_file_array
  */
  public static File[] sortFileArray (File[] file_array) {
    ArrayList<File> file_al = new ArrayList<File>();
    int fa_length = file_array.length;
    for (File file : file_array) {
      file_al.add(file);
      }
    // File's natural order compares pathnames using the platform's rules, which are
    // case-insensitive on Windows and case-sensitive on Unix.
    Collections.sort(file_al);
    File[] sorted_file_array = new File[fa_length];
    for (int i=0; i<fa_length; i++) {
      File file = file_al.get(i);
      sorted_file_array[i] = file;
      }
    return sorted_file_array;
    }

  /**
  * copies files from one directory to another for which string filter matches file name
  * does recursion for sub-directories: note: this is a host-specific filesystem method
  * uses Windows command cp command in cygwin, so use forward slashes in pathname
  *@param from_dir_pathname like "Z:/test_data/experiment_files/experiment_pre"
  *@param to_dir_pathname like "Z:/tivo/experiments/experiment_files/experiment_pre"
  *@param must_have_string_filter, e.g. { "_iav" } -- or can be any indicator by which to filter the files
  *@param all_p -- all must_have_string_filter strings must match name_substring to get copied (ANDed)
  *@param cannot_have_string_filter, e.g. { "_ivt" } -- to eliminate items in name filtered by must_have_string_filter (all files, even in excluded subdirectories), always an OR match
  *@return num_copied
  */
  public static int copySelectedFiles(String from_dir_pathname, String to_dir_pathname,
                             String[] must_have_string_filter, boolean all_p,
                             String[] cannot_have_string_filter) {
    int num_copied = 0;
    File from_dir_path = new File(from_dir_pathname);
    // from_dir_pathname must name an existing directory, since list() returns null otherwise and
    // sortStringArray reads its length.
    String[] child_names = from_dir_path.list();
    // Sorting fixes the copy order as alphabetical by name.
    child_names = sortStringArray(child_names);
    for (int i=0; i<child_names.length; i++) {
      String child_name = child_names[i];
      String from_child_path = from_dir_pathname + File.separator + child_name;
      String to_child_path = to_dir_pathname + File.separator + child_name;
      File from_child_file_or_dir = new File(from_child_path);
      if (from_child_file_or_dir.isDirectory()) {
        // The recursion mirrors the source tree under to_child_path. A destination directory is
        // only created when a file in it is actually copied, so subtrees with no matching files
        // leave nothing behind.
        int this_num_copied = copySelectedFiles(from_child_path, to_child_path, must_have_string_filter, all_p,
                                                cannot_have_string_filter);
        num_copied += this_num_copied;
        }
      else {
        boolean copy_p = false;
        // With all_p and an empty must_have array, every file passes this test.
        if (all_p) {
          // all of the strings in the array in must_have_string_filter must match the child name
          copy_p = true;
          for (int fi=0; fi<must_have_string_filter.length; fi++) {
            String must_have_string = must_have_string_filter[fi];
            // The match is a case-sensitive substring test on the file name only, not on the path.
            if (!child_name.contains(must_have_string)) {
              copy_p = false;
              break;
              }
            }
          }
        else {
          // at least one of the strings in the array must match the child name
          copy_p = false;
          if (doesStringContainListedString(child_name, must_have_string_filter)) {
            copy_p = true;
            }
          }

        // child name matches the must_have filter(s), but also could have something
        // in it that we cannot have
        if (copy_p && !doesStringContainListedString(child_name, cannot_have_string_filter)) {
          // create the dir if it doesn't exist
          createDirPathIfItDoesntExist(to_dir_pathname, true);
          // Runtime.exec(String) splits the command on whitespace, so both paths must be free of
          // spaces to reach cp as two arguments.
          String sys_command = new String("C:/cygwin/bin/cp.exe " + from_child_path + " " + to_child_path);
          DebugOutput.println("sys_command: " + sys_command);
          try {
            // exec only starts cp and does not wait for it. A copy may still be running after this
            // method returns, and a cp that fails is never seen here; only a failure to start the
            // process is caught.
            Runtime.getRuntime().exec(sys_command);
            }
          catch (Exception e) {
            DebugOutput.println("exception in runnng exec " + sys_command);
            }
          // This counts launched copy commands, not confirmed copies.
          num_copied++;
          }
        }
      }
    return num_copied;
    }

  /**
   * uses file list method and copy method to copy all image files from the directories below
   * the base-dir path, naming the copied files with base name and number suffix such that name and
   * copy order are the same -- note: host-specific
   *@param base_dir_pathname e.g.  "Z:/hcs/plate_maps/plate_a/data_products/ps_illux/l1_images"
   *@param to_dir_pathname e.g.   "Z:/hcs/plate_maps/plate_a/data_products/ps_illux"
   *@param image_basename e.g. "plate_a_caspase_a7_"
   */
  public static void copyAndUniquelyRenameImageFilesFromDirectories(String base_dir_pathname, String to_dir_pathname,
                                                             String image_basename) {
    int to_file_number = 0;
    ArrayList filepath_list = compileListOfFilesInDirectoryRecursively(base_dir_pathname);
    for (int i=0; i<filepath_list.size(); i++) {
      String from_filepath = (String)filepath_list.get(i);
      if (stringHasImageSuffix(from_filepath)) {
        String extension = getFilenameExtension(from_filepath);
        // Names come out as basename plus a six-digit counter, e.g. "plate_a_caspase_a7_" +
        // "000012" + "." + extension. The counter advances only for image files, so the numbers
        // stay contiguous in list order.
        String to_filepath = new String(to_dir_pathname  + File.separator + image_basename +
                                        formatIntForNDigitsLeadingZeros(to_file_number, 6) +
                                        "." + extension);
        String sys_command = new String("cp " + from_filepath + " " + to_filepath);
        DebugOutput.println("sys_command: " + sys_command);
        try {
          Runtime.getRuntime().exec(sys_command);
          }
        catch (Exception e) {
          DebugOutput.println("exception in runnng exec " + sys_command);
          }
        to_file_number++;
        }
      }
    }

  /**
   * deletes all non-image files in a directory and its subdirectories
   *@param dir_pathname e.g. "Z:/hcs/plate_maps/plate_a/data_products/ps_illux/l1_images"
   */
  public static void deleteNonImageFilesRecursively(String dir_pathname) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int count_from_this_dir = 0;

    DebugOutput.println(dir_pathname +  " ");
    File dir_file = new File(dir_pathname);
    File[] file_listing = dir_file.listFiles();
    if (file_listing == null) {
      DebugOutput.println(dir_pathname + " seems not to exist");
      return;
      }
    for (int file_i=0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir = file_listing[file_i];
      if (this_file_or_dir.isDirectory()) {
        deleteNonImageFilesRecursively(this_file_or_dir.getPath());
        }
      else {
      	// not a directory
        String filename = this_file_or_dir.getAbsolutePath();

        // Only files are deleted. Directories are always kept, even when this leaves them empty,
        // and the boolean from delete() is ignored.
        if (!stringHasImageSuffix(filename)) {
          DebugOutput.println("deleting " + filename);
          this_file_or_dir.delete();
          }
      	}
      }
    }

  /**
   * find all of the files in a directory with a numeric-only extension, and add a .tif suffix to them
   * @param dirpath path to the directory of interest for renaming
   * @param rename_oci_as_tif_p also add a .tif suffix to .oci files
   */
  public static void renameFiles_AddTifExtensionToFilesWithNumericOnlyExtension (
      String dirpath, boolean rename_oci_as_tif_p) {
  ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
  ArrayList<String> subdir_arraylist = new ArrayList<String>();
  int count_from_this_dir = 0;

  DebugOutput.println(dirpath +  " ");
  File dir_file = new File(dirpath);
  File[] file_listing = dir_file.listFiles();

  if (file_listing == null) {
    DebugOutput.println(dirpath + " seems not to exist");
    return;
    }
  // Sorting makes the rename order, and so the progress output, alphabetical and repeatable. This
  // method does not descend into subdirectories.
  file_listing = sortFileArray(file_listing);
  for (int file_i=0; file_i<file_listing.length; file_i++) {
    File this_file_or_dir = file_listing[file_i];
    if (!this_file_or_dir.isDirectory()) {
      String filename = this_file_or_dir.getAbsolutePath();

      if (stringHasNumericExtension(filename)) {
      	// ".tif" is appended to the whole name, so "img.001" becomes "img.001.tif". The result of
      	// renameTo is ignored, so a failed rename leaves the old name in place silently.
      	String new_filename = filename + ".tif";
      	File newly_named_file = new File(new_filename);
        DebugOutput.println("renaming " + filename + " to " + new_filename);
      	this_file_or_dir.renameTo(newly_named_file);
      	}
      else if (rename_oci_as_tif_p && stringHasExtension(filename, ".oci")) {
        String new_filename = filename + ".tif";
        File newly_named_file = new File(new_filename);
        DebugOutput.println("renaming " + filename + " to " + new_filename);
        this_file_or_dir.renameTo(newly_named_file);
        }
    	}
    }
	}

	/**
	 * These statics are shared by every call and thread. ms_rename_count is never reset here, so
	 * progress counting carries on across separate runs.
	 */
	public static boolean ms_renaming_many_files;
	public static int ms_renaming_many_files_every_n;
	public static int ms_rename_count;

  public static void setRenamingManyFiles(boolean val) {
    ms_renaming_many_files = val;
    }

	/**
   * find all of the files in a directory tree with a numeric-only extension, and add a .tif suffix to them.
   * Many files may be renamed, so progress is only printed every so often.
   * @param dirpath path to the directory of interest for renaming
   * @param rename_oci_as_tif_p also add a .tif suffix to .oci files
   */
  public static void renameFiles_AddTifExtensionToFilesWithNumericOnlyExtensionRecursive (
      String dirpath, boolean rename_oci_as_tif_p) {
  ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
  ArrayList<String> subdir_arraylist = new ArrayList<String>();
  int recurse_count = 0;
  int count_from_this_dir = 0;

  DebugOutput.println(dirpath +  " ");
  File dir_file = new File(dirpath);
  File[] file_listing = dir_file.listFiles();

  if (file_listing == null) {
    DebugOutput.println(dirpath + " seems not to exist");
    return;
    }
  file_listing = sortFileArray(file_listing);
  for (int file_i=0; file_i<file_listing.length; file_i++) {
    File this_file_or_dir = file_listing[file_i];
    if (this_file_or_dir.isDirectory()) {
      String recursive_dirpath = this_file_or_dir.getPath();
      renameFiles_AddTifExtensionToFilesWithNumericOnlyExtensionRecursive(recursive_dirpath, rename_oci_as_tif_p);
      }
      String filename = this_file_or_dir.getAbsolutePath();
      if (stringHasNumericExtension(filename)) {
        String new_filename = filename + ".tif";
        File newly_named_file = new File(new_filename);
        if (ms_renaming_many_files) {
          // The counter advances before the rename, whether or not renameTo succeeds.
          ms_rename_count++;
          // Progress prints when the shared counter reaches a multiple of every_n, so with every_n
          // 1000 the 1000th, 2000th and later renames are printed. ms_renaming_many_files_every_n
          // must be positive once renaming-many-files is on, because a zero makes the modulo throw
          // ArithmeticException.
          if (ms_rename_count % ms_renaming_many_files_every_n == 0) {   // print out progress every so often
            DebugOutput.println("renaming " + filename + " to " + new_filename);
            }
          }
        this_file_or_dir.renameTo(newly_named_file);
        }
      else if (rename_oci_as_tif_p && stringHasExtension(filename, ".oci")) {
        String new_filename = filename + ".tif";
        File newly_named_file = new File(new_filename);
        if (ms_renaming_many_files) {
          ms_rename_count++;
          if (ms_rename_count % ms_renaming_many_files_every_n == 0) {   // print out progress every so often
            DebugOutput.println("renaming " + filename + " to " + new_filename);
            }
          }
        this_file_or_dir.renameTo(newly_named_file);
        }
    }
  }

/** image file extensions counted by countACSFilesInDirectory */
public static String[] ms_acs_extension_list;

  /**
   * renames the image files with a numeric-only extension in a directory tree by adding a .tif suffix
   * @param dirpath path to the directory of interest for renaming
   */
  public static void renameACSImageFiles (String dirpath) {

    // .oci files are left alone here, because the flag is passed as false.
    renameFiles_AddTifExtensionToFilesWithNumericOnlyExtensionRecursive(dirpath, false);
    }

  /**
   * count .tif files in a root directory that match the extension
   * @param dirpath path to the directory to count in
   * @return number of tif files found recursively in all subdirectories
   */
  public static int countTifFilesInDirectory (String dirpath) {
    return countFilesOfTypeInDirectory(dirpath, ".tif");
    }

 /**
   * count files of a particular type that match the extension string in a directory (recursive by default)
   * @param dirpath path to the directory to count in
   * @param extension filename ending like .tif, or just tif
   * @return number of matching files found recursively in all subdirectories
   */
  public static int countFilesOfTypeInDirectory (String dirpath, String extension) {
    return countFilesOfTypeInDirectory (dirpath, extension, true);
    }

  /**
   * count files of a particular type that match the extension string in a directory
   * @param dirpath path to the directory to count in
   * @param extension filename ending like .tif, or just tif
   * @param recursive_p decide whether to recursively count files in subdirectories below this one
   * @return number of matching files found
   */
  public static int countFilesOfTypeInDirectory (String dirpath, String extension, boolean recursive_p) {
  ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
  ArrayList<String> subdir_arraylist = new ArrayList<String>();
  int count = 0;
  int recurse_count = 0;
  int count_from_this_dir = 0;

  // One dot is printed per directory visited, as progress.
  DebugOutput.print(".");
  File dir_file = new File(dirpath);
  File[] file_listing = dir_file.listFiles();

  if (file_listing == null) {
    DebugOutput.println(dirpath + " seems not to exist");
    return 0;
    }
  file_listing = sortFileArray(file_listing);
  for (int file_i=0; file_i<file_listing.length; file_i++) {
    File this_file_or_dir = file_listing[file_i];
    if (this_file_or_dir.isDirectory()) {
        if (recursive_p) {
          String recursive_dirpath = this_file_or_dir.getPath();
          int subcount = countFilesOfTypeInDirectory(recursive_dirpath, extension, recursive_p);
          count += subcount;
          }
      }
    else {
        String filename = this_file_or_dir.getName().toLowerCase();
          // The match is a case-insensitive substring anywhere in the name, not just at the end.
          // ".tif" therefore also counts "a.tif.bak", and a bare "tif" counts "motif.txt".
          if (filename.indexOf(extension.toLowerCase()) >= 0) {
            count++;
            }
      }
    }
    return count;
  }

  public static int[] countACSFilesInDirectory (String dirpath) {
   // ms_acs_extension_list must be assigned before this call, since its length sizes the result.
   return countFilesOfTypesInDirectory (dirpath, ms_acs_extension_list);
   }

  public static int[] countFilesOfTypesInDirectory (String dirpath, String[] extension_list) {
   return countFilesOfTypesInDirectory (dirpath, extension_list, true);
   }

 /**
   * count files of the type matching the extension list in a directory and optionally its subdirectories
   * @param dirpath path to the directory to count in
   * @param extension_list filename endings like .tif, or just tif
   * @param recursive_p decide whether to recursively count files in subdirectories below this one
   * @return number of matching files found for each extension in extension_list
   */
  public static int[] countFilesOfTypesInDirectory (String dirpath, String[] extension_list, boolean recursive_p) {
    ArrayList<String> this_dir_file_arraylist = new ArrayList<String>();
    ArrayList<String> subdir_arraylist = new ArrayList<String>();
    int num_extensions = extension_list.length;
    // count[i] lines up with extension_list[i]. A missing directory returns all zeros, one slot
    // per extension.
    int[] count = new int[num_extensions];
    int recurse_count = 0;
    int[] count_from_this_dir = new int[num_extensions];

    DebugOutput.print(".");
    File dir_file = new File(dirpath);
    File[] file_listing = dir_file.listFiles();

    if (file_listing == null) {
      DebugOutput.println(dirpath + " seems not to exist");
      return count;  // will be rows of zeros
      }
    file_listing = sortFileArray(file_listing);
    for (int file_i=0; file_i<file_listing.length; file_i++) {
      File this_file_or_dir = file_listing[file_i];
      if (!this_file_or_dir.isDirectory()) {
        String filename = this_file_or_dir.getName().toLowerCase();
        for (int i=0; i<num_extensions; i++) {
          String extension = extension_list[i];
          // The same substring rule applies here, and a file matching several extensions is
          // counted once under each of them.
          if (filename.indexOf(extension.toLowerCase()) >= 0) {
            count[i]++;
            }
          }
        }
      else if (recursive_p) {
        String recursive_dirpath = this_file_or_dir.getPath();
        int[] subcount = countFilesOfTypesInDirectory(recursive_dirpath, extension_list, recursive_p);
        for (int i=0; i<num_extensions; i++) {
          count[i] += subcount[i];
          }
        }
      }
    return count;
    }

	/**
     * Copy all files in each of several directories in from base directory to (probably empty)
     * base-to directory.  Target directory is expected to be empty.
		 * @param from_base_dir_pathname e.g. "W:/tivo/project/from_collaborator"
		 *  or "S:/ungrouped/image_data"
		 * @param to_base_dir_pathname e.g. "S:/tmp/from_collaborator/"
		 *
		 */
		public static void copyFlattenFileDirectory(String from_base_dir_pathname, String to_base_dir_pathname) {
		  ArrayList<String> subdir_arraylist = new ArrayList<String>();
		  ArrayList<String> file_arraylist = new ArrayList<String>();
		  int count_from_this_dir = 0;
		  int file_copy_count = 0;
		  int num_files_to_copy = 0;

		  File from_base_dir_path = new File(from_base_dir_pathname);
		  // A missing source directory is only reported here. The real stop happens at the null
		  // listing check below.
		  if (!from_base_dir_path.exists()) {
		    DebugOutput.println(from_base_dir_pathname + " seems not to exist");
		    }

		  File[] subdir_listing = from_base_dir_path.listFiles();
		  File to_base_dir_path = new File(to_base_dir_pathname);
		  // A missing target directory is reported but not created, so every spawned cp then fails
		  // without this method noticing.
		  if (!to_base_dir_path.exists()) {
		    DebugOutput.println(to_base_dir_pathname + " seems not to exist, create it first");
		    }
		  if (subdir_listing == null) {
		    DebugOutput.println(from_base_dir_path + " seems not to exist");
		    return;
		    }
		  // count the files to copy first
		  for (int subdir_i=0; subdir_i<subdir_listing.length; subdir_i++) {
		    File this_file_or_dir = subdir_listing[subdir_i];
		    if (this_file_or_dir.isDirectory()) {
		      File from_subdir = this_file_or_dir;
		      File[] file_listing = from_subdir.listFiles();
		      // This pre-count is only for the progress message. It includes nested subdirectories
		      // and files whose targets already exist, so it can exceed the number actually
		      // copied.
		      num_files_to_copy += file_listing.length;
		      }
		    }
		  DebugOutput.println("copying " + num_files_to_copy + " files");
		  for (int subdir_i=0; subdir_i<subdir_listing.length; subdir_i++) {
		    File this_file_or_dir = subdir_listing[subdir_i];
		    // Only one level is flattened. Files directly in the base directory are skipped, and
		    // deeper subdirectories are reported but not descended.
		    if (!(this_file_or_dir.isDirectory())) {
		    	DebugOutput.println("found a file " + this_file_or_dir + " instead of a subdir ");
		    	}
		    else {

		    	File from_subdir = this_file_or_dir;
		    	if (from_subdir.exists()) {
		        File[] file_listing = from_subdir.listFiles();
		        for (int file_i=0; file_i<file_listing.length; file_i++) {
		          File this_file_or_dir2 = file_listing[file_i];
		          if (this_file_or_dir2.isDirectory()) {
	              DebugOutput.println("found a subdir " + this_file_or_dir + " instead of a file ");
	              }
		          else {
	              File from_file = this_file_or_dir2;
	              String to_filename = from_file.getName();
	              String to_filepath = to_base_dir_pathname + File.separator + to_filename;
	              File to_file = new File(to_filepath);
	              // Because all files land in one directory, equal names from different
	              // subdirectories collide, and the one met first in listing order is kept.
	              if (to_file.exists())  {   // dont overwrite existing target files
	              	DebugOutput.println(" Not copying " + to_filename + " from " + from_file.toString() +
	              		" because it already exists");
	              	Pauser pauser = new Pauser();
	              	pauser.pause();
	              	}
	              else {
	                String sys_command = new String("C:/cygwin/bin/cp.exe " + from_file.getPath() +
	                                                " " + to_file.getPath());
	                file_copy_count++;
	                // Progress prints every 100 launched copies, as " 100 ", " 200 " and so on.
	                if (file_copy_count % 100 == 0) {
	              	  DebugOutput.print(" " + file_copy_count + " ");
	              	  }
	                try {
	                  Runtime.getRuntime().exec(sys_command);
	                  }
	                catch (Exception e) {
	                  DebugOutput.println(e.toString());
	                  e.printStackTrace();
	                  }
	                }
		            }
		          }
		        }
		      else {
		        DebugOutput.println(from_subdir + " seems not to exist");
		        }
		      }
		    }
		  // This total counts launched copy commands, not files confirmed on disk.
		  DebugOutput.println("Total files copied: " + file_copy_count);
		  }
}
