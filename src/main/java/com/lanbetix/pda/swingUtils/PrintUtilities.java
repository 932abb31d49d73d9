/*
 * printComponent builds an instance and calls print(), which registers it as the job's Printable;
 * once the dialog is confirmed, the job calls print(Graphics, PageFormat, int) back for each page
 * index it asks for.
 */
package com.lanbetix.pda.swingUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a component on one page through the platform's print dialog.
 */
public class PrintUtilities implements Printable
{
	private Component m_componentToBePrinted;

	public static void printComponent(Component c)
	{
		new PrintUtilities(c).print();
	}

	public PrintUtilities(Component componentToBePrinted)
	{
		m_componentToBePrinted = componentToBePrinted;
	}

	public void print()
	{
		PrinterJob printJob = PrinterJob.getPrinterJob();
		printJob.setPrintable(this);
		// A cancelled dialog prints nothing, and a print failure is only reported on standard
		// error.
		if (printJob.printDialog()) {
			try {
				printJob.print();
			} catch (PrinterException pe) {
				System.err.println("Error printing: " + pe);
			}
		}
	}

	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
	{
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2d = (Graphics2D) g;
		// Moves the origin past the page margins so the component starts at the corner of the
		// printable area.
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		m_componentToBePrinted.printAll(g2d);
		return PAGE_EXISTS;
	}
}
