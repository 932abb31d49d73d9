package com.cymelia.parc.pda.gui;

/**
 * Receives the text typed into an overlay text entry (InvisibleOverlayTextEntry) when the entry
 * closes, and gives it the zoom it is shown at.
 */
public interface ITextEntryRecipient
{
	/**
	 * Called when the entry closes: ok is true for an OK close, false for a cancel.
	 */
	public void textEntryCompleted(ITextEntrySource source, boolean ok);

	/**
	 * The zoom factor of the display the entry is shown over.
	 */
	public float getZoom();
}
