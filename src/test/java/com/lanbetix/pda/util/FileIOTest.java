/*
 * Tests FileIO's helpers for names and suffixes, file search with and without subfolders, copying,
 * line reading, deleting a directory tree, and writing a list to XML and reading it back, all on
 * files made in a temporary folder.
 */
package com.lanbetix.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileNameExtensionFilter;

import LorroNo.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates any missing parent folders, then writes the text as UTF-8.
     */
    private File write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void namesAndSuffixes() {
        File f = new File("/data/scans/page1.TIF");
        // Suffixes are given without dots and match regardless of case, so "tif" strips ".TIF".
        assertEquals("page1", FileIO.basename(f, "png", "tif"));
        // ".png" does not match, so the name keeps its extension.
        assertEquals("page1.TIF", FileIO.basename(f, ".png"));
        assertEquals("page1", FileIO.basename("scans/page1.dim", ".dim"));
        assertEquals("TIF", FileIO.getExtension(f));
        assertEquals("", FileIO.getExtension(new File("README")));
        // Keeps the directory and drops only the extension.
        assertEquals("/data/scans/page1", FileIO.getFilePrefixString(f));
        assertEquals("a.xml", FileIO.replaceSuffix("a.tif", ".tif", ".xml"));
        // When the old suffix is absent, the new one is appended.
        assertEquals("a.png.xml", FileIO.replaceSuffix("a.png", ".tif", ".xml"));
    }

    @Test
    public void findCopyAndDeleteFiles() throws Exception {
        File a = write("a.xml", "<a/>");
        File b = write("sub/b.XML", "<b/>");
        write("sub/c.txt", "one\ntwo");

        // Without subfolders only a.xml is found.
        assertEquals(Arrays.asList(a), FileIO.findFiles(tmp.getRoot(), FileIO.xmlFileByNameFilter, false));
        // Searching subfolders adds b.XML, so the filter matches the suffix regardless of case.
        assertEquals(Arrays.asList(a, b), FileIO.findFilesRecursive(tmp.getRoot().getPath(), FileIO.xmlFileByNameFilter));
        assertEquals(1, FileIO.findFiles(tmp.getRoot(), new FileNameExtensionFilter("text", "txt"), true).size());

        File copy = new File(tmp.getRoot(), "x/y/a.xml");
        // Folders x/y do not exist yet: the copy fails with the third flag off and succeeds with
        // it on.
        assertFalse(FileIO.copyFile(a, copy, false, false));
        assertTrue(FileIO.copyFile(a, copy, true, false));
        // The target now exists: the copy fails with the fourth flag off and overwrites it with
        // b's text when it is on.
        assertFalse(FileIO.copyFile(b, copy, true, false));
        assertTrue(FileIO.copyFile(b, copy, true, true));
        assertEquals("<b/>", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        List<String> lines = new ArrayList<String>();
        // Lines come back without their line breaks.
        for (String line : FileIO.lineIterable(new File(tmp.getRoot(), "sub/c.txt"))) {
            lines.add(line);
        }
        assertEquals(Arrays.asList("one", "two"), lines);

        // Deletes x with the folder y and the copy inside it.
        assertTrue(FileIO.deleteDirTree(new File(tmp.getRoot(), "x")));
        assertFalse(new File(tmp.getRoot(), "x").exists());
    }

    @Test
    public void xmlFileRoundTripKeepsProjectObjectsAndNonAsciiText() throws Exception {
        ArrayList<Pair<String, Integer>> list = new ArrayList<Pair<String, Integer>>();
        // The non-ASCII "ü" checks that UTF-8 survives the round trip.
        list.add(new Pair<String, Integer>("Zürich", 8));
        File f = new File(tmp.getRoot(), "list.xml");
        FileIO.writeToXMLFileUTF8(list, f);
        assertEquals(list, FileIO.readFromXMLfileUTF8(f));
    }
}
