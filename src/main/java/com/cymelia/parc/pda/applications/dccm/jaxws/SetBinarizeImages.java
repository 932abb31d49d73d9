/*
 * JAXB request wrapper for setBinarizeImages that carries its single boolean parameter. The field
 * is bound directly, so the accessors only serve Java code.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setBinarizeImages", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setBinarizeImages", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetBinarizeImages {

    /**
     * "arg0" is the positional name given to the first parameter, because the web method declares
     * no explicit parameter name. If the element is not set, the field stays false.
     */
    @XmlElement(name = "arg0", namespace = "")
    private boolean arg0;

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(boolean arg0) {
        this.arg0 = arg0;
    }

}
