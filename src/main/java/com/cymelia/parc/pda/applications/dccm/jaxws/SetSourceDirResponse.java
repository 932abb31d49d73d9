/*
 * JAXB binding for the setSourceDirResponse element; its single boolean is read straight from the
 * field and written as an unqualified child element named return.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setSourceDirResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setSourceDirResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetSourceDirResponse {

    /**
     * The underscore is needed because return is a Java keyword; the annotation keeps the XML name
     * return.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    public boolean isReturn() {
        return _return;
    }

    public void setReturn(boolean _return) {
        this._return = _return;
    }

}
