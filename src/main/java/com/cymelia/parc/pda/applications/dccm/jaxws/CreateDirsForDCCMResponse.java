/*
 * Empty JAXB response wrapper bound to createDirsForDCCMResponse. It has no fields, so it maps an
 * operation that returns nothing.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "createDirsForDCCMResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "createDirsForDCCMResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class CreateDirsForDCCMResponse {

}
