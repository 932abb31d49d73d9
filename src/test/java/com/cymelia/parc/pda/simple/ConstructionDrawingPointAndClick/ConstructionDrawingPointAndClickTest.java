/*
 * Starts ConstructionDrawingPointAndClick in a child JVM whose home is a class-wide temporary
 * folder, then asks it by HTTP GET about a click on a rendered page. One test expects the word
 * under the click, with a polygon that holds the point. The other puts the page in a per-test
 * folder outside that home and expects an empty reply.
 */
package com.cymelia.parc.pda.simple.ConstructionDrawingPointAndClick;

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

public class ConstructionDrawingPointAndClickTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TemporaryFolder elsewhere = new TemporaryFolder();

    static ServiceJvm service;

    @BeforeClass
    public static void start() throws Exception {
        // The service listens on 8586, and the constructor returns only after a socket connects
        // there.
        service = new ServiceJvm(ConstructionDrawingPointAndClick.class, 8586, tmp.getRoot());
    }

    @AfterClass
    public static void stop() throws Exception {
        service.stop();
    }

    @Test
    public void aClickGivesTheOutlineAndOcrTextOfTheWordUnderIt() throws Exception {
        File page = ServiceJvm.page(new File(tmp.getRoot(), "sheet.png"), "INVOICE 4711", "TOTAL DUE");

        String reply = service.get("x=300&y=580&filename=" + URLEncoder.encode(page.getPath(), "UTF-8"));

        // The point (300,580) lies in the second line, drawn at baseline y 600 from x 200, so the
        // reply is expected to name TOTAL.
        assertEquals("TOTAL", ServiceJvm.clickedText(reply, 300, 580));
    }

    @Test
    public void aFileOutsideTheHomeFolderIsRefused() throws Exception {
        File page = ServiceJvm.page(elsewhere.newFile("page.png"), "INVOICE 4711", "TOTAL DUE");

        assertEquals("", service.get("x=300&y=580&filename=" + URLEncoder.encode(page.getPath(), "UTF-8")));
    }
}
