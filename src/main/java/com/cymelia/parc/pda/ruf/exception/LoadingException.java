package com.cymelia.parc.pda.ruf.exception;

import org.w3c.dom.Node;

/**
 * Simple Exception for the class to help you to know what was wrong if there was a problem.
 */
public class LoadingException extends Exception {

    final static long serialVersionUID = -207871167790913284L;

    public LoadingException() {
        super();
    }

    public LoadingException(String str_reason) {
        super(str_reason);
    }

    public LoadingException(String str_reason, Node domNode) {
        super(str_reason +" "+domNode.getNodeName());
    }

}
