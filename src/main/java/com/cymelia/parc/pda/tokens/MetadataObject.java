/*
 * Represents one typed metadata item: an integer type code (0 for a text tag, 1 for a hyperlink)
 * plus a string payload. The static lookups start from any RufObject, walk its "MetadataLink"
 * relations in the order the OrderedSet enumerates them, follow each link to its target token, and
 * stop at the first target whose type code matches.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.OrderedSet;
import com.cymelia.parc.pda.relations.MetadataLink;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;

//a metadata object may contain different meanings, depending on its type 

//You can make a list of different MetadataObjects, each with a possibly distinct type
public class MetadataObject extends RufObject {
	public String m_s_metadata_string;
	public int m_i_type;

	public static final int TYPE_TEXT_TAG = 0;

	public static final int TYPE_HYPERLINK = 1;

	/**
	 * The array is indexed by the type code, so its entries must stay in the same order as the
	 * TYPE_ constants.
	 */
	public static final String[] ms_type_string_array = { "TYPE_TEXT_TAG",
			"TYPE_HYPERLINK" };

	public MetadataObject(int type) {
		m_i_type = type;
	}

	public MetadataObject(int type, String metadata_string) {
		m_i_type = type;
		m_s_metadata_string = metadata_string;
	}

	public String getMetadataString() {
		return m_s_metadata_string;
	}

	public void setMetadataString(String metadata_string) {
		m_s_metadata_string = metadata_string;
	}

	public int getMetadataType() {
		return m_i_type;
	}

	public void describe() {
		// A type code outside 0..1 makes this lookup throw ArrayIndexOutOfBoundsException.
		DebugOutput.println(toString() + " type: " + m_i_type + " "
				+ ms_type_string_array[m_i_type] + " metadata_string: "
				+ m_s_metadata_string);
	}

	public static String getHyperlinkTextString(RufObject ro) {
		return getStringForMetaObjectOfType(ro, TYPE_HYPERLINK);
	}

	public static String getTextTagString(RufObject ro) {
		return getStringForMetaObjectOfType(ro, TYPE_TEXT_TAG);
	}

	//by default only returns the first string of the type specified.
	public static String getStringForMetaObjectOfType(RufObject ro,
			int target_type) {
		String metadata_text = null;
		MetadataObject mdo = null;

		MetadataObject existing_hyperlink_mdo = null;

		OrderedSet dl_metalink_relations = ro
				.getRelationsOfType("MetadataLink");
		
		if (dl_metalink_relations != null) {
			for (Enumeration enumerator = dl_metalink_relations.elements(); enumerator
					.hasMoreElements();) {
				MetadataLink mdl = (MetadataLink) enumerator.nextElement();
	
				// Every linked token must be a MetadataObject, or this cast throws
				// ClassCastException.
				mdo = (MetadataObject) mdl.getLinkToToken();
	
				// Only the first match counts: with links [hyperlink "a", text tag "b", text tag
				// "c"], asking for TYPE_TEXT_TAG returns "b".
				if (mdo.getMetadataType() == target_type) {
					existing_hyperlink_mdo = mdo;
					// This may still be null if the object was built with the type-only
					// constructor.
					return mdo.getMetadataString();
				}
			}
		} else {
			return null;
		}
		
		return null;
	}

	/**
	 * Runs the same first-match search but returns the object itself, so a caller can change its
	 * string through setMetadataString.
	 */
	public static MetadataObject getMetadataObjectOfType(RufObject ro,
			int target_type) {
		String metadata_text = null;
		MetadataObject mdo = null;

		MetadataObject existing_hyperlink_mdo = null;

		OrderedSet dl_metalink_relations = ro
				.getRelationsOfType("MetadataLink");
		if (dl_metalink_relations != null) {
			for (Enumeration enumerator = dl_metalink_relations.elements(); enumerator
					.hasMoreElements();) {
				MetadataLink mdl = (MetadataLink) enumerator.nextElement();
	
				mdo = (MetadataObject) mdl.getLinkToToken();
	
				if (mdo.getMetadataType() == target_type) {
					
					return mdo;
				}
			}
		}else{
			return null;
		}
		return null;
		
	}

}
