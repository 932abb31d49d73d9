/*
 * JAXB response wrapper for getDataPrep that carries one DataPrep result. FIELD access binds the
 * private field directly, so the getter and setter serve Java callers rather than the XML mapping.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import com.cymelia.parc.pda.applications.dccm.DataPrep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getDataPrepResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataPrepResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class GetDataPrepResponse {

    /**
     * Serialized as an unqualified element named "return", the name used for a wrapped operation's
     * result.
     */
    @XmlElement(name = "return", namespace = "")
    private DataPrep _return;

    /**
     * 
     * @return
     *     returns DataPrep
     */
    public DataPrep getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(DataPrep _return) {
        this._return = _return;
    }

}
