package com.cymelia.parc.pda.structureLocator;

import AlriNex.CColorImage;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.tableUtils.TableParsingUtils;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.util.DebugOutput;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
* A context in which scoring, grouping, and prediction takes place. A context
* serves as a dictionary to maintain state information, such as the values
* or actual objects of variables extracted from a record. As such, a context
* always belongs to a particular record or to be more precise, a record
* instance.
* <p>
* A Context is held in memory only.
*/
public class Context {
	/**
	 * Stays null when no reference blocks are supplied.
	 */
	public ArrayList<Rectangle> m_referenceBlocksBBoxes;	
	
	/** A set of TextBoxes that lie on the page */
	public ArrayList<ITextField> m_textBoxes;
	
	// Text height is measured in PIXELS
	public float m_averageTextHeight;
	
	// wordSpacing is measured in PIXELS
	public float m_wordSpacing;
    
    /** 
     * Constructs a new <code>Context</code>. This stores a context that is
     * associated with a particular record so that validators and evaluators
     * can be applied to that record. 
     *
     * @param layoutInstance A valid record of the current <code>DataLayout</code>.
     */
	public Context(Record layoutInstance, ArrayList<ITextField> textBoxes) {
		// The record's fields serve as the reference blocks.
		this(layoutInstance.fields(), textBoxes);
	}
	
	/**
	 * Pixel fallbacks used when there are no text boxes. They are mutable statics, so a change
	 * affects every context built later.
	 */
	public static float ms_default_averageTextHeight = 18;
	public static float ms_default_wordSpacing = 18; 
	
	public Context(ArrayList<? extends ITextField> textBoxes) {
		m_referenceBlocksBBoxes = null;
		m_textBoxes = new ArrayList<ITextField>();
		// Only the list is copied; the text-field objects are shared with the caller.
		m_textBoxes.addAll(textBoxes);
		if (textBoxes.size() == 0) { // Otherwise, will get exceptions if textBoxes containes no tokens.
			m_averageTextHeight = ms_default_averageTextHeight;
			m_wordSpacing = ms_default_wordSpacing;
		}
		else {
			m_averageTextHeight = TableParsingUtils.averageTextHeight(m_textBoxes);
			m_wordSpacing = TableParsingUtils.wordSpacing(m_textBoxes);
		}
	}
	
	public Context(ArrayList<ITextField> refBlocks, ArrayList<ITextField> textBoxes) {
		// Copied into an array so SetReferenceBlocks can be reused. Unlike the array overload,
		// this constructor does not accept null.
		ITextField[] refBlocks_array = new ITextField[refBlocks.size()];
		for (int i = 0; i < refBlocks.size(); i++) {
			refBlocks_array[i] = refBlocks.get(i);
		}
		SetReferenceBlocks(refBlocks_array);
		m_textBoxes = new ArrayList<ITextField>();
		m_textBoxes.addAll(textBoxes);
		if (textBoxes.size() == 0) { // Otherwise, will get exceptions if textBoxes containes no tokens.
			m_averageTextHeight = ms_default_averageTextHeight;
			m_wordSpacing = ms_default_wordSpacing;
		}
		else {
			m_averageTextHeight = TableParsingUtils.averageTextHeight(m_textBoxes);
			m_wordSpacing = TableParsingUtils.wordSpacing(m_textBoxes);
		}
	}
	
	public Context(ITextField[] refBlocks, ArrayList<ITextField> textBoxes) {
		// A null array is accepted here and leaves the context without reference blocks.
		if (refBlocks != null) {
			SetReferenceBlocks(refBlocks);
		} else {
			m_referenceBlocksBBoxes = null;
		}
		m_textBoxes = new ArrayList<ITextField>();
		m_textBoxes.addAll(textBoxes);
		if (textBoxes.size() == 0) { // Otherwise, will get exceptions if textBoxes containes no tokens.
			m_averageTextHeight = ms_default_averageTextHeight;
			m_wordSpacing = ms_default_wordSpacing;
		}
		else {
			m_averageTextHeight = TableParsingUtils.averageTextHeight(m_textBoxes);
			m_wordSpacing = TableParsingUtils.wordSpacing(m_textBoxes);
		}
	}
	
	/**
	 * New lists, but the same rectangles and text fields. The memory dictionary and fail-silently
	 * flag are not copied, so the copy starts empty.
	 */
	public Context(Context rhs) {
	    if (rhs.m_referenceBlocksBBoxes == null) {
	    	m_referenceBlocksBBoxes = null;
	    } else {
	    	m_referenceBlocksBBoxes = new ArrayList<Rectangle>();
	    	m_referenceBlocksBBoxes.addAll(rhs.m_referenceBlocksBBoxes);
	    }
		m_textBoxes = new ArrayList<ITextField>();
	    m_textBoxes.addAll(rhs.m_textBoxes);
		m_averageTextHeight = rhs.m_averageTextHeight;
		m_wordSpacing = rhs.m_wordSpacing;
	}
	
	/**
	 * Replaces any earlier boxes. Each rectangle is read from the block's bounding box at the time
	 * of the call.
	 */
	public void SetReferenceBlocks(ITextField[] refBlocks) {
		m_referenceBlocksBBoxes = new ArrayList<Rectangle>();
		for (int i = 0; i < refBlocks.length; i++) {
			m_referenceBlocksBBoxes.add(refBlocks[i].getBoundingBox().rectangle());
		}		
	}
	
	public float getWordSpacing() {
		return m_wordSpacing;
	}
	
	
	/** shifts all text fields horizontally by -xShift, then scales them (and the text height and word spacing) by 1/scale */
	public void translateAndScale(float xShift, float scale) {
		for (int i = 0; i < m_textBoxes.size(); i++) {
			m_textBoxes.get(i).getBoundingBox().translate(-xShift, 0);
			m_textBoxes.get(i).getBoundingBox().scale(1/scale);
		}
		m_averageTextHeight/=scale;
		m_wordSpacing/=scale;
	}
	
	/** undoes translateAndScale: scales all text fields (and the text height and word spacing) by scale, then shifts them horizontally by xShift */
	public void unTranslateAndScale(float xShift, float scale) {
		for (int i = 0; i < m_textBoxes.size(); i++) {
			m_textBoxes.get(i).getBoundingBox().scale(scale);
			m_textBoxes.get(i).getBoundingBox().translate(xShift, 0);
		}
		m_averageTextHeight*=scale;
		m_wordSpacing*=scale;
	}
	
	/** shifts all context's text fields vertically by the given number of pixels. The resulting context 
	 * can be used to check whether one layout structure (specified in the given context) can be 
	 * seen as a "noisy" version of another layout structure. 
	 */
	public void shiftVertically(int offset) {
		// Only text boxes move; reference boxes, text height and word spacing are unchanged.
		for (int i = 0; i < m_textBoxes.size(); i++) {
			m_textBoxes.get(i).getBoundingBox().translate(0, offset);
		}
	}
	
	/** A dictionary of name-to-value pairs. */
    protected HashMap<Object,Object> m_memory = new HashMap<Object,Object>();

    /** If true - returning null rather than throwing an excption for an 
     * unknown variable; if false - other way around.
     */
    protected boolean m_failSilently = false;
    
	/**
	 * Returns an object stored in this evaluation context under the given name.
	 *
	 * @param name A name of the object
	 * @throws NoSuchElementException if the given name is not found in the context.
	 */
	public Object get(Object name) throws NoSuchElementException {
		Object result = m_memory.get(name);
		// Null marks absence, so a name stored with a null value throws just like an unknown name.
		if (!m_failSilently && result == null) throw new NoSuchElementException();
		return result;
	}
	
	/**
	 * Stores an object in the context under the given name.
	 */
	public Context set(Object name, Object value) throws
	                    IllegalArgumentException {
		// Any earlier value under the name is replaced. Returns this so calls can be chained.
		m_memory.put(name, value);
		return this;
	}
	
	/** thresholds the given image and runs OCR on it to re-estimate the word spacing. 
	 *  OCR is not run on the entire page, but only on the given image.   
	 */
	public void reestimateWordSpacing(BufferedImage bimg) {
	    CColorImage img = new CColorImage(bimg);
		Bitmap bmp = new Bitmap(img);
		Bitmap BinaryBmp = bmp.thresholdBitmap();
		// Only word spacing is replaced; average text height keeps its value from construction.
		m_wordSpacing = TableParsingUtils.wordSpacing(TableParsingUtils.runOCR(BinaryBmp));
	}
	
	/**
	 * Keeps tokens whose rounded upper-left y lies in [yFrom, yTo], both ends inclusive. Text
	 * height and word spacing are not recomputed.
	 */
	public void filterTokensByVerticalPosition(int yFrom, int yTo) {
		ArrayList<ITextField> newTextBoxes = new ArrayList<ITextField>();
	  	for (int i = 0; i < m_textBoxes.size(); i++) {
	  		int y = Math.round(m_textBoxes.get(i).getBoundingBoxUpperLeftY()); 
	  		if (y >= yFrom && y <= yTo) {
	  			newTextBoxes.add(m_textBoxes.get(i));
	  		}
	  	}
	  	m_textBoxes = newTextBoxes;
	}
	
	public void describe() {
		DebugOutput.println("Context: avg text height = " + m_averageTextHeight + ", word spacing = " + m_wordSpacing);
	}
}
