package com.cymelia.parc.pda.gui;

import com.objectspace.jgl.BinaryPredicate;

import javax.swing.JButton;

//=============================================================
//                       Predicates
//-------------------------------------------------------------
/**
 * The following BinaryPredicates are used to sort the buttons
 * based on their label in various ways.
 */
class buttonTextAlphaPredicate implements BinaryPredicate
{
    /**
     * simply sort buttons lexigraphically by their labels.
     */
    public boolean execute( Object o_1, Object o_2)
    {
	// Both arguments must be JButtons with non-null text. Equal labels return false, so this acts
	// as a strict less-than for sorting.
	String str_first = ((JButton)o_1).getText();
	String str_second = ((JButton)o_2).getText();
	if( str_first.compareTo( str_second ) < 0 )
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }
}
