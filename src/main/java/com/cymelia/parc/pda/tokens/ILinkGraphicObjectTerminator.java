package com.cymelia.parc.pda.tokens;

/** This marker interface is for Terminators that link graphics objects can be
 * connected to.
 */

public interface ILinkGraphicObjectTerminator {

}
