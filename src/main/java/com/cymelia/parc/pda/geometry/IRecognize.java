package com.cymelia.parc.pda.geometry;

import com.objectspace.jgl.DList;

/**
 * Recognizer results, returned as DLists of top-level figures.
 */
public interface IRecognize {

	//will return a top level-list
	public DList getFigures();
	
	//masks top level objects and assigns them
	//object ids
	public DList connectedFiguresMask();
}
