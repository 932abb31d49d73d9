package com.cymelia.parc.pda.geometry;

import java.util.Enumeration;

/**
 * An Enumeration which iterates over a Sequence
 * of Points.
 *  
 */
public interface IPointSeqIterator extends Enumeration, Cloneable {

	/**
	 * Codes for whether the walked sequence is open, closed or not known.
	 */
	public final static int OPEN = 0;
	public final static int CLOSED = 1;
	public final static int OPN_CLSD_UNKNWON = 2;

	public IPoint getFirstPoint();

	public IPoint getMidPoint();

	public IPoint getLastPoint();

	/**
	 * Steps toward the start. Pair it with hasMoreElementsBackwards().
	 */
	public IPoint nextElementBackwards();

	 /**
	  * @return true if there are more elements behind us.
	  */
	 public boolean hasMoreElementsBackwards();

	 /**
	  * Set the position indicator after last element.
	  */
	 public void positionAtEndObject();

	/**
	 * 
	 * @return current index of this iterator's position
	 */
	public int index();


	public int getSize();
	
	/**
	 * Lets a caller keep a copy of the current position.
	 */
	public Object clone();

}
