package com.cymelia.parc.pda.beliefNetworks;

/**  * Abstract class ContourMRFNode. <p>
 */ 
abstract public class ContourMRFNode extends BasicMRFNode {

}
