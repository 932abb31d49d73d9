/*
 * Runs the TestSCT2 client against a local SCT2WebService whose port is read back with getPort and
 * passed in through the SCT2BaseURL system property. The client first creates a workspace over a
 * folder with two subfolders. DebugOutput is then captured while the client asks for progress and
 * trains. The finally block restores the print stream, clears the property and stops the service
 * even when a step throws, so no later test sees them.
 */
package com.cymelia.parc.pda.applications.dccm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import com.cymelia.parc.pda.util.DebugOutput;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sct2.SCT2WebService;

/** The SCT2 client creates a training workspace, trains and asks for progress on a local service. */
public class TestSCT2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void workspaceTokenIsKeptThroughProgressForTraining() throws Exception {
        File data = tmp.newFolder("cats");
        // Each category subfolder holds one empty PNG, which is enough for createInstance to build
        // a workspace.
        new File(tmp.newFolder("cats", "invoice"), "a.png").createNewFile();
        new File(tmp.newFolder("cats", "letter"), "b.png").createNewFile();
        SCT2WebService service = new SCT2WebService(0);
        PrintStream out = DebugOutput.getPrintStream();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Set before the client is built and used, so every request goes to the local service.
            System.setProperty("SCT2BaseURL", "http://127.0.0.1:" + service.getPort() + SCT2WebService.PATH);
            TestSCT2 client = new TestSCT2();
            client.setTrainingDataDir(data.getPath());
            client.createInstance();
            assertEquals("1", client.m_tokenID);

            // Only progress and train are captured; createInstance's output still goes to the
            // saved stream.
            DebugOutput.setPrintStream(new PrintStream(printed, true));
            client.progress();
            client.train();
        } finally {
            DebugOutput.setPrintStream(out);
            System.clearProperty("SCT2BaseURL");
            service.stop();
        }
        // the workspace's creation progress, then the first training of workspace 1
        assertTrue(printed.toString(), printed.toString().contains("training progress: 100"));
        // This shows that train sent the token createInstance stored, not a fresh one.
        assertTrue(printed.toString(), printed.toString().contains("tokenID=1&"));
        // The service's reply to train is the last thing printed.
        assertTrue(printed.toString(), printed.toString().endsWith("<int xmlns=\"http://tempuri.org/\">1</int>\n"));
    }
}
