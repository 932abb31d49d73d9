/*
 * JAXB response wrapper for prepForDCCM that holds its boolean result in an unqualified "return"
 * element. FIELD access binds the private field directly.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "prepForDCCMResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "prepForDCCMResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class PrepForDCCMResponse {

    /**
     * If the element is absent when unmarshalling, the field keeps Java's default of false.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(boolean _return) {
        this._return = _return;
    }

}
