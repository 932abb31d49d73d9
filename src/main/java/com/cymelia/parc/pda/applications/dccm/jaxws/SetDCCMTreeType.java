/*
 * JAXB request wrapper for setDCCMTreeType that carries its one int parameter, bound through the
 * private field under FIELD access.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setDCCMTreeType", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setDCCMTreeType", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetDCCMTreeType {

    /**
     * Unqualified element "arg0" for the first parameter. If it is missing during unmarshalling,
     * the field stays at Java's default of 0.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    /**
     * 
     * @return
     *     returns int
     */
    public int getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

}
