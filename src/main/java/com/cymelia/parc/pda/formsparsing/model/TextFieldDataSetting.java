/*
 * Holds a threshold and a text pattern for a text field and writes them as XML: toXML appends a
 * TextFieldDataSetting element with Threshold and Pattern children under the given root, then
 * returns that element serialized as a string.
 */
package com.cymelia.parc.pda.formsparsing.model;

import java.util.Formatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.cymelia.parc.pda.util.DOMUtils;

public class TextFieldDataSetting implements IDataSetting {

	double m_threshold;
	String m_pattern;

	public TextFieldDataSetting(double threshold, String pattern) {
		m_threshold = threshold;
		m_pattern = pattern;
	}
	public TextFieldDataSetting() {
	}
	/**
	 * Get threshold
	 */
	public double getThreshold() {
		return m_threshold;
	}
	/**
	 * set threshold
	 */
	public void setThreshold(double value) {
		m_threshold = value;
	}

	/**
	 * Get text matching pattern
	 */
	public String getPattern() {
		return m_pattern;
	}
	/**
	 * Set Text Matching pattern
	 */
	public void setPattern(String pattern) {
		m_pattern = pattern;
	}
	
	public String toXML(Document doc, Element root) {
		Element settingElement = doc.createElement(TextFieldDataSetting.class.getSimpleName());
		// The new element is attached to root before it is filled, so the caller's document
		// changes as well as a string being returned.
		root.appendChild(settingElement);

		Element thresholdElement = doc.createElement("Threshold");
		// The threshold is written with two decimals, so 0.756 becomes "0.76"; the no-argument
		// Formatter uses the default locale, which can change the decimal separator.
		thresholdElement.appendChild(doc.createTextNode(new Formatter().format("%.2f", m_threshold).toString()));
		settingElement.appendChild(thresholdElement);
		
		Element patternElement = doc.createElement("Pattern");
		patternElement.appendChild(doc.createTextNode(m_pattern));
		settingElement.appendChild(patternElement);
		return DOMUtils.elementToXMLString(settingElement);
	}
}
