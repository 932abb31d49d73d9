package com.cymelia.parc.pda.structure;

import com.cymelia.parc.pda.ruf.RufArrow;
import com.cymelia.parc.pda.ruf.RufArrowhead;
import com.cymelia.parc.pda.ruf.RufAtom;
import com.cymelia.parc.pda.ruf.RufBlob;
import com.cymelia.parc.pda.ruf.RufClosedLine;
import com.cymelia.parc.pda.ruf.RufClosedLineGraphic;
import com.cymelia.parc.pda.ruf.RufClosedStrokePath;
import com.cymelia.parc.pda.ruf.RufContainment;
import com.cymelia.parc.pda.ruf.RufEllipse;
import com.cymelia.parc.pda.ruf.RufItem;
import com.cymelia.parc.pda.ruf.RufMolecule;
import com.cymelia.parc.pda.ruf.RufOpenLine;
import com.cymelia.parc.pda.ruf.RufOpenLineGraphic;
import com.cymelia.parc.pda.ruf.RufOpenStrokePath;
import com.cymelia.parc.pda.ruf.RufPolyLine;
import com.cymelia.parc.pda.ruf.RufRectangle;
import com.cymelia.parc.pda.ruf.RufStraightLine;
import com.cymelia.parc.pda.ruf.RufStroke;
import com.cymelia.parc.pda.ruf.RufSymbol;
import com.cymelia.parc.pda.ruf.RufText;
import com.cymelia.parc.pda.ruf.RufTextComponent;
import com.cymelia.parc.pda.ruf.RufTextGroup;
import com.cymelia.parc.pda.ruf.RufTextLine;
import com.cymelia.parc.pda.ruf.RufTextRun;
import com.cymelia.parc.pda.ruf.RufTextStack;
import com.cymelia.parc.pda.ruf.RufTextWord;
import com.cymelia.parc.pda.structure.exception.StructuringException;

/**

	This is the class that defines the interface for all structurers.

	Basically, there is a Structure() overload for each class type which can
	be structured.  The generic RufItem overload dispatches to them by
	comparing the exact class of the item with the RUF classes in
	com.cymelia.parc.pda.ruf.
	
	The return type of each of these is Object -- however, all actual
	follow-up calls, will use specialized structurers, which should cast
	their return objects to the appropriate types.
	
	@see com.cymelia.parc.pda.ruf.RufItem
	@see StructuringException

 */ 
public abstract class Structurer 
{
	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pArrow the RufArrow to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufArrow pArrow ) throws StructuringException
	{
		return Unimplemented ("RufArrow");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pArrowhead the RufArrowhead to structure
		@throws StructuringException on some structuring error
		@return Object the reuslts
	
	 */
	public Object Structure ( RufArrowhead pArrowhead ) throws StructuringException
	{
		return Unimplemented ("RufArrowhead");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pAtom the RufAtom to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufAtom pAtom ) throws StructuringException
	{
		return Unimplemented ("RufAtom");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pBlob the RufBlob to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufBlob pBlob ) throws StructuringException
	{
		return Unimplemented ("RufBlob");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pClosedLine the RufClosedLine to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufClosedLine pClosedLine ) throws StructuringException
	{
		return Unimplemented ("RufClosedLine");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pClosedLineGraphic the RufClosedLineGraphic to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufClosedLineGraphic pClosedLineGraphic ) throws StructuringException
	{
		return Unimplemented ("RufClosedLineGraphic");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pClosedStrokePath the RufClosedStrokePath to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufClosedStrokePath pClosedStrokePath ) throws StructuringException
	{
		return Unimplemented ("RufClosedStrokePath");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pContainment the RufContainment to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufContainment pContainment ) throws StructuringException
	{
		return Unimplemented ("RufContainment");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pEllipse the RufEllipse to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufEllipse pEllipse ) throws StructuringException
	{
		return Unimplemented ("RufEllipse");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pMolecule the RufMolecule to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufMolecule pMolecule ) throws StructuringException
	{
		return Unimplemented ("RufMolecule");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pOpenLine the RufOpenLine to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufOpenLine pOpenLine ) throws StructuringException
	{
		return Unimplemented ("RufOpenLine");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pOpenLineGraphic the RufOpenLineGraphic to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufOpenLineGraphic pOpenLineGraphic ) throws StructuringException
	{
		return Unimplemented ("RufOpenLineGraphic");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pOpenStrokePath the RufOpenStrokePath to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufOpenStrokePath pOpenStrokePath ) throws StructuringException
	{
		return Unimplemented ("RufOpenStrokePath");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pPolyLine the RufPolyLine to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufPolyLine pPolyLine ) throws StructuringException
	{
		return Unimplemented ("RufPolyLine");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pRectangle the RufRectangle to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufRectangle pRectangle ) throws StructuringException
	{
		return Unimplemented ("RufRectangle");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pStraightLine the RufStraightLine to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufStraightLine pStraightLine ) throws StructuringException
	{
		return Unimplemented ("RufStraightLine");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pStroke the RufStroke to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufStroke pStroke ) throws StructuringException
	{
		return Unimplemented ("RufStroke");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pSymbol the RufSymbol to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufSymbol pSymbol ) throws StructuringException
	{
		return Unimplemented ("RufSymbol");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pText the RufText to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufText pText ) throws StructuringException
	{
		return Unimplemented ("RufText");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pTextComponent the RufTextComponent to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufTextComponent pTextComponent ) throws StructuringException
	{
		return Unimplemented ("RufTextComponent");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pTextGroup the RufTextGroup to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufTextGroup pTextGroup ) throws StructuringException
	{
		return Unimplemented ("RufTextGroup");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pTextLine the RufTextLine to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufTextLine pTextLine ) throws StructuringException
	{
		return Unimplemented ("RufTextLine");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pTextRun the RufTextRun to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufTextRun pTextRun ) throws StructuringException
	{
		return Unimplemented ("RufTextRun");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pTextStack the RufTextStack to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufTextStack pTextStack ) throws StructuringException
	{
		return Unimplemented ("RufTextStack");
	}

	/**
	
		Structure the given object -- should be overridden in subclasses
		@param pTextWord the RufTextWord to structure
		@throws StructuringException on some structuring error
		@return Object the results
	
	 */
	public Object Structure ( RufTextWord pTextWord ) throws StructuringException
	{
		return Unimplemented ("RufTextWord");
	}

	/**
		
		Structure the given RufItem, using the  reflection, and argument cast type
		@param pItem the item to structure
		@throws StructuringException if argument type not found, or something bad
		@return Object the results
		@see RufItem
	
	 */
	public Object Structure ( RufItem pItem ) throws StructuringException
	{
		try
		{
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufArrow")))
				return Structure ((RufArrow)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufArrowhead")))
				return Structure ((RufArrowhead)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufAtom")))
				return Structure ((RufAtom)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufBlob")))
				return Structure ((RufBlob)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufClosedLine")))
				return Structure ((RufClosedLine)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufClosedLineGraphic")))
				return Structure ((RufClosedLineGraphic)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufClosedStrokePath")))
				return Structure ((RufClosedStrokePath)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufContainment")))
				return Structure ((RufContainment)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufEllipse")))
				return Structure ((RufEllipse)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufMolecule")))
				return Structure ((RufMolecule)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufOpenLine")))
				return Structure ((RufOpenLine)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufOpenLineGraphic")))
				return Structure ((RufOpenLineGraphic)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufOpenStrokePath")))
				return Structure ((RufOpenStrokePath)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufPolyLine")))
				return Structure ((RufPolyLine)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufRectangle")))
				return Structure ((RufRectangle)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufStraightLine")))
				return Structure ((RufStraightLine)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufStroke")))
				return Structure ((RufStroke)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufSymbol")))
				return Structure ((RufSymbol)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufText")))
				return Structure ((RufText)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufTextComponent")))
				return Structure ((RufTextComponent)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufTextGroup")))
				return Structure ((RufTextGroup)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufTextLine")))
				return Structure ((RufTextLine)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufTextRun")))
				return Structure ((RufTextRun)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufTextStack")))
				return Structure ((RufTextStack)pItem);
			if (pItem.getClass().equals (Class.forName("com.cymelia.parc.pda.ruf.RufTextWord")))
				return Structure ((RufTextWord)pItem);
		}
		catch ( ClassNotFoundException fnfe )
		{
			throw new StructuringException (fnfe.getMessage());
		}
		
		return Unimplemented ("Structure(" + pItem.getClass().getName() + ")");
	}

	/**
	
		Throw a StructuringException with the given argument function string
		@param pFunction the function that is unimplemented
	
	 */
	protected Object Unimplemented (String pFunction) throws StructuringException
	{
		throw new StructuringException ("Unimplemented structuring function for " + pFunction);
	}
}
