/*
 * Runs sentence selection on testdata/tibet.tif under the working directory. It initializes OCR,
 * switches the shared static specialty to SENTENCE, asks for the candidate at (1200, 800), prints
 * it, and unloads OCR in a finally block. There are no assertions, and main runs the same check
 * outside JUnit.
 */
package com.cymelia.parc.pda.gui.customizer.pointAndClickSelect;

import com.cymelia.parc.pda.ocrutils.GeneralOCRFacility;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

public class PointAndClickStateMachineTest extends TestCase {

    public static void testGetSentence() throws IOException {

        String userdir = System.getProperty("user.dir"); //$NON-NLS-1$

        String subdir = userdir + File.separator + "testdata"; //$NON-NLS-1$

        String file = subdir + File.separator + "tibet.tif"; //$NON-NLS-1$

        System.out.println(file);

        GeneralOCRFacility.initializeOCRFacility();
        try {

        // The specialty is static, so it stays SENTENCE for any later code in the same JVM.
        PointAndClickStateMachine.setSpecialty(PointAndClickStateMachine.SENTENCE);

        String text = PointAndClickStateMachine.getNextCandidateTextItemHorizontal(file, 1200, 800);

        System.out.println(text);

        } finally {
            GeneralOCRFacility.unloadOCRFacility();
        }

    }

    public static void main(String[] args) {

        try {
            testGetSentence();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("done");
        // The exit code is 0 even when the IOException above was caught and printed.
        System.exit(0);

    }
}
