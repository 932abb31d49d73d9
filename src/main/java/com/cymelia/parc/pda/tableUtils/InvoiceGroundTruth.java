/*
 * Holds a ground-truth table of text blocks as rows that each hold the same number of blocks,
 * every block pairing a bounding box with its text. It saves and loads a plain-text format: blocks
 * per row, row count, then three lines per block (top-left corner, bottom-right corner, text).
 * Loaded tables can be drawn onto an image or read back one row at a time. Saving and drawing
 * assert that the counts in m_nRows and m_nBlocksPerRow match the actual list sizes.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.EbartAssertions;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

public class InvoiceGroundTruth {

    /**
     * Every row in m_BoundingBoxes must hold exactly this many blocks, and m_nRows must equal the
     * number of rows.
     */
    public int m_nBlocksPerRow;
    public int m_nRows;
    // Indexed by row
    public ArrayList<ArrayList<ITextField>> m_BoundingBoxes;

    public InvoiceGroundTruth() { }

    public InvoiceGroundTruth(String filename) {
        LoadFromFile(filename);
    }

    public void SaveToFile(String filename) {
        BufferedWriter o;
        try {
            o = new BufferedWriter(new FileWriter(new File(filename)));
            try {
            o.write(Integer.toString(m_nBlocksPerRow));
            o.newLine();
            o.write(Integer.toString(m_nRows));
            o.newLine();

            EbartAssertions.eq(m_BoundingBoxes.size(), m_nRows, "");
            for (int i = 0; i < m_nRows; i++) {
                EbartAssertions.eq(m_BoundingBoxes.get(i).size(), m_nBlocksPerRow, "");
                for (int j = 0; j < m_nBlocksPerRow; j++) {
                    // Corners are written as floats, so a rectangle at x=10, y=20 with width 30
                    // and height 5 is written as "10.0 20.0" then "40.0 25.0".
                    Rectangle r = m_BoundingBoxes.get(i).get(j).getBoundingBox().rectangle();
                    o.write(Float.toString(r.x) + " " + Float.toString(r.y)); o.newLine();
                    o.write(Float.toString(r.x + r.width) + " " + Float.toString(r.y + r.height));
                    o.newLine();
                    o.write(m_BoundingBoxes.get(i).get(j).getText()); o.newLine();
                }
            }
            } finally {
            // Closing in finally releases the file even when a write throws partway through.
            o.close();
            }
        }
        catch (IOException e) {
                // I/O errors, including failure to open the file, are reported through an
                // assertion failure rather than rethrown.
                EbartAssertions.fail("Error writing file " + filename);
        }
    }

    public void LoadFromFile(String filename) {
        try {
            Scanner sc = new Scanner(new BufferedInputStream(new FileInputStream(filename)));
            // The US locale makes nextFloat accept the '.' decimal point that Float.toString
            // writes, whatever the default locale is.
            sc.useLocale(Locale.US);
            try {
            m_nBlocksPerRow = sc.nextInt();
            m_nRows = sc.nextInt();
            m_BoundingBoxes = new ArrayList<ArrayList<ITextField>>();

            for (int i = 0; i < m_nRows; i++) {
                m_BoundingBoxes.add(new ArrayList<ITextField>());
                for (int j = 0; j < m_nBlocksPerRow; j++) {
                    int xFrom = Math.round(sc.nextFloat());
                    int yFrom = Math.round(sc.nextFloat());
                    int xTo = Math.round(sc.nextFloat());
                    int yTo = Math.round(sc.nextFloat());
                    // Width and height come from the corner difference, so "10.0 20.0" and "40.0
                    // 25.0" rebuild a 30 by 5 rectangle at (10, 20).
                    Rectangle r = new Rectangle(xFrom, yFrom, xTo - xFrom, yTo - yFrom);
                    // nextFloat leaves the end of the second coordinate line unread, so this call
                    // is needed for the next nextLine to return the text line.
                    sc.nextLine(); // finish current line
                    String s = sc.nextLine();
                    m_BoundingBoxes.get(i).add(new TextBundle(s, new BoundingBox(r)));

                }
            }
            } finally {
            sc.close();
            }
        }
        catch (IOException e) {
            EbartAssertions.fail("Error reading file " + filename);
        }
    }

    public void annotate(CColorImage img) {
        ArrayList<CColor> AnnotationColors = new ArrayList<CColor>();
        // Rows cycle through red, green and blue by row index modulo 3, so neighbouring rows are
        // drawn in different colours.
        AnnotationColors.add(new CColor(255.0f, 0.0f, 0.0f));
        AnnotationColors.add(new CColor(0.0f, 255.0f, 0.0f));
        AnnotationColors.add(new CColor(0.0f, 0.0f, 255.0f));

EbartAssertions.eq(m_BoundingBoxes.size(), m_nRows, "");
            for (int i = 0; i < m_nRows; i++) {
                EbartAssertions.eq(m_BoundingBoxes.get(i).size(), m_nBlocksPerRow, "");
                for (int j = 0; j < m_nBlocksPerRow; j++) {
                    Rectangle r = m_BoundingBoxes.get(i).get(j).getBoundingBox().rectangle();
                    // The vertical extent (y to y+height) is passed before the horizontal extent.
                    img.DrawRectangle(r.y, r.y+r.height, r.x, r.x+r.width, AnnotationColors.get(i % AnnotationColors.size()), 3);
                }
            }
    }

    public ITextField[] GetBlocksForRow(int iRow) {
        // iRow must be below the number of loaded rows.
        EbartAssertions.lt(iRow, m_BoundingBoxes.size(), "");
        ArrayList<ITextField> arrBlocks = m_BoundingBoxes.get(iRow);

        // The array is newly built, but its elements are the same text-field objects stored in the
        // table.
        ITextField[] blocks = new ITextField[arrBlocks.size()];
        for (int i = 0; i < arrBlocks.size(); i++) {
            blocks[i] = arrBlocks.get(i);
        }
        return blocks;
    }

}
