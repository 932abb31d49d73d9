package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.DebugOutput;

/**
 * Text value functional role. Sample attributes: boundingbox representing the
 * text; and the text pattern
 */

public class TextValueFunctionalRole extends BaseFunctionalRole {

	public TextValueFunctionalRole(IFieldModel owning_field_model) {
		super(owning_field_model);
		// Type code 5 identifies the text value role.
		m_this_functional_role_type = 5;
	}
	
    /**
     * Prints a description of this role through DebugOutput.
     */
    public void describe() {
    		// Placeholders keep describe from failing when either box is missing.
    		String bbox_string = "(m_bbox is null)";
    		if(m_bbox != null) {
    			bbox_string = m_bbox.toString();
    		}
    		String fr_bbox_string = "(m_field_region_bbox is null)";
    		if(m_field_region_bbox != null) {
    			fr_bbox_string = m_field_region_bbox.toString();
    		}
    		DebugOutput.println(toString() + " name: " + m_fr_name + " text_pattern: " + m_text_pattern + " " + " bbox: " + bbox_string + " field_region_bbox: " + fr_bbox_string);
    }
    
	/**
	 * Return an exact copy of this object. Especially with regard to
	 * functional-role specific variables.
	 * 
	 * @param new_owning_field_model
	 * @return exact copy of this object
	 */
	public TextValueFunctionalRole clone(IFieldModel new_owning_field_model) {
		// Boxes are copied through the BoundingBox copy constructor, and only when present; a null
		// box stays unset on the clone.
		TextValueFunctionalRole tvfr_clone = new TextValueFunctionalRole(
				new_owning_field_model);
		
		if(getBBox() != null) {
			tvfr_clone.setBoundingBox(new BoundingBox(getBBox()));
		}
		if(getFieldRegionBBox() != null) {
			tvfr_clone.setFieldRegionBBox(new BoundingBox(getFieldRegionBBox()));
		}
		// add the subclass variables/settings
		tvfr_clone.setTextPattern(new String(getTextPattern()));
		tvfr_clone.setFRName(getFRName());

		return tvfr_clone;
	}// end clone

	public TextValueFunctionalRole createTranslatedAndScaledCopyOfSelf(
			IFieldModel owning_ifield_model, Point translation, double dpi,
			double scaling_factor) {
		// define and instantiate new one to be passed back
		TextValueFunctionalRole tvfr_copy = new TextValueFunctionalRole(
				owning_ifield_model);
		// superclass copy
		copyCommonVariables(this, tvfr_copy);
		// Translate and scale all the bounding boxes
		createTranslatedAndScaledBBoxes(this, tvfr_copy, translation, dpi,
				scaling_factor);
		
		// subclass copy
		tvfr_copy.setTextPattern(new String(getTextPattern()));

		return tvfr_copy;
	}// end createTranslatedAndScaledCopyOfSelf

	public String getTextPattern() {
		return m_text_pattern;
	}

	public void setTextPattern(String text_pattern) {
		m_text_pattern = text_pattern;
	}

	/**
	 * Writes one entry per character set into both arrays, starting at slot 0, and returns the
	 * count. The arrays must be large enough for every set.
	 */
	public int getCharSetCharacteristics(String[] charset_name_passer,
			int[][] char_and_line_count_spec_passer) {
		int r_index, l_index, charset_count = 0;

		// If m_text_pattern does not contain "(OR", then there is only a
		// single char set
		if (m_text_pattern.indexOf("(OR") < 0) {
			getOneCharSetCharacteristics(m_text_pattern, 0, charset_name_passer,
					char_and_line_count_spec_passer);
			return 1;
		}

		// There is more than one character set, so make one pass through
		// the m_text_pattern per set.
		r_index = 1;
		// Starting at 2 skips the "(" of a leading "(OR". Each later "(" opens one set, which runs
		// up to the next ")".
		l_index = m_text_pattern.indexOf("(", 2);
		while (l_index > 0) {

			r_index = m_text_pattern.indexOf(")", l_index);

			String charset_text_pattern = m_text_pattern.substring(l_index,
					r_index);
			getOneCharSetCharacteristics(charset_text_pattern, charset_count,
					charset_name_passer, char_and_line_count_spec_passer);
			charset_count++;

			l_index = m_text_pattern.indexOf("(", r_index);
		} // end while

		return charset_count;
	}

	public boolean getOneCharSetCharacteristics(String text_pattern,
			int index_to_use, String[] charset_name_passer,
			int[][] char_and_line_count_spec_passer) {
		int r_index, l_index;
		int max_chars, min_chars, max_lines, min_lines;

		// char_type, min_chars and max_chars must be present. The +11 skips the 10-character key
		// and its opening quote, so char_type="digit" yields "digit".
		l_index = text_pattern.indexOf("char_type=");
		l_index = l_index + 11;
		r_index = text_pattern.indexOf("\"", l_index);
		String charset_name = text_pattern.substring(l_index, r_index);
		charset_name_passer[index_to_use] = charset_name;

		l_index = text_pattern.indexOf("min_chars=");
		l_index = l_index + 11;
		r_index = text_pattern.indexOf("\"", l_index);
		String min_chars_string = text_pattern.substring(l_index, r_index);
		// A non-integer value throws NumberFormatException.
		min_chars = Integer.parseInt(min_chars_string);
		// Row layout is [0] min chars, [1] max chars, [2] min lines, [3] max lines; each row needs
		// at least four entries.
		char_and_line_count_spec_passer[index_to_use][0] = min_chars;

		l_index = text_pattern.indexOf("max_chars=");
		l_index = l_index + 11;
		r_index = text_pattern.indexOf("\"", l_index);
		String max_chars_string = text_pattern.substring(l_index, r_index);
		max_chars = Integer.parseInt(max_chars_string);
		char_and_line_count_spec_passer[index_to_use][1] = max_chars;

		l_index = text_pattern.indexOf("min_lines=");
		// Line counts default to 1 when their key is absent.
		if (l_index < 0) {
			char_and_line_count_spec_passer[index_to_use][2] = 1;
		} else {
			l_index = l_index + 11;
			r_index = text_pattern.indexOf("\"", l_index);
			String min_lines_string = text_pattern.substring(l_index, r_index);
			min_lines = Integer.parseInt(min_lines_string);
			char_and_line_count_spec_passer[index_to_use][2] = min_lines;
		}

		l_index = text_pattern.indexOf("max_lines=");
		if (l_index < 0) {
			char_and_line_count_spec_passer[index_to_use][3] = 1;
		} else {
			l_index = l_index + 11;
			r_index = text_pattern.indexOf("\"", l_index);
			String max_lines_string = text_pattern.substring(l_index, r_index);
			max_lines = Integer.parseInt(max_lines_string);
			char_and_line_count_spec_passer[index_to_use][3] = max_lines;
		}

		// Always true; a malformed pattern surfaces as an exception instead.
		return true;
	}

	public String m_text_pattern = "";

}// end class TextValueFunctionalRole
