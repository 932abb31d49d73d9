package com.lanbetix.pda.util;

import com.lanbetix.pda.imageUtils.ImageUtils;
import com.lanbetix.pda.swingUtils.SwingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File name, listing, copying and XML (XStream, UTF-8) helpers.
 */
public class FileIO {

    /** Accepts the readable files whose suffix names a format that ImageUtils can load. */
    public static final FileFilter imageSuffixFilter = ImageUtils.loadableImageFileFilter;

    /** Accepts files named *.xml, in any case. */
    public static final FileFilter xmlFileByNameFilter = new FileFilter() {
        public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().endsWith(".xml");
        }
    };

    public static File dirname(File f) {
        return f.getParentFile();
    }

    /**
     * Returns the file's name without the first of the given suffixes that it ends with (case
     * ignored). A suffix may be given with or without its dot: "tif" and ".tif" both turn
     * "page.TIF" into "page".
     */
    public static String basename(File f, String... suffixes) {
        String name = f.getName();
        for (String suffix : suffixes) {
            String dotted = suffix.startsWith(".") ? suffix : "." + suffix;
            int start = name.length() - dotted.length();
            if (start > 0 && name.regionMatches(true, start, dotted, 0, dotted.length())) {
                return name.substring(0, start);
            }
        }
        return name;
    }

    public static String basename(String fileName, String... suffixes) {
        return basename(new File(fileName), suffixes);
    }

    /** Returns the extension after the name's last dot, case kept, or "" when it has none. */
    public static String getExtension(File f) {
        String name = f.getName();
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1);
    }

    /** Returns the file's path without its extension and dot. */
    public static String getFilePrefixString(File f) {
        String path = f.getPath();
        String extension = getExtension(f);
        return f.getName().indexOf('.') < 0 ? path : path.substring(0, path.length() - extension.length() - 1);
    }

    /** Drops oldSuffix from the end of name when it is there, then appends newSuffix. */
    public static String replaceSuffix(String name, String oldSuffix, String newSuffix) {
        if (name.endsWith(oldSuffix)) {
            name = name.substring(0, name.length() - oldSuffix.length());
        }
        return name + newSuffix;
    }

    /**
     * Lists the files (not directories) in dir that filter accepts, in name order, and those of all
     * its subdirectories when recursive is true.
     */
    public static ArrayList<File> findFiles(File dir, FileFilter filter, boolean recursive) {
        ArrayList<File> result = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children == null) {
            return result;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (recursive) {
                    result.addAll(findFiles(child, filter, true));
                }
            } else if (filter.accept(child)) {
                result.add(child);
            }
        }
        return result;
    }

    public static ArrayList<File> findFiles(File dir, FileNameExtensionFilter filter, boolean recursive) {
        return findFiles(dir, SwingUtils.swingFileFilterToIOFileFilter(filter), recursive);
    }

    public static ArrayList<File> findFilesRecursive(File dir, FileFilter filter) {
        return findFiles(dir, filter, true);
    }

    public static ArrayList<File> findFilesRecursive(String dir, FileFilter filter) {
        return findFiles(new File(dir), filter, true);
    }

    public static File[] toFileArray(String[] names) {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(names[i]);
        }
        return files;
    }

    public static ArrayList<File> stringsToFiles(ArrayList<String> names) {
        ArrayList<File> files = new ArrayList<File>();
        for (String name : names) {
            files.add(new File(name));
        }
        return files;
    }

    /**
     * Copies src to dst. Returns false, copying nothing, when dst exists and overwrite is false, or
     * when dst's directory is missing and forceMakeDirs is false or it cannot be made.
     */
    public static boolean copyFile(File src, File dst, boolean forceMakeDirs, boolean overwrite) throws IOException {
        if (dst.exists() && !overwrite) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists() && !(forceMakeDirs && parent.mkdirs())) {
            return false;
        }
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return true;
    }

    /** Deletes dir with everything below it (links are deleted, not followed). */
    public static boolean deleteDirTree(File dir) {
        File[] children = Files.isSymbolicLink(dir.toPath()) ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirTree(child);
            }
        }
        return dir.delete();
    }

    /** Returns the lines of a text file; an unreadable file throws UncheckedIOException. */
    public static Iterable<String> lineIterable(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.lines().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object readFromXMLfileUTF8(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return XMLGenFactory.getParser().fromXML(reader);
        }
    }

    public static void writeToXMLFileUTF8(Object object, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            XMLGenFactory.getGenerator().toXML(object, writer);
        }
    }
}
