/*
 * Saves a one-row, one-block InvoiceGroundTruth while the default locale is Germany, then loads it
 * back. It checks that the text and the box are unchanged. The locale is restored in a finally
 * block because it is JVM-wide.
 */
package com.cymelia.parc.pda.tableUtils;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;

public class InvoiceGroundTruthTest
	{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void savedFileLoadsBackUnderACommaDecimalLocale() throws Exception
		{
		InvoiceGroundTruth gt = new InvoiceGroundTruth();
		gt.m_nBlocksPerRow = 1;
		gt.m_nRows = 1;
		gt.m_BoundingBoxes = new ArrayList<ArrayList<ITextField>>();
		gt.m_BoundingBoxes.add(new ArrayList<ITextField>());
		// Rectangle takes x, y, width, height, and the same rectangle must come back. The text
		// includes a decimal point.
		gt.m_BoundingBoxes.get(0).add(new TextBundle("Total 12.50", new BoundingBox(new Rectangle(10, 20, 30, 40))));
		String file = new File(tmp.getRoot(), "page.gt").getPath();
		Locale old = Locale.getDefault();
		// German formatting uses a comma as the decimal separator, so any locale-dependent number
		// writing or parsing on save or load would show up here.
		Locale.setDefault(Locale.GERMANY);
		try
			{
			gt.SaveToFile(file);
			InvoiceGroundTruth back = new InvoiceGroundTruth(file);
			ITextField f = back.m_BoundingBoxes.get(0).get(0);
			assertEquals("Total 12.50", f.getText());
			assertEquals(new Rectangle(10, 20, 30, 40), f.getBoundingBox().rectangle());
			}
		finally
			{
			// Restored even when an assertion fails, so later tests run under the original locale.
			Locale.setDefault(old);
			}
		}
	}
