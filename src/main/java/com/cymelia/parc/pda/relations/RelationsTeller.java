package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.tokens.RufObject;
import com.cymelia.parc.pda.util.IBankTeller;
import com.cymelia.parc.pda.util.TypeMap;

/**
 * Bank teller for the bank teller style state save/restore protocol of
 * <CODE>RufObject</CODE> relations. This class implements the Depositer/Widthdrawer mechanisms.
 */
class RelationsTeller implements IBankTeller {
  protected boolean m_b_nullOut;
	
  public RelationsTeller (boolean b_nullOut) {
    m_b_nullOut = b_nullOut;
  } // end nullOut constructor

  /**
   * Takes the relations of a <CODE>RufObject</CODE> for saving. The relations are either
   * nulled out on the object or replaced by a copy of the relations type map; the contained
   * <CODE>Relations</CODE> themselves are not copied.
   * @param anObject The <CODE>RufObject</CODE> object this should work for.
   * @return The deposited <CODE>RufObject</CODE>. 
   */
  public Object Deposit (Object anObject) {
	RufObject aRufObject = (RufObject)anObject;
	// Read before setRelations replaces the object's map.
	TypeMap o_state = aRufObject.getRelationsTypeMap();
	if (m_b_nullOut) {
	  aRufObject.setRelations (null);
	} else {
	  // The object gets a new TypeMap built from the old one rather than keeping the old instance.
	  aRufObject.setRelations (new TypeMap(o_state));
	}
	// Returns the object itself, not its map.
	return aRufObject;
  } // end Deposit

  /**
   * Restores the relations of a <CODE>RufObject</CODE> from the given saved state.
   * @param anObject The <CODE>RufObject</CODE> object this should work on.
   * @param o_state  The saved relations type map.
   */
  public Object Withdraw (Object anObject, Object o_state) {
	RufObject aRufObject = (RufObject)anObject;                           
	// o_state must be a TypeMap or null, else the cast throws; it is installed as given, without a
	// copy.
	aRufObject.setRelations ((TypeMap) o_state);
	return anObject;
  } // end Withdraw 
} // end class RelationsTeller
