/*
 * Base for every loadable object: Load reads the Id, optional UserData and required Belief from an
 * element and registers this object in the id map, and resolveIds looks up the optional Blob
 * reference, which needs the referenced object to be loaded already. Save writes these fields as a
 * Root element. Subclasses wrap it, each writing its own element and passing that element as the
 * parent to super.Save, so Root ends up innermost.
 */
package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.ruf.exception.LoadingException;
import com.cymelia.parc.pda.ruf.exception.SavingException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;

public abstract class RufRoot extends PPDRoot {
	
	//
	// component elements loading
	//
	public void resolveIds(Element rufElement , RufLoaderMap idElementMap) throws LoadingException {
		m_blob = (RufBlob) DomUtil.getRoot(rufElement ,"Blob", false, idElementMap);
	}		
	
	public void Load(Element rufElement , Element mostSpecificElement, RufLoaderMap idElementMap) 
		throws LoadingException {
		String str_id = DomUtil.getString(rufElement ,"Id", true);
		// Keyed by Id; the element stored is the outermost one when a subclass passed it in,
		// otherwise this one.
		idElementMap.add(str_id,this ,((mostSpecificElement == null)? rufElement : mostSpecificElement));
		String str_data = DomUtil.getString(rufElement ,"UserData", false);
		// An empty UserData leaves the field null, so Save then omits the attribute.
		if ((str_data  != null) && (str_data .length()!=0)) {
			m_str_UserData = str_data;
		}
		m_d_belief = DomUtil.getDouble(rufElement , "Belief", true);
	}

	protected void Save(DocumentImpl theDocImpl, Element partofElement, int i_level) 
		throws SavingException {
		Element newElement  = new ElementImpl(theDocImpl ,"Root");
		partofElement.appendChild(newElement );
		newElement .setAttribute("Id", getIdString());
		if (m_blob  != null) {
			newElement .setAttribute("Blob", m_blob .getIdString());
		}
		if (m_str_UserData != null) newElement .setAttribute("UserData", m_str_UserData);
		newElement .setAttribute("Belief", Double.toString(m_d_belief ));
	}

	public RufBlob getBlob() {
		return m_blob;
	}
	public void setBlob(RufBlob blob) {
		m_blob = blob;
	}
	public String getUserData() {
		return m_str_UserData;
	}
	public void setUserData(String str_UserData ) {
		m_str_UserData  = str_UserData ;
	}
	public double getBelief() {
		return m_d_belief ;
	}
	public void setBelief(double d_Belief ) {
		m_d_belief  = d_Belief ;
	}

	protected RufBlob m_blob;
	protected String m_str_UserData;
	protected double m_d_belief = 1.0;

	// serializable guarantee
	static final long serialVersionUID = 4777514451448103705L;
}
