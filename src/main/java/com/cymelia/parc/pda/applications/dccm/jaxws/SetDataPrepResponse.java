/*
 * Maps an empty XML element named setDataPrepResponse in the dccm namespace through JAXB, so the
 * reply to a setDataPrep call carries no value.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setDataPrepResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setDataPrepResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetDataPrepResponse {


}
