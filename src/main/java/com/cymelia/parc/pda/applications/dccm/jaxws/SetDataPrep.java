/*
 * JAXB request wrapper for setDataPrep that carries one DataPrep parameter. FIELD access binds the
 * private field, leaving the accessors for Java callers.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import com.cymelia.parc.pda.applications.dccm.DataPrep;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setDataPrep", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setDataPrep", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetDataPrep {

    /**
     * Holds the DataPrep sent as the first parameter under the unqualified "arg0" element. It
     * stays null until it is set or unmarshalled.
     */
    @XmlElement(name = "arg0", namespace = "")
    private DataPrep arg0;

    /**
     * 
     * @return
     *     returns DataPrep
     */
    public DataPrep getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(DataPrep arg0) {
        this.arg0 = arg0;
    }

}
