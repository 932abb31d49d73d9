/*
 * Holds one table cell: its bounding box and its text objects, grouped into lines by
 * TableParsingUtils.tokensToLines. Both constructors and adaptCellText rebuild m_textLines through
 * FillSortedTextObjects. text, getCommaSeparatedTextObjectIndices, getTokensArea and describe then
 * read those lines in order. The cell's content can be replaced later by matching new boxes
 * against the cell's own box.
 */
package com.cymelia.parc.pda.tableUtils;

import LorroNo.math;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.tokens.ITextField;

import java.util.ArrayList;

/**
 * This class represents a cell in a table
 *
 */
public class CTableCell
{
	/**
	 * The text objects are taken as given, with no check that they lie inside bbox.
	 */
	public CTableCell(BoundingBox bbox, ArrayList<TableTextObject> UnsortedTextObjects, float AvgTextHeight)
	{
		m_bbox = bbox;
		FillSortedTextObjects(UnsortedTextObjects, AvgTextHeight);
	}
	
	/**
	 * Builds tokens from indices in allTableTextObjects
	 */
	public CTableCell (BoundingBox bbox, ArrayList<Integer> tokenIndices, ArrayList<TableTextObject> allTableTextObjects)
	{
		m_bbox = bbox;
		
		// find the actual tokens referred to by the indices
		ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
		// Each index is matched against every object's m_id. An index with no match is skipped, an
		// id found twice is added twice, and the result follows the order of the index list.
		for (int i = 0 ; i < tokenIndices.size(); i++)
			for (int j = 0; j < allTableTextObjects.size(); j++)		
				if (allTableTextObjects.get(j).m_id == tokenIndices.get(i))
					tokensForCurrCell.add(allTableTextObjects.get(j));
		
		FillSortedTextObjects(tokensForCurrCell, TableParsingUtils.averageTextHeight(allTableTextObjects));
	}
	
	/**
	 * Return text inside the bbox
	 */
	public String text()
	{
		String ret = new String();
		for (int iLine = 0; iLine < m_textLines.size(); iLine++)
		{
			for (int iTokenInLine = 0; iTokenInLine < m_textLines.get(iLine).size(); iTokenInLine++)
			{
				ret += m_textLines.get(iLine).get(iTokenInLine).getText();
				// A space follows every token except the last one of the last line, so lines are
				// also joined by a space: lines [a b][c] give "a b c".
				if (iLine != m_textLines.size() - 1 || iTokenInLine != m_textLines.get(iLine).size() - 1)
					ret += " ";
			}
		}
		return ret;
	}
	
	/**
	 * Compile comma-separated indices of TextObject's from this cell
	 */
	public String getCommaSeparatedTextObjectIndices()
	{
		String s = new String();
		for (int iLine = 0; iLine < m_textLines.size(); iLine++)
			for (int iTokenInLine = 0; iTokenInLine < m_textLines.get(iLine).size(); iTokenInLine++)
			{
				s += m_textLines.get(iLine).get(iTokenInLine).m_id;
				// Same separator rule with commas: tokens with ids 3, 7 in one line and 9 in the
				// next give "3,7,9".
				if (iLine != m_textLines.size() - 1 || iTokenInLine != m_textLines.get(iLine).size() - 1)
					s += ",";
			}
		return s;
	}
	
	/**
	 * Compute the total area of tokens within the cell
	 */
	public double getTokensArea()
	{
		double area = 0;
		for (int iLine = 0; iLine < m_textLines.size(); iLine++)
			for (int iToken = 0; iToken < m_textLines.get(iLine).size(); iToken++)
				area += math.RectangleArea(m_textLines.get(iLine).get(iToken).m_bbox.rectangle());
		
		return area;
	}
	
	private void FillSortedTextObjects(ArrayList<TableTextObject> UnsortedTextObjects, float AvgTextHeight)
	{
		ArrayList<ArrayList<ITextField>> ret = TableParsingUtils.tokensToLines(UnsortedTextObjects);
		// A new list each time, so any earlier lines are discarded rather than merged.
		m_textLines = new ArrayList<ArrayList<TableTextObject>>();
		for (int i = 0; i < ret.size(); i++)
		{
			ArrayList<TableTextObject> line = new ArrayList<TableTextObject>();
			for (int j = 0; j < ret.get(i).size(); j++)
			{
				// The cast holds because tokensToLines is given only TableTextObjects here.
				TableTextObject tto = (TableTextObject)ret.get(i).get(j);
				line.add(tto);
			}
			m_textLines.add(line);
		}
	}
	
	public String describe()
	{
		String ret = "";
		ret += "Total bbox: " + m_bbox.describeString() + "; ";
		ret += m_textLines.size() + " text lines; ";
		for (int iLine = 0; iLine<m_textLines.size(); iLine++)
		{
			ret += "In line " + iLine + ": ";
			for (int iTokenInLine = 0; iTokenInLine<m_textLines.get(iLine).size(); iTokenInLine++)
			{
				ret += "[" + m_textLines.get(iLine).get(iTokenInLine).getText();
				ret += " at " + m_textLines.get(iLine).get(iTokenInLine).getBoundingBox().describeString() + "] ";
			}
			ret += "; ";
		}
		return ret;
	}
	
	/**
	 * Replaces the cell's text by the boxes that lie at least half inside the cell
	 */
	public void adaptCellText(ArrayList<TableTextObject> newTextBoxes, float avgTextHeight)
	{
		// Find stuff in the new text boxes that is inside the cell
		ArrayList<TableTextObject> tokensForCurrCell = new ArrayList<TableTextObject>();
		for (int i = 0 ; i < newTextBoxes.size(); i++)
			if (math.RectangleArea(m_bbox.rectangle().intersection(newTextBoxes.get(i).getBBox().rectangle()))  >= math.RectangleArea(newTextBoxes.get(i).getBBox().rectangle())/2)
				tokensForCurrCell.add(newTextBoxes.get(i));
		
		FillSortedTextObjects(tokensForCurrCell, avgTextHeight);
	}
	
	/**
	 * Outer list is lines, inner list is tokens in that line, both in the order tokensToLines
	 * returns.
	 */
	public ArrayList<ArrayList<TableTextObject>>  m_textLines;
	public BoundingBox m_bbox;
}
