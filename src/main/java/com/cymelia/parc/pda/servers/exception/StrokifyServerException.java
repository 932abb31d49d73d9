package com.cymelia.parc.pda.servers.exception;

/**
 * An exception class that represents exceptional semantic
 * or functional conditions of the Strokify server.
 *
 */
public class StrokifyServerException extends Exception
{
    // class variables
    // Auto-generated value for easing object version matching
    static final long serialVersionUID = 7805876369769010215L;

    //constructor
    public StrokifyServerException()
    {
        super();

    }  // end of StrokifyServerException() constructor


    public StrokifyServerException(String str_reason)
    {
        super(str_reason);

    }  // end of StrokifyServerException(String str_reason) constructor


}  // end of public class StrokifyServerException

/* end of file StrokifyServerException.java */
