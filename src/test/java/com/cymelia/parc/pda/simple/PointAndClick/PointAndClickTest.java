/*
 * Starts PointAndClick in a child JVM on port 8585 with a class-wide temporary home and checks its
 * replies to clicks on a rendered page. Repeating the same click is expected to widen the answer
 * from the word to its line, so the service keeps state between requests. A page in a per-test
 * folder outside the home gets an empty reply.
 */
package com.cymelia.parc.pda.simple.PointAndClick;

import static org.junit.Assert.assertEquals;

import com.cymelia.parc.pda.simple.ServiceJvm;

import java.io.File;
import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PointAndClickTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TemporaryFolder elsewhere = new TemporaryFolder();

    static ServiceJvm service;

    @BeforeClass
    public static void start() throws Exception {
        service = new ServiceJvm(PointAndClick.class, 8585, tmp.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        service.stop();
    }

    @Test
    public void aClickGivesTheWordUnderItAndClickingAgainTheNextLargerGroup() throws Exception {
        File page = ServiceJvm.page(new File(tmp.getRoot(), "page.png"), "INVOICE 4711", "TOTAL DUE");
        String query = "x=300&y=280&filename=" + URLEncoder.encode(page.getPath(), "UTF-8");

        assertEquals("INVOICE", ServiceJvm.clickedText(service.get(query), 300, 280));
        // The same query sent again must now cover INVOICE 4711, so the two calls must run in this
        // order.
        assertEquals("INVOICE 4711", ServiceJvm.clickedText(service.get(query), 300, 280));
    }

    @Test
    public void aFileOutsideTheHomeFolderIsRefused() throws Exception {
        File page = ServiceJvm.page(elsewhere.newFile("page.png"), "INVOICE 4711", "TOTAL DUE");

        assertEquals("", service.get("x=300&y=280&filename=" + URLEncoder.encode(page.getPath(), "UTF-8")));
    }
}
