/*
 * Hands out the items of a RufSpace one per call to next(), in four phases: strokes, blobs,
 * molecules, then interpretives. In the first three phases only items whose HasAnyConstituentOf()
 * is false are returned. In the last phase each element is a RufAlternative: it is passed to the
 * Selector, and the items chosen are returned one by one. Progress is kept in four done flags, one
 * enumeration shared by all phases and one enumeration of pending selections, so calls must come
 * in sequence, and reset() starts again from the strokes.
 */
package com.cymelia.parc.pda.formalize;

import com.cymelia.parc.pda.formalize.exception.SelectionException;
import com.cymelia.parc.pda.ruf.RufAlternative;
import com.cymelia.parc.pda.ruf.RufItem;
import com.cymelia.parc.pda.ruf.RufSpace;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	Provides an enumeration structure where selections among
 *alternatives are made "on demand".
 * 
 */

public class Formalizer 
{
	public Formalizer(RufSpace aSpace,
                          Selector aSelector) 
	{
		m_space = aSpace;
		m_selector = aSelector;
		// reset() reads all four collections, so aSpace must not be null; the field initialisers
		// are overridden here.
		reset();
	}
	
	public void reset() 
	{
		// A null collection marks its phase done from the start, so next() never calls elements()
		// on it; clearing both enumerations makes the next call begin with the strokes.
		m_b_strokesDone = (m_space.getStrokes() == null);
		m_b_blobsDone = (m_space.getBlobs() == null);
		m_b_moleculesDone = (m_space.getMolecules() == null);
		m_b_interpretivesDone = (m_space.getInterpretives() == null);
		m_enum = null;
		m_enumSelections = null;
	}
	
	/**
	*	Returns a <code>RufItem</code> instance, or null at the end
        *of the data.
	*/
	public RufItem next() throws SelectionException 
	{
		RufItem theItem;
		if ( !m_b_strokesDone ) 
		{
			// Each phase nulls m_enum when it runs out, so the following phase builds its own
			// enumeration here.
			if ( m_enum == null ) 
				m_enum = m_space.getStrokes().elements();
			while(m_enum.hasMoreElements() ) 
			{
				theItem = (RufItem)m_enum.nextElement();
				if (theItem.HasAnyConstituentOf() == false)
					return theItem;
			}
			// From now on, calls go straight past the strokes.
			m_b_strokesDone = true;
			m_enum = null;
		}
		
		if ( !m_b_blobsDone ) 
		{
			if (m_enum == null )
				m_enum = m_space.getBlobs().elements();
			while(m_enum.hasMoreElements() ) 
			{
				theItem = (RufItem)m_enum.nextElement();
				if (theItem.HasAnyConstituentOf() == false)
					return theItem;
			}
			m_b_blobsDone = true;
			m_enum = null;
		}
		
		if ( !m_b_moleculesDone ) 
		{
			if (m_enum == null )
				m_enum = m_space.getMolecules().elements();
			while(m_enum.hasMoreElements() ) 
			{
				theItem = (RufItem)m_enum.nextElement();
				if (theItem.HasAnyConstituentOf() == false)
					return theItem;
			}
			m_b_moleculesDone = true;
			m_enum = null;
		}
		
		if ( !m_b_interpretivesDone ) 
		{
			if (m_enum == null )
				m_enum = m_space.getInterpretives().elements();
                        
			// Selections left from the previous call are drained before any new alternative is
			// given to the selector.
			if(m_enumSelections != null) 
			{
                            if (m_enumSelections.hasMoreElements()) 
                            {
                                return (RufItem)m_enumSelections.nextElement();
                            } 
                            else 
                            {
                                m_enumSelections = null;
                            }
			} //Else, need to make some selections;
                        
			while(m_enum.hasMoreElements() ) 
			{
                            RufAlternative theAlternative =
                                (RufAlternative)m_enum.nextElement();
            
                            // An empty selection yields nothing, and the loop moves on to the next
                            // alternative instead of returning null early.
                            Vector selections =
                                m_selector.Choose(theAlternative);
                            m_enumSelections = selections.elements();
                            if (m_enumSelections.hasMoreElements() ) 
                            {
                                return (RufItem)m_enumSelections.nextElement();
                            } 
                            else 
                            {
                                m_enumSelections = null;
                            }
			}
			m_b_interpretivesDone = true;
			m_enum = null;
		}
		// Once every phase is done, each further call returns null until reset() or setSpace().
		return null;//End of the line.
	}
	
	public RufSpace getSpace() 
	{
		return m_space;
	}
	
	public void setSpace(RufSpace aSpace) 
	{
		m_space = aSpace;
		reset();
	}
	
	public Selector getSelector() 
	{
		return m_selector;
	}
	
	public void setSelector(Selector aSelector) 
	{
		// Does not reset, so selections already made by the old selector are still returned by
		// next().
		m_selector = aSelector;
	}
	
        private RufSpace m_space; 
        private Selector m_selector;
	private boolean m_b_strokesDone = false;
	private boolean m_b_blobsDone = false;
	private boolean m_b_moleculesDone = false;
	private boolean m_b_interpretivesDone = false;
	private Enumeration m_enum = null;
	private Enumeration m_enumSelections = null;
}
