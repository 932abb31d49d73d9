package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.formsparsing.model.PageModel;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.ppd.PPDRoot;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reading of one page against a PageModel: one field interpretation per field model found,
 * kept in the order they were added, with the image preprocessing (deskew, translation) and the
 * global registration (location, scale) under which the page was read. Field values are stored per
 * session id; the preferred session id and the task-to-session map choose among them.
 */
public class PageInterpretation extends PPDRoot {

	/** Field name of the table of line item details in the HCFA template. */
	public static String ms_HCFA_line_item_details_table_name = "HCFA_TABLE_OF_LINE_ITEM_DETAILS";

	public PageModel m_page_model;
	public IFormsParser m_forms_parser;
	public ArrayList<IFieldInterpretation> m_field_interpretations = new ArrayList<IFieldInterpretation>();
	public String m_image_filepath;
	public double m_dpi;
	public double m_deskew_amount;
	public Point m_translate_after_deskew;
	public Point m_global_registration_loc;
	public double m_global_scaling_factor = 1.0;
	public String m_preferred_sessionid = "latest";
	public HashMap<String, String> m_task_to_sessionid_hm = new HashMap<String, String>();

	public PageInterpretation(PageModel page_model) {
		m_page_model = page_model;
	}

	public PageModel getPageModel() { return m_page_model; }

	public void setFormsParser(IFormsParser forms_parser) { m_forms_parser = forms_parser; }

	public IFormsParser getFormsParser() { return m_forms_parser; }

	public void setImagePreprocessingAndGlobalFactors(double deskew_amount, Point translate_after_deskew,
			Point global_registration_loc, double global_scaling_factor) {
		m_deskew_amount = deskew_amount;
		m_translate_after_deskew = translate_after_deskew;
		m_global_registration_loc = global_registration_loc;
		m_global_scaling_factor = global_scaling_factor;
	}

	public void setDPI(double dpi) { m_dpi = dpi; }

	public double getDPI() { return m_dpi; }

	public void setImageFilepath(String image_filepath) { m_image_filepath = image_filepath; }

	public String getImageFilepath() { return m_image_filepath; }

	public void addFieldInterpretation(IFieldInterpretation ifi) {
		m_field_interpretations.add(ifi);
	}

	public ArrayList<IFieldInterpretation> getFieldInterpretations() { return m_field_interpretations; }

	/** The first field interpretation with this field name, or null. */
	public IFieldInterpretation getFieldInterpretation(String field_name) {
		for (IFieldInterpretation ifi : m_field_interpretations)
			if (field_name.equals(ifi.getFieldName()))
				return ifi;
		return null;
	}

	/** The first field interpretation with this standard field name, or null. */
	public IFieldInterpretation getFieldInterpretationByStandardName(String standard_field_name) {
		for (IFieldInterpretation ifi : m_field_interpretations)
			if (standard_field_name.equals(ifi.getStandardFieldName()))
				return ifi;
		return null;
	}

	public void setPreferredSessionID(String sessionid) { m_preferred_sessionid = sessionid; }

	public String getPreferredSessionID() { return m_preferred_sessionid; }

	public void setSessionIDForTask(String task, String sessionid) { m_task_to_sessionid_hm.put(task, sessionid); }

	/** The session id recorded for the task; "latest" when none is. */
	public String getSessionIDForTask(String task) {
		String sessionid = m_task_to_sessionid_hm.get(task);
		return (sessionid != null) ? sessionid : "latest";
	}
}
