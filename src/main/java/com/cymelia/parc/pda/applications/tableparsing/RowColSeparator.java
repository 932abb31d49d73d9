/*
 * Extends Separator by recording whether it separates rows or columns, plus a probability and an
 * on/off status, each readable and settable through plain accessors.
 */
package com.cymelia.parc.pda.applications.tableparsing;

import com.cymelia.parc.pda.geometry.BoundingBox;

public class RowColSeparator extends Separator
{
	/**
	 * This field is per instance. A constructor call or setRCSeparatorType changes the value
	 * seen by that instance only.
	 */
	public RCSeparatorType m_rctype;
	
	public enum RCSeparatorType {ROWSEPARATOR, COLSEPARATOR};

	public double    m_probability;
	
	public boolean   m_isOn;
	
	public RowColSeparator()	{}
	
	/**
	 * Only this constructor sets the probability; m_isOn starts false here and in the other
	 * constructors until setStatus is called.
	 */
	public RowColSeparator(SEPARATORTYPE type, BoundingBox bbox, RCSeparatorType rctype, double probability)
	{
		super(type, bbox);
		m_rctype = rctype;
		
		m_probability = probability;
	}
	
	/**
	 * Leaves m_probability at 0.0 and m_isOn at false.
	 */
	public RowColSeparator(SEPARATORTYPE type, RCSeparatorType rctype, BoundingBox bbox)
	{
		super(type, bbox);
		m_rctype = rctype;
	}
	
	public RCSeparatorType getRCSeparatorType()		{	return m_rctype;	}
	
	public void            setRCSeparatorType(RCSeparatorType rctype)	{	m_rctype = rctype;	}
	
	public double getProbability()	{   return m_probability;  }
	
	public void setProbability(double prob)	{   m_probability = prob;  } 
	
	public boolean getStatus()		{	return m_isOn;	}

	public void setStatus(boolean bIsOn)	{	m_isOn = bIsOn;	}
	
	@Override
	public RowColSeparator clone()
	{
		// The box from getBBox is passed straight to the constructor, and m_isOn is copied
		// afterwards because no constructor takes it.
		RowColSeparator aclone = new RowColSeparator(getType(), getBBox(), m_rctype, m_probability);
		aclone.m_isOn = m_isOn;
		
		return aclone;
	}
}
