/*
 * Base for strategies that pick readings from a RufAlternative, plus a static table that ranks Ruf
 * item classes by formality level. Choose is left to subclasses. IsMoreFormalThan and
 * getFormalityLevel both look up the exact runtime class of an item in this table. A static
 * initialiser fills the table once when the class loads, and every instance shares it. A class
 * missing from the table gets a warning through DebugOutput and a fixed fallback result rather
 * than an exception.
 */
package com.cymelia.parc.pda.formalize;

import com.cymelia.parc.pda.formalize.exception.SelectionException;
import com.cymelia.parc.pda.ruf.RufAlternative;
import com.cymelia.parc.pda.ruf.RufItem;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Hashtable;
import java.util.Vector;

/**
 *	<code>Selector</code>s make choices among alternative readings for a set
 *of transcribed strokes.  Several implementations are possible.
 *<p>
 *	<code>Choose()</code> makes the choice.
 *<p>
 *	Also provides support for a table of formality class levels, to allow control over
 *which readings are produced first.
 */

public abstract class Selector 
{
    /**
     * Returns the items chosen from the given alternative; Formalizer.next hands them out one at a
     * time, and an empty Vector makes it move on to the next alternative.
     */
    public abstract Vector Choose(RufAlternative alternatives)
        throws SelectionException;
	
	/**
	 *	Determine precedence in the formality table.
	 */
	public boolean IsMoreFormalThan(RufItem itemA,
                                        RufItem itemB) 
	{
		// The lookup uses getClass(), so a subclass of a listed class has no entry and ends up in
		// the missing-class branches below.
		Integer i_Avalue = (Integer)sm_formalityTable.get(itemA.getClass());
		Integer i_Bvalue = (Integer)sm_formalityTable.get(itemB.getClass());
		if ( i_Avalue == null )
		{
			//What?  Throw an error here!!
                    DebugOutput.println( "Warning: Missing class " + itemA.getClass().getName() +
                                " in Selector formality table");
			// A missing A is checked first, so when both classes are missing the result is false.
			return false;
		}
		if ( i_Bvalue == null )
		{
			//What?  Throw an error here!!
                    DebugOutput.println( "Warning: Missing class " + itemB.getClass().getName() +
                                " in Selector formality table");
			// A listed A always outranks an unlisted B.
			return true;
		}
		// Ties count as more formal. RufEllipse and RufRectangle are both level 5, so each is more
		// formal than the other. RufTextLine (6) against RufArrowhead (5) gives true, and the
		// reverse gives false.
		if ( i_Avalue.intValue() >= i_Bvalue.intValue() )
                {
			return true;
                }
		else
                {
			return false;
                }
	}
	
	public int getFormalityLevel(RufItem item) 
	{
		Integer i_value = (Integer)sm_formalityTable.get(item.getClass());
		if ( i_value == null )
		{
			//What?  Throw an error here!!
                    DebugOutput.println( "Warning: Missing class " + item.getClass().getName() +
                                " in Selector formality table");
			// -1 is below every level in the table, whose values run from 0 to 7.
			return -1;
		}
		return i_value.intValue();
	}
	
	/**
	 * Maps Class objects to Integer levels, where higher means more formal; several classes share
	 * a level.
	 */
	private static Hashtable sm_formalityTable = new Hashtable(32);
	
    static 
    {
		// Class.forName loads and initialises each named class while this class is being
		// initialised.
		try
		{
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufBlob"),
                                              new Integer(0));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufStroke"),
                                              new Integer(0));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufMolecule"),
                                              new Integer(1));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufOpenLine"),
                                              new Integer(2));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufOpenStrokePath"),
                                              new Integer(3));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufOpenLineGraphic"),
                                              new Integer(4));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufPolyLine"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufStraightLine"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufClosedLine"),
                                              new Integer(2));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufClosedStrokePath"),
                                              new Integer(3));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufClosedLineGraphic"),
                                              new Integer(4));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufContainment"),
                                              new Integer(4));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufEllipse"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufRectangle"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufTextComponent"),
                                              new Integer(4));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufTextRun"),
                                              new Integer(4));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufTextGroup"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufTextWord"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufTextLine"),
                                              new Integer(6));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufTextStack"),
                                              new Integer(7));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufSymbol"),
                                              new Integer(4));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufArrowhead"),
                                              new Integer(5));
			sm_formalityTable.put(Class.forName(
                                                            "com.cymelia.parc.pda.ruf.RufArrow"),
                                              new Integer(6));
			
			//Add additional classes to the formality table here!!
		}
		catch(ClassNotFoundException e)
		{
			// One failed lookup ends the whole try block. Entries put before the missing class
			// stay, but those after it are never added, and lookups of those classes then fall
			// into the missing-class branches.
			DebugOutput.println( "Couldn't find a class for Selectors formalityOrder " +
				e.getMessage());
                    e.printStackTrace();
		}
    }
}
