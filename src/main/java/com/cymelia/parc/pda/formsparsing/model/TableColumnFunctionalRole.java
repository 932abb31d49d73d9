package com.cymelia.parc.pda.formsparsing.model;

import com.cymelia.parc.pda.geometry.BoundingBox;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.tokens.graphicObjects.StringGraphicObject;
import com.cymelia.parc.pda.util.DebugOutput;
import com.cymelia.parc.pda.viewer.GraphicsViewerInternal;
import com.cymelia.parc.pda.viewer.Viewer;
import com.cymelia.parc.pda.viewer.exception.ViewingException;

import java.util.ArrayList;

/**
 * A table column's functional role that is also an IFieldModel, so the header and cell roles it
 * creates can take this column as their owning field model.
 */
public class TableColumnFunctionalRole extends BaseFunctionalRole implements IFieldModel {

	
	//
	//
	// Instance variables
	//
	//
	
	//  A list of the column's header's functional roles
	public ArrayList<IFunctionalRole> m_column_header_frs;
	//  A list of the column's cell's IFunctionalRoles
	public ArrayList<IFunctionalRole> m_column_cell_frs;
	
	/**
	 * With 0 and 10000000 as defaults, a column whose schema sets no row limits is effectively
	 * unbounded.
	 */
	public int m_min_num_rows=0;
	public int m_max_num_rows=10000000;
	
	//  The m_row_line value is normally 1:  each TableColumnFunctionalRole contributes a single line
	//  to the rows of the table.  Some particularly wide and short columns might
	//  want to have multiple lines of grid -- that is why it is possible to specify 2 for this value.
	public int m_row_line=1;
	
	//  One can say 'left', 'center', or 'right' in schemas (i.e. schema
	//  field notation in the .dhc file.  When this value is found we
	//  will instead keep a small int so that doing alignment computations
	//  during TableFunctionalRole clustering/identification/etc.
	public static final int LEFT_ALIGNMENT = 1;
	public static final int CENTER_ALIGNMENT = 2;
	public static final int RIGHT_ALIGNMENT = 3;
	public int m_ideal_placement_alignment=LEFT_ALIGNMENT;
	
	//  A double in inches saying how much inter-column whitespace there
	//  is supposed to be between columns with this alignment.  In theory the 
	//  value may be negative, but that would not make sense in most cases so in practice
	//  the value will probably be non-negative.
	public double m_ideal_placement_distance=.1;
	

	//
	//
	// Methods
	//
	//
	
	/**
	 * TableColumnFunctionalRole -- a constructor.
	 * 
	 */
	public TableColumnFunctionalRole(IFieldModel owning_field_model) {
		super(owning_field_model);
		
		m_this_functional_role_type = 8;
		
		//  Add one column_header_fr and one column_cell_fr for starters.
		//  We do this because in normal schemas there will always been such a object just one, and
		//  we want to create a "default" one to save tons of hassle in code that has to
		//  handle THE column header FR AND THE column cell FR.  Either or both of
		//  these objects may be _replaced_ by copies, particular ones that may have other
		//  defaults appropriate to the class they are.
		//  Instantiate the column header FR, using a generic TextValueFunctionalRole object:
		m_column_header_frs = new ArrayList<IFunctionalRole>();
		// Each list starts with exactly one generic role. Right after construction, neither list
		// is empty.
		TextValueFunctionalRole generic_tvfr = new TextValueFunctionalRole(this);
		m_column_header_frs.add(generic_tvfr);
		
		//  Instantiate the column cell fr, also using a generic TextValueFunctionalRole object:
		m_column_cell_frs = new ArrayList<IFunctionalRole>();
		generic_tvfr = new TextValueFunctionalRole(this);
		m_column_cell_frs.add(generic_tvfr);
	}

    /**
	 * getColumnHeaderFunctionalRoles  -- WOCC method.
	 * 
	 */
    public ArrayList<IFunctionalRole> getColumnHeaderFunctionalRoles () {
        // Returns the live list. Callers that add or remove entries change this column.
        return m_column_header_frs;
    } 

    /**
	 * setColumnHeaderFunctionalRoles -- WCC method.
	 * 
	 */
    public void setColumnHeaderFunctionalRoles (ArrayList<IFunctionalRole> col_header_frs) {
        // Keeps the caller's list itself, not a copy. Later changes made through either reference
        // show up in both.
        m_column_header_frs = col_header_frs;
    } 

    /**
	 * getColumnCellFunctionalRoles  -- WOCC method (But note that typically
	 * there will be only one such FR
	 * 
	 */
    public ArrayList<IFunctionalRole> getColumnCellFunctionalRoles () {
        return m_column_cell_frs;
    } 

    /**
	 * setColumnCellFunctionalRoles -- WCC method.
	 * 
	 */
    public void setColumnCellFunctionalRoles (ArrayList<IFunctionalRole> col_cell_frs) {
        m_column_cell_frs = col_cell_frs;
    } 

    /**
	 * addColumnCellFunctionalRole -- allowing for typical XML-parsing code structures,
	 * this method has a 'odd' place in an alphabetical ordering of the methods.  It 
	 * should be next to get.../set... pair, above... 
	 * 
	 */
    public void addColumnCellFunctionalRole (IFunctionalRole col_cell_fr) {
        // This appends to the current list, so a freshly constructed column ends up with two cell
        // roles: the generic default plus this one. The default goes away only if the list was
        // replaced first.
        m_column_cell_frs.add (col_cell_fr);
    } 

    /**
	 * getMinNumRows
	 * 
	 */
    public int getMinNumRows () {
        return m_min_num_rows;
    } 

    /**
	 * setMinNumRows
	 * 
	 */
    public void setMinNumRows (int min_num_rows) {
        m_min_num_rows = min_num_rows;
    } 

    /**
	 * getMaxNumRows
	 * 
	 */
    public int getMaxNumRows () {
        return m_max_num_rows;
    } 

    /**
	 * setMaxNumRows
	 * 
	 */
    public void setMaxNumRows (int max_num_rows) {
        m_max_num_rows = max_num_rows;
    } 

    /**
	 * setRowLine -- it is just a reasonably sized int
	 * 
	 */
    public void setRowLine (int val) {
        m_row_line = val;
    }

    /**
	 * getRowLine
	 * 
	 */
    public int getRowLine () {
        return m_row_line;
    } 

    /**
	 * setIdealPlacementAlignment
	 * 
	 */
	public void setIdealPlacementAlignment (String val) {
		if (val == null) return;
		// Matching ignores case, so "Center" and "CENTER" both give CENTER_ALIGNMENT. Null leaves
		// the current value unchanged, and any other text, including an empty one, is logged and
		// falls back to left.
		String lowercase = val.toLowerCase();
		if (lowercase.equals("left")) {
			m_ideal_placement_alignment = LEFT_ALIGNMENT;
		} else if (lowercase.equals(("center"))) {
			m_ideal_placement_alignment = CENTER_ALIGNMENT;
		} else if (lowercase.equals("right")) {
			m_ideal_placement_alignment = RIGHT_ALIGNMENT;
		} else {
			DebugOutput.println("TableColumnFunctionalRole.setIdealPlacementAlignment did not recognize " + val);
			// call it left, as a default:
			m_ideal_placement_alignment = LEFT_ALIGNMENT;
		}
    } 

    /**
	 * setIdealPlacementAlignment -- passing in an int rather than a String
	 * 
	 */
	public void setIdealPlacementAlignment (int val) {
		// The value is stored as given, with no check that it is one of the three alignment
		// constants.
		m_ideal_placement_alignment = val;
    } 

    /**
	 * getIdealPlacementAlignment
	 * 
	 */
	public int getIdealPlacementAlignment () {
		return m_ideal_placement_alignment;
    } 

    /**
	 * setIdealPlacementDistance -- accept string, parse into a double.
	 * 
	 */
	public void setIdealPlacementDistance (String val) {
		if (val == null) return;
		// Double.parseDouble ignores surrounding whitespace and throws NumberFormatException on
		// non-numeric text. When it throws, the previous distance stays in place.
		double dist_inches = Double.parseDouble(val);
		m_ideal_placement_distance = dist_inches;
 	} 

    /**
	 * setIdealPlacementDistance -- accept already in double, for string parsing on the caller/sender side.
	 * 
	 */
	public void setIdealPlacementDistance (Double val) {
		m_ideal_placement_distance = val;
	} 

    /**
	 * getIdealPlacementDistance -- return the double
	 * 
	 */
	public double getIdealPlacementDistance () {
		return m_ideal_placement_distance;
    } 

    //
    //  Methods to support viewing, much of cloning, drawing, etc. below....
    //
    
	@Override
	public PageModel getOwningPageModel () {
		// A column has no page of its own and reports the page of its owning field model.
		IFieldModel owning_table_field_model = getOwningFieldModel();
		PageModel owning_page_model = owning_table_field_model.getOwningPageModel();
		return owning_page_model;
	}
	
    @Override
    public String getFieldName () {
        return m_fr_name;
    } 
	
    @Override
    public void setFieldName (String new_name) {
        m_fr_name = new_name;
    } 
	
    //  This cannot return this TableColumnFunctionalRole's member FRs,
    //  because these FRs are not within any IFieldModel objects.
	@Override
	public ArrayList<IFunctionalRole> getFunctionalRoles () {
		return null;
	}
	
	@Override
	public IFieldModel createTranslatedAndScaledCopyOfSelf (Point translation,
			double dpi,
			double scaling_factor) {
        return null;
	}
	
	
	/**
	 * getDataFieldRegionBBox
	 * 
	 * 
	 */
	@Override
	public BoundingBox getDataFieldRegionBBox () {
		return null;
	}
	
	/**
	 * describe 
	 * 
	 */
	@Override
	public void describe() {
		String bbox_string;
		if (m_bbox != null) 
			bbox_string = m_bbox.toString();
		else 
			bbox_string = "(m_bbox is null)";
		
		String fr_bbox_string;
	    if (m_field_region_bbox != null)
	    	fr_bbox_string = m_field_region_bbox.toString();
	    else
	    	fr_bbox_string = "(m_field_region_bbox is null)";
	    
		DebugOutput.println (
				this.toString() + 
				" " + getFRName() + " bbox: " + 
				bbox_string + " field_region_bbox: " + 
				fr_bbox_string + 
				" row_line: " +
				m_row_line);
	} 

    
	/**
	 * clone -- make a deep copy of this TableColumnFunctionalRole
	 * 
	 */
	@Override
	public TableColumnFunctionalRole clone(IFieldModel new_owning_ifield_model) {
		// The constructor gives the clone its own default header and cell roles. Those are dropped
		// when the lists are replaced below.
		TableColumnFunctionalRole clone_tcfr = new TableColumnFunctionalRole(new_owning_ifield_model);
		
		clone_tcfr.setFRName (this.getFRName());
		clone_tcfr.setIdealPlacementAlignment(getIdealPlacementAlignment());
		// The boxed value selects the Double overload rather than the String parser.
		clone_tcfr.setIdealPlacementDistance(Double.valueOf(getIdealPlacementDistance()));
		clone_tcfr.setRowLine(this.getRowLine());
		clone_tcfr.setMinNumRows(this.getMinNumRows());
		clone_tcfr.setMaxNumRows(this.getMaxNumRows());
		
		int i;
		ArrayList<IFunctionalRole> clone_column_header_frs = new ArrayList<IFunctionalRole> ();
		// Each member role is cloned one by one, so the copy's lists do not share role objects
		// with this column.
		for (i=0; i < m_column_header_frs.size(); i++) {
			IFunctionalRole fr = m_column_header_frs.get(i);
			IFunctionalRole clone_fr = fr.clone(clone_tcfr);
			clone_column_header_frs.add(clone_fr);
		}
		clone_tcfr.setColumnHeaderFunctionalRoles(clone_column_header_frs);
		
		ArrayList<IFunctionalRole> clone_column_cell_frs = new ArrayList<IFunctionalRole> ();
		for (i=0; i < m_column_cell_frs.size(); i++) {
			IFunctionalRole fr = m_column_cell_frs.get(i);
			IFunctionalRole clone_fr = fr.clone(clone_tcfr);
			clone_column_cell_frs.add(clone_fr);
		}
		clone_tcfr.setColumnCellFunctionalRoles(clone_column_cell_frs);
		
		
		//  Give the clone a new and copied bbox:
		if (this.getBBox() != null)
			clone_tcfr.setBoundingBox(new BoundingBox(this.getBBox()));
		
		
		return clone_tcfr;
	}
		
	
	/**
	 * createTranslatedAndScaledCopyOfSelf
	 * 
	 * 
	 */
	@Override
	public TableColumnFunctionalRole createTranslatedAndScaledCopyOfSelf (
			IFieldModel owning_ifield_model,
			Point translation,
			double dpi,
			double scaling_factor) {
		
		TableColumnFunctionalRole tcfr_copy = new TableColumnFunctionalRole(owning_ifield_model);
		
		// Base-class fields are copied first, then the column-specific settings.
		BaseFunctionalRole.copyCommonVariables(this, tcfr_copy);
		
		tcfr_copy.setRowLine(this.getRowLine());
		tcfr_copy.setIdealPlacementAlignment(this.getIdealPlacementAlignment());
		tcfr_copy.setIdealPlacementDistance(Double.valueOf(this.getIdealPlacementDistance()));
		
		int i;
		ArrayList<IFunctionalRole> copy_column_header_frs = new ArrayList<IFunctionalRole> ();
		for (i=0; i < m_column_header_frs.size(); i++) {
			IFunctionalRole fr = m_column_header_frs.get(i);
			IFunctionalRole fr_copy = fr.createTranslatedAndScaledCopyOfSelf(tcfr_copy, translation, dpi, scaling_factor);
			copy_column_header_frs.add(fr_copy);
		}
		tcfr_copy.setColumnHeaderFunctionalRoles(copy_column_header_frs);
		
		ArrayList<IFunctionalRole> copy_column_cell_frs = new ArrayList<IFunctionalRole> ();
		for (i=0; i < m_column_cell_frs.size(); i++) {
			IFunctionalRole fr = m_column_cell_frs.get(i);
			IFunctionalRole fr_copy = fr.createTranslatedAndScaledCopyOfSelf(tcfr_copy, translation, dpi, scaling_factor);
			copy_column_cell_frs.add(fr_copy);
		}
		tcfr_copy.setColumnCellFunctionalRoles(copy_column_cell_frs);
		
		
		// The boxes are translated and scaled from this object's boxes into the copy by the shared
		// base helper.
		createTranslatedAndScaledBBoxes(this, tcfr_copy, translation, dpi, scaling_factor);
		
		return tcfr_copy;
	}

	
	//
	//
	//  A few variables and methods to support drawing (both in
	//  a viewer and/or fro debugging/viewing/saving an image:
	//
	//
	public int m_view_char_height = 20;
	@Override
	public void setViewCharHeight (int val) {
		m_view_char_height = val;
	}
	
	
	
	/**
	 * drawSelf 
	 * For the document or form viewer:  Draw the column bbox and
	 * 		the name of the column.
	 * @return The object that is placed in the viewer (if any)
	 */
	@Override
	public Object drawSelf (
			Viewer viewer,
			long l_perspective,
			long l_mode) {	
		
		GraphicsViewerInternal gvi = null;
		// Only a GraphicsViewerInternal can draw. Any other viewer gets this object back with
		// nothing drawn.
		if (viewer instanceof GraphicsViewerInternal) {
		    gvi = (GraphicsViewerInternal) viewer;
		} 
		else {
		    // do nothing
		    return this;
		}
		
		gvi.getGraphics();
		
		
		
		//  NOTE:  The bbox values in the BoundingBox here normally(?) include
		//  the rectangle dims (actual rectangular area) of the text_region.
		//  The variables in m_text_region are not used here.
		BoundingBox bbox = this.getBBox();
		// Without a box there is nothing to outline and no anchor for the name label, so neither
		// is drawn.
		if (bbox == null) return this;
		
		try {
			// A failed box view is only logged. Drawing goes on to the name label.
			gvi.view (bbox, l_perspective, l_mode);
		}
		catch (ViewingException e) {
			DebugOutput.println (this.toString() 
					+ " DataField.drawSelf exception " + e.toString());
		}
		
		//  Now show the field role name next to the upper edge of the field bbox:
	    StringGraphicObject name_sgo = new StringGraphicObject (0.0f, 0.0f, this.getFRName(), m_view_char_height);
	    name_sgo.setCharHeight(m_view_char_height);
	    //  Left justify the title with the left side of the BBox.
	    //  We do nothing special with the right side or the vertical
	    //  centering of the Bbox vertically, since we are using a StringGraphicObject
	    //  and one might imagine other kinds of GraphicObjects sort of aligned
	    //  to the left.
	    name_sgo.setLoc(bbox.getUL_X() + name_sgo.getBoundingBox().getWidth()/2.0f ,
	    		        bbox.getUL_Y() - name_sgo.getBoundingBox().getHeight()/2.0f - 2.0f);
	    try {
			gvi.view (name_sgo, l_perspective, l_mode);
	    }
		catch (ViewingException e) {
			DebugOutput.println (this.toString() 
					+ " DataField.drawSelf exception " + e.toString());
		}
		
		return this;
	}
    
}
