package com.cymelia.parc.pda.tokens.xmlobjects;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.tokens.AttributedText;
import com.cymelia.parc.pda.tokens.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * This class provides a container for storing an XML representation of a PDA TextObject.
 * 
 */

public class XMLTextObject {
    
    public String text; // the actual text
    public XMLBoundingBox bBox;
    
    public String fontFamily;
    public String fontSize; // kept as a String so it can be left out of the output
    
    static enum TextOrientation { Horizontal, Vertical }; // the orientation is either horizontal or vertical
    
    // indicates whether a TextObject is from a dictionary
    public transient boolean wordFromDictionary = true;
    public TextOrientation orientation = TextOrientation.Horizontal;
    
    // something to add textual and formatted characteristics to each token
    public ArrayList<XMLTextAttribute> attributes;
    
    public transient TextObject m_to;
    
    /** Creates a new instance of XMLTextObject */
    public XMLTextObject(TextObject to) {
        // Without attributed text, text, fontFamily, fontSize and attributes stay null. Only the
        // box, orientation and dictionary flag are set.
        if(to.m_attributed_text != null) {
            this.text = to.m_attributed_text.m_str_chars;
            this.fontFamily = to.m_attributed_text.m_font_family;
            this.fontSize = Integer.toString(to.m_attributed_text.m_font_size);
            
            // This must come after text is assigned, because each attribute takes its character
            // from text.
            this.attributes = duplicateXMLAttributesArrayList(to.m_attributed_text.m_attributes);
        }
        
        this.bBox = new XMLBoundingBox(to.getBoundingBox());
        
        // 202 is the horizontal orientation code
        this.orientation = (to.getQor() == Geometry.HORIZONTAL) ? TextOrientation.Horizontal : TextOrientation.Vertical;
		
		this.m_to = to;
        this.wordFromDictionary = to.getWordFromdictionary();
        
        // set the parts of the TO that supported to be serialized depending in the XML spec level
        setOutputAccordingToXMLSpec();
        
    }
    
    /**
     * Sets the parts of a TO that will be serialized depending on the XML spec level
     */
    public void setOutputAccordingToXMLSpec() {
        // Any level other than 1 or 2 keeps every field, per-character attributes included.
        switch (TextObject.CURRENT_TO_XML_SPEC) {
            case TextObject.TO_XML_SPEC_BASIC:
                // text only
                this.attributes = null;
                this.fontFamily = null;
                this.fontSize = null;
                break;
                
            case TextObject.TO_XML_SPEC_ELABORATE:
                // text and font, no per-character attributes
                this.attributes = null;
                break;
            
            default:
                break;
        }
    }
    
    /** Method to get a TextObject out of this object
     */
    public TextObject createTextObject() {
        TextObject to = new TextObject(createAttributedText());
        to.setBoundingBox(this.bBox.createBoundingBox());
        // Any Qor other than 202 was read in as Vertical, so it comes back as 101, not as its
        // first value.
        to.setQor((this.orientation == TextOrientation.Horizontal) ? Geometry.HORIZONTAL : Geometry.VERTICAL);
        
        to.setWordFromDictionary(wordFromDictionary);
		
		// m_to now points to the rebuilt TextObject, replacing the one stored by the constructor.
		this.m_to = to;
        return to;
    }
	
    
    public AttributedText createAttributedText() {
        AttributedText at = new AttributedText(text);
        at.setFontFamily(fontFamily);
        
        // fontSize is null at spec level 1, or when there was no attributed text. In that case
        // setFontSize is skipped.
        if (fontSize != null) {
            at.setFontSize(Integer.valueOf(fontSize));
        }
        
        at.setAttributes(duplicateAttributesDList());
        
        return at;
    }
    
    /**
     * Take a DList of TextAttributes and produce an equivalent ArrayList<XMLTextAttribute>
     */
    public ArrayList<XMLTextAttribute> duplicateXMLAttributesArrayList(DList dl_attributes) {
        
        ArrayList<XMLTextAttribute> xml_attributes_copy = new ArrayList<XMLTextAttribute>();
        
        // A null list yields an empty list, not null.
        if (dl_attributes == null) {
            return xml_attributes_copy;
        }
        
        
        Enumeration iterator = dl_attributes.elements();
        
        int index = 0;
        
        // The i-th attribute is paired with the i-th character of text. If there are more
        // attributes than characters, substring throws.
        while (iterator.hasMoreElements()) {
            // get the TextAttribute
            AttributedText.TextAttribute ta = (AttributedText.TextAttribute) iterator.nextElement();
            
            // get the text value that corresponds to the attribute value
            XMLTextAttribute ta_copy = new XMLTextAttribute(ta, text.substring(index, index + 1));
            
            xml_attributes_copy.add(ta_copy);
            
            index++;
        }
        
        
        return xml_attributes_copy;
    }
    
    /**
     * Take the ArrayList<XMLTextAttribute> and produce an equivalent DList of TextAttributes
     */
    public DList duplicateAttributesDList() {
        DList attributes_copy = new DList();
        
        if (attributes == null) {
            return attributes_copy;
        }
        
        // Each attribute is rebuilt to cover the single span [index, index + 1) in list order. Its
        // original start and end are not kept.
        int index = 0;
        for (XMLTextAttribute xta : attributes) {
            attributes_copy.add(xta.createTextAttribute(index++));
        }
        
        return attributes_copy;
    }
    
    /**
     * A container for an XML representation of a text attribute in PDA
     */
    public static class XMLTextAttribute {
        
        public String character; // attributes apply to a single character (although encapsulated in a string)
        
        public String font;
        public int fontSize = 0;
        
        public boolean bold = false;
        public boolean italic = false;
        public boolean underline = false;
        
        public int color = 0;
        
        /**
         * The constructor never sets this, so every rebuilt attribute gets confidence 9.0.
         */
        public double confidence = 9.0;
        
        public XMLBoundingBox bBox;
        
        /** Creates a new instance of XMLTextAttribute */
        public XMLTextAttribute(AttributedText.TextAttribute ta, String c) {
            this.character = c;
            this.font = ta.m_str_font;
            // Rounds half up for non-negative sizes: 11.5 becomes 12 and 11.4 becomes 11.
            this.fontSize = (int) (ta.m_fontSize + 0.5);
            this.bold = ta.m_b_bold;
            this.italic = ta.m_b_italic;
            this.underline = ta.m_b_underline;
            this.color = ta.m_i_color;
            
            this.bBox = new XMLBoundingBox(ta.m_at_bbox);
        }
        
        public AttributedText.TextAttribute createTextAttribute(int index) {
            return new AttributedText.TextAttribute(index, index + 1, this.font, this.fontSize, this.bold, this.italic, this.underline, this.color, this.bBox.createBoundingBox(), this.confidence);
        }
        
    }
    
}
