/*
 * Draws a synthetic invoice page with AWT and writes it beside a matching ground-truth XML, so the
 * invoice drivers can be tested without scanned input. Each cell's text is drawn and then measured
 * with TextLayout at the same origin, so the boxes in the XML match the drawn ink. Cells point to
 * their TextObjects through a running id. Rows may be of any number, but each row may have at most
 * three cells, one per column x position.
 */
package com.cymelia.parc.pda.structureLocator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

/**
 * Test data for the invoice drivers: DIR/images/NAME.png, an invoice page at 200 dpi (its top 5 inches) whose line
 * items are rows of (description, units, price), and DIR/gt/NAME.xml, those rows as the ground
 * truth table in the XML that CTableInPage reads.
 */
public class InvoicePages
	{
	/**
	 * The default line items. Each row has three cells, matching the three column positions in
	 * write.
	 */
	public static final String[][] ROWS = {{"WIDGET", "12", "10.00"}, {"GASKET", "24", "3.50"}, {"BOLT", "100", "0.25"}};

	public static void write(File dir, String name, String[][] rows) throws Exception
		{
		new File(dir, "images").mkdirs();
		new File(dir, "gt").mkdirs();
		BufferedImage im = new BufferedImage(900, 1000, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 900, 1000);
		g.setColor(Color.BLACK);
		// Set before the font render context is taken for measuring, so text is measured with the
		// same settings it is drawn with.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		Font f = new Font("SansSerif", Font.PLAIN, 30);
		g.setFont(f);
		g.drawString("ACME SUPPLY INVOICE 4471", 150, 150);
		g.drawString("DESCRIPTION    UNITS    PRICE", 150, 300);
		int[] xs = {150, 500, 650};
		StringBuilder cells = new StringBuilder(), tos = new StringBuilder();
		// The id counts cells across rows in row-major order. For ROWS, GASKET's price at row 1,
		// column 2 gets id 5.
		for (int r = 0, id = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++, id++)
				{
				// Rows sit 80 px apart from baseline 400, so with ROWS the baselines are 400, 480
				// and 560, all below the column header at 300.
				int y = 400 + 80 * r;
				g.drawString(rows[r][c], xs[c], y);
				Rectangle b = new TextLayout(rows[r][c], f, g.getFontRenderContext()).getPixelBounds(null, xs[c], y);
				// The box is written as left,top,right,bottom, where right and bottom are x plus
				// width and y plus height.
				String box = b.x + "," + b.y + "," + (b.x + b.width) + "," + (b.y + b.height);
				cells.append("<cell row_index=\"" + r + "\" col_index=\"" + c + "\" image_rel_region=\"" + box + "\" contents=\"" + id + "\"/>");
				tos.append("<TextObject id=\"" + id + "\" text=\"" + rows[r][c] + "\" image_rel_region=\"" + box + "\"/>");
				}
		// The total line follows the last row. With three rows it lands at 740, which is 180 px
		// below the last baseline at 560.
		g.drawString("TOTAL DUE    1234.50", 150, 500 + 80 * rows.length);
		ImageIO.write(im, "png", new File(dir, "images/" + name + ".png"));
		try (FileWriter w = new FileWriter(new File(dir, "gt/" + name + ".xml")))
			{
			// The column count comes from the first row. The page region covers the whole 900x1000
			// image, and the TextObjects follow the cells inside the table element.
			w.write("<table num_rows=\"" + rows.length + "\" num_cols=\"" + rows[0].length + "\" source=\"" + name
				+ ".png\" image_abs_region=\"0,0,900,1000\"><cells>" + cells + "</cells>" + tos + "</table>");
			}
		}
	}
