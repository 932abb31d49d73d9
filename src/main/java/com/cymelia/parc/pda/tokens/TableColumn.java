/*
 * A text field that also holds a sequence of table cells, set through setConstituentCells and read
 * back as a DList, and reports an average character height for its text objects. The constructors
 * that take text objects pass them to PPDTextField. The constructors without text objects set
 * m_qor directly (HORIZONTAL by default), create an empty removal-enabled SupportL and mark the
 * column non-atomic. describe prints the bounding box, the cells and the text objects for
 * debugging.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.clustering.ISimpleCluster;
import com.cymelia.parc.pda.geometry.Geometry;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.relations.SupportSeq;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Extends PPDTextField
 * 
 * In addition, a table column contains a reference to a list of  the Table Cells
 *  that make up the column. 
 */


public class TableColumn extends PPDTextField implements ISimpleCluster
{

  /**
   * Stays null until setConstituentCells is called.
   */
  public SupportSeq m_constituent_cells;
  public SupportSeq m_text_columns;
  
  public TableColumn(ITextObject itext_object) 
  {
    super( itext_object);
  }

  public TableColumn(ITextObject itext_object, int qor) 
  {
    super(itext_object, qor);
  }

  public TableColumn(DList itext_objects) 
  {
    super( itext_objects);
  }

  public TableColumn(ArrayList<ITextObject> itext_objects) 
  {
    super( itext_objects);
  }

  public TableColumn(DList itext_objects, int qor) 
  {
    super( itext_objects, qor);
  }

    public TableColumn(ArrayList<ITextObject> itext_objects, int qor) 
  {
    super( itext_objects, qor);
  }


  public TableColumn(int qor)
  {
      m_qor = qor;
      m_supportl_tos = new SupportL( true /* removal */ );
      m_b_atomic = false;
  }

  public TableColumn()
  {
      m_qor = Geometry.HORIZONTAL;
      m_supportl_tos = new SupportL( true /* removal */ );
      m_b_atomic = false;
  }

  public DList getConstituentCells()
  {
      // Returns null rather than an empty list when no cells were set, so callers such as describe
      // must check for null.
      if( m_constituent_cells == null )
      {
          return null;
      }
      return m_constituent_cells.getSupportObjects();
  }

  public void setConstituentCells( DList cell_list )
  {
      // Each call replaces the earlier sequence with a fresh non-atomic SupportSeq built from
      // cell_list.
      m_constituent_cells = new SupportSeq( cell_list, 
                                            false /* atomic */ );
  }

  
  /**
   * Prints the text objects twice: first their toString forms, then their text.
   */
  public void describe( )
  {
      DList tos = getTextObjectsDL();      // List of ITextObjects in column
      DList cells  = getConstituentCells();
                                           // List of Table Cells

      DebugOutput.print( toString() + " " );
      DebugOutput.println(" bbox: (" + m_bbox.getUL_X() + ", "
                          + m_bbox.getUL_Y() + ")" + ", ("
                          + m_bbox.getLR_X() + ", " + m_bbox.getLR_Y()
                          + ")" );

      if( cells != null )
      {
          DebugOutput.print( " Table Cells: " );
         
          Enumeration it = cells.elements();
          while( it.hasMoreElements() )
          {
              ITextField itf = (ITextField) it.nextElement();
              DebugOutput.print( itf.toString() + " " );
          }
          DebugOutput.println( " " );
      }
      else
      {
          DebugOutput.println( " (no Table Cells) " );      
      }


      if( tos != null )
      {
          DebugOutput.print( " TextObjects: " );
         
          Enumeration it = tos.elements();
          while( it.hasMoreElements() )
          {
              ITextObject ito = (ITextObject) it.nextElement();
              DebugOutput.print( ito.toString() + " " );
          }
          it = tos.elements();
          while( it.hasMoreElements() )
          {
              ITextObject ito = (ITextObject) it.nextElement();
              DebugOutput.print( ito.getText() + " " );
          }
          DebugOutput.println( " " );
      }
      else
      {
          DebugOutput.print( " (no TextObjects) " );
          return;
      }

  }

  
  /**
   * Gives the mean character height over the column's text objects. TextObject instances give
   * getCharHeight, and other objects fall back to getFontSize. Example: heights 10 and 14 give 12.
   */
  public float getCharHeight()
  {
        float sum = 0;
        float count = 0;

	Enumeration ito_iterator = getTextObjectsDL().elements();
	while( ito_iterator.hasMoreElements() )
	{
		ITextObject ito = (ITextObject) ito_iterator.nextElement();
                float this_ito_char_height;
                if( ito instanceof TextObject )
                {
		    TextObject to = (TextObject) ito;
                    this_ito_char_height = to.getCharHeight();
                }
                else
                {
                    this_ito_char_height =  ito.getFontSize();
                }
		sum += this_ito_char_height;
		count++;
	}
	
	// An empty column returns 0 instead of the NaN that 0/0 would give in float.
	if( count == 0 )
	{
		return 0;
	}

	return sum / count;
  }


}
