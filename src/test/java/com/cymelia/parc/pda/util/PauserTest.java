package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The Pauser demo in its own JVM, answered line by line as at a terminal: a count of 3 lets the
 * next calls pass (2, 1, 0) before it asks again; a count above 10 ends the demo.
 */
public class PauserTest {

    private static final String PROMPT = "Paused <ret>, <int> or <i>: ";

    /** Reads the child's output until it has shown the prompt n times in all. */
    private static String readUntilPrompt(InputStream in, StringBuilder seen, int n) throws Exception {
        while (seen.toString().split(java.util.regex.Pattern.quote(PROMPT), -1).length - 1 < n) {
            int c = in.read();
            if (c < 0) break;
            seen.append((char) c);
        }
        return seen.toString();
    }

    @Test
    public void countsSkipPausesAndALargeCountEndsTheDemo() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), Pauser.class.getName()).redirectErrorStream(true).start();
        try {
            InputStream in = p.getInputStream();
            OutputStream to = p.getOutputStream();
            StringBuilder seen = new StringBuilder();
            readUntilPrompt(in, seen, 1);
            to.write("3\n".getBytes(StandardCharsets.US_ASCII));
            to.flush();
            String text = readUntilPrompt(in, seen, 2);
            assertEquals(PROMPT + " 2\n 1\n 0\n" + PROMPT, text);
            to.write("12\n".getBytes(StandardCharsets.US_ASCII));
            to.flush();
            assertEquals(0, p.waitFor());
            assertTrue(seen.toString(), readUntilPrompt(in, seen, 3).endsWith(PROMPT));
        } finally {
            p.destroy();
        }
    }
}
