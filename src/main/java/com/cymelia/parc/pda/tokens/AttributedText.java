package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.gui.InvisibleOverlayTextEntry;
import com.cymelia.parc.pda.math.Fmath;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Text with attributes, including font and positions/size
 */
public class AttributedText implements Serializable, Cloneable
{
	/**
	 * Every constructor except the no-argument one sets this; the no-argument constructor leaves
	 * it null.
	 */
	public String m_str_chars;
	public DList m_attributes;
	/**
	 * Transient, so a deserialized instance rebuilds this from the defaults of a newly built text
	 * entry.
	 */
	public transient TextAttribute m_default_attributes;
	public String m_font_family;
	public int m_font_size;

	private Object readResolve()
	{
		InvisibleOverlayTextEntry textEntry = new InvisibleOverlayTextEntry();
		Style defaultStyle = textEntry.getDefaultStyle();
		m_default_attributes = new TextAttribute(true, 0, 0, StyleConstants.getFontFamily(defaultStyle), StyleConstants.getFontSize(defaultStyle), false, false, false, StyleConstants.getForeground(defaultStyle).getRGB());
		return this;
	}

	/**
	 * Leaves the text null and the attribute list empty. Defaults are read from a newly built text
	 * entry.
	 */
	public AttributedText()
	{
		m_attributes = new DList();		
		// ===== Set default values of attributes to the defaults of the text entry GUI
		InvisibleOverlayTextEntry textEntry = new InvisibleOverlayTextEntry();
		Style defaultStyle = textEntry.getDefaultStyle();
		int default_font_size = StyleConstants.getFontSize(defaultStyle);
		String default_font_family = StyleConstants.getFontFamily(defaultStyle);
		int default_font_color = StyleConstants.getForeground(defaultStyle).getRGB();
		m_default_attributes = new TextAttribute(true, 0, 0, default_font_family, default_font_size, false, false, false, default_font_color);
	}

	/**
	 * strText must be non-null. One attribute spans the whole text, from 0 up to its length.
	 */
	public AttributedText(String strText)
	{
		m_str_chars = strText;
		m_attributes = new DList();		
		// ===== Set default values of attributes to the defaults of the text entry GUI
		InvisibleOverlayTextEntry textEntry = new InvisibleOverlayTextEntry();
		Style defaultStyle = textEntry.getDefaultStyle();
		int default_font_size = StyleConstants.getFontSize(defaultStyle);
		String default_font_family = StyleConstants.getFontFamily(defaultStyle);
		int default_font_color = StyleConstants.getForeground(defaultStyle).getRGB();
		m_default_attributes = new TextAttribute(true, 0, 0, default_font_family, default_font_size, false, false, false, default_font_color);
		m_attributes.add(new TextAttribute(true, 0, strText.length(), default_font_family, default_font_size, false, false, false, default_font_color));
	}

	/**
	 * Same as the single-string constructor, but the defaults come from the given entry instead of
	 * a newly built one.
	 */
	public AttributedText(String strText, InvisibleOverlayTextEntry textEntry)
	{
		m_str_chars = strText;
		m_attributes = new DList();		
		// ===== Set default values of attributes to the defaults of the given text entry GUI
		Style defaultStyle = textEntry.getDefaultStyle();
		int default_font_size = StyleConstants.getFontSize(defaultStyle);
		String default_font_family = StyleConstants.getFontFamily(defaultStyle);
		int default_font_color = StyleConstants.getForeground(defaultStyle).getRGB();
		m_default_attributes = new TextAttribute(true, 0, 0, default_font_family, default_font_size, false, false, false, default_font_color);
		m_attributes.add(new TextAttribute(true, 0, strText.length(), default_font_family, default_font_size, false, false, false, default_font_color));
	}
	
	/**
	 * Unlike the other text constructors, this adds no attribute. The given family and size go
	 * into the plain fields, while the defaults still come from the entry's style.
	 */
	public AttributedText(String strText, String font, int fontSize)
	{
		m_str_chars = strText;
		m_font_family = font;
		m_font_size = fontSize;
		m_attributes = new DList();		
		// ===== Set default values of attributes to the defaults of the text entry GUI
		InvisibleOverlayTextEntry textEntry = new InvisibleOverlayTextEntry();
		Style defaultStyle = textEntry.getDefaultStyle();
		int default_font_size = StyleConstants.getFontSize(defaultStyle);
		String default_font_family = StyleConstants.getFontFamily(defaultStyle);
		int default_font_color = StyleConstants.getForeground(defaultStyle).getRGB();
		m_default_attributes = new TextAttribute(true, 0, 0, default_font_family, default_font_size, false, false, false, default_font_color);
	}
	
	
	/**
	* clone method required by Cloneable interface
	*
	* @return structural clone of the object
	*/
    public Object clone()
    {
		// The copy starts from the no-argument constructor, which builds a text entry, and then
		// its fields are overwritten. m_font_family and m_font_size are copied as well.
		// m_str_chars must be non-null here.
		AttributedText attr_copy = new AttributedText();

		// Rounds the stored float size to the nearest int, so 11.6 becomes 12.
		TextAttribute m_default_attributes_copy = new TextAttribute(m_default_attributes.m_b_useDefaults, 
													m_default_attributes.m_i_startIndex, 
													m_default_attributes.m_i_endIndex, 
													m_default_attributes.m_str_font, 
													(int) (m_default_attributes.m_fontSize + 0.5), 
													m_default_attributes.m_b_bold, 
													m_default_attributes.m_b_italic, 
													m_default_attributes.m_b_underline, 
													m_default_attributes.m_i_color);
		attr_copy.m_attributes = DuplicateAttributesDList(m_attributes);		
		attr_copy.m_str_chars = new String(m_str_chars);
		attr_copy.m_default_attributes = m_default_attributes_copy;
		attr_copy.m_font_family = m_font_family;
		attr_copy.m_font_size = m_font_size;

		return attr_copy;
	}
	
	/**
	 * Copies keep indices, font, size, style, color, confidence and a copy of the box.
	 */
	public DList DuplicateAttributesDList(DList dl_attributes)
	{
		DList dl_attributes_copy = new DList();
		TextAttribute ta, ta_copy;
		for (Enumeration iterator = dl_attributes.elements(); iterator.hasMoreElements();)
		{
			ta = (TextAttribute) iterator.nextElement();
			ta_copy = new TextAttribute(ta.m_b_useDefaults,
										ta.m_i_startIndex, 
										ta.m_i_endIndex, 
										ta.m_str_font, 
										(int) ta.m_fontSize, 
										ta.m_b_bold, 
										ta.m_b_italic, 
										ta.m_b_underline, 
										ta.m_i_color);
			ta_copy.m_fontSize = ta.m_fontSize;
			ta_copy.m_confidence = ta.m_confidence;
			ta_copy.m_at_bbox = new BoundingBox(ta.m_at_bbox);
			dl_attributes_copy.add(ta_copy);
		}
		return dl_attributes_copy;
	}
	
	public String getText()
	{
		return m_str_chars;
	}

	public void setText(String str_chars)
	{
		m_str_chars = str_chars;
	}
	
	public DList getAttributes()
	{
		return m_attributes;
	}

	public void setAttributes(DList txt_attributes)
	{
		m_attributes = txt_attributes;
	}

	public BoundingBox getBBoxOfConstituentAttributes(){
		// These seeds are sentinels. With no attributes the result is the inverted box (10000,
		// 10000, -10000, -10000).
		float ul_x = 10000;
		float ul_y = 10000;
		float lr_x = -10000;
		float lr_y = -10000;
		
		Enumeration it = this.m_attributes.elements();
		
		while (it.hasMoreElements()){
			TextAttribute ta = (TextAttribute) it.nextElement();
			BoundingBox ta_bb = ta.m_at_bbox;
			ul_x = Fmath.min(ul_x, ta_bb.getUL_X());
			ul_y = Fmath.min(ul_y, ta_bb.getUL_Y());
			lr_x = Fmath.max(lr_x, ta_bb.getLR_X());
			lr_y = Fmath.max(lr_y, ta_bb.getLR_Y());
		}
		
		BoundingBox ret_bb = new BoundingBox(ul_x, ul_y, lr_x, lr_y);
		return ret_bb;
	}
	
	/**
	 * Product of each confidence divided by 10, or 0 when there are no attributes. Three
	 * attributes at the default 9 give 0.9^3 = 0.729.
	 */
	public double getConfidence() {
		double cf = 0;
		
		if ((m_attributes.size() >0)){
			cf = 1;
			Enumeration it = m_attributes.elements();
			while (it.hasMoreElements()) {
				TextAttribute tb = (TextAttribute) it.nextElement();
				cf *= tb.getConfidence()/10;
			}
			return cf;
		}
		else 
			return cf;
	}
	
	/*
	 * Geometric mean of the scaled confidences of the attributes whose text does not match
	 * the non-word pattern, multiplied by the number of those attributes
	 */
	public double getOCRScoreForAlphaNumericChars() {
		double score = 0,nafanum=0 ;
		
		if ((m_attributes.size() >0)){
			Enumeration it = m_attributes.elements();
			int i =0;
			while (it.hasMoreElements()) {
				TextAttribute tb = (TextAttribute) it.nextElement();
				// Each attribute's indices must lie within m_str_chars, or substring throws.
				String text = m_str_chars.substring(tb.m_i_startIndex,tb.m_i_endIndex);
				if (!text.matches( "[\\W&&[^&]]+"))
				{
					if (nafanum==0){
						score = tb.getConfidence()/10;
					}
					else
						score *= tb.getConfidence()/10;
					nafanum++;
				}
				i++;
			}
		}

		// Confidences 9 and 4 scale to 0.9 and 0.4. Their product is 0.36, the square root is 0.6,
		// and times 2 the result is 1.2. When nafanum is 0, pow(0, Infinity) is 0, so the method
		// returns 0.
		score  =  Math.pow(score, 1/nafanum);
		score *= nafanum;

		return score;
	}
	
	/** Product of the confidences of all attributes, each scaled down by 10
	 */
	public double getNormalizedConfidenceForAlphaNumericalChars() {
		// Returns 0 when there are no attributes.
		double cf = 0;
		
		if ((m_attributes.size() >0)){
			cf = 1;
			Enumeration it = m_attributes.elements();

			while (it.hasMoreElements()) {
				TextAttribute tb = (TextAttribute) it.nextElement();
				cf *= tb.getConfidence()/10;
			}
		}

		return cf;
	}

	/**
	 * With no attributes, this adds one attribute per character of the text. Each has indices 0
	 * and 0, no font, and the given confidence. The text must then be non-null.
	 */
	public void setConfidence(double confidence) {
		if ((m_attributes.size() >0)){
			Enumeration it = m_attributes.elements();
			while (it.hasMoreElements()) {
				TextAttribute tb = (TextAttribute) it.nextElement();
				tb.setConfidence(confidence);
			}
		}
		else
			for (int i=0;i<this.getText().length();i++){
				TextAttribute tb = new TextAttribute();
				tb.setConfidence(confidence);
				m_attributes.add(tb);
			}
	}
	
	/**
	 * TextAttribute : All parameters for a set of letters within a chunk (line or paragraph) of text
	 * Each extracted chunk has multiple attributes - one for each set of letters with different parameter values
	 */
	public static class TextAttribute implements Serializable
	{
		public boolean m_b_useDefaults;
		public int m_i_startIndex;
		public int m_i_endIndex;
		public String m_str_font;
		public float m_fontSize;
		public boolean m_b_bold = false;
		public boolean m_b_italic = false;
		public boolean m_b_underline = false;
		public int m_i_color = 0;
		/**
		 * The products above divide by 10, so the default 9 counts as 0.9.
		 */
		public double m_confidence = 9; 
		public BoundingBox m_at_bbox = new BoundingBox();
		static final long serialVersionUID = 7998871629362057961L;
		
		/**
		 * constructor
		 * @param b_useDefaults true if the default attributes apply
		 * @param i_startIndex index into string characters for start of this attribute 
		 * @param i_endIndex index into string characters for end of this attribute
		 * @param str_font font family name of the characters of this attribute 
		 * @param i_fontSize font size of the characters of this attribute 
		 * @param b_bold true if characters are all bold
		 * @param b_italic true if characters are all italic
		 * @param b_underline true if characters are all underlined
		 * @param i_color int RGB value of the characters of this attribute 
		 */
		public TextAttribute(boolean b_useDefaults, int i_startIndex, int i_endIndex, String str_font, int i_fontSize, boolean b_bold, boolean b_italic, boolean b_underline, int i_color)
		{
			m_b_useDefaults = b_useDefaults;
			m_i_startIndex = i_startIndex;
			m_i_endIndex = i_endIndex;
			m_str_font = str_font;
			m_fontSize = i_fontSize;
			m_b_bold = b_bold;
			m_b_italic = b_italic;
			m_b_underline = b_underline;
			m_i_color = i_color;
		}
		
		/**
		 * Always marks the attribute as not using defaults.
		 */
		public TextAttribute(int i_startIndex, int i_endIndex, String str_font, int i_fontSize, boolean b_bold, boolean b_italic, boolean b_underline, int i_color)
		{
			m_b_useDefaults = false;
			m_i_startIndex = i_startIndex;
			m_i_endIndex = i_endIndex;
			m_str_font = str_font;
			m_fontSize = i_fontSize;
			m_b_bold = b_bold;
			m_b_italic = b_italic;
			m_b_underline = b_underline;
			m_i_color = i_color;
		}
		
		public TextAttribute(int i_startIndex, int i_endIndex, String str_font, int i_fontSize, boolean b_bold, boolean b_italic, boolean b_underline, int i_color, BoundingBox bb, double confidence)
		{
			m_b_useDefaults = false;
			m_i_startIndex = i_startIndex;
			m_i_endIndex = i_endIndex;
			m_str_font = str_font;
			m_fontSize = i_fontSize;
			m_b_bold = b_bold;
			m_b_italic = b_italic;
			m_b_underline = b_underline;
			m_i_color = i_color;
			m_at_bbox = new BoundingBox(bb);
			m_confidence = confidence;
		}
		public TextAttribute(int i_startIndex, int i_endIndex, String str_font, float fontSize, boolean b_bold, boolean b_italic, boolean b_underline, int i_color, BoundingBox bb, double confidence)
		{
			m_b_useDefaults = false;
			m_i_startIndex = i_startIndex;
			m_i_endIndex = i_endIndex;
			m_str_font = str_font;
			m_fontSize = fontSize;
			m_b_bold = b_bold;
			m_b_italic = b_italic;
			m_b_underline = b_underline;
			m_i_color = i_color;
			m_at_bbox = new BoundingBox(bb);
			m_confidence=  confidence;
		}
		/**
		 * Leaves the font null, size 0, indices 0 and m_b_useDefaults false.
		 */
		public TextAttribute()
		{			
		}
		
		public String describe()
		{
			// Confidence and box are not included, and a null font prints as an empty string.
			return "" + m_b_useDefaults + " " + m_i_startIndex + " " + m_i_endIndex + " " + (m_str_font != null ? m_str_font : "")  + " " + m_fontSize + " " + m_b_bold + " " + m_b_italic + " " + m_b_underline + " " + m_i_color; 
		}

		public double getConfidence() {
			return m_confidence;
		}

		public void setConfidence(double m_confidence) {
			this.m_confidence = m_confidence;
		}
	}
	
	public String describe()
	{
		String str_result = "" + m_str_chars + "\n";
		for (int i = 0; i < m_attributes.size(); i++)
		{
			str_result += ((TextAttribute) m_attributes.at(i)).describe() + "\n";
		}
		return str_result;
	}

	public String getDefaultFontFamily()
	{
		return m_default_attributes.m_str_font;
	}

	public void setDefaultFontFamily(String str_font_family)
	{
		m_default_attributes.m_str_font = str_font_family;
	}

	public int getDefaultFontSize()
	{
		// Rounds to the nearest int, so 11.5 becomes 12.
		return (int) (m_default_attributes.m_fontSize + 0.5);
	}

	public void setDefaultFontSize(int i_fontSize)
	{
		m_default_attributes.m_fontSize = i_fontSize;
	}

	public int getDefaultFontColor()
	{
		return m_default_attributes.m_i_color;
	}

	public void setDefaultFontColor(int i_color)
	{
		m_default_attributes.m_i_color = i_color;
	}
	
		
	/**
	 * Needs non-null text and at least one attribute. Only '\n' is removed, so "abc\n\n" becomes
	 * "abc" and the last attribute ends at 3. Only the last attribute's end index is changed.
	 */
	public void stripOffTrailingNewlines()
	{
		int end_index = m_str_chars.length();
		while ((end_index > 0) && (m_str_chars.charAt(end_index - 1) == '\n'))
		{
			end_index--;
		}
		m_str_chars = m_str_chars.substring(0, end_index);
		TextAttribute last_attribute = (TextAttribute) m_attributes.at(m_attributes.size() - 1);
		last_attribute.m_i_endIndex = end_index;
	}

	public void setFontSize(int value) {
		m_font_size = value;
	}

	public int getFontSize() {
		// m_font_size is an int, so this returns it unchanged.
		return (int)(m_font_size + 0.5);
	}
	public void setFontFamily(String fontFamily) {
		m_font_family = fontFamily;
		
	}
	public String getFontFamily (){
		return  m_font_family;
	}
}
