/*
 * Declares a serializable interface whose two methods take and return untyped objects.
 */
package com.cymelia.parc.pda.util;

import java.io.Serializable;

public interface IBankTeller extends Serializable
{
    Object Withdraw(Object o_account, Object o_amount);
    Object Deposit(Object o_amount);
}
