/*
 * JAXB request wrapper for setThumbnailSize: one int argument, bound by field access to an
 * unqualified child element arg0 of the namespaced root element.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setThumbnailSize", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setThumbnailSize", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetThumbnailSize {

    /**
     * Because the field is a primitive int, an absent arg0 element leaves the value at 0 after
     * unmarshalling.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    public int getArg0() {
        return arg0;
    }

    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

}
