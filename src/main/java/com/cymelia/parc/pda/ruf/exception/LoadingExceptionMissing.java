/*
 * A checked loading exception for a missing parameter; each constructor hands its message to the
 * parent class, optionally followed by a DOM node name.
 */
package com.cymelia.parc.pda.ruf.exception;

import org.w3c.dom.Node;

/**
 * For loading, if A parameter is missing 
 */
public class LoadingExceptionMissing extends LoadingException {

    final static long serialVersionUID = 512359683880239598L;

    public LoadingExceptionMissing() {
        super();
    }

    public LoadingExceptionMissing(String str_reason) {
        super(str_reason);
    }

    /**
     * The node name is appended after a space, so domNode must not be null.
     */
    public LoadingExceptionMissing(String str_reason, Node domNode) {
        super(str_reason +" "+domNode.getNodeName());
    }

}
