/*
 * Runs the DebugOutput main in a child JVM with its log file set by a system property. It then
 * checks what goes to standard output, what goes to the log file, and which lines flags and levels
 * let through.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The DebugOutput demo in its own JVM: tagging, output to both stream and log file, flag filtering. */
public class DebugOutputTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void demoTagsLogsToTheFileAndFiltersByFlags() throws Exception {
        File log = new File(tmp.getRoot(), "debuglog.txt");
        File out = new File(tmp.getRoot(), "out.txt");
        // The child uses the same Java home and class path as the test. Its standard error is
        // merged into the same output file.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DDebugLogFile=" + log.getPath(),
            "-cp", System.getProperty("java.class.path"), DebugOutput.class.getName())
            .redirectErrorStream(true).redirectOutput(out).start();
        // Waiting for exit ensures both files are complete before they are read.
        assertEquals(0, p.waitFor());
        String stdout = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        String file = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);

        assertTrue(stdout, stdout.startsWith("Hello\nmain, With ThreadName\n"));
        assertTrue(stdout, stdout.matches("(?s).*\n\\d+, main, With Time and ThreadName\n.*"));
        // The log holds exactly three lines in this order, with the first carrying a numeric time.
        assertTrue(file, file.matches("(?s)\\d+, main, With Time and ThreadName\nmain, With ThreadName\nGoodbye\n"));
        // Goodbye goes only to the log file, never to standard output.
        assertFalse(stdout, stdout.contains("Goodbye"));
        // Lines for flags 1 and 3 pass, and the next assert shows any line marked as filtered
        // never appears.
        assertTrue(stdout, stdout.contains("Should come out because of flags 1\nShould come out because of flags 3\n"));
        assertFalse(stdout, stdout.contains("Should not come out"));
        assertTrue(stdout, stdout.contains("Would Output at level 7\nWould not Output at level 8\nDone"));
    }
}
