package com.cymelia.parc.pda.relations;

import com.cymelia.parc.pda.util.StateBank;

/**
 *  A class for non-sequential storage (a <I>bank</I>) for saved
 *  <CODE>RufObject</CODE> objects and mechanisms for saving and restoring thier 
 *  <CODE>Relation</CODE> state (using a save/restore state protocol, e.g., when pushing
 *  stroke inputs into a multilevel undo mechanism). State management is implemented in this 
 *  class using the bank depositer/withdrawer protocol.
 *  The content of the <CODE>Relation</CODE> objects themselves is not copied. 
 *  That is, if the tree structure of several saved objects contains links to common Relation 
 *  elements, after restoring them, those common Relations will be common to the restored objects. Please
 *  keep in mind that this implies that modifying the content of the Relations themselves, after having 
 *  saved a representation of the Relation objects, may have undesired consequences when 
 *  restoring the saved objects.
 */
public class RelationsBank extends StateBank {
  /**
   * @param b_nullOut If true, the stored states will be removed from the <CODE>RufObjects</CODE> left behind in the bank.
   */
 
  public RelationsBank (boolean b_nullOut) {
    // The teller performs the per-object save and restore; b_nullOut decides whether deposited
    // objects lose their relations map.
    super (new RelationsTeller (b_nullOut));
  } // end constructor, argument nullOut

  /**
   * Constructs a RelationsBank which has been set to null out all <CODE>RufObjects</CODE> left behind in the bank.
   */
	
  public RelationsBank () {
    // Default: deposited objects have their relations map set to null.
    super (new RelationsTeller (true));
  } // end null constructor

} // end class RelationsBank
