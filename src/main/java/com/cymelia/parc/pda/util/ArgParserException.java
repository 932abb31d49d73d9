/*
 * Checked exception that ArgParser throws for bad specs or bad input.
 */
package com.cymelia.parc.pda.util;

    public class ArgParserException extends Exception {
    ArgParserException() {}
    ArgParserException( String s ) { super(s); }
    }
