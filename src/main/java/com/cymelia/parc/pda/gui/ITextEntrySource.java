package com.cymelia.parc.pda.gui;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tokens.AttributedText;

import java.awt.Dimension;
import java.awt.Point;

/**
 * A text entry that hands its finished text to an ITextEntryRecipient.
 */
public interface ITextEntrySource
{
	public void setVisible(boolean visible);

	/**
	 * The upper left corner of the entry, in display panel pixels.
	 */
	public Point getLocation();

	public void adjustFontSizeOfExistingText(int new_font_size);

	public AttributedText getAttributedText();

	/**
	 * The typed text rendered as a bitmap.
	 */
	public Bitmap getBitmap();

	/**
	 * The typed text rendered as a bitmap. When shrunk to its foreground pixels, the upper left
	 * corner of the kept part is put into shrink_ul_offset.
	 */
	public Bitmap getBitmap(boolean b_transparentBackground, boolean b_shrinkToForeground,
							com.cymelia.parc.pda.geometry.Point shrink_ul_offset);

	public Dimension getTextDimensions();
}
