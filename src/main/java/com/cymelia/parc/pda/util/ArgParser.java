/*
 * Parses command-line style arguments into a Hashtable keyed by flag name. expected_args holds
 * rows of {name, type, default}, and the type must be one of Boolean, Character, Integer, Long,
 * Float, Double or String. The constructor first stores every name with its typed default. It then
 * walks args as flag-value pairs and replaces a default whenever a flag matches a row name, so
 * afterwards get(name) yields a typed value for every expected name.
 */
package com.cymelia.parc.pda.util;

import java.util.Hashtable;

public class ArgParser extends Hashtable {
    //// Constructor
    // This takes the args sent in and compares to expected_args
    // if they match then the paired expected_arg value is entered into the hashtable
	//// if they don't match, a ArgParserException is thrown
    public ArgParser(  String[] args, String[][] expected_args  )
    throws ArgParserException {
        // first get default values
        int i_exp_index = 0;
        // Every row needs at least three entries. A single unknown type name aborts the whole
        // parse before any input is read.
        for (i_exp_index = 0; i_exp_index < expected_args.length; i_exp_index++) {
            // new Boolean(s) is true only for "true" in any letter case, so a default of "yes"
            // becomes false.
            if (expected_args[i_exp_index][1].equals("Boolean")) {
                put (expected_args[i_exp_index][0], new Boolean(expected_args[i_exp_index][2]));
            }
            else if (expected_args[i_exp_index][1].equals("Character")) {
                if (expected_args[i_exp_index][2].length() != 1) {
                    throw new ArgParserException("Illegal Character argument type " + expected_args[i_exp_index][2]);
                }
                put (expected_args[i_exp_index][0], new Character(expected_args[i_exp_index][2].charAt(0)));
            }
            else if (expected_args[i_exp_index][1].equals("Integer")) {
                // Numeric defaults are parsed here, so a malformed default throws
                // NumberFormatException from the constructor instead of ArgParserException.
                put (expected_args[i_exp_index][0], new Integer(expected_args[i_exp_index][2]));
            }
            else if (expected_args[i_exp_index][1].equals("Long")) {
                put (expected_args[i_exp_index][0], new Long(expected_args[i_exp_index][2]));
            }
            else if (expected_args[i_exp_index][1].equals("Float")) {
                put (expected_args[i_exp_index][0], new Float(expected_args[i_exp_index][2]));
            }
            else if (expected_args[i_exp_index][1].equals("Double")) {
                put (expected_args[i_exp_index][0], new Double(expected_args[i_exp_index][2]));
            }
            else if (expected_args[i_exp_index][1].equals("String")) {
                put (expected_args[i_exp_index][0], new String(expected_args[i_exp_index][2]));
            }
            else {
                ArgParserException an_exception =
                    new ArgParserException("Unknown expected argument type " + expected_args[i_exp_index][1]);
                throw an_exception;
            }
        }
        // then check actual input args
        int i_arg_index = 0;
        // Each matched flag takes the next element as its value through ++i_arg_index, and the
        // increment at the end of the loop then steps past that value. For example,
        // {"-n","5","-v","true"} stores Integer 5 and Boolean true and leaves the index at 4.
        while (i_arg_index < args.length) {
            boolean b_had_match = false;
            // Flags are compared exactly and case-sensitively with row names. If two rows share a
            // name, the first one wins because of the break.
            for ( i_exp_index = 0; i_exp_index < expected_args.length; i_exp_index++ ) {
                if ( args[i_arg_index].equals(expected_args[i_exp_index][0]) ) {
                    b_had_match = true;
                    if (expected_args[i_exp_index][1].equals("Boolean")) {
                        // If a flag is the last element, args[++i_arg_index] indexes past the end
                        // and throws ArrayIndexOutOfBoundsException rather than
                        // ArgParserException.
                        put (expected_args[i_exp_index][0], new Boolean(args[++i_arg_index]));
                        break;
                    }
                    else if (expected_args[i_exp_index][1].equals("Character")) {
                        // The value is checked before it is consumed, so the message shows the
                        // offending text. Exactly one character is required.
                        if (args[i_arg_index+1].length() != 1) {
                            throw new ArgParserException("Illegal Character argument " + args[i_arg_index+1]);
                        }
                        put (expected_args[i_exp_index][0], new Character(args[++i_arg_index].charAt(0)));
                        break;
                    }
                    else if (expected_args[i_exp_index][1].equals("Integer")) {
                        put (expected_args[i_exp_index][0], new Integer(args[++i_arg_index]));
                        break;
                    }
                    else if (expected_args[i_exp_index][1].equals("Long")) {
                        put (expected_args[i_exp_index][0], new Long(args[++i_arg_index]));
                        break;
                    }
                    else if (expected_args[i_exp_index][1].equals("Float")) {
                        put (expected_args[i_exp_index][0], new Float(args[++i_arg_index]));
                        break;
                    }
                    else if (expected_args[i_exp_index][1].equals("Double")) {
                        put (expected_args[i_exp_index][0], new Double(args[++i_arg_index]));
                        break;
                    }
                    else if (expected_args[i_exp_index][1].equals("String")) {
                        put (expected_args[i_exp_index][0], new String(args[++i_arg_index]));
                        break;
                    }
                }
            }
            // Only an unmatched token in flag position is reported. A value that happens to look
            // like a flag is never checked, because it was consumed as a value.
            if ( !b_had_match ) {
                ArgParserException an_exception =
                    new ArgParserException("Unexpected argument " + args[i_arg_index]);
                throw an_exception;
            }
            i_arg_index++;
        }
    }
}
