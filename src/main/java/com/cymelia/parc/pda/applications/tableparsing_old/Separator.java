/*
 * Holds a separator's kind (ruled line or whitespace gap) and its bounding box, and classifies its
 * orientation by comparing the box's width and height.
 */
package com.cymelia.parc.pda.applications.tableparsing_old;

import com.cymelia.parc.pda.geometry.BoundingBox;

public class Separator 
{
    public enum SEPARATORTYPE {LINE, WHITESPACE};
	
	public SEPARATORTYPE m_eType;
	public BoundingBox m_bbox;	
	
	public Separator(){}
	
	public Separator( SEPARATORTYPE eType, BoundingBox bbox )
	{
		m_eType = eType;
		m_bbox = bbox;
	}
	
	
	public SEPARATORTYPE getType(){ return m_eType; }
	
	public void setType( SEPARATORTYPE eType ){ m_eType = eType; }
	
	public BoundingBox getBBox(){ return m_bbox; }		
	
	public void setBBox( BoundingBox bbox ){ m_bbox = bbox; }
	
	/**
	 * A square box counts as neither horizontal nor vertical, because both tests use strict
	 * comparisons.
	 */
	public boolean isHorizontal()
	{
		if ( m_bbox.getWidth() > m_bbox.getHeight() ) return true;
		return false;
	}
	
	public boolean isVertical()
	{
		if ( m_bbox.getWidth() < m_bbox.getHeight() ) return true;
		return false;
	}
	
	/**
	 * The copy refers to the same BoundingBox object as the original, so changing that box through
	 * one is seen by the other.
	 */
	public Separator clone()
	{
		Separator aclone = new Separator( m_eType, m_bbox );
		return aclone;
	}
	
}
