/*
 * Runs TopN's demo main with its log base path moved into a temporary folder through the
 * TopNTestBase system property. It then reads the last log back and checks that it reports ten
 * scores out of 350, in non-increasing order.
 */
package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The TopN demo: 350 random entries logged every 100, keeping the 10 best in falling order. */
public class TopNTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void demoLogsTheTenBestScoresInOrder() throws Exception {
        String base = new File(tmp.getRoot(), "topntest").getPath();
        // The demo is expected to take its log base path from this property. Clearing it in
        // finally keeps later tests from writing here even when main throws.
        System.setProperty("TopNTestBase", base);
        try {
            TopN.main(new String[0]);
        } finally {
            System.clearProperty("TopNTestBase");
        }
        // Four files are expected under the temporary root, and the one ending _3.log is read as
        // the final log.
        assertEquals(4, tmp.getRoot().list().length);
        String last = new String(Files.readAllBytes(new File(base + "_3.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(last, last.contains("Top 10 out of 350"));
        // Each match pairs a score line with the entry line right after it, and group 1 is the
        // score text for parseDouble.
        Matcher m = Pattern.compile("Score (\\S+)\nEntry \\d+").matcher(last);
        int count = 0;
        // Starting at Double.MAX_VALUE lets the first score pass, so each later score must be no
        // larger than the one before it, ties allowed.
        double previous = Double.MAX_VALUE;
        while (m.find()) {
            double score = Double.parseDouble(m.group(1));
            assertTrue(score <= previous);
            previous = score;
            count++;
        }
        assertEquals(10, count);
    }
}
