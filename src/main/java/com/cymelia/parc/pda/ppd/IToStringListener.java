/*
 * Receives each object with the short string its toString just produced.
 */
package com.cymelia.parc.pda.ppd;

public interface IToStringListener {
    public void ToStringGenerated(IPPDRoot ppdObject, String str_toString);
}
