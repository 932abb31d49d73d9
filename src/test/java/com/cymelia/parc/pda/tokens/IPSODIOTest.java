/*
 * Writes a pen stroke and a pen dot to an XML file and reads them back, checking type, order,
 * point count, coordinates and timestamps.
 */
package com.cymelia.parc.pda.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.objectspace.jgl.DList;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IPSODIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void strokesAndDotsAreWrittenAndReadBackWithTheirPoints() {
        // Three points with distinct times 100, 110 and 120, so a swap or a loss of order would
        // show in the asserts.
        PenPath path = new PenPath();
        path.extend(new PenPoint(1.25f, 2f, 100L));
        path.extend(new PenPoint(11f, 2f, 110L));
        path.extend(new PenPoint(11f, 12.5f, 120L));
        DList ipsods = new DList();
        ipsods.add(new PenStroke(path));
        ipsods.add(new PenDot(new PenPoint(30f, 40f, 130L)));
        // The file sits in a per-test temporary folder, which JUnit deletes afterwards.
        String file = new File(tmp.getRoot(), "ipsods.xml").getPath();

        IPSODIO.writeIPSODsToXMLFile(file, ipsods);
        // The read returns a fresh list, in the order the objects were written.
        DList back = IPSODIO.readIPSODsFromXMLFile(file);

        assertEquals(2, back.size());
        assertTrue(back.at(0) instanceof PenStroke);
        DList points = ((PenStroke) back.at(0)).getPath().getPointList();
        assertEquals(3, points.size());
        PenPoint last = (PenPoint) points.at(2);
        assertEquals(11f, last.getXf(), 0);
        assertEquals(12.5f, last.getYf(), 0);
        assertEquals(120L, last.getTime());
        // 1.25 checks that fractional coordinates are kept, not rounded to whole pixels.
        assertEquals(1.25f, ((PenPoint) points.at(0)).getXf(), 0);
        PenPoint dot = ((PenDot) back.at(1)).getPenPoint();
        assertEquals(40f, dot.getYf(), 0);
        assertEquals(130L, dot.getTime());
    }
}
