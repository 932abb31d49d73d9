/*
 * Runs PointAndClickService in a child JVM on a free port, which the service reads from a control
 * parameters file written into its home before it starts. One page is rendered in that home for
 * the whole class. The tests drive the service's functionCall values over HTTP GET and expect an
 * empty reply for an unknown call and for a page outside the home folder.
 */
package com.cymelia.parc.pda.simple.PointAndClick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.simple.ServiceJvm;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PointAndClickServiceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Rule
    public TemporaryFolder elsewhere = new TemporaryFolder();

    static ServiceJvm service;
    static String file;

    /** The port comes from web_service_port in the control parameters file in the user's home. */
    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Binding port 0 picks a free port, and the socket closes before the service starts so
        // that the service can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Written before the service starts, since the service takes its port from this file in
        // its home.
        Files.write(new File(tmp.getRoot(), "ppd-point-and-click-control-params.xml").toPath(),
            ("<data><web_service_port>" + port + "</web_service_port></data>").getBytes("UTF-8"));
        service = new ServiceJvm(PointAndClickService.class, port, tmp.getRoot());
        file = URLEncoder.encode(ServiceJvm.page(tmp.newFile("page.png"), "INVOICE 4711", "TOTAL DUE").getPath(), "UTF-8");
    }

    @AfterClass
    public static void stop() throws Exception {
        service.stop();
    }

    @Test
    public void eachFunctionCallAnswers() throws Exception {
        assertEquals("", service.get("functionCall=loadFile&filename=" + file));
        // The point (300,280) falls in the first line, INVOICE, drawn at baseline y 300 from x
        // 200.
        String at = "&filename=" + file + "&x=300&y=280";
        assertEquals("INVOICE", ServiceJvm.clickedText(service.get("functionCall=getNextCandidateTextItemHorizontal" + at), 300, 280));
        assertEquals("INVOICE", ServiceJvm.clickedText(service.get("functionCall=getNextCandidateTextItemVertical" + at), 300, 280));

        // The region 150..800 by 200..650 spans both lines. The point (300,580) must lie in the
        // reply's polygon, and the text must hold the four words in any order, hence the set
        // comparison.
        String region = ServiceJvm.clickedText(service.get("functionCall=getTextItemsInRegion&filename=" + file
            + "&ul_x=150&ul_y=200&lr_x=800&lr_y=650"), 300, 580);
        assertEquals(new HashSet<String>(Arrays.asList("INVOICE", "4711", "TOTAL", "DUE")),
            new HashSet<String>(Arrays.asList(region.split(" "))));
    }

    @Test
    public void anUnknownFunctionCallGetsAnEmptyReply() throws Exception {
        assertTrue(service.get("functionCall=getEverything&filename=" + file).isEmpty());
    }

    @Test
    public void aFileOutsideTheHomeFolderIsRefused() throws Exception {
        String outside = URLEncoder.encode(ServiceJvm.page(elsewhere.newFile("page.png"), "INVOICE 4711").getPath(), "UTF-8");
        assertEquals("", service.get("functionCall=getNextCandidateTextItemHorizontal&filename=" + outside + "&x=300&y=280"));
    }
}
