/*
 * JAXB request wrapper for the setSCT2AuxTiffImageDir operation in the dccm namespace; FIELD
 * access makes JAXB bind the private field directly instead of the accessors.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setSCT2AuxTiffImageDir", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setSCT2AuxTiffImageDir", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetSCT2AuxTiffImageDir {

    /**
     * Travels as an unqualified arg0 element holding the operation's single string argument.
     */
    @XmlElement(name = "arg0", namespace = "")
    private String arg0;

    public String getArg0() {
        return this.arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

}
