/*
 * Declares an interface with no methods, so implementing it requires nothing.
 */
package com.cymelia.parc.pda.formsparsing;

public interface IFormsParser {
}
