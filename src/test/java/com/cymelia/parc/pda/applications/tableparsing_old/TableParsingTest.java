/*
 * Draws the same four-by-three table of unruled text, with rows 60 pixels apart and columns 230
 * apart, into a grayscale PNG. The older package's GibbsSampling then parses it. The test reads
 * the result from the TableGridStructure it passed in rather than from a return value. The three
 * row gaps and two column gaps must all be kept as separators. The table must then report 4 rows
 * and 3 columns.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The older sampler of the rows and columns of a table of text without rules. */
public class TableParsingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fourRowsAndThreeColumnsOfTextInTheCallersTable() throws Exception {
        String[][] cells = { { "Name", "Qty", "Price" }, { "Apple", "12", "3.50" }, { "Pear", "7", "2.10" }, { "Plum", "30", "0.90" } };
        BufferedImage image = new BufferedImage(700, 300, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 700, 300);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 32));
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < 3; c++)
                g.drawString(cells[r][c], 30 + c * 230, 60 + r * 60);
        g.dispose();
        File png = new File(tmp.getRoot(), "table.png");
        ImageIO.write(image, "png", png);

        TableGridStructure table = new TableGridStructure(png.getPath());
        // Nothing is returned for the test to check; every assertion below reads the table.
        TableParsing.GibbsSampling(table);

        // the caller's table holds the sampled parse, not a rejected proposal
        assertArrayEquals(new boolean[] { true, true, true }, table.collectRowSeparatorStatus());
        assertArrayEquals(new boolean[] { true, true }, table.collectColSeparatorStatus());
        // Three row separators that are on give 3 + 1 = 4 rows.
        assertEquals(4, table.getNumOfRows());
        // Two column separators that are on give 2 + 1 = 3 columns.
        assertEquals(3, table.getNumOfCols());
    }
}
