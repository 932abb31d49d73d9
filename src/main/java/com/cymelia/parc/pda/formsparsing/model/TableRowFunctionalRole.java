/*
 * A table row role that also acts as a field model, holding header sub-roles, cell sub-roles,
 * row-count bounds and a standard name and rule. Its constructor seeds each sub-role list with one
 * generic text value role and sets a generic name, and callers replace these through the setters.
 * clone and createTranslatedAndScaledCopyOfSelf rebuild every sub-role with the new row as owner,
 * so the copies point at the copy. The owning page is reached through the owning field model.
 */
package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.util.DebugOutput;

import java.util.ArrayList;

// ---------------------------------------------------------------------------

public class TableRowFunctionalRole extends BaseFunctionalRole implements IFieldModel {
   
   public ArrayList<IFunctionalRole>  m_row_header_frs;
   public ArrayList<IFunctionalRole>  m_row_cell_frs;
   /**
    * The constructor sets these bounds to 0 and 10000000. Nothing here checks that min <= max.
    */
   public int m_min_num_rows;
   public int m_max_num_rows;
   /**
    * Both start as null in the constructor and are only read by their getters here.
    */
   public String m_standard_field_name;
   public String m_standard_field_rule;
   
// ---------------    
  
   public static final String GENERIC_TABLE_ROW_FR_NAME = "GENERIC_TABLE_ROW_FUNCTIONAL_ROLE";
   
   public TableRowFunctionalRole( IFieldModel owning_field_model ) {
      super( owning_field_model );
      m_min_num_rows = 0;
      m_max_num_rows = 10000000;
      m_standard_field_name = null;
      m_standard_field_rule = null;
      m_this_functional_role_type = 9;
      m_row_header_frs = new ArrayList<IFunctionalRole>();
      // Each list starts with exactly one generic TextValueFunctionalRole owned by this row, so it
      // is non-empty until a setter replaces it.
      TextValueFunctionalRole generic_tvfr = new TextValueFunctionalRole( this );
      m_row_header_frs.add( generic_tvfr );
      m_row_cell_frs = new ArrayList<IFunctionalRole>();
      generic_tvfr = new TextValueFunctionalRole( this );
      m_row_cell_frs.add( generic_tvfr );
       m_fr_name = TableRowFunctionalRole.GENERIC_TABLE_ROW_FR_NAME;
   }
   
// ---------

   public ArrayList<IFunctionalRole> getRowHeaderFunctionalRoles() {  
      return m_row_header_frs;
   }
   
// ---------

   public void setRowHeaderFunctionalRoles( ArrayList<IFunctionalRole> col_header_frs ) {
      // The caller's list is stored as given, without a copy. clone and
      // createTranslatedAndScaledCopyOfSelf iterate these lists without a null check.
      m_row_header_frs = col_header_frs;
   }
   
// ---------

   public ArrayList<IFunctionalRole> getRowCellFunctionalRoles() { 
      return m_row_cell_frs;
   }
   
// ---------

   public void setRowCellFunctionalRoles( ArrayList<IFunctionalRole> col_cell_frs ) {
      m_row_cell_frs = col_cell_frs;
   }
   
// ---------

   public void addRowCellFunctionalRole( IFunctionalRole col_cell_fr ) {
      // Requires the cell list to be non-null, since it appends directly to it.
      m_row_cell_frs.add( col_cell_fr );
   }
   
// ---------

   public int getMinNumRows() {
      return m_min_num_rows;
   }
   
// ---------

   public void setMinNumRows( int min_num_rows ) {
      m_min_num_rows = min_num_rows;
   }
   
// ---------

   public int getMaxNumRows() {
      return m_max_num_rows;
   }
   
// ---------

   public void setMaxNumRows( int max_num_rows ) {
      m_max_num_rows = max_num_rows;
   }
   
// ---------

   public PageModel getOwningPageModel() {
      // Goes through the owning field model, which must be non-null.
      IFieldModel owning_table_field_model = getOwningFieldModel();
      PageModel owning_page_model = owning_table_field_model.getOwningPageModel();
      return owning_page_model;
   }
  
// ---------

   public String getFieldName() {
      // Here the field name and the role name are the same m_fr_name value.
      return m_fr_name;
   }

// ---------

   public void setFieldName( String new_name ) {
      m_fr_name = new_name;
   }
   
// ---------

   public String getStandardFieldName() {
      return m_standard_field_name;
   }
   
// ---------

   public String getStandardFieldRule() {
      return m_standard_field_rule;
   }
   
// ---------

   public ArrayList<IFunctionalRole> getFunctionalRoles() {
      return null;
   }
  
// ---------
     
   public IFieldModel createTranslatedAndScaledCopyOfSelf( Point translation, double dpi, double scaling_factor ) {
      return null;
   }
   
// ---------

   public BoundingBox getDataFieldRegionBBox() {
      return null;
   }
   
// ---------

   public void describe() {
      // A null list is reported as a count of 0 rather than throwing, and null boxes are reported
      // in words.
      String bbox_string;
      if ( m_bbox != null ) {
         bbox_string = new String( m_bbox.toString() );
      }
      else {
         bbox_string = "(m_bbox is null)";
      }
      String fr_bbox_string;
      if ( m_field_region_bbox != null ) {
         fr_bbox_string = new String( m_field_region_bbox.toString() );
      }
      else {
         fr_bbox_string = "(m_field_region_bbox is null)";
      }
      String header_fr_count_string;
      if ( m_row_header_frs != null ) {
         header_fr_count_string = new String( m_row_header_frs.size() + "" );
      }
      else {
         header_fr_count_string = new String( "0" );
      }
      String cell_fr_count_string;
      if ( m_row_cell_frs != null ) {
         cell_fr_count_string = new String( m_row_cell_frs.size() + "" );
      }
      else {
         cell_fr_count_string = new String( "0" );
      }

      DebugOutput.println( toString() + "  num headers: " + header_fr_count_string + "  num row cells: " + cell_fr_count_string +
                             " bbox: " + bbox_string + " field_region_bbox: " + fr_bbox_string );
   }

 // ---------
   
   public TableRowFunctionalRole clone( IFieldModel new_owning_ifield_model ) {
      // The new row is owned by new_owning_ifield_model. The generic roles its constructor seeds
      // are then overwritten with clones of this row's header and cell roles.
      TableRowFunctionalRole clone_trfr = new TableRowFunctionalRole( new_owning_ifield_model );
      clone_trfr.setFRName( getFRName() );
      ArrayList<IFunctionalRole> clone_row_header_frs = new ArrayList<IFunctionalRole>();
      int i;
      for ( i = 0; i < m_row_header_frs.size(); i++ ) {
         IFunctionalRole fr = m_row_header_frs.get(i);
         IFunctionalRole clone_fr = fr.clone( clone_trfr );
         clone_row_header_frs.add( clone_fr );
      }
      clone_trfr.setRowHeaderFunctionalRoles( clone_row_header_frs );
      ArrayList<IFunctionalRole> clone_row_cell_frs = new ArrayList<IFunctionalRole>();
      for ( i = 0; i < m_row_cell_frs.size(); i++ ) {
         IFunctionalRole fr = m_row_cell_frs.get(i);
         IFunctionalRole clone_fr = fr.clone( clone_trfr );
         clone_row_cell_frs.add( clone_fr );
      }
      clone_trfr.setRowCellFunctionalRoles( clone_row_cell_frs );
      if ( getBBox() != null ) {
         // The box is copied through the BoundingBox copy constructor. If this row has no box, the
         // clone keeps whatever box the constructor left.
         clone_trfr.setBoundingBox( new BoundingBox( getBBox() ) );
      }
      return clone_trfr;
   }
   
// --------------

   public TableRowFunctionalRole createTranslatedAndScaledCopyOfSelf( IFieldModel owning_ifield_model, Point translation, double dpi, double scaling_factor ) {
      TableRowFunctionalRole trfr_copy = new TableRowFunctionalRole( owning_ifield_model );
      // Base-class values come over through copyCommonVariables before the sub-role lists are
      // rebuilt.
      copyCommonVariables( this, trfr_copy );
      ArrayList<IFunctionalRole> copy_row_header_frs = new ArrayList<IFunctionalRole>();
      int i;
      for ( i = 0; i < m_row_header_frs.size(); i++ ) {
         IFunctionalRole fr = m_row_header_frs.get(i);
         // Each copy is created with trfr_copy as its owner and receives the same translation, dpi
         // and scaling_factor.
         IFunctionalRole fr_copy = fr.createTranslatedAndScaledCopyOfSelf( trfr_copy, translation, dpi, scaling_factor );
         copy_row_header_frs.add( fr_copy );
      }
      trfr_copy.setRowHeaderFunctionalRoles( copy_row_header_frs );
      ArrayList<IFunctionalRole> copy_row_cell_frs = new ArrayList<IFunctionalRole>();
      for ( i = 0; i < m_row_cell_frs.size(); i++ ) {
         IFunctionalRole fr = m_row_cell_frs.get(i);
         IFunctionalRole fr_copy = fr.createTranslatedAndScaledCopyOfSelf( trfr_copy, translation, dpi, scaling_factor );
         copy_row_cell_frs.add( fr_copy );
      }
      trfr_copy.setRowCellFunctionalRoles( copy_row_cell_frs );
      // The row's own boxes are translated and scaled last, after both sub-role lists are set.
      createTranslatedAndScaledBBoxes( this, trfr_copy, translation, dpi, scaling_factor );
      return trfr_copy;
   }
   
}
