package com.cymelia.parc.pda.tokens;

/** This marker interface is for tokens whose curve_array's can be used to establish
 * connection to a CurvilinearConnector.
 */

public interface ICurvilinearConnectorTerminator {

}
