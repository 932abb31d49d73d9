/*
 * JAXB binding for the setSCT2ClassifierStageNameInDCCMProjectResponse element in the dccm
 * namespace; with no fields it marshals to an empty element, so callers get no return value from
 * this operation.
 */
package com.cymelia.parc.pda.applications.dccm.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "setSCT2ClassifierStageNameInDCCMProjectResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setSCT2ClassifierStageNameInDCCMProjectResponse", namespace = "http://dccm.applications.pda.parc.cymelia.com/")
public class SetSCT2ClassifierStageNameInDCCMProjectResponse {


}
