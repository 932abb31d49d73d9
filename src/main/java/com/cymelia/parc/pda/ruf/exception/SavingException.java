package com.cymelia.parc.pda.ruf.exception;

import org.w3c.dom.Node;

/**
 * Simple Exception for the class to help you to know what was wrong if there was a problem.
 */
public class SavingException extends Exception {

    final static long serialVersionUID = -7794930022871220693L;

    public SavingException() {
        super();
    }

    public SavingException(String str_reason) {
        super(str_reason);
    }

    public SavingException(String str_reason, Node domNode) {
        super(str_reason +" "+domNode.getNodeName());
    }

}
