/*
 * JAXB binding for an empty setSCT2DestParentDirpathResponse element in the dccm namespace,
 * marshalled with field access; it has no fields, so the response body holds no data.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setSCT2DestParentDirpathResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setSCT2DestParentDirpathResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetSCT2DestParentDirpathResponse {


}
