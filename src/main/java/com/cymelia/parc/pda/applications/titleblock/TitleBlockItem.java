package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.TokenPairCluster;
import com.cymelia.parc.pda.tokens.ClosedPathObject;
import com.cymelia.parc.pda.tokens.RufConcreteObject;

/**
 * A title block item of a drawing: the closed path (cell) it sits in, the concrete objects and
 * text line groups found in it, and the items it is made of. TitleBlockDescriptor and its items
 * and text lines name the item that hosts them.
 *
 * The statics hold the drawing set the descriptors are read from and written to: its directory
 * (plan 1 of TitleBlockTraining unless set), its base names, and the side names, prefixes and
 * extension of TitleBlockPage.
 */
public class TitleBlockItem extends RufConcreteObject {

	private static String m_drawing_directory = TitleBlockTraining.getDrawingDirectory(1);

	public static String[] m_base_name_string_array = TitleBlockTraining.getBaseNameArray(1);

	/** sub-directory names of the drawing sides, indexed by TitleBlockPage.TOP ... ORIGINAL */
	public static String[] DRAWING_SIDE_NAMES = TitleBlockPage.m_drawing_side_names;

	/** file name prefixes of the drawing sides */
	public static String[] DRAWING_SIDE_PREFIX_NAMES = TitleBlockPage.m_drawing_side_prefixes;

	/** printable names of the drawing sides */
	public static String[] m_drawing_side_strings = { "TOP", "LEFT", "RIGHT", "BOTTOM", "TOPLEFT", "BOTTOMLEFT",
			"TOPRIGHT", "BOTTOMRIGHT", "INDEX_SHEET", "", "", "", "", "", "", "UNDEFINED", "ORIGINAL" };

	public DList m_component_tbis; // of TitleBlockItem's
	public DList m_tpc_column_group; // of TokenPairCluster's
	public TokenPairCluster m_tpc;
	public DList m_salient_text_line_groups; // of TokenPairCluster's or RufConcreteObject's
	public ClosedPathObject m_cpo;
	public DList m_rcos; // of RufConcreteObject's
	public int m_dominant_orientation = -1; // 101 or 202, as on the descriptor items and text lines

	public TitleBlockItem() {
		super();
	}

	public static String getDrawingDirectory() {
		return m_drawing_directory;
	}

	public static void setDrawingDirectory(String drawing_directory) {
		m_drawing_directory = drawing_directory;
	}

	public static String getDrawingExtension() {
		return TitleBlockPage.getDrawingExtension();
	}

	public DList getComponentTBIs() {
		return m_component_tbis;
	}

	public ClosedPathObject getCPO() {
		return m_cpo;
	}

	public DList getRCOs() {
		return m_rcos;
	}

	public int getDominantOrientation() {
		return m_dominant_orientation;
	}
}
