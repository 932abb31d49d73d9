/*
 * Represents a table found in a page image as a grid of cells, each holding a bounding box and the
 * text objects assigned to it. FillParsedTable builds the grid from the text boxes in an
 * ImageParsingStructure and from candidate row and column boundary pixels. Runs of boundaries are
 * merged, boundaries that close empty stripes are dropped, text is assigned to the resulting
 * stripe cells, and rows and columns without text are removed. The table can then be sorted,
 * trimmed, given new text, drawn as an annotated image, shown through a Bitmap, and written to
 * XML, which SaxXmlHandler reads back. Code that edits m_cells must keep m_nRows and m_nCols equal
 * to its dimensions, because most loops index the matrix with these counts rather than the matrix
 * size.
 */
package com.cymelia.parc.pda.tableUtils;

import AlriNex.CColor;
import AlriNex.CColorImage;

import LorroNo.CMatrix;
import LorroNo.ComparatorFirstLessThan;
import LorroNo.Pair;
import LorroNo.PairComparableByFirst;
import LorroNo.math;

import com.lanbetix.pda.util.FileIO;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.IBoundingBox;
import com.cymelia.parc.pda.ppd.PPDRoot;
import com.cymelia.parc.pda.tokens.EmptyPlaceholderToken;
import com.cymelia.parc.pda.tokens.ITextField;
import com.cymelia.parc.pda.tokens.TextBundle;
import com.cymelia.parc.pda.tokens.TextObject;
import com.cymelia.parc.pda.tokens.s;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.PNGCodec;
import com.cymelia.parc.pda.viewer.Viewer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import static LorroNo.EbartAssertions.gr;
import static LorroNo.EbartAssertions.isTrue;
import static LorroNo.EbartAssertions.lt;
import static com.cymelia.parc.pda.geometry.BoundingBox.bboxIsEmpty;
import static com.cymelia.parc.pda.tableUtils.TableParsingUtils.cColorForIndex;
import static java.lang.Math.round;

public class CTableInPage extends PPDRoot
{
	/**
	 * Table frame in image pixels with inclusive corners; FillParsedTable sets it to the whole
	 * image, (0,0) to (nImageCols-1, nImageRows-1). writeAsXml stores cell and text regions
	 * relative to m_xFrom and m_yFrom.
	 */
	public int m_xFrom, m_yFrom, m_xTo, m_yTo;
	public String m_source;	// source of table, e.g. filename
	
	/**
	 * Must match the dimensions of m_cells, since loops use these counts to index it.
	 */
	public int m_nRows, m_nCols;
	/**
	 * Indexed as (row, column); several methods skip null entries and treat them as absent cells.
	 */
	public CMatrix<CTableCell> m_cells;
	public BufferedImage m_image;
	
	/**
	 * Every text object of the table; FillParsedTable and adaptTableText give each one an id equal
	 * to its index in the source list.
	 */
	public ArrayList<TableTextObject> m_TextObjects;
	/**
	 * Source of text boxes and printed-line evidence; the XML loader never sets it, and when it is
	 * null BoundaryLocations falls back to midpoints.
	 */
	public ImageParsingStructure m_ips;
	
	/**
	 * Built by the view methods and released by the unView methods; null in between.
	 */
	Bitmap m_BitmapInView;
	
	private static final long serialVersionUID = -2061520342441483548L;
	
	/**
	 * Copies the frame, counts and source, clones the cell matrix and puts the same text objects
	 * into a new list, while the image, parsing structure and view bitmap are shared with the
	 * original.
	 */
	public CTableInPage shallowCopy()
	{
		CTableInPage ret=new CTableInPage();
		ret.m_xFrom=m_xFrom;
		ret.m_yFrom=m_yFrom;
		ret.m_xTo=m_xTo;
		ret.m_yTo=m_yTo;
		ret.m_source=m_source;
		
		ret.m_nRows=m_nRows;
		ret.m_nCols=m_nCols;
		ret.m_cells=m_cells.clone();
		ret.m_image=m_image;
		ret.m_TextObjects=new ArrayList<TableTextObject>();
		ret.m_TextObjects.addAll(m_TextObjects);
		ret.m_ips=m_ips;
		ret.m_BitmapInView=m_BitmapInView;
		return ret;
	}
	
	// get element's smaller coordinate (x or y, depending on dg)
	public float GetEltSmallerCoord(int iElt, DimensionGetter dg)
	{
		// For row iElt (when dg.bRow()) returns the minimum of dg.SmallerCoord over that row's
		// non-empty cell boxes, otherwise the same over column iElt. Empty boxes are skipped so
		// they cannot pull the minimum toward their position, and an element with no non-empty box
		// returns 0. Example: smaller coordinates 40, empty, 35 give 35.
		gr(m_nRows,0,"");
		gr(m_nCols,0,"");
		if(dg.bRow())
		{
			// find first non-empty bounding box
			int iFirst=0;
			for(;iFirst<m_nCols;iFirst++)
				if (!bboxIsEmpty(m_cells.get(iElt,iFirst).m_bbox))
					break;
			if (iFirst>=m_nCols) return 0; // row is empty
			float smallest=dg.SmallerCoord(m_cells.get(iElt,iFirst).m_bbox);
			for(int c=iFirst+1;c<m_nCols;c++)
			{
				if (bboxIsEmpty(m_cells.get(iElt,c).m_bbox)) continue;
				float sz=dg.SmallerCoord(m_cells.get(iElt,c).m_bbox);
				if(sz<smallest) smallest=sz;
			}
			return smallest;
		}
		else
		{
			// find first non-empty bounding box
			int iFirst=0;
			for(;iFirst<m_nRows;iFirst++)
				if (!bboxIsEmpty(m_cells.get(iFirst,iElt).m_bbox))
					break;
			if (iFirst>=m_nRows) return 0; // column is empty
			float smallest=dg.SmallerCoord(m_cells.get(iFirst,iElt).m_bbox);
			for(int r=iFirst+1;r<m_nRows;r++)
			{
				if (bboxIsEmpty(m_cells.get(r,iElt).m_bbox)) continue;
				float sz=dg.SmallerCoord(m_cells.get(r,iElt).m_bbox);
				if(sz<smallest) smallest=sz;
			}
			return smallest;
		}
	}
	
	// get element's larger coordinate (x or y, depending on dg)
	public float GetEltLargerCoord(int iElt, DimensionGetter dg)
	{
		// Mirror of GetEltSmallerCoord taking the maximum of dg.LargerCoord; larger coordinates
		// 80, 92 and an empty cell give 92, and an element with no non-empty box gives 0.
		gr(m_nRows,0,"");
		gr(m_nCols,0,"");
		if(dg.bRow())
		{
			// find first non-empty bounding box
			int iFirst=0;
			for(;iFirst<m_nCols;iFirst++)
				if (!bboxIsEmpty(m_cells.get(iElt,iFirst).m_bbox))
					break;
			if (iFirst>=m_nCols) return 0; // row is empty
			float largest=dg.LargerCoord(m_cells.get(iElt,iFirst).m_bbox);
			for(int c=iFirst+1;c<m_nCols;c++)
			{
				if (bboxIsEmpty(m_cells.get(iElt,c).m_bbox)) continue;
				float sz=dg.LargerCoord(m_cells.get(iElt,c).m_bbox);
				if(sz>largest) largest=sz;
			}
			return largest;
		}
		else
		{
			// find first non-empty bounding box
			int iFirst=0;
			for(;iFirst<m_nRows;iFirst++)
				if (!bboxIsEmpty(m_cells.get(iFirst,iElt).m_bbox))
					break;
			if (iFirst>=m_nRows) return 0; // column is empty
			float largest=dg.LargerCoord(m_cells.get(iFirst,iElt).m_bbox);
			for(int r=iFirst+1;r<m_nRows;r++)
			{
				if (bboxIsEmpty(m_cells.get(r,iElt).m_bbox)) continue;
				float sz=dg.LargerCoord(m_cells.get(r,iElt).m_bbox);
				if(sz>largest) largest=sz;
			}
			return largest;
		}
	}
	
	/**
	 * Rows are ordered by the vertical centre of the first non-empty cell in each row, and columns
	 * by the horizontal centre of the first non-empty cell in each column. The matrix is then
	 * rebuilt so that new (r,c) holds the old cell at (sorted row r, sorted column c). Every row
	 * and column must contain a non-empty cell, which lt asserts. Example: row centres 300, 100,
	 * 200 reorder rows as old 1, 2, 0.
	 */
	public void SortCells()
	{
		// we sort row-wise and then column-wise
		// sort rows
		ArrayList<PairComparableByFirst<Float,Integer> > CoordForRow=new ArrayList<PairComparableByFirst<Float,Integer> > ();
		for(int r=0;r<m_nRows;r++)
		{
			int c=0;
			for(;c<m_nCols;c++)
				if(!bboxIsEmpty(m_cells.get(r,c).m_bbox)) break;
			lt(c,m_nCols,"");
			IBoundingBox bbox=m_cells.get(r,c).m_bbox;
			CoordForRow.add(
				new PairComparableByFirst<Float,Integer>(
						(bbox.getBoundingBoxUpperLeftY()+bbox.getBoundingBoxLowerRightY())/2.0f,r));
		}
		// Collections.sort is stable, so rows with equal centres keep their current relative
		// order.
		Collections.sort(CoordForRow,new ComparatorFirstLessThan());
		
		ArrayList<PairComparableByFirst<Float,Integer> > CoordForCol=new ArrayList<PairComparableByFirst<Float,Integer> > ();
		for(int c=0;c<m_nCols;c++)
		{
			int r=0;
			for(;r<m_nRows;r++)
				if(!bboxIsEmpty(m_cells.get(r,c).m_bbox)) break;
			lt(r,m_nRows,"");
			IBoundingBox bbox=m_cells.get(r,c).m_bbox;
			CoordForCol.add(
				new PairComparableByFirst<Float,Integer>(
						(bbox.getBoundingBoxUpperLeftX()+bbox.getBoundingBoxLowerRightX())/2.0f,c));
		}
		Collections.sort(CoordForCol,new ComparatorFirstLessThan());
		
		CMatrix<CTableCell> NewCells=new CMatrix<CTableCell>(m_nRows,m_nCols);
		for(int r=0;r<m_nRows;r++)
			for(int c=0;c<m_nCols;c++)
				NewCells.set
						(r,c,m_cells.get(CoordForRow.get(r).second,CoordForCol.get(c).second));
		m_cells=NewCells;
	}
	
	/**
	 * 2048 is 0x800, so the image shows the red table frame and the row and column boundary lines
	 * but no cell boxes.
	 */
	public void SaveAsImage(String filename)
	{
		Bitmap bmp=new Bitmap(AnnotatedImage());
		bmp.writeToPNGFile(filename);
	}
	
	// SaveAsCellImage: an image visualizing the table cells
	public void saveAsCellImage(String filename)
	{
		// cells, each row in a different color
		Bitmap bmp=new Bitmap(AnnotatedImage(12288L,s.blue));
		// 12288 is 0x1000|0x2000: AnnotatedImage draws the cell boxes in per-row colours and skips
		// the boundary lines, which need 0x800.
		bmp.writeToPNGFile(filename);
	}
	
	public CColorImage AnnotatedImage()
	{
		// boundaries only
		return AnnotatedImage(2048L,s.blue);
	}
	
	/**
	 * Builds a CColorImage from m_image, outlines the table frame in red, then adds layers chosen
	 * by bits of l_perspective. Bit 0x1000 draws the cell boxes, 0x2000 colours those boxes by row
	 * index, and 0x800 draws the lines from BoundaryLocations across the frame. l_mode is read as
	 * an RGB value for everything not coloured per row.
	 */
	public CColorImage AnnotatedImage(long l_perspective,long l_mode)
	{
		// new Color(int) takes red, green and blue from bits 16-23, 8-15 and 0-7, so only the low
		// 24 bits of l_mode matter.
		Color color=new Color((int)l_mode);
		CColor clr=new CColor(color.getRed(),color.getGreen(),color.getBlue());
		CColorImage img=new CColorImage(m_image);
		img.DrawRectangle(m_yFrom,m_yTo,m_xFrom,m_xTo,new CColor(255.0f,0.0f,0.0f),3);
		// draw cells
		if((l_perspective&0x1000L)!=0)
		{
			for(int r=0;r<m_nRows;r++)
			{
				// Row r uses cColorForIndex(r%5), so rows 0 and 5 share a colour.
				CColor currColor;
				// a different color for each row
				if((l_perspective&0x2000L)!=0)
					currColor=cColorForIndex(r%5);
				else 
					currColor=clr;
				for(int c=0;c<m_nCols;c++)
				{
					if(m_cells.get(r,c).m_bbox!=null)
						img.DrawRectangle(
							round(m_cells.get(r,c).m_bbox.getBoundingBoxUpperLeftY()),
							round(m_cells.get(r,c).m_bbox.getBoundingBoxLowerRightY()),
							round(m_cells.get(r,c).m_bbox.getBoundingBoxUpperLeftX()),
							round(m_cells.get(r,c).m_bbox.getBoundingBoxLowerRightX()),
							currColor,3);
				}
			}
		}
		// draw row and column boundaries
		if((l_perspective&0x800L)!=0)
		{
			// Each list holds one entry fewer than the rows or columns: one line between each
			// adjacent pair.
			ArrayList<Integer> rowBoundaries=BoundaryLocations(new RowDimensionGetter());
			for(int i=0;i<rowBoundaries.size();i++)
				img.DrawHorizontalLine(rowBoundaries.get(i),m_xFrom,m_xTo,clr,3);
			ArrayList<Integer> colBoundaries=BoundaryLocations(new ColDimensionGetter());
			for(int i=0;i<colBoundaries.size();i++)
				img.DrawVerticalLine(colBoundaries.get(i),m_yFrom,m_yTo,clr,3);
		}
		return img;
	}
	
	// calculates the area the table occupies according to all text objects
	public double tableArea()
	{
		// Areas are summed per object, so a region shared by overlapping text boxes is counted
		// once for each box.
		double area=0;
		for(int i=0;i<m_TextObjects.size();i++)
			area+=math.RectangleArea(m_TextObjects.get(i).m_bbox.rectangle());
		return area;
	}
	
	/**
	 * For each adjacent pair of rows, or of columns depending on dg, returns one line position
	 * between them. Each row's extent runs from the smallest to the largest coordinate of its
	 * non-empty cell boxes, and -1 marks a row with none. The default line is the midpoint between
	 * the bottom of row i and the top of row i+1. When m_ips is present, the pixel in that gap
	 * with the strongest printed-line evidence replaces the midpoint if its evidence exceeds 0.1.
	 * Example: bottom 100 and top 120 give 110, but evidence 0.6 at y=104 gives 104.
	 */
	public ArrayList<Integer> BoundaryLocations(DimensionGetter dg)
	{
		ArrayList<Float> MaxYInRow=new ArrayList<Float>();		// bottom of each row
		ArrayList<Float> MinYInRow=new ArrayList<Float>();		// top of each row
		for(int r=0;r<dg.get(m_nRows,m_nCols);r++)
		{
			float MaxY=-1;
			float MinY=-1;
			for(int c=0;c<dg.get(m_nCols,m_nRows);c++)
			{
				BoundingBox CurrCellBBox=
					m_cells.get(dg.get(r,c),dg.get(c,r)).m_bbox;
				if(bboxIsEmpty(CurrCellBBox)) continue;
				float CurrMaxY=dg.LargerCoord(CurrCellBBox);
				float CurrMinY=dg.SmallerCoord(CurrCellBBox);
				if(CurrMaxY>MaxY) MaxY=CurrMaxY;
				// MinY<0 treats the initial -1 as unset, so the first non-empty box sets the top.
				if(MinY<0||CurrMinY<MinY) MinY=CurrMinY;
			}
			MaxYInRow.add(MaxY);
			MinYInRow.add(MinY);
		}
		ArrayList<Integer> ret=new ArrayList<Integer>();
		for(int i=0;i<dg.get(m_nRows,m_nCols)-1;i++)
		{
			// default value (if no horizontal line nearby): (bottom of top row)+(top of bottom row)/2
			int LineLocation=round((MaxYInRow.get(i)+MinYInRow.get(i+1))/2.0f);
			if(m_ips!=null)
			{
				// examine each pixel between the rows for horizontal print line evidence,
				//	and select the most likely as the boundary
				int FirstPixel=round(MaxYInRow.get(i));
				double BestPrintedLineInRange=dg.get(
					m_ips.m_HorizontalPrintedLineEvidence,m_ips.m_VerticalPrintedLineEvidence,FirstPixel);
				int yBestPrintedLine=FirstPixel;
				// The scan runs from the rounded bottom of row i through the top of row i+1; if
				// the rows touch or overlap, only FirstPixel is tested. On a tie the earlier pixel
				// is kept, because only a strictly larger value replaces the best.
				for(int y=FirstPixel+1;y<=MinYInRow.get(i+1);y++)
				{
					double CurrPrintedLine=dg.get(
						m_ips.m_HorizontalPrintedLineEvidence,m_ips.m_VerticalPrintedLineEvidence,y);
					if(CurrPrintedLine>BestPrintedLineInRange)
					{
						BestPrintedLineInRange=CurrPrintedLine;
						yBestPrintedLine=y;
					}
				}
				if(BestPrintedLineInRange>0.1)
					// don't trust silly evidence values
					LineLocation=yBestPrintedLine;
			}
			ret.add(LineLocation);
		}
		return ret;
	}
	
	/**
	 * Convenience overloads: this one and the next forward to the five-argument form, and the next
	 * one passes a null image.
	 */
	public static CTableInPage FillParsedTable(BufferedImage img,ImageParsingStructure ips,
			String SourceFile,
			ArrayList<Integer> inputRowBoundaries,
			ArrayList<Integer> inputColBoundaries)
	{
		return FillParsedTable(ips,SourceFile,inputRowBoundaries,inputColBoundaries,img);
	}
	
	public static CTableInPage FillParsedTable(ImageParsingStructure ips,
		String SourceFile,
		ArrayList<Integer> inputRowBoundaries,ArrayList<Integer> inputColBoundaries)
	{
		return FillParsedTable(ips,SourceFile,inputRowBoundaries,inputColBoundaries,null);
	}
	
	/**
	 * Builds a table from the text boxes in ips and candidate boundary pixels. The text boxes,
	 * which must all be TextObjects with text, become TableTextObjects whose ids are their indices
	 * in ips.m_textBoxes. The boundaries are sorted and prefiltered and cut the whole image into
	 * stripes. Each text object is assigned to every stripe cell holding at least half of its
	 * area, and rows and columns where no cell has text are then dropped. Example: row boundaries
	 * {100, 200} give stripes [0,100), [100,200) and [200, image height).
	 */
	public static CTableInPage FillParsedTable(ImageParsingStructure ips,
			String SourceFile,
			ArrayList<Integer> inputRowBoundaries,ArrayList<Integer> inputColBoundaries,BufferedImage img)
	{
		CTableInPage tblParsed=new CTableInPage();
		tblParsed.m_TextObjects=new ArrayList<TableTextObject>();
		for(int i=0;i<ips.m_textBoxes.size();i++)
		{
			isTrue(ips.m_textBoxes.get(i) instanceof TextObject,"");
			TableTextObject tto=new TableTextObject((TextObject)ips.m_textBoxes.get(i),i);
			isTrue(tto.getText()!=null,"");
			tblParsed.m_TextObjects.add(tto);
		}
		// The sort is in place, so the caller's boundary lists are left sorted.
		Collections.sort(inputRowBoundaries);
		Collections.sort(inputColBoundaries);
		
		ArrayList<Integer> RowBoundaries	=PrefilterBoundaries(
											inputRowBoundaries,new RowDimensionGetter(),ips);
		ArrayList<Integer> ColBoundaries	=PrefilterBoundaries(
											inputColBoundaries,new ColDimensionGetter(),ips);
		
		// n boundaries in a dimension give n+1 stripes; the first starts at 0 and the last ends at
		// the image edge.
		CMatrix<CTableCell> CandidateCells=
		    new CMatrix<CTableCell>(
		    	RowBoundaries.size()+1,
		    	ColBoundaries.size()+1);
		for(int iRow=0;iRow<RowBoundaries.size()+1;iRow++)
		{
			for(int iCol=0;iCol<ColBoundaries.size()+1;iCol++)
			{
				int yFrom,xFrom,height,width;
				if(iRow==0)	yFrom=0;
				else		yFrom=RowBoundaries.get(iRow-1);
				if(iCol==0)	xFrom=0;
				else		xFrom=ColBoundaries.get(iCol-1);
				if(iRow==RowBoundaries.size())	height=ips.nImageRows()-yFrom;
				else	height=RowBoundaries.get(iRow)-yFrom;
				if(iCol==ColBoundaries.size())	width=ips.nImageCols()-xFrom;
				else	width=ColBoundaries.get(iCol)-xFrom;
				Rectangle CurrCell=new Rectangle(xFrom,yFrom,width,height);
				ArrayList<TableTextObject> tokensForCurrCell=new ArrayList<TableTextObject>();
				for(int i=0;i<tblParsed.m_TextObjects.size();i++)
				{
					// A text object joins this cell when the intersection covers at least half its
					// area; because of >=, a box split exactly evenly between two cells goes to
					// both.
					if(math.RectangleArea(
							CurrCell.intersection(
									tblParsed.m_TextObjects.get(i)
											.getBBox().rectangle())) 
							>= math.RectangleArea(
								tblParsed.m_TextObjects.get(i).getBBox().rectangle())/2)
						tokensForCurrCell.add(tblParsed.m_TextObjects.get(i));
				}
				CTableCell cell=
					new CTableCell(
							BoundingBox.unionObjectsBoundingBoxes(tokensForCurrCell,true),
							tokensForCurrCell,
							ips.m_averageTextHeight);
				// When the union box is null, a 1x1 box at the stripe centre is used, so every
				// candidate cell gets a non-null box.
				if(cell.m_bbox==null)
				{
					// create a 1x1 bbox at the center of the cell
					Rectangle rect=
						new Rectangle(
								xFrom+width/2,
								yFrom+height/2,
								1,
								1);
					cell.m_bbox=new BoundingBox(rect);
				}
				CandidateCells.set(iRow,iCol,cell);
			}
		}
		
		// Emptiness is judged by m_textLines rather than by the box, since the boxes are never
		// null here.
		ArrayList<Integer> iNonEmptyRows=new ArrayList<Integer>();
		for(int r=0;r<CandidateCells.nRows();r++)
		{
			boolean bAllCellsEmptyInRow=true;
			for(int c=0;c<CandidateCells.nCols();c++)
				if(!CandidateCells.get(r,c).m_textLines.isEmpty())
				{
					bAllCellsEmptyInRow=false;
					break;
				}
			if(!bAllCellsEmptyInRow)
				iNonEmptyRows.add(r);
		}
		ArrayList<Integer> iNonEmptyCols=new ArrayList<Integer>();
		for(int c=0;c<CandidateCells.nCols();c++)
		{
			boolean bAllCellsEmptyInCol=true;
			for(int r=0;r<CandidateCells.nRows();r++)
				if(!CandidateCells.get(r,c).m_textLines.isEmpty())
				{
					bAllCellsEmptyInCol=false;
					break;
				}
			if(!bAllCellsEmptyInCol)
				iNonEmptyCols.add(c);
		}
		
		tblParsed.m_ips=ips;
		tblParsed.m_xFrom=0;
		tblParsed.m_yFrom=0;
		// The frame covers the whole image with inclusive corners, hence nImageCols-1 and
		// nImageRows-1.
		tblParsed.m_xTo=ips.nImageCols()-1;
		tblParsed.m_yTo=ips.nImageRows()-1;
		// Without a given image, a page-sized image is built from a new CColorImage, so that
		// drawing and XML output have an image to work from.
		if(img==null)
		{
			CColorImage cimg=new CColorImage(ips.nImageRows(),ips.nImageCols());
			Bitmap bmp=new Bitmap(cimg);
			tblParsed.m_image=bmp.getBufferedImage();
		}
		else
			tblParsed.m_image=img;
		tblParsed.m_nRows=iNonEmptyRows.size();
		tblParsed.m_nCols=iNonEmptyCols.size();
		tblParsed.m_source=SourceFile;
		
		// Cells are copied by reference from the candidate matrix, keeping only the retained rows
		// and columns in their original order.
		tblParsed.m_cells=new CMatrix<CTableCell>(iNonEmptyRows.size(),iNonEmptyCols.size());
		for(int ir=0;ir<iNonEmptyRows.size();ir++)
		{
			for(int ic=0;ic<iNonEmptyCols.size();ic++)
			{
				int r=iNonEmptyRows.get(ir);
				int c=iNonEmptyCols.get(ic);
				tblParsed.m_cells.set(ir,ic,CandidateCells.get(r,c));
			}
		}
		return tblParsed;
	}
	
	/**
	 * Shifts the frame, every non-null cell box and every text-object box by nCols pixels along x
	 * and nRows pixels along y; the parameters are shift amounts, not table dimensions.
	 */
	public void translateRightAndDown(int nRows,int nCols)
	{
		m_xFrom+=nCols;
		m_xTo+=nCols;
		m_yFrom+=nRows;
		m_yTo+=nRows;
		for(int r=0;r<m_cells.nRows();r++)
		{
			for(int c=0;c<m_cells.nCols();c++)
			{
				if(m_cells.get(r,c)!=null)
					m_cells.get(r,c).m_bbox.translate(nCols,nRows);
			}
		}
		for(int i=0;i<m_TextObjects.size();i++)
			m_TextObjects.get(i).m_bbox.translate(nCols,nRows);
	}
	
	/**
	 * Works in two passes and expects sorted input, which FillParsedTable provides. First, each
	 * run of consecutive values collapses to the integer midpoint of its ends, so 40, 41, 42, 90
	 * gives 41 and 90. Second, a boundary survives only if the stripe from the previous surviving
	 * boundary (starting at 0) up to it covers more than half of some text box's extent along dg.
	 * Otherwise the boundary is dropped and the stripe keeps growing. The stripe after the last
	 * boundary is not checked.
	 */
	static private ArrayList<Integer> PrefilterBoundaries(
    		ArrayList<Integer> inputBoundaries,DimensionGetter dg,ImageParsingStructure ips)
    {
    	// merge runs of consecutive boundaries into their middle
    	ArrayList<Integer> boundaries=new ArrayList<Integer>();
		for(int i=0;i<inputBoundaries.size();)
    	{
    		int j=i+1;
    		for(;j<inputBoundaries.size();j++)
    		{
    			// The arithmetic on get(j) forces get(j-1) to be unboxed, so the comparison is
    			// numeric.
    			if(inputBoundaries.get(j-1)
    					!=inputBoundaries.get(j)-1)
    					break;
    		}
    		boundaries.add(
    				(inputBoundaries.get(i)
    						+inputBoundaries.get(j-1))
    						/2);
    		i=j;
    	}
    	
		// keep only boundaries that close a non-empty stripe
		ArrayList<Integer> FinalBoundaries=new ArrayList<Integer>();
		int rFrom=0;
		for(int i=0;i<boundaries.size();i++)
		{
			int rTo=boundaries.get(i);
	    	boolean bIsEmpty=true;
	    	for(int j=0;j<ips.m_textBoxes.size();j++)
	    	{
	    		int rBoxFrom=dg.SmallerCoord(ips.m_textBoxes.get(j));
	    		int rBoxTo=dg.LargerCoord(ips.m_textBoxes.get(j));
	    		int len=rBoxTo-rBoxFrom+1;
	    		float IntersectionSize=math.IntervalsIntersectionSize
	    			(rFrom,rTo,rBoxFrom,rBoxTo);
	    		// len/2 is integer division: a box spanning 10 to 20 has len 11 and needs an
	    		// overlap above 5.
	    		if(IntersectionSize>len/2)
	    		{
	    			bIsEmpty=false;
	    			break;
	    		}
	    	}
	    	if(!bIsEmpty)
	    	{
	    		// rFrom advances only on kept boundaries, so a dropped boundary merges its stripe
	    		// into the next one.
	    		rFrom=rTo;
	    		FinalBoundaries.add(boundaries.get(i));
	    	}
		}
		return FinalBoundaries;
    }
	
	/**
	 * Serializes the whole object through FileIO; on IOException only a message is printed.
	 */
	public void writeAsFastXml(String outFile)
	{
		try {
			FileIO.writeToXMLFileUTF8(this,new File(outFile));
		} 
		catch (IOException e1) {
			DebugOutput.println("Failed: could not write to "+outFile);
		}
	}
	
	/**
	 * Writes a table element holding three empty header placeholders, one cell element per
	 * non-null cell, the image, and one TextObject element per text object. Regions are written
	 * relative to m_xFrom and m_yFrom, which loadFromXml adds back. Generated ids start one above
	 * the largest text-object id: with text ids 0 to 9, the table gets 10, stub_head 11,
	 * col_header 12, row_header 13, and the cells count up from 14.
	 */
	public void writeAsXml(String outFile)
	{
		// helps avoid id conflicts
		final int iCurrentID=LargestTextObjectID()+1; 
		final int xFromImage=m_xFrom;
		final int yFromImage=m_yFrom;
		final int xToImage=m_xTo;
		final int yToImage=m_yTo;
		
		Element root;
		Document Doc;
		int NextId=iCurrentID;
		root=new Element("table");
		Doc=new Document(root);
			root.setAttribute("id",(NextId++)+"");
			root.setAttribute("num_rows",m_nRows+"");
			root.setAttribute("num_cols",m_nCols+"");
			root.setAttribute("source",m_source);
			root.setAttribute("image_abs_region",
					xFromImage+","+yFromImage+","+xToImage+","+yToImage);
			Element stubHead=new Element("stub_head");
				stubHead.setAttribute("id",(NextId++)+"");
				stubHead.setAttribute("text","");
				stubHead.setAttribute("image_rel_region","0,0,-1,1");
				stubHead.setAttribute("contents","-1");
			root.addContent(stubHead);
			Element colHeader=new Element("col_header");
				colHeader.setAttribute("id",(NextId++)+"");
				colHeader.setAttribute("text","");
				colHeader.setAttribute("image_rel_region","0,0,-1,-1");
				colHeader.setAttribute("contents","-1");
			root.addContent(colHeader);
			Element rowHeader=new Element("row_header");
				rowHeader.setAttribute("id",(NextId++)+"");
				rowHeader.setAttribute("text","");
				rowHeader.setAttribute("image_rel_region","0,0,-1,-1");
				rowHeader.setAttribute("contents","-1");
			root.addContent(rowHeader);
			Element cellEle=new Element("cells");
				for(int r=0; r<m_nRows; r++)
					for(int c=0; c<m_nCols; c++)
					{
						if(
							m_cells.get(r,c)			==null
							)
							continue;
						Element cell=new Element("cell");
							cell.setAttribute("id",(NextId++)+"");
							cell.setAttribute("row_index",r+"");
							cell.setAttribute("col_index",c+"");
							cell.setAttribute("text",m_cells.get(r,c).text());
							BoundingBox b=m_cells.get(r,c).m_bbox;
							{
								// set bbox relative to the table's image region:
								// xFrom, yFrom are the upper left corner
								// xTo, yTo are the lower right corner
								
								int xFrom=round(b.getBoundingBoxUpperLeftX())-xFromImage;
								int yFrom=round(b.getBoundingBoxUpperLeftY())-yFromImage;
								int xTo=round(b.getBoundingBoxLowerRightX())-xFromImage;
								int yTo=round(b.getBoundingBoxLowerRightY())-yFromImage;
								cell.setAttribute("image_rel_region",
										xFrom+","+yFrom+","+xTo+","+yTo);
							}
							cell.setAttribute("contents",
									m_cells.get(r,c).getCommaSeparatedTextObjectIndices());
						cellEle.addContent(cell);
					}
			root.addContent(cellEle);
			// the image is stored as CDATA holding a Base-64 encoding of a png buffer
			Element imgEle=new Element("image");
				imgEle.setAttribute("id",(NextId++)+"");
					CDATA cdata=null;
					try {
						cdata=new CDATA(PNGCodec.getBase64PngEncodingForBitmap
								(new Bitmap(new CColorImage(m_image))));
					} 
					catch (IOException e1) {e1.printStackTrace();}
				imgEle.addContent(cdata);
			root.addContent(imgEle);
			// TextObject elements come after the cells and image inside the table element, so the
			// reader has all of them before the table end tag builds the cells.
			for(int i=0; i<m_TextObjects.size(); i++)
			{
				if(m_TextObjects.get(i).getText()==null)
					DebugOutput.println("error");
				BoundingBox b=m_TextObjects.get(i).getBBox();
				Element textObjEle=new Element("TextObject");
					textObjEle.setAttribute("id",m_TextObjects.get(i).m_id+"");
					textObjEle.setAttribute("text",m_TextObjects.get(i).getText());
					textObjEle.setAttribute("image_rel_region",
							round(b.getBoundingBoxUpperLeftX()-xFromImage)
							+","+round(b.getBoundingBoxUpperLeftY()-yFromImage)
							+","+round(b.getBoundingBoxLowerRightX()-xFromImage)
							+","+round(b.getBoundingBoxLowerRightY()-yFromImage));
				root.addContent(textObjEle);
			}
		XMLOutputter XMLOut=new XMLOutputter();
	    // write the document to file
		try{
			FileOutputStream fileName;
			// A missing ".xml" suffix is appended, so "out" becomes "out.xml".
			if(outFile.endsWith(".xml"))
				fileName=new FileOutputStream(outFile);
			else
				fileName=new FileOutputStream(outFile+".xml");
			try{
				XMLOut.output(Doc,fileName);
			} finally {
				fileName.close();
			}
			fileName=null;
		} catch(Exception ex){
			DebugOutput.println("Error writing to xml");
			ex.printStackTrace();
		}
		XMLOut=null;
	}
	
	/**
	 * Returns the largest m_id, or 0 when there are no text objects or none has a positive id.
	 */
	int LargestTextObjectID()
	{
		int ret=0;
		for(int i=0;i<m_TextObjects.size();i++)
			if(m_TextObjects.get(i).m_id>ret)
				ret=m_TextObjects.get(i).m_id;
		return ret;
	}
	
	/**
	 * loadFromXml only prints parse errors, so the returned table may be only partly filled.
	 */
	public static CTableInPage FromFile(String filename)
	{
		CTableInPage ret=new CTableInPage();
		ret.loadFromXml(filename);
		return ret;
	}
	
	/**
	 * Returns null when reading fails with an IOException.
	 */
	public static CTableInPage FromFastXML(String filename)
	{
		CTableInPage ret=null;
		try {
			ret=(CTableInPage)FileIO.readFromXMLfileUTF8(new File(filename));
		} catch (IOException e) {
			DebugOutput.println("Failed: could not read from "+filename);
		}
		return ret;
	}
	
	/**
	 * SAX, parser-configuration and I/O errors are printed and swallowed; the table keeps whatever
	 * the handler set before the failure.
	 */
	public void loadFromXml(String FromFile)
	{
		DefaultHandler handler = new SaxXmlHandler(this);
		// Use the default (non-validating) parser
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try
		{
			// do not resolve external entities or DTDs
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Parse the input
			SAXParser sp = spf.newSAXParser();
			sp.parse( FromFile, handler );
		}
		catch (SAXException	se)
		{ se.printStackTrace();}
		catch (ParserConfigurationException  pce)
		{ pce.printStackTrace();}
		catch (IOException  ie)
		{ ie.printStackTrace();}
	}
	
	/**
	 * Fills a table from XML in the layout writeAsXml produces. The table element must come first,
	 * since its attributes set the counts, frame and source and it allocates m_cellData and
	 * m_TextObjects. TextObject and cell elements are read from their attributes, and cell data is
	 * held until the table end tag. At that tag each cell is built from its box, its index list
	 * and the full text-object list. Character data is accepted only inside image, where it
	 * accumulates as Base-64 PNG text.
	 */
	private static class SaxXmlHandler extends DefaultHandler
	{
		CTableInPage m_tableToFill;
		/**
		 * False while inside a TextObject, cell or header element; startElement asserts it is
		 * true, so these elements must not have child elements.
		 */
		boolean m_canStartElements;
		boolean m_bProcessingImage;
		
		StringBuilder m_imageEnc64;
		CMatrix<Pair<BoundingBox,ArrayList<Integer> > >m_cellData;
		
		public SaxXmlHandler(CTableInPage tableToFill)
		{
			this.m_tableToFill=tableToFill;
			m_canStartElements=true;
			m_bProcessingImage=false;
			m_imageEnc64=new StringBuilder(10000000); // will be resized as needed
		}
		
		@Override public void startElement(String uri,
												String localName,        
												String qName,          
												Attributes attributes)
		throws SAXException
		{
			isTrue(m_canStartElements,"");
			if (qName.equalsIgnoreCase("TextObject"))
			{
				m_canStartElements=false;
				isTrue(attributes!=null,"");
				int id=-1; String text=null;
				BoundingBox bbox=null;
				for(int i=0;i<attributes.getLength();i++)
				{
					String name=attributes.getQName(i);
					if(name.equals("id"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls);
						id=s.nextInt();
					}
					else if(name.equals("text"))
					{
						text=attributes.getValue(i);
					}
					else if(name.equals("image_rel_region"))
					{
						String ls=attributes.getValue(i);
						// Values are split on a comma with optional spaces, and the frame corner
						// from image_abs_region is added, so the table's attributes must already
						// have been read.
						Scanner s=new Scanner(ls).useDelimiter(", *");
						bbox=new BoundingBox(
								m_tableToFill.m_xFrom+s.nextInt(),
								m_tableToFill.m_yFrom+s.nextInt(),
								m_tableToFill.m_xFrom+s.nextInt(),
								m_tableToFill.m_yFrom+s.nextInt());
					}
				}
				m_tableToFill.m_TextObjects.add(
						new TableTextObject(
								new TextObject(text,bbox),
								id));
			}
			else if (qName.equalsIgnoreCase("cell"))
			{
				m_canStartElements=false;
				isTrue(attributes!=null,"");
				BoundingBox bbox=null;
				ArrayList<Integer> tokenIndices=null;
				// A cell without row_index or col_index is placed at index 0 for that attribute;
				// the contents attribute is required, as the assertion below enforces.
				int iRow=0,iCol=0;
				for(int i=0;i<attributes.getLength();i++)
				{
					String name=attributes.getQName(i);
					if(name.equals("row_index"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls);
						iRow=s.nextInt();
					}
					else if(name.equals("col_index"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls);
						iCol=s.nextInt();
					}
					else if(name.equals("image_rel_region"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls).useDelimiter(", *");
						bbox=new BoundingBox(
								m_tableToFill.m_xFrom+s.nextInt(),
								m_tableToFill.m_yFrom+s.nextInt(),
								m_tableToFill.m_xFrom+s.nextInt(),
								m_tableToFill.m_yFrom+s.nextInt());
					}
					else if(name.equals("contents"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls).useDelimiter(", *");
						tokenIndices=new ArrayList<Integer>();
						while(s.hasNext())
						{
							tokenIndices.add(s.nextInt());
						}
					}
				}
				isTrue(tokenIndices!=null,"");
				// m_cellData exists only after the table start tag, so cell elements must be
				// inside table.
				m_cellData.set(iRow,iCol,new Pair<BoundingBox,ArrayList<Integer>  >(bbox,tokenIndices));
			}
			else if (qName.equalsIgnoreCase("table"))
			{
				isTrue(attributes!=null,"");
				for(int i=0;i<attributes.getLength();i++)
				{
					String name=attributes.getQName(i);
					if(name.equals("num_rows"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls);
						m_tableToFill.m_nRows=s.nextInt();
					}
					else if(name.equals("num_cols"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls);
						m_tableToFill.m_nCols=s.nextInt();
					}
					else if(name.equals("source"))
					{
						m_tableToFill.m_source=attributes.getValue(i);
					}
					else if(name.equals("image_abs_region"))
					{
						String ls=attributes.getValue(i);
						Scanner s=new Scanner(ls).useDelimiter(", *");
						m_tableToFill.m_xFrom=s.nextInt();
						m_tableToFill.m_yFrom=s.nextInt();
						m_tableToFill.m_xTo=s.nextInt();
						m_tableToFill.m_yTo=s.nextInt();
					}
				}
				m_cellData=new CMatrix<Pair<BoundingBox,ArrayList<Integer>  >  >
					(m_tableToFill.m_nRows,m_tableToFill.m_nCols);
				m_tableToFill.m_TextObjects=
						new ArrayList<TableTextObject>();
			}
			else if (qName.equalsIgnoreCase("stub_head"))
			{
				m_canStartElements=false;
			}
			else if (qName.equalsIgnoreCase("col_header"))
			{
				m_canStartElements=false;
			}
			else if (qName.equalsIgnoreCase("row_header"))
			{
				m_canStartElements=false;
			}
			else if (qName.equalsIgnoreCase("image"))
			{
				m_bProcessingImage=true;
			}
		}
		
		@Override public void endElement(String uri,String localName,String qName)
		throws SAXException
		{
			if     (qName.equalsIgnoreCase("TextObject"))
			{
				m_canStartElements=true;
			}
			else if(qName.equalsIgnoreCase("cell"))
			{
				m_canStartElements=true;
			}
			else if(qName.equalsIgnoreCase("table"))
			{
				// Runs after every TextObject element has been added, so each cell receives the
				// complete text-object list along with its index list.
				m_tableToFill.m_cells=
					new CMatrix<CTableCell>(m_cellData.nRows(),m_cellData.nCols());
				for(int r=0;r<m_cellData.nRows();r++)
				{
					for(int c=0;c<m_cellData.nCols();c++)
					{
						// Every position up to num_rows by num_cols needs a cell element, because
						// each m_cellData entry is dereferenced here.
						m_tableToFill.m_cells.set(r,c,
							new CTableCell(m_cellData.get(r,c).first,
									m_cellData.get(r,c).second,
									m_tableToFill.m_TextObjects));
					}
				}
			}
			else if(qName.equalsIgnoreCase("stub_head"))
			{
				m_canStartElements=true;
			}
			else if(qName.equalsIgnoreCase("col_header"))
			{
				m_canStartElements=true;
			}
			else if(qName.equalsIgnoreCase("row_header"))
			{
				m_canStartElements=true;
			}
			else if(qName.equalsIgnoreCase("image"))
			{
				m_bProcessingImage=false;
				// Decoding happens once, at the end tag, over all accumulated chunks, since SAX
				// may deliver the text in several characters calls.
				m_tableToFill.m_image=PNGCodec.getImageFromBase64SerializedPNG
						(m_imageEnc64.toString());
			}
		}
		
		@Override public void characters(char[] ch,int start,int length)
		throws SAXException
		{
			// Any character data outside image, including whitespace between tags, throws, so the
			// input must not be indented.
			if(!m_bProcessingImage) throw new RuntimeException();
			m_imageEnc64.append(ch,start,length);
		}
	}
	
	void SetBitmapInView(long l_perspective,long l_mode)
	{
		// Replaces any previous view bitmap with a freshly drawn annotated image.
		m_BitmapInView=new Bitmap(AnnotatedImage(l_perspective,l_mode));
	}
	
	// Viewable implementation follows
	
	@Override
	public Object view()
	{
		// boundaries and cells
		SetBitmapInView(6144L,s.blue);
		return m_BitmapInView.view();
	}
	
	/**
	 * 6144 is 0x800|0x1000, so both view overloads without a perspective draw the boundary lines
	 * and the cell boxes in the single l_mode colour, without per-row colours.
	 */
	@Override
	public Object view(Viewer aViewer)
	{
		// boundaries and cells
		SetBitmapInView(6144L,s.blue);
		return m_BitmapInView.view(aViewer);
	}
	
	/**
	 * Each view call redraws the bitmap, so cell changes appear on the next view.
	 */
	@Override
	public Object view(Viewer aViewer,long l_perspective,long l_mode)
	{
		SetBitmapInView(l_perspective,l_mode);
		return m_BitmapInView.view(aViewer); 
	}
	
	@Override
	public Object view(long l_perspective,long l_mode)
	{
		SetBitmapInView(l_perspective,l_mode);
		return m_BitmapInView.view();
	}
	
	/**
	 * Each unView variant needs a preceding view call, because m_BitmapInView is set only there;
	 * it forwards to that bitmap and then releases it.
	 */
	@Override
	public Object unView(Viewer aViewer,long l_perspective)
	{
		Object ret=m_BitmapInView.unView(aViewer,l_perspective);
		m_BitmapInView=null;
		return ret;
	}
	
	@Override
	public Object unView(long l_perspective)
	{
		Object ret=m_BitmapInView.unView(l_perspective);
		m_BitmapInView=null;
		return ret;
	}
	
	@Override
	public Object unView (Viewer aViewer)
	{
		Object ret=m_BitmapInView.unView(aViewer);
		m_BitmapInView=null;
		return ret;
	}
	
	@Override
	public Object unView()
	{
		Object ret=m_BitmapInView.unView();
		m_BitmapInView=null;
		return ret;
	}
	
	@Override
	public Object unViewAll()
	{
		Object ret=m_BitmapInView.unViewAll();
		m_BitmapInView=null;
		return ret;
	}
	
	@Override
	public Object unViewAll (Viewer aViewer)
	{
		Object ret=m_BitmapInView.unViewAll(aViewer);
		m_BitmapInView=null;
		return ret;
	}

	@Override
	public void describe()
	{
		DebugOutput.println("A table.");
	}
	
	// returns the bounding box of the table
	public Rectangle TableBoundingBox()
	{
		// Spans from the upper-left corner of cell (0,0) to the lower-right corner of the last
		// cell, so it matches the table only when the cells are in sorted order. Example: corners
		// (10,20) and (410,320) give x 10, y 20, width 400 and height 300.
		return new Rectangle(
			round(m_cells.get(0,0).m_bbox.getUL_X()),
			round(m_cells.get(0,0).m_bbox.getUL_Y()),
			round(m_cells.get(m_nRows-1,m_nCols-1).m_bbox.getLR_X()-
					m_cells.get(0,0).m_bbox.getUL_X()),
			round(m_cells.get(m_nRows-1,m_nCols-1).m_bbox.getLR_Y()-
					m_cells.get(0,0).m_bbox.getUL_Y()));
	}
	
	// Block Implementation follows
	
	public ITextField[] getBlocksForRow(int iRow)
	{
		// Null cells become EmptyPlaceholderToken, so the array always has m_nCols entries; the
		// other cells become TextBundles of the cell text and box.
		lt(iRow,m_nRows,"");
		ITextField[] ret=new ITextField[m_nCols];
		for(int c=0;c<m_nCols;c++)
		{
			CTableCell cell=m_cells.get(iRow, c);
			if(cell==null) ret[c]=new EmptyPlaceholderToken();
			else ret[c]=new TextBundle(cell.text(),cell.m_bbox);
		}
		return ret;
	}
	
	public ITextField getTextField(int r,int c)
	{
		// Same mapping as getBlocksForRow for a single cell, with both indices checked by lt.
		lt(r,m_nRows,"");
		lt(c,m_nCols,"");
		CTableCell cell=m_cells.get(r, c);
		if(cell==null) return new EmptyPlaceholderToken();
		return new TextBundle(cell.text(),cell.m_bbox);
	}
		
	public void removeRow(int iRowToRemove)
	{
		// Copies every row except iRowToRemove, in order and by reference, into a matrix one row
		// shorter; iRowToRemove must lie in 0..m_nRows-1.
		CMatrix<CTableCell> newCells=
			new CMatrix<CTableCell>(m_nRows-1,m_nCols);
		int iToRow=0;
		for(int iFromRow=0;iFromRow<m_nRows;iFromRow++)
		{
			if(iFromRow==iRowToRemove) continue;
			for(int c=0;c<m_nCols;c++)
				newCells.set(iToRow,c,m_cells.get(iFromRow,c));
			iToRow++;
		}
		m_nRows--;
		m_cells=newCells;
	}
	
	public void adaptTableText(ArrayList<ITextField> newTextBoxes,float averageTextHeight)
	{
		// ips gets a new list holding the new boxes, and m_TextObjects is rebuilt with ids equal
		// to list indices as in FillParsedTable. Each non-null cell then receives the new list and
		// text height through adaptCellText. Every new box must be a TextObject with text.
		if(m_ips!=null)
		{
			m_ips.m_textBoxes=new ArrayList<ITextField>();
			m_ips.m_textBoxes.addAll(newTextBoxes);
		}
		m_TextObjects=new ArrayList<TableTextObject>();
		for(int i=0;i<newTextBoxes.size();i++)
		{
			isTrue(newTextBoxes.get(i) instanceof TextObject,"");
			TableTextObject tto=new TableTextObject((TextObject)newTextBoxes.get(i),i);
			isTrue(tto.getText()!=null,"");
			m_TextObjects.add(tto);
		}
		
		// adapt each cell
		for(int r=0;r<m_nRows;r++)
		{
			for(int c=0;c<m_nCols;c++)
			{
				if(m_cells.get(r, c)!=null)
					m_cells.get(r, c).adaptCellText(m_TextObjects,averageTextHeight);
			}
		}
	}
}
