/*
 * Converts a TitleBlockPage to and from a holder of plain fields and surrogate lists. The full
 * constructor walks the page's zones, reading-order text columns, vertical and horizontal lines,
 * white runs and both text-object lists, and wraps each element in its surrogate type.
 * createTitleBlockPage walks the same lists back and rebuilds each element through the surrogate's
 * create method. Page zones are converted first because their text lines, merged into one pool,
 * are handed to every text-column surrogate. The line and white-run lists share two helpers that
 * differ only in direction.
 */
package com.cymelia.parc.pda.applications.titleblock;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.tokens.PageZone;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.xmlobjects.XMLTextObject;
import com.cymelia.parc.pda.util.Util;

import java.util.Enumeration;

public class SurrogateForTitleBlockPage {
	// Descriptor the page belongs to
	
	public int m_drawing_side_index = 2;
	public String m_base_name = ""; // images name and text file name base

	/**
	 * Stays -1 unless the full constructor copies it from the page; the data-only constructor
	 * leaves it at -1.
	 */
	public int m_true_drawing_side_index = -1;
	
	DList m_page_zones = new DList();
	
	DList m_text_objects = new DList();
	DList m_rot_text_objects = new DList();
	
	// A totally ordered list of title block text columns per type
	public DList m_readingorder_tcs = new DList(); // SERIALIZE INTERFACE
	
	DList m_vlines;
	DList m_hlines;
	DList m_white_runs;
	
	public int m_source_image_width = 0;
	public int m_source_image_height = 0;
	
	public String m_ocr_result_file_name = ""; // SERIALIZE INTERFACE
	public String m_rot_ocr_result_file_name = ""; // SERIALIZE INTERFACE
	
	public SurrogateForTitleBlockPage() { }

	/**
	 * Copies only the drawing side index and base name, and dataonly is never read. The other
	 * lists keep their defaults: empty DLists, except the vertical-line, horizontal-line and
	 * white-run lists, which stay null.
	 */
	public SurrogateForTitleBlockPage(TitleBlockPage tbp, Boolean dataonly) {
		m_drawing_side_index = tbp.m_drawing_side_index;
		m_base_name = tbp.m_base_name;
	}

	public SurrogateForTitleBlockPage(TitleBlockPage tbp) {
		m_ocr_result_file_name = tbp.getOCRResultFileName();
		m_rot_ocr_result_file_name = tbp.getRotOCRResultFileName();
		
		m_source_image_width = tbp.m_source_image_width;
		m_source_image_height = tbp.m_source_image_height;
		
		Enumeration it_page = tbp.getPageZones().elements();
		DList tbfpzs = new DList();
		
		DList all_surrogate_lines = new DList();
		while (it_page.hasMoreElements()) {
			PageZone pz = (PageZone)(it_page.nextElement());
			SurrogateForPageZone spz = new SurrogateForPageZone(pz);
			tbfpzs.add(spz);
			// Every column surrogate later receives this pool of lines from all zones, so zones
			// must be converted before the columns.
			all_surrogate_lines = Util.setUnion(all_surrogate_lines,spz.m_text_lines);
		}
		m_page_zones = tbfpzs;
		
		DList rtcs = tbp.m_readingorder_tcs;
		DList srtcs = new DList();
		
		// A null reading-order list on the page gives an empty surrogate list, not null; the line
		// and text-object lists below follow the same rule.
		if (rtcs != null) {
			Enumeration itc = rtcs.elements();
			while (itc.hasMoreElements()) {
				TitleBlockTextColumn tc = (TitleBlockTextColumn)(itc.nextElement());
				SurrogateForTitleBlockTextColumn stc = new SurrogateForTitleBlockTextColumn(tc, all_surrogate_lines);
				srtcs.add(stc);
			}
		}
		m_readingorder_tcs = srtcs;
	
		
		m_drawing_side_index = tbp.m_drawing_side_index;
		m_base_name = tbp.m_base_name;
		m_true_drawing_side_index = tbp.m_true_drawing_side_index;
		
		DList svlines = new DList(); // Serialize surrogate
		DList vlines = tbp.getVLines();
		if (vlines != null) {
			createSurrogateRCOsFromRCOs(vlines,svlines);
		}
		m_vlines = svlines;
		
		DList shlines = new DList(); // Serialize surrogate
		DList hlines = tbp.getHLines();
		if (hlines != null) {
			createSurrogateRCOsFromRCOs(hlines,shlines);
		}
		m_hlines = shlines;
		
		// Serialize surrogate
		DList swhite_runs = new DList();
		DList white_runs = tbp.getWhiteRuns();
		if (white_runs != null) {
			createSurrogateRCOsFromRCOs(white_runs, swhite_runs);
		}
		m_white_runs = swhite_runs;
		
		// Serialize surrogate
		DList rtos = tbp.m_text_objs;
		DList srtos = new DList();
		if (rtos != null) {
			Enumeration ito = rtos.elements();
			while (ito.hasMoreElements()) {
				TextObject to = (TextObject)(ito.nextElement());
				XMLTextObject sto = new XMLTextObject(to);
				srtos.add(sto);
			}
		}
		m_text_objects = srtos;
		
		rtos = tbp.m_rot_text_objs;
		srtos = new DList();
		if (rtos != null) {
			Enumeration ito = rtos.elements();
			while (ito.hasMoreElements()) {
				TextObject to = (TextObject)(ito.nextElement());
				XMLTextObject sto = new XMLTextObject(to);
				srtos.add(sto);
			}
		}
		m_rot_text_objects = srtos;
	}
	
	public TitleBlockPage createTitleBlockPage() {
		TitleBlockPage tbp = new TitleBlockPage();
		tbp.setOCRResultFileName(m_ocr_result_file_name);
		tbp.setRotOCRResultFileName(m_rot_ocr_result_file_name);
		
		tbp.m_source_image_width = m_source_image_width;
		tbp.m_source_image_height = m_source_image_height;
		
		// m_page_zones starts as an empty list, so this exits early only if it was later set to
		// null. In that case only the OCR file names and image size reach the page, and the side
		// indexes, base name, columns, lines and text objects keep TitleBlockPage's defaults.
		if (m_page_zones == null)
			return tbp;
		
		Enumeration it_page = m_page_zones.elements();
		DList pzs = new DList();
	
		while (it_page.hasMoreElements()) {
			SurrogateForPageZone tbfpz = (SurrogateForPageZone)(it_page.nextElement());
			
			PageZone pz = tbfpz.createPageZone();
			pzs.add(pz);
		}
		tbp.m_page_zones = pzs;
	
		tbp.m_drawing_side_index = m_drawing_side_index;
		tbp.m_base_name = m_base_name;
		tbp.m_true_drawing_side_index = m_true_drawing_side_index;
		
		DList rtcs = new DList();
		Enumeration istc = m_readingorder_tcs.elements();
		while (istc.hasMoreElements()) {
			SurrogateForTitleBlockTextColumn stc = (SurrogateForTitleBlockTextColumn)(istc.nextElement());
			TitleBlockTextColumn tc = stc.createTextColumn();
			rtcs.add(tc);
		}
		tbp.m_readingorder_tcs = rtcs;
		
		// Null surrogate line lists, as left by the data-only constructor, become empty lists on
		// the page rather than null.
		DList vlines = new DList();
		DList svlines = m_vlines;
		if (svlines != null) {
			createRCOsFromSurrogateRCOs(svlines, vlines);
		}
		tbp.setVLines(vlines);
		
		DList hlines = new DList();
		DList shlines = m_hlines;
		if (shlines != null) {
			createRCOsFromSurrogateRCOs(shlines, hlines);
		}
		tbp.setHLines(hlines);
		
		DList white_runs = new DList();
		DList swhite_runs = m_white_runs;
		if (swhite_runs != null) {
			createRCOsFromSurrogateRCOs(swhite_runs, white_runs);
		}
		tbp.setWhiteRuns(white_runs);
		
		// Serialize surrogate
		DList rtos = new DList();

		// Unlike the line lists, a null or empty text-object list leaves the page's m_text_objs as
		// TitleBlockPage set it, instead of replacing it with an empty list.
		if (m_text_objects != null && m_text_objects.size() > 0) {
			Enumeration isto = m_text_objects.elements();
			while (isto.hasMoreElements()) {
				XMLTextObject sto = (XMLTextObject)(isto.nextElement());
				TextObject to = sto.createTextObject();
				rtos.add(to);
			}
		
			tbp.m_text_objs = rtos;
		}
		
		rtos = new DList();
		if (m_rot_text_objects != null && m_rot_text_objects.size() > 0) {
			Enumeration isto = m_rot_text_objects.elements();
			while (isto.hasMoreElements()) {
				XMLTextObject sto = (XMLTextObject)(isto.nextElement());
				TextObject to = sto.createTextObject();
				rtos.add(to);
			}
			
			tbp.m_rot_text_objs = rtos;
		}
		return tbp;
	}
	
	/**
	 * Appends one RufConcreteObject per surrogate to the target list, keeping their order. Despite
	 * the parameter names, the white runs pass through here as well.
	 */
	protected void createRCOsFromSurrogateRCOs(DList svlines, DList vlines) {
		Enumeration istv = svlines.elements();
		while (istv.hasMoreElements()) {
			SurrogateForRufConcreteObject srco = (SurrogateForRufConcreteObject)(istv.nextElement());
			RufConcreteObject rco = srco.createRufConcreteObject();
			vlines.add(rco);
		}
	}
	
	/**
	 * The reverse of createRCOsFromSurrogateRCOs: wraps each RufConcreteObject in a new surrogate,
	 * keeping order.
	 */
	protected void createSurrogateRCOsFromRCOs(DList vlines, DList svlines) {
		Enumeration itc = vlines.elements();
		while (itc.hasMoreElements()) {
			RufConcreteObject rco = (RufConcreteObject)(itc.nextElement());
			SurrogateForRufConcreteObject srco = new SurrogateForRufConcreteObject(rco);
			svlines.add(srco);
		}
	}
}
