/*
 * Models a table field on a form page as an optional indicator role plus lists of column roles and
 * row roles. Every one of these roles is also held in the inherited m_functional_roles list, and
 * the field's bounding box is computed as the union of the boxes in that list. The set methods
 * replace a whole list by first dropping the old members from m_functional_roles, and the add
 * methods append to both lists. clone and createTranslatedAndScaledCopyOfSelf build a new model
 * and copy each role against that new owner, then install the copies through those same setters.
 * drawSelf renders the column boxes with name labels, the row boxes and the field box through a
 * graphics viewer.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.util.Util;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;
import java.util.Iterator;

// ---------------------------------------------------------------------------

public class TableFieldModel extends BaseFieldModel 
{
   public IFunctionalRole  m_expected_table_region;
   /**
    * Optional. When set, it is also an entry of m_functional_roles, and setIndicatorFunctionalRole
    * swaps it there.
    */
   public IFunctionalRole  m_indicator_role;
   /**
    * Null until a column is set or added. The lookup and gather methods below iterate this list
    * without a null check, so columns must exist before they are called.
    */
   public ArrayList<TableColumnFunctionalRole>  m_column_roles;
   /**
    * Null until a row is set or added. lookupTableRowFunctionalRoleByName requires it to be
    * non-null.
    */
   public ArrayList<TableRowFunctionalRole>   m_row_roles;
   public ArrayList<ArrayList<IFunctionalRole>> m_cell_matrix_roles;

   
   public TableFieldModel( PageModel owning_page_model,
                           String    field_name ) {
      super( owning_page_model, field_name );
   }
   
// ---------
   
   public TableFieldModel clone() {
      // The copy keeps the same owning page and name. Each role is cloned with clone_tfm as its
      // owner, so the copied roles refer to the copy and not to this model.
      TableFieldModel clone_tfm = new TableFieldModel( m_owning_page_model, m_field_name );
      clone_tfm.setStandardFieldName( m_standard_field_name );
      if ( m_indicator_role != null ) {
         // Besides storing the role, this adds it to the copy's m_functional_roles and recomputes
         // the copy's box.
         clone_tfm.setIndicatorFunctionalRole( m_indicator_role.clone( clone_tfm ) );
      }
      if ( m_column_roles != null ) {
         ArrayList<TableColumnFunctionalRole> clone_column_roles = new ArrayList<TableColumnFunctionalRole>();
         for ( int i = 0; i < m_column_roles.size(); i++ ) {
            TableColumnFunctionalRole tcfr = m_column_roles.get(i);
            TableColumnFunctionalRole clone_tcfr = tcfr.clone(clone_tfm);
            clone_column_roles.add(clone_tcfr);
         }
         clone_tfm.setColumnRoles(clone_column_roles);
      }
      if ( m_row_roles != null ) {
         ArrayList<TableRowFunctionalRole> clone_row_roles = new ArrayList<TableRowFunctionalRole>();
         for ( int i = 0; i < m_row_roles.size(); i++ ) {
            TableRowFunctionalRole trfr = m_row_roles.get(i);
            TableRowFunctionalRole clone_trfr = trfr.clone(clone_tfm);
            clone_row_roles.add(clone_trfr);
         }
         clone_tfm.setRowRoles(clone_row_roles);
      }
      // setColumnRoles and setRowRoles do not recompute the box, so it is rebuilt here once every
      // cloned role is in place.
      clone_tfm.updateBBoxAfterNewRoleAdded();
      return clone_tfm;
   }
   
// ---------

   public void describe() {
      String bbox_string;
      if ( m_bbox != null ) {
         bbox_string = new String( m_bbox.toString() + ": " + m_bbox.describeString() );
      }
      else {
         bbox_string = "(no bounding box)";
      }
      String col_roles_string;
      if ( m_column_roles != null ) {
         col_roles_string = new String( m_column_roles.size() + " column roles " );
      }
      else {
         col_roles_string = new String( " no column roles " );
      }
      String row_roles_string;
      if ( m_row_roles != null ) {
         row_roles_string = new String( m_row_roles.size() + " row roles " );
      }
      else {
         row_roles_string = new String( " no row roles " );
       }

      // Writes the whole description as a single debug line. A missing box or missing role list is
      // reported in words rather than throwing.
      DebugOutput.println( toString() + " " + m_field_name + " " + bbox_string + " " + col_roles_string + " " + row_roles_string );
   }
   

// ---------

   public BoundingBox getDataFieldRegionBBox() {
      // A table field returns null here.
      return null;
   }

   
// ---------

   public ArrayList<TableColumnFunctionalRole> getColumnRoles() {
      return m_column_roles;
   }
   
// ---------

   public void setColumnRoles( ArrayList<TableColumnFunctionalRole> new_column_roles ) {
      if ( m_column_roles != null ) {
         // Before the lists are swapped, m_functional_roles is replaced by its Util.setDifference
         // with the old column list. This keeps the old columns from feeding the union bounding
         // box alongside the new ones.
         m_functional_roles = Util.setDifference( m_functional_roles, m_column_roles );
      }
      m_column_roles = new_column_roles;
      // new_column_roles must be non-null, because addAll throws on null. The field's box is not
      // refreshed here; callers call updateBBoxAfterNewRoleAdded once all roles are in place.
      m_functional_roles.addAll( new_column_roles );
   }
   
// ---------
 
   public void addColumnRole( TableColumnFunctionalRole new_column_role ) {
      if ( m_column_roles == null ) {
         // The list is created lazily, so the first add works even if no columns were ever set. As
         // with the setter, the box is not refreshed.
         m_column_roles = new ArrayList<TableColumnFunctionalRole>();
       }
      m_column_roles.add( new_column_role );
      m_functional_roles.add( new_column_role );
   }
   
// -----------

   public ArrayList<TableRowFunctionalRole> getRowRoles() {
      return m_row_roles;
   }
      
// ---------

   public void setRowRoles( ArrayList<TableRowFunctionalRole> new_row_roles ) {
      if ( m_row_roles != null ) {
         // Same rule as setColumnRoles: the old rows leave m_functional_roles before the new list
         // is adopted.
         m_functional_roles = Util.setDifference( m_functional_roles, m_row_roles );
      }
      m_row_roles = new_row_roles;
      m_functional_roles.addAll( new_row_roles );
   }
   
// ---------
 
   public void addRowRole( TableRowFunctionalRole new_row_role ) {
      if ( m_row_roles == null ) {
         m_row_roles = new ArrayList<TableRowFunctionalRole>();
       }
      m_row_roles.add( new_row_role );
      m_functional_roles.add( new_row_role );
   }
   
   // Builds one row with a text cell under each given column and makes it the table's only row
   public TableRowFunctionalRole setupRowFunctionalRoleForColumns( String new_trfr_name,
                                                                   ArrayList<TableColumnFunctionalRole> column_frs,
                                                                   double ul_y_offset,
                                                                   double char_height ) {
      ArrayList<IFunctionalRole> frs = new ArrayList<IFunctionalRole>();
      BoundingBox trfr_bbox = null;
      ArrayList<IFunctionalRole> new_cell_tvfr_list = new ArrayList<IFunctionalRole>();
      // The row is created with this table as its owner. Its constructor seeds a generic cell,
      // which setRowCellFunctionalRoles replaces below.
      TableRowFunctionalRole new_trfr = new TableRowFunctionalRole( this );
      Iterator<TableColumnFunctionalRole> tcfr_iterator = column_frs.iterator();
      while ( tcfr_iterator.hasNext() ) {
         TableColumnFunctionalRole tcfr = tcfr_iterator.next();
         float ul_x, ul_y, lr_x, lr_y;
         ul_x = tcfr.getUL_X();
         // Each cell takes its column's x range and a shared vertical band. For example,
         // ul_y_offset 100 and char_height 12 give y from 100 to 112.
         ul_y = (float) ul_y_offset;
         lr_x = tcfr.getLR_X();
         lr_y = (float) ( ul_y_offset + char_height );
         ArrayList<IFunctionalRole> tcfr_cell_frs = tcfr.getColumnCellFunctionalRoles();
         // A column without a cell list is skipped, so it adds neither a cell nor any width to the
         // row.
         if ( tcfr_cell_frs == null ) {
            continue;
         }
         // Only the column's first cell is used as the template, and it must be a
         // TextValueFunctionalRole. The template supplies the name, standard name, standard rule
         // and text pattern.
         TextValueFunctionalRole column_cell_tvfr = (TextValueFunctionalRole) tcfr_cell_frs.get(0);
         // The new cell is owned by the new row, not by the column it mirrors.
         TextValueFunctionalRole new_cell_tvfr = new TextValueFunctionalRole( new_trfr );   
         String name = column_cell_tvfr.getFRName();
         new_cell_tvfr.setFRName( name );
         new_cell_tvfr.setStandardFieldName( column_cell_tvfr.getStandardFieldName() );
         new_cell_tvfr.setStandardFieldRule( column_cell_tvfr.getStandardFieldRule() );
         BoundingBox tvfr_bbox = new BoundingBox( ul_x, ul_y, lr_x, lr_y );
         // The row box grows as the union of its cells' boxes. For example, columns spanning x
         // 10–50 and 60–90 with the band above give a row box from (10,100) to (90,112).
         if ( trfr_bbox == null ) {
            trfr_bbox = new BoundingBox( tvfr_bbox );
         }
         else {
            trfr_bbox = BoundingBox.unionBoundingBoxes( trfr_bbox, tvfr_bbox );
         }
         new_cell_tvfr.setBoundingBox( tvfr_bbox );
         new_cell_tvfr.setTextPattern( column_cell_tvfr.getTextPattern() );
         new_cell_tvfr_list.add( new_cell_tvfr );
      }
      // If every column was skipped, trfr_bbox is still null at this point and the row gets no
      // box.
      new_trfr.setBoundingBox( trfr_bbox );
      new_trfr.setRowCellFunctionalRoles( new_cell_tvfr_list );
      ArrayList<TableRowFunctionalRole> new_trfr_list = new ArrayList<TableRowFunctionalRole>();
      new_trfr_list.add( new_trfr );
      // Any earlier rows are dropped from this table. The table's own box is not recomputed.
      setRowRoles( new_trfr_list);
      return new_trfr;
   }
   

   /**
    * Returns the zero-based index of the first column whose role name equals target_name, or -1 if
    * none does. Every column name must be non-null, because equals is called on it.
    */
   public int lookupTableColumnIndexByName( String target_name ) {
      int column_index = 0;
      for ( column_index = 0; column_index < m_column_roles.size(); column_index += 1 ) {
         TableColumnFunctionalRole tcfr = m_column_roles.get(column_index);
         String this_name = tcfr.getFRName();
         if ( this_name.equals( target_name ) ) {
            return column_index;
         }
      }
      return -1;
   }

   
   /**
    * Like the name lookup, but it compares standard field names and skips columns whose standard
    * name is null. It returns the first match or -1.
    */
   public int lookupTableColumnIndexByStandardName( String target_name ) {
      int column_index = 0;
      for ( column_index = 0; column_index < m_column_roles.size(); column_index += 1 ) {
         TableColumnFunctionalRole tcfr = m_column_roles.get(column_index);
         String this_name = tcfr.getStandardFieldName();
         if ( ( this_name != null ) && this_name.equals( target_name ) ) {
            return column_index;
         }
      }
      return -1;
   }

   
   /**
    * Returns the first row whose role name equals target_name, or null. Row names must be
    * non-null.
    */
   public TableRowFunctionalRole lookupTableRowFunctionalRoleByName( String target_name ) {
      Iterator<TableRowFunctionalRole> trfr_iterator = m_row_roles.iterator();
      while ( trfr_iterator.hasNext() ) {
         TableRowFunctionalRole trfr = trfr_iterator.next();
         String this_name = trfr.getFRName();
         if ( this_name.equals( target_name ) ) {
            return trfr;
         }
      }
      return null;
   }

   public TableColumnFunctionalRole lookupTableColumnFunctionalRoleByName( String target_name ) {
      Iterator<TableColumnFunctionalRole> tcfr_iterator = m_column_roles.iterator();
      while ( tcfr_iterator.hasNext() ) {
         TableColumnFunctionalRole tcfr = tcfr_iterator.next();
         String this_name = tcfr.getFRName();
         if ( this_name.equals( target_name ) ) {
            return tcfr;
         }
      }
      return null;
   }

   /**
    * Returns the first column whose non-null standard field name equals target_name, or null when
    * none matches.
    */
   public TableColumnFunctionalRole lookupTableColumnFunctionalRoleByStandardName( String target_name ) {
      Iterator<TableColumnFunctionalRole> tcfr_iterator = m_column_roles.iterator();
      while ( tcfr_iterator.hasNext() ) {
         TableColumnFunctionalRole tcfr = tcfr_iterator.next();
         String this_name = tcfr.getStandardFieldName();
         if ( this_name != null ) {
            if ( this_name.equals( target_name ) ) {
               return tcfr;
            }
         }
      }
      return null;
   }

   
   /**
    * Names come back in column order, one entry per column, and null names are included as they
    * are.
    */
   public ArrayList<String> gatherAllColumnNames() {
      ArrayList<String> column_name_list = new ArrayList<String>();
      Iterator<TableColumnFunctionalRole> tcfr_iterator = m_column_roles.iterator();
      while ( tcfr_iterator.hasNext() ) {
         TableColumnFunctionalRole tcfr = tcfr_iterator.next();
         String tcfr_name = tcfr.getFRName();
         column_name_list.add( tcfr_name );
      }
      return column_name_list;
   }
   
// --------

   public TableColumnFunctionalRole getColumnFunctionalRole( int index ) {
      // With no column list, this logs and returns null. An index outside 0 to size-1 still throws
      // from ArrayList.get.
      if (m_column_roles == null) {
         DebugOutput.println( "problem in TableFieldModel, someone is calling getColumnFunctionalRole(" + 
                              index + ") but m_column_roles is null" );
         return null;
      }
      return m_column_roles.get( index );
   }
   
// ---------

   public TableColumnFunctionalRole getColumnFunctionalRoleOfName( String cfr_name )  {
      // Performs the same search as lookupTableColumnFunctionalRoleByName and returns the first
      // column whose name matches, or null.
      Iterator<TableColumnFunctionalRole> tcfr_iterator = m_column_roles.iterator();
      while ( tcfr_iterator.hasNext() ) {
         TableColumnFunctionalRole tcfr = tcfr_iterator.next();
         String tcfr_name = tcfr.getFRName();
         if ( tcfr_name.equals( cfr_name ) ) {
            return tcfr;
         }
      }
      return null;
   }

// ---------

   public IFunctionalRole getIndicatorFunctionalRole() {
      return m_indicator_role;
   }
   
// ---------
   
   public IFunctionalRole getIndicatorRole() {
      return m_indicator_role;
   }
   
// ---------
   
   public void setIndicatorFunctionalRole( IFunctionalRole indicator_role ) {
      if ( m_indicator_role != null ) {
         m_functional_roles.remove( m_indicator_role );
      }
      m_indicator_role = indicator_role;
      m_functional_roles.add( indicator_role );
      // Unlike the column and row setters, this refreshes the field's box immediately.
      updateBBoxAfterNewRoleAdded();
   }
   
// ---------

   public void updateBBoxAfterNewRoleAdded() {
      // The field box becomes the union over every role currently in m_functional_roles, including
      // the indicator, columns and rows.
      BoundingBox union_field_region_bbox = BoundingBox.unionObjectsBoundingBoxes( m_functional_roles );
      setBoundingBox( union_field_region_bbox );
   }
     
// -----------

   public TableFieldModel createTranslatedAndScaledCopyOfSelf( Point translation, double dpi, double scaling_factor ) {
      TableFieldModel tfm_copy = new TableFieldModel( m_owning_page_model, m_field_name );
      tfm_copy.setStandardFieldName( m_standard_field_name );
      // getBoundingBox() must be non-null. The field's own box is scaled by the product dpi *
      // scaling_factor, while each role receives dpi and scaling_factor separately.
      BoundingBox bbox_copy = getBoundingBox().createTranslatedAndScaledCopyOfSelf( translation, dpi * scaling_factor );
      tfm_copy.setBoundingBox( bbox_copy );
      if ( m_indicator_role != null ) {
         IFunctionalRole fr_copy = m_indicator_role.createTranslatedAndScaledCopyOfSelf( tfm_copy, translation, dpi, scaling_factor );
         // When an indicator exists, this call replaces the box copied above with the union of the
         // copy's m_functional_roles as they stand here, before any columns or rows are added.
         tfm_copy.setIndicatorFunctionalRole( fr_copy );
      }
      if ( m_column_roles != null ) {
         ArrayList<TableColumnFunctionalRole> tcfr_copy_al = new ArrayList<TableColumnFunctionalRole>();
         Iterator<TableColumnFunctionalRole> tcfr_iterator = m_column_roles.iterator();
         while ( tcfr_iterator.hasNext() ) {
            TableColumnFunctionalRole tcfr = tcfr_iterator.next();
            TableColumnFunctionalRole tcfr_copy = tcfr.createTranslatedAndScaledCopyOfSelf( tfm_copy, translation, dpi, scaling_factor );
            tcfr_copy_al.add( tcfr_copy );
         }
         // No box refresh happens here or after the rows are set, so the copy keeps whichever box
         // was set last above.
         tfm_copy.setColumnRoles( tcfr_copy_al );
      }
      if ( m_row_roles != null ) {
         ArrayList<TableRowFunctionalRole> trfr_copy_al = new ArrayList<TableRowFunctionalRole>();
         Iterator<TableRowFunctionalRole> trfr_iterator = m_row_roles.iterator();
         while ( trfr_iterator.hasNext() ) {
            TableRowFunctionalRole trfr = trfr_iterator.next();
            TableRowFunctionalRole trfr_copy = trfr.createTranslatedAndScaledCopyOfSelf( tfm_copy, translation, dpi, scaling_factor );
            trfr_copy_al.add( trfr_copy );
         }
         tfm_copy.setRowRoles( trfr_copy_al );
         return tfm_copy; 
      }
      else {
      return tfm_copy; 
      }
   }

   // --------------

   public int m_view_char_height = 20;
   
   /**
    * Sets the character height for the column name labels in drawSelf. The default is 20.
    */
   public void setViewCharHeight( int val ) { m_view_char_height = val; }
   public Object drawSelf( Viewer viewer, long l_perspective, long l_mode ){
      GraphicsViewerInternal gvi = null;
      // Viewers that are not graphics viewers draw nothing, and the model is returned unchanged.
      if ( !( viewer instanceof GraphicsViewerInternal ) ) {
         return this;
      }
      gvi = (GraphicsViewerInternal) viewer;
      gvi.getGraphics();
      if ( m_column_roles != null ) {
         for ( int i = 0; i < m_column_roles.size(); i++ ) {
            TableColumnFunctionalRole tcfr = m_column_roles.get( i );
            BoundingBox bbox = tcfr.getBBox();
            if ( bbox != null ) {
               try {  
                  // A viewing failure is only logged, and drawing continues with the label and the
                  // remaining boxes.
                  gvi.view( bbox, l_perspective, l_mode ); 
               } 
               catch ( ViewingException e ) {
                  DebugOutput.println( toString() + " DataField.drawSelf exception " + e.toString() );   
               }        
               StringGraphicObject name_sgo = new StringGraphicObject( (float) 0.0, (float) 0.0, tcfr.getFRName(), m_view_char_height );
               name_sgo.setCharHeight( m_view_char_height );
               // The label is moved so that x = UL_X + width/2 and y = UL_Y - height/2 - 2. For
               // example, a 60×20 label on a column whose box has its upper-left corner at
               // (100,300) goes to (130,288), just above the column box.
               name_sgo.setLoc( bbox.getUL_X() + name_sgo.getBoundingBox().getWidth()/2.0F,
                                bbox.getUL_Y() - name_sgo.getBoundingBox().getHeight()/2.0F - 2.0F );
               try {  
                  gvi.view( name_sgo, l_perspective, l_mode ); 
               } 
               catch ( ViewingException e ) {
                  DebugOutput.println( toString() + " DataField.drawSelf exception " + e.toString() );   
               }        
            }
         }
      }
      // Row boxes are drawn without labels, and rows that have no box are skipped.
      if ( m_row_roles != null ) {
         for ( int i = 0; i < m_row_roles.size(); i++ ) {
            TableRowFunctionalRole trfr = m_row_roles.get( i );
            BoundingBox bbox = trfr.getBBox();
            if ( bbox != null ) {
               try {  
                  gvi.view( bbox, l_perspective, l_mode ); 
               } 
               catch ( ViewingException e ) {
                  DebugOutput.println( toString() + " DataField.drawSelf exception " + e.toString() );   
               }        
            }
         }
      }
      if ( m_bbox != null ) {
         try {  
            // The field outline is always drawn with GraphicsViewerInternal.sm_l_cyan as the mode,
            // instead of the caller's l_mode.
            gvi.view( m_bbox, l_perspective, GraphicsViewerInternal.sm_l_cyan ); 
         } 
         catch ( ViewingException e ) {
            DebugOutput.println( toString() + " DataField.drawSelf exception " + e.toString() );   
         }        
      }
      return this;
   }

}
