/*
 * Links one role fillment to one concrete data object found on the page. It carries a match score,
 * a status string, a session id and ground-truth and validity flags. The constructors differ only
 * in which of score, status and session id they set. Anything left unset keeps its default: score
 * 0.0, status null, session id empty, ground truth false, valid true. getText and getBitmap give
 * typed access to the data object and return null when it is not of the needed kind.
 */
package com.cymelia.parc.pda.formsparsing;

import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.BitmapObject;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.RufConcreteObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ObservedDataLink extends PPDRoot {

	/**
	 * The fillment this link belongs to; passed to every constructor and never reassigned here.
	 */
	public RoleFillment m_owning_role_fillment;
	public RufConcreteObject m_data_object;
	public String m_status;
	/**
	 * Starts as an empty string rather than null, so constructors without a session id still leave
	 * a non-null value.
	 */
	public String m_sessionid = "";
	public double m_score;
	public boolean m_groundtruth = false;
	public boolean m_isValid = true;

	public ObservedDataLink(
		RoleFillment owning_role_fillment,
		RufConcreteObject data_object) {
		m_owning_role_fillment = owning_role_fillment;
		m_data_object = data_object;
	}

	public ObservedDataLink(
		RoleFillment owning_role_fillment,
		RufConcreteObject data_object,
		String status_string) {
		m_owning_role_fillment = owning_role_fillment;
		m_data_object = data_object;
		m_status = status_string;
	}

	public ObservedDataLink(
		RoleFillment owning_role_fillment,
		RufConcreteObject data_object,
		String status_string,
		String sessionid) {
		m_owning_role_fillment = owning_role_fillment;
		m_data_object = data_object;
		m_status = status_string;
		m_sessionid = sessionid;
	}

	public ObservedDataLink(
		RoleFillment owning_role_fillment,
		RufConcreteObject data_object,
		double score) {
		m_owning_role_fillment = owning_role_fillment;
		m_data_object = data_object;
		m_score = score;
	}

	public ObservedDataLink(
		RoleFillment owning_role_fillment,
		RufConcreteObject data_object,
		double score,
		String status_string) {
		m_owning_role_fillment = owning_role_fillment;
		m_data_object = data_object;
		m_score = score;
		m_status = status_string;
	}

	public ObservedDataLink(
		RoleFillment owning_role_fillment,
		RufConcreteObject data_object,
		double score,
		String status_string,
		String sessionid_string) {
		m_owning_role_fillment = owning_role_fillment;
		m_data_object = data_object;
		m_score = score;
		m_status = status_string;
		m_sessionid = sessionid_string;
	}

	public void describe() {
		// m_data_object is dereferenced directly here, so describe throws NullPointerException
		// when the link has no data object; the score is truncated to three digits.
		DebugOutput.println(
			toString()
				+ " data_object: "
				+ m_data_object.toString()
				+ " score: "
				+ Util.truncateDoubleString(m_score, 3)
				+ " status: "
				+ m_status
				+ " sessionid: "
				+ m_sessionid);
	}

	public RufConcreteObject getDataObject() {
		return m_data_object;
	}
	public String getStatus() {
		return m_status;
	}
	public void setStatus(String status_string) {
		m_status = status_string;
	}
	public String getSessionID() {
		return m_sessionid;
	}
	public void setSessionID(String sessionid_string) {
		m_sessionid = sessionid_string;
	}
	public boolean getIsGroundtruth() {
		return m_groundtruth;
	}
	public void setIsGroundTruth(boolean b) {
		m_groundtruth = b;
	}
	public void setIsValid(boolean b) {
		m_isValid = b;
	}
	public boolean getIsValid() {
		return m_isValid;
	}

	/**
	 * The instanceof test is false for null, so a missing data object also yields null.
	 */
	public String getText() {
		if (m_data_object instanceof ITextField) {
			return ((ITextField) m_data_object).getText();
		} else {
			return null;
		}
	}

	/**
	 * Unlike getText, a mismatch is logged before returning null, and the log message says
	 * explicitly when the data object is null.
	 */
	public Bitmap getBitmap() {
		if (m_data_object instanceof BitmapObject) {
			return ((BitmapObject) m_data_object).getBitmap();
		} else {
			String do_string;
			if (m_data_object == null) {
				do_string = "(m_data_object is null)";
			} else {
				do_string = m_data_object.toString();
			}
			DebugOutput.println(
				toString()
					+ " getBitmap() but m_data_object "
					+ do_string
					+ " is not a BitmapObject");
			return null;
		}
	}

	public void toXML(Document doc, Element df_element) {
	}
}
