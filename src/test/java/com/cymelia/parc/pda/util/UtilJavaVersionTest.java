package com.cymelia.parc.pda.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Java version numbers Util reads from the java.version property when it is loaded. */
public class UtilJavaVersionTest {

    @Test
    public void versionsWithoutAPeriodAreRead() {
        String saved = System.getProperty("java.version");
        Util.getJavaMajorVersion(); // Util's own fields keep the real version
        try {
            System.setProperty("java.version", "17");
            assertEquals(17, Util.getJavaMajorVersion());
            assertEquals(0, Util.getJavaMinorVersion());
            System.setProperty("java.version", "21-ea");
            assertEquals(21, Util.getJavaMajorVersion());
        } finally {
            System.setProperty("java.version", saved);
        }
    }
}
