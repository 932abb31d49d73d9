package com.cymelia.parc.pda.structureLocator;

import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * A grouper is an object that takes a text field and returns k-tuples
 * of (K-1) other text fields which
 * a priori are good candidates to be part of the same grouping with the given text field
 */
public interface IGrouper<T extends ITextField>{
	
	/** 
	 * returns a collection of grouping candidates. Every candidate is a tuple of fields (usually of 2). 
	 * The number of fields is inclusive the given field (i.e. the
	 * number of fields is exactly k if we are talking about k-tuples). 
	 * Normally, it is expected that every candidate grouping would 
	 * contain the key field (unless for some reason we are trying to predict
	 * whether a grouping that does not contain the given key exists). 
	 */
	ArrayList<ITextField> getCandidateGroups(ITextField key, ArrayList<T> allFields);
}
